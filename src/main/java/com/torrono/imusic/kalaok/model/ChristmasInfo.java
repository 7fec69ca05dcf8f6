package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reply of a greeting card activity: recommended works and its elements, as a list and by type.
 */
public class ChristmasInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int result;
	public ArrayList<WorksInfo> recommend_works_list;
	public ArrayList<ChristmasElementList> elements_list;
	public HashMap<String, ChristmasElementList> elements_map;
}
