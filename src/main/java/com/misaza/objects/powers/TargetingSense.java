package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * The <code>TargetingSense</code> sense adder.
 *
 */
public class TargetingSense extends SenseAdder {

	private static String xmlID = "TARGETINGSENSE";

	/**
	 * Restores a <code>TargetingSense</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public TargetingSense(Element e) 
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
