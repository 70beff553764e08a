/*
 * Guards the hero's Perks list against campaign limits and keeps enhancers grouped with the perks
 * they enhance. addObject and checkReplace run a chain of checks: the Perk point cap, the
 * available point total, then the Attack and Defense Active Point caps. The chain stops at the
 * first popup and blocks only when that check's response is not 1. After a successful add, and
 * after every setData, setEnhancerLists reorders the hero's perks so each enhancer is followed by
 * its enhanced perks, and it links those perks to the enhancer as parent. checkPaste admits perks,
 * lists of perks, and template enhancers the hero lacks.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.perks.Perk;
import com.misaza.ui.widgets.PopupMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class PerksList extends GenericObjectList {

	private static final long serialVersionUID = 7713792309636509748L;

	public PerksList () {
		
		// Passes null for the END heading, since perks show only cost and name.
		super ("Perks","Cost","Perk",null,
				HeroDesigner.getActiveHero().getPerks());
		
	}
	
	@Override
	public void addObject(GenericObject object) {
		
		// Prefab heroes bypass all checks and skip the enhancer regrouping done after a normal
		// add.
		if (HeroDesigner.getActiveHero().isPrefab()) {
			
			super.addObject(object);
			return;
			
		}
		
		boolean pass = true;
		boolean alert = false;
		
		Rules rules = HeroDesigner.getActiveHero().getRules();
				
		//Check perk limitations
		if (rules.getPerkMaxResponse() > 0) {
			
			double totalPoints = 0;
			
			for (int i = 0; i < HeroDesigner.getActiveHero().getPerks().size(); i++) {
				
				totalPoints += HeroDesigner.getActiveHero().getPerks().get(i).getRealCostPreList();
				
			}
			
			int perkMax = rules.getPerkMaxValue();
									
			// Only positive-cost perks are tested. Example: cap 5, total 6 and any positive cost
			// takes the first branch; total 3 with cost 3 gives 6 and takes the second.
			if (totalPoints > perkMax && object.getRealCostPreList() > 0) {
				
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "Total points of purchased Perks exceeds allowed maximum.", 
						rules.getPerkMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				if (rules.getPerkMaxResponse() != 1) {
					
					pass = false;
					
				}

			} else if (totalPoints + object.getRealCostPreList() > perkMax
					&& object.getRealCostPreList() > 0) {
				
					
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "This purchase puts the total Perks points used over the allowable limit.", 
						rules.getPerkMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				if (rules.getPerkMaxResponse() != 1) {
					
					pass = false;
					
				}
				
			}
			
		}
		
		//Check available point total
		if (!alert && rules.getAvailTotalPointsResponse() > 0) {
			
			double realCosts = object.getRealCostPreList();
		
			// Free perks cannot raise spending, so they skip the available-total check.
			if (realCosts > 0) {
		
				double newTotal = HeroDesigner.getActiveHero().getSpentTotal() + realCosts;
				
				double pointsAvailable = HeroDesigner.getActiveHero().getBasePoints()
				+ HeroDesigner.getActiveHero().getDisadPoints()
				+ HeroDesigner.getActiveHero().getExperience();
				
				// Under 6E, available points are base plus experience, without disadvantages.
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
			
			PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
					this, "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", 
					rules.getDefenseAPMaxResponse() == 1).setVisible(true);
			
			alert = true;
			
			if (rules.getDefenseAPMaxResponse() != 1) {
				
				pass = false;
				
			}

		}
				
		// Rule checks happen before the add; regrouping happens only when the perk was actually
		// added.
		if (pass) {
			
			super.addObject(object);
			setEnhancerLists();
			
		}

	}
	
	/**
	 * Accepts a Perk, or a List holding only Perks (an empty List included). It also accepts an
	 * Enhancer that the hero does not yet have and that the template lists among its skill
	 * enhancers. Anything else is refused, and so is an empty buffer, because no instanceof test
	 * matches it.
	 */
	public boolean checkPaste() {
		
		//Returns true if the copy buffer is part of the used class
		//Returns false if it is not
			
		if (HeroDesigner.getCopyBuffer() instanceof Enhancer) {
			
			//Check to see if the enhancer already exists in the list
			for (int i = 0; i < HeroDesigner.getActiveHero().getPerks().size(); i++) {
				
				// Enhancers are matched by XMLID, so a second copy of one already among the perks
				// is refused.
				if (HeroDesigner.getActiveHero().getPerks().get(i).getXMLID().equals(
						HeroDesigner.getCopyBuffer().getXMLID())) {
					
					return false;
					
				}
				
			}
			
			// If applicable, return true, otherwise return false
			
			boolean found = false;
			
			// The scan does not stop at the first match; found only records whether some template
			// skill enhancer shares the XMLID.
			for (int i = 0; i < HeroDesigner.getActiveTemplate().getSkillEnhancers().size(); i++) {
				
				if (HeroDesigner.getActiveTemplate().getSkillEnhancers().get(i).getXMLID().equals(
						HeroDesigner.getCopyBuffer().getXMLID())) {
					
					found = true;
					
				}
				
			}
			
			return found;
			
		} else if (HeroDesigner.getCopyBuffer() instanceof List) {
			
			List copyList = (List) HeroDesigner.getCopyBuffer();
			
			for (int i = 0; i < copyList.getObjects().size(); i++) {
				
				if (!(copyList.getObjects().get(i) instanceof Perk)) {
					
					return false;
					
				}
				
			}
			
			return true;
			
		} else if (HeroDesigner.getCopyBuffer() instanceof Perk) {
			
			return true;
			
		}

		return false;

	}
	
	/**
	 * Same check chain as addObject, judged on the cost change from oldObject to newObject;
	 * returns whether the edit may proceed.
	 */
	protected boolean checkReplace (GenericObject newObject, GenericObject oldObject) {
		
		boolean pass = true;
		boolean alert = false;
		
		if (HeroDesigner.getActiveHero().isPrefab()) {
			
			return true;
			
		}
		
		Rules rules = HeroDesigner.getActiveHero().getRules();
				
		//Check perk limitations
		if (rules.getPerkMaxResponse() > 0) {
			
			double totalPoints = 0;
			
			for (int i = 0; i < HeroDesigner.getActiveHero().getPerks().size(); i++) {
				
				totalPoints += HeroDesigner.getActiveHero().getPerks().get(i).getRealCostPreList();
				
			}
			
			// Holds the Perk cap from the rules; the first branch needs the total already over it
			// and a cost increase, and the second needs the swap to cross it.
			int maneuverMax = rules.getPerkMaxValue();
									
			if (totalPoints > maneuverMax && newObject.getRealCostPreList() > oldObject.getRealCostPreList()) {
				
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "This edit puts the total Perks points used over the allowed limit.", 
						rules.getPerkMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				if (rules.getPerkMaxResponse() != 1) {
					
					pass = false;
					
				}

			} else if (totalPoints <= maneuverMax && totalPoints - oldObject.getRealCostPreList() + newObject.getRealCostPreList() > maneuverMax) {
					
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), 
						this, "This edit puts the total Perks points used over the allowed limit.", 
						rules.getPerkMaxResponse() == 1).setVisible(true);
				
				alert = true;
				
				if (rules.getPerkMaxResponse() != 1) {
					
					pass = false;
					
				}
				
			}
			
		}
		
		//Check available point total
		if (!alert && rules.getAvailTotalPointsResponse() > 0) {
			
			double oldCost = oldObject.getRealCostPreList();
			double newCost = newObject.getRealCostPreList();
			
			// Only a cost increase can breach the available total; the new total replaces the old
			// cost with the new one.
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
			
			// The new Active Point cost must exceed both the cap and the old cost before this
			// fires.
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
		
		return pass;
		
	}
	
	/**
	 * Rebinding the data reorders the enhancer groups so a loaded list shows each enhancer
	 * followed by its perks.
	 */
	public void setData (ArrayList<GenericObject> objects) {
		
		super.setData(objects);
		setEnhancerLists();
		
	}
	
	/**
	 * Works on the active hero's perk list in place, in three passes: scan and group, sort, then
	 * reinsert the grouped perks after their enhancer.
	 */
	public void setEnhancerLists() {
		
		//Basic premise
		//Go through all objects, and make sure parents are right
		
		Hashtable<String,ArrayList<GenericObject>> emptyEnhancers = new Hashtable<String,ArrayList<GenericObject>>();
		// emptyEnhancers groups, by the applied enhancer's XMLID, the perks whose parent list is
		// missing or has a different ID from their enhancer. The scan runs from the last index to
		// the first and stores each perk's index as its position, so groups fill in descending
		// order.
		ArrayList<Enhancer> enhancers = new ArrayList<Enhancer>();
		
		boolean modified = false;
		
		//Enumerate through the different objects on the list
		for (int i = HeroDesigner.getActiveHero().getPerks().size() - 1; i >= 0; i--) {
			
			//The main object in question
			GenericObject object = HeroDesigner.getActiveHero().getPerks().get(i);

			//Store the position from the list in case a re-sort is necessary
			object.setPosition(i);
			
			//If the object is an enhancer, add it to the enhancer collection
			if (object instanceof Enhancer) {
				
				// Any enhancer present sets modified, which keeps the insertion pass enabled.
				enhancers.add((Enhancer) object);
				modified = true;
				
			//Otherwise, check to see if we've applied an enhancer to the object
			//If we have, make sure the enhancer and this object have parent and enhancement objects set
			//Then put the object in the enhancer's collection
			} else if (object.getEnhancerApplied() != null) {
				
				Enhancer applied = object.getEnhancerApplied();
				
				//update parent enhancer list if necessary
				if (object.getParentList() == null || object.getParentList().getID() != applied.getID()) {
					
					// A perk already parented under a list with its enhancer's ID is not regrouped
					// and stays where the sort puts it.
					if (object.getParentList() != null) {
						
						// Detaches the perk from its old parent before pointing it at the applied
						// enhancer; a perk with no parent is linked later, in the insertion pass.
						object.getParentList().getObjects().remove(object);
						object.setParent(applied);
						
					}
					
					modified = true;
					
					ArrayList<GenericObject> list = null;
					String id = applied.getXMLID();
					
					// The first perk seen for an enhancer XMLID creates that XMLID's group.
					if (emptyEnhancers.get(id) == null) {
						
						list = new ArrayList<GenericObject>();
						emptyEnhancers.put(id,list);
						
					} else {
						
						list = emptyEnhancers.get(id);
						
					}
					
					//Add a reference to this object to the enhancer collection
					list.add(object);
					
				}
				
			}
			
		}
			
		//Sort the list in the order enhancers are first encountered
		//followed by enhanced objects
		Collections.sort(HeroDesigner.getActiveHero().getPerks(), new Comparator() {

			@Override
			public boolean equals(Object obj) {

				return false;
				
			}

			// Sorts an enhanced perk as if it were its enhancer. An enhancer therefore lands just
			// before its own perks, perks of one enhancer sort by text output, and unenhanced
			// perks keep their scanned order. Example: A enhanced by E at position 0, E at 1, B at
			// 2. A against E gives 1, and A against B becomes E against B, 1-2, so the order is E,
			// A, B.
			@Override
			public int compare(Object obj1, Object obj2) {
				
				if (obj1 instanceof GenericObject && obj2 instanceof GenericObject) {

					GenericObject first = (GenericObject) obj1;
					GenericObject second = (GenericObject) obj2;
					
					if (first.getEnhancerApplied() != null) {
						
						if (second.getEnhancerApplied() != null) {
							
							if (first.getEnhancerApplied().equals(second.getEnhancerApplied())) {
								
								return first.getTextOutput().compareTo(second.getTextOutput());
								
							} else {
								
								// Different enhancers are compared as the enhancers themselves,
								// recursing until neither side carries an enhancer.
								return compare(first.getEnhancerApplied(),second.getEnhancerApplied());
								
							}
							
						} else {
							
							if (first.getEnhancerApplied().equals(second)) {
								
								// A perk sorts after its own enhancer.
								return 1;
								
							} else {
								
								return compare(first.getEnhancerApplied(), second);
								
							}
							
						}
						
					} else {
						
						if (second.getEnhancerApplied() != null) {
							
							if (first.equals(second.getEnhancerApplied())) {
								
								// An enhancer sorts before its own perk.
								return -1;
								
							} else {
								
								return compare(first, second.getEnhancerApplied());
								
							}
							
						} else {
							
							// Positions are list indices set during the scan, so this difference
							// stays small and reproduces the original order.
							return first.getPosition()-second.getPosition();
							
						}
						
					}
					
				} else {
					
					// Used only for elements that are not GenericObjects, compared by their string
					// form.
					return obj1.toString().compareTo(obj2.toString());
										
				}
				
			}
			
		});
		
		//Now move through the enhancers and put in the enhanced objects in place
		for (int i = 0; i < enhancers.size() && modified; i++) {
						
			Enhancer enhancer = enhancers.get(i);
			
			//Reset the enhancer's parent object to none
			enhancer.setParent(null);
			// Grouped perks go in starting one slot past the enhancer's stored position, which is
			// its index from the scan, taken before sorting. Example: an enhancer scanned at index
			// 1 gets its perks at indices 2, 3 and onward.
			int offset = enhancer.getPosition() + 1;
			
			//If any enhanced items belong to this enhancer
			if (emptyEnhancers.get(enhancer.getXMLID()) != null) {
				
				// Only perks that were regrouped in the scan appear here; correctly parented ones
				// are left in their sorted place.
				ArrayList<GenericObject> list = emptyEnhancers.get(enhancer.getXMLID());
				
				//Enumerate through the enhanced items
				for (int j = list.size() - 1; j >= 0; j--) {
						
					// Walking the group backwards restores ascending list order, since the scan
					// filled it from the end.
					GenericObject obj = list.get(j);
					
					// Keeps a perk from appearing twice in the enhancer's own object list.
					if (!enhancer.getObjects().contains(obj)) {
						
						enhancer.addObject(obj);
						
					}
					
					//Set the object's parent and position in the main list accordingly
					obj.setParent(enhancer);
					// The perk is then removed and reinserted, which moves it to offset in the
					// hero's list.
					obj.setPosition(offset);

					//Remove the object from the main list
					HeroDesigner.getActiveHero().getPerks().remove(obj);
					
					//Put the object back in the main list
					if (HeroDesigner.getActiveHero().getPerks().size() > offset) {
						
						// Inserts at offset while that index lies inside the list; otherwise the
						// perk is appended at the end.
						HeroDesigner.getActiveHero().getPerks().add(offset, obj);
						
					} else {
						
						HeroDesigner.getActiveHero().getPerks().add(obj);
						
					}
					
					// The next perk of this group goes directly after the one just placed.
					offset++;
					
				}
				
			}
			
		}
		
	}
	
}
