/*
 * Describes skill levels as a skill that is not roll based: init and getTotalCost set rollBased to
 * false before delegating, and getRoll returns an empty string. getColumn2Output prints the signed
 * level count and option alias, then the name, input, characteristic, adders, modifiers and an END
 * source note.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import org.jdom.Element;

/**
 * Skill extension class for SkillLevels.
 */
public class SkillLevels extends Skill {
	
	public static String xmlID = "SKILL_LEVELS";

	/**
	 * Constructs a skill from an XML element.
	 * @param element
	 */
	public SkillLevels(Element element) {
		super(element, xmlID);
	}

	public String getColumn2Output() {
		String output = "";
		
		// Gives, for example, "+3 OCV" for three levels with option alias OCV. A selected option
		// is required here.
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

	public String getRoll(){
		return "";
	}
	
	public double getTotalCost() {
		// Reset on every call so the inherited cost code never applies its roll-based handling.
		rollBased = false;
		return super.getTotalCost();
	}

	@Override
	protected void init(Element element) {
		rollBased = false;
		super.init(element);
	}

}
