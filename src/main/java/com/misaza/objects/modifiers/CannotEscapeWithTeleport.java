/*
 * Cannot Escape With Teleport modifier: accepts only Def, Entangle, Force Wall and naked
 * modifiers. It builds summary text whose parentheses stay balanced even when aliases or the level
 * marker already open one. After a restore from a save it zeroes its base cost.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Def;
import com.misaza.objects.powers.Entangle;
import com.misaza.objects.powers.ForceWall;
import com.misaza.objects.powers.NakedModifier;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Cannot Escape With Teleport
 */
public class CannotEscapeWithTeleport extends Modifier {

	private static String xmlID = "NOTELEPORT";

/**
 * The constructor.
 * 
 * @param sourceElement
 *            the XML definition Element
 * 
 */
	public CannotEscapeWithTeleport(Element sourceElement) {
		super(sourceElement, xmlID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.objects.GenericObject#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {

		String adderList = "";
		String output = "" + getAlias();
		double totalPoints = getTotalValue();

		if (getSelectedOption() != null) {
			output += " " + getSelectedOption().getAlias();
		}

		if (getInput() != null) {
			if (getInput().trim().length() > 0) {
				if (output.trim().length() > 0) {
					output += " ";
				}
				output += getInput();
			}
		}

		// The text is trimmed so a missing input leaves no trailing space before the modifier
		// aliases are appended.
		output = output.trim();
		Iterator<Modifier> modifierIt = getAssignedModifiers().iterator();
		while (modifierIt.hasNext()) {
			GenericObject modifier = modifierIt.next();
			output += ", " + modifier.getAlias();
		}

		// " (x3" is opened without a closing parenthesis; the counting below detects it and closes
		// it at the end.
		if (getLevels() > 1) {
			output += " (x" + getLevels();
		}

		// Counts parentheses that are still open. With none open, a new " (" starts the details
		// block. If one is already open, for example "Alias (x2", the details continue after "; "
		// and the final ")" closes it.
		int parenCount = 0;
		int parenInd = 0;
		while (output.indexOf("(", parenInd) >= 0) {
			parenCount++;
			parenInd = output.indexOf("(", parenInd) + 1;
		}
		parenInd = 0;
		while (output.indexOf(")", parenInd) >= 0) {
			parenCount--;
			parenInd = output.indexOf(")", parenInd) + 1;
		}
		if (parenCount <= 0) {
			output += " (";
		} else {
			output += "; ";
		}


		adderList = "";
		Iterator<Adder> adderIt = getAssignedAdders().iterator();
		while (adderIt.hasNext()) {
			Adder adder = adderIt.next();
			if (adder.isSelected()) {
				if (adder.getColumn2Output().trim().length() > 0) {

					adderList = adderList + adder.getColumn2Output().trim()
							+ "; ";
				}
			}
		}

		output += adderList;

		if (getComments().trim().length() > 0) {
			output += getComments() + "; ";
		}

		// The minimum and maximum limits are applied here to the value being shown, using the
		// fields directly.
		if ((totalPoints > maxCost) && maxSet) {
			totalPoints = maxCost;
		}

		if ((totalPoints < minimumCost) && minSet) {
			totalPoints = minimumCost;
		}

		output += getFraction(totalPoints) + ")";
		// The ")" just written closes one open parenthesis; the loop closes the rest. With a count
		// of 2, one more ")" is added. With a count of 0 or less, the count drops below zero and
		// nothing more is added.
		parenCount--;
		while (parenCount > 0) {
			output += ")";
			parenCount--;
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

		// Any other object gets the rejection message below.
		if ((object instanceof Def) || (object instanceof Entangle)
				|| (object instanceof ForceWall)
				|| (object instanceof NakedModifier)) {
			return "";
		}

		return (getDisplay()
				+ " can only be applied to Entangles or Powers which are used to create walls or barriers.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.objects.GenericObject#restoreFromSave(org.jdom.Element)
	 */
	@Override
	public void restoreFromSave(Element source) {

		// The zeroing must follow the base-class restore, so the restore cannot write the saved
		// base cost back over it.
		super.restoreFromSave(source);

		// the base cost is always reset to zero after loading
		baseCost = 0;
	}

}
