/*
 * Custom characteristic bound to XML id CUSTOM5 that reports type code 24.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom5 extends Characteristic {
	private static String xmlID = "CUSTOM5";

	public Custom5(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 24;
	}
}
