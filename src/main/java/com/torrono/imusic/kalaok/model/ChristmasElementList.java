package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The elements of one type of a greeting card activity.
 */
public class ChristmasElementList implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String element_type;
	public ArrayList<ChristmasElement> elements;
}
