/*
 * Models a professional skill shown under the alias "PS" and computes its rolls and display line.
 * getRollValue and getSecondaryRollValue share one decision order: familiarity, proficiency,
 * focus, then a characteristic-based roll when an active hero exists, else a fallback built from
 * the active template's general level. Both read the roll base and denominator from the active
 * hero's rules, so they depend on the hero and template that HeroDesigner holds. getColumn2Output
 * joins alias, name, input, option, adders, modifiers, the roll and an END note into one line.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.util.Constants;
import com.misaza.util.Rounder;

import org.jdom.Element;

/**
 * Skill extension class for ProfessionalSkill.
 *
 */
public class ProfessionalSkill extends Skill {
	
	private static String xmlID = "PROFESSIONAL_SKILL";
	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public ProfessionalSkill(Element element) {
		super(element, xmlID);
		// Assigned after the superclass constructor, so it replaces any alias set while the
		// element was read.
		alias = "PS";
	}

	public int getRollValue(){
		int roll = 0;
		
		// Familiarity gives 11 for an everyman skill, otherwise the familiarity roll if it is
		// positive, otherwise 8.
		if (isFamiliarity()){
			if (isEveryman())
				roll = 11;
			else if (getFamiliarityRoll() > 0)
				roll = getFamiliarityRoll();
			else
				roll = 8;
		}
		else if (isProficiency()){
			// Proficiency uses the proficiency roll if it is positive, otherwise 10.
			if (getProficiencyRoll() > 0)
				roll = getProficiencyRoll();
			else
				roll = 10;
		}
		else if (isFocus() && HeroDesigner.getActiveHero() != null){
			int base = HeroDesigner.getActiveHero().getRules().getSkillRollBase();
			
			// Negative levels on a focus use the minimum level instead of subtracting from the
			// base.
			if (getLevels() < 0){
				roll = getMinimumLevel();
			} else {
				roll = base + getLevels();
			}
		}
		else if (HeroDesigner.getActiveHero() != null){
			
			Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(this.characteristic);
			int base = HeroDesigner.getActiveHero().getRules().getSkillRollBase();
			
			// A real characteristic adds its primary value divided by the rules' denominator,
			// rounded half up, plus levels times level value. For example, base 9, value 15,
			// denominator 5 and 2 levels of value 1 give 9 + 3 + 2 = 14.
			if (characteristic != null && !characteristic.getXMLID().equals("GENERAL")){
				roll = HeroDesigner.getActiveHero().getRules().getSkillRollBase() + (int)(Rounder.roundHalfUp(characteristic.getPrimaryValue() / HeroDesigner.getActiveHero().getRules().getSkillRollDenominator()) + (getLevels() * getLevelValue()));
			}
			else if (this.characteristic == 0){
				// Characteristic code 0 uses the active template's general level in place of a
				// characteristic value.
				roll = HeroDesigner.getActiveHero().getRules().getSkillRollBase() + (int)(Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel() / HeroDesigner.getActiveHero().getRules().getSkillRollDenominator()) + (getLevels() * getLevelValue()));
			}
			else {					
				// A GENERAL or unresolved characteristic with a nonzero code adds only levels
				// times level value to the base.
				roll = HeroDesigner.getActiveHero().getRules().getSkillRollBase() + (int)Rounder.roundHalfUp(getLevels() * getLevelValue());
			}
			
		}
		else {
			// Without an active hero the roll is 9 plus the template's general level over 5, plus
			// the levels.
			roll = 9 + (int)(Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel() / 5) + (getLevels() * getLevelValue())); 
		}
		
		return roll;
	}
	
	/**
	 * Follows the same decision order as getRollValue. Only the real-characteristic branch
	 * differs, because it uses the characteristic's secondary value, so every other branch gives
	 * the same number as the primary roll.
	 */
	public int getSecondaryRollValue(){
		int roll = 0;
		
		if (isFamiliarity()){
			if (isEveryman())
				roll = 11;
			else if (getFamiliarityRoll() > 0)
				roll = getFamiliarityRoll();
			else
				roll = 8;
		}
		else if (isProficiency()){
			if (getProficiencyRoll() > 0)
				roll = getProficiencyRoll();
			else
				roll = 10;
		}
		else if (isFocus() && HeroDesigner.getActiveHero() != null){
			int base = HeroDesigner.getActiveHero().getRules().getSkillRollBase();
			
			if (getLevels() < 0){
				roll = getMinimumLevel();
			} else {
				roll = base + getLevels();
			}
		}
		else if (HeroDesigner.getActiveHero() != null){
			
			Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(this.characteristic);
			int base = HeroDesigner.getActiveHero().getRules().getSkillRollBase();
			
			if (characteristic != null && !characteristic.getXMLID().equals("GENERAL")){
				roll = HeroDesigner.getActiveHero().getRules().getSkillRollBase() + (int)(Rounder.roundHalfUp(characteristic.getPrimaryValue() / HeroDesigner.getActiveHero().getRules().getSkillRollDenominator()) + (getLevels() * getLevelValue()));
				roll = HeroDesigner.getActiveHero().getRules().getSkillRollBase() + (int)(Rounder.roundHalfUp(characteristic.getSecondaryValue() / HeroDesigner.getActiveHero().getRules().getSkillRollDenominator()) + (getLevels() * getLevelValue()));
			}
			else if (this.characteristic == 0){
				roll = HeroDesigner.getActiveHero().getRules().getSkillRollBase() + (int)(Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel() / HeroDesigner.getActiveHero().getRules().getSkillRollDenominator()) + (getLevels() * getLevelValue()));
			}
			else {					
				roll = HeroDesigner.getActiveHero().getRules().getSkillRollBase() + (int)Rounder.roundHalfUp(getLevels() * getLevelValue());
			}
			
		}
		else {
			roll = 9 + (int)(Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel() / 5) + (getLevels() * getLevelValue())); 
		}
		
		return roll;
	}

	public String getColumn2Output() {
		// Levels-only skills use the inherited level-only layout and skip everything below.
		if (levelsOnly){
			return getLevelOnlyOutput();
		}
		
		// With input "Sailor", option alias "Cook" and no adders or modifiers, this builds "PS:
		// Sailor: Cook", followed by the roll when showRoll is set.
		String output = getAlias();

		if (getName() != null && getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i> " + output;
		
		if (getInput() != null && getInput().trim().length() > 0){
			output += ": "+getInput();
		}
		
		if (getSelectedOption() != null)
			output += ": "+getSelectedOption().getAlias();
		
		if (!HeroDesigner.getInstance().getPrefs().useWG()){
			if (getCharacteristicChoices() != null && getCharacteristicChoices().size() > 1 && getCharacteristic() != 0){
				output += " ("+Constants.getCharacteristicString(getCharacteristic())+"-based)";
			}
		}
		
		String adderString = getAdderString();
		if (adderString.trim().length() > 0){
			output += " ("+adderString+")";
		}
		
		output += getModifierString(); 
		
		if (showRoll)
			output += " "+getRoll();

		// The END source is named only when END is used, the hero has an ENDURANCERESERVE power,
		// no ENDRESERVEOREND modifier is assigned and the WG preference is off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()){
			if (getUseENDReserve())
				output += " (uses END Reserve)";
			else
				output += " (uses Personal END)";
		}
		
		return output;
	}
}
