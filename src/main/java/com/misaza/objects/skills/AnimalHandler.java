/*
 * Computes the point cost of a skill read from XML under its own ID. getTotalCost takes a default
 * or base price and adds level costs. It adds a surcharge for levels past the hero's skill maxima,
 * then positive adders, and clamps to the set bounds. Negative adders come next, then the first
 * enhancer among the hero's skills that matches one of the skill's types lowers the result and is
 * kept in enhancerApplied.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import org.jdom.Element;

public class AnimalHandler extends Skill
{
	private static String xmlID="ANIMAL_HANDLER";
	
	public AnimalHandler(Element e)
	{
		super(e, xmlID);
	}
	
	public double getTotalCost()
	{
		enhancerApplied=null;
		double tempCost=0;
		
		if (isFamiliarity() && isEveryman())
		{
			//has both Everyman and Familiarity in effect, so the skill always costs 0
			return tempCost;
		}
		
		tempCost = getBaseCost();
		
		// With no adders, the base cost is replaced by a default: 1 for familiarity,
		// proficiencyCost for proficiency, 0 when only levels are bought, and 3 otherwise.
		if (getAssignedAdders().size()==0)
		{
			if (isFamiliarity())
				tempCost=1;
			else if (isProficiency())
				tempCost=proficiencyCost;
			else if (levelsOnly())
				tempCost=0;
			else
				tempCost=3;
		}
		
		if (getLevelValue() != 0)
		{
			tempCost += (getLevels()/getLevelValue())*getLevelCost();
			
			if (getLevels()>0 && HeroDesigner.getActiveHero().getRules().getUseSkillMaxima())
			{
				int max=HeroDesigner.getActiveHero().getRules().getSkillMaximaLimit();
				int level=getRollValue();
				int level2=getSecondaryRollValue();
				
				if (level2>level)
					level=level2;
				
				if (level>max)
				{
					// Example: with a limit of 14, a best roll of 16 and 3 levels bought, 2 levels
					// are over the limit and each is charged a second time; the count never
					// exceeds the levels bought.
					int numPurchased=(level-max);
					
					if (numPurchased > getLevels())
						numPurchased=getLevels();
					
					tempCost += (numPurchased/getLevelValue())*getLevelCost();
				}
			}
		}
		
		int count=-1;
        for (Adder a:getAssignedAdders())
        {
        	count++;
        	
            if (a.getRealCost() > 0)
            {
            	// Only the first adder in the list pays full price, and only outside familiarity
            	// and proficiency; every other positive adder pays its minimum cost when that is
            	// lower.
            	if (count==0 && !isFamiliarity() && !isProficiency())
            		tempCost += a.getRealCost();
            	else if (a.getMinimumCost() < a.getRealCost())
            		tempCost += a.getMinimumCost();
            	else
            		tempCost += a.getRealCost();
            			
            }
        }
        
        if (tempCost < getMinimumCost() && isMinSet())
        	tempCost=getMinimumCost();
        else if (tempCost > getMaxCost() && isMaxSet())
        	tempCost=getMaxCost();
        
        // Negative adders are added after the clamp, so they can take the cost below the minimum.
        for (Adder a:getAssignedAdders())
        {
            if (a.getRealCost() < 0) 
            	tempCost += a.getRealCost();
        }
        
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
        //end enhancer-related code
		
		return tempCost;
	}
	
	public boolean includeFamiliarity() {return true;}
}
