/*
 * Represents an extra-dimensional movement power that has no dice, so its damage text is empty.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class ExtraDimensionalMovement extends Power
{
	private static String xmlID = "EXTRADIMENSIONALMOVEMENT";
	public ExtraDimensionalMovement(Element e) {super(e, xmlID); }

	public String getDamageDisplay()    {
		return "";
	}
}
