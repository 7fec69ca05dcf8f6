package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.BoundInfo;

import java.util.ArrayList;

/**
 * Response holder for the accounts bound to the user.
 */
public class QueryBoundListResponsePackage
{
	public int result;
	public ArrayList<BoundInfo> m_userBoundList;
}
