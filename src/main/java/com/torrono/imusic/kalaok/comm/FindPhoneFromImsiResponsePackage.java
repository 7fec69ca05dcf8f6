package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a phone number lookup by IMSI.
 */
public class FindPhoneFromImsiResponsePackage
{
	public int result;
	public String phoneNumber;
	public String code;
	public String desc;
}
