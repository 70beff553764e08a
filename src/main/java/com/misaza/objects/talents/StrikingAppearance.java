/*
 * Formats the Striking Appearance talent's sheet line, showing the level count twice: once as a
 * flat bonus and once as a dice bonus.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class StrikingAppearance extends Talent {
	private static String xmlID = "STRIKING_APPEARANCE";
	
	/**
	 * @param element
	 */
	public StrikingAppearance(Element element) { super(element, xmlID); }

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		// Three levels give "+3/+3d6 " before the alias, and an italic name, when present, goes in
		// front of that.
		String output = "+" + getLevels() + "/+" + getLevels() + "d6 " +  getAlias();
		if (getName() != null && getName().trim().length() > 0) { output = "<i>" + getName() + ":</i>  " + output; }
		if (getInput() != null && getInput().trim().length() > 0) { output += ":  " + getInput(); }
		String adders = getAdderString();
		// The option is printed only when its alias isn't blank; otherwise only the adders get
		// parentheses. No roll is appended.
		if (getSelectedOption() != null && getSelectedOption().getAlias().trim().length() > 0) {
			output += " (" + getSelectedOption().getAlias().trim();
			if (adders.trim().length() > 0) { output += "; " + adders; }
			output += ")";
		} else if (adders.trim().length() > 0) { output += " (" + adders + ")"; }
		output += getModifierString();
		// The END note appears only when END is used, an ENDURANCERESERVE power is present, no
		// ENDRESERVEOREND modifier is assigned and WG is off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
				GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null &&
				!HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) { output += " (uses END Reserve)"; }
			else { output += " (uses Personal END)"; }
		}
		return output;
	}
}
