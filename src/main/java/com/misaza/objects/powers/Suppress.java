/*
 * Builds the one-line sheet text for the Suppress power. getColumn2Output appends, in order, the
 * italic name, the alias, the input, the damage display, the first VARIABLEEFFECT modifier's
 * option and fraction, the selected option, the adder text, the remaining modifiers and an END
 * source note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import java.util.Iterator;

import org.jdom.Element;

/**
 * The <code>Suppress</code> power.
 *
 */
public class Suppress extends Power {

	private static String xmlID = "SUPPRESS";

	/**
	 * Restores a <code>Suppress</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Suppress(Element e)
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
		String text = getAlias();
		
		if(getName().trim().length() > 0)
			{ text = "<i>" + getName() + ":</i>  " + text; }

		if((getInput() != null) && (getInput().trim().length() > 0))
			{ text += " " + getInput(); }
		
		// Trimming drops the trailing space left when getDamageDisplay returns an empty string.
		text = (text + " " + getDamageDisplay()).trim();
		
		for(Iterator iter = getAssignedModifiers().iterator(); iter.hasNext();)
		{
			Modifier m = (Modifier)iter.next();
			// Only the first VARIABLEEFFECT modifier is folded in. Hiding it here, before
			// getModifierString runs, keeps it from being listed twice.
			if(m.getXMLID().equals("VARIABLEEFFECT"))
			{
				text += ", " + m.getSelectedOption().getAlias();
				text += " (" + m.getFraction(m.getTotalValue()) + ")";
				m.setDisplayInString(false);
				break;
			}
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
			// The END note is added only when the active hero has an ENDURANCERESERVE power, this
			// power lacks an ENDRESERVEOREND modifier, and the useWG preference is off.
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
