/*
 * Builds an ECV note by summing contributions from the hero's characteristics, then from Power
 * entries in both the powers and the equipment lists, into a primary total and a secondary total.
 * Under the 6E template the note is empty. With no active hero, both totals stay zero. The
 * secondary total follows after a slash only when the unrounded totals differ.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.powers.Power;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class Ego extends Characteristic {
	private static String xmlID = "EGO";

	public Ego(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 6;
	}

    public String getDisplayNotes() {
        String notes = "";
        double ecv = 0;
        double ecvSec = 0;
        Characteristic c;
        CharAffectingObject p;

        if (HeroDesigner.getActiveTemplate().is6E()) {
            return "";
        }

        if (HeroDesigner.getActiveHero() != null) {
            // The inherited baseLevel and doubleBase are reset to origBaseLevel each time notes
            // are built with an active hero.
            baseLevel = origBaseLevel;
            doubleBase = origBaseLevel;
            for (int j = 0; j < HeroDesigner.getActiveHero().getCharacteristics().size(); j++) {
                c = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(j);
                // Only characteristics with positive levels-per-step and a nonzero increase count,
                // so the division is never by zero and negative increases are allowed. For powers,
                // the increase must be positive.
                if (c.getEcvIncreaseLevels() > 0 && c.getEcvIncrease() != 0) {
                    ecv += c.getPrimaryValue() * c.getEcvIncrease() / (c.getEcvIncreaseLevels());
                    ecvSec += c.getSecondaryValue() * c.getEcvIncrease() / (c.getEcvIncreaseLevels());
                }
            }

            for (int j = 0; j < HeroDesigner.getActiveHero().getPowers().size(); j++) {
                if (HeroDesigner.getActiveHero().getPowers().get(j) instanceof Power) {
                    p = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(j);
                    // A power counts only if checkFigured passes for this characteristic's type
                    // code and it has positive levels-per-step and a positive increase.
                    if (p.getEcvIncreaseLevels() > 0 && CharAffectingObject.checkFigured(p, getType()) && p.getEcvIncrease() > 0) {
                        double bx = p.getLevels() * p.getEcvIncrease() / p.getEcvIncreaseLevels();
                        // A qualifying power's levels * increase / levels-per-step always adds to
                        // the secondary total, but it adds to the primary total only when
                        // affectPrimary is set.
                        if (p.getAffectPrimary()) {
                            ecv += bx;
                        }
                        ecvSec += bx;
                    }
                }
            }

            // Equipment entries that are Power objects are tested and summed exactly like the
            // powers above.
            for (int j = 0; j < HeroDesigner.getActiveHero().getEquipment().size(); j++) {
                if (HeroDesigner.getActiveHero().getEquipment().get(j) instanceof Power) {
                    p = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(j);
                    if (p.getEcvIncreaseLevels() > 0 && CharAffectingObject.checkFigured(p, getType()) && p.getEcvIncrease() > 0) {
                        double bx = p.getLevels() * p.getEcvIncrease() / p.getEcvIncreaseLevels();
                        if (p.getAffectPrimary()) {
                            ecv += bx;
                        }
                        ecvSec += bx;
                    }
                }
            }
        }

        notes = "ECV: " + Rounder.roundHalfUp(ecv) + (ecv == ecvSec ? "" : "/" + Rounder.roundHalfUp(ecvSec));

        return notes;
    }

}
