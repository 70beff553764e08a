/*
 * Armor Piercing modifier: it builds the modifier's display text and turns away parents it does
 * not fit. getColumn2Output joins the alias, selected option, input, sub-modifier aliases and
 * level count, then opens or continues a bracket group for selected adders, comments and the
 * clamped cost, and closes any groups still open. included returns an empty string for an allowed
 * parent, otherwise a reason.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.objects.powers.Teleportation;

import java.util.Iterator;

import org.jdom.Element;

public class ArmorPiercing extends Modifier
{
	private static String xmlID = "ARMORPIERCING";

	public ArmorPiercing (Element elmnt)
	{
		super(elmnt, xmlID);
	}
	
	public String getColumn2Output()
	{
		String retVal = "";
		String levelString = ""+getAlias();
		double totalCost = getTotalValue();

		if(getSelectedOption() != null)
			levelString += " " + getSelectedOption().getAlias();
		if(getInput() != null && getInput().trim().length() > 0)
		{
			if(levelString.trim().length() > 0)
				levelString += " ";
			levelString += getInput();
		}
		levelString = levelString.trim();

		Iterator <Modifier> it = getAssignedModifiers().iterator();
		Modifier mod = null;
		while(it.hasNext())
		{
			mod = it.next();
			levelString += ", " + mod.getAlias();
		}
		if(getLevels() > 1)
			levelString += " (x" + getLevels();
		// count parentheses still left open in the text so far
		int openBracket = 0;
		int position = 0;
		while(levelString.indexOf("(", position) >= 0)
		{
			position = levelString.indexOf("(", position);
			openBracket++;
			position++;
		}
		position = 0;
		while(levelString.indexOf(")", position) >= 0)
		{
			position = levelString.indexOf(")", position);
			openBracket--;
			position++;
		}
		// A group left open, such as " (x2", is continued with "; ", giving "alias (x2; cost)";
		// otherwise a new " (" is opened.
		if(openBracket <= 0)
			levelString += " (";
		else
			levelString += "; ";

		Iterator <Adder> iter = getAssignedAdders().iterator();
		Adder adder = null;
		while(iter.hasNext())
		{
			adder = iter.next();
			if(adder.isSelected() && adder.getColumn2Output().trim().length() > 0)
				levelString += adder.getColumn2Output().trim() + "; ";
		}
		if(getComments().trim().length() > 0)
			levelString += getComments() + "; ";

		// The cost is clamped only when the matching limit is set.
		if(totalCost > maxCost && maxSet)
			totalCost = maxCost;
		if(totalCost < minimumCost && minSet)
			totalCost = minimumCost;
		levelString += getFraction(totalCost) + ")";

		// One ")" was just added, so one open group is counted off and the rest are closed here.
		openBracket--;
		while(openBracket > 0)
		{
			levelString += ")";
			openBracket--;
		}

		if(retVal.trim().length() > 0)
		{
			if(levelString.trim().length() > 0)
				levelString += ", ";
			levelString += retVal;
		}
		return levelString;
	}

	/**
	 * NND is checked first and refuses; Strength, Teleportation, Maneuver and Naked Modifier then
	 * pass before the target and defense checks could refuse them.
	 */
	public String included (GenericObject parent)
	{
		String retVal = super.included(parent);
		if(retVal.trim().length() > 0)
			return retVal;

		if(forceAllow())
			return retVal;

		if(GenericObject.findObjectByID(parent.getAssignedModifiers(), "NND") != null)
			return getDisplay() + " cannot be applied to abilities which have No Normal Defense.";
		else if(parent instanceof Strength)
			return "";
		else if(parent instanceof Teleportation)
			return "";
		else if(parent instanceof Maneuver)
			return "";
		else if(parent instanceof NakedModifier)
			return "";
		else if(parent.getTarget().equals("SELFONLY") || parent.getTarget().equals("N/A"))
			return getDisplay() + " can only be applied to abilities which affect/are targeted on others.";
		else if(parent.getDefense().equals("NONE"))
			return getDisplay() + " can only be applied to abilities which act against a target's defenses.";

		return "";
	}
}
