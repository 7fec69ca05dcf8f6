package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AppMultMessageUnit;

import java.util.ArrayList;

/**
 * Response holder for a batched request, with one unit per command.
 */
public class AppMultCmdResponsePackage
{
	public int result;
	public ArrayList<AppMultMessageUnit> cmdList;
}
