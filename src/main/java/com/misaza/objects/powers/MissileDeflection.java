/*
 * Prices and describes a power whose cost splits when it carries both a REFLECTION adder and a
 * RANGED modifier. The base power is priced without its REFLECTION and ANYTARGET adders, and their
 * summed cost is priced apart as one temporary adder whose modifiers exclude RANGED. Range drops
 * to zero with ADJACENTHEX, and REFLECTION switches the roll's target to DCV.
 */
package com.misaza.objects.powers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import java.util.ArrayList;

import org.jdom.Element;

public class MissileDeflection extends Power
{
	private static String xmlID = "MISSILEDEFLECTION";

	public MissileDeflection(Element node)
	{
		super(node, xmlID);
	}

	
	public double getActiveCost()
	{
		// If the "Deflection" has the Reflection adder attached, then this power
		// must be handled a little differently
		if (GenericObject.findObjectByID(getAssignedAdders(), "REFLECTION") != null &&
			GenericObject.findObjectByID(getAssignedModifiers(), "RANGED") != null)
		{
			// Sums the total cost of every REFLECTION and ANYTARGET adder, while all other adders
			// go into newAdders; for example, REFLECTION at 10 and ANYTARGET at 5 give a cost of
			// 15.
			double cost = 0;
			ArrayList<Adder> orgAdders = getAssignedAdders();
			ArrayList<Adder> newAdders = new ArrayList<Adder>();
	        for (Adder adder : orgAdders)
	        {
	        	if (adder.getXMLID().equals("REFLECTION") || adder.getXMLID().equals("ANYTARGET"))
	        		cost += adder.getTotalCost();
	        	else
	        		newAdders.add(adder);
	        }
	        // The adder list is swapped only for the inherited pricing call and then put back, so
	        // the power keeps all of its adders.
	        setAssignedAdders(newAdders);
			double activeCost = super.getActiveCost();
			setAssignedAdders(orgAdders);
			
			// Now handle the single reflection adder
			ArrayList<Modifier> orgModifiers = getAssignedModifiers();
			ArrayList<Modifier> modifiers = new ArrayList<Modifier>();
			for (Modifier modifier : orgModifiers)
			{
				if (modifier.getXMLID().equals("RANGED"))
					continue;
				modifiers.add(modifier);
			}
			// The pulled-out cost becomes one selected adder carrying every modifier except
			// RANGED, so RANGED is left out of that part of the price.
			Adder adder = new Adder();
			adder.setBaseCost(cost);
			adder.setSelected(true);
			adder.setAssignedModifiers(modifiers);
			return (activeCost + adder.getActiveCost());
		}
		else
			return super.getActiveCost();
	}

	
	/**
	 * Same split as getActiveCost() with modifierToIgnore passed through. The two methods must
	 * change together.
	 */
	public double getActiveCost(String modifierToIgnore)
	{
		// If the "Deflection" has the Reflection adder attached, then this power
		// must be handled a little differently
		if (GenericObject.findObjectByID(getAssignedAdders(), "REFLECTION") != null &&
			GenericObject.findObjectByID(getAssignedModifiers(), "RANGED") != null)
		{
			double cost = 0;
			ArrayList<Adder> orgAdders = getAssignedAdders();
			ArrayList<Adder> newAdders = new ArrayList<Adder>();
	        for (Adder adder : orgAdders)
	        {
	        	if (adder.getXMLID().equals("REFLECTION") || adder.getXMLID().equals("ANYTARGET"))
	        		cost += adder.getTotalCost();
	        	else
	        		newAdders.add(adder);
	        }
	        setAssignedAdders(newAdders);
			// modifierToIgnore reaches both the base pricing and the pricing of the separate
			// adder.
			double activeCost = super.getActiveCost(modifierToIgnore);
			setAssignedAdders(orgAdders);
			
			// Now handle the single reflection adder
			ArrayList<Modifier> orgModifiers = getAssignedModifiers();
			ArrayList<Modifier> modifiers = new ArrayList<Modifier>();
			for (Modifier modifier : orgModifiers)
			{
				if (modifier.getXMLID().equals("RANGED"))
					continue;
				modifiers.add(modifier);
			}
			Adder adder = new Adder();
			adder.setBaseCost(cost);
			adder.setSelected(true);
			adder.setAssignedModifiers(modifiers);
			return (activeCost + adder.getActiveCost(modifierToIgnore));
		}
		else
			return super.getActiveCost(modifierToIgnore);
	}

	
	public String getDamageDisplay()
	{
		return "";
	}

	
	public String getRange()
	{
		getRangeValue();
		return super.getRange();
	}

	
	public int getRangeValue()
	{
		// ADJACENTHEX is checked first, so it gives 0 even when RANGE is also assigned.
		if (GenericObject.findObjectByID(getAssignedModifiers(), "ADJACENTHEX") != null)
			return 0;
		else if (GenericObject.findObjectByID(getAssignedModifiers(), "RANGE") != null)
		{
			// With RANGE, the inherited calculation runs as if range were "Yes", and the field is
			// restored afterwards so the stored setting is unchanged.
			String oldType = range;
			this.range = "Yes";
			int value = super.getRangeValue();
			this.range = oldType;
			return value;
		}
		else
			return super.getRangeValue();
	}

	
	// With the Reflection adder the Missile Deflection power is rolled against DCV
	public String getTarget()
	{
		if (GenericObject.findObjectByID(getAssignedAdders(), "REFLECTION") != null)
			return "DCV";
		else
			return super.getTarget();
	}
}
