package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Healing;

import org.jdom.Element;

/**
 *A Modifier which changes the rate at which the effects of an ability return or fade.
 */
public class DelayedReturnRate extends Modifier 
{
	private static String xmlID = "DELAYEDRETURNRATE";

	public DelayedReturnRate(Element eModifier) 
	{
		super(eModifier, xmlID);
	}

	
	@Override
	public String getColumn2Output()
	{
		//The column2 of this Modifier is in the following format:  
		//	"Modifier.name (Selected.name Input, {assigned Modifiers}; comments; valueString), {for each Adder: Adder.output (Adder.valueString)}"  
		//	The 'valueString' is the value of this Modifier by itself, e.g. "+1/4".
		String attackString = "";
		String returnString = "" + getAlias();
		double cost=getTotalValue();

		//List the Adders separately and take their cost out of this Modifier's value
		for(Adder a : getAssignedAdders())
		{
			if(attackString.length()>0)
				attackString+=", ";
			attackString+=a.getColumn2Output()+ " ("+getFraction(a.getBaseCost())+")";
			// Adders are listed after the closing paren with their own value, so their base cost
			// is taken out of the figure shown inside it.
			cost-=a.getBaseCost();
		}

		if(getSelectedOption() != null)
			returnString+=" ("+getSelectedOption().getAlias();
		else
			returnString+=" (";
		
		//If the Input is available for this modifier, add it after the option
		if(getInput()!=null && getInput().trim().length()>0)
		{ 				
			if(returnString.trim().length()>0)
				returnString+=" ";				
			returnString+=getInput();					
		}						
		for(Modifier m : getAssignedModifiers())
		{
			returnString+=", "+m.getAlias();
		}

		// This is the net count of unclosed parens. The option step always opens one, so it is at
		// least 1 unless the alias, the input or the assigned Modifier names carry parens of their
		// own.
		int numExtra=0;
		//count the parens which are still open
		for(int i=0;returnString.indexOf("(", i)>=0;i=returnString.indexOf("(", i)+1)
			numExtra+=1; 		
		for(int i=0;returnString.indexOf(")", i)>=0;i=returnString.indexOf(")",i)+1)
			numExtra-=1;

		if(numExtra<=0)
			returnString+=" (";
		else
			returnString+="; ";

		//Add any comments as their own fields
		if(getComments().trim().length()>0)
			returnString+=getComments()+"; ";

		returnString+=getFraction(cost)+")";

		//close out any remaining open parens
		numExtra-=1;
		for(int i=numExtra;i>0;i--)		  			  
			returnString+=")";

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
		
		// This check is reached only when the base check passed and no override is set.
		if(o instanceof Healing)
			return o.getDisplay() + " has no return/fade rate (its effects are permanent).";
		else
			return "";	
	}
}
