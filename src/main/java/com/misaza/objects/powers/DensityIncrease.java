/*
 * Describes a density-raising power as its new mass plus the STR, PD/ED and knockback it adds.
 * getColumn2Output wraps getDamageDisplay in the name, input, adder, modifier and END text.
 * getDamageDisplay scales the hero's weight and multiplies each per-step bonus by the rounded
 * number of steps. The overrides of getLevels, getPdIncrease, getEdIncrease and getStrIncrease cap
 * the levels and zero bonuses that NODEFINCREASE or NOSTRINCREASE modifiers switch off, so every
 * figure in the display reflects them.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Rounder;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.jdom.Element;

public class DensityIncrease extends Power {

	private static String xmlID = "DENSITYINCREASE";
	
	public DensityIncrease(Element xml)
	{
		super(xml, xmlID);
	}

	public String getColumn2Output()
	{
		String result = getAlias() + " (" + getDamageDisplay() + ")";
				
		if (getName().trim().length() > 0)
			result = "<i>" + getName() + ":</i>  " + result;
		
		if (getInput() != null && getInput().trim().length() > 0)
			result += (":  " + getInput());
		
		String adderStr = getAdderString();
		if (adderStr.trim().length() > 0)
			result += (", " + adderStr);

		
		
		result += getModifierString();
		
		// The END note appears only under the same four conditions as in the other powers: END
		// cost, a hero ENDURANCERESERVE, no ENDRESERVEOREND modifier and useWG off.
		if (getEndUsage() > 0)
		{
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") !=  null)
			{
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null)
				{
					if (!HeroDesigner.getInstance().getPrefs().useWG())
					{
						if (getUseENDReserve())
						{
							result += (" (uses END Reserve)");
						}
						else
						{
							result += (" (uses Personal END)");
						}
					}
				}
			}
		}
		
		return result;
	}
	
	public String getDamageDisplay()
	{	
		// Weight is in pounds unless metric is preferred
		long grams = Rounder.roundHalfUp((HeroDesigner.getActiveHero().getWeight() * 453.5924));
		if (HeroDesigner.getInstance().getPrefs().isMetric())
			grams = HeroDesigner.getActiveHero().getWeight() * 1000;
		
		long newmass = 0;
		// The growth factor is truncated to a whole number by the long cast before it multiplies
		// the grams.
		newmass = grams * (long) Math.pow(massMultiplier, ((double) getLevels()) / massMultiplierLevels);
		String mass = "";

		// These two steps round the mass to the nearest 100 kg: 123,456,000 g is 1234.56 hundreds
		// of kg, which rounds to 1235 and shows as 123,500 kg.
		BigDecimal mass_kg = new BigDecimal((double) newmass / 1000 / 100).setScale(0,BigDecimal.ROUND_HALF_UP);
		mass_kg = new BigDecimal(mass_kg.doubleValue() * 100).setScale(0,BigDecimal.ROUND_HALF_UP);
		mass += (NumberFormat.getInstance().format(mass_kg.doubleValue()) + " kg mass");
	
			
		// Each bonus is the per-step increase times the level count divided by its step size,
		// rounded half up, and the levels here are already capped at 50 by getLevels.
		BigDecimal str = new BigDecimal(getStrIncrease() * Rounder.roundHalfUp(((double) getLevels()) / strIncreaseLevels)).setScale(0,BigDecimal.ROUND_HALF_UP);
		String strStr = "+" + str.toString() + " STR";
		
		int pd = (int) Rounder.roundHalfUp(getPdIncrease() * Rounder.roundHalfUp(((double) getLevels()) / getPdIncreaseLevels()));
		String pdStr = "+" + pd + " PD/ED";
		
		if (GenericObject.findObjectByID(getAssignedModifiers(), "NODEFINCREASE") != null)
		{
			GenericObject nodefinc = GenericObject.findObjectByID(getAssignedModifiers(), "NODEFINCREASE");
			if (nodefinc.getSelectedOption() != null)
			{
				
				// Option "PD" means no PD gain, so the text switches to the ED figure; "ED" keeps
				// the PD figure; "PDED" drops the defence part entirely.
				if (nodefinc.getSelectedOption().getXMLID().equals("PD"))
				{
					pd = (int) Rounder.roundHalfUp(getEdIncrease() * Rounder.roundHalfUp(((double) getLevels()) / getEdIncreaseLevels()));
					pdStr = "+" + pd + " ED";
				}
				else if (nodefinc.getSelectedOption().getXMLID().equals("ED"))
				{
					pdStr = "+" + pd + " PD";
				}
				else if (nodefinc.getSelectedOption().getXMLID().equals("PDED"))
				{
					pdStr = null;
				}
			}
		}
		
		int kb = (int) Rounder.roundHalfUp(kbIncrease * Rounder.roundHalfUp(((double) getLevels()) / kbIncreaseLevels));
		String kbStr = "";
		
		if (HeroDesigner.getActiveTemplate().is6E())
		{
			// 6E shows knockback in metres at twice the value, and a "+" is added unless the value
			// is negative, so -2 gives "-4m KB" and 0 gives "+0\" KB".
			kbStr = ((kb < 0) ? "" : "+") + (kb * 2) + "m KB";
		}
		else
		{
			kbStr = ((kb < 0) ? "" : "+") + (kb) + "\" KB";
		}
		
		return mass + ", " + strStr + ", " + ((pdStr != null) ? (pdStr + ", ") : "") + kbStr;
	}
	
	/**
	 * Returns 0 when the NODEFINCREASE option is "PDED" or "ED"; otherwise the inherited ED
	 * increase.
	 */
	public double getEdIncrease()
	{
		boolean includePD = true;
		boolean includeED = true;
		
		GenericObject nodef_inc = findObjectByID(getAssignedModifiers(), "NODEFINCREASE");
		if (nodef_inc != null && nodef_inc.getSelectedOption() != null)
		{
			if (nodef_inc.getSelectedOption().getXMLID().equals("PDED"))
			{
				includePD = includeED = false;
			}
			else if (nodef_inc.getSelectedOption().getXMLID().equals("PD"))
			{
				includePD = false;
			}
			else if (nodef_inc.getSelectedOption().getXMLID().equals("ED"))
			{
				includeED = false;
			}
		}
		
		if (!includeED)
			return 0;
		
		return super.getEdIncrease();
	}
	
	/**
	 * Returns 0 when the NODEFINCREASE option is "PDED" or "PD"; otherwise the inherited PD
	 * increase.
	 */
	public double getPdIncrease()
	{
		boolean includePD = true;
		boolean includeED = true;
		
		GenericObject nodef_inc = findObjectByID(getAssignedModifiers(), "NODEFINCREASE");
		if (nodef_inc != null && nodef_inc.getSelectedOption() != null)
		{
			if (nodef_inc.getSelectedOption().getXMLID().equals("PDED"))
			{
				includePD = includeED = false;
			}
			else if (nodef_inc.getSelectedOption().getXMLID().equals("PD"))
			{
				includePD = false;
			}
			else if (nodef_inc.getSelectedOption().getXMLID().equals("ED"))
			{
				includeED = false;
			}
		}
		
		if (!includePD)
			return 0;
		
		return super.getPdIncrease();
	}
	
	public int getLevels()
	{
		// Levels are capped at 50
		if (super.getLevels() > 50)
			return 50;
		
		return super.getLevels();
	}
	
	/**
	 * The check uses getAllAssignedModifiers, so a NOSTRINCREASE modifier reached through that
	 * call also zeroes the STR bonus.
	 */
	public double getStrIncrease()
	{
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "NOSTRINCREASE") != null)
			return 0;
		
		return strIncrease;
	}
}
