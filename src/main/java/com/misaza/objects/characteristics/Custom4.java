/*
 * Custom characteristic bound to XML id CUSTOM4 that reports type code 23.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom4 extends Characteristic {
	private static String xmlID = "CUSTOM4";

	public Custom4(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 23;
	}
}
