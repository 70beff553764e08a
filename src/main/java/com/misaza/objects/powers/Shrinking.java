/*
 * Describes shrinking's effect on the active hero. getPlainDamageDisplay scales the hero's mass
 * and height by the level count and per-step fields inherited from Power, adds stat changes, and
 * joins them into one comma list. getColumn2Output puts that list in parentheses after the alias,
 * and getDamageDisplay wraps it in html tags. getDialog returns a power dialog 100 pixels wider
 * than its default size.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.PowerDialog;
import com.misaza.util.Rounder;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.jdom.Element;

public class Shrinking extends Power {

    private static String xmlID = "SHRINKING";

    public Shrinking(Element xmlElement) {
        super(xmlElement, xmlID);
    }

     /**
      * When an option is selected, it shares one parenthesis with the adders, separated by "; ";
      * otherwise only non-empty adder text gets its own parenthesis.
      */
     public String getColumn2Output() {
        String base = getAlias() + " (" + getPlainDamageDisplay() + ")";
        
        // Add Power name if present
        if (getName().trim().length() > 0)
            base = "<i>" + getName() + ":</i>  " + base;
        
        if (getInput() != null && getInput().trim().length() > 0)
            base += ":  " + getInput();
        
        // Add Options
        if (getSelectedOption() != null) {
            base += " (";
            base += getSelectedOption().getAlias();
            
            String adders = getAdderString();
            if (adders.trim().length() > 0)
                base += "; " + adders;
            
            base += ")";
        }
        else {
            // Add Adders without options
            String adders = getAdderString();
            if (adders.trim().length() > 0)
                base += " (" + adders + ")";
        }
        
        base += getModifierString();
        
        // Add END use note when the hero has an Endurance Reserve
        if (getEndUsage() > 0
                && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null
                && GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null
                && !HeroDesigner.getInstance().getPrefs().useWG()) {
            // Reached only when END use is positive, the hero has an ENDURANCERESERVE power, this
            // power has no ENDRESERVEOREND modifier and the WG preference is off.
            if (getUseENDReserve())
                base += " (uses END Reserve)";
            else
                base += " (uses Personal END)";
        }

        return base;
    }
    
    /**
     * Display the actual effect the shrinking has on the character
     */
    public String getDamageDisplay() {
        return "<html>" + getPlainDamageDisplay() + "</html>";
    }

    public GenericDialog getDialog(boolean isNew, boolean isPower) {
        PowerDialog s = new PowerDialog(this, isNew, isPower);
        s.setSize(s.getSize().width + 100, s.getSize().height);
        return s;
    }
    
    private String getPlainDamageDisplay() {
        
        DecimalFormat df = new DecimalFormat("#.###E0");
        
        // Mass
        double mass =
            HeroDesigner.getActiveHero().getWeight() * 453.5924;
        // Weight is taken as pounds and converted at 453.5924 grams per pound. With metric
        // preferences it is taken as kilograms times 1000. Either way, mass is held in grams from
        // here on.
        if (HeroDesigner.getInstance().getPrefs().isMetric())
            mass =
                HeroDesigner.getActiveHero().getWeight() * 1000;
        // Unless the NORMALMASS modifier is assigned, mass is multiplied by massMultiplier raised
        // to levels over getMassMultiplierLevels(). The power is fractional when the levels are
        // not a whole multiple.
        if (findObjectByID(getAssignedModifiers(), "NORMALMASS") == null)
            mass *= Math.pow(massMultiplier, (double)getLevels() / getMassMultiplierLevels());
        BigDecimal temp = new BigDecimal(mass / 1000); // in kg
        temp = temp.setScale(4, BigDecimal.ROUND_HALF_UP);
        // Masses above 0.00009 kg print with up to four decimals; smaller ones keep the scientific
        // pattern set above.
        if (mass / 1000 > .00009)
            df = new DecimalFormat("#.####");
        String massStr = df.format(mass / 1000) + " kg mass, ";
        
        // STR
        String strStr = "";
        if (getStrIncrease() != 0)
            strStr = "+" + getStrIncrease() *
                Rounder.roundHalfUp((double)getLevels() / strIncreaseLevels) + " STR";
        
        // BODY
        String bodyStr = "";
        // Each stat gain multiplies its per-step increase by a step count, which is levels over
        // the step size passed through Rounder.roundHalfUp. A gain that comes to zero is left out
        // of the text.
        int bodyValue = (int)Rounder.roundHalfUp(bodyIncrease * Rounder.roundHalfUp((double)getLevels() / bodyIncreaseLevels));
        if (bodyValue != 0)
            bodyStr = "+" + bodyValue + " BODY, ";
        
        // KB
        String kbStr = "";
        int kb = (int)Rounder.roundHalfUp(kbIncrease * Rounder.roundHalfUp((double)getLevels() / kbIncreaseLevels));
        if (kb != 0)
            kbStr = "takes " + (kb >= 0 ? "+" : "") + kb + "\" KB, ";
        // Under 6E, the knockback text is rebuilt with metres in place of inches.
        if (HeroDesigner.getActiveTemplate().is6E()) {
            kbStr = "";
            if (kb != 0)
                kbStr = "takes " + (kb >= 0 ? "+" : "") + kb + "m KB, ";
        }
        
        // STUN
        String stunStr = "";
        int st = (int)Rounder.roundHalfUp(stunIncrease * Rounder.roundHalfUp((double)getLevels() / stunIncreaseLevels));
        if (st != 0)
            stunStr = "+" + st + " STUN, ";
        
        // DCV, Rolls to perceive
        String dcvStr = "";
        int dcv = (int)Rounder.roundHalfUp(dcvIncrease * Rounder.roundHalfUp((double)getLevels() / dcvIncreaseLevels));
        if (dcv != 0)
            dcvStr = (dcv >= 0 ? "+" : "") + dcv + " DCV, ";
        String perStr = "";
        int per = (int)Rounder.roundHalfUp(perIncrease * Rounder.roundHalfUp((double)getLevels() / perIncreaseLevels));
        if (per != 0)
            perStr = (per >= 0 ? "+" : "") + per + " PER Rolls to perceive character, ";
        
        // Current Height
        double height;            
        // Height is scaled only once levels reach getHeightIncreaseLevels(); below that it stays
        // at the hero's own height. It is converted from inches to cm unless metric preferences
        // already give it in cm.
        if (getLevels() >= getHeightIncreaseLevels())
            height = HeroDesigner.getActiveHero().getHeight() * 2.54 * // in cm
                Math.pow(getHeightIncrease(), (double)getLevels() / heightIncreaseLevels);
        else
            height = HeroDesigner.getActiveHero().getHeight() * 2.54;
        
        if (HeroDesigner.getInstance().getPrefs().isMetric()) {
            if (getLevels() >= getHeightIncreaseLevels())
                height = HeroDesigner.getActiveHero().getHeight() * // in cm
                    Math.pow(getHeightIncrease(), (double)getLevels() / heightIncreaseLevels);
            else
                height = HeroDesigner.getActiveHero().getHeight();
        }
        
        double meters = height / 100;
        double radius = height / 2 / 100;
        df = new DecimalFormat("#.###E0");
        temp = new BigDecimal(meters);
        temp = temp.setScale(3, BigDecimal.ROUND_HALF_UP);
        temp = new BigDecimal(radius);
        temp = temp.setScale(3, BigDecimal.ROUND_HALF_UP);
        // Heights above 0.0009 m print with up to four decimals; shorter ones use scientific
        // notation.
        if (meters > .0009)
            df = new DecimalFormat("#.####");
        String heightStr = df.format(meters) + " m tall, ";
        df = new DecimalFormat("#.###E0");
        if (radius > .0009)
            df = new DecimalFormat("#.####");
        
        // Reach
        String reachStr = "";
        // Reach is reachIncrease raised to levels over reachIncreaseLevels, truncated to int; a
        // result of 0 leaves reach out.
        int reach = (int)Math.pow(reachIncrease, (double)getLevels() / reachIncreaseLevels);
        if (reach != 0)
            reachStr = reach + "\" reach, ";
        
        String returned =
            heightStr + massStr + strStr + bodyStr + stunStr + perStr + dcvStr + kbStr + reachStr;
        // Under 6E, only height, mass, perception, DCV and knockback are shown.
        if (HeroDesigner.getActiveTemplate().is6E()) {
            returned =
                heightStr + massStr + perStr + dcvStr + kbStr;
        }
        // Removes the separator left after the last piece. Height text is always present, so the
        // string is never shorter than two characters.
        returned = returned.substring(0, returned.length() - 2);
        
        return returned;
    }
}
