package com.torrono.imusic.kalaok.model;

/**
 * Reply of the home tag query: the user's grade name and ranks.
 */
public class HomeTagInfo
{
	public int result;
	public String grade_name;
	public int rank_no;
	public int high_rank;
	public int new_rank;
}
