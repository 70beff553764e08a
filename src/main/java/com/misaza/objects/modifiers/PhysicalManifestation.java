/*
 * Restricts the Physical Manifestation modifier to abilities whose current duration is CONSTANT;
 * included returns an empty string to allow attachment, otherwise the inherited check's message or
 * a refusal text.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class PhysicalManifestation extends Modifier
{
	private static String xmlID = "PHYSICALMANIFESTATION";

	public PhysicalManifestation(Element element)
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
		
		// The comparison is exact, so every other duration string, such as PERSISTENT or INSTANT,
		// is refused.
		if (!object.getDuration().equals("CONSTANT"))
			return getDisplay()+" may only be applied to Constant Powers.";
		
		return retval;
	}

}
