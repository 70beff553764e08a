/*
 * Defines the INVISIBILITY sense-affecting power from an XML element; its damage display returns
 * an empty string.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class Invisibility extends SenseAffectingPower {

	private static String xmlID = "INVISIBILITY";
	
	public Invisibility(Element source) {
		super(source, xmlID);
	}
	
	public String getDamageDisplay() {
		return "";
	}	
}
