package com.torrono.imusic.kalaok.download;

/**
 * Holder for the song being downloaded by MusicDownloadService; the service reads no field of it.
 */
public class DownloadSongInfo
{
}
