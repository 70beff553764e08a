/*
 * Defines the Limited Arc Of Fire modifier. It formats a summary in the same nested-parenthesis
 * style and only attaches to abilities aimed at others. Here the alias can be left out through
 * showOptionOnly, and the option shows only when it is flagged for display.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class LimitedArcOfFire extends Modifier {
    private static String xmlID = "LIMITEDARCOFFIRE";

	public LimitedArcOfFire(Element XMLSource){
		super(XMLSource,xmlID);
	}
	/* (non-Javadoc)
	 * @see com.misaza.objects.Adder#getColumn2Output()
	 */
	public String getColumn2Output() {
		String displayInfo="";
		String outputString = "";
		// With showOptionOnly set, the output starts from the input text alone, so helpString may
		// begin empty.
		if (!showOptionOnly) outputString = outputString +getAlias();
		double baseCost = getTotalValue();
		if (getInput()!=null && getInput().trim().length()>0) {
			if (outputString.trim().length()>0)
				outputString = outputString+" ";
			outputString = outputString+getInput();
		}
		String helpString = outputString.trim();
		for (Modifier attachedMod:getAssignedModifiers()) {
			helpString = helpString+", "+attachedMod.getAlias();
		}
		
		//Check if new parentheses needed
		int parentheses = 0;
		int counter = 0;
		// Counts unmatched "(". A positive count means the alias or modifiers left a group open,
		// so the details join it with "; " and that group is closed at the end.
		while (helpString.indexOf("(",counter)>=0) {
			parentheses++;
			counter = helpString.indexOf("(",counter)+1;
		}
		counter = 0;
		while (helpString.indexOf(")",counter)>=0) {
			parentheses--;
			counter = helpString.indexOf(")",counter)+1;
		}
		//Open a new parenthesis unless one is still open
		if (parentheses <= 0) {
			helpString = helpString + " (";
		} else {
			helpString = helpString + "; ";
		}


		// The option appears only if it allows display in the string and has a non-blank alias.
		if (getSelectedOption()!=null && getSelectedOption().displayInString()) {
			if (getSelectedOption().getAlias().trim().length()>0) {
				helpString = helpString + getSelectedOption().getAlias();
				helpString = helpString + "; ";
			}
		}
		
		for (Adder attachedAdder:getAssignedAdders()) {
			if (attachedAdder.isSelected()) {
				if (attachedAdder.getColumn2Output().trim().length()>0) {
					helpString = helpString+attachedAdder.getColumn2Output().trim()+"; ";
				}
			}
		}
		if (getComments().trim().length()>0)
			helpString = helpString+getComments()+"; ";
		// Bounds apply only when maxSet or minSet is true. The min check runs last, so it takes
		// precedence.
		if (baseCost>maxCost && maxSet) {
			baseCost = maxCost;
		}
				
		if (baseCost<minimumCost && minSet) {
			baseCost = minimumCost;
		}

		helpString = helpString+getFraction(baseCost)+")";
		
		// Subtracts the group just closed. For example, a starting count of 1 becomes 0 and no
		// extra ")" is added.
		parentheses--;
		//Need to finish parentheses
		while (parentheses>0) {
			helpString = helpString + ")";
			parentheses--;
		}
		
		outputString = helpString;
		if (displayInfo.trim().length()>0) {
			if (outputString.trim().length()>0)
				outputString = outputString + ", ";
			outputString = outputString + displayInfo;
		}
		
		return outputString;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.Adder#included(com.misaza.objects.GenericObject)
	 */
	public String included(GenericObject owner) {
		String result = super.included(owner);
		if (result.trim().length()>0) return result;
		if (forceAllow()) return result;
		// Owners targeting SELFONLY or N/A are refused; any other target passes.
		if (owner.getTarget().equals("SELFONLY") || owner.getTarget().equals("N/A")) {
			result = getDisplay()+" may only be applied to abilities which are targeted on others.";
		} else {
			result = "";
		}
		return result;
	}
	
}
