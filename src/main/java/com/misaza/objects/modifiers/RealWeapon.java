/*
 * Allows the Real Weapon modifier only on Penalty Skill Levels or on abilities whose type list
 * contains ATTACK. included returns an empty string for those and a refusal message otherwise,
 * after the inherited check and forceAllow have run.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;
import com.misaza.objects.skills.PenaltySkillLevels;

import org.jdom.Element;

public class RealWeapon extends Modifier
{
	private static String xmlID = "REALWEAPON";

	public RealWeapon(Element element)
	{
		super(element, xmlID);
	}

	/**
	 * @see com.misaza.objects.modifiers.Modifier#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object)
	{
		String retval = super.included(object);
		if (retval.trim().length()>0)
			return retval;
		
		if (forceAllow())
			return retval;
		if (object instanceof PenaltySkillLevels)
			return "";
		
		if (object.getTypes().contains("ATTACK"))  //must be an attack ability
			return "";
		
		return getDisplay()+" can only be applied to Attack Powers or CSLs/PSLs.";
	}

}
