/*
 * Builds the display text for a negative skill levels power. The penalty text names the levels and
 * the selected skill group, and getColumn2Output adds name, adders, modifiers and an END note
 * around it.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class NegativeSkillLevels extends Power
{
	private static String xmlID = "NEGATIVESKILLLEVELS";

	public NegativeSkillLevels(Element parent)
	{
		super(parent,xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		String output = getAlias();

		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
			
		output = output + " (" + getDamageDisplay() + ")";

		// Adders come after the closing parenthesis of the penalty, joined by a comma.
		String adder = this.getAdderString();
		if (adder.trim().length() > 0)
		{
			output = output + ", " + adder;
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
		String damage = "-" + getLevels() + " with ";
		
		// For example, 3 levels and an option with alias "Overall" give "-3 with Overall". With no
		// option, a placeholder is shown.
		if (getSelectedOption() != null)
			damage = damage + getSelectedOption().getAlias();
		else
			damage = damage + " ??? Skills";
		
		return damage;
	}
	
}
