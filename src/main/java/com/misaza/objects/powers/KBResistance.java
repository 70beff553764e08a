/*
 * Shows knockback resistance as negative levels, in meters under a 6E template and inches
 * otherwise, e.g. levels 4 gives -4m.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;

import org.jdom.Element;

public class KBResistance extends Power {

	private static String xmlID = "KBRESISTANCE";
	
	public KBResistance(Element source) {
		super(source, xmlID);
	}
	
	public String getDamageDisplay() {
		if (HeroDesigner.getActiveTemplate().is6E())
			return "-" + getLevels() + "m";
		else
			return "-" + getLevels() + "\"";
	}
}
