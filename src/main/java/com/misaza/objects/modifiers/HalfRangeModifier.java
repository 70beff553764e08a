/*
 * Restricts this modifier to ranged abilities once the superclass check and any forced allowance
 * have been applied.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.powers.FindWeakness;

import org.jdom.Element;

//halfRange can only be set for ranged powers

public class HalfRangeModifier extends Modifier
{
	private static String _XMLID = "HALFRANGEMODIFIER";

	public HalfRangeModifier(Element e) { super(e, _XMLID); }

	public String included(GenericObject g)
	{
		String r = super.included(g);
		// A non-blank message from the superclass already rejects g and is returned first.
		if(r.trim().length()>0)
			return r;
		if(forceAllow())
			return r;
		// Multipower, ElementalControl and FindWeakness pass whatever their range; any other
		// object needs a range value above zero.
		if((g instanceof Multipower) || (g instanceof ElementalControl) || (g instanceof FindWeakness))
			return "";
		if(g.getRangeValue()<=0)
			return getDisplay() + " can only be applied to Ranged Powers.";
		return "";
	}
}
