/*
 * Modifier with XML ID "NORMALRANGE" that accepts only powers whose range value is exactly -1.
 * Zero, positive and other negative values all get the Line Of Sight error.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class NormalRange extends Modifier {
	private static String xmlID = "NORMALRANGE";
	
	public NormalRange(Element jdomData) {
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
		if (power.getRangeValue()!=-1) {
			return getDisplay()+" can only be applied to Line Of Sight Powers.";
		}
		return "";
	}	
}
