package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.util.WorksType;

import java.util.ArrayList;

/**
 * Response holder for the list of works types.
 */
public class QueryWorksTypeResponsePackage
{
	public int result;
	public ArrayList<WorksType> m_typeList;
}
