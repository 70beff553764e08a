package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.ui.dialog.VariableLimitationsDialog;
import com.misaza.util.Rounder;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Limitation whose level cost is stored as levels, not as base cost.
 */
public class VariableLimitations extends Modifier
{
	private static String xmlID = "VARIABLELIMITATIONS";
	
	public VariableLimitations(Element input)
	{
		super(input, xmlID);
	}
	
	public String getColumn2Output()
	{
		String adderString = "";
		String string = getAlias() + "";

		double v = this.getTotalValue();
		
		for (Adder adder: getAssignedAdders())
		{
			if (adderString.length() > 0)
			{
				adderString = adderString + ", ";
			}
				
			adderString += adder.getAlias();
		}

		if (getInput() != null && getInput().trim().length() > 0)
		{
			if (string.trim().length() > 0)
				string = string + ":  ";
			string = string + getInput();
		}
		
		for (Modifier modifier: getAssignedModifiers())
		{
			string = string + ", " + modifier.getAlias();
		}
		
		string = string + " (";

		// Required limitations = levels * level cost + base / (level cost / level value), rounded
		// down to a quarter. For example, levels 2, level cost 0.25, base 0.5 and level value 1
		// give 0.5 + 2 = 2.5.
		double cost = getLevels() * getLevelCost() + getBaseCost() / (getLevelCost() / getLevelValue());
		cost = Rounder.roundDown(cost * 4) / 4.0;
		string = string + "requires " + getFraction(cost) + " worth of Limitations; ";
		
		if (adderString.trim().length() > 0)
			string = string + adderString + "; ";

		if (getComments().trim().length() > 0)
			string = string + getComments() + "; ";
		
		string = string + getFraction(v) + ")";
		
		return string;
	}
	
	@SuppressWarnings("unchecked")
	public ModifierDialog getDialog(GenericObject parent, boolean isNew)
	{
		return new VariableLimitationsDialog(this, isNew, parent);
	}	

	/**
	 * The number of levels the user purchases with this power.
	 */
	public int getLevels()
	{
		return levels;
	}

	/**
	 * This method returns the total value of the Modifier
	 */
	public double getTotalValue()
	{
		double total = getBaseCost();
		ArrayList<Adder> al = getAssignedAdders();
		
		for (int i = 0; i < al.size(); i++)
			total += al.get(i).getDoubleTotal();
		if (getLevelCost() != 0)
		{
			int positive = 1;
			// When both are negative their product is positive, so the sign is flipped to keep the
			// level part negative.
			if (getLevelValue() < 0 && getLevelCost() < 0)
				positive = -1;
			total += Rounder.roundDown(getLevels() * getLevelValue() * getLevelCost() * 4) / 4.0 * positive;
		}
		
		double multiplier = 0.0;
		ArrayList<Modifier> al2 = getAssignedModifiers();
		int i = 0;
		
		for (i = 0; i < al2.size(); i++)
		{
			Modifier m = al2.get(i);
			double value = m.getTotalValue();
			if (value > 0)
				multiplier += value;
		}
		// Positive modifiers multiply by (1 + sum) and negative ones divide by (1 + sum of
		// magnitudes). For example, 1 with +0.5 and -1 gives 1 * 1.5 / 2 = 0.75.
		total *= 1 + multiplier;
		
		double divisor = 0;
		for (i = 0; i < al2.size(); i++)
		{
			Modifier m = al2.get(i);
			double value = m.getTotalValue();
			if (value < 0)
				divisor += Math.abs(value);
		}
		
		total = total / (1 + divisor);
		total *= 4;
		
		// Rounds the magnitude to a quarter, so negative totals round the same way as positive
		// ones.
		int positive = 1;
		if (total < 0)
			positive = -1;
		total = (double)Rounder.roundHalfUp(total * positive) * positive;
		total /= 4;

		// Minimum is checked before maximum.
		if (total < getMinimumCost() && isMinSet())
			return getMinimumCost();
		if (total > getMaxCost() && isMaxSet())
			return getMaxCost();
		
		return total;
	}
	
	public boolean isLimitation()
	{
		return true;
	}
	
	public boolean isValueModifiable()
	{
		return false;
	}
	
	public boolean noDisplayDialog()
	{
		return false;
	}
	
	/**
	 * This method restores Modifiers and properties thereof from saved Element.
	 * @param input Element from which Modifier and properties will come from
	 */
	public void restoreFromSave(Element input)
	{
		// The base cost before restoring is kept, and any change in it is turned into levels. For
		// example, a difference of 0.5 with level value 1 and level cost 0.25 gives 0.5 / 1 / 0.25
		// = 2 levels.
		double tempBase = baseCost;
		super.restoreFromSave(input);
		
		if (baseCost != tempBase)
		{
			// With a zero level value or level cost, no conversion happens and the restored base
			// cost stays.
			if (getLevelValue() != 0 && getLevelCost() != 0)
			{
				// Convert the change in base cost back into levels and
				// keep the base cost from before the restore
				levels = (int)Rounder.roundDown((baseCost - tempBase) / getLevelValue() / getLevelCost());
				baseCost = tempBase;
			}
		}
	}
}
