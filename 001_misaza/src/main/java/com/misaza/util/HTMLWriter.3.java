package com.misaza.util;

import com.misaza.Hero;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import com.misaza.objects.skills.CombatLevels;
import com.misaza.objects.skills.Skill;
import com.misaza.objects.skills.SkillLevels;

/**
 * Builds printout fragments for adders, combat levels, component powers,
 * disadvantages and the template description by filling marked template
 * sections with object values.
 */
public class HTMLWriter {

	/**
	 * Source text for the template description.
	 */
	String raw;
	/**
	 * Supplies the skill, power, equipment and disadvantage lists that the builders walk.
	 */
	Hero hero;
	
	/**
	 * Fills the ADDERS section of the given template once for every adder
	 * assigned to the object.
	 */
	private String getAdderString(String fullHTML, GenericObject wrapper) {
		// A null result means the template has no ADDERS section. An object with no adders yields
		// an empty string. Adders are joined without a separator.
		String longValue = getLongValue("<!--ADDERS-->", "<!--/ADDERS-->", fullHTML);
		String value = null;

		if (longValue != null) {
			value = "";
			for (int i=0; i < wrapper.getAssignedAdders().size(); i++) {
				Adder adder = (Adder) wrapper.getAssignedAdders().get(i);

				// Update object-generic values.
				String adderValue = getGeneralString(longValue, adder);

				// Update adder-specific values.
				adderValue = swapValue("<!--ADDER_XMLID-->", adder.getXMLID(), adderValue);
				adderValue = swapValue("<!--ADDER_DISPLAY-->", adder.getDisplay(), adderValue);
				adderValue = swapValue("<!--ADDER_ALIAS-->", adder.getAlias(), adderValue);
				adderValue = swapValue("<!--ADDER_TEXT-->", adder.getNamelessColumn2Output(), adderValue);
				adderValue = swapValue("<!--ADDER_COST-->", "" + adder.getTotalCost(), adderValue);
				
				value += adderValue;

			}

		}
		return value;
	}


	/**
	 * Fills the COMBAT_LEVELS section of the given template with the combat
	 * levels and overall skill levels found in skills, powers and equipment.
	 */
	private String getCombatLevelString(String fullHTML) {
		// Returns null when the template has no COMBAT_LEVELS section, and an empty string when no
		// entries match.
		String longValue = getLongValue("<!--COMBAT_LEVELS-->", "<!--/COMBAT_LEVELS-->", fullHTML);
		String value = null;
		
		if (longValue != null) {
			value = "";
			int count = 0;
			
			String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", longValue);
			if (separator == null) separator = "";
			
			// 999999 serves as "no limit" when STOP is absent or not a number.
			int start = 1, stop = 999999, step = 1;
			String startStr = getLongValue("<!--START-->", "<!--/START-->", longValue);
			// Integer.parseInt does not trim. A value with spaces around it throws, and the
			// default is kept.
			if (startStr != null && startStr.trim().length() > 0) {
				try { start = Integer.parseInt(startStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			String stopStr = getLongValue("<!--STOP-->", "<!--/STOP-->", longValue);
			if (stopStr != null && stopStr.trim().length() > 0) {
				try { stop = Integer.parseInt(stopStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			
			String stepStr = getLongValue("<!--STEP-->", "<!--/STEP-->", longValue);
			if (stepStr != null && stepStr.trim().length() > 0) {
				try {
					step = Integer.parseInt(stepStr); 
					// STEP is forced to at least 1 so the loop index always advances.
					if (step < 1)
						step = 1;
				} catch (NumberFormatException nfe) { /* keep default */ }
			}

			String combatLevelString = longValue;
			// The control blocks are read from longValue first and then stripped from the
			// per-entry template, so they do not appear in every printed entry.
			combatLevelString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", combatLevelString);
			combatLevelString = swapAllLongValues("<!--START-->", "<!--/START-->", "", combatLevelString);
			combatLevelString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", combatLevelString);
			combatLevelString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", combatLevelString);

			// Collect the combat levels among the skills.
			for (int i=0; i < hero.getSkills().size(); i+= step) {
				GenericObject wrapper = (GenericObject) hero.getSkills().get(i);
				if (wrapper instanceof CombatLevels || 
						(wrapper instanceof SkillLevels && wrapper.getSelectedOption() != null && wrapper.getSelectedOption().getXMLID().equals("OVERALL"))) {
					
					count++;
					
					// We might still be further ahead than the start factor.
					if (count < start)
						continue;
					
					if (count > stop)
						break;

					Skill combat = (Skill) wrapper;
	
					// A separator goes only between entries. It checks trimmed output, so an entry
					// that renders only as whitespace gets no separator after it.
					if (value.trim().length() > 0)
						value += separator;
					
					// Update object-generic values.
					String levelValue = getGeneralString(combatLevelString, wrapper);
					
					// Update skill-specific values.
					levelValue = swapValue("<!--COMBAT_LEVEL_COST-->", combat.getColumn1Output(), levelValue);
					
					// Update combatlevel-specific values.
					levelValue = swapValue("<!--COMBAT_LEVEL_TEXT-->", combat.getNamelessColumn2Output(), levelValue);
					levelValue = swapValue("<!--COMBAT_LEVEL_DISPLAY-->", wrapper.getDisplay(), levelValue);
					levelValue = swapValue("<!--COMBAT_LEVEL_ALIAS-->", wrapper.getAlias(), levelValue);
	
					if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
						levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", wrapper.getOutputNotes(), levelValue);
					} else {
						// When notes are not printed, a quantity above 1 still shows as a count.
						// Otherwise the marker is emptied so it does not stay in the output.
						if (wrapper.getQuantity() > 1) {
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", levelValue);
						} else {
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "", levelValue);
						}
					}
					value += levelValue;
				}
			}
			
			// The count is shared across skills, powers and equipment, so START and STOP number
			// matching entries over all three lists in that order. Once the skills reach STOP,
			// powers and equipment are not scanned.
			if (count < stop) {
				for (int i=0; i < hero.getPowers().size(); i++) {
					GenericObject wrapper = (GenericObject) hero.getPowers().get(i);
					if (wrapper instanceof CombatLevels || 
							(wrapper instanceof SkillLevels && wrapper.getSelectedOption() != null && wrapper.getSelectedOption().getXMLID().equals("OVERALL"))) {
					
						count++;
		
						// We might still be further ahead than the start factor.
						if (count < start)
							continue;
						
						// This break only leaves the power loop. The equipment loop still runs,
						// but its first match raises count past STOP and breaks at once.
						if (count > stop)
							break;

						Skill combat = (Skill) wrapper;
		
						if (value.trim().length() > 0)
							value += separator;
						
						// Update object-generic values.
						String levelValue = getGeneralString(combatLevelString, wrapper);
						
						// Update power-specific values.
						String parentName = wrapper.getNamelessColumn2Output();
						// Powers and equipment append their parent list's suffix to the text.
						// Skills above print the nameless column text alone.
						if (wrapper.getParentList() != null)
							parentName += wrapper.getParentList().getColumn2Suffix(wrapper);
		
						// Update combat-specific values.
						levelValue = swapValue("<!--COMBAT_LEVEL_COST-->", combat.getColumn1Output(), levelValue);
						
						levelValue = swapValue("<!--COMBAT_LEVEL_TEXT-->", parentName, levelValue);
							
						levelValue = swapValue("<!--COMBAT_LEVEL_DISPLAY-->", wrapper.getDisplay(), levelValue);
						levelValue = swapValue("<!--COMBAT_LEVEL_ALIAS-->", wrapper.getAlias(), levelValue);
		
						if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", wrapper.getOutputNotes(), levelValue);
						} else {
							if (wrapper.getQuantity() > 1) {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", levelValue);
							} else {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "", levelValue);
							}
						}
						value += levelValue;
					}
				}
				for (int i=0; i < hero.getEquipment().size(); i++) {
					GenericObject wrapper = (GenericObject) hero.getEquipment().get(i);
					if (wrapper instanceof CombatLevels || 
							(wrapper instanceof SkillLevels && wrapper.getSelectedOption() != null && wrapper.getSelectedOption().getXMLID().equals("OVERALL"))) {
					
						count++;
		
						// We might still be further ahead than the start factor.
						if (count < start)
							continue;
						
						if (count > stop)
							break;

						Skill combat = (Skill) wrapper;
		
						if (value.trim().length() > 0)
							value += separator;
						
						// Update object-generic values.
						String levelValue = getGeneralString(combatLevelString, wrapper);
						
						// Update equipment-specific values.
						String parentName = wrapper.getNamelessColumn2Output();
						if (wrapper.getParentList() != null)
							parentName += wrapper.getParentList().getColumn2Suffix(wrapper);
		
						// Update combat-specific values.
						levelValue = swapValue("<!--COMBAT_LEVEL_COST-->", combat.getColumn1Output(), levelValue);
						
						levelValue = swapValue("<!--COMBAT_LEVEL_TEXT-->", parentName, levelValue);
							
						levelValue = swapValue("<!--COMBAT_LEVEL_DISPLAY-->", wrapper.getDisplay(), levelValue);
						levelValue = swapValue("<!--COMBAT_LEVEL_ALIAS-->", wrapper.getAlias(), levelValue);
		
						if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", wrapper.getOutputNotes(), levelValue);
						} else {
							if (wrapper.getQuantity() > 1) {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", levelValue);
							} else {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "", levelValue);
							}
						}
						value += levelValue;
					}
				}
	
	
					
			}
				
		}
		return value;
	}


	/**
	 * Fills the COMPONENT_POWERS section with the component powers of the
	 * compound power and swaps the result back into the template.
	 */
	private String getCompoundPowerString(String fullTemplate, CompoundPower power) {
		String longValue = getLongValue("<!--COMPONENT_POWERS-->", "<!--/COMPONENT_POWERS-->", fullTemplate);
		String value = null;
		
		if (longValue != null) {
			value = "";
			
			String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", longValue);
			if (separator == null) separator = "";
			
			int start = 1, stop = 999999, step = 1;
			String startStr = getLongValue("<!--START-->", "<!--/START-->", longValue);
			if (startStr != null && startStr.trim().length() > 0) {
				try { start = Integer.parseInt(startStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			String stopStr = getLongValue("<!--STOP-->", "<!--/STOP-->", longValue);
			if (stopStr != null && stopStr.trim().length() > 0) {
				try { stop = Integer.parseInt(stopStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			
			String stepStr = getLongValue("<!--STEP-->", "<!--/STEP-->", longValue);
			if (stepStr != null && stepStr.trim().length() > 0) {
				try {
					step = Integer.parseInt(stepStr); 
					if (step < 1)
						step = 1;
				} catch (NumberFormatException nfe) { /* keep default */ }
			}

			String componentPowerString = longValue;
			// Control values are read before this stripping, from the unstripped section.
			componentPowerString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", componentPowerString);
			componentPowerString = swapAllLongValues("<!--START-->", "<!--/START-->", "", componentPowerString);
			componentPowerString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", componentPowerString);
			componentPowerString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", componentPowerString);

			// START is 1-based and STOP is inclusive. With START 2, STOP 4 and STEP 1, indices 1,
			// 2 and 3 are printed, which are the second to fourth component powers.
			for (int i=start-1; i < power.getPowers().size() && i < stop; i += step) {
				GenericObject wrapper = (GenericObject) power.getPowers().get(i);
				
				if (value.trim().length() > 0)
					value += separator;
				
				// Update object-generic values.
				String powerValue = getGeneralString(componentPowerString, wrapper);

				// Update power-specific values.
				String parentName = wrapper.getNamelessColumn2Output();
				if (wrapper.getParentList() != null)
					parentName += wrapper.getParentList().getColumn2Suffix(wrapper);

				// Non-Power entries still get the range and damage markers blanked, so no marker
				// is left in the output.
				if (wrapper instanceof Power) {
					powerValue = swapValue("<!--POWER_RANGE-->", "" + wrapper.getRangeDisplay(), powerValue);
					powerValue = swapValue("<!--POWER_DMG-->", "" + ((Power) wrapper).getDamageDisplay(), powerValue);
				} else {
					powerValue = swapValue("<!--POWER_RANGE-->", "", powerValue);
					powerValue = swapValue("<!--POWER_DMG-->", "", powerValue);
				}

				// The END marker is filled for every component, whether or not it is a Power.
				powerValue = swapValue("<!--POWER_END-->", wrapper.getColumn3Output(), powerValue);
				value += powerValue;
			}

		}
		// Unlike the other builders, this returns the whole template with the section replaced,
		// not just the filled section.
		value = swapAllLongValues("<!--COMPONENT_POWERS-->", "<!--/COMPONENT_POWERS-->", value, fullTemplate);
		return value;
	}


	public String getDescription() {
		// Reads from raw, not from a template passed in. A missing or blank section falls back to
		// the fixed text.
		String longValue = getLongValue("<!--TEMPLATE_DESCRIPTION-->", "<!--/TEMPLATE_DESCRIPTION-->", raw);
		if (longValue == null || longValue.trim().length() == 0)
			longValue = "No description available.";
		return longValue;
	}


	/**
	 * Fills the DISADS section of the given template with the hero's
	 * disadvantages.
	 */
	private String getDisadString(String template) {
		// Returns null when the template has no DISADS section.
		String longValue = getLongValue("<!--DISADS-->", "<!--/DISADS-->", template);
		String value = null;
		if (longValue != null) {
			value = "";

			String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", longValue);
			if (separator == null)
				separator = "";

			int start = 1, stop = 999999, step = 1;
			String startStr = getLongValue("<!--START-->", "<!--/START-->", longValue);
			// There is no blank check here, unlike the other builders. An empty START makes
			// parseInt throw, so the default is kept anyway. Integer.parseInt does not trim, so a
			// padded value like " 2 " also falls back to the default.
			if (startStr != null) {
				try {
					start = Integer.parseInt(startStr);
				} catch (NumberFormatException nfe) { /* keep default */
				}
			}
			String stopStr = getLongValue("<!--STOP-->", "<!--/STOP-->", longValue);
			if (stopStr != null) {
				try {
					stop = Integer.parseInt(stopStr);
				} catch (NumberFormatException nfe) { /* keep default */
				}
			}

			String stepStr = getLongValue("<!--STEP-->", "<!--/STEP-->", longValue);
			if (stepStr != null) {
				try {
					step = Integer.parseInt(stepStr);
					if (step < 1)
						step = 1;
				} catch (NumberFormatException nfe) { /* keep default */
				}
			}

			String disadString = longValue;
			disadString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", disadString);
			disadString = swapAllLongValues("<!--START-->", "<!--/START-->", "", disadString);
			disadString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", disadString);
			disadString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", disadString);

			// Walk the disads from start to stop by step.
			for (int i = start - 1; i < hero.getDisads().size() && i < stop; i += step) {
				GenericObject wrapper = (GenericObject) hero.getDisads().get(i);

				if (value.trim().length() > 0)
					value += separator;

				// Update object-generic values.
				String disadValue = getGeneralString(disadString, wrapper);

				// Update disad-specific values.
				String parentName = wrapper.getNamelessColumn2Output();
				if (wrapper.getParentList() != null)
					parentName += wrapper.getParentList().getColumn2Suffix(wrapper);

				disadValue = swapValue("<!--DISAD_COST-->", wrapper.getColumn1Output(), disadValue);
				disadValue = swapValue("<!--DISAD_DISPLAY-->", wrapper.getDisplay(), disadValue);
				disadValue = swapValue("<!--DISAD_ALIAS-->", wrapper.getAlias(), disadValue);
				disadValue = swapValue("<!--DISAD_TEXT-->", parentName, disadValue);

				if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
					disadValue = swapValue("<!--DISAD_NOTES-->", wrapper.getOutputNotes(), disadValue);
				} else {
					if (wrapper.getQuantity() > 1) {
						disadValue = swapValue("<!--DISAD_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", disadValue);
					} else {
						disadValue = swapValue("<!--DISAD_NOTES-->", "", disadValue);
					}
				}
				value += disadValue;
			}

		}
		return value;
	}

	
}
