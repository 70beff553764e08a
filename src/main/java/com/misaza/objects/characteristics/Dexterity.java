/*
 * Builds an OCV/DCV note for the active hero by summing every characteristic's OCV contribution
 * and DCV effect twice: once from primary values and once from secondary values. Under the 6E
 * template the note is empty. The secondary total follows after a slash only when it differs from
 * the primary one.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class Dexterity extends Characteristic {
	private static String xmlID = "DEX";

	public Dexterity(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 2;
	}

    public String getDisplayNotes() {
        String output = "";
        double ocv = 0;
        double ocvSec = 0;
        double dcv = 0;
        double dcvSec = 0;
        int i;
        Characteristic curr;
        double dec;
        int mod;

        if (HeroDesigner.getActiveTemplate().is6E())
            return "";

        for (i = 0; i < HeroDesigner.getActiveHero().getCharacteristics().size(); i++) {
            curr = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
            // The sign-and-magnitude steps amount to increase * value / levels-per-step in double
            // arithmetic. For example, +1 per 3 levels with a primary value of 14 adds about 4.67.
            // Characteristics with 0 levels-per-step are skipped, which avoids dividing by zero.
            if (curr.getOcvIncreaseLevels() != 0) {
                mod = 1;
                dec = 0;
                if (curr.getOcvIncrease() < 0)
                    mod = -1;
                dec = Math.abs(curr.getOcvIncrease());
                dec = dec * curr.getPrimaryValue();
                dec = dec / curr.getOcvIncreaseLevels();
                ocv += dec * mod;
            }
            if (curr.getDcvIncreaseLevels() != 0) {
                // getDcvEffect is called with true in this pass and with false in the secondary
                // pass below.
                dcv += curr.getDcvEffect(true);
            }
        }

        for (i = 0; i < HeroDesigner.getActiveHero().getCharacteristics().size(); i++) {
            curr = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
            if (curr.getOcvIncreaseLevels() != 0) {
                mod = 1;
                dec = 0;
                if (curr.getOcvIncrease() < 0)
                    mod = -1;
                dec = Math.abs(curr.getOcvIncrease());
                dec = dec * curr.getSecondaryValue();
                dec = dec / curr.getOcvIncreaseLevels();
                ocvSec += dec * mod;
            }
            if (curr.getDcvIncreaseLevels() != 0) {
                dcvSec += curr.getDcvEffect(false);
            }
        }

        output = "OCV " + Rounder.roundHalfUp(ocv);
        // Unrounded totals are compared, so 4.6 against 4.7 still shows a slash even though both
        // display as the same rounded number.
        if (ocv != ocvSec)
            output += "/" + Rounder.roundHalfUp(ocvSec);
        output += " DCV " + Rounder.roundHalfUp(dcv);
        if (dcv != dcvSec)
            output += "/" + Rounder.roundHalfUp(dcvSec);

        return output;
    }

}
