/*
 * Prices the Survival skill with its own total-cost calculation: a starting cost by level, level
 * purchases with a skill-maxima surcharge, positive adders, the minimum and maximum clamp,
 * negative adders, then at most one enhancer discount. At familiarity or proficiency every
 * positive adder is charged at a reduced rate, and negative adders always count in full. The
 * inherited enhancerApplied field is cleared and then set to the enhancer used.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import org.jdom.Element;

/**
 * Skill extension class for Survival.
 */
public class Survival extends Skill {
	
	private static String xmlID = "SURVIVAL";

	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public Survival(Element element) {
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
		enhancerApplied = null;
		double cost = getBaseCost();
		
		// Any everyman skill is free whatever its level, so nothing else is charged.
		if (isEveryman()){
			cost = 0;
			return cost;
		}
		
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
			
			// Roll excess above the skill-maxima limit, capped at the levels bought, is charged a
			// second time. With limit 14, best roll 17, 2 levels of value 1 and cost 2, the result
			// is 4 plus 2 × 2, which is 8.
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
		
		for (Adder adder : getAssignedAdders()){
			if (adder.getRealCost() > 0.0){
				// At familiarity or proficiency each positive adder pays the lower of its minimum
				// and real cost; otherwise it pays its full real cost.
				if (isFamiliarity() || isEveryman() || isProficiency()){
					if (adder.getMinimumCost() < adder.getRealCost()){
						cost += adder.getMinimumCost();
					}
					else
						cost += adder.getRealCost();
				}
				else {
					cost += adder.getRealCost();
				}
			}
		}
		
		// Levels-only skills skip the minimum, so pure level purchases can cost less than it.
		if (cost < getMinimumCost() && isMinSet() && !isEveryman() && !levelsOnly()){
			cost = getMinimumCost();
		}
		else if (cost > getMaxCost() && isMaxSet()){
			cost = getMaxCost();
		}
		
		// Negative adders are added after the clamp at full real cost, so they can bring the total
		// below the minimum.
		for (Adder adder : getAssignedAdders()){
			if (adder.getRealCost() < 0.0){
				cost += adder.getRealCost();
			}
		}
		
		if (getTypes() != null && getTypes().size() > 0 && !levelsOnly()){
			//now we have to adjust for enhancers
			for (GenericObject i : HeroDesigner.getActiveHero().getSkills()){
				if (i instanceof Enhancer){
					Enhancer enhancer = (Enhancer)i;
					for (String typeName : getTypes()){
						// Only the first matching enhancer counts. Its savings are subtracted, or
						// a positive cost that is not above them becomes 1; for example, cost 3
						// with savings 3 gives 1.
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
