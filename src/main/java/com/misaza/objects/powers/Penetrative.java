/*
 * A sense adder stored under the PENETRATIVE XML ID that shows no damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class Penetrative extends SenseAdder
{
	private static String xmlID = "PENETRATIVE";
	
	public Penetrative(Element parent)
	{
		super(parent,xmlID);
	}

	@Override
	public String getDamageDisplay()
	{
		return "";
	}
	
}
