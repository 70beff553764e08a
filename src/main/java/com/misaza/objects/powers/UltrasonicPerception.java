package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * The <code>UltrasonicPerception</code> <code>Sense</code>.
 *
 */
public class UltrasonicPerception extends Sense {

	private static String xmlID = "ULTRASONICPERCEPTION";

	/**
	 * Restores a <code>UltrasonicPerception</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public UltrasonicPerception(Element e) 
	{
		super(e,xmlID);
	}

	/** 
	 * @see com.misaza.objects.powers.Power#getDamageDisplay()
	 */
	public String getDamageDisplay() 
	{
		// Empty text, so no value is displayed for this sense beside its name.
		return("");
	}
}
