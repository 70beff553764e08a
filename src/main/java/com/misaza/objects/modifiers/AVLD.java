/*
 * Models the AVLD modifier, whose cost depends on whether the parent's AVLD defense is the
 * standard one. isStandardDefense drives both getBaseCost and getAvailableAdders: with a standard
 * defense the modifier costs the XML base cost and offers a "Defense is Extraordinarily Common"
 * adder, and choosing that adder switches the cost to nonStandardCost. The min and max cost both
 * follow getBaseCost, so the value is fixed once the defense and adder are known.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class AVLD extends Modifier {
	private static String xmlID = "AVLD";
	/**
	 * Cost used for non-standard defenses or when COMMONDEFENSE is assigned; init may replace it
	 * from the NONSTANDARDDEFENSE XML value.
	 */
	private double nonStandardCost = 0.75;
	/**
	 * Built in code rather than read from XML; it has base cost 0, so assigning it changes the
	 * total only through getBaseCost.
	 */
	private Adder commonDefense = new Adder();

	public AVLD(Element modifier) {
		super(modifier, xmlID);
		
		// custom support for Common Defense
		commonDefense.setFixedValue(true);
		commonDefense.setXMLID("COMMONDEFENSE");
		commonDefense.setSelectable(true);
		commonDefense.setDisplayInString(false);
		commonDefense.setDisplay("Defense is Extraordinarily Common");
		commonDefense.setBaseCost(0);
		commonDefense.setExclusive(true);
	}

	public double getBaseCost() {
		if (isStandardDefense()) {
			// Assigning COMMONDEFENSE makes even a standard defense use nonStandardCost.
			if (findObjectByID(getAssignedAdders(), "COMMONDEFENSE") == null)
				return baseCost;
		}
		return nonStandardCost;
	}
	
	public ArrayList<Adder> getAvailableAdders(){
		// The clone means adding commonDefense below leaves the list returned by the superclass
		// unchanged.
		ArrayList<Adder> add = (ArrayList<Adder>)super.getAvailableAdders().clone();
		
		if (isStandardDefense()) {
			// If the adder is already assigned, the assigned instance is offered instead, so the
			// selection matches what is on the modifier.
			if (findObjectByID(getAssignedAdders(), "COMMONDEFENSE") == null)
				add.add(commonDefense);
			else
				add.add((Adder)findObjectByID(getAssignedAdders(), "COMMONDEFENSE"));
		}
		
		return add;
	}
	
	/**
	 * A null parent or a NakedModifier parent counts as standard, so those cases get the standard
	 * cost and the COMMONDEFENSE option.
	 */
	private boolean isStandardDefense() {
		if ((parent == null) ||
		parent.getDefense("AVLD").equals("NORMAL") ||
		(parent instanceof NakedModifier))
			return true;
		return false;
	}
	
	public String getColumn2Output() {
		String adders = "";
		String retval = "" + getAlias();
		double cost = getTotalValue();
		for (Adder add : getAssignedAdders()) {
			if (add.displayInString()) {
				if (adders.length() > 0)
					adders += ", ";
				adders += add.getAlias() + " (" + getFraction(add.getBaseCost()) + ")";
			}
			// Every assigned adder's cost is subtracted, even hidden ones, so the bracketed figure
			// is the modifier's own value; total 1.25 with a 0.25 adder gives 1.
			cost -= add.getBaseCost();
		}
		
		for (Modifier lim : getAssignedModifiers()) {
			retval += ", " + lim.getAlias();
		}
		
		retval += " (";
		if (getInput() != null && getInput().trim().length() > 0)
			retval += getInput() + "; ";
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
	public double getMaxCost() {
		return getBaseCost();
	}
	public double getMinimumCost() {
		return getBaseCost();
	}
	public String included(GenericObject parent) {
		// first make sure the powers function can use
		// this type of Adder
		String includable = super.included(parent);
		// Any refusal from the base check is returned unless forceAllow is set.
		if (includable.trim().length() > 0)
			return includable;
		if (forceAllow())
			return includable;
		
		// Modifiers act on their own powers...
		if (parent instanceof NakedModifier) {
			return "";
		}
		
		if ((parent.getTarget().equals("SELFONLY") || parent.getTarget().equals("N/A"))) {
			return getDisplay() + " can only be applied to abilities which affect others.";
		}
		
		// Uses the parent's general defense, unlike isStandardDefense, which asks specifically for
		// its AVLD defense.
		if (parent.getDefense().equals("NONE"))
			return getDisplay() + " can only be applied to abilities which act against one of the standard Defense types (Normal, Power, Flash, Mental).";
		
		return "";
	}
	
	protected void init(Element modifier) {
		super.init(modifier);
		// Clears the inherited availableCheck flag after the base init has run.
		availableCheck = false;
		
		String temp = XMLUtility.getValue(modifier, "NONSTANDARDDEFENSE");
		if (temp != null && temp.trim().length() > 0) {
			try {
				nonStandardCost = Double.parseDouble(temp);
			} catch (Exception e) {
				// A NONSTANDARDDEFENSE value that does not parse as a number falls back to 0.75.
				nonStandardCost = 0.75;
			}
		}
	}
}
