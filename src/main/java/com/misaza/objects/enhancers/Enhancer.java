/*
 * Prices a container of skills under two regimes, chosen on every call. When the active hero's
 * rules use skill multipliers and the XMLID is not WELL_CONNECTED, getLevels derives a level count
 * from the number of children, getLevelCost gives 3 for INT-based or 2 otherwise, getBaseCost
 * multiplies the two, and getRealCostForChild discounts each child; otherwise each of these defers
 * to the superclass. getTotalCost adds adders to the base cost and may scale the result for a
 * NoStun automaton. intBased selects the INT-based figures and is saved and restored as the
 * INTBASED attribute.
 */
package com.misaza.objects.enhancers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.powers.Automaton;
import com.misaza.objects.skills.Language;
import com.misaza.objects.skills.Skill;
import com.misaza.ui.dialog.EnhancerDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class Enhancer extends List {
	/**
	 * Read from COSTSAVINGS in init, falling back to 1 when the value is absent or not an integer;
	 * getCostSavings reports 0 under the skill-multiplier regime.
	 */
	protected int costSavings;
	protected int intBasedCost = 3;
	protected int generalCost = 2;
	protected boolean intBased = false;
	
	public Enhancer (Element node) {
		super (node);
	}
	
	public int getCostSavings() {
		// The three negations act as one, so WELL_CONNECTED always keeps the stored value.
		if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers() && !!!getXMLID().equalsIgnoreCase("WELL_CONNECTED"))
			return 0;
		return costSavings;
	}
	
	public void setIntBased(boolean setting) {
		intBased = setting;
	}
	public boolean getIntBased() {
		return intBased;
	}
	
	public boolean appliesToType (String type) {
		return types.contains (type);
	}
	
	/**
	 * Defaults are assigned before super.init runs, so any value it sets from the node replaces
	 * them.
	 */
	protected void init (Element node) {
		display = "Generic Enhancer";
		alias = "Generic Enhancer";
		baseCost = 3.0;
		levelCost = 0.0;
		levelValue = 0.0;
		minimumCost = 3.0;
		minimumLevel = 0;
		
		super.init (node);
		
		String temp = XMLUtility.getValue (node, "COSTSAVINGS");
		if (temp != null && temp.trim().length() > 0) {
			try {
				costSavings = Integer.parseInt (temp);
			} catch (Exception ex) {
				costSavings = 1;
			}
		} else
			costSavings = 1;
		
	}
	
	public Element getSaveXML() {
		Element returnElement = getGeneralSaveXML();
		returnElement.setName(getXMLID());
		
		returnElement.setAttribute("INTBASED", (intBased?"YES":"NO"));
		
		return returnElement;
	}
	
	public void restoreFromSave (Element node) {
		super.restoreFromSave (node);
		alias = display;
		
		String temp = XMLUtility.getValue (node, "INTBASED");
		
		// Any value starting with Y after trimming, in either case, counts as true; a missing
		// attribute gives false.
		if (temp != null && temp.trim().toUpperCase().startsWith("Y")) {
			intBased = true;
		} else
			intBased = false;
		
	}
	
	public String getColumn1Output() {
		return "" + Rounder.roundHalfDown(getRealCost());
	}
	
	public String getColumn1Suffix (GenericObject child) {
		return "";
	}
	
	/**
	 * updateChildPositions runs first so both positions are current. The prefix is the child's
	 * offset from this object: this object at 10 and the child at 12 gives "2)  ".
	 */
	public String getColumn2Prefix (GenericObject child) {
		updateChildPositions();
		String returnString = "";
		int number = getObjects().indexOf (child);
		
		number += 1;
		
		returnString+= ""+(child.getPosition()-this.getPosition())+")  ";
		return returnString;
	}
	
	public boolean objectAllowed (GenericObject obj, boolean notify) {
		return false;
	}
	
	public String getRejectionMessage() {
		return "";
	}
	
	public double getRealCostForChild (GenericObject child) {
		if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers() && !!!getXMLID().equalsIgnoreCase("WELL_CONNECTED")) {
			// Languages return early, before the Skill branch, so their characteristic is never
			// set here.
			if (child instanceof Language) {
				if (getIntBased()) {
					// INT based language costs 2 less (1 less for BASIC)
					if (child.getSelectedOption().getXMLID().equals("BASIC"))
						return child.getRealCostPreList()-1;
					else
						return child.getRealCostPreList() - 2;
				} else {
					// just 1 cheaper for AGIneering
					return child.getRealCostPreList() - 1;
				}
			}
			// Setting the characteristic changes the child itself, so this call has a side effect
			// on the skill beyond computing a cost.
			if (child instanceof Skill) {
				Skill tempSkill = (Skill) child;
				// 5 selects INT, 0 selects AGI
				if (getIntBased())
					tempSkill.setCharacteristic(5);
				else
					tempSkill.setCharacteristic(0);
			}
			
			// The child is charged only its cost above its own base cost.
			return child.getRealCostPreList()-child.getBaseCost();
		} else
			return super.getRealCostForChild (child);
	}
	
	public double getBaseCost() {
		if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers() && !!!getXMLID().equalsIgnoreCase("WELL_CONNECTED")) {
			return getLevels() * getLevelCost();
		} else
			return super.getBaseCost();
	}
	
	public double getLevelCost() {
		if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers() && !!!getXMLID().equalsIgnoreCase("WELL_CONNECTED")) {
			if (getIntBased())
				return 3;
			else
				return 2;
		} else
			return super.getLevelCost();
	}
	
	public int getLevels() {
		if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers() && !!!getXMLID().equalsIgnoreCase("WELL_CONNECTED")) {
			// treat the power like an INT based skill for levelling
			int numObjects = getObjects().size();
			
			// Levels grow with doubling child counts: 0 or 1 child gives 1, 2 gives 2, 3 or 4 give
			// 3, and 5 to 8 give 4. With 3 children newVal goes 1, 2, 4 and levelNum ends at 3, so
			// an INT-based enhancer has a base cost of 3 × 3 = 9.
			int levelNum = 1;
			double newVal = Math.pow (2, levelNum-1);
			
			while (newVal < numObjects) {
				newVal = Math.pow (2, levelNum);
				levelNum++;
			}
			
			return levelNum;
		} else
			return super.getLevels();
	}
	
	public GenericDialog getDialog (boolean allowEdit, boolean allowAdd) {
		return new EnhancerDialog (this, allowEdit);
	}
	
	public double getTotalCost() {
		double returnVal = getBaseCost();
		
		ArrayList availableAdders = getAvailableAdders();
		
		// Add up all required adders and the non-required ones that are available
		for (Adder adder : getAssignedAdders()) {
			// Required adders always count; optional ones count only if found by XMLID in the
			// available list.
			if (adder.isRequired())
				returnVal += adder.getRealCost();
			
			if (!adder.isRequired() && GenericObject.findObjectByID(availableAdders, adder.getXMLID()) != null)
				returnVal += adder.getRealCost();
		}
		
		
		// The minimum and maximum clamp applies only to the base and the adders summed so far;
		// everything added below falls outside it.
		if (returnVal < getMinimumCost() && isMinSet())
			returnVal = getMinimumCost();
		else if (returnVal > getMaxCost() && isMaxSet())
			returnVal = getMaxCost();
		
		// Add any special effect costs that were not already added above
		for (int cnt = 0;cnt < getAssignedAdders().size() && getPrivateAdders().size() == 0; cnt++) {
			Adder adder = getAssignedAdders().get(cnt);
			
			if (adder.isRequired())
				continue;
			
			if (GenericObject.findObjectByID(availableAdders, adder.getXMLID()) != null) {
				// in the available list of adders, so already counted above
				continue;
			}
			
			returnVal += adder.getRealCost();
		}
		
		
		
		for (Adder adder : getPrivateAdders()) {
			returnVal += adder.getRealCost();
		}
		
		
		// DEFENSE enhancers are multiplied by the automaton's defense cost multiplier only when
		// its selected option XMLID starts with NOSTUN.
		if (getTypes().contains("DEFENSE")) {
			// see if there is an automaton with NoStun defenses... if so, scale the cost of these
			
			if (HeroDesigner.getActiveHero() != null && GenericObject.findObjectByID (HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
				Automaton auto = (Automaton)GenericObject.findObjectByID (HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
				if (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
					returnVal *= auto.getDefenseCostMultiplier();
				}
			}
		}
		
		return returnVal;
	}
}
