package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * Implements all the methods necessary to create a Flight Power
 * 
 * @see com.misaza.objects.powers.Power
 */
public class Flight extends Power {
	/**
	 * The XML ID of this Object
	 */
	private static String xmlID = "FLIGHT";

	/**
	 * Class Constructor that calls the Super Class
	 * 
	 * @param newFlight
	 * @see com.misaza.objects.powers.Power
	 */
	public Flight(Element newFlight) {
		super(newFlight, Flight.xmlID);

		affectsPrimary = true;
	}

	@Override
	public boolean usesEND() {
		// Under a 6E template, a power with the GLIDING modifier never uses END, whatever the
		// superclass would say.
		if (HeroDesigner.getActiveTemplate().is6E() && findObjectByID(getAssignedModifiers(), "GLIDING") != null) {
			return false;
		}

		return super.usesEND();
	}

	/**
	 * Gets the descriptive String of Column 2
	 * 
	 * @return String
	 */
	public String getColumn2Output() {
		String output = "";

		// Alias
		output += getAlias();

		// Damage Output
		output += " " + getDamageDisplay();

		// Name
		if (getName().trim().length() > 0) {
			output = "<i>" + getName() + ":</i>  " + output;
		}

		// Input
		if (getInput() != null && getInput().trim().length() > 0) {
			output += ":  " + getInput();
		}

		// Selected Option
		if (getSelectedOption() != null) {
			// With a selected option, adders follow the option after "; ". Without one, adders
			// follow the input after ", ".
			output += ", ";

			output += getSelectedOption().getAlias();

			String tempS = getAdderString();
			if (tempS.trim().length() > 0) {
				output += "; " + tempS;
			}
		}
		else {
			String tempS = getAdderString();
			if (tempS.trim().length() > 0) {
				output += ", " + tempS;
			}
		}

		// Modifiers
		output += getModifierString();

		// The END source note appears only with an Endurance Reserve power, no ENDRESERVEOREND
		// modifier and useWG off.
		if (getEndUsage() > 0 && findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) {
				output += " (uses END Reserve)";
			}
			else {
				output += " (uses Personal END)";
			}
		}

		return output;
	}

	/**
	 * Gets the damage string for the Power's Alias, Column 1, and Column 2's weapon strength
	 * portion
	 * 
	 * @return String
	 */
	@Override
	public String getDamageDisplay() {
		String s = "";

		// Both branches compute the same rounded-down count and differ only in the unit: 12 shows
		// as 12m for 6E and as 12" otherwise.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			int inches = (int) Rounder.roundDown(getLevels() / getLevelValue());
			s = "" + inches + "m";
		}
		else {
			int inches = (int) Rounder.roundDown(getLevels() / getLevelValue());
			s = "" + inches + "\"";
		}

		return s;
	}

	/**
	 * Overriden to return True
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isSummable() {
		return true;
	}
}
