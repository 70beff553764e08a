/*
 * Decides whether the Persistent modifier may be attached to an ability. included returns an empty
 * string to allow it, or a message giving the reason it is refused. The inherited check and
 * forceAllow run first. The remaining tests then run in a fixed order, so an earlier allowance
 * such as an assigned UOO modifier skips every rule after it.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Persistent extends Modifier 
{
	private static String xmlID = "PERSISTENT";

	public Persistent(Element element)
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
		
		if (object.getXMLID().equals("COMBAT_LEVELS"))
			return getDisplay()+" cannot be applied to Combat Skill Levels of any form.";
		
		// An assigned UOO modifier allows the modifier outright, before any of the END or duration
		// rules below are reached.
		if (GenericObject.findObjectByID(object.getAssignedModifiers(),"UOO")!=null)
			return "";
		
		// Under 6E rules END cost is acceptable only when the power costs END to maintain; under
		// other rules any END cost refuses.
		if (object.getEndUsage()>0)
		{
			if (!HeroDesigner.getActiveTemplate().is6E())
				return getDisplay()+" cannot be applied to Powers which cost END.";
			//check for costs end only to activate
			if (!object.costsENDToMaintain())
				return getDisplay()+" cannot be applied to Powers which cost END only to Activate.";
		}
		
		if (HeroDesigner.getActiveTemplate().is6E())
		{
			if (object.getDuration().equals("INSTANT") && !object.continuingEffect())
				return getDisplay()+" cannot be applied to Instant Powers -- apply Constant first.";
		}
		
		
		if (object.getDuration().equals("PERSISTENT") || object.getOrigDuration().equals("PERSISTENT"))
			return object.getDisplay()+" is already Persistent.";

		// Inherent duration is refused only when no INHERENT modifier produced it; with that
		// modifier present the check falls through and the modifier is allowed.
		if (object.getDuration().equals("INHERENT") && GenericObject.findObjectByID(object.getAssignedModifiers(),"INHERENT")==null)
			return object.getDisplay()+" is already Inherent.";
		
		return retval;
	}

}
