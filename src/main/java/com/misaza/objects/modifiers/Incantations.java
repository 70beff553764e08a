/*
 * Adjusts which modifiers Incantations reports as assigned or available, and builds its display
 * line. When modifier intelligence is on, CONSTANT is dropped if the progenitor is a List holding
 * any INSTANT object that lacks EXTRATIME and REGENEXTRATIME and is not one of five listed XMLIDs,
 * or is a Power that meets the same tests. getColumn2Output joins name and input and counts their
 * unmatched parentheses. It then appends the option, modifiers, adders, comments and the clamped
 * value, and closes any extra open parentheses.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.powers.Power;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class Incantations extends Modifier
{
	private static String _XMLID = "INCANTATIONS";

	public Incantations(Element e) { super(e, _XMLID); }

	public ArrayList<Modifier> getAssignedModifiers()
	{
		ArrayList<Modifier> mine = super.getAssignedModifiers();
		if(!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			return mine;
		// Unlike the Power branch, the List branch does not wait for the hero to finish loading; a
		// null or empty object list returns the modifiers untouched.
		if(getProgenitor()!=null && getProgenitor() instanceof List)
		{
			List l = (List)getProgenitor();
			if(l.getObjects()==null || l.getObjects().size()==0)
				return mine;
			for(Iterator<GenericObject> si=l.getObjects().iterator(); si.hasNext();)
			{
				GenericObject g = si.next();
				if(g.getDuration().equals("INSTANT"))
				{
					if(GenericObject.findObjectByID(g.getAssignedModifiers(),"EXTRATIME")==null)
					{
						if(GenericObject.findObjectByID(g.getAssignedModifiers(),"REGENEXTRATIME")==null)
						{
							if(!g.getXMLID().equals("MINDCONTROL") && !g.getXMLID().equals("MINDSCAN") && !g.getXMLID().equals("MINDLINK") && !g.getXMLID().equals("TELEPATHY") && !g.getXMLID().equals("FORCEWALL"))
							{
								mine.remove(GenericObject.findObjectByID(mine,"CONSTANT"));
								// One qualifying object is enough, so the scan stops after the
								// first removal.
								break;
							}
						}
					}
				}
			}
		}
		else if(getProgenitor()!=null && getProgenitor() instanceof Power)
		{
			Power p = (Power)getProgenitor();
			// With no active hero, or while the hero is loading, CONSTANT stays in the list.
			if(HeroDesigner.getActiveHero()==null || HeroDesigner.getActiveHero().isLoading())
				return mine;
			else if(p.getDuration().equals("INSTANT"))
			{
				if(GenericObject.findObjectByID(p.getAssignedModifiers(),"EXTRATIME")==null)
				{
					if(GenericObject.findObjectByID(p.getAssignedModifiers(),"REGENEXTRATIME")==null)
					{
						if(GenericObject.findObjectByID(mine,"CONSTANT")!=null)
						{
							if(!getProgenitor().getXMLID().equals("MINDCONTROL") && !getProgenitor().getXMLID().equals("MINDSCAN") && !getProgenitor().getXMLID().equals("MINDLINK") && !getProgenitor().getXMLID().equals("TELEPATHY") && !getProgenitor().getXMLID().equals("FORCEWALL"))
							{
								mine.remove(GenericObject.findObjectByID(mine,"CONSTANT"));
							}
						}
					}
				}
			}
		}
		return mine;
	}

	public ArrayList<Modifier> getAvailableModifiers()
	{
		// Removing CONSTANT from this shallow clone leaves the superclass's own list as it was.
		ArrayList<Modifier> mine = (ArrayList<Modifier>)super.getAvailableModifiers().clone();
		if(!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			return mine;
		if(getProgenitor()!=null && getProgenitor() instanceof List)
		{
			List l = (List)getProgenitor();
			if(l.getObjects()==null || l.getObjects().size()==0)
				return mine;
			for(Iterator<GenericObject> si=l.getObjects().iterator(); si.hasNext();)
			{
				GenericObject g = si.next();
				if(g.getDuration().equals("INSTANT"))
				{
					if(GenericObject.findObjectByID(g.getAssignedModifiers(),"EXTRATIME")==null)
					{
						if(GenericObject.findObjectByID(g.getAssignedModifiers(),"REGENEXTRATIME")==null)
						{
							if(!g.getXMLID().equals("MINDCONTROL") && !g.getXMLID().equals("MINDSCAN") && !g.getXMLID().equals("MINDLINK") && !g.getXMLID().equals("TELEPATHY") && !g.getXMLID().equals("FORCEWALL"))
							{
								mine.remove(GenericObject.findObjectByID(mine,"CONSTANT"));
								break;
							}
						}
					}
				}
			}
		}
		else if(getProgenitor()!=null && getProgenitor() instanceof Power)
		{
			Power p = (Power)getProgenitor();
			if(HeroDesigner.getActiveHero()==null || HeroDesigner.getActiveHero().isLoading())
				return mine;
			else if(p.getDuration().equals("INSTANT"))
			{
				if(GenericObject.findObjectByID(p.getAssignedModifiers(),"EXTRATIME")==null)
				{
					if(GenericObject.findObjectByID(p.getAssignedModifiers(),"REGENEXTRATIME")==null)
					{
						if(GenericObject.findObjectByID(mine,"CONSTANT")!=null)
						{
							if(!getProgenitor().getXMLID().equals("MINDCONTROL") && !getProgenitor().getXMLID().equals("MINDSCAN") && !getProgenitor().getXMLID().equals("MINDLINK") && !getProgenitor().getXMLID().equals("TELEPATHY") && !getProgenitor().getXMLID().equals("FORCEWALL"))
							{
								mine.remove(GenericObject.findObjectByID(mine,"CONSTANT"));
							}
						}
					}
				}
			}
		}
		return mine;
	}

	public String getColumn2Output()
	{
		String adderString = "";
		String nameString = "";
		double baseV = getTotalValue();
		// With showOptionOnly set, the alias is left out and the line starts with the input text
		// alone.
		if(!showOptionOnly)
			nameString = ""+getAlias();
		if(getInput()!=null && getInput().trim().length()>0)
		{
			if(nameString.trim().length()>0)
				nameString+=" ";
			nameString += getInput();
		}
		nameString = nameString.trim();
		//count parentheses left open by the name
		int c = 0;
		int index = 0;
		// Each loop moves index just past the last match, so every parenthesis is counted once;
		// e.g. "Spell (loud" gives c = 1, while "Spell (loud)" gives c = 0.
		while(nameString.indexOf("(",index)>=0)
		{
			c++;
			index = nameString.indexOf("(",index)+1;
		}
		index = 0;
		while(nameString.indexOf(")",index)>=0)
		{
			c--;
			index = nameString.indexOf(")",index)+1;
		}
		// If the name already leaves a parenthesis open, the details continue inside it after "; "
		// rather than opening a new one.
		if(c>0)
			nameString+="; ";
		else
			nameString+=" (";
		if(getSelectedOption()!=null && getSelectedOption().displayInString() && getSelectedOption().getAlias().trim().length()>0)
			nameString+=getSelectedOption().getAlias()+"; ";
		for(Iterator<Modifier> mi=getAssignedModifiers().iterator(); mi.hasNext();)
			nameString+=mi.next().getAlias() +"; ";
		for(Iterator<Adder> ai=getAssignedAdders().iterator(); ai.hasNext();)
		{
			Adder a = ai.next();
			// Only selected adders with non-blank output are shown, each followed by "; ".
			if(a.isSelected() && a.getColumn2Output().trim().length()>0)
				nameString+=a.getColumn2Output().trim() +"; ";
		}
		if(getComments().trim().length()>0)
			nameString +=getComments()+"; ";
		// The value is clamped between minimumCost and maxCost, and each bound applies only when
		// its flag is set.
		if(baseV > maxCost && maxSet)
			baseV = maxCost;
		if(baseV < minimumCost && minSet)
			baseV = minimumCost;
		nameString += getFraction(baseV) + ")";
		// The ")" after the value closes one open parenthesis, and this loop adds one more for
		// each extra unmatched "(". For example, c = 3 appends two more.
		while(c>1)
		{
			nameString += ")";
			c--;
		}
		if(adderString.trim().length()>0)
		{
			if(nameString.trim().length()>0)
				nameString+=", ";
			nameString+=adderString;
		}
		return nameString;
	}
}
