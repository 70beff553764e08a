/*
 * Builds the display line for a mind link power. Because getDamageDisplay is empty, the line
 * starts with the alias and a space. The classes of minds, the selected option and the adder text
 * are each appended after a comma with no parentheses, followed by the modifiers and the END
 * source note under the usual conditions.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class MindLink extends Power {
	private static String xmlID = "MINDLINK";
	
	public MindLink(Element element) {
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
		// Each MULTIPLECLASSES adder is permanently marked not to display in strings, and its
		// alias is added as a class entry.
		Iterator iterator = getAssignedAdders().iterator();
		while (iterator.hasNext()) {
			Adder a = (Adder) iterator.next();
			if (a.getXMLID().equals("MULTIPLECLASSES")) {
				a.setDisplayInString(false);
				classesOfMinds.add(a.getAlias());
			}
		}
		// For example, input "Human" plus adders "Alien" and "Robot" gives ", Human, Alien and
		// Robot classes of minds". One entry ends with "class of minds".
		if (classesOfMinds.size() > 0) {
			outreturn += ", ";
			for (int i=0;i<classesOfMinds.size();i++) {
				if ((i > 0) && (i < classesOfMinds.size() - 1)) {
					outreturn += ", ";
				} else if (i > 0) {
					outreturn += " and ";
				}
				outreturn += (String) classesOfMinds.get(i);
			}
			if (classesOfMinds.size() > 1) {
				outreturn += " classes of minds";
			} else {
				outreturn += " class of minds";
			}
		}
		// The option alias is appended after a comma rather than in parentheses, unlike mind
		// control and mental illusions.
		if (getSelectedOption() != null) {
			outreturn += ", ";
			outreturn += getSelectedOption().getAlias();
		}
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
	
	@Override
	public String getDamageDisplay() {
		return "";
	}
}
