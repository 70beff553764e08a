/*
 * Based on ECV modifier: rejects self-only and N/A abilities, and abilities that already target
 * ECV, and accepts every other target. Its summary text puts the input, the selected option, the
 * comments and the net cost inside one pair of parentheses, with the adders listed after it.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Based on ECV
 */
public class BasedOnECV extends Modifier {
	private static String xmlID = "BOECV";

/**
 * The constructor.
 * 
 * @param sourceElement
 *            the XML definition Element
 * 
 */
	public BasedOnECV(Element sourceElement) {
		super(sourceElement, xmlID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.objects.GenericObject#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		String modifierList = "";
		String output = "" + getAlias();
		double totalPoints = getTotalValue();
		Iterator<Adder> adderIt = getAssignedAdders().iterator();
		while (adderIt.hasNext()) {
			GenericObject adder = adderIt.next();
			if (modifierList.length() > 0) {
				modifierList += ", ";
			}
			modifierList += adder.getAlias() + " ("
					+ getFraction(adder.getBaseCost()) + ")";
			// Each adder's base cost is taken out of the figure in parentheses because the adder
			// is shown with its own cost after it. For example, a total of 1 with a 0.25 adder
			// shows 3/4 as the value.
			totalPoints -= adder.getBaseCost();
		}

		Iterator<Modifier> modifierIt = getAssignedModifiers().iterator();
		while (modifierIt.hasNext()) {
			GenericObject modifier = modifierIt.next();
			output += ", " + modifier.getAlias();
		}

		output += " (";

		// The input and the option alias each go inside the parentheses followed by "; ", ahead of
		// the comments and the cost.
		if (getInput() != null) {
			if (getInput().trim().length() > 0) {
				output += getInput();
				output += "; ";
			}
		}
		if (getSelectedOption() != null) {
			if (getSelectedOption().getAlias().trim().length() > 0) {
				output += getSelectedOption().getAlias();
				output += "; ";
			}
		}

		if (getComments().trim().length() > 0) {
			output += getComments() + "; ";
		}

		output += getFraction(totalPoints) + ")";

		if (modifierList.trim().length() > 0) {
			if (output.trim().length() > 0)
				output += ", ";
			output += modifierList;
		}

		return output;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misaza.objects.GenericObject#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object) {
		String results = "";

		results = super.included(object);
		if (results.trim().length() > 0) {
			return results;
		}
		if (forceAllow()) {
			return results;
		}

		// The target is checked in three steps: SELFONLY or N/A is rejected as self-only, ECV is
		// rejected as already ECV, and any other target returns "" and is allowed.
		if (!(object.getTarget().equals("SELFONLY"))
				&& !(object.getTarget().equals("N/A"))) {
			if (object.getTarget().equals("ECV")) {
				return getDisplay()
						+ " cannot be applied to abilities which already target ECV.";
			} else {
				return "";
			}
		} else {
			return (getDisplay() + " cannot be applied to self-only abilities.");
		}
	}

}
