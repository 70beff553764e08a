package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.util.Rounder;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Running characteristic. Its END is reported as a primary and a secondary figure, built from its
 * own levels plus every power or equipment item that raises it.
 */
public class Running extends Characteristic {
	
	/** The XMLID of this characteristic */
	private static String xmlID = "RUNNING";

	/**
	 * Creates a Running characteristic from its XML definition.
	 *
	 * @param	element	   the Element that contains this object's data
	 */
	public Running(Element element) {
		super(element, xmlID);
	}

	/**
	 * Defaults are assigned before super.init(element) runs. With levelCost 2 and levelValue 1,
	 * each level costs 2 points: 5 levels cost 10.
	 */
	public void init(Element element) {
		display = "Running";
		levelCost = 2.0;
		levelValue = 1.0;
		minimumCost = 2;
		baseCost = 0;
		
		super.init(element);
	}

	
	/**
	 * Verifies that the input contains a valid definition of this object type.
	 */
	public boolean verified() {
		return true;
	}


	/**
	 * Returns the total movement for this characteristic, in meters (6E) or inches (5E);
	 * shows primary and secondary values when they differ.
	 *
	 * @return	the String to display for the total movement
	 */
	public String getTotalDisplay()
	{
		boolean is6E = HeroDesigner.getActiveTemplate().is6E();
		double value = getPrimaryValue();
		double secondaryValue = getSecondaryValue();

		String retValue = Rounder.roundHalfUp(value) + (is6E ? "m" : "\"");
		// Values are compared exactly as doubles. For example, 12 and 8 in 6E give "12m/8m"; equal
		// values give a single "12m".
		if (value != secondaryValue)
		{
			retValue += "/" + Rounder.roundHalfUp(secondaryValue) + (is6E ? "m" : "\"");
		}
		
		return retValue;
	}
	
	/**
	 * Returns the number of levels followed by the unit: meters for 6E, inches for 5E.
	 * A leading "+" is added when the levels add to the total.
	 *
	 * @return	the String to display for the levels
	 */
	public String getDamageDisplay()
	{
		boolean is6E = HeroDesigner.getActiveTemplate().is6E();
		String display = "";
		// Only positive levels that add to the total get a "+". Negative levels carry their own
		// minus sign, and zero gets no sign.
		if (getAffectTotal() && getLevels() > 0)
			{ display += "+"; }
		display += getLevels() + (is6E ? "m" : "\"");
		
		return display;
	}
	
	

	/**
	 * Returns the type code of this object.
	 *
	 * @return	the type code of this object
	 */
	public int getType() 
	{
		// This code is the key passed to getIncreaseLevels, getIncreaseValue and checkFigured in
		// the END calculations, so it decides which increases count toward this characteristic.
		return 17;
	}

	/**
	 * Running has no roll associated with it.
	 *
	 * @return	an empty String
	 */
	public String getRoll() { return ""; }

	
	/**
	 * Returns the column 2 output: name, alias, levels, input, total, option, adders,
	 * modifiers and the END source.
	 *
	 * @return	the column 2 output
	 */
	public String getColumn2Output() {

		// With no levels of its own, the line shows only the modifiers that are applied to the
		// base characteristic.
		if (getLevels() == 0 && addModifiersToBase() && getModifierString().trim().length() > 0)
		{
			String mods = getModifierString();
			// The modifier string is appended directly elsewhere in this method, so it carries its
			// own leading separator. That separator is dropped when the string opens the line.
			if (mods.trim().startsWith(","))
				{ mods = mods.trim().substring(1).trim(); }
			String retValue = mods + " applied to " + getAlias();
			if (getName() != null && getName().trim().length() > 0)
				{ retValue = "<i>"+getName()+":</i>  " + retValue; }
			return retValue;
		}
		
		String retValue = getAlias() + " " + getDamageDisplay();

		if (getName().trim().length() > 0)
			{ retValue = "<i>"+getName()+":</i>  "+retValue; }
		if (getInput() != null && getInput().trim().length() > 0)
			{ retValue = retValue + ":  " + getInput(); }
		if (getAffectTotal())
			{ retValue = retValue + " (" + getTotalDisplay() + " total)"; }

		// With an option selected, adders go inside the option's parentheses after "; ". Otherwise
		// they follow the text after ", ".
		if (getSelectedOption() != null)
		{
			retValue += " (";
			retValue += getSelectedOption().getAlias();
			
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				{ retValue += "; " + adders;}
			
			retValue += ")";
		}
		else
		{
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				{ retValue += ", " + adders;}
		}
		

		retValue = retValue + getModifierString();

		
		// The END source is noted only when END is used, the hero has an END reserve power, no
		// ENDRESERVEOREND modifier is assigned, and the useWG preference is off.
		if (getEndUsage() > 0 && (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
				&& GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null
				&& !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (getUseENDReserve())
				{ retValue += " (uses END Reserve)";}
			else
				{ retValue += " (uses Personal END)";}
		}
		return retValue;
	}

	
	/**
	 * Returns the movement value; when primary and secondary values differ, both are shown
	 * separated by a slash and followed by a comma.
	 *
	 * @return	a String displaying the movement value of this Running
	 */
	public String getValueDisplay() {
		boolean is6E = HeroDesigner.getActiveTemplate().is6E();
		String retString = "";
		if (getPrimaryValue() != getSecondaryValue()) {
			retString += Rounder.roundHalfUp(getPrimaryValue()) + (is6E ? "m" : "\"") + "/" + Rounder.roundHalfUp(getSecondaryValue())+ (is6E ? "m" : "\"") + ",";
		}
		else {
			retString += "" + Rounder.roundHalfUp(getPrimaryValue()) + (is6E ? "m" : "\"");
		}
		return retString;
	}

	/** 
	 * Returns the END string, e.g. "END [2]" or "END [2/4]" when primary and secondary END differ.
	 * 
	 * @return	the END string
	 */
	public String getDisplayNotes() {
		// shows: END [primary] or END [primary/secondary]
		String retString = "";
		retString += "END [";

		int primaryEND = this.getPrimaryEND();
		retString += primaryEND;
		int secondaryEND = this.getSecondaryEND();
		if (primaryEND != secondaryEND)
			{ retString += "/" + secondaryEND + "]"; }
		else
			{ retString += "]"; }
		return retString;
	}

	
	
	/**
	 * Secondary END counts every top-level item of this XMLID that affects the total, whether or
	 * not it is primary. Inside compound powers it counts only primary items.
	 */
	public int getSecondaryEND() {
		// base END, if any
		double cost = getBaseEND();
		if (cost < 0) cost = 0;

		// add in END of the hero's powers that
		// increase this characteristic
		for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
			// Any object sharing this XMLID is treated as a Characteristic and cast as one.
			if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(this.getXMLID())) {
				Characteristic curObj = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(i);
				if (curObj.getAffectTotal()) {
					cost += curObj.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
				CompoundPower cp = (CompoundPower) HeroDesigner.getActiveHero().getPowers().get(i);
				
				// Check the powers within the CompoundPower
				for (int y = 0; y < cp.getPowers().size(); y++) {
					if (cp.getPowers().get(y).getXMLID().equals(this.getXMLID())) {
						Characteristic curObj = (Characteristic) cp.getPowers().get(y);
						// count the END usage of characteristics
						// but only if they are "Primary"
						if (curObj.getAffectPrimary() && curObj.getAffectTotal()) {
							cost += curObj.getEndUsage();
						}
					}
					else if (cp.getPowers().get(y) instanceof CharAffectingObject) {
						CharAffectingObject curObj = (CharAffectingObject) cp.getPowers().get(y);
						// count the END of the increase
						// but only if it is "Primary"
						if (curObj.getIncreaseLevels(this.getType()) > 0 && curObj.getAffectPrimary() && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {
							double increase = curObj.getIncreaseValue(this.getType(), true);
							// The conversion uses this characteristic's level cost and AP per END,
							// not the other object's. With AP per END at 0, the increase adds no
							// END instead of dividing by zero.
							if (getAPPerEnd() > 0) {
									// Compound-power increases stay unrounded until the single
									// rounding at the end. For example, an increase of 4 at level
									// cost 2 and 10 AP per END adds 0.8.
									cost += increase * getLevelCost() / getAPPerEnd();
							}
						}

					}
				}
				
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject) {
				CharAffectingObject curObj = (CharAffectingObject) HeroDesigner.getActiveHero().getPowers().get(i);
				// count the END of both the primary and secondary increase
				if (curObj.getIncreaseLevels(this.getType()) > 0 && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {

					double increase2 = curObj.getIncreaseValue(this.getType(), false);
					double increase = curObj.getIncreaseValue(this.getType(), true);
					if (getAPPerEnd() > 0) {
						// Here the primary and secondary increases are combined and rounded per
						// object. For example, (4 + 2) * 2 / 10 = 1.2 adds 1.
						cost += Rounder.roundHalfDown((increase + increase2) * getLevelCost() / getAPPerEnd());
						
					}
				}
			}
		}

		// add in END of the hero's equipment that
		// increases this characteristic
		for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
			if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(this.getXMLID())) {
				Characteristic curObj = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(i);
				if (curObj.getAffectTotal()) {
					cost += curObj.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
				CompoundPower cp = (CompoundPower) HeroDesigner.getActiveHero().getEquipment().get(i);
				// Check the powers within the CompoundPower
				for (int y = 0; y < cp.getPowers().size(); y++) {
					if (cp.getPowers().get(y).getXMLID().equals(this.getXMLID())) {
						Characteristic curObj = (Characteristic) cp.getPowers().get(y);
						// count the END usage of characteristics
						// but only if they are "Primary"
						if (curObj.getAffectPrimary() && curObj.getAffectTotal()) {
							cost += curObj.getEndUsage();
						}
					}
					else if (cp.getPowers().get(y) instanceof CharAffectingObject) {
						CharAffectingObject curObj = (CharAffectingObject) cp.getPowers().get(y);
						// count the END of the increase
						// but only if it is "Primary"
						if (curObj.getIncreaseLevels(this.getType()) > 0 && curObj.getAffectPrimary() && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {
							double increase = curObj.getIncreaseValue(this.getType(), true);
							if (getAPPerEnd() > 0) {
									cost += increase * getLevelCost() / getAPPerEnd();
							}
						}

					}
				}
				
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject) {
				CharAffectingObject curObj = (CharAffectingObject) HeroDesigner.getActiveHero().getEquipment().get(i);
				// count the END of both the primary and secondary increase
				if (curObj.getIncreaseLevels(this.getType()) > 0 && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {

					double increase2 = curObj.getIncreaseValue(this.getType(), false);
					double increase = curObj.getIncreaseValue(this.getType(), true);
					if (getAPPerEnd() > 0) {
						cost += Rounder.roundHalfDown((increase + increase2) * getLevelCost() / getAPPerEnd());
						
					}
				}
			}
		}
		return (int) Rounder.roundHalfDown(cost);
	}
	
	/**
	 * Primary END counts only items flagged primary that also affect the total. No per-object
	 * rounding is done; only the sum is rounded.
	 */
	public int getPrimaryEND() {
		// base END, if any
		double cost = getBaseEND();
		if (cost < 0) cost = 0;

		// add in END of the hero's powers that
		// increase this characteristic
		for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
			if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(this.getXMLID())) {
				Characteristic curObj = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(i);
				// count the END usage of characteristics
				// but only if they are "Primary"
				if (curObj.getAffectPrimary() && curObj.getAffectTotal()) {
					cost += curObj.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
				CompoundPower cp = (CompoundPower) HeroDesigner.getActiveHero().getPowers().get(i);
				
				// Check the powers within the CompoundPower
				for (int y = 0; y < cp.getPowers().size(); y++) {
					if (cp.getPowers().get(y).getXMLID().equals(this.getXMLID())) {
						Characteristic curObj = (Characteristic) cp.getPowers().get(y);
						// count the END usage of characteristics
						// but only if they are "Primary"
						if (curObj.getAffectPrimary() && curObj.getAffectTotal()) {
							cost += curObj.getEndUsage();
						}
					}
					else if (cp.getPowers().get(y) instanceof CharAffectingObject) {
						CharAffectingObject curObj = (CharAffectingObject) cp.getPowers().get(y);
						// count the END of the increase
						// but only if it is "Primary"
						if (curObj.getIncreaseLevels(this.getType()) > 0 && curObj.getAffectPrimary() && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {
							double increase = curObj.getIncreaseValue(this.getType(), true);
							if (getAPPerEnd() > 0) {
									cost += increase * getLevelCost() / getAPPerEnd();
							}
						}

					}
				}
				
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject) {
				CharAffectingObject curObj = (CharAffectingObject) HeroDesigner.getActiveHero().getPowers().get(i);
				// count the END of the increase
				// but only if it is "Primary"
				if (curObj.getIncreaseLevels(this.getType()) > 0 && curObj.getAffectPrimary() && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {

					double increase = curObj.getIncreaseValue(this.getType(), true);
					if (getAPPerEnd() > 0) {
						cost += increase * getLevelCost() / getAPPerEnd();
					}
				}
			}
		}

		// add in END of the hero's equipment that
		// increases this characteristic
		for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
			if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(this.getXMLID())) {
				Characteristic curObj = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(i);
				// count the END usage of characteristics
				// but only if they are "Primary"
				if (curObj.getAffectPrimary() && curObj.getAffectTotal()) {
					cost += curObj.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
				CompoundPower cp = (CompoundPower) HeroDesigner.getActiveHero().getEquipment().get(i);
				// Check the powers within the CompoundPower
				for (int y = 0; y < cp.getPowers().size(); y++) {
					if (cp.getPowers().get(y).getXMLID().equals(this.getXMLID())) {
						Characteristic curObj = (Characteristic) cp.getPowers().get(y);
						// count the END usage of characteristics
						// but only if they are "Primary"
						if (curObj.getAffectPrimary() && curObj.getAffectTotal()) {
							cost += curObj.getEndUsage();
						}
					}
					else if (cp.getPowers().get(y) instanceof CharAffectingObject) {
						CharAffectingObject curObj = (CharAffectingObject) cp.getPowers().get(y);
						// count the END of the increase
						// but only if it is "Primary"
						if (curObj.getIncreaseLevels(this.getType()) > 0 && curObj.getAffectPrimary() && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {
							double increase = curObj.getIncreaseValue(this.getType(), true);
							if (getAPPerEnd() > 0) {
									cost += increase * getLevelCost() / getAPPerEnd();
							}
						}

					}
				}
				
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject) {
				CharAffectingObject curObj = (CharAffectingObject) HeroDesigner.getActiveHero().getEquipment().get(i);
				// count the END of the increase
				// but only if it is "Primary"
				if (curObj.getIncreaseLevels(this.getType()) > 0 && curObj.getAffectPrimary() && CharAffectingObject.checkFigured(curObj, this.getType()) && curObj.getAffectTotal()) {

					double increase = curObj.getIncreaseValue(this.getType(), true);
					if (getAPPerEnd() > 0) {
						cost += increase * getLevelCost() / getAPPerEnd();
					}
				}
			}
		}
		return (int) Rounder.roundHalfDown(cost);
	}
	
	
	/**
	 * Returns the base END cost of this characteristic, based on its levels and the
	 * END-related modifiers assigned to it or its parent list.
	 *
	 * @return	the base END cost
	 */
	public int getBaseEND()
	{
		double levels = 0;
		double basePointCost = 0;
		if (HeroDesigner.getActiveHero() != null)
		{
			// Without an active hero, levels start at 0 and no increases from other
			// characteristics are added.
			levels = origBaseLevel;
			
			// add the increases granted by other characteristics
			for (int i = 0; i < HeroDesigner.getActiveHero().getCharacteristics().size(); i++) 
			{
				Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
				// This characteristic is skipped so it does not add its own increase to itself.
				if (!temp.getXMLID().equals(getXMLID()))
				{
					// Both checks must pass, which also keeps the division by increase levels from
					// being a division by zero.
					if (temp.getIncreaseLevels(this.getType()) > 0 && temp.getIncrease(this.getType()) != 0)
					{
						// For example, a value of 20 with an increase of 1 per 5 levels adds 20 *
						// 1 / 5 = 4 levels.
						basePointCost += temp.getValue(true, this.getType()) * temp.getIncrease(this.getType()) / temp.getIncreaseLevels(this.getType());
					}
				}
			}
		}
	
		double realLevels = levels + basePointCost + getLevels();

		if (realLevels > maxVal) 
		{
			realLevels = maxVal;
		}

		// For example, 12 levels at levelValue 1 and levelCost 2 give 24 points.
		double realBaseCost = realLevels / getLevelValue() * getLevelCost();

		int baseAPPerEND = getAPPerEnd();

		double multiplier = 1.0;
		
		// The list is copied so that adding the parent list's modifiers leaves this object's own
		// list unchanged.
		ArrayList mods = (ArrayList) getAssignedModifiers().clone();
		
		if (getParentList() != null)
		{
			mods.addAll(getParentList().getAssignedModifiers());
		}
		
		// Charges: no END
		if (GenericObject.findObjectByID(mods, "CHARGES") != null)
		{
			baseAPPerEND = 0;
		} 
		
		// The order of these checks matters. COSTSEND runs after CHARGES, so it restores the
		// rules' AP per END even when charges are present. REDUCEDEND then adjusts whatever value
		// is current.
		if (GenericObject.findObjectByID(mods, "COSTSEND") != null)
		{
			baseAPPerEND = HeroDesigner.getActiveHero().getRules().getAPPerEND();
		}
		
		if (GenericObject.findObjectByID(mods, "REDUCEDEND") != null)
		{
			if (
					GenericObject.findObjectByID(mods, "REDUCEDEND").getSelectedOption().getXMLID().equals("HALFEND") 
				)
			{
				// Doubling AP per END halves the END. Any other reduced-END option removes END
				// entirely.
				baseAPPerEND = baseAPPerEND * 2;
			}
			else
			{
				baseAPPerEND = 0;
			}
		}
		
		if (GenericObject.findObjectByID(mods, "INCREASEDEND") != null)
		{
			GenericObject mod = GenericObject.findObjectByID(mods, "INCREASEDEND");
			// If this modifier has a circumstance 
			// adder on it, don't apply the END 
			// increase.
			if (
					GenericObject.findObjectByID(mod.getAssignedAdders(), "CIRCUMSTANCE") == null
				)
			{
				// The END multiplier comes from the selected option's level value. A circumstance
				// adder on the modifier leaves the multiplier at 1.
				multiplier = mod.getSelectedOption().getLevelValue();
			}
		}
		
		double endcost = 0.0;

		// Calculate the END cost only if there
		// is an AP per END value.
		if (baseAPPerEND != 0)
		{
			// For example, 24 points at 10 AP per END give 2.4 END.
			endcost = realBaseCost / baseAPPerEND;
		}
		
		// Apply the INCREASEDEND multiplier.
		endcost = endcost * multiplier;

		// No negative END values.
		if (endcost < 0)
		{
			endcost = 0;
		}
		// A paid-for level costs at least 1 END.
		if (Rounder.roundHalfDown(endcost) == 0 && realBaseCost > 0 && baseAPPerEND != 0)
		{
			// For example, 4 points at 10 AP per END give 0.4, which would otherwise round to 0.
			endcost = 1;
		}
		return (int) Rounder.roundHalfDown(endcost);
		
	}	
}
