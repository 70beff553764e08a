/*
 * Modifier with XML ID "NORANGEMODIFIER" that accepts only powers with a positive range value;
 * Multipower, ElementalControl and FindWeakness are exempt.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.powers.FindWeakness;
import com.misaza.objects.powers.Teleportation;

import org.jdom.Element;

public class NoRangeModifier extends Modifier {
	private static String xmlID = "NORANGEMODIFIER";
	
	public NoRangeModifier(Element jdomData) {
		super(jdomData,xmlID);	
	}
	
	public String included(GenericObject power) {		
		String errors = super.included(power);
		if (forceAllow()) {
			return errors;
		}
		// This runs before base errors are returned, so under a 6E template Teleportation gets an
		// empty result even when the base check failed.
		if (power instanceof Teleportation && HeroDesigner.getActiveTemplate().is6E()) {
			return "";
		}
		if (errors.trim().length()>0) {
			return errors;
		}
		if (power instanceof Multipower || power instanceof ElementalControl || power instanceof FindWeakness) {
			return "";
		}
		// Using <=0 also refuses negative range values such as -1.
		if (power.getRangeValue()<=0) {
			return getDisplay()+" can only be applied to Ranged Powers.";
		}

		return "";
	}
}
