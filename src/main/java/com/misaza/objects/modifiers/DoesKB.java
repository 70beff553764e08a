/*
 * Decides whether this Knockback Modifier fits an ability: an empty string from included allows
 * it, any other text is the reason it is refused.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 *A 'advantage' which allows your Attack to do Knockback
 */
public class DoesKB extends Modifier 
{
	private static String xmlID = "DOESKB";

	public DoesKB(Element eModifier) 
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
		
		// Only abilities targeted against DCV, ECV or HEX pass, and only if they do not already do
		// Knockback.
		if(o.doesKnockback())
			return o.getDisplay()+" already does Knockback.";
		else if(!o.getTarget().equals("DCV") && !o.getTarget().equals("ECV") && !o.getTarget().equals("HEX"))
			return getDisplay()+" can only be applied to abilities which are targeted on others.";
		else
			return "";
	}
}
