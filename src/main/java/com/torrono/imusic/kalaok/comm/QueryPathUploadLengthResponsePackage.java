package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for the length already uploaded of a file.
 */
public class QueryPathUploadLengthResponsePackage
{
	public int result;
	public int m_uploadLength;
}
