package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a vote on a work, with its updated score and counts.
 */
public class VoteResponsePackage
{
	public int result;
	public int m_works_score;
	public int m_comment_count;
	public int m_flower_count;
}
