package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * The <code>Telekinesis</code> power. Its levels are shown as a STR value.
 *
 */
public class Telekinesis extends Power {

	private static String xmlID = "TELEKINESIS";

	/**
	 * Restores a <code>Telekinesis</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Telekinesis(Element e) 
	{
		super(e,xmlID);
	}

	/** 
	 * @see com.misaza.objects.powers.Power#getDamageDisplay()
	 */
	public String getDamageDisplay() 
	{
		// Levels map one to one onto STR, so 20 levels display as "(20 STR)".
		return("(" + getLevels() + " STR)");
	}
}
