/*
 * Shows stretching's length in whole units: inches, or metres under a 6E template.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class Stretching extends Power {

    private static String xmlID = "STRETCHING";

    public Stretching(Element xmlElement) {
        super(xmlElement, xmlID);
    }

    public String getDamageDisplay() {
        // Levels divided by getLevelValue(), passed through Rounder.roundDown and cast to int,
        // give the length shown.
        int len = (int)Rounder.roundDown(getLevels() / getLevelValue());
        String s = "" + len + '"';
        if (HeroDesigner.getActiveTemplate().is6E()) {
            s = "" + len + 'm';
        }
        return s;
    }
}
