package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * An encouragement a work received: its type and count.
 */
public class EncourageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int encourage_type;
	public int encourage_count;
}
