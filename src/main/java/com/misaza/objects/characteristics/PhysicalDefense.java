/*
 * Works out a hero's PD characteristic: the base value, primary and secondary values, and how much
 * of it is resistant. It does this by scanning the active hero's characteristics, powers,
 * equipment and talents for objects that add to PD. Each figure is cached in a field next to a
 * timestamp, and the public getters rerun the matching calc method when that timestamp is zero or
 * older than HeroDesigner.lastEdit. The resistant total depends on getPdResistance and
 * getNonresistantTotal, so resistant PD is capped by the nonresistant value on the same primary or
 * secondary side. getDisplayNotes joins all four totals into one label.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Automaton;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.DamageResistance;
import com.misaza.objects.powers.Power;
import com.misaza.objects.talents.CombatLuck;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

/**
 * A Characteristic keyed by the XML id "PD" that adds a resistant flag and resistant totals on top
 * of the inherited base, primary and secondary values.
 */
public class PhysicalDefense extends Characteristic
{

  /**
   * Passed to the superclass constructor, and compared with other objects' getXMLID() to find PD
   * bought as a separate power or piece of equipment.
   */
  private static String xmlID = "PD";

	/**
	 * Resistant PD points from calcPdResistance, reused until pdResistanceCalcTime falls behind
	 * HeroDesigner.lastEdit.
	 */
	protected int pdResistance;
	protected long pdResistanceCalcTime;
	/**
	 * The primary and secondary resistant totals each carry their own timestamp, so asking for one
	 * side does not refresh the other.
	 */
	protected int primaryResistantTotal;
	protected long primaryResistantTotalCalcTime;
	protected int secondaryResistantTotal;
	protected long secondaryResistantTotalCalcTime;
	/**
	 * Set by init from the RESISTANT XML value; when true, this characteristic's whole value
	 * counts toward pdResistance and every PD power adds its levels there too.
	 */
	protected boolean isResistant;

  /******************************************************************************

   METHOD INIT

  ******************************************************************************/
  protected void init(Element ele)
  {
  	// Runs the inherited setup before reading the extra RESISTANT value from the same element.
  	super.init(ele);
  	String temp = XMLUtility.getValue(ele, "RESISTANT");
  	// Any value starting with Y after upper-casing counts, so "Yes" and "y" give true, while null,
  	// blank or "No" give false.
  	if ((temp != null) && (temp.trim().length() > 0) && (temp.toUpperCase().startsWith("Y")))
  	{
  		isResistant = true;
  	}
  	else
  	{
  		isResistant = false;
  	}
  }

  /***************************************************************************

  CONSTRUCTOR

  ***************************************************************************/
  public PhysicalDefense(Element i_ele)
  {
    // Hands the element and the fixed "PD" id to the Characteristic constructor.
    super (i_ele, xmlID);
  }

	/**
	 * Sets baseValue to origBaseLevel divided by the Automaton denominator, plus figured
	 * contributions from other characteristics and from Characteristic objects among powers and
	 * equipment, capped at maxVal. doubleBase receives the same amounts unrounded.
	 */
	protected void calcBaseValue()
	{
		double figLevels = 0;
		double livingDenom = 1.0;
		
		if (HeroDesigner.getActiveHero() != null)
		{
			Automaton auto = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
			// Only an Automaton whose selected option id starts with NOSTUN changes the
			// denominator; in every other case it stays 1.0 and the divisions below change
			// nothing.
			if ((auto != null) && (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")))
			{
				livingDenom = auto.getBasePDEDDenomenator();
			}
		}

		// With no active hero, baseLevel keeps whatever it held before, figLevels stays 0, and
		// only the maxVal cap below applies.
		if (HeroDesigner.getActiveHero() != null)
		{
			// Calculate the base level
			baseLevel = origBaseLevel / livingDenom;
			// doubleBase keeps the exact sum, while figLevels adds each contribution after
			// rounding it half up on its own. For example, two contributions of 1.5 give
			// doubleBase 3 but figLevels 4.
			doubleBase = origBaseLevel / livingDenom;
			
			// Next, add any modifier of this object from other characteristic increases
			for (int c_dex = 0; c_dex < HeroDesigner.getActiveHero().getCharacteristics().size(); c_dex++)
			{
				Characteristic tmp = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(c_dex);
				// PD itself is skipped so that it never feeds its own base.
				if (!tmp.getXMLID().equals(getXMLID()))
				{
					// Levels must be positive and the increase nonzero; the positive level count
					// also keeps the division below from being by zero.
					if ((tmp.getIncreaseLevels(getType()) > 0) && (tmp.getIncrease(getType()) != 0))
					{
						if (CharAffectingObject.checkFigured(tmp, getType()))
						{
							// For example, a source characteristic at 20 that gives 1 point per 5
							// levels contributes 20 × 1 / 5 = 4.
							double amt = (tmp.getCharacteristicValue() * tmp.getIncrease(getType()) / tmp.getIncreaseLevels(getType()));
							// Sources whose types include DEFENSE keep their full amount; all
							// other sources are divided by the Automaton denominator.
							if (!tmp.getTypes().contains("DEFENSE"))
							{
								amt = amt / livingDenom;
							}
							doubleBase += amt;
							figLevels += Rounder.roundHalfUp(amt);
						}
					}
				}
			}
			// Next, add any modifiers of this object from other powers
			for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getPowers().size(); p_dex++)
			{
				// PD objects bought as powers are left out here and counted by calcPrimaryValue
				// instead.
				if (!HeroDesigner.getActiveHero().getPowers().get(p_dex).getXMLID().equals(getXMLID()))
				{
					if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CompoundPower)
					{
						CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(p_dex);
						for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
						{
							if (!tmp.getPowers().get(c_dex).getXMLID().equals(getXMLID()))
							{
								// Only Characteristic children of a compound power are read here;
								// other CharAffectingObject kinds are handled in calcPrimaryValue.
								if (tmp.getPowers().get(c_dex) instanceof Characteristic)
								{
									CharAffectingObject tmp2 = (CharAffectingObject)tmp.getPowers().get(c_dex);
									if ((tmp2.getIncreaseLevels(getType()) > 0) && (tmp2.getIncrease(getType()) != 0)
											&& (tmp2.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp2, getType())))
									{
										// The amount comes from getIncreaseValue with true and is
										// always divided by livingDenom here, unlike the DEFENSE
										// exception in the characteristic loop.
										if (tmp2.getAffectTotal())
										{
											double amt = tmp2.getIncreaseValue(getType(), true);
											doubleBase += (amt / livingDenom);
											figLevels += Rounder.roundHalfUp((amt / livingDenom));
										}
									}
								}
							}
						}
					}
					else if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof Characteristic)
					{
						CharAffectingObject tmp = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(p_dex);
						if ((tmp.getIncreaseLevels(getType()) > 0) && (tmp.getIncrease(getType()) != 0)
								&& (tmp.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp, getType())))
						{
							if (tmp.getAffectTotal())
							{
								double amt = tmp.getIncreaseValue(getType(), true);
								doubleBase += (amt / livingDenom);
								figLevels += Rounder.roundHalfUp((amt / livingDenom));
							}
						}
					}
				}
			}
			// Now do the same thing for equipment
			for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getEquipment().size(); p_dex++)
			{
				// Equipment follows the same rules as powers: PD itself is skipped, and compound
				// items are opened one level deep.
				if (!HeroDesigner.getActiveHero().getEquipment().get(p_dex).getXMLID().equals(getXMLID()))
				{
					if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CompoundPower)
					{
						CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
						for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
						{
							if (!tmp.getPowers().get(c_dex).getXMLID().equals(getXMLID()))
							{
								if (tmp.getPowers().get(c_dex) instanceof Characteristic)
								{
									CharAffectingObject tmp2 = (CharAffectingObject)tmp.getPowers().get(c_dex);
									if ((tmp2.getIncreaseLevels(getType()) > 0) && (tmp2.getIncrease(getType()) != 0)
											&& (tmp2.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp2, getType())))
									{
										if (tmp2.getAffectTotal())
										{
											double amt = tmp2.getIncreaseValue(getType(), true);
											doubleBase += (amt / livingDenom);
											figLevels += Rounder.roundHalfUp(amt / livingDenom);
										}
									}
								}
							}
						}
					}
					else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof Characteristic)
					{
						CharAffectingObject tmp = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
						if ((tmp.getIncreaseLevels(getType()) > 0) && (tmp.getIncrease(getType()) != 0)
								&& (tmp.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp, getType())))
						{
							if (tmp.getAffectTotal())
							{
								double amt = tmp.getIncreaseValue(getType(), true);
								doubleBase += (amt / livingDenom);
								figLevels += Rounder.roundHalfUp(amt / livingDenom);
							}
						}
					}
				}
			}
		}
		// For example, baseLevel 2 plus figLevels 4 with maxVal 5 gives 5; a sum equal to maxVal
		// also lands in the else branch with the same result.
		if ((baseLevel + figLevels) < maxVal)
		{
			baseValue = baseLevel + figLevels;
		}
		else
		{
			baseValue = maxVal;
		}
		baseValueCalcTime = System.currentTimeMillis();
	}

  /**
   * Adds up resistant PD: this characteristic's own value when it is resistant, the PD levels of
   * every DamageResistance, and the levels of PD powers that qualify. It checks powers and
   * equipment, both at the top level and one level inside a CompoundPower.
   */
  protected void calcPdResistance()
  {
  	int resist = 0;
  	
  	if (isResistant)
  	{
        // Uses the same figured flag and type key as the rest of the class to read this
        // characteristic's current value.
        resist += getValue(isFigured(), getType());
  	}
  	
		for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getPowers().size(); p_dex++)
		{
			if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof DamageResistance)
			{
				resist += ((DamageResistance)HeroDesigner.getActiveHero().getPowers().get(p_dex)).getPdLevels();
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(p_dex).getXMLID().equals(getXMLID()))
			{
				PhysicalDefense tmp = (PhysicalDefense)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				// When this characteristic is resistant, a PD power adds its levels whatever its
				// modifiers are.
				if (isResistant)
				{
					resist += tmp.getLevels();
				}
				else if (findObjectByID(tmp.getAssignedModifiers(), "RESISTANT") != null)
				{
					if ((tmp.addModifiersToBase()) && (!isResistant))
					{
						resist += getValue(isFigured(), getType());
					}
					// The power's own levels count only when it affects the total.
					if (tmp.getAffectTotal())
					{
						resist += tmp.getLevels();
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CompoundPower)
			{
				// Only direct children are examined, so a compound power nested inside another one
				// is not reached.
				CompoundPower compPow = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				for (int p_dex2 = 0; p_dex2 < compPow.getPowers().size(); p_dex2++)
				{
					if (compPow.getPowers().get(p_dex2) instanceof DamageResistance)
					{
						resist += ((DamageResistance)compPow.getPowers().get(p_dex2)).getPdLevels();
					}
					else if (compPow.getPowers().get(p_dex2).getXMLID().equals(getXMLID()))
					{
						PhysicalDefense tmp = (PhysicalDefense)compPow.getPowers().get(p_dex2);
						if (isResistant)
						{
							resist += tmp.getLevels();
						}
						else if (findObjectByID(tmp.getAssignedModifiers(), "RESISTANT") != null)
						{
							if ((tmp.addModifiersToBase()) && (!isResistant))
							{
								resist += getValue(isFigured(), getType());
							}
							if (tmp.getAffectTotal())
							{
								resist += tmp.getLevels();
							}
						}
					}
				}
			}
		}
		// Same rules as the power loop, applied to equipment.
		for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getEquipment().size(); p_dex++)
		{
			if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof DamageResistance)
			{
				resist += ((DamageResistance)HeroDesigner.getActiveHero().getEquipment().get(p_dex)).getPdLevels();
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex).getXMLID().equals(getXMLID()))
			{
				PhysicalDefense tmp = (PhysicalDefense)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				if (isResistant)
				{
					resist += tmp.getLevels();
				}
				else if (findObjectByID(tmp.getAssignedModifiers(), "RESISTANT") != null)
				{
					if ((tmp.addModifiersToBase()) && (!isResistant))
					{
						resist += getValue(isFigured(), getType());
					}
					if (tmp.getAffectTotal())
					{
						resist += tmp.getLevels();
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CompoundPower)
			{
				CompoundPower compPow = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				for (int p_dex2 = 0; p_dex2 < compPow.getPowers().size(); p_dex2++)
				{
					if (compPow.getPowers().get(p_dex2) instanceof DamageResistance)
					{
						resist += ((DamageResistance)compPow.getPowers().get(p_dex2)).getPdLevels();
					}
					else if (compPow.getPowers().get(p_dex2).getXMLID().equals(getXMLID()))
					{
						PhysicalDefense tmp = (PhysicalDefense)compPow.getPowers().get(p_dex2);
						if (isResistant)
						{
							resist += tmp.getLevels();
						}
						else if (findObjectByID(tmp.getAssignedModifiers(), "RESISTANT") != null)
						{
							if ((tmp.addModifiersToBase()) && (!isResistant))
							{
								resist += getValue(isFigured(), getType());
							}
							if (tmp.getAffectTotal())
							{
								resist += tmp.getLevels();
							}
						}
					}
				}
			}
		}
  	
  	// The int sum is stored whole; callers such as calcResistantTotal cap it against the
  	// nonresistant value.
  	pdResistance = resist;
  	
  	pdResistanceCalcTime = System.currentTimeMillis();
  }
  
	/**
	 * Starts from the raw characteristic value and adds primary-side contributions: PD powers'
	 * levels, CombatLuck PD increases, and increases from non-Characteristic CharAffectingObjects,
	 * drawn from powers, equipment and talents. PD levels and CharAffectingObject amounts are also
	 * added to doubleBase, which calcBaseValue reset.
	 */
	protected void calcPrimaryValue()
	{
		// copy the raw value
		double withFigured = getCharacteristicValue();

		// Check for Automaton
		double livingDenom = 1.0;
		if (HeroDesigner.getActiveHero() != null)
		{
			Automaton auto = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
			if ((auto != null) && (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")))
			{
				livingDenom = auto.getBasePDEDDenomenator();
			}
		}

		// Next, add any modifiers of this object from other powers
		for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getPowers().size(); p_dex++)
		{
			// A separately bought PD power that affects both primary and total adds all its
			// levels.
			if (HeroDesigner.getActiveHero().getPowers().get(p_dex).getXMLID().equals(getXMLID()))
			{
				Characteristic tmp = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				if ((tmp.getAffectPrimary()) && (tmp.getAffectTotal()))
				{
					withFigured += tmp.getLevels();
					doubleBase += tmp.getLevels();
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CompoundPower)
			{
				CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
				{
					if (tmp.getPowers().get(c_dex).getXMLID().equals(getXMLID()))
					{
						Characteristic tmp2 = (Characteristic)tmp.getPowers().get(c_dex);
						if ((tmp2.getAffectPrimary()) && (tmp2.getAffectTotal()))
						{
							withFigured += tmp2.getLevels();
							doubleBase += tmp2.getLevels();
						}
					}
					else if (tmp.getPowers().get(c_dex) instanceof CombatLuck)
					{
						CombatLuck tmp3 = (CombatLuck)tmp.getPowers().get(c_dex);
						if ((tmp3.getPdIncreaseLevels() > 0) && (tmp3.getAffectPrimary()))
						{
							if (tmp3.getAffectTotal())
							{
								// The cast to double keeps fractions before rounding. For example,
								// pdIncrease 3, levels 1 and pdIncreaseLevels 2 give 1.5, which
								// rounds half up to 2.
								withFigured += Rounder.roundHalfUp(((double) tmp3.getPdIncrease() * tmp3.getLevels() / tmp3.getPdIncreaseLevels()));
							}
						}
					}
					else if ((tmp.getPowers().get(c_dex) instanceof CharAffectingObject) && (!(tmp.getPowers().get(c_dex) instanceof Characteristic)))
					{
						CharAffectingObject tmp2 = (CharAffectingObject)tmp.getPowers().get(c_dex);
						if ((tmp2.getIncreaseLevels(getType()) > 0) && (tmp2.getIncrease(getType()) != 0)
								&& (tmp2.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp2, getType())))
						{
							if (tmp2.getAffectTotal())
							{
								double amt = tmp2.getIncreaseValue(getType(), true);
								doubleBase += amt;
								withFigured += amt;
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CombatLuck)
			{
				CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				if ((tmp.getPdIncreaseLevels() > 0) && (tmp.getAffectPrimary()))
				{
					if (tmp.getAffectTotal())
					{
						withFigured += Rounder.roundHalfUp((double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels());
					}
				}
			}
			else if ((HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CharAffectingObject)
						&& (!(HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof Characteristic)))
			{
				CharAffectingObject tmp = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				if ((tmp.getIncreaseLevels(getType()) > 0) && (tmp.getIncrease(getType()) != 0)
						&& (tmp.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp, getType())))
				{
					if (tmp.getAffectTotal())
					{
						double amt = tmp.getIncreaseValue(getType(), true);
						doubleBase += amt;
						// Top-level objects add the amount rounded half up to withFigured, while
						// doubleBase keeps it unrounded.
						withFigured += Rounder.roundHalfUp(amt);
					}
				}
			}
		}
		// Now do the same thing for equipment
		for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getEquipment().size(); p_dex++)
		{
			// Equipment follows the same order of checks as powers: PD id first, then compound,
			// then CombatLuck, then other CharAffectingObjects.
			if (HeroDesigner.getActiveHero().getEquipment().get(p_dex).getXMLID().equals(getXMLID()))
			{
				Characteristic tmp = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				if ((tmp.getAffectPrimary()) && (tmp.getAffectTotal()))
				{
					withFigured += tmp.getLevels();
					doubleBase += tmp.getLevels();
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CompoundPower)
			{
				CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
				{
					if (tmp.getPowers().get(c_dex).getXMLID().equals(getXMLID()))
					{
						Characteristic tmp2 = (Characteristic)tmp.getPowers().get(c_dex);
						if ((tmp2.getAffectPrimary()) && (tmp2.getAffectTotal()))
						{
							withFigured += tmp2.getLevels();
							doubleBase += tmp2.getLevels();
						}
					}
					else if (tmp.getPowers().get(c_dex) instanceof CombatLuck)
					{
						CombatLuck tmp3 = (CombatLuck)tmp.getPowers().get(c_dex);
						if ((tmp3.getPdIncreaseLevels() > 0) && (tmp3.getAffectPrimary()))
						{
							if (tmp3.getAffectTotal())
							{
								withFigured += Rounder.roundHalfUp(((double) tmp3.getPdIncrease() * tmp3.getLevels() / tmp3.getPdIncreaseLevels()));
							}
						}
					}
					else if ((tmp.getPowers().get(c_dex) instanceof CharAffectingObject) && (!(tmp.getPowers().get(c_dex) instanceof Characteristic)))
					{
						CharAffectingObject tmp2 = (CharAffectingObject)tmp.getPowers().get(c_dex);
						if ((tmp2.getIncreaseLevels(getType()) > 0) && (tmp2.getIncrease(getType()) != 0)
								&& (tmp2.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp2, getType())))
						{
							if (tmp2.getAffectTotal())
							{
								double amt = tmp2.getIncreaseValue(getType(), true);
								doubleBase += amt;
								withFigured += Rounder.roundHalfUp(amt);
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CombatLuck)
			{
				CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				if ((tmp.getPdIncreaseLevels() > 0) && (tmp.getAffectPrimary()))
				{
					if (tmp.getAffectTotal())
					{
						withFigured += Rounder.roundHalfUp((double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels());
					}
				}
			}
			else if ((HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CharAffectingObject)
						&& (!(HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof Characteristic)))
			{
				CharAffectingObject tmp = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				if ((tmp.getIncreaseLevels(getType()) > 0) && (tmp.getIncrease(getType()) != 0)
						&& (tmp.getAffectPrimary()) && (CharAffectingObject.checkFigured(tmp, getType())))
				{
					if (tmp.getAffectTotal())
					{
						double amt = tmp.getIncreaseValue(getType(), true);
						doubleBase += amt;
						withFigured += Rounder.roundHalfUp(amt);
					}
				}
			}
		}
		// CombatLuck bought as a talent adds pdIncrease × levels ÷ pdIncreaseLevels when it
		// affects both primary and total; for example, 3 × 2 ÷ 1 = 6.
		for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++)
		{
			if (HeroDesigner.getActiveHero().getTalents().get(i) instanceof CombatLuck)
			{
				CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getTalents().get(i);
				if ((tmp.getAffectPrimary()) && (tmp.getAffectTotal()))
				{
					Rounder.roundHalfUp(withFigured += (double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels());
				}
			}
		}

		// Stored unrounded; getNonresistantTotal rounds it when reporting.
		primaryValue = withFigured;

		primaryValueCalcTime = System.currentTimeMillis();

	}

	/**
	 * Sums resistant PD from Powers that report resistantDefenses and from CombatLuck in powers,
	 * equipment and talents. It then adds the resistant PD from getPdResistance, capped by the
	 * nonresistant total of the same side, and stores the result rounded half up in the primary or
	 * secondary field.
	 */
	protected void calcResistantTotal(boolean i_primary)
	{
		double base = 0;
		
		for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getPowers().size(); p_dex++)
		{
			if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CompoundPower)
			{
				CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
				{
					if (tmp.getPowers().get(c_dex) instanceof Power)
					{
						Power tmp2 = (Power)tmp.getPowers().get(c_dex);
						if ((tmp2.getPdIncreaseLevels() > 0) && (tmp2.resistantDefenses()))
						{
							// For the primary total only objects that affect primary count; for
							// the secondary total every object counts, so the secondary sum
							// includes every primary contribution.
							if ((tmp2.getAffectPrimary()) || (!i_primary))
							{
								if (tmp2.getAffectTotal())
								{
									// For example, pdIncrease 4, levels 2 and pdIncreaseLevels 1
									// add 8.
									base += Rounder.roundHalfUp((tmp2.getPdIncrease() * tmp2.getLevels() / tmp2.getPdIncreaseLevels()));
								}
							}
						}
					}
					else if (tmp.getPowers().get(c_dex) instanceof CombatLuck)
					{
						CombatLuck tmp3 = (CombatLuck)tmp.getPowers().get(c_dex);
						// CombatLuck counts without the resistantDefenses test that Power objects
						// must pass.
						if (tmp3.getPdIncreaseLevels() > 0)
						{
							if ((tmp3.getAffectPrimary()) || (!i_primary))
							{
								if (tmp3.getAffectTotal())
								{
									base += Rounder.roundHalfUp(((double) tmp3.getPdIncrease() * tmp3.getLevels() / tmp3.getPdIncreaseLevels()));
								}
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof Power)
			{
				Power tmp = (Power)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				if ((tmp.getPdIncreaseLevels() > 0) && (tmp.resistantDefenses()))
				{
					if ((tmp.getAffectPrimary()) || (!i_primary))
					{
						if (tmp.getAffectTotal())
						{
							base += Rounder.roundHalfUp((tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels()));
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CombatLuck)
			{
				CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getPowers().get(p_dex);
				if (tmp.getPdIncreaseLevels() > 0)
				{
					if ((tmp.getAffectPrimary()) || (!i_primary))
					{
						if (tmp.getAffectTotal())
						{
							base += Rounder.roundHalfUp(((double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels()));
						}
					}
				}
			}
		}
		// Equipment is scanned with the same Power and CombatLuck rules as powers.
		for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getEquipment().size(); p_dex++)
		{
			if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CompoundPower)
			{
				CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
				{
					if (tmp.getPowers().get(c_dex) instanceof Power)
					{
						Power tmp2 = (Power)tmp.getPowers().get(c_dex);
						if ((tmp2.getPdIncreaseLevels() > 0) && (tmp2.resistantDefenses()))
						{
							if ((tmp2.getAffectPrimary()) || (!i_primary))
							{
								if (tmp2.getAffectTotal())
								{
									base += Rounder.roundHalfUp((tmp2.getPdIncrease() * tmp2.getLevels() / tmp2.getPdIncreaseLevels()));
								}
							}
						}
					}
					else if (tmp.getPowers().get(c_dex) instanceof CombatLuck)
					{
						CombatLuck tmp3 = (CombatLuck)tmp.getPowers().get(c_dex);
						if (tmp3.getPdIncreaseLevels() > 0)
						{
							if ((tmp3.getAffectPrimary()) || (!i_primary))
							{
								if (tmp3.getAffectTotal())
								{
									base += Rounder.roundHalfUp(((double) tmp3.getPdIncrease() * tmp3.getLevels() / tmp3.getPdIncreaseLevels()));
								}
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof Power)
			{
				Power tmp = (Power)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				if ((tmp.getPdIncreaseLevels() > 0) && (tmp.resistantDefenses()))
				{
					if ((tmp.getAffectPrimary()) || (!i_primary))
					{
						if (tmp.getAffectTotal())
						{
							base += Rounder.roundHalfUp((tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels()));
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CombatLuck)
			{
				CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
				if (tmp.getPdIncreaseLevels() > 0)
				{
					if ((tmp.getAffectPrimary()) || (!i_primary))
					{
						if (tmp.getAffectTotal())
						{
							base += Rounder.roundHalfUp(((double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels()));
						}
					}
				}
			}
		}
		// Talent CombatLuck feeds base directly through the compound assignment; the same side
		// filter applies.
		for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++)
		{
			if (HeroDesigner.getActiveHero().getTalents().get(i) instanceof CombatLuck)
			{
				CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getTalents().get(i);
				if ((tmp.getAffectPrimary()) || (!i_primary))
				{
					if (tmp.getAffectTotal())
					{
						Rounder.roundHalfUp(base += (double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels());
					}
				}
			}
		}
		
		// Resistant PD counts only up to the nonresistant value. For example, resistance 8 with a
		// total of 12 adds 8, resistance 15 with 12 adds 12, and a total of 0 adds nothing.
		int resvalue = getPdResistance();
		int rawvalue = getNonresistantTotal(i_primary);
		if (resvalue <= rawvalue)
		{
			base += resvalue;
		}
		else if (rawvalue > 0)
		{
			base += rawvalue;
		}
		
		if (i_primary)
		{
			// A base of 10.5 is stored as 11.
			primaryResistantTotal = ((int)(Rounder.roundHalfUp(base)));
			primaryResistantTotalCalcTime = System.currentTimeMillis();
		}
		else
		{
			secondaryResistantTotal = ((int)(Rounder.roundHalfUp(base)));
			secondaryResistantTotalCalcTime = System.currentTimeMillis();
		}
	}
  
  /**
   * Takes the inherited secondary value and adds CombatLuck contributions that affect the total
   * but not the primary value, from talents, powers, compound children and equipment.
   */
  protected void calcSecondaryValue()
  {
  	// Must come first, because the next line reads the secondaryValue that the superclass call
  	// leaves behind.
  	super.calcSecondaryValue();
  	
  	double withFigured = secondaryValue;

		for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++)
		{
			if (HeroDesigner.getActiveHero().getTalents().get(i) instanceof CombatLuck)
			{
				CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getTalents().get(i);
				if ((!tmp.getAffectPrimary()) && (tmp.getAffectTotal()))
				{
					// The sum stays unrounded here; getNonresistantTotal rounds it when reporting.
					withFigured += ((double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels());
				}
			}
		}
  	// Next, add any modifiers of this object from other powers
  	for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getPowers().size(); p_dex++)
  	{
  		if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CombatLuck)
  		{
  			CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getPowers().get(p_dex);
  			if ((!tmp.getAffectPrimary()) && (tmp.getAffectTotal()))
  			{
  				withFigured += (double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels();
  			}
  		}
  		else if (HeroDesigner.getActiveHero().getPowers().get(p_dex) instanceof CompoundPower)
  		{
  			CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(p_dex);
  			for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
  			{
  				if (tmp.getPowers().get(c_dex) instanceof CombatLuck)
  				{
  					CombatLuck tmp2 = (CombatLuck)tmp.getPowers().get(c_dex);
  					if ((!tmp2.getAffectPrimary()) && (tmp2.getAffectTotal()))
  					{
  						withFigured += (double) tmp2.getPdIncrease() * tmp2.getLevels() / tmp2.getPdIncreaseLevels();
  					}
  				}
  			}
  		}
  	}
  	// Now do the same thing for equipment
  	for (int p_dex = 0; p_dex < HeroDesigner.getActiveHero().getEquipment().size(); p_dex++)
  	{
  		if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CombatLuck)
  		{
  			CombatLuck tmp = (CombatLuck)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
  			if ((!tmp.getAffectPrimary()) && (tmp.getAffectTotal()))
  			{
  				withFigured += (double) tmp.getPdIncrease() * tmp.getLevels() / tmp.getPdIncreaseLevels();
  			}
  		}
  		else if (HeroDesigner.getActiveHero().getEquipment().get(p_dex) instanceof CompoundPower)
  		{
  			CompoundPower tmp = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(p_dex);
  			for (int c_dex = 0; c_dex < tmp.getPowers().size(); c_dex++)
  			{
  				if (tmp.getPowers().get(c_dex) instanceof CombatLuck)
  				{
  					CombatLuck tmp2 = (CombatLuck)tmp.getPowers().get(c_dex);
  					if ((!tmp2.getAffectPrimary()) && (tmp2.getAffectTotal()))
  					{
  						withFigured += (double) tmp2.getPdIncrease() * tmp2.getLevels() / tmp2.getPdIncreaseLevels();
  					}
  				}
  			}
  		}
  	}

		// Overwrites the inherited result with the value that includes the CombatLuck amounts.
		secondaryValue = withFigured;
		
  	secondaryValueCalcTime = System.currentTimeMillis();

  }
  
	/**
	 * Builds a label where each side shows primary/secondary only when they differ. For example,
	 * nonresistant 10 and 15 with resistant 5 and 5 gives "10/15 PD (5 rPD)".
	 */
	public String getDisplayNotes()
	{
		int resPrim = getResistantTotal(true);
		int resSec = getResistantTotal(false);
		int nresPrim = getNonresistantTotal(true);
		int nresSec = getNonresistantTotal(false);
		
		String base = nresPrim + "";
		if (nresPrim != nresSec)
		{
			base += "/" + nresSec;
		}
		base += " PD (";
		base += resPrim;
		if (resPrim != resSec)
		{
			base += "/" + resSec;
		}
		base += " rPD)";
		return base;
	}

	/**
	 * Rounds the primary or secondary value half up and caps it at maxVal. For example, 7.5 gives
	 * 8, or 5 when maxVal is 5; the cap is tested before rounding.
	 */
	public int getNonresistantTotal(boolean i_primary)
  {
  	double base = 0;
  	
  	if (i_primary)
  	{
  		base += getPrimaryValue();
  	}
  	else
  	{
  		base += getSecondaryValue();
  	}
  	
  	if (base < maxVal)
  	{
  		return (int)(Rounder.roundHalfUp(base));
  	}
  	else
  	{
  		return maxVal;
  	}
  }
	
	public int getPdResistance()
	{
		// A zero timestamp means never computed; a timestamp older than the last edit means the
		// hero changed since.
		if ((pdResistanceCalcTime <= 0) || (pdResistanceCalcTime < HeroDesigner.lastEdit))
		{
			calcPdResistance();
		}
		return pdResistance;
	}
  
	/**
	 * Each side is recomputed on demand against its own timestamp, which also refreshes
	 * pdResistance through getPdResistance when that is stale.
	 */
	public int getResistantTotal(boolean i_primary)
	{
		if (i_primary)
		{
			if ((primaryResistantTotalCalcTime <= 0) || (primaryResistantTotalCalcTime < HeroDesigner.lastEdit))
			{
				calcResistantTotal(i_primary);
			}
			return primaryResistantTotal;
		}
		else
		{
			if ((secondaryResistantTotalCalcTime <= 0) || (secondaryResistantTotalCalcTime < HeroDesigner.lastEdit))
			{
				calcResistantTotal(i_primary);
			}
			return secondaryResistantTotal;
		}
	}
	
  // Standard frame class implementations
  /***************************************************************************

   METHOD GET ROLL

  ***************************************************************************/
  public String getRoll()
  {
  	// This characteristic has no roll text, so an empty string is returned.
  	return "";
  }

  /***************************************************************************

   METHOD GET TYPE

  ***************************************************************************/
  public int getType()
  {
    // This value is the type key passed to getIncrease, getIncreaseLevels, checkFigured and
    // getValue throughout this class.
    return 9;
  }

}
