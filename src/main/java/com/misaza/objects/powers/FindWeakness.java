/*
 * Formats a find-weakness power as a roll target of the form "N-", followed by the input, option,
 * adders, modifiers and the same END note used elsewhere.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class FindWeakness extends Power
{
	private static String xmlID = "FINDWEAKNESS";
	public FindWeakness(Element e) {super(e, xmlID); }

	public String getColumn2Output()    {
		String outArg = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			outArg = "<i>" + getName() + ":</i>  " + outArg;
		if (getInput() != null && getInput().trim().length() > 0)
			outArg += ":  " + getInput();
		// The option is introduced with "with", and the adders always follow after a comma.
		if (getSelectedOption() != null)    {
			outArg += " with ";
			outArg += getSelectedOption().getAlias();
		}
		String adders = getAdderString();
		if (adders.trim().length() > 0)
			outArg += ", " + adders;
		outArg += getModifierString();
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())    {
			if ( getUseENDReserve() )   outArg += " (uses END Reserve)";
			else                        outArg += " (uses Personal END)";	    		
		}

		return outArg;
	}
	
	public String getDamageDisplay()    {
		// The roll is 11 plus the levels divided by the level value, rounded down. For example, 10
		// levels at a level value of 5 gives "13-".
		int raw = (11 + (int)Rounder.roundDown(getLevels()/this.getLevelValue()));
		return raw + "-";
	}
 }
