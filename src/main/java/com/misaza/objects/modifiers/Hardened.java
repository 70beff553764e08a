/*
 * Formats the Hardened modifier's display line and lets it attach to any Entangle. Each adder is
 * listed after the closing parenthesis with its own cost. That cost is taken off the total, so the
 * bracketed fraction shows only the modifier's own share.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Entangle;

import java.util.Iterator;

import org.jdom.Element;

//hardened is always allowed on entangle

public class Hardened extends Modifier
{
	private static String _XMLID = "HARDENED";

	public Hardened(Element e) { super(e, _XMLID); }

	public String getColumn2Output()
	{
		String adderString = "";
		String nameString = ""+getAlias();
		double baseV = getTotalValue();
		for(Iterator<Adder> ai=getAssignedAdders().iterator(); ai.hasNext();)
		{
			Adder a = ai.next();
			if(adderString.length()>0)
				adderString += ", ";
			adderString += a.getAlias() + " (" + getFraction(a.getBaseCost()) + ")";
			// Example: a total of 0.5 with one adder costing 0.25 leaves 0.25 as the bracketed
			// value, and the adder appears afterwards with its 0.25.
			baseV -= a.getBaseCost();
		}
		if(getInput()!=null && getInput().trim().length()>0)
		{
			if(nameString.trim().length()>0)
				nameString+=":  ";
			nameString += getInput();
		}
		for(Iterator<Modifier> mi=getAssignedModifiers().iterator(); mi.hasNext();)
			nameString += ", " + mi.next().getAlias();
		nameString+=" (";
		if(getSelectedOption()!=null)
		{
			nameString+=getSelectedOption().getAlias();
			nameString+="; ";
		}
		// A level count such as "x2" is shown only when there is more than one level.
		if(getLevels()>1)
		{
			nameString+= "x"+getLevels() +"; ";
		}
		if(getComments().trim().length()>0)
		{
			nameString += getComments();
			nameString += "; ";
		}
		nameString += getFraction(baseV)+")";
		if(adderString.trim().length()>0)
		{
			if(nameString.trim().length()>0)
				nameString+=", ";
			nameString+=adderString;
		}
		return nameString;
	}

	public String included(GenericObject g)
	{
		String r = super.included(g);
		// Entangle is accepted even when the superclass returned a rejection message.
		if(g instanceof Entangle) return "";
		if(forceAllow())
			return r;
		return r;
	}
}
