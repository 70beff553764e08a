/*
 * Limits Reduced By Range to ranged abilities: after the inherited check and forceAllow,
 * Multipowers and Elemental Controls pass outright and any other ability with a range value of 0
 * is refused. An empty return string means the modifier may be attached.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;

import org.jdom.Element;

public class ReducedByRange extends Modifier
{
	private static String xmlID = "REDUCEDBYRANGE";

	public ReducedByRange(Element element)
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
		
		if ((object instanceof Multipower) || (object instanceof ElementalControl))
			return "";
		
		if (object.getRangeValue()==0)
			return getDisplay()+" can only be applied to Ranged Powers.";
		
		return "";
	}

}
