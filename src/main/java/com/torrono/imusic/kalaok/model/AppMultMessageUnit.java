/*
 * Holds one message unit: a command number, a body text and a command URL.
 */
package com.torrono.imusic.kalaok.model;

public class AppMultMessageUnit 
{
	public int cmd;
	public String body;
	public String cmdUrl;
}
