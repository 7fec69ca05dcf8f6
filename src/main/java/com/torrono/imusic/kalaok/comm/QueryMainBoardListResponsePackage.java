package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MainBoardInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of board works, also filled by the home search.
 */
public class QueryMainBoardListResponsePackage
{
	public int result;
	public int page_code;
	public int page_count;
	public ArrayList<MainBoardInfo> m_boardList;
}
