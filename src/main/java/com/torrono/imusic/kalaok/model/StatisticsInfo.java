package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable batch of usage statistics: page visits and taps with the user, device and store they come from.
 */
public class StatisticsInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ArrayList<StatisticsActionInfo> mStatiActionList;
	public ArrayList<StatisticsPageInfo> mStatiPageList;
	public String dev_id;
	public String store_code;
	public String user_id;
	public String platform;
}
