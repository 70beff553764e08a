/*
 * Prices the Navigation skill, which can be bought at familiarity level, by overriding the
 * inherited total-cost calculation. getTotalCost runs a fixed sequence: a starting cost chosen by
 * skill level, level purchases plus a skill-maxima surcharge, positive adders, the minimum and
 * maximum clamp, negative adders, and at most one enhancer discount. It resets and then sets the
 * inherited enhancerApplied field, so callers can see which enhancer, if any, changed the last
 * result.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import org.jdom.Element;

/**
 * Skill extension class for Navigation.
 */
public class Navigation extends Skill {
	
	private static String xmlID = "NAVIGATION";

	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public Navigation(Element element) {
		super(element, xmlID);
	}

	public boolean includeFamiliarity() {
		return true;
	}
	
	/**
	 * Special case implementation of getTotalCost because of the way adders are charged on
	 * familiarity level skills.
	 * @return
	 */
	public double getTotalCost() {
		// Cleared first so that an enhancer found on an earlier call is not reported when none
		// applies now.
		enhancerApplied = null;
		double cost = getBaseCost();
		
		// An everyman skill at familiarity level is free, so every later step is skipped.
		if (isFamiliarity() && isEveryman()){
			cost = 0;
			return cost;
		}
		
		// With no adders the starting cost depends on level: 1 for familiarity, proficiencyCost
		// for proficiency, 0 for levels only, otherwise 3. With adders the base cost stays.
		if (getAssignedAdders().size() == 0){
			if (isFamiliarity()){
				cost = 1.0;	
			}
			else if (isProficiency()){
				cost = proficiencyCost;
			}
			else if (levelsOnly()){
				cost = 0.0;
			}
			else {
				cost = 3;
			}
		}
		
		if (getLevelValue() != 0){
			cost += ((getLevels() / getLevelValue()) * getLevelCost()); 
			
			// Skill maxima: when the higher of the two rolls passes the rule limit, each excess
			// point, capped at the levels bought, is charged again. For example, with limit 14,
			// best roll 16, 3 levels of value 1 and cost 2, the levels cost 6, the 2 excess points
			// cost 4 more, and the total is 10.
			if (getLevels() > 0 && HeroDesigner.getActiveHero().getRules().getUseSkillMaxima() && rollBased){
				int max = HeroDesigner.getActiveHero().getRules().getSkillMaximaLimit();
				
				int primary = getRollValue();
				int secondary = getSecondaryRollValue();
				
				int actual = primary;
				if (secondary > primary)
					actual = secondary;
				
				if (actual > max){
					int excess = actual - max;
					
					if (excess > getLevels())
						excess = getLevels();
					cost += (excess / getLevelValue()) * getLevelCost();
				}
			}
		}
		
		int i = -1;
		// Only the index-0 adder of a skill that is not at familiarity or proficiency pays its
		// full real cost. Every other positive adder pays the lower of its minimum and real cost.
		for (Adder adder : getAssignedAdders()){
			i++;
			if (adder.getRealCost() > 0.0){
				if (i == 0 && !isFamiliarity() && !isProficiency()){
					cost += adder.getRealCost();
				}
				else { //every subsequent adder after familiarity is "always on".
					if (adder.getMinimumCost() < adder.getRealCost()){
						cost += adder.getMinimumCost();
					}
					else
						cost += adder.getRealCost();
				}
			}
		}
		
		// The clamp runs before negative adders are added, so those adders can still take the
		// total below the minimum.
		if (cost < getMinimumCost() && isMinSet()){
			cost = getMinimumCost();
		}
		else if (cost > getMaxCost() && isMaxSet()){
			cost = getMaxCost();
		}
		
		int j = -1;
		for (Adder adder : getAssignedAdders()){
			j++;
			if (adder.getRealCost() < 0.0){
				if (j == 0 && !isFamiliarity() && !isProficiency()){
					cost += adder.getRealCost();
				}
				else { //every subsequent adder after familiarity is "always on".
					if (adder.getMinimumCost() < adder.getRealCost()){
						cost += adder.getMinimumCost();
					}
					else
						cost += adder.getRealCost();
				}
			}
		}
		
		if (getTypes() != null && getTypes().size() > 0 && !levelsOnly()){
			//now we have to adjust for enhancers
			for (GenericObject i2 : HeroDesigner.getActiveHero().getSkills()){
				if (i2 instanceof Enhancer){
					Enhancer enhancer = (Enhancer)i2;
					for (String typeName : getTypes()){
						// Only the first enhancer in the hero's skill list that matches any type
						// counts, because the method returns here. A positive cost that is not
						// above the savings drops to 1.
						if (enhancer.appliesToType(typeName)){
							enhancerApplied = enhancer;
							if (cost > enhancer.getCostSavings()){
								return cost - enhancer.getCostSavings();
							}
							else if (cost > 0){
								cost = 1;
							}
							
							return cost;
						}
					}				
				}
			}
		}
		return cost;
	}

}
