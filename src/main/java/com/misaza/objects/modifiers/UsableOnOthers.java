/*
 * Usable On Others modifier whose displayed name comes from its selected option, or its first
 * option when none is chosen. When the modifier-intelligence preference is on, TARGETS adders are
 * dropped unless the option is SIMULTANEOUSLY or UAA, and the UAA option is withheld from parents
 * that have a defense or target DCV or ECV. The summary line adds a target count or weight
 * multiplier derived from TARGETS adders and hides the adders it already folded into that text.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.ui.dialog.UOODialog;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.jdom.Element;

public class UsableOnOthers extends Modifier
{
	private static String xmlID = "UOO";
	
	public UsableOnOthers(Element input)
	{
		super(input, xmlID);
	}
	
	/**
	 * The name of the Modifier
	 * @return String name
	 */
	public String getAlias()
	{
		// With no selection and no options, the modifier's own alias is used.
		if (getSelectedOption() == null)
			if (getOptions().size() > 0)
				return getOptions().get(0).getAlias();
			else
				return super.getAlias();
		else
			return getSelectedOption().getAlias();
	}

	/**
	 * Get assigned adders
	 * @return ArrayList of assigned adders
	 */
	public ArrayList<Adder> getAssignedAdders()
	{
		ArrayList<Adder> output = super.getAssignedAdders();
		if (!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			return output;
		
		// TARGETS adders are kept only when nothing is selected or the option is SIMULTANEOUSLY or
		// UAA.
		if (getSelectedOption() == null || getSelectedOption().getXMLID().equals("SIMULTANEOUSLY") || getSelectedOption().getXMLID().equals("UAA"))
		{
			return output;
		}
		
		for (int i = output.size()-1; i >= 0; i--)
		{
			Adder a = output.get(i);
			if (a.getXMLID().equals("TARGETS"))
				output.remove(a);
		}
		
		return output;
	}
	
	public String getColumn2Output()
	{
		String adderString = "";
		String string = getAlias() + "";

		if (getInput() != null && getInput().trim().length() > 0)
		{
			if (string.trim().length() > 0)
				string = string + ":  ";
			string = string + getInput();
		}
		
		if (getSelectedOption() != null)
			if (getSelectedOption().getXMLID().equals("SIMULTANEOUSLY"))
			{
				// ALLINRANGE replaces the people count. Flagging it as not displayed keeps the
				// adder list built later from repeating it, so this must run before that loop.
				Adder a = (Adder)findObjectByID(getAssignedAdders(), "ALLINRANGE");
				if (a != null)
				{
					string = string + " (" + a.getAlias();
					a.setDisplayInString(false);
				}
				else
				{
					int multiplier = 2;
					
					for (Adder adder: getAssignedAdders())
					{
						if (adder.getXMLID().equals("TARGETS"))
						{
							adder.setDisplayInString(false);
							// The count starts at 2 and is multiplied by levelPower^levels for
							// each TARGETS adder. For example, power 2 at 3 levels gives 2*8 = 16,
							// shown as "up to 16 people at once".
							multiplier = (int) (multiplier * Math.pow(adder.getLevelPower(),adder.getLevels()));
						}
					}
					
					string = string + " (up to " + NumberFormat.getInstance().format(multiplier) + " people at once";
				}
			}
		
		if (getSelectedOption() != null)
			if (getSelectedOption().getXMLID().equals("UAA"))
			{
				int multiplier = 1;
				
				for (Adder adder: getAssignedAdders())
				{
					if (adder.getXMLID().equals("TARGETS"))
					{
						adder.setDisplayInString(false);
						// Starts from 1, so power 2 at 2 levels shows "x4 maximum weight per
						// inanimate target".
						multiplier = (int) (multiplier * Math.pow(adder.getLevelPower(),adder.getLevels()));
						string = string + " (x" + NumberFormat.getInstance().format(multiplier) + " maximum weight per inanimate target";
					}
				}
			}
		
		int position = 0;
		int count1 = 0;
		
		// First count open parenthesis
		while (string.indexOf("(", position) >= 0)
		{
			position = string.indexOf("(", position) + 1;
			count1++;
		}
		
		// Next count closed parenthesis
		position = 0;
		while (string.indexOf(")", position) >= 0)
		{
			position = string.indexOf(")", position) + 1;
			count1--;
		}

		// count1 is opens minus closes. If a group is still open from the option text, it
		// continues with "; ", which the single ")" below closes. Otherwise a new group is opened.
		if (count1 <= 0)
			string = string + " (";
		else
			string = string + "; ";

		double v = this.getTotalValue();


		if (getComments().trim().length() > 0)
			string = string + getComments() + "; ";

		string = string + getFraction(v) + ")";

		// Adders are appended after the parenthesis closes. Those flagged earlier as folded into
		// the option text are skipped.
		for (Adder adder: getAssignedAdders())
		{
			if (adder.displayInString())
			{
				if (adderString.length() > 0)
				{
					adderString = adderString + ", ";
				}
				adderString = adderString + adder.getAlias();
			}
		}

		for (Modifier modifier: getAssignedModifiers())
		{
			string = string + ", " + modifier.getAlias();
		}
		
		if (adderString.trim().length() > 0)
		{
			string = string + ", ";
			string = string + adderString;
		}
		
		return string;
	}
	
	@SuppressWarnings("unchecked")
	public ModifierDialog getDialog(GenericObject parent, boolean isNew)
	{
		return new UOODialog(this, isNew, parent);
	}
	
	
	/**
	 * Provides a list of available options for the modifier if they exist. Otherwise
	 * returns an empty ArrayList.
	 * @return List of options
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Adder> getOptions()
	{
		ArrayList<Adder> result = (ArrayList<Adder>) super.getOptions().clone();
		
		if (!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			return result;
		
		// UAA is left in the list when the parent is null, or has no defense and targets neither
		// DCV nor ECV.
		if (parent != null && (!parent.getDefense().equals("NONE") || parent.getTarget().equals("DCV") || parent.getTarget().equals("ECV")))
			;
		else
			return result;
		
			if (parent != null)
			{
				// Need to remove this modifier from list to prevent circular call
				ArrayList<Modifier> originalList = parent.getAssignedModifiers();
				
				if (findObjectByID(originalList, "UOO") != null)
				{
					ArrayList<Modifier> newList = (ArrayList<Modifier>)originalList.clone();
					newList.remove(findObjectByID(newList, "UOO"));
					parent.setAssignedModifiers(newList);
					
					// The parent is rechecked without UOO. If it then qualifies to keep UAA, the
					// list is returned unfiltered. The original modifier list is restored on both
					// paths before anything else runs.
					if (parent.getDefense().equals("NONE") && (!parent.getTarget().equals("DCV") && !parent.getTarget().equals("ECV")))
					{
						parent.setAssignedModifiers(originalList);
						return result;
					}
					else
						parent.setAssignedModifiers(originalList);
				}
			}
		
			
		
		
		int i;
		
		// Iterating backwards keeps the remaining indices valid after each removal.
		for (i = result.size()-1; i >= 0; i--)
		{
			if (result.get(i).getXMLID().equals("UAA"))
			{
				result.remove(i);
				continue;
			}
		}
		
		
		
		
		return result;
	}	

}
