/*
 * Modifier with XML ID "NOKB" that accepts a power only if the power reports that it does
 * Knockback, once the base check passes and unless forceAllow skips this rule.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class NoKB extends Modifier {
	private static String xmlID = "NOKB";
	
	public NoKB(Element jdomData) {
		super(jdomData,xmlID);	
	}
	
	public String included(GenericObject power) {		
		String errors = super.included(power);
		if (errors.trim().length()>0) {
			return errors;
		}
		if (forceAllow()) {
			return errors;
		}
		if (!power.doesKnockback()) {
			return getDisplay()+" can only be applied to abilities which do Knockback.";
		}
		return "";
	}
}
