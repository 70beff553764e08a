/*
 * Builds the second-column text for an aid power: alias, input, damage display and name come
 * first, then an optional maximum-points phrase, the option and remaining adders in one
 * parenthesis, modifiers and an END-source note. INCREASEDMAX adders are taken out of the adder
 * text by swapping the assigned list for the getAdderString call and restoring it afterwards.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.jdom.Element;

public class Aid extends Power
{
	private static String xmlID = "AID";

	public Aid( Element source )
	{
		super( source, xmlID );
	}

	public String getColumn2Output()
	{
		String output = getAlias();
		// The alias "Aid" is shown as "Boost" only when a COSTSENDTOMAINTAIN modifier is assigned;
		// any other alias is kept.
		if ((output.equals("Aid")) && (GenericObject.findObjectByID(getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null))
			output = "Boost";
		if ((getInput() != null) && (getInput().trim().length() > 0))
			output += "  "+getInput();
		output += " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		// Example: 2 levels with PLUSONEPIP and INCREASEDMAX 5 give 12+1+5 = 18. The phrase
		// appears only if at least one INCREASEDMAX adder exists.
		int maxPoints = (getLevels()*6);
		if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEHALFDIE") != null)
			maxPoints += 3;
		if (GenericObject.findObjectByID(getAssignedAdders(), "MINUSONEPIP") != null)
			maxPoints += 3;
		if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEPIP") != null)
			maxPoints += 1;
		boolean display = false;
		ArrayList notMax = new ArrayList();
		for (Adder adder : getAssignedAdders())
		{
			if (adder.getXMLID().equals("INCREASEDMAX"))
			{
				display = true;
				maxPoints += adder.getLevels();
			}
			else
				notMax.add(adder);
		}
		if (display)
			output += ", Can Add Maximum Of "+NumberFormat.getIntegerInstance().format(maxPoints)+" Points";
		ArrayList iMax = assignedAdders;
		setAssignedAdders(notMax);
		String adders = getAdderString();
		setAssignedAdders(iMax);
		// Option alias and adder text share one parenthesis, joined by a semicolon, e.g. "(STR;
		// adders)".
		if (getSelectedOption() != null)
		{
			output += " (";
			output += getSelectedOption().getAlias();
			if (adders.trim().length() > 0)
				output += "; "+adders;
			output += ")";
		}
		else if (adders.trim().length() > 0)
			output += " ("+adders+")";
		output += getModifierString();
		// The END note needs END use above zero, an ENDURANCERESERVE power on the active hero, no
		// ENDRESERVEOREND modifier, and the useWG preference off.
		if (getEndUsage() > 0)
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null)
					if (!HeroDesigner.getInstance().getPrefs().useWG())
					{
						if (getUseENDReserve())
						{
							output += " (uses END Reserve)";
						}
						else
						{
							output += " (uses Personal END)";
						}
					}

		return output;
	}

}
