package com.misaza.objects.characteristics;

import org.jdom.Element;

/**
 * A representation of Offensive Combat Value from the Hero System game.
 * @see GenericObject
 */
public class OCV extends Characteristic {
	
	// For reading and writing XMLID
	private static String xmlID = "OCV";
	
	//***************************** Constructors *****************************//
	
	/**
	 * Creates a new OCV object.
	 * @param El The XML Element that contains the XMLID and pieces required by GenericObject
	 */
	public OCV(Element El) {
		// Registers this object under the OCV XMLID used when reading and writing XML.
		super(El, xmlID);
	}
	
	//***************************** Get Type *****************************//
	
	public int getType() {
		return 30;
	}

	//***************************** Get Roll *****************************//
	
	public String getRoll() {
		// OCV has no roll to report, so this returns an empty string.
		return "";
	}
}
