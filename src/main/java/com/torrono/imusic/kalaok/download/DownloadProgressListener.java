package com.torrono.imusic.kalaok.download;

/**
 * Progress callback of a file download.
 */
public interface DownloadProgressListener
{
	/**
	 * Sizes in bytes so far and in all; a negative size means the download failed. target is the
	 * object the download was started for.
	 */
	void onDownloadSize(int downSize, int totalSize, Object target);
}
