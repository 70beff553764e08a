/*
 * Builds the second-column text for a susceptibility disadvantage from its alias, assigned
 * modifiers, own input and adders. getColumn2Output appends these in a fixed order: modifier
 * pieces, the object's input, assigned adders in the order of the available list, then assigned
 * adders absent from that list. Open parentheticals are counted along the way and closed at the
 * end, and a trailing colon left by an otherwise empty result is dropped.
 */
package com.misaza.objects.disads;

import com.misaza.objects.Adder;
import com.misaza.objects.modifiers.Modifier;

import org.jdom.Element;

public class Susceptibility extends Disadvantage {
	
	public Susceptibility (Element node) {
		super (node);
	}
	
	public String getColumn2Output() {
		String returnString = getAlias();
		
		returnString += ": ";
		int counter = 0;
		
		// Each modifier piece starts with a space for the first modifier and ", " for later ones.
		// It then takes the modifier's input, sub-modifier aliases, selected option alias and
		// adder aliases, and a piece that is only whitespace is not appended.
		for (Modifier mod : getAssignedModifiers()) {
			counter++;
			
			String realNameString = "";
			String string = (counter > 1?", ":" ");
			
			double percentage = mod.getTotalValue();
			for (Adder adder : mod.getAssignedAdders()) {
				if (realNameString.length() > 0)
					realNameString += ", ";
				realNameString += adder.getAlias();
				percentage -= adder.getBaseCost();
			}
			
			if (mod.getInput() != null && mod.getInput().trim().length() > 0) {
				// there is some input there
				if (string.trim().length() > 0)
					string += ":  ";
				string += mod.getInput();
			}
			for (Modifier subModifier : mod.getAssignedModifiers()) {
				string += ", " + subModifier.getAlias();
			}
			if (mod.getSelectedOption() != null)
				string += mod.getSelectedOption().getAlias();
			
			
			if (realNameString.trim().length() > 0) {
				if (string.trim().length() > 0)
					string += ", ";
				string += realNameString;
			}
			
			if (string.trim().length() > 0)
				returnString += string;
		}
		
		if (getInput() != null && getInput().trim().length() > 0) {
			returnString += " " + getInput();
		}
		
		// parenthNum counts option or adder texts that open with "(" but contain no ")". While it
		// is positive, later entries are separated with getAdderSeparator() instead of ", ", and
		// the loop at the end appends one ")" for each.
		int parenthNum=0;
		counter = 0;
		
		// Walking the available list gives a fixed display order to the adders the user assigned;
		// indexOf relies on equals, so the element read is the one held in the assigned list.
		for (Adder adder : getAvailableAdders()) {
			if (!getAssignedAdders().contains(adder))
				continue;
				
			Adder realAdder = getAssignedAdders().get(getAssignedAdders().indexOf(adder));
			// Required adders show only their selected option alias, and only when that alias is
			// not blank.
			if (realAdder.isRequired() && realAdder.getSelectedOption() != null && realAdder.getSelectedOption().getAlias().trim().length() > 0) {
				
				// required adder
				if (realAdder.getSelectedOption().getAlias().trim().startsWith("(")) {
					// this is a parenthetical
					returnString += " ";
					
					if (realAdder.getSelectedOption().getAlias().indexOf (")") < 0)
						parenthNum++;
					
				} else
					if (counter == 1) {
						returnString += ", ";
					} else if (parenthNum > 0) {
						returnString += getAdderSeparator() + " ";
					} else
						returnString += " ";
					
				returnString += realAdder.getSelectedOption().getAlias();
				
			} else if (!realAdder.isRequired()) {
				// non-required adder
				
				String string = realAdder.getAlias();
				if (realAdder.getSelectedOption() != null) {
					if (string.trim().length() > 0)
						string += ":  ";
					string += realAdder.getSelectedOption().getAlias();
				}
				
				if (realAdder.getInput() != null && realAdder.getInput().trim().length() > 0) {
					if (string.trim().length() > 0)
						string += ":  ";
					string += realAdder.getInput();
				}
				
				if (string.trim().length() > 0) {
					
					if (string.trim().startsWith("(")) {
						// this is a parenthetical
						returnString += " ";
						
						if (string.indexOf (")") < 0)
							parenthNum++;
						
					} else
						if (returnString.endsWith(": "))
							returnString += " ";
						else if (parenthNum > 0) {
							returnString +=  getAdderSeparator() + " ";
						} else
							returnString += ", ";
					
					returnString += string;
				}
			}
		}
		
		counter = 0;
		
		// Assigned adders absent from the available list are handled here, so they still reach the
		// output after all listed ones.
		for (Adder adder : getAssignedAdders()) {
			if (getAvailableAdders().contains(adder))
				continue;
			
			String string = adder.getAlias();
			
			if (adder.getSelectedOption() != null) {
				if (string.trim().length() > 0)
					string += ":  ";
				string += adder.getSelectedOption().getAlias();
			}
			
			if (adder.getInput() != null && adder.getInput().trim().length() > 0) {
				if (string.trim().length() > 0)
					string += ":  ";
				string += adder.getInput();
			}
			
			if (string.trim().length() == 0)
				continue;
			
			if (string.trim().startsWith("(")) {
				// this is a parenthetical
				returnString += " ";
				
				if (string.indexOf (")") < 0)
					parenthNum++;
				
			} else if (returnString.endsWith(": "))
				returnString += " ";
			else if (parenthNum > 0)
				returnString +=  getAdderSeparator() + " ";
			else
				returnString += ", ";
			
			returnString += string;
		}
		
		while (parenthNum > 0) {
			returnString += ")";
			parenthNum--;
		}
		
		
		// With no modifiers, input or adders the text is still "Alias: "; for example "Sunlight: "
		// trims to "Sunlight:" and becomes "Sunlight". The trim also drops any leading space.
		if (returnString.trim().endsWith(":")) {
			String tempString = returnString.trim();
			returnString = tempString.substring (0, tempString.length()-1);
		}
		return returnString;
	}
}
