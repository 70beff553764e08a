/*
 * Models an Activation Roll limitation whose base cost comes from the selected roll option, with
 * an optional BURNOUT adder priced from the gap to the next option. The constructor and
 * setSelectedOption both compute that BURNOUT price as the next option's cost minus the selected
 * option's cost, with a floor of 0.25, or exactly 0.25 when the selected option is the last one.
 * setSelectedOption updates both the available and the assigned BURNOUT adder and pins their
 * minimum and maximum costs to that price. refreshAddersOnUpdate returning true asks for the
 * adders to be refreshed when the modifier changes.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;

import org.jdom.Element;

public class ActivationRoll extends Modifier {
	private static String xmlID = "ACTIVATIONROLL";
	
	public ActivationRoll(Element modifier) {
		super(modifier, xmlID);
		
		// The price is only set here when there are at least two options; with a single option the
		// BURNOUT cost from the XML is kept.
		for (Adder add : getAvailableAdders()) {
			if (add.getXMLID().equals("BURNOUT")) {
				add.setSelectable(true);
				if (getOptions().size() > 1) {
					int index = getOptions().indexOf(getSelectedOption());
					if (getOptions().size() > index + 1) {
						// Example: selected 0.5 and next 1 give 0.5; selected 0.5 and next 0.6
						// give 0.1, which is raised to 0.25.
						add.setBaseCost(Math.max(getOptions().get(index + 1).getBaseCost() - getSelectedOption().getBaseCost(), .25));
					} else
						add.setBaseCost(.25);
				}
			}
		}
	}
	
	public void setSelectedOption(Adder add) {
		super.setSelectedOption(add);
		if (add != null) {
			// The modifier's own base cost always follows the chosen option.
			baseCost = add.getBaseCost();
			
			// let's check if BURNOUT is available
			Adder burnout = null;
			Adder added = null;
			for (Adder burn : getAvailableAdders()) {
				if (burn.getXMLID().equals("BURNOUT")) {
					burnout = burn;
					break;
				}
			}
			
			for (Adder burn : getAssignedAdders()) {
				if (burn.getXMLID().equals("BURNOUT")) {
					added = burn;
					break;
				}
			}
			// Nothing needs repricing when BURNOUT is neither offered nor assigned.
			if (burnout == null && added == null)
				return;
			
			// if it is available, then let's set the cost
			// to the difference between the next higher option
			// and the selected one (at least 0.25)
			int index = getOptions().indexOf(getSelectedOption());
			if (index + 1 < getOptions().size()) {
				Adder higher = getOptions().get(index + 1);
				if (burnout != null) {
					burnout.setBaseCost(Math.max(higher.getBaseCost() - getSelectedOption().getBaseCost(), .25));
					// Pinning the minimum and maximum to the base cost stops the user from
					// changing the BURNOUT cost by hand.
					burnout.setMinimumCost(burnout.getBaseCost());
					burnout.setMaxCost(burnout.getBaseCost());
				}
				if (added != null) {
					added.setBaseCost(Math.max(higher.getBaseCost() - getSelectedOption().getBaseCost(), .25));
					added.setMinimumCost(added.getBaseCost());
					added.setMaxCost(added.getBaseCost());
				}
			} else {
				// there must not be one, so we should be at 0.25
				if (burnout != null) {
					burnout.setBaseCost(0.25);
					burnout.setMinimumCost(burnout.getBaseCost());
					burnout.setMaxCost(burnout.getBaseCost());
				}
				if (added != null) {
					added.setBaseCost(0.25);
					added.setMinimumCost(added.getBaseCost());
					added.setMaxCost(added.getBaseCost());
				}
			}
		}
	}
	
	public String getColumn2Output() {
		String adders = "";
		String retval = "" + getAlias();
		if (getSelectedOption() != null)
			retval += " " + getSelectedOption().getAlias();
		double cost = getTotalValue();
		for (Adder add : getAssignedAdders()) {
			// special burnout exception
			if (add.getXMLID().equals("BURNOUT"))
				retval += ", " + add.getAlias();
			else if (add.getXMLID().equals("JAMMED"))
				retval += ", " + add.getAlias();
			else {
				if (adders.length() > 0)
					adders += ", ";
				adders += add.getAlias() + " (" + getFraction(add.getBaseCost()) + ")";
				cost -= add.getBaseCost();
			}
		}
		
		if (getInput() != null && getInput().trim().length() > 0) {
			if (retval.trim().length() > 0)
				retval += ":  ";
			retval += getInput();
		}
		
		for (Modifier lim : getAssignedModifiers()) {
			retval += ", " + lim.getAlias();
		}
		
		retval += " (";
		if (getComments().trim().length() > 0)
			retval += getComments() + "; ";
		
		retval += getFraction(cost) + ")";
		if (adders.trim().length() > 0) {
			if (retval.trim().length() > 0)
				retval += ", ";
			retval += adders;
		}
		return retval;
	}
	/**
	 * Returning true asks for the BURNOUT cost to be recomputed whenever the selected option
	 * changes.
	 */
	public boolean refreshAddersOnUpdate() {
		return true;
	}
}
