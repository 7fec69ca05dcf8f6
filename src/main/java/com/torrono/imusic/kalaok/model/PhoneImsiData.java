package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * An IMSI entry of the phone lookup reply: its area and phone numbers.
 */
public class PhoneImsiData
{
	public String area;
	public String imsi;
	public ArrayList<String> pns;
}
