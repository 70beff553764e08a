/*
 * Turns doubles into longs. roundDown and roundUp act as floor and ceiling, so roundDown(-2.3) is
 * -3 and roundUp(-2.3) is -2. The half-rounding methods read a digit count from preferences. Above
 * 1, they round one decimal place at a time down to tenths before the final half rounding, and
 * tiny offsets push binary fractions off exact boundaries.
 */
package com.misaza.util;

import com.misaza.HeroDesigner;

import java.math.BigDecimal;

public class Rounder {
	public static long roundDown(double number) {
		BigDecimal decimal = new BigDecimal(number);
		
		if ( number >= 0 ) {
			decimal = decimal.setScale(0,BigDecimal.ROUND_DOWN);
		} else {
			decimal = decimal.setScale(0,BigDecimal.ROUND_UP);
		}
		
		return decimal.longValue();
	}
	
	public static long roundHalfDown(double number) {
		int roundingDigit = HeroDesigner.getInstance().getPrefs().getNumberDigitsForRounding();
		
		// At 0 or 1 digits the value is first cut to that many decimals, so 2.47 with 1 digit
		// becomes 2.4 and then 2.
		if ( roundingDigit <= 1 ) {
			// we're doing normal rounding
			number = new BigDecimal(number + 0.00000000001).setScale(roundingDigit, BigDecimal.ROUND_DOWN).doubleValue();
		}
		
		int currentDigit = roundingDigit;
		while ( currentDigit > 1 ) {
			number = roundHalfDown(number, currentDigit);
			currentDigit--;
		}
		
		return new BigDecimal((number)).setScale(0,BigDecimal.ROUND_HALF_DOWN).longValue();
	}
	
	private static double roundHalfDown(double number, int decimalToRoundTo) {
		double number1 = new BigDecimal(number + 0.00000000001).setScale(decimalToRoundTo,BigDecimal.ROUND_DOWN).doubleValue();
		return new BigDecimal(number1 - 0.0000000001).setScale(decimalToRoundTo-1, BigDecimal.ROUND_HALF_DOWN).doubleValue();
	}
	
	public static long roundHalfUp(double number) {
		int roundingDigit = HeroDesigner.getInstance().getPrefs().getNumberDigitsForRounding();
		
		if ( roundingDigit <= 1 ) {
			// we're doing normal rounding
			number = new BigDecimal(number).setScale(roundingDigit,BigDecimal.ROUND_DOWN).doubleValue();
		}
		
		// Cascade example with 3 digits: 2.449 becomes 2.45 at digit 3, then 2.5 at digit 2, and
		// finally 3, whereas plain half-up rounding would give 2.
		int currentDigit = roundingDigit;
		while ( currentDigit > 1 ) {
			number = roundHalfUp(number, currentDigit);
			currentDigit--;
		}
		
		return new BigDecimal((number)).setScale(0,BigDecimal.ROUND_HALF_UP).longValue();
	}
	
	private static double roundHalfUp(double number, int decimalToRoundTo) {
		double number1 = new BigDecimal(number + 0.00000000001).setScale(decimalToRoundTo,BigDecimal.ROUND_DOWN).doubleValue();
		return new BigDecimal(number1 + 0.0000000001).setScale(decimalToRoundTo-1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static long roundUp(double number) {
		BigDecimal decimal = new BigDecimal(number);
		
		if ( number >= 0 ) {
			decimal = decimal.setScale(0,BigDecimal.ROUND_UP);
		} else {
			decimal = decimal.setScale(0,BigDecimal.ROUND_DOWN);
		}
		
		return decimal.longValue();
	}
}
