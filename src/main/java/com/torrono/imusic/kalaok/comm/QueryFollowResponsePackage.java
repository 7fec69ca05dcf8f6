package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.PersonAllInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of followed users, also the shape of fan and person-search replies.
 */
public class QueryFollowResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<PersonAllInfo> m_person_list;
}
