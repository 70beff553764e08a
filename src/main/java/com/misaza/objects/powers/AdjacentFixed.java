/*
 * Sense adder for the ADJACENTFIXED XML ID; it reports an empty damage display.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class AdjacentFixed extends SenseAdder
{
	private static String xmlID = "ADJACENTFIXED";

	public AdjacentFixed( Element source )
	{
		super( source, xmlID );
	}

	public String getDamageDisplay()
	{
		return "";
	}
}
