/*
 * Adds a special topic's id, name, logo and info text to the shared RecommendInfo recommendation
 * record.
 */
package com.torrono.imusic.kalaok.model;

public class SpecialRecommendInfo extends RecommendInfo
{
	private static final long serialVersionUID = 1L;
	
	/**专题ID*/
	public int m_specialID; 
	
	/**专题名称*/
	public String m_specialName; 
	
	/**专题Logo*/
	public String m_specialLogo; 
	
	/**专题信息*/
	public String m_specialInfo;
}
