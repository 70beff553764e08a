/*
 * Gives Hole In The Middle its own display line outside 6E templates and limits it to abilities
 * that affect an area. In this format the input text goes inside the parentheses rather than after
 * the name. Adder costs are taken off the total and the adders are listed after the closing
 * parenthesis with their own costs.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.Iterator;

import org.jdom.Element;

public class HoleInTheMiddle extends Modifier
{
	private static String _XMLID = "HOLEINTHEMIDDLE";

	public HoleInTheMiddle(Element e) { super(e, _XMLID); }

	//6E uses the default output
	public String getColumn2Output()
	{
		// Under a 6E template the superclass format is used unchanged.
		if(HeroDesigner.getActiveTemplate().is6E())
			return super.getColumn2Output();
		String adderString = "";
		String nameString = ""+getAlias();
		double baseV = getTotalValue();
		for(Iterator<Adder> ai=getAssignedAdders().iterator(); ai.hasNext();)
		{
			Adder a = ai.next();
			if(adderString.length()>0)
				adderString += ", ";
			adderString += a.getAlias() + " (" + getFraction(a.getBaseCost()) + ")";
			baseV -= a.getBaseCost();
		}
		for(Iterator<Modifier> mi=getAssignedModifiers().iterator(); mi.hasNext();)
			nameString += ", " + mi.next().getAlias();
		nameString+=" (";
		if(getInput()!=null && getInput().trim().length()>0)
		{
			nameString+=getInput();
			nameString+="; ";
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
		if(r.trim().length()>0)
			return r;
		if(forceAllow())
			return r;
		// An object passes only when its target is exactly HEX; superclass messages and forceAllow
		// are checked first.
		if(!g.getTarget().equals("HEX"))
			return getDisplay() + " can only be applied to abilities which affect an area.";
		return "";
	}
}
