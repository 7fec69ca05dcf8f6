package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a picture upload, with the new picture id.
 */
public class UploadPictureResponsePackage
{
	public int result;
	public String m_picture_id;
}
