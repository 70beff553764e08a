/*
 * Custom perk with a user-set roll value: getRoll shows it as e.g. '12-', getSaveXML writes it as
 * ROLL and restoreFromSave reads it back after the parent restore.
 */
package com.misaza.objects.perks;

import com.misaza.ui.dialog.CustomPerkDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class CustomPerk extends Perk {
	private static String xmlID = "CUSTOMPERK";
	private int roll;
	
	public CustomPerk(Element source) {
		super(source, xmlID);
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new CustomPerkDialog(this, isNew, isPower);
	}
	
	public String getRoll() {
		// A roll of 0 means none, and the empty string makes the column-2 output skip the roll.
		if(roll == 0)
			return "";
		
		return roll + "-";
	}
	
	public int getRollValue() {
		return roll;
	}
	
	public Element getSaveXML() {
		Element me = super.getSaveXML();
		
		me.setAttribute("ROLL", roll + "");
		
		return me;
	}
	
	public void restoreFromSave(Element source) {
		super.restoreFromSave(source);
		
		String tempString = XMLUtility.getValue(source, "ROLL");
		// A missing, blank or non-numeric ROLL resets roll to 0 rather than keeping the prior
		// value.
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				roll = Integer.parseInt(tempString);
			}
			catch(NumberFormatException nfe) {
				roll = 0;
			}
		}
		else
			roll = 0;
	}
	
	
	public void setRoll(int roll) {
		this.roll = roll;
	}
}
