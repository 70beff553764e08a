/*
 * Formats an extra-limbs power, showing the limb count in parentheses and making the alias
 * singular for a single limb. The power has no damage text.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class ExtraLimbs extends Power
{
	private static String xmlID = "EXTRALIMBS";
	public ExtraLimbs(Element e) {super(e, xmlID); }

	public String getColumn2Output()    {
		String outArg = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			outArg = "<i>" + getName() + ":</i>  " + outArg;
		// The damage text is empty, so the string ends in a space. Trimming it lets the trailing
		// "S" test work; for example, "Extra Limbs" becomes "Extra Limb (1)".
		if (getLevels() == 1)	{
			outArg = outArg.trim();
			if (outArg.trim().toUpperCase().endsWith("S"))
				outArg = outArg.substring(0, outArg.length()-1);
		}
		if (getLevels() > 0)
			outArg += " (" + getLevels() + ")";
		if (getInput() != null && getInput().trim().length() > 0)
			outArg += ":  " + getInput();
		if (getSelectedOption() != null)    {
			outArg += " (";
			outArg += getSelectedOption().getAlias();
			outArg += ")";
		}
		// Adders follow after a comma whether or not an option was chosen.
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
		return "";
	}
}
