/*
 * Serializable picture record that holds a string id and a URL.
 */
package com.torrono.imusic.kalaok.model;

public class PictureInfo implements java.io.Serializable 
{
	public String m_picture_id;
	public String m_picture_url;
}
