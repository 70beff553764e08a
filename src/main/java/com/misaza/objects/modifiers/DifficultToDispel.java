package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class DifficultToDispel extends Modifier 
{
	private static String xmlID = "DIFFICULTTODISPEL";

	public DifficultToDispel(Element eModifier) 
	{			
		super(eModifier, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		//The column2 of this Modifier is in the following format:  
		//	"Modifier.name:  Input, {assigned Modifiers} (levelInfo; Selected.name; comments; valueString), {for each Adder: Adder.name (Adder.valueString)}"  
		//	The 'valueString' is the value of this Modifier by itself, e.g. "+1/4".
		String attackString = "";
		String returnString = "" + getAlias();
		double cost=getTotalValue();

		//List the Adders separately and take their cost out of this Modifier's value
		for(Adder a : getAssignedAdders())
		{
			if(attackString.length()>0)
				attackString+=", ";
			attackString+=a.getAlias()+ " ("+getFraction(a.getBaseCost())+")";
			// Adder values are shown separately after the paren, so they are left out of the
			// figure inside it.
			cost-=a.getBaseCost();
		}

		//If the Input is available for this modifier, add it after the name
		if(getInput()!=null && getInput().trim().length()>0)
		{ 				
			if(returnString.trim().length()>0)
				returnString+=":  ";				
			returnString+=getInput();					
		}						
		for(Modifier m : getAssignedModifiers())
		{
			returnString+=", "+m.getAlias();
		}
		
		//Build the base string
		returnString+=" (";
		
		//Display the AP
		returnString+=getLevelInfo()+"; ";
		
		if(getSelectedOption() != null)
			returnString+=getSelectedOption().getAlias()+"; ";

		//Add any comments as their own fields
		if(getComments().trim().length()>0)
			returnString+=getComments()+"; ";

		returnString+=getFraction(cost)+")";

		//Add in any standalone Adders
		if(attackString.trim().length()>0)
		{
			if(returnString.trim().length()>0)
				returnString+=", ";
			returnString+=attackString;
		}
		return returnString;
	}
	
	@Override
	public String getLevelInfo()
	{
		// Each level multiplies the Active Points by getLevelPower. Power 2 with 3 levels gives
		// 2^3 = 8, shown as "x8 Active Points", and 0 levels gives x1. The int cast drops any
		// fraction.
		int ap=(int)Math.pow(getLevelPower(), getLevels());
		return "x"+ap+" Active Points";
	}
	
	@Override 
	public String included(GenericObject o)
	{
		String superRejects = super.included(o);
		if(superRejects.trim().length() > 0)
			return superRejects;
		if(forceAllow())
			return superRejects;
		
		// getDuration() must be non-null here, and only an INHERENT duration is rejected.
		if(o.getDuration().equals("INHERENT"))
			return getDisplay()+ " cannot be applied to an Inherent ability.  Inherent abilities cannot be Dispelled.";
		else
			return "";
	}
}
