/*
 * Builds the display text for a ranged killing attack: its dice from levels and pip adders, plus
 * an optional standard-effect BODY/STUN summary, with no STR added. getColumn2Output calls
 * getDamageDisplay first, which hides the pip adders so the later adder list leaves them out.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import org.jdom.Element;

public class KillingAttackRanged extends Power {

	private static String xmlID = "RKA";

	public KillingAttackRanged(Element source) {
		super(source, xmlID);
	}
	
	/**
	 * Returns the text to display in Column 2 of the power table for this power.
	 * @return - the text to display in Column 2 of the table
	 */
	public String getColumn2Output() {
		// Damage text comes first because getDamageDisplay hides pip adders that getAdderString
		// would otherwise list.
		String result = getAlias() + " " + getDamageDisplay();

		// Prepend the name, if any
		if (getName().trim().length() > 0) {
			result = "<i>" + getName() + ":</i>  " + result;
		}

		// Append the input for the power (Energy Blast 2d6 (vs. Physical))
		if (getInput() != null && getInput().trim().length() > 0) {
			if (!HeroDesigner.getInstance().getPrefs().useWG())
				result += " (vs. " + getInput() + ")";
		}
		
		if (getSelectedOption() != null) {
			result += " (";
			result += getSelectedOption().getAlias();

			String adderString = getAdderString();
			if (adderString.trim().length() > 0) {
				result += "; " + adderString;
			}
			
			result += ")";
		}
		else {
			// Append the text for the adders
			String adderString = getAdderString();
			if (adderString.trim().length() > 0) {
				result += " (" + adderString + ")";
			}
		}
		
		// Append the modifier list
		result += getModifierString();
		
		// Determine (and append) if the power uses END
		if (getEndUsage() > 0) {
			// The END source note needs an Endurance Reserve on the hero, no ENDRESERVEOREND
			// modifier here, and the WG preference off.
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) {
					if (!HeroDesigner.getInstance().getPrefs().useWG()) {
						if (getUseENDReserve()) {
							result += " (uses END Reserve)";
						}
						else {
							result += " (uses Personal END)";
						}
					}
				}
			}
		}
		
		return result;
	}
	
	public String getDamageDisplay() {
		String output = "";
		int dicePips = getLevels() * 3;
		// secondaryPips receives the same adder increments as dicePips, and the slash form below
		// prints only when the two differ.
		int secondaryPips = getLevels() * 3;
		int minusPips = 0;
		int stunMultiplier = 2;
		int reduceEffectPips = 0;
		
		// The stun multiplier starts at 2 and moves up or down by the levels of the stun
		// multiplier modifiers.
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "INCREASEDSTUNMULTIPLIER") != null)
			stunMultiplier += ((Modifier) GenericObject.findObjectByID(getAllAssignedModifiers(), "INCREASEDSTUNMULTIPLIER")).getLevels();
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "DECREASEDSTUNMULTIPLIER") != null)
			stunMultiplier -= ((Modifier) GenericObject.findObjectByID(getAllAssignedModifiers(), "DECREASEDSTUNMULTIPLIER")).getLevels();
		
		// Handle adders
		for (Adder adder : getAssignedAdders()) {
			if (adder.getXMLID().equals("PLUSONEPIP")) {
				adder.setDisplayInString(false);
				dicePips += 1;
				secondaryPips += 1;
			}
			if (adder.getXMLID().equals("PLUSONEHALFDIE")) {
				adder.setDisplayInString(false);
				dicePips += 2;
				secondaryPips += 2;
				reduceEffectPips += 1;
			}
			if (adder.getXMLID().equals("MINUSONEPIP")) {
				adder.setDisplayInString(false);
				// Minus one pip adds a whole die and later appends -1, so 1d6 becomes 2d6-1, with
				// the effect lowered by 2 pips.
				dicePips += 3;
				secondaryPips += 3;
				minusPips = 1;
				reduceEffectPips += 2;
			}
		}
		
		// Handle damage from dice
		int d6 = (dicePips / 3);
		int pips = dicePips % 3;
		
		if (d6 != 0) {
			output += d6;
		}
		// One leftover pip reads d6+1 after whole dice, or 1 point when there are no whole dice.
		if (pips == 1) {
			if (d6 > 0) {
				output += "d6+1";
			}
			else {
				output += "1 point";
			}
		}
		else if (pips == 2) {
			// The trim below removes this leading space when there are no whole dice, so 2 pips
			// give 1/2d6.
			output += " 1/2d6";
		}
		else {
			output += "d6";
		}
		output = output.trim();
		if (minusPips != 0) {
			output += "-" + minusPips;
		}
		
		// Handle placing the secondary damage, if any
		if (dicePips != secondaryPips) {
			output += " / ";
			d6 = secondaryPips / 3;
			pips = secondaryPips % 3;
			output += d6;
			if (pips == 1) {
				output += "d6+1";
			}
			else if (pips == 2) {
				output += " 1/2d6";
			}
			else {
				output += "d6";
			}
			if (minusPips != 0) {
				output += "-" + minusPips;
			}
		}
		
		// Effect pips are the dice pips less the half-die and minus-pip reductions, e.g. 1 1/2d6
		// gives 5 - 1 = 4.
		int effectPips = dicePips - reduceEffectPips;
		int secondaryEffectPips = secondaryPips - reduceEffectPips;
		
		// Handle building the standard effect, if we're going to
		if (useStandardEffect()) {
			String body;
			String stun;

			if (doesBODY()) {
				body = " (standard effect: " + effectPips;
				if (effectPips != secondaryEffectPips) {
					body += " / " + secondaryEffectPips;
				}
				// STUN is the effect pips times the stun multiplier, e.g. 4 BODY with multiplier 2
				// gives 8 STUN.
				stun = body + " BODY, " + (effectPips * stunMultiplier);
				if (effectPips != secondaryEffectPips) {
					stun += " / " + (secondaryEffectPips * stunMultiplier);
				}
				output += stun + " STUN)";
			}
			else {
				// Attacks that do no BODY show only the STUN figure.
				stun = " (standard effect: " + (effectPips * stunMultiplier);
				if (effectPips != secondaryEffectPips) {
					stun += " / " + (secondaryEffectPips * stunMultiplier);
				}
				output += stun + " STUN)";
			}			
		}
		return output;
	}
}
