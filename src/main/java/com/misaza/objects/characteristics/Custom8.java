/*
 * Custom characteristic bound to XML id CUSTOM8 that reports type code 27.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom8 extends Characteristic {
	private static String xmlID = "CUSTOM8";

	public Custom8(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 27;
	}
}
