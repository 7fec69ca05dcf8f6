package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * Serializable record of one tap: module, position, column code, text and time.
 */
public class StatisticsActionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String module_code;
	public int site;
	public String site_code;
	public String site_info;
	public String click_datetime;
}
