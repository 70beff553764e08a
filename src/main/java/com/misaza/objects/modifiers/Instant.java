/*
 * Defines the Instant modifier. It refuses abilities that already carry a Continuous, Persistent
 * or Inherent modifier, and otherwise accepts only those with CONSTANT duration.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Instant extends Modifier {
    private static String xmlID = "INSTANT";

	public Instant(Element XMLSource){
		super(XMLSource,xmlID);
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.Adder#included(com.misaza.objects.GenericObject)
	 */
	public String included(GenericObject owner) {
		String result = super.included(owner);
		if (result.trim().length()>0) return result;
		if (forceAllow()) return result;
		if (GenericObject.findObjectByID(owner.getAssignedModifiers(), "CONTINUOUS")==null &&
				GenericObject.findObjectByID(owner.getAssignedModifiers(), "PERSISTENT")==null &&
				GenericObject.findObjectByID(owner.getAssignedModifiers(), "INHERENT")==null) {
			// With none of those modifiers, duration decides. INSTANT gets an "already Instant"
			// message, PERSISTENT gets its own message, and any other non-CONSTANT duration gets
			// the generic refusal.
			if (owner.getDuration().equals("INSTANT")) {
				result = owner.getDisplay()+" is already Instant.";
			} else if (owner.getDuration().equals("CONSTANT")) {
				result = "";
			} else if (owner.getDuration().equals("PERSISTENT")) {
				result = getDisplay()+" cannot be applied to a Persistent ability.  The ability must be made non-Persistent first.";
			} else {
				result = getDisplay()+" can only be applied to Powers which are Constant.";
			}
		} else {
			result = getDisplay()+" cannot be assigned to an ability which have Continuous, Persistent, or Inherent assigned.";
		}
		return result;
	}
	
}
