/*
 * Display for a microscopic sense adder. The constructor preselects the first option, and
 * getDamageDisplay supplies the magnification. getColumn2Output joins the option and adder text
 * into a "with ... and ..." phrase, then adds input, modifiers and the END source note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import java.text.NumberFormat;

import org.jdom.Element;

public class Microscopic extends SenseAdder {
	private static String xmlID = "MICROSCOPIC";
	
	public Microscopic(Element element) {
		super(element, xmlID);
		// The null and empty checks let a definition without options construct without a
		// selection.
		if ((options != null) && (options.size() > 0)) {
			this.setSelectedOption(options.get(0));
		}
	}

	@Override
	public String getColumn2Output()
	{
		String outreturn = getAlias()+" ("+getDamageDisplay()+")";
		if (getName().trim().length() > 0)
			outreturn = "<i>"+getName()+":</i>"+"  "+outreturn;
		// With an option, its alias is joined to the adder text by ", " and the last comma then
		// becomes " and". For example, option "A" with adders "B, C" gives " with A, B and C".
		// Without an option, the comma is replaced only when the adder text itself contains ", ".
		String adderString = " with ";
		if (getSelectedOption() != null) {
			adderString += getSelectedOption().getAlias();
			String adderString2 = getAdderString();
			if (adderString2.trim().length() > 0) {
				adderString += ", "+adderString2;
				int lastPos = adderString.lastIndexOf(",");
				adderString = adderString.substring(0, lastPos)+" and"+adderString.substring(lastPos+1, adderString.length());
			}
		} else {
			String adderString2 = getAdderString();
			if (adderString2.trim().length() > 0) {
				adderString += " "+adderString2;
				if (adderString.indexOf(", ") > 0) {
					int lastPos = adderString.lastIndexOf(",");
					adderString = adderString.substring(0, lastPos)+" and"+adderString.substring(lastPos+1, adderString.length());
				}
			}
		}
		// If neither an option nor adders added anything, the bare "with" is dropped.
		if (!(adderString.trim().equals("with"))) {
			outreturn += adderString;
		}
		// Unlike the other display lines, the input text comes after the adder phrase.
		if ((getInput() != null) && (getInput().trim().length() > 0))
			outreturn += ":  "+getInput();
		outreturn += getModifierString();
		
		if ((getEndUsage() > 0) && (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
				&& (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) && (!HeroDesigner.getInstance().getPrefs().useWG())) {
			if (getUseENDReserve()) {
				outreturn += " (uses END Reserve)";
			}	
			else {
				outreturn += " (uses Personal END)";
			}	
		}
		return outreturn;
	}

	@Override
	public String getDamageDisplay() {
		// Magnification is the level power raised to the number of levels, formatted as a locale
		// integer. For example, level power 10 and 3 levels give " x1,000" in a locale that groups
		// with commas.
		return " x"+""+NumberFormat.getIntegerInstance().format(Math.pow(getLevelPower(), getLevels()));
	}

}
