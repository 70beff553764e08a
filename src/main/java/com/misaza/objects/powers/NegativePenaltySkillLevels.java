/*
 * Builds the display text for a negative penalty skill levels power. getColumn2Output wraps the
 * sentence from getDamageDisplay in parentheses and adds adders, the modifier string and an END
 * note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class NegativePenaltySkillLevels extends Power
{
	private static String xmlID = "NEGATIVEPENALTYSKILLLEVELS";

	public NegativePenaltySkillLevels(Element parent)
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

		String adder = this.getAdderString();
		if (adder.trim().length() > 0)
		{
			// Adders always follow the parenthesized penalty after a comma, because this power
			// puts its selected option inside getDamageDisplay.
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
		String damage = "increase ";
		
		if (getInput() != null && getInput().trim().length() > 0)
			damage = damage + getInput();
		else
			damage = damage + " Hit Location modifiers";
		
		damage = damage + " character suffers with ";
		
		// For example, input "Range", an option with alias "Ranged Attacks" and 2 levels give
		// "increase Range character suffers with Ranged Attacks by -2".
		if (getSelectedOption() != null)
			damage = damage + getSelectedOption().getAlias();
		else
			damage = damage + " ???";
		
		damage = damage + " by -" + getLevels();
		
		return damage;
	}	
	
}
