/*
 * Characteristic bound to XML id DMCV that reports type code 33 and has a blank roll text.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class DMCV extends Characteristic {
	private static String xmlID = "DMCV";

	public DMCV(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 33;
	}
	
	public String getRoll() {
		return "";
	}
}
