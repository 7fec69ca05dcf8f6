package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.N_WorksInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of works for one song, with its paging data.
 */
public class N_QueryWorksBySongCodeResponse
{
	public int result;
	public int pageCode;
	public int pageCount;
	public ArrayList<N_WorksInfo> mWorksList;
}
