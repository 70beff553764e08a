/*
 * Computes the point cost of a skill read from XML under its own ID, and an everyman skill costs
 * 0. Otherwise getTotalCost takes a base or default price and adds level costs, a roll-based
 * surcharge for levels past the hero's skill maxima, and positive adders. It then clamps to the
 * set bounds, adds negative adders, and applies the first enhancer among the hero's skills that
 * matches one of its types.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import org.jdom.Element;

public class Forgery extends Skill
{
	private static String xmlID="FORGERY";
	
	public Forgery(Element e)
	{
		super(e, xmlID);
	}
	
	public double getTotalCost()
	{
		enhancerApplied=null;
		double tempCost=0;
		
		if (isEveryman())
			return tempCost;
			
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
			
			if (getLevels()>0 && HeroDesigner.getActiveHero().getRules().getUseSkillMaxima() && rollBased)
			{
				int max=HeroDesigner.getActiveHero().getRules().getSkillMaximaLimit();
				int level=getRollValue();
				int level2=getSecondaryRollValue();
				
				if (level2>level)
					level=level2;
				
				if (level>max)
				{
					// Example: with a limit of 14 and a best roll of 17, 3 levels are over the
					// limit, but with only 2 levels bought just 2 are charged again.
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
        
        
        if (tempCost < getMinimumCost() && isMinSet())
        	tempCost=getMinimumCost();
        else if (tempCost > getMaxCost() && isMaxSet())
        	tempCost=getMaxCost();
        
        // Negative adders come after the clamp, so they can take the cost below the minimum.
        for (Adder a:getAssignedAdders())
        {
            if (a.getRealCost() < 0) tempCost += a.getRealCost();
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
	        				// A cost of 3 with savings of 3 becomes 1, and a cost of 5 with
	        				// savings of 2 becomes 3.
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
	
	public boolean includeFamiliarity()
	{
		return true;
	}
}
