package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Flight;
import com.misaza.objects.powers.Gliding;

import org.jdom.Element;

public class TurnMode extends Modifier
{
	private static String xmlID = "TURNMODE";
	
	public TurnMode(Element input)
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
		// The base class reason takes priority over the checks below.
		String string = super.included(parent);
		if (string.trim().length() > 0)
			return string;
		
		if (forceAllow())
			return string;
		
		// Flight and Gliding are rejected because, by this message, they already carry a Turn
		// Mode.
		if (parent instanceof Flight || parent instanceof Gliding)		
			return parent.getDisplay() + " already has a Turn Mode.";
		
		return "";
	}	

}
