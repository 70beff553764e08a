/*
 * Describes penalty skill levels as a skill that is not roll based: init and getTotalCost both set
 * rollBased to false before delegating to the inherited code, and getRoll yields an empty string.
 * getColumn2Output builds the display line as "Alias:  +N vs. input with option". It switches to
 * the older "+N option:  input" layout when the option text already starts with "vs." or "with",
 * or when there is no input.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import org.jdom.Element;

/**
 * Skill extension class for PenaltySkillLevels.
 */
public class PenaltySkillLevels extends Skill {
	
	private static String xmlID = "PENALTY_SKILL_LEVELS";

	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public PenaltySkillLevels(Element element) {
		super(element, xmlID);
	}

	@Override
	protected void init(Element element) {
		// Set before super.init so the inherited initialisation already sees a skill that is not
		// roll based.
		rollBased = false;
		super.init(element);
	}
	
	public String getColumn2Output() {
		if (getSelectedOption().getDisplay().startsWith("vs.") || getSelectedOption().getDisplay().startsWith("with") || getInput() == null || getInput().trim().length() == 0)
			return getOldColumn2Output();
		
		String output = getAlias() + ":  ";
		
		// The sign comes from the number itself: 2 prints as "+2" and -1 as "-1". With input
		// "Swords" and option alias "OCV" the line reads "alias:  +2 vs. Swords with OCV".
		output += (getLevels() >= 0 ? "+" : "") + getLevels();
		
		output += " vs. "+getInput() + " with "+getSelectedOption().getAlias();
		
		if (getName() != null && getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		
		if (!HeroDesigner.getInstance().getPrefs().useWG()){
			// A characteristic label is added only when the WG preference is off, more than one
			// characteristic can be chosen, and a characteristic other than code 0 is set.
			if (getCharacteristicChoices() != null && getCharacteristicChoices().size() > 1 && getCharacteristic() != 0){
				output += " ("+Constants.getCharacteristicString(getCharacteristic())+"-based)";
			}
		}
		
		String adderString = getAdderString();
		if (adderString.trim().length() > 0){
			output += " ("+adderString+")";
		}
		
		output += getModifierString();
		
		// The END source is named only when the skill uses END, the hero owns an ENDURANCERESERVE
		// power, no ENDRESERVEOREND modifier is assigned and the WG preference is off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()){
			if (getUseENDReserve())
				output += " (uses END Reserve)";
			else
				output += " (uses Personal END)";
		}
		
		return output;
	}
	
	private String getOldColumn2Output() {
		String output = "";
		
		// With the same values as above this layout gives "+2 OCV:  Swords" and adds no END note.
		output += (getLevels() >= 0 ? "+" : "") + getLevels() + " " + getSelectedOption().getAlias();

		if (getName() != null && getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;

		if (getInput() != null && getInput().trim().length() > 0)
			output += ":  " + getInput();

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
		
		return output;
	}

	public String getRoll(){
		return "";
	}
	
	public double getTotalCost() {
		// Reset on every call, not only in init, so the inherited cost code always treats this
		// skill as not roll based.
		rollBased = false;
		return super.getTotalCost();
	}

}
