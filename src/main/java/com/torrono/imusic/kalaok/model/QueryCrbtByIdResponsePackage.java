/*
 * Public-field holder for one lookup reply, with every value, the result code included, kept as a
 * string.
 */
package com.torrono.imusic.kalaok.model;

public class QueryCrbtByIdResponsePackage{
	public String music_id;
	public String music_name;
	public String author;
	public String works_id;
	public String validate;
	public String price;

	public String result;
}
