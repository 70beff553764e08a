/*
 * Custom characteristic bound to XML id CUSTOM7 that reports type code 26.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom7 extends Characteristic {
	private static String xmlID = "CUSTOM7";

	public Custom7(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 26;
	}
}
