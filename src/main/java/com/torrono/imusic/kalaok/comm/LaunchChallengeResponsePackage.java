package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for launching a challenge, with the new challenge id.
 */
public class LaunchChallengeResponsePackage
{
	public int result;
	public String m_challenge_id;
}
