package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for an account unbind, with the unbound account type.
 */
public class RemoveUserBindResonsePackage
{
	public int result;
	public String type;
}
