package com.misaza.objects.powers;

import org.jdom.Element;

/**
 * Implements all the methods necessary to create a Floating Location Power
 * 
 * @see com.misaza.objects.powers.Power
 */
public class FloatingLocation extends Power {
	/**
	 * The XML ID of this Object
	 */
	private static String xmlID = "FLOATINGLOCATION";

	/**
	 * Class Constructor that calls the Super Class
	 * 
	 * @param newFloatingLocation
	 * @see com.misaza.objects.powers.Power
	 */
	public FloatingLocation(Element newFloatingLocation) {
		super(newFloatingLocation, FloatingLocation.xmlID);
	}

	/**
	 * Gets the damage string for the Power's Alias, Column 1, and Column 2's weapon strength
	 * portion
	 * 
	 * @return String
	 */
	@Override
	public String getDamageDisplay() {
		// Uses the raw level count with no division by level value, so 3 levels display as "(3
		// Locations)".
		return "(" + getLevels() + " Locations)";
	}

}
