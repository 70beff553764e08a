/*
 * Modifier with XML ID "PENETRATING" with its own summary line and placement rules.
 * getColumn2Output shows the alias, any input after a colon and nested modifier aliases. It then
 * adds a bracket with a multiplier for extra levels, the option, comments and the cost net of
 * adders, and lists the adders after it. included accepts Strength outright and refuses
 * DEFENSE-type powers, "SELFONLY" or "N/A" targets, and powers already carrying NND, which refuses
 * PENETRATING in turn.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Strength;

import org.jdom.Element;

public class Penetrating extends Modifier {
	private static String xmlID = "PENETRATING";
	
	public Penetrating(Element jdomData) {
		super(jdomData,xmlID);	
	}
	
	public String getColumn2Output() {
		String adders = "";
		String output = ""+getAlias();
		double points = getTotalValue();

		for (Adder current : getAssignedAdders()) {
			if (adders.length()>0) {
				adders += ", ";
			}
			adders += current.getAlias()+" ("+getFraction(current.getBaseCost())+")";
			points -= current.getBaseCost();
		}

		if (getInput()!=null && getInput().trim().length()>0) {
			if (output.trim().length()>0) {
				output += ":  ";
			}
			output += getInput();
		}
		for (Modifier current : getAssignedModifiers()) {
			output += ", "+current.getAlias();
		}		
		output += " (";
		// Only levels above 1 print, so 3 levels add "x3; " and a single level adds nothing.
		if (getLevels()>1) {
			output+="x"+getLevels()+"; ";
		}
		if (getSelectedOption()!=null) {
			output += getSelectedOption().getAlias();
			output += "; ";
		}
		if (getComments().trim().length()>0) {
			output += getComments()+"; ";
		}
		output += getFraction(points)+")";

		if (adders.trim().length()>0) {
			if (output.trim().length()>0) {
				output += ", "; 
			}
			output+=adders;
		}
		return output;
	}			
	
	public String included(GenericObject power) {
		String errors = super.included(power);
			
		if (errors.trim().length()>0) {
			return errors;
		}
		if (forceAllow()) {
			return errors;
		}
		// Strength returns before the later checks, so a Strength power is never refused for its
		// target or an NND modifier.
		if (power instanceof Strength) {
			return "";
		}
		if (power.getTypes().contains("DEFENSE")) {
			return getDisplay()+" cannot be applied to Defense Powers.";
		}
		if (power.getTarget().equals("SELFONLY") || power.getTarget().equals("N/A")) {
			return getDisplay()+" can only be applied to abilities which require an Attack Roll.";
		}
		if (GenericObject.findObjectByID(power.getAssignedModifiers(), "NND")!=null) {
			return getDisplay()+" cannot be applied to No Normal Defense Attacks.";
		}
		return "";
	}	
}
