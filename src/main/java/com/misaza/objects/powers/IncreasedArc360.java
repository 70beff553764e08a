/*
 * Defines the INCREASEDARC360 sense adder, built from an XML element, with empty damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class IncreasedArc360 extends SenseAdder {

	private static String xmlID = "INCREASEDARC360";
	
	public IncreasedArc360(Element source) {
		super(source, xmlID);
	}
	
    public String getDamageDisplay() {
		return "";
	}
}
