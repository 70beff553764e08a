/*
 * Custom characteristic bound to XML id CUSTOM9 that reports type code 28.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom9 extends Characteristic {
	private static String xmlID = "CUSTOM9";

	public Custom9(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 28;
	}
}
