/*
 * Refuses this Limitation for abilities that already carry certain Modifiers, returning a reason
 * string from included, or an empty string to allow it; the superclass check runs first and
 * forceAllow skips the local checks.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 *A Limitation which states that a Power doesn't grant the target Mental Awareness.
 */
public class DoesNotProvideMentalAwareness extends Modifier
{
	private static String xmlID = "DOESNOTPROVIDEMENTALAWARENESS";

	public DoesNotProvideMentalAwareness(Element eModifier) 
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
		
		// The ability's assigned Modifiers are searched by XML ID; BASEDONCON is checked before
		// BOECV, so an ability with both gets the CON message.
		if(GenericObject.findObjectByID(o.getAssignedModifiers(), "BASEDONCON") != null)
			return "Mental Powers which are based on CON do not provide Mental Awareness and cannot take this Limitation.";
		else if(GenericObject.findObjectByID(o.getAssignedModifiers(), "BOECV") != null)
			return "Powers with BOECV do not provide Mental Awareness and cannot take this Limitation.";
		else
			return "";
	}
}
