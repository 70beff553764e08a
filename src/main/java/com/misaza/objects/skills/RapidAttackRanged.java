package com.misaza.objects.skills;

import org.jdom.Element;

/**
 * Skill extension class for RapidAttackRanged.
 */
public class RapidAttackRanged extends Skill {
	
	private static String xmlID = "RAPID_ATTACK_RANGED";
	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public RapidAttackRanged(Element element) {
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
