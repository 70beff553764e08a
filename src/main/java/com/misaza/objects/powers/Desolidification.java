/*
 * Defines Desolidification under the DESOLIDIFICATION ID; it adds nothing to what Power builds
 * from the template element.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * Desolidification power. All of its behaviour comes from Power, keyed by the DESOLIDIFICATION
 * XML ID; Affects Physical World looks for it.
 */
public class Desolidification extends Power {
	private static String xmlID = "DESOLIDIFICATION";
	
	public Desolidification(Element element) {
		super(element, xmlID);
	}

}
