/*
 * Validates attaching the LOS modifier, returning an empty string when it is allowed or a message
 * giving the reason, after the inherited checks and the force-allow override.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class LineOfSight extends Modifier {
	private static String xmlID = "LOS";
	
	public LineOfSight(Element base) {
		super(base, xmlID);
	}
	
	@Override
	public String included(GenericObject parent) {
		String error = super.included(parent);
		if (error.trim().length() > 0)
			return error;
		if (forceAllow())
			return error;
		// A power with both UOO and RANGED is accepted here, before the range checks that would
		// otherwise reject a zero or negative range.
		if (GenericObject.findObjectByID(parent.getAssignedModifiers(), "UOO") != null
				&& GenericObject.findObjectByID(parent.getAssignedModifiers(), "RANGED") != null)
			return "";
		if (parent.getRangeValue()==0)
			return getDisplay() + " can only be applied to Ranged Powers.";
		if (parent.getRangeValue()<0)
			return getDisplay() + " is already Line Of Sight.";
		return "";
	}
}
