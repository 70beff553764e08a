package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;

import org.jdom.Element;

public class Feedback extends Modifier 
{
	private static String xmlID = "FEEDBACK";

	public Feedback(Element eModifier) 
	{
		super(eModifier, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		//The column2 of this Modifier is in the following format:  
		//	"Modifier.name Input, {assigned Modifiers} (Selected.name; {for each required Adder: Adder.output; } comments; valueString), {for each other Adder: Adder.output (Adder.valueString)}"  
		//	The 'valueString' is the value of this Modifier by itself, e.g. "+1/4".
		String attackString = "";
		String returnString = "" + this.getAlias();
		double cost=this.getTotalValue();

		//List the optional Adders separately and take their cost out of this Modifier's value
		for(Adder a : this.getAssignedAdders())
		{
			// Required Adders stay inside the paren with their value counted in. Optional ones go
			// after it, with their base cost taken out of the figure.
			if(a.isRequired())
			{
				a.setDisplayInString(false);
			}
			else
			{
				if(attackString.length()>0)
					attackString+=", ";
				attackString+=a.getColumn2Output()+ " ("+this.getFraction(a.getBaseCost())+")";
				cost-=a.getBaseCost();
			}
		}

		//If the Input is available for this modifier, add it after the name
		if(this.getInput()!=null && this.getInput().trim().length()>0)
		{ 				
			if(returnString.trim().length()>0)
				returnString+=" ";				
			returnString+=this.getInput();					
		}						
		for(Modifier m : this.getAssignedModifiers())
		{
			returnString+=", "+m.getAlias();
		}
		// No option paren is opened before this. Unless the alias, input or Modifier names hold
		// parens, the count is 0 and a new paren is opened.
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

		//Add the selected option as its own field
		if(this.getSelectedOption()!=null)
		{
			returnString+=this.getSelectedOption().getAlias()+"; ";
		}

		//Add the output of all required adders; their costs are already in the figure
		for(Adder a : this.getAssignedAdders())
		{
			if(a.isRequired())
			{
				// Display is switched off before the Adder's column output is read.
				a.setDisplayInString(false);
				returnString+=a.getColumn2Output()+"; ";
			}
		}

		//Add any comments as their own fields
		if(this.getComments().trim().length()>0)
			returnString+=this.getComments()+"; ";

		//cap points off at the max cost if applicable
		if(cost > maxCost && maxSet)
			cost = maxCost;
		if(cost < minimumCost && minSet)
			cost = minimumCost;
		returnString+=getFraction(cost)+")";

		//close out any remaining open parens
		for(int i=numExtra-1;i>0;i--)		  			  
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
	
	/**
	 * This is always a Limitation, whatever its value.
	 */
	@Override public boolean isLimitation() {return true;}
}
