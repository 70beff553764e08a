package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class DelayedEND extends Modifier
{
	private static String xmlID = "DELAYEDEND";
	
	public DelayedEND(Element xmlEntry)
	{
		super(xmlEntry, xmlID);
	}
	
	/**
	 * The value doubles when the parent carries AUTOFIRE. Example: -1/4 becomes -1/2.
	 */
	@Override
	public double getTotalValue()
	{
		double total = super.getTotalValue();
		
		// When the modifier has no parent, the base value is returned unchanged.
		if(this.parent != null)
			if(GenericObject.findObjectByID(this.parent.getAssignedModifiers(), "AUTOFIRE") != null)
				total *= 2;
		
		return total;
	}
	
	// In order for a modifier to be included, check that it meets any requirements
	// for inclusion. For example, the Autofire modifier might only be applicable
	// to Attacks, or the eight minute activation period might only be applied to
	// certain kinds of Transform powers.
	@Override
	public String included(GenericObject root)
	{
		String failureReason = super.included(root);
		
		if(failureReason.trim().length() > 0)
			return failureReason;
		
		//
		// The following tests determine if the modifier
		// should be allowed if not already failed via
		// the default testing scheme.
		//
		if(this.forceAllow())
			return failureReason;
		//
		// If we get here, the modifier should be allowed
		// so long as it meets any requirements for
		// inclusion below.
		//

		// Measure a detached copy so the parent and main
		// power don't affect the END result.
		GenericObject power = root.clone(); 
		power.setParent(null);
		power.setMainPower(null);
		
		// The power must cost END otherwise, or else there's nothing to delay.
		if(power.getEndUsage() <= 0)
			return getDisplay() + " can only be applied to abilities which cost END to use.";
		else if(!power.getDuration().equalsIgnoreCase("CONSTANT"))
			return getDisplay() + " can only be applied to Constant/Continuous abilities.";
		
		// Reached only with positive END usage and a CONSTANT duration, matched
		// case-insensitively. The checks ran on the detached object, so root keeps its parent and
		// main power.
		return "";
	}
}
