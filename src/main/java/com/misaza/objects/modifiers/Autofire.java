/*
 * Autofire modifier: decides which objects it may be attached to, builds its summary text, and
 * prices itself, adding one point when its parent power needs a surcharge. The surcharge flag is a
 * side effect of getTotalValue, so surchargeIncluded and any other reader of that flag depend on
 * getTotalValue having run first. The display text puts the shot count and net cost in parentheses
 * and lists adders after them. The one exception is the DOUBLE adder, which raises the shot count
 * instead of being listed.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.powers.Absorption;
import com.misaza.objects.powers.Aid;
import com.misaza.objects.powers.Dispel;
import com.misaza.objects.powers.Drain;
import com.misaza.objects.powers.Healing;
import com.misaza.objects.powers.Images;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.objects.powers.Power;
import com.misaza.objects.powers.Succor;
import com.misaza.objects.powers.Suppress;
import com.misaza.objects.powers.Transfer;
import com.misaza.objects.powers.Transform;
import com.misaza.util.Rounder;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Autofire<br>
 * Adds a surcharge when the parent power requires it.
 */
public class Autofire extends Modifier {
	private static String xmlID = "AUTOFIRE";
	/**
	 * Set again on every getTotalValue call and cleared when an ODDPOWER adder is present, so it
	 * is stale until the cost is recomputed.
	 */
	private boolean surcharge;


/**
 * The constructor.
 * 
 * @param sourceElement
 *            the XML definition Element
 * 
 */
	public Autofire(Element sourceElement) {
		super(sourceElement, xmlID);
	}


	/**
	 * Whether the surcharge applies to this Autofire. Always true when the
	 * ODDPOWER adder is assigned.
	 * 
	 */
		public boolean surchargeIncluded() {
			// Called only to refresh the surcharge field; the returned cost is discarded.
			getTotalValue();
			// getTotalValue clears the surcharge when ODDPOWER is assigned, so this lookup is the
			// only way such an Autofire reports true.
			GenericObject oddPower=GenericObject.findObjectByID(this.getAssignedAdders(),"ODDPOWER");
			if (oddPower!=null)
				return true;
			return surcharge;
		}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misaza.objects.GenericObject#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object) {
		String results = "";

		// A non-empty message from the base class means rejection and takes priority; an empty
		// string means the object is allowed.
		results = super.included(object);
		if (results.trim().length() > 0) {
			return results;
		}
		if (forceAllow()) {
			return results;
		}

		// Strength, Maneuver and Absorption are accepted whatever their target.
		if (object instanceof Strength) {
			return "";
		}
		if (object instanceof Maneuver) {
			return "";
		}
		if (object instanceof Absorption) {
			return "";
		}
		// Any target other than SELFONLY or N/A counts as needing an attack roll; for example, a
		// DCV or HEX target returns "" and is allowed.
		if (!(object.getTarget().equals("SELFONLY"))
				&& !(object.getTarget().equals("N/A"))) {
			return "";
		}
		return (getDisplay()
				+ " can only be applied to abilities which require an Attack Roll");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.objects.GenericObject#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		String modifierList = "";
		String output = "" + getAlias();
		int levels = getSelectedOption().getLevels();
		int shots=1;
		double totalPoints = getTotalValue();
		Iterator<Adder> adderIt = getAssignedAdders().iterator();
		while (adderIt.hasNext()) {
			Adder adder = adderIt.next();
			// shots becomes levelPower raised to levels; for example, 2 and 3 give 8, so 5 option
			// levels print "40 shots". If several DOUBLE adders are assigned, the last one wins,
			// and its cost stays in the total.
			if (adder.getXMLID().equals("DOUBLE"))
				shots=(int) Math.pow(adder.getLevelPower(),adder.getLevels());
			else {
			if (modifierList.length() > 0) {
				modifierList += ", ";
			}
			modifierList += adder.getAlias() + " (" + getFraction(adder.getBaseCost()) + ")";
			// Listed adders are taken out of the figure in parentheses because they are shown with
			// their own costs after it.
			totalPoints -= adder.getBaseCost();
			}
		}
		if (getInput() != null) {
			if (getInput().trim().length() > 0) {
				if (output.trim().length() > 0) {
					output += ":  ";
				}
				output += getInput();
			}
		}
		Iterator<Modifier> modifierIt = getAssignedModifiers().iterator();
		while (modifierIt.hasNext()) {
			GenericObject modifier = modifierIt.next();
			output += ", " + modifier.getAlias();
		}

		output += " (";

		output += (levels*shots) + " shots;";
		output += " ";

		if (getComments().trim().length() > 0) {
			output += getComments() + "; ";
		}

		output += getFraction(totalPoints) + ")";

		if (modifierList.trim().length() > 0) {
			if (output.trim().length() > 0)
				output += ", ";
			output += modifierList;
		}

		return output;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.objects.GenericObject#getTotalValue()
	 */
	@Override
	public double getTotalValue() {
		// The cost is built from the base cost, the adder totals and the cost of the levels. That
		// sum is multiplied by one plus the positive modifiers and divided by one plus the size of
		// the negative ones. It is then rounded to the nearest quarter.
		double tempCost = 0;
		double value = 0;

		tempCost = this.getBaseCost();
		Iterator<Adder> adderIt = getAssignedAdders().iterator();
		while (adderIt.hasNext()) {
			Adder adder = adderIt.next();
			tempCost += adder.getDoubleTotal();
		}
		if (getLevelValue() > 0) {
			tempCost += (getLevels() / getLevelValue())
					* getLevelCost();
		}
		double advantages = 0;
		Iterator<Modifier> modIt = getAssignedModifiers().iterator();
		while (modIt.hasNext()) {
			Modifier modifier = modIt.next();
			if (modifier.getTotalValue() > 0) {
				advantages += modifier.getTotalValue();
			}
		}
		// Example: a cost of 0.5 with a +0.25 advantage gives 0.625; dividing by 1.5 for a -0.5
		// limitation gives about 0.4167.
		tempCost = tempCost * (1 + advantages);
		double limitations = 0;
		Iterator<Modifier> limitationIt = this.assignedModifiers.iterator();
		while (limitationIt.hasNext()) {
			Modifier modifier = limitationIt.next();
			if (modifier.getTotalValue() < 0) {
				limitations += Math.abs(modifier.getTotalValue());
			}
		}
		tempCost = tempCost / (1 + limitations);
		tempCost = tempCost * 4;
		// Rounding is done on the magnitude and the sign restored afterward, so halves round away
		// from zero. For example, -0.375 becomes -1.5, rounds to 2 and gives -0.5. For the earlier
		// example, 0.4167 × 4 = 1.667, which rounds to 2 and gives 0.5.
		int sign = 1;
		if (tempCost < 0) {
			sign = -1;
		}
		value = ((double) Rounder.roundHalfUp(tempCost * sign) * sign) / 4;
		
		// determine whether the parent power requires the surcharge
		surcharge=false;
		if (this.getParent() != null) {
			// Naked modifiers, Images and Absorption never take the surcharge, and neither does a
			// parent that is not a Power.
			if ((this.getParent() instanceof Power)	&& !(this.getParent() instanceof NakedModifier) &&  !(this.getParent() instanceof Images)&&  !(this.getParent() instanceof Absorption)) {
				Power parent = (Power)this.getParent();
					ArrayList<Modifier> original = parent.getAssignedModifiers();
					// The parent's full modifier list is swapped in so the NND and AVLD lookups
					// see every modifier. The original list must be put back at 218, or the parent
					// keeps the swapped list.
					parent.setAssignedModifiers(parent.getAllAssignedModifiers());
					// Any target other than DCV, such as ECV or HEX, requires the surcharge.
					if (!(parent.getTarget().equals("DCV")))
						surcharge = true;
					if (parent.getTypes().contains("MENTAL")) {
						surcharge = true;
					}
					if (GenericObject.findObjectByID(parent.getAssignedModifiers(),"NND")!=null)
						surcharge = true;
					if (GenericObject.findObjectByID(parent.getAssignedModifiers(),"AVLD")!=null)
						surcharge = true;
					parent.setAssignedModifiers(original);
					
					// These power types require the surcharge whatever their target or modifiers.
					if (parent instanceof Drain)
						surcharge = true;
					if (parent instanceof Transform)
						surcharge = true;
					if (parent instanceof Transfer)
						surcharge = true;
					if (parent instanceof Aid)
						surcharge = true;
					if (parent instanceof Dispel)
						surcharge = true;
					if (parent instanceof Healing)
						surcharge = true;
					if (parent instanceof Succor)
						surcharge = true;
					if (parent instanceof Suppress)
						surcharge = true;
				}
			// if there is oddpower, the Surcharge really doesn't mean anything because it's always there
			GenericObject oddPower=GenericObject.findObjectByID(this.getAssignedAdders(),"ODDPOWER");
		if (oddPower!=null)	surcharge = false;
			}
		
		// The surcharge adds a whole point after rounding, and only when the modifier-intelligence
		// preference is on.
		if (surcharge && HeroDesigner.getInstance().getPrefs()
				.isModifierIntelligenceOn()) {
			value++; // +1 for the surcharge, but only if we need to count the surcharge&&pref.
			}
		// The minimum and maximum limits are applied after the surcharge, so a set maximum can
		// absorb it.
		if (value < getMinimumCost() && this.isMinSet()) {
			return getMinimumCost();
		}
		if (value > getMaxCost() && this.isMaxSet()) {
			return getMaxCost();
		}

		return value;
	}

}
