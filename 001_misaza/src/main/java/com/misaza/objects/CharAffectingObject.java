package com.misaza.objects;

import org.jdom.Element;

/**
 * Base of the powers and characteristics: an object whose levels may raise characteristics.
 */
public class CharAffectingObject extends GenericObject {
	protected boolean affectsPrimary;

	protected boolean affectsTotal;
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
	protected double MDIncrease;

	protected int MDIncreaseLevels;
	protected double heightIncrease;

	protected int heightIncreaseLevels;
	protected double widthIncrease;

	protected int widthIncreaseLevels;
	protected double kbIncrease;

	protected int kbIncreaseLevels;
	protected double reachIncrease;

	protected int reachIncreaseLevels;
	protected double massMultiplier;

	protected int massMultiplierLevels;

	public CharAffectingObject(Element element) {
		super(element);
	}

	public CharAffectingObject(Element element, String xmlid) {
		super(element, xmlid);
	}

	public static boolean checkFigured(CharAffectingObject obj, int type) {
		return true;
	}

	public boolean affectsCharacteristics() {
		return false;
	}

	public boolean getAffectPrimary() {
		return affectsPrimary;
	}

	public boolean getAffectTotal() {
		return affectsTotal;
	}

	public void setAffectPrimary(boolean affectsPrimary) {
		this.affectsPrimary = affectsPrimary;
	}

	public void setAffectTotal(boolean affectsTotal) {
		this.affectsTotal = affectsTotal;
	}

	public double getIncrease(int type) {
		return 0;
	}

	public int getIncreaseLevels(int type) {
		return 0;
	}

	public double getIncreaseValue(int type, boolean primary) {
		return 0;
	}

	public int getMdLevels() {
		return 0;
	}

	public double getStrIncrease() {
		return strIncrease;
	}

	public int getStrIncreaseLevels() {
		return strIncreaseLevels;
	}

	public double getDexIncrease() {
		return dexIncrease;
	}

	public int getDexIncreaseLevels() {
		return dexIncreaseLevels;
	}

	public double getConIncrease() {
		return conIncrease;
	}

	public int getConIncreaseLevels() {
		return conIncreaseLevels;
	}

	public double getBodyIncrease() {
		return bodyIncrease;
	}

	public int getBodyIncreaseLevels() {
		return bodyIncreaseLevels;
	}

	public double getIntIncrease() {
		return intIncrease;
	}

	public int getIntIncreaseLevels() {
		return intIncreaseLevels;
	}

	public double getEgoIncrease() {
		return egoIncrease;
	}

	public int getEgoIncreaseLevels() {
		return egoIncreaseLevels;
	}

	public double getPreIncrease() {
		return preIncrease;
	}

	public int getPreIncreaseLevels() {
		return preIncreaseLevels;
	}

	public double getComIncrease() {
		return comIncrease;
	}

	public int getComIncreaseLevels() {
		return comIncreaseLevels;
	}

	public double getPdIncrease() {
		return pdIncrease;
	}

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

	public int getSpdIncreaseLevels() {
		return spdIncreaseLevels;
	}

	public double getRecIncrease() {
		return recIncrease;
	}

	public int getRecIncreaseLevels() {
		return recIncreaseLevels;
	}

	public double getEndIncrease() {
		return endIncrease;
	}

	public int getEndIncreaseLevels() {
		return endIncreaseLevels;
	}

	public double getStunIncrease() {
		return stunIncrease;
	}

	public int getStunIncreaseLevels() {
		return stunIncreaseLevels;
	}

	public double getSizeIncrease() {
		return sizeIncrease;
	}

	public int getSizeIncreaseLevels() {
		return sizeIncreaseLevels;
	}

	public double getDefIncrease() {
		return defIncrease;
	}

	public int getDefIncreaseLevels() {
		return defIncreaseLevels;
	}

	public double getRunningIncrease() {
		return runningIncrease;
	}

	public int getRunningIncreaseLevels() {
		return runningIncreaseLevels;
	}

	public double getSwimmingIncrease() {
		return swimmingIncrease;
	}

	public int getSwimmingIncreaseLevels() {
		return swimmingIncreaseLevels;
	}

	public double getLeapingIncrease() {
		return leapingIncrease;
	}

	public int getLeapingIncreaseLevels() {
		return leapingIncreaseLevels;
	}

	public double getCustom1Increase() {
		return custom1Increase;
	}

	public int getCustom1IncreaseLevels() {
		return custom1IncreaseLevels;
	}

	public double getCustom2Increase() {
		return custom2Increase;
	}

	public int getCustom2IncreaseLevels() {
		return custom2IncreaseLevels;
	}

	public double getCustom3Increase() {
		return custom3Increase;
	}

	public int getCustom3IncreaseLevels() {
		return custom3IncreaseLevels;
	}

	public double getCustom4Increase() {
		return custom4Increase;
	}

	public int getCustom4IncreaseLevels() {
		return custom4IncreaseLevels;
	}

	public double getCustom5Increase() {
		return custom5Increase;
	}

	public int getCustom5IncreaseLevels() {
		return custom5IncreaseLevels;
	}

	public double getCustom6Increase() {
		return custom6Increase;
	}

	public int getCustom6IncreaseLevels() {
		return custom6IncreaseLevels;
	}

	public double getCustom7Increase() {
		return custom7Increase;
	}

	public int getCustom7IncreaseLevels() {
		return custom7IncreaseLevels;
	}

	public double getCustom8Increase() {
		return custom8Increase;
	}

	public int getCustom8IncreaseLevels() {
		return custom8IncreaseLevels;
	}

	public double getCustom9Increase() {
		return custom9Increase;
	}

	public int getCustom9IncreaseLevels() {
		return custom9IncreaseLevels;
	}

	public double getCustom10Increase() {
		return custom10Increase;
	}

	public int getCustom10IncreaseLevels() {
		return custom10IncreaseLevels;
	}

	public double getOcvIncrease() {
		return ocvIncrease;
	}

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
		return MDIncrease;
	}

	public int getMDIncreaseLevels() {
		return MDIncreaseLevels;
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
}
