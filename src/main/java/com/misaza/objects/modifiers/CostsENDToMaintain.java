package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * Modifier excluded alongside Reduced END and the other two END-cost modifiers. It needs END usage
 * and a Constant duration or a continuing effect.
 */
public class CostsENDToMaintain extends Modifier
{
	private static String xmlID = "COSTSENDTOMAINTAIN";
	
	public CostsENDToMaintain(Element xmlEntry)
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
		if(GenericObject.findObjectByID(power.getAssignedModifiers(), "REDUCEDEND") != null)
			return getDisplay() + " cannot be applied to an ability with Reduced END.";
		else if(GenericObject.findObjectByID(power.getAssignedModifiers(), "COSTSEND") != null)
			return getDisplay() + " cannot be applied to an ability with Costs END.";
		else if(GenericObject.findObjectByID(power.getAssignedModifiers(), "COSTSENDONLYTOACTIVATE") != null)
			return getDisplay() + " cannot be applied to an ability with Costs END Only To Activate (use Costs END instead).";
		else if(power.getEndUsage() == 0 && !power.getXMLID().equalsIgnoreCase("DISPEL"))
			return getDisplay() + " cannot be applied to an ability which does not cost END.";
		else if(power.getDuration().equals("INSTANT") && !power.continuingEffect())
			return getDisplay() + " can only be applied to abilities which are Constant in duration.";
		else
			return "";
	}
}
