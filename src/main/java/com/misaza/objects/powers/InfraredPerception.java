/*
 * Defines the INFRAREDPERCEPTION sense, built from an XML element, whose damage display is empty.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class InfraredPerception extends Sense {

	private static String xmlID = "INFRAREDPERCEPTION";
	
	public InfraredPerception(Element source) {
		super(source, xmlID);
	}
	
    public String getDamageDisplay() {
		return "";
	}
}
