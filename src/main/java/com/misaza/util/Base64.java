/*
 * Wraps the JDK Base64 codec: encoding uses the standard alphabet with padding and no line breaks,
 * and decoding uses the MIME decoder.
 */
package com.misaza.util;

/**
 * Base64 text of binary data, e.g. the portrait saved inside a character file. Hands on to
 * java.util.Base64.
 */
public class Base64 {
	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
	
	/**
	 * Line breaks and other characters outside the Base64 alphabet are skipped.
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
