package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.ui.dialog.ForceFieldDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Implements all the methods necessary to create a Force Field Power
 * 
 * @see com.misaza.objects.powers.Power
 */
public class ForceField extends Power {
	/**
	 * The XML ID of this Object
	 */
	private static String xmlID = "FORCEFIELD";

	/**
	 * Physical Defense Levels
	 */
	private int pdLevels;

	/**
	 * Energy Defense Levels
	 */
	private int edLevels;

	/**
	 * Mental Defense Levels
	 */
	private int mdLevels;

	/**
	 * Power Defense Levels
	 */
	private int powdLevels;

	/**
	 * Class Constructor that calls the Super Class
	 * 
	 * @param newForceField
	 * @see com.misaza.objects.powers.Power
	 */
	public ForceField(Element newForceField) {
		super(newForceField, ForceField.xmlID);
		canAffectPrimary = true;
	}

	/**
	 * Returns True
	 * 
	 * @return boolean
	 */
	@Override
	public boolean affectsCharacteristics() {
		return true;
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

		// Levels
		output += "(";

		// needsAnd puts "/" before every entry after the first, in the order PD, ED, Mental,
		// Power, Flash Defense. PD 10 and ED 5 give "(10 PD/5 ED)". Since getDamageDisplay is
		// empty, the "(" follows the alias after one space.
		boolean needsAnd = false;

		if (getPdLevels() > 0) {
			if (needsAnd) {
				output += "/";
			}
			output += getPdLevels() + " PD";

			needsAnd = true;
		}
		if (getEdLevels() > 0) {
			if (needsAnd) {
				output += "/";
			}
			output += getEdLevels() + " ED";

			needsAnd = true;
		}
		if (getMdLevels() > 0) {
			if (needsAnd) {
				output += "/";
			}
			output += getMdLevels() + " Mental Defense";

			needsAnd = true;
		}
		if (getPowdLevels() > 0) {
			if (needsAnd) {
				output += "/";
			}
			output += getPowdLevels() + " Power Defense";

			needsAnd = true;
		}

		// Handle Flash Defense differently
		ArrayList assignedAdders = getAssignedAdders();
		// The clone lets Flash Defense adders be dropped from the copy while the assigned list
		// stays untouched.
		ArrayList tempAdders = (ArrayList) assignedAdders.clone();
		Adder tempA;
		// Walks backwards so remove(x) cannot shift an entry not yet visited. As a result, Flash
		// Defense entries are listed in reverse order of assignment.
		for (int x = tempAdders.size() - 1; x >= 0; x--) {
			tempA = (Adder) tempAdders.get(x);

			if (tempA.getXMLID().equals("FLASHDEFENSE")) {
				if (needsAnd) {
					output += "/";
				}
				output += (tempA.getLevels() + " " + tempA.getAlias() + ":  " + tempA.getSelectedOption().getAlias());

				needsAnd = true;
				tempAdders.remove(x);
			}
		}
		// The filtered list is swapped in only for getAdderString, so Flash Defense appears once,
		// inside the parentheses. The original list must be back in place before getModifierString
		// or anything else reads the adders.
		setAssignedAdders(tempAdders);
		String adderString = getAdderString();
		setAssignedAdders(assignedAdders);

		output += ")";

		// Input
		if (getInput() != null && getInput().trim().length() > 0) {
			output += ":  " + getInput();
		}

		// Selected Option
		if (getSelectedOption() != null) {
			output += " (";

			output += getSelectedOption().getAlias();

			if (adderString.trim().length() > 0) {
				output += "; " + adderString;
			}

			output += ")";
		}
		else if (adderString.trim().length() > 0) {
			output += " (" + adderString + ")";
		}

		// Modifiers
		output += getModifierString();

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
	 * Gets the damage string for the power's Alias and Column 1
	 * 
	 * @return String
	 */
	@Override
	public String getDamageDisplay() {
		return "";
	}

	/**
	 * Returns the custom input dialog
	 * 
	 * @param isNew
	 * @param isPower
	 * @return GenericDialog
	 * @see com.misaza.ui.dialog.GenericDialog
	 * @see com.misaza.ui.dialog.ForceFieldDialog
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {

		return new ForceFieldDialog(this, isNew, isPower);
	}

	/**
	 * Returns the Energy Defense Increase
	 * 
	 * @return double
	 */
	@Override
	public double getEdIncrease() {
		return getEdLevels();
	}

	/**
	 * Returns the Energy Defense Increase Levels
	 * 
	 * @return int
	 */
	@Override
	public int getEdIncreaseLevels() {
		// Reports the total of all four defenses, not ED alone.
		return getLevels();
	}

	/**
	 * Gets the Energy Defense Levels
	 * 
	 * @return int
	 */
	public int getEdLevels() {
		return edLevels;
	}

	/**
	 * Gets the levels of the Power
	 * 
	 * @return int
	 */
	public int getLevels() {
		// The total is the sum of the four defenses; Flash Defense adder levels are not counted
		// here.
		return pdLevels + edLevels + mdLevels + powdLevels;
	}

	/**
	 * Gets the total cost of the Power
	 * 
	 * @return double
	 */
	@Override
	public double getTotalCost() {
		double cost = getBaseCost();
		ArrayList adders = getAvailableAdders();

		if (getLevelValue() != 0) {
			double adderLevels = 0;

			adderLevels = getLevels();
			Adder tempA;
			for (int x = 0; x < getAssignedAdders().size(); x++) {
				tempA = getAssignedAdders().get(x);

				// Flash Defense adders are priced as extra levels of this power, which is why the
				// three adder loops below skip them.
				if (tempA.getXMLID().equals("FLASHDEFENSE")) {
					adderLevels += tempA.getLevels();
				}
			}

			// A partial step is rounded up only when the level value exceeds 1. For example, 7
			// levels at 2 per step give floor 3 plus 1, so 4 steps.
			double levelCostMultiplier = Math.floor(adderLevels / getLevelValue());
			if (adderLevels % getLevelValue() != 0 && getLevelValue() > 1) {
				levelCostMultiplier++;
			}

			cost += ((levelCostMultiplier) * getLevelCost());

			// When a step costs less than it buys, the cost is rounded half down, but a cost
			// between 0 and 1 becomes 1.
			if (getLevelCost() < getLevelValue()) {
				if (cost > 0 && cost < 1) {// Never cheaper than 1 point
					cost = 1;
				}
				else {
					cost = Rounder.roundHalfDown(cost);
				}
			}
		}

		// Add any required Adders first
		Iterator i = getAssignedAdders().iterator();
		Adder a;
		while (i.hasNext()) {
			a = (Adder) i.next();
			if (a.isRequired() && !a.getXMLID().equals("FLASHDEFENSE")) {
				cost += (a.getRealCost());
			}
		}

		// Add any Adders that appear in the available list
		i = getAssignedAdders().iterator();
		while (i.hasNext()) {
			a = (Adder) i.next();
			if (!a.isRequired() && !a.getXMLID().equals("FLASHDEFENSE") && findObjectByID(adders, a.getXMLID()) != null) {
				cost += (a.getRealCost());
			}
		}

		// Check for Minimum and Maximum
		if (cost < getMinimumCost() && isMinSet()) {
			cost = getMinimumCost();
		}
		else if (cost > getMaxCost() && isMaxSet()) {
			cost = getMaxCost();
		}

		// Add any Adders not in the Available list
		i = getAssignedAdders().iterator();
		while (i.hasNext()) {
			a = (Adder) i.next();
			if (!a.isRequired() && !a.getXMLID().equals("FLASHDEFENSE") && findObjectByID(adders, a.getXMLID()) == null) {
				cost += (a.getRealCost());
			}
		}

		// Check for Modifier by Automaton
		if (getTypes().contains("DEFENSE") && HeroDesigner.getActiveHero() != null && findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
			Automaton p = (Automaton) findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
			if (p.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
				cost = cost * p.getDefenseCostMultiplier();
			}
		}

		return cost;
	}

	/**
	 * Gets the Mental Defense Levels
	 * 
	 * @return int
	 */
	public int getMdLevels() {
		return mdLevels;
	}

	/**
	 * Returns the Physical Defense Increase
	 * 
	 * @return double
	 */
	@Override
	public double getPdIncrease() {
		return getPdLevels();
	}

	/**
	 * Returns the Physical Defense Increase Levels
	 * 
	 * @return int
	 */
	@Override
	public int getPdIncreaseLevels() {
		// Reports the total of all four defenses, not PD alone.
		return getLevels();
	}

	/**
	 * Gets the Physical Defense Levels
	 * 
	 * @return int
	 */
	public int getPdLevels() {
		return pdLevels;
	}

	/**
	 * Gets the Power Defense Levels
	 * 
	 * @return int
	 */
	public int getPowdLevels() {
		return powdLevels;
	}

	/**
	 * Gets the Saveable XML representation of the Object
	 * 
	 * @return Element
	 */
	@Override
	public Element getSaveXML() {
		Element newPower = super.getSaveXML();

		// These attribute names must match the ones read in restoreFromSave.
		newPower.setAttribute("PDLEVELS", "" + pdLevels);
		newPower.setAttribute("EDLEVELS", "" + edLevels);
		newPower.setAttribute("MDLEVELS", "" + mdLevels);
		newPower.setAttribute("POWDLEVELS", "" + powdLevels);

		return newPower;
	}

	/**
	 * Returns True
	 * 
	 * @return boolean
	 */
	@Override
	public boolean resistantDefenses() {
		return true;
	}

	/**
	 * Given the Saveable representation of the Object, restore the Saved object
	 * 
	 * @param power
	 */
	@Override
	public void restoreFromSave(Element power) {
		super.restoreFromSave(power);

		// A missing, blank or non-numeric attribute leaves the field at its current value.
		String value = XMLUtility.getValue(power, "PDLEVELS");
		if (value != null && value.trim().length() > 0) {
			try {
				pdLevels = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {

			}
		}

		value = XMLUtility.getValue(power, "EDLEVELS");
		if (value != null && value.trim().length() > 0) {
			try {
				edLevels = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {

			}
		}
		setLevels(edLevels + pdLevels);

		value = XMLUtility.getValue(power, "MDLEVELS");
		if (value != null && value.trim().length() > 0) {
			try {
				mdLevels = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {

			}
		}
		setLevels(edLevels + pdLevels);

		value = XMLUtility.getValue(power, "POWDLEVELS");
		if (value != null && value.trim().length() > 0) {
			try {
				powdLevels = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {

			}
		}

		// Stored levels end as the sum of all four defenses, replacing the partial sums set above.
		setLevels(edLevels + pdLevels + mdLevels + powdLevels);
	}

	/**
	 * Sets the Energy Defense Levels
	 * 
	 * @param newEdLevels
	 */
	public void setEdLevels(int newEdLevels) {
		edLevels = newEdLevels;

		// Every setter recomputes from all four fields, so the value given to setLevels always
		// equals getLevels.
		setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}

	/**
	 * Sets the Mental Defense Levels
	 * 
	 * @param newMdLevels
	 */
	public void setMdLevels(int newMdLevels) {
		mdLevels = newMdLevels;

		setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}

	/**
	 * Sets the Physical Defense Levels
	 * 
	 * @param newPdLevels
	 */
	public void setPdLevels(int newPdLevels) {
		pdLevels = newPdLevels;

		setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}

	/**
	 * Sets the Power Defense Levels
	 * 
	 * @param newPowdLevels
	 */
	public void setPowdLevels(int newPowdLevels) {
		powdLevels = newPowdLevels;

		setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}
}
