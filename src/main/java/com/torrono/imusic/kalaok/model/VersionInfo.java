package com.torrono.imusic.kalaok.model;

/**
 * An app version offered for update: code, name, description and download address.
 */
public class VersionInfo
{
	public String version_code;
	public String version_name;
	public String version_description;
	public String version_url;
}
