/*
 * Limitation with XML ID "ONLYONAPPROPRIATETERRAIN" that adds only its own summary line. That line
 * folds required adders into the bracketed group and merges with any group that the alias or input
 * left open.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;

import org.jdom.Element;

public class OnlyOnAppropriateTerrain extends Modifier {
	private static String xmlID = "ONLYONAPPROPRIATETERRAIN";
	
	public OnlyOnAppropriateTerrain(Element jdomData) {
		super(jdomData,xmlID);	
	}
	public boolean isLimitation() {
		return true;
	}
	
	/**
	 * Required adders are written inside the parentheses with their own display turned off, their
	 * cost kept in the value shown; other adders are listed after the group, their cost taken out
	 * of it.
	 */
	public String getColumn2Output() {
		String adders = "";
		String output = getAlias();		

		double points = getTotalValue();		
		for (Adder current : getAssignedAdders()) {
			if (current.isRequired()) {
				current.setDisplayInString(false);
			}
			else {
				if (adders.length()>0) {
					adders += ", ";
				}
				adders += current.getColumn2Output()+" ("+getFraction(current.getBaseCost())+")";
				points -= current.getBaseCost();
			}
		}
		if (getSelectedOption()!=null) {
			output+=" "+getSelectedOption().getAlias();
		}
		if (getInput()!=null && getInput().trim().length()>0) {
			if (output.trim().length()>0) {
				output += " ";
			}
			output += getInput();
		}
		for (Modifier current : getAssignedModifiers()) {
			output += ", "+current.getAlias();
		}		
		
		// depth counts '(' minus ')' in the text so far. If a group is still open, details
		// continue after "; " inside it, and after the final ')' the loop closes the rest. "Sand
		// (dunes" gives depth 1, which one ')' closes. Depth 0 opens " (" and its ')' leaves -1,
		// so nothing is added. Depth 2 gets one extra ')'.
		int depth = 0;
		int start = 0;
		while (output.indexOf("(", start)>=0) {
			depth++;
			start = output.indexOf("(",start)+1;
		}
		start = 0;		
		while (output.indexOf(")", start)>=0) {
			depth--;
			start = output.indexOf(")",start)+1;
		}		
			
		if (depth<=0) {
			output += " (";
		}
		else {
			output += "; ";
		}

		for (Adder current : getAssignedAdders()) {
			if (current.isRequired()) {
				current.setDisplayInString(false);
				output+=current.getColumn2Output()+"; ";
			}
		}		
		
		if (getComments().trim().length()>0) {
			output += getComments()+"; ";
		}
		// The shown cost is clamped to maxCost and minimumCost only when the matching flag is set.
		if (points>maxCost && maxSet) {
			points=maxCost;
		}
		if (points<minimumCost && minSet) {
			points = minimumCost;
		}		
		
		output += getFraction(points)+")";
		depth--;
		while (depth>0) {
			output+=")";
			depth--;
		}
		if (adders.trim().length()>0) {
			if (output.trim().length()>0) {
				output += ", "; 
			}
			output+=adders;
		}
		
		return output;
	}		
}
