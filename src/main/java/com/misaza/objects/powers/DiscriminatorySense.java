/*
 * Sense adder under the DISCRIMINATORY identifier; its damage display always returns an empty
 * string.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class DiscriminatorySense extends SenseAdder 
{
	private static String xmlID = "DISCRIMINATORY";
	
	public DiscriminatorySense(Element root)
	{
		super(root, xmlID);
	}

	@Override
	public String getDamageDisplay() 
	{
		return "";
	}
}
