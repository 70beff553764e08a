/*
 * Modifier with XML ID "ONLYTOACTIVATE" that tests duration only when getProgenitor is non-null,
 * and then requires a CONSTANT, INHERENT or PERSISTENT duration. With no progenitor, any power
 * that passes the base check is accepted.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class OnlyToActivate extends Modifier {
	private static String xmlID = "ONLYTOACTIVATE";
	
	public OnlyToActivate(Element jdomData) {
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
		if (getProgenitor()!=null) {
			if (power.getDuration().equals("CONSTANT") || power.getDuration().equals("INHERENT") || power.getDuration().equals("PERSISTENT")) {
				return "";
			}
			return getDisplay()+" can only be applied to Constant, Persistent, or Inherent abilitiesF.";
		}
		return "";
	}	
}
