/*
 * Characteristic bound to XML id CON that reports type code 3.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Constitution extends Characteristic {
	private static String xmlID = "CON";

	public Constitution(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 3;
	}
}
