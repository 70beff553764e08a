package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.NakedModifier;

import org.jdom.Element;

public class AffectsDesolid extends Modifier {
	private static String xmlID = "AFFECTSDESOLID";

	public AffectsDesolid(Element modifier) {
		super(modifier, xmlID);
	}
	public String included(GenericObject parent) {
		// first make sure the powers function can use
		// this type of Adder
		String includable = super.included(parent);
		// Unlike its siblings, forceAllow is checked before the base result.
		if (forceAllow())
			return includable;
		if (includable.trim().length() > 0)
			return includable;
		
		// Modifiers act on their own powers...
		if (parent instanceof NakedModifier) {
			return "";
		}
		
		// Allowed on attacks, defenses, or anything whose target is neither SELFONLY nor N/A.
		if (parent.getTypes().contains("ATTACK") || parent.getTypes().contains("DEFENSE") ||
		(!parent.getTarget().equals("SELFONLY") && !parent.getTarget().equals("N/A")))
			return "";
		return getDisplay() + " can only be applied to Defense Powers and " +
		"Powers which affect others.";
	}
}
