/*
 * Concentration modifier: hides the Continuous Concentration sub-modifier for Instant powers that
 * have no Extra Time. This applies to both the assigned list and the list offered for selection.
 * Hiding happens only when the modifier-intelligence preference is on, the modifier's progenitor
 * is a Power, and an active hero exists that is not loading. Mind Control, Mind Scan, Mind Link,
 * Telepathy and Force Wall are exempt. The summary text uses the same parenthesis balancing as
 * other modifiers and can leave out the alias.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Power;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Concentration
 */
public class Concentration extends Modifier {
	private static String xmlID = "CONCENTRATION";

/**
 * The constructor.
 * 
 * @param sourceElement
 *            the XML definition Element
 * 
 */
	public Concentration(Element sourceElement) {
		super(sourceElement, xmlID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.objects.GenericObject#getAssignedModifiers()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Modifier> getAssignedModifiers() {
		// This empty list is replaced at once by the base-class list.
		ArrayList<Modifier> assignedModifiers = new ArrayList<Modifier>();
		Modifier modifier;

		assignedModifiers = super.getAssignedModifiers();

		if (!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn()) {
			return assignedModifiers;
		}

		if (getProgenitor() == null)
			return assignedModifiers;
		if (!(getProgenitor() instanceof Power))
			return assignedModifiers;

		Power currentPower = (Power) (getProgenitor());

		// Only remove this modifier if the Character already exists and
		// is not loading.
		if (HeroDesigner.getActiveHero() == null
				|| HeroDesigner.getActiveHero().isLoading()) {
			return assignedModifiers;
		}

		// Instant powers without Extra Time (other than the listed mental
		// powers and Force Wall) drop Continuous Concentration.
		if (currentPower.getDuration().equals("INSTANT")
				&& GenericObject.findObjectByID(
						currentPower.getAssignedModifiers(), "EXTRATIME") == null
				&& GenericObject.findObjectByID(
						currentPower.getAssignedModifiers(), "REGENEXTRATIME") == null
				&& !getProgenitor().getXMLID().equals("MINDCONTROL")
				&& !getProgenitor().getXMLID().equals("MINDSCAN")
				&& !getProgenitor().getXMLID().equals("MINDLINK")
				&& !getProgenitor().getXMLID().equals("TELEPATHY")
				&& !getProgenitor().getXMLID().equals("FORCEWALL")) {
		} else {
			// Reached when any condition fails, for example a non-Instant power, a power with
			// EXTRATIME or REGENEXTRATIME, or one of the five exempt XMLIDs. The list is then
			// returned unchanged.
			return assignedModifiers;
		}

		// Reached only for an Instant power with neither Extra Time modifier that is not exempt.
		// An Instant attack with no Extra Time loses Continuous Concentration here.
		Iterator<Modifier> modIt = assignedModifiers.iterator();
		while (modIt.hasNext()) {
			modifier = modIt.next();

			if (modifier.getXMLID().equals("CONTINUOUSCONCENTRATION")) {
				// The loop stops right after the removal, so the iterator is not advanced over a
				// changed list. Only the first match is removed.
				assignedModifiers.remove(modifier);
				break;
			}
		}
		return assignedModifiers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misaza.objects.GenericObject#getAvailableModifiers()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Modifier> getAvailableModifiers() {

		Modifier modifier;

		// The base-class list is cloned so that removing an entry below leaves the shared
		// available list untouched.
		ArrayList<Modifier> availableModifiers = (ArrayList<Modifier>) super
				.getAvailableModifiers().clone();

		if (getProgenitor() == null)
			return availableModifiers;
		if (!(getProgenitor() instanceof Power))
			return availableModifiers;

		// Only remove this modifier if the Character already exists and
		// is not loading.
		if (HeroDesigner.getActiveHero() == null
				|| !HeroDesigner.getInstance().getPrefs()
						.isModifierIntelligenceOn()
				|| HeroDesigner.getActiveHero().isLoading()) {
			// The same preference and hero checks as getAssignedModifiers, but tested together
			// after the progenitor checks.
			return availableModifiers;
		}

		Power currentPower = (Power) (getProgenitor());

		// Instant powers without Extra Time (other than the listed mental
		// powers and Force Wall) cannot take Continuous Concentration.
		if (currentPower.getDuration().equals("INSTANT")
				&& GenericObject.findObjectByID(
						currentPower.getAssignedModifiers(), "EXTRATIME") == null
				&& GenericObject.findObjectByID(
						currentPower.getAssignedModifiers(), "REGENEXTRATIME") == null
				&& !getProgenitor().getXMLID().equals("MINDCONTROL")
				&& !getProgenitor().getXMLID().equals("MINDSCAN")
				&& !getProgenitor().getXMLID().equals("MINDLINK")
				&& !getProgenitor().getXMLID().equals("TELEPATHY")
				&& !getProgenitor().getXMLID().equals("FORCEWALL")) {
		} else {
			return availableModifiers;
		}

		Iterator<Modifier> modIt = availableModifiers.iterator();
		while (modIt.hasNext()) {
			modifier = modIt.next();

			if (modifier.getXMLID().equals("CONTINUOUSCONCENTRATION")) {
				// As above, the loop stops right after the removal so the iterator is not advanced
				// over a changed list. Only one entry is removed.
				availableModifiers.remove(modifier);
				break;
			}
		}
		return availableModifiers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.objects.GenericObject#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		String adderList = "";
		String output = "";
		// When showOptionOnly is set, the alias is left out and the text starts with the input.
		if (!showOptionOnly)
			output += getAlias();
		double totalPoints = getTotalValue();

		if (getInput() != null) {
			if (getInput().trim().length() > 0) {
				if (output.trim().length() > 0) {
					output += " ";
				}
				output += getInput();
			}
		}

		output = output.trim();
		Iterator<Modifier> modifierIt = getAssignedModifiers().iterator();
		while (modifierIt.hasNext()) {
			GenericObject modifier = modifierIt.next();
			output += ", " + modifier.getAlias();
		}

		// The same balancing as elsewhere: if one parenthesis is already open, "; " continues
		// inside it; otherwise " (" opens a new one, and the loop at the end closes any extra.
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

		if (getSelectedOption() != null) {
			// The option alias is shown inside the parentheses only when the option asks to be
			// shown in the text.
			if (getSelectedOption().displayInString()) {
				if (getSelectedOption().getAlias().trim().length() > 0) {
					output = output + getSelectedOption().getAlias() + "; ";
				}
			}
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

		// The limits are applied to the value shown, independently of getTotalValue.
		if ((totalPoints > maxCost) && maxSet) {
			totalPoints = maxCost;
		}

		if ((totalPoints < minimumCost) && minSet) {
			totalPoints = minimumCost;
		}

		output += getFraction(totalPoints) + ")";
		parenCount--;
		while (parenCount > 0) {
			output += ")";
			parenCount--;
		}

		return output;
	}
}
