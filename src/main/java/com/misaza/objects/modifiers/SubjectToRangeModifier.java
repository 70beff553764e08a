/*
 * Decides whether the Subject To Range modifier may go on a power: once the base checks pass, a
 * power whose range value is not -1 is accepted only if it already carries a NORMALRANGE modifier,
 * and a power with range value -1 is accepted.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/** This class handles the Subject To Range Modifier
 *
 */
public class SubjectToRangeModifier extends Modifier {
	private static String xmlID = "SUBJECTTORANGEMODIFIER";
	/** This is the constructor for SubjectToRangeModifier
	 *
	 */
	public SubjectToRangeModifier(Element element) {
		super(element,xmlID);
	}
	public String included(GenericObject o) {
		String type = super.included(o);
		if (type.trim().length() > 0) return type;
		if (forceAllow()) return type;
		
		if (o.getRangeValue() != -1) {
			if (findObjectByID(o.getAssignedModifiers(),"NORMALRANGE") != null) {
				return "";
			} else {
				return getDisplay() + " can only be applied to Line Of Sight Powers.";
			}			
		} else {
			return "";
		}
	}
}
