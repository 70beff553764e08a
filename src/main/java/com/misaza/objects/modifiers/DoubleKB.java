package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 *Increases the Knockback done by an ability.
 */
public class DoubleKB extends Modifier 
{
	private static String xmlID = "DOUBLEKB";

	public DoubleKB(Element eModifier) 
	{
		super(eModifier, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		//The column2 of this Modifier is in the following format:  
		//	"Modifier.name:  Input, {assigned Modifiers} (comments; valueString), {for each Adder: Adder.name (Adder.valueString)}"  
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
			// The figure in the paren excludes Adder costs, which appear after it with their own
			// values.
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

		// There is no option or level field here, so the paren holds only comments and the value.
		returnString+=" (";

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
	public String included(GenericObject o)
	{
		String superRejects = super.included(o);
		if(superRejects.trim().length() > 0)
			return superRejects;
		if(forceAllow())
			return superRejects;
		
		// Only a Knockback-doing ability passes, and the selected multiple plays no part in this
		// check.
		if(!o.doesKnockback())
			return getDisplay()+" can only be applied to abilities which do Knockback.";
		else
			return "";
	}	

	@Override
	public void setSelectedOption(Adder selected)
	{
		// The base class stores the selection first. Only ONEANDAHALFTIMES then renames the alias,
		// and other options or null leave the current alias unchanged.
		super.setSelectedOption(selected);
		if(selected!=null && selected.getXMLID().equals("ONEANDAHALFTIMES"))
			this.setAlias("Does x1 1/2 Knockback");			
	}

}
