/*
 * Prices and describes a user-defined power whose base cost, flags, range, duration, target and
 * end-column text are set directly rather than derived. getActiveCost adds the adders to the base
 * cost, clamps the result to the configured bounds, and scales it by the summed advantages of this
 * power and, within limits, of its parent list. getRealCostPreList divides that active cost by the
 * summed limitations, then applies a floor of 1, any multiplier and a quantity surcharge.
 * getSaveXML and restoreFromSave use the same attribute names, so the two must change together.
 * Custom third-column text replaces the inherited text only when it is switched on and the power
 * spends no END per active point.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.CustomPowerDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;

import org.jdom.Element;

public class CustomPower extends Power {
	private static String xmlID = "CUSTOMPOWER";
	/**
	 * Free text for the third column; null or blank means the inherited output is shown.
	 */
	private String col3Output = null;
	/**
	 * Raw flag as saved; useCustomColumn3() adds the END check before it takes effect.
	 */
	private boolean useCustomColumn3 = false;

	public CustomPower(Element e) {
		super(e, xmlID);
	}

	// ---------------------------------------------------------------------
	public double getActiveCost() {
		double tempCost = baseCost;

		// Do the Active adders
		for(Adder a: getAssignedAdders()) if (a.isRequired()) tempCost += a.getRealCost();
		
		for(Adder a: getAssignedAdders()) if (!a.isRequired() && a.getRealCost() > 0) tempCost += a.getRealCost();
		
		// At most one bound applies per call, and only when isMinSet() or isMaxSet() reports it
		// configured.
		if (tempCost < getMinimumCost() && isMinSet()) tempCost = getMinimumCost();
		else if (tempCost > getMaxCost() && isMaxSet()) tempCost = getMaxCost();
		
		// Negative optional adders come after the clamp, so they can take the cost below the
		// minimum: with minimum 5, base 3 and an optional -2 adder, the cost is clamped to 5 and
		// then ends at 3.
		for(Adder a: getAssignedAdders()) if (!a.isRequired() && a.getRealCost() < 0) tempCost += a.getRealCost();

		double totalAdvantage = 0.0;
		boolean foundAdvantage = false;
		
		// Only positive modifiers count as advantages here; negative ones are handled as
		// limitations by getRealCostPreList.
		for(int i=0;i<assignedModifiers.size();i++) {
			Modifier m = assignedModifiers.get(i);
			if (m.getTotalValue() > 0){
				totalAdvantage += m.getTotalValue();
				foundAdvantage = true;
			}
		}

		// Parent-list modifiers typed VPP, and CHARGES under a Multipower, are skipped. Any other
		// positive one is added unless this power already has a modifier with that ID, though
		// GENERIC_OBJECT, CUSTOM_MODIFIER and MODIFIER may repeat. Nothing is added from a
		// Multipower or ElementalControl parent.
		if (getParentList() != null) {
			for(Modifier m: getParentList().getAssignedModifiers()) {
				if(m.getTypes().contains("VPP") ||
						(m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)) {}
				else if (m.getTotalValue() > 0 &&
						(
								GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null
									|| m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER") || m.getXMLID().equals("MODIFIER")
						) && !(getParentList() instanceof Multipower || getParentList() instanceof ElementalControl)) {
					totalAdvantage += m.getTotalValue();
					foundAdvantage = true;
				}
			}
		}
		
		// Advantages are summed, not compounded: base 20 with +1/2 and +1/4 gives 20 × 1.75 = 35.
		tempCost = tempCost * (1 + totalAdvantage);
		
		// Rounding happens only when an advantage was found, so a cost without advantages keeps
		// any fraction from the base cost or adders.
		if (foundAdvantage) tempCost = Rounder.roundHalfDown(tempCost);
		return tempCost;
	}
	
	// ---------------------------------------------------------------------
	/**
	 * Calculate the active cost of the power, leaving out the modifier with the given XML ID
	 * @param modifierToIgnore
	 * @return
	 */
	public double getActiveCost(String modifierToIgnore) {
		// Same steps as getActiveCost(), but a modifier whose XML ID equals modifierToIgnore is
		// left out, whether it sits on this power or on its parent list. A null argument matches
		// no ID, so nothing is skipped.
		double tempCost = baseCost;

		// Do the Active adders
		for(Adder a: getAssignedAdders()) if (a.isRequired()) tempCost += a.getRealCost();
		
		for(Adder a: getAssignedAdders()) if (!a.isRequired() && a.getRealCost() > 0) tempCost += a.getRealCost();
		
		if (tempCost < getMinimumCost() && isMinSet()) tempCost = getMinimumCost();
		else if (tempCost > getMaxCost() && isMaxSet()) tempCost = getMaxCost();
		
		for(Adder a: getAssignedAdders()) if (!a.isRequired() && a.getRealCost() < 0) tempCost += a.getRealCost();

		double totalAdvantage = 0.0;
		boolean foundAdvantage = false;
		for(Modifier m: assignedModifiers) {
			if (m.getTotalValue() > 0 && !m.getXMLID().equals(modifierToIgnore)){
				totalAdvantage += m.getTotalValue();
				foundAdvantage = true;
			}
		}

		if (getParentList() != null) {
			for(Modifier m: getParentList().getAssignedModifiers()) {
				if(m.getTypes().contains("VPP") ||
						(m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)) {}
				else if (m.getTotalValue() > 0 && !m.getXMLID().equals(modifierToIgnore) &&
						(
								GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null
									|| m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER") || m.getXMLID().equals("MODIFIER")
						) && !(getParentList() instanceof Multipower || getParentList() instanceof ElementalControl)) {
					totalAdvantage += m.getTotalValue();
					foundAdvantage = true;
				}
			}
		}
		
		tempCost = tempCost * (1 + totalAdvantage);
		
		if (foundAdvantage) tempCost = Rounder.roundHalfDown(tempCost);

		return tempCost;
	}
	
	// ---------------------------------------------------------------------
  public String getColumn3Output() { 
  	// Falls back to the inherited text when no custom text is stored or when useCustomColumn3() is
  	// false, which includes every power that spends END per active point.
  	if (col3Output == null || !useCustomColumn3()) return super.getColumn3Output();
  	else return col3Output;
  }
  
	// ---------------------------------------------------------------------
	
	public String getDamageDisplay() { return ""; }
	
	/**
	 * Returns the dialog that edits this power's custom fields.
	 */
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new CustomPowerDialog(this, isNew, isPower);
	}

	// ---------------------------------------------------------------------
	
	public int getLevels() { return (int)Rounder.roundUp(baseCost); }
	
	// ---------------------------------------------------------------------
	
	public double getRealCostPreList() {
		// enhancerApplied is cleared at the start of every calculation.
		enhancerApplied = null;
		
		// Limitations divide the full active cost, with advantages already included.
		double activeCost = getActiveCost();

		double totalLimitation = 0.0;
		boolean foundLimitation = false;
		
		// Only negative modifiers count as limitations; their sum is negative and is made positive
		// at the division below.
		for(int i=0;i<assignedModifiers.size();i++) {
			Modifier m = assignedModifiers.get(i);
			if (m.getTotalValue() < 0){
				totalLimitation += m.getTotalValue();
				foundLimitation = true;
			}
		}
		
		// Parent-list VPP types, and CHARGES under a Multipower, are skipped. A negative modifier
		// not already on the power is added, and GENERIC_OBJECT, CUSTOM_MODIFIER and MODIFIER are
		// added whatever their value. Unlike the advantage pass, Multipower and ElementalControl
		// parents are not excluded here.
		if (getParentList() != null) {
			for(Modifier m: getParentList().getAssignedModifiers()) {
				if(m.getTypes().contains("VPP") ||
						m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower) {}
				else if ((m.getTotalValue() < 0
						&& GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null)
							|| m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER") || m.getXMLID().equals("MODIFIER")) {
					totalLimitation += m.getTotalValue();
					foundLimitation = true;
				}
			}
		}

		// Example: active cost 30 with limitations -1/2 and -1/4 gives 30 / 1.75 ≈ 17.14 before
		// rounding.
		double tempCost = activeCost / (1 + Math.abs(totalLimitation));
		
		// Rounding happens only when a limitation was found. The floor that follows raises any
		// cost below 1 to 1 when the active cost is positive, or when the power has positive
		// levels, no adders and a non-negative base cost; because && binds tighter than ||, those
		// last three are tested together.
		if (foundLimitation) tempCost = Rounder.roundHalfDown(tempCost);
		
		// We will not let a power cost less than 1, but if it's a no-cost option, we will
		// reduce it to 1
		if (tempCost < 1 && (activeCost > 0 || getLevels() > 0 && getAssignedAdders().size() == 0 && getBaseCost() >= 0)) tempCost = 1;
		
		// The power's own multiplier wins, and the parent list's applies only when the power's is
		// 1.0. Neither applies unless the active hero's rules allow multipliers, and the product
		// is rounded again.
		if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getMultiplier() != 1.0) tempCost = Rounder.roundHalfDown(tempCost * getMultiplier()); 
		else if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getParentList() != null && getParentList().getMultiplier() != 1.0) 
			tempCost = Rounder.roundHalfDown(tempCost * getParentList().getMultiplier());

		// Calculate any extra costs from having a quantity
		if (getQuantity() > 1) {
			// Adds 5 per halving needed to bring the quantity to 1 or below: 2 adds 5, 4 adds 10,
			// 3 also adds 10 (3 → 1.5 → 0.75), and 5 adds 15.
			double costMultiplier = getQuantity();
			int computedCost = 0;
			while (costMultiplier > 1) {
				costMultiplier /= 2;
				computedCost++;
			}
			tempCost += computedCost * 5;
		}
		
		return tempCost;
	}
	
	// ---------------------------------------------------------------------
	
	public Element getSaveXML() {
		// These attribute names are the ones restoreFromSave reads back.
		Element e = super.getSaveXML();
		
		e.setAttribute("DOESBODY", (doesBODY ? "Yes" : "No"));
		e.setAttribute("DOESDAMAGE", (doesDamage ? "Yes" : "No"));
		e.setAttribute("DOESKNOCKBACK", (doesKnockback ? "Yes" : "No"));
		e.setAttribute("KILLING", (killing ? "Yes" : "No"));
		e.setAttribute("DEFENSE", getDefense());
		e.setAttribute("END", (usesEND ? "Yes" : "No"));
		e.setAttribute("VISIBLE", (visible ? "Yes" : "No"));
		e.setAttribute("RANGE", range);
		e.setAttribute("DURATION", duration);
		e.setAttribute("TARGET", target);
		e.setAttribute("BASECOST", "" + baseCost);
		// Null or whitespace-only custom text is saved as an empty string, which restoreFromSave
		// treats as no custom text.
		e.setAttribute("ENDCOLUMNOUTPUT", (col3Output == null ? "" : (col3Output.trim().length() == 0 ? "" : col3Output)));
		e.setAttribute("USECUSTOMENDCOLUMN", (useCustomColumn3 ? "Yes" : "No"));
		
		return e;
	}
	
	// ---------------------------------------------------------------------
	
	public ArrayList<String> getTypes() {
		// A new list is built on every call, holding the XML ID of each assigned adder.
		ArrayList<String> types = new ArrayList<String>();
		
		// Add in the IDs for all the special effects that have been selected and
		// named for custom objects
		for(Adder a: getAssignedAdders()) types.add(a.getXMLID());
		
		// ATTACK is added only when the UOO modifier found in getAllAssignedModifiers() has UAA as
		// its selected option.
		if (GenericObject.findObjectByID(getAllAssignedModifiers(), "UOO") != null) {
			GenericObject uoo = GenericObject.findObjectByID(getAllAssignedModifiers(), "UOO");
			if (uoo.getSelectedOption() != null && uoo.getSelectedOption().getXMLID().equals("UAA"))
				types.add("ATTACK");
		}
		
		return types;
	}
	

	// ---------------------------------------------------------------------
	
	protected void init(Element input) {
		// These defaults are set before super.init, so any value super.init assigns from the input
		// replaces them.
		duration = "INSTANT";
		target = "SELFONLY";
		range = "SELF";
		end = 10;
		display = "Custom Power";
				
		super.init(input);
		// A zero base cost becomes 1. minimumLevel is set after super.init, so -999 replaces
		// whatever super.init assigned.
		if (baseCost == 0) baseCost = 1;
		minimumLevel = -999;
		
		// Sort the adder list
		Collections.sort(availableAdders);
	}

	// ---------------------------------------------------------------------
	
	public void restoreFromSave(Element savedCopy) {
		// Fields are read after the inherited restore. A missing or blank RANGE, DURATION, TARGET,
		// BASECOST or END keeps the current value, the other yes/no flags fall back to false, and
		// DEFENSE falls back to "NONE".
		super.restoreFromSave(savedCopy);

		String tempString;
		
		tempString = XMLUtility.getValue(savedCopy, "END");
		if (tempString != null && tempString.trim().length() > 0) {
			// END is matched case-insensitively on its first letter, while the flags below match
			// only an uppercase "Y".
			if (tempString.trim().toUpperCase().startsWith("Y")) usesEND = true;
			else usesEND = false;
		}

		tempString = XMLUtility.getValue(savedCopy, "DOESBODY");
		doesBODY = (tempString != null && tempString.trim().startsWith("Y"));
		
		tempString = XMLUtility.getValue(savedCopy, "DOESDAMAGE");
		doesDamage = (tempString != null && tempString.trim().startsWith("Y"));
		
		tempString = XMLUtility.getValue(savedCopy, "DOESKNOCKBACK");
		doesKnockback = (tempString != null && tempString.trim().startsWith("Y"));
		
		tempString = XMLUtility.getValue(savedCopy, "KILLING");
		killing = (tempString != null && tempString.trim().startsWith("Y"));

		tempString = XMLUtility.getValue(savedCopy, "VISIBLE");
		visible = (tempString != null && tempString.trim().startsWith("Y"));
		
		tempString = XMLUtility.getValue(savedCopy, "DEFENSE");
		if (tempString != null && tempString.trim().length() > 0) defense = tempString;
		else defense = "NONE";
		
		tempString = XMLUtility.getValue(savedCopy, "RANGE");
		if (tempString != null && tempString.trim().length() > 0) range = tempString;
		
		tempString = XMLUtility.getValue(savedCopy, "DURATION");
		if (tempString != null && tempString.trim().length() > 0) duration = tempString;
		
		tempString = XMLUtility.getValue(savedCopy, "TARGET");
		if (tempString != null && tempString.trim().length() > 0) target = tempString;

		tempString = XMLUtility.getValue(savedCopy, "BASECOST");
		if (tempString != null && tempString.trim().length() > 0) {
			try {
				// A base cost that does not parse is ignored, and the current value is kept.
				baseCost = Double.parseDouble(tempString);
			} catch (NumberFormatException nfe) {}
		}
		
		tempString = XMLUtility.getValue(savedCopy, "ENDCOLUMNOUTPUT");
		// A blank saved value leaves col3Output unchanged rather than clearing it.
		if (tempString != null && tempString.trim().length() > 0) col3Output = tempString;
		
		tempString = XMLUtility.getValue(savedCopy, "USECUSTOMENDCOLUMN");
		useCustomColumn3 = (tempString != null && tempString.trim().startsWith("Y"));
	}

	// ---------------------------------------------------------------------
	public void setColumn3Output(String output) {
		// Stored as given; getColumn3Output ignores it unless custom output is enabled.
		col3Output = output;
	}

	// ---------------------------------------------------------------------
  public void setDefense(String defense) { this.defense = defense; }
  
	// ---------------------------------------------------------------------
  public void setDoesBODY(boolean checked) { doesBODY = checked; }
  
	// ---------------------------------------------------------------------
  public void setDoesDamage(boolean checked) { doesDamage = checked; }

	// ---------------------------------------------------------------------
  public void setDoesKnockback(boolean checked) { doesKnockback = checked; }
  
	// ---------------------------------------------------------------------
  public void setDuration(String s) { duration = s; }
  
	// ---------------------------------------------------------------------
  public void setKilling(boolean checked) { killing = checked; }
  
	// ---------------------------------------------------------------------
	public void setLevels(int levels) { baseCost = levels; }

	// ---------------------------------------------------------------------
  public void setRange(String range) { this.range = range; }
  
	// ---------------------------------------------------------------------
  public void setTarget(String s) { target = s; }
  
	// ---------------------------------------------------------------------
	public void setUseCustomColumn3(boolean useCustomColumn3) {
		// Stores the raw flag; useCustomColumn3() still returns false while the power spends END
		// per active point.
		this.useCustomColumn3 = useCustomColumn3;
	}

	// ---------------------------------------------------------------------
	public boolean useCustomColumn3() {
		// We can't define custom column 3 output if the power consumes END using!
		if (getAPPerEnd() != 0) return false;
		else return useCustomColumn3;
	}

	// ---------------------------------------------------------------------
	public void usesEnd(boolean usesEnd) { usesEND = usesEnd;  }
}
