/*
 * Models an Ego Attack power and builds its display text. The dice string starts from the level
 * count and is changed by pip adders. Any multiple-class adders and free-text input are joined
 * into a "class of minds" phrase. Option, adder and modifier text follow, and an endurance-source
 * note is added when the hero has an Endurance Reserve.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class EgoAttack extends Power {

	private static String xmlID = "EGOATTACK";

	public EgoAttack(Element inPower) {
		super(inPower, xmlID);
	}

	@Override
	public String getColumn2Output() {
		String output = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		// Gathers the free-text input and every MULTIPLECLASSES alias into one list. Those adders
		// are hidden before getAdderString runs, so they appear only in this phrase.
		ArrayList<String> specialAdders = new ArrayList<String>();
		if ((getInput() != null) && (getInput().trim().length() > 0))
			specialAdders.add(getInput().trim());
		for (Adder adder : getAssignedAdders()) {
			if (adder.getXMLID().equals("MULTIPLECLASSES")) {
				adder.setDisplayInString(false);
				specialAdders.add(adder.getAlias());
			}
		}
		if (specialAdders.size() > 0) {
			output += " (";
			// Joins with commas and "and" before the last item; three entries a, b, c give "a, b
			// and c classes of minds".
			for (int i = 0; i < specialAdders.size(); i++) {
				if ((i > 0) && (i < (specialAdders.size() - 1)))
					output += ", ";
				else if (i > 0)
					output += " and ";
				output += specialAdders.get(i);
			}
			if (specialAdders.size() > 1)
				output += " classes of minds)";
			else
				output += " class of minds)";
		}
		if (getSelectedOption() != null) {
			output += " (";
			output += getSelectedOption().getAlias();
			output += ")";
		}
		String adders = getAdderString();
		if (adders.trim().length() > 0)
			output += ", " + adders;
		output += getModifierString();
		// The END source note appears only when the power costs END, the hero has an Endurance
		// Reserve, the power has no ENDRESERVEOREND modifier, and the useWG preference is off.
		if (getEndUsage() > 0) {
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),
					"ENDURANCERESERVE") != null) {
				if (GenericObject.findObjectByID(getAllAssignedModifiers(),
						"ENDRESERVEOREND") == null) {
					if (!HeroDesigner.getInstance().getPrefs().useWG()) {
						if (getUseENDReserve())
							output += " (uses END Reserve)";
						else
							output += " (uses Personal END)";
					}
				}
			}
		}
		return output;
	}

	@Override
	public String getDamageDisplay() {
		String dice = "" + getLevels() + "d6";

		// Each pip adder rewrites the dice text and hides itself from the adder string; when
		// several match, the last one in the list sets the text, but every one adds to numPips.
		int numPips = 0;
		for (Adder adder : getAssignedAdders()) {
			if (adder.getXMLID().equals("PLUSONEPIP")) {
				adder.setDisplayInString(false);
				if (getLevels() > 0) {
					dice = (getLevels() + "d6+1");
				} else {
					dice = "1 point";
				}
				numPips++;
			}
			if (adder.getXMLID().equals("PLUSONEHALFDIE")) {
				adder.setDisplayInString(false);
				dice = (getLevels() + " 1/2d6");
				numPips++;
			}
			if (adder.getXMLID().equals("MINUSONEPIP")) {
				adder.setDisplayInString(false);
				dice = ("" + (getLevels() + 1));
				dice = (getLevels() + 1 + "d6-1");
				numPips++;
			}
		}
		// For example, 4 levels with PLUSONEPIP give "4d6+1" and standard effect 4*3+1 = 13 STUN
		// and 4+1 = 5 BODY.
		if (useStandardEffect()) {
			dice += " (standard effect: " + (getLevels() * 3 + numPips) + " STUN";
			if (doesBODY()) {
				dice += ", " + (getLevels() + numPips) + " BODY";
			}
			dice += ")";
		}

		return dice;
	}
}
