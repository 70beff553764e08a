package com.misaza.util;

import com.misaza.Hero;
import com.misaza.objects.Adder;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.skills.Skill;
import com.misaza.objects.talents.Talent;

/**
 * Fills an HTML template whose placeholders and blocks are written as HTML comments.
 */
public class HTMLWriter {

	Hero hero;
	boolean is6E = false;

	private String getSkillString(String template)
	{
		String stringSkills = getLongValue("<!--SKILLS-->", "<!--/SKILLS-->", template);
		
		if (stringSkills == null)
			return null;
		
		String output = "";
		
		String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", stringSkills);
		if (separator == null)
			separator = "";
		
		int start = 1;
		int stop = 999999;
		int step = 1;
		// A blank or unparseable value keeps the default of 1, 999999 or 1.
		String startAmount = getLongValue("<!--START-->", "<!--/START-->", stringSkills);
		if (startAmount != null && startAmount.trim().length() > 0)
		{
			try
			{
				start = Integer.parseInt(startAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stopAmount = getLongValue("<!--STOP-->", "<!--/STOP-->", stringSkills);
		if (stopAmount != null && stopAmount.trim().length() > 0)
		{
			try
			{
				stop = Integer.parseInt(stopAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stepAmount = getLongValue("<!--STEP-->", "<!--/STEP-->", stringSkills);
		if (stepAmount != null && stepAmount.trim().length() > 0)
		{
			try
			{
				step = Integer.parseInt(stepAmount);
				// Step is held at 1 or more so the loop always advances.
				if (step < 1)
					step = 1;
			}
			catch (NumberFormatException ex)
			{
			}
		}
		
		// The control blocks are read first and then removed, so they are not repeated in every
		// item's output.
		String skillTemplate = stringSkills;
		skillTemplate = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", skillTemplate);
		skillTemplate = swapAllLongValues("<!--START-->", "<!--/START-->", "", skillTemplate);
		skillTemplate = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", skillTemplate);
		skillTemplate = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", skillTemplate);
		
		// START is 1-based and STOP is an inclusive 1-based item number. Example: START 2, STOP 5,
		// STEP 2 prints items 2 and 4, i.e. indices 1 and 3.
		for (int loop = start - 1; loop < hero.getSkills().size() && loop < stop; loop += step)
		{
			GenericObject skill = (GenericObject) hero.getSkills().get(loop);
			
			// The separator goes in only after some non-blank text has been produced, so blank
			// leading items get none.
			if (output.trim().length() > 0)
				output += separator;
			
			String thisSkillTemplate = skillTemplate;
			
			// Shared placeholders are filled before the skill-specific ones below.
			thisSkillTemplate = getGeneralString(thisSkillTemplate, skill);
			
			String stringIsEnhancer = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", thisSkillTemplate);
			// Each pass keeps or empties the first IS_ENHANCER block and then looks for the next
			// one, until no block remains.
			while (stringIsEnhancer != null)
			{
				if (skill instanceof Enhancer)
				{
					thisSkillTemplate = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", stringIsEnhancer, thisSkillTemplate);
				}
				else
				{
					thisSkillTemplate = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", "", thisSkillTemplate);
				}
				stringIsEnhancer = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", thisSkillTemplate);
			}
			
			String stringIsEverymen = getLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", thisSkillTemplate);
			while (stringIsEverymen != null)
			{
				if (skill instanceof Skill && ((Skill) skill).isEveryman())
				{
					thisSkillTemplate = swapLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", stringIsEverymen, thisSkillTemplate);
				}
				else
				{
					thisSkillTemplate = swapLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", "", thisSkillTemplate);
				}
				stringIsEverymen = getLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", thisSkillTemplate);
			}
			
			String text = skill.getNamelessColumn2Output();
			String textWithoutRoll = text;
			if (skill instanceof Skill)
			{
				textWithoutRoll = ((Skill) skill).getColumn2OutputWithoutRoll();
			}
			// The parent list suffix is added to SKILL_TEXT only; SKILL_TEXT_NO_ROLL does not get
			// it.
			if (skill.getParentList() != null)
				text += skill.getParentList().getColumn2Suffix(skill);
			
			thisSkillTemplate = swapValue("<!--SKILL_COST-->", skill.getColumn1Output(), thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_DISPLAY-->", skill.getDisplay(), thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_ALIAS-->", skill.getAlias(), thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_TEXT-->", text, thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_TEXT_NO_ROLL-->", textWithoutRoll, thisSkillTemplate);
			if (skill.isIncludeNotesInPrintout())
			{
				thisSkillTemplate = swapValue("<!--SKILL_NOTES-->", skill.getOutputNotes(), thisSkillTemplate);
			}
			else
			{
				// When notes are not printed, a quantity above 1 still shows as "(xN number of
				// items)".
				if (skill.getQuantity() > 1)
					thisSkillTemplate = swapValue("<!--SKILL_NOTES-->", "(x" + skill.getQuantity() + " number of items)", thisSkillTemplate);
				else
					thisSkillTemplate = swapValue("<!--SKILL_NOTES-->", "", thisSkillTemplate);
			}

			// For objects that are not a Skill, the roll tag is not replaced here.
			if (skill instanceof Skill)
				thisSkillTemplate = swapValue("<!--SKILL_ROLL-->", ((Skill) skill).getRoll(), thisSkillTemplate);
			
			output += thisSkillTemplate;
		}
		
		return output;
	}
	private String getTalentString(String template)
	{
		String stringTalents = getLongValue("<!--TALENTS-->", "<!--/TALENTS-->", template);
		
		if (stringTalents == null)
			return null;
		
		String output = "";
		
		String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", stringTalents);
		if (separator == null)
			separator = "";
		
		int start = 1;
		int stop = 999999;
		int step = 1;
		String startAmount = getLongValue("<!--START-->", "<!--/START-->", stringTalents);
		if (startAmount != null && startAmount.trim().length() > 0)
		{
			try
			{
				start = Integer.parseInt(startAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stopAmount = getLongValue("<!--STOP-->", "<!--/STOP-->", stringTalents);
		if (stopAmount != null && stopAmount.trim().length() > 0)
		{
			try
			{
				stop = Integer.parseInt(stopAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stepAmount = getLongValue("<!--STEP-->", "<!--/STEP-->", stringTalents);
		if (stepAmount != null && stepAmount.trim().length() > 0)
		{
			try
			{
				step = Integer.parseInt(stepAmount);
				if (step < 1)
					step = 1;
			}
			catch (NumberFormatException ex)
			{
			}
		}
		
		String talentTemplate = stringTalents;
		talentTemplate = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", talentTemplate);
		talentTemplate = swapAllLongValues("<!--START-->", "<!--/START-->", "", talentTemplate);
		talentTemplate = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", talentTemplate);
		talentTemplate = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", talentTemplate);
		
		// Same START/STOP/STEP rules as for skills: 1-based start, inclusive stop, step at least
		// 1.
		for (int loop = start - 1; loop < hero.getTalents().size() && loop < stop; loop += step)
		{
			GenericObject talent = (GenericObject) hero.getTalents().get(loop);
			
			if (output.trim().length() > 0)
				output += separator;
			
			String thisTalentTemplate = talentTemplate;
			
			thisTalentTemplate = getGeneralString(thisTalentTemplate, talent);
			
			String text = talent.getNamelessColumn2Output();
			if (talent.getParentList() != null)
				text += talent.getParentList().getColumn2Suffix(talent);
			
			thisTalentTemplate = swapValue("<!--TALENT_COST-->", talent.getColumn1Output(), thisTalentTemplate);
			thisTalentTemplate = swapValue("<!--TALENT_DISPLAY-->", talent.getDisplay(), thisTalentTemplate);
			thisTalentTemplate = swapValue("<!--TALENT_ALIAS-->", talent.getAlias(), thisTalentTemplate);
			thisTalentTemplate = swapValue("<!--TALENT_TEXT-->", text, thisTalentTemplate);
			if (talent.isIncludeNotesInPrintout())
			{
				thisTalentTemplate = swapValue("<!--TALENT_NOTES-->", talent.getOutputNotes(), thisTalentTemplate);
			}
			else
			{
				if (talent.getQuantity() > 1)
					thisTalentTemplate = swapValue("<!--TALENT_NOTES-->", "(x" + talent.getQuantity() + " number of items)", thisTalentTemplate);
				else
					thisTalentTemplate = swapValue("<!--TALENT_NOTES-->", "", thisTalentTemplate);
			}

			// For objects that are not a Talent, the roll tag is not replaced here.
			if (talent instanceof Talent)
				thisTalentTemplate = swapValue("<!--TALENT_ROLL-->", ((Talent) talent).getRoll(), thisTalentTemplate);
			
			output += thisTalentTemplate;
		}
		
		return output;
	}
	
	/**
	 * Replaces every start-to-end block, tags included, with value; a null value counts as empty.
	 * Tags are matched case-insensitively.
	 */
	private String swapAllLongValues(String startTag, String endTag, String value, String input)
	{
		String text = input;
		if (value == null)
			value = "";
		
		while (text.toUpperCase().indexOf(startTag.toUpperCase()) >= 0 && text.toUpperCase().indexOf(endTag, text.toUpperCase().indexOf(startTag.toUpperCase()) + startTag.length()) > 0)
		{
			int start = text.toUpperCase().indexOf(startTag.toUpperCase());
			int end = text.toUpperCase().indexOf(endTag.toUpperCase(), start + startTag.length()) + endTag.length();
			String textBefore = "";
			if (start >= 0)
				textBefore = text.substring(0, start);
			String textAfter = "";
			if (end <= text.length() && end > 0)
				textAfter = text.substring(end, text.length());
			text = textBefore + value + textAfter;
		}
		
		return text;
	}
	/**
	 * Replaces only the first start-to-end block, tags included, with value; a null value counts
	 * as empty.
	 */
	private String swapLongValue(String startTag, String endTag, String value, String input)
	{
		String text = input;
		if (value == null)
			value = "";
		
		if (text.toUpperCase().indexOf(startTag.toUpperCase()) >= 0 && text.toUpperCase().indexOf(endTag, text.toUpperCase().indexOf(startTag.toUpperCase()) + startTag.length()) > 0)
		{
			int start = text.toUpperCase().indexOf(startTag.toUpperCase());
			int end = text.toUpperCase().indexOf(endTag.toUpperCase(), start + startTag.length()) + endTag.length();
			String textBefore = "";
			if (start >= 0)
				textBefore = text.substring(0, start);
			String textAfter = "";
			if (end <= text.length() && end > 0)
				textAfter = text.substring(end, text.length());
			text = textBefore + value + textAfter;
		}
		
		return text;
	}
	
	/**
	 * Sums one movement type across powers, equipment and characteristics and fills the IF_<name>
	 * blocks. The input is returned unchanged when it has no such block.
	 */
	private String swapMovementString(String input, String stringName)
	{
		String output = input;
		
		String stringMovement = getLongValue("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", output);
		if (stringMovement == null)
			return output;
		
		int totalPrimaryMovement = 0;
		int totalNonCombatPrimaryMovement = 0;
		int totalSecondaryMovement = 0;
		int totalNonCombatSecondaryMovement = 0;
		int levelsAddedToMultiplier = 0;
		int levelMultiplier = 2;
		Adder addedModifier = null;
		
		for (int loop = 0; loop < hero.getPowers().size(); loop++)
		{
			GenericObject power = (GenericObject) hero.getPowers().get(loop);
			if (power.getXMLID().equals(stringName))
			{
				// Any power whose XMLID matches is cast to CharAffectingObject, so a matching
				// object of another type throws ClassCastException.
				CharAffectingObject sp = (CharAffectingObject) power;
				if (sp.getAffectTotal())
				{
					if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
					{
						if (sp.getAffectPrimary())
							totalNonCombatPrimaryMovement += sp.getLevels();
						// Secondary totals count every matching level, while primary totals count
						// only those flagged as affecting primary.
						totalNonCombatSecondaryMovement += sp.getLevels();
					}
					else
					{
						if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
						{
							// addedModifier keeps the last matching adder found. Its multiplier
							// and power are applied to the levels summed from every object.
							addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
							levelsAddedToMultiplier += addedModifier.getLevels();
						}
						if (sp.getAffectPrimary())
							totalPrimaryMovement += sp.getLevels();
						totalSecondaryMovement += sp.getLevels();
					}
				}
			}
			else if (power instanceof CompoundPower)
			{
				CompoundPower cp = (CompoundPower) power;
				// Only one level of compound nesting is searched; the parts of a compound are read
				// but not descended into.
				for (int loop2 = 0; loop2 < cp.getPowers().size(); loop2++)
				{
					power = (GenericObject) cp.getPowers().get(loop2);
					if (power.getXMLID().equals(stringName))
					{
						CharAffectingObject sp = (CharAffectingObject) power;
						if (sp.getAffectTotal())
						{
							if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
							{
								if (sp.getAffectPrimary())
									totalNonCombatPrimaryMovement += sp.getLevels();
								totalNonCombatSecondaryMovement += sp.getLevels();
							}
							else
							{
								if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
								{
									addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
									levelsAddedToMultiplier += addedModifier.getLevels();
								}
								if (sp.getAffectPrimary())
									totalPrimaryMovement += sp.getLevels();
								totalSecondaryMovement += sp.getLevels();
							}
						}
					}
				}
			}
		}
		
		for (int loop = 0; loop < hero.getEquipment().size(); loop++)
		{
			GenericObject power = (GenericObject) hero.getEquipment().get(loop);
			if (power.getXMLID().equals(stringName))
			{
				CharAffectingObject sp = (CharAffectingObject) power;
				if (sp.getAffectTotal())
				{
					if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
					{
						if (sp.getAffectPrimary())
							totalNonCombatPrimaryMovement += sp.getLevels();
						totalNonCombatSecondaryMovement += sp.getLevels();
					}
					else
					{
						if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
						{
							addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
							levelsAddedToMultiplier += addedModifier.getLevels();
						}
						if (sp.getAffectPrimary())
							totalPrimaryMovement += sp.getLevels();
						totalSecondaryMovement += sp.getLevels();
					}
				}
			}
			else if (power instanceof CompoundPower)
			{
				CompoundPower cp = (CompoundPower) power;
				for (int loop2 = 0; loop2 < cp.getPowers().size(); loop2++)
				{
					power = (GenericObject) cp.getPowers().get(loop2);
					if (power.getXMLID().equals(stringName))
					{
						CharAffectingObject sp = (CharAffectingObject) power;
						if (sp.getAffectTotal())
						{
							if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
							{
								if (sp.getAffectPrimary())
									totalNonCombatPrimaryMovement += sp.getLevels();
								totalNonCombatSecondaryMovement += sp.getLevels();
							}
							else
							{
								if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
								{
									addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
									levelsAddedToMultiplier += addedModifier.getLevels();
								}
								if (sp.getAffectPrimary())
									totalPrimaryMovement += sp.getLevels();
								totalSecondaryMovement += sp.getLevels();
							}
						}
					}
				}
			}
		}
		
		for (int loop = 0; loop < hero.getCharacteristics().size(); loop++)
		{
			GenericObject characteristic = (GenericObject) hero.getCharacteristics().get(loop);
			if (characteristic.getXMLID().equals(stringName))
			{
				Characteristic cha = (Characteristic) characteristic;
				if (Characteristic.findObjectByID(cha.getAssignedModifiers(), "NONONCOMBAT") != null)
				{
					// Characteristics always count toward both primary and secondary, using their
					// characteristic value rather than levels.
					totalNonCombatPrimaryMovement += cha.getCharacteristicValue();
					totalNonCombatSecondaryMovement += cha.getCharacteristicValue();
				}
				else
				{
					if (Characteristic.findObjectByID(cha.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
					{
						addedModifier = (Adder) Characteristic.findObjectByID(cha.getAssignedAdders(), "IMPROVEDNONCOMBAT");
						levelsAddedToMultiplier += addedModifier.getLevels();
					}
					totalPrimaryMovement += cha.getCharacteristicValue();
					totalSecondaryMovement += cha.getCharacteristicValue();
				}
			}
		}
		
		// The default multiplier of 2 is used only when no IMPROVEDNONCOMBAT levels were found.
		// Otherwise it becomes the adder's multiplier times the summed levels, e.g. 2 * 3 = 6.
		if (levelsAddedToMultiplier > 0)
		{
			levelMultiplier = addedModifier.getLevelMultiplier() * levelsAddedToMultiplier;
		}
		
		// When the adder's level power is not 1, this replaces the linear multiplier above with
		// multiplier * power^levels. Example: multiplier 2, power 2, 2 levels gives 8 instead of
		// 4.
		if (levelsAddedToMultiplier > 0)
			if (addedModifier.getLevelPower() != 1)
				levelMultiplier = (int) (addedModifier.getLevelMultiplier() * Math.pow(addedModifier.getLevelPower(), levelsAddedToMultiplier));
		
		// only the regular movement gets the noncombat multiplier; NONONCOMBAT levels are added as they are
		int primaryNonCombatMovement = (totalPrimaryMovement * levelMultiplier) + totalNonCombatPrimaryMovement;
		int secondaryNonCombatMovement = (totalSecondaryMovement * levelMultiplier) + totalNonCombatSecondaryMovement;
		totalPrimaryMovement += totalNonCombatPrimaryMovement;
		totalSecondaryMovement += totalNonCombatSecondaryMovement;
		
		// Values carry "m" for 6E and an inch mark otherwise.
		String totalPrimary = totalPrimaryMovement + (is6E ? "m" : "\"");
		String totalSecondary = totalSecondaryMovement + (is6E ? "m" : "\"");
		String totalPrimaryNonCombat = primaryNonCombatMovement + (is6E ? "m" : "\"");
		String totalSecondaryNonCombat = secondaryNonCombatMovement + (is6E ? "m" : "\"");
		
		if (totalPrimaryMovement != 0 || totalSecondaryMovement != 0 || primaryNonCombatMovement != 0 || secondaryNonCombatMovement != 0)
		{
			String finalString = totalPrimary;
			// The secondary value is appended only when it differs, giving e.g. 12"/8" or just
			// 12".
			if (totalPrimaryMovement != totalSecondaryMovement)
			{
				finalString += "/" + totalSecondary;
			}
			String finalStringNonCombat = totalPrimaryNonCombat;
			if (primaryNonCombatMovement != secondaryNonCombatMovement)
			{
				finalStringNonCombat += "/" + totalSecondaryNonCombat;
			}
			
			// Each IF block is filled from its own inner text and replaced in turn. The loop ends
			// once swapLongValue has removed every start/end tag pair.
			while (stringMovement != null)
			{
				String thisMovementString = stringMovement;
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY-->", totalPrimary, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY-->", totalSecondary, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY_NUMBER-->", totalPrimaryMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY_NUMBER-->", totalSecondaryMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_TOTAL-->", finalString, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY_NONCOMBAT-->", totalPrimaryNonCombat, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY_NONCOMBAT-->", totalSecondaryNonCombat, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY_NONCOMBAT_NUMBER-->", primaryNonCombatMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY_NONCOMBAT_NUMBER-->", secondaryNonCombatMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_TOTAL_NONCOMBAT-->", finalStringNonCombat, thisMovementString);
				
				output = swapLongValue("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", thisMovementString, output);
				
				stringMovement = getLongValue("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", output);
			}
		}
		else
		{
			// When every total is zero, all IF blocks and their content are dropped from the
			// output.
			output = swapAllLongValues("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", "", output);
		}
		
		return output;
	}
	
	/**
	 * Replaces every case-insensitive occurrence of the tag, starting from the front each pass. A
	 * null value counts as empty, and a null tag or input returns the input unchanged.
	 */
	private String swapValue(String string, String value, String input)
	{
		String output = input;
		int loc;
		
		if (value == null)
			value = "";
		
		if (string == null || output == null)
			return output;
		
		while ((loc = output.toUpperCase().indexOf(string.toUpperCase())) >= 0)
		{
			String textBefore = "";
			if (loc >= 0)
				textBefore = output.substring(0, loc);
			String textAfter = "";
			if (loc + string.length() <= output.length())
				textAfter = output.substring(loc + string.length(), output.length());
			output = textBefore + value + textAfter;
		}
		
		return output;
	}

}
