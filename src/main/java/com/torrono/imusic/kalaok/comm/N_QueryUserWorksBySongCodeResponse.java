package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.N_WorksInfo;

/**
 * Response holder for the user's own work for one song.
 */
public class N_QueryUserWorksBySongCodeResponse
{
	public int result;
	public N_WorksInfo mWorksInfo;
}
