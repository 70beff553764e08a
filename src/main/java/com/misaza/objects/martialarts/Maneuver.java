/*
 * Models a martial arts maneuver read from an XML element, then prices it, works out its END use
 * and renders its text. init fills the fields from the element's attributes, and the constructor
 * then reads the effect text to set the BODY, knockback and killing flags. getEffectiveActiveCost
 * adds STR and extra damage-class levels to the stored active cost; getRealCostPreList and
 * getActiveCostForEND apply limitations and advantages to it, and getEndUsage divides the result
 * into END. These cost methods briefly overwrite the shared baseCost field and restore it before
 * returning. The DC helpers turn damage classes into dice text, which getEffect and
 * getColumn2Output substitute into bracketed placeholders; getSaveXML and restoreFromSave write
 * and read the same attributes.
 */
package com.misaza.objects.martialarts;

import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.powers.Automaton;
import com.misaza.ui.dialog.CustomManeuverDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ManeuverDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.jdom.Element;

public class Maneuver
extends GenericObject {

	/**
	 * Selector values for damageType; getDamageString picks which DC text to show from them, and
	 * NONE or any other value yields an empty string.
	 */
	public static final int NONE = 0;
	public static final int STR = 1;
	public static final int NORMAL = 2;
	public static final int KILLING = 3;
	public static final int NND = 4;
	public static final int FLASH = 5;
	
	private int damageType = NONE;
	
	public int getDamageType() {
		return damageType;
	}

	public void setDamageType(int damageType) {
		this.damageType = damageType;
	}

	/**
	 * The active cost shown for a maneuver is its real cost before list pricing, so limitations
	 * already lower it.
	 */
	@Override
	public double getActiveCost() {
		return getRealCostPreList();
	}

	/**
	 * Returns only the extra points that positive modifiers add, measured against the effective
	 * active cost, for use as the END base. A modifier whose XMLID matches except is left out, so
	 * getEndUsage can price END without the modifier that alters END itself. baseCost is set to
	 * the effective cost during the work and put back at the end, so callers see it unchanged.
	 */
	private double getActiveCostForEND(GenericObject except) {
		double result = 0;
		double oldcost = getBaseCost();
		baseCost = getEffectiveActiveCost();
		if (baseCost > 0) {
			double baseEffect = getTotalCost();
			double advantage = 0;
			boolean doRound = false;
			for (Modifier mod : getAssignedModifiers()) {
				// Skipping by XMLID drops every modifier sharing the excluded one's ID, not only
				// that instance.
				if (except != null && mod.getXMLID().equals(except.getXMLID())) {
					continue;
				}
				if (mod.getTotalValue() > 0) {
					advantage += mod.getTotalValue();
					doRound = true;
				}
			}
			
			// A maneuver that is not in a list directly borrows the list of its main power, so
			// list-wide advantages still count.
			List parent = getParentList();
			if (parent == null && getMainPower() != null) {
				parent = getMainPower().getParentList();
			}
			if (parent != null) {
				for (Modifier mod : parent.getAssignedModifiers()) {
					if (except != null && mod.getXMLID().equals(except.getXMLID())) {
						continue;
					}
					// VPP-typed modifiers and CHARGES on a Multipower belong to the list as a
					// whole and do not raise this slot's END.
					if (mod.getTypes().contains("VPP")) {
						continue;
					}
					if (mod.getXMLID().equals("CHARGES") && parent instanceof Multipower) {
						continue;
					}
					if (mod.getTotalValue() > 0) {
						// A parent advantage counts only when this maneuver has no modifier with
						// the same ID, so the same advantage is not added twice; the generic and
						// custom IDs may repeat and always count.
						if (com.misaza.objects.GenericObject.findObjectByID(assignedModifiers, mod.getXMLID()) == null 
							|| mod.getXMLID().equals("GENERIC_OBJECT")
							|| mod.getXMLID().equals("CUSTOM_MODIFIER")
							|| mod.getXMLID().equals("MODIFIER")) {
							// Advantages on a Multipower or Elemental Control are passed over
							// here, so for those lists only the maneuver's own advantages raise
							// END.
							if (parent instanceof Multipower) {
								continue;
							} else if (parent instanceof ElementalControl) {
								continue;
							}
							advantage += mod.getTotalValue();
							doRound = true;
						}
					}
				}
			}
			
			// Advantages stack additively: a total effect of 10 with +1/4 and +1/2 gives 10 × 1.75
			// = 17.5 before rounding.
			double updateCost = baseEffect * (1.0 + advantage);
			
			if (doRound) {
				updateCost = Rounder.roundHalfDown(updateCost);
			}
			
			result += updateCost - baseCost;
		}
		
		baseCost = oldcost;
		return result;
	}
	
	@Override
	public double getRealCostPreList() {
		// oldcost keeps the plain base cost. baseCost is swapped to the effective cost so that the
		// super call below prices the STR and DC bonuses, and it is restored before the multiplier
		// step.
		double oldcost = getBaseCost();
		double result = oldcost;
		baseCost = getEffectiveActiveCost();
		if (baseCost > 0) {
			double advantage = 0;
			// The part of the active cost above the effective cost, not counting Reduced END, is
			// added on top of the plain base cost; it is never allowed to fall below the base
			// cost.
			double baseEffect = oldcost + (super.getActiveCost("REDUCEDEND") - baseCost);
			
			if (baseEffect < oldcost) {
				baseEffect = oldcost;
			}
			
			boolean doRound = false;
			// The clone lets the parent list's modifiers be searched together with the maneuver's
			// own without changing the assigned list.
			ArrayList<Modifier> totaled = (ArrayList<Modifier>) getAssignedModifiers().clone();
			if (getParentList() != null) {
				totaled.addAll(getParentList().getAssignedModifiers());
			}
		
			boolean adjust = false;
			if (com.misaza.objects.GenericObject.findObjectByID(totaled, "REDUCEDEND") != null) {
				adjust = true;
			}
			
			// Only Reduced END's advantage is applied to the extra cost here. With a base of 5, an
			// effect of 9 and +1/4, the extra 4 becomes 5, adding 1 for an effect of 10.
			if (adjust) {
				advantage = ((Modifier) com.misaza.objects.GenericObject.findObjectByID(totaled, "REDUCEDEND")).getTotalValue();
				baseEffect = (int)Rounder.roundHalfDown((baseEffect - oldcost)*(1+advantage) - (baseEffect - oldcost)) + baseEffect;
			}
			
			advantage = 0;
			
			// The remaining loops add up only limitations (negative values); the sum is made
			// positive and divides the cost.
			for (Modifier mod : assignedModifiers) {
				if (mod.getTotalValue() < 0) {
					advantage += mod.getTotalValue();
					doRound = true;
				}
			}
			
			List parent = getParentList();
			if (parent == null && getMainPower() != null) {
				parent = getMainPower().getParentList();
			}
			if (parent != null) {
				// Parent limitations follow the same rules as parent advantages in
				// getActiveCostForEND, apart from the Multipower and Elemental Control skip.
				for (Modifier mod : parent.getAssignedModifiers()) {
					if (mod.getTypes().contains("VPP")) {
						continue;
					}
					// Here the Multipower test looks at the direct parent list, not at the list
					// borrowed from the main power.
					if (mod.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower) {
						continue;
					}
					
					if (mod.getTotalValue() < 0) {
						if (com.misaza.objects.GenericObject.findObjectByID(assignedModifiers, mod.getXMLID()) == null 
							|| mod.getXMLID().equals("GENERIC_OBJECT")
							|| mod.getXMLID().equals("CUSTOM_MODIFIER")
							|| mod.getXMLID().equals("MODIFIER")) {
							advantage += mod.getTotalValue();
							doRound = true;
						}
					}
				}
			}

			advantage = Math.abs(advantage);
	
			// Limitations divide: an effect of 12 with a total of -1/2 gives 12 / 1.5 = 8.
			baseEffect = baseEffect/(1+advantage);
			
			if (doRound) {
				baseEffect = Rounder.roundHalfDown(baseEffect);
			}
			
			//There is a minimum cost of 1
			if (baseEffect < 1) {
				baseEffect = 1;
			}
			result = baseEffect;
		}
		baseCost = oldcost;
		
		// The maneuver's own multiplier wins; the parent list's is used only when the own one is
		// 1. Neither applies unless the active hero's rules allow multipliers.
		if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getMultiplier() != 1) {
			result = Rounder.roundHalfDown(result * getMultiplier());
		} else if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getParentList() != null && getParentList().getMultiplier() != 1) {
			result = Rounder.roundHalfDown(result * getParentList().getMultiplier());
		}
		
		// Each doubling of quantity adds 5 points: the loop halves the quantity until it reaches 1
		// or below, so 2 adds 5, 3 and 4 add 10, and 5 adds 15.
		if (getQuantity() > 1) {
			int quantCost = 0;
			double value = getQuantity();
			while (value > 1) {
				quantCost++;
				value = value/2;
			}
			
			result += quantCost*5;
		}
		
		return result;
	}
	
	@Override
	public String getXMLID() {
		return "MANEUVER";
	}
	
	/**
	 * Custom maneuvers get CustomManeuverDialog and show the full maneuver effect in column 2.
	 */
	private boolean custom = false;
	/**
	 * OCV and DCV are display strings such as "+2", "-1" or "--"; getOCVValue and getDCVValue
	 * parse them into numbers.
	 */
	private String OCV;
	private String DCV;
	private String phase;
	private String effect;
	private String weaponEffect;
	/**
	 * Range modifier read from RANGE; setRanged also changes the category from its sign.
	 */
	private int ranged;
	private String category;
	private boolean useWeapon;
	/**
	 * Base damage classes from the DC attribute, before extra damage-class levels and STR are
	 * added.
	 */
	private int dcs;
	private boolean addSTR;
	/**
	 * Active points before STR and extra damage classes; a value above 0 also permits other
	 * modifiers.
	 */
	private int activeCost;
	/**
	 * STR cap for cost and DC; 0 or less means no cap.
	 */
	private int maxSTR;
	/**
	 * Multiplies the STR cost contribution; init keeps it at 1 or more.
	 */
	private int STRMultiplier;
	
	/**
	 * Relies on init having already filled effect from the element; the flags below are then set
	 * from the placeholders in the effect text.
	 */
	public Maneuver(Element e) {
		super(e);
		
		target = "DCV";
		doesBODY = true;
		
		//NND and Flash maneuvers do no BODY damage
		if (effect.indexOf("NNDDC") >= 0) {
			doesBODY = false;
		}
		if (effect.indexOf("FLASHDC") >= 0) {
			doesBODY = false;
		}
		
		if (effect.indexOf("FLASHDC") >= 0) {
			doesKnockback = false;
		}
		
		killing = false;
		if (effect.indexOf("KILLINGDC") >= 0) {
			killing = true;
		}
		
		visible = true;
		usesEND = true;
	}
	
	/**
	 * Adds to activeCost the cost of characteristic 1's secondary value and 5 points per matching
	 * extra damage-class level. For example, an active cost of 4, a value of 20 at a level cost of
	 * 1 per 1, and a multiplier of 1 give 24; one EXTRADC level on a hand-to-hand maneuver makes
	 * it 29. The result is never below 1.
	 */
	public double getEffectiveActiveCost() {
		double result = activeCost;
		
		if (addSTR) {
			Characteristic c = HeroDesigner.getInstance().getActiveHero().getCharacteristic(1);
			if (c != null) {
				double value = c.getSecondaryValue();
				if (maxSTR > 0 && value > maxSTR) {
					value = maxSTR;
				}
				result += value*c.getLevelCost()/c.getLevelValue() * STRMultiplier;
			}
		}
		
		if (doesDamage()) {
			// Any category whose trimmed text starts with "HAND", in any case, takes EXTRADC
			// levels; every other category takes RANGEDDC levels.
			boolean hth = getCategory().trim().toUpperCase().startsWith("HAND");

			for (GenericObject mod : HeroDesigner.getActiveHero().getManeuvers()) {
				if (hth && mod.getXMLID().equals("EXTRADC")) {
					result += (5 * mod.getLevels());
				} else if (!hth && mod.getXMLID().equals("RANGEDDC")) {
					result += (5 * mod.getLevels());
				}
			}
		}
		
        if (result < 1) {
        	result = 1;
        }
		
		return result;
	}
	
	public void setManeuverActiveCost(int num) {
		activeCost = num;
	}
	
	public int getManeuverActiveCost() {
		return activeCost;
	}
	
	/**
	 * Formats a value as a signed whole number plus the nearest quarter. 2.5 gives "+2 1/2", 0.75
	 * gives "+3/4" and 1.9 rounds up to "+2". Values that are not 0 but are very small still show
	 * as "1/4".
	 */
	public static String getFraction(double value) {
		String result = "";
		if (value == 0) {
			return "+0";
		} else if (value < 0) {
			result += "-";
		} else {
			result += "+";
		}
		
		value = Math.abs(value);
		
		// Exactly 1 does not take this branch; it falls through and becomes "+1" through the
		// nearest-to-1 case.
		if (value > 1) {
			result += (int)Rounder.roundDown(value);
			value -= Rounder.roundDown(value);
		}
		
		if (value == 0) {
			return result;
		}
		
		String fracName = "";
		double minAmount = 1;
		// Strict comparisons keep the smaller fraction on a tie: 0.375 gives "1/4" and 0.875 gives
		// "3/4".
		if (Math.abs(.25 - value) < minAmount) {
			minAmount = Math.abs(.25 - value); 
			fracName = "1/4";
		}
		if (Math.abs(.5 - value) < minAmount) {
			minAmount = Math.abs(.5 - value); 
			fracName = "1/2";
		}
		if (Math.abs(.75 - value) < minAmount) {
			minAmount = Math.abs(.75 - value); 
			fracName = "3/4";
		}
		// Nearest to a whole step: the whole part after the sign is parsed and raised by one, or 1
		// is appended when there is none yet.
		if (Math.abs(1 - value) < minAmount) {
			fracName = "";
			if (result.length() > 1) {
				int temp = Integer.parseInt(result.substring(1, result.length()));
				result = result.substring(0, 1) + (temp + 1);
			} else {
				result += (1);
			}
		}
		
		if (result.length() > 1) {
			result += " ";
		}
		
		result += fracName;

		return result.trim();
	}
	
	/**
	 * Whatever value is passed, the cost range is set to 1 to 5.
	 */
	public void setCustom(boolean value) {
		custom = value;
		super.minimumCost = 1; 
		super.minSet = true;
		super.maxSet = true;
		super.maxCost = 5;
	}
	
	/**
	 * A leading "+" is removed before parsing; non-numeric text such as "--" yields 0.
	 */
	public int getOCVValue() {
		String value = OCV.trim();
		if (value.startsWith("+")) {
			value = value.substring(1);
		}
		
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public int getDCVValue() {
		String value = DCV.trim();
		if (value.startsWith("+")) {
			value = value.substring(1);
		}
		
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	@Override
	protected void init(Element e) {
		display = "???";
		alias = "???";
		baseCost = 3;
		levelCost = 0;
		levelValue = 0;
		
		minimumCost = 3;
		minimumLevel = 0;
		
		OCV = "--";
		DCV = "--";
		phase = "1/2";
		effect = "";
		weaponEffect = "";
		ranged = 0;
		category = "Hand To Hand";
		dcs = 0;
		useWeapon = false;
		
		super.init(e);
		
		if (types == null) {
			types = new ArrayList<String>();
		}
		// Every maneuver is tagged as an attack, on top of any types read by the superclass.
		types.add("ATTACK");
		
		int temp = 0;
		String value = XMLUtility.getValue(e, "OCV");
		if (value != null && value.trim().length() > 0) {
			// A numeric value of 0 or more gets a "+" prefix, so "2" is stored as "+2"; negative
			// and non-numeric text is stored as given.
			try {
				OCV = value;
				temp = Integer.parseInt(value);
				if (temp >= 0) {
					OCV = "+" + OCV;
				}
			} catch (NumberFormatException ex) {
				//DO NOTHING - Keep the value as given
			}
		}
		
		value = XMLUtility.getValue(e, "CUSTOM");
		if (value != null && value.trim().toUpperCase().startsWith("Y")) {
			custom = true;
		} else {
			custom = false;
		}
		
		value = XMLUtility.getValue(e, "ALLOWSOTHERADDERS");
		if (value != null && value.trim().toUpperCase().startsWith("Y")) {
			allowsOtherAdders = true;
		} else {
			allowsOtherAdders = false;
		}
		
		value = XMLUtility.getValue(e, "DCV");
		if (value != null && value.trim().length() > 0) {
			try {
				DCV = value;
				temp = Integer.parseInt(value);
				if (temp >= 0) {
					DCV = "+" + DCV;
				}
			} catch (NumberFormatException ex) {
				//DO NOTHING - Keep the value as given
			}
		}

		value = XMLUtility.getValue(e, "RANGE");
		if (value != null && value.trim().length() > 0) {
			try {
				temp = Integer.parseInt(value);
				ranged = temp;
			} catch (Exception ex) {
				//DO NOTHING - Use the Table Value
			}
		}
		
		value = XMLUtility.getValue(e, "ACTIVECOST");
		if (value != null && value.trim().length() > 0) {
			try {
				activeCost = Integer.parseInt(value);
			} catch (Exception ex) {
				//DO NOTHING - Use the Table Value
			}
		}

		value = XMLUtility.getValue(e, "MAXSTR");
		if (value != null && value.trim().length() > 0) {
			try {
				maxSTR = Integer.parseInt(value);
			} catch (Exception ex) {
				//DO NOTHING - Use the Table Value
			}
		}

		// A missing, unparsable or below-1 STRMULT all end up as 1.
		value = XMLUtility.getValue(e, "STRMULT");
		if (value != null && value.trim().length() > 0) {
			try {
				STRMultiplier = Integer.parseInt(value);
			} catch (Exception ex) {
				STRMultiplier = 1;
			}
		} else {
			STRMultiplier = 1;
		}
		if (STRMultiplier < 1) {
			STRMultiplier = 1;
		}

		
		value = XMLUtility.getValue(e, "ADDSTR");
		if (value != null && value.trim().toUpperCase().startsWith("Y")) {
			addSTR = true;
		} else {
			addSTR = false;
		}
		
		value = XMLUtility.getValue(e, "DC");
		if (value != null && value.trim().length() > 0) {
			try {
				dcs = Integer.parseInt(value);
			} catch (Exception ex) {
				//DO NOTHING - Use the Table Value
			}
		}
		
		value = XMLUtility.getValue(e, "CATEGORY");
		if (value != null && value.trim().length() > 0) {
			category = value;
		}
		
		value = XMLUtility.getValue(e, "PHASE");
		if (value != null && value.trim().length() > 0) {
			phase = value;
		}
		
		value = XMLUtility.getValue(e, "EFFECT");
		if (value != null && value.trim().length() > 0) {
			effect = value;
		}
		
		value = XMLUtility.getValue(e, "WEAPONEFFECT");
		if (value != null && value.trim().length() > 0) {
			weaponEffect = value;
		}

	}
	
	@Override
	public int compareTo(Object other) {
		if (other instanceof Maneuver) {
			Maneuver temp = (Maneuver)other;
			
			if (getCategory().equals(temp.getCategory())) {
				return this.getDisplay().compareTo(temp.getDisplay());
			} else {
				return this.getCategory().compareTo(temp.getCategory());
			}
		} else {
			return this.toString().compareTo(other.toString());
		}
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String text) {
		category = text;
	}
	
	public void setDCV(String temp) {
		DCV = temp;
	}
	
	public String getDCV() {
		return DCV;
	}
	
	//Replaces every occurrence of sought, normalising the spaces around it
	String replace(String base, String sought, String replacement) {
		while (base.indexOf(sought) >= 0) {
			if (base.indexOf(sought) == 0) {
				base = replacement.trim() + " " + base.substring(sought.length(), base.length()).trim();
			} else {
				if (replacement.trim().length() == 0) {
					replacement = " ";
				}
				String part1 = base.substring(0, base.indexOf(sought));
				String part2 = base.substring(base.indexOf(sought) + sought.length(), base.length());
				base = part1.trim() + " " + replacement.trim() + " " + part2.trim();
			}
		}
		
		return base.trim();
	}
	
	/**
	 * primary chooses the STR primary or secondary value; each 5 STR adds 1 DC. With cap set, the
	 * total is held to twice the no-STR DCs and the STR part to maxSTR/5. For example, 4 DCs and
	 * 30 STR give 10, capped to 8, then to 7 when maxSTR is 15.
	 */
	public double getTotalDC(boolean primary, boolean cap) {
		double result = getTotalDCNoSTR();
		
		double nostr = result;
		if (addSTR) { 
			Characteristic c = com.misaza.HeroDesigner.getInstance().getActiveHero().getCharacteristic(1);
			if (c != null) {
				if (primary) {
					if (c.getPrimaryValue() > 0) {
						result += c.getPrimaryValue()/5;
					}
				} else {
					if (c.getSecondaryValue() > 0) {
						result += c.getSecondaryValue()/5;
					}
				}
			}
		}
		
		if (cap && result > 2*nostr) {
			result = 2*nostr;
		}
		
		if (cap && maxSTR > 0 && result - nostr > maxSTR/5.0) {
			result = nostr + maxSTR/5.0;
		}
		
		return result;
	}
	
	/**
	 * A category equal to "RANGED", in any case, adds RangedDamageClasses levels; every other
	 * category adds ExtraDamageClasses levels. This is a different test from the "HAND" prefix
	 * used for cost.
	 */
	public int getTotalDCNoSTR() {
		int result = dcs;
		boolean addHTHScale = true;
		
		if (getCategory().equalsIgnoreCase("RANGED")) {
			addHTHScale = false;
		}
		
		if (HeroDesigner.getActiveHero() != null) {
			for (GenericObject obj : HeroDesigner.getActiveHero().getManeuvers()) {
				if (obj instanceof ExtraDamageClasses && addHTHScale) {
					result += obj.getLevels();
				} else if (obj instanceof RangedDamageClasses && !addHTHScale) {
					result += obj.getLevels();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Uncapped dice text: whole dice, " 1/2" when the fraction is at least 0.5, then "d6". A
	 * second figure after " / " appears when the primary and secondary STR values give different
	 * totals. The result is empty when both totals are below 0.5.
	 */
	public String getNormalDC() {
		double dc = getTotalDC(true, false);
		double dc2 = getTotalDC(false, false);
		
		if (dc < .5 && dc2 < .5) {
			return "";
		}
		
		String result = " " + (Rounder.roundDown(dc)) + "";
		
		if (dc - Rounder.roundDown(dc)  >= .5) {
			result += " 1/2";
		}
		result += "d6";
		
		if (dc != dc2) {
			result += " / ";
			result += (Rounder.roundDown(dc2)) + "";
			
			if (dc2 - Rounder.roundDown(dc2)  >= .5) {
				result += " 1/2";
			}
			result += "d6";
		}
		
		return result;
	}
	
	/**
	 * Only the maneuver's own DCs are shown, as " +N DC "; a negative count shows its own minus
	 * sign.
	 */
	public String getWeaponDC() {
		int dc = getTotalDCNoSTR();

		if (dc == 0) {
			return "";
		}
		
		String result = " ";
		
		if (dc > 0) {
			result += "+";
		}
		
		result += (dc) + " DC ";
		
		return result;
	}
	
	public String getFlashDC() {
		double dc = getTotalDC(true, false);
		double dc2 = getTotalDC(false, false);
		
		if (dc < .5 && dc2 < .5) {
			return "";
		}
		
		String result = " Flash " + (Rounder.roundDown(dc)) + "";
		
		if (dc - Rounder.roundDown(dc)  >= .5) {
			result += " 1/2";
		}
		result += "d6";
		
		if (dc != dc2) {
			result += " / ";
			result += (Rounder.roundDown(dc2)) + "";
			
			if (dc2 - Rounder.roundDown(dc2)  >= .5) {
				result += " 1/2";
			}
			result += "d6";
		}
		
		return result;
	}
	
	/**
	 * NND dice come from the capped DC halved. A capped 7 DC gives 3.5, formatted "+3 1/2" and
	 * shown as "3 1/2d6 NND" with the sign cut off; 1 DC gives "1/2d6 NND".
	 */
	public String getNNDDC() {
		double dc = getTotalDC(true, true);
		double dc2 = getTotalDC(false, true);
		
		if (dc < .5 && dc2 < .5) {
			return "";
		}
		
		dc = dc/2.0;
		dc2 = dc2/2.0;
		
		String result = " ";
		
		String temp = Maneuver.getFraction(dc);
		result += temp.substring(1, temp.length()) + "d6 NND";
		
		if (dc != dc2) {
			temp = Maneuver.getFraction(dc2);
			result += " / " + temp.substring(1, temp.length()) + "d6 NND";
		}
		
		return result;
	}
	
	/**
	 * Each DC is shown as 5 STR, formatted as a whole number with the default locale's grouping.
	 */
	public String getSTRDC() {
		double dc = getTotalDC(true, false);
		double dc2 = getTotalDC(false, false);
		
		if (dc < .5 && dc2 < .5) {
			return "";
		}
		
		String result = " " + (NumberFormat.getIntegerInstance().format(dc*5)) + " STR ";
		
		if (dc != dc2) {
			result += " / " + (NumberFormat.getIntegerInstance().format(dc2*5)) + " STR ";
		}
		
		return result;
	}
	
	/**
	 * For 6E templates the uncapped DC is used directly. Otherwise the no-STR DCs are halved and
	 * STR may add at most that same half: 6 no-STR DCs with a capped 10 give 3 + 3 = 6.
	 */
	public String getKillingDC() {
		double dcnostr = getTotalDCNoSTR();
		double dc = getTotalDC(true, true);
		double dc2 = getTotalDC(false, true);
		
		double STR = 2;
		if (HeroDesigner.getActiveTemplate().is6E()) {
			STR = 1;
		}
		
		if (HeroDesigner.getActiveTemplate().is6E()) {
			dc = getTotalDC(true, false);
			dc2 = getTotalDC(false, false);
		} else {
			dc = (dcnostr/STR) + (((dc - dcnostr) >= dcnostr/STR) ? dcnostr/STR : (dc - dcnostr));
			dc2 = (dcnostr/STR) + (((dc2 - dcnostr) >= dcnostr/STR) ? dcnostr/STR : (dc2 - dcnostr));
		}
		
		if (dc < .5 && dc2 < .5) {
			return "";
		}
		
		String result = "";
		
		// Every 3 DCs make a die. A remainder of 1 adds "+1" and 2 adds a half die, so 6 shows
		// "2d6", 7 "2d6 +1" and 8 "2 1/2d6". The remainder is truncated, so 7.5 counts as 1.
		int temp = (int)Rounder.roundDown((dc/3));
		int rem = ((int)(dc % 3));
		String temp2 = "" + temp;
		if (rem == 1) {
			temp2 += "d6 +1";
		} else if (rem == 2) {
			temp2 += " 1/2d6";
		} else {
			temp2 += "d6";
		}
		
		result += " HKA " + temp2;
		
		if (dc != dc2) {
			temp = (int)Rounder.roundDown((dc2/3));
			rem = ((int)(dc2 % 3));
			temp2 = "" + temp;
			if (rem == 1) {
				temp2 += "d6 +1";
			} else if (rem == 2) {
				temp2 += " 1/2d6";
			} else {
				temp2 += "d6";
			}
			
			result += " / HKA " + temp2;
		}
		
		return result;
	}
	
	/**
	 * Weapon killing DCs are the own DCs divided by 2, or by 1 for 6E, rounded down; a result of 0
	 * shows nothing.
	 */
	public String getWeaponKillingDC() {
		int dc = getTotalDCNoSTR();
		
		double STR = 2;
		if (HeroDesigner.getActiveTemplate().is6E()) {
			STR = 1;
		}
		
		int temp = (int)Rounder.roundDown((dc/STR));
		if (temp == 0) {
			return "";
		}
		
		String result = "";
		
		result += " HKA " + temp + " DC ";
		
		return result;
	}
	
	/**
	 * Placeholders are replaced in a fixed order, and the modifier text is appended after the
	 * substitution.
	 */
	public String getEffect() {
		String result = effect;
		result = replace(result, "[NORMALDC]", getNormalDC());
		result = replace(result, "[WEAPONDC]", getWeaponDC());
		result = replace(result, "[FLASHDC]", getFlashDC());
		result = replace(result, "[NNDDC]", getNNDDC());
		result = replace(result, "[STRDC]", getSTRDC());
		result = replace(result, "[KILLINGDC]", getKillingDC());
		result = replace(result, "[WEAPONKILLINGDC]", getWeaponKillingDC());
		result += getModifierString();
		return result;
	}
	
	/**
	 * A weapon maneuver always shows the weapon DC text; otherwise damageType chooses the text.
	 */
	public String getDamageString() {
		String result = "";
		if (useWeapon()) {
			result = "Weapon " + getWeaponDC();
			return result.trim();
		}
		
		switch (getDamageType()) {
		case STR:
			result = getSTRDC();
			break;
		case NORMAL:
			result = getNormalDC();
			break;
		case KILLING:
			result = getKillingDC();
			break;
		case NND:
			result = getNNDDC();
			break;
		case FLASH:
			result = getFlashDC();
			break;
		}
		
		return result;
	}
	
	public void setOCV(String value) {
		OCV = value;
	}
	
	public String getOCV() {
		return OCV;
	}
	
	public String getPhase() {
		return phase;
	}
	
	public void setPhase(String value) {
		phase = value;
	}
	
	public String getWeaponEffect() {
		String result = weaponEffect;
		result = replace(result, "[NORMALDC]", getNormalDC());
		result = replace(result, "[WEAPONDC]", getWeaponDC());
		result = replace(result, "[FLASHDC]", getFlashDC());
		result = replace(result, "[NNDDC]", getNNDDC());
		result = replace(result, "[STRDC]", getSTRDC());
		result = replace(result, "[KILLINGDC]", getKillingDC());
		result = replace(result, "[WEAPONKILLINGDC]", getWeaponKillingDC());
		result += getModifierString();
		return result;
	}
	
	public int getRanged() {
		return ranged;
	}
	
	/**
	 * The category follows the sign of the range: 0 or more gives "Ranged", anything else "Hand to
	 * Hand".
	 */
	public void setRanged(int value) {
		ranged = value;
		
		if (ranged >= 0) {
			category = "Ranged";
		} else {
			category = "Hand to Hand";
		}
	}
	
	public void setUseWeapon(boolean value) {
		useWeapon = value;
	}
	
	public boolean useWeapon() {
		return useWeapon;
	}
	
	/**
	 * Setting the effect also overwrites the weapon effect, so a separate weapon text must be set
	 * after this call.
	 */
	public void setEffect(String text) {
		effect = text;
		
		weaponEffect = effect;
	}
	
	@Override
	public String getColumn3Output() {
		if (getEndUsage() == 0) {
			return null;
		}
		
		return "" + getEndUsage();
	}
		
	public boolean isCustom() {
		return custom;
	}
	
	/**
	 * When the effect holds a "[DAMAGE]" placeholder the damage text goes there; otherwise it is
	 * put in front, followed by ", ". The replacement goes through replaceAll, so the damage text
	 * is read as a regex replacement string.
	 */
	public String getManeuverEffect() {
		String result = "";
		String manEffect = "";
		
		if (useWeapon()) {
			manEffect += getWeaponEffect();
		} else {
			manEffect += getEffect();
		}
		
		if (manEffect.indexOf("[DAMAGE]") >= 0) {
			result += manEffect.replaceAll("\\[DAMAGE\\]", getDamageString());
		} else {
			String dam = getDamageString();
			if (dam != null && dam.trim().length() > 0) {
				result += dam + ", ";
			}
			result += manEffect;
		}

		
		return result;
	}
	
	@Override
	public String getColumn2Output() {
		String result = "";
		
		result += getAlias();
		result += ":  ";
		
		result += getPhase() + " Phase, ";
		result += getOCV() + " OCV, ";
		result += getDCV() + " DCV, ";
		
		if (getCategory().equalsIgnoreCase("Ranged")) {
			result += "Range ";
			if (getRanged() >= 0) {
				result += "+";
			} else {
				result += "-";
			}
			result += getRanged() + ", ";
		}
		
		if (custom) {
			result += getManeuverEffect();
		} else if (this.useWeapon()) {
			result += getWeaponEffect();
		} else {
			result += getEffect();
		}
		
		// The END source note is added only when the maneuver costs END, the hero has an Endurance
		// Reserve, the maneuver has no ENDRESERVEOREND modifier and the useWG preference is off.
		if (getEndUsage() > 0 && com.misaza.objects.GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && com.misaza.objects.GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null) {
			if (!HeroDesigner.getInstance().getPrefs().useWG()) {
				if (getUseENDReserve()) {
					result += " (uses END Reserve)";
				} else {
					result += " (uses Personal END)";
				}
			} 
		}
		
		return result;
	}
	
	public int getDC() {
		return dcs;
	}
	
	public void setDC(int value) {
		dcs = value;
	}

	@Override
	public Element getSaveXML() {
		Element result = getGeneralSaveXML();

		result.setName("MANEUVER");

		if (custom) {
			result.setAttribute("CUSTOM", "Yes");
		}
		result.setAttribute("CATEGORY", getCategory());
		result.setAttribute("DISPLAY", "" + display);
		
		result.setAttribute("OCV", "" + getOCV());
		result.setAttribute("DCV", "" + getDCV());
		result.setAttribute("DC", "" + getDC());
		result.setAttribute("PHASE", getPhase());
		
		result.setAttribute("EFFECT", effect);
		result.setAttribute("ADDSTR", addSTR?"Yes":"No");
		result.setAttribute("ACTIVECOST", "" + activeCost);
		result.setAttribute("DAMAGETYPE", "" + damageType);
		result.setAttribute("MAXSTR", "" + maxSTR);
		result.setAttribute("STRMULT", "" + STRMultiplier);
		
		result.setAttribute("USEWEAPON", useWeapon?"Yes":"No");
		if (getWeaponEffect() != null && getWeaponEffect().trim().length() > 0) {
			result.setAttribute("WEAPONEFFECT", weaponEffect);
		}
		
		if (getCategory() != null && getCategory().equalsIgnoreCase("Ranged")) {
			result.setAttribute("RANGE", "" + getRanged());
		}
		return result;
	}
	
	@Override
	public void restoreFromSave(Element e) {
		super.restoreFromSave(e);
		
		String value = XMLUtility.getValue(e, "CATEGORY");
		if (value != null && value.trim().length() > 0) {
			category = value;
		}
		
		value = XMLUtility.getValue(e, "OCV");
		if (value != null && value.trim().length() > 0) {
			OCV = value;
		}
		
		value = XMLUtility.getValue(e, "DCV");
		if (value != null && value.trim().length() > 0) {
			DCV = value;
		}
	
		value = XMLUtility.getValue(e, "DAMAGETYPE");
		if (value != null && value.trim().length() > 0) {
			try {
				damageType = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				//DO NOTHING
			}
		}
	
		value = XMLUtility.getValue(e, "RANGE");
		if (value != null && value.trim().length() > 0) {
			try {
				ranged = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				//DO NOTHING
			}
		}
		
		value = XMLUtility.getValue(e, "DC");
		if (value != null && value.trim().length() > 0) {
			try {
				dcs = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				//DO NOTHING
			}
		}
		
		value = XMLUtility.getValue(e, "PHASE");
		if (value != null && value.trim().length() > 0) {
			phase = value;
		}
		
		value = XMLUtility.getValue(e, "EFFECT");
		if (value != null && value.trim().length() > 0) {
			effect = value;
		}
		// Removes the four characters "STR " in front of "[NORMALDC]", so "STR [NORMALDC] Strike"
		// becomes "[NORMALDC] Strike".
		if (effect.indexOf("STR [NORMALDC]") >= 0) {
			effect = effect.substring(0, effect.indexOf("STR [NORMALDC]")) + effect.substring(effect.indexOf("STR [NORMALDC]") + 4, effect.length());
		}
		
		value = XMLUtility.getValue(e, "WEAPONEFFECT");
		if (value != null && value.trim().length() > 0) {
			weaponEffect = value;
		}
		
		value = XMLUtility.getValue(e, "USEWEAPON");
		if (value != null && value.trim().toUpperCase().startsWith("Y")) {
			useWeapon = true;
		} else {
			useWeapon = false;
		}
		
		value = XMLUtility.getValue(e, "ACTIVECOST");
		// A missing or unparsable ACTIVECOST leaves the current active cost in place.
		try {
			activeCost = Integer.parseInt(value);
		} catch (Exception ex) {
			//DO NOTHING
		}
		
		value = XMLUtility.getValue(e, "CUSTOM");
		if (value != null) {
			// Unlike init, this test is case-sensitive and does not trim, so only text starting
			// with an upper-case "Y" marks the maneuver as custom.
			custom = value.startsWith("Y");
		}
	}
	
	
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		if (custom) {
			return new CustomManeuverDialog(this, isNew, isPower);
		} else {
			return new ManeuverDialog(this, isNew, isPower);
		}
	}
	
	@Override
	public int getEndUsage() {
		int value = HeroDesigner.getActiveHero().getRules().getAPPerEND();
		
		double result = 0;
		double cost = getActiveCostForEND(null);
		double multiplier = 1;
		
		ArrayList<Modifier> temp = (ArrayList<Modifier>) this.getAssignedModifiers().clone();
		List parent = getParentList();
		if (parent == null && getMainPower() != null) {
			parent = getMainPower().getParentList();
		}
		if (parent != null) {
			for (Modifier mod : parent.getAssignedModifiers()) {
				// Both branches add the parent modifier, so every parent modifier takes part in
				// these checks.
				if (this.getParentList() instanceof ElementalControl) {
					temp.add(mod);
					continue;
				} else {
					temp.add(mod);
				}
			}
		}
		
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "CHARGES") != null) {
			value = 0;
		}
		
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "COSTSEND") != null) {
			value = HeroDesigner.getActiveHero().getRules().getAPPerEND();
		}
		
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "REDUCEDEND") != null) {
			GenericObject mod = com.misaza.objects.GenericObject.findObjectByID(temp, "REDUCEDEND");
			
			if (mod.getSelectedOption().getXMLID().equals("HALFEND")) {
				multiplier = .5;
			} else {
				value = 0;
			}
			cost = getActiveCostForEND(mod);
		}
		
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "COSTSENDONLYTOACTIVATE") != null) {
			cost = getActiveCostForEND(com.misaza.objects.GenericObject.findObjectByID(temp, "COSTSENDONLYTOACTIVATE"));
		}
		
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "INCREASEDEND") != null) {
			GenericObject mod = com.misaza.objects.GenericObject.findObjectByID(temp, "INCREASEDEND");
			
			// Increased END without a Circumstance adder replaces the multiplier with its option's
			// level value, rounded.
			if (com.misaza.objects.GenericObject.findObjectByID(mod.getAssignedAdders(), "CIRCUMSTANCE") == null) {
				multiplier = (int)Rounder.roundHalfUp(mod.getSelectedOption().getLevelValue());
			}
		}
		
		//If this is a DEFENSE power and the hero is an Automaton with NO STUN, reduce the END cost
		if (getTypes().contains("DEFENSE") && HeroDesigner.getActiveHero() != null) {
			if (com.misaza.objects.GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
				Automaton auto = (Automaton)com.misaza.objects.GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
				if (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
					cost /= auto.getDefenseCostMultiplier();
				}
			}
		}
		
		// A divisor of 0 leaves the result at 0, so the maneuver uses no END.
		if (value != 0) {
			result = (cost/value);
		}
		
		//If the value is less than 1 but non-zero, use 1 instead
		if (Rounder.roundHalfDown(result) == 0 && cost > 0 && value != 0) {
			result = 1;
		}
		
		result = Rounder.roundHalfDown(result) * multiplier;
		
		//If the value is less than 1 but non-zero, use 1 instead
		if (Rounder.roundHalfDown(result) == 0 && cost > 0 && value != 0) {
			result = 1;
		}
		
		if (result < 0) {
			result = 0;
		}
		
		return (int)Rounder.roundHalfDown(result);
	}
	
	@Override
	public boolean usesEND() {
		boolean defaultVal = usesEND;
		if (apperend != -1) {
			usesEND = apperend > 0;
		}
		
		ArrayList<Modifier> temp = (ArrayList<Modifier>) this.getAssignedModifiers().clone();
		List parent = getParentList();
		if (parent == null && getMainPower() != null) {
			parent = getMainPower().getParentList();
		}
		if (parent != null) {
			for (Modifier mod : parent.getAssignedModifiers()) {
				// From an Elemental Control only limitations are carried over, so its advantages
				// cannot count as the positive modifier needed below.
				if (this.getParentList() instanceof ElementalControl) { 
					//Only the negative modifiers of an Elemental Control carry over
					if (mod.getTotalValue() < 0) {
						temp.add(mod);
					}
					continue;
				} else {
					temp.add(mod);
				}
			}
		}
		
		//Without a positive modifier no END is used
		boolean foundPositive = false;
		for (Modifier mod : temp) {
			if (mod.getTotalValue() > 0) {
				foundPositive = true;
			}
		}
		if (!foundPositive) {
			return false;
		}
		
		// Later checks override earlier ones: Charges turn END off, Costs END turns it on, and
		// Reduced END decides last, on for Half END and off for any other option.
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "CHARGES") != null) {
			defaultVal = false;
		}
		
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "COSTSEND") != null) {
			defaultVal = true;
		}
		
		if (com.misaza.objects.GenericObject.findObjectByID(temp, "REDUCEDEND") != null) {
			if (com.misaza.objects.GenericObject.findObjectByID(temp, "REDUCEDEND").getSelectedOption().getXMLID().equals("HALFEND")) {
				defaultVal = true;
			} else {
				defaultVal = false;
			}
		}
		
		return defaultVal;
	}

    @Override
	public boolean allowsOtherModifiers() {
    	return getManeuverActiveCost() > 0; 
	}
	
}
