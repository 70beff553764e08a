/*
 * Renders a detection sense with its perception roll and saves whether it is active.
 * getColumn2Output joins the selected option with any EXTRA adders, then adds the roll from
 * getDamageDisplay, the sense group when there is a choice of groups, adders, modifiers and an END
 * note. The roll depends on isFocus: a focused sense uses a fixed base plus its levels, otherwise
 * the hero's INT perception rolls plus its levels. getSaveXML and restoreFromSave round-trip the
 * active flag as an ACTIVE attribute.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Intelligence;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.Iterator;

import org.jdom.Element;

public class Detect extends Sense {

	private static String xmlID = "DETECT";
	
	public Detect(Element xml)
	{
		super(xml, xmlID);
	}

	public String getColumn2Output()
	{
		String result = getAlias();
		
		if (getName().trim().length() > 0)
		{
			result = "<i>" + getName() + ":</i>  " + result;
		}
				
		// A selected option is required here, since its alias starts the sense list.
		String senses = getSelectedOption().getAlias();
		boolean skip = false;
		for (Iterator i = getAssignedAdders().iterator(); i.hasNext();)
		{
			Adder a = (Adder) i.next();
			if (a.getXMLID().equals("EXTRA"))
			{
				senses += (", " + a.getAlias());
				skip = true;
				a.setDisplayInString(false);
			}
		}
		
		// The last comma becomes " and", so "Magic, Fire, Water" reads "Magic, Fire and Water".
		if (skip)
			senses = senses.substring(0, senses.lastIndexOf(",")) + " and" + senses.substring(senses.lastIndexOf(",")+1, senses.length());
		
		result += (" " + senses);
		result += (" " + getDamageDisplay());
		
		// The group is named only when more than one group is available; a sense with no group
		// then reads "(Unusual Group)".
		if ((this.getGroup() != null) && (this.getAvailableGroups().size() > 1))
			result += " (" + this.getGroup().getAlias() + ")";
		else if ((this.getGroup() == null) && (this.getAvailableGroups().size() > 1))
			result += " (Unusual Group)";
		
		String adderStr = getAdderString();
		if (adderStr.trim().length() > 0)
			result += (", " + adderStr);
		
		result += getModifierString();
		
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
	 * FOCUS counts whether it sits on this sense or on the parent list that holds it.
	 */
	protected boolean isFocus()
	{
		if (GenericObject.findObjectByID(getAssignedModifiers(), "FOCUS") != null)
			return true;
		
		if (getParentList() != null && GenericObject.findObjectByID(getParentList().getAssignedModifiers(), "FOCUS") != null)
			return true;
		
		return false;
	}
	
	public String getDamageDisplay()
	{
		int a = 0;
		int b = 0;
		
		String d_amt = "";
		
		// Check to see if the focus modifier was added
		// If so the roll is based on the levels alone
		if (isFocus() && HeroDesigner.getActiveHero() != null)
		{
			int base = HeroDesigner.getActiveHero().getRules().getSkillRollBase();
			int total = 0;
			if (getLevels() < 0)
				total = base + getMinimumLevel();
			else
				total = base + getLevels();
			
			// With 3 levels this gives "12-".
			d_amt = (8+1+getLevels()) + "-";
		}
		else
		{
			// When the hero has no INT characteristic, a temporary one is set to the template's
			// general level, rounded half down.
			Intelligence intelligence = (Intelligence) HeroDesigner.getActiveHero().getCharacteristic(5);
			
			if (intelligence == null)
			{
				intelligence = new Intelligence(new Element("INT"));
				intelligence.setLevels((int) Rounder.roundHalfDown(HeroDesigner.getActiveTemplate().getGeneralLevel() - intelligence.getBaseValue()));
			}
			
			a = intelligence.getPrimaryPERRoll() + getLevels();
			b = intelligence.getSecondaryPERRoll() + getLevels();
			
			// Both rolls are shown only when they differ, for example "13-/12-".
			d_amt = "" + a + "-";
			if (a != b)
				d_amt += "/" + (b) + "-";
		}
		
		return d_amt;
	}
	
	// Saving and Loading functions
	public Element getSaveXML()
	{
		Element e = super.getSaveXML();
		e.setAttribute("ACTIVE", active ? "Yes" : "No");
		return e;
	}
	
	public void restoreFromSave(Element e)
	{
		super.restoreFromSave(e);
		String a = XMLUtility.getValue(e, "ACTIVE");
		// Any value starting with "Y", ignoring case and surrounding spaces, restores as active; a
		// missing attribute restores as inactive.
		active = (a != null && a.trim().toUpperCase().startsWith("Y"));
	}
}
