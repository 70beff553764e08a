/*
 * Computes and formats the Leaping characteristic of the active hero: its base value, plus four
 * distances (primary and secondary, each forward and upward). The base value sums the increases
 * this characteristic's type receives from other characteristics, powers and equipment. Each
 * distance is cached with a timestamp and recomputed only when that timestamp is older than
 * HeroDesigner.lastEdit. Secondary distances build on the primary ones, and the calc methods share
 * the inherited doubleBase field as scratch. The display methods turn the distances into
 * whole-and-half strings in metres or inches, and setValue turns a requested total back into
 * purchased levels.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import com.misaza.util.Rounder;

import java.math.BigDecimal;

import org.jdom.Element;

/**
 * Leaping characteristic whose values come from scanning the active hero's characteristics, powers
 * and equipment each time a cached value goes stale.
 */
public class Leaping extends Characteristic {

	/**
	 * XML identifier handed to the Characteristic constructor; the calc methods compare it with
	 * getXMLID() to tell this characteristic's own purchases apart from other objects.
	 */
	private static String xmlID = "LEAPING";

	/**
	 * Cached forward distances; the secondary value is the primary value plus contributions that
	 * do not affect the primary.
	 */
	protected double primaryForward, secondaryForward;

	/**
	 * Cached upward distances, filled by calcPrimaryUpward and calcSecondaryUpward.
	 */
	protected double primaryUpward, secondaryUpward;

	/**
	 * Timestamps from System.currentTimeMillis() for the forward values; a value of 0 or less
	 * means the distance has never been computed, which forces a calculation.
	 */
	protected long primaryForwardCalcTime, secondaryForwardCalcTime;

	/**
	 * Timestamps for the upward values; they are compared with HeroDesigner.lastEdit in the
	 * matching getters.
	 */
	protected long primaryUpwardCalcTime, secondaryUpwardCalcTime;

	/**
	 * Passes the "LEAPING" id so the superclass reads this characteristic's data from the given
	 * XML element.
	 */
	public Leaping(Element node) {
		super(node, xmlID);
	}

	/**
	 * Sums what every other object adds to this characteristic's type, snaps the sum down to a
	 * half, and clamps the result into baseValue between minimumLevel and maxVal.
	 */
	protected void calcBaseValue() {
		int count;
		double baseLevels = 0.0;
		double baseTest = 0.0;

		// doubleBase is reset because the other calc methods leave their own running totals in
		// this shared field.
		doubleBase = 0.0;

		// With no active hero the loops are skipped and baseTest stays 0, so baseValue falls back
		// to baseLevel alone, clamped.
		if (HeroDesigner.getActiveHero() != null) {

			for (count = 0; count < HeroDesigner.getActiveHero().getCharacteristics().size(); count++) {
				Characteristic view = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(count);

				// Skips this characteristic itself, so its own value never feeds back into its
				// base.
				if (!view.getXMLID().equals(getXMLID())) {

					// Both checks must hold; the levels check also protects the division on the
					// next line from a zero divisor.
					if ((view.getIncreaseLevels(getType()) > 0) && (view.getIncrease(getType()) != 0)) {
						double value = 0;

						// Converts another characteristic's value through a ratio. For example, a
						// value of 20 with an increase of 1 per 5 levels contributes 20 * 1 / 5 =
						// 4.
						value = (view.getCharacteristicValue()) * view.getIncrease(getType()) / view.getIncreaseLevels(getType());

						doubleBase += value;
						// baseLevels keeps a half-snapped running total alongside the unrounded
						// doubleBase.
						baseLevels += Rounder.roundDown(value * 2) / 2.0;

					}

				} // not this characteristic

			}

			// Powers are scanned next. Only entries whose XMLID differs from this one count here;
			// Leaping purchases are handled by the distance calcs instead.
			for (count = 0; count < HeroDesigner.getActiveHero().getPowers().size(); count++) {

				if (!HeroDesigner.getActiveHero().getPowers().get(count).getXMLID().equals(getXMLID())) {
					// A compound power is opened up, and its sub-powers that are Characteristic
					// instances are tested one by one.
					if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof CompoundPower) {
						CompoundPower view = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(count);

						int pCount;
						for (pCount = 0; pCount < view.getPowers().size(); pCount++)
							if (!view.getPowers().get(pCount).getXMLID().equals(getXMLID())) {
								if (view.getPowers().get(pCount) instanceof Characteristic) {
									CharAffectingObject subPower = (CharAffectingObject)view.getPowers().get(pCount);

									// A contribution counts only if it raises this type, applies
									// to the primary value and the total, and passes checkFigured
									// for this type.
									if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
											&& subPower.getAffectTotal()) {

										double value = 0;
										// Passing true asks getIncreaseValue for the primary-value
										// increase, which matches the getAffectPrimary() test
										// above.
										value = subPower.getIncreaseValue(getType(), true);

										doubleBase += value;
										baseLevels += Rounder.roundDown(value * 2) / 2.0;

									} // if affects this characteristic

								}

							} // go through the list of powers

					} // power is a compound power
					else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof Characteristic) {

						CharAffectingObject subPower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(count);

						if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
								&& subPower.getAffectTotal()) {
							double value = 0.0;

							value = subPower.getIncreaseValue(getType(), true);
							doubleBase += value;
							baseLevels += Rounder.roundDown(value * 2) / 2.0;

						} // if affects this characteristic

					} // power type

				} // power not this

			} // powers

			// Equipment is scanned with the same rules as powers, so items bought as equipment
			// raise the base in the same way.
			for (count = 0; count < HeroDesigner.getActiveHero().getEquipment().size(); count++) {

				if (!HeroDesigner.getActiveHero().getEquipment().get(count).getXMLID().equals(getXMLID())) {
					if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof CompoundPower) {
						CompoundPower view = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(count);

						int pCount;
						for (pCount = 0; pCount < view.getPowers().size(); pCount++)
							if (!view.getPowers().get(pCount).getXMLID().equals(getXMLID())) {
								if (view.getPowers().get(pCount) instanceof Characteristic) {
									CharAffectingObject subPower = (CharAffectingObject)view.getPowers().get(pCount);

									if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
											&& subPower.getAffectTotal()) {

										double value = 0;
										value = subPower.getIncreaseValue(getType(), true);

										doubleBase += value;
										baseLevels += Rounder.roundDown(value * 2) / 2.0;

									} // if affects this characteristic

								}

							} // go through the list of powers

					} // equipment is a compound power
					else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof Characteristic) {

						CharAffectingObject subPower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(count);

						if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
								&& subPower.getAffectTotal()) {
							double value = 0.0;

							value = subPower.getIncreaseValue(getType(), true);
							doubleBase += value;
							baseLevels += Rounder.roundDown(value * 2) / 2.0;

						} // if affects this characteristic

					} // equipment type

				} // equipment not this

			} // equipment

			// Doubles the sum, rounds it down and halves it, which snaps it to a multiple of 0.5.
			// For example, 2.7 becomes 2.5 when roundDown drops the fraction of 5.4.
			baseTest = Rounder.roundDown((doubleBase * 2)) / 2.0;

		} // active hero

		// For example, with baseLevel 2, baseTest 1.5, minimumLevel 0 and a larger maxVal,
		// baseValue becomes 3.5. A sum at or above maxVal stores maxVal minus baseTest.
		if ((baseLevel + baseTest) < minimumLevel)
			baseValue = minimumLevel;
		else if ((baseLevel + baseTest) < maxVal)
			baseValue = baseLevel + baseTest;
		else
			baseValue = maxVal - baseTest;

		// Stamps the time of this calculation so later reads can compare it with the last edit.
		baseValueCalcTime = System.currentTimeMillis();

	} // calcBaseValue

	/**
	 * Totals the forward distance that applies to the primary value. It starts from the superclass
	 * characteristic value, adds Leaping purchases not limited to upward movement, then adds other
	 * powers' increases to this type, and clamps at maxVal.
	 */
	protected void calcPrimaryForward() {
		int count;
		double value = 0.0;

		// Without an active hero, doubleBase is not reset here, so the clamp below uses whatever
		// an earlier calculation left in the field.
		if (HeroDesigner.getActiveHero() != null) {
			// Uses super.getCharacteristicValue(), so the value is not floored by this class's
			// override, and a half from the base survives into the distance.
			doubleBase = super.getCharacteristicValue();

			for (count = 0; count < HeroDesigner.getActiveHero().getPowers().size(); count++) {

				// A Leaping entry counts toward forward movement unless it carries the
				// UPWARDMOVEMENTONLY modifier. Entries that fail this test fall through to the
				// compound and Power branches.
				if (HeroDesigner.getActiveHero().getPowers().get(count).getXMLID().equals(getXMLID())
						&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers().get(count).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {
					Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(count);

					// Only purchases that affect both the primary value and the total add their
					// levels. Ones with getAffectPrimary() false are counted by
					// calcSecondaryForward.
					if (charact.getAffectPrimary() && charact.getAffectTotal()) {
						value += charact.getLevels();
						doubleBase += charact.getLevels();

					}

				} else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof CompoundPower) {
					CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(count);

					for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

						// Leaping entries nested in a compound power follow the same upward-only
						// exclusion as top-level entries.
						if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
								&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {

							Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
							if (charact.getAffectPrimary() && charact.getAffectTotal()) {
								value += charact.getLevels();
								doubleBase += charact.getLevels();

							}

						} else if (compoundPower.getPowers().get(counter) instanceof Power) {
							CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

							// Other powers add their increase to this type only under the same
							// five conditions used by calcBaseValue.
							if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
									&& subPower.getAffectTotal()) {
								double tempValue = subPower.getIncreaseValue(getType(), true);

								doubleBase += tempValue;

								value += tempValue;

							} // get this characteristic's affect value
						}

					} // go through the compound powers list

				} // power is a compound power
				else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof Power) {
					CharAffectingObject subPower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(count);

					if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
							&& subPower.getAffectTotal()) {
						double tempValue = subPower.getIncreaseValue(getType(), true);

						doubleBase += tempValue;

						value += tempValue;

					} // get this characteristic's affect value
				}

			}

			// Equipment repeats the power scan, so nested and top-level equipment Leaping
			// purchases count the same way as powers.
			for (count = 0; count < HeroDesigner.getActiveHero().getEquipment().size(); count++) {

				if (HeroDesigner.getActiveHero().getEquipment().get(count).getXMLID().equals(getXMLID())
						&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getEquipment().get(count).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {
					Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(count);

					if (charact.getAffectPrimary() && charact.getAffectTotal()) {
						value += charact.getLevels();
						doubleBase += charact.getLevels();

					}

				} else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof CompoundPower) {
					CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(count);

					for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

						if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
								&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {

							Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
							if (charact.getAffectPrimary() && charact.getAffectTotal()) {
								value += charact.getLevels();
								doubleBase += charact.getLevels();

							}

						} else if (compoundPower.getPowers().get(counter) instanceof Power) {
							CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

							if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
									&& subPower.getAffectTotal()) {
								double tempValue = subPower.getIncreaseValue(getType(), true);

								doubleBase += tempValue;

								value += tempValue;

							} // get this characteristic's affect value
						}

					} // go through the compound powers list

				} // equipment is a compound power
				else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof Power) {
					CharAffectingObject subPower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(count);

					if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
							&& subPower.getAffectTotal()) {
						double tempValue = subPower.getIncreaseValue(getType(), true);

						doubleBase += tempValue;

						value += tempValue;

					} // get this characteristic's affect value
				}

			}

		} // if active hero != null

		// Caps the forward distance at maxVal; smaller totals, fractions included, are stored as
		// they are.
		if (doubleBase < maxVal)
			primaryForward = doubleBase;
		else
			primaryForward = maxVal;

		// Records the calculation time that getPrimaryForward checks against
		// HeroDesigner.lastEdit.
		primaryForwardCalcTime = System.currentTimeMillis();

	} // calcPrimaryForward

	/**
	 * Mirrors calcPrimaryForward, except that it excludes entries limited to forward movement and
	 * halves the total. For example, a total of 7 gives a primary upward distance of 3.5.
	 */
	protected void calcPrimaryUpward() {
		int count;
		double value = 0.0;

		if (HeroDesigner.getActiveHero() != null) {
			// Reseeds the shared doubleBase field from the unfloored superclass value, discarding
			// anything earlier calcs left there.
			doubleBase = super.getCharacteristicValue();

			for (count = 0; count < HeroDesigner.getActiveHero().getPowers().size(); count++) {

				// Here the FORWARDMOVEMENTONLY modifier is the one that excludes an entry, the
				// opposite of the forward calculations.
				if (HeroDesigner.getActiveHero().getPowers().get(count).getXMLID().equals(getXMLID())
						&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers().get(count).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {
					Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(count);

					if (charact.getAffectPrimary() && charact.getAffectTotal()) {
						value += charact.getLevels();
						doubleBase += charact.getLevels();

					}

				} else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof CompoundPower) {
					CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(count);

					for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

						if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
								&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {

							Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
							if (charact.getAffectPrimary() && charact.getAffectTotal()) {
								value += charact.getLevels();
								doubleBase += charact.getLevels();

							} // charact affects primary

						} else if (compoundPower.getPowers().get(counter) instanceof Power) {
							CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

							if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
									&& subPower.getAffectTotal()) {
								double tempValue = subPower.getIncreaseValue(getType(), true);

								doubleBase += tempValue;

								value += tempValue;

							} // get this characteristic's affect value
						}

					} // go through the compound powers list

				} // power is a compound power
				else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof Power) {
					CharAffectingObject subPower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(count);

					if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
							&& subPower.getAffectTotal()) {
						double tempValue = subPower.getIncreaseValue(getType(), true);

						doubleBase += tempValue;

						value += tempValue;

					} // get this characteristic's affect value
				}

			}

			for (count = 0; count < HeroDesigner.getActiveHero().getEquipment().size(); count++) {

				if (HeroDesigner.getActiveHero().getEquipment().get(count).getXMLID().equals(getXMLID())
						&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getEquipment().get(count).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {
					Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(count);

					if (charact.getAffectPrimary() && charact.getAffectTotal()) {
						value += charact.getLevels();
						doubleBase += charact.getLevels();

					}

				} else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof CompoundPower) {
					CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(count);

					for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

						if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
								&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {

							Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
							if (charact.getAffectPrimary() && charact.getAffectTotal()) {
								value += charact.getLevels();
								doubleBase += charact.getLevels();

							} // charact affects primary

						} else if (compoundPower.getPowers().get(counter) instanceof Power) {
							CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

							if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
									&& subPower.getAffectTotal()) {
								double tempValue = subPower.getIncreaseValue(getType(), true);

								doubleBase += tempValue;

								value += tempValue;

							} // get this characteristic's affect value
						}

					} // go through the compound powers list

				} // equipment is a compound power
				else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof Power) {
					CharAffectingObject subPower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(count);

					if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
							&& subPower.getAffectTotal()) {
						double tempValue = subPower.getIncreaseValue(getType(), true);

						doubleBase += tempValue;

						value += tempValue;

					} // get this characteristic's affect value
				}

			}

		} // if active hero != null

		// upward leaps reach half the forward distance
		if ((doubleBase / 2.0) < maxVal)
			primaryUpward = (doubleBase / 2.0);
		else
			primaryUpward = maxVal;

		// Stamps the calculation so that getPrimaryUpward skips recomputing until the next edit.
		primaryUpwardCalcTime = System.currentTimeMillis();

	} // calcPrimaryUpward

	/**
	 * Adds the contributions that skip the primary value to the primary forward distance, then
	 * clamps at maxVal. Assumes an active hero is set, because the loops dereference it directly.
	 */
	protected void calcSecondaryForward() {
		int count;
		double value = 0.0;

		for (count = 0; count < HeroDesigner.getActiveHero().getPowers().size(); count++) {

			if (HeroDesigner.getActiveHero().getPowers().get(count).getXMLID().equals(getXMLID())
					&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers().get(count).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {
				Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(count);

				// Counts only Leaping purchases that affect the total but not the primary value,
				// the complement of the primary filter.
				if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
					value += charact.getLevels();

				}

			} else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof CompoundPower) {
				CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(count);

				for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

					if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
							&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {

						Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
						if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
							value += charact.getLevels();

						}

					} else if (compoundPower.getPowers().get(counter) instanceof CharAffectingObject) {
						CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

						if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && !subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
								&& subPower.getAffectTotal())
							value += subPower.getIncreaseValue(getType(), false);

					}

				} // go through the compound powers list

			} // power is a Compound Power
			else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof CharAffectingObject) {
				// Top-level non-Leaping objects are checked only for positive increase levels and
				// checkFigured. There is no getAffectPrimary or getAffectTotal test at this level.
				CharAffectingObject activePower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(count);

				if ((activePower.getIncreaseLevels(getType()) > 0) && CharAffectingObject.checkFigured(activePower, getType()))
					value += activePower.getIncreaseValue(getType(), false);

			}

		} // go through the powers

		// Equipment is scanned under the same rules, again skipping entries limited to upward
		// movement.
		for (count = 0; count < HeroDesigner.getActiveHero().getEquipment().size(); count++) {

			if (HeroDesigner.getActiveHero().getEquipment().get(count).getXMLID().equals(getXMLID())
					&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getEquipment().get(count).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {
				Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(count);

				if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
					value += charact.getLevels();

				}

			} else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof CompoundPower) {
				CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(count);

				for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

					if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
							&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "UPWARDMOVEMENTONLY") == null) {

						Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
						if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
							value += charact.getLevels();

						}

					} else if (compoundPower.getPowers().get(counter) instanceof CharAffectingObject) {
						CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

						if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && !subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
								&& subPower.getAffectTotal())
							value += subPower.getIncreaseValue(getType(), false);

					}

				} // go through the compound powers list

			} // equipment is a Compound Power
			else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof CharAffectingObject) {
				CharAffectingObject activePower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(count);

				if ((activePower.getIncreaseLevels(getType()) > 0) && CharAffectingObject.checkFigured(activePower, getType()))
					value += activePower.getIncreaseValue(getType(), false);

			}

		} // go through the equipment

		// Calling getPrimaryForward may run calcPrimaryForward, which rewrites doubleBase. This
		// calc only uses its local value, so it is not affected.
		value += getPrimaryForward();

		// Caps the secondary forward distance at maxVal, just as the primary forward distance is
		// capped.
		if (value < maxVal)
			secondaryForward = value;
		else
			secondaryForward = maxVal;

		secondaryForwardCalcTime = System.currentTimeMillis();

	} // calcSecondaryForward

	/**
	 * Totals the non-primary upward contributions, halves them, and adds the primary upward
	 * distance. For example, 4 extra and a primary of 3.5 give 4 / 2 + 3.5 = 5.5.
	 */
	protected void calcSecondaryUpward() {
		int count;
		double value = 0.0;

		for (count = 0; count < HeroDesigner.getActiveHero().getPowers().size(); count++) {

			if (HeroDesigner.getActiveHero().getPowers().get(count).getXMLID().equals(getXMLID())
					&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers().get(count).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {
				Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(count);

				if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
					value += charact.getLevels();

				}

			} else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof CompoundPower) {
				CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(count);

				for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

					if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
							&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {

						Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
						// Nested Leaping levels here are added both to value and to the shared
						// doubleBase. Only value feeds the result of this method.
						if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
							value += charact.getLevels();
							doubleBase += charact.getLevels();

						}

					} else if (compoundPower.getPowers().get(counter) instanceof CharAffectingObject) {
						CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

						if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && !subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
								&& subPower.getAffectTotal()) {
							// Requests the non-primary increase (false), the same choice as
							// calcSecondaryForward.
							double tempValue = subPower.getIncreaseValue(getType(), false);

							doubleBase += tempValue;

							value += tempValue;

						}

					}

				} // go through the compound powers list

			} // power is a Compound Power
			else if (HeroDesigner.getActiveHero().getPowers().get(count) instanceof CharAffectingObject) {
				CharAffectingObject activePower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(count);

				if ((activePower.getIncreaseLevels(getType()) > 0) && CharAffectingObject.checkFigured(activePower, getType()))
					value += activePower.getIncreaseValue(getType(), false);

			}

		} // go through the powers

		// Equipment follows the same exclusion rule for FORWARDMOVEMENTONLY as powers do.
		for (count = 0; count < HeroDesigner.getActiveHero().getEquipment().size(); count++) {

			if (HeroDesigner.getActiveHero().getEquipment().get(count).getXMLID().equals(getXMLID())
					&& GenericObject.findObjectByID(HeroDesigner.getActiveHero().getEquipment().get(count).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {
				Characteristic charact = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(count);

				if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
					value += charact.getLevels();

				}

			} else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof CompoundPower) {
				CompoundPower compoundPower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(count);

				for (int counter = 0; counter < compoundPower.getPowers().size(); counter++) {

					if (compoundPower.getPowers().get(counter).getXMLID().equals(getXMLID())
							&& GenericObject.findObjectByID(compoundPower.getPowers().get(counter).getAssignedModifiers(), "FORWARDMOVEMENTONLY") == null) {

						Characteristic charact = (Characteristic)compoundPower.getPowers().get(counter);
						if (!charact.getAffectPrimary() && charact.getAffectTotal()) {
							value += charact.getLevels();
							doubleBase += charact.getLevels();

						}

					} else if (compoundPower.getPowers().get(counter) instanceof CharAffectingObject) {
						CharAffectingObject subPower = (CharAffectingObject)compoundPower.getPowers().get(counter);

						if ((subPower.getIncreaseLevels(getType()) > 0) && (subPower.getIncrease(getType()) != 0) && !subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType())
								&& subPower.getAffectTotal()) {
							double tempValue = subPower.getIncreaseValue(getType(), false);

							doubleBase += tempValue;

							value += tempValue;

						}

					}

				} // go through the compound powers list

			} // equipment is a Compound Power
			else if (HeroDesigner.getActiveHero().getEquipment().get(count) instanceof CharAffectingObject) {
				CharAffectingObject activePower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(count);

				if ((activePower.getIncreaseLevels(getType()) > 0) && CharAffectingObject.checkFigured(activePower, getType()))
					value += activePower.getIncreaseValue(getType(), false);

			}

		} // go through the equipment

		// Only the secondary additions are halved. The primary upward distance is already half of
		// its own total.
		value = value / 2.0 + getPrimaryUpward();

		// Caps the secondary upward distance at maxVal.
		if (value < maxVal)
			secondaryUpward = value;
		else
			secondaryUpward = maxVal;

		secondaryUpwardCalcTime = System.currentTimeMillis();

	} // calcSecondaryUpward

	/**
	 * Returns the base value snapped down to a half with one decimal place. For example, a base of
	 * 3 gives "3.0" and a base of 3.5 gives "3.5".
	 */
	public String getCharacteristicBase() {
		BigDecimal bd;

		bd = new BigDecimal(Rounder.roundDown(getBaseValue() * 2) / 2.0);
		// 4 is BigDecimal.ROUND_HALF_UP. The value is already a multiple of 0.5, so the scale only
		// fixes the number of digits shown.
		bd = bd.setScale(1, 4);

		return bd.toString();

	} // getCharacteristicBase

	/**
	 * Builds the listing text for this purchase: alias, optional italic name, levels with unit,
	 * distance notes, input, option or adders, modifiers, and an END source note.
	 */
	public String getColumn2Output() {
		String returnStr = "";
		boolean sixth_edition = HeroDesigner.getActiveTemplate().is6E();

		String modifiers = "";
		String adders = "";
		String temp = "";

		// With zero levels and modifiers that apply to the base, the line describes only the
		// modifiers applied to the alias and returns early.
		if ((getLevels() == 0) && addModifiersToBase() && (getModifierString().trim().length() > 0)) {
			returnStr = getModifierString();

			// Strips a leading comma from the modifier string so that the line does not begin with
			// punctuation.
			if (returnStr.trim().startsWith(","))
				returnStr = returnStr.trim().substring(1).trim();

			returnStr += " applied to " + getAlias();

			if (getName() != null && getName().trim().length() > 0)
				returnStr = "<i>" + getName() + ":</i>  " + returnStr;

			return returnStr;

		} // levels 0, modifiers apply to base

		// The normal path starts from the alias and later adds levels, notes and modifiers.
		returnStr = getAlias();

		if (getName().trim().length() > 0)
			returnStr = "<i>" + getName() + ":</i>  " + returnStr;

		// A plus sign marks a purchase that adds to the total. Otherwise only a space separates
		// the alias from the level count.
		if (getAffectTotal() && getLevels() > 0)
			returnStr += " +";
		else
			returnStr += " ";

		// The 6th edition template prints metres ("m"). Other templates print the inch mark.
		returnStr += getLevels() + (sixth_edition ? "m" : "\"");

		// Distance notes are shown only for purchases that affect the total, because only those
		// feed the computed distances.
		if (getAffectTotal()) {
			returnStr += " (" + getDisplayNotes() + ")";

		}

		if (getInput() != null && getInput().trim().length() > 0)
			returnStr += ":  " + getInput();

		// With an option selected, the adders go inside the option's parentheses after a
		// semicolon. Without one they get their own parentheses, and only when non-empty.
		if (getSelectedOption() != null) {
			returnStr += " (";
			returnStr += getSelectedOption().getAlias();

			temp = getAdderString();
			if (temp.trim().length() > 0)
				returnStr += "; " + temp;

			returnStr += ")";

		} else {

			temp = getAdderString();
			if (temp.trim().length() > 0)
				adders += temp;

			if (adders.trim().length() > 0)
				returnStr += " (" + adders + ")";

		}

		// The modifier string is appended as is; it is expected to carry its own separators.
		modifiers = getModifierString();
		returnStr += modifiers;

		// The END source note appears only when the purchase uses END and the hero owns a power
		// with id ENDURANCERESERVE.
		if ((getEndUsage() > 0) && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
			// The note is skipped when an ENDRESERVEOREND modifier is assigned or the useWG
			// preference is on.
			if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
				if (getUseENDReserve())
					returnStr += " (uses END Reserve)";
				else
					returnStr += " (uses Personal END)";

			}

		}

		return returnStr;

	} // getColumn2Output

	/**
	 * Formats all four distances. When the secondary values equal the primary ones, each pair is
	 * shown once; otherwise each direction is printed as primary/secondary.
	 */
	public String getDisplayNotes() {
		String line = "";

		boolean sixth_edition = HeroDesigner.getActiveTemplate().is6E();

		double pForward = getPrimaryForward();
		double pUpward = getPrimaryUpward();
		double sForward = getSecondaryForward();
		double sUpward = getSecondaryUpward();

		String primaryForward = "";

		// A fraction of at least 0.5 is printed as the whole part plus " 1/2" when the value is
		// over 1 or levels are not negative. In the other branch any fraction is dropped.
		if (pForward - Rounder.roundDown(pForward) >= 0.5 && (pForward > 1.0 || getLevels() >= 0)) {
			primaryForward = Rounder.roundDown(pForward) + " 1/2" + (sixth_edition ? "m" : "\"");

		} else {
			primaryForward = Rounder.roundDown(pForward) + (sixth_edition ? "m" : "\"");

		}

		String primaryUpward = "";
		// Upward distances have one more case below, for small values reached through negative
		// levels.
		if (pUpward - Rounder.roundDown(pUpward) >= 0.5 && (pUpward > 1.0 || getLevels() >= 0)) {
			primaryUpward = Rounder.roundDown(pUpward) + " 1/2" + (sixth_edition ? "m" : "\"");

		} else if (pUpward - Rounder.roundDown(pUpward) >= 0.5 && (pUpward > 0.0 || getLevels() >= 0)) {
			primaryUpward = "1/2" + (sixth_edition ? "m" : "\"");

		} else {
			primaryUpward = Rounder.roundDown(pUpward) + (sixth_edition ? "m" : "\"");

		}

		String secondaryForward = "";

		// Secondary forward uses the same two-way rule as primary forward.
		if (sForward - Rounder.roundDown(sForward) >= 0.5 && (sForward > 1.0 || getLevels() >= 0)) {
			secondaryForward = Rounder.roundDown(sForward) + " 1/2" + (sixth_edition ? "m" : "\"");

		} else {
			secondaryForward = Rounder.roundDown(sForward) + (sixth_edition ? "m" : "\"");

		}

		String secondaryUpward = "";

		// Secondary upward uses the same three-way rule as primary upward.
		if (sUpward - Rounder.roundDown(sUpward) >= 0.5 && (sUpward > 1.0 || getLevels() >= 0)) {
			secondaryUpward = Rounder.roundDown(sUpward) + " 1/2" + (sixth_edition ? "m" : "\"");

		} else if (sUpward - Rounder.roundDown(sUpward) >= 0.5 && (sUpward > 0.0 || getLevels() >= 0)) {
			secondaryUpward = "1/2" + (sixth_edition ? "m" : "\"");

		} else {
			secondaryUpward = Rounder.roundDown(sUpward) + (sixth_edition ? "m" : "\"");

		}

		// Uses exact double equality; any difference in either direction switches to the slash
		// form for both directions.
		if (pForward == sForward && pUpward == sUpward) {
			line = primaryForward + " forward, " + primaryUpward + " upward";

		} else {
			line = primaryForward + "/" + secondaryForward + " forward, " + primaryUpward + "/" + secondaryUpward + " upward";

		}

		return line;

	} // getDisplayNotes

	/**
	 * Lazy getter: it recomputes when no calculation has been stamped yet or when the last one is
	 * older than HeroDesigner.lastEdit.
	 */
	public double getPrimaryForward() {
		if (primaryForwardCalcTime <= 0 || primaryForwardCalcTime < HeroDesigner.lastEdit)
			calcPrimaryForward();

		return primaryForward;

	} // getPrimaryForward

	/**
	 * Same staleness rule as getPrimaryForward; calcSecondaryUpward relies on it for its primary
	 * part.
	 */
	public double getPrimaryUpward() {
		if (primaryUpwardCalcTime <= 0 || primaryUpwardCalcTime < HeroDesigner.lastEdit)
			calcPrimaryUpward();

		return primaryUpward;

	} // getPrimaryUpward

	/**
	 * Leaping has no roll; returns an empty string.
	 */
	public String getRoll() {
		return "";
	} // getRoll

	/**
	 * Recomputing here may also recompute the primary forward distance through
	 * calcSecondaryForward.
	 */
	public double getSecondaryForward() {
		if (secondaryForwardCalcTime <= 0 || secondaryForwardCalcTime < HeroDesigner.lastEdit)
			calcSecondaryForward();

		return secondaryForward;

	} // getSecondaryForward

	/**
	 * May trigger calcPrimaryUpward indirectly, because the secondary calc adds
	 * getPrimaryUpward().
	 */
	public double getSecondaryUpward() {
		if (secondaryUpwardCalcTime <= 0 || secondaryUpwardCalcTime < HeroDesigner.lastEdit)
			calcSecondaryUpward();

		return secondaryUpward;

	} // getSecondaryUpward

	/**
	 * The type code passed to every getIncrease, getIncreaseLevels, getIncreaseValue and
	 * checkFigured call in this class, so it selects the contributions aimed at this
	 * characteristic.
	 */
	public int getType() {
		return 19;

	} // getType

	/**
	 * Short value text covering the forward distances only, as "primary/secondary" when they
	 * differ and as the primary value alone otherwise.
	 */
	public String getValueDisplay() {
		boolean sixth_edition = HeroDesigner.getActiveTemplate().is6E();
		String line = "";

		double primaryForward = getPrimaryForward();
		double secondaryForward = getSecondaryForward();

		String pForward = "";

		// Applies the same half-rounding rule as getDisplayNotes, so both displays agree on how a
		// fraction is shown.
		if (primaryForward - Rounder.roundDown(primaryForward) >= 0.5 && (primaryForward > 1.0 || getLevels() >= 0))
			pForward = Rounder.roundDown(primaryForward) + " 1/2" + (sixth_edition ? "m" : "\"");
		else
			pForward = Rounder.roundDown(primaryForward) + (sixth_edition ? "m" : "\"");

		String sForward = "";
		if (secondaryForward - Rounder.roundDown(secondaryForward) >= 0.5 && (secondaryForward > 1.0 || getLevels() >= 0))
			sForward = Rounder.roundDown(secondaryForward) + " 1/2" + (sixth_edition ? "m" : "\"");
		else
			sForward = Rounder.roundDown(secondaryForward) + (sixth_edition ? "m" : "\"");

		// The line is initialised empty, so += and = give the same result here.
		if (primaryForward != secondaryForward)
			line += pForward + "/" + sForward;
		else
			line = pForward;

		return line;

	} // getValueDisplay

	/**
	 * Sets the display label and cost constants, 1 per level with a minimum cost of 1 and no base
	 * cost, before super.init(node) runs.
	 */
	public void init(Element node) {
		display = "Leaping";
		levelCost = 1.00;
		levelValue = 1.00;
		minimumCost = 1.00;
		baseCost = 0.00;
		super.init(node);

	} // init

	/**
	 * Always false, so this characteristic reports itself as not figured.
	 */
	public boolean isFigured() {
		return false;
	} // isFigured

	/**
	 * Always true; this class applies no extra verification.
	 */
	public boolean verified() {
		return true;
	} // verified

	/**
	 * Floors the inherited value, so 7.5 reads as 7. The distance calcs call the superclass
	 * directly to keep the half.
	 */
	public double getCharacteristicValue() {
		return Math.floor(super.getCharacteristicValue());
	} // getCharacteristicValue

	/**
	 * Converts a requested total into purchased levels, measured from the floored base and clamped
	 * between minimumLevel and maxVal.
	 */
	public void setValue(double value) {

		// Compares against the floored value, so a request equal to the current whole part changes
		// nothing.
		double presentValue = getCharacteristicValue();
		// The base is floored, so a half from the base never becomes part of the level count.
		double baseNumber = Math.floor(getBaseValue());

		if (value == presentValue)
			return;

		// For example, with a base of 2.5 (floored to 2) and a request of 6 within range, levels
		// become 4. A request below minimumLevel buys minimumLevel minus 2 instead.
		if (value < minimumLevel)
			setLevels((int)Rounder.roundHalfDown(minimumLevel - baseNumber));

		else if (value < maxVal)
			setLevels((int)Rounder.roundHalfDown(value - baseNumber));
		else
			setLevels((int)Rounder.roundHalfDown(maxVal - baseNumber));

	} // setValue

}
