/*
 * Continuous modifier: rejects abilities whose original duration is Constant, Inherent or
 * Persistent. Suppress and Succor are exempt from those checks. The template edition changes only
 * the wording of the Persistent message, and an empty result means the object is allowed.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * Continuous
 */
public class Continuous extends Modifier {
	private static String xmlID = "CONTINUOUS";

/**
 * The constructor.
 * 
 * @param sourceElement
 *            the XML definition Element
 * 
 */
	public Continuous(Element sourceElement) {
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

		// SUPPRESS and SUCCOR are accepted before any duration check, so even a Constant one
		// passes.
		if (object.getXMLID().equals("SUPPRESS")
				|| object.getXMLID().equals("SUCCOR")) {
			return "";
		}

		if (object.getOrigDuration().equals("CONSTANT"))
			return (object.getDisplay() + " is already Constant in duration.");

		// Both branches reject INHERENT and PERSISTENT. Only the Persistent message differs:
		// "already Persistent" for a 6E template, "a Persistent ability" otherwise.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			if (object.getOrigDuration().equals("INHERENT"))
				return (object.getDisplay() + " is an Inherent ability.");

			if (object.getOrigDuration().equals("PERSISTENT"))
				return (object.getDisplay() + " is already Persistent in duration.");
		} else {
			if (object.getOrigDuration().equals("INHERENT"))
				return (object.getDisplay() + " is an Inherent ability.");

			if (object.getOrigDuration().equals("PERSISTENT"))
				return (object.getDisplay() + " is a Persistent ability.");

		}

		// Any other original duration, such as INSTANT, is allowed.
		return "";
	}

}
