/*
 * Allows this Modifier only on ranged abilities, after the superclass check and the forceAllow
 * bypass.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Dropped extends Modifier 
{
	private static String xmlID = "DROPPED";
	
	public Dropped(Element eModifier)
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
		
		// A range value of zero counts as not ranged.
		if(o.getRangeValue()==0)
			return this.getDisplay()+" can only be applied to a ranged attack.";
		else			
			return "";
	}		
}
