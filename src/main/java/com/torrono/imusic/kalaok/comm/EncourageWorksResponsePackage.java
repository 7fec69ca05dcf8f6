package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for sending a flower to a work, with the server's message.
 */
public class EncourageWorksResponsePackage
{
	public int result;
	public String desc;
}
