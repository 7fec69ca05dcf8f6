package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a reply that carries only its result code.
 */
public class GeneralResponse
{
	public int result;
}
