/*
 * Modifier with XML ID "NONPERSISTENT" that accepts only Persistent powers, with rules that depend
 * on whether the active template is 6E. Once the base check passes and forceAllow is off, the 6E
 * branch and the later branch each end in a return, so exactly one of them decides the result.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Nonpersistent extends Modifier {
	private static String xmlID = "NONPERSISTENT";
	
	public Nonpersistent(Element jdomData) {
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
		// Under 6E a power passes if its original duration is PERSISTENT or INHERENT and it uses
		// no END, or if it carries COSTSENDTOMAINTAIN. Anything else gets the Persistent error.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			if (power.getOrigDuration().equals("PERSISTENT")||power.getOrigDuration().equals("INHERENT")) {
				if (power.getEndUsage()==0) {
					return "";
				}
			}
			if (findObjectByID(power.getAssignedModifiers(), "COSTSENDTOMAINTAIN")!=null) {
				return "";
			}
			return getDisplay()+" can only be applied to abilities which are Persistent.";
		}
		// Outside 6E, only an original duration of PERSISTENT with zero END usage passes. Every
		// other path below returns the Persistent error.
		if (power.getOrigDuration().equals("PERSISTENT")) {
			if (power.getEndUsage()==0) {
				return "";
			}
		}
		if (power.getDuration().equals("PERSISTENT")) {
			if (HeroDesigner.getActiveTemplate().is6E()) {
				if (findObjectByID(power.getAssignedModifiers(), "COSTSENDONLYTOACTIVATE")!=null) {
					return "";
				}
				if (findObjectByID(power.getAssignedModifiers(), "COSTSEND")!=null) {
					GenericObject costsEndForm = findObjectByID(power.getAssignedModifiers(), "COSTSEND");
					if (costsEndForm.getSelectedOption()!=null && costsEndForm.getSelectedOption().getXMLID().equals("ACTIVATE")) {
						return "";
					}
					return getDisplay()+" can only be applied to abilities which are Persistent.";
				}
				return getDisplay()+" can only be applied to abilities which are Persistent.";
			}
			else {
				return getDisplay()+" can only be applied to abilities which are Persistent.";				
			}
		}
		else {
			return getDisplay()+" can only be applied to abilities which are Persistent.";
		}
	}	
}
