package com.misaza.objects.perks;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.PerkDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class Perk extends GenericObject {
	/**
	 * The one-argument constructor keeps "GENERIC_PERK". The two-argument one replaces it.
	 */
	protected String xmlID = "GENERIC_PERK";
	
    public Perk(Element source) {
		super(source);
	}
    
	/** 
	 * @param source	XML element representing this object I need to configure from
	 * @param uniqueCode	XML ID being loaded
	 */
	public Perk(Element source, String uniqueCode) {
		super(source, uniqueCode);
		
		// Field initializers run after the superclass constructor, so xmlID is null while that
		// constructor runs and gets its value only here.
		xmlID = uniqueCode;
	}

	/**
	 * Prepends the name and suffixes the modifier and roll to any output text.
	 */
	public String getColumn2Output() {
		String output = getAlias();
		
		if(getName() != null && getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		
		if(getInput() != null && getInput().trim().length() > 0) {
				// The ":  " separator is added only after a non-blank alias, so a perk without an
				// alias starts with its input.
				if(getAlias().trim().length() > 0)
					output += ":  ";
				
				output += getInput();
		}
		
		// The option is shown only when showOption is set, with a separator only if text comes
		// before it.
		if(getSelectedOption() != null && showOption) {
			if(getAlias().trim().length() > 0 || (getInput() != null && getInput().trim().length() > 0))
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
		
		//add modifiers - with character sheet display
		output += getModifierString();
			
		if(getRoll() != null && getRoll().trim().length() > 0)
			output += " " + getRoll();
		
		// The END source note needs an Endurance Reserve power, no ENDRESERVEOREND modifier, and
		// the WG preference off.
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
		return new PerkDialog(this, isNew, isPower);
	}
	
	/**
	 * A perk has no roll
	 */
	public String getRoll() {
		return "";
	}

	/**
	 * @return	the XML element representing this item (for individual saving)
	 */
	 public Element getSaveXML() {
		Element xmlOut = this.getGeneralSaveXML();
		// The element is always named PERK, whatever name the general save XML gave it.
		xmlOut.setName("PERK");

		return xmlOut;
	 }

	/**
	 * Sets up duration, target and types
	 */
	protected void init(Element source) {
		// Set before the parent init so the source can replace it. Target is set after the parent
		// init, so it is SELFONLY unless a TARGET value is given.
		duration = "CONSTANT";
		
		//call parent
		super.init(source);
		
		target = "SELFONLY";
		
		//perks are always special
		if(!types.contains("SPECIAL"))
			types.add("SPECIAL");
		
		String tempString = XMLUtility.getValue(source, "TARGET");
		if(tempString != null && tempString.trim().length() > 0)
			target = tempString;
	 }
	
	/**
	 * This function sets the configuration of this object from the values stored in the XML element passed in. 
	 * @param source 	the XML element to pull the configuration from
	 */
	public void restoreFromSave(Element source) {
		//read XML
		super.restoreFromSave(source);
		
		// Read after the parent restore, so a saved BASECOST wins. An unparsable value keeps the
		// current cost.
		String tempString = XMLUtility.getValue(source, "BASECOST");
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				baseCost = Double.parseDouble(tempString);
			}
			catch(Exception e) {
				;
			}
		}
	}
}
