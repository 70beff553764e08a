/*
 * Body characteristic with type code 4. Under the 6E template its roll text is blank; otherwise
 * the base class roll is used.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;

import org.jdom.Element;

public class Body extends Characteristic {
	private static String xmlID = "BODY";

	public Body(Element e) {
		super(e, xmlID);
	}

    @Override
    public int getType() {
		return 4;
	}

    public String getRoll() {
        if (HeroDesigner.getActiveTemplate().is6E()) {
            return "";
        }

        return super.getRoll();
    }
}
