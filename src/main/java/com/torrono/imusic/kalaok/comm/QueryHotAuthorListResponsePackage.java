package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HotAuthorInfo;

import java.util.ArrayList;

/**
 * Response holder for the hot author list.
 */
public class QueryHotAuthorListResponsePackage
{
	public int result;
	public ArrayList<HotAuthorInfo> m_hot_author_list;
}
