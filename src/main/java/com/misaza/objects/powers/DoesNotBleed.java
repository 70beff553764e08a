/*
 * Builds the display line for the DOESNOTBLEED power and opens it in a standard PowerDialog; its
 * damage display is empty. Text is assembled in this order: optional italic name, then alias,
 * input, option and adders, then modifiers and an END source note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.PowerDialog;

import org.jdom.Element;

public class DoesNotBleed extends Power 
{
	private static String xmlID = "DOESNOTBLEED";
		
	public DoesNotBleed(Element root)
	{
		super(root, xmlID);
	}
	
	@Override
	public String getColumn2Output() 
	{
		String text = getAlias();
				
		if(getName().trim().length() > 0)
		{
			text = "<i>" + getName() + ":</i>  " + text;
		}
		
		if(getInput() != null && getInput().trim().length() > 0)
		{
			text += ":  " + getInput();
		}
		
		// When an option is selected, adders share its parentheses after a semicolon. Otherwise
		// the adders get their own parentheses, and only when non-blank.
		if(getSelectedOption() != null)
		{
			text += " (" + getSelectedOption().getAlias();
			String option = getAdderString();
			if(option.trim().length()>0)
			{
				text += "; " + option;
			}		
			text += ")";
		}
		else
		{
			String option = getAdderString();
			if(option.trim().length()>0)
			{
				text += " (" + option + ")";
			}
		}

		text += getModifierString();
		
		// END note needs END use above 0, an ENDURANCERESERVE power on the active hero, no
		// ENDRESERVEOREND modifier, and the WG preference off.
		if(getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if(getUseENDReserve())
				text += " (uses END Reserve)";
			else
				text += " (uses Personal END)";
		}
		return text;
	}

	@Override
	public String getDamageDisplay() 
	{
		return "";
	}

	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) 
	{
		return new PowerDialog(this, isNew, isPower);
	}
}
