package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.VersionInfo;

/**
 * Response holder for a version check, with the update flag and the new version's info.
 */
public class QueryUpdateVersionResponsePackage
{
	public int result;
	public int update_flag;
	public VersionInfo m_versionInfo;
}
