/*
 * Modifier with XML ID "NND" that builds its own summary line and limits which powers may carry
 * it. getColumn2Output joins the alias and the aliases of nested modifiers, then a bracketed group
 * of input, selected option, comments and cost, and after that each adder with its own cost.
 * included runs the base check first and honours forceAllow. It then refuses powers that target
 * only the user or "N/A", powers with no defense type, and powers that already carry PENETRATING.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class NND extends Modifier {
	private static String xmlID = "NND";
	
	public NND(Element jdomData) {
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
			// Each adder's base cost is taken out of points, so the bracket shows only the
			// modifier's own share. A total of 1 with one adder of 0.25 prints the fraction for
			// 0.75.
			adders += current.getAlias()+" ("+getFraction(current.getBaseCost())+")";
			points -= current.getBaseCost();
		}
		for (Modifier current : getAssignedModifiers()) {
			output += ", "+current.getAlias();
		}		
		output += " (";
		if (getInput()!=null && getInput().trim().length()>0) {
			output += getInput()+"; ";
		}		
		if (getSelectedOption()!=null && getSelectedOption().getAlias().trim().length()>0) {
			output += getSelectedOption().getAlias()+"; ";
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
		if (power.getTarget().equals("SELFONLY") || power.getTarget().equals("N/A")) {
			return getDisplay()+" can only be applied to abilities which affect others.";
		}
		if (power.getDefense().equals("NONE")) {
			return getDisplay()+" can only be applied to abilities which act against one of the standard Defense types (Normal, Power, Flash, Mental).";
		}
		if (GenericObject.findObjectByID(power.getAssignedModifiers(), "PENETRATING")!=null) {
			return getDisplay()+" cannot be applied to abilities with the Penetrating Advantage.";
		}
		return errors;
	}	
}
