/*
 * Custom characteristic bound to XML id CUSTOM6 that reports type code 25.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom6 extends Characteristic {
	private static String xmlID = "CUSTOM6";

	public Custom6(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 25;
	}
}
