/*
 * Computes a perception roll for the active hero. It starts from this characteristic's primary and
 * secondary values and adds Enhanced Perception levels found among the hero's powers and
 * equipment, including those nested one level inside compound powers. Levels whose selected option
 * has XMLID "ALL" raise both rolls, while other Enhanced Perception levels raise only the
 * secondary roll. getPERRoll formats both rolls into the text used by getDisplayNotes, and
 * getPrimaryPERRoll and getSecondaryPERRoll return each number separately using a fixed step of 5.
 * All three read HeroDesigner.getActiveHero() on every call, so an active hero must be set before
 * they are used.
 */
package com.misaza.objects.characteristics;

import java.util.Iterator;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.EnhancedPerception;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * A representation of Intelligence from the Hero System game.
 * @see GenericObject
 */
public class Intelligence extends Characteristic {

	// For reading and writing XMLID
	private static String xmlID = "INT";
	
	// ************************************ Constructors ************************************ //
	
	/**
	 * Creates a new Intelligence object.
	 * @param El The XML Element that contains the XMLID and pieces required by GenericObject
	 */
	public Intelligence(Element El) {
		super(El, xmlID);
	}
	
	// ************************************ Get Type ************************************ //
	
	public int getType() {
		return 5;
	}
	
	// ************************************ Display Notes ************************************ //
	
    /**
     * Gets the roll notes for this characteristic.
     */
    public String getDisplayNotes() {
    	// The roll text comes from getPERRoll, so it shows one roll, or the primary and secondary
    	// rolls separated by a slash when they differ.
    	return "PER Roll " + getPERRoll();
    }
    
	// ************************************ Other Methods ************************************ //
    
    public String getPERRoll() {
    	// Both rolls default to 11 and keep that base unless the PER increase and its level step
    	// are both positive, which also keeps the division below from dividing by zero.
    	int PERStart = 11;
    	int PERSecond = 11;
    	if ((this.getPerIncrease() > 0) && (this.getPerIncreaseLevels() > 0)) {
    		// The value is divided by the level step, rounded to a whole count of steps,
    		// multiplied by the increase per step and added to 9; for example, a primary value of
    		// 20 with a step of 5 and an increase of 1 gives 9 + 4 = 13.
    		PERStart = (int)(9 + Rounder.roundHalfUp((int)Rounder.roundHalfUp((this.getPrimaryValue() / this.getPerIncreaseLevels())) * this.getPerIncrease()));
    		PERSecond = (int)(9 + Rounder.roundHalfUp((int)Rounder.roundHalfUp((this.getSecondaryValue() / this.getPerIncreaseLevels())) * this.getPerIncrease()));
    	}
    	// PERAll collects levels that apply to every sense and so raise both rolls; PEROther
    	// collects the rest and raises only the secondary roll.
    	int PERAll = 0;
    	int PEROther = 0;
    	// Powers
    	for (int b = 0; b < HeroDesigner.getActiveHero().getPowers().size(); b++) {
			if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof EnhancedPerception) {
				GenericObject temp = (HeroDesigner.getActiveHero().getPowers().get(b));
				// A top-level Enhanced Perception with no selected option falls into the else
				// branch and counts toward PEROther.
				if (temp.getSelectedOption() != null && temp.getSelectedOption().getXMLID().equals("ALL")) {
					PERAll += temp.getLevels();
				} else {
					PEROther += temp.getLevels();
				}
			} else if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof CompoundPower) {
				Iterator iter = ((CompoundPower)(HeroDesigner.getActiveHero().getPowers().get(b))).getPowers().iterator();
				while (iter.hasNext()) {
					Object temp = iter.next();
					if (temp instanceof EnhancedPerception) {
						// Inside a compound power, an entry with no selected option matches
						// neither branch and adds nothing, unlike the top-level case above.
						if (((GenericObject)temp).getSelectedOption() != null && ((GenericObject)temp).getSelectedOption().getXMLID().equals("ALL"))
							PERAll += ((GenericObject)temp).getLevels();
						else if (((GenericObject)temp).getSelectedOption() != null)
							PEROther += ((GenericObject)temp).getLevels();
					}
				}
			}
		}
    	// Equipment
    	for (int b = 0; b < HeroDesigner.getActiveHero().getEquipment().size(); b++) {
			if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof EnhancedPerception) {
				GenericObject temp = (HeroDesigner.getActiveHero().getEquipment().get(b));
				if (temp.getSelectedOption() != null && temp.getSelectedOption().getXMLID().equals("ALL")) {
					PERAll += temp.getLevels();
				} else {
					PEROther += temp.getLevels();
				}
			} else if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof CompoundPower) {
				Iterator iter = ((CompoundPower)(HeroDesigner.getActiveHero().getEquipment().get(b))).getPowers().iterator();
				while (iter.hasNext()) {
					Object temp = iter.next();
					if (temp instanceof EnhancedPerception) {
						if (((GenericObject)temp).getSelectedOption() != null && ((GenericObject)temp).getSelectedOption().getXMLID().equals("ALL"))
							PERAll += ((GenericObject)temp).getLevels();
						else if (((GenericObject)temp).getSelectedOption() != null)
							PEROther += ((GenericObject)temp).getLevels();
					}
				}
			}
		}
		
		// Add all of the bonuses
		PERStart += PERAll;
		// The primary roll gets only the all-senses bonus while the secondary gets both; with both
		// bases at 13, 2 ALL levels and 3 other levels, the rolls become 15 and 18.
		PERSecond += (PERAll + PEROther);
		
		// Each roll is written with a trailing dash, for example "15-", and the secondary is
		// appended after a slash only when it differs, giving "15-/18-".
		String ROLL = "" + PERStart + "-";
		if (PERStart != PERSecond) {
			ROLL += "/" + PERSecond + "-";
		}
		return ROLL;
    }
    
    public int getPrimaryPERRoll() {
    	// Unlike getPERRoll, this base always uses a step of 5 and ignores the PER increase
    	// settings, so it can differ from the first number in getPERRoll's text.
    	int PERStart = (int)(9 + Rounder.roundHalfUp(this.getPrimaryValue() / 5));
    	int PERAll = 0;
    	// Powers
    	for (int b = 0; b < HeroDesigner.getActiveHero().getPowers().size(); b++) {
			if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof EnhancedPerception) {
				GenericObject temp = (HeroDesigner.getActiveHero().getPowers().get(b));
				// Only levels with the "ALL" option are summed here; other Enhanced Perception
				// levels do not affect the primary roll.
				if (temp.getSelectedOption() != null && temp.getSelectedOption().getXMLID().equals("ALL"))
					PERAll += temp.getLevels();
			} else if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof CompoundPower) {
				Iterator iter = ((CompoundPower)(HeroDesigner.getActiveHero().getPowers().get(b))).getPowers().iterator();
				while (iter.hasNext()) {
					Object temp = iter.next();
					if (temp instanceof EnhancedPerception) {
						if (((GenericObject)temp).getSelectedOption() != null && ((GenericObject)temp).getSelectedOption().getXMLID().equals("ALL"))
							PERAll += ((GenericObject)temp).getLevels();
					}
				}
			}
		}
    	// Equipment
    	for (int b = 0; b < HeroDesigner.getActiveHero().getEquipment().size(); b++) {
			if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof EnhancedPerception) {
				GenericObject temp = (HeroDesigner.getActiveHero().getEquipment().get(b));
				if (temp.getSelectedOption() != null && temp.getSelectedOption().getXMLID().equals("ALL"))
					PERAll += temp.getLevels();
			} else if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof CompoundPower) {
				Iterator iter = ((CompoundPower)(HeroDesigner.getActiveHero().getEquipment().get(b))).getPowers().iterator();
				while (iter.hasNext()) {
					Object temp = iter.next();
					if (temp instanceof EnhancedPerception) {
						if (((GenericObject)temp).getSelectedOption() != null && ((GenericObject)temp).getSelectedOption().getXMLID().equals("ALL"))
							PERAll += ((GenericObject)temp).getLevels();
					}
				}
			}
		}
		
		// Add the all bonus
		PERStart += PERAll;
		return PERStart;
    }
    
    public int getSecondaryPERRoll() {
    	int PEROther = 0;
    	int PERAll = 0;
    	// The secondary value uses the same fixed step of 5 as getPrimaryPERRoll.
    	int PERSecond = (int)(9 + Rounder.roundHalfUp(this.getSecondaryValue() / 5));
    	// Powers
    	for (int b = 0; b < HeroDesigner.getActiveHero().getPowers().size(); b++) {
			if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof EnhancedPerception) {
				GenericObject temp = (HeroDesigner.getActiveHero().getPowers().get(b));
				// Here a top-level entry with no selected option is skipped, whereas getPERRoll
				// counts it toward PEROther, so the two results can disagree.
				if (temp.getSelectedOption() != null && temp.getSelectedOption().getXMLID().equals("ALL"))
					PERAll += temp.getLevels();
				else if (temp.getSelectedOption() != null)
					PEROther += temp.getLevels();
			} else if (HeroDesigner.getActiveHero().getPowers().get(b) instanceof CompoundPower) {
				Iterator iter = ((CompoundPower)(HeroDesigner.getActiveHero().getPowers().get(b))).getPowers().iterator();
				while (iter.hasNext()) {
					Object temp = iter.next();
					if (temp instanceof EnhancedPerception) {
						if (((GenericObject)temp).getSelectedOption() != null && ((GenericObject)temp).getSelectedOption().getXMLID().equals("ALL"))
							PERAll += ((GenericObject)temp).getLevels();
						else if (((GenericObject)temp).getSelectedOption() != null)
							PEROther += ((GenericObject)temp).getLevels();
					}
				}
			}
		}
    	// Equipment
    	for (int b = 0; b < HeroDesigner.getActiveHero().getEquipment().size(); b++) {
			if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof EnhancedPerception) {
				GenericObject temp = (HeroDesigner.getActiveHero().getEquipment().get(b));
				if (temp.getSelectedOption() != null && temp.getSelectedOption().getXMLID().equals("ALL"))
					PERAll += temp.getLevels();
				else if (temp.getSelectedOption() != null)
					PEROther += temp.getLevels();
			} else if (HeroDesigner.getActiveHero().getEquipment().get(b) instanceof CompoundPower) {
				Iterator iter = ((CompoundPower)(HeroDesigner.getActiveHero().getEquipment().get(b))).getPowers().iterator();
				while (iter.hasNext()) {
					Object temp = iter.next();
					if (temp instanceof EnhancedPerception) {
						if (((GenericObject)temp).getSelectedOption() != null && ((GenericObject)temp).getSelectedOption().getXMLID().equals("ALL"))
							PERAll += ((GenericObject)temp).getLevels();
						else if (((GenericObject)temp).getSelectedOption() != null)
							PEROther += ((GenericObject)temp).getLevels();
					}
				}
			}
		}
		
		// Add the all and other bonuses
		PERSecond += (PERAll + PEROther);
		return PERSecond;
    }
}
