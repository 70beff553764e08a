package com.misaza.objects;

import com.misaza.HeroDesigner;
import com.misaza.objects.modifiers.Linked;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.MultipowerDialog;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import javax.swing.JPanel;

import org.jdom.Element;

/**
 * An extension of List, used for placing powers in the framework.
 *
 */
public class Multipower extends List {
	private String error;
	
	public Multipower(Element saved) {
		super(saved);
		minimumCost = 1;
		maxCost = 9999;
		minSet = true;
		maxSet = true;
	}

	public Multipower(Element data, String name) {
		super(data, name);
		minimumCost = 1;
		maxCost = 9999;
		minSet = true;
		maxSet = true;
	}

	/** Create a new Multipower with the given name */
	public Multipower(String name) {
		super(name);
		minimumCost = 1;
		// Only this constructor sets a default reserve of 5. The others leave baseCost to the
		// superclass.
		baseCost = 5;
		maxCost = 9999;
		minSet = true;
		maxSet = true;
	}

	/**
	 * Returns 'v' (variable) or 'f' (fixed) in 6E, and 'm' (multipower) or
	 * 'u' (ultra) in 5E, depending on whether the slot is an ultra slot.
	 */
	@Override
	public String getColumn1Suffix(GenericObject pow) {
		updateChildPositions();
		if (HeroDesigner.getActiveTemplate().is6E()) {
			if (pow.isUltra()) {
				return "f";
			} else {
				return "v";
			}
		} else {
			if (pow.isUltra()) {
				return "u";
			} else {
				return "m";
			}
		}
	}

	/**
	 * Returns a string including the name, alias, base point reserve,
	 * adders, and modifiers.
	 */
	@Override
	public String getColumn2Output() {
		String output = "";

		if (getName().trim().length() > 0) {
			output += "<i>" + getName() + ":</i>  ";
		}

		// The cast drops any fraction of the reserve in the display.
		output += getAlias() + ", " + (int) getBaseCost() + "-point reserve";

		String adders = getAdderString();
		if (adders.trim().length() > 0) {
			output += ", " + adders;
		}

		String modifiers = getModifierString();
		// No separator is added here, so the modifier string supplies its own.
		output += modifiers;

		return output;
	}

	/**
	 * Returns the dialog used to edit a Multipower.
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new MultipowerDialog(this, isNew);
	}

	/**
	 * Returns the cost the given power.
	 * For Multipowers, this is 1/5th the total cost, rounded half down,
	 * and at least 1 unless the real cost is zero or negative (i.e. it includes a Side Effect).
	 * For Ultras, this is 1/10th the cost.
	 * @param pow The power whose cost is being calculated
	 * @return The actual cost
	 */
	@Override
	public double getRealCostForChild(GenericObject pow) {
		// Example: 22 becomes 22/5 = 4.4, rounded to 4. An ultra at 45 becomes 4.5, rounded half
		// down to 4. A cost of 2 gives 0.4, which rounds to 0 and is raised to 1. Zero or negative
		// costs are never raised.
		double origCost = super.getRealCostForChild(pow);
		boolean negative = false;
		if (origCost == 0 || origCost < 0) {
			negative = true;
		}

		double value = 0;
		if (pow.isUltra()) {
			value = origCost / 10;
		} else {
			value = origCost / 5;
		}
		value = Rounder.roundHalfDown(value);

		// If up to this point, value is < 1 but real cost is > 0, then set value to 1
		// since a positive cost must be at least 1.
		if (!negative) {
			if (value < 1) {
				value = 1;
			}
		}
		return value;
	}

	/**
	 * Returns the warning message for a power that was rejected.
	 */
	@Override
	public String getRejectionMessage() {
		// This default is used until some check has recorded an error. Once set, error keeps its
		// last message.
		if (error == null) {
			return "You cannot add a List into a Multipower.  New list will be placed outside of Multipower.";
		}
		return error;
	}

	/**
	 * Returns a saved XML entry for the Multipower.
	 * @return The untruncated XML entry
	 */
	@Override
	public Element getSaveXML() {
		Element element = this.getGeneralSaveXML();
		element.setName("MULTIPOWER");
		// restoreFromSave reads this attribute back.
		element.setAttribute("QUANTITY", getQuantity() + "");
		return element;
	}

	/**
	 * Called during object construction.
	 * @param data The XML used to rebuild the object
	 */
	@Override
	public void init(Element data) {
		super.init(data);
		abbreviation = "MP";
	}

	/**
	 * Checks run on the clone from pow.clone(), not on pow, because they change the parent and
	 * modifiers. Parent is set to this so cost and modifier checks see the object inside the
	 * Multipower.
	 */
	@Override
	public boolean objectAllowed(GenericObject pow, boolean notify) {
		GenericObject compound = pow.clone();
		compound.setMainPower(null);
		List parentList = compound.getParentList();
		compound.setParent(this);
		boolean okay = true;

		// Each sub-power of a Compound Power must pass on its own. A non-empty compound that
		// passes, and is within the reserve, returns true here and skips the list, modifier, link
		// and Special checks below. An empty one falls through to them.
		if (compound instanceof CompoundPower) {
			compound.setParent(null);
			CompoundPower comp = (CompoundPower) compound;
			for (int i = 0; i < comp.getPowers().size(); i++) {
				okay = objectAllowed(comp.getPowers().get(i), notify);
				if (okay == false) {
					compound.setParent(parentList);
					return okay;
				}
			}

			// Also make sure that the active cost isn't too big
			if (compound.getActiveCost() > getBaseCost()) {
				error = "The Active Cost of " + compound.getAlias() + " exceeds the Base Cost of the Multipower.  "
						+ compound.getAlias() + " will be placed outside of this Multipower.";
				compound.setParent(parentList);
				return false;
			}

			if (comp.getPowers().size() > 0) {
				compound.setParent(parentList);
				return true;
			}
		}

		if (compound.allowsOtherModifiers() == false) {
			if (getAssignedModifiers().size() > 0) {
				error = compound.getAlias() + " is not allowed to have Modifiers assigned to it in its current configuration.\n\n" +
					compound.getAlias() + " will be placed outside of the list.";
				return false;
			}
		}

		// Second, check if it's a list
		if (okay == true) {
			if (compound instanceof List) {
				error = "You cannot add a List into a Multipower.  New list will be placed outside of Multipower.";
				okay = false;
			} else if (compound instanceof VariablePowerPool) {
				error = "You cannot add a VPP into a Multipower.  The Variable Power Pool will be placed outside of Multipower.";
				okay = false;
			} else if (compound.getActiveCost() > getBaseCost()) {
				error = "The Active Cost of " + compound.getAlias() + " exceeds the Base Cost of the Multipower.  "
					+ compound.getAlias() + " will be placed outside of this Multipower.";
				okay = false;
			} else if (getAssignedModifiers().size() > 0 && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn()) {
				List list = compound.getParentList();
				compound.setParent(null);

				// Find valid modifiers and check them first
				ArrayList parentModifiers = getAssignedModifiers();

				// Build a list of modifiers that should be from parent (i.e. which parent modifiers don't I have?)
				ArrayList mine = compound.getAssignedModifiers();
				// Candidates are the Multipower's modifiers whose XMLID the power does not already
				// carry. All are applied at once. Then, in reverse order, each is taken off,
				// tested with included() against the power carrying the rest, and put back. The
				// first non-empty reason rejects the power. The power's own modifiers are restored
				// afterwards.
				ArrayList total = (ArrayList) mine.clone();
				ArrayList candidates = new ArrayList();
				for (int i = 0; i < parentModifiers.size(); i++) {
					Modifier candidate = (Modifier) parentModifiers.get(i);
					GenericObject existing = GenericObject.findObjectByID(mine, candidate.getXMLID());
					if (existing == null) {
						candidates.add(candidate);
					}
				}
				total.addAll(candidates);

				compound.setAssignedModifiers(total);
				for (int i = candidates.size() - 1; i >= 0; i--) {
					Modifier mod = (Modifier) candidates.get(i);
					total.remove(mod);
					compound.setAssignedModifiers(total);
					String included = mod.included(compound);
					if (included.trim().length() > 0) {
						String message = mod.getAlias() + " cannot be applied to " + compound.getAlias()
							+ ".";
						message += "\n\nReason:  " + included;
						message += "\n\n" + compound.getAlias()
							+ " will be placed outside of the Multipower.";
						okay = false;
						error = message;
						break;
					}
					total.add(mod);
					compound.setAssignedModifiers(total);
				}
				compound.setAssignedModifiers(mine);
				compound.setParent(list);
			}
		}

		if (okay == false) {
			// Reset anything that might have temporarily been set to null
			compound.setParent(parentList);
			return okay;
		}

		// Link rule: 0 ignores links, 1 warns, 2 rejects links to a slot of another framework.
		// Powers that share a main power are exempt.
		if (GenericObject.findObjectByID(compound.getAssignedModifiers(), "LINKED") != null
			&& HeroDesigner.getActiveHero().getRules().getLinkAcrossFramework() > 0) {
			Linked link = (Linked) GenericObject.findObjectByID(compound.getAssignedModifiers(), "LINKED");
			GenericObject linkTarget = link.getValue();
			if (linkTarget != null && linkTarget.getParentList() != null) {
				if (compound.getMainPower() != null && linkTarget.getMainPower() != null &&
					compound.getMainPower().equals(linkTarget.getMainPower())) {
					// Both powers have a common main power, so no warning
				} else if (linkTarget.getParentList() instanceof Multipower ||
					linkTarget.getParentList() instanceof ElementalControl ||
					linkTarget.getParentList() instanceof VariablePowerPool) {
					if (HeroDesigner.getActiveHero().getRules().getLinkAcrossFramework() == 2) {
						error = "You cannot Link two different slots of a Power Framework";
						okay = false;
					} else {
						String warning = "Warning!  You should not Link two different slots of a Power Framework.  Use a Compound Power instead.";
						if (notify) {
							PopupMessage mess = PopupMessage.getInstance(HeroDesigner.getAppFrame(),
								(JPanel) HeroDesigner.getAppFrame().getContentPane(), warning, true);
							mess.setVisible(true);
							// Clearing notify stops the Special warning below from raising a
							// second popup in the same call.
							notify = false;
						}
					}
				}
			}
		}

		if (okay == false) {
			return okay;
		}

		// Third, check if power is Special.  If so, pop up warning.
		if (compound.getTypes().contains("SPECIAL")
			&& HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() > 0) {
			String warning = "Warning!  " + compound.getDisplay()
				+ " should not be placed in an Multipower (or any other Power Framework).";
			if (notify && HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() == 1) {
				PopupMessage mess = PopupMessage.getInstance(HeroDesigner.getAppFrame(),
					(JPanel) HeroDesigner.getAppFrame().getContentPane(), warning, true);
				mess.setVisible(true);
			} else if (HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() == 2) {
				error = warning;
				return false;
			}
			okay = true;
		}

		// Reset anything that might have temporarily been set to null
		compound.setParent(parentList);
		return okay;
	}

	/**
	 * Restores an object from a Hero Designer Save File.
	 * @param saved The XML used to rebuild the object
	 */
	@Override
	public void restoreFromSave(Element saved) {
		super.restoreFromSave(saved);
		// Quantity falls back to 1 when the attribute is missing, blank or not an integer.
		String quantityData = XMLUtility.getValue(saved, "QUANTITY");
		if (quantityData != null && quantityData.trim().length() > 0) {
			try {
				quantity = Integer.parseInt(quantityData);
			} catch (Exception e) {
				quantity = 1;
			}
		} else {
			quantity = 1;
		}
	}
}
