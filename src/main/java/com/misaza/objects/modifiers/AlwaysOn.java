/*
 * Decides whether Always On may be attached to a parent ability and returns a refusal message or
 * an empty string. After the base check and forceAllow, it refuses parents that carry the Focus
 * limitation or either of the "stops working" limitations. It then requires a Persistent or
 * Inherent duration and no END usage.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class AlwaysOn extends Modifier {
	private static String xmlID = "ALWAYSON";

	public AlwaysOn(Element modifier) {
		super(modifier, xmlID);
	}
	public String included(GenericObject parent) {
		// first make sure the powers function can use
		// this type of Adder
		String includable = super.included(parent);
		if (includable.trim().length() > 0)
			return includable;
		if (forceAllow())
			return includable;
		
		// The conflicting limitations are looked up by XMLID among the parent's assigned
		// modifiers, and the first one found gives the message.
		if (findObjectByID(parent.getAssignedModifiers(), "FOCUS") != null) {
			return getDisplay() + " may not be applied to abilities with the " +
			"Focus Limitation.";
		}
		if (findObjectByID(parent.getAssignedModifiers(), "STOPSWHENSTUNNED") != null) {
			return getDisplay() + " may not be applied to abilities with the " +
					"\"Stops working if Mentalist is Stunned\" Limitation.";
		}
		if (findObjectByID(parent.getAssignedModifiers(), "STOPSWHENKOD") != null) {
			return getDisplay() + " may not be applied to abilities with the " +
					"\"Stops working if Mentalist is Knocked Out\" Limitation.";
		}
		
		// Any duration other than PERSISTENT or INHERENT is refused.
		if (!(parent.getDuration().equals("PERSISTENT") || parent.getDuration().equals("INHERENT")))
			return getDisplay() + " may only be applied to abilities which are either Persistent or " +
			"Inherent";
		
		// Any END cost above zero is refused; an END usage of exactly 0 passes.
		if (parent.getEndUsage() > 0)
			return getDisplay() + " may not be applied to abilities which use END";
		return "";
	}
}
