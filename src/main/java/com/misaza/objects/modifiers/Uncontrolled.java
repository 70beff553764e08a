package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Uncontrolled extends Modifier
{
	private static String xmlID = "UNCONTROLLED";
	
	public Uncontrolled(Element input)
	{
		super(input, xmlID);
	}
	
	/**
	 * Determines if the parrent object is compatible with the 
	 * modifier.  If it is not, reason will be explained.
	 * @return Blank string = OK, reason = error
	 */
	public String included(GenericObject parent)
	{
		String string = super.included(parent);
		if (string.trim().length() > 0)
			return string;
		
		if (forceAllow())
			return string;
		
		// Only Instant duration is rejected. This assumes getDuration() is not null.
		if (parent.getDuration().equals("INSTANT"))
			string = getDisplay() + " cannot be applied to Instant abilities.";
		
		return string;
	}

}
