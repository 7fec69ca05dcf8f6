package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable group of an activity zone: code, name and the orders its works list offers.
 */
public class UploadGroupInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String group_code;
	public String group_name;
	public ArrayList<GroupOrder> orderItems;

	/**
	 * One order of a group's works list: its type and its name.
	 */
	public class GroupOrder implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public int order_type;
		public String order_name;
	}
}
