package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a challenge vote, with both sides' vote counts.
 */
public class ChallengeVoteResponsePackage
{
	public int result;
	public int m_launcher_vote_count;
	public int m_opponent_vote_count;
}
