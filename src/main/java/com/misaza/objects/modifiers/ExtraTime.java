package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Regeneration;

import java.util.ArrayList;

import org.jdom.Element;

/**
 *A Modifier for abilities which take extra time to use.
 */
public class ExtraTime extends Modifier
{
	private static String xmlID = "EXTRATIME";

	public ExtraTime(Element eModifier) 
	{
		super(eModifier, xmlID);
	}

	@Override 
	public String included(GenericObject o)
	{
		String superRejects = super.included(o);
		if(superRejects.trim().length() > 0)
			return superRejects;
		if(forceAllow())
			return superRejects;
		
		if(o instanceof Regeneration)
			return getDisplay()+" cannot be applied to Regeneration.";
		else
			return "";
	}


	/**
	 *A function to remove NOOTHERACTIONS from the assigned adders if the parent is an attack power.
	 */
	@Override
	public ArrayList<Adder> getAssignedAdders()
	{
		ArrayList<Adder> adders = super.getAssignedAdders(); 

		// With no parent, or a parent not typed ATTACK, the list passes through untouched.
		if(parent!=null && parent.getTypes().contains("ATTACK"))
		{
			if(GenericObject.findObjectByID(adders, "NOOTHERACTIONS")!=null)
			{
				// Only one NOOTHERACTIONS entry is removed per call.
				adders.remove(GenericObject.findObjectByID(adders, "NOOTHERACTIONS"));
			}
			return adders;			
		}
		else
			return adders; 
	}
	
	/**
	 *A function to remove NOOTHERACTIONS from the available adders if the parent is an attack power.
	 */
	@Override
	public ArrayList<Adder> getAvailableAdders()
	{
		// A clone is filtered, so removal never touches the list the base class returned.
		ArrayList<Adder> adders = (ArrayList<Adder>)super.getAvailableAdders().clone(); 

		if(parent!=null && parent.getTypes().contains("ATTACK"))
		{
			if(GenericObject.findObjectByID(adders, "NOOTHERACTIONS")!=null)
				adders.remove(GenericObject.findObjectByID(adders, "NOOTHERACTIONS"));
			return adders;			
		}
		else
			return adders; 
	}


	@Override
	public String getColumn2Output()
	{
		//The column2 of this Modifier is in the following format:  
		//	"Modifier.name (Selected.name Input, {assigned Modifiers}, {for each selected Adder: Adder.output}, comments; valueString)"  
		//	The 'valueString' is the value of this Modifier by itself, e.g. "+1/4".
		String attackString = "";
		String returnString = "" + this.getAlias();
		double cost=this.getTotalValue();

		// With no option, no paren is opened here. The count below then opens one; with an option,
		// fields continue after ", ".
		if(this.getSelectedOption()!=null)
			returnString+=" ("+this.getSelectedOption().getAlias();

		//If the Input is available for this modifier, add it after the option
		if(this.getInput()!=null && this.getInput().trim().length()>0)
		{ 				
			if(returnString.trim().length()>0)
				returnString+=" ";				
			returnString+=this.getInput();					
		}						

		// The trim drops the leading space before the option paren when the alias is blank.
		returnString=returnString.trim();
		for(Modifier m : this.getAssignedModifiers())
		{
			returnString+=", "+m.getAlias();
		}

		int numExtra=0;
		//count the parens which are still open
		for(int i=0;returnString.indexOf("(", i)>=0;i=returnString.indexOf("(", i)+1)
			numExtra+=1; 		
		for(int i=0;returnString.indexOf(")", i)>=0;i=returnString.indexOf(")",i)+1)
			numExtra-=1;

		if(numExtra<=0)
			returnString+=" (";
		else
			returnString+=", ";

		//Add the output of all selected adders
		for(Adder a : this.getAssignedAdders())
		{
			// Selected Adders with output are listed inside the paren and their values stay in the
			// total. attackString is never filled, so the trailing Adder block adds nothing.
			if(a.isSelected() && a.getColumn2Output().trim().length()>0)
			{
				returnString +=a.getColumn2Output().trim()+", ";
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
}
