/*
 * A sense adder stored under the PARTIALLYPENETRATIVE XML ID. It contributes no damage text.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class PartiallyPenetrative extends SenseAdder
{
	private static String xmlID = "PARTIALLYPENETRATIVE";
	
	public PartiallyPenetrative(Element parent)
	{
		super(parent,xmlID);
	}

	@Override
	public String getDamageDisplay()
	{
		return "";
	}
	
}
