/*
 * Recovery part of an Endurance Reserve, with the ENDURANCERESERVEREC ID and no damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class EnduranceReserveRecovery extends Power {

	private static String xmlID = "ENDURANCERESERVEREC";

	public EnduranceReserveRecovery(Element inPower) {
		super(inPower, xmlID);
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}
}
