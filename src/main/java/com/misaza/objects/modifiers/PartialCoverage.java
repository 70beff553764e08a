/*
 * Modifier with XML ID "PARTIALCOVERAGE" for BODY, DEF, Clairsentience and DEFENSE-type powers,
 * priced by how many size steps below the hero's own size still cover getLevels. getArea turns a
 * step count into a 6E volume or an area, getSizeLevels searches those steps, and getTotalValue
 * charges for them before applying nested modifiers. getArea, getMaxLevel and getSizeLevels read
 * the active hero's characteristic 15, so they need a non-null active hero.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Body;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.Def;
import com.misaza.objects.powers.Clairsentience;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class PartialCoverage extends Modifier {
	private static String xmlID = "PARTIALCOVERAGE";
	
	public PartialCoverage(Element jdomData) {
		super(jdomData,xmlID);	
	}
	
	/**
	 * Each step multiplies a dimension by its growth factor raised to steps over
	 * levels-per-factor. With a height factor of 2 per 5 steps, 5 steps give a 6E height of 8*2 =
	 * 16. 6E scales only positive steps and returns height*width*width. Otherwise any non-zero
	 * count, including negatives, scales a 4 by 2 area.
	 */
	private double getArea(int sizeSteps) {
		Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(15);
		
		if (HeroDesigner.getActiveTemplate().is6E()) {
			double height = 8;
			if (sizeSteps>0) {
				height *= Math.pow(characteristic.getHeightIncrease(), (double)sizeSteps/characteristic.getHeightIncreaseLevels());
			}
			double width = 4;
			if (sizeSteps>0) {
				width *= Math.pow(characteristic.getWidthIncrease(), (double)sizeSteps/characteristic.getWidthIncreaseLevels());
			}			
			return height*width*width;
		}
		else {
			int steps = sizeSteps; 

			double height = 4;
			if (steps!=0) {
				height *= Math.pow(characteristic.getHeightIncrease(), (double)steps/characteristic.getHeightIncreaseLevels());
			}

			double width = 2;
			if (steps!=0) {
				width *= Math.pow(characteristic.getWidthIncrease(), (double)steps/characteristic.getWidthIncreaseLevels());
			}

			return height*width;
		}
	}	
	
	public String getColumn2Output() {
		String adders = "";
		String output = "";
		if (!showOptionOnly) {
			output += ""+getAlias();
		}
		double points = getTotalValue();
		
		if (getInput()!=null && getInput().trim().length()>0) {
			if (output.trim().length()>0) {
				output += " ";
			}
			output += getInput();
		}
		output = output.trim();
		for (Modifier current : getAssignedModifiers()) {
			output += ", "+current.getAlias();
		}		
		
		int depth = 0;
		int start = 0;
		while (output.indexOf("(", start)>=0) {
			depth++;
			start = output.indexOf("(",start)+1;
		}
		start = 0;		
		while (output.indexOf(")", start)>=0) {
			depth--;
			start = output.indexOf(")",start)+1;
		}
		
			
		if (depth<=0) {
			output += " (";
		}
		else {
			output += "; ";
		}
		if (HeroDesigner.getActiveTemplate().is6E()) {
			output += "covers "+getLevels()+" m^3; ";
		}
		else {
			output += "covers "+getLevels()+" Hexes; ";
		}
		if (getSelectedOption()!=null && getSelectedOption().displayInString() && getSelectedOption().getAlias().trim().length()>0) {
			output += getSelectedOption().getAlias()+"; ";
		}
		for (Adder current : getAssignedAdders()) {
			if (current.isSelected() && current.getColumn2Output().trim().length()>0) { 
				output += current.getColumn2Output().trim()+"; ";
			}
		}		
		if (getComments().trim().length()>0) {
			output += getComments()+"; ";
		}
		if (points>maxCost && maxSet) {
			points=maxCost;
		}
		if (points<minimumCost && minSet) {
			points = minimumCost;
		}		
		
        output += getFraction(points)+")";
        depth--;
        while (depth>0) {
        	output+=")";
        	depth--;
        }
        if (adders.trim().length()>0) {
        	if (output.trim().length()>0) {
        		output += ", "; 
        	}
        	output+=adders;
        }
		
		return output;
	}		
	
	/**
	 * Coverage at the hero's own size: the characteristic's primary value is rounded to whole
	 * steps and the area is rounded to an integer.
	 */
	public int getMaxLevel() {
		Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(15);
		return (int) Rounder.roundHalfUp(getArea((int)Rounder.roundHalfUp(characteristic.getPrimaryValue())));
	}
	
	/**
	 * Walks down from the hero's size while the area still exceeds getLevels, then backs off once
	 * if it went too far. This gives the most steps whose area still covers getLevels, never below
	 * 0. With areas 64, 32, 16 and 20 levels, the walk stops at 2 steps and backs off to 1.
	 */
	private int getSizeLevels() {
		int maxSteps = (int) Rounder.roundHalfUp(HeroDesigner.getActiveHero().getCharacteristic(15).getPrimaryValue());
		
		int steps = 0;
		double area = getArea(maxSteps);
		while (getLevels()<area && steps<maxSteps) {
			steps++;
			area = getArea(maxSteps-steps);					
		}
		if (getArea(maxSteps-steps)<getLevels()) {
			steps--;
		}		
		if (steps<0) {
			steps=0;
		}
		return steps;
	}
	
	/**
	 * Base plus adder totals plus the size-step charge, multiplied by one plus the positive
	 * modifier values and divided by one plus the negative ones' magnitudes. The result is rounded
	 * to a quarter on its magnitude, so -0.3 gives -0.25 as 0.3 gives 0.25, then clamped when set.
	 */
	public double getTotalValue() {
		double baseCost = getBaseCost();
		for (Adder current : getAssignedAdders()) {
			baseCost += current.getDoubleTotal();
		}
		if (getLevelValue()>0) {
			baseCost += (getSizeLevels()/getLevelValue())*getLevelCost();
		}
		
		double bonus = 0;
		for (Modifier current : getAssignedModifiers()) {
			if (current.getTotalValue()>0) {
				bonus += current.getTotalValue();
			}
		}
		baseCost *= (1+bonus);

		double penalty = 0;
		for (Modifier current : getAssignedModifiers()) {
			if (current.getTotalValue()<0) {
				penalty += Math.abs(current.getTotalValue());
			}
		}

		baseCost /= (1+penalty);					
		baseCost *= 4;
		int modifier = 1;
		if (baseCost<0) {
			modifier = -1;
		}
		baseCost = Rounder.roundHalfUp(baseCost*modifier);
		baseCost *= modifier;
		baseCost /= 4;
		
		if (baseCost<getMinimumCost() && isMinSet()) {
			return getMinimumCost();
		}
		if (baseCost>getMaxCost() && isMaxSet()) {
			return getMaxCost();
		}
		return baseCost;
	}
	
	public String included(GenericObject power) {		
		String errors = super.included(power);
		if (errors.trim().length()>0) {
			return errors;
		}
		if (forceAllow()) {
			return errors;
		}
		if (power instanceof Body || power instanceof Def || power instanceof Clairsentience || power.getTypes().contains("DEFENSE")) {
			return "";
		}
		return getDisplay()+" may only be applied to BODY, Clairsentience, and Defense Powers.";
	}	
	
}
