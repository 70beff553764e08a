/*
 * A Sense with id SPATIALAWARENESS that shows an empty damage value.
 */
package com.misaza.objects.powers;

import org.jdom.Element;

public class SpatialAwareness extends Sense {

    private static String xmlID = "SPATIALAWARENESS";

    public SpatialAwareness(Element xmlElement) {
        super(xmlElement, xmlID);
    }

    public String getDamageDisplay() {
        return "";
    }
}
