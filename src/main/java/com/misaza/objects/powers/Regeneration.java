/*
 * Regeneration power whose listing shows BODY regained per period, taken from the selected option,
 * instead of dice.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Regeneration extends Power {
	private static String xmlID = "REGENERATION";

	public Regeneration(Element e) {
		super(e, xmlID);
	}

	@Override
	public String getDamageDisplay() {
		// Expects a selected option; 2 levels with an option aliased "Turn" gives "2 BODY per
		// Turn".
		return getLevels() + " BODY per " + getSelectedOption().getAlias();
	}

	@Override
	public String getColumn2Output() {
		// Unlike Power, the selected option isn't appended again, because getDamageDisplay already
		// includes it.
		String tmpOut = (getAlias() + " (" + getDamageDisplay() + ")").trim();
		if (getName().trim().length() > 0) {
			tmpOut = "<i>" + getName() + ":</i>  " + tmpOut;
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			tmpOut += ":  " + getInput();
		}
		String adderStr = getAdderString();
		if (adderStr.trim().length() > 0) {
			tmpOut += ", " + adderStr;
		}
		tmpOut += getModifierString();
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) {
				tmpOut += " (uses END Reserve)";
			} else {
				tmpOut += " (uses Personal END)";
			}
		}
		return tmpOut;
	}

}
