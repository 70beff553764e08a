/*
 * Custom characteristic bound to XML id CUSTOM1 that reports type code 20.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom1 extends Characteristic {
	private static String xmlID = "CUSTOM1";

	public Custom1(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 20;
	}
}
