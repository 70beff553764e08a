package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * Modifier whose adders are printed after the closing parenthesis, each with its own base cost.
 */
public class DelayedEffect extends Modifier
{
	private static String xmlID = "DELAYEDEFFECT";
	
	public DelayedEffect(Element xmlEntry)
	{
		super(xmlEntry, xmlID);
	}
	
	@Override
	public String getColumn2Output()
	{
		String postOptionsAndLimitsAddition = ""; // output after options and limitations
		String optionsOutput = "" + getAlias();
			
		// Adder base costs are subtracted here because each one is shown separately after the
		// parenthesis.
		double discount = getTotalValue();
		
		for(Adder adder : getAssignedAdders())
		{
			if(postOptionsAndLimitsAddition.length() > 0)
				postOptionsAndLimitsAddition += ", ";
			postOptionsAndLimitsAddition += adder.getAlias() + " (" + getFraction(adder.getBaseCost()) + ")";
			discount -= adder.getBaseCost();
		}
		
		//
		// Check assigned modifiers...
		//
		for(Modifier modifier : getAssignedModifiers())
			optionsOutput += ", " + modifier.getAlias();

		optionsOutput += " (";
		
		// Add level info to the output, if any is defined.
		if(getLevels() > 0)
			optionsOutput += getLevelInfo() + "; ";

		// Add custom modifier input, if any has been defined
		if(getInput() != null && getInput().trim().length() > 0)
			optionsOutput += getInput() + "; ";

		//
		// Append any comments that have been defined.
		//
		if(getComments().trim().length() > 0)
			optionsOutput += getComments() + "; ";

		optionsOutput += getFraction(discount) + ")";
		
		if(postOptionsAndLimitsAddition.trim().length() > 0)
		{
			if(optionsOutput.trim().length() > 0)
				optionsOutput += ", ";
			
			optionsOutput += postOptionsAndLimitsAddition;
		}
		
		return optionsOutput;
	}
	
	@Override
	public String getLevelInfo()
	{
		if(getLevels() <= 0)
			return "";
		else
		{
			// The multiplier is levelPower raised to the level count, rounded half up. Example:
			// levelPower 2 with 3 levels gives "x8 number active".
			int active = (int) Rounder.roundHalfUp(Math.pow(getLevelPower(), getLevels()));
			return "x" + active + " number active";
		}
	}
}
