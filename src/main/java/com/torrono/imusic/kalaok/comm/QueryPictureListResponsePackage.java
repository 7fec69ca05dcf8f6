package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PictureInfo;

import java.util.ArrayList;

/**
 * Response holder for a user's picture list.
 */
public class QueryPictureListResponsePackage
{
	public int result;
	public ArrayList<PictureInfo> m_picture_list;
}
