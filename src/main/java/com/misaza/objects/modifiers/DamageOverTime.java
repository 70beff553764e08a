package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * Modifier whose value keeps the INCREMENTS and TIMEBETWEEN adders apart so that ONEDEFENSE and
 * LOCKOUT can act on them alone.
 */
public class DamageOverTime extends Modifier
{
	private static String xmlID = "DAMAGEOVERTIME";
	
	public DamageOverTime(Element xmlEntry)
	{
		super(xmlEntry, xmlID);
	}
	
	// In order for a modifier to be included, check that it meets any requirements
	// for inclusion. For example, the Autofire modifier might only be applicable
	// to Attacks, or the eight minute activation period might only be applied to
	// certain kinds of Transform powers.
	@Override
	public String included(GenericObject power)
	{
		String failureReason = super.included(power);
		
		if(failureReason.trim().length() > 0)
			return failureReason;
		
		//
		// The following tests determine if the modifier
		// should be allowed if not already failed via
		// the default testing scheme.
		//
		if(forceAllow())
			return failureReason;
		//
		// If we get here, the modifier should be allowed
		// so long as it meets any requirements for
		// inclusion below.
		//
		if(power instanceof NakedModifier)
			return "";
		else if((power.getTypes().contains("ATTACK") && !power.getTarget().equals("SELFONLY") && !power.getTarget().equals("N/A") && power.doesDamage()) || power.getTypes().contains("MENTAL") || power.getTypes().contains("ADJUSTMENT") && !power.getTarget().equals("SELFONLY") && !power.getTarget().equals("N/A"))
			return "";
		else
			return getDisplay() + " can only be applied to Attack Powers and Powers which affect others.";
	}
	
	@Override
	public String getColumn2Output()
	{
		String postOptionsAndLimitsAddition = ""; // output after options and limitations
		String optionsOutput = "";
		
		//
		// Add the alias unless only the option is to be shown
		//
		if(!showOptionOnly)
			optionsOutput += "" + getAlias();
		
		double totalValue = getTotalValue();
	
		//
		// If the selected option has an alias, add that
		//
		if(!showOptionInParens && getSelectedOption() != null)
			if(getSelectedOption().displayInString())
			{
				if(getSelectedOption().getAlias().trim().length() > 0)
					optionsOutput = (optionsOutput + " " + getSelectedOption().getAlias()).trim();
			}
	
		// Add input to main column 2 output
		if(!showInputInParens)
		{
			if(getInput() != null)
			{
				if(getInput().trim().length() > 0)
				{
					if(optionsOutput.trim().length() > 0)
						optionsOutput += " ";
					optionsOutput += getInput();
				}
			}
		}
		
		optionsOutput = optionsOutput.trim();

		//
		// Check assigned modifiers...
		//
		for(Modifier modifier : getAssignedModifiers())
			optionsOutput += ", " + modifier.getAlias();
		
		// Count '(' minus ')' so that an alias which left a group open continues it with "; "
		// instead of opening another.
		int openParens = 0;
		int pos = 0;
		
		while(optionsOutput.indexOf("(", pos) >= 0)
		{
			pos = optionsOutput.indexOf("(", pos) + 1;
			openParens++;
		}
		
		pos = 0;
		while(optionsOutput.indexOf(")", pos) >= 0)
		{
			pos = optionsOutput.indexOf(")", pos) + 1;
			openParens--;
		}
		
		if(openParens <= 0)
			optionsOutput += " (";
		else
			optionsOutput += "; ";
		
		if(showOptionInParens)
		{
			if(getSelectedOption() != null)
				if(getSelectedOption().displayInString())
					if(getSelectedOption().getAlias().trim().length() > 0)
						optionsOutput += getSelectedOption().getAlias().trim() + "; ";
		}
		
		//
		// Build the adders list
		//
		for(Adder adder : getAssignedAdders())
			if(adder.getXMLID().equals("INCREMENTS"))
				optionsOutput += adder.getSelectedOption().getAlias() + " damage increments, ";
		
		for(Adder adder : getAssignedAdders())
			if(adder.getXMLID().equals("TIMEBETWEEN"))
				optionsOutput += "damage occurs every " + adder.getSelectedOption().getAlias() + ", ";
		
		for(Adder adder : getAssignedAdders())
		{
			if(adder.isSelected() && !((adder.getXMLID().equals("INCREMENTS")) || (adder.getXMLID().equals("TIMEBETWEEN"))))
				if(adder.getColumn2Output().trim().length() > 0)
					optionsOutput += adder.getColumn2Output().trim() + ", ";
		}
		
		if(showInputInParens)
		{
			if(getInput() != null)
			{
				if(getInput().trim().length() > 0)
					optionsOutput += getInputLabel() + " " + getInput() + "; ";
			}
		}
		
		//
		// Append any comments that have been defined.
		//
		if(getComments().trim().length() > 0)
			optionsOutput += getComments() + "; ";
		
		if(totalValue > maxCost && maxSet)
			totalValue = maxCost;
		if(totalValue < minimumCost && minSet)
			totalValue = minimumCost;

		optionsOutput += getFraction(totalValue) + ")";
		openParens--;
		
		for(int i = openParens; i > 0; i--)
			optionsOutput += ")";

		if(postOptionsAndLimitsAddition.trim().length() > 0)
		{
			if(optionsOutput.trim().length() > 0)
				optionsOutput += ", ";
			
			optionsOutput += postOptionsAndLimitsAddition;
		}
		
		return optionsOutput;
	}
	
	/**
	 * Each adder found adds to the base, except INCREMENTS and TIMEBETWEEN, which are held back.
	 * ONEDEFENSE doubles increments. LOCKOUT zeroes a positive time-between value and doubles one
	 * that is zero or less. Neither of them counts as an advantage or a limitation.
	 */
	@Override public double getTotalValue()
	{		
		double value = getBaseCost();
		double increments = 0.0;
		double timeBetween = 0.0;
		
		// Figure the cost of any adders assigned to the main modifier
		for(Adder adder : getAssignedAdders())
			if(adder.getXMLID().equals("INCREMENTS"))
				increments = adder.getDoubleTotal();
			else if(adder.getXMLID().equals("TIMEBETWEEN"))
				timeBetween = adder.getDoubleTotal();
			else
				value += adder.getDoubleTotal();

		// Skipped when levelValue is zero, which avoids division by zero. Example: 6 levels,
		// levelValue 2, levelCost 1/4 adds 3/4.
		if(this.getLevelValue() > 0.0)
			value += (this.getLevels() / this.getLevelValue()) * this.getLevelCost();
				
		// Figure the cost of any assigned enhancers
		double addMod = 0.0;
	
		for(Modifier modifier : getAssignedModifiers())
			if(modifier.getXMLID().equals("ONEDEFENSE"))
				increments *= 2.0;
			else if(modifier.getXMLID().equals("LOCKOUT"))
			{
				if(timeBetween > 0.0)
					timeBetween = 0;
				else
					timeBetween *= 2.0;
			}
			else if(modifier.getTotalValue() > 0.0)
				addMod += modifier.getTotalValue();

		// Add in advantages
		value += increments + timeBetween;
		// Example: base 1/2 plus increments 1/4 with a +1/2 advantage gives 3/4 × 1.5 = 1.125. A
		// 1/4 limitation divides that by 1.25, giving 0.9, which rounds to 1.
		value *= 1 + addMod;

		// Figure the cost of any assigned limitations
		double limitMod = 0.0;
		
		for(Modifier modifier : getAssignedModifiers())
			if(modifier.getXMLID().equals("ONEDEFENSE") || modifier.getXMLID().equals("LOCKOUT"))
				continue;
			else if(modifier.getTotalValue() < 0.0)
				limitMod += Math.abs(modifier.getTotalValue());

		// Apply limitations
		value /= 1 + limitMod;
		
		// Round the final value to the nearest quarter.
		int sign = 1;
		
		// The magnitude is rounded and the sign restored, so halves round away from zero on both
		// sides. Example: -0.625 becomes -0.75.
		if(value * 10 < 0)
			sign = -1;
		
		value = (Rounder.roundHalfUp(value * 4 * sign) / 4.0) * sign;
		
		// Return the rounded value...
		if(value < this.getMinimumCost() && this.isMinSet())
			return this.getMinimumCost();
		else if(value > this.getMaxCost() && this.isMaxSet())
			return this.getMaxCost();
		else
			return value;
	}
}
