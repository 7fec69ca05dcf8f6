package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a works upload, with the new works id.
 */
public class UploadWorksResponsePackage
{
	public int result;
	public String m_works_id;
}
