package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AppMultMessageUnit;

import java.util.ArrayList;

/**
 * Request holder for a batch of commands sent together as one multi-request.
 */
public class AppMultCmdRequestPackage
{
	public ArrayList<AppMultMessageUnit> cmdList;
}
