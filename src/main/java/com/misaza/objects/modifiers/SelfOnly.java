/*
 * Allows the Self Only modifier only on abilities that can reach others: targets SELFONLY or N/A
 * are refused, while CONCEALMENT is accepted before its target is examined. An empty string from
 * included means the modifier may be attached.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class SelfOnly extends Modifier 
{
	private static String xmlID = "SELFONLY";

	public SelfOnly(Element element)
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
		
		if (object.getXMLID().equalsIgnoreCase("CONCEALMENT"))
			return "";
		
		if (object.getTarget().equals("SELFONLY") || object.getTarget().equals("N/A"))
			return getDisplay()+" can only be applied to Powers which are capable of affecting others.";
		
		return "";
	}

}
