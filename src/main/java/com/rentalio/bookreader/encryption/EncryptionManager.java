/*
 * AES-CBC helpers for the reader's protected files. encryptHeader encrypts only the first 512
 * bytes and prefixes the ciphertext length as four big-endian bytes. decryptHeader reverses this
 * into a cache temp file and copies the body unchanged. encrypt and decrypt derive both the AES
 * key and the IV from the same padded key string through keyPadding, so both sides must be given
 * the same key.
 */
package com.rentalio.bookreader.encryption;

import android.content.Context;

import com.rentalio.bookreader.utils.Base64;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionManager {


	public static final int ENCRYPTION_BYTE_SIZE = 512;
	public static final int LIGHT_ENCRYPTION_SIZE = 128;
	public static final int STRONG_ENCRYPTION_SIZE = 512;

	// Output layout: 4-byte big-endian length of the encrypted header, the encrypted header, then the plain body
	public static byte[] encryptHeader(byte[] data ,String key , int encryption_type) throws Exception {
		// Files shorter than 512 bytes are encrypted whole and leave an empty body.
		int headerSize = Math.min(data.length, ENCRYPTION_BYTE_SIZE);
		byte[] infoArray = new byte[headerSize];
		System.arraycopy(data, 0, infoArray, 0, headerSize);
		byte[] dataArray = new byte[data.length - headerSize];
		System.arraycopy(data, headerSize, dataArray, 0, dataArray.length);
		// PKCS5 padding always grows the header: 512 bytes become 528, and 100 bytes become 112.
		// For example, a 1000-byte file gives 4 + 528 + 488 = 1020 bytes.
		byte[] encInfo = encrypt(infoArray , key , encryption_type);
		byte[] tempArray = new byte[encInfo.length + dataArray.length];
		System.arraycopy(encInfo, 0, tempArray, 0, encInfo.length);
		System.arraycopy(dataArray, 0, tempArray, encInfo.length, dataArray.length);
		byte[] startByte = toBytes(encInfo.length);
		byte[] encryptedArray = new byte[tempArray.length + startByte.length];
		System.arraycopy(startByte, 0, encryptedArray, 0, startByte.length);
		System.arraycopy(tempArray, 0, encryptedArray, startByte.length, tempArray.length);
		return encryptedArray;
	}

	public static byte[] encrypt(byte[] data , String key , int encryption_type
			) throws Exception
			{
		// keyPadding yields 16 ASCII characters, so getBytes gives a 16-byte AES-128 key; the same
		// bytes serve as the 16-byte IV.
		key = keyPadding(key );
		SecretKeySpec skeySpec = new SecretKeySpec( (key).getBytes(),"AES");
		byte[] iv = (key).getBytes();
		IvParameterSpec ivspec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init( Cipher.ENCRYPT_MODE, skeySpec, ivspec);
		byte[] encrypted = cipher.doFinal(data);
		return encrypted;
			}

	public static String getHexString(byte[] b) throws Exception{
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps two digits including any
			// leading zero: byte 0x0a becomes "10a", then "0a".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * Reverses encryptHeader into a new cache file and returns it. On any exception, both files
	 * are closed, the temp file is deleted and the error is rethrown.
	 */
	public static File decryptHeader(Context context , String path , String key ,int encryption_length) throws Exception{
		String rand = UUID.randomUUID().toString().replace("-", "");
		File outputDir = context.getCacheDir();
		File mediaFile = File.createTempFile(rand, "dat", outputDir);
		if (mediaFile.exists())
			mediaFile.delete();
		mediaFile.createNewFile();
		RandomAccessFile rfile = new RandomAccessFile(path, "r");
		RandomAccessFile wfile = new RandomAccessFile(mediaFile,"rw");
		try {
			mediaFile.deleteOnExit();
			byte[] startByte = new byte[4];
			rfile.read(startByte, 0, startByte.length);
			// This is the encrypted header size that encryptHeader wrote, for example 528 for a
			// 512-byte header.
			int length = byteArrayToInt(startByte, 0);
			byte[] infoArray = new byte[length];
			rfile.seek(startByte.length);
			rfile.read(infoArray, 0, length);
			System.gc();
			byte[] decInfoArray = decrypt(infoArray , key , encryption_length);
			System.gc();
			wfile.write(decInfoArray);
			int sizeToRead = 1024*1024;
			int seekpos = startByte.length + length;
			// Copies the plain body in 1 MB chunks; the last pass may read a short count or -1 at
			// the end of the file, and the readCount check skips the write for -1.
			while(seekpos <= rfile.length()){
				byte[] dataArray = new byte[sizeToRead];
				rfile.seek(seekpos);
				int readCount = rfile.read(dataArray, 0, sizeToRead);
				if (readCount > 0) {
					wfile.write(dataArray, 0, readCount);
				}
				System.gc();
				seekpos += sizeToRead;
			}
			System.gc();
			rfile.close();
			wfile.close();
			return mediaFile;
		}
		catch (Exception e) {
			rfile.close();
			wfile.close();
			mediaFile.delete();
			throw e;
		}
	}


	public static byte[] decrypt(byte[] data , String key , int encryption_type) throws Exception {

		key = keyPadding(key);
		SecretKeySpec skeySpec = new SecretKeySpec( (key).getBytes(),"AES");
		byte[] iv = (key).getBytes();
		IvParameterSpec ivspec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init( Cipher.DECRYPT_MODE, skeySpec, ivspec);
		// With a wrong key, doFinal typically throws on the padding check.
		byte[] decrypted = cipher.doFinal(data);
		return decrypted;
	}

	/**
	 * Big-endian order: 528 becomes 00 00 02 10, which byteArrayToInt reads back.
	 */
	private static byte[] toBytes(int i)
	{
		byte[] result = new byte[4];

		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) i;

		return result;
	}

	public static int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			// Masking with 0xFF stops negative bytes from sign-extending; 0x02 << 8 plus 0x10
			// gives 528.
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Base64-encodes the key, then pads it with '0' or truncates it to exactly 16 characters: a
	 * 4-character encoding gains twelve '0's, and a 24-character one keeps its first 16.
	 */
	public static String keyPadding(String isbnandfilename){
		String s = Base64.encodeBytes(isbnandfilename.getBytes());
		StringBuilder st = new StringBuilder(s);
		if (st.length() < 16){
			while(st.length() < 16)
				st.append('0');
			s = st.toString();
		}
		else
			s = s.substring(0,16);
		return s;

	}
}
