/*
 * Modifier with XML ID "NOTTHROUGHMINDLINK" that is refused on Mind Link itself and requires the
 * active hero to own a power with XML ID "MINDLINK".
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.MindLink;

import org.jdom.Element;

public class NotThroughMindLink extends Modifier {
	private static String xmlID = "NOTTHROUGHMINDLINK";
	
	public NotThroughMindLink(Element jdomData) {
		super(jdomData,xmlID);
	}

	public String included(GenericObject power) {
		String errors = super.included(power);
		if (forceAllow()) {
			return errors;
		}
		if (errors.trim().length()>0) {
			return errors;
		}
		if (power instanceof MindLink) {
			return getDisplay()+" cannot be applied to Mind Link.";
		}
		
		// The error is preset and cleared only when such a power is found, so with no active hero
		// it stands. The Based On CON check runs only after Mind Link has been found.
		errors = getDisplay()+" can only be applied if the character has Mind Link.";
		if (HeroDesigner.getActiveHero()!=null) {
			for (GenericObject current : HeroDesigner.getActiveHero().getPowers()) {
				if (current.getXMLID().equals("MINDLINK")) {
					errors = "";
					break;
				}
			}
		}
		if (errors.trim().length()==0) {
			if (GenericObject.findObjectByID(power.getAssignedModifiers(), "BASEDONCON")!=null) {
				errors = getDisplay()+" cannot be applied to an ability with Based On CON.";
			}
		}
		return errors;
	}
}
