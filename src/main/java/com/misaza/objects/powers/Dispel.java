/*
 * Dispel power whose behaviour changes when a COSTSENDTOMAINTAIN modifier is assigned. In that
 * case an INSTANT duration reports as CONSTANT, and the unchanged "Dispel" alias displays as
 * "Suppress". getColumn2Output assembles the display line from the alias, input, damage, option,
 * adders and modifiers, then an END source note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Dispel extends Power {
	private static String xmlID = "DISPEL";
	
	public Dispel(Element root)
	{
		super(root, xmlID);
	}
	
	@Override
	public String getDuration() {
		String val = super.getDuration();
		// Only INSTANT is rewritten; any other duration passes through even when the modifier is
		// present.
		if (val.equalsIgnoreCase("INSTANT") && findObjectByID(this.getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null) {
			val = "CONSTANT";
		}
		return val;
	}

	@Override
	public String getColumn2Output() 
	{
		String name = getAlias();
		// The rename applies only when the alias is exactly "Dispel", so a user-set alias is kept.
		if(name.equals("Dispel") && findObjectByID(this.getAssignedModifiers(),"COSTSENDTOMAINTAIN") != null)
		{
			name = "Suppress";
		}
		if(this.getInput() != null && this.getInput().trim().length() > 0)
		{
			name += " " + this.getInput();
		}
		String output = name + " " + this.getDamageDisplay();
		if(getName().trim().length() > 0)
		{
			output = "<i>" + getName() + ":</i>  " + output;
		}
		if(getSelectedOption() != null)
		{
			output += " (" + getSelectedOption().getAlias();
			output += ")";
		}
		String op = getAdderString();
		if(op.trim().length()>0)
		{
			output += ", " + op;
		}
		
		output += getModifierString();
		
		// END note needs END use above 0, an ENDURANCERESERVE power on the active hero, no
		// ENDRESERVEOREND modifier, and the WG preference off.
		if(getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if(getUseENDReserve())
				output += " (uses END Reserve)";
			else
				output += " (uses Personal END)";
		}
		return output;
	}
}
