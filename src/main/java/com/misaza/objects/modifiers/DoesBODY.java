/*
 * Decides whether this BODY-damage Modifier may go on an ability: included returns an empty string
 * to allow it or a reason to refuse, and any refusal from Modifier.included comes first.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 *A 'advantage' which allows your Attack to do BODY damage
 */
public class DoesBODY extends Modifier 
{
	private static String xmlID = "DOESBODY";

	public DoesBODY(Element eModifier) 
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
		
		// Flash is refused before its BODY or damage flags are read.
		if(o.getXMLID().equals("FLASH"))
			return getDisplay()+" cannot be applied to a Flash Attack.";
		else if(o.doesBODY())
			return o.getDisplay()+" already does BODY Damage.";
		else if(!o.doesDamage())
			return getDisplay()+" can only be applied to abilities which damage the target.";
		else
			return "";
	}
}
