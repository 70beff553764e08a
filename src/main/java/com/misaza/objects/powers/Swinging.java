package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * The <code>Swinging</code> movement power.
 *
 */
public class Swinging extends Power {

	private static String xmlID = "SWINGING";

	/**
	 * Restores a <code>Swinging</code> power from the passed <code>JDOM</code> <code>Element</code>.
	 * @param e
	 */
	public Swinging(Element e) {
		super(e,xmlID);
		affectsPrimary = true;
	}

	/**
	 * @return  the distance (as a <code>String</code>) covered by this power.
	 */
	public String getDamageDisplay()
	{
		// Shown in inches by default and in meters under the 6E template: 10 levels read 10" or
		// 10m.
		int levels = (int)Rounder.roundDown(getLevels());
		String text = "" + levels + "\"";
		if(HeroDesigner.getActiveTemplate().is6E())
			{ text = "" + levels + "m"; }
		return(text);
	}

	/**
	 * @return true - Swinging is summable by default.
	 */
	public boolean isSummable()
	{
		// Always true, whatever the power's state.
		return(true);
	}
}
