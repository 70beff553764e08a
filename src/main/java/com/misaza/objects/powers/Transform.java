package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.Iterator;

import org.jdom.Element;

/**
 * The <code>Transform</code> power. Its output includes what the transformation is healed by.
 *
 */
public class Transform extends Power {

	private static String xmlID = "TRANSFORM";

	/**
	 * Restores a <code>Transform</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Transform(Element e)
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

		String healedBy = "";
		// Each HEALEDBY adder is hidden from the adder string. If there are several, the last
		// one's option is shown.
		for(Iterator iter = getAssignedAdders().iterator(); iter.hasNext();)
		{
			Adder adder = (Adder)iter.next();
			if(adder.getXMLID().equals("HEALEDBY"))
			{
				adder.setDisplayInString(false);
				healedBy = adder.getSelectedOption().getAlias();
			}
		}
			
		// The parenthetical appears when there is input text or a healed-by value. The comma goes
		// between them only when both are non-blank.
		if(((getInput() != null) && (getInput().trim().length() > 0)) || (healedBy.trim().length() > 0))
		{
			text += " (";
			if(getInput() != null)
				{ text += getInput(); }
			if((getInput() != null) && (getInput().trim().length() > 0) && (healedBy.trim().length() > 0))
				{ text += ", "; }
			// Trim removes trailing blanks before the closing parenthesis, such as a blank input
			// with no healed-by value.
			text = (text + healedBy).trim();
			text += ")";
		}
		
		if(getSelectedOption() != null)
		{
			// The option alias is prepended before the name, so the name prefix still ends up
			// first.
			text = getSelectedOption().getAlias() + " " + text;
		}
		
		if(getName().trim().length() > 0)
			{ text = "<i>" + getName() + ":</i>  " + text; }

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
