/*
 * Power bound to the "LUCK" XML ID; all of its behaviour comes from Power.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class Luck extends Power {
	private static String xmlID = "LUCK";
	
	public Luck(Element element) {
		super(element, xmlID);
	}

}
