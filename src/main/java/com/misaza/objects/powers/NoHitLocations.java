/*
 * Builds the display text for the no-hit-locations power and opens the generic power dialog to
 * edit it. getColumn2Output joins alias, italic name, input, option, adders, modifiers and an
 * END-source note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.PowerDialog;

import org.jdom.Element;

public class NoHitLocations extends Power
{
	private static String xmlID = "NOHITLOCATIONS";
	
	public NoHitLocations(Element parent)
	{
		super(parent,xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		String output = getAlias();
		
		if (this.getName().trim().length() > 0)
			output = "<i>" + this.getName() + ":</i>  " + output;
		
		// The free-text input follows the alias after a colon and two spaces.
		if (this.getInput() != null && this.getInput().trim().length()>0)
			output = output + ":  " + this.getInput();

		// A selected option opens one parenthesis group that also holds the adders after a
		// semicolon, for example "(Option; Adder)". Without an option, the adders get their own
		// parentheses.
		if (this.getSelectedOption() != null)
		{
			output = output + " (" + this.getSelectedOption().getAlias();
			
			//Adders
			String adder = this.getAdderString();
			if (adder.trim().length()>0)
				output = output + "; " + adder;

			output = output + ")";
		}
		else
		{
			//Adders
			String adder = this.getAdderString();
			if (adder.trim().length()>0)
				output = output + " (" + adder + ")";
		}
		
		//Modifiers
		output = output + getModifierString();
		
		//Identify if this power uses END Reserve or personal END
		if (getEndUsage() > 0 && 
				GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && 
				GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (this.getUseENDReserve())
				output = output + " (uses END Reserve)";
			else
				output = output + " (uses Personal END)";
		}
		
		return output;
	}

	@Override
	public String getDamageDisplay()
	{
		return "";
	}
	
	/**
	 * No specialised dialog: the shared PowerDialog edits this power.
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower)
	{
		return new PowerDialog(this, isNew, isPower);
	}

}
