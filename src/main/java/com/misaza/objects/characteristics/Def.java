/*
 * Characteristic bound to XML id DEF that reports type code 16 and has a blank roll text.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Def extends Characteristic {
	private static String xmlID = "DEF";

	public Def(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 16;
	}

    public String getRoll() {
        return "";
    }

}
