/*
 * Builds the Size characteristic from its XML definition and derives its displayed dimensions,
 * mass, OCV/DCV and knockback from the level count. init reads the starting width, length and DCV
 * from the element. getDisplayNotes then scales those starting values with the height, width,
 * mass, DCV and knockback increase rates it gets from its superclass. The height and width level
 * overrides feed the exponents used in that scaling. getIncreaseValue and getPREIncreaseValue
 * treat the PRE effect (type 7) specially and pass every other type to the superclass.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.jdom.Element;

public class Size extends Characteristic {

	/** The XMLID of this characteristic */
	private static String xmlID = "SIZE";
	/**
	 * Starting dimensions and DCV before any levels are applied; getDisplayNotes scales these
	 * rather than storing the scaled values.
	 */
	private double startWidth;
	private double startLength;
	private int startDCV;
	
	
	/**
	 * Creates a Size characteristic from its XML definition.
	 *
	 * @param	element	   the Element that contains this object's data
	 */
	public Size(Element element) {
		super(element, xmlID);
	}

	/**
	 * Defaults are assigned after super.init and then overridden from the element; a missing,
	 * blank or unparseable attribute leaves the default in place.
	 */
	protected void init(Element element) {
		super.init(element);
		
		this.startWidth = 0.5;
		this.startLength = 1.0;
		this.startDCV = 0;
		
		String temp = XMLUtility.getValue(element, "STARTWIDTH");
		if (temp != null && temp.trim().length() > 0) {
			try {
				startWidth = Double.parseDouble(temp);
			} catch (NumberFormatException ex) {}
		}

		temp = XMLUtility.getValue(element, "STARTHEIGHT");
		if (temp != null && temp.trim().length() > 0) {
			try {
				startLength = Double.parseDouble(temp);
			} catch (NumberFormatException ex) {}
		}
		
		temp = XMLUtility.getValue(element, "STARTDCV");
		if (temp != null && temp.trim().length() > 0) {
			try {
				startDCV = Integer.parseInt(temp);
			} catch (NumberFormatException ex) {}
		}
	}
	
	
	
	
	
	/**
	 * Returns the type code of this object.
	 *
	 * @return	the type code of this object
	 */
	public int getType() { return 15; }

	
	/**
	 * Size has no roll associated with it.
	 *
	 * @return	an empty String
	 */
	public String getRoll() { return ""; }
	
	/**
	 * A zero from the superclass becomes 1, so the exponent levels / heightIncreaseLevels in
	 * getDisplayNotes is never a division by zero.
	 */
	public int getHeightIncreaseLevels() {
		if (super.getHeightIncreaseLevels() == 0) {
			return 1;
		} else {
			return super.getHeightIncreaseLevels();
		}
	}
	
	/**
	 * Same fallback as the height levels, guarding the width exponent.
	 */
	public int getWidthIncreaseLevels() {
		if (super.getWidthIncreaseLevels()== 0) {
			return 1;
		} else {
			return super.getWidthIncreaseLevels();
		}
	}
	
	/**
	 * Returns the DCV effect of this characteristic, computed from the primary or
	 * secondary value and the DCV increase per levels.
	 * 
	 * @return	the DCV effect
	 */
	public int getDcvEffect(boolean primary) {
		int retValue = 0;
		if (getDcvIncreaseLevels() != 0) {
			int multiplier = getDcvIncrease() < 0 ? -1 : 1;
			double points = primary ? this.getPrimaryValue() : this.getSecondaryValue();
			// The magnitude is rounded down before the sign is reapplied, so negative increases
			// round the same way as positive ones. For example, points 5, increase -2 and increase
			// levels 3 give abs(-10/3) = 3.33, which rounds down to 3 and becomes -3.
			retValue = (int) Rounder.roundHalfUp((double)Rounder.roundDown(Math.abs(points * getDcvIncrease() / getDcvIncreaseLevels())) * multiplier);
		}
		return retValue;
	}
	
	public double getPREIncreaseValue() {
		double value = 0.0;
		// type 7 is the PRE effect
		if (getIncreaseLevels(7)> 0 && getIncrease(7) != 0) {
			// Only whole blocks of increase levels count. For example, value 7, increase levels 3
			// and increase 2 give floor(2.33) × 2 = 4.
			value = getIncrease(7) * Math.floor(getCharacteristicValue() / getIncreaseLevels(7));
		}
		return value;
	}
	
	public String getDisplayNotes() {
		
		double length = startLength;
		double width = startWidth;
		double area;
    	double volume;
    	int ocv_dcv; 
    	long mass = 100;
    	int kb;
    	NumberFormat df = NumberFormat.getInstance();
    	
    	// The growth is geometric. For example, start 1.0, increase 2, 10 levels and 5 levels per
    	// step give 1 × 2^2 = 4.
    	if (!(getLevels()==0)) {
			 length *= Math.pow(this.getHeightIncrease(), (double) this.getLevels() / this.getHeightIncreaseLevels());
    	}
		 
    	if (!(getLevels()==0)) {
    		 width *= Math.pow(this.getWidthIncrease(), (double) this.getLevels() / this.getWidthIncreaseLevels());
    	}

    	area = length*width;
    	// Volume uses width twice because the 6E display reports height equal to width.
    	volume = length*width*width;
    	
    	if (!(getLevels()==0)) {
    		// Mass multiplies by the full multiplier for each complete phase and adds a linear
    		// share of the gap to the next phase for the leftover levels. For example, multiplier
    		// 2, 5 levels per phase and 7 levels give 2 + 2 × 2/5 = 2.8, which the long cast
    		// truncates to 2, so mass is 200 kg.
    		int multiplierPhase = this.getLevels() / this.getMassMultiplierLevels();
    		int roundedMultiplier1 = (int) Rounder.roundHalfUp(Math.pow(this.getMassMultiplier(), multiplierPhase));
    		int roundedMultiplier2 = (int) Rounder.roundHalfUp(Math.pow(this.getMassMultiplier(), multiplierPhase + 1)) - roundedMultiplier1;
    		mass *= (long) (Rounder.roundHalfUp(Math.pow(this.getMassMultiplier(), multiplierPhase)) + (double) roundedMultiplier2 * (getLevels() % getMassMultiplierLevels()) / getMassMultiplierLevels());	
    	}

    	ocv_dcv = startDCV;
    	int dcvMultiplier = this.getDcvIncrease() < 0 ? -1 : 1; 
    	if (!(getDcvIncreaseLevels()==0)) {
    		ocv_dcv += dcvMultiplier * (int)Rounder.roundDown(Math.abs(this.getDcvIncrease()) * getLevels() / this.getDcvIncreaseLevels());
    	}
    	// The sign is dropped because the 6E text always prints the value after "OCV +".
    	ocv_dcv=Math.abs(ocv_dcv);
    	
    	String massDisplay = ""; 
    	// mass/1000 is integer division on a long, so below 1000 kg it prints kg, below 1,000,000
    	// kg it prints tons, and otherwise it prints kilotons.
    	if (mass/1000 < 1) 
    	{	
    		massDisplay=df.format(mass)+" kg";
    	} 
    	else if (mass/1000 < 1000) 
    	{
    		int MASS_DECIMAL_PLACES = 1;
    		BigDecimal bd = new BigDecimal(mass/1000.0).setScale(MASS_DECIMAL_PLACES, BigDecimal.ROUND_HALF_UP);
    		massDisplay =df.format(bd.doubleValue())+" ton";
    	} 
    	else 
    	{
    		
    		int MASS_DECIMAL_PLACES = 1;
    		BigDecimal bd = new BigDecimal(mass/1000000.0).setScale(MASS_DECIMAL_PLACES, BigDecimal.ROUND_HALF_UP);
    		massDisplay =df.format(bd.doubleValue())+" kton";
    	}
    	// Knockback stays 0 when there are no levels; a negative rounded increase flips the sign
    	// of the added amount.
    	kb = 0;
    	if (!(getLevels()==0)) {
    		int kbMultiplierPhase = getLevels() / getKbIncreaseLevels();
    		int kbMultiplier = 1;
    		int kbIncrease = (int)Rounder.roundHalfUp(this.getKbIncrease());
    		if (kbIncrease < 0) {
    			kbMultiplier = -1;
    			kbIncrease = Math.abs(kbIncrease);
    		}
    		int roundedMultiplier1 = (int) Rounder.roundHalfUp(Math.pow(kbIncrease, kbMultiplierPhase));
    		int roundedMultiplier2 = (int) Rounder.roundHalfUp(Math.pow(kbIncrease, kbMultiplierPhase + 1)) - roundedMultiplier1;
    		kb += kbMultiplier * (int) (kbIncrease * kbMultiplierPhase + (double) roundedMultiplier2 * getLevels() % kbIncrease / this.getKbIncreaseLevels());	
    	}
    	
    	BigDecimal bdl = new BigDecimal(length).setScale(2, BigDecimal.ROUND_HALF_UP);
    	BigDecimal bdw = new BigDecimal(width).setScale(2, BigDecimal.ROUND_HALF_UP);        
    	BigDecimal bdar = new BigDecimal(area).setScale(2, BigDecimal.ROUND_HALF_UP);
    	BigDecimal bdvo = new BigDecimal(volume).setScale(2, BigDecimal.ROUND_HALF_UP);
        String retString = "Length "+ df.format(bdl.doubleValue()) +"\",  Width "+ df.format(bdw.doubleValue()) +"\", "
        					+"  Area " + df.format(bdar.doubleValue()) + "\"   Mass "+massDisplay+"   KB "+kb ;
    	
        // A 6E template replaces the 5E inch and area text with meters, height, volume and OCV.
        if (HeroDesigner.getActiveTemplate().is6E()) {
         retString = "Length "+ df.format(bdl.doubleValue()) +"m,  Width "+ df.format(bdw.doubleValue()) +"m,  Height "+ df.format(bdw.doubleValue()) +"m,"
        		 		+"  Volume " + df.format(bdvo.doubleValue()) + "m^3  Mass "+massDisplay+",  OCV +"+ocv_dcv+",  KB "+kb ;
        }
        return(retString);
	}
	
	/**
	 * Returns the increase for the given type. The PRE effect (type 7) counts only toward
	 * the primary value when this affects the primary, otherwise only toward the secondary.
	 */
	public double getIncreaseValue(int type, boolean primary) {
		// For PRE, a primary request counts only when this affects both primary and total, and a
		// secondary request counts only when it affects total but not primary. This keeps the same
		// increase from being counted in both values.
		if (type == 7) {
			if (getIncreaseLevels(type)== 0) {
				return 0;
			}
			if (primary) {
				if (!getAffectPrimary() || !getAffectTotal()) {
					return 0;
				}
			}
			else {
				if (getAffectPrimary() || !getAffectTotal()) {
					return 0;
				}	
			}
			
			if (!getAffectTotal()) {
				return 0;
			}
			
			return getIncrease(type) * Math.floor(getLevels() / getIncreaseLevels(type));
		} else {
			return super.getIncreaseValue(type, primary);
		}	
	}
}
