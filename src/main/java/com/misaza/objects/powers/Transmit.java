package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * The <code>Transmit</code> sense adder.
 *
 */
public class Transmit extends SenseAdder {

	private static String xmlID = "TRANSMIT";

	/**
	 * Restores a <code>Transmit</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Transmit(Element e) 
	{
		super(e,xmlID);
	}

	/** 
	 * @see com.misaza.objects.powers.Power#getDamageDisplay()
	 */
	public String getDamageDisplay() 
	{
		// Empty text, so no value is displayed for this sense adder.
		return("");
	}
}
