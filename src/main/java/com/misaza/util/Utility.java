/*
 * Holds static helpers for freeing memory and for writing bytes as hex.
 */
package com.misaza.util;

/**
 * Small static helpers.
 */
public class Utility {
	/**
	 * Asks the JVM to free memory before a large load; the reason names the load for the reader.
	 */
	public static void garbageCollect(String reason) {
		System.gc();
	}
	
	/**
	 * Two lower-case hex digits per byte, e.g. {0x0f, (byte)0xa0} gives "0fa0".
	 */
	public static String toHexString(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for ( byte b : data ) {
			// Masking with 0xf after the shift drops the sign bits of a negative byte, so
			// (byte)0xa0 yields 'a' and then '0' rather than an invalid digit.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16));
			hex.append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
