/*
 * Defines the fringe benefit perk by passing the FRINGE_BENEFIT ID to Perk, which builds it from
 * the element.
 */
package com.misaza.objects.perks;

import org.jdom.Element;

/**
 * Fringe Benefit perk. All of its behaviour comes from Perk, keyed by the FRINGE_BENEFIT XML ID.
 */
public class FringeBenefit extends Perk {
	private static String xmlID = "FRINGE_BENEFIT";

	public FringeBenefit(Element source) {
		super(source, xmlID);
	}
}
