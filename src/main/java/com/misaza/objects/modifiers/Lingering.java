/*
 * Allows the LINGERING modifier only on abilities whose duration is exactly INSTANT, after the
 * inherited checks and the force-allow override, and reports itself as not a limitation.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Lingering extends Modifier {
	private static String xmlID = "LINGERING";
	
	public Lingering(Element base) {
		super(base, xmlID);
	}
	
	@Override
	public String included(GenericObject parent) {
		String error = super.included(parent);
		if (error.trim().length() > 0)
			return error;
		if (forceAllow())
			return error;
		if (!parent.getDuration().equals("INSTANT"))
			return getDisplay() + " can only be placed on Instant abilities.";
		return "";
	}
	
	@Override
	public boolean isLimitation() {
		return false;
	}
}
