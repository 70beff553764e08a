/*
 * Characteristic bound to XML id END that reports type code 13; its roll text is always blank.
 */
package com.misaza.objects.characteristics;

import org.jdom.Element;

public class Endurance extends Characteristic {
	private static String xmlID = "END";

	public Endurance(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 13;
	}
    
    public String getRoll() {
        return "";
    }    

}
