/*
 * Derives Presence totals for the active hero by adding increases from the hero's other
 * characteristics, powers and equipment to the base level, and formats the PRE attack dice. Each
 * calc method sums contributions twice: the doubleBase field receives the raw amounts, while a
 * local total adds each amount rounded half up. Only that rounded total, capped at maxVal, is
 * stored in baseValue, figuredMinValue or ncmCharValue along with a timestamp. calcFiguredMinValue
 * and getFiguredBaseValue first reset baseLevel and doubleBase to origBaseLevel; calcBaseValue and
 * calcNCMCharValue do not, so they add onto whatever doubleBase already holds.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * A representation of Presence from the Hero System game.
 * @see GenericObject
 */
public class Presence extends Characteristic {

	// For reading and writing XMLID
	private static String xmlID = "PRE";
	
	// ************************************ Constructors ************************************ //
	
	/**
	 * Creates a new Presence object.
	 * @param El The XML Element that contains the XMLID and pieces required by GenericObject
	 */
	public Presence(Element El) {
		super(El, xmlID);
	}

	// ************************************ Get Type ************************************ //
	
	public int getType() {
		// This result is the key this class passes to getIncreaseLevels, getIncrease and
		// checkFigured when asking other objects how much they raise PRE.
		return 7;
	}
	
	// ************************************ Calculate PRE attack ************************************ //
	
	public String getPREAttack() {
		String temp2 = "";
		// The remainder of the whole secondary value modulo 5 is removed before dividing, so the
		// result counts full 5-point steps; a secondary of 23 gives (23 - 3) / 5 = 4.
		double i2 = (this.getSecondaryValue() - (Rounder.roundDown(this.getSecondaryValue()) % 5)) / 5;
		// A remainder of 3 or 4 adds a half die, so 23 shows as 4 1/2 dice, while a remainder of 0
		// to 2 shows the whole count alone.
		if ((int)Rounder.roundDown(this.getSecondaryValue()) % 5 > 2) {
			temp2 += Rounder.roundHalfUp(i2) + " 1/2";
		} else {
			temp2 += Rounder.roundHalfUp(i2);
		}
		
		String temp1 = "";
		// The primary value goes through the same steps; a primary of 20 has remainder 0 and gives
		// 4.
		double i1 = (this.getPrimaryValue() - (Rounder.roundDown(this.getPrimaryValue()) % 5)) / 5;
		if ((int)Rounder.roundDown(this.getPrimaryValue()) % 5 > 2) {
			temp1 += Rounder.roundHalfUp(i1) + " 1/2";
		} else {
			temp1 += Rounder.roundHalfUp(i1);
		}
		
		// When the two texts differ, the primary comes first and then the secondary, each with a
		// d6 suffix; otherwise only one dice count is returned.
		if (!temp2.equals(temp1)) {
			temp2 = temp1 + "d6 / " + temp2;
		}
		return temp2 + "d6";
	}
    
    /**
     * Gets the roll notes for this characteristic.
     */
    public String getDisplayNotes() {
    	return "PRE Attack: " + getPREAttack();
    }
    
    /**
     * Sums the PRE increases from other characteristics, powers and equipment onto the base level,
     * capped at the maximum value.
     */
    void calcBaseValue() {
		// increaseTemp adds each contribution after rounding it on its own, so it can differ from
		// the raw sum kept in doubleBase.
		double increaseTemp = 0;
		Characteristic tempChar;
        CompoundPower tempCompound;
		// With no active hero, nothing is added and baseValue becomes baseLevel, capped at maxVal.
		if (HeroDesigner.getActiveHero() != null) {
			// First find the value of PRE increasing objects
			for (int b = 0; b < HeroDesigner.getActiveHero().getCharacteristics().size(); b++) {
				tempChar = (Characteristic)(HeroDesigner.getActiveHero().getCharacteristics().get(b));
				// A characteristic counts only when it is not PRE itself, has increase levels
				// keyed to this type and has a nonzero increase; its amount comes from
				// getPREIncreaseValue rather than getIncreaseValue.
				if (!(tempChar.getXMLID().equals(getXMLID())) && tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0) {
					double temp = tempChar.getPREIncreaseValue();
					doubleBase += temp;
					increaseTemp += Rounder.roundHalfUp(temp);
				}
			}
			
			// Add in the values for any powers that increase PRE
			for (int b = 0; b < HeroDesigner.getActiveHero().getPowers().size(); b++) {
				// Entries with the PRE XMLID are skipped, so entries that are PRE themselves are
				// left out of this sum.
				if (!HeroDesigner.getActiveHero().getPowers().get(b).getXMLID().equals(getXMLID())) {
					// Compound powers are opened one level deep, and each nested entry that is a
					// Characteristic other than PRE is tested with the same conditions as a
					// top-level one.
					if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof CompoundPower) {
						tempCompound = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(b);
						for (int c = 0; c < tempCompound.getPowers().size(); c++) {
							if (!tempCompound.getPowers().get(c).getXMLID().equals(getXMLID())) {
								if (tempCompound.getPowers().get(c) instanceof Characteristic) {
									tempChar = (Characteristic)(tempCompound.getPowers().get(c));
									// Besides matching levels and a nonzero increase, the entry
									// must affect the primary value and the total, and must pass
									// checkFigured for this type.
									if (tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0 && tempChar.getAffectPrimary() && CharAffectingObject.checkFigured(tempChar, getType()) && tempChar.getAffectTotal()) {
										double temp = tempChar.getIncreaseValue(getType(), true);
										doubleBase += temp;
										increaseTemp += Rounder.roundHalfUp(temp);
									}
								}
							}
						}
					} else if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof Characteristic) {
						tempChar = (Characteristic)(HeroDesigner.getActiveHero().getPowers().get(b));
						if (tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0 && tempChar.getAffectPrimary() && CharAffectingObject.checkFigured(tempChar, getType()) && tempChar.getAffectTotal()) {
							double temp = tempChar.getIncreaseValue(getType(), true);
							doubleBase += temp;
							increaseTemp += Rounder.roundHalfUp(temp);
						}
					}
				}
			}
			
			// Add in the values for any equipment that increases PRE
			for (int b = 0; b < HeroDesigner.getActiveHero().getEquipment().size(); b++) {
				// Equipment is scanned the same way as powers, including one level into compound
				// powers.
				if (!HeroDesigner.getActiveHero().getEquipment().get(b).getXMLID().equals(getXMLID())) {
					if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof CompoundPower) {
						tempCompound = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(b);
						for (int c = 0; c < tempCompound.getPowers().size(); c++) {
							if (!tempCompound.getPowers().get(c).getXMLID().equals(getXMLID())) {
								if (tempCompound.getPowers().get(c) instanceof Characteristic) {
									tempChar = (Characteristic)(tempCompound.getPowers().get(c));
									if (tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0 && tempChar.getAffectPrimary() && CharAffectingObject.checkFigured(tempChar, getType()) && tempChar.getAffectTotal()) {
										double temp = tempChar.getIncreaseValue(getType(), true);
										doubleBase += temp;
										increaseTemp += Rounder.roundHalfUp(temp);
									}
								}
							}
						}
					} else if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof Characteristic) {
						tempChar = (Characteristic)(HeroDesigner.getActiveHero().getEquipment().get(b));
						if (tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0 && tempChar.getAffectPrimary() && CharAffectingObject.checkFigured(tempChar, getType()) && tempChar.getAffectTotal()) {
							double temp = tempChar.getIncreaseValue(getType(), true);
							doubleBase += temp;
							increaseTemp += Rounder.roundHalfUp(temp);
						}
					}
				}
			}
		}
		
		// The comparison is strict, so a sum equal to maxVal also stores maxVal; the stored value
		// is the same either way.
		if ((baseLevel + increaseTemp) < maxVal)
			baseValue = (baseLevel + increaseTemp);
		else
			baseValue = maxVal;
		// The timestamp is set on every call, whether or not there is an active hero.
		baseValueCalcTime = System.currentTimeMillis();
    }
    
    /**
     * Sums the PRE increases from other characteristics, powers and equipment onto the original
     * base level, capped at the maximum value.
     */
    void calcFiguredMinValue() {
		double increaseTemp = 0;
		Power tempPower;
        Characteristic tempChar;
		if (HeroDesigner.getActiveHero() != null) {
			// Resetting to origBaseLevel here makes repeated calls start from the same point
			// instead of adding onto doubleBase.
			baseLevel = origBaseLevel;
			doubleBase = origBaseLevel;
			
			// First find the value of PRE increasing objects
			for (int b = 0; b < HeroDesigner.getActiveHero().getCharacteristics().size(); b++) {
				tempChar = (Characteristic)(HeroDesigner.getActiveHero().getCharacteristics().get(b));
				if (!(tempChar.getXMLID().equals(getXMLID())) && tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0) {
					double temp = tempChar.getPREIncreaseValue();
					doubleBase += temp;
					increaseTemp += Rounder.roundHalfUp(temp);
				}
			}
			
			// Add in the values for any powers that increase PRE
			for (int b = 0; b < HeroDesigner.getActiveHero().getPowers().size(); b++) {
				if (!HeroDesigner.getActiveHero().getPowers().get(b).getXMLID().equals(getXMLID())) {
					// Unlike calcBaseValue, any Power qualifies rather than only Characteristic
					// entries, the nonzero-increase check is not applied, and there is no loop
					// over the entries nested in a compound power.
					if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof Power) {
						tempPower = (Power)(HeroDesigner.getActiveHero().getPowers().get(b));
						if (tempPower.getIncreaseLevels(getType()) > 0 && tempPower.getAffectPrimary() && tempPower.getAffectTotal() && CharAffectingObject.checkFigured(tempPower, getType())) {
							double temp = tempPower.getIncreaseValue(getType(), true);
							doubleBase += temp;
							increaseTemp += Rounder.roundHalfUp(temp);
						}
					}
				}
			}
			
			// Add in the values for any equipment that increases PRE
			for (int b = 0; b < HeroDesigner.getActiveHero().getEquipment().size(); b++) {
				if (!HeroDesigner.getActiveHero().getEquipment().get(b).getXMLID().equals(getXMLID())) {
					if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof Power) {
						tempPower = (Power)(HeroDesigner.getActiveHero().getEquipment().get(b));
						if (tempPower.getIncreaseLevels(getType()) > 0 && tempPower.getAffectPrimary() && tempPower.getAffectTotal() && CharAffectingObject.checkFigured(tempPower, getType())) {
							double temp = tempPower.getIncreaseValue(getType(), true);
							doubleBase += temp;
							increaseTemp += Rounder.roundHalfUp(temp);
						}
					}
				}
			}
		}
		
		// The capped sum goes to figuredMinValue and baseValue is left as it was, although
		// baseLevel and doubleBase were reset above.
		if ((baseLevel + increaseTemp) < maxVal)
			figuredMinValue = (baseLevel + increaseTemp);
		else
			figuredMinValue = maxVal;
		figuredMinValueCalcTime = System.currentTimeMillis();
    }
    
    /**
     * Calculates the value for the characteristic ignoring any powers that increase it
     */
    void calcNCMCharValue() {
		double increaseTemp = 0;
        Characteristic tempChar;
		// The running total starts at this characteristic's own levels plus origBaseLevel, so the
		// cap below applies to a total that includes those levels.
		increaseTemp = getLevels() + origBaseLevel;
		if (HeroDesigner.getActiveHero() != null) {
			// First find the value of PRE increasing objects, for PRE we only have characteristics
			for (int b = 0; b < HeroDesigner.getActiveHero().getCharacteristics().size(); b++) {
				tempChar = (Characteristic)(HeroDesigner.getActiveHero().getCharacteristics().get(b));
				// Only other characteristics are consulted; powers and equipment are left out of
				// this value.
				if (!(tempChar.getXMLID().equals(getXMLID())) && tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0) {
					double temp = tempChar.getPREIncreaseValue();
					doubleBase += temp;
					increaseTemp += Rounder.roundHalfUp(temp);
				}
			}
			
			// ncmCharValue and its timestamp are set only inside the active-hero check, so with no
			// hero they keep their previous values.
			if (increaseTemp < maxVal)
				ncmCharValue = increaseTemp;
			else
				ncmCharValue = maxVal;
			ncmCharValueCalcTime = System.currentTimeMillis();
		}
    }
	
    /**
     * Calculates the base value by figured type, passing the one we want in.
     * PRE powers and equipment only count their levels when they match that figured type.
     */
    public double getFiguredBaseValue(int figured) {
		double increaseTemp = 0;
        Power tempPower;
        Characteristic tempChar;
		if (HeroDesigner.getActiveHero() != null) {
			// Although this method only returns a value, it resets baseLevel and doubleBase and
			// then adds to doubleBase, so calling it changes state that the calc methods also use.
			baseLevel = origBaseLevel;
			doubleBase = origBaseLevel;
			
			// First find the value of PRE increasing objects
			for (int b = 0; b < HeroDesigner.getActiveHero().getCharacteristics().size(); b++) {
				tempChar = (Characteristic)(HeroDesigner.getActiveHero().getCharacteristics().get(b));
				// Characteristics must also pass checkFigured for this type, not for the figured
				// argument.
				if (!(tempChar.getXMLID().equals(getXMLID())) && tempChar.getIncreaseLevels(getType()) > 0 && tempChar.getIncrease(getType()) != 0 && CharAffectingObject.checkFigured(tempChar, getType())) {
					double temp = tempChar.getPREIncreaseValue();
					doubleBase += temp;
					increaseTemp += Rounder.roundHalfUp(temp);
				}
			}
			
			// Add in the values for any powers that increase PRE
			for (int b = 0; b < HeroDesigner.getActiveHero().getPowers().size(); b++) {
				// A power that is PRE itself adds its plain levels when checkFigured accepts the
				// requested figured type, which is how the result depends on the argument; other
				// Powers are tested against this type as in calcFiguredMinValue.
				if (HeroDesigner.getActiveHero().getPowers().get(b).getXMLID().equals(getXMLID())) {
					// The cast requires every entry with the PRE XMLID to be a Characteristic.
					tempChar = (Characteristic)(HeroDesigner.getActiveHero().getPowers().get(b));
					if (tempChar.getAffectPrimary() && tempChar.getAffectTotal() && CharAffectingObject.checkFigured(tempChar, figured)) {
						increaseTemp += tempChar.getLevels();
					}
				} else if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof Power) {
					tempPower = (Power)(HeroDesigner.getActiveHero().getPowers().get(b));
					if (tempPower.getIncreaseLevels(getType()) > 0 && tempPower.getAffectPrimary() && tempPower.getAffectTotal() && CharAffectingObject.checkFigured(tempPower, getType())) {
						double temp = tempPower.getIncreaseValue(getType(), true);
						doubleBase += temp;
						increaseTemp += Rounder.roundHalfUp(temp);
					}
				}
			}
			
			// Add in the values for any equipment that increases PRE
			for (int b = 0; b < HeroDesigner.getActiveHero().getEquipment().size(); b++) {
				if (HeroDesigner.getActiveHero().getEquipment().get(b).getXMLID().equals(getXMLID())) {
					tempChar = (Characteristic)(HeroDesigner.getActiveHero().getEquipment().get(b));
					if (tempChar.getAffectPrimary() && tempChar.getAffectTotal() && CharAffectingObject.checkFigured(tempChar, figured)) {
						increaseTemp += tempChar.getLevels();
					}
				} else if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof Power) {
					tempPower = (Power)(HeroDesigner.getActiveHero().getEquipment().get(b));
					if (tempPower.getIncreaseLevels(getType()) > 0 && tempPower.getAffectPrimary() && tempPower.getAffectTotal() && CharAffectingObject.checkFigured(tempPower, getType())) {
						double temp = tempPower.getIncreaseValue(getType(), true);
						doubleBase += temp;
						increaseTemp += Rounder.roundHalfUp(temp);
					}
				}
			}
		}
		
		// The capped sum is returned without being stored or timestamped.
		if ((baseLevel + increaseTemp) < maxVal)
			return (baseLevel + increaseTemp);
		else
			return maxVal;
    }
}
