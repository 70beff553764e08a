/*
 * Modifier with XML ID "NORANGE" that accepts a power only if it has range of its own: no Ranged
 * modifier and a non-zero range value. Duplication is refused, and the base check and forceAllow
 * are handled first.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.powers.Duplication;

import org.jdom.Element;

public class NoRange extends Modifier {
	private static String xmlID = "NORANGE";
	
	public NoRange(Element jdomData) {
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
		// Multipower and ElementalControl pass before any range test, whatever their own range
		// value.
		if (power instanceof Multipower || power instanceof ElementalControl) {
			return "";
		}
		if (power instanceof Duplication) {
			return getDisplay()+" cannot be applied to Duplication.";
		}
		if (GenericObject.findObjectByID(power.getAssignedModifiers(), "RANGED")!=null) {
			return getDisplay()+" cannot be applied to Powers that have taken the Ranged Advantage.";
		}
		if (power.getRangeValue()==0) {
			return getDisplay()+" can only be applied to Ranged Powers.";
		}

		return "";
	}
}
