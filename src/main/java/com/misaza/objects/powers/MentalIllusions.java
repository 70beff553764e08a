/*
 * Builds the display line for a mental illusions power. Its classes of minds come from the input
 * text plus each MULTIPLECLASSES adder. After them come the selected option in parentheses, the
 * other adders after a comma, the modifiers, and the END source note when the same conditions as
 * other powers hold.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class MentalIllusions extends Power {
	private static String xmlID = "MENTALILLUSIONS";
	
	public MentalIllusions(Element element) {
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
		// Each MULTIPLECLASSES adder is marked not to display in strings, a change that lasts
		// beyond this call. Its alias is listed as a class of minds instead.
		Iterator iterator = getAssignedAdders().iterator();
		while (iterator.hasNext()) {
			Adder a = (Adder) iterator.next();
			if (a.getXMLID().equals("MULTIPLECLASSES")) {
				a.setDisplayInString(false);
				classesOfMinds.add(a.getAlias());
			}
		}
		// Entries are joined with commas, with " and " before the last. For example, input "Human"
		// with adders "Alien" and "Robot" gives " (Human, Alien and Robot classes of minds)". A
		// single entry uses "class of minds".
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
		// The option gets its own parentheses, and the remaining adders follow them after a comma,
		// outside any parentheses.
		if (getSelectedOption() != null) {
			outreturn += " ("+getSelectedOption().getAlias();
			outreturn += ")";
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

}
