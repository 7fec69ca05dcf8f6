package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MessageInfo;

import java.util.ArrayList;

/**
 * Response holder for the newest message list.
 */
public class QueryNewestResponsePackage
{
	public int result;
	public ArrayList<MessageInfo> m_list_message;
}
