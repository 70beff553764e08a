/*
 * Defines the martial arts entry that buys extra ranged damage classes, built from the template
 * element under the RANGEDDC ID. init sets the cost defaults before the inherited init reads the
 * node, getColumn2Output builds the display text, and getSaveXML writes the element under the same
 * name. It refuses other modifiers and adders, and its dialog hides the name field.
 */
package com.misaza.objects.martialarts;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.GenericObjectDialog;

import org.jdom.Element;

/**
 * A martial arts entry that buys extra ranged damage classes, the ranged counterpart of
 * ExtraDamageClasses. Maneuvers outside hand-to-hand add its levels.
 */
public class RangedDamageClasses extends GenericObject {
	
	/**
	 * The fixed XML ID passed to the superclass, and the name of the saved element.
	 */
	static private String xmlID = "RANGEDDC";
	
	public RangedDamageClasses (Element node) {
		super (node, xmlID);
	}
	
	/**
	 * Both refusals are fixed answers, whatever the template says.
	 */
	public boolean allowsOtherModifiers() {
		return false;
	}
	
	public boolean allowsOtherAdders() {
		return false;
	}
	
	/**
	 * Defaults are set before super.init so that values from the node can override them. A minimum
	 * of 1 level at 4 points gives a minimum cost of 4.
	 */
	protected void init (Element node) {
		
		display = "+[LVL] Ranged Damage Class(es)";
		alias = "";
		baseCost = 0.0;
		levelCost = 4.0;
		levelValue = 1.0;
		minimumCost = 4.0;
		// With levelValue 1.0 and levelCost 4.0, each level is priced at 4 points.
		minimumLevel = 1;
		
		super.init(node);
	}
	
	
	public String getColumn2Output() {
		// Starts from the alias, which init leaves empty, so without template text the output
		// begins with the input or adders.
		String returnString = getAlias();
		
		if (getInput() != null && getInput().trim().length() > 0) {
			// Input "Bows" gives ":  Bows"; adders follow after another ":  ".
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
		
		// The END note appears only when this uses END and the hero has an END reserve. It is
		// omitted for "Use Endurance Reserve Only" or when the WG preference is on.
		if (getEndUsage() > 0 && GenericObject.findObjectByID (HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null
				&& GenericObject.findObjectByID (getAllAssignedModifiers(), "ENDRESERVEOREND") == null
				&& !HeroDesigner.getInstance().getPrefs().useWG()) {
			// The hero's reserve setting on this object picks which of the two notes is shown.
			if (getUseENDReserve())
				returnString += " (uses END Reserve)";
			else
				returnString += " (uses Personal END)";
		}
		
		return returnString;
	}
	
	public Element getSaveXML() {
		Element returnElement = getGeneralSaveXML();
		returnElement.setName("RANGEDDC");
		
		return returnElement;
	}
	
	public GenericDialog getDialog (boolean allowEdit, boolean allowDel) {
		GenericDialog returnDialog = new GenericObjectDialog (this, allowEdit, allowDel);
		// The name field is hidden in the dialog.
		returnDialog.setNameVisible(false);
		
		return returnDialog;
	}
}
