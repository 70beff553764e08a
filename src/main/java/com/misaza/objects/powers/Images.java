package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * Column 2 lists the affected Sense Groups, then the single Senses, then the alias, the shape and
 * the modifiers.
 */
public class Images extends SenseAffectingPower {

	private static String xmlID = "IMAGES";
	
	public Images(Element source) {
		super(source, xmlID);
	}
	
	/**
	 * Returns the text to display in Column 2 of the power table for this power.
	 * @return - the text to display in Column 2 of the table
	 */
	public String getColumn2Output() {
		String output = "";
		ArrayList groups = new ArrayList();
		ArrayList senses = new ArrayList();
		
		// Get a list of all the possible Senses, and add the base
		// Sense Group to the list of affected Sense Groups
		ArrayList allSenses = Sense.getAllSenses();
		String sight = "";
		
		if (getSelectedOption() != null) {
			sight = getSelectedOption().getAlias();
			// A trailing "Group" is cut from the alias, so "Sight Group" becomes "Sight". An alias
			// that starts with GROUP (index 0) is kept whole.
			if (sight.toUpperCase().indexOf("GROUP") > 0) {
				sight = sight.substring(0, sight.toUpperCase().indexOf("GROUP")).trim();
			}
			groups.add(sight);
		}
		
		// Get the list of affected Sense Groups and/or Senses
		for (Adder anAdder : getAssignedAdders()) {
			// This check must come before endsWith("GROUP"), because ADDITIONAL_GROUP also ends
			// with GROUP. It takes its name from the selected option, not the adder alias.
			if (anAdder.getXMLID().equals("ADDITIONAL_GROUP")) {
				// Hidden so that getAdderString further down does not list this adder again. It
				// has to run before that call.
				anAdder.setDisplayInString(false);
				sight = anAdder.getSelectedOption().getAlias();
				if (sight.toUpperCase().indexOf("GROUP") > 0) {
					sight = sight.substring(0, sight.toUpperCase().indexOf("GROUP")).trim();
				}
				groups.add(sight);
			}
			else if (anAdder.getXMLID().endsWith("GROUP")) {
				anAdder.setDisplayInString(false);
				sight = anAdder.getAlias();
				if (sight.toUpperCase().indexOf("GROUP") > 0) {
					sight = sight.substring(0, sight.toUpperCase().indexOf("GROUP")).trim();
				}
				groups.add(sight);
			}
			else if (anAdder.getXMLID().equals("ADDITIONAL_SENSE")) {
				anAdder.setDisplayInString(false);
				senses.add(anAdder.getSelectedOption().getAlias());
			}
			else if (GenericObject.findObjectByID(allSenses, anAdder.getXMLID()) != null) {
				anAdder.setDisplayInString(false);
				senses.add(anAdder.getAlias());
			}
		}
		
		// Output the affected Sense Groups, then the affected Senses
		for (int loop = 0;loop < groups.size();loop++) {
			if (loop > 0 && loop < groups.size() - 1) {
				output += ", ";
			}
			else if (loop == groups.size() - 1 && loop > 0) {
				output += " and ";
			}
			output += (String) groups.get(loop);
		}
		
		// The " Group" suffix is added even when no group was collected.
		if (groups.size() > 1) {
			output += " Groups";
		}
		else {
			output += " Group";
		}
		
		// Every sense gets a leading separator and the last one gets " and ". Groups [Sight] and
		// senses [A, B] give "Sight Group, A and B".
		for (int loop = 0;loop < senses.size();loop++) {
			if (loop < senses.size() - 1)
				output += ", ";
			else
				output += " and ";
			
			output += (String) senses.get(loop);
		}
		
		// Prepend the name, if any
		if (getName().trim().length() > 0) {
			output = "<i>" + getName() + ":</i>  " + output;
		}

		// Get the standard text that shows up on all powers
		output += " " + getAlias();
		// The shape text appears only outside 6E.
		if (!HeroDesigner.getActiveTemplate().is6E()) {
			output += " " + getShape();
		}
		// Append the text for the input
		if (getInput() != null && getInput().trim().length() > 0) {
			output += ":  " + getInput();
		}
		
		// Append the text for the adders
		String adderOutput = getAdderString();
		if (adderOutput.trim().length() > 0) {
			output += ", " + adderOutput;
		}
		
		// Append the text for the modifiers
		ArrayList mods = getAssignedModifiers();
		
		// Increased Radius and Altered Shape are shown with the shape, not in the modifier list
		if (GenericObject.findObjectByID(mods, "INCREASEDRADIUS") != null) {
			((Modifier) GenericObject.findObjectByID(mods, "INCREASEDRADIUS")).setDisplayInString(false);
		}
		// Both modifiers must be hidden before getModifierString builds the list.
		if (GenericObject.findObjectByID(mods, "ALTEREDSHAPE") != null) {
			((Modifier) GenericObject.findObjectByID(mods, "ALTEREDSHAPE")).setDisplayInString(false);
		}
		
		output += getModifierString();
		
		// Determine (and append) if the power uses END
		if (getEndUsage() > 0) {
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) {
					if (!HeroDesigner.getInstance().getPrefs().useWG()) {
						if (getUseENDReserve()) {
							output += " (uses END Reserve)";
						}
						else {
							output += " (uses Personal END)";
						}
					}
				}
			}
		}
		
		return output;
	}

	public String getDamageDisplay() {
		return "";
	}
	
	// Gets the shape (radius, cone, line, etc.) text for the power
	private String getShape() {
		String result = "";
		String radiusText = "1\" radius";
		String extra = "";
		double radius = 1;
		
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "INCREASEDRADIUS") != null) {
			Modifier mod = (Modifier) GenericObject.findObjectByID(getAllAssignedModifiers(), "INCREASEDRADIUS");
			// The radius grows geometrically. A level power of 2 with 3 levels gives 8.
			radius = Math.pow(mod.getLevelPower(), mod.getLevels());
			radiusText = mod.getColumn2Output();
		}
		Modifier mod = null;
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ALTEREDSHAPE") != null) {
			mod = (Modifier) GenericObject.findObjectByID(getAllAssignedModifiers(), "ALTEREDSHAPE");
			if (mod != null && mod.getSelectedOption() != null && mod.getSelectedOption().getXMLID().equals("CONE")) {
				// The cone length is twice the radius, so radius 8 prints "16\" Cone".
				extra += " (" + NumberFormat.getIntegerInstance().format(radius * 2) + "\" Cone; +0)";
			}
			else if (mod != null && mod.getSelectedOption() != null && mod.getSelectedOption().getXMLID().equals("LINE")) {
				double width = 1;
				if (GenericObject.findObjectByID(mod.getAssignedAdders(), "DOUBLEWIDTH") != null) {
					Adder adder = (Adder) GenericObject.findObjectByID(mod.getAssignedAdders(), "DOUBLEWIDTH");
					width = Math.pow(adder.getLevelPower(), adder.getLevels());
				}
				// A width of 1 means there is no DOUBLEWIDTH adder, or it has zero levels.
				if (width == 1) {
					extra += " (" + NumberFormat.getIntegerInstance().format(radius * 2) + "\" Line; +0)";
				}
				else {
					extra += " (" + NumberFormat.getIntegerInstance().format(radius * 2) + "\" long and " + NumberFormat.getIntegerInstance().format(width) + "\" wide Line; " + mod.getFraction(mod.getTotalValue()) + ")";
				}
			}
			else if (mod != null && mod.getSelectedOption() != null && mod.getSelectedOption().getXMLID().equals("ANY")) {
				extra += " (" + NumberFormat.getIntegerInstance().format(radius) + "\" Any Area; +0)";
			}
			result = radiusText + extra;
		}
		else {
			result = radiusText;
		}
		
		return result;
	}
}
