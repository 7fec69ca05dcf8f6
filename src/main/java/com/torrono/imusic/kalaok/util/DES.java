/*
 * Encrypts and decrypts strings with DES in ECB mode without cipher padding. On the way in, text
 * is UTF-8 encoded, zero-padded to 8-byte blocks, encrypted and Base64-encoded; the reverse path
 * Base64-decodes and decrypts. Both directions share the key set by a constructor or by setKey.
 */
package com.torrono.imusic.kalaok.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES
{
	private SecretKeySpec desKey = null;
	
	public DES(String des)
	{
		setKey(des);
	}
	
	public DES()
	{
		setKey("01234567");
	}
	
	/**
	 * Only the first 8 characters are used, so "abcdefgh123" and "abcdefgh" give the same key. A
	 * shorter string throws IllegalArgumentException, and null keeps the current key.
	 */
	public void setKey(String des)
	{
		if (des != null)
		{
			try
			{
				String keyStr = des.substring(0, 8);
				desKey = new SecretKeySpec(keyStr.getBytes(), "DES");
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("DES key must be at least 8 characters", e);
			}
		}
	}
	
	/**
	 * Any failure, such as a cipher error, gives null instead of an exception.
	 */
	public String getEncBase64String(String str)
	{
		String result = null;
		try
		{
			// The cipher takes whole 8-byte blocks, so the text is padded with zero bytes.
			byte[] source = str.getBytes("UTF-8");
			// Rounds the length up to a multiple of 8: 5 bytes become 8, 8 stay 8, and 9 become
			// 16.
			byte[] byEncryptedData = encryptDes(Arrays.copyOf(source, (source.length + 7) / 8 * 8));
			// DEFAULT inserts line breaks, so the result can end with a newline;
			// getDesBase64String decodes with the same flag.
			result = Base64.encodeToString(byEncryptedData, Base64.DEFAULT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public String getDesBase64String(String str)
	{
		String result = null;
		try
		{
			byte[] byEncryptedData = Base64.decode(str, Base64.DEFAULT);
			byte[] temp = decryptDes(byEncryptedData);
			// The padding is not stripped, so the decoded string ends with any zero characters
			// added during encryption; any failure gives null.
			result = (new String(temp, "UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	// 加密
	private byte[] encryptDes(byte[] source) 
	{
		byte[] output = null;
		try
		{
			Cipher cipher = Cipher.getInstance("DES/ECB/NOPadding"); 
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			output = cipher.doFinal(source); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return output;
	}
	
	// 解密
	private byte[] decryptDes(byte[] source)
	{
		byte[] output = null;
		try
		{
			Cipher cipher = Cipher.getInstance("DES/ECB/NOPadding"); 
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			output = cipher.doFinal(source); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return output;
	}
}
