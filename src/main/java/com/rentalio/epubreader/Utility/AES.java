/*
 * Derives AES keys from passwords and decrypts AES/CBC/PKCS5Padding data. The constructor keeps a
 * 128-bit key from a KeyGenerator driven by a SHA1PRNG SecureRandom seeded with the password
 * bytes. The static decrypt works without an instance: keyPadding turns its key string into
 * exactly 16 characters, and those bytes serve as both the AES key and the CBC initialization
 * vector.
 */
package com.rentalio.epubreader.Utility;

import com.rentalio.bookreader.utils.Base64;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	byte[] key;
	
	public AES(String password) throws Exception
	{
		key=getKey(password);
	}

	private byte[] getKey(String key)
	{
		byte[] myKey=null;
		byte[] keByte=key.getBytes();

		KeyGenerator kgen=null;
		try
		{
			kgen=KeyGenerator.getInstance("AES");
			SecureRandom sr=SecureRandom.getInstance("SHA1PRNG");

			sr.setSeed(keByte);
			kgen.init(128, sr);
			SecretKey skey=kgen.generateKey();
			myKey=skey.getEncoded();

		}
		catch(NoSuchAlgorithmException e)
		{
			// key stays null when the algorithm is unavailable
		}
		return myKey; 
	}
	
	
	/**
	 * Base64-encodes the value and pads it with '0' or cuts it to 16 characters.
	 */
	public static String keyPadding(String isbnandfilename) {

		 String encryptedStr=Base64.encodeBytes(isbnandfilename.getBytes());
		 StringBuilder temp = new StringBuilder(encryptedStr);
		 // A 3-byte input encodes to 4 Base64 characters and gets twelve '0's; a 15-byte input
		 // encodes to 20 and keeps the first 16.
		 if(temp.length()<16){
			 while (temp.length() < 16 ){
					temp.append("0");
				 }
			 encryptedStr = temp.toString();
		 }
		else{
			encryptedStr = encryptedStr.substring(0, 16);
		}
		return encryptedStr;
	 
	}

	public static byte[] decrypt(byte[] data,String key,int encryption_type) throws Exception
	{
		  key =keyPadding(key);
		 Cipher cipher = null;
		
		SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
		
		byte[] clearBytes=null;

        // Base64 output and '0' are ASCII, so 16 characters give the 16 bytes that AES-128 and a
        // CBC IV need.
        byte[] initVector = key.getBytes();
        IvParameterSpec iv = new IvParameterSpec(initVector);
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeyspec, iv);
        // doFinal throws when the data length is not a multiple of 16 or the padding fails to
        // check after decryption.
        clearBytes = cipher.doFinal(data);

		return clearBytes;

	}
}
