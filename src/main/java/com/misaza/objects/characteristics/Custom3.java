/*
 * Custom characteristic bound to XML id CUSTOM3 that reports type code 22.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom3 extends Characteristic {
	private static String xmlID = "CUSTOM3";

	public Custom3(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 22;
	}
}
