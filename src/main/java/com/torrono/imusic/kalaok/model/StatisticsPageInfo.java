package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * Serializable record of one page visit: page level and code, entry and exit times.
 */
public class StatisticsPageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String page_level;
	public String page_code;
	public String entry_datetime;
	public String exit_datetime;
}
