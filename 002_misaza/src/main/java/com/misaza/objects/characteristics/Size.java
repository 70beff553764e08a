package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.jdom.Element;

/**
 * Size characteristic whose levels scale the displayed dimensions, mass, DCV, KB and PRE.
 */
public class Size extends Characteristic {
	private static String xmlID = "SIZE";
	private double startWidth;
	private double startLength;
	private int startDCV;
	
	public Size(Element e) {
		super(e, xmlID);
	}
	
	/**
	 * Initializes all values to the default settings, then reads the starting
	 * dimensions and DCV from the XML.
	 */
	protected void init(Element e) {
		super.init(e);
		// Defaults stay in place when a tag is missing, blank or not a number.
		startWidth = 0.5;
		startLength = 1.0;
		startDCV = 0;
		String temp = XMLUtility.getValue(e,"STARTWIDTH");
		if (temp != null && temp.trim().length() > 0) {
			try {
				startWidth = Double.parseDouble(temp);
			} catch (NumberFormatException exc) {
			}
		}
		// STARTHEIGHT fills startLength, the base for the displayed length.
		temp = XMLUtility.getValue(e,"STARTHEIGHT");
		if (temp != null && temp.trim().length() > 0) {
			try {
				startLength = Double.parseDouble(temp);
			} catch (NumberFormatException exc) {
			}
		}
		temp = XMLUtility.getValue(e,"STARTDCV");
		if (temp != null && temp.trim().length() > 0) {
			try {
				startDCV = Integer.parseInt(temp);
			} catch (NumberFormatException exc) {
			}
		}

	}
	/**
	 * Retrieves the type of the object.
	 */
	public int getType() {
		return 15;
	}
	
	/**
	 * Retrieves the dice roll required to perform the object's primary function.
	 */
	public String  getRoll() {
		return "";
	}
	
	/**
	 * Returns the height increase levels, defaulting to 1 when none are set.
	 */
	public int getHeightIncreaseLevels() {
		// A zero level count is reported as 1, so the exponents built from it in getDisplayNotes
		// stay finite.
		if (super.getHeightIncreaseLevels() == 0) {
			return 1;
		} else {
			return super.getHeightIncreaseLevels();
		}
	}
	
	/**
	 * Returns the width increase levels, defaulting to 1 when none are set.
	 */
	public int getWidthIncreaseLevels() {
		if (super.getWidthIncreaseLevels() == 0) {
			return 1;
		} else {
			return super.getWidthIncreaseLevels();
		}
	}
	
	/**
	 * Obtains the DCV effect of the size as a whole number, keeping the sign of
	 * the DCV increase.
	 */
	public int getDcvEffect(boolean base) {
		if (getDcvIncreaseLevels() != 0) {
			int multiplier = 1;
			double DCVIncrease = 0;
			if (getDcvIncrease() < 0) {
				multiplier = -1;
			}
			// The magnitude is rounded before the sign of getDcvIncrease is put back, so rounding
			// does not depend on the sign.
			DCVIncrease = Rounder.roundHalfUp((double) Rounder.roundDown(Math.abs((base?getPrimaryValue():getSecondaryValue()) * getDcvIncrease() / getDcvIncreaseLevels())) * multiplier);
			return (int) DCVIncrease;
		} else {
			return 0;
		}
	}
	/**
	 * Determines the increased PRE values.
	 */
	public double getPREIncreaseValue() {
		if (getIncreaseLevels(7) > 0 && getIncrease(7) !=0) {
			// Only complete blocks of levels count: value 7 with 5 levels per step and increase 5
			// gives 5 * floor(1.4) = 5.
			return	getIncrease(7) * (Math.floor(getCharacteristicValue() / getIncreaseLevels(7)));
		}
		return 0;
	}


	/**
	 * Builds the display notes showing the dimensions, mass, OCV and KB of the size.
	 */
	public String getDisplayNotes() {
		double width = startLength;
		double height = startWidth;
		NumberFormat f = NumberFormat.getInstance();
		
		if (getLevels() != 0) {
			// Growth is continuous: increase 2, 3 levels per step and 6 levels give 2^2 = 4, so
			// length 1.0 becomes 4.0.
			width = width * Math.pow(getHeightIncrease(), ((double)getLevels() / (double)getHeightIncreaseLevels()));
		}
		if (getLevels() != 0) {
			height = height * Math.pow(getWidthIncrease(), ((double)getLevels() / (double)getWidthIncreaseLevels()));
		}
		double area = width * height;
		// Height is shown with the width value, so volume is length * width * width.
		double volume = width * height * height;
		
		long mass = 100;
		if (getLevels() != 0) {
			// getMassMultiplierLevels must be nonzero whenever levels are nonzero, or this int
			// division throws.
			int increments = getLevels() / getMassMultiplierLevels();
			int currentMass = (int) Rounder.roundHalfUp(Math.pow(getMassMultiplier(),increments));
			int nextMass = (int) Rounder.roundHalfUp(Math.pow(getMassMultiplier(),increments+1));
			int range = nextMass - currentMass;
			// Only the leftover levels are interpolated: multiplier 2, 5 levels per step and 7 levels
			// give 2 + 2*(7 % 5)/5 = 2.8, cast to 2, mass 200.
			mass *= (long) (Rounder.roundHalfUp(Math.pow(getMassMultiplier(), increments)) + (double) range * (getLevels() % getMassMultiplierLevels()) / getMassMultiplierLevels());
		}
		int dcv = this.startDCV;
		int dcvNeg = 1;
		if (getDcvIncrease() < 0) {
			dcvNeg = -1;
		}
		
		if (getDcvIncreaseLevels() != 0) {
			dcv += (dcvNeg * (int)Rounder.roundDown((double)Math.abs(getDcvIncrease()) * (double) getLevels() / (double) getDcvIncreaseLevels()));
		}
		// The 6E text shows this magnitude as OCV with a plus sign.
		int dcvAbs = Math.abs(dcv);

		String massStr = "";
		
		// Long division: below 1,000 kg shows kg, below 1,000,000 kg tons, else kilotons, one
		// decimal; 2500 gives 2.5 ton.
		if (mass / 1000 < 1) {
			massStr = f.format(mass)+" kg";
		} else if (mass / 1000 < 1000) {
			BigDecimal val = new BigDecimal(mass / 1000.0d).setScale(1, BigDecimal.ROUND_HALF_UP);
			massStr = f.format(val.doubleValue()) +" ton";
		} else {
			BigDecimal val = new BigDecimal(mass / 1000000.0d).setScale(1, BigDecimal.ROUND_HALF_UP);
			massStr = f.format(val.doubleValue()) +" kton";
		}
		
		
		int kb = 0;
		if (getLevels() != 0) {
			int incrementNumber = getLevels() / getKbIncreaseLevels();
			int kbNeg = 1;
			// The KB increase is rounded to a whole number and its sign set aside, so the powers
			// use the magnitude.
			int kbIncrease = (int) Rounder.roundHalfUp(getKbIncrease());
			if (kbIncrease < 0) {
				kbNeg = -1;
				kbIncrease = Math.abs(kbIncrease);
			}
			int kbCurrent = (int) Rounder.roundHalfUp(Math.pow(kbIncrease,incrementNumber));
			int kbNext = (int)Rounder.roundHalfUp(Math.pow(kbIncrease,incrementNumber+1));
			
			int kbRange = kbNext - kbCurrent;
			// Java evaluates * % / left to right here; the sum is truncated to int before the sign
			// is applied. A zero KB increase makes the % yield NaN, which casts to 0.
			kb = (int)(kbIncrease * incrementNumber + (double) kbRange * getLevels() % kbIncrease / getKbIncreaseLevels()) * kbNeg;
		}
		
		BigDecimal length = new BigDecimal(width).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal widthh = new BigDecimal(height).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal areaa = new BigDecimal(area).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal volumee = new BigDecimal(volume).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		String str = "Length " + f.format(length.doubleValue()) + "\",  Width " + f.format(widthh.doubleValue()) + "\",   Area " + f.format(areaa.doubleValue()) + "\"   Mass " + massStr + "   KB " + kb;
		
		// 6E switches from inch marks to metres and adds height, volume and OCV.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			str = "Length " + f.format(length.doubleValue()) + "m,  Width " + f.format(widthh.doubleValue()) + "m,  Height " + f.format(widthh.doubleValue()) + "m,  Volume " + f.format(volumee.doubleValue()) + "m^3  Mass " + massStr + ",  OCV +" + dcvAbs + ",  KB " + kb;
		}

		return str;
	}
	
	/**
	 * Returns the increase value; PRE increases are based on the levels of the size.
	 */
	public double getIncreaseValue(int increaseType, boolean base) {
		if (increaseType == 7) {
			if (getIncreaseLevels(increaseType) == 0) {
				return 0;
			} else {
				if (base) {
					// The PRE increase goes to the base value only when the size affects primary,
					// otherwise to the other value; both need affect total.
					if (!getAffectPrimary() || !getAffectTotal()) {
						return 0;
					}
				} else {
					if (getAffectPrimary() || !getAffectTotal()) {
						return 0;
					}
				}
				if (!getAffectTotal()) {
					return 0;
				}
				// Counted from getLevels, unlike getPREIncreaseValue, which uses the
				// characteristic value.
				return getIncrease(increaseType) * (Math.floor(getLevels() / getIncreaseLevels(increaseType)));
			}
			
		} else {
			return super.getIncreaseValue(increaseType, base);
		}
	}
}
