/*
 * Decides whether Affects Physical World may be attached to a parent ability. The base check and
 * forceAllow come first, and modifiers are always accepted. Abilities aimed only at the user are
 * refused unless they are Summon or Duplication, and Desolidification itself is refused. Finally
 * the active hero must own a Desolidification power, either directly or as one of a compound
 * power's parts.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Desolidification;
import com.misaza.objects.powers.NakedModifier;

import org.jdom.Element;

public class AffectsPhysicalWorld extends Modifier {
	private static String xmlID = "AFFECTSPHYSICALWORLD";

	public AffectsPhysicalWorld(Element modifier) {
		super(modifier, xmlID);
	}
	public String included(GenericObject parent) {
		// first make sure the powers function can use
		// this type of Adder
		String retval = super.included(parent);
		if (retval.length() > 0)
			return retval;
		if (forceAllow())
			return retval;
		
		// Modifiers act on their own powers...
		if (parent instanceof NakedModifier) {
			return "";
		}
		
		// SUMMON and DUPLICATION are let through even when they target only the user.
		if ((parent.getTarget().equals("SELFONLY") || parent.getTarget().equals("N/A"))
		&& !parent.getXMLID().equals("SUMMON")
		&& !parent.getXMLID().equals("DUPLICATION")) {
			return getDisplay() + " can only be applied to Powers which affect others.";
		}
		
		if (parent instanceof Desolidification) {
			return getDisplay() + " cannot be applied to Desolidification.  " +
			"It should be applied to the actual Powers/abilities that will " +
			"affect the physical world while the character is Desolidified.";
		}
		
		if (retval.trim().length() == 0) {
			// The refusal message is the default, and it is cleared only when a Desolidification
			// power is found.
			retval = getDisplay() + " may only be purchased by characters who have Desolidification.";
			for (GenericObject obj : HeroDesigner.getActiveHero().getPowers()) {
				if (obj instanceof Desolidification) {
					retval = "";
					break;
				} else if (obj instanceof CompoundPower) {
					// Only one level of nesting is searched: parts of a CompoundPower, not
					// compounds inside them.
					for (GenericObject comp : ((CompoundPower)obj).getPowers()) {
						if (comp instanceof Desolidification) {
							retval = "";
							break;
						}
					}
					// The inner break only leaves the compound's loop, so this check stops the
					// outer search once a match has been found.
					if (retval.length() == 0)
						break;
				}
			}
		}
		
		return retval;
	}
}
