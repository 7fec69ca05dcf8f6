package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a file upload, with the stored path and length.
 */
public class UploadFilePackage
{
	public int result;
	public String mFilePath;
	public int mFileLength;
}
