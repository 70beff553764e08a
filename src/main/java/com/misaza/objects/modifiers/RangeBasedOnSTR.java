/*
 * Checks whether Range Based On STR may be attached, where an empty string means allowed and any
 * other text is the refusal reason. After the inherited check and forceAllow, Multipowers and
 * Elemental Controls pass at once and two power types are refused. Every other ability must have a
 * nonzero range and no Ranged modifier.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.powers.Duplication;
import com.misaza.objects.powers.HandToHandAttack;

import org.jdom.Element;

public class RangeBasedOnSTR extends Modifier
{
	private static String xmlID = "RANGEBASEDONSTR";

	public RangeBasedOnSTR(Element element)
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
		
		// Multipowers and Elemental Controls pass without their range value or assigned modifiers
		// being consulted.
		if ((object instanceof Multipower) || (object instanceof ElementalControl))
			return "";
		
		if (object instanceof Duplication)
			return getDisplay()+" cannot be applied to Duplication.";
		
		if (object instanceof HandToHandAttack)
			return getDisplay()+" cannot be applied to HTH Attack.";
		
		if (GenericObject.findObjectByID(object.getAssignedModifiers(),"RANGED")!=null)
			return getDisplay()+" cannot be applied to Powers that have taken the Ranged Advantage.  Use the options on the Ranged Advantage instead.";
		
		// A range value of exactly 0 marks the ability as not ranged; any nonzero value passes.
		if (object.getRangeValue()==0)
			return getDisplay()+" can only be applied to Ranged Powers.";
		
		return "";
	}

}
