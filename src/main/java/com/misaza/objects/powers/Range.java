/*
 * A sense adder keyed by the RANGE id whose damage display stays empty.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class Range extends SenseAdder {
	private static String xmlID = "RANGE";

	public Range(Element e) {
		super(e, xmlID);
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}
}
