/*
 * Favor perk whose real cost before list-level adjustments starts from the active cost and passes
 * in order through limitation division, enhancer savings from the active hero's skills and then
 * perks, the rules-gated multiplier and a quantity surcharge. It reads the active hero and the
 * parent list, and records the last matched enhancer in enhancerApplied.
 */
package com.misaza.objects.perks;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.util.Rounder;

import java.util.Iterator;

import org.jdom.Element;

public class Favor extends Perk {
	private static String xmlID = "FAVOR";
	
	public Favor(Element source) {
		super(source, xmlID);
	}
	
	/**
	 * Active cost reduced by negative modifiers and enhancers, then multiplied,
	 * plus 5 points for each doubling of the quantity.
	 */
	public double getRealCostPreList() {
		// Cleared first so enhancerApplied only names an enhancer matched on this call.
		enhancerApplied = null;
		
		double cost = getActiveCost();
		
		boolean applyLimitations = false;
		double totalNegativeModifiers = 0;
		for(Modifier skillModifier : assignedModifiers) {
			if(skillModifier.getTotalValue() < 0) {
				totalNegativeModifiers += skillModifier.getTotalValue();
				applyLimitations = true;
			}
		}
		
		//cycle through parent list modifiers
		if(getParentList() != null) {
			for(Modifier perkModifier : getParentList().getAssignedModifiers()) {
				if(perkModifier.getTypes().contains("VPP") || (perkModifier.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)) {
					; //don't include modifiers in the total if applied to the VPP or a multipower reserve
				} 
				else if(perkModifier.getTotalValue() < 0 && (GenericObject.findObjectByID(assignedModifiers, perkModifier.getXMLID()) == null || perkModifier.getXMLID().equals("GENERIC_OBJECT") || perkModifier.getXMLID().equals("CUSTOM_MODIFIER"))) {
					// Reached only for a negative list modifier the perk does not already carry by
					// ID; GENERIC_OBJECT and CUSTOM_MODIFIER count even when the perk also carries
					// one.
					totalNegativeModifiers += perkModifier.getTotalValue();
					applyLimitations = true;
				}
			}
		}
		
		//apply modifiers (if any)
		cost = cost / (1 + Math.abs(totalNegativeModifiers));
		
		// Rounded only when a limitation was found; e.g. active 10 with limitations totalling -1/2
		// gives 10 / 1.5 ≈ 6.67 before rounding, while with none the cost is divided by 1 and left
		// unrounded.
		if(applyLimitations)
			cost = Rounder.roundHalfDown(cost);
		
		//apply enhancers
		if((getTypes() != null && getTypes().size() > 0)) {
			//find an enhancer among the skills
			Iterator<GenericObject> skillIterator = HeroDesigner.getActiveHero().getSkills().iterator();
			while(skillIterator.hasNext()) {
				GenericObject powerEntry = skillIterator.next();
				
				if(powerEntry instanceof Enhancer) {
					Enhancer enhancer = (Enhancer)powerEntry;
					
					boolean matchFound = false;
					
					Iterator<String> checkIterator = getTypes().iterator();
					while(checkIterator.hasNext()) {
						String type = checkIterator.next();
						
						if(enhancer.appliesToType(type)) {
							matchFound = true;
							break;
						}
					}
					
					if(matchFound) {
						enhancerApplied = enhancer;
						// Only skill enhancers register this perk in their object list, and only
						// once.
						if(!enhancer.getObjects().contains(this))
							enhancer.getObjects().add(this);
						
						// Savings are subtracted when the cost exceeds them, otherwise a positive
						// cost is halved: cost 3 with savings 1 gives 2, cost 1 with savings 1
						// gives 0.5.
						if(cost > enhancer.getCostSavings())
							cost -= enhancer.getCostSavings();
						else if(cost > 0)
							cost = cost / 2;
						break;
					}	
				}
			}
			
			//find an enhancer among the perks
			Iterator<GenericObject> perkIterator = HeroDesigner.getActiveHero().getPerks().iterator();
			while(perkIterator.hasNext()) {
				GenericObject perkEntry = perkIterator.next();
				
				if(perkEntry instanceof Enhancer) {
					Enhancer enhancer = (Enhancer)perkEntry;
					
					boolean matchFound = false;
					
					Iterator<String> checkIterator = getTypes().iterator();
					while(checkIterator.hasNext()) {
						String type = checkIterator.next();
						
						if(enhancer.appliesToType(type)) {
							matchFound = true;
							break;
						}
					}
					
					if(matchFound) {
						// A matching perk enhancer still applies after any skill enhancer, so both
						// savings can stack and enhancerApplied ends on this one.
						enhancerApplied = enhancer;
						
						if(cost > enhancer.getCostSavings())
							cost -= enhancer.getCostSavings();
						else if(cost > 0)
							cost = cost / 2;
						break;
					}	
				}
			}
		}
		
		//apply multiplier (if any)
		if(HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && this.getMultiplier() != 1)
			cost = Rounder.roundHalfDown(cost * this.getMultiplier());
		else if(HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getParentList() != null && getParentList().getMultiplier() != 1)
			cost = Rounder.roundHalfDown(cost * getParentList().getMultiplier());
		
		//apply quantity
		if(getQuantity() > 1) {
			// Each halving of the quantity until it reaches 1 or less adds 5 points: quantity 4
			// halves twice for +10, and quantity 3 (3, 1.5, 0.75) also adds 10.
			int quantityCost = 0;
			double quantity = getQuantity();
			while(quantity > 1) {
				quantityCost--;
				quantity /= 2;
			}
			quantityCost *= -5;
			
			cost += quantityCost;
		}
		
		return cost;
	}
}
