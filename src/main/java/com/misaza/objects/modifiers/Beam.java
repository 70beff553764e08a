/*
 * Beam modifier: accepts only ranged objects that do not target a hex area. Each rule returns a
 * rejection message, and an empty result means the object is allowed.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * Beam
 */
public class Beam extends Modifier {
	private static String xmlID = "BEAM";

/**
 * The constructor.
 * 
 * @param sourceElement
 *            the XML definition Element
 * 
 */
	public Beam(Element sourceElement) {
		super(sourceElement, xmlID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misaza.objects.GenericObject#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object) {
		String results = "";

		results = super.included(object);
		if (results.trim().length() > 0) {
			return results;
		}
		if (forceAllow()) {
			return results;
		}

		// A range value of zero is checked first, so a HEX object with no range gets the
		// ranged-only message, not the area message.
		if (object.getRangeValue() == 0) {
			return getDisplay()
					+ " can only be applied to Ranged Attack Powers";
		}

		if (object.getTarget().equals("HEX")) {
			return getDisplay()
					+ " cannot be applied to area-affecting Powers";
		}

		return "";
	}

}
