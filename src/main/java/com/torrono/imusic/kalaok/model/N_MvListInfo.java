package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An MV play list and the position to start at.
 */
public class N_MvListInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ArrayList<SongMediaInfo> mMvList;
	public int mPosition;
}
