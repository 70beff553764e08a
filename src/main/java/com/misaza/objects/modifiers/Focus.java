/*
 * Builds the display text for a Focus modifier. getColumn2Output walks the assigned adders once
 * and sends mobility, breakability and expendability choices to the name. It gathers the aliases
 * of all other adders into a comma list. It then joins name, input, those qualifiers and the
 * aliases of assigned modifiers, and closes with a bracketed tail of alias, expendability option,
 * comments, other adders and the value as a fraction.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;

import java.util.Iterator;

import org.jdom.Element;

public class Focus extends Modifier
{
	private static String _XMLID = "FOCUS";

	public Focus(Element e) { super(e, _XMLID); }

	public String getColumn2Output()
	{
		String adderString = "";
		String nameString = ""+getAlias();
		// A chosen option's alias replaces the modifier's own alias as the leading text.
		if(getSelectedOption()!=null)
			nameString = getSelectedOption().getAlias();
		String mobility = "";
		String breakablity = "";
		String expendability = "";
		String realExpendability = "";
		// Adder costs are not taken off here, so the fraction shows the full total value.
		double baseV = getTotalValue();
		for(Iterator<Adder> ai=getAssignedAdders().iterator(); ai.hasNext();)
		{
			Adder a = ai.next();
			if(a.getXMLID().equals("MOBILITY") && a.getSelectedOption()!=null)
				mobility = a.getSelectedOption().getAlias();
			else if(a.getXMLID().equals("BREAKABILITY") && a.getSelectedOption()!=null)
				breakablity = a.getSelectedOption().getAlias();
			else if(a.getXMLID().equals("EXPENDABILITY"))
			{
				// Expendability adds the fixed word "Expendable" even when no option is chosen;
				// the option's alias, if any, goes inside the parentheses instead.
				expendability = "Expendable";
				if(a.getSelectedOption()!=null)
					realExpendability = a.getSelectedOption().getAlias();
			}
			else
			{
				if(adderString.length()>0)
					adderString += ", ";
				adderString += a.getAlias();
			}
		}
		if(getInput()!=null && getInput().trim().length()>0)
		{
			if(nameString.trim().length()>0)
				nameString+=":  ";
			nameString += getInput();
		}
		// Each append-then-trim stops an empty qualifier from leaving a stray space, e.g. "Gun"
		// plus " " with no mobility trims back to "Gun".
		nameString += " "+mobility;
		nameString = nameString.trim();
		nameString += " "+breakablity;
		nameString = nameString.trim();
		nameString += " "+expendability;
		nameString = nameString.trim();
		for(Iterator<Modifier> mi=getAssignedModifiers().iterator(); mi.hasNext();)
			nameString += ", " + mi.next().getAlias();
		nameString+=" (";
		// The alias is repeated inside the parentheses only when it differs from the display name.
		if(!getAlias().equals(getDisplay()))
		{
			nameString+=getAlias();
			nameString+="; ";
		}
		if(realExpendability.trim().length()>0)
		{
			nameString += realExpendability;
			nameString += "; ";
		}
		if(getComments().trim().length()>0)
		{
			nameString += getComments();
			nameString += "; ";
		}
		if(adderString.trim().length()>0)
		{
			nameString+=adderString;
			nameString+="; ";
		}
		nameString+=getFraction(baseV)+")";
		return nameString;
	}

	public void setSelectedOption(Adder op)
	{
		if(getAlias()==null)
			getDisplay();
		String oldAlias = "";
		if(getSelectedOption()!=null)
		{
			oldAlias = getSelectedOption().getAlias();
			if(oldAlias==null)
				oldAlias = getSelectedOption().getDisplay();
		}
		super.setSelectedOption(op);
	}
}
