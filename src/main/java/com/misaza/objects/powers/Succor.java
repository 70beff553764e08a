/*
 * Builds Succor's display line and computes the most points it can add from the level count and
 * dice adders. That total is shown only when an INCREASEDMAX adder is assigned. The adder itself
 * is kept out of the adder text by briefly swapping assignedAdders for a filtered list around
 * getAdderString.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class Succor extends Power {

    private static String xmlID = "SUCCOR";

    public Succor(Element xmlElement) {
        super(xmlElement, xmlID);
    }
    
    public String getColumn2Output() {
        
        String base = getAlias();

        if (getInput() != null && getInput().trim().length() > 0)
            base += "  " + getInput();

        // The name, if present, is prefixed after this step, so it ends up in front of the alias,
        // input and damage text.
        base += " " + getDamageDisplay();

        // Add Power name if present
        if (getName().trim().length() > 0)
            base = "<i>" + getName() + ":</i>  " + base;
        
        // Add "Can Add Max Of X Points"
        int maxValue = getLevels() * 6;
        // The maximum starts at 6 points per level. PLUSONEHALFDIE and MINUSONEPIP each add 3 and
        // PLUSONEPIP adds 1, so 4 levels with PLUSONEHALFDIE give 24 + 3 = 27.
        if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEHALFDIE") != null)
            maxValue += 3;
        if (GenericObject.findObjectByID(getAssignedAdders(), "MINUSONEPIP") != null)
            maxValue += 3;
        if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEPIP") != null)
            maxValue += 1;
        
        ArrayList newAdders = new ArrayList<Adder>();
        boolean addedPointsMessage = false;
        
        // INCREASEDMAX adds its own levels to the maximum (27 plus 5 levels gives 32) and is the
        // only trigger for the phrase. Every other adder is copied to newAdders.
        for (Adder a: getAssignedAdders()) {
            if (a.getXMLID().equals("INCREASEDMAX")) {
                maxValue += a.getLevels();
                addedPointsMessage = true;
            }
            else 
                newAdders.add(a);
        }
        
        if (addedPointsMessage)
            base += ", Can Add Maximum Of " + maxValue + " Points";

        // Build the adder string from a temporary list that leaves out the
        // INCREASEDMAX adder, then restore the original assigned adders.
        ArrayList temp = this.assignedAdders;
        // getAdderString reads the assigned list, so the filtered list is swapped in for that one
        // call. The original is put back before the options and modifiers are read.
        setAssignedAdders(newAdders);
        String adders = getAdderString();
        setAssignedAdders(temp);

        // Add Options
        if (getSelectedOption() != null) {
            base += " (";
            base += getSelectedOption().getAlias();

            if (adders.trim().length() > 0)
                base += "; " + adders;

            base += ")";
        }
        else {
            // Add Adders without options
            if (adders.trim().length() > 0)
                base += " (" + adders + ")";
        }

        base += getModifierString();

        // Add END use note when the hero has an Endurance Reserve
        if (getEndUsage() > 0
                && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null
                && GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null
                && !HeroDesigner.getInstance().getPrefs().useWG()) {
            // The END note appears under the same four conditions as in the other powers: positive
            // END use, an ENDURANCERESERVE power on the hero, no ENDRESERVEOREND modifier and the
            // WG preference off.
            if (getUseENDReserve())
                base += " (uses END Reserve)";
            else
                base += " (uses Personal END)";
        }
        return base;
    }
}
