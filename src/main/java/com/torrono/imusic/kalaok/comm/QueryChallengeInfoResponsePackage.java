package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.ChallengeInfo;

/**
 * Response holder for one challenge.
 */
public class QueryChallengeInfoResponsePackage
{
	public int result;
	public ChallengeInfo m_challenge_info;
}
