/*
 * A sense power keyed to the HRRP XML ID whose damage display is always empty.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class HighRangeRadioPerception extends Sense
{
	private static String xmlID="HRRP";

	public HighRangeRadioPerception(Element element)
	{
		super(element, xmlID);
	}

	public String getDamageDisplay()
	{
		return "";
	}
}
