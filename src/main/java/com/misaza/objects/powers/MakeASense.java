/*
 * Sense adder for the "MAKEASENSE" XML ID whose display shows no damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class MakeASense extends SenseAdder {
	private static String xmlID = "MAKEASENSE";

	public MakeASense(Element element) {
		super(element, xmlID);
	}
	
	@Override
	public String getDamageDisplay() {
		return "";
	}

}
