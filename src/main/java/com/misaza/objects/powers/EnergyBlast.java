/*
 * Builds the display text for an energy-attack power. getColumn2Output puts together the name,
 * alias, dice, input, option, adders, modifiers and a note on the END source, and it takes the
 * dice text from getDamageDisplay. getDamageDisplay is called first, and it turns off in-string
 * display for the pip and half-die adders before getAdderString is called later in the same
 * method.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class EnergyBlast extends Power
{
	private static String xmlID = "ENERGYBLAST";
	public EnergyBlast(Element e) {super(e, xmlID); }

	public String getColumn2Output()    {
		String outArg = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			outArg = "<i>" + getName() + ":</i>  " + outArg;
		// The input is appended as a "vs." target only when the useWG preference is off.
		if (getInput() != null && getInput().trim().length() > 0 && !HeroDesigner.getInstance().getPrefs().useWG())
			outArg += " (vs. " + getInput() + ")";
		// When an option is chosen, the adders follow the option after a semicolon; when none is
		// chosen, they follow the dice after a comma.
		if (getSelectedOption() != null)    {
			outArg += ", ";
			outArg += getSelectedOption().getAlias();
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				outArg += "; " + adders;
		}
		else    {
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				outArg += ", " + adders;
		}
		outArg += getModifierString();
		// The END source note appears only when the power costs END, the active hero has an
		// ENDURANCERESERVE power, no ENDRESERVEOREND modifier is assigned, and useWG is off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())    {
			if ( getUseENDReserve() )   outArg += " (uses END Reserve)";
			else                        outArg += " (uses Personal END)";	    		
		}

		return outArg;
	}
	
	public String getDamageDisplay()    {
		String damage = "" + getLevels() + "d6";
		int plusones = 0;
		for (Adder a : getAssignedAdders())	{
			// PLUSONEPIP sets plusones to exactly 1 instead of adding to it. With zero levels the
			// dice text becomes "1 point".
			if (a.getXMLID().equals("PLUSONEPIP"))	{
				a.setDisplayInString(false);
				if (getLevels() > 0)
					damage = "" + getLevels() + "d6" + "+1";
				else
					damage = "1 point";
				plusones = 1;
			}
			if (a.getXMLID().equals("PLUSONEHALFDIE"))	{
				a.setDisplayInString(false);
				damage = "" + getLevels() + " 1/2d6";
				plusones++;
			}
			if (a.getXMLID().equals("MINUSONEPIP"))	{
				a.setDisplayInString(false);
				damage = "" + (getLevels() + 1) + "d6-1";
				plusones++;
			}	    		

		}
		if (useStandardEffect())	{
			// Standard effect is 3 STUN per die plus the pip count. For example, 8 levels with
			// PLUSONEPIP gives 8d6+1, 25 STUN and 9 BODY when BODY is done.
			damage += " (standard effect: " + (getLevels()*3+plusones) + " STUN";
			if (doesBODY())
				damage += ", " + (getLevels() + plusones) + " BODY";
			damage += ")";
    	}
		return damage;
	}
}
