/*
 * A sense keyed by the RADIOPERCEIVETRANSMIT id whose damage display is always empty.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class RadioPerceiveTransmit extends Sense {
	private static String xmlID = "RADIOPERCEIVETRANSMIT";

	public RadioPerceiveTransmit(Element e) {
		super(e, xmlID);
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}

}
