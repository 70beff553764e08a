/*
 * Area-effect modifier: it decides which parents it may attach to, builds the text for the area's
 * size and shape, and under the 6E ruleset works out its own cost from the chosen shape option,
 * its doubling adders and its sub-modifiers. getArea does the main work. Under 6E it pairs the
 * level count with the chosen shape; otherwise it derives sizes from the parent's active cost and
 * a DOUBLEAREA multiplier. getColumn2Output calls getArea and getTotalValue before it walks the
 * adders, because those calls clear display flags that the walk then reads. setSelectedOption
 * drops the size adders whenever the shape changes.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Absorption;
import com.misaza.objects.powers.LifeSupport;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.util.Rounder;

import java.text.NumberFormat;
import java.util.Iterator;

import org.jdom.Element;

public class AreaEffect extends Modifier
{
	private static String xmlID = "AOE";

	public AreaEffect (Element elmnt)
	{
		super(elmnt, xmlID);
	}

	/**
	 * Returns an empty string when the modifier may attach to parent, otherwise a reason;
	 * rejections from the superclass and forceAllow() come before every rule here.
	 */
	public String included (GenericObject parent)
	{
		String retVal = super.included(parent);
		if(retVal.trim().length() > 0)
			return retVal;

		if(forceAllow())
			return retVal;

		// Rules run in order and the first match wins: Naked Modifier, Life Support and Absorption
		// pass; Possession is refused; Images passes under 6E; a "HEX" target is refused, and so
		// is any target outside the listed CV targets, though both checks are skipped when the
		// parent already has an AOE modifier; an EXPLOSION modifier on the parent is refused.
		if(parent instanceof NakedModifier || parent instanceof LifeSupport || parent instanceof Absorption)
			return "";
		else if(parent.getXMLID().equals("POSSESSION"))
			return getDisplay() + " cannot be applied to Possession.";
		else if(parent.getXMLID().equals("IMAGES") && HeroDesigner.getActiveTemplate().is6E())
			return "";
		else if(parent.getTarget().equals("HEX") && GenericObject.findObjectByID(parent.getAssignedModifiers(), "AOE") == null)
			return getDisplay() + " cannot be applied to Powers which already affect an area.";
		else if(!parent.getTarget().equals("DCV") && !parent.getTarget().equals("ECV") && !parent.getTarget().equals("OCV") && !parent.getTarget().equals("OMCV") && !parent.getTarget().equals("MCV") && !parent.getTarget().equals("DMCV") && GenericObject.findObjectByID(parent.getAssignedModifiers(), "AOE") == null)
			return getDisplay() + " can only be applied to Powers which are targeted on others.";
		else if(GenericObject.findObjectByID(parent.getAssignedModifiers(), "EXPLOSION") != null)
			return getDisplay() + " cannot be applied to abilities which already affect an area.";

		return "";
	}

	public String getLevelInfo()
	{
		// A null progenitor makes the non-6E path return an empty string; the 6E path never reads
		// it.
		return getArea(null);
	}

	/**
	 * Builds the area description, such as "8m Radius" under 6E or "5" Radius" otherwise; this
	 * modifier's levels are read only on the 6E path.
	 */
	public String getArea(GenericObject progenitor)
	{
		String retVal = "";
		if(HeroDesigner.getActiveTemplate().is6E())
		{
			Adder activeAdder = getSelectedOption();
			if(activeAdder == null)
				return retVal;
			// Formatted with the default locale, so 1000 levels may print with a grouping
			// separator.
			String valString = ""+NumberFormat.getInstance().format(getLevels());
			if(activeAdder.getXMLID().equals("RADIUS"))
			{
				retVal += valString + "m Radius";
			}
			else if(activeAdder.getXMLID().equals("CONE"))
			{
				retVal += valString + "m Cone";
			}
			else if(activeAdder.getXMLID().equals("LINE"))
			{
				retVal += valString + "m";
				// Height and width values are written into this text and their adders are hidden
				// from the generic list; 20 levels with height 4 reads "20m Long, 4m Tall, 2m Wide
				// Line".
				if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT") != null)
				{
					Adder adder = (Adder)GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT");
					adder.setDisplayInString(false);
					multiplier = adder.getLevels();
					retVal += " Long, " + NumberFormat.getInstance().format(multiplier) + "m Tall";
				}
				if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEWIDTH") != null)
				{
					Adder adder = (Adder)GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEWIDTH");
					adder.setDisplayInString(false);
					multiplier = adder.getLevels();
					// With no height adder, the default 2m height is written so that width still
					// follows Long and Tall.
					if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT") != null)
					{
						retVal += ", " + NumberFormat.getInstance().format(multiplier) + "m Wide";
					}
					else
						retVal += " Long, 2m Tall, " +NumberFormat.getInstance().format(multiplier) + "m Wide";
				}
				else if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT") != null)
				{
					retVal += ", 2m Wide";
				}
				retVal += " Line";
			}
			else if(activeAdder.getXMLID().equals("ANY"))
			{
				retVal += valString + " 2m Areas";
			}
			else if(activeAdder.getXMLID().equals("SURFACE"))
			{
				retVal += valString + "m Surface";
			}

			// EXPLOSION adds " Explosion" after any shape and is hidden from the adder list.
			Iterator <Adder> it = getAssignedAdders().iterator();
			while(it.hasNext())
			{
				Adder adder = it.next();
				if(adder.getXMLID().equals("EXPLOSION"))
				{
					adder.setDisplayInString(false);
					retVal += " Explosion";
				}
			}



			return retVal;
		}

		// From here sizes come from the inherited parent's active cost, and the path still
		// requires a non-null progenitor.
		if(progenitor == null)
			return "";
		Adder activeAdder = getSelectedOption();
		if(activeAdder == null)
			return "";
		// A TRAIL shape is shown by its alias alone, with no size.
		if(activeAdder.getXMLID().equals("TRAIL"))
			return activeAdder.getAlias();

		int multiplier = 1;
		// The parent's active cost, queried with this modifier's ID; when the parent's Autofire
		// reports surchargeIncluded, the parent's total cost is taken off.
		double totalCost = parent.getActiveCost(getXMLID());
		if(GenericObject.findObjectByID(parent.getAssignedModifiers(), "AUTOFIRE") != null && ((Autofire)GenericObject.findObjectByID(parent.getAssignedModifiers(), "AUTOFIRE")).surchargeIncluded())
			totalCost -= parent.getTotalCost();

		if(parent instanceof NakedModifier)
		{
			// For a Naked Modifier the levels stand in for cost and the text is prefixed "up to ".
			totalCost = ((NakedModifier)parent).getLevels();
			retVal = "up to ";
		}

		double totalMod = 0.0;
		for(int i=0; i<parent.getAssignedModifiers().size(); i++)
		{
			Modifier mod = parent.getAssignedModifiers().get(i);
			if(mod.getTotalValue() < 0.0)
				totalMod += mod.getTotalValue();
		}

		Adder doubleD = null;
		Iterator <Adder> i = getAssignedAdders().iterator();
		while(i.hasNext())
		{
			Adder adder = i.next();
			if(adder.getXMLID().equals("DOUBLEAREA"))
			{
				doubleD = adder;
				adder.setDisplayInString(false);
				// Multiplier is levelPower raised to levels, e.g. power 2 and 3 levels gives 8;
				// only the first DOUBLEAREA found counts.
				multiplier = (int)Math.pow(adder.getLevelPower(), adder.getLevels());
				break;
			}
		}

		int opposite = 1;
		// Example with cost 45 and multiplier 1: adj = round(4.5) = 5, so Radius reads 5"; length
		// = round(45/5) = 9, so Cone reads 10" and Line reads 18". Adj never drops below 1.
		int adj = (int)Rounder.roundHalfUp(totalCost/10.0);
		if(adj < 1)
			adj = 1;
		int areaSize = (int)Rounder.roundHalfUp((double) multiplier * adj);
		// Opposite keeps the size before doubling, which the HEX branch uses as the cap for the
		// multiplier.
		opposite = adj;
		if(areaSize < 1)
			areaSize = opposite = 1;
		int length = (int)Rounder.roundHalfUp((multiplier * totalCost)/5);
		// Below 5 points the length is the multiplier alone instead of cost/5.
		if(totalCost < 5)
			length = (int)Rounder.roundHalfUp(multiplier * 1.0);

		if(activeAdder.getXMLID().equals("HEX"))
		{
			if(multiplier > 1)
			{
				// the doubled area has outgrown a single hex; step the doubling back and recalculate
				if(multiplier >= opposite)
				{
					// Each recursive call lowers the adder by one level, and removes it when one
					// level is left, so multiplier shrinks until it is below opposite or the adder
					// is gone.
					if(doubleD != null && doubleD.getLevels() == 1)
						getAssignedAdders().remove(doubleD);
					doubleD.setLevels(doubleD.getLevels() - 1);
					return getArea(progenitor);
				}
				retVal += multiplier + "\" radius";
			}
			else
				retVal += "One Hex";
		}
		else if(activeAdder.getXMLID().equals("RADIUS"))
		{
			retVal += areaSize + "\" Radius";
		}
		else if(activeAdder.getXMLID().equals("CONE"))
		{
			// A cone is one longer than the computed length.
			retVal += (1 + length) + "\" Cone";
		}
		else if(activeAdder.getXMLID().equals("LINE"))
		{
			// A line is twice the computed length.
			retVal += length * 2 + "\"";
			if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLELENGTH") != null)
			{
				Adder adder = (Adder)GenericObject.findObjectByID(getAssignedAdders(), "DOUBLELENGTH");
				adder.setDisplayInString(false);
				// With DOUBLELENGTH, a multiplier of 1 becomes 0 so that only the length adder
				// scales; cost 30, power 2 and 2 levels give round(4*30/5) = 24, shown as 48".
				if(multiplier == 1)
					multiplier = 0;
				int newLen = (int)Rounder.roundHalfUp((multiplier + (int)Math.pow(adder.getLevelPower(), adder.getLevels()))* totalCost/5);
				retVal = (newLen * 2) + "\"";
			}

			if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT") != null)
			{
				Adder adder = (Adder)GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT");
				adder.setDisplayInString(false);
				// Height is levelPower raised to levels, in place of the default 1".
				int newHeight = (int)Math.pow(adder.getLevelPower(), adder.getLevels());
				retVal += " Long, " + newHeight + "\" Tall";
			}

			if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEWIDTH") != null)
			{
				Adder adder = (Adder)GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEWIDTH");
				adder.setDisplayInString(false);
				int newWidth = (int)Math.pow(adder.getLevelPower(), adder.getLevels());
				// With no height adder the default 1" height is written before the width.
				if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT") != null)
					retVal += ", " + newWidth + "\" Wide";
				else
					retVal += " Long, 1\" Tall, "  + newWidth + "\" Wide";
			}
			else if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT") != null)
			{
				retVal += ", 1\" Wide";
			}
			retVal += " Line";
		}
		else if(activeAdder.getXMLID().equals("ANY"))
		{
			// The "Any Area" option uses the same size as Radius.
			retVal += areaSize + "\" Any Area";
		}
		return retVal;
	}

	public double getTotalValue()
	{
		// Only 6E prices the modifier here; other templates use the inherited calculation.
		if(HeroDesigner.getActiveTemplate().is6E())
		{
			double newFirstCost = getBaseCost();
			// Height and width adders that are offered but not assigned also get their base cost
			// set, so the prices offered match their level counts.
			Iterator <Adder> it = getAvailableAdders().iterator();
			while(it.hasNext())
			{
				Adder adder = it.next();
				if(adder.getXMLID().equals("DOUBLEHEIGHT") || adder.getXMLID().equals("DOUBLEWIDTH"))
				{
					adder.setDisplayInString(false);
					// Steps = ceil(log(levels/multiplier)/log(power)) - 1, at least 1; levels 8,
					// multiplier 1 and power 2 give 3 - 1 = 2.
					int steps = (int)Math.ceil(Math.log((double) adder.getLevels()/adder.getLevelMultiplier())/Math.log(adder.getLevelPower()));
					steps--;
					if(steps < 1)
						steps = 1;
					adder.setBaseCost(0.0);
					// getDoubleTotal is read after the base cost is set to zero, and the new base
					// cost is the step cost minus that value.
					adder.setBaseCost((steps * adder.getLevelCost()) - adder.getDoubleTotal());
				}
			}
			it = getAssignedAdders().iterator();
			while(it.hasNext())
			{
				Adder adder = it.next();
				if(adder.getXMLID().equals("DOUBLEHEIGHT") || adder.getXMLID().equals("DOUBLEWIDTH"))
				{
					adder.setDisplayInString(false);
					int steps = (int)Math.ceil(Math.log((double) adder.getLevels()/adder.getLevelMultiplier())/Math.log(adder.getLevelPower()));
					steps--;
					if(steps < 1)
						steps = 1;
					newFirstCost += (steps * adder.getLevelCost());
					adder.setBaseCost(0.0);
					adder.setBaseCost((steps * adder.getLevelCost()) - adder.getDoubleTotal());
				}
				else if(adder.getXMLID().equals("MOBILE"))
				{
					// Mobile keeps its full step count (no minus one) and adds its original base
					// cost.
					int steps = (int)Math.ceil(Math.log((double) adder.getLevels()/adder.getLevelMultiplier())/Math.log(adder.getLevelPower()));
					if(steps < 1)
						steps = 1;
					newFirstCost += (steps * adder.getLevelCost()) + adder.getOrigBaseCost();
					adder.setBaseCost(0.0);
					adder.setBaseCost(adder.getOrigBaseCost() + (steps * adder.getLevelCost()) - adder.getDoubleTotal());
				}
				else
				{
					// Any other assigned adder adds its double total unchanged.
					newFirstCost += adder.getDoubleTotal();
				}
			}
			// This modifier's own level steps; an Images progenitor with exactly 1 level costs no
			// steps.
			int steps = (int)Math.ceil(Math.log((double) getLevels()/getLevelMultiplier())/Math.log(getLevelPower()));
			if(steps < 1)
				steps = 1;
			if(getProgenitor() != null && getProgenitor().getXMLID().equals("IMAGES") && getLevels() == 1)
				steps = 0;

			newFirstCost += (steps * getLevelCost());
			double totalModifier = 0.0;
			Iterator <Modifier> i = getAssignedModifiers().iterator();
			while(i.hasNext())
			{
				Modifier mod = i.next();
				if(mod.getTotalValue() > 0.0)
					totalModifier += mod.getTotalValue();
			}
			// Positive sub-modifiers multiply the cost and negative ones divide it: 1.0 with +0.5
			// and -0.25 gives 1.5/1.25 = 1.2, then 4.8 rounds to 5, giving 1.25.
			newFirstCost = newFirstCost * (1 + totalModifier);
			totalModifier = 0.0;
			i = getAssignedModifiers().iterator();
			while(i.hasNext())
			{
				Modifier mod = i.next();
				if(mod.getTotalValue() < 0.0)
					totalModifier += Math.abs(mod.getTotalValue());
			}
			// round to the nearest quarter, symmetrically for negative values
			double newVal = (newFirstCost/(1+totalModifier)) * 4;
			int sign = 1;
			if(newVal < 0)
				sign = -1;
			newVal = Rounder.roundHalfUp(newVal * sign) * sign;
			newVal /= 4; 

			// The rounded value is clamped to the minimum or maximum only when that limit is set.
			if(newVal < getMinimumCost() && isMinSet())
				return getMinimumCost();
			if(newVal > getMaxCost() && isMaxSet())
				return getMaxCost();
			return newVal;
		}
		return super.getTotalValue();
	}

	/**
	 * Choosing the option that is already selected keeps the adders; any other choice removes the
	 * four size adders so that none from the old shape carry over.
	 */
	public void setSelectedOption(Adder adder)
	{
		boolean isOldOption = false;
		if(getSelectedOption() != null && getSelectedOption().equals(adder))
			isOldOption = true;

		super.setSelectedOption(adder);
		if(isOldOption)
			return;

		if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEAREA") != null)
			getAssignedAdders().remove(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEAREA"));
		if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLELENGTH") != null)
			getAssignedAdders().remove(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLELENGTH"));
		if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEWIDTH") != null)
			getAssignedAdders().remove(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEWIDTH"));
		if(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT") != null)
			getAssignedAdders().remove(GenericObject.findObjectByID(getAssignedAdders(), "DOUBLEHEIGHT"));
	}
	
	public String getColumn2Output()
	{
		String columnTwo = "";
		// Called first so that the adders it folds into the area text are hidden before the loop
		// below.
		String area = getArea(parent);
		String extra = getAlias();
		// Adders listed separately have their base cost taken off, so the cost in brackets covers
		// the rest.
		double totalCost = getTotalValue();
		Iterator <Adder> it = getAssignedAdders().iterator();
		while(it.hasNext())
		{
			Adder adder = it.next();
			if(adder.getXMLID().equals("ACCURATE"))
			{
				extra += " " + adder.getAlias();
				adder.setDisplayInString(false);
			}
			else if(adder.getXMLID().equals("NONSELECTIVETARGET"))
			{
				extra += " " + adder.getAlias();
			}
			else if(adder.getXMLID().equals("DOUBLEAREA"))
			{
				// DOUBLEAREA is already part of the area text.
				continue;
			}
			else if(adder.getXMLID().equals("MOBILE"))
			{
				if(columnTwo.trim().length() > 0)
					columnTwo += ", ";
				columnTwo += adder.getAlias();
				int steps = 1;
				steps = (int)Math.ceil(Math.log((double) adder.getLevels()/adder.getLevelMultiplier())/Math.log(adder.getLevelPower()));
				if(steps < 1)
					steps = 1;
				// Mobile shows its levels as metres per Phase and its double total as the price.
				columnTwo += " (" + adder.getLevels() + "m per Phase; " + getFraction(adder.getDoubleTotal()) + ")";
				adder.setDisplayInString(false);
			}
			else if(adder.displayInString())
			{
				totalCost -= adder.getBaseCost();
				if(columnTwo.trim().length() > 0)
					columnTwo += ", ";
				columnTwo += adder.getAlias() + " (" + getFraction(adder.getBaseCost()) + ")";
			}
		}
		
		if(getInput() != null && getInput().trim().length() > 0)
		{
			if(extra.trim().length() > 0)
				extra += ":  ";
			extra += getInput();
		}
		// The result reads "alias: input (area; comments; cost)", followed by any listed adders.
		extra += " (" + area + "; ";
		if(getComments().trim().length() > 0)
			extra += getComments() + "; ";
		extra +=  getFraction(totalCost) + ")";
		if(columnTwo.trim().length() > 0)
			columnTwo = extra + ", " + columnTwo;
		else
			columnTwo = extra;
		return columnTwo;
	}
}
