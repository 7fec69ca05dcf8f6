package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * One element of a greeting card activity: id, name, value and text color.
 */
public class ChristmasElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int element_id;
	public String element_name;
	public String element_value;
	public String element_color;
}
