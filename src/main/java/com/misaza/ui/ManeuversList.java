/*
 * Guards purchases and edits in the hero's Martial Arts list against the campaign limits held in
 * the hero's Rules. addObject and checkReplace run the same chain of checks in the same order: the
 * Martial Arts point cap, the hero's available point total, then the Attack and Defense Active
 * Point caps. Each later check runs only if no earlier one raised a popup, so at most one message
 * appears per action. A response setting above zero turns a check on. A response of 1 shows the
 * popup but lets the change through, and any other positive response blocks it. checkPaste decides
 * which copy-buffer contents this list accepts.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.martialarts.ExtraDamageClasses;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.martialarts.RangedDamageClasses;
import com.misaza.objects.martialarts.WeaponElement;
import com.misaza.ui.widgets.PopupMessage;

/**
 * Adds rule checks on top of GenericObjectList's list handling by overriding addObject,
 * checkReplace and checkPaste.
 */
public class ManeuversList extends GenericObjectList {
	
	private static final long serialVersionUID = -4523013734394019082L;

	/**
	 * Binds the list, with its column headings, to the active hero's maneuver list, so an active
	 * hero must exist when the list is built.
	 */
	public ManeuversList () {
		
		super("Martial Arts","Cost","Maneuver","END",
				HeroDesigner.getActiveHero().getManeuvers());
		
	}
	
	/**
	 * Hands the object to the superclass only when no check fires with a blocking response;
	 * otherwise the object is dropped after its popup.
	 */
	public void addObject(GenericObject object) {
		
		// Prefab heroes skip every campaign check and are added directly.
		if (HeroDesigner.getActiveHero().isPrefab()) {
			
			super.addObject(object);
			return;
			
		}
		
		// pass decides whether the add happens; alert records that a popup has already shown and
		// gates each later check.
		boolean pass = true;
		boolean alert = false;
		
		Rules rules = HeroDesigner.getActiveHero().getRules();
				
		//Check maneuver limitations
		if (rules.getManeuverMaxResponse() > 0) {
			
			// Sums getRealCostPreList over the maneuvers the hero already has.
			double totalPoints = 0;
			
			for (int i = 0; i < HeroDesigner.getActiveHero().getManeuvers().size(); i++) {
				
				totalPoints += HeroDesigner.getActiveHero().getManeuvers().get(i).getRealCostPreList();
				
			}
			
			int maneuverMax = rules.getManeuverMaxValue();
									
			// Both branches apply only to items with a positive cost: either the current total is
			// already over the cap, or adding this cost pushes it over. Example: cap 10, total 8,
			// cost 3 gives 11 and takes the second branch, while a cost of 2 gives exactly 10 and
			// passes.
			if (totalPoints > maneuverMax && object.getRealCostPreList() > 0) {
				
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "Total points of purchased Martial Arts exceeds allowed maximum.", 
						rules.getManeuverMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				// A response of 1 leaves pass true, so the add goes ahead after the popup; any
				// other positive response blocks it.
				if (rules.getManeuverMaxResponse() != 1) {
					
					pass = false;
					
				}

			} else if (totalPoints + object.getRealCostPreList() > maneuverMax
					&& object.getRealCostPreList() > 0) {
				
					
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "This purchase puts the total Martial Arts points used over the allowable limit.", 
						rules.getManeuverMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				if (rules.getManeuverMaxResponse() != 1) {
					
					pass = false;
					
				}
				
			}
			
		}
		
		//Check available point total
		if (!alert && rules.getAvailTotalPointsResponse() > 0) {
			
			// Only purchases with a positive cost can exceed the available total, so free items
			// skip this check.
			double realCosts = object.getRealCostPreList();
		
			if (realCosts > 0) {
		
				double newTotal = HeroDesigner.getActiveHero().getSpentTotal() + realCosts;
				
				double pointsAvailable = HeroDesigner.getActiveHero().getBasePoints()
				+ HeroDesigner.getActiveHero().getDisadPoints()
				+ HeroDesigner.getActiveHero().getExperience();
				
				// For a 6E template the disadvantage points are taken back out, so the limit
				// becomes base plus experience. Example: base 200, disadvantages 50 and experience
				// 10 give 260, or 210 under 6E; with 255 already spent, a cost of 10 gives 265 and
				// fails in both cases.
				if (HeroDesigner.getActiveTemplate().is6E()) {
					
					pointsAvailable -= HeroDesigner.getActiveHero().getDisadPoints();
					
				}
				
				if (newTotal > pointsAvailable) {
					
					PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
							this, "This purchase puts the total points used over the available total for the character.", 
							rules.getAvailTotalPointsResponse() == 1).setVisible(true);
					
					alert = true;
					
					if (rules.getAvailTotalPointsResponse() != 1) {
						
						pass = false;
						
					}
					
				}
					
			}
			
		}
		
		//Check Attack AP Max
		if (!alert && rules.getAttackAPMaxResponse() > 0 
				&& object.getTypes().contains("ATTACK") && object.getActiveCost() > rules.getAttackAPMaxValue()) {
			
			// Fires for items whose types include ATTACK and whose Active Point cost is strictly
			// above the campaign cap; a cost equal to the cap passes.
			PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
					this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", 
					rules.getAttackAPMaxResponse() == 1).setVisible(true);
			
			alert = true;
			
			if (rules.getAttackAPMaxResponse() != 1) {
				
				pass = false;
				
			}
			
		}
		
		//Check Defense AP Max
		if (!alert && rules.getDefenseAPMaxResponse() > 0 
				&& object.getTypes().contains("DEFENSE") && object.getActiveCost() > rules.getDefenseAPMaxValue()) {
			
			// Same rule as the attack check, applied to items typed DEFENSE against the separate
			// defense cap.
			PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
					this, "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", 
					rules.getDefenseAPMaxResponse() == 1).setVisible(true);
			
			alert = true;
			
			if (rules.getDefenseAPMaxResponse() != 1) {
				
				pass = false;
				
			}

		}
				
		// A blocked object never reaches the superclass, so this method leaves the list untouched
		// in that case.
		if (pass) {
			
			super.addObject(object);
			
		}

	}
	
	/**
	 * Accepts a single Maneuver, ExtraDamageClasses, RangedDamageClasses or WeaponElement, or a
	 * List made only of those types. An empty buffer is refused.
	 */
	protected boolean checkPaste() {
		
		//Returns true if the copy buffer is part of the used class
		//Returns false if it is not
		
		if (HeroDesigner.getCopyBuffer() == null) {
			
			return false;
			
		} else {
			
			GenericObject object = HeroDesigner.getCopyBuffer();
			
			if (object instanceof List) {
				
				List list = (List) object;
				
				// A List is rejected at the first element of any other type.
				for (int i = 0; i < list.getObjects().size(); i++) {
					
					GenericObject obj = list.getObjects().get(i);
					
					if (!(obj instanceof Maneuver) && !(obj instanceof ExtraDamageClasses)
							&& !(obj instanceof RangedDamageClasses) && !(obj instanceof WeaponElement)) {
						
						return false;
						
					}
					
				}
				
			} else {
			
				return object instanceof Maneuver || object instanceof ExtraDamageClasses
						|| object instanceof RangedDamageClasses || object instanceof WeaponElement;
				
			}
			
		}

		// Reached only for a List whose elements all passed, which includes an empty List.
		return true;
			
	}
	
	/**
	 * Judges swapping oldObject for newObject without touching the list and returns whether the
	 * swap may proceed. It runs the same checks as addObject, but they weigh the change in cost
	 * instead of the full cost.
	 */
	protected boolean checkReplace (GenericObject newObject, GenericObject oldObject) {
		
		boolean pass = true;
		boolean alert = false;
		
		// Prefab heroes accept any edit.
		if (HeroDesigner.getActiveHero().isPrefab()) {
			
			return true;
			
		}
		
		Rules rules = HeroDesigner.getActiveHero().getRules();
				
		//Check maneuver limitations
		if (rules.getManeuverMaxResponse() > 0) {
			
			// Totals the hero's maneuvers as they stand before the swap.
			double totalPoints = 0;
			
			for (int i = 0; i < HeroDesigner.getActiveHero().getManeuvers().size(); i++) {
				
				totalPoints += HeroDesigner.getActiveHero().getManeuvers().get(i).getRealCostPreList();
				
			}
			
			int maneuverMax = rules.getManeuverMaxValue();
									
			// The first branch fires only when the total is already over and the edit raises the
			// cost. The second fires when the swap brings a total within the maximum over it.
			// Example: maximum 15, total 12, old 3, new 5 gives 14, which passes.
			if (totalPoints > maneuverMax && newObject.getRealCostPreList() > oldObject.getRealCostPreList()) {
				
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "This edit puts the total Martial Arts points used over the allowed limit.", 
						rules.getManeuverMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				if (rules.getManeuverMaxResponse() != 1) {
					
					pass = false;
					
				}

			} else if (totalPoints <= maneuverMax && totalPoints - oldObject.getRealCostPreList() + newObject.getRealCostPreList() > maneuverMax) {
					
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "This edit puts the total Martial Arts points used over the allowed limit.", 
						rules.getManeuverMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				if (rules.getManeuverMaxResponse() != 1) {
					
					pass = false;
					
				}
				
			}
			
		}
		
		//Check available point total
		if (!alert && rules.getAvailTotalPointsResponse() > 0) {
			
			double oldCost = oldObject.getRealCostPreList();
			double newCost = newObject.getRealCostPreList();
			
			// An edit that does not raise the real cost cannot breach the available total, so only
			// increases are checked. Example: spent 255, old cost 5, new cost 12 gives 262.
			if (newCost > oldCost) {
		
				double newTotal = HeroDesigner.getActiveHero().getSpentTotal() - oldCost + newCost;
				
				double pointsAvailable = HeroDesigner.getActiveHero().getBasePoints()
				+ HeroDesigner.getActiveHero().getDisadPoints()
				+ HeroDesigner.getActiveHero().getExperience();
				
				if (HeroDesigner.getActiveTemplate().is6E()) {
					
					pointsAvailable -= HeroDesigner.getActiveHero().getDisadPoints();
					
				}
				
				if (newTotal > pointsAvailable) {
					
					PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
							this, "This edit puts the total points used over the available total for the character.", 
							rules.getAvailTotalPointsResponse() == 1).setVisible(true);
					
					alert = true;
					
					if (rules.getAvailTotalPointsResponse() != 1) {
						
						pass = false;
						
					}
					
				}
					
			}
			
		}
		
		//Check Attack AP Max
		if (!alert && rules.getAttackAPMaxResponse() > 0 
				&& newObject.getTypes().contains("ATTACK") && newObject.getActiveCost() > rules.getAttackAPMaxValue()
				&& newObject.getActiveCost() > oldObject.getActiveCost()) {
			
			// Beyond exceeding the cap, the new Active Point cost must also exceed the old one, so
			// an edit that keeps or lowers an over-cap attack is not flagged.
			PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
					this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", 
					rules.getAttackAPMaxResponse() == 1).setVisible(true);
			
			alert = true;
			
			if (rules.getAttackAPMaxResponse() != 1) {
				
				pass = false;
				
			}
			
		}
		
		//Check Defense AP Max
		if (!alert && rules.getDefenseAPMaxResponse() > 0 
				&& newObject.getTypes().contains("DEFENSE") && newObject.getActiveCost() > rules.getDefenseAPMaxValue()
				&& newObject.getActiveCost() > oldObject.getActiveCost()) {
			
			PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
					this, "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", 
					rules.getDefenseAPMaxResponse() == 1).setVisible(true);
			
			alert = true;
			
			if (rules.getDefenseAPMaxResponse() != 1) {
				
				pass = false;
				
			}
			
		}
		
		// False only when some check fired with a response other than 1.
		return pass;
		
	}
	
}
