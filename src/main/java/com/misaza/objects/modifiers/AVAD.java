/*
 * Decides whether this AVAD modifier may be attached to a given parent ability, returning an empty
 * string to allow it or a message saying why not. It starts from the base Modifier check, then
 * lets DISPEL and TELEPATHY through, accepts modifiers, attacks and damaging abilities, and
 * refuses abilities aimed only at the user unless they are Mental.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.NakedModifier;

import org.jdom.Element;

public class AVAD extends Modifier {
	private static String xmlID = "AVAD";
	
	public AVAD(Element modifier) {
		super(modifier, xmlID);
	}
	public String included(GenericObject parent) {
		// first make sure the powers function can use
		// this type of Adder
		String includable = super.included(parent);
		// A refusal from the base check stands for every parent except DISPEL and TELEPATHY, which
		// go on to the checks below.
		if (includable.trim().length() > 0 &&
		!parent.getXMLID().equals("DISPEL") &&
		!parent.getXMLID().equals("TELEPATHY")) {
			return includable;
		}
		if (forceAllow())
			return includable;
		
		// Modifiers act on their own powers...
		if (parent instanceof NakedModifier) {
			return "";
		}
		
		if (parent.getTypes().contains("ATTACK")) {
			return "";
		}
		
		if (parent.doesDamage()) {
			return "";
		}
		
		// Only self-targeted or N/A abilities are refused, and Mental powers, DISPEL and TELEPATHY
		// are exempt.
		if ((parent.getTarget().equals("SELFONLY") || parent.getTarget().equals("N/A")) &&
		!parent.getTypes().contains("MENTAL") && !parent.getXMLID().equals("DISPEL")
		&& !parent.getXMLID().equals("TELEPATHY"))
			return getDisplay() + " can only be applied to Attack Powers and Powers which affect others.";
		return "";
	}
}
