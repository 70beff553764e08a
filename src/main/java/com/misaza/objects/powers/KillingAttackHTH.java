/*
 * Builds the display text for a hand-to-hand killing attack: base dice from levels and pip adders,
 * the dice once the active hero's STR is added, and an optional standard-effect BODY/STUN summary.
 * getColumn2Output calls getDamageDisplay before getAdderString, and that order matters because
 * getDamageDisplay hides the pip adders so they are not listed twice. Both methods read the active
 * hero, template and preferences through HeroDesigner.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class KillingAttackHTH extends Power {

	private static String xmlID = "HKA";

	public KillingAttackHTH(Element source) {
		super(source, xmlID);
	}
	
	/**
	 * Returns the text to display in Column 2 of the power table for this power.
	 * @return - the text to display in Column 2 of the table
	 */
	public String getColumn2Output() {
		// getDamageDisplay runs first because it marks the pip adders hidden, so the later
		// getAdderString calls leave them out.
		String result = getAlias() + " " + getDamageDisplay();

		// Prepend the name, if any
		if (getName().trim().length() > 0) {
			result = "<i>" + getName() + ":</i>  " + result;
		}

		// Append the input for the power (Energy Blast 2d6 (vs. Physical))
		if (getInput() != null && getInput().trim().length() > 0) {
			// When the WG preference is on, the input is left out of the text entirely.
			if (!HeroDesigner.getInstance().getPrefs().useWG())
				result += " (vs. " + getInput() + ")";
		}
		
		// With an option selected, adders share its parentheses after a semicolon, as "(Option;
		// adders)"; otherwise adders get their own parentheses only when non-blank.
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
			// The END source note appears only if the hero owns an Endurance Reserve, this power
			// lacks the ENDRESERVEOREND modifier and the WG preference is off.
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
		// Damage is counted in pips, three per d6, so levels 2 give 6 pips.
		int dicePips = getLevels() * 3;
		int minusPips = 0;
		// The stun multiplier starts at 2 and shifts by the levels of the increased or decreased
		// stun multiplier modifiers.
		int stunMultiplier = 2;
		int reduceEffectPips = 0;
		
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "INCREASEDSTUNMULTIPLIER") != null)
			stunMultiplier += ((Modifier) GenericObject.findObjectByID(getAllAssignedModifiers(), "INCREASEDSTUNMULTIPLIER")).getLevels();
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "DECREASEDSTUNMULTIPLIER") != null)
			stunMultiplier -= ((Modifier) GenericObject.findObjectByID(getAllAssignedModifiers(), "DECREASEDSTUNMULTIPLIER")).getLevels();
		
		// Handle adders
		for (Adder adder : getAssignedAdders()) {
			if (adder.getXMLID().equals("PLUSONEPIP")) {
				adder.setDisplayInString(false);
				dicePips += 1;
			}
			if (adder.getXMLID().equals("PLUSONEHALFDIE")) {
				adder.setDisplayInString(false);
				dicePips += 2;
				// A half die adds 2 pips but counts one pip less toward standard effect, e.g. 1
				// 1/2d6 is 5 pips with effect 4.
				reduceEffectPips += 1;
			}
			if (adder.getXMLID().equals("MINUSONEPIP")) {
				adder.setDisplayInString(false);
				// Minus one pip is stored as a full extra die plus minusPips 1, so 1d6 becomes 6
				// pips and shows 2d6-1.
				dicePips += 3;
				minusPips = 1;
				reduceEffectPips += 2;
			}
		}

		// Damage with the primary and secondary STR values, and the matching standard effect values
		int strPips = dicePips - minusPips;
		int effectPips = dicePips - reduceEffectPips;
		int secondaryStrPips = dicePips - minusPips;
		int secondaryEffectPips = dicePips - reduceEffectPips;

        // Handle STR Minimum
		int strMin = 0;
		boolean noSTR = GenericObject.findObjectByID(getAllAssignedModifiers(), "NOSTRBONUS") != null;
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "STRMINIMUM") != null) {
			Modifier strMinMod = (Modifier) GenericObject.findObjectByID(getAllAssignedModifiers(), "STRMINIMUM");
			// STR adds nothing when the STR minimum has the CANNOTADD adder, has no selected
			// option, or has a non-numeric option alias, just as with NOSTRBONUS.
			if (GenericObject.findObjectByID(strMinMod.getAssignedAdders(), "CANNOTADD") != null) {
				// STR cannot add to damage
				noSTR = true;
			}
			else if (strMinMod.getSelectedOption() != null) {
				// STR minimum required
				try {
					strMin = Integer.parseInt(strMinMod.getSelectedOption().getAlias());
				}
				catch (Exception ex) {
					noSTR = true;
				}
			}
			else {
				// Cannot add STR at all
				noSTR = true;
			}
		}

		// Determine the STR bonus, if any
		if (!noSTR) {
			double strCost = 1;
			for (Modifier mod : getAllAssignedModifiers()) {
				if (mod.getTotalValue() > 0 && !mod.getXMLID().equals("REDUCEDEND"))
					strCost += mod.getTotalValue();
			}
			// Each strCost points of STR add one pip; every positive modifier value except Reduced
			// END raises it, e.g. one +1/2 advantage gives 1.5 * 5 = 7.5.
			strCost *= 5;
			// Characteristic 1 is STR
			Characteristic str = HeroDesigner.getActiveHero().getCharacteristic(1);
			if (str != null) {
				// STR below the minimum is clamped to 0, so STR 10 against a minimum of 15 adds
				// nothing.
				double actualSTR = str.getPrimaryValue() - strMin;
				if (actualSTR < 0) actualSTR = 0;
				double resistantSTR = str.getSecondaryValue() - strMin;
				if (resistantSTR < 0) resistantSTR = 0;
				
				// Outside of 6E, STR can at most double the damage
				if (actualSTR / strCost >= dicePips - minusPips && !HeroDesigner.getActiveTemplate().is6E()) {
					strPips = (dicePips - minusPips) * 2;
				}
				else {
					// Otherwise whole pips are added, e.g. 2d6 with STR 15 at cost 5 gives 6 + 3 =
					// 9 pips, or 3d6.
					strPips = (int) (strPips + Rounder.roundDown(actualSTR / strCost));
				}
				
				if (actualSTR / strCost >= effectPips && !HeroDesigner.getActiveTemplate().is6E()) {
					effectPips *= 2;
				}
				else {
					effectPips = (int) (effectPips + actualSTR / strCost);
				}
				
				if (resistantSTR / strCost >= dicePips - minusPips && !HeroDesigner.getActiveTemplate().is6E()) {
					secondaryStrPips = (dicePips - minusPips) * 2;
				}
				else {
					secondaryStrPips = (int) (secondaryStrPips + resistantSTR / strCost);
				}
				
				if (resistantSTR / strCost >= secondaryEffectPips && !HeroDesigner.getActiveTemplate().is6E()) {
					secondaryEffectPips *= 2;
				}
				else {
					secondaryEffectPips = (int) (secondaryEffectPips + resistantSTR / strCost);
				}
			}
		}
		
		// Handle damage from dice
		int d6 = (dicePips / 3);
		int pips = dicePips % 3;
		
		if (d6 != 0) {
			output += d6;
		}
		// One leftover pip reads d6+1 after whole dice, but reads 1 point when there are no whole
		// dice.
		if (pips == 1) {
			if (d6 > 0) {
				output += "d6+1";
			}
			else {
				output += "1 point";
			}
		}
		else if (pips == 2) {
			// The leading space is dropped by the trim below when there are no whole dice, so 2
			// pips give 1/2d6 and 5 give 1 1/2d6.
			output += " 1/2d6";
		}
		else {
			output += "d6";
		}
		output = output.trim();
		if (minusPips != 0) {
			output += "-" + minusPips;
		}

		// Handle placing the damage with STR, if any
		if (strPips != dicePips - minusPips || strPips != secondaryStrPips && secondaryStrPips != dicePips - minusPips) {
			output += " (";
			d6 = strPips / 3;
			pips = strPips % 3;
			
			if (pips == 1) {
				output += (d6 != 0 ? "" + d6 : "") + "d6+1";
			}
			else if (pips == 2) {
				if (minusPips == 0) {
					output += (d6 != 0 ? d6 + " " : "") + "1/2d6";
				}
				else {
					// With a minus pip, 2 leftover pips are written as the next whole die minus
					// one, e.g. 8 pips show 3d6 - 1.
					output += (d6 != 0 ? "" + (d6 + 1) : "") + "d6 - 1";
				}
			}
			else {
				output += (d6 != 0 ? "" + d6 : "") + "d6";
			}

			// The secondary STR total follows a slash only when it differs from the primary one.
			if (strPips != secondaryStrPips) {
				output += " / ";
				int d6s = secondaryStrPips / 3;
				int pips2 = secondaryStrPips % 3;
				
				if (pips2 == 1) {
					output += (d6s != 0 ? "" + d6s : "") + "d6+1";
				}
				else if (pips2 == 2) {
					if (minusPips == 0) {
						output += (d6s != 0 ? d6s + " " : "") + "1/2d6";
					}
					else {
						output += (d6s != 0 ? "" + (d6s + 1) : "") + "d6-1";
					}
				}
				else {
					output += (d6s != 0 ? "" + d6s : "") + "d6";
				}
			}	
			
			output += " w/STR)";
		}
		// Handle building the standard effect, if we're going to
		if (useStandardEffect()) {
			String body;
			String stun;

			// BODY equals the effect pips and STUN is that times the stun multiplier, e.g. 4 pips
			// with multiplier 2 give 4 BODY, 8 STUN.
			if (doesBODY()) {
				body = " (standard effect: " + effectPips;
				if (effectPips != secondaryEffectPips) {
					body += " / " + secondaryEffectPips;
				}
				stun = body + " BODY, " + (effectPips * stunMultiplier);
				if (effectPips != secondaryEffectPips) {
					stun += " / " + (secondaryEffectPips * stunMultiplier);
				}
				output += stun + " STUN)";
			}
			else {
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
