/*
 * Tracks how many resistant points a power grants to each of five defenses (PD, ED, Mental, Flash
 * and Power) and treats their sum as its level count. Each per-defense setter and restoreFromSave
 * push the new sum through setLevels, so the inherited level value stays in step with getLevels().
 * getColumn2Output lists the nonzero amounts, getSaveXML and restoreFromSave round-trip them as
 * five attributes, and editing goes through its own dialog.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.ui.dialog.DamageResistanceDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class DamageResistance extends Power {
	private static String xmlID = "DAMAGERESISTANCE";
	/**
	 * Resistant points per defense; getLevels() returns their total.
	 */
	private int pdLevels, edLevels, mdLevels, fdLevels, powdLevels;
	
	public DamageResistance(Element e) {
		super(e, xmlID);
	}

	// ---------------------------------------------------------------------
  public String getColumn2Output() { 
  	String output;
  	
  	// getDamageDisplay() is empty here, so this gives the alias followed by a space.
  	output = getAlias() + " " + getDamageDisplay();
  	if (getName().trim().length() > 0) output = "<i>" + getName() + ":</i>  " + output;

  	// Nonzero amounts are joined with "/" in a fixed order: PD 5 and ED 3 give "(5 PD/3 ED)". With
  	// all five at zero, the brackets stay empty as "()".
  	String addOns = "(";
		if (pdLevels > 0) addOns +=  pdLevels + " PD";
		if (edLevels > 0) {
			if (pdLevels > 0) addOns += "/";
			addOns +=  edLevels + " ED";
		}
		if (mdLevels > 0) {
			if (pdLevels > 0 || edLevels > 0) addOns += "/";
			addOns +=  mdLevels + " Mental Def.";
		}
		if (fdLevels > 0) {
			if (pdLevels > 0 || edLevels > 0 || mdLevels > 0) addOns += "/";
			addOns +=  fdLevels + " Flash Def.";
		}
		if (powdLevels > 0) {
			if (pdLevels > 0 || edLevels > 0 || mdLevels > 0 || fdLevels > 0) addOns += "/";
			addOns +=  powdLevels + " Power Def.";
		}
		addOns += ")";

		output += addOns;
		
		// The input text follows a colon and two spaces.
		if (getInput() != null && getInput().trim().length() > 0) output += ":  " + getInput();
  	// With a selected option, its alias and the adder list share one bracket, separated by "; ".
  	// Otherwise the adders get their own bracket, which is left out when empty.
  	if (getSelectedOption() != null) {
  		output = output + " (" + getSelectedOption().getAlias();
  		String listOutput = getAdderString();
  		if (listOutput.trim().length() > 0) output += "; " + listOutput;
  		output += ")";
  	} else {
    	String adderOutput = getAdderString();
    	if (adderOutput.trim().length() > 0) output += " (" + adderOutput + ")";
  	}
  	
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
	
	public String getDamageDisplay() { return ""; }
	/**
	 * Editing uses the dialog built for per-defense levels.
	 */
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
	  return new DamageResistanceDialog(this, isNew, isPower);
  }

	// ---------------------------------------------------------------------
	
	public int getEdLevels() { return edLevels; }

	// ---------------------------------------------------------------------
	
	public int getFdLevels() { return fdLevels; }

	// ---------------------------------------------------------------------
	
	public int getLevels() { return pdLevels + edLevels + mdLevels + fdLevels + powdLevels; }

	// ---------------------------------------------------------------------
	
	public int getMdLevels() { return mdLevels; }

	// ---------------------------------------------------------------------
	
	public int getPdLevels() { return pdLevels; }

	// ---------------------------------------------------------------------
	
	public int getPowdLevels() { return powdLevels; }
	
	// ---------------------------------------------------------------------
	
	/**
	 * Retrieve the save XML object for this object
	 * 
	 * @return The XML object representing this powers' saved values
	 */
	public Element getSaveXML() {
		// Writes the five per-defense counts that restoreFromSave reads back.
		Element e = super.getSaveXML();
		
		e.setAttribute("PDLEVELS", "" + pdLevels);
		e.setAttribute("EDLEVELS", "" + edLevels);
		e.setAttribute("MDLEVELS", "" + mdLevels);
		e.setAttribute("FDLEVELS", "" + fdLevels);
		e.setAttribute("POWDLEVELS", "" + powdLevels);
		
		return e;
	}

	// ---------------------------------------------------------------------
	
	/**
	 * Restore the objects saved values and characteristics from an XML save object
	 */
	public void restoreFromSave(Element savedCopy) {
		// A missing, blank or non-integer value keeps the field's current value. Integer.parseInt
		// does not trim, so a number with surrounding spaces also fails and is ignored.
		super.restoreFromSave(savedCopy);
		
		String resVals;
		
		resVals = XMLUtility.getValue(savedCopy, "PDLEVELS");
		if (resVals != null && resVals.trim().length() > 0) {
			try { pdLevels = Integer.parseInt(resVals); }
			catch (NumberFormatException nfe) {}
		}
		resVals = XMLUtility.getValue(savedCopy, "EDLEVELS");
		if (resVals != null && resVals.trim().length() > 0) {
			try { edLevels = Integer.parseInt(resVals); }
			catch (NumberFormatException nfe) {}
		}
		resVals = XMLUtility.getValue(savedCopy, "MDLEVELS");
		if (resVals != null && resVals.trim().length() > 0) {
			try { mdLevels = Integer.parseInt(resVals); }
			catch (NumberFormatException nfe) {}
		}
		resVals = XMLUtility.getValue(savedCopy, "FDLEVELS");
		if (resVals != null && resVals.trim().length() > 0) {
			try { fdLevels = Integer.parseInt(resVals); }
			catch (NumberFormatException nfe) {}
		}
		resVals = XMLUtility.getValue(savedCopy, "POWDLEVELS");
		if (resVals != null && resVals.trim().length() > 0) {
			try { powdLevels = Integer.parseInt(resVals); }
			catch (NumberFormatException nfe) {}
		}
		// Pushes the restored total to the inherited level setter, so it matches getLevels().
		setLevels(pdLevels + edLevels + mdLevels + fdLevels + powdLevels);
	}

	// ---------------------------------------------------------------------
	
	public void setEdLevels(int levels) {
		// Each setter recomputes the full sum after storing its field: with PD 5, setEdLevels(3)
		// sets the levels to 8.
		edLevels = levels;
		setLevels(pdLevels + edLevels + mdLevels + fdLevels + powdLevels);
	}

	// ---------------------------------------------------------------------
	
	public void setFdLevels(int levels) {
		fdLevels = levels;
		setLevels(pdLevels + edLevels + mdLevels + fdLevels + powdLevels);
	}

	// ---------------------------------------------------------------------
	
	public void setMdLevels(int levels) {
		mdLevels = levels;
		setLevels(pdLevels + edLevels + mdLevels + fdLevels + powdLevels);
	}

	// ---------------------------------------------------------------------
	
	public void setPdLevels(int levels) {
		pdLevels = levels;
		setLevels(pdLevels + edLevels + mdLevels + fdLevels + powdLevels);
	}

	// ---------------------------------------------------------------------
	
	public void setPowdLevels(int levels) {
		powdLevels = levels;
		setLevels(pdLevels + edLevels + mdLevels + fdLevels + powdLevels);
	}

}
