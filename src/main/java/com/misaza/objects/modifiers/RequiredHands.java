/*
 * Accepts the Required Hands modifier on Penalty Skill Levels, on Combat Levels, or on any ability
 * whose types include ATTACK or DEFENSE, and refuses everything else with a message. The inherited
 * check and forceAllow are consulted first, and an empty return means allowed.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;
import com.misaza.objects.skills.CombatLevels;
import com.misaza.objects.skills.PenaltySkillLevels;

import org.jdom.Element;

public class RequiredHands extends Modifier
{
	private static String xmlID = "REQUIREDHANDS";

	public RequiredHands(Element element)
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
		
		if ((object instanceof PenaltySkillLevels) || (object instanceof CombatLevels))
			return "";
		
		if (object.getTypes().contains("ATTACK")|| object.getTypes().contains("DEFENSE"))  //must be an attack or defense ability
			return "";
		
		return getDisplay()+" can only be applied to Attack Powers, Defense Powers, or CSLs/PSLs.";
	}

}
