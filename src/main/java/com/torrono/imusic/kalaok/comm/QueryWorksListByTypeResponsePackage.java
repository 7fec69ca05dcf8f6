package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MainBoardInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of works of one type, in board shape.
 */
public class QueryWorksListByTypeResponsePackage
{
	public int result;
	public int page_code;
	public int page_count;
	public ArrayList<MainBoardInfo> m_boardList;
}
