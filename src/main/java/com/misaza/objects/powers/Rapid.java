/*
 * Sense adder whose listing shows a power-of-levels multiplier and joins its option and adders
 * into a single "with ... and ..." phrase.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import java.text.NumberFormat;

import org.jdom.Element;

public class Rapid extends SenseAdder {
	private static String xmlID = "RAPID";

	public Rapid(Element e) {
		super(e, xmlID);
	}

	@Override
	public String getColumn2Output() {
		// The multiplier already starts with a space, so it shows as "alias ( x10)".
		String tmpOut = getAlias() + " (" + getDamageDisplay() + ")";
		if (getName().trim().length() > 0) {
			tmpOut = "<i>" + getName() + ":</i>  " + tmpOut;
		}
		String tmpWith = " with ";
		if (getSelectedOption() != null) {
			tmpWith += getSelectedOption().getAlias();
			String adderStr = getAdderString();
			if (adderStr.trim().length() > 0) {
				tmpWith += ", " + adderStr;
				// Turns the last comma into " and". Option A with adders "B, C" becomes " with A,
				// B, C" and then " with A, B and C".
				tmpWith = tmpWith.substring(0, tmpWith.lastIndexOf(",")) + " and" + tmpWith.substring(tmpWith.lastIndexOf(",") + 1, tmpWith.length());
			}
		} else {
			String adderStr = getAdderString();
			if (adderStr.trim().length() > 0) {
				tmpWith += " " + adderStr;
				// With no option, a lone adder has no comma, so the replacement runs only when ",
				// " is present.
				if (tmpWith.indexOf(", ") > 0) {
					tmpWith = tmpWith.substring(0, tmpWith.lastIndexOf(",")) + " and" + tmpWith.substring(tmpWith.lastIndexOf(",") + 1, tmpWith.length());
				}
			}
		}
		// The phrase is dropped when nothing followed "with".
		if (!tmpWith.trim().equals("with")) {
			tmpOut += tmpWith;
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			tmpOut += ":  " + getInput();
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

	@Override
	public String getDamageDisplay() {
		// levelPower raised to levels, formatted with locale digit grouping; a power of 10 with 3
		// levels gives " x1,000" in an English locale.
		return " x" + NumberFormat.getIntegerInstance().format(Math.pow(getLevelPower(), getLevels()));
	}

}
