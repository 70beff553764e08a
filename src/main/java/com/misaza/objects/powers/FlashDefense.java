/*
 * Builds the column 2 text for a flash defense power. The base sense group and any group or sense
 * adders are collected into an English list, and each of those adders is flagged not to display.
 * Then the name, alias, point count, input, adder string and modifier string are appended, with an
 * END source note where it applies. The adder loop runs before getAdderString, so those flags are
 * already set when the adder string is built.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.util.Rounder;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Implements all the methods necessary to create a Flash Defense Power
 * 
 * @see com.misaza.objects.powers.SenseAffectingPower
 */
public class FlashDefense extends SenseAffectingPower {
	/**
	 * The XML ID of this Object
	 */
	private static String xmlID = "FLASHDEFENSE";

	/**
	 * Class Constructor that calls the Super Class
	 * 
	 * @param newPower
	 * @see com.misaza.objects.powers.SenseAffectingPower
	 */
	public FlashDefense(Element newPower) {
		super(newPower, FlashDefense.xmlID);
	}

	/**
	 * Gets the descriptive String of Column 2
	 * 
	 * @return String
	 */
	public String getColumn2Output() {
		String output = "";
		ArrayList senseGroups = new ArrayList();
		ArrayList additionalSenses = new ArrayList();
		ArrayList allSenses = Sense.getAllSenses();

		// Add the Base
		String tempSenseGroupAlias = getSelectedOption().getAlias();
		// Only a "GROUP" found after the first character is cut off. For example, "Sight Group"
		// becomes "Sight", while an alias that starts with "Group" is kept whole.
		if (tempSenseGroupAlias.toUpperCase().indexOf("GROUP") > 0) {
			tempSenseGroupAlias = tempSenseGroupAlias.substring(0, tempSenseGroupAlias.toUpperCase().indexOf("GROUP")).trim();
		}
		senseGroups.add(tempSenseGroupAlias);

		// Check for Additional Groups
		Iterator i = getAssignedAdders().iterator();
		Adder a;
		while (i.hasNext()) {
			a = (Adder) i.next();

			if (a.getXMLID().equals("ADDITIONAL_GROUP")) {
				a.setDisplayInString(false);
				tempSenseGroupAlias = a.getSelectedOption().getAlias();
				if (tempSenseGroupAlias.toUpperCase().indexOf("GROUP") > 0) {
					tempSenseGroupAlias = tempSenseGroupAlias.substring(0, tempSenseGroupAlias.toUpperCase().indexOf("GROUP")).trim();
				}
				senseGroups.add(tempSenseGroupAlias);
			}
			else if (a.getXMLID().endsWith("GROUP")) {
				a.setDisplayInString(false);
				tempSenseGroupAlias = a.getAlias();
				if (tempSenseGroupAlias.toUpperCase().indexOf("GROUP") > 0) {
					tempSenseGroupAlias = tempSenseGroupAlias.substring(0, tempSenseGroupAlias.toUpperCase().indexOf("GROUP")).trim();
				}
				senseGroups.add(tempSenseGroupAlias);
			}
			else if (a.getXMLID().equals("ADDITIONAL_SENSE")) {
				a.setDisplayInString(false);
				additionalSenses.add(a.getSelectedOption().getAlias());
			}
			else if (findObjectByID(allSenses, a.getXMLID()) != null) {
				a.setDisplayInString(false);
				additionalSenses.add(a.getAlias());
			}
		}

		// List the Sense Groups
		for (int n = 0; n < senseGroups.size(); n++) {
			// Joins the groups as a list, so groups A, B and C produce "A, B and C Groups".
			if (n > 0 && n < senseGroups.size() - 1) {
				output += ", ";
			}
			else if (n == senseGroups.size() - 1 && n > 0) {
				output += " and ";
			}
			output += (String) senseGroups.get(n);
		}
		if (senseGroups.size() > 1) {
			output += " Groups";
		}
		else {
			output += " Group";
		}

		// List the Additional Senses
		for (int n = 0; n < additionalSenses.size(); n++) {
			// Every sense gets a separator, including the first, so with one group the senses X
			// and Y give "Sight Group, X and Y".
			if (n < additionalSenses.size() - 1) {
				output += ", ";
			}
			else {
				output += " and ";
			}
			output += (String) additionalSenses.get(n);
		}

		if (getName().trim().length() > 0) {
			// The name wraps everything built so far, so it comes before the group list.
			output = "<i>" + getName() + ":</i>  " + output;
		}

		output += ((" " + getAlias()));

		output += (" " + getDamageDisplay());

		if (getInput() != null && getInput().trim().length() > 0) {
			output += (":  " + getInput());
		}

		String tempS = getAdderString();
		if (tempS.trim().length() > 0) {
			output += (", " + tempS);
		}
		output += getModifierString();

		// The note is shown only when the power costs END, the hero owns an Endurance Reserve, no
		// ENDRESERVEOREND modifier is assigned, and the useWG preference is off.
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
		int senseLevels = (int) Rounder.roundDown(getLevels() / getLevelValue());
		s = "(" + senseLevels + " points)";

		// A count of zero shows nothing; 2 shows "(2 points)".
		if (senseLevels > 0) {
			return s;
		}
		else {
			return "";
		}
	}
}
