package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * The <code>UltravioletPerception</code> <code>Sense</code>.
 *
 */
public class UltravioletPerception extends Sense {

	private static String xmlID = "ULTRAVIOLETPERCEPTION";

	/**
	 * Restores a <code>UltravioletPerception</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public UltravioletPerception(Element e) 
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
