/*
 * Builds the sheet row for the Healing power, which with a REGENEXTRATIME modifier shows its
 * levels as BODY in place of its input and damage display. Its adder text is produced with
 * INCREASEDMAX taken out of the assigned adders.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class Healing extends Power
{
	private static String xmlID="HEALING";

	public Healing(Element element)
	{
		super(element, xmlID);
	}

	public String getColumn2Output()
	{
		boolean hasRegenExtraTime=GenericObject.findObjectByID(getAssignedModifiers(), "REGENEXTRATIME")!=null;
		String returnString=getAlias();

		if (!hasRegenExtraTime)
		{
			if (getInput().trim().length()>0)
				returnString+=" "+getInput();
			returnString+=" "+getDamageDisplay();
		}
		else
			returnString+=" "+getLevels()+" BODY";
		if (getName().trim().length()>0)
			returnString="<i>"+getName()+":</i>  "+returnString;

		int realPoints=getLevels()*6;
		if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEHALFDIE")!=null)
			realPoints+=3;
		if (GenericObject.findObjectByID(getAssignedAdders(), "MINUSONEPIP")!=null)
			realPoints+=3;
		if (GenericObject.findObjectByID(getAssignedAdders(), "PLUSONEPIP")!=null)
			realPoints+=1;

		// leave INCREASEDMAX out of the displayed adder list
		ArrayList<Adder> tempAdders=new ArrayList<Adder>();
		for (Adder adder:getAssignedAdders())
			if (adder.getXMLID().equals("INCREASEDMAX"))
			{
				realPoints+=adder.getLevels();
			}
			else
				tempAdders.add(adder);
		// The full list is put back right after getAdderString, so once this method returns the
		// power still holds INCREASEDMAX among its stored adders.
		ArrayList<Adder> originalAdders=assignedAdders;
		setAssignedAdders(tempAdders);
		String adderString=getAdderString();
		setAssignedAdders(originalAdders);

		// Unlike the Growth and hand-to-hand rows, the option alias and adders follow a comma here
		// rather than sitting in parentheses.
		if (getSelectedOption()!=null)
		{
			returnString+=", ";
			returnString+=getSelectedOption().getAlias();
			if (adderString.trim().length()>0)
				returnString+="; "+adderString;
		}
		else if (adderString.trim().length()>0)
			returnString+=", "+adderString;

		returnString+=getModifierString();
		// The END suffix uses the same four conditions as the other power rows: positive END, an
		// ENDURANCERESERVE power, no ENDRESERVEOREND modifier and WG off.
		if (getEndUsage()>0&&GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE")!=null&&GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND")==null&&!HeroDesigner.getInstance().getPrefs().useWG())
			if (getUseENDReserve())
				returnString+=" (uses END Reserve)";
			else
				returnString+=" (uses Personal END)";
		return returnString;
	}
}
