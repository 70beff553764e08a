/*
 * Formats the Restrainable modifier for display, putting adder aliases, comments and cost together
 * in one parenthesised group.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;

import org.jdom.Element;

public class Restrainable extends Modifier 
{
	private static String xmlID = "RESTRAINABLE";
	
	public Restrainable(Element element)
	{
		super(element, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		// retval first gathers the adder aliases, such as "A, B". It is then replaced by the full
		// label "Alias:  input, sub-modifiers (A, B; comments; cost)", with the adder, input and
		// comment parts left out when empty.
		String retval = "";
		
		String localString = ""+getAlias();
		double averageCost = getTotalValue();
		for (Adder adder : getAssignedAdders())
		{
			if (retval.length()>0)
				retval += ", ";
			retval += adder.getAlias();
		}
		
		if (getInput() != null && getInput().trim().length()>0)
		{
			if (localString.trim().length()>0)
				localString += ":  ";
			localString += getInput();
		}
		
		for (Modifier modifier : getAssignedModifiers())
			localString += ", "+modifier.getAlias();				
		
		localString += " (";  
		
		if (retval.trim().length() > 0)
			localString += retval + "; ";
		if (getComments().trim().length() > 0)
			localString += getComments() + "; ";  
		localString += getFraction(averageCost) + ")";
		
		retval = localString;
		
		return retval;
	}

	
}
