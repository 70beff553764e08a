/*
 * Guards and orders a hero's skill list in the designer UI. addObject and checkReplace test a new
 * or edited skill against campaign rules in a fixed order: the skill points cap, then available
 * character points, then the attack and defense active-point caps. Only the first rule that is
 * breached shows a popup, and the change goes ahead only when that rule's response is 1.
 * checkPaste accepts only skills, lists of skills, or a skill enhancer the template offers and the
 * hero lacks. setEnhancerLists runs after each add and each setData, and reattaches enhanced
 * skills to their enhancer, placing them right after it in the hero's skills list.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.skills.Skill;
import com.misaza.ui.widgets.PopupMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class SkillList extends GenericObjectList {

	private static final long serialVersionUID = 4020037646620379275L;

	/**
	 * public constructor
	 * 
	 */
	public SkillList() {
		// Needs an active hero at construction, since its skills list is read here.
		super("Skills", "Cost", "Skill", null, HeroDesigner.getActiveHero().getSkills());
	}

	/**
	 * Adds an object to the skill lists, checking the campaign limits, and sets
	 * position and ownership
	 * 
	 */
	@Override
	public void addObject(GenericObject o) {

		// Prefab heroes skip every campaign check and also skip the enhancer rebuild.
		if (HeroDesigner.getActiveHero().isPrefab()) {
			super.addObject(o);
			return;
		}

		// continueAdd is decided by the first rule that is breached. alertSeen stops later checks
		// from running once a rule has fired, so at most one popup appears per add.
		boolean continueAdd = true;
		boolean alertSeen = false;
		Rules rules = HeroDesigner.getActiveHero().getRules();
		// A response of 0 or less turns the check off. A response of 1 warns but still allows the
		// add, and any other positive value blocks it.
		if (rules.getSkillMaxResponse() > 0) {
			double skillTotal = 0.0;
			// Sums the real cost of every current skill, including enhancers and enhanced skills,
			// before the new one is added.
			for (int i = 0; i < HeroDesigner.getActiveHero().getSkills().size(); i++) {
				skillTotal += HeroDesigner.getActiveHero().getSkills().get(i).getRealCostPreList();
			}
			int maxSkill = rules.getSkillMaxValue();
			// If the total is already over the cap, any positive-cost purchase is flagged. Zero-
			// or negative-cost additions pass, since they cannot raise the total.
			if (skillTotal > maxSkill && o.getRealCostPreList() > 0.0) {
				PopupMessage
						.getInstance(HeroDesigner.getAppFrame(), this,
								"Total points of purchased Skills exceeds allowed maximum.",
								rules.getSkillMaxResponse() == 1)
						.setVisible(true);
				continueAdd = rules.getSkillMaxResponse() == 1;
				alertSeen = true;
			} else if (skillTotal + o.getRealCostPreList() > maxSkill && o.getRealCostPreList() > 0.0) {
				PopupMessage
						.getInstance(HeroDesigner.getAppFrame(), this,
								"This purchase puts the total Skills points used over the allowable limit.",
								rules.getSkillMaxResponse() == 1)
						.setVisible(true);
				continueAdd = rules.getSkillMaxResponse() == 1;
				alertSeen = true;
			}
		}
		// Check available total vs cost of skill being purchased
		if (!alertSeen && rules.getAvailTotalPointsResponse() > 0) {
			double cost = o.getRealCostPreList();
			// Zero- or negative-cost purchases cannot overspend, so they skip this check.
			if (cost > 0.0) {

				// Projected spend is the spent total plus the new cost. The budget is base plus
				// disadvantage plus experience points, except that a 6E template takes the
				// disadvantage points back out. Example: base 200, disad 150, exp 10, spent 355,
				// cost 6 gives 361 > 360, which is flagged; under 6E the budget would be 210.
				double spent = HeroDesigner.getActiveHero().getSpentTotal() + cost;
				double total = HeroDesigner.getActiveHero().getBasePoints() + HeroDesigner.getActiveHero().getDisadPoints()
						+ HeroDesigner.getActiveHero().getExperience();
				if (HeroDesigner.getActiveTemplate().is6E()) {
					total = total - HeroDesigner.getActiveHero().getDisadPoints();
				}
				if (spent > total) {
					PopupMessage
							.getInstance(HeroDesigner.getAppFrame(), this,
									"This purchase puts the total points used over the available total for the character.",
									(rules.getAvailTotalPointsResponse() == 1))
							.setVisible(true);
					continueAdd = (rules.getAvailTotalPointsResponse() == 1);
					alertSeen = true;
				}
			}

		}

		if (!alertSeen) {
			if (rules.getAttackAPMaxResponse() > 0) {
				// Only objects whose types include ATTACK are tested, and against active cost
				// rather than real cost.
				if (o.getTypes().contains("ATTACK")) {
					if (o.getActiveCost() > rules.getAttackAPMaxValue()) {
						PopupMessage
								.getInstance(HeroDesigner.getAppFrame(), this,
										"This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.",
										rules.getAttackAPMaxResponse() == 1)
								.setVisible(true);
						continueAdd = rules.getAttackAPMaxResponse() == 1;
						alertSeen = true;
					}
				}
			}
		}

		if (!alertSeen) {
			if (rules.getDefenseAPMaxResponse() > 0) {
				if (o.getTypes().contains("DEFENSE")) {
					if (o.getActiveCost() > rules.getDefenseAPMaxValue()) {
						PopupMessage
								.getInstance(HeroDesigner.getAppFrame(), this,
										"This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.",
										rules.getDefenseAPMaxResponse() == 1)
								.setVisible(true);
						continueAdd = rules.getDefenseAPMaxResponse() == 1;
						alertSeen = true;
					}
				}
			}
		}

		// If still true, add the ability
		if (continueAdd) {
			super.addObject(o);
			// Regroups the enhancer lists so the new skill sits after its enhancer. This is
			// skipped when the add is blocked.
			setEnhancerLists();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.ui.GenericObjectList#checkPaste()
	 */
	@Override
	public boolean checkPaste() {
		if (HeroDesigner.getCopyBuffer() instanceof Enhancer) {
			// Make sure that the same Enhancer XMLID isn't already in the
			// target list
			for (int i = 0; i < HeroDesigner.getActiveHero().getSkills().size(); i++) {
				if (HeroDesigner.getActiveHero().getSkills().get(i).getXMLID()
						.equals(HeroDesigner.getCopyBuffer().getXMLID())) {
					return false;
				}
			}
			// Make sure the copy buffer object is a skill enhancer
			// Else return false
			boolean allowed = false;
			for (int i = 0; i < HeroDesigner.getActiveTemplate().getSkillEnhancers().size(); i++) {
				if (HeroDesigner.getActiveTemplate().getSkillEnhancers().get(i).getXMLID()
						.equals(HeroDesigner.getCopyBuffer().getXMLID())) {
					allowed = true;
				}
			}
			return allowed;
		} else if (HeroDesigner.getCopyBuffer() instanceof List) {
			// A list buffer passes only if every element is a Skill, so an empty list passes.
			List listBuffer = (List) HeroDesigner.getCopyBuffer();
			// Confirm that all objects in the list are Skill objects and return accordingly
			for (int i = 0; i < listBuffer.getObjects().size(); i++) {
				if (!(listBuffer.getObjects().get(i) instanceof Skill)) {
					return false;
				}
			}
			return true;
		} else if (HeroDesigner.getCopyBuffer() instanceof Skill) {
			return true;
		}
		// Anything else in the buffer, including null, is refused.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.ui.GenericObjectList#checkReplace(com.misaza.objects.GenericObject,
	 * com.misaza.objects.GenericObject)
	 */
	@Override
	protected boolean checkReplace(GenericObject o, GenericObject oldObject) {

		// Prefab heroes accept every edit without checks.
		if (HeroDesigner.getActiveHero().isPrefab()) {
			return true;
		}

		boolean continueEdit = true;
		boolean alertSeen = false;
		// limitBreached records a skill-cap breach. As in addObject, only the first breached rule
		// shows a popup and sets continueEdit.
		boolean limitBreached = false;
		Rules rules = HeroDesigner.getActiveHero().getRules();
		if (rules.getSkillMaxResponse() > 0) {
			double skillTotal = 0.0;
			for (int i = 0; i < HeroDesigner.getActiveHero().getSkills().size(); i++) {
				skillTotal += HeroDesigner.getActiveHero().getSkills().get(i).getRealCostPreList();
			}
			// When the hero is already over the cap, the edit is flagged only if it raises this
			// skill's cost. Otherwise the old cost is swapped for the new one, e.g. cap 20, total
			// 18 including an old cost of 4, new cost 7 gives 14 + 7 = 21, which is flagged.
			if (skillTotal > rules.getSkillMaxValue()) {
				limitBreached = o.getRealCostPreList() > oldObject.getRealCostPreList();
			} else {
				skillTotal = skillTotal - oldObject.getRealCostPreList();
				if (skillTotal + o.getRealCostPreList() > rules.getSkillMaxValue()) {
					limitBreached = true;
				}
			}
			if (limitBreached) {
				PopupMessage
						.getInstance(HeroDesigner.getAppFrame(), this,
								"This edit puts the total Skills points used over the allowed limit.",
								rules.getSkillMaxResponse() == 1)
						.setVisible(true);
				continueEdit = rules.getSkillMaxResponse() == 1;
				alertSeen = true;
			}

		}
		// Check available total vs cost of skill being purchased
		if (!alertSeen && rules.getAvailTotalPointsResponse() > 0) {
			double oldCost = oldObject.getRealCostPreList();
			double newCost = o.getRealCostPreList();
			// Only need to worry if new cost > old cost
			if (newCost > oldCost) {
				// Replaces the old cost with the new one in the spend, e.g. spent 350, old 4, new
				// 9 gives 355. It is then compared with the same budget as addObject, including
				// the 6E adjustment.
				double spent = HeroDesigner.getActiveHero().getSpentTotal() - oldCost + newCost;
				double total = HeroDesigner.getActiveHero().getBasePoints() + HeroDesigner.getActiveHero().getDisadPoints()
						+ HeroDesigner.getActiveHero().getExperience();
				if (HeroDesigner.getActiveTemplate().is6E()) {
					total = total - HeroDesigner.getActiveHero().getDisadPoints();
				}
				if (spent > total) {
					PopupMessage
							.getInstance(HeroDesigner.getAppFrame(), this,
									"This edit puts the total points used over the available total for the character.",
									(rules.getAvailTotalPointsResponse() == 1))
							.setVisible(true);
					continueEdit = (rules.getAvailTotalPointsResponse() == 1);
					alertSeen = true;
				}
			}
		}

		if (!alertSeen) {
			if (rules.getAttackAPMaxResponse() > 0) {
				if (o.getTypes().contains("ATTACK")) {
					double newCost = o.getActiveCost();
					// An edit is flagged only if the new active cost exceeds both the cap and the
					// old active cost. An attack already over the cap can therefore be edited as
					// long as its cost is not raised.
					if (newCost > rules.getAttackAPMaxValue() && newCost > oldObject.getActiveCost()) {
						PopupMessage
								.getInstance(HeroDesigner.getAppFrame(), this,
										"This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.",
										(rules.getAttackAPMaxResponse() == 1))
								.setVisible(true);
						continueEdit = (rules.getAttackAPMaxResponse() == 1);
						alertSeen = true;
					}
				}
			}
		}

		if (!alertSeen) {
			if (rules.getDefenseAPMaxResponse() > 0) {
				if (o.getTypes().contains("DEFENSE")) {
					double newCost = o.getActiveCost();
					// Applies the same rule as the attack check, to DEFENSE objects and the
					// defense cap.
					if (newCost > rules.getDefenseAPMaxValue() && newCost > oldObject.getActiveCost()) {
						PopupMessage
								.getInstance(HeroDesigner.getAppFrame(), this,
										"This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.",
										(rules.getDefenseAPMaxResponse() == 1))
								.setVisible(true);
						continueEdit = (rules.getDefenseAPMaxResponse() == 1);
						alertSeen = true;
					}
				}
			}
		}

		// True unless a breached rule had a response other than 1.
		return continueEdit;
	}

	/**
	 * Set contents and rebuild the enhancer lists
	 * 
	 * 
	 */
	@Override
	public void setData(ArrayList<GenericObject> data) {
		super.setData(data);
		setEnhancerLists();
	}

	/**
	 * Rebuilds enhancer grouping in place over the active hero's skills list, in three passes. The
	 * first records positions and collects enhancers and stray enhanced skills. The second sorts
	 * so each enhanced skill follows its enhancer. The third reinserts the stray skills directly
	 * after their enhancer.
	 */
	public void setEnhancerLists() {

		// Maps an enhancer XMLID to the enhanced skills that were not yet in that enhancer's list.
		Hashtable<String, ArrayList<GenericObject>> enhanceTable = new Hashtable<String, ArrayList<GenericObject>>();
		// First back through the skills list - check for skills that belong to a List
		// enhancer but aren't in the list's object list and aren't owned by the list and
		// fix them
		ArrayList<Enhancer> moveEnhancers = new ArrayList<Enhancer>();
		boolean sortNeeded = false;
		// Walking backwards stores each item's current index as its position. Enhancers therefore
		// land in moveEnhancers in reverse list order, and each enhanceTable bucket fills in
		// reverse too.
		for (int i = HeroDesigner.getActiveHero().getSkills().size() - 1; i >= 0; i--) {
			GenericObject load = HeroDesigner.getActiveHero().getSkills().get(i);
			load.setPosition(i);
			if (load instanceof Enhancer) {
				Enhancer loadEnhancer = (Enhancer) load;
				moveEnhancers.add(loadEnhancer);
				sortNeeded = true;
			} else {
				if (load.getEnhancerApplied() != null) {
					Enhancer lastEnhancer = load.getEnhancerApplied();
					// Parent list doesn't match the applied enhancer
					if (load.getParentList() == null || load.getParentList().getID() != lastEnhancer.getID()) {
						// Only a skill that had a parent is detached from it here. A parentless
						// stray gets its parent set in the move pass below.
						if (load.getParentList() != null) {
							load.getParentList().getObjects().remove(load);
							load.setParent(lastEnhancer);
						}
						sortNeeded = true;
						ArrayList<GenericObject> items = enhanceTable.get(lastEnhancer.getXMLID());
						if (items == null) {
							items = new ArrayList<GenericObject>();
							enhanceTable.put(lastEnhancer.getXMLID(), items);
						}
						items.add(load);
					}
				}
			}
		}

		// The sort always runs. Skills sharing an enhancer order by text output, and an enhanced
		// skill comes after its own enhancer. Otherwise each side is compared through its
		// enhancer, and items with no enhancer compare by stored position. Example: enhancer E at
		// 2, A enhanced by E, plain B at 5; compare(A, B) becomes compare(E, B) = 2 - 5, so A
		// sorts before B, and compare(A, E) returns 1.
		Collections.sort(HeroDesigner.getActiveHero().getSkills(), new Comparator() {
			@Override
			public boolean equals(Object o) {
				return false;
			}

			@Override
			public int compare(Object o1, Object o2) {
				if (o1 instanceof GenericObject && o2 instanceof GenericObject) {
					GenericObject first = (GenericObject) o1;
					GenericObject second = (GenericObject) o2;
					if (first.getEnhancerApplied() != null) {
						if (second.getEnhancerApplied() != null) {
							if (first.getEnhancerApplied().equals(second.getEnhancerApplied())) {
								return (first.getTextOutput().compareTo(second.getTextOutput()));
							} else {
								return this.compare(first.getEnhancerApplied(), second.getEnhancerApplied());
							}
						} else {
							if (first.getEnhancerApplied().equals(second)) {
								return 1;
							} else {
								return this.compare(first.getEnhancerApplied(), second);
							}
						}
					} else {
						if (second.getEnhancerApplied() != null) {
							if (first.equals(second.getEnhancerApplied())) {
								return -1;
							} else {
								return this.compare(first, second.getEnhancerApplied());
							}
						} // If neither has an enhancer applied we compare on position
						return (first.getPosition() - second.getPosition());
					}
				} // If either object isn't a GenericObject we
					// compare on the string form
				return (o1.toString().compareTo(o2.toString()));
			}
		});

		// Move the enhanced skills directly after their enhancer
		for (int i = 0; (i < moveEnhancers.size()) && sortNeeded; i++) {
			Enhancer listEnhancer = moveEnhancers.get(i);
			listEnhancer.setParent(null);
			// Insertion starts one slot after the position stored for the enhancer in the first
			// pass, which the sort does not change.
			int position = listEnhancer.getPosition() + 1;
			if (enhanceTable.get(listEnhancer.getXMLID()) != null) {
				ArrayList<GenericObject> buildList = enhanceTable.get(listEnhancer.getXMLID());
				// Reading the bucket backwards restores the skills' original list order. Each
				// skill joins the enhancer's objects only if absent. It is then removed from the
				// hero list and reinserted at the running position, or appended once the position
				// passes the end.
				for (int j = buildList.size() - 1; j >= 0; j--) {
					GenericObject skill = buildList.get(j);
					if (!listEnhancer.getObjects().contains(skill)) {
						listEnhancer.addObject(skill);
					}
					skill.setParent(listEnhancer);
					skill.setPosition(position);
					HeroDesigner.getActiveHero().getSkills().remove(skill);
					if (position < HeroDesigner.getActiveHero().getSkills().size()) {
						HeroDesigner.getActiveHero().getSkills().add(position, skill);
					} else {
						HeroDesigner.getActiveHero().getSkills().add(skill);
					}
					position++;
				}
			}
		}
	}

}
