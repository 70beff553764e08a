/*
 * Represents a power whose combat-effect adders are limited to one unless the
 * MULTIPLECOMBATEFFECTS adder is assigned, with VARYINGCOMBATEFFECTS and LONG always exempt.
 * canAdd, getAssignedAdders, getAvailableAdders and noMoreEffects all apply that rule, but only
 * when the rules offer MULTIPLECOMBATEFFECTS at all. getAssignedAdders also rewrites the
 * assignedAdders field, so calling it prunes the power's state. getColumn2Output and
 * getDamageDisplay build the display text. getTotalCost turns levels, adders, enhancers and an
 * automaton multiplier into points and records which enhancer was used.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.PowerDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class ChangeEnvironment extends Power {

	private static String xmlID = "CHANGEENVIRONMENT";
	/**
	 * Holds the dialog most recently created by getDialog.
	 */
	private GenericDialog dialog;

	public ChangeEnvironment(Element rules) {
		super(rules, xmlID);
	}
	
	public boolean canAdd(Adder adder) {
		if (!super.canAdd(adder)) {
			return false;
		}
		// Once Multiple Combat Effects is assigned, any number of effects may be added.
		if (GenericObject.findObjectByID(this.assignedAdders, "MULTIPLECOMBATEFFECTS") != null) {
			return true;
		}
		if (adder.getXMLID().equals("MULTIPLECOMBATEFFECTS") || adder.getXMLID().equals("VARYINGCOMBATEFFECTS") || adder.getXMLID().equals("LONG")) {
			return true;
		}
		// When the rules do not offer Multiple Combat Effects, the one-effect limit does not
		// apply.
		if (GenericObject.findObjectByID(this.availableAdders, "MULTIPLECOMBATEFFECTS") == null) {
			return true;
		}
		// Any selected assigned adder other than VARYINGCOMBATEFFECTS or LONG already uses up the
		// single allowed effect, so the new one is refused.
		for (Adder availAdder:this.assignedAdders) {
			if (availAdder.isSelected()) {
				if (!availAdder.getXMLID().equals("VARYINGCOMBATEFFECTS") && !availAdder.getXMLID().equals("LONG")) {
					return false;
				}
			}
		}
		return true;
	}

	public ArrayList<Adder> getAssignedAdders() {
		ArrayList<Adder> tempAdders = super.getAssignedAdders();
		ArrayList<Adder> newAdders = new ArrayList<Adder>();
		if (tempAdders.size() == 0) {
			return tempAdders;
		}
		if (GenericObject.findObjectByID(this.availableAdders, "MULTIPLECOMBATEFFECTS") == null) {
			return tempAdders;
		}
		if (GenericObject.findObjectByID(tempAdders, "MULTIPLECOMBATEFFECTS") != null) {
			return tempAdders;
		}
		// With the limit in force, only the selected VARYINGCOMBATEFFECTS and LONG adders are
		// kept, plus the single costliest other selected adder. The strict comparison keeps the
		// earlier adder on a tie. For example, selected effects costing 5 and 10 leave only the
		// 10-point one.
		Adder costliestAdder = null;
		for (Adder adder:tempAdders) {
			// Only process selected adders
			if (!adder.isSelected()) {
				continue;
			}
			// Special handling for Varying and Long adders
			if (adder.getXMLID().equals("VARYINGCOMBATEFFECTS") || adder.getXMLID().equals("LONG")) {
				newAdders.add(adder);
			} else {
				if (costliestAdder == null || costliestAdder.getTotalCost() < adder.getTotalCost()) {
					costliestAdder = adder;
				}
			}
		}
		if (costliestAdder != null) {
			newAdders.add(costliestAdder);
		}
		// Overwriting the field makes the pruning permanent: unselected adders and cheaper extra
		// effects are dropped from the power, not just hidden.
		this.assignedAdders = newAdders;
		return newAdders;
	}

	public ArrayList<Adder> getAvailableAdders() {
		ArrayList<Adder> tempAdders = super.getAvailableAdders();
		ArrayList<Adder> newAdders = new ArrayList<Adder>();
		// Computed from the superclass list before the getAssignedAdders call below prunes the
		// field.
		boolean noMore = this.noMoreEffects();
		// This call has the side effect of pruning assignedAdders.
		ArrayList<Adder> assignedAdders = this.getAssignedAdders();
		if (tempAdders.size() == 0) {
			return tempAdders;
		}
		if (GenericObject.findObjectByID(this.availableAdders, "MULTIPLECOMBATEFFECTS") == null) {
			return tempAdders;
		}
		for (Adder adder:tempAdders) {
			if (adder.getXMLID().equals("VARYINGCOMBATEFFECTS") || adder.getXMLID().equals("LONG") || adder.getXMLID().equals("MULTIPLECOMBATEFFECTS")) {
				newAdders.add(adder);
			} else {
				// Effects that are not yet assigned become unselectable once one effect is taken.
				// Assigned ones keep their current selectable state.
				if (GenericObject.findObjectByID(assignedAdders, adder.getXMLID()) == null) {
					adder.setSelectable(!noMore);
				}
				newAdders.add(adder);
			}
		}
		return newAdders;
	}

	public String getColumn2Output() {
		String power2 = this.getAlias()+" "+this.getDamageDisplay();
		power2 = power2.trim();
		if (this.getName().trim().length() > 0) {
			power2 = "<i>"+this.getName()+":</i>  "+power2;
		}
		if (this.getInput() != null && this.getInput().trim().length() > 0) {
			power2 += ":  "+this.getInput();
		}
		power2 += " (";
		String effects = "";
		// Add per-roll reductions
		for (Adder adder : this.getAssignedAdders()) {
			// Per-roll adders are written as "-N to X PER Rolls". They are flagged with
			// setDisplayInString(false) before getAdderString runs below.
			if (adder.getXMLID().equals("PERROLL") || adder.getXMLID().equals("PERROLLGROUP")) {
				if (effects.trim().length() > 0) {
					effects += ", ";
				}
				effects += "-"+adder.getLevels()+" to "+adder.getSelectedOption().getAlias()+" PER Rolls";
				adder.setDisplayInString(false);
			}
		}
		String adderString = this.getAdderString();
		if (adderString.trim().length() > 0) {
			if (effects.trim().length() > 0) {
				effects += ", ";
			}
			effects += adderString;
		}
		// The selected option's alias comes first inside the parentheses, followed by the effects.
		// With no option and no effects, the output ends in " ()".
		if (this.getSelectedOption() != null) {
			power2 += ", "+this.getSelectedOption().getAlias();
			if (effects.trim().length() > 0) {
				power2 += ", "+effects;
			}
		} else {
			if (effects.trim().length() > 0) {
				power2 += effects;
			}
		}
		power2 += ")";
		// ALTEREDSHAPE is represented by the damage display above
		Modifier aShape = (Modifier)GenericObject.findObjectByID(this.getAssignedModifiers(), "ALTEREDSHAPE");
		if (aShape != null) {
			// Removed only so that getModifierString leaves it out. It is re-added afterwards.
			this.getAssignedModifiers().remove(aShape);
		}
		power2 += this.getModifierString();
		if (aShape != null) {
			// add() puts the modifier back at the end of the list, so its position among the
			// assigned modifiers changes after each call.
			this.getAssignedModifiers().add(aShape);
		}
		// The END source is noted only when the power uses END, the hero has an Endurance Reserve,
		// no ENDRESERVEOREND modifier is assigned, and the useWG preference is off.
		if (this.getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null  && HeroDesigner.getInstance().getPrefs().useWG() == false) {
			if (this.getUseENDReserve()) {
				power2 += " (uses END Reserve)";
			} else {
				power2 += " (uses Personal END)";
			}
		}
		return power2;
	}

	public String getDamageDisplay() {
		// Under 6E no radius text is shown.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			return "";
		}
		// The radius is levelPower raised to (levels - 1). For example, a level power of 2 with 4
		// levels gives 2^3 = 8" radius.
		double radius = Math.pow(this.getLevelPower(), this.getLevels()-1);
		String radiusText = NumberFormat.getIntegerInstance().format(radius)+"\" radius";
		Modifier aShape = null;
		if (GenericObject.findObjectByID(this.getAssignedModifiers(), "ALTEREDSHAPE") != null) {
			aShape = (Modifier)GenericObject.findObjectByID(this.getAssignedModifiers(), "ALTEREDSHAPE");
		} else {
			return radiusText;
		}
		if (aShape != null && aShape.getSelectedOption() != null && aShape.getSelectedOption().getXMLID().equals("CONE")) {
			// A cone is twice the radius long, so an 8" radius shows a 16" Cone.
			radiusText += " ("+NumberFormat.getIntegerInstance().format(radius*2)+"\" Cone; +0)";
		} else if (aShape != null && aShape.getSelectedOption() != null && aShape.getSelectedOption().getXMLID().equals("LINE")) {
			double lengthAdd = 1;
			if (GenericObject.findObjectByID(aShape.getAssignedAdders(), "DOUBLEWIDTH") != null) {
				Adder dw = (Adder)GenericObject.findObjectByID(aShape.getAssignedAdders(), "DOUBLEWIDTH");
				// The line width is the DOUBLEWIDTH level power raised to its levels. A width of 1
				// means no widening, which is shown as +0.
				lengthAdd = Math.pow(dw.getLevelPower(),dw.getLevels());
			}
			if (lengthAdd == 1) {
				radiusText += " ("+NumberFormat.getIntegerInstance().format(radius*2)+"\" Line; +0)";
			} else {
				radiusText += " ("+NumberFormat.getIntegerInstance().format(radius*2)+"\" long and "+NumberFormat.getIntegerInstance().format(lengthAdd)+"\" wide Line; "+aShape.getFraction(aShape.getTotalValue())+")";
			}
		} else if (aShape != null && aShape.getSelectedOption() != null && aShape.getSelectedOption().getXMLID().equals("ANY")) {
			// Any Area uses the radius itself rather than doubling it.
			radiusText += " ("+NumberFormat.getIntegerInstance().format(radius)+"\" Any Area; +0)";
		}
		return radiusText;
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		this.dialog = new PowerDialog(this, isNew, isPower);
		return this.dialog;
	}

	public double getTotalCost() {
		// Reset first so that an enhancer from an earlier calculation is not reported if none
		// applies now.
		this.enhancerApplied = null;
		double totalCost = this.getBaseCost();
		if (this.getLevelValue() != 0) {
			totalCost += this.getLevels() / this.getLevelValue() * this.getLevelCost();
		}
		// First find the positive adder with the cheapest cost per level so
		// one level of it can be discounted
		double cheapest = 99999;
		int find = -1;
		int index = -1;
		for (Adder adder : this.getAssignedAdders()) {
			index++;
			// Only adders with a positive cost, level cost and level value are candidates. The
			// strict < means the first adder wins on a tie, e.g. of two adders at 5 per level, one
			// level of the first is subtracted.
			if (adder.getRealCost() > 0 && adder.getLevelCost() > 0 && adder.getLevelValue() > 0) {
				if (adder.getLevelCost() / adder.getLevelValue() < cheapest) {
					cheapest = adder.getLevelCost() / adder.getLevelValue();
					find = index;
				}
			}
		}
		index = -1;
		for (Adder adder : this.getAssignedAdders()) {
			index++;
			if (adder.getRealCost() > 0) {
				totalCost += adder.getRealCost();
				// If this is the cheapest adder per level, discount one level of it
				if (index == find && !HeroDesigner.getActiveTemplate().is6E()) {
					totalCost -= (adder.getLevelCost() / adder.getLevelValue());
				}
			}
		}
		// The minimum and maximum clamp runs before negative adders are added, so those can take
		// the total below the minimum.
		if (totalCost < this.getMinimumCost() && this.isMinSet()) {
			totalCost = this.getMinimumCost();
		} else if (totalCost > this.getMaxCost() && this.isMaxSet()) {
			totalCost = this.getMaxCost();
		}
		for (Adder adder : this.getAssignedAdders()) {
			if (adder.getRealCost() < 0) {
				totalCost += adder.getRealCost();
			}
		}
		// Now apply Enhancers that apply to this power due to the type
		if (this.getTypes() != null && this.getTypes().size() > 0) {
			skillLoop:
			for (GenericObject enhancerTest : HeroDesigner.getActiveHero().getSkills()) {
				if (enhancerTest instanceof Enhancer) {
					Enhancer enhancer = (Enhancer) enhancerTest;
					for (String type : this.getTypes()) {
						if (enhancer.appliesToType(type)) {
							this.enhancerApplied = enhancer;
							if (totalCost > enhancer.getCostSavings()) {
								totalCost -= enhancer.getCostSavings();
							} else if (totalCost > 0) {
								totalCost = 1;
							}
							break skillLoop;
						}
					}
				}
			}
			perkLoop:
			for (GenericObject enhancerTest : HeroDesigner.getActiveHero().getPerks()) {
				if (enhancerTest instanceof Enhancer) {
					Enhancer enhancer = (Enhancer) enhancerTest;
					for (String type : this.getTypes()) {
						if (enhancer.appliesToType(type)) {
							this.enhancerApplied = enhancer;
							if (totalCost > enhancer.getCostSavings()) {
								totalCost -= enhancer.getCostSavings();
							} else if (totalCost > 0) {
								totalCost = 1;
							}
							break perkLoop;
						}
					}
				}
			}
		}
		if (this.getTypes().contains("DEFENSE")) {
			if (HeroDesigner.getActiveHero() != null && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null) {
				Automaton automaton = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
				// Defense-type costs are scaled only when the hero's automaton option ID starts
				// with NOSTUN.
				if (automaton.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
					totalCost *= automaton.getDefenseCostMultiplier();
				}
			}
		}
		return totalCost;
	}

	/**
	 * True when the one-effect limit is in force and a selected adder other than
	 * VARYINGCOMBATEFFECTS or LONG is already assigned. It reads the superclass list so that the
	 * check prunes nothing.
	 */
	private boolean noMoreEffects() {
		ArrayList<Adder> tempAdders = super.getAssignedAdders();
		if (tempAdders.size() == 0) {
			return false;
		}
		if (GenericObject.findObjectByID(this.availableAdders, "MULTIPLECOMBATEFFECTS") == null) {
			return false;
		}
		if (GenericObject.findObjectByID(tempAdders, "MULTIPLECOMBATEFFECTS") != null) {
			return false;
		}
		for (Adder availAdder:tempAdders) {
			if (availAdder.isSelected()) {
				if (!availAdder.getXMLID().equals("VARYINGCOMBATEFFECTS") && !availAdder.getXMLID().equals("LONG")) {
					return true;
				}
			}
		}
		return false;
	}
	
}
