/*
 * Accepts this Modifier on an ability only when the ability uses END and the active hero owns an
 * Endurance Reserve, directly or inside a CompoundPower. included gives an empty string to accept
 * and a reason otherwise.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.EnduranceReserve;
import com.misaza.objects.powers.EnduranceReserveRecovery;

import org.jdom.Element;

/**
 *A Modifier for END-costing abilities on characters which have an Endurance Reserve.
 */
public class ENDReserveOrEND extends Modifier 
{
	private static String xmlID = "ENDRESERVEOREND";

	public ENDReserveOrEND(Element eModifier) 
	{
		super(eModifier, xmlID);
	}


	@Override
	public String included(GenericObject o)
	{	
		String superRejects = super.included(o);
		// The superclass refusal is kept rather than returned at once, so the reserve and END
		// checks below take priority over its message.
		if(forceAllow())
			return superRejects;
		
		if(o instanceof EnduranceReserve)
			return this.getDisplay()+" cannot be applied to an "+o.getDisplay();		
		else if(o instanceof EnduranceReserveRecovery)
			return this.getDisplay()+" cannot be applied to an "+o.getDisplay();		
		else if(o.getEndUsage()==0)
			return this.getDisplay()+" can only be applied to abilities which cost END.";
		else if(superRejects.trim().length() == 0)
		{
			//Check that there is an endurance reserve that this can be applied to
			superRejects = this.getDisplay()+" can only be applied to abilities on characters that have an Endurance Reserve.";
			// The missing-reserve message is preset, and finding any EnduranceReserve among the
			// hero's powers or a CompoundPower's parts replaces it with acceptance.
			for(GenericObject power : HeroDesigner.getActiveHero().getPowers())
			{
				if(power instanceof EnduranceReserve)
					return "";
				if(power instanceof CompoundPower)
				{
					for(GenericObject op : ((CompoundPower)power).getPowers())
					{
						if(op instanceof EnduranceReserve)
							return "";				
					}					
				}
			}
		}
		// Reached only without a reserve or after a superclass refusal.
		return superRejects;
	}	
}
