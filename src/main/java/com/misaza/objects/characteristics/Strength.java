/*
 * Models the STR characteristic. It turns its primary and secondary values into lift weight,
 * hand-to-hand damage dice text and endurance (END) cost. getDisplayNotes joins getHthDamageString
 * with getPrimaryEND and getSecondaryEND. Both END methods start from getBaseEND and add END from
 * matching entries in the active hero's powers and equipment lists, looking one level into
 * compound powers. Everything is read through HeroDesigner.getActiveHero(). Only getBaseEND copes
 * with a null hero; the other END and damage methods dereference it directly.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.util.Rounder;

import java.util.ArrayList;

import org.jdom.Element;

public class Strength extends Characteristic
{
	/**
	 * Shared XML identifier handed to the Characteristic constructor, so each instance is read
	 * from the STR element.
	 */
	private static String xmlID = "STR";
	
	
	public Strength(Element node)
	{
		super(node, xmlID);
	}
	
	/**
	 * Type index for STR; it is passed to getIncreaseLevels, getIncrease and getIncreaseValue to
	 * pick out the increases aimed at this characteristic.
	 */
	public int getType()
	{
		return 1;
	}

	
	/*
	 * Lifting ability starts from a base of 25 and doubles for every 5 points
	 * of STR above 0; at or below 0 it is halved for every 5 points.
	 */
	
	public double getPrimaryLift()
	{
		double base = 25.0; // main factor
		
		// The exponent can be fractional: a primary value of 12 gives 2.4, and 25 × 2^2.4 ≈ 131.9.
		double exponent = getPrimaryValue()/5.0;
		
		double ton;
		
		// Both branches equal 25 × 2^exponent, and a value of exactly 0 falls to the else branch
		// giving 25. The split only keeps the power's argument non-negative.
		if (exponent > 0)
		{
			ton = Math.pow(2, exponent) * base;
		}
		else
		{
			ton = base/Math.pow(2, Math.abs(exponent));
		}
		return ton;
	}
	
	/**
	 * Same formula applied to the secondary value; for example, 20 gives exponent 4 and 25 × 16 =
	 * 400.
	 */
	public double getSecondaryLift()
	{
		double base = 25.0; // main factor
		
		double exponent = getSecondaryValue()/5.0;
		
		double ton;
		
		if (exponent > 0)
		{
			ton = Math.pow(2, exponent) * base;
		}
		else
		{
			ton = base/Math.pow(2, Math.abs(exponent));
		}
		
		return ton;
	}
	
	/**
	 * Builds text such as "HTH Damage 4d6  END [2]", or "END [2/3]" when primary and secondary END
	 * differ.
	 */
	public String getDisplayNotes()
	{
		String notes = "";
		
		notes = notes + "HTH Damage " + getHthDamageString();
		
		notes = notes + "  END [";
		int primaryEND = getPrimaryEND();
		notes = notes + primaryEND;
		
		int secondaryEND = getSecondaryEND();
		if (primaryEND != secondaryEND)
		{
			notes = notes + "/" + secondaryEND + "]";			
		}
		else
		{
			notes = notes + "]";	
		}
		
		return notes;
	}
	
	public String getHthDamageString()
	{
		String prim = "";
		String sec = "";
		
		// Dice count is the number of whole fives in the value: 23 minus 23 % 5 (3) is 20, giving
		// 4 dice with remainder 3.
		double primaryDiceNum = (getPrimaryValue() - (int) getPrimaryValue()%5)/5;
		
		// Java's % keeps the sign, so a value of -7 gives (-7 + 2) / 5 = -1; it is clamped to zero
		// dice here.
		if (primaryDiceNum < 0)
		{
			primaryDiceNum = 0;
		}
		
		// The remainder of a negative value is itself negative, so it skips the 2, 3 and 4 cases
		// and lands in the plain-dice branches.
		int remainder = (int) getPrimaryValue() % 5;
		if (HeroDesigner.getActiveHero().getRules().useIncreasedDamageDifferentiation())
		{
			// Remainder 4 rounds up to the next die minus one: 24 gives "5d6-1".
			if (remainder == 4)
			{
				prim = "" + (Rounder.roundHalfUp(primaryDiceNum + 1)) + "d6-1";
			}
			else if (remainder == 3)
			{
				// With no whole dice, 3 shows as just "1/2d6" instead of "0 1/2d6".
				if (primaryDiceNum > 0)
				{
					prim = "" + Rounder.roundHalfUp(primaryDiceNum) + " 1/2d6";
					
				}
				else
				{
					prim = "1/2d6";
				}
			}
			else if (remainder == 2)
			{
				if (primaryDiceNum > 0)
				{
					prim = "" + Rounder.roundHalfUp(primaryDiceNum) + "d6+1";
					
				}
				else
				{
					// Value 2 with no whole dice yields a single pip instead of "0d6+1".
					prim = "1 pip";
				}
			}
			else // remainder is 0 or 1
			{
				prim = "" + (Rounder.roundHalfUp(primaryDiceNum)) + "d6";
			}
		}
		else // standard rules
		{	
			// Standard rules only add a half die for remainders 3 or 4, so 23 and 24 both give "4
			// 1/2d6", while 21 and 22 drop to "4d6".
			if (remainder > 2 && primaryDiceNum > 0)
			{
				prim = "" + Rounder.roundHalfUp(primaryDiceNum) + " 1/2";
			}
			else if (remainder > 2)
			{
				prim = "1/2";
			}
			else
			{
				prim = "" + Rounder.roundHalfUp(primaryDiceNum);
			}
			
			prim = prim + "d6";
		}
		
		// Same derivation for the secondary value, with the integer part taken through
		// Rounder.roundDown instead of a cast.
		double secondaryDiceNum = (getSecondaryValue() - (int) Rounder.roundDown(getSecondaryValue())%5)/5;
		
		if (secondaryDiceNum < 0)
		{
			secondaryDiceNum = 0;
		}
		
		remainder = (int) Rounder.roundDown(getSecondaryValue()) % 5;
		
		if (HeroDesigner.getActiveHero().getRules().useIncreasedDamageDifferentiation())
		{
			if (remainder == 4)
			{
				sec = "" + Rounder.roundHalfUp(secondaryDiceNum + 1) + "d6-1";
			}
			else if (remainder == 3)
			{
				if (secondaryDiceNum > 0)
				{
					sec = "" + Rounder.roundHalfUp(secondaryDiceNum) + " 1/2d6";
					
				}
				else
				{
					sec = "1/2d6";
				}
			}
			else if (remainder == 2)
			{
				if (secondaryDiceNum > 0)
				{
					sec = "" + Rounder.roundHalfUp(secondaryDiceNum) + "d6+1";
					
				}
				else
				{
					sec = "1 pip";
				}
			}
			else // remainder is 0 or 1
			{
				sec = "" + (Rounder.roundHalfUp(secondaryDiceNum)) + "d6";
			}
		}
		else
		{
			if (remainder > 2 && secondaryDiceNum > 0)
			{
				sec = "" + Rounder.roundHalfUp(secondaryDiceNum) + " 1/2";
			}
			else if (remainder > 2)
			{
				sec = "1/2";
			}
			else
			{
				sec = "" + Rounder.roundHalfUp(secondaryDiceNum);
			}
			
			sec = sec + "d6";
		}
		
		// Identical strings collapse to one, for example "4d6"; otherwise both are shown as
		// "4d6/6d6".
		if (prim.equals(sec))
		{
			return prim;
		}
		else
		{
			return prim + "/" + sec;
		}
	}
	
	/**
	 * Secondary END counts sources that affect the total even when they do not affect the primary
	 * value. Matching STR entries at the top level need only getAffectTotal. Top-level
	 * CharAffectingObjects add both their primary and non-primary increase value, each object's
	 * share rounded on its own. Entries inside a compound power still need getAffectPrimary,
	 * exactly as in getPrimaryEND.
	 */
	public int getSecondaryEND()
	{
		double extraEND = 0;
		
		// Base END is clamped at zero before the extra END is added.
		double primary = getBaseEND();
		
		if (primary < 0)
		{
			primary = 0;
		}
		
		for (int i=0; i < HeroDesigner.getActiveHero().getPowers().size(); i++)
		{
			// Any entry whose XMLID matches this one is cast to Characteristic; a matching object
			// of another type would throw ClassCastException.
			if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID()))
			{
				Characteristic tmpChar = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(i);
				if (tmpChar.getAffectTotal())
				{
					extraEND = extraEND + tmpChar.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower)
			{
				CompoundPower compound = (CompoundPower) HeroDesigner.getActiveHero().getPowers().get(i);
				
				for (int j = 0; j < compound.getPowers().size(); j++)
				{
					if (compound.getPowers().get(j).getXMLID().equals(getXMLID()))
					{
						Characteristic tmpChar = (Characteristic) compound.getPowers().get(j);
						if (tmpChar.getAffectPrimary() && tmpChar.getAffectTotal())
						{
							extraEND = extraEND + tmpChar.getEndUsage();
						}
					}
					else if (compound.getPowers().get(j) instanceof CharAffectingObject)
					{
						CharAffectingObject tmpObject = (CharAffectingObject) compound.getPowers().get(j);
						
						// The getOrigAPPerEnd() > 0 guard keeps the division below from dividing
						// by zero.
						if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0) && tmpObject.getAffectPrimary())
						{
							if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
							{
								// END scales with the points spent on the increase: increase value
								// 10 × level cost 1 / origAPPerEnd 10 adds 1.0 END. The value is
								// left unrounded until the final sum.
								extraEND = extraEND + (tmpObject.getIncreaseValue(getType(), true) * getLevelCost())/getOrigAPPerEnd();
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject)
			{
				CharAffectingObject tmpObject = (CharAffectingObject) HeroDesigner.getActiveHero().getPowers().get(i);
				
				if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0))
				{
					if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
					{
						// Non-primary and primary increase values are summed, then rounded with
						// Rounder.roundHalfDown per object before being added.
						extraEND = extraEND + Rounder.roundHalfDown(((tmpObject.getIncreaseValue(getType(), false) + tmpObject.getIncreaseValue(getType(), true)) * getLevelCost())/getOrigAPPerEnd());
					}
				}
			}
		}
		
		// The equipment list is scanned with the same rules as the powers list, so equipment STR
		// costs END too.
		for (int i=0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++)
		{
			if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID()))
			{
				Characteristic tmpChar = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(i);
				if (tmpChar.getAffectTotal())
				{
					extraEND = extraEND + tmpChar.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower)
			{
				CompoundPower compound = (CompoundPower) HeroDesigner.getActiveHero().getEquipment().get(i);
				
				for (int j = 0; j < compound.getPowers().size(); j++)
				{					
					if (compound.getPowers().get(j).getXMLID().equals(getXMLID()))
					{
						Characteristic tmpChar = (Characteristic) compound.getPowers().get(j);
						if (tmpChar.getAffectPrimary() && tmpChar.getAffectTotal())
						{
							extraEND = extraEND + tmpChar.getEndUsage();
						}
					}
					else if (compound.getPowers().get(j) instanceof CharAffectingObject)
					{
						CharAffectingObject tmpObject = (CharAffectingObject) compound.getPowers().get(j);
						
						if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0) && tmpObject.getAffectPrimary())
						{
							if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
							{
								extraEND = extraEND + (tmpObject.getIncreaseValue(getType(), true) * getLevelCost())/getOrigAPPerEnd();
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject)
			{
				CharAffectingObject tmpObject = (CharAffectingObject) HeroDesigner.getActiveHero().getEquipment().get(i);
				
				if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0))
				{
					if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
					{
						extraEND = extraEND + Rounder.roundHalfDown(((tmpObject.getIncreaseValue(getType(), false) + tmpObject.getIncreaseValue(getType(), true)) * getLevelCost())/getOrigAPPerEnd());
					}
				}
			}
		}
		
		// Only the total is rounded back to a whole END value.
		return (int) Rounder.roundHalfDown(primary + extraEND);
	}

	
	/**
	 * Primary END counts only sources flagged to affect both the primary value and the total.
	 * Top-level CharAffectingObjects add only their primary increase value, unrounded, in both the
	 * powers and equipment loops.
	 */
	public int getPrimaryEND()
	{
		double extraEND = 0;
		
		double primary = getBaseEND();
				
		if (primary < 0)
		{
			primary = 0;
		}
		
		for (int i=0; i < HeroDesigner.getActiveHero().getPowers().size(); i++)
		{
			if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID()))
			{
				Characteristic tmpChar = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(i);
				if (tmpChar.getAffectPrimary() && tmpChar.getAffectTotal())
				{
					extraEND = extraEND + tmpChar.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower)
			{
				CompoundPower compound = (CompoundPower) HeroDesigner.getActiveHero().getPowers().get(i);
				
				for (int j = 0; j < compound.getPowers().size(); j++)
				{
					if (compound.getPowers().get(j).getXMLID().equals(getXMLID()))
					{
						Characteristic tmpChar = (Characteristic) compound.getPowers().get(j);
						if (tmpChar.getAffectPrimary() && tmpChar.getAffectTotal())
						{
							extraEND = extraEND + tmpChar.getEndUsage();
						}
					}
					else if (compound.getPowers().get(j) instanceof CharAffectingObject)
					{
						CharAffectingObject tmpObject = (CharAffectingObject) compound.getPowers().get(j);
						
						if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0) && tmpObject.getAffectPrimary())
						{
							if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
							{
								extraEND = extraEND + (tmpObject.getIncreaseValue(getType(), true) * getLevelCost())/getOrigAPPerEnd();
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject)
			{
				CharAffectingObject tmpObject = (CharAffectingObject) HeroDesigner.getActiveHero().getPowers().get(i);
				
				if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0) && tmpObject.getAffectPrimary())
				{
					if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
					{
						extraEND = extraEND + (tmpObject.getIncreaseValue(getType(), true) * getLevelCost())/getOrigAPPerEnd();
					}
				}
			}
		}
		
		for (int i=0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++)
		{
			if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID()))
			{
				Characteristic tmpChar = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(i);
				if (tmpChar.getAffectPrimary() && tmpChar.getAffectTotal())
				{
					extraEND = extraEND + tmpChar.getEndUsage();
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower)
			{
				CompoundPower compound = (CompoundPower) HeroDesigner.getActiveHero().getEquipment().get(i);
				
				for (int j = 0; j < compound.getPowers().size(); j++)
				{					
					if (compound.getPowers().get(j).getXMLID().equals(getXMLID()))
					{
						Characteristic tmpChar = (Characteristic) compound.getPowers().get(j);
						if (tmpChar.getAffectPrimary() && tmpChar.getAffectTotal())
						{
							extraEND = extraEND + tmpChar.getEndUsage();
						}
					}
					else if (compound.getPowers().get(j) instanceof CharAffectingObject)
					{
						CharAffectingObject tmpObject = (CharAffectingObject) compound.getPowers().get(j);
						
						if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0) && tmpObject.getAffectPrimary())
						{
							if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
							{
								extraEND = extraEND + (tmpObject.getIncreaseValue(getType(), true) * getLevelCost())/getOrigAPPerEnd();
							}
						}
					}
				}
			}
			else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject)
			{
				CharAffectingObject tmpObject = (CharAffectingObject) HeroDesigner.getActiveHero().getEquipment().get(i);
				
				if ((getOrigAPPerEnd() > 0) && (tmpObject.getIncreaseLevels(getType()) > 0) && tmpObject.getAffectPrimary())
				{
					if (tmpObject.checkFigured(tmpObject, getType()) && tmpObject.getAffectTotal())
					{
						extraEND = extraEND + (tmpObject.getIncreaseValue(getType(), true) * getLevelCost())/getOrigAPPerEnd();
					}
				}
			}
		}
		
		return (int) Rounder.roundHalfDown(primary + extraEND);		
	}
	
	// END cost of the base STR, adjusted by the END-related modifiers assigned to it
	public int getBaseEND()
	{
		double increases = 0;
		double base = 0;
		
		// With no active hero, base and increases stay zero, so only getLevels() is costed.
		if (HeroDesigner.getActiveHero() != null)
		{
			base = origBaseLevel;
			
			// The loop skips STR itself and adds increases from other characteristics aimed at
			// STR. For example, value 10 × increase 1 / 5 increase levels adds 2.
			for (int i = 0; i < HeroDesigner.getActiveHero().getCharacteristics().size(); i++)
			{
				Characteristic tmpChar = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
				
				if (!tmpChar.getXMLID().equals(getXMLID()))
				{
					if (tmpChar.getIncreaseLevels(getType()) > 0 && tmpChar.getIncrease(getType()) != 0)
					{
						increases = increases + (tmpChar.getValue(true, getType()) * tmpChar.getIncrease(getType()))/tmpChar.getIncreaseLevels(getType());
						
					}
				}
			}
		}
		
		double levels;
		
		// The levels that are costed are capped at maxVal.
		if (base + increases + getLevels() > maxVal)
		{
			levels = maxVal;
		}
		else
		{
			levels = base + increases + getLevels();
		}
		
		// For example, 20 levels with a level value of 1 and a level cost of 1 gives a cost of 20.
		double cost = (levels/getLevelValue()) * getLevelCost();
		
		int apPerEND = getAPPerEnd();
		
		double end = 0;
		double modifiers = 1;
		
		// Works on a clone so that adding the parent list's modifiers does not alter this object's
		// own modifier list.
		ArrayList modList = (ArrayList) getAssignedModifiers().clone(); // it's to avoid corrupting the data
		
		if (getParentList() != null)
		{
			modList.addAll(getParentList().getAssignedModifiers());
		}
		
		// Order matters. CHARGES first removes END, then COSTSEND replaces the divisor with the
		// rules' STR AP per END, even after CHARGES.
		if (GenericObject.findObjectByID(modList, "CHARGES") != null)
		{
			apPerEND = 0;
		}
		
		if (GenericObject.findObjectByID(modList, "COSTSEND") != null)
		{
			apPerEND = HeroDesigner.getActiveHero().getRules().getSTRAPPerEND();
		}
		
		if (GenericObject.findObjectByID(modList, "REDUCEDEND") != null)
		{
			// HALFEND doubles the divisor, which halves END; any other selected option removes END
			// entirely.
			if (GenericObject.findObjectByID(modList, "REDUCEDEND").getSelectedOption().getXMLID().equals("HALFEND"))
			{
				apPerEND = apPerEND * 2;
			}
			else
			{
				apPerEND = 0;
			}
		}
		
		if (GenericObject.findObjectByID(modList, "INCREASEDEND") != null)
		{
			GenericObject tmpMod = GenericObject.findObjectByID(modList, "INCREASEDEND");
			
			ArrayList<Adder> adderList = tmpMod.getAssignedAdders();
			
			// A CIRCUMSTANCE adder on INCREASEDEND leaves the multiplier at 1.
			if (GenericObject.findObjectByID(adderList, "CIRCUMSTANCE") == null)
			{
				modifiers = tmpMod.getSelectedOption().getLevelValue();
			}	
		}
		
		
		// A divisor of zero means no END: for example, cost 20 with apPerEND 10 gives 2, with
		// HALFEND gives 1, and with CHARGES gives 0.
		if (apPerEND != 0)
		{
			end = cost/apPerEND;
		}
		
		end = end * modifiers;
		
		if (end < 0)
		{
			end = 0;
		}
		
		// Any positive cost that uses END costs at least 1: cost 4 / 10 = 0.4 would otherwise
		// round to 0.
		if (Rounder.roundHalfDown(end) == 0 && cost > 0 && apPerEND != 0)
		{
			end = 1;
		}
		
		return (int) Rounder.roundHalfDown(end);
	}	

}
