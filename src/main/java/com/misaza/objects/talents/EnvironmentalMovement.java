/*
 * Builds the character-sheet line for the Environmental Movement talent; everything else is
 * inherited from Talent.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class EnvironmentalMovement extends Talent {
	private static String xmlID = "ENVIRONMENTAL_MOVEMENT";
	
	/**
	 * @param element
	 */
	public EnvironmentalMovement(Element element) { super(element, xmlID); }

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		String output = getAlias();
		if (getName() != null && getName().trim().length() > 0) { output = "<i>" + getName() + ":</i>  " + output; }
		// Unlike the Talent default, the input goes in its own parentheses instead of after a
		// colon, giving "alias (input) (option; adders)".
		if (getInput() != null && getInput().trim().length() > 0) { output += " (" + getInput() + ")"; }
		if (getSelectedOption() != null) {
			output += " (" + getSelectedOption().getAlias();
			String adders = getAdderString();
			if (adders.trim().length() > 0 ) { output += "; " + adders; }
			output += ")";
		} else {
			String adders = getAdderString();
			if (adders.trim().length() > 0 ) { output += " (" + adders + ")"; }
		}
		output += getModifierString();
		if (getRoll() != null && getRoll().trim().length() > 0) { output += " " + getRoll(); }
		// The END note appears only when the talent uses END, the hero has an ENDURANCERESERVE
		// power, no ENDRESERVEOREND modifier is assigned and the WG preference is off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
				GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null &&
				!HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) { output += " (uses END Reserve)"; }
			else { output += " (uses Personal END)"; }
		}
		return output;
	}
}
