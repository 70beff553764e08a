/*
 * Defines the Increased Endurance modifier. Its cost is halved when the parent power carries a
 * COSTSENDONLYTOACTIVATE modifier, its summary line nests its details inside parentheses, and it
 * checks whether it may attach to an ability. getColumn2Output gets the cost from getTotalValue
 * and then clamps it to the modifier's max and min. included adds its own rules after the
 * superclass check.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;

import org.jdom.Element;

public class IncreasedEND extends Modifier {
    private static String xmlID = "INCREASEDEND";

	public IncreasedEND(Element XMLSource){
		super(XMLSource,xmlID);
	}
	/* (non-Javadoc)
	 * @see com.misaza.objects.Adder#getColumn2Output()
	 */
	public String getColumn2Output() {
		String displayInfo="";
		String outputString = ""+getAlias();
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
		
		//Display Parentheses
		if (getSelectedOption()!=null) {
			// The option always opens a parenthesis, so the count below is at least one. The
			// details then continue after "; " instead of opening a second group.
			helpString = helpString + " ("+getSelectedOption().getAlias();
		}
		//Check if new parentheses needed
		int parentheses = 0;
		int counter = 0;
		// Counts "(" minus ")" in the text so far. For example, "Alias (Opt" gives 1, while an
		// alias with balanced parentheses gives 0.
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
		
		for (Adder attachedAdder:getAssignedAdders()) {
			if (attachedAdder.isSelected()) {
				if (attachedAdder.getColumn2Output().trim().length()>0) {
					helpString = helpString+attachedAdder.getColumn2Output().trim()+"; ";
				}
			}
		}
		if (getComments().trim().length()>0)
			helpString = helpString+getComments()+"; ";
		
		// Each bound clamps only when its flag is set. The min check runs last, so if minimumCost
		// exceeds maxCost the minimum wins.
		if (baseCost>maxCost && maxSet) {
			baseCost = maxCost;
		}
				
		if (baseCost<minimumCost && minSet) {
			baseCost = minimumCost;
		}

		helpString = helpString+getFraction(baseCost)+")";
		
		// The ")" just written closes one open group, and each group still open is then closed.
		// For example, a count of 2 appends one extra ")".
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
	 * @see com.misaza.objects.Adder#getTotalValue()
	 */
	public double getTotalValue() {
		double totalValue = super.getTotalValue();
		if (getProgenitor()!=null) {
			// The halving depends on the parent power's modifiers: a value of 1 becomes 0.5 when
			// COSTSENDONLYTOACTIVATE is assigned there. Without a progenitor, the superclass value
			// is returned unchanged.
			GenericObject activateEffect = GenericObject.findObjectByID(getProgenitor().getAssignedModifiers(), "COSTSENDONLYTOACTIVATE");
			if (activateEffect!=null) {
				totalValue = totalValue/2;
			}
		}
		return totalValue;
	}

	
	public String included(GenericObject owner) {
		String result = super.included(owner);
		// A non-empty superclass message is returned first. forceAllow skips every rule below and
		// returns the empty result.
		if (result.trim().length()>0) return result;
		if (forceAllow()) return result;
		if (GenericObject.findObjectByID(owner.getAssignedModifiers(), "REDUCEDEND")!=null) {
			result = getDisplay()+" cannot be assigned to an ability with Reduced Endurance.";
		} else if (owner instanceof List) {
			result = "";
		} else if (owner.getEndUsage() == 0) {
			result = getDisplay()+" cannot be applied to an ability which does not cost END.";
		} else {
			result = "";
		}
		return result;
	}
	
}
