/*
 * Modifier with XML ID "ONLYTOSTARTING" that refuses Healing, with an error naming the power's
 * display text instead of this modifier's. Other powers pass once the base check does.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Healing;

import org.jdom.Element;

public class OnlyToStarting extends Modifier {
	private static String xmlID = "ONLYTOSTARTING";
	
	public OnlyToStarting(Element jdomData) {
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
		if (power instanceof Healing) {
			return power.getDisplay()+" already restores only to starting values.";
		}
		return "";
	}
}
