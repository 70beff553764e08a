package com.misaza.objects.perks;

import com.misaza.objects.Adder;

import org.jdom.Element;

public class Money extends Perk {
	private static String xmlID = "MONEY";

	public Money(Element source) {
		super(source, xmlID);
	}

	/**
	 * @return	the XML element representing this item (for individual saving)
	 */
	public Element getSaveXML() {
		return super.getSaveXML();
	}

	/**
	 * This function sets the configuration of this object from the values stored in the XML element passed in. 
	 * @param source 	the XML element to pull the configuration from
	 */
	public void restoreFromSave(Element source) {
		//call parent
		super.restoreFromSave(source);
		
		// After a restore, the option takes the perk's base cost without the range check that
		// setBaseCost applies.
		if(getSelectedOption() != null) {
			getSelectedOption().setBaseCost(getBaseCost());
		}
	}
	
	public void setBaseCost(double cost) {
		super.setBaseCost(cost);
		
		Adder adderOption = getSelectedOption();
		// The option follows only when the cost is within its inclusive min..max. With a range of
		// 1..5, a cost of 7 leaves the option unchanged.
		if(adderOption != null && adderOption.getMinimumCost() <= cost && cost <= adderOption.getMaxCost()) {
			adderOption.setBaseCost(cost);
		}
	}

}
