/*
 * Skill built from its XML element that displays no roll value.
 */
package com.misaza.objects.skills;

import org.jdom.Element;

public class Cramming extends Skill
{
	private static String xmlID="CRAMMING";
	
	public Cramming(Element e)
	{
		super(e, xmlID);
	}
	
	public String getRoll()
	{
		return "";
	}
}
