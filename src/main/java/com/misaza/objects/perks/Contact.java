/*
 * Contact perk: builds its print-view line from the base fields plus a roll from getRoll, and
 * opens a ContactDialog for editing.
 */
package com.misaza.objects.perks;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.ContactDialog;
import com.misaza.ui.dialog.GenericDialog;

import org.jdom.Element;

/**
 * A contact is an advantage that allows the character to gain the aid of another NPC
 */
public class Contact extends Perk {
	private static String xmlID = "CONTACT";
	
	public Contact(Element source) {
		super(source, xmlID);
	}

	/**
	 * Order is name, alias, input, option alias with adders after '; ' (or adders in parentheses
	 * when no option is selected), modifiers, then roll; e.g. name Bob, alias Contact, 3 levels
	 * and no input, option, adders or modifiers gives '<i>Bob:</i>  Contact 12-'.
	 */
	public String getColumn2Output() {
		String output = getAlias();
		
		if(getName() != null && getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		
		if(getInput() != null && getInput().trim().length() > 0)
				output += ":  " + getInput();
		
		if(getSelectedOption() != null) {
			output += ":  ";
			
			output += getSelectedOption().getAlias();
			
			String buyOns = getAdderString();
			if(buyOns.trim().length() > 0) {
				output += "; " + buyOns;
			}
		}
		else {
			String buyOns = getAdderString();
			if(buyOns.trim().length() > 0) {
				output += " (" + buyOns + ")";
			}
		}
		
		//add modifiers
		output += getModifierString();
			
		if(getRoll() != null && getRoll().trim().length() > 0)
			output += " " + getRoll();
		
		// The END note appears only if the hero has an ENDURANCERESERVE power, no ENDRESERVEOREND
		// modifier applies and the useWG preference is off.
		if(getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
			if(GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) {
				if(!HeroDesigner.getInstance().getPrefs().useWG()) {
					if(getUseENDReserve())
						output += " (uses END Reserve)";
					else
						output += " (uses Personal END)";
				}
			}
		}
		
		return output;
	}
	
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new ContactDialog(this, isNew, isPower);
	}
	
	/**
	 * One level gives 8-, otherwise the roll is 11-, raised by 1 for each level beyond the second.
	 */
	public String getRoll() {
		String roll = "";
		
		int baseChance = 11;
		
		// Zero levels fall through to 11-, the same as two levels; four levels give 11 + 2 = 13-.
		if(getLevels() == 1)
			baseChance = 8;
		else if(getLevels() > 2)
			baseChance += (getLevels() - 2);
		
		roll = baseChance + "-";
		
		return roll;
	}
}
