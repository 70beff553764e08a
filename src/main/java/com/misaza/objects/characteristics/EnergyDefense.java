/*
 * Computes a hero's energy defense (ED) figures: a base value, primary and secondary values, a
 * resistant portion, and a display string that combines them. Each calc method walks the active
 * hero's collections from HeroDesigner and sums the contributions aimed at this type. Those
 * collections are characteristics, powers, equipment and talents, plus the direct sub-powers of
 * each CompoundPower. calcBaseValue, calcPrimaryValue and calcSecondaryValue write fields
 * inherited from Characteristic. The primary and secondary resistant totals are cached here with
 * timestamps and recomputed when those predate HeroDesigner.lastEdit. calcResistantTotal reads
 * getEdResistance and getNonresistantTotal, so the resistant share is capped by the non-resistant
 * total; every calc method except calcBaseValue assumes an active hero is set.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Automaton;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.DamageResistance;
import com.misaza.objects.powers.Power;
import com.misaza.objects.talents.CombatLuck;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class EnergyDefense extends Characteristic {
	/**
	 * Identifier handed to the Characteristic constructor; entries whose getXMLID() matches this
	 * object's are cast to EnergyDefense or Characteristic below.
	 */
	private static String xmlID = "ED";

	/**
	 * Resistant ED summed by calcEdResistance and read through getEdResistance.
	 */
	protected int edResistance;
	protected long edResistanceCalcTime;
	/**
	 * Result of calcResistantTotal(true), rounded to an int; getResistantTotal recomputes it when
	 * primaryResistantTotalCalcTime is zero or older than HeroDesigner.lastEdit.
	 */
	protected int primaryResistantTotal;
	protected long primaryResistantTotalCalcTime;
	/**
	 * Result of calcResistantTotal(false), with its own timestamp so refreshing one total does not
	 * mark the other as current.
	 */
	protected int secondaryResistantTotal;
	protected long secondaryResistantTotalCalcTime;
	
	/**
	 * When true, this characteristic's whole value counts as resistant in calcEdResistance, and
	 * every matching ED entry adds all its levels.
	 */
	protected boolean isResistant;

	/**
	 * Reads the RESISTANT flag from the XML element after the Characteristic setup has run on the
	 * same element.
	 */
	protected void init(Element basePower) {
		super.init(basePower);
		String s = XMLUtility.getValue(basePower, "RESISTANT");
		// Null, empty or whitespace-only values give false, as does anything not starting with Y
		// after upper-casing, so "y" and "yes" give true but "no" gives false; a leading space as
		// in " y" also gives false because the prefix test uses the untrimmed string.
		if (s == null || s.trim().length() <= 0 || !s.toUpperCase().startsWith("Y"))
			isResistant = false;
		else
			isResistant = true;
	}

	/**
	 * Builds the characteristic from its XML element, passing the ED identifier to Characteristic.
	 */
	public EnergyDefense(Element basePower) {
		super(basePower, xmlID);
	}

	/**
	 * Recomputes baseValue as origBaseLevel plus increases from other characteristics and from
	 * Characteristic entries in powers and equipment, capped at maxVal. Each increase goes
	 * unrounded into doubleBase and, rounded on its own, into realBaseImprovement, so two
	 * increases of 1.4 put 2.8 into doubleBase but only 2 into the improvement when each rounds to
	 * 1. With no active hero the loops are skipped and baseLevel keeps its previous value.
	 */
	protected void calcBaseValue() {
		double realBaseImprovement = 0.0;
		double denomenator = 1;

		// An AUTOMATON power whose selected option id starts with NOSTUN supplies a divisor for
		// the base level and most contributions; otherwise the divisor stays 1.
		if (HeroDesigner.getActiveHero() != null) {
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
				Automaton auto = (Automaton)GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
				if (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN"))
					denomenator = auto.getBasePDEDDenomenator();
			}
		}

		if (HeroDesigner.getActiveHero() != null) {
			// Resets baseLevel and doubleBase from origBaseLevel on every run, so repeated calls
			// do not accumulate; with origBaseLevel 4 and a divisor of 2 both become 2.
			baseLevel = origBaseLevel / denomenator;
			doubleBase = origBaseLevel / denomenator;
			// Get modifiers that affect the base standard points
			for (int i = 0; i < HeroDesigner.getActiveHero().getCharacteristics().size(); i++) {
				Characteristic test = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(i);
				// Skips this characteristic itself and any characteristic that lacks a nonzero
				// increase over a positive level count for this type; the positive count also
				// guarantees the division below never divides by zero.
				if (!test.getXMLID().equals(getXMLID()) && test.getIncreaseLevels(getType()) > 0 && test.getIncrease(getType()) != 0) {
					if (CharAffectingObject.checkFigured(test, getType())) {
						// The contribution is the other characteristic's value scaled by its
						// increase per increase-levels step; a value of 20 with an increase of 1
						// per 5 levels gives 4.
						double tempValue = test.getCharacteristicValue() * test.getIncrease(getType()) / test.getIncreaseLevels(getType());
						// Characteristics typed DEFENSE keep their full contribution; all others
						// are divided by the automaton divisor.
						if (!test.getTypes().contains("DEFENSE"))
							tempValue = tempValue / denomenator;
						doubleBase = doubleBase + tempValue;
						// Rounding each contribution here, instead of rounding the sum, is what
						// lets realBaseImprovement drift from doubleBase.
						realBaseImprovement = realBaseImprovement + Rounder.roundHalfUp(tempValue);
					}
				}
			}
			
			// Find stuff in the hero's powers that might affect the base
			for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
				// ED entries are skipped here because calcPrimaryValue counts them; only
				// Characteristic entries are used, at top level or directly inside a
				// CompoundPower.
				if (!HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) {
					if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
						CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i);
						for (int j = 0; j < test.getPowers().size(); j++) {
							if (!test.getPowers().get(j).getXMLID().equals(getXMLID())) {
								if (test.getPowers().get(j) instanceof Characteristic) {
									CharAffectingObject power = (CharAffectingObject)test.getPowers().get(j);
									// The entry must affect both the primary value and the total.
									// getIncreaseValue(type, true) supplies the amount, which is
									// divided by the automaton divisor before rounding.
									if (power.getIncreaseLevels(getType()) > 0 && power.getIncrease(getType()) != 0 && power.getAffectPrimary()) {
										if (CharAffectingObject.checkFigured(power, getType()) && power.getAffectTotal()) {
											double tempValue = power.getIncreaseValue(getType(), true);
											doubleBase = doubleBase + tempValue / denomenator;
											realBaseImprovement = realBaseImprovement + Rounder.roundHalfUp(tempValue / denomenator);
										}
									}
								}
							}
						}
					} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof Characteristic) {
						CharAffectingObject test = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(i);
						if (test.getIncreaseLevels(getType()) > 0 && test.getIncrease(getType()) != 0 && test.getAffectPrimary()) {
							if (CharAffectingObject.checkFigured(test, getType()) && test.getAffectTotal()) {
								double tempValue = test.getIncreaseValue(getType(), true);
								doubleBase = doubleBase + tempValue / denomenator;
								realBaseImprovement = realBaseImprovement + Rounder.roundHalfUp(tempValue / denomenator);
							}
						}
					}
				}
			}

			// Find stuff in the hero's equipment that might affect the base
			for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
				// Equipment is scanned with the same rules as powers.
				if (!HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) {
					if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
						CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i);
						for (int j = 0; j < test.getPowers().size(); j++) {
							if (!test.getPowers().get(j).getXMLID().equals(getXMLID())) {
								if (test.getPowers().get(j) instanceof Characteristic) {
									CharAffectingObject power = (CharAffectingObject)test.getPowers().get(j);
									if (power.getIncreaseLevels(getType()) > 0 && power.getIncrease(getType()) != 0 && power.getAffectPrimary()) {
										if (CharAffectingObject.checkFigured(power, getType()) && power.getAffectTotal()) {
											double tempValue = power.getIncreaseValue(getType(), true);
											doubleBase = doubleBase + tempValue / denomenator;
											realBaseImprovement = realBaseImprovement + Rounder.roundHalfUp(tempValue / denomenator);
										}
									}
								}
							}
						}
					} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof Characteristic) {
						CharAffectingObject test = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(i);
						if (test.getIncreaseLevels(getType()) > 0 && test.getIncrease(getType()) != 0 && test.getAffectPrimary()) {
							if (CharAffectingObject.checkFigured(test, getType()) && test.getAffectTotal()) {
								double tempValue = test.getIncreaseValue(getType(), true);
								doubleBase = doubleBase + tempValue / denomenator;
								realBaseImprovement = realBaseImprovement + Rounder.roundHalfUp(tempValue / denomenator);
							}
						}
					}
				}
			}
		}

		// The cap uses the rounded improvement, not doubleBase; baseLevel 2 plus an improvement of
		// 4 with maxVal 5 yields 5.
		if (baseLevel + realBaseImprovement < maxVal) {
			baseValue = baseLevel + realBaseImprovement;
		} else
			baseValue = maxVal;

		baseValueCalcTime = System.currentTimeMillis();
	}

	/**
	 * Sums resistant ED across the active hero's powers and equipment, including the direct
	 * sub-powers of each CompoundPower. A DamageResistance entry contributes its ED levels. An ED
	 * entry contributes its levels when this characteristic is resistant; otherwise it counts only
	 * if it carries a RESISTANT modifier.
	 */
	protected void calcEdResistance() {
		int ed = 0;
		// A resistant ED characteristic counts its own full value; the int cast drops any
		// fraction.
		if (isResistant)
			ed = (int)(ed + getValue(isFigured(), getType()));
		// Add resistant ED from anywhere on the powers array.
		for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
			// DamageResistance is tested before the ED id, so such an entry is counted only
			// through getEdLevels.
			if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof DamageResistance) {
				DamageResistance power = (DamageResistance)HeroDesigner.getActiveHero().getPowers().get(i);
				ed = ed + power.getEdLevels();
			} else if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) {
				// A non-resistant characteristic takes nothing from an ED entry that lacks a
				// RESISTANT modifier.
				EnergyDefense power = (EnergyDefense)HeroDesigner.getActiveHero().getPowers().get(i);
				if (isResistant) {
					ed = ed + power.getLevels();
				} else if (GenericObject.findObjectByID(power.getAssignedModifiers(), "RESISTANT") != null) {
					// The two checks are independent, so an entry with both flags adds this
					// characteristic's value and the entry's own levels.
					if (power.addModifiersToBase())
						ed = (int)(ed + getValue(isFigured(), getType()));
					if (power.getAffectTotal())
						ed = ed + power.getLevels();
				}
			} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
				// Add resistant ED from compound powers.
				CompoundPower power = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i);
				// Only direct sub-powers are examined; a CompoundPower nested inside another is
				// not opened.
				for (int j = 0; j < power.getPowers().size(); j++) {
					if (power.getPowers().get(j) instanceof DamageResistance) {
						DamageResistance temp = (DamageResistance)power.getPowers().get(j);
						ed = ed + temp.getEdLevels();
					} else if (power.getPowers().get(j).getXMLID().equals(getXMLID())) {
						EnergyDefense power2 = (EnergyDefense)power.getPowers().get(j);
						if (isResistant) {
							ed = ed + power2.getLevels();
						} else if (GenericObject.findObjectByID(power2.getAssignedModifiers(), "RESISTANT") != null) {
							if (power2.addModifiersToBase())
								ed = (int)(ed + getValue(isFigured(), getType()));
							if (power2.getAffectTotal())
								ed = ed + power2.getLevels();
						}
					}
				}
			}
		}

		// Check for stuff in the equipment tab that adds resistant ED
		for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
			// Equipment follows the same rules as powers.
			if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof DamageResistance) {
				DamageResistance power = (DamageResistance)HeroDesigner.getActiveHero().getEquipment().get(i);
				ed = ed + power.getEdLevels();
			} else if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) {
				EnergyDefense power = (EnergyDefense)HeroDesigner.getActiveHero().getEquipment().get(i);
				if (isResistant) {
					ed = ed + power.getLevels();
				} else if (GenericObject.findObjectByID(power.getAssignedModifiers(), "RESISTANT") != null) {
					if (power.addModifiersToBase())
						ed = (int)(ed + getValue(isFigured(), getType()));
					if (power.getAffectTotal())
						ed = ed + power.getLevels();
				}
			} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
				// Add resistant ED from compound powers.
				CompoundPower power = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i);
				for (int j = 0; j < power.getPowers().size(); j++) {
					if (power.getPowers().get(j) instanceof DamageResistance) {
						DamageResistance temp = (DamageResistance)power.getPowers().get(j);
						ed = ed + temp.getEdLevels();
					} else if (power.getPowers().get(j).getXMLID().equals(getXMLID())) {
						EnergyDefense power2 = (EnergyDefense)power.getPowers().get(j);
						if (isResistant) {
							ed = ed + power2.getLevels();
						} else if (GenericObject.findObjectByID(power2.getAssignedModifiers(), "RESISTANT") != null) {
							if (power2.addModifiersToBase())
								ed = (int)(ed + getValue(isFigured(), getType()));
							if (power2.getAffectTotal())
								ed = ed + power2.getLevels();
						}
					}
				}
			}
		}

		// A result of zero or less is stored as-is, and getEdResistance then recalculates it on
		// the next call.
		edResistance = ed;
		edResistanceCalcTime = System.currentTimeMillis();
	}

	/**
	 * Builds primaryValue from getCharacteristicValue plus bonuses from powers, equipment and
	 * talents that affect both the primary value and the total. ED entries add their levels.
	 * CombatLuck adds its ED increase per increase-level step times its levels. Other
	 * non-Characteristic CharAffectingObjects add getIncreaseValue. ED levels and the generic
	 * increases also raise doubleBase, unrounded. Characteristic entries with other ids are left
	 * to calcBaseValue.
	 */
	protected void calcPrimaryValue() {
		double primaryValueTemp = getCharacteristicValue();
		double denomenator = 1;

		if (HeroDesigner.getActiveHero() != null) {
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
				Automaton auto = (Automaton)GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
				if (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN"))
					denomenator = auto.getBasePDEDDenomenator();
			}
		}

		// Check in HeroDesigner.getActiveHero().getPowers() for powers that affect this
		// power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
				// Branch order matters: the ED id is checked before the type tests, and CombatLuck
				// before CharAffectingObject, so each entry is counted by one rule only.
				if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) {
					Characteristic test = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(i);
					if (test.getAffectPrimary()&& test.getAffectTotal()) {
						primaryValueTemp = primaryValueTemp + test.getLevels();
						doubleBase = doubleBase + test.getLevels();
					}
				} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
					CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i);
					for (int j = 0; j < test.getPowers().size(); j++) {
						if (test.getPowers().get(j).getXMLID().equals(getXMLID())) {
							Characteristic power = (Characteristic)test.getPowers().get(j);
							if (power.getAffectPrimary() && power.getAffectTotal()) {
								primaryValueTemp = primaryValueTemp + power.getLevels();
								doubleBase = doubleBase + power.getLevels();
							}
						} else if (test.getPowers().get(j) instanceof CombatLuck) {
							CombatLuck power = (CombatLuck)test.getPowers().get(j);
							// The double cast keeps the division fractional before rounding, so an
							// increase of 1 per 2 levels at 3 levels gives 1.5, not 1. A zero
							// increase-levels count skips the entry.
							if (power.getEdIncreaseLevels() > 0 && power.getAffectPrimary() && power.getAffectTotal()) primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp((double)power.getEdIncrease()
										* power.getLevels()
										/ power.getEdIncreaseLevels());
						} else if (test.getPowers().get(j) instanceof CharAffectingObject &&
								!(test.getPowers().get(j) instanceof Characteristic)) {
							CharAffectingObject power = (CharAffectingObject)test.getPowers().get(j);
							if (power.getIncreaseLevels(getType()) > 0 && power.getIncrease(getType()) != 0 && power.getAffectPrimary()) {
								if (CharAffectingObject.checkFigured(power, getType()) && power.getAffectTotal()) {
									double tempValue = power.getIncreaseValue(getType(), true);
									doubleBase = doubleBase + tempValue;
									primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp(tempValue);
								}
							}
						}
					}
				} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CombatLuck) {
					CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getPowers().get(i);
					if (power.getEdIncreaseLevels() > 0 && power.getAffectPrimary() && power.getAffectTotal()) primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp((double)power.getEdIncrease()
								* power.getLevels()
								/ power.getEdIncreaseLevels());
				} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject &&
						!(HeroDesigner.getActiveHero().getPowers().get(i) instanceof Characteristic)) {
					// The raw increase goes to doubleBase and the rounded one to the primary
					// value; Characteristic entries are excluded by the test above.
					CharAffectingObject power = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(i);
					if (power.getIncreaseLevels(getType()) > 0 && power.getIncrease(getType()) != 0 && power.getAffectPrimary()) {
						if (CharAffectingObject.checkFigured(power, getType()) && power.getAffectTotal()) {
							double tempValue = power.getIncreaseValue(getType(), true);
							doubleBase = doubleBase + tempValue;
							primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp(tempValue);
						}
					}
				}
		}

		// Check in HeroDesigner.getActiveHero().getEquipment() for powers that affect this
		// power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
				// Equipment is scanned with the same rules as powers.
				if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) {
					Characteristic test = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(i);
					if (test.getAffectPrimary() && test.getAffectTotal()) {
						primaryValueTemp = primaryValueTemp + test.getLevels();
						doubleBase = doubleBase + test.getLevels();
					}
				} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
					CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i);
					for (int j = 0; j < test.getPowers().size(); j++) {
						if (test.getPowers().get(j).getXMLID().equals(getXMLID())) {
							Characteristic power = (Characteristic)test.getPowers().get(j);
							if (power.getAffectPrimary() && power.getAffectTotal()) {
								primaryValueTemp = primaryValueTemp + power.getLevels();
								doubleBase = doubleBase + power.getLevels();
							}
						} else if (test.getPowers().get(j) instanceof CombatLuck) {
							CombatLuck power = (CombatLuck)test.getPowers().get(j);
							if (power.getEdIncreaseLevels() > 0 && power.getAffectPrimary() && power.getAffectTotal()) primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp((double)power.getEdIncrease()
										* power.getLevels()
										/ power.getEdIncreaseLevels());
						} else if (test.getPowers().get(j) instanceof CharAffectingObject &&
								!(test.getPowers().get(j) instanceof Characteristic)) {
							CharAffectingObject power = (CharAffectingObject)test.getPowers().get(j);
							if (power.getIncreaseLevels(getType()) > 0 && power.getIncrease(getType()) != 0 && power.getAffectPrimary()) {
								if (CharAffectingObject.checkFigured(power, getType()) && power.getAffectTotal()) {
									double tempValue = power.getIncreaseValue(getType(), true);
									doubleBase = doubleBase + tempValue;
									primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp(tempValue);
								}
							}
						}
					}
				} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CombatLuck) {
					CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getEquipment().get(i);
					if (power.getEdIncreaseLevels() > 0 && power.getAffectPrimary() && power.getAffectTotal()) primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp((double)power.getEdIncrease()
								* power.getLevels()
								/ power.getEdIncreaseLevels());
				} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject &&
						!(HeroDesigner.getActiveHero().getEquipment().get(i) instanceof Characteristic)) {
					CharAffectingObject power = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(i);
					if (power.getIncreaseLevels(getType()) > 0 && power.getIncrease(getType()) != 0 && power.getAffectPrimary()) {
						if (CharAffectingObject.checkFigured(power, getType()) && power.getAffectTotal()) {
							double tempValue = power.getIncreaseValue(getType(), true);
							doubleBase = doubleBase + tempValue;
							primaryValueTemp = primaryValueTemp + Rounder.roundHalfUp(tempValue);
						}
					}
				}
		}

		// Check in our talents for powers that affect this power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++) {
			// CombatLuck taken as a talent raises only primaryValueTemp, not doubleBase.
			if (HeroDesigner.getActiveHero().getTalents().get(i) instanceof CombatLuck) {
				CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getTalents().get(i);
				// The rounded result is discarded; the unrounded increase is kept.
				if (power.getAffectPrimary() && power.getAffectTotal()) Rounder.roundHalfUp(primaryValueTemp = primaryValueTemp + (double)power.getEdIncrease()
							* power.getLevels()
							/ power.getEdIncreaseLevels());
			}
		}

		primaryValue = primaryValueTemp;
		primaryValueCalcTime = System.currentTimeMillis();
	}

	/**
	 * Computes the resistant ED total for the primary (true) or secondary (false) value and stores
	 * it in the matching cached field. With primary false the getAffectPrimary test is bypassed,
	 * so every entry that affects the total counts; with primary true, entries must also affect
	 * the primary value. Power entries must report resistantDefenses; CombatLuck entries need not.
	 */
	protected void calcResistantTotal(boolean primary) {
		double total = 0;
		// Add ED increase from anywhere on the powers array.
		// Check in HeroDesigner.getActiveHero().getPowers() for powers that affect this
		// power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
			// CompoundPower is tested first, so a compound is opened and its sub-powers summed one
			// by one; the Power branch below sees only the remaining entries.
			if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
				CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i);
				for (int j = 0; j < test.getPowers().size(); j++) {
					if (test.getPowers().get(j) instanceof Power) {
						Power power = (Power)test.getPowers().get(j);
						// Each qualifying power adds its ED increase per increase-level step times
						// its levels, rounded on its own; an increase of 2 per 1 level at 3 levels
						// adds 6.
						if (power.getEdIncreaseLevels() > 0 &&
							power.resistantDefenses() && (power.getAffectPrimary() || !primary) && power.getAffectTotal()) total = total + 
							Rounder.roundHalfUp(power.getEdIncrease()
									* power.getLevels()
									/ power.getEdIncreaseLevels());
					} else if (test.getPowers().get(j) instanceof CombatLuck) {
						CombatLuck power = (CombatLuck)test.getPowers().get(j);
						if (power.getEdIncreaseLevels() > 0 && (power.getAffectPrimary() || !primary) && power.getAffectTotal()) total = total + Rounder.roundHalfUp((double)power.getEdIncrease()
									* power.getLevels()
									/ power.getEdIncreaseLevels());
					}
				}
			} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof Power) {
				Power test = (Power)HeroDesigner.getActiveHero().getPowers().get(i);
				if (test.getEdIncreaseLevels() > 0 &&
					test.resistantDefenses() && (test.getAffectPrimary() || !primary) && test.getAffectTotal()) total = total + 
						Rounder.roundHalfUp(test.getEdIncrease()
								* test.getLevels()
								/ test.getEdIncreaseLevels());
			} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CombatLuck) {
				CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getPowers().get(i);
				if (power.getEdIncreaseLevels() > 0 && (power.getAffectPrimary() || !primary) && power.getAffectTotal()) total = total + Rounder.roundHalfUp((double)power.getEdIncrease()
							* power.getLevels()
							/ power.getEdIncreaseLevels());
			}
		}

		// Check in HeroDesigner.getActiveHero().getEquipment() for powers that affect this
		// power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
			if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
				CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i);
				for (int j = 0; j < test.getPowers().size(); j++) {
					if (test.getPowers().get(j) instanceof Power) {
						Power power = (Power)test.getPowers().get(j);
						if (power.getEdIncreaseLevels() > 0 &&
								power.resistantDefenses() && (power.getAffectPrimary() || !primary) && power.getAffectTotal()) total = total + 
							Rounder.roundHalfUp(power.getEdIncrease()
									* power.getLevels()
									/ power.getEdIncreaseLevels());
					} else if (test.getPowers().get(j) instanceof CombatLuck) {
						CombatLuck power = (CombatLuck)test.getPowers().get(j);
						if (power.getEdIncreaseLevels() > 0 && (power.getAffectPrimary() || !primary) && power.getAffectTotal()) total = total + Rounder.roundHalfUp((double)power.getEdIncrease()
									* power.getLevels()
									/ power.getEdIncreaseLevels());
					}
				}
			} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof Power) {
				Power test = (Power)HeroDesigner.getActiveHero().getEquipment().get(i);
				if (test.getEdIncreaseLevels() > 0 &&
					test.resistantDefenses() && (test.getAffectPrimary() || !primary) && test.getAffectTotal()) total = total + 
						Rounder.roundHalfUp(test.getEdIncrease()
								* test.getLevels()
								/ test.getEdIncreaseLevels());
			} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CombatLuck) {
				CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getEquipment().get(i);
				if (power.getEdIncreaseLevels() > 0 && (power.getAffectPrimary() || !primary) && power.getAffectTotal()) total = total + Rounder.roundHalfUp((double)power.getEdIncrease()
							* power.getLevels()
							/ power.getEdIncreaseLevels());
			}
		}

		// Check in our talents for powers that affect this power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++) {
			// Talent CombatLuck adds its per-level amount unrounded; the whole total is rounded
			// once at the end.
			if (HeroDesigner.getActiveHero().getTalents().get(i) instanceof CombatLuck) {
				CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getTalents().get(i);
				// The rounded result is discarded; the unrounded increase is kept.
				if ((power.getAffectPrimary() || !primary) && power.getAffectTotal()) Rounder.roundHalfUp(total = total + (double)power.getEdIncrease()
							* power.getLevels()
							/ power.getEdIncreaseLevels());
			}
		}

		// FIND OUT IF resistantED IS ADDING SOMETHING!!!
		int resistantTotal = getEdResistance();

		// This is the non-resistant total for the same primary or secondary choice, already capped
		// at maxVal.
		int nonresistantTotal = getNonresistantTotal(primary);

		// Resistant ED counts only up to the non-resistant total. rED 8 with ED 5 adds 5, and rED
		// 3 with ED 5 adds 3. An ED of 0 or below with a larger rED adds nothing.
		if (resistantTotal <= nonresistantTotal) total = total + resistantTotal;
		else if (nonresistantTotal > 0) total = total + nonresistantTotal;

		// Only the requested field and its timestamp are written; the other cache is left
		// untouched.
		if (primary) {
			// The total mixes rounded and unrounded parts and is rounded once here before the int
			// cast.
			primaryResistantTotal = (int)Rounder.roundHalfUp(total);
			primaryResistantTotalCalcTime = System.currentTimeMillis();
		} else {
			secondaryResistantTotal = (int)Rounder.roundHalfUp(total);
			secondaryResistantTotalCalcTime = System.currentTimeMillis();
		}
	}

	/**
	 * Starts from the value set by Characteristic.calcSecondaryValue. It adds, unrounded, the ED
	 * increase of every CombatLuck that affects the total but not the primary value, found in
	 * talents, powers and equipment and directly inside compounds. CombatLuck entries that do
	 * affect the primary value are counted by calcPrimaryValue instead.
	 */
	protected void calcSecondaryValue() {
		super.calcSecondaryValue();

		// Works on a local copy so the inherited field is replaced once at the end.
		double secondaryValueTemp = secondaryValue;

		// Check in our talents for powers that affect this power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++) {
			if (HeroDesigner.getActiveHero().getTalents().get(i) instanceof CombatLuck) {
				CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getTalents().get(i);
				if (!power.getAffectPrimary() && power.getAffectTotal()) secondaryValueTemp = secondaryValueTemp + (double)power.getEdIncrease()
							* power.getLevels()
							/ power.getEdIncreaseLevels();
			}
		}

		// Check in HeroDesigner.getActiveHero().getPowers() for powers that affect this
		// power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
				// CombatLuck is tested before CompoundPower here; no other entry type changes the
				// secondary value in this method.
				if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CombatLuck) {
					CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getPowers().get(i);
					if (!power.getAffectPrimary() && power.getAffectTotal()) secondaryValueTemp = secondaryValueTemp + (double)power.getEdIncrease()
								* power.getLevels()
								/ power.getEdIncreaseLevels();
				} else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
					CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i);
					for (int j = 0; j < test.getPowers().size(); j++) {
						if (test.getPowers().get(j) instanceof CombatLuck) {
							CombatLuck power = (CombatLuck)test.getPowers().get(j);
							if (!power.getAffectPrimary() && power.getAffectTotal()) secondaryValueTemp = secondaryValueTemp + (double)power.getEdIncrease()
										* power.getLevels()
										/ power.getEdIncreaseLevels();
						}
					}
				}
		}

		// Check in HeroDesigner.getActiveHero().getEquipment() for powers that affect this
		// power.
		for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
				if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CombatLuck) {
					CombatLuck power = (CombatLuck)HeroDesigner.getActiveHero().getEquipment().get(i);
					if (!power.getAffectPrimary() && power.getAffectTotal()) secondaryValueTemp = secondaryValueTemp + (double)power.getEdIncrease()
								* power.getLevels()
								/ power.getEdIncreaseLevels();
				} else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
					CompoundPower test = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i);
					for (int j = 0; j < test.getPowers().size(); j++) {
						if (test.getPowers().get(j) instanceof CombatLuck) {
							CombatLuck power = (CombatLuck)test.getPowers().get(j);
							if (!power.getAffectPrimary() && power.getAffectTotal()) secondaryValueTemp = secondaryValueTemp + (double)power.getEdIncrease()
										* power.getLevels()
										/ power.getEdIncreaseLevels();
						}
					}
				}
		}

		secondaryValue = secondaryValueTemp;
	}
	
	/**
	 * Formats the non-resistant ED followed by the resistant ED in parentheses. A secondary figure
	 * follows a slash only when it differs from the primary, so 10 and 15 ED with 5 and 5 rED
	 * gives "10/15 ED (5 rED)".
	 */
	public String getDisplayNotes() {
		int resistantPrimary = getResistantTotal(true);
		int resistantSecondary = getResistantTotal(false);
		int nonResistantPrimary = getNonresistantTotal(true);
		int nonResistantSecondary = getNonresistantTotal(false);
		String retVal = "" + nonResistantPrimary;
		if (nonResistantPrimary != nonResistantSecondary) retVal = retVal + "/" + nonResistantSecondary; 
		retVal = retVal + " " + "ED" + " (" + resistantPrimary;
		if (resistantPrimary != resistantSecondary) retVal = retVal + "/" + resistantSecondary;
		retVal = retVal + " rED)";
		return retVal;
	}

	/**
	 * Returns edResistance, first running calcEdResistance when the test below holds; a stored
	 * value of zero or less always triggers a recalculation.
	 */
	public int getEdResistance() {
		if (edResistance <= 0 || edResistance < HeroDesigner.lastEdit) calcEdResistance();
		return edResistance;
	}

	/**
	 * Returns the primary or secondary value rounded to an int, or maxVal when the unrounded value
	 * reaches it; 30 with maxVal 25 returns 25. Nothing is cached here.
	 */
	public int getNonresistantTotal(boolean primary) {
		double total = 0;

		if (primary) total = total + getPrimaryValue();
		else
			total = total + getSecondaryValue();

		if (total < maxVal)
			return (int)Rounder.roundHalfUp(total);
		else
			return maxVal;
	}

	/**
	 * Returns the cached primary or secondary resistant total, recomputing only the requested one
	 * when it was never computed or predates HeroDesigner.lastEdit.
	 */
	public int getResistantTotal(boolean primary) {
		if (primary) {
			// Check on the cache
			if (primaryResistantTotalCalcTime <= 0 ||
				primaryResistantTotalCalcTime < HeroDesigner.lastEdit) {
				// Recalculate
				calcResistantTotal(primary);
			}
			return primaryResistantTotal;
		} else {
			// Check on the cache
			if (secondaryResistantTotalCalcTime <= 0 ||
				secondaryResistantTotalCalcTime < HeroDesigner.lastEdit) {
				// Recalculate
				calcResistantTotal(primary);
			}
			return secondaryResistantTotal;
		}
	}

	/**
	 * Returns an empty string; this characteristic reports no roll.
	 */
	public String getRoll() {
		return "";
	}

	/**
	 * Type code passed to every getIncrease, getIncreaseLevels, getIncreaseValue, checkFigured and
	 * getValue lookup in this class.
	 */
	public int getType() {
		return 10;
	}
}
