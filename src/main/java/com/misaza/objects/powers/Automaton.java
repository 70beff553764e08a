/*
 * Defines the Automaton power under AUTOMATON and supplies two fixed factors for a character that
 * takes no STUN: defenses cost 3 times as much, and base PD and ED are divided by 3.0, so 9
 * becomes 3.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * Automaton power. When its selected option's XML ID starts with NOSTUN (takes no STUN), the
 * callers multiply the cost of defenses by getDefenseCostMultiplier() and divide the base PD and
 * ED by getBasePDEDDenomenator().
 */
public class Automaton extends Power {
	private static String xmlID = "AUTOMATON";
	
	public Automaton(Element element) {
		super(element, xmlID);
	}

	/**
	 * Divisor of the base and figured PD and ED of a character that takes no STUN.
	 */
	public double getBasePDEDDenomenator() {
		return 3.0;
	}

	/**
	 * Multiplier of the cost of defenses of a character that takes no STUN.
	 */
	public int getDefenseCostMultiplier() {
		return 3;
	}
}
