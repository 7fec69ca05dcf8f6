package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * A phone user entry of the phone lookup reply: its IMSI, phone numbers and online state.
 */
public class PhoneUser
{
	public String imsi;
	public String online;
	public String time;
	public ArrayList<String> pns;
}
