package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class VariableTarget extends Modifier
{
	private static String xmlID = "VARIABLETARGETS";
	
	public VariableTarget(Element input)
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
		
		// Instant abilities and parents without the ATTACK type both get the same rejection
		// message.
		if (parent.getDuration().equals("INSTANT"))
			return getDisplay() + " can only be applied to Constant Attack abilities.";

		if (!parent.getTypes().contains("ATTACK"))
			return getDisplay() + " can only be applied to Constant Attack abilities.";
		
		// An empty string means the modifier is allowed.
		return "";
	}	

}
