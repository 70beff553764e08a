/*
 * A skill that shows no roll: getRoll is empty, and rollBased is cleared at init and again before
 * each inherited cost computation.
 */
package com.misaza.objects.skills;

import org.jdom.Element;

public class TwoWeaponFightingHTH extends Skill {

	private static String xmlID = "TWO_WEAPON_FIGHTING_HTH";

	public TwoWeaponFightingHTH(Element skill) {
		super(skill, xmlID);
	}

	public String getRoll() {
		return "";
	}

	public double getTotalCost() {
		rollBased = false;
		return super.getTotalCost();
	}

	protected void init(Element skill) {
		rollBased = false;
		super.init(skill);
	}

}
