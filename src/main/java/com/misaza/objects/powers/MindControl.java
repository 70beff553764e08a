/*
 * Builds the display line for a mind control power. It lists the input and each MULTIPLECLASSES
 * adder as classes of minds in parentheses, then the selected option in its own parentheses, the
 * other adders after a comma, the modifiers, and the END source note under the usual conditions.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class MindControl extends Power {
	private static String xmlID = "MINDCONTROL";
	
	public MindControl(Element element) {
		super(element, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		String outreturn = getAlias()+" "+getDamageDisplay();
		if (getName().trim().length() > 0)
			outreturn = "<i>"+getName()+":</i>"+"  "+outreturn;
		ArrayList classesOfMinds = new ArrayList();
		if ((getInput() != null) && (getInput().trim().length() > 0)) {
			classesOfMinds.add(getInput().trim());
		}
		// Matching adders are permanently marked not to display in strings, and their aliases
		// become class entries.
		Iterator iterator = getAssignedAdders().iterator();
		while (iterator.hasNext()) {
			Adder a = (Adder) iterator.next();
			if (a.getXMLID().equals("MULTIPLECLASSES")) {
				a.setDisplayInString(false);
				classesOfMinds.add(a.getAlias());
			}
		}
		// Entries are joined with ", " and a final " and ". Two entries, "Human" and "Animal",
		// give " (Human and Animal classes of minds)". One entry gives "class of minds".
		if (classesOfMinds.size() > 0) {
			outreturn += " (";
			for (int i=0;i<classesOfMinds.size();i++) {
				if ((i > 0) && (i < classesOfMinds.size() - 1)) {
					outreturn += ", ";
				} else if (i > 0) {
					outreturn += " and ";
				}
				outreturn += classesOfMinds.get(i).toString();
			}
			if (classesOfMinds.size() > 1) {
				outreturn += " classes of minds)";
			} else {
				outreturn += " class of minds)";
			}
		}
		if (getSelectedOption() != null) {
			outreturn += " ("+getSelectedOption().getAlias();
			outreturn += ")";
		}
		// Adder text goes after a comma, outside the option's parentheses.
		String adderString = getAdderString();
		if (adderString.trim().length() > 0) {
			outreturn += ", "+adderString;
		}
		outreturn += getModifierString();
		
		if ((getEndUsage() > 0) && (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
				&& (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) && (!HeroDesigner.getInstance().getPrefs().useWG())) {
			if (getUseENDReserve()) {
				outreturn += " (uses END Reserve)";
			}	
			else {
				outreturn += " (uses Personal END)";
			}	
		}
		return outreturn;
	}

}
