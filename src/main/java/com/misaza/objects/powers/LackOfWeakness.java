package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class LackOfWeakness extends Power {

	private static String xmlID = "LACKOFWEAKNESS";
	
	public LackOfWeakness(Element source) {
		super(source, xmlID);
	}
	
	/**
	 * Returns the text to display in Column 2 of the power table for this power.
	 * @return - the text to display in Column 2 of the table
	 */
	public String getColumn2Output() {
		// Empty damage text leaves the space after the alias just before "(-n)".
		String output = getAlias() + " " + getDamageDisplay();

		// Prepend the name, if any
		if (getName().trim().length() > 0) {
			output = "<i>" + getName() + ":</i>  " + output;
		}

		// 5 levels give "(-5)".
		output += "(-" + getLevels() + ")";
		
		// The input names what the weakness is reduced for.
		if (getInput() != null && getInput().trim().length() > 0) {
			output += " for " + getInput();
		}
		
		// The option alias and the adder text share one parenthesis: "(Option; adders)".
		if (getSelectedOption() != null) {
			output += " (";
			output += getSelectedOption().getAlias();

			String adderString = getAdderString();
			if (adderString.trim().length() > 0) {
				output += "; " + adderString;
			}
			
			output += ")";
		}
		else {
			// Append the text for the adders
			String adderString = getAdderString();
			if (adderString.trim().length() > 0) {
				output += " (" + adderString + ")";
			}
		}
		
		// Append the modifier list
		output += getModifierString();
		
		// Determine (and append) if the power uses END
		if (getEndUsage() > 0) {
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) {
					if (!HeroDesigner.getInstance().getPrefs().useWG()) {
						if (getUseENDReserve()) {
							output += " (uses END Reserve)";
						}
						else {
							output += " (uses Personal END)";
						}
					}
				}
			}
		}
		
		return output;
	}
	
	/**
	 * Levels are shown in column 2 instead.
	 */
	public String getDamageDisplay() {
		return "";
	}
}
