/*
 * Formats a perception bonus as "+N PER with ...", listing the chosen option and the adders as an
 * English list whose last comma becomes "and". The power has no dice, so getDamageDisplay returns
 * an empty string, and the END note follows the same conditions as the other powers.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class EnhancedPerception extends SenseAdder
{
	private static String xmlID = "ENHANCEDPERCEPTION";
	public EnhancedPerception(Element e) {super(e, xmlID); }
	
	public String getColumn2Output()    {
		String outArg = "";
		if (getName().trim().length() > 0)
			outArg = "<i>" + getName() + ":</i>  " + outArg;

		outArg += "+" + getLevels() + " PER";
		
		String forOut = " with ";
		if (getSelectedOption() != null)    {
			forOut += getSelectedOption().getAlias();
			String adders = getAdderString();
			if (adders.trim().length() > 0)    {
				// The option alias is joined to the adder list, and the last comma is swapped for
				// " and". For example, " with Hearing, Smell" becomes " with Hearing and Smell".
				String ofl = forOut+", "+adders;
				forOut = ofl.substring(0, ofl.lastIndexOf(",")) + " and" + ofl.substring(ofl.lastIndexOf(",")+1, ofl.length());
			}
		}
		else    {
			String adders = getAdderString();
			if (adders.trim().length() > 0)    {
				forOut += " " + adders;
				// With no option, the adders follow "with" directly, so the swap happens only when
				// a comma is present.
				if (forOut.indexOf(", ") > 0)   forOut = forOut.substring(0, forOut.lastIndexOf(",")) + " and" + forOut.substring(forOut.lastIndexOf(",")+1, forOut.length());
			}
		}

		// If neither an option nor any adders added text, the bare " with " is left out entirely.
		if (!forOut.equals(" with "))
			outArg += forOut;
		
		if (getInput() != null && getInput().trim().length() > 0)
			outArg += ":  " + getInput();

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
	//+1 PER with Hearing, +2 PER with Hearing and Smell, +1 PER with Radio Group, +3 PER with Sight, Hearing and Normal Touch group (Touch, Radio and Taste/Smell Groups)
}
