package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * An online user entry of the phone lookup reply: IMSI, address, time and phone numbers.
 */
public class OnlineUser
{
	public String username;
	public String ip;
	public String imsi;
	public String time;
	public String bsid;
	public String subnet;
	public ArrayList<String> pns;
}
