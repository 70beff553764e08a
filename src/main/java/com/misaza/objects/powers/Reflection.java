/*
 * Reflection power whose strength is shown as a number of Active Points, with a listing built like
 * Power's but with that amount in parentheses after the alias.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Reflection extends Power {
	private static String xmlID = "REFLECTION";

	public Reflection(Element e) {
		super(e, xmlID);
	}

	@Override
	public String getDamageDisplay() {
		// Never empty, unlike the dice form; for example, 20 levels gives "20 Active Points'
		// worth".
		return getLevels() + " Active Points' worth";
	}

	@Override
	public String getColumn2Output() {
		// The parentheses are always present, so trimming only strips outer whitespace.
		String tmpOut = (getAlias() + " (" + getDamageDisplay() + ")").trim();
		if (getName().trim().length() > 0) {
			tmpOut = "<i>" + getName() + ":</i>  " + tmpOut;
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			tmpOut += ":  " + getInput();
		}
		if (getSelectedOption() != null) {
			tmpOut += " (";
			tmpOut += getSelectedOption().getAlias();
			tmpOut += ")";
		}
		String adderStr = getAdderString();
		if (adderStr.trim().length() > 0) {
			tmpOut += ", " + adderStr;
		}
		tmpOut += getModifierString();
		// The END source note follows the same four conditions as in Power.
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
