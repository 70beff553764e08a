/*
 * Defines the Inherent modifier, which accepts an ability only when it costs no END and its
 * duration is PERSISTENT. The END test runs first, so an END-costing, non-Persistent ability gets
 * the END message.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Inherent extends Modifier {
    private static String xmlID = "INHERENT";
		
	public Inherent(Element XMLSource){
		super(XMLSource,xmlID);
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.Adder#included(com.misaza.objects.GenericObject)
	 */
	public String included(GenericObject owner) {
		String result = super.included(owner);
		if (result.trim().length()>0) return result;
		if (forceAllow()) return result;
		if (owner.getEndUsage()>0) {
			result = getDisplay()+" cannot be applied to abilities which cost END.";
		} else if (!owner.getDuration().equals("PERSISTENT")) {
			result = getDisplay()+" can only be applied to abilities which are Persistent.";
		} else {
			result = "";
		}
		return result;
	}
	
}
