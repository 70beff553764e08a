package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

/** This class will hold the Sticky Modifier
 *
 */
public class Sticky extends Modifier {
	private static String xmlID = "STICKY";
	/** This is the constructor for Sticky
	 *
	 */
	public Sticky(Element element) {
		super(element,xmlID);
	}
	
	/**
	 * Builds the display text in this order: alias, input, the aliases of assigned modifiers, then
	 * the option, selected adders, comments and the cost fraction. The tail goes inside any
	 * parenthesis the name already left open.
	 */
	public String getColumn2Output() {
		String retval = "";
		String name = "";
		if (!showOptionOnly) {
			name = name + getAlias();
		}
		double tempValue = getTotalValue();
		// now add information about the input
		if ((getInput() != null)&&(getInput().trim().length() > 0)) {
			if (name.trim().length() > 0) name = name + " ";
			name = name + getInput();
		}
		name = name.trim();
		//now loop through assigned modifiers
		for (Modifier ml : getAssignedModifiers() ) {
			name = name + ", " + ml.getAlias();
		}
		//figure out how many ()'s are needed for the modifier
		// count how many ( are there, and subtract one for each )
		int count = 0;
		int index = 0;
		while(name.indexOf("(",index)>=0) {
			count++;
			index = name.indexOf("(",index)+1;
		}
		index = 0;
		while(name.indexOf(")",index)>=0) {
			count--;
			index = name.indexOf(")",index)+1;
		}
		if(count <= 0) {
			name = name + " (";
		} else {
			name = name + "; ";
		}
		// add the choice name if it exists
		if ((getSelectedOption() != null)&&(getSelectedOption().displayInString())&&(getSelectedOption().getAlias().trim().length() > 0)) {
			name = name + getSelectedOption().getAlias() + "; ";
		}
		// now the adders
		for (Adder a:getAssignedAdders()) {
			if ((a.isSelected())&&(a.getColumn2Output().trim().length() > 0)) {
				name = name + a.getColumn2Output().trim() + "; ";
			}
		}
		if (getComments().trim().length() > 0) {
			name = name + this.getComments() + "; ";
		}
		// check max cost and min cost of the modifier
		if ((tempValue > maxCost)&&(maxSet)) {
			tempValue = maxCost;
		}
		if ((tempValue < minimumCost)&&(minSet)) {
			tempValue = minimumCost;
		}
		name = name + getFraction(tempValue) + ")";
		//now add )'s to the modifier
		count--;
		while(count > 0) {
			name = name + ")";
			count--;
		}
		if (retval.trim().length() > 0) {
			if (name.trim().length() > 0) name = name + ", ";
			name = name + retval;
		}
		return name;
	}
	/**
	 * Returns "" when allowed, otherwise the message to show. A refusal from the superclass wins,
	 * and forceAllow() skips the target rules below.
	 */
	public String included(GenericObject o) {
		String type = super.included(o);
		if (type.trim().length() > 0) return type;
		if (forceAllow()) return type;
		
		// getTarget() must not be null here. A Mental power targeting DCV, ECV or HEX also needs a
		// BASEDONCON modifier assigned.
		if ((o.getTarget().equals("DCV"))||(o.getTarget().equals("ECV"))||(o.getTarget().equals("HEX"))) {
			if (o.getTypes().contains("MENTAL")) {
				if (GenericObject.findObjectByID(o.getAssignedModifiers(), "BASEDONCON") == null) {
					return getDisplay() + " cannot be applied to Mental Powers unless Based On CON is purchased.";
				} else {
					return "";
				}
			}
			return "";
		} else {
			return getDisplay() + " can only be applied to Powers which affect/are targeted on others.";
		}
	}
}
