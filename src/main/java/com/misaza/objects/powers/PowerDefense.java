/*
 * Defines Power Defense under the POWERDEFENSE ID; its only change from Power is showing its
 * levels as points rather than dice.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * Power Defense. Its levels are points of defense, summed into the hero's power defense total.
 */
public class PowerDefense extends Power {
	private static String xmlID = "POWERDEFENSE";
	
	public PowerDefense(Element element) {
		super(element, xmlID);
	}

	/**
	 * Shown as points, not dice: 5 levels give "(5 points)".
	 */
	public String getDamageDisplay() {
		return "(" + getLevels() + " points)";
	}
}
