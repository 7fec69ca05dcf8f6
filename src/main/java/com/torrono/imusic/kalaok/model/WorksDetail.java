package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * A work with the comments shown under it.
 */
public class WorksDetail
{
	public WorksInfo m_works_info;
	public ArrayList<CommentInfo> m_list_comment_info;
}
