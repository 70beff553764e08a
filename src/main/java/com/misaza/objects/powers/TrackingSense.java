package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * The <code>TrackingSense</code> sense adder.
 *
 */
public class TrackingSense extends SenseAdder {

	private static String xmlID = "TRACKINGSENSE";

	/**
	 * Restores a <code>TrackingSense</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public TrackingSense(Element e) 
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
