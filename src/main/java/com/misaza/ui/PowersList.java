/*
 * Shows the active hero's powers and guards additions and replacements with the campaign rules.
 * checkPaste refuses enhancers, martial arts elements, and lists that directly contain martial
 * arts elements. addObject and checkReplace apply the same four checks in order: total power
 * points, total points available, attack active points and defense active points. Each rule's
 * response value selects its behaviour: 0 skips the check, 1 shows a warning and allows the
 * change, and any other positive value shows the popup and blocks the change. The error flag makes
 * the first failing check the only popup. Prefab heroes bypass every check.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.ExtraDamageClasses;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.martialarts.RangedDamageClasses;
import com.misaza.objects.martialarts.WeaponElement;
import com.misaza.ui.widgets.PopupMessage;

public class PowersList extends GenericObjectList
{
	private static final long serialVersionUID = -2671634213943363405L;
	
	protected boolean checkPaste()
	{
		GenericObject targetObject = HeroDesigner.getCopyBuffer();
		
		// An empty copy buffer means there is nothing to paste.
		if (targetObject == null) return false;
		
		//Check for martial arts
		if ((targetObject instanceof Maneuver) ||
			(targetObject instanceof ExtraDamageClasses) ||
			(targetObject instanceof RangedDamageClasses) ||
			(targetObject instanceof WeaponElement))
				return false;

		if (targetObject instanceof Enhancer) return false;
		
		//check if the power list contains any martial arts
		if (targetObject instanceof List)
		{
			List list = (List)targetObject;
			
			// Only the list's direct children are inspected, so martial arts elements inside a
			// nested list are not caught here.
			for (int i = 0; i < list.getObjects().size(); i++)
			{
				if ((list.getObjects().get(i) instanceof Maneuver) ||
					(list.getObjects().get(i) instanceof ExtraDamageClasses) ||
					(list.getObjects().get(i) instanceof RangedDamageClasses) ||
					(list.getObjects().get(i) instanceof WeaponElement))
						return false;
			}
		}

		return true;
	}
	protected boolean checkReplace(GenericObject obj, GenericObject old)
	{
		// Prefab heroes are exempt from campaign limits, so any replacement is accepted.
		if (HeroDesigner.getActiveHero().isPrefab()) return true;

		boolean allow = true;
		boolean error = false; 
		
		Rules rules = HeroDesigner.getActiveHero().getRules();
		
		if (rules.getPowerMaxResponse() > 0)
		{
			double powersTotal = 0.0;
			
			for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++)
			{
				GenericObject power = HeroDesigner.getActiveHero().getPowers().get(i);
				
				powersTotal += power.getRealCostPreList();
			}
			
			// Two cases follow. If the powers are already over the cap, only a replacement costing
			// more than the old one is flagged. Otherwise the old cost is swapped for the new,
			// e.g. cap 100, total 90, old 10, new 25 gives 90 - 10 + 25 = 105, so it is flagged.
			int maxCost = rules.getPowerMaxValue();
			
			if (powersTotal > maxCost && obj.getRealCostPreList() > old.getRealCostPreList())
			{
				PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This edit puts the total Power points used over the allowed limit.", (rules.getPowerMaxResponse() == 1));
				message.setVisible(true);
				
				error = true;
				
				allow = (rules.getPowerMaxResponse() == 1);
			}
			else if (powersTotal <= maxCost && powersTotal - old.getRealCostPreList() + obj.getRealCostPreList() > maxCost)
			{
				PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This edit puts the total Powers points used over the allowed limit.", (rules.getPowerMaxResponse() == 1));
				message.setVisible(true);
				
				error = true;
				allow = (rules.getPowerMaxResponse() == 1);
			}
		}
		
		if (error == false && rules.getAvailTotalPointsResponse() > 0)
		{
			double oldCost = old.getRealCostPreList();
			double objCost = obj.getRealCostPreList();
			
			
			if (objCost > oldCost)
			{
				double total = HeroDesigner.getActiveHero().getSpentTotal();
				
				// The replacement's cost takes the place of the old object's cost in the spent
				// total. This check only runs when the new object costs more.
				total -= oldCost;
				total += objCost;
				
				double totalAvail = HeroDesigner.getActiveHero().getBasePoints() + HeroDesigner.getActiveHero().getDisadPoints() + HeroDesigner.getActiveHero().getExperience();
				
				// Under 6E, disadvantage points are subtracted again, e.g. base 200, disad 50,
				// experience 10 gives 260, or 210 under 6E.
				if (HeroDesigner.getActiveTemplate().is6E()) totalAvail -= HeroDesigner.getActiveHero().getDisadPoints();
				
				if (total > totalAvail)
				{
					PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This edit puts the total points used over the available total for the character.", (rules.getAvailTotalPointsResponse() == 1));
					message.setVisible(true);
					
					error = true;
					allow = (rules.getAvailTotalPointsResponse() == 1);
				}
			}
		}
		
		if (error == false && rules.getAttackAPMaxResponse() > 0 && obj.getTypes().contains("ATTACK"))
		{
			double currentCost = obj.getActiveCost();
			
			// The replacement must both exceed the cap and cost more than the old object, so
			// swapping an over-cap attack for one no more expensive passes.
			if (currentCost > rules.getAttackAPMaxValue() && currentCost > old.getActiveCost())
			{
				PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", (rules.getAttackAPMaxResponse() == 1));
				message.setVisible(true);
				
				error = true;
				allow = (rules.getAttackAPMaxResponse() == 1);		
			}
		}
		
		if (error == false && rules.getDefenseAPMaxResponse() > 0 && obj.getTypes().contains("DEFENSE"))
		{
			double currentCost = obj.getActiveCost();
			
			if (currentCost > rules.getDefenseAPMaxValue() && currentCost > old.getActiveCost())
			{
				PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", (rules.getDefenseAPMaxResponse() == 1));
				message.setVisible(true);
				
				error = true;
				allow = (rules.getDefenseAPMaxResponse() == 1);		
			}
		}
		
		return allow;
	}
	
	public void addObject(GenericObject obj)
	{
		if (HeroDesigner.getActiveHero().isPrefab())
		{
			super.addObject(obj);
			return;
		}
		
		// The power flag is set before any check, so an object that is then rejected still carries
		// it.
		obj.setPower(true);
		
		boolean allow = true;
		boolean error = false; 
		
		Rules rules = HeroDesigner.getActiveHero().getRules();
		
		if (rules.getPowerMaxResponse() > 0)
		{
			double powersTotal = 0.0;
			
			for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++)
			{
				GenericObject power = HeroDesigner.getActiveHero().getPowers().get(i);
				
				powersTotal += power.getRealCostPreList();
			}
			
			int maxCost = rules.getPowerMaxValue();
			
			// Once the cap is already exceeded, any object with a positive cost is flagged, and
			// zero-cost objects still pass.
			if (powersTotal > maxCost)
			{
				if (obj.getRealCostPreList() > 0.0)
				{
					PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "Total points of purchased Powers exceeds allowed maximum.", (rules.getPowerMaxResponse() == 1));
					message.setVisible(true);
					
					error = true;
					
					allow = (rules.getPowerMaxResponse() == 1);
				}
			}
			else
			{
				// Example: cap 100, current total 95, new object 10 gives 105, which is flagged; a
				// zero-cost object is never flagged here.
				if (powersTotal + obj.getRealCostPreList() > maxCost && obj.getRealCostPreList() > 0.0)
				{
					PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This purchase puts the total Powers points used over the allowable limit.", (rules.getPowerMaxResponse() == 1));
					message.setVisible(true);
					error = true;
					allow = (rules.getPowerMaxResponse() == 1);
				}
			}
		}
		
		if (error == false && rules.getAvailTotalPointsResponse() > 0)
		{
			double objCost = obj.getRealCostPreList();
			
			if (objCost > 0.0)
			{
				// Unlike checkReplace, nothing is subtracted, because the object is purely added
				// to the spent total.
				double total = HeroDesigner.getActiveHero().getSpentTotal();
				
				total += objCost;
				
				double totalAvail = HeroDesigner.getActiveHero().getBasePoints() + HeroDesigner.getActiveHero().getDisadPoints() + HeroDesigner.getActiveHero().getExperience();
				
				if (HeroDesigner.getActiveTemplate().is6E()) totalAvail -= HeroDesigner.getActiveHero().getDisadPoints();
				
				if (total > totalAvail)
				{
					PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This purchase puts the total points used over the available total for the character.", (rules.getAvailTotalPointsResponse() == 1));
					message.setVisible(true);
					
					error = true;
					allow = (rules.getAvailTotalPointsResponse() == 1);
				}
			}
		}
		
		if (error == false && rules.getAttackAPMaxResponse() > 0 && obj.getTypes().contains("ATTACK"))
		{
			double currentCost = obj.getActiveCost();
			
			// Only the new object's own active cost is compared with the cap; no old value is
			// involved when adding.
			if (currentCost > rules.getAttackAPMaxValue())
			{
				PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", (rules.getAttackAPMaxResponse() == 1));
				message.setVisible(true);
				
				error = true;
				allow = (rules.getAttackAPMaxResponse() == 1);		
			}
		}
		
		if (error == false && rules.getDefenseAPMaxResponse() > 0 && obj.getTypes().contains("DEFENSE"))
		{
			double currentCost = obj.getActiveCost();
			
			if (currentCost > rules.getDefenseAPMaxValue())
			{
				PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", (rules.getDefenseAPMaxResponse() == 1));
				message.setVisible(true);
				
				error = true;
				allow = (rules.getDefenseAPMaxResponse() == 1);		
			}
		}
		// A blocked object is simply not added; the popup is the only feedback and the caller gets
		// no result.
		if (allow) super.addObject(obj);
	}
	
	public void setTotalCost()
	{
		// The superclass recomputes the total first, so the characteristics refresh reads the
		// updated costs.
		super.setTotalCost();

		//refresh the characteristics display
		HeroDesigner.getInstance().getMainPanel().updateCharacteristics();
	}
	
	public PowersList()
	{
		// The list is bound to the powers of whichever hero is active when the list is
		// constructed.
		super("Powers", "Cost", "Power", "END", HeroDesigner.getActiveHero().getPowers());
	}
	
}
