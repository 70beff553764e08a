/*
 * Allows the MOBILE modifier only when the parent's target is HEX, after the inherited checks and
 * the force-allow override, and reports itself as not a limitation.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Mobile extends Modifier {
	private static String xmlID = "MOBILE";
	
	public Mobile(Element base) {
		super(base, xmlID);
	}
	
	@Override
	public String included(GenericObject parent) {
		String error = super.included(parent);
		if (error.trim().length() > 0)
			return error;
		if (forceAllow())
			return error;
		if (!parent.getTarget().equals("HEX"))
			return getDisplay() + " can only be applied to Powers which already affect an area.";
		return "";
	}
	
	@Override
	public boolean isLimitation() {
		return false;
	}
}
