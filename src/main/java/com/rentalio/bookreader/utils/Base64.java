package com.rentalio.bookreader.utils;

/**
 * Base64 encoding of book keys: the standard alphabet with '=' padding and no line breaks. The
 * PDF password and the asset keys are derived from this text, so its form must not change.
 * Also used by the epub reader's encryption classes.
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * Encodes the bytes, e.g. "abc".getBytes() gives "YWJj".
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
