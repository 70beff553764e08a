/*
 * Builds the display text for an absorption power: getDamageDisplay turns levels and dice-changing
 * adders into a dice or BODY string, and getColumn2Output wraps it with name, input, option, a
 * maximum-absorbed total, the other adders, modifiers and an END-source note. getDamageDisplay
 * also switches pip adders off for string display, and getColumn2Output calls it before it builds
 * the adder text.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.jdom.Element;

public class Absorption extends Power
{
	private static String xmlID = "ABSORPTION";

	public Absorption( Element source )
	{
		super( source, xmlID );
	}

	public String getDamageDisplay()
	{
		String output = "";
		// When the display text holds a [LVL] token, in any letter case, no dice text is built and
		// an empty string is returned.
		if ((display.toUpperCase().indexOf("[LVL]") >= 0))
		{
			// Skip levels display
		}
		else
		{
			// 6E templates show a plain BODY count that ignores adders, e.g. 5 levels gives "5
			// BODY".
			if (HeroDesigner.getActiveTemplate().is6E())
			{
				output = getLevels()+" BODY";
			}
			else
			{
				if ((getLevelValue() != 0) && (getLevelCost() != 0))
				{
					output = getLevels()+"d6";
					int pipCount = 0;
					// Each pip adder overwrites the text, so the last one in list order wins,
					// while pipCount counts every one.
					for (Adder adder : getAssignedAdders())
					{
						if (adder.getXMLID().equals("PLUSONEPIP"))
						{
							adder.setDisplayInString(false);
							if (getLevels() > 0)
							{
								output = getLevels()+"d6+1";
							}
							else
							{
								output = "1 point";
							}
							pipCount++;
						}
						if (adder.getXMLID().equals("PLUSONEHALFDIE"))
						{
							adder.setDisplayInString(false);
							output = getLevels()+" 1/2d6";
							pipCount++;
						}
						if (adder.getXMLID().equals("MINUSONEPIP"))
						{
							adder.setDisplayInString(false);
							// Minus one pip shows the next die up less one: 3 levels gives
							// "4d6-1".
							output = (getLevels()+1)+"d6-1";
							pipCount++;
						}
					}
					// Standard effect is 3 points per die plus 1 per pip adder: 4 levels with
					// PLUSONEPIP gives "4d6+1 (standard effect: 13 points)". The plural follows
					// the level count, not the total.
					if (useStandardEffect()) 
						output += " (standard effect: "+(getLevels()*3+pipCount)+" point"+((getLevels() > 0)?"s":"")+")";
				}
			}
		}
		return output;
	}

	public String getColumn2Output()
	{
		String output = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		if ((getInput() != null) && (getInput().trim().length() > 0))
		{
			output += "  (";
			if (getSelectedOption() != null)
				output += getSelectedOption().getAlias() + ", ";
			output += getInput() + ")";
		}
		else if (getSelectedOption() != null)
		{
			output += "  (";
			output += getSelectedOption().getAlias() + ")";
		}
		// Maximum is 6 per die, 3 more for a half die or minus one pip, 1 for plus one pip, plus
		// INCREASEDMAX levels: 3 levels, a half die and INCREASEDMAX 10 give 31.
		int maxPoints = (getLevels()*6);
		if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEHALFDIE") != null)
			maxPoints += 3;
		if (GenericObject.findObjectByID(getAssignedAdders(), "MINUSONEPIP") != null)
			maxPoints += 3;
		if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEPIP") != null)
			maxPoints += 1;
		boolean display = false;
		ArrayList notMax = new ArrayList();
		for (Adder adder : getAssignedAdders())
		{
			if (adder.getXMLID().equals("INCREASEDMAX"))
			{
				display = true;
				maxPoints += adder.getLevels();
			}
			else
				notMax.add(adder);
		}
		if (display)
		{
			output += ", Can Absorb Maximum Of "+NumberFormat.getIntegerInstance().format(maxPoints)+" Points'";
			if (getSelectedOption() != null)
				output += " Worth Of "+getSelectedOption().getAlias().substring(0,1).toUpperCase()+getSelectedOption().getAlias().substring(1,getSelectedOption().getAlias().length())+" Damage";
		}
		// getAdderString runs against a temporary list without INCREASEDMAX adders, since those
		// are already shown as the maximum, and then the full list is put back.
		ArrayList iMax = assignedAdders;
		setAssignedAdders(notMax);
		String adders = getAdderString();
		setAssignedAdders(iMax);
		if (adders.trim().length() > 0)
			output += ", "+adders;
		output += getModifierString();
		if (getEndUsage() > 0)
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null)
					if (!HeroDesigner.getInstance().getPrefs().useWG())
					{
						if (getUseENDReserve())
						{
							output += " (uses END Reserve)";
						}
						else
						{
							output += " (uses Personal END)";
						}
					}

		return output;
	}

}
