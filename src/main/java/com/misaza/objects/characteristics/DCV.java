/*
 * Characteristic bound to XML id DCV that reports type code 31 and has a blank roll text.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class DCV extends Characteristic {
	private static String xmlID = "DCV";

	public DCV(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 31;
	}
	
	public String getRoll() {
		return "";
	}
}
