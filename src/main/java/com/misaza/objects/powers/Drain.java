/*
 * Drain power whose alias becomes "Suppress" under a 6E template when the default alias is
 * unchanged and COSTSENDTOMAINTAIN is assigned. getColumn2Output reads that alias and appends, in
 * order, input, damage, option, adders, modifiers and an END source note. The resulting line
 * carries the renamed alias.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Drain extends Power {
	private static String xmlID = "DRAIN";
	
	public Drain(Element root)
	{
		super(root, xmlID);
	}
	

	@Override
	public String getAlias()
	{
		// Shows as "Suppress" only under a 6E template, with the exact default alias and a
		// COSTSENDTOMAINTAIN modifier assigned.
		if (HeroDesigner.getActiveTemplate().is6E() && super.getAlias().equals("Drain")
				&& findObjectByID(this.getAssignedModifiers(),"COSTSENDTOMAINTAIN") != null) {
			return "Suppress";
		}
		return super.getAlias();
	}

	@Override
	public String getColumn2Output() 
	{
		String name = getAlias();
		if(this.getInput() != null && this.getInput().trim().length() > 0)
		{
			name += " " + this.getInput();
		}
		// A space is always inserted before the damage text, even when getDamageDisplay returns
		// nothing.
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
