/*
 * A sense stored under the NIGHTVISION XML ID that shows no damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class Nightvision extends Sense
{
	private static String xmlID = "NIGHTVISION";
	
	public Nightvision(Element parent)
	{
		super(parent,xmlID);
	}

	@Override
	public String getDamageDisplay()
	{
		return "";
	}
	
}
