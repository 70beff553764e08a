/*
 * A sense keyed by the RADIOPERCEPTION id that shows no damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class RadioPerception extends Sense {
	private static String xmlID = "RADIOPERCEPTION";

	public RadioPerception(Element e) {
		super(e, xmlID);
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}

}
