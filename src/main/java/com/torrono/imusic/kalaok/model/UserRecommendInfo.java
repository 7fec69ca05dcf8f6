package com.torrono.imusic.kalaok.model;

/**
 * A recommended user.
 */
public class UserRecommendInfo extends RecommendInfo
{
	/**
	 * Keep fixed so earlier serialized copies still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**用户ID*/
	public String m_userID;
}
