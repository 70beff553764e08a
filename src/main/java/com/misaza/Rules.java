/*
 * Holds one character's campaign rules as plain fields that start at the built-in defaults and are
 * overwritten from a RULES XML element. loadRulesDefinition resets to the defaults, parses the
 * file with the SAX builder from Hero, and hands the root element to restoreRules. restoreRules
 * reads each attribute through the getInt, getDouble, getBoolean and getString helpers and keeps
 * the current value for any attribute that is absent. getRulesXML writes the same attribute names
 * back, so an element it produces reads back to the same settings. Any failure while loading falls
 * back to the defaults, and the many getters only report the stored fields.
 */
package com.misaza;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.jdom.Element;

import com.misaza.util.XMLUtility;

/**
 * The campaign rules of a character: starting points, campaign maxima, roll formulas, END rates,
 * equipment money and optional rules. A campaign rules (.hdr) file is XML whose root is the RULES
 * element getRulesXML writes, with every value as an attribute; the character file embeds the same
 * element. A new Rules holds the default rules.
 * <p>
 * Each maximum comes as a Value and a Response. A Response of 0 ignores the maximum, 1 warns but
 * allows the purchase, and any other value refuses it. The framework options use 0 off, 1 warn and
 * 2 refuse.
 */
public class Rules {
	/**
	 * Holds the absolute path of the loaded rules file, or the path attribute of a restored
	 * element; useDefault sets it to the empty string.
	 */
	private String path;
	/**
	 * Holds the name of the rules set in use: Default after useDefault, the file name after a
	 * successful load, or whatever setCurrentSet gives; restoreRules leaves it unchanged.
	 */
	private String currentSet;
	/**
	 * Set by useDefault and cleared by restoreRules, so it stays false once any RULES element has
	 * been read, even one that holds no values.
	 */
	private boolean isDefault;

	private int basePoints;
	private int disadPoints;
	private boolean ncmSelected;

	/**
	 * Each Value/Response pair below is read and written as NAME_VALUE and NAME_RESPONSE
	 * attributes. The defaults pair a value of 9999 with response 0, so no maximum is enforced
	 * until a rules element sets one.
	 */
	private int attackAPMaxValue;
	private int attackAPMaxResponse;
	private int defenseAPMaxValue;
	private int defenseAPMaxResponse;
	private int skillMaxValue;
	private int skillMaxResponse;
	private int perkMaxValue;
	private int perkMaxResponse;
	private int talentMaxValue;
	private int talentMaxResponse;
	private int maneuverMaxValue;
	private int maneuverMaxResponse;
	private int powerMaxValue;
	private int powerMaxResponse;
	private int disadCategoryMaxValue;
	private int disadCategoryMaxResponse;
	/**
	 * These two have a response but no value field of their own in this class.
	 */
	private int availTotalPointsResponse;
	private int availDisadPointsResponse;

	private boolean multiplierAllowed;
	private boolean equipmentAllowed;
	private String equipmentCostUnits;
	private boolean equipmentUnitsPrefix;
	private int equipmentCostDecimalPlaces;
	private double equipmentCostConversion;
	/**
	 * Unlike the int maxima this one is a double, so it is written with a decimal point; the
	 * default 9999 becomes 9999.0 in the XML.
	 */
	private double equipmentCostValue;
	private int equipmentCostResponse;

	private int skillRollBase;
	/**
	 * The roll divisors are doubles, so a rules file may give a fractional divisor; getRulesXML
	 * writes the default 5 as 5.0.
	 */
	private double skillRollDenominator;
	private int charRollBase;
	private double charRollDenominator;
	private boolean useSkillMaxima;
	private int skillMaximaLimit;
	private boolean useSkillMultipliers;

	private int apPerEND;
	private int strAPPerEND;

	private boolean useExpandedGrowthChart;
	private boolean useIncreasedDamageDifferentiation;
	private boolean standardEffectAllowed;
	private boolean onlySellOneFigured;
	private boolean automaticallyApplyNoFigured;

	/**
	 * Kept as ints and written as plain numbers; useDefault starts all three at 1.
	 */
	private int linkAcrossFramework;
	private int specialTypeInFramework;
	private int nonENDUsingAbilityInEC;

	private boolean literacyFree;
	private boolean nativeLiteracyFree;
	private boolean useLanguagesAsINTSkill;
	private boolean languageSimilaritiesUsed;
	private boolean penalizeNoLevel1;

	/**
	 * The five notes switches pair by number with the five labels below; the labels default to
	 * Notes 1 to Notes 5 and, like the cost units, may be set blank by getString.
	 */
	private boolean useNotes1;
	private boolean useNotes2;
	private boolean useNotes3;
	private boolean useNotes4;
	private boolean useNotes5;
	private String notes1Label;
	private String notes2Label;
	private String notes3Label;
	private String notes4Label;
	private String notes5Label;

	// 6th edition characteristic maxima by characteristic XMLID; a missing entry means none.
	private Hashtable<String,Integer> characteristicMaxima;

	public Rules() {
		useDefault();
	}

	/**
	 * Sets every value to the default rules, which need no file.
	 */
	public void useDefault() {
		// Resets the path, set name and default flag as well as the values, so a failed load,
		// which calls this again, leaves no file name behind.
		path="";
		currentSet="Default";
		isDefault=true;

		basePoints=200;
		disadPoints=150;
		ncmSelected=false;

		// Every maximum starts at 9999 with response 0, and the two available-points responses
		// also start at 0, so the defaults enforce no limit.
		attackAPMaxValue=9999;
		attackAPMaxResponse=0;
		defenseAPMaxValue=9999;
		defenseAPMaxResponse=0;
		skillMaxValue=9999;
		skillMaxResponse=0;
		perkMaxValue=9999;
		perkMaxResponse=0;
		talentMaxValue=9999;
		talentMaxResponse=0;
		maneuverMaxValue=9999;
		maneuverMaxResponse=0;
		powerMaxValue=9999;
		powerMaxResponse=0;
		disadCategoryMaxValue=9999;
		disadCategoryMaxResponse=0;
		availTotalPointsResponse=0;
		availDisadPointsResponse=0;

		multiplierAllowed=true;
		equipmentAllowed=true;
		equipmentCostUnits="$";
		equipmentUnitsPrefix=true;
		equipmentCostDecimalPlaces=2;
		equipmentCostConversion=1;
		equipmentCostValue=9999;
		equipmentCostResponse=0;

		skillRollBase=9;
		skillRollDenominator=5;
		charRollBase=9;
		charRollDenominator=5;
		useSkillMaxima=false;
		skillMaximaLimit=14;
		useSkillMultipliers=false;

		apPerEND=10;
		strAPPerEND=10;

		useExpandedGrowthChart=false;
		useIncreasedDamageDifferentiation=false;
		standardEffectAllowed=true;
		onlySellOneFigured=false;
		automaticallyApplyNoFigured=false;

		linkAcrossFramework=1;
		specialTypeInFramework=1;
		nonENDUsingAbilityInEC=1;

		literacyFree=false;
		nativeLiteracyFree=true;
		useLanguagesAsINTSkill=false;
		languageSimilaritiesUsed=true;
		penalizeNoLevel1=false;

		useNotes1=false;
		useNotes2=false;
		useNotes3=false;
		useNotes4=false;
		useNotes5=false;
		notes1Label="Notes 1";
		notes2Label="Notes 2";
		notes3Label="Notes 3";
		notes4Label="Notes 4";
		notes5Label="Notes 5";

		// A new empty table drops every characteristic maximum, so getCharacteristicMaxima answers
		// 9999 for each XMLID until restoreRules adds entries.
		characteristicMaxima=new Hashtable<String,Integer>();
	}

	/**
	 * Loads a campaign rules (.hdr) file. A blank path gives the default rules, and so does a file
	 * that cannot be read, after an error message.
	 */
	public void loadRulesDefinition(String path) {
		// Resetting first means a value the file leaves out takes its default rather than a value
		// from rules loaded earlier; the blank-path return below then leaves the plain defaults.
		useDefault();
		// Null, empty and all-space paths all count as blank.
		if(path==null || path.trim().length()==0) {
			return;
		}
		try {
			// Any failure from here on lands in the catch below: a missing file, malformed XML, or
			// a non-numeric attribute that makes Integer.parseInt or Double.parseDouble throw
			// inside restoreRules.
			File file=new File(path);
			restoreRules(Hero.createSAXBuilder().build(file).getRootElement());
			// Set only after restoreRules succeeds. It replaces the path attribute just read, so
			// the stored path is where the file was actually found. currentSet gets the bare file
			// name, e.g. campaign.hdr for a path ending in that name.
			this.path=file.getAbsolutePath();
			currentSet=file.getName();
		}
		catch(Exception e) {
			e.printStackTrace();
			// restoreRules may already have changed some fields and cleared isDefault before it
			// threw, so the defaults are put back whole.
			useDefault();
			// The dialog is skipped when running headless, while the stack trace is printed either
			// way; the message quotes the path as given, not the absolute one.
			if(!HeroDesigner.headless) {
				JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"The campaign rules file "+path+" could not be loaded; the default rules are used.","Error Loading Rules",JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Names the rules set in use, e.g. the file it was read from.
	 */
	public void setCurrentSet(String name) {
		// Only the name changes; the path and all rule values stay as they were.
		currentSet=name;
	}

	/**
	 * Reads the values of a RULES element (of a rules file, a character or a template). A value the
	 * element does not hold keeps its current setting.
	 */
	public void restoreRules(Element e) {
		// Cleared even when the element holds no rule values at all.
		isDefault=false;
		// Taken directly from the element; when called from loadRulesDefinition, it is overwritten
		// afterwards with the absolute file path.
		path=XMLUtility.getValue(e,"path");

		// Each helper gets the current field as its fallback, so an absent attribute keeps what
		// useDefault or an earlier call set. A present but non-numeric number throws
		// NumberFormatException and stops the read partway, leaving the fields before it already
		// changed.
		basePoints=getInt(e,"BASE_POINTS",basePoints);
		disadPoints=getInt(e,"DISAD_POINTS",disadPoints);
		ncmSelected=getBoolean(e,"NCM_SELECTED",ncmSelected);

		attackAPMaxValue=getInt(e,"ATTACK_AP_MAX_VALUE",attackAPMaxValue);
		attackAPMaxResponse=getInt(e,"ATTACK_AP_MAX_RESPONSE",attackAPMaxResponse);
		defenseAPMaxValue=getInt(e,"DEFENSE_AP_MAX_VALUE",defenseAPMaxValue);
		defenseAPMaxResponse=getInt(e,"DEFENSE_AP_MAX_RESPONSE",defenseAPMaxResponse);
		skillMaxValue=getInt(e,"SKILL_MAX_VALUE",skillMaxValue);
		skillMaxResponse=getInt(e,"SKILL_MAX_RESPONSE",skillMaxResponse);
		perkMaxValue=getInt(e,"PERK_MAX_VALUE",perkMaxValue);
		perkMaxResponse=getInt(e,"PERK_MAX_RESPONSE",perkMaxResponse);
		talentMaxValue=getInt(e,"TALENT_MAX_VALUE",talentMaxValue);
		talentMaxResponse=getInt(e,"TALENT_MAX_RESPONSE",talentMaxResponse);
		maneuverMaxValue=getInt(e,"MANEUVER_MAX_VALUE",maneuverMaxValue);
		maneuverMaxResponse=getInt(e,"MANEUVER_MAX_RESPONSE",maneuverMaxResponse);
		powerMaxValue=getInt(e,"POWER_MAX_VALUE",powerMaxValue);
		powerMaxResponse=getInt(e,"POWER_MAX_RESPONSE",powerMaxResponse);
		disadCategoryMaxValue=getInt(e,"DISAD_CATEGORY_MAX_VALUE",disadCategoryMaxValue);
		disadCategoryMaxResponse=getInt(e,"DISAD_CATEGORY_MAX_RESPONSE",disadCategoryMaxResponse);
		availTotalPointsResponse=getInt(e,"AVAIL_TOTAL_POINTS_RESPONSE",availTotalPointsResponse);
		availDisadPointsResponse=getInt(e,"AVAIL_DISAD_POINTS_RESPONSE",availDisadPointsResponse);

		// Booleans follow getBoolean: Yes, yes or Y read as true, and any other non-blank text as
		// false.
		multiplierAllowed=getBoolean(e,"MULTIPLIER_ALLOWED",multiplierAllowed);
		equipmentAllowed=getBoolean(e,"EQUIPMENT_ALLOWED",equipmentAllowed);
		equipmentCostUnits=getString(e,"EQUIPMENT_COST_UNITS",equipmentCostUnits);
		equipmentUnitsPrefix=getBoolean(e,"EQUIPMENT_UNITS_PREFIX",equipmentUnitsPrefix);
		equipmentCostDecimalPlaces=getInt(e,"EQUIPMENT_COST_DECIMAL_PLACES",equipmentCostDecimalPlaces);
		equipmentCostConversion=getDouble(e,"EQUIPMENT_COST_CONVERSION",equipmentCostConversion);
		equipmentCostValue=getDouble(e,"EQUIPMENT_COST_VALUE",equipmentCostValue);
		equipmentCostResponse=getInt(e,"EQUIPMENT_COST_RESPONSE",equipmentCostResponse);

		skillRollBase=getInt(e,"SKILL_ROLL_BASE",skillRollBase);
		skillRollDenominator=getDouble(e,"SKILL_ROLL_DENOMINATOR",skillRollDenominator);
		charRollBase=getInt(e,"CHAR_ROLL_BASE",charRollBase);
		charRollDenominator=getDouble(e,"CHAR_ROLL_DENOMINATOR",charRollDenominator);
		useSkillMaxima=getBoolean(e,"USE_SKILL_MAXIMA",useSkillMaxima);
		skillMaximaLimit=getInt(e,"SKILL_MAXIMA_LIMIT",skillMaximaLimit);
		useSkillMultipliers=getBoolean(e,"USE_SKILL_MULTIPLIERS",useSkillMultipliers);

		apPerEND=getInt(e,"AP_PER_END",apPerEND);
		strAPPerEND=getInt(e,"STR_AP_PER_END",strAPPerEND);

		useExpandedGrowthChart=getBoolean(e,"USE_EXPANDED_GROWTH_CHART",useExpandedGrowthChart);
		useIncreasedDamageDifferentiation=getBoolean(e,"USE_INCREASED_DAMAGE_DIFFERENTIATION",useIncreasedDamageDifferentiation);
		standardEffectAllowed=getBoolean(e,"STANDARD_EFFECT_ALLOWED",standardEffectAllowed);
		onlySellOneFigured=getBoolean(e,"ONLY_SELL_ONE_FIGURED",onlySellOneFigured);
		automaticallyApplyNoFigured=getBoolean(e,"AUTOMATICALLY_APPLY_NO_FIGURED",automaticallyApplyNoFigured);

		linkAcrossFramework=getInt(e,"LINK_ACROSS_FRAMEWORK",linkAcrossFramework);
		specialTypeInFramework=getInt(e,"SPECIAL_TYPE_IN_FRAMEWORK",specialTypeInFramework);
		nonENDUsingAbilityInEC=getInt(e,"NON_END_USING_ABILITY_IN_EC",nonENDUsingAbilityInEC);

		literacyFree=getBoolean(e,"LITERACY_FREE",literacyFree);
		nativeLiteracyFree=getBoolean(e,"NATIVE_LITERACY_FREE",nativeLiteracyFree);
		useLanguagesAsINTSkill=getBoolean(e,"USE_LANGUAGES_AS_INT_SKILL",useLanguagesAsINTSkill);
		languageSimilaritiesUsed=getBoolean(e,"LANGUAGE_SIMILARITIES_USED",languageSimilaritiesUsed);
		penalizeNoLevel1=getBoolean(e,"PENALIZE_NO_LEVEL1",penalizeNoLevel1);

		useNotes1=getBoolean(e,"USE_NOTES1",useNotes1);
		useNotes2=getBoolean(e,"USE_NOTES2",useNotes2);
		useNotes3=getBoolean(e,"USE_NOTES3",useNotes3);
		useNotes4=getBoolean(e,"USE_NOTES4",useNotes4);
		useNotes5=getBoolean(e,"USE_NOTES5",useNotes5);
		notes1Label=getString(e,"NOTES1_LABEL",notes1Label);
		notes2Label=getString(e,"NOTES2_LABEL",notes2Label);
		notes3Label=getString(e,"NOTES3_LABEL",notes3Label);
		notes4Label=getString(e,"NOTES4_LABEL",notes4Label);
		notes5Label=getString(e,"NOTES5_LABEL",notes5Label);

		// Entries are added to the existing table and never removed here, so a maximum from an
		// earlier call stays unless the same XMLID appears again. Each attribute name is taken as
		// an XMLID and its trimmed value must be an integer: STR=" 30 " stores 30 for STR, while a
		// non-numeric value throws.
		Element maxima=e.getChild("CHARACTERISTIC_MAXIMA");
		if(maxima!=null) {
			for(Object o: maxima.getAttributes()) {
				org.jdom.Attribute a=(org.jdom.Attribute)o;
				characteristicMaxima.put(a.getName(),Integer.parseInt(a.getValue().trim()));
			}
		}
	}

	/**
	 * True for the default rules (useDefault, or a blank or unreadable rules file); a character
	 * then saves RULES="Default" instead of the RULES element.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * The RULES element with the path of the rules file and every value, as a rules file holds it
	 * and as it is embedded in a saved character.
	 */
	public Element getRulesXML() {
		// Every field is written, even those equal to the defaults, so a reader of this element
		// needs no defaults of its own.
		Element e=new Element("RULES");
		e.setAttribute("path",path);

		// Numbers go through string concatenation, ints as plain digits and doubles with a decimal
		// point, and both forms are read back by getInt and getDouble.
		e.setAttribute("BASE_POINTS",""+basePoints);
		e.setAttribute("DISAD_POINTS",""+disadPoints);
		// yesNo writes Yes or No, whose first letter is all that getBoolean tests.
		e.setAttribute("NCM_SELECTED",yesNo(ncmSelected));

		e.setAttribute("ATTACK_AP_MAX_VALUE",""+attackAPMaxValue);
		e.setAttribute("ATTACK_AP_MAX_RESPONSE",""+attackAPMaxResponse);
		e.setAttribute("DEFENSE_AP_MAX_VALUE",""+defenseAPMaxValue);
		e.setAttribute("DEFENSE_AP_MAX_RESPONSE",""+defenseAPMaxResponse);
		e.setAttribute("SKILL_MAX_VALUE",""+skillMaxValue);
		e.setAttribute("SKILL_MAX_RESPONSE",""+skillMaxResponse);
		e.setAttribute("PERK_MAX_VALUE",""+perkMaxValue);
		e.setAttribute("PERK_MAX_RESPONSE",""+perkMaxResponse);
		e.setAttribute("TALENT_MAX_VALUE",""+talentMaxValue);
		e.setAttribute("TALENT_MAX_RESPONSE",""+talentMaxResponse);
		e.setAttribute("MANEUVER_MAX_VALUE",""+maneuverMaxValue);
		e.setAttribute("MANEUVER_MAX_RESPONSE",""+maneuverMaxResponse);
		e.setAttribute("POWER_MAX_VALUE",""+powerMaxValue);
		e.setAttribute("POWER_MAX_RESPONSE",""+powerMaxResponse);
		e.setAttribute("DISAD_CATEGORY_MAX_VALUE",""+disadCategoryMaxValue);
		e.setAttribute("DISAD_CATEGORY_MAX_RESPONSE",""+disadCategoryMaxResponse);
		e.setAttribute("AVAIL_TOTAL_POINTS_RESPONSE",""+availTotalPointsResponse);
		e.setAttribute("AVAIL_DISAD_POINTS_RESPONSE",""+availDisadPointsResponse);

		e.setAttribute("MULTIPLIER_ALLOWED",yesNo(multiplierAllowed));
		e.setAttribute("EQUIPMENT_ALLOWED",yesNo(equipmentAllowed));
		e.setAttribute("EQUIPMENT_COST_UNITS",equipmentCostUnits);
		e.setAttribute("EQUIPMENT_UNITS_PREFIX",yesNo(equipmentUnitsPrefix));
		e.setAttribute("EQUIPMENT_COST_DECIMAL_PLACES",""+equipmentCostDecimalPlaces);
		e.setAttribute("EQUIPMENT_COST_CONVERSION",""+equipmentCostConversion);
		e.setAttribute("EQUIPMENT_COST_VALUE",""+equipmentCostValue);
		e.setAttribute("EQUIPMENT_COST_RESPONSE",""+equipmentCostResponse);

		e.setAttribute("SKILL_ROLL_BASE",""+skillRollBase);
		e.setAttribute("SKILL_ROLL_DENOMINATOR",""+skillRollDenominator);
		e.setAttribute("CHAR_ROLL_BASE",""+charRollBase);
		e.setAttribute("CHAR_ROLL_DENOMINATOR",""+charRollDenominator);
		e.setAttribute("USE_SKILL_MAXIMA",yesNo(useSkillMaxima));
		e.setAttribute("SKILL_MAXIMA_LIMIT",""+skillMaximaLimit);
		e.setAttribute("USE_SKILL_MULTIPLIERS",yesNo(useSkillMultipliers));

		e.setAttribute("AP_PER_END",""+apPerEND);
		e.setAttribute("STR_AP_PER_END",""+strAPPerEND);

		e.setAttribute("USE_EXPANDED_GROWTH_CHART",yesNo(useExpandedGrowthChart));
		e.setAttribute("USE_INCREASED_DAMAGE_DIFFERENTIATION",yesNo(useIncreasedDamageDifferentiation));
		e.setAttribute("STANDARD_EFFECT_ALLOWED",yesNo(standardEffectAllowed));
		e.setAttribute("ONLY_SELL_ONE_FIGURED",yesNo(onlySellOneFigured));
		e.setAttribute("AUTOMATICALLY_APPLY_NO_FIGURED",yesNo(automaticallyApplyNoFigured));

		e.setAttribute("LINK_ACROSS_FRAMEWORK",""+linkAcrossFramework);
		e.setAttribute("SPECIAL_TYPE_IN_FRAMEWORK",""+specialTypeInFramework);
		e.setAttribute("NON_END_USING_ABILITY_IN_EC",""+nonENDUsingAbilityInEC);

		e.setAttribute("LITERACY_FREE",yesNo(literacyFree));
		e.setAttribute("NATIVE_LITERACY_FREE",yesNo(nativeLiteracyFree));
		e.setAttribute("USE_LANGUAGES_AS_INT_SKILL",yesNo(useLanguagesAsINTSkill));
		e.setAttribute("LANGUAGE_SIMILARITIES_USED",yesNo(languageSimilaritiesUsed));
		e.setAttribute("PENALIZE_NO_LEVEL1",yesNo(penalizeNoLevel1));

		e.setAttribute("USE_NOTES1",yesNo(useNotes1));
		e.setAttribute("USE_NOTES2",yesNo(useNotes2));
		e.setAttribute("USE_NOTES3",yesNo(useNotes3));
		e.setAttribute("USE_NOTES4",yesNo(useNotes4));
		e.setAttribute("USE_NOTES5",yesNo(useNotes5));
		e.setAttribute("NOTES1_LABEL",notes1Label);
		e.setAttribute("NOTES2_LABEL",notes2Label);
		e.setAttribute("NOTES3_LABEL",notes3Label);
		e.setAttribute("NOTES4_LABEL",notes4Label);
		e.setAttribute("NOTES5_LABEL",notes5Label);

		// The CHARACTERISTIC_MAXIMA child is added even when the table is empty; its attribute
		// order follows Hashtable key order, which is unspecified.
		Element maxima=new Element("CHARACTERISTIC_MAXIMA");
		for(String xmlid: characteristicMaxima.keySet()) {
			maxima.setAttribute(xmlid,""+characteristicMaxima.get(xmlid));
		}
		e.addContent(maxima);
		return e;
	}

	/**
	 * The absolute path of the rules file these rules came from; blank for the defaults and for
	 * rules that name no file.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Empty or all-space text keeps the current value. Otherwise the trimmed text is parsed, so "
	 * 250 " gives 250 and "abc" throws NumberFormatException to the caller.
	 */
	private static int getInt(Element e, String name, int current) {
		String value=XMLUtility.getValue(e,name);
		return value.trim().length()==0 ? current : Integer.parseInt(value.trim());
	}

	/**
	 * Same rule as getInt, but for doubles: " 0.5" gives 0.5.
	 */
	private static double getDouble(Element e, String name, double current) {
		String value=XMLUtility.getValue(e,name);
		return value.trim().length()==0 ? current : Double.parseDouble(value.trim());
	}

	/**
	 * Blank text keeps the current value. Otherwise only the first letter counts after trimming
	 * and upper-casing, so " yes" and "Y" are true and "No" is false.
	 */
	private static boolean getBoolean(Element e, String name, boolean current) {
		String value=XMLUtility.getValue(e,name);
		return value.trim().length()==0 ? current : value.trim().toUpperCase().startsWith("Y");
	}

	// Text is taken as given once present, so blank units or labels can be set.
	private static String getString(Element e, String name, String current) {
		// Presence is tested both as an attribute and as a child element of that name; the current
		// value is kept only when neither exists.
		return e.getAttribute(name)==null && e.getChild(name)==null ? current : XMLUtility.getValue(e,name);
	}

	private static String yesNo(boolean value) {
		return value ? "Yes" : "No";
	}

	public int getBasePoints() {
		return basePoints;
	}

	public int getDisadPoints() {
		return disadPoints;
	}

	public boolean isNCMSelected() {
		return ncmSelected;
	}

	public int getAttackAPMaxValue() {
		return attackAPMaxValue;
	}

	public int getAttackAPMaxResponse() {
		return attackAPMaxResponse;
	}

	public int getDefenseAPMaxValue() {
		return defenseAPMaxValue;
	}

	public int getDefenseAPMaxResponse() {
		return defenseAPMaxResponse;
	}

	public int getSkillMaxValue() {
		return skillMaxValue;
	}

	public int getSkillMaxResponse() {
		return skillMaxResponse;
	}

	public int getPerkMaxValue() {
		return perkMaxValue;
	}

	public int getPerkMaxResponse() {
		return perkMaxResponse;
	}

	public int getTalentMaxValue() {
		return talentMaxValue;
	}

	public int getTalentMaxResponse() {
		return talentMaxResponse;
	}

	public int getManeuverMaxValue() {
		return maneuverMaxValue;
	}

	public int getManeuverMaxResponse() {
		return maneuverMaxResponse;
	}

	public int getPowerMaxValue() {
		return powerMaxValue;
	}

	public int getPowerMaxResponse() {
		return powerMaxResponse;
	}

	public int getDisadCategoryMaxValue() {
		return disadCategoryMaxValue;
	}

	public int getDisadCategoryMaxResponse() {
		return disadCategoryMaxResponse;
	}

	public int getAvailTotalPointsResponse() {
		return availTotalPointsResponse;
	}

	public int getAvailDisadPointsResponse() {
		return availDisadPointsResponse;
	}

	public boolean multiplierAllowed() {
		return multiplierAllowed;
	}

	public boolean isEquipmentAllowed() {
		return equipmentAllowed;
	}

	public String getEquipmentCostUnits() {
		return equipmentCostUnits;
	}

	/**
	 * True when the cost units go before the price ("$12.00"), false when after.
	 */
	public boolean isEquipmentUnitsPrefix() {
		return equipmentUnitsPrefix;
	}

	public int getEquipmentCostDecimalPlaces() {
		return equipmentCostDecimalPlaces;
	}

	/**
	 * Stored prices are the shown prices times this factor.
	 */
	public double getEquipmentCostConversion() {
		return equipmentCostConversion;
	}

	public double getEquipmentCostValue() {
		return equipmentCostValue;
	}

	public int getEquipmentCostResponse() {
		return equipmentCostResponse;
	}

	/**
	 * A skill roll is this base plus the characteristic divided by getSkillRollDenominator.
	 */
	public int getSkillRollBase() {
		return skillRollBase;
	}

	public double getSkillRollDenominator() {
		return skillRollDenominator;
	}

	/**
	 * A characteristic roll is this base plus the characteristic divided by
	 * getCharRollDenominator.
	 */
	public int getCharRollBase() {
		return charRollBase;
	}

	public double getCharRollDenominator() {
		return charRollDenominator;
	}

	public boolean getUseSkillMaxima() {
		return useSkillMaxima;
	}

	/**
	 * With skill maxima in use, each level that raises a roll above this costs double.
	 */
	public int getSkillMaximaLimit() {
		return skillMaximaLimit;
	}

	public boolean useSkillMultipliers() {
		return useSkillMultipliers;
	}

	public int getAPPerEND() {
		return apPerEND;
	}

	public int getSTRAPPerEND() {
		return strAPPerEND;
	}

	public boolean useExpandedGrowthChart() {
		return useExpandedGrowthChart;
	}

	public boolean useIncreasedDamageDifferentiation() {
		return useIncreasedDamageDifferentiation;
	}

	public boolean isStandardEffectAllowed() {
		return standardEffectAllowed;
	}

	public boolean onlySellOneFigured() {
		return onlySellOneFigured;
	}

	public boolean automaticallyApplyNoFigured() {
		return automaticallyApplyNoFigured;
	}

	public int getLinkAcrossFramework() {
		return linkAcrossFramework;
	}

	public int getSpecialTypeInFramework() {
		return specialTypeInFramework;
	}

	public int getNonENDUsingAbilityInEC() {
		return nonENDUsingAbilityInEC;
	}

	public boolean isLiteracyFree() {
		return literacyFree;
	}

	public boolean isNativeLiteracyFree() {
		return nativeLiteracyFree;
	}

	public boolean useLanguagesAsINTSkill() {
		return useLanguagesAsINTSkill;
	}

	public boolean isLanguageSimilaritiesUsed() {
		return languageSimilaritiesUsed;
	}

	public boolean penalizeNoLevel1() {
		return penalizeNoLevel1;
	}

	public boolean useNotes1() {
		return useNotes1;
	}

	public boolean useNotes2() {
		return useNotes2;
	}

	public boolean useNotes3() {
		return useNotes3;
	}

	public boolean useNotes4() {
		return useNotes4;
	}

	public boolean useNotes5() {
		return useNotes5;
	}

	public String getNotes1Label() {
		return notes1Label;
	}

	public String getNotes2Label() {
		return notes2Label;
	}

	public String getNotes3Label() {
		return notes3Label;
	}

	public String getNotes4Label() {
		return notes4Label;
	}

	public String getNotes5Label() {
		return notes5Label;
	}

	/**
	 * The 6th edition maximum of a characteristic, by XMLID; 9999 when the rules set none.
	 */
	public int getCharacteristicMaxima(String xmlid) {
		Integer max=characteristicMaxima.get(xmlid);
		// An entry stored as 9999 cannot be told apart from no entry, since both answer 9999.
		return max==null ? 9999 : max;
	}
}
