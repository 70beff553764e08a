package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import org.jdom.Element;

/**
 * Skill extension class for SystemsOperation.
 */
public class SystemsOperation extends Skill {
	
	private static String xmlID = "SYSTEMS_OPERATION";

	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public SystemsOperation(Element element) {
		super(element, xmlID);
	}

	public boolean includeFamiliarity(){
		return true;
	}
	
	/**
	 * The minimum cost depends on the skill level (everyman, familiarity, proficiency)
	 * and on whether any adders are assigned.
	 * @return
	 */
	public double getMinimumCost(){
		// Example: a full skill with any adder assigned has a minimum of 2 instead of minimumCost.
		if (isEveryman())
			return 0.0;
		
		if (isFamiliarity())
			return familiarityCost;
		else if (isProficiency())
			return proficiencyCost;
		else if (levelsOnly())
			return 0.0;
		else if (getAssignedAdders().size() > 0)
			return 2.0;
		else
			return minimumCost;
	}

	
	/**
	 * Systems Operation specific version of total cost: the base cost is only charged
	 * when no adder with a positive cost is assigned.
	 */
	public double getTotalCost() {
		enhancerApplied = null;
		// Starts at zero because the base cost is added only later, and only when no adder has a
		// positive cost.
		double cost = 0.0;
		
		if (getLevelValue() != 0){
			cost += ((getLevels() / getLevelValue()) * getLevelCost());
			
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
		
		boolean positiveAdder = false;
		int i = -1;
		for (Adder adder : getAssignedAdders()){
			i++;
			if (adder.getRealCost() > 0.0){
				// The reduced charge applies only to the first adder. Later positive adders pay
				// their real cost.
				if (i == 0 && (isFamiliarity() || isProficiency())){ //every subsequent adder after familiarity is "always on".
					if (adder.getMinimumCost() < adder.getRealCost()){
						cost += adder.getMinimumCost();
					}
					else
						cost += adder.getRealCost();
				}
				else {
					cost += adder.getRealCost();
				}
				
				positiveAdder = true;
			}
		}
		
		// A positive adder replaces the base cost instead of adding to it. Example: base 3 with
		// one adder costing 2 totals 2, not 5.
		if (!positiveAdder && !levelsOnly()){
			cost += getBaseCost();
		}
		
		// This uses this class's getMinimumCost, so the floor depends on tier and on whether
		// adders exist.
		if (cost < getMinimumCost() && isMinSet()){
			cost = getMinimumCost();
		}
		else if (cost > getMaxCost() && isMaxSet()){
			cost = getMaxCost();
		}
		
		// Negative adders count in full after clamping and can take the cost below the minimum.
		for (Adder adder : getAssignedAdders()){
			if (adder.getRealCost() < 0.0){
				cost += adder.getRealCost();
			}
		}
		
		// Only the first matching enhancer applies. A positive cost is never reduced below 1.
		if (getTypes() != null && getTypes().size() > 0 && !levelsOnly()){
			//now we have to adjust for enhancers
			for (GenericObject i2 : HeroDesigner.getActiveHero().getSkills()){
				if (i2 instanceof Enhancer){
					Enhancer enhancer = (Enhancer)i2;
					for (String typeName : getTypes()){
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
