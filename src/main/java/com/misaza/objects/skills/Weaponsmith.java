/*
 * Computes a weaponsmith skill's cost in stages: a base cost chosen by the familiarity,
 * proficiency or levels-only state, then bought levels, positive adders, the minimum/maximum
 * clamp, and negative adders. Finally at most one enhancer from the hero's skills discounts the
 * result and is recorded in enhancerApplied.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import java.util.Iterator;

import org.jdom.Element;

public class Weaponsmith extends Skill {

	private static String xmlID = "WEAPONSMITH";

	public Weaponsmith(Element skill) {
		super(skill, xmlID);
	}

	public double getTotalCost() {
		enhancerApplied = null;
		if (isEveryman())
			return 0.0;
		double cost = getBaseCost();
		// With no adders the base cost is replaced: 1 for familiarity, proficiencyCost for
		// proficiency, 0 for levels only, otherwise 3.
		if (getAssignedAdders().size() == 0) {
			if (isFamiliarity()) {
				cost = 1.0;
			} else if (isProficiency()) {
				cost = proficiencyCost;
			} else if (levelsOnly()) {
				cost = 0.0;
			} else {
				cost = 3.0;
			}
		}
		if (getLevelValue() != 0.0) {
			cost += getLevels() / getLevelValue() * getLevelCost();
			// Under skill maxima, levels that lift the higher of the two rolls above the limit are
			// paid for a second time. For example, a roll of 15 against a limit of 13 with 4
			// levels charges 2 of those levels twice.
			if (getLevels() > 0 && HeroDesigner.getActiveHero().getRules().getUseSkillMaxima() && rollBased) {
				int skillMaxima = HeroDesigner.getActiveHero().getRules().getSkillMaximaLimit();
				int roll = getRollValue();
				int secondaryRoll = getSecondaryRollValue();
				if (secondaryRoll > roll) {
					roll = secondaryRoll;
				}
				if (roll > skillMaxima) {
					int levels = roll - skillMaxima;
					if (levels > getLevels()) {
						levels = getLevels();
					}
					cost += levels / getLevelValue() * getLevelCost();
				}
			}
		}
		int count = -1;
		Iterator<Adder> adders = getAssignedAdders().iterator();
		while (adders.hasNext()) {
			count++;
			Adder adder = adders.next();
			if (adder.getRealCost() > 0.0) {
				// Only the first adder is charged its full real cost, and not for familiarity or
				// proficiency; later adders pay the lower of their minimum and real cost.
				if (count == 0 && !isFamiliarity() && !isProficiency()) {
					cost += adder.getRealCost();
				} else if (adder.getMinimumCost() < adder.getRealCost()) {
					cost += adder.getMinimumCost();
				} else {
					cost += adder.getRealCost();
				}
			}
		}
		// The clamp runs before negative adders are added, so those can still take the cost below
		// the minimum.
		if (cost < getMinimumCost() && isMinSet()) {
			cost = getMinimumCost();
		} else if (cost > getMaxCost() && isMaxSet()) {
			cost = getMaxCost();
		}
		adders = getAssignedAdders().iterator();
		while (adders.hasNext()) {
			Adder adder = adders.next();
			if (adder.getRealCost() < 0.0) {
				cost += adder.getRealCost();
			}
		}
		if (getTypes() != null && getTypes().size() > 0 && !levelsOnly()) {
			Iterator<GenericObject> items = HeroDesigner.getActiveHero().getSkills().iterator();
			// the first enhancer matching one of this skill's types gets applied
			skills: while (items.hasNext()) {
				GenericObject temp = items.next();
				if (temp instanceof Enhancer) {
					Enhancer en = (Enhancer) temp;
					Iterator<String> i = getTypes().iterator();
					while (i.hasNext()) {
						String type = i.next();
						if (en.appliesToType(type)) {
							enhancerApplied = en;
							// Savings are subtracted when smaller than the cost; otherwise a
							// positive cost becomes 1. For example, cost 3 with savings 1 gives 2,
							// while cost 2 with savings 3 gives 1.
							if (cost > en.getCostSavings()) {
								cost = cost - en.getCostSavings();
							} else if (cost > 0.0) {
								cost = 1.0;
							}
							break skills;
						}
					}
				}
			}
		}
		return cost;
	}

	public boolean includeFamiliarity() {
		return true;
	}

}
