/*
 * Gliding power displayed as a distance derived from its levels.
 */
package com.misaza.objects.powers;

import com.misaza.util.Rounder;

import org.jdom.Element;

public class Gliding extends Power {
	private static String xmlID = "GLIDING";

	public Gliding(Element xml) {
		super(xml, xmlID);
		affectsPrimary = true;
	}

	@Override
	public String getDamageDisplay() {
		// For example, 7 levels at a level value of 2 show as 3".
		int glide = (int) Rounder.roundDown(this.getLevels() / this.getLevelValue());
		return glide + "\"";
	}

	@Override
	public boolean isSummable() {
		return true;
	}
}
