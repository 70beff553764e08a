/*
 * Validates attaching the Personal Immunity modifier: after the inherited check and forceAllow, it
 * refuses only abilities whose target is SELFONLY and returns an empty string, meaning allowed,
 * for every other ability.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class PersonalImmunity extends Modifier
{
	private static String xmlID = "PERSONALIMMUNITY";

	public PersonalImmunity(Element element)
	{
		super(element, xmlID);
	}


	/**
	 * @see com.misaza.objects.modifiers.Modifier#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object)
	{
		String retval = super.included(object);
		if (retval.trim().length()>0)
			return retval;
		
		if (forceAllow())
			return retval;
		
		if (object.getTarget().equals("SELFONLY"))
			return getDisplay()+" cannot be applied to self-only Powers.";
		
		return "";
	}

}
