package com.misaza.objects.skills;

import org.jdom.Element;

/**
 * Skill extension class for RapidAttackHTH.
 */
public class RapidAttackHTH extends Skill {
	
	private static String xmlID = "RAPID_ATTACK_HTH";

	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public RapidAttackHTH(Element element) {
		super(element, xmlID);
	}

	public String getRoll(){
		return "";
	}
	
	@Override
	protected void init(Element element) {
		// Cleared before super.init so base initialisation sees a non-roll-based skill.
		rollBased = false;
		super.init(element);
	}
	
	public double getTotalCost() {
		// Cleared again on every costing, not only at init.
		rollBased = false;
		return super.getTotalCost();
	}
}
