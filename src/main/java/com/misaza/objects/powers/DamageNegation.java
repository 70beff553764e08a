/*
 * Builds the description for a power whose levels reduce incoming damage classes, with separate
 * Physical, Energy and Mental amounts taken from the adders with those IDs. getColumn2Output hides
 * those three adders from the generic adder list, so their levels appear only in the bracketed
 * breakdown. It then appends the modifiers and, when applicable, the END source.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;

import org.jdom.Element;

public class DamageNegation extends Power {
	private static String xmlID = "DAMAGENEGATION";

	public DamageNegation(Element e) {
		super(e, xmlID);
	}

	// ---------------------------------------------------------------------
  public String getColumn2Output() { 
  	String nameString = "";
  	
		if (getName().trim().length() > 0) nameString = "<i>" + getName() + ":</i>  ";

		// The input text is shown unless the selected option's display mentions "Mental".
		if (getInput() != null && getInput().trim().length() > 0)
			if (getSelectedOption() == null || getSelectedOption().getDisplay().indexOf("Mental") < 0)
				nameString += getInput() + " ";
    
  	String output;
  	
  	if (getSelectedOption() != null) output = nameString + getSelectedOption().getAlias();
  	else output = nameString + getAlias();
    
  	// Expects the PHYSICAL, ENERGY and MENTAL adders all to be assigned. Each is hidden here
  	// before getAdderString() runs below, so none is listed twice.
  	Adder physical = (Adder)findObjectByID(getAssignedAdders(), "PHYSICAL");
  	physical.setDisplayInString(false);
  	Adder energy = (Adder)findObjectByID(getAssignedAdders(), "ENERGY");
  	energy.setDisplayInString(false);
  	Adder mental = (Adder)findObjectByID(getAssignedAdders(), "MENTAL");
  	mental.setDisplayInString(false);
  	
  	// Example: Physical 2 and Mental 1 give " (-2 DCs Physical, -1 DCs Mental)"; a comma goes only
  	// between parts that are present.
  	if (physical.getLevels() > 0 || energy.getLevels() > 0 || mental.getLevels() > 0) {
  		output = output + " (";
  		if (physical.getLevels() > 0) output += "-" + physical.getLevels() + " DCs Physical";
  		if (energy.getLevels() > 0) {
  			if (physical.getLevels() > 0) output += ", ";
  			output += "-" + energy.getLevels() + " DCs Energy";
  		}
  		if (mental.getLevels() > 0) {
  			if (physical.getLevels() > 0 || energy.getLevels() > 0) output += ", ";
  			output += "-" + mental.getLevels() + " DCs Mental";
  		}
  		output += ")";
  	}
  	
  	String listOutput = getAdderString();
  	
  	if (listOutput.trim().length() > 0) output += ", " + listOutput;
  	
  	output += getModifierString();
  	
  	// The END note appears only when the power uses END, the active hero has an ENDURANCERESERVE
  	// power, no ENDRESERVEOREND modifier is assigned and the useWG preference is off.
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
		// The plural is used above one level: 3 gives "-3 DCs", and 1 gives "-1 DC".
		return "-" + getLevels() + " DC" + (getLevels() > 1 ? "s" : "");

	}

}
