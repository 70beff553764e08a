/*
 * Supplies the Ranged modifier's display text and its attachment rules. getColumn2Output builds
 * the label from the alias or selected option, the input and the sub-modifier aliases. It puts the
 * cost inside parentheses and lists the adders, each with its own cost, after it. included returns
 * empty text to allow attachment, or a refusal message.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Duplication;
import com.misaza.objects.powers.HandToHandAttack;
import com.misaza.objects.powers.MissileDeflection;
import com.misaza.objects.powers.Reflection;

import org.jdom.Element;

public class Ranged extends Modifier
{
	private static String xmlID = "RANGED";

	public Ranged(Element element)
	{
		super(element, xmlID);
	}

	/**
	 * @see com.misaza.objects.modifiers.Modifier#getColumn2Output()
	 */
	@Override
	public String getColumn2Output()
	{
		String retval = "";  //this will hold the adders, which go after the parens
		
		String localString = ""+getAlias();
		if (getSelectedOption() != null)
			localString = getSelectedOption().getAlias();
		
		// The shown cost leaves out adders: each adder's base cost is subtracted here and shown
		// beside that adder instead. For example, a total of 0.75 with one adder of 0.25 shows
		// getFraction(0.5) in the main parentheses and getFraction(0.25) after the adder.
		double averageCost = getTotalValue();
		for (Adder adder : getAssignedAdders())
		{
			if (retval.length()>0)
				retval += ", ";
			retval += adder.getColumn2Output()+" ("+getFraction(adder.getBaseCost())+")";
			averageCost -= adder.getBaseCost();
		}
		
		if (getInput() != null && getInput().trim().length()>0)
		{
			if (localString.trim().length()>0)
				localString += " ";
			localString += getInput();
		}
		
		for (Modifier modifier : getAssignedModifiers())
			localString += ", "+modifier.getAlias();				
		
		//count the parens left open so far
		int numParens = 0;
		int pos1 = 0;
		while (localString.indexOf("(", pos1) >= 0)
		{
			pos1 = localString.indexOf("(", pos1)+1;
			numParens++;
		}
		pos1 = 0;
		while (localString.indexOf(")", pos1) >= 0)
		{
			pos1 = localString.indexOf(")", pos1)+1;
			numParens--;
		}
		
		// If no parenthesis is left open, the cost gets its own group; if the label already opened
		// one, the cost joins it after a semicolon instead of nesting.
		if (numParens <= 0)
			localString += " (";  
		else
			localString += "; ";
		
		if (getComments().trim().length() > 0)
			localString += getComments() + "; ";  
		localString += getFraction(averageCost) + ")";
		
		// The cost's ")" closed one open parenthesis, so only the remainder are closed here; with
		// a fresh group numParens goes from 0 to -1 and nothing is added.
		numParens--;
		while (numParens > 0)
		{
			localString += ")";
			numParens--;
		}
		
		// Adders come last, after every parenthesis is closed, separated from the label by a
		// comma.
		if (retval.trim().length()>0)
		{
			if (localString.trim().length()>0)
				localString += ", ";
		
			localString += retval;
		}		
		return localString;
	}
	
	/**
	 * @see com.misaza.objects.modifiers.Modifier#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object)
	{
		String retval = super.included(object);
		if (retval.trim().length()>0)
			return retval;
		
		if (forceAllow())
			return retval;
		
		if (object instanceof Duplication)
			return getDisplay()+" cannot be applied to Duplication.";
		
		if (object instanceof HandToHandAttack)
			return getDisplay()+" cannot be applied to HTH Attack.";
		
		if (object instanceof Reflection)
			return getDisplay()+" cannot be applied to Reflection.";
		
		// Missile Deflection and UOO abilities pass before the self-only and already-ranged
		// checks; this self-only check ignores case.
		if (object instanceof MissileDeflection)
			return "";
		
		if (GenericObject.findObjectByID(object.getAssignedModifiers(),"UOO")!=null)
			return "";
		
		if (object.getTarget().equalsIgnoreCase("SELFONLY"))
			return getDisplay()+" cannot be applied to Self-Only Powers.";
		
		if (object.getRangeValue()!=0)
			return object.getDisplay()+" is already Ranged.";
		
		return "";
	}

}
