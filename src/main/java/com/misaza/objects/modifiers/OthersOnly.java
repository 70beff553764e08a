/*
 * Modifier with XML ID "OTHERSONLY" that refuses powers whose target is "SELFONLY" or "N/A", after
 * the base check and unless forceAllow skips the rule.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class OthersOnly extends Modifier {
	private static String xmlID = "OTHERSONLY";
	
	public OthersOnly(Element jdomData) {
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
		if (power.getTarget().equals("SELFONLY") || power.getTarget().equals("N/A")) {
			return getDisplay()+" can only be applied to Powers which are capable of affecting others.";
		}
		return "";
	}		
}
