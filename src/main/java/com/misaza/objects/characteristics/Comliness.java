package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Automaton;

import org.jdom.Element;

public class Comliness extends Characteristic {
	private static String xmlID = "COM";

	public Comliness(Element e) {
		super(e, xmlID);
	}

    @Override
	public int getMinimumLevel () {
        return minimumLevel;
	}

    @Override
    public int getType() {
		return 8;
	}

    @Override
    public double getTotalCost() {
        double cost = 0;
        // Reset on every call so state from an earlier calculation is not carried over.
        enhancerApplied = null;

        //
        // Start with the base cost
        //
        cost = getBaseCost();

        if (getLevelValue() != 0) {
            if( isPower() && (getLevels() < 0) ) {

                // negative levels on a power are charged per level, with no base value offset
                cost += (Math.abs(getLevels()) / getLevelValue()) * getLevelCost();

            } else if (getLevels() < 0 && Math.abs(getLevels()) > getBaseValue()) {
                // Below-zero levels past the base value: with base 10, levels -15, value 1 and
                // cost 1, this gives -10 and the next line +5, so the net is -5.
                cost += -1.0 * getBaseValue() / getLevelValue() * getLevelCost();
                cost += ((Math.abs(getLevels()) - getBaseValue()) / getLevelValue()) * getLevelCost();
            } else {
                // Otherwise cost is proportional. Negative levels within the base give a negative
                // cost.
                cost += (getLevels() / getLevelValue()) * getLevelCost();
            }

            // The NCM surcharge applies only to non-powers above the NCM level. With multiplier 2,
            // NCM level 20 and value 25, 5 levels are charged one extra time.
            if (   HeroDesigner.getActiveHero().isNCMSelected()
                && ( HeroDesigner.getActiveTemplate().getNcmCostMultiplier() > 0 )
                && (!isPower())
                && ( (getLevels() > 0)
                     || (getTrueBase() > getNCMLevel())
                   )
                && (getNCMCharValue() > getNCMLevel())
            ) {
                // now we know we would have an NCM bonus normally...

                // Compute how many levels are added with the NCM bonus:
                double levelsToAddWithNcmBonus = getNCMCharValue() - getNCMLevel();

                // The number of levels we affect with the NCM better be less than total levels.
                if ((levelsToAddWithNcmBonus > getLevels()) && (getTrueBase() < getNCMLevel())) {
                    // The cap applies only when the true base is under the NCM level.
                    levelsToAddWithNcmBonus = getLevels();
                }

                // Now we convert the levels to cost:
                cost += (levelsToAddWithNcmBonus
                        / getLevelValue()
                        * getLevelCost()
                        * (HeroDesigner.getActiveTemplate().getNcmCostMultiplier() - 1));
            }
        }

        //
        // add the adders cost
        //
        for (Adder adder : getAssignedAdders()) {
            if (adder.getRealCost() > 0)
                cost += adder.getRealCost();
        }

        //
        // keep us within the minimum and maximum cost
        //
        if (cost < getMinimumCost() && isMinSet()) {
            cost = getMinimumCost();
        } else if (cost > getMaxCost() && isMaxSet()) {
            cost = getMaxCost();
        }

        //
        // subtract disadvantages
        //
        for (Adder adder : getAssignedAdders()) {
            if (adder.getRealCost() < 0)
                cost += adder.getRealCost();
        }



        /**
         * Automaton with a NOSTUN option multiplies the cost of defenses
         */
        if (getTypes().contains("DEFENSE") && 
				HeroDesigner.getActiveHero() != null &&
				GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
        						
			// The null check above ensures the lookup finds an object. The cast expects it to be
			// an Automaton.
			Automaton automaton = (Automaton)GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
			if (automaton.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
						
				cost *= automaton.getDefenseCostMultiplier();
			}
        }


        return cost;
    }

}
