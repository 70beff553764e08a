/*
 * Stores, for each characteristic and for some movement and size values, an amount and a level
 * step read from the object's template entry in init, and turns them into what the object's levels
 * add. getIncrease and getIncreaseLevels translate the integer type codes 1 to 31 into those
 * fields. getIncreaseValue combines them with getLevels and the affectsPrimary and affectsTotal
 * flags, and affectsCharacteristics scans the codes to tell whether any increase is set. Values
 * without a type code (ECV, PER, MD, height, width, KB, reach and mass) are reached only through
 * their own getters.
 */
package com.misaza.objects;

import com.misaza.util.XMLUtility;

import org.jdom.Element;

/**
 * Base of powers and characteristics: an object whose levels may raise characteristics. Each
 * increase is the amount added per the matching number of levels (for example, a PD increase of
 * 1 per 5 levels), read from the template entry as the upper-cased field name (PDINCREASE,
 * PDINCREASELEVELS, ..., MASSMULTIPLIER, MASSMULTIPLIERLEVELS). The type codes used by
 * getIncrease and getIncreaseLevels are those of Characteristic.getType().
 */
public class CharAffectingObject extends GenericObject {
	/**
	 * Together with affectsTotal, these flags choose which of the two getIncreaseValue calls,
	 * primary or secondary, reports an increase.
	 */
	protected boolean affectsPrimary;
	protected boolean affectsTotal;
	/**
	 * Each pair holds the amount added and the number of levels that earns it; both read as 0 when
	 * the template entry lacks the tag or holds text that does not parse.
	 */
	protected double strIncrease;
	protected int strIncreaseLevels;
	protected double dexIncrease;
	protected int dexIncreaseLevels;
	protected double conIncrease;
	protected int conIncreaseLevels;
	protected double bodyIncrease;
	protected int bodyIncreaseLevels;
	protected double intIncrease;
	protected int intIncreaseLevels;
	protected double egoIncrease;
	protected int egoIncreaseLevels;
	protected double preIncrease;
	protected int preIncreaseLevels;
	protected double comIncrease;
	protected int comIncreaseLevels;
	protected double pdIncrease;
	protected int pdIncreaseLevels;
	protected double edIncrease;
	protected int edIncreaseLevels;
	protected double spdIncrease;
	protected int spdIncreaseLevels;
	protected double recIncrease;
	protected int recIncreaseLevels;
	protected double endIncrease;
	protected int endIncreaseLevels;
	protected double stunIncrease;
	protected int stunIncreaseLevels;
	protected double sizeIncrease;
	protected int sizeIncreaseLevels;
	protected double defIncrease;
	protected int defIncreaseLevels;
	protected double runningIncrease;
	protected int runningIncreaseLevels;
	protected double swimmingIncrease;
	protected int swimmingIncreaseLevels;
	protected double leapingIncrease;
	protected int leapingIncreaseLevels;
	protected double custom1Increase;
	protected int custom1IncreaseLevels;
	protected double custom2Increase;
	protected int custom2IncreaseLevels;
	protected double custom3Increase;
	protected int custom3IncreaseLevels;
	protected double custom4Increase;
	protected int custom4IncreaseLevels;
	protected double custom5Increase;
	protected int custom5IncreaseLevels;
	protected double custom6Increase;
	protected int custom6IncreaseLevels;
	protected double custom7Increase;
	protected int custom7IncreaseLevels;
	protected double custom8Increase;
	protected int custom8IncreaseLevels;
	protected double custom9Increase;
	protected int custom9IncreaseLevels;
	protected double custom10Increase;
	protected int custom10IncreaseLevels;
	protected double ocvIncrease;
	protected int ocvIncreaseLevels;
	protected double dcvIncrease;
	protected int dcvIncreaseLevels;
	protected double ecvIncrease;
	protected int ecvIncreaseLevels;
	protected double perIncrease;
	protected int perIncreaseLevels;
	protected double mdIncrease;
	protected int mdIncreaseLevels;
	protected double heightIncrease;
	protected int heightIncreaseLevels;
	protected double widthIncrease;
	protected int widthIncreaseLevels;
	protected double kbIncrease;
	protected int kbIncreaseLevels;
	protected double reachIncrease;
	protected int reachIncreaseLevels;
	/**
	 * Mass keeps a multiplier rather than an increase, still paired with a level step, and this
	 * class applies no formula to it.
	 */
	protected double massMultiplier;
	protected int massMultiplierLevels;

	public CharAffectingObject(Element element) {
		super(element);
	}

	public CharAffectingObject(Element element, String xmlid) {
		super(element, xmlid);
	}

	/**
	 * Whether the figured increases of an object count toward the characteristic of the given
	 * type: not when the object, or its list, carries the No Figured Characteristics modifier.
	 */
	public static boolean checkFigured(CharAffectingObject object, int type) {
		// Searches only the modifiers assigned to the object, for one whose ID is NOFIGURED; any
		// match gives false.
		return GenericObject.findObjectByID(object.getAllAssignedModifiers(), "NOFIGURED") == null;
	}

	/**
	 * True if the object raises any characteristic or movement (types 1 to 19).
	 */
	public boolean affectsCharacteristics() {
		// Only codes 1 to 19 are scanned, and only the amount is tested, not the level step. An
		// object whose only increase is a custom characteristic, OCV or DCV (codes 20 to 31)
		// therefore reports false. One with an amount but a level step of 0 reports true, even
		// though getIncreaseValue gives it 0.
		for (int type = 1; type <= 19; type++) {
			if (getIncrease(type) != 0) {
				return true;
			}
		}
		return false;
	}

	public boolean getAffectPrimary() {
		return affectsPrimary;
	}

	public boolean getAffectTotal() {
		return affectsTotal;
	}

	/**
	 * Changing either flag moves an increase between the primary and secondary results of
	 * getIncreaseValue on the next call; nothing computed is stored here.
	 */
	public void setAffectPrimary(boolean affectsPrimary) {
		this.affectsPrimary = affectsPrimary;
	}

	public void setAffectTotal(boolean affectsTotal) {
		this.affectsTotal = affectsTotal;
	}

	/**
	 * The increase given to the characteristic of the given type per getIncreaseLevels(type)
	 * levels; 0 for a type it does not raise.
	 */
	public double getIncrease(int type) {
		// Goes through the getters rather than the fields, so a subclass that overrides one of
		// these getters changes what this returns for that code. Any code outside 1 to 31,
		// including 0 and negatives, gives 0.
		switch (type) {
		case 1:
			return getStrIncrease();
		case 2:
			return getDexIncrease();
		case 3:
			return getConIncrease();
		case 4:
			return getBodyIncrease();
		case 5:
			return getIntIncrease();
		case 6:
			return getEgoIncrease();
		case 7:
			return getPreIncrease();
		case 8:
			return getComIncrease();
		case 9:
			return getPdIncrease();
		case 10:
			return getEdIncrease();
		case 11:
			return getSpdIncrease();
		case 12:
			return getRecIncrease();
		case 13:
			return getEndIncrease();
		case 14:
			return getStunIncrease();
		case 15:
			return getSizeIncrease();
		case 16:
			return getDefIncrease();
		case 17:
			return getRunningIncrease();
		case 18:
			return getSwimmingIncrease();
		case 19:
			return getLeapingIncrease();
		case 20:
			return getCustom1Increase();
		case 21:
			return getCustom2Increase();
		case 22:
			return getCustom3Increase();
		case 23:
			return getCustom4Increase();
		case 24:
			return getCustom5Increase();
		case 25:
			return getCustom6Increase();
		case 26:
			return getCustom7Increase();
		case 27:
			return getCustom8Increase();
		case 28:
			return getCustom9Increase();
		case 29:
			return getCustom10Increase();
		case 30:
			return getOcvIncrease();
		case 31:
			return getDcvIncrease();
		default:
			return 0;
		}
	}

	/**
	 * The number of levels that give one getIncrease(type); 0 for a type it does not raise.
	 */
	public int getIncreaseLevels(int type) {
		// Only PD, ED, OCV and DCV go through getters here; every other code reads its field
		// directly.
		switch (type) {
		case 1:
			return strIncreaseLevels;
		case 2:
			return dexIncreaseLevels;
		case 3:
			return conIncreaseLevels;
		case 4:
			return bodyIncreaseLevels;
		case 5:
			return intIncreaseLevels;
		case 6:
			return egoIncreaseLevels;
		case 7:
			return preIncreaseLevels;
		case 8:
			return comIncreaseLevels;
		case 9:
			return getPdIncreaseLevels();
		case 10:
			return getEdIncreaseLevels();
		case 11:
			return spdIncreaseLevels;
		case 12:
			return recIncreaseLevels;
		case 13:
			return endIncreaseLevels;
		case 14:
			return stunIncreaseLevels;
		case 15:
			return sizeIncreaseLevels;
		case 16:
			return defIncreaseLevels;
		case 17:
			return runningIncreaseLevels;
		case 18:
			return swimmingIncreaseLevels;
		case 19:
			return leapingIncreaseLevels;
		case 20:
			return custom1IncreaseLevels;
		case 21:
			return custom2IncreaseLevels;
		case 22:
			return custom3IncreaseLevels;
		case 23:
			return custom4IncreaseLevels;
		case 24:
			return custom5IncreaseLevels;
		case 25:
			return custom6IncreaseLevels;
		case 26:
			return custom7IncreaseLevels;
		case 27:
			return custom8IncreaseLevels;
		case 28:
			return custom9IncreaseLevels;
		case 29:
			return custom10IncreaseLevels;
		case 30:
			return getOcvIncreaseLevels();
		case 31:
			return getDcvIncreaseLevels();
		default:
			return 0;
		}
	}

	/**
	 * What the object's levels add to the characteristic of the given type. The primary value
	 * (primary true) counts it only when the object affects both the primary and the total; the
	 * secondary value (primary false) only when it affects the total but not the primary.
	 */
	public double getIncreaseValue(int type, boolean primary) {
		// Guards the division below: with a step of 0 the double division would give Infinity or
		// NaN rather than throw, so the method returns 0 first.
		if (getIncreaseLevels(type) == 0) {
			return 0;
		}
		// Both flags set counts for the primary value; total without primary counts for the
		// secondary value; without total, neither counts. For one object, at most one of the two
		// calls is therefore nonzero.
		if (primary) {
			if (!getAffectPrimary() || !getAffectTotal()) {
				return 0;
			}
		} else if (getAffectPrimary() || !getAffectTotal()) {
			return 0;
		}
		// No rounding here: a PD increase of 1 per 5 levels on an object with 12 levels gives 1 *
		// 12 / 5 = 2.4, and 3 levels give 0.6.
		return getIncrease(type) * getLevels() / getIncreaseLevels(type);
	}

	/**
	 * Mental Defense levels given by the object; overridden by powers and characteristics.
	 */
	public int getMdLevels() {
		return 0;
	}

	// The per-characteristic increases, and the levels for those read by name.

	public double getStrIncrease() {
		return strIncrease;
	}

	public double getDexIncrease() {
		return dexIncrease;
	}

	public double getConIncrease() {
		return conIncrease;
	}

	public double getBodyIncrease() {
		return bodyIncrease;
	}

	public double getIntIncrease() {
		return intIncrease;
	}

	public double getEgoIncrease() {
		return egoIncrease;
	}

	public double getPreIncrease() {
		return preIncrease;
	}

	public double getComIncrease() {
		return comIncrease;
	}

	public double getPdIncrease() {
		return pdIncrease;
	}

	/**
	 * The PD and ED steps have getters, which getIncreaseLevels calls for codes 9 and 10.
	 */
	public int getPdIncreaseLevels() {
		return pdIncreaseLevels;
	}

	public double getEdIncrease() {
		return edIncrease;
	}

	public int getEdIncreaseLevels() {
		return edIncreaseLevels;
	}

	public double getSpdIncrease() {
		return spdIncrease;
	}

	public double getRecIncrease() {
		return recIncrease;
	}

	public double getEndIncrease() {
		return endIncrease;
	}

	public double getStunIncrease() {
		return stunIncrease;
	}

	public double getSizeIncrease() {
		return sizeIncrease;
	}

	public double getDefIncrease() {
		return defIncrease;
	}

	public double getRunningIncrease() {
		return runningIncrease;
	}

	public double getSwimmingIncrease() {
		return swimmingIncrease;
	}

	public double getLeapingIncrease() {
		return leapingIncrease;
	}

	public double getCustom1Increase() {
		return custom1Increase;
	}

	public double getCustom2Increase() {
		return custom2Increase;
	}

	public double getCustom3Increase() {
		return custom3Increase;
	}

	public double getCustom4Increase() {
		return custom4Increase;
	}

	public double getCustom5Increase() {
		return custom5Increase;
	}

	public double getCustom6Increase() {
		return custom6Increase;
	}

	public double getCustom7Increase() {
		return custom7Increase;
	}

	public double getCustom8Increase() {
		return custom8Increase;
	}

	public double getCustom9Increase() {
		return custom9Increase;
	}

	public double getCustom10Increase() {
		return custom10Increase;
	}

	public double getOcvIncrease() {
		return ocvIncrease;
	}

	/**
	 * The OCV and DCV steps are likewise read through these getters for codes 30 and 31.
	 */
	public int getOcvIncreaseLevels() {
		return ocvIncreaseLevels;
	}

	public double getDcvIncrease() {
		return dcvIncrease;
	}

	public int getDcvIncreaseLevels() {
		return dcvIncreaseLevels;
	}

	public double getEcvIncrease() {
		return ecvIncrease;
	}

	public int getEcvIncreaseLevels() {
		return ecvIncreaseLevels;
	}

	public double getPerIncrease() {
		return perIncrease;
	}

	public int getPerIncreaseLevels() {
		return perIncreaseLevels;
	}

	public double getMDIncrease() {
		return mdIncrease;
	}

	public int getMDIncreaseLevels() {
		return mdIncreaseLevels;
	}

	public double getHeightIncrease() {
		return heightIncrease;
	}

	public int getHeightIncreaseLevels() {
		return heightIncreaseLevels;
	}

	public double getWidthIncrease() {
		return widthIncrease;
	}

	public int getWidthIncreaseLevels() {
		return widthIncreaseLevels;
	}

	public double getKbIncrease() {
		return kbIncrease;
	}

	public int getKbIncreaseLevels() {
		return kbIncreaseLevels;
	}

	public double getReachIncrease() {
		return reachIncrease;
	}

	public int getReachIncreaseLevels() {
		return reachIncreaseLevels;
	}

	public double getMassMultiplier() {
		return massMultiplier;
	}

	public int getMassMultiplierLevels() {
		return massMultiplierLevels;
	}

	/**
	 * Reads the increases from the template entry. An object affects the total by default.
	 */
	@Override
	protected void init(Element element) {
		// Set before super.init, so if super.init assigns affectsTotal itself, that value stands.
		// affectsPrimary gets no default here and stays false unless something else sets it.
		affectsTotal = true;
		super.init(element);
		// Every amount and step is read again on each call, so a later init fully replaces earlier
		// values; each tag is the upper-cased field name without separators.
		strIncrease = readDouble(element, "STRINCREASE");
		strIncreaseLevels = readInt(element, "STRINCREASELEVELS");
		dexIncrease = readDouble(element, "DEXINCREASE");
		dexIncreaseLevels = readInt(element, "DEXINCREASELEVELS");
		conIncrease = readDouble(element, "CONINCREASE");
		conIncreaseLevels = readInt(element, "CONINCREASELEVELS");
		bodyIncrease = readDouble(element, "BODYINCREASE");
		bodyIncreaseLevels = readInt(element, "BODYINCREASELEVELS");
		intIncrease = readDouble(element, "INTINCREASE");
		intIncreaseLevels = readInt(element, "INTINCREASELEVELS");
		egoIncrease = readDouble(element, "EGOINCREASE");
		egoIncreaseLevels = readInt(element, "EGOINCREASELEVELS");
		preIncrease = readDouble(element, "PREINCREASE");
		preIncreaseLevels = readInt(element, "PREINCREASELEVELS");
		comIncrease = readDouble(element, "COMINCREASE");
		comIncreaseLevels = readInt(element, "COMINCREASELEVELS");
		pdIncrease = readDouble(element, "PDINCREASE");
		pdIncreaseLevels = readInt(element, "PDINCREASELEVELS");
		edIncrease = readDouble(element, "EDINCREASE");
		edIncreaseLevels = readInt(element, "EDINCREASELEVELS");
		spdIncrease = readDouble(element, "SPDINCREASE");
		spdIncreaseLevels = readInt(element, "SPDINCREASELEVELS");
		recIncrease = readDouble(element, "RECINCREASE");
		recIncreaseLevels = readInt(element, "RECINCREASELEVELS");
		endIncrease = readDouble(element, "ENDINCREASE");
		endIncreaseLevels = readInt(element, "ENDINCREASELEVELS");
		stunIncrease = readDouble(element, "STUNINCREASE");
		stunIncreaseLevels = readInt(element, "STUNINCREASELEVELS");
		sizeIncrease = readDouble(element, "SIZEINCREASE");
		sizeIncreaseLevels = readInt(element, "SIZEINCREASELEVELS");
		defIncrease = readDouble(element, "DEFINCREASE");
		defIncreaseLevels = readInt(element, "DEFINCREASELEVELS");
		runningIncrease = readDouble(element, "RUNNINGINCREASE");
		runningIncreaseLevels = readInt(element, "RUNNINGINCREASELEVELS");
		swimmingIncrease = readDouble(element, "SWIMMINGINCREASE");
		swimmingIncreaseLevels = readInt(element, "SWIMMINGINCREASELEVELS");
		leapingIncrease = readDouble(element, "LEAPINGINCREASE");
		leapingIncreaseLevels = readInt(element, "LEAPINGINCREASELEVELS");
		custom1Increase = readDouble(element, "CUSTOM1INCREASE");
		custom1IncreaseLevels = readInt(element, "CUSTOM1INCREASELEVELS");
		custom2Increase = readDouble(element, "CUSTOM2INCREASE");
		custom2IncreaseLevels = readInt(element, "CUSTOM2INCREASELEVELS");
		custom3Increase = readDouble(element, "CUSTOM3INCREASE");
		custom3IncreaseLevels = readInt(element, "CUSTOM3INCREASELEVELS");
		custom4Increase = readDouble(element, "CUSTOM4INCREASE");
		custom4IncreaseLevels = readInt(element, "CUSTOM4INCREASELEVELS");
		custom5Increase = readDouble(element, "CUSTOM5INCREASE");
		custom5IncreaseLevels = readInt(element, "CUSTOM5INCREASELEVELS");
		custom6Increase = readDouble(element, "CUSTOM6INCREASE");
		custom6IncreaseLevels = readInt(element, "CUSTOM6INCREASELEVELS");
		custom7Increase = readDouble(element, "CUSTOM7INCREASE");
		custom7IncreaseLevels = readInt(element, "CUSTOM7INCREASELEVELS");
		custom8Increase = readDouble(element, "CUSTOM8INCREASE");
		custom8IncreaseLevels = readInt(element, "CUSTOM8INCREASELEVELS");
		custom9Increase = readDouble(element, "CUSTOM9INCREASE");
		custom9IncreaseLevels = readInt(element, "CUSTOM9INCREASELEVELS");
		custom10Increase = readDouble(element, "CUSTOM10INCREASE");
		custom10IncreaseLevels = readInt(element, "CUSTOM10INCREASELEVELS");
		ocvIncrease = readDouble(element, "OCVINCREASE");
		ocvIncreaseLevels = readInt(element, "OCVINCREASELEVELS");
		dcvIncrease = readDouble(element, "DCVINCREASE");
		dcvIncreaseLevels = readInt(element, "DCVINCREASELEVELS");
		// ECV, PER, MD, height, width, KB, reach and mass are read like the rest, though
		// getIncrease and getIncreaseLevels have no code for them.
		ecvIncrease = readDouble(element, "ECVINCREASE");
		ecvIncreaseLevels = readInt(element, "ECVINCREASELEVELS");
		perIncrease = readDouble(element, "PERINCREASE");
		perIncreaseLevels = readInt(element, "PERINCREASELEVELS");
		mdIncrease = readDouble(element, "MDINCREASE");
		mdIncreaseLevels = readInt(element, "MDINCREASELEVELS");
		heightIncrease = readDouble(element, "HEIGHTINCREASE");
		heightIncreaseLevels = readInt(element, "HEIGHTINCREASELEVELS");
		widthIncrease = readDouble(element, "WIDTHINCREASE");
		widthIncreaseLevels = readInt(element, "WIDTHINCREASELEVELS");
		kbIncrease = readDouble(element, "KBINCREASE");
		kbIncreaseLevels = readInt(element, "KBINCREASELEVELS");
		reachIncrease = readDouble(element, "REACHINCREASE");
		reachIncreaseLevels = readInt(element, "REACHINCREASELEVELS");
		massMultiplier = readDouble(element, "MASSMULTIPLIER");
		massMultiplierLevels = readInt(element, "MASSMULTIPLIERLEVELS");
	}

	/** A missing or unparseable value reads as 0. */
	private static double readDouble(Element element, String tag) {
		// Double.parseDouble accepts surrounding spaces, so " 1.5 " reads as 1.5; any exception,
		// including one from a null value, gives 0.
		try {
			return Double.parseDouble(XMLUtility.getValue(element, tag));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A missing or unparseable value reads as 0. */
	private static int readInt(Element element, String tag) {
		// Unlike readDouble, Integer.parseInt accepts no spaces or decimals, so " 5" or "5.0" in a
		// LEVELS tag reads as 0, and getIncreaseValue then gives 0 for that characteristic.
		try {
			return Integer.parseInt(XMLUtility.getValue(element, tag));
		} catch (Exception e) {
			return 0;
		}
	}
}
