package com.torrono.imusic.kalaok.report;

/**
 * One recorded visit of a screen: order type, source, function, start time and duration.
 */
public class AccessUnit
{
	public String m_order_type;
	public String m_source;
	public String m_func;
	public String m_access_datetime;
	public Long m_duration;
}
