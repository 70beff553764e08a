/*
 * Represents a weapon element entry whose alias is always "Weapon Element" and whose listing text
 * names its adders with the COMMON ones first. getColumn2Output combines the alias, input, sorted
 * adder text, modifiers and an END source note, while getAdderString collects, sorts and joins the
 * adder entries. The dialog it returns hides the name field.
 */
package com.misaza.objects.martialarts;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.GenericObjectDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jdom.Element;

public class WeaponElement extends GenericObject {
	
	static private String xmlID = "WEAPON_ELEMENT";
	
	public WeaponElement (Element node) {
		super (node, xmlID);
	}
	
	public WeaponElement (Element node, boolean copy) {
		super (node);
	}
	
	public boolean allowsOtherModifiers() {
		return false;
	}
	
	public boolean allowsOtherAdders() {
		return false;
	}
	
	protected void init (Element node) {
		display = "Weapon Element";
		alias = "Weapon Element";
		baseCost = 0.0;
		levelCost = 0.0;
		levelValue = 0.0;
		minimumCost = 1.0;
		minimumLevel = 0;
		
		super.init(node);
		// Assigned again after super.init so the alias stays "Weapon Element" whatever the node
		// holds.
		alias = "Weapon Element";
	}
	
	public String getColumn2Output() {
		String string = getAlias();
		
		if (getInput() != null && getInput().trim().length() > 0) {
			string += ":  " + getInput();
		}
		
		
		
		String addersString = getAdderString();
		if (addersString.trim().length() > 0) {
			string += ":  ";
			string += addersString;
		}
		
		String mods = getModifierString();
		
		if (mods.trim().length() > 0) {
			string += " ";
			string += mods;
		}
		
		string += getModifierString();
		
		// The END source note requires END use and an ENDURANCERESERVE power on the hero, and is
		// left out when an ENDRESERVEOREND modifier is assigned or the useWG preference is set.
		if (getEndUsage() > 0 && GenericObject.findObjectByID (HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
			// Check for END reserve
			boolean dontPrintIt = false;
			if (GenericObject.findObjectByID (getAllAssignedModifiers(), "ENDRESERVEOREND") != null) {
				// has Use Endurance Reserve Only
				dontPrintIt = true;
			}
			if (!dontPrintIt && !HeroDesigner.getInstance().getPrefs().useWG()) {
				if (getUseENDReserve())
					string += " (uses END Reserve)";
				else
					string += " (uses Personal END)";
			}
		}
		
		return string;
	}
	
	public String getAdderString() {
		ArrayList adders = new ArrayList();
		
		// Each assigned adder adds its entries to the list, and the rest of the method treats
		// those entries as strings.
		for (Adder adder : assignedAdders) {
			adder.addAliasToVector(adders);
		}
		// Entries whose trimmed, upper-cased text starts with COMMON sort before all others, and
		// each group is ordered by case-sensitive compareTo. For example "Staff", "Common Melee"
		// and "Axe" become "Common Melee", "Axe", "Staff".
		Collections.sort (adders, new Comparator() {
			public int compare (Object o1, Object o2) {
				String string1 = o1.toString();
				String string2 = o2.toString();
				
				if (string1.toUpperCase().trim().startsWith("COMMON")) {
					if (string2.toUpperCase().trim().startsWith("COMMON"))
						return string1.compareTo(string2);
					return -1;
				} else if (string2.toUpperCase().trim().startsWith("COMMON")) {
					return 1;
				}
				
				return string1.compareTo (string2);
			}
			public boolean equals (Object obj) {return false;}
		});
		
		StringBuffer buf = new StringBuffer();
		
		// Blank entries are skipped and the rest are joined with ", ", so an object with no adders
		// yields "" and getColumn2Output then adds no ":  " section.
		for (String adderString : (ArrayList<String>)adders) {
			if (adderString.trim().length() > 0) {
				if (buf.length() > 0)
					buf.append (", ");
				buf.append (adderString);
			}
		}
		
		return buf.toString();
	}
	
	public Element getSaveXML() {
		Element returnElement = getGeneralSaveXML();
		// Saved under the fixed WEAPON_ELEMENT tag, the same value as xmlID.
		returnElement.setName("WEAPON_ELEMENT");
		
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
