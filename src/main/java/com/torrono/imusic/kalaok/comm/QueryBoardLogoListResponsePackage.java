package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.util.BoardLogo;

import java.util.ArrayList;

/**
 * Response holder for the board top logos.
 */
public class QueryBoardLogoListResponsePackage
{
	public int result;
	public ArrayList<BoardLogo> m_boardList;
}
