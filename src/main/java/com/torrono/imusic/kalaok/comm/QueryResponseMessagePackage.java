package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.ResponseMessageInfo;

import java.util.ArrayList;

/**
 * Response holder for the question and answer content list.
 */
public class QueryResponseMessagePackage
{
	public int result;
	public ArrayList<ResponseMessageInfo> mResponseMessageInfo;
}
