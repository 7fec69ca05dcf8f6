package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.OnlineUser;
import com.torrono.imusic.kalaok.model.PhoneImsiData;
import com.torrono.imusic.kalaok.model.PhoneUser;

import java.util.ArrayList;

/**
 * Response holder for a phone number lookup: online users, IMSI data and phone users.
 */
public class QueryPhoneNumberInfoPackage
{
	public int result;
	public ArrayList<OnlineUser> m_onlineusers;
	public ArrayList<PhoneImsiData> m_phoneimsi;
	public ArrayList<PhoneUser> m_phoneusers;
}
