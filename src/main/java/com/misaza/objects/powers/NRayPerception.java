/*
 * A Sense with its own XML ID whose damage text is always empty.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class NRayPerception extends Sense
{
	private static String xmlID = "NRAYPERCEPTION";

	public NRayPerception(Element node)
	{
		super(node, xmlID);
	}
	
	
	public String getDamageDisplay()
	{
		return "";
	}
}
