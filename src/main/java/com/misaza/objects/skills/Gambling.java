/*
 * Computes the point cost of the gambling skill. getTotalCost picks a base from the skill's mode
 * and adds level costs, including the skill-maxima surcharge. It then adds positive adders, clamps
 * to any set minimum or maximum, and adds negative adders. Finally it applies the first matching
 * Enhancer found among the active hero's skills and records it in enhancerApplied.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import org.jdom.Element;

public class Gambling extends Skill
{
    /**
     * Creates a new instance of Gambling
     */
    public Gambling(Element e)
    {
        super(e,xmlID);
    }
    /**
     * Static, so it is initialised when the class loads and already holds its value when the
     * constructor passes it to Skill.
     */
    private static String xmlID = "GAMBLING";

    public double getTotalCost()
    {
        // Cleared on every call so that enhancerApplied reflects only this calculation; it stays
        // null after an early return or when no enhancer matches.
        enhancerApplied = null;

        if (isEveryman())
            return 0;
        double totalCost = getBaseCost();

        //if no adders attached, recalculate
        if (getAssignedAdders().size() == 0)
        {
            // With no adders the base is replaced: 1 for familiarity, proficiencyCost for
            // proficiency, 0 for levels only, otherwise 3.
            if (isFamiliarity())
                totalCost = 1;
            else if (isProficiency())
                totalCost = proficiencyCost;
            else if (levelsOnly())
                totalCost = 0;
            else
                totalCost = 3;
        }

        if (getLevelValue() != 0)
        {
            totalCost += getLevels()/getLevelValue()*getLevelCost();

            // Skill maxima: when the rules enable it and the skill is roll based, levels that push
            // the higher of the two rolls past the limit are charged a second time. Example: limit
            // 14, best roll 16, 3 levels gives an excess of 2, which is below the cap of 3, so 2
            // levels are paid again.
            if (getLevels() > 0 && HeroDesigner.getActiveHero().getRules().getUseSkillMaxima()
                    && rollBased)
            {
                int effectiveLimit = HeroDesigner.getActiveHero().getRules().getSkillMaximaLimit();
                int skillRoll = getRollValue();
                int secondRoll;

                secondRoll = getSecondaryRollValue();
                if (secondRoll > skillRoll)
                    skillRoll = secondRoll;

                if (skillRoll > effectiveLimit)
                {
                    skillRoll = skillRoll - effectiveLimit;
                    if (skillRoll > getLevels())
                        skillRoll = getLevels();

                    totalCost += skillRoll/getLevelValue()*getLevelCost();
                }
            }
        }

        //add adder costs
        double adderCost;
        // iCtr counts every assigned adder, negative ones included, so only the adder at the head
        // of the list can get the reduced charge.
        int iCtr = -1;
        for (Adder adder : getAssignedAdders())
        {
            iCtr++;
            adderCost = adder.getRealCost();

            if (adderCost > 0)
            {
                // For a familiarity or proficiency, the first adder costs only its minimum cost
                // when that is lower than its real cost.
                if (iCtr == 0 && (isFamiliarity() || isProficiency()) && adder.getMinimumCost() < adderCost)
                    totalCost += adder.getMinimumCost();
                else
                    totalCost += adderCost;
            }
        }

        //if minimum cost settings, check that against final total
        if (totalCost < getMinimumCost() && isMinSet())
            totalCost = getMinimumCost();
        else if (totalCost > getMaxCost() && isMaxSet())
            totalCost = getMaxCost();

        //add negative adder costs after the minimum/maximum check
        for (Adder adder : getAssignedAdders())
        {
            // Negative adders are applied after the clamp, so they can take the total below the
            // set minimum.
            if (adder.getRealCost() < 0)
                totalCost += adder.getRealCost();
        }

        //do enhancer and flat skill costs totals
        if (getTypes() != null && getTypes().size() > 0 && !levelsOnly())
        {
            double costSaved;
            // Only the first Enhancer whose appliesToType accepts any of this skill's types
            // counts, because the method returns inside the loop.
            for (GenericObject enhancer : HeroDesigner.getActiveHero().getSkills())
            {
                if (enhancer instanceof Enhancer)
                {
                    boolean matched = false;
                    for (String target : getTypes())
                    {
                        if (((Enhancer)enhancer).appliesToType(target))
                        {
                            matched = true;
                            break;
                        }
                    }

                    if (matched)
                    {
                        enhancerApplied = (Enhancer)enhancer;

                        costSaved = ((Enhancer)enhancer).getCostSavings();
                        // Example: total 5 with savings 1 gives 4; total 1 with savings 1 gives 1;
                        // a total of 0 stays 0.
                        if (totalCost > costSaved)
                            return totalCost - costSaved;   //always full savings
                        else if (totalCost > 0)
                            return 1;   //minimum purchase
                        else
                            return totalCost;  //0 cost
                    }
                }
            }
        }

        //no legitimate skill enhancer, return total cost
        return totalCost;
    }

    public boolean includeFamiliarity()
    {
        return true;
    }
}
