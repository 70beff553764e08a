/*
 * Prices and displays an Endurance Reserve together with its recovery, held as a separate
 * EnduranceReserveRecovery power built from the same XML element. recIsSamePower decides whether
 * the two carry identical modifiers. If they do, advantages and limitations are applied once to
 * their combined cost and the text shows one modifier list. Otherwise each part's costs are
 * computed on its own and added, and the text labels the Reserve and REC modifiers separately. The
 * recovery is given this power's parent list before its costs are read, and it is saved and
 * restored as a nested child element.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.ENDReserveDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class EnduranceReserve extends Power {

	private static String xmlID = "ENDURANCERESERVE";
	private EnduranceReserveRecovery rec;

	public EnduranceReserve(Element inPower) {
		super(inPower, xmlID);
	}

	@Override
	public EnduranceReserve clone() {
		// Puts rec.clone() on the copy instead of leaving it with this object's rec.
		EnduranceReserve clone = (EnduranceReserve) super.clone();
		clone.setRecovery((EnduranceReserveRecovery) rec.clone());
		return clone;
	}

	@Override
	public double getActiveCost() {
		boolean recSamePower = recIsSamePower();

		// Base END cost from the inherited total, plus the recovery's total when both share
		// modifiers, so one advantage multiplier covers both.
		double baseCost = super.getTotalCost();
		if (recSamePower) {
			baseCost += rec.getTotalCost();
		}

		double totalAdvantages = 0;
		boolean realCostChanged = false;
		for (Modifier mod : assignedModifiers) {
			if (mod.getTotalValue() > 0) {
				totalAdvantages += mod.getTotalValue();
				realCostChanged = true;
			}
		}
		// Parent-list advantages count only when positive and not CHARGES under a Multipower. They
		// must not already be assigned here, except GENERIC_OBJECT and CUSTOM_MODIFIER. The parent
		// list also must not be a Multipower or ElementalControl.
		if (getParentList() != null) {
			for (Modifier mod : getParentList().getAssignedModifiers()) {
				if (!((mod.getXMLID().equals("CHARGES")) && (getParentList() instanceof Multipower))
						&& ((mod.getTotalValue() > 0)
								&& ((GenericObject.findObjectByID(getAssignedModifiers(), mod.getXMLID()) == null)
										|| (mod.getXMLID().equals("GENERIC_OBJECT"))
										|| (mod.getXMLID().equals("CUSTOM_MODIFIER"))))
								&& (!(getParentList() instanceof Multipower)
										&& !(getParentList() instanceof ElementalControl))) {
					totalAdvantages += mod.getTotalValue();
					realCostChanged = true;
				}
			}
		}

		// For example, 10 END cost plus 5 recovery with +1/2 total advantages gives 15 × 1.5 =
		// 22.5 before rounding.
		baseCost *= (1 + totalAdvantages);

		// Gives the recovery the same parent list before its own cost is read, so it applies the
		// same list modifiers.
		rec.setParent(getParentList());
		if ((realCostChanged)) {
			baseCost = Rounder.roundHalfDown(baseCost);
		}
		if (!recSamePower) {
			baseCost += rec.getActiveCost();
		}

		return baseCost;
	}

	@Override
	public String getColumn2Output() {
		if (getLevels() == 0) {
			String output = rec.getAlias() + " " + rec.getDamageDisplay();
			if (rec.getName().trim().length() > 0)
				output = "<i>" + rec.getName() + ":</i>  " + output;
			output += " (" + rec.getLevels() + " REC)";
			if ((rec.getInput() != null) && (rec.getInput().trim().length() > 0))
				output += ":  " + rec.getInput();
			String adders = rec.getAdderString();
			if (adders.trim().length() > 0)
				output += " (REC: " + adders + ")";
			String modifiers = rec.getModifierString();
			if (modifiers.trim().startsWith(";")) {
				modifiers = modifiers.trim();
				modifiers = modifiers.substring(1, modifiers.length());
			}
			if (modifiers.trim().length() > 0)
				output += "; " + modifiers;
			return output;
		}

		String output = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		output += " (" + getLevels() + " END, " + rec.getLevels() + " REC)";
		if ((getInput() != null) && (getInput().trim().length() > 0))
			output += ":  " + getInput();
		if (getSelectedOption() != null) {
			output += " (";
			output += getSelectedOption().getAlias();
			String adders = getAdderString();
			String recAdders = rec.getAdderString();
			if ((adders.trim().length() > 0) || (recAdders.trim().length() > 0)) {
				output += "; " + adders;
				if (adders.trim().length() > 0)
					output += ", ";
				if (recAdders.trim().length() > 0)
					output += "REC: " + recAdders;
			}
			output += ")";
		} else {
			String adders = getAdderString();
			String recAdders = rec.getAdderString();
			if ((adders.trim().length() > 0) || (recAdders.trim().length() > 0)) {
				output += " (";
				output += adders;
				if (adders.trim().length() > 0)
					output += ", ";
				if (recAdders.trim().length() > 0)
					output += "REC: " + recAdders;
				output += ")";
			}
		}
		boolean recSamePower = recIsSamePower();
		String modifiers = getModifierString();
		if ((!recSamePower) && (modifiers.trim().length() > 0)) {
			output += " Reserve: ";
			if (modifiers.trim().startsWith(";")) {
				modifiers = modifiers.trim();
				modifiers = modifiers.substring(1, modifiers.length());
			}
		}
		output += modifiers;
		if (!recSamePower) {
			String recModifiers = rec.getModifierString();
			if (recModifiers.trim().startsWith(";")) {
				recModifiers = recModifiers.trim();
				recModifiers = recModifiers.substring(1, recModifiers.length());
			}
			if (recModifiers.trim().length() > 0)
				output += "; REC: " + recModifiers;

		}

		return output;
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}

	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new ENDReserveDialog(this, isNew, isPower);
	}

	/**
	 * Starts from the combined active cost when the modifiers match, otherwise from the reserve's
	 * inherited active cost alone, then divides by one plus the summed limitations.
	 */
	@Override
	public double getRealCostPreList() {
		boolean recSamePower = recIsSamePower();

		double activeCost = 0;
		if (recSamePower) {
			activeCost = getActiveCost();
		} else {
			activeCost = super.getActiveCost();
		}
		double baseCost = activeCost;

		double totalLimitations = 0;
		boolean realCostChanged = false;
		for (Modifier mod : assignedModifiers) {
			if (mod.getTotalValue() < 0) {
				totalLimitations += mod.getTotalValue();
				realCostChanged = true;
			}
		}
		if (getParentList() != null) {
			for (Modifier mod : getParentList().getAssignedModifiers()) {
				// Parent-list modifiers of VPP type are ignored; the others follow the same
				// CHARGES and duplicate rules as the advantages in getActiveCost.
				if (mod.getTypes().contains("VPP"))
					continue;
				else if (!((mod.getXMLID().equals("CHARGES")) && (getParentList() instanceof Multipower))
						&& ((mod.getTotalValue() < 0)
								&& ((GenericObject.findObjectByID(assignedModifiers, mod.getXMLID()) == null)
										|| (mod.getXMLID().equals("GENERIC_OBJECT"))
										|| (mod.getXMLID().equals("CUSTOM_MODIFIER"))))) {
					totalLimitations += mod.getTotalValue();
					realCostChanged = true;
				}
			}
		}

		// For example, active cost 20 with -1/2 limitations gives 20 / 1.5 ≈ 13.3 before rounding.
		baseCost /= (1 + Math.abs(totalLimitations));

		if ((realCostChanged)) {
			baseCost = Rounder.roundHalfDown(baseCost);
		}

		rec.setParent(getParentList());
		if (!recSamePower) {
			baseCost += rec.getRealCostPreList();
		}

		// A nonzero active cost never yields a real cost of 0; the floor is 1.
		if ((baseCost == 0) && (activeCost > 0)) {
			baseCost = 1;
		}

		// This power's own multiplier takes precedence; the parent list's is used only when this
		// one is 1. Both need a hero whose rules allow multipliers.
		if ((HeroDesigner.getActiveHero() != null) && (HeroDesigner.getActiveHero().getRules().multiplierAllowed())
				&& (getMultiplier() != 1)) {
			baseCost = Rounder.roundHalfDown(baseCost * getMultiplier());
		} else if ((HeroDesigner.getActiveHero() != null) && (HeroDesigner.getActiveHero().getRules().multiplierAllowed())
				&& (getParentList() != null) && (getParentList().getMultiplier() != 1)) {
			baseCost = Rounder.roundHalfDown(baseCost * getParentList().getMultiplier());
		}

		// Adds 5 per doubling of quantity; a quantity of 3 halves 3→1.5→0.75, so it counts 2
		// doublings and adds 10.
		if (getQuantity() > 1) {
			double temp = getQuantity();
			int numMults = 0;
			while (temp > 1) {
				numMults++;
				temp = temp / 2;
			}
			baseCost += (numMults * 5);
		}

		return baseCost;
	}

	public EnduranceReserveRecovery getRecovery() {
		return rec;
	}

	@Override
	public Element getSaveXML() {
		Element ele = super.getSaveXML();
		ele.addContent(rec.getSaveXML());
		return ele;
	}

	@Override
	protected void init(Element jdomPower) {
		super.init(jdomPower);

		rec = new EnduranceReserveRecovery(jdomPower);
	}

	/**
	 * Treats the reserve and recovery as one power when the recovery is absent, or when the counts
	 * match and each reserve modifier's display text appears among the recovery's. Matching is by
	 * text, not identity.
	 */
	public boolean recIsSamePower() {
		if (rec == null)
			return true;
		if (getAssignedModifiers().size() == rec.getAssignedModifiers().size()) {
			for (Modifier mod : getAssignedModifiers()) {
				boolean found = false;
				for (Modifier mod2 : rec.getAssignedModifiers()) {
					if (mod2.getColumn2Output().equals(mod.getColumn2Output())) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void restoreFromSave(Element ele) {
		super.restoreFromSave(ele);

		// Reads the first POWER child, if any, into the existing recovery built by init.
		Element savedRec = ele.getChild("POWER");
		if (savedRec != null) {
			rec.restoreFromSave(savedRec);
		}
	}

	public void setRecovery(EnduranceReserveRecovery rec2) {
		rec = rec2;
	}
}
