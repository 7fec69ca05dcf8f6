package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HomeSubjectInfo;

import java.util.ArrayList;

/**
 * Response holder for the home page subject list.
 */
public class QueryHomeSubject
{
	public int result;
	public ArrayList<HomeSubjectInfo> m_works_special;
}
