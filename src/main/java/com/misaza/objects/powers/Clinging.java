/*
 * Clinging power that displays the total STR used for clinging and builds its summary line from
 * the name, input, option, adders, modifiers and END source, and opens its own dialog type.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.ui.dialog.ClingingDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class Clinging extends Power {
	
	static private String xmlID="CLINGING";

	public Clinging(Element rules) {
		super(rules, xmlID);
	}

	public String getColumn2Output() {
		String power2 = this.getAlias()+" (";
		
		boolean uoo=false;
		// A UOO modifier with the UAA option changes the display to levels plus 10 STR, e.g. 5
		// levels shows "15 STR".
		if (GenericObject.findObjectByID(this.getAllAssignedModifiers(), "UOO") != null) {
			GenericObject uooMod = GenericObject.findObjectByID(this.getAllAssignedModifiers(), "UOO");
			if (uooMod.getSelectedOption() != null && uooMod.getSelectedOption().getXMLID().equals("UAA")) {
				uoo = true;
			}
		}
		
		if (uoo) {
			// Levels plus 10 STR
			power2 += (this.getLevels()+10);
			power2 += " STR)";
		} else if (this.getLevels() == 0) {
			power2 += "normal STR)";
		} else {
			// Otherwise the levels are added to the hero's characteristic at index 1. Differing
			// primary and secondary values show as a pair, e.g. 10 levels with 15 and 20 gives
			// "25/35 STR".
			int apValue = this.getLevels();
			// Start with STR
			Characteristic char1 = HeroDesigner.getActiveHero().getCharacteristic(1);
			
			double primVal = char1.getPrimaryValue();
			double secVal = char1.getSecondaryValue();
			if (primVal != secVal) {
				power2 += Rounder.roundHalfUp(apValue+primVal);
				power2 += "/";
				power2 += Rounder.roundHalfUp(apValue+secVal);
			} else {
				power2 += Rounder.roundHalfUp(apValue+primVal);
			}
			power2 += " STR)";
		}
		if (this.getName().trim().length() > 0) {
			power2 = "<i>"+this.getName()+":</i>  "+power2;
		}
		if (this.getInput() != null && this.getInput().trim().length() > 0) {
			power2 += ":  "+this.getInput();
		}
		// The option alias and adders share one set of parentheses, separated by "; ". Without an
		// option, the adders get their own parentheses, but only when there are any.
		if (this.getSelectedOption() != null) {
			power2 += " (";
			power2 += this.getSelectedOption().getAlias();
			String adderString = this.getAdderString();
			if (adderString.trim().length() > 0) {
				power2 += "; "+adderString;
			}
			power2 += ")";
		} else {
			String adderString = this.getAdderString();
			if (adderString.trim().length() > 0) {
				power2 += " ("+adderString+")";
			}
		}
		power2 += this.getModifierString();
		if (this.getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null && HeroDesigner.getInstance().getPrefs().useWG() == false) {
			if (this.getUseENDReserve()) {
				power2 += " (uses END Reserve)";
			} else {
				power2 += " (uses Personal END)";
			}
		}
		return power2;
	}
	
	public String getDamageDisplay() {
		// Shows only the bonus, e.g. 10 levels gives "+10 STR", not the total strength.
		return "+"+Rounder.roundHalfUp(this.getLevels())+" STR";
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new ClingingDialog(this, isNew, isPower);
	}

}
