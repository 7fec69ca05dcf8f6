package com.torrono.imusic.kalaok.model;

/**
 * A user's achievement summary: experience, K money, rank, flowers and grade.
 */
public class AchievementInfo
{
	public String user_id;
	public int exp_val;
	public int k_money;
	public int rank_no;
	public int flower_count;
	public String grade_name;
	public int grade_exp_val;
}
