/*
 * Radar sense keyed by the RADAR id, showing no damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class Radar extends Sense {
	private static String xmlID = "RADAR";

	public Radar(Element e) {
		super(e, xmlID);
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}

}
