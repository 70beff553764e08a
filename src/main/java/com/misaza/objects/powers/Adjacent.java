/*
 * Sense adder for the ADJACENT XML ID whose damage display is always empty.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class Adjacent extends SenseAdder
{
	private static String xmlID = "ADJACENT";

	public Adjacent( Element source )
	{
		super( source, xmlID );
	}

	public String getDamageDisplay()
	{
		return "";
	}
}
