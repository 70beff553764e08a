/*
 * Computes the point cost of a skill read from XML under its own ID. getTotalCost adds level costs
 * and, when the skill is roll-based, a surcharge for levels past the hero's skill maxima. It then
 * adds either the positive adders or the base cost and clamps to the bounds from getMinimumCost
 * and getMaxCost. Finally it adds negative adders and applies the first enhancer among the hero's
 * skills that matches one of its types.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import org.jdom.Element;

public class Electronics extends Skill
{
	private static String xmlID="ELECTRONICS";
	
	public Electronics(Element e)
	{
		super(e, xmlID);
	}
	
	/**
	 * The floor is chosen in order: everyman 0, then familiarityCost, then proficiencyCost, then
	 * levels-only 0, then 2 once any adder is assigned, else minimumCost.
	 */
	public double getMinimumCost()
	{
		if (isEveryman())
			return 0;
		else if (isFamiliarity())
			return familiarityCost;
		else if (isProficiency())
			return proficiencyCost;
		else if (levelsOnly())
			return 0;
		else if (getAssignedAdders().size() > 0)
			return 2;
		else return minimumCost;
	}
	
	public double getTotalCost()
	{
		enhancerApplied=null;
		double tempCost=0;
		
		if (getLevelValue() != 0)
		{
			tempCost += (getLevels()/getLevelValue())*getLevelCost();
			
			// The surcharge needs a positive level count, the maxima rule enabled and rollBased;
			// levels past the limit, capped at the levels bought, are charged twice.
			if (getLevels()>0 && HeroDesigner.getActiveHero().getRules().getUseSkillMaxima() && rollBased)
			{
				int max=HeroDesigner.getActiveHero().getRules().getSkillMaximaLimit();
				int level=getRollValue();
				int level2=getSecondaryRollValue();
				
				if (level2>level)
					level=level2;
				
				if (level>max)
				{
					int numPurchased=(level-max);
					
					if (numPurchased > getLevels())
						numPurchased=getLevels();
					
					tempCost += (numPurchased/getLevelValue())*getLevelCost();
				}
			}
		}
		
		int count=-1;
		boolean foundAdder=false;
        for (Adder a:getAssignedAdders())
        {
        	count++;
        	
            if (a.getRealCost() > 0)
            {
            	foundAdder=true;
            	
            	// Under familiarity or proficiency, the first adder in the list pays its minimum
            	// cost when that is lower; other positive adders pay in full.
            	if ((count==0) && (isFamiliarity() || isProficiency()))
            	{
            		if (a.getMinimumCost() < a.getRealCost())
            			tempCost += a.getMinimumCost();
            		else
            			tempCost += a.getRealCost();
            	}
            	else
            		tempCost += a.getRealCost();
            }
        }
        
        // The base cost is charged only when no adder has a positive cost.
        if (!foundAdder && !levelsOnly())
        	tempCost += getBaseCost();
		
		if (tempCost < getMinimumCost() && isMinSet())
        	tempCost=getMinimumCost();
        else if (tempCost > getMaxCost() && isMaxSet())
        	tempCost=getMaxCost();
        
        for (Adder a:getAssignedAdders())
        {
            if (a.getRealCost() < 0)
            	tempCost += a.getRealCost();
        }
		        
        //chunk of code to incorporate the enhancer classes into skills
        if (getTypes() != null && getTypes().size()>0 && !levelsOnly())
        {
	        for (GenericObject go:HeroDesigner.getActiveHero().getSkills())
	        {
	        	if (go instanceof Enhancer)
	        	{
	        		Enhancer e=(Enhancer)go;
	        		
	        		for (Object s:getTypes())
	        		{
	        			if (e.appliesToType((String)s))
	        			{
	        				enhancerApplied=e;
	        				// Example: a cost of 5 with savings of 2 becomes 3, and a cost of 2
	        				// with savings of 3 becomes 1.
	        				if (tempCost > e.getCostSavings())
	        					tempCost-=e.getCostSavings();
	        				else if (tempCost > 0)
	        					tempCost=1;
	        				
	        				return tempCost;
	        			}
	        		}
	        	}
	        }
        }
		
		return tempCost;
	}
}
