/*
 * Provides display text and attachment rules for the Semi Armor Piercing modifier.
 * getColumn2Output builds the label from the alias, option, input, sub-modifier aliases and level
 * count. It then merges selected adders, comments and the clamped cost into one parenthesised
 * group. included lets four object kinds through at once, and otherwise requires a target other
 * than SELFONLY or N/A and a defense other than NONE.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.objects.powers.Teleportation;

import org.jdom.Element;

public class SemiArmorPiercing extends Modifier
{
	private static String xmlID = "SEMIARMORPIERCING";

	public SemiArmorPiercing(Element element)
	{
		super(element, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		String retval = "";
		
		String localString = ""+getAlias();
		double averageCost = getTotalValue();

		if (getSelectedOption() != null)
			localString += " "+getSelectedOption().getAlias();
		
		if (getInput() != null && getInput().trim().length()>0)
		{
			if (localString.trim().length()>0)
				localString += " ";
			localString += getInput();
		}
		localString = localString.trim();
		
		for (Modifier modifier : getAssignedModifiers())
			localString += ", "+modifier.getAlias();				
		
		// More than one level opens a parenthesis with the multiplier, so 3 levels give "Alias
		// (x3". The count below detects it, and the remaining parts join that group as "(x3;
		// ...cost)" instead of opening a second one.
		if (getLevels()>1)
			localString += " (x"+getLevels();
		
		//now handle paren clumping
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
		
		if (numParens <= 0)
			localString += " (";  
		else
			localString += "; ";

		for (Adder adder : getAssignedAdders())
		{
			// Only selected adders with non-blank output are listed, each followed by "; ".
			if (adder.isSelected())
			{
				if (adder.getColumn2Output().trim().length()>0)
					localString += adder.getColumn2Output().trim()+"; ";
			}
		}
		
		if (getComments().trim().length() > 0)
			localString += getComments() + "; ";  
		
		
		// The displayed cost is clamped only to those inherited limits whose flags are set.
		if (averageCost > maxCost && maxSet)
			averageCost = maxCost;
		if (averageCost < minimumCost && minSet)
			averageCost= minimumCost;
		
		localString += getFraction(averageCost) + ")";
		
		// The cost's ")" closes one open group; any others, such as one opened inside an option
		// alias, are closed here.
		numParens--;
		while (numParens > 0)
		{
			localString += ")";
			numParens--;
		}
		
		if (localString.trim().length()>0)
		{
			if (retval.trim().length()>0)
				retval += ", ";
		
			retval += localString;
		}
		return retval;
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
		
		// Strength, Teleportation, martial maneuvers and Naked Modifiers skip the target and
		// defense checks entirely.
		if (object instanceof Strength)
			return "";		
		if (object instanceof Teleportation)
			return "";		
		if (object instanceof Maneuver)
			return "";		
		if (object instanceof NakedModifier)
			return "";
		
		if (object.getTarget().equals("SELFONLY") || object.getTarget().equals("N/A"))
			return getDisplay()+" can only be applied to abilities which affect/are targeted on others.";
		
		if (object.getDefense().equals("NONE"))
			return getDisplay()+" can only be applied to abilities which act against a target's defenses.";
		
		return "";
	}

}
