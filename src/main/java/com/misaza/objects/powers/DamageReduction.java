/*
 * Builds the description and damage figure for a damage-reduction power. The description joins the
 * italic name, the input text, the alias of the selected option or of the power, the adders, the
 * modifiers and an END-source note.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;

import org.jdom.Element;

public class DamageReduction extends Power {
	private static String xmlID = "DAMAGEREDUCTION";

	public DamageReduction(Element e) {
		super(e, xmlID);
	}

	// ---------------------------------------------------------------------
  public String getColumn2Output() { 
  	String nameString = "";
  	
		if (getName().trim().length() > 0) nameString = "<i>" + getName() + ":</i>  ";

		// The input text is skipped when the selected option's display contains "Mental".
		if (getInput() != null && getInput().trim().length() > 0)
			if (getSelectedOption() == null || getSelectedOption().getDisplay().indexOf("Mental") < 0)
				nameString += getInput() + " ";
    
  	String output;
  	
  	if (getSelectedOption() != null) output = nameString + getSelectedOption().getAlias();
  	else output = nameString + getAlias();
    
  	String listOutput = getAdderString();
  	
  	if (listOutput.trim().length() > 0) output += ", " + listOutput;
  	
  	output += getModifierString();
  	
  	// The END note needs all four conditions: END use, an ENDURANCERESERVE power on the active
  	// hero, no ENDRESERVEOREND modifier, and the useWG preference off.
  	if (getEndUsage() > 0 && findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null
				&& findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null 
				&& !HeroDesigner.getInstance().getPrefs().useWG()) {
  		if (getUseENDReserve())
  			output = output + " (uses END Reserve)";
  		else output = output + " (uses Personal END)";
  	}
  	
  	return output;
  }
  
	// ---------------------------------------------------------------------
	
	public String getDamageDisplay() {
		// Levels are shown as dice, so 4 gives "4d6".
		return getLevels() + "d6";

	}

}
