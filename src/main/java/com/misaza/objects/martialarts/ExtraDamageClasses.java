/*
 * Represents extra hand-to-hand damage classes bought in levels, at 4 points per level with a
 * minimum of one level. getColumn2Output builds the listing text from the alias, input, adders and
 * modifiers, and adds an END source note when one applies. The dialog it returns hides the name
 * field.
 */
package com.misaza.objects.martialarts;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.GenericObjectDialog;

import org.jdom.Element;

public class ExtraDamageClasses extends GenericObject {
	
	/**
	 * Passed to the superclass by the single-argument constructor; the copying constructor passes
	 * only the node.
	 */
	static private String xmlID = "EXTRADC";
	
	public ExtraDamageClasses (Element node) {
		super (node, xmlID);
	}
	
	public ExtraDamageClasses (Element node, boolean copy) {
		super (node);
	}
	
	public boolean allowsOtherModifiers() {
		return false;
	}
	
	public boolean allowsOtherAdders() {
		return false;
	}
	
	protected void init (Element node) {
		
		display = "+[LVL] HTH Damage Class(es)";
		alias = "";
		baseCost = 0.0;
		levelCost = 4.0;
		levelValue = 1.0;
		minimumCost = 4.0;
		minimumLevel = 1;
		
		// Defaults precede super.init, so any value it sets from the node replaces them.
		super.init(node);
	}
	
	
	public String getColumn2Output() {
		String returnString = getAlias();
		
		if (getInput() != null && getInput().trim().length() > 0) {
			returnString += ":  " + getInput();
		}
		
		
		String addersString = getAdderString();
		if (addersString.trim().length() > 0) {
			returnString += ":  ";
			returnString += addersString;
		}
		
		String mods = getModifierString();
		
		if (mods.trim().length() > 0) {
			returnString += " ";
			returnString += mods;
		}
		
		// The END note appears only when the object uses END and the hero owns an ENDURANCERESERVE
		// power. An ENDRESERVEOREND modifier or the useWG preference suppresses it; otherwise it
		// names the END source that getUseENDReserve selects.
		if (getEndUsage() > 0 && GenericObject.findObjectByID (HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
			// Check for END reserve
			boolean dontPrintIt = false;
			if (GenericObject.findObjectByID (getAllAssignedModifiers(), "ENDRESERVEOREND") != null) {
				// has Use Endurance Reserve Only
				dontPrintIt = true;
			}
			if (!dontPrintIt && !HeroDesigner.getInstance().getPrefs().useWG()) {
				if (getUseENDReserve())
					returnString += " (uses END Reserve)";
				else
					returnString += " (uses Personal END)";
			}
		}
		
		return returnString;
	}
	
	/**
	 * Saved under the fixed tag EXTRADC, the same value as xmlID.
	 */
	public Element getSaveXML() {
		Element returnElement = getGeneralSaveXML();
		returnElement.setName("EXTRADC");
		
		return returnElement;
	}
	
	public void restoreFromSave (Element node) {
		super.restoreFromSave (node);
	}
	
	public GenericDialog getDialog (boolean allowEdit, boolean allowDel) {
		GenericDialog returnDialog = new GenericObjectDialog (this, allowEdit, allowDel);
		returnDialog.setNameVisible(false);
		
		return returnDialog;
	}
}
