/*
 * Ranged counterpart with the same behaviour: no roll text, and rollBased forced false both at
 * init and before every inherited cost computation.
 */
package com.misaza.objects.skills;

import org.jdom.Element;

public class TwoWeaponFightingRanged extends Skill {

	private static String xmlID = "TWO_WEAPON_FIGHTING_RANGED";

	public TwoWeaponFightingRanged(Element skill) {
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
