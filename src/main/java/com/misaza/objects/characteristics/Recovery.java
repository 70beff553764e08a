package com.misaza.objects.characteristics;

import org.jdom.Element;

/**
 * A representation of Recovery from the Hero System game.
 * @see GenericObject
 */
public class Recovery extends Characteristic {

	// For reading and writing XMLID
	private static String xmlID = "REC";
	
	// ************************************ Constructors ************************************ //
	
	/**
	 * Creates a new Recovery object.
	 * @param El The XML Element that contains the XMLID and pieces required by GenericObject
	 */
	public Recovery(Element El) {
		// Registers this object under the REC XMLID used when reading and writing XML.
		super(El, xmlID);
	}
	
	// ************************************ Get Type ************************************ //
	
	public int getType() {
		return 12;
	}
	
	// ************************************ Get Roll ************************************ //
	
	public String getRoll() {
		// Recovery has no roll to report, so this returns an empty string.
		return "";
	}
}
