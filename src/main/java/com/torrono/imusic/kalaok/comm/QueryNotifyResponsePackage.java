package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.NotifyUnit;

import java.util.ArrayList;

/**
 * Response holder for the system notice list.
 */
public class QueryNotifyResponsePackage
{
	public int result;
	public ArrayList<NotifyUnit> m_notify_list;
}
