/*
 * Models a wall-shaped defensive power whose cost and display text come from four defense amounts
 * plus its length, height and, under the 6E template, thickness and BODY. Length and height are
 * stored as levels above 1 and width as levels above 0.5; the setters, getters, save, restore and
 * cost code all work on those offset values. The defense setters keep the inherited level count
 * equal to the sum of the four defenses, which getLevels also returns. init fills in rule defaults
 * and per-size costs, restoreFromSave reads saved levels back, and getColumn2Output and
 * getTotalCost turn them into text and points, each switching on whether the active template is
 * 6E.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.ForceWallDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class ForceWall extends Power {
	/**
	 * Passed to the superclass constructor as this power's XML identifier.
	 */
	private static String xmlID = "FORCEWALL";

	/**
	 * Defense amounts whose sum is the power's level count.
	 */
	private int pdLevels;
	private int edLevels;
	private int mdLevels;
	private int powdLevels;
	/**
	 * Stored as the size minus 1, so 0 means a wall 1 long or 1 tall; the length and height
	 * setters and getters convert.
	 */
	private int lengthLevels;
	private int heightLevels;
	/**
	 * Stored as the thickness minus 0.5, and kept as a double because thickness is shown in
	 * quarter fractions.
	 */
	private double widthLevels;
	/**
	 * Read from a save only under 6E, and only charged and shown there.
	 */
	private int bodyLevels;

	/**
	 * costPerInch defaults to 2 in init and can be replaced by the COSTPERINCH attribute;
	 * costPerBody stays 0 unless COSTPERBODY is given.
	 */
	private int costPerInch;
	private int costPerBody;

	public ForceWall(Element xml) {
		super(xml, xmlID);
	}

	public int getBody() {
		return bodyLevels;
	}

	public void setBody(int body) {
		bodyLevels = body;
	}

	public void setWidth(double width) {
		// A width of 0.5 stores 0, which adds nothing to the 6E cost.
		widthLevels = width - 0.5;
	}

	public double getWidth() {
		return widthLevels + 0.5;
	}

	@Override
	public ArrayList<Adder> getAvailableAdders() {
		// Cloned so removing an entry leaves the list returned by the superclass untouched.
		ArrayList<Adder> adders = (ArrayList<Adder>) super.getAvailableAdders().clone();

		// Flash defense is withheld when a TRANSPARENT modifier already carries a FLASHD adder;
		// the method returns after the first removal.
		for (int i = adders.size() - 1; i >= 0; i--) {
			Adder adder = adders.get(i);
			if (adder.getXMLID().equals("FLASHDEFENSE")) {
				for (Modifier transparent : this.getAssignedModifiers()) {
					if (transparent.getXMLID().equals("TRANSPARENT")) {
						if (GenericObject.findObjectByID(transparent.getAssignedAdders(), "FLASHD") != null) {
							adders.remove(i);
							return adders;
						}
					}
				}
			}
		}

		return adders;
	}

	@Override
	public String getColumn2Output() {
		boolean is6E = HeroDesigner.getActiveTemplate().is6E();

		// getDamageDisplay returns an empty string here, so this is just the alias and a space.
		String output = this.getAlias() + " " + getDamageDisplay();

		if (this.getName().trim().length() > 0)
			output = "<i>" + this.getName() + ":</i>  " + output;

		// 6E lists the defenses without brackets, while other templates wrap defenses and
		// dimensions in one pair of parentheses that is closed further down.
		if (is6E)
			output = output.trim() + " ";
		else
			output += "(";

		// Tracks whether anything has been written yet, so entries are joined with slashes; 10 PD
		// and 5 ED give "10 PD/5 ED".
		boolean adderOutputed = false;
		if (getPdLevels() > 0) {
			if (adderOutputed)
				output = output + "/";

			output = output + getPdLevels() + " PD";
			adderOutputed = true;
		}

		if (getEdLevels() > 0) {
			if (adderOutputed)
				output = output + "/";

			output = output + getEdLevels() + " ED";
			adderOutputed = true;
		}

		if (getMdLevels() > 0) {
			if (adderOutputed)
				output = output + "/";

			output = output + getMdLevels() + " Mental Defense";
			adderOutputed = true;
		}

		if (getPowdLevels() > 0) {
			if (adderOutputed)
				output = output + "/";

			output = output + getPowdLevels() + " Power Defense";
			adderOutputed = true;
		}

		output = output.trim();
		ArrayList<Adder> originalAdders = getAssignedAdders();
		ArrayList<Adder> listCopy = (ArrayList<Adder>) originalAdders.clone();

		// Flash defense adders are listed with the defenses, so leave them out of the adder string
		for (int i = listCopy.size() - 1; i >= 0; i--) {
			Adder adder = listCopy.get(i);
			if (adder.getXMLID().equals("FLASHDEFENSE")) {

				if (adderOutputed)
					output += "/";
				output += adder.getLevels();
				output += " " + adder.getAlias() + ":  " + adder.getSelectedOption().getAlias();

				adderOutputed = true;
				listCopy.remove(i);
			}
		}

		// The adder list is swapped for the copy only long enough for getAdderString to skip flash
		// defense, then restored; leaving it swapped would drop those adders from the power.
		setAssignedAdders(listCopy);
		String adderString = this.getAdderString();
		setAssignedAdders(originalAdders);

		// With 3 BODY, length 5, height 2 and width 0.5, 6E appends ", 3 BODY (up to 5m long, 2m
		// tall, and 1/2m thick)"; other templates show size only when length or height exceeds 1.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			output += ", " + this.getBody() + " BODY";
			output += " (up to ";
			output += this.getLength() + "m long, " + this.getHeight() + "m tall, and "
					+ getFraction(this.getWidth()) + "m thick)";
		} else if (this.getLength() > 1 || this.getHeight() > 1)
			output = output + "; " + this.getLength() + "\" long and " + this.getHeight() + "\" tall";

		if (!is6E)
			output = output + ")";

		if (this.getInput() != null && this.getInput().trim().length() > 0)
			output = output + ":  " + getInput();

		// A selected option and the remaining adders share one bracket, separated by a semicolon.
		if (this.getSelectedOption() != null) {
			output = output + " (";
			output = output + this.getSelectedOption().getAlias();

			if (adderString.trim().length() > 0)
				output = output + "; " + adderString;

			output = output + ")";
		} else {
			if (adderString.trim().length() > 0) {
				if (is6E)
					output += ", " + adderString;
				else
					output += " (" + adderString + ")";
			}
		}

		output = output + this.getModifierString();

		// The END source is named only when the power uses END, the hero has an ENDURANCERESERVE
		// power, no ENDRESERVEOREND modifier is assigned, and the useWG preference is off.
		if (this.getEndUsage() > 0
				&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null
				&& GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null
				&& !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (this.getUseENDReserve())
				output += " (uses END Reserve)";
			else
				output += " (uses Personal END)";
		}

		return output;
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}

	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new ForceWallDialog(this, isNew, isPower);
	}

	public int getEdLevels() {
		return edLevels;
	}

	public int getHeight() {
		return heightLevels + 1;
	}

	public int getLength() {
		return lengthLevels + 1;
	}

	@Override
	public int getLevels() {
		// Only defenses count as levels; size and BODY are charged separately in getTotalCost.
		return pdLevels + edLevels + mdLevels + powdLevels;
	}

	@Override
	public int getMdLevels() {
		return mdLevels;
	}

	public int getPdLevels() {
		return pdLevels;
	}

	public int getPowdLevels() {
		return powdLevels;
	}

	@Override
	public Element getSaveXML() {
		Element xml = super.getSaveXML();
		// The raw offset values are saved, so restoreFromSave reads them back without conversion.
		xml.setAttribute("PDLEVELS", "" + pdLevels);
		xml.setAttribute("EDLEVELS", "" + edLevels);
		xml.setAttribute("MDLEVELS", "" + mdLevels);
		xml.setAttribute("POWDLEVELS", "" + powdLevels);
		xml.setAttribute("LENGTHLEVELS", "" + lengthLevels);
		xml.setAttribute("HEIGHTLEVELS", "" + heightLevels);
		xml.setAttribute("BODYLEVELS", "" + bodyLevels);
		xml.setAttribute("WIDTHLEVELS", "" + widthLevels);
		return xml;
	}

	@Override
	public double getTotalCost() {
		double cost = super.getTotalCost();

		int multiplier = 1;
		// When the hero has an automaton whose option starts with NOSTUN, a power typed DEFENSE
		// multiplies its size and BODY costs by the automaton's defense multiplier.
		if (this.getTypes().contains("DEFENSE") && HeroDesigner.getActiveHero() != null
				&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
			Automaton automaton = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),
					"AUTOMATON");
			if (automaton.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN"))
				multiplier = automaton.getDefenseCostMultiplier();
		}

		// In 6E, length and height cost costPerInch / 2 per level with integer division, so the
		// default 2 gives 1 each; levels 4 and 1, width level 0.5 and no BODY add 4 + 1 + 1.0 = 6.
		// Other templates charge the full costPerInch: 2*4 + 2*1 = 10.
		if (HeroDesigner.getActiveTemplate().is6E())
			cost = cost + (costPerInch / 2 * lengthLevels) * multiplier + (costPerInch / 2 * heightLevels)
					* multiplier + (costPerInch * widthLevels) * multiplier + (costPerBody * bodyLevels) * multiplier;
		else
			cost = cost + (costPerInch * lengthLevels) * multiplier + (costPerInch * heightLevels) * multiplier;

		return cost;
	}

	@Override
	protected void init(Element xml) {
		// Defaults are assigned before super.init so it runs with them; canAffectPrimary is set
		// afterwards, so that value holds whatever super.init does.
		duration = "CONSTANT";
		target = "HEX";
		range = "Yes";
		end = 10;
		display = "Force Wall";
		levelCost = 5;
		levelValue = 2;
		minimumCost = 5;
		baseCost = 0;
		costPerInch = 2;
		super.init(xml);
		canAffectPrimary = true;
		// An absent, blank or non-numeric attribute keeps the default.
		String val = XMLUtility.getValue(xml, "COSTPERINCH");
		if (val != null && val.trim().length() > 0) {
			try {
				costPerInch = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}

		val = XMLUtility.getValue(xml, "COSTPERBODY");
		if (val != null && val.trim().length() > 0) {
			try {
				costPerBody = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}
	}

	@Override
	public void restoreFromSave(Element xml) {
		super.restoreFromSave(xml);
		// Each value is read on its own; a missing or non-numeric one leaves the field as it was.
		String val = XMLUtility.getValue(xml, "PDLEVELS");
		if (val != null && val.trim().length() > 0) {
			try {
				pdLevels = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}

		val = XMLUtility.getValue(xml, "EDLEVELS");
		if (val != null && val.trim().length() > 0) {
			try {
				edLevels = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}
		this.setLevels(edLevels + pdLevels);

		val = XMLUtility.getValue(xml, "MDLEVELS");
		if (val != null && val.trim().length() > 0) {
			try {
				mdLevels = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}
		this.setLevels(edLevels + pdLevels);

		val = XMLUtility.getValue(xml, "POWDLEVELS");
		if (val != null && val.trim().length() > 0) {
			try {
				powdLevels = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}

		val = XMLUtility.getValue(xml, "LENGTHLEVELS");
		if (val != null && val.trim().length() > 0) {
			try {
				lengthLevels = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}

		val = XMLUtility.getValue(xml, "HEIGHTLEVELS");
		if (val != null && val.trim().length() > 0) {
			try {
				heightLevels = Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}

		// BODY and width are read only under 6E.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			val = XMLUtility.getValue(xml, "BODYLEVELS");
			if (val != null && val.trim().length() > 0) {
				try {
					bodyLevels = Integer.parseInt(val);
				} catch (NumberFormatException e) {
				}
			}

			val = XMLUtility.getValue(xml, "WIDTHLEVELS");
			if (val != null && val.trim().length() > 0) {
				try {
					widthLevels = Double.parseDouble(val);
				} catch (NumberFormatException e) {
				}
			}
		}

		// This last call leaves the level count equal to all four defenses, matching getLevels.
		this.setLevels(edLevels + pdLevels + mdLevels + powdLevels);
	}

	public void setEdLevels(int edLevels) {
		this.edLevels = edLevels;
		// Each defense setter recomputes the total so the inherited level count matches getLevels.
		this.setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}

	public void setHeight(int height) {
		// A height of 1 stores 0 levels, which adds no cost.
		heightLevels = height - 1;
	}

	public void setLength(int length) {
		lengthLevels = length - 1;
	}

	public void setMdLevels(int mdLevels) {
		this.mdLevels = mdLevels;
		this.setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}

	public void setPdLevels(int pdLevels) {
		this.pdLevels = pdLevels;
		this.setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}

	public void setPowdLevels(int powdLevels) {
		this.powdLevels = powdLevels;
		this.setLevels(getPdLevels() + getEdLevels() + getMdLevels() + getPowdLevels());
	}

	// Formats a value as a whole number followed by the nearest quarter fraction
	private String getFraction(double d) {
		String wholePortion = "";
		// Zero returns "0" directly, because the steps below would otherwise return an empty
		// string.
		if (d == 0)
			return "0";

		double dub = Math.abs(d);
		// Values above 1 have their rounded-down whole part written out and subtracted, leaving
		// only the remainder to round.
		if (dub > 1) {
			wholePortion += (int) Rounder.roundDown(dub);
			dub = dub - Rounder.roundDown(dub);
		}

		if (dub == 0)
			return wholePortion;

		String closestPortion = "";
		double closestValue = 1;
		// Picks the nearest of 1/4, 1/2 and 3/4; zero is not a candidate, so a remainder of 0.05
		// shows as 1/4.
		if (Math.abs(.25 - dub) < closestValue) {
			closestValue = Math.abs(.25 - dub);
			closestPortion = "1/4";
		}

		if (Math.abs(.5 - dub) < closestValue) {
			closestValue = Math.abs(.5 - dub);
			closestPortion = "1/2";
		}

		if (Math.abs(.75 - dub) < closestValue) {
			closestValue = Math.abs(.75 - dub);
			closestPortion = "3/4";
		}

		// A remainder closer to 1 than to 3/4 rounds up to the next whole number; a whole part of
		// 2 with remainder 0.9 gives "3".
		if (Math.abs(1 - dub) < closestValue) {
			closestPortion = "";

			if (wholePortion.length() > 1) {
				int lastDigit = Integer.parseInt(wholePortion.substring(1, wholePortion.length()));
				lastDigit++;
				wholePortion = wholePortion.substring(0, 1) + "" + lastDigit;
			} else if (wholePortion.length() == 1) {
				int lastDigit = Integer.parseInt(wholePortion);
				lastDigit++;
				wholePortion = (lastDigit + "");
			} else {
				if (wholePortion.trim().length() == 0)
					wholePortion = "1";
				else
					wholePortion = "-1";
			}
		}

		// The space separates the whole part from the fraction, and trim removes it when no
		// fraction follows.
		if (wholePortion.length() > 0)
			wholePortion += " ";

		return (wholePortion + closestPortion).trim();
	}
}
