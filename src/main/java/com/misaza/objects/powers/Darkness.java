/*
 * Builds the display text for a sense-darkening power with an area. getColumn2Output gathers the
 * base group from the selected option and extra groups and senses from the assigned adders, then
 * joins them into one phrase. It adds the area from getDamageDisplay, the input text, adders,
 * modifiers and an END note. getDamageDisplay turns the levels into a radius, or into a cone, line
 * or any-area size when an ALTEREDSHAPE modifier picks one, in metres for 6E templates and inches
 * otherwise.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class Darkness extends SenseAffectingPower {

	private static String xmlID = "DARKNESS";
	
	public Darkness(Element xml)
	{
		super(xml, xmlID);
	}

	public String getColumn2Output()
	{
		String result = getAlias();
				
		ArrayList ands = new ArrayList();
		ArrayList sense = new ArrayList();
		
		// Get the senses
		ArrayList senses = Sense.getAllSenses();
		
		// Start with the common group as defined on the option
		String thisgroup = "[Unknown]";
		// With no selected option the group text stays "[Unknown]".
		if (getSelectedOption() != null)
		{
			thisgroup = getSelectedOption().getAlias();
		}
		// The word "GROUP" and what follows are cut off only when it is not at the very start, so
		// "Sight Group" becomes "Sight" but an alias starting with "Group" is kept whole.
		if (thisgroup.toUpperCase().indexOf("GROUP") > 0)
		{
			thisgroup = thisgroup.substring(0,thisgroup.toUpperCase().indexOf("GROUP")).trim();
		}
		ands.add(thisgroup);
		
		// Add any additional groups and senses to the lists
		for (Iterator i = getAssignedAdders().iterator(); i.hasNext();)
		{
			Adder a = (Adder) i.next();
			if (a.getXMLID().equals("ADDITIONAL_GROUP") && a.getSelectedOption() != null)
			{
				// Each adder folded into the group or sense text is flagged with
				// setDisplayInString(false) before getAdderString runs below, so it is not listed
				// twice.
				a.setDisplayInString(false);
				String ag = a.getSelectedOption().getAlias();
				
				if (ag.toUpperCase().indexOf("GROUP") > 0)
				{
					ag = ag.substring(0,ag.toUpperCase().indexOf("GROUP")).trim();
				}
				ands.add(ag);
			}
			else if (a.getXMLID().endsWith("GROUP"))
			{
				a.setDisplayInString(false);
				String ag = a.getAlias();
				if (ag.toUpperCase().indexOf("GROUP") > 0)
				{
					ag = ag.substring(0,ag.toUpperCase().indexOf("GROUP")).trim();
				}
				ands.add(ag);
			}
			else if (a.getXMLID().equals("ADDITIONAL_SENSE") && a.getSelectedOption() != null)
			{
				a.setDisplayInString(false);
				sense.add(a.getSelectedOption().getAlias());
			}
			else if (GenericObject.findObjectByID(senses, a.getXMLID()) != null)
			{
				a.setDisplayInString(false);
				sense.add(a.getAlias());
			}
		}
		
		if (getName().trim().length() > 0)
			result = "<i>" + getName() + ":</i>  " + result;
		result += (" to ");
			
		// Add the groups
		for (int i = 0; i < ands.size(); i++)
		{
			// For ["Sight", "Hearing", "Smell"] this gives "Sight, Hearing and Smell Groups"; with
			// two entries the second gets " and ", and with one no separator is added.
			if (i > 0 && i < ands.size() - 1)
				result += (", ");
			else if (i == ands.size()-1 && i > 0)
				result += (" and ");

			result += ands.get(i).toString();
		}
		
		if (ands.size() > 1)
		{
			result += (" Groups");
		}
		else
		{
			result += (" Group");
		}
		
		for (int i = 0; i < sense.size(); i++)
		{
			if (i < sense.size()-1)
				result += (", ");
			else
				result += (" and ");
			
			result += sense.get(i).toString();
		}
		
		result += (" " + getDamageDisplay());
		if (getInput() != null && getInput().trim().length() > 0)
			result += (":  " + getInput());
		
		String adderStr = getAdderString();
		if (adderStr.trim().length() > 0)
			result += (", " + adderStr);
		
		// ALTEREDSHAPE is taken out while getModifierString runs and then put back, because its
		// shape already shows in the area text from getDamageDisplay.
		Modifier common = (Modifier) GenericObject.findObjectByID(getAssignedModifiers(), "ALTEREDSHAPE");
		
		if (common != null)
		{
			getAssignedModifiers().remove(common);
		}
		result += getModifierString();
		if (common != null)
		{
			getAssignedModifiers().add(common);
		}
		
		// The END note is added only when the power costs END, the active hero owns an
		// ENDURANCERESERVE power, no ENDRESERVEOREND modifier is assigned and the useWG preference
		// is off.
		if (getEndUsage() > 0)
		{
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") !=  null)
			{
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null)
				{
					if (!HeroDesigner.getInstance().getPrefs().useWG())
					{
						if (getUseENDReserve())
						{
							result += (" (uses END Reserve)");
						}
						else
						{
							result += (" (uses Personal END)");
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * A radius uses the levels as they are, while cones and lines use twice the levels: 3 levels
	 * give "3\" radius", "6\" Cone" or "6\" Line". The integer NumberFormat rounds and groups
	 * digits by the default locale.
	 */
	public String getDamageDisplay()
	{	
		String d_amt = "";
				
		if (HeroDesigner.getActiveTemplate().is6E())
		{
			d_amt = NumberFormat.getIntegerInstance().format(getLevels()) + "m radius";	
		}
		else
		{
			d_amt = NumberFormat.getIntegerInstance().format(getLevels()) + "\" radius";	
		}
		
		Modifier common = null;
		
		if (GenericObject.findObjectByID(getAssignedModifiers(), "ALTEREDSHAPE") != null)
		{
			common = (Modifier) GenericObject.findObjectByID(getAssignedModifiers(), "ALTEREDSHAPE");
			if (common != null && common.getSelectedOption() != null && common.getSelectedOption().getXMLID().equals("CONE"))
			{
				d_amt = NumberFormat.getIntegerInstance().format(getLevels() * 2 ) + "\" Cone";
				if (HeroDesigner.getActiveTemplate().is6E())
				{
					d_amt = NumberFormat.getIntegerInstance().format(getLevels() * 2 ) + "m Cone";	
				}
			}
			else if (common != null && common.getSelectedOption() != null && common.getSelectedOption().getXMLID().equals("LINE"))
			{
				// Width is the DOUBLEWIDTH adder's level power raised to its levels, so a level
				// power of 2 at 2 levels gives 4 and, with 3 power levels, "6\" long and 4\" wide
				// Line"; a width of 1 falls back to the plain line text.
				double linelength = 1;
				if (GenericObject.findObjectByID(common.getAssignedAdders(), "DOUBLEWIDTH") != null)
				{
					Adder dw = (Adder) GenericObject.findObjectByID(common.getAssignedAdders(), "DOUBLEWIDTH");
					linelength = Math.pow(dw.getLevelPower(), dw.getLevels());
				}
				if (linelength == 1)
				{
					d_amt = NumberFormat.getIntegerInstance().format(getLevels() * 2 ) + "\" Line";
					if (HeroDesigner.getActiveTemplate().is6E())
					{
						d_amt = NumberFormat.getIntegerInstance().format(getLevels() * 2 ) + "m Line";
					}
				}
				else
				{
					d_amt = NumberFormat.getIntegerInstance().format(getLevels() * 2 ) + "\" long and " + NumberFormat.getIntegerInstance().format(linelength) + "\" wide Line";
					if (HeroDesigner.getActiveTemplate().is6E())
					{
						d_amt = NumberFormat.getIntegerInstance().format(getLevels() * 2 ) + "m long and " + NumberFormat.getIntegerInstance().format(linelength) + "m wide Line";
					}
				}
				
			}
			else if (common != null && common.getSelectedOption() != null && common.getSelectedOption().getXMLID().equals("ANY"))
			{
				d_amt = NumberFormat.getIntegerInstance().format(getLevels()) + "\" Any Area";	
				if (HeroDesigner.getActiveTemplate().is6E())
				{
					d_amt = NumberFormat.getIntegerInstance().format(getLevels()) + "m Any Area";	
				}
			}
		}
		
		return d_amt;
	}
}
