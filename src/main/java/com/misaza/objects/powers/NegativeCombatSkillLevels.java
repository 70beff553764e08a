/*
 * Builds the display text for a negative combat skill levels power. getColumn2Output joins the
 * alias, the optional italic name, the penalty text from getDamageDisplay, the selected option and
 * adders, and the modifier string, then may add a note on where END comes from.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class NegativeCombatSkillLevels extends Power
{
	private static String xmlID = "NEGATIVECOMBATSKILLLEVELS";

	public NegativeCombatSkillLevels(Element parent)
	{
		super(parent,xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		String output = getAlias();

		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
			
		// For example, 2 levels with no input give " (-2 to opponent's OCV)".
		output = output + " (" + getDamageDisplay() + ")";

		if (this.getSelectedOption() != null)
		{
			output = output + ", " + getSelectedOption().getAlias();
			
			String adder = this.getAdderString();
			// With a selected option, the adders follow it after a semicolon. Without one, they
			// follow the penalty after a comma.
			if (adder.trim().length() > 0)
			{
				output = output + "; " + adder;
			}
		}
		else
		{
			String adder = this.getAdderString();
			if (adder.trim().length() > 0)
			{
				output = output + ", " + adder;
			}
		}
		
		output = output + this.getModifierString();
		
		//Identify if this power uses END Reserve or personal END
		if (getEndUsage() > 0 &&
				GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && 
				GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (this.getUseENDReserve())
				output = output + " (uses END Reserve)";
			else
				output = output + " (uses Personal END)";
		}
		
		return output;
	}

	@Override
	public String getDamageDisplay()
	{
		String damage = "-" + getLevels() + " to opponent's ";
		
		// Blank or whitespace-only input falls back to OCV.
		if (getInput() != null && getInput().trim().length() > 0)
			damage = damage + getInput();
		else
			damage = damage + "OCV";
		
		return damage;
	}	
	
}
