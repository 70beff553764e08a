/*
 * Sense type bound to the ACTIVESONAR XML ID; all behaviour comes from Sense.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class ActiveSonar extends Sense
{
	private static String xmlID = "ACTIVESONAR";

	public ActiveSonar( Element source )
	{
		super( source, xmlID );
	}

}
