package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.ChallengeInfo;
import com.torrono.imusic.kalaok.model.PageResponse;

import java.util.ArrayList;

/**
 * Response holder for a page of current challenges, with its paging data.
 */
public class QueryChallengeCurrentResponsePackage
{
	public int result;
	public PageResponse m_pageResponse;
	public ArrayList<ChallengeInfo> m_challenge_list;
}
