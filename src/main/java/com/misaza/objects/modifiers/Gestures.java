/*
 * Adjusts which modifiers Gestures reports as assigned or available. The extra rule applies only
 * when modifier intelligence is on in the preferences and a progenitor exists. THROUGHOUT is
 * dropped when the progenitor, or for a List any one of its objects, has INSTANT duration, carries
 * neither EXTRATIME nor REGENEXTRATIME, and is not one of five listed XMLIDs. Both methods run the
 * same tests, but getAssignedModifiers edits the list the superclass returns, while
 * getAvailableModifiers edits a clone of it.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class Gestures extends Modifier
{
	private static String _XMLID = "GESTURES";

	public Gestures(Element e) { super(e, _XMLID); }

	//Gestures has special rules for Intelligence.
	public ArrayList<Modifier> getAssignedModifiers()
	{
		ArrayList<Modifier> mine = super.getAssignedModifiers();
		if(!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			return mine;
		if(getProgenitor()!=null)
		{
			// With no active hero, or while the hero is loading, the list comes back unfiltered,
			// so nothing is removed during a load.
			if(HeroDesigner.getActiveHero()==null || HeroDesigner.getActiveHero().isLoading())
				return mine;
			else if(getProgenitor() instanceof List)
			{
				// For a List, one qualifying object is enough: the first match removes THROUGHOUT
				// and the break ends the scan. For example, a list holding a non-INSTANT object
				// and an INSTANT one without extra time loses THROUGHOUT.
				for(Iterator<GenericObject> si=((List)getProgenitor()).getObjects().iterator(); si.hasNext();)
				{
					GenericObject g = si.next();
					if(g.getDuration().equals("INSTANT"))
					{
						if(GenericObject.findObjectByID(g.getAssignedModifiers(),"EXTRATIME")==null)
						{
							if((GenericObject.findObjectByID(mine,"THROUGHOUT")!=null))
							{
								if(GenericObject.findObjectByID(g.getAssignedModifiers(),"REGENEXTRATIME")==null)
								{
									// Objects with these five XMLIDs keep THROUGHOUT even when
									// their duration is INSTANT.
									if(!g.getXMLID().equals("MINDCONTROL") && !g.getXMLID().equals("MINDSCAN") && !g.getXMLID().equals("MINDLINK") && !g.getXMLID().equals("TELEPATHY") && !g.getXMLID().equals("FORCEWALL"))
									{
										mine.remove(GenericObject.findObjectByID(mine,"THROUGHOUT"));
										break;
									}
								}
							}
						}
					}
				}
			}
			else if(getProgenitor().getDuration().equals("INSTANT"))
			{
				if(GenericObject.findObjectByID(getProgenitor().getAssignedModifiers(),"EXTRATIME")==null)
				{
					if((GenericObject.findObjectByID(mine,"THROUGHOUT")!=null))
					{
						if(GenericObject.findObjectByID(getProgenitor().getAssignedModifiers(),"REGENEXTRATIME")==null)
						{
							if(!getProgenitor().getXMLID().equals("MINDCONTROL") && !getProgenitor().getXMLID().equals("MINDSCAN") && !getProgenitor().getXMLID().equals("MINDLINK") && !getProgenitor().getXMLID().equals("TELEPATHY") && !getProgenitor().getXMLID().equals("FORCEWALL"))
							{
								mine.remove(GenericObject.findObjectByID(mine,"THROUGHOUT"));
							}
						}
					}
				}
			}
		}
		return mine;
	}

	//Gestures has special rules for Intelligence.
	public ArrayList<Modifier> getAvailableModifiers()
	{
		// ArrayList.clone makes a shallow copy, so removing THROUGHOUT here leaves the
		// superclass's own list as it was.
		ArrayList<Modifier> mine = (ArrayList<Modifier>)super.getAvailableModifiers().clone();
		if(!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			return mine;
		if(getProgenitor()!=null)
		{
			if(HeroDesigner.getActiveHero()==null || HeroDesigner.getActiveHero().isLoading())
				return mine;
			else if(getProgenitor() instanceof List)
			{
				for(Iterator<GenericObject> si=((List)getProgenitor()).getObjects().iterator(); si.hasNext();)
				{
					GenericObject g = si.next();
					if(g.getDuration().equals("INSTANT"))
					{
						if(GenericObject.findObjectByID(g.getAssignedModifiers(),"EXTRATIME")==null)
						{
							if((GenericObject.findObjectByID(mine,"THROUGHOUT")!=null))
							{
								if(GenericObject.findObjectByID(g.getAssignedModifiers(),"REGENEXTRATIME")==null)
								{
									if(!g.getXMLID().equals("MINDCONTROL") && !g.getXMLID().equals("MINDSCAN") && !g.getXMLID().equals("MINDLINK") && !g.getXMLID().equals("TELEPATHY") && !g.getXMLID().equals("FORCEWALL"))
									{
										mine.remove(GenericObject.findObjectByID(mine,"THROUGHOUT"));
										break;
									}
								}
							}
						}
					}
				}
			}
			else if(getProgenitor().getDuration().equals("INSTANT"))
			{
				if(GenericObject.findObjectByID(getProgenitor().getAssignedModifiers(),"EXTRATIME")==null)
				{
					if((GenericObject.findObjectByID(mine,"THROUGHOUT")!=null))
					{
						if(GenericObject.findObjectByID(getProgenitor().getAssignedModifiers(),"REGENEXTRATIME")==null)
						{
							if(!getProgenitor().getXMLID().equals("MINDCONTROL") && !getProgenitor().getXMLID().equals("MINDSCAN") && !getProgenitor().getXMLID().equals("MINDLINK") && !getProgenitor().getXMLID().equals("TELEPATHY") && !getProgenitor().getXMLID().equals("FORCEWALL"))
							{
								mine.remove(GenericObject.findObjectByID(mine,"THROUGHOUT"));
							}
						}
					}
				}
			}
		}
		return mine;
	}
}
