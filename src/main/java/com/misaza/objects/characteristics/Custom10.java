/*
 * Custom characteristic bound to XML id CUSTOM10 that reports type code 29.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom10 extends Characteristic {
	private static String xmlID = "CUSTOM10";

	public Custom10(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 29;
	}
}
