/*
 * Defines the INCREASEDARC240 sense adder, built from an XML element, with empty damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class IncreasedArc240 extends SenseAdder {

	private static String xmlID = "INCREASEDARC240";
	
	public IncreasedArc240(Element source) {
		super(source, xmlID);
	}
	
    public String getDamageDisplay() {
		return "";
	}
}
