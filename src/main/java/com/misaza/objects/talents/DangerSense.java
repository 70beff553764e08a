/*
 * Models the Danger Sense talent: it filters its adders, builds the character-sheet line and
 * computes the roll. Both adder lists drop INTUITIONAL when an AREA adder has any option other
 * than IMMEDIATE_VICINITY, or a SENSITIVITY adder has any option other than OUT_OF_COMBAT.
 * getColumn2Output moves those two options into a fixed "(range, combat" part and appends getRoll,
 * which starts from the active hero's characteristic at index 5.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.ui.dialog.DangerSenseDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;

import java.util.ArrayList;

import org.jdom.Element;

public class DangerSense extends Talent {
	private static String xmlID = "DANGER_SENSE";
	
	/**
	 * @param element
	 */
	public DangerSense(Element element) { super(element, xmlID); }

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getAssignedAdders()
	 */
	@Override
	public ArrayList<Adder> getAssignedAdders() {
		// Each lookup yields null when that adder isn't assigned. A missing AREA or SENSITIVITY
		// sets no limit on Intuitional.
		ArrayList<Adder> adders = super.getAssignedAdders();
		Adder area = null, sensitivity = null, intuitional = null;
		if (GenericObject.findObjectByID(adders, "AREA") != null) { area = (Adder) GenericObject.findObjectByID(adders, "AREA"); }
		if (GenericObject.findObjectByID(adders, "SENSITIVITY") != null) { sensitivity = (Adder) GenericObject.findObjectByID(adders, "SENSITIVITY"); }
		if (GenericObject.findObjectByID(adders, "INTUITIONAL") != null) { intuitional = (Adder) GenericObject.findObjectByID(adders, "INTUITIONAL"); }
		// ensure we don't have Intuitional without the right extras
		if (intuitional == null) { return adders; }
		else if ((area != null && !area.getSelectedOption().getXMLID().equals("IMMEDIATE_VICINITY")) ||
				(sensitivity != null && !sensitivity.getSelectedOption().getXMLID().equals("OUT_OF_COMBAT"))) {
			// Intuitional is removed from the returned list when AREA or SENSITIVITY is present
			// with any option other than the one each allows. For example, AREA on another option
			// removes it even with SENSITIVITY at OUT_OF_COMBAT.
			adders.remove(intuitional);
		}
		return adders;
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getAvailableAdders()
	 */
	@Override
	public ArrayList<Adder> getAvailableAdders() {
		// The clone is a shallow copy, so removing Intuitional below changes only this returned
		// list and not the parent's list.
		ArrayList<Adder> adders = (ArrayList<Adder>) super.getAvailableAdders().clone();
		Adder area = null, sensitivity = null, intuitional = null;
		// The Area and Sensitivity chosen (the assigned ones: the dialog ticks clones of the
		// available adders) decide whether Intuitional is offered.
		ArrayList<Adder> chosen = super.getAssignedAdders();
		// Area and Sensitivity come from super.getAssignedAdders rather than the overridden
		// method, while Intuitional is looked up among the available adders.
		if (GenericObject.findObjectByID(chosen, "AREA") != null) { area = (Adder) GenericObject.findObjectByID(chosen, "AREA"); }
		if (GenericObject.findObjectByID(chosen, "SENSITIVITY") != null) { sensitivity = (Adder) GenericObject.findObjectByID(chosen, "SENSITIVITY"); }
		if (GenericObject.findObjectByID(adders, "INTUITIONAL") != null) { intuitional = (Adder) GenericObject.findObjectByID(adders, "INTUITIONAL"); }
		// ensure we don't have Intuitional without the right extras
		if (intuitional == null) { return adders; }
		else if ((area != null && !area.getSelectedOption().getXMLID().equals("IMMEDIATE_VICINITY")) ||
				(sensitivity != null && !sensitivity.getSelectedOption().getXMLID().equals("OUT_OF_COMBAT"))) {
			adders.remove(intuitional);
		}
		return adders;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		String output = getAlias();
		// These defaults stay when no AREA or SENSITIVITY adder is assigned, or when the one found
		// isn't selected.
		String range = "self only", combat = "in combat";
		if (GenericObject.findObjectByID(getAssignedAdders(), "AREA") != null) {
			Adder adder = (Adder) GenericObject.findObjectByID(getAssignedAdders(), "AREA");
			// Display-in-string is switched off on this adder, and on SENSITIVITY below, before
			// getAdderString is called further down. Their option aliases fill the range and
			// combat slots instead.
			adder.setDisplayInString(false);
			if (adder.isSelected()) { range = adder.getSelectedOption().getAlias(); }
		}
		if (GenericObject.findObjectByID(getAssignedAdders(), "SENSITIVITY") != null) {
			Adder adder = (Adder) GenericObject.findObjectByID(getAssignedAdders(), "SENSITIVITY");
			adder.setDisplayInString(false);
			if (adder.isSelected()) { combat = adder.getSelectedOption().getAlias(); }
		}
		if (getName() != null && getName().trim().length() > 0) { output = "<i>" + getName() + ":</i>  " + output; }
		if (getInput() != null && getInput().trim().length() > 0) { output += ":  " + getInput(); }
		// With no name, input, option or other adders, this gives the alias followed by " (self
		// only, in combat)". An option alias and the other adders follow, after commas, inside the
		// same parentheses.
		output += " (" + range + ", " + combat;
		if (getSelectedOption() != null) {
			output += ", " + getSelectedOption().getAlias();
			String adders = getAdderString();
			if (adders.trim().length() > 0 ) { output += ", " + adders; }
		} else {
			String adders = getAdderString();
			if (adders.trim().length() > 0 ) { output += ", " + adders; }
		}
		output += ")";
		output += getModifierString();
		if (getRoll() != null && getRoll().trim().length() > 0) { output += " " + getRoll(); }
		// The END source note is added only when the talent uses END, the hero has an
		// ENDURANCERESERVE power, no ENDRESERVEOREND modifier is assigned and the WG preference is
		// off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
				GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null &&
				!HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) { output += " (uses END Reserve)"; }
			else { output += " (uses Personal END)"; }
		}
		return output;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getDialog(boolean, boolean)
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new DangerSenseDialog(this, isNew, isPower);
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getRoll()
	 */
	@Override
	public String getRoll() {
		String roll = "";
		if (HeroDesigner.getActiveHero() != null) {
			Characteristic per = HeroDesigner.getActiveHero().getCharacteristic(5);
			int base = 11, stuBase = 11;
			// The base changes only when the characteristic has a positive increase and a positive
			// step. For example, increase 1, step 5 and primary value 13 give 13/5 = 2.6, which
			// rounds to 3, so the base is 12. stuBase does the same with the secondary value.
			if (per != null && per.getPerIncrease() > 0.0 && per.getPerIncreaseLevels() > 0) {
				base = (int) (9 + Rounder.roundHalfUp((int) Rounder.roundHalfUp((per.getPerIncrease() * per.getPrimaryValue()) / per.getPerIncreaseLevels())));
				stuBase = (int) (9 + Rounder.roundHalfUp((int) Rounder.roundHalfUp((per.getPerIncrease() * per.getSecondaryValue()) / per.getPerIncreaseLevels())));
			}
			// With base 12, 2 levels and level value 1, the primary roll is 14.
			int primaryLevel = (int) Rounder.roundHalfUp(base + (getLevels() * getLevelValue()));
			int secondaryLevel = (int) Rounder.roundHalfUp(stuBase + (getLevels() * getLevelValue()));
			// Negative levels replace only the primary roll with the minimum level. The secondary
			// roll keeps its computed value.
			if (getLevels() < 0) { primaryLevel = getMinimumLevel(); }
			
			roll += primaryLevel + "-";
			// The second roll is shown only when it differs, as in "14-/13-".
			if (primaryLevel != secondaryLevel) {
				roll += "/" + secondaryLevel + "-";
			}
		} else {
			roll += "11-";
		}
		return roll;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getSaveXML()
	 */
	@Override
	public Element getSaveXML() {
		Element element = super.getSaveXML();
		element.setAttribute("LEVELS", "" + getLevels());
		return element;
	}
}
