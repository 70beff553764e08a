/*
 * Builds the display text for a possession power. getColumn2Output first gathers the required
 * adders into a semicolon-separated list and marks each one not to display in strings. It then
 * adds the input and opens a single parenthesis group for the required list, the selected option
 * and the remaining adders. The modifier string and an END note come last.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class Possession extends Power
{
	private static String xmlID = "POSSESSION";

	public Possession(Element parent)
	{
		super(parent,xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		String output = getAlias();

		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		
		//Find all required Adders
		String required = "";
		// This loop must run before getAdderString is called below, since it turns off
		// displayInString on each required adder.
		for (Adder a : this.getAssignedAdders())
		{
			if (a.isRequired())
			{
				if (required.trim().length() > 0)
					required = required + "; ";

				//Mind Control Effect and Telepathy Effect show an effect roll of 40 or 30 plus their levels
				if (a.getXMLID().equals("MINDCONTROLEFFECT"))
					required = required + "Mind Control Effect Roll " + (40+a.getLevels());
				else if (a.getXMLID().equals("TELEPATHYEFFECT"))
					required = required + "Telepathy Effect Roll " + (30+a.getLevels());
				else
					required = required + a.getAlias().trim();
				a.setDisplayInString(false);
			}
		}

		if (getInput() != null && getInput().trim().length() > 0)
			output = output + ":  " + getInput();
		
		//Add all required adders
		if (required.trim().length() > 0)
			output = output + " (" + required;
			
		//Add the list of adders
		if (this.getSelectedOption() != null)
		{
			// The option opens the parenthesis only if no required list opened it already;
			// otherwise it is joined with a semicolon. For example, required "A", option "B" and
			// adders "C" give "(A; B; C)".
			String addPipe = "";
			if (required.trim().length() == 0)
				addPipe = " (";
			else
				addPipe = "; ";
			
			output = output + addPipe + getSelectedOption().getAlias();

			String adder = this.getAdderString();
			if (adder.trim().length() > 0)
				output = output + "; " + adder;
			
			// When a required list exists, this group stays open so the block below can close it.
			if (required.trim().length() == 0)
				output = output + ")";
		}
		else
		{
			String adder = this.getAdderString();
			if (adder.trim().length() > 0)
			{
				String addPipe = "";
				// With no option, the adders follow the same rule: they open the parenthesis
				// themselves or join the required list after a semicolon.
				if (required.trim().length() == 0)
					addPipe = " (";
				else
					addPipe = "; ";
				
				output = output + addPipe + adder;

				if (required.trim().length() == 0)
					output = output + ")";
			}
		}
		
		//Finish off the required adders parenthesis
		if (required.trim().length() > 0)
			output = output + ")";

		//Add the power's modifiers
		output = output + this.getModifierString();
		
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
	
}
