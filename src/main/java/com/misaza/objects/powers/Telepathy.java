/*
 * Builds the one-line sheet text for the Telepathy power. getColumn2Output gathers the trimmed
 * input and each MULTIPLECLASSES adder's alias into one list and joins them as a parenthesised
 * phrase about classes of minds. It then appends the selected option, the other adders, the
 * modifiers and an END source note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * The <code>Telepathy</code> power.
 *
 */
public class Telepathy extends Power {

	private static String xmlID = "TELEPATHY";

	/**
	 * Restores a <code>Telepathy</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Telepathy(Element e) 
	{
		super(e,xmlID);
	}

	/**
	 * @return  a string representing this power.  The string includes the power's 
	 *          alias and the point cost.
	 * @see Power#getAlias()
	 * @see Power#getLevels()
	 */
	public String getColumn2Output()
	{
		String text = getAlias() + " " + getDamageDisplay();
		
		if(getName().trim().length() > 0)
			{ text = "<i>" + getName() + ":</i>  " + text; }

		ArrayList details = new ArrayList();
		if((getInput() != null) && (getInput().trim().length() > 0))
			{ details.add(getInput().trim()); }
			
		for(Iterator iter = getAssignedAdders().iterator(); iter.hasNext();)
		{
			Adder adder = (Adder)iter.next();
			if(adder.getXMLID().equals("MULTIPLECLASSES"))
			{
				// Hidden so that getAdderString does not repeat an adder already named in the
				// classes phrase.
				adder.setDisplayInString(false);
				details.add(adder.getAlias());
			}
		}
		if(details.size() > 0)
		{
			text += " (";
			for(int i = 0; i < details.size(); i++)
			{
				// Items after the first take ", ", except the last, which takes " and ". For three
				// items a, b, c this yields "a, b and c"; for two it yields "a and b".
				if((i > 0) && (i < details.size() - 1))
					{ text += ", "; }
				else if(i > 0)
					{ text += " and "; }
				text += (String)details.get(i);
			}
			// The wording is plural for two or more items, so a single item ends in " class of
			// minds)".
			if(details.size() > 1)
				{ text += " classes of minds)"; }
			else
				{ text += " class of minds)"; }
		}
			
		if(getSelectedOption() != null)
		{
			text += " (";
			text += getSelectedOption().getAlias();
			text += ")";
		}
		
		String adderText = getAdderString();
		if(adderText.trim().length() > 0)
			{ text += ", " + adderText; }
		
		text += getModifierString();

		if(getEndUsage() > 0)
		{
			if((GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"ENDURANCERESERVE") != null) &&
			   (GenericObject.findObjectByID(getAllAssignedModifiers(),"ENDRESERVEOREND") == null) &&
			   (HeroDesigner.getInstance().getPrefs().useWG() == false))
			{
				if(getUseENDReserve())
						{ text += " (uses END Reserve)"; }
					else
						{ text += " (uses Personal END)"; }
			}
		}
		
		return(text);
	}
}
