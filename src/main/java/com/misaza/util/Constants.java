/*
 * Maps characteristic type codes to XMLID strings and back through one array whose index is the
 * code.
 */
package com.misaza.util;

/**
 * Characteristic type codes and their XMLIDs. The code of a characteristic is its index here and
 * agrees with Characteristic.getType(): 0 GENERAL (the template's general level), 1 STR ... 33 DMCV.
 * SIZE and BASESIZE are both 15.
 */
public class Constants {
	private static final String[] CHARACTERISTICS = {
		"GENERAL", "STR", "DEX", "CON", "BODY", "INT", "EGO", "PRE", "COM", "PD", "ED", "SPD", "REC", "END", "STUN",
		"SIZE", "DEF", "RUNNING", "SWIMMING", "LEAPING", "CUSTOM1", "CUSTOM2", "CUSTOM3", "CUSTOM4", "CUSTOM5",
		"CUSTOM6", "CUSTOM7", "CUSTOM8", "CUSTOM9", "CUSTOM10", "OCV", "DCV", "OMCV", "DMCV"
	};
	
	/**
	 * The XMLID of a characteristic type code, e.g. 2 gives "DEX"; "" for an unknown code.
	 */
	public static String getCharacteristicString(int type) {
		// Negative or too-large codes, e.g. 34, give the empty string rather than an exception.
		if ( type < 0 || type >= CHARACTERISTICS.length ) {
			return "";
		}
		return CHARACTERISTICS[type];
	}
	
	/**
	 * The type code of a characteristic XMLID, e.g. "DEX" gives 2; 0 (GENERAL) for "" or an unknown
	 * name.
	 */
	public static int getCharacteristicInteger(String xmlid) {
		// BASESIZE has no array entry and shares SIZE's code, so it is checked first. As a result,
		// getCharacteristicString(15) gives "SIZE".
		if ( "BASESIZE".equals(xmlid) ) {
			return 15;
		}
		for ( int i = 0; i < CHARACTERISTICS.length; i++ ) {
			if ( CHARACTERISTICS[i].equals(xmlid) ) {
				return i;
			}
		}
		// An unknown or null name ends here. Calling equals on each array entry with null simply
		// returns false, so null gives 0 without error.
		return 0;
	}
}
