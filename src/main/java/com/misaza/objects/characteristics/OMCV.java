package com.misaza.objects.characteristics;

import org.jdom.Element;

/**
 * A representation of Offensive Mental Combat Value from the Hero System game.
 * @see GenericObject
 */
public class OMCV extends Characteristic {

	// For reading and writing XMLID
	private static String xmlID = "OMCV";
	
	// ************************************ Constructors ************************************ //
	
	/**
	 * Creates a new OMCV object.
	 * @param El The XML Element that contains the XMLID and pieces required by GenericObject
	 */
	public OMCV(Element El) {
		// Registers this object under the OMCV XMLID used when reading and writing XML.
		super(El, xmlID);
	}
	
	// ************************************ Get Type ************************************ //
	
	public int getType() {
		return 32;
	}

	// ************************************ Get Roll ************************************ //
	
	public String getRoll() {
		// OMCV has no roll to report, so this returns an empty string.
		return "";
	}
}
