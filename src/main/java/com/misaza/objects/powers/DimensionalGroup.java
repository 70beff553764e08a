/*
 * Sense adder under the DIMENSIONALGROUP identifier; its damage display always returns an empty
 * string.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class DimensionalGroup extends SenseAdder	
{	
	private static String xmlID = "DIMENSIONALGROUP";
	
	public DimensionalGroup(Element root)
	{
		super(root, xmlID);
	}

	@Override
	public String getDamageDisplay() 
	{
		return "";
	}
}
