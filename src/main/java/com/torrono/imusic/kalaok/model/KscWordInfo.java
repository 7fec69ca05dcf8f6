/*
 * Holds the start and end times, a height and an index for one KSC word entry.
 */
package com.torrono.imusic.kalaok.model;

public class KscWordInfo 
{
	public int endTime;
	public int startTime;
	public int height;
	public int kscIndex;
}
