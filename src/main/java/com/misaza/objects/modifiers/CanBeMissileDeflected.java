/*
 * Can Be Missile Deflected modifier: accepts only abilities aimed at an opponent and rejects those
 * that can already be deflected. An empty string means the object is allowed.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * Can Be Missile Deflected
 */
public class CanBeMissileDeflected extends Modifier {
	private static String xmlID = "CANBEMISSILEDEFLECTED";

/**
 * The constructor.
 * 
 * @param sourceElement
 *            the XML definition Element
 * 
 */
	public CanBeMissileDeflected(Element sourceElement) {
		super(sourceElement, xmlID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misaza.objects.GenericObject#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object) {
		String results = "";

		results = super.included(object);
		if (results.trim().length() > 0) {
			return results;
		}
		if (forceAllow()) {
			return results;
		}

		// A damaging attack against NORMAL defense that targets DCV is rejected before the target
		// list is checked, even though DCV is in that list.
		if (object.doesDamage() && (object.getDefense().equals("NORMAL"))
				&& object.getTarget().equals("DCV")) {
			return object.getDisplay() + " can already be Missile Deflected.";
		}

		// must be targeted on an opponent
		if (!(object.getTarget().equals("DCV"))
				&& !(object.getTarget().equals("HEX"))
				&& !(object.getTarget().equals("ECV"))
				&& !(object.getTarget().equals("OCV"))
				&& !(object.getTarget().equals("OMCV"))
				&& !(object.getTarget().equals("DMCV"))) {

			// SELFONLY, N/A and any target not named above end up here.
			return getDisplay()
					+ " can only be applied to Attack Powers which are targeted on an opponent.";

		}

		return "";
	}
}
