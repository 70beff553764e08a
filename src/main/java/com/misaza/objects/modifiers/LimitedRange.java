/*
 * Validates attaching the LIMITEDRANGE modifier: included returns an empty string when it is
 * allowed and a message otherwise, after the inherited checks and the force-allow override.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class LimitedRange extends Modifier {
	private static String xmlID = "LIMITEDRANGE";
	
	public LimitedRange(Element base) {
		super(base, xmlID);
	}
	
	@Override
	public String included(GenericObject parent) {
		String error = super.included(parent);
		if (error.trim().length() > 0)
			return error;
		if (forceAllow())
			return error;
		// The Ranged check runs first, so a power carrying RANGED gets that message whatever its
		// range value. After it, a range value of zero means unranged and a negative one means
		// line of sight.
		if (GenericObject.findObjectByID(parent.getAssignedModifiers(), "RANGED") != null)
			return getDisplay() + " cannot be applied to Powers that have taken the Ranged Advantage.  Use the options on the Ranged Advantage instead.";
		if (parent.getRangeValue()==0)
			return getDisplay() + " can only be applied to Ranged Powers.";
		if (parent.getRangeValue()<0)
			return getDisplay() + " cannot be applied to Line Of Sight Powers.  You should first take the Normal Range Limitation.";
		return "";
	}
}
