/*
 * Variable Effect modifier whose summary begins with the selected option's alias rather than the
 * modifier's own alias. Each adder is listed with its own base cost, and the main value is shown
 * net of those costs.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;

import org.jdom.Element;

public class VariableEffect extends Modifier
{
	private static String xmlID = "VARIABLEEFFECT";
	
	public VariableEffect(Element input)
	{
		super(input, xmlID);
	}
	
	public String getColumn2Output()
	{
		String adderString = "";
		String string = "";

		if (getSelectedOption() != null)
			string += getSelectedOption().getAlias();
		
		double v = this.getTotalValue();
		
		for (Adder adder: getAssignedAdders())
		{
			if (adderString.length() > 0)
			{
				adderString = adderString + ", ";
			}
				
			adderString += adder.getColumn2Output() + " (" + getFraction(adder.getBaseCost()) + ")";
			// Because each adder's cost is shown beside it, it is removed from the main figure.
			// For example, a total of 1 with one adder costing 0.5 shows 0.5.
			v -= adder.getBaseCost();
		}

		if (getInput() != null && getInput().trim().length() > 0)
		{
			if (string.trim().length() > 0)
				string = string + " ";
			string = string + getInput();
		}
		
		for (Modifier modifier: getAssignedModifiers())
		{
			string = string + ", " + modifier.getAlias();
		}
		
		int position = 0;
		int count1 = 0;
		
		// First count open parenthesis
		while (string.indexOf("(", position) >= 0)
		{
			position = string.indexOf("(", position) + 1;
			count1++;
		}
		
		// Next count closed parenthesis
		position = 0;
		while (string.indexOf(")", position) >= 0)
		{
			position = string.indexOf(")", position) + 1;
			count1--;
		}

		
		if (count1 <= 0)
			string = string + " (";
		else
			string = string + "; ";

		
		if (getComments().trim().length() > 0)
			string = string + getComments() + "; ";
		
		string = string + getFraction(v) + ")";
		
		// The ")" added above closes one open group, and each remaining unclosed "(" from the
		// input gets its own ")". For example, input "(a (b" gives count1 2, so "; ", the value,
		// ")" and one more ")".
		count1--;
		while (count1 > 0)
		{
			string = string + ")";
			count1--;
		}
		

		// The adder list goes after all parentheses are closed, so its own parentheses never
		// affect the count.
		if (adderString.trim().length() > 0)
		{
			if (string.trim().length() > 0)
				string = string + ", ";
			string = string + adderString;
		}
		
		
		return string;
	}

}
