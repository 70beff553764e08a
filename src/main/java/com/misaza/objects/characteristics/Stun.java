/*
 * STUN characteristic of type 14, read from the STUN XML element, with an empty roll string and
 * empty display notes.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Stun extends Characteristic
{
	private static String xmlID = "STUN";
	
	
	public Stun(Element node)
	{
		super(node, xmlID);
	}
	
	
	
	public int getType()
	{
		return 14;
	}
	
	public String getRoll()
	{
		return "";	
	}
	
	
	public String getDisplayNotes()
	{
		return "";
	}
	
}
