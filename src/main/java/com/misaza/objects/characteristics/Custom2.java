/*
 * Custom characteristic bound to XML id CUSTOM2 that reports type code 21.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Custom2 extends Characteristic {
	private static String xmlID = "CUSTOM2";

	public Custom2(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 21;
	}
}
