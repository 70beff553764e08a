package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Absorption;
import com.misaza.objects.powers.Aid;
import com.misaza.objects.powers.Healing;
import com.misaza.objects.powers.Succor;
import com.misaza.objects.powers.Transform;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * Modifier whose text lists its adders after the closing parenthesis, each with its own value.
 */
public class Cumulative extends Modifier
{
	private static String xmlID = "CUMULATIVE";
	
	public Cumulative(Element xmlEntry)
	{
		super(xmlEntry, xmlID);
	}
	
	@Override
	public String getColumn2Output()
	{
		String postOptionsAndLimitsAddition = ""; // output after options and limitations
		String optionsOutput = "" + getAlias();
			
		// The value shown in parentheses is the total minus every adder's base cost, since each
		// adder's cost is printed separately. Example: a total of 3/4 with one 1/4 adder shows
		// "(1/2), Adder (1/4)".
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
		// Each level doubles the points of the enhanced Power's dice,
		// rounded normally from the halfway point.
		int levels = getLevels();

		if(getProgenitor() != null)
		{		
			// Power points are 6 per level of the progenitor, plus 3 for PLUSONEHALFDIE and 1 for
			// PLUSONEPIP. Example: 4 levels plus a pip gives 25 points, and 2 Cumulative levels
			// give 25 × 4 = 100 points.
			int powerPoints = getProgenitor().getLevels() * 6;
			
			for(Adder adder : getProgenitor().getAssignedAdders())
				if(adder.getXMLID().equals("PLUSONEHALFDIE"))
					powerPoints += 3;
				else if(adder.getXMLID().equals("PLUSONEPIP"))
					powerPoints += 1;
			
			levels = (int) Rounder.roundHalfUp(powerPoints * Math.pow(2, levels));
		}

		// Without a progenitor, the raw level count is shown as points.
		return levels + " points";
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
		if(power instanceof Absorption || power instanceof Aid || power instanceof Healing || power instanceof Succor)
			return power.getDisplay() + " cannot have Cumulative applied to it, since it already has its own rules for how many Character points can be added to a particular Characteristic or Power and how and at what rate they're added.";
		else if(power instanceof Transform)
			return power.getDisplay() + " is already cumulative in nature.";
		else if(power.doesDamage())
			return getDisplay() + " cannot be applied to abilities that cause STUN or BODY damage.";
		else if(power.getDefense().equals("NONE"))
			return getDisplay() + " can only be applied to abilities which act against a target's Defenses";
		else if(power.getTarget().equals("SELFONLY") || power.getTarget().equals("N/A"))
			return getDisplay() + " can only be applied to abilities which require an Attack Roll.";
		else
			return "";
	}
}
