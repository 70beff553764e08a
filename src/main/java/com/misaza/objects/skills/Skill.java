/*
 * Models a skill from a template SKILL entry. init sets cost defaults, runs the inherited init,
 * reads the purchase flags and rolls, and applies the first characteristic choice through
 * setCharacteristic, which also rewrites the base and level costs. calculateRoll turns the active
 * hero's characteristic into a roll, which feeds the display, getRoll and the skill-maxima
 * surcharge in getTotalCost. The purchase variants are checked in a fixed order: familiarity, then
 * proficiency, then levels only. Saving writes the characteristic name and Yes/No flags, and
 * restoreFromSave applies the characteristic before the inherited restore so that saved costs
 * override it.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.SkillDialog;
import com.misaza.util.Constants;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Base of every skill. A skill rolls off one characteristic picked from its CHARACTERISTIC_CHOICE
 * items, and may be bought at familiarity (everyman), at proficiency, or as levels only when the
 * template entry allows it (FAMILIARITYALLOWED, PROFICIENCYALLOWED, LEVELSONLYALLOWED).
 */
public class Skill extends GenericObject
{
	/*
	 * None of these fields has an initializer: init runs inside the GenericObject constructor, so
	 * an initializer would overwrite what init (or a subclass's init) set.
	 */
	protected int characteristic;
	/**
	 * Filled in template order from the ITEM children; the first entry becomes the default
	 * characteristic.
	 */
	protected ArrayList<CharacteristicChoice> characteristicChoices;
	/**
	 * Set true in init and never cleared in this class; it gates the skill-maxima surcharge.
	 */
	protected boolean rollBased;
	protected boolean showRoll;
	/**
	 * These four come from the save's Yes/No attributes; familiarity outranks proficiency, which
	 * outranks levels only, when cost and roll are chosen.
	 */
	protected boolean levelsOnly;
	protected boolean familiarity;
	protected boolean proficiency;
	protected boolean everyman;
	/**
	 * Template permissions read in init; they are not saved, since each load takes them from the
	 * template again.
	 */
	protected boolean familiarityAllowed;
	protected boolean proficiencyAllowed;
	protected boolean levelsOnlyAllowed;
	protected double familiarityCost;
	protected double proficiencyCost;
	/**
	 * 0 means unset, and calculateRoll then falls back to 8 or 10.
	 */
	protected int familiarityRoll;
	protected int proficiencyRoll;
	
	/**
	 * Creates a generic skill from a SKILL entry of the template.
	 * @param e Element that lists the attributes of this skill.
	 */
	public Skill(Element e)
	{
		super(e);
	}
	
	/**
	 * Creates a skill from the child of e named xmlID.
	 * @param e Element holding the skill's element.
	 * @param xmlID ID of this skill, since Skill is a generic class.
	 */
	public Skill(Element e, String xmlID)
	{
		super(e, xmlID);
	}
	
	public int getCharacteristic()
	{
		return characteristic;
	}
	
	/**
	 * The characteristics this skill may be based on; empty, never null.
	 */
	public ArrayList<CharacteristicChoice> getCharacteristicChoices()
	{
		return characteristicChoices;
	}
	
	/**
	 * Produces "<i>name:</i> alias: input: option (X-based) (adders)", then modifiers, the roll
	 * when showRoll is set and the END note. A levels-only skill shows getLevelOnlyOutput().
	 */
	public String getColumn2Output()
	{
		// A levels-only purchase shows no modifiers, roll or END note.
		if (levelsOnly)
			return getLevelOnlyOutput();
		
		String output = getAlias();
		
		if (getName() != null && getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i> " + output;
		
		if (getInput() != null && getInput().trim().length() > 0)
			output += ": " + getInput();
		
		// The option's alias is used, not its name.
		if (getSelectedOption() != null)
			output += ": " + getSelectedOption().getAlias();
		
		// The characteristic is named only when there are several choices, one other than 0 is
		// set and the WG preference is off.
		if (!HeroDesigner.getInstance().getPrefs().useWG() && getCharacteristicChoices().size() > 1 && getCharacteristic() != 0)
			output += " (" + Constants.getCharacteristicString(getCharacteristic()) + "-based)";
		
		String adderString = getAdderString();
		if (adderString.trim().length() > 0)
			output += " (" + adderString + ")";
		
		output += getModifierString();
		
		// A blank roll string adds nothing, even when showRoll is set.
		if (showRoll && getRoll().trim().length() > 0)
			output += " " + getRoll();
		
		// This is the same END reserve test as in the ranged damage class text, so both change
		// together.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (getUseENDReserve())
				output += " (uses END Reserve)";
			else
				output += " (uses Personal END)";
		}
		
		return output;
	}
	
	/**
	 * The nameless column 2 text with the roll left out (SKILL_TEXT_NO_ROLL of the export).
	 */
	public String getColumn2OutputWithoutRoll()
	{
		// The flag is cleared only for this one call and then put back, so later output shows the
		// roll again.
		boolean oldShowRoll = showRoll;
		showRoll = false;
		String output = getNamelessColumn2Output();
		showRoll = oldShowRoll;
		
		return output;
	}
	
	public GenericDialog getDialog(boolean isNew, boolean isPower)
	{
		return new SkillDialog(this, isNew, isPower);
	}
	
	/**
	 * The roll of a familiarity purchase set by the template (FAMILIARITYROLL); 0 when not set.
	 */
	public int getFamiliarityRoll()
	{
		return familiarityRoll;
	}
	
	/**
	 * Column 2 text of a levels-only purchase, e.g. "+2 with KS: Arcane Lore".
	 */
	public String getLevelOnlyOutput()
	{
		// A negative count carries its own minus sign and gets no "+": -1 gives "-1 with ...", and
		// 0 gives "+0 with ...".
		String output = (getLevels() >= 0 ? "+" : "") + getLevels() + " with " + getAlias();
		
		if (getInput() != null && getInput().trim().length() > 0)
			output += ": " + getInput();
		
		return output;
	}
	
	/**
	 * The minimum follows the variant: everyman 0, familiarity familiarityCost, proficiency
	 * proficiencyCost, levels-only 0, otherwise minimumCost.
	 */
	public double getMinimumCost()
	{
		// Everyman is tested first, so everyman with proficiency still has a minimum of 0.
		if (isEveryman())
			return 0;
		else if (isFamiliarity())
			return familiarityCost;
		else if (isProficiency())
			return proficiencyCost;
		else if (levelsOnly())
			return 0;
		else return minimumCost;
	}
	
	/**
	 * An everyman familiarity is free: it skips the real cost's minimum of 1.
	 */
	public double getRealCostPreList()
	{
		// Everyman without familiarity is priced normally here.
		if (isFamiliarity() && isEveryman())
			return 0;
		
		return super.getRealCostPreList();
	}
	
	/**
	 * The roll of a proficiency purchase set by the template (PROFICIENCYROLL); 0 when not set.
	 */
	public int getProficiencyRoll()
	{
		return proficiencyRoll;
	}
	
	/**
	 * "12-", or "12-/13-" when the secondary roll differs.
	 */
	public String getRoll()
	{
		int primary = getRollValue();
		int secondary = getSecondaryRollValue();
		String roll = primary + "-";
		
		// A primary of 12 and a secondary of 13 give "12-/13-"; equal values give only "12-".
		if (secondary != primary)
			roll += "/" + secondary + "-";
		
		return roll;
	}
	
	/**
	 * The roll from the characteristic's primary value: see calculateRoll.
	 */
	public int getRollValue()
	{
		return calculateRoll(false);
	}
	
	/**
	 * The SKILL element, with the characteristic and the purchase variant.
	 */
	public Element getSaveXML()
	{
		Element e = getGeneralSaveXML();
		e.setName("SKILL");
		// The characteristic is stored as its name, and restoreFromSave turns it back into a
		// number.
		e.setAttribute("CHARACTERISTIC", Constants.getCharacteristicString(getCharacteristic()));
		e.setAttribute("FAMILIARITY", isFamiliarity() ? "Yes" : "No");
		e.setAttribute("PROFICIENCY", isProficiency() ? "Yes" : "No");
		e.setAttribute("EVERYMAN", isEveryman() ? "Yes" : "No");
		e.setAttribute("LEVELSONLY", levelsOnly() ? "Yes" : "No");
		
		return e;
	}
	
	/**
	 * The roll from the characteristic's secondary value: see calculateRoll.
	 */
	public int getSecondaryRollValue()
	{
		return calculateRoll(true);
	}
	
	/**
	 * The base (familiarityCost, proficiencyCost, none for levels only, otherwise the base cost),
	 * the levels and the surcharge past the skill maxima, positive adders, the min/max clamp, then
	 * negative adders, which can take the cost below the minimum. Everyman familiarity is free.
	 * Enhancers are applied by getRealCostPreList.
	 */
	public double getTotalCost()
	{
		enhancerApplied = null;
		double tempCost = 0;
		
		if (isFamiliarity() && isEveryman())
			return tempCost;
		
		// Only one base applies, in this order; a levels-only purchase starts from 0 and pays only
		// for levels.
		if (isFamiliarity())
			tempCost = familiarityCost;
		else if (isProficiency())
			tempCost = proficiencyCost;
		else if (!levelsOnly())
			tempCost = getBaseCost();
		
		if (getLevelValue() != 0)
		{
			// With 3 levels, level value 1 and level cost 2, this adds 6.
			tempCost += (getLevels() / getLevelValue()) * getLevelCost();
			
			// Levels that push the higher roll past the limit are paid a second time, at most
			// getLevels() of them.
			if (getLevels() > 0 && HeroDesigner.getActiveHero().getRules().getUseSkillMaxima() && rollBased)
			{
				int max = HeroDesigner.getActiveHero().getRules().getSkillMaximaLimit();
				int level = Math.max(getRollValue(), getSecondaryRollValue());
				
				// Rolls of 16 and 15 against a limit of 14 with 3 levels give min(2, 3) = 2, so 2
				// more levels at cost 2 add 4.
				if (level > max)
					tempCost += (Math.min(level - max, getLevels()) / getLevelValue()) * getLevelCost();
			}
		}
		
		for (Adder a : getAssignedAdders())
		{
			// Zero-cost adders are skipped by both loops.
			if (a.getRealCost() > 0)
				tempCost += a.getRealCost();
		}
		
		// The minimum is tested first, so the maximum is not checked when the total is below the
		// minimum.
		if (tempCost < getMinimumCost() && isMinSet())
			tempCost = getMinimumCost();
		else if (tempCost > getMaxCost() && isMaxSet())
			tempCost = getMaxCost();
		
		for (Adder a : getAssignedAdders())
		{
			// A total clamped to a minimum of 1, with a -1 adder, ends at 0.
			if (a.getRealCost() < 0)
				tempCost += a.getRealCost();
		}
		
		return tempCost;
	}
	
	/**
	 * Whether the dialog offers familiarity (template FAMILIARITYALLOWED).
	 */
	public boolean includeFamiliarity()
	{
		return familiarityAllowed;
	}
	
	/**
	 * Whether the dialog offers proficiency (template PROFICIENCYALLOWED).
	 */
	public boolean includeProficiency()
	{
		return proficiencyAllowed;
	}
	
	public boolean isEveryman()
	{
		return everyman;
	}
	
	public boolean isFamiliarity()
	{
		return familiarity;
	}
	
	public boolean isProficiency()
	{
		return proficiency;
	}
	
	/**
	 * Whether the dialog offers buying levels only (template LEVELSONLYALLOWED).
	 */
	public boolean levelsOnlyAllowed()
	{
		return levelsOnlyAllowed;
	}
	
	/**
	 * Whether only the levels are bought, without the skill itself.
	 */
	public boolean levelsOnly()
	{
		return levelsOnly;
	}
	
	/**
	 * The saved characteristic is applied before the rest of the saved state, so the saved costs
	 * win over the choice's.
	 */
	public void restoreFromSave(Element e)
	{
		// A missing name, or one not among the choices, leaves the default from init.
		String value = XMLUtility.getValue(e, "CHARACTERISTIC");
		if (value != null && value.trim().length() > 0)
			setCharacteristic(Constants.getCharacteristicInteger(value));
		
		super.restoreFromSave(e);
		
		// A missing attribute reads as No, so older saves restore as a normal purchase.
		familiarity = isYes(XMLUtility.getValue(e, "FAMILIARITY"));
		proficiency = isYes(XMLUtility.getValue(e, "PROFICIENCY"));
		everyman = isYes(XMLUtility.getValue(e, "EVERYMAN"));
		levelsOnly = isYes(XMLUtility.getValue(e, "LEVELSONLY"));
	}
	
	/**
	 * Only a characteristic listed in the choices is accepted; it also takes that choice's costs
	 * and levels (negative values, or a minimum cost of -999 or less, leave the skill's own).
	 */
	public void setCharacteristic(int characteristic)
	{
		// There is no break, so if two choices name the same characteristic, the later one's
		// values are applied on top.
		for (CharacteristicChoice choice : getCharacteristicChoices())
		{
			if (choice.getCharacteristic() == characteristic)
			{
				this.characteristic = characteristic;
				if (choice.getBaseCost() >= 0)
					setBaseCost(choice.getBaseCost());
				if (choice.getLevelCost() >= 0)
					setLevelCost(choice.getLevelCost());
				if (choice.getLevelValue() >= 0)
					setLevelValue(choice.getLevelValue());
				// -999 and below count as "not set" for the minimum cost; the other values use any
				// negative number for this.
				if (choice.getMinimumCost() > -999)
					setMinimumCost(choice.getMinimumCost());
				if (choice.getMinimumLevel() >= 0)
					setMinimumLevel(choice.getMinimumLevel());
			}
		}
	}
	
	public void setEveryman(boolean everyman)
	{
		this.everyman = everyman;
	}
	
	public void setFamiliarity(boolean familiarity)
	{
		this.familiarity = familiarity;
	}
	
	public void setLevelsOnly(boolean levelsOnly)
	{
		this.levelsOnly = levelsOnly;
	}
	
	public void setProficiency(boolean proficiency)
	{
		this.proficiency = proficiency;
	}
	
	/**
	 * Familiarity gives its roll (8 when unset), proficiency its roll (10 when unset). A skill
	 * bought through a focus rolls base plus levels (the minimum level when levels are negative).
	 * Otherwise the roll is the rules' base plus the characteristic (the template's general level
	 * for characteristic 0, nothing for one the hero lacks) divided by the rules' denominator and
	 * rounded half up, plus levels times the level value: base 9, DEX 15, denominator 5 and 2
	 * levels give 14. With no hero the base is 9, the divisor 5 and the general level is used.
	 */
	private int calculateRoll(boolean secondary)
	{
		// These return before the secondary flag is read, so getRoll shows a single value for
		// them.
		if (isFamiliarity())
			return (getFamiliarityRoll() > 0) ? getFamiliarityRoll() : 8;
		else if (isProficiency())
			return (getProficiencyRoll() > 0) ? getProficiencyRoll() : 10;
		
		// With a template general level of 10: 10 / 5 = 2, giving 9 + 2 + levels times level
		// value.
		if (HeroDesigner.getActiveHero() == null)
			return 9 + (int)(Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel() / 5.0) + getLevels() * getLevelValue());
		
		Rules rules = HeroDesigner.getActiveHero().getRules();
		
		// The rules' base plus the levels, without the level value; negative levels give the
		// template minimum level instead.
		if (isFocus())
			return (getLevels() < 0) ? getMinimumLevel() : rules.getSkillRollBase() + getLevels();
		
		Characteristic c = HeroDesigner.getActiveHero().getCharacteristic(characteristic);
		double value = 0;
		// A characteristic with the GENERAL ID counts as absent, and the template general level is
		// used only when characteristic is 0.
		if (c != null && !c.getXMLID().equals("GENERAL"))
			value = secondary ? c.getSecondaryValue() : c.getPrimaryValue();
		else if (characteristic == 0)
			value = HeroDesigner.getActiveTemplate().getGeneralLevel();
		
		// The cast cuts the whole sum, so a fractional levels-times-value part is dropped. Base 9,
		// denominator 5, DEX 13 primary and 18 secondary, no levels: 2.6 rounds to 3 and 3.6 to 4,
		// so getRoll gives "12-/13-".
		return rules.getSkillRollBase() + (int)(Rounder.roundHalfUp(value / rules.getSkillRollDenominator()) + getLevels() * getLevelValue());
	}
	
	/**
	 * Defaults are set before super.init. The template entry may allow the purchase variants
	 * (FAMILIARITYALLOWED, PROFICIENCYALLOWED, LEVELSONLYALLOWED), set their rolls (FAMILIARITYROLL,
	 * PROFICIENCYROLL) and hide the roll (SHOWROLL="No"). The first characteristic choice is the
	 * default characteristic.
	 */
	protected void init(Element e)
	{
		rollBased = true;
		familiarityCost = 1;
		proficiencyCost = 2;
		characteristicChoices = new ArrayList<CharacteristicChoice>();
		
		super.init(e);
		
		String value = XMLUtility.getValue(e, "SHOWROLL");
		// A missing or blank SHOWROLL shows the roll; any other value not starting with Y hides
		// it.
		showRoll = value == null || value.trim().length() == 0 || isYes(value);
		familiarityAllowed = isYes(XMLUtility.getValue(e, "FAMILIARITYALLOWED"));
		proficiencyAllowed = isYes(XMLUtility.getValue(e, "PROFICIENCYALLOWED"));
		levelsOnlyAllowed = isYes(XMLUtility.getValue(e, "LEVELSONLYALLOWED"));
		// A missing attribute makes value.trim() throw, which parseRoll catches, so the result is
		// 0.
		familiarityRoll = parseRoll(XMLUtility.getValue(e, "FAMILIARITYROLL"));
		proficiencyRoll = parseRoll(XMLUtility.getValue(e, "PROFICIENCYROLL"));
		
		// Only the first CHARACTERISTIC_CHOICE child is read.
		Element choice = e.getChild("CHARACTERISTIC_CHOICE");
		if (choice != null)
		{
			List<Element> items = choice.getChildren("ITEM");
			Iterator<Element> iter = items.iterator();
			while (iter.hasNext())
				characteristicChoices.add(new CharacteristicChoice(iter.next()));
		}
		
		// Applying the first choice here overwrites the costs from super.init with that choice's
		// values, except where the choice leaves them unset.
		if (characteristicChoices.size() > 0)
			setCharacteristic(characteristicChoices.get(0).getCharacteristic());
	}
	
	/**
	 * A skill bought through a FOCUS, on itself or on its parent list.
	 */
	protected boolean isFocus()
	{
		if (GenericObject.findObjectByID(getAssignedModifiers(), "FOCUS") != null)
			return true;
		
		// Only the direct parent list is checked, not lists further up.
		if (getParentList() != null && GenericObject.findObjectByID(getParentList().getAssignedModifiers(), "FOCUS") != null)
			return true;
		
		return false;
	}
	
	/**
	 * A Yes/No value: true when it starts with Y, in any case.
	 */
	private static boolean isYes(String value)
	{
		// "y", " Yes" and "YES" are true; null, "" and "No" are false.
		return value != null && value.trim().toUpperCase().startsWith("Y");
	}
	
	/**
	 * A roll set in the template; 0 when missing or not a number.
	 */
	private static int parseRoll(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
}
