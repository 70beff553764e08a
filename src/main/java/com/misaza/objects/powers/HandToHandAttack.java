/*
 * Defines the hand-to-hand attack power, whose modifier list is made to hold exactly one copy of
 * the available modifier sharing its XML ID. getDamageDisplay hides the dice-changing adders from
 * the adder text, so getColumn2Output calls it before getAdderString.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import java.util.ArrayList;

import org.jdom.Element;

public class HandToHandAttack extends Power
{
	private static String xmlID="HANDTOHANDATTACK";

	public HandToHandAttack(Element element)
	{
		super(element, xmlID);
	}

	@Override
	public ArrayList<Modifier> getAssignedModifiers()
	{
		ArrayList<Modifier> returnList=super.getAssignedModifiers();
		Modifier modifier=null;
		// If several available modifiers match the power's XML ID, the last one is the one
		// enforced.
		for (Modifier otherModifier:availableModifiers)
			if (otherModifier.getXMLID().equals(this.getXMLID()))
				modifier=otherModifier;
		if (modifier!=null)
		{
			boolean hasOne=false;
			// Walking backward keeps the highest-index match and removes earlier duplicates; with
			// no match, a clone of the available modifier is appended.
			for (int i=returnList.size()-1;i>=0;i--)
			{
				if (returnList.get(i).getXMLID().equals(modifier.getXMLID()))
				{
					if (hasOne)
						returnList.remove(i);
					hasOne=true;
				}
			}
			if (!hasOne)
				returnList.add(modifier.clone());
		}
		return returnList;
	}

	public String getColumn2Output()
	{
		// getDamageDisplay runs here, before getAdderString below, so the adders it hides are
		// already left out of the adder text.
		String returnString=getAlias()+" "+"+"+getDamageDisplay();
		if (getName().trim().length()>0)
			returnString="<i>"+getName()+":</i>  "+returnString;
		if (getInput()!=null&&getInput().trim().length()>0)
			returnString+=":  "+getInput();
		if (getSelectedOption()!=null)
		{
			returnString+=" (";
			returnString+=getSelectedOption().getAlias();
			String adderString=getAdderString();
			if (adderString.trim().length()>0)
				returnString+="; "+adderString;
			returnString+=")";
		}
		else
		{
			String adderString=getAdderString();
			if (adderString.trim().length()>0)
				returnString+=" ("+adderString+")";
		}
		returnString+=getModifierString();
		if (getEndUsage()>0&&GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE")!=null&&GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND")==null&&!HeroDesigner.getInstance().getPrefs().useWG())
			if (getUseENDReserve())
				returnString+=" (uses END Reserve)";
			else
				returnString+=" (uses Personal END)";
		return returnString;
	}

	public String getDamageDisplay()
	{
		// Each pip or half-die adder adds one to subDiceAdd, which raises both standard-effect
		// totals.
		int subDiceAdd=0;
		String damageString=""+getLevels()+"d6";
		for (Adder adder:getAssignedAdders())
		{
			if (adder.getXMLID().equals("PLUSONEPIP"))
			{
				adder.setDisplayInString(false);
				if (getLevels()>0)
					damageString=""+getLevels()+"d6+1";
				else
					damageString="1 point";
				subDiceAdd++;
			}
			if (adder.getXMLID().equals("PLUSONEHALFDIE"))
			{
				adder.setDisplayInString(false);
				damageString=""+getLevels()+" 1/2d6";
				subDiceAdd++;
			}
			if (adder.getXMLID().equals("MINUSONEPIP"))
			{
				adder.setDisplayInString(false);
				// Minus one pip is written as one more die less one, so 3 levels show 4d6-1.
				damageString=""+(getLevels()+1)+"d6-1";
				subDiceAdd++;
			}
		}
		if (useStandardEffect())
		{
			// Standard effect gives 3 STUN per die plus the extra count and one BODY per die plus
			// it; 4d6+1 gives 13 STUN and 5 BODY.
			damageString+=" (standard effect: "+((getLevels()*3)+subDiceAdd)+" STUN";
			if (doesBODY())
				damageString+=", "+(getLevels()+subDiceAdd)+" BODY";
			damageString+=")";
		}
		return damageString;
	}
}
