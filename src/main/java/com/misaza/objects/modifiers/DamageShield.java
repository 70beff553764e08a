package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * Modifier allowed only by the duration the ability reports.
 */
public class DamageShield extends Modifier
{
	private static String xmlID = "DAMAGESHIELD";
	
	public DamageShield(Element xmlEntry)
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
		if(power.getDuration().equals("CONSTANT") || power.getDuration().equals("PERSISTENT") || power.getDuration().equals("INHERENT"))
			return "";
		else
			return getDisplay() + " can only be applied to Constant, Persistent, or Inherent abilities (or abilities with the Continuous Advantage).";
	}
}
