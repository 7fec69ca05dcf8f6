package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for exchanging money for flowers, with the remaining money.
 */
public class ExchangeKbFlowerResponsePackage
{
	public int result;
	public int m_keymoney;
}
