/*
 * Models a limitation that ties a power to another ability on the active hero, identified by the
 * stored linkedToID. getOptionVector builds the candidate list that both the dialog and included
 * use. Choosing a candidate through setSelectedOption records its ID and a base cost, and getValue
 * resolves the ID back to a live object each time it is needed. getBaseCost compares the linked
 * object's active cost with the parent's to pick origBase or lesserValue, and getTotalValue folds
 * that into the full modifier value. The link is written and read as the LINKED_ID attribute.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class Linked extends Modifier {
	private static String xmlID = "LINKED";
	
	/**
	 * ID of the linked object, where -1 means no link. It becomes -1 on a non-positive selection,
	 * a missing save attribute, or when purifyLinkedObject clears it.
	 */
	private long linkedToID;
	/**
	 * lesserValue is the base cost used when the linked object costs less than the parent (default
	 * -0.25); origBase is the base cost loaded from the definition.
	 */
	private double lesserValue, origBase;
	
	public Linked(Element base) {
		super(base, xmlID);
	}
	
	@Override
	public Linked clone() {
		Linked dup = (Linked) super.clone();
		
		// setSelectedOption runs first because it overwrites linkedToID from the option, possibly
		// with -1, and the next call then restores the exact ID.
		dup.setSelectedOption(getSelectedOption());
		dup.setLinkedToID(linkedToID);
		
		return dup;
	}
	
	@Override
	public double getBaseCost() {
		GenericObject link = getValue();
		if (link==null)
			return origBase;
		if (parent==null)
			return origBase;
		// temporarily take this modifier off the parent so the parent's active cost excludes it
		int index=0;
		int tempIndex = -1;
		Linked temp = null;
		for (Modifier modi : parent.getAssignedModifiers()) {
			tempIndex ++;
			// Matches by XMLID, so the first LINKED modifier on the parent is the one taken out
			// and later reinserted at the same index.
			if (modi.getXMLID().equals(getXMLID())) {
				temp = (Linked) modi;
				parent.getAssignedModifiers().remove(tempIndex);
				index=tempIndex;
				break;
			}
		}
		
		// Example: a link with active cost 30 against a parent at 40 gives lesserValue (-0.25 by
		// default), while a link at 40 or more gives origBase.
		double val = lesserValue;
		if (link.getActiveCost()>=parent.getActiveCost())
			val = origBase;
		
		if (temp != null)
			parent.getAssignedModifiers().add(index, temp);
		return val;
	}
	
	/**
	 * Produces text like "alias: input, sub-modifier aliases (linked name; comments; adder
	 * aliases; fraction)". It shows ??? when getValue finds nothing, and the alias when the linked
	 * object's name is blank.
	 */
	@Override
	public String getColumn2Output() {
		String column2 = "";
		String disp = "" + getAlias();
		double value = getTotalValue();
		
		for (Adder adds : getAssignedAdders()) {
			if (column2.length() > 0)
				column2 += "; ";
			column2 += adds.getAlias();
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			if (disp.trim().length() > 0)
				disp += ":  ";
			disp += getInput();
		}
		
		for (Modifier limits : getAssignedModifiers()) {
			disp += ", " + limits.getAlias();
		}
		
		disp += " (";
		
		GenericObject linked = getValue();
		disp += (linked == null) ? "???" : (linked.getName().trim().length() > 0) ? linked.getName() : linked.getAlias();
		disp += "; ";
		
		if (getComments().trim().length() > 0)
			disp += getComments() + "; ";
		if (column2.trim().length() > 0)
			disp += column2 + "; ";
		disp += getFraction(value) + ")";
		
		return disp;
	}
	
	@Override
	public ModifierDialog getDialog(GenericObject parent, boolean isNew) {
		// The field is set first so that getValue and getBaseCost, which read it, see this parent
		// while the dialog is open.
		this.parent = parent;
		ArrayList<Adder> options = getOptionVector(parent);
		setOptions(options);
		ModifierDialog dialog = super.getDialog(parent, isNew);
		dialog.optionsLbl.setText("Linked To:");
		dialog.optionsCB.setEditable(false);
		// index stays 0 when linkedToID matches no option, so the first candidate is preselected.
		// The item-count check covers an empty list.
		int index = 0;
		int count = -1;
		for (Adder options2 : options) {
			count++;
			if (options2.getID() == linkedToID) {
				index = count;
				break;
			}
		}
		if (index >= 0 && index < dialog.optionsCB.getItemCount())
			dialog.optionsCB.setSelectedIndex(index);
		
		return dialog;
	}
	
	/**
	 * Collects link candidates as Adders that carry a display name (the name, else the alias), the
	 * active cost as base cost, the XMLID and the ID. Hero powers are filtered first, then
	 * equipment, and members of a CompoundPower are added one level down with lighter filtering.
	 * Last come siblings under the parent's main power, added only when their ID is not already
	 * listed.
	 */
	private ArrayList<Adder> getOptionVector(GenericObject parent) {
		ArrayList<Adder> output = new ArrayList<Adder>();
		ArrayList<Long> ids = new ArrayList<Long>();
		for (GenericObject check : HeroDesigner.getActiveHero().getPowers()) {
			// Skips the candidate when both it and the parent sit inside a Multipower,
			// ElementalControl or VariablePowerPool.
			if (parent.getParentList() != null && (parent.getParentList() instanceof Multipower 
					|| parent.getParentList() instanceof ElementalControl
					|| parent.getParentList() instanceof VariablePowerPool)
					&& check.getParentList() != null &&
						(check.getParentList() instanceof Multipower 
						|| check.getParentList() instanceof ElementalControl
						|| check.getParentList() instanceof VariablePowerPool))
				continue;
			// When the parent is itself such a framework, anything placed in a list is skipped.
			if ((parent instanceof Multipower 
					|| parent instanceof ElementalControl
					|| parent instanceof VariablePowerPool)
					&& check.getParentList() != null)
				continue;
			// Also excluded are the parent's own list, its main power, List objects and the parent
			// itself.
			if (parent.getParentList() != null) {
				if (parent.getParentList().getID() == check.getID())
					continue;
			}
			if (parent.getMainPower() != null) {
				if (parent.getMainPower().getID() == check.getID())
					continue;
			}
			if (check instanceof List)
				continue;
			if (check.getID() == parent.getID())
				continue;
			// Objects whose LINKED modifier already selects an option carrying this modifier's ID
			// are left out.
			GenericObject link = GenericObject.findObjectByID(check.getAssignedModifiers(), "LINKED");
			if (link != null && link.getSelectedOption() != null
					&& link.getSelectedOption().getID() == getID())
				continue;
			Adder adds = new Adder();
			adds.setDisplay(check.getAlias());
			if (check.getName().trim().length() > 0)
				adds.setDisplay(check.getName());
			adds.setBaseCost(check.getActiveCost());
			adds.setXMLID(check.getXMLID());
			adds.setID(check.getID());
			output.add(adds);
			ids.add(check.getID());
			
			if (check instanceof CompoundPower) {
				for (GenericObject linked : ((CompoundPower) check).getPowers()) {
					if (linked instanceof List)
						continue;
					if (linked.getID() == parent.getID())
						continue;
					GenericObject link2 = GenericObject.findObjectByID(linked.getAssignedModifiers(), "LINKED");
					if (link2 != null && link2.getSelectedOption() != null
							&& link2.getSelectedOption().getID() == getID())
						continue;
					GenericObject linkChild = linked;
					adds = new Adder();
					adds.setDisplay(linkChild.getAlias());
					if (linkChild.getName().trim().length() > 0)
						adds.setDisplay(linkChild.getName());
					adds.setBaseCost(linkChild.getActiveCost());
					adds.setXMLID(linkChild.getXMLID());
					adds.setID(linkChild.getID());
					output.add(adds);
					ids.add(linkChild.getID());
				}
			}
		}
		// Equipment goes through the same filters as powers and is appended after them.
		for (GenericObject check : HeroDesigner.getActiveHero().getEquipment()) {
			if (parent.getParentList() != null && (parent.getParentList() instanceof Multipower 
					|| parent.getParentList() instanceof ElementalControl
					|| parent.getParentList() instanceof VariablePowerPool)
					&& check.getParentList() != null &&
						(check.getParentList() instanceof Multipower 
						|| check.getParentList() instanceof ElementalControl
						|| check.getParentList() instanceof VariablePowerPool))
				continue;
			if ((parent instanceof Multipower 
					|| parent instanceof ElementalControl
					|| parent instanceof VariablePowerPool)
					&& check.getParentList() != null)
				continue;
			if (parent.getParentList() != null) {
				if (parent.getParentList().getID() == check.getID())
					continue;
			}
			if (parent.getMainPower() != null) {
				if (parent.getMainPower().getID() == check.getID())
					continue;
			}
			if (check instanceof List)
				continue;
			if (check.getID() == parent.getID())
				continue;
			GenericObject link = GenericObject.findObjectByID(check.getAssignedModifiers(), "LINKED");
			if (link != null && link.getSelectedOption() != null
					&& link.getSelectedOption().getID() == getID())
				continue;
			Adder adds = new Adder();
			adds.setDisplay(check.getAlias());
			if (check.getName().trim().length() > 0)
				adds.setDisplay(check.getName());
			adds.setBaseCost(check.getActiveCost());
			adds.setXMLID(check.getXMLID());
			adds.setID(check.getID());
			output.add(adds);
			ids.add(check.getID());
			
			if (check instanceof CompoundPower) {
				for (GenericObject linked : ((CompoundPower) check).getPowers()) {
					if (linked instanceof List)
						continue;
					if (linked.getID() == parent.getID())
						continue;
					GenericObject link2 = GenericObject.findObjectByID(linked.getAssignedModifiers(), "LINKED");
					if (link2 != null && link2.getSelectedOption() != null
							&& link2.getSelectedOption().getID() == getID())
						continue;
					GenericObject linkChild = linked;
					adds = new Adder();
					adds.setDisplay(linkChild.getAlias());
					if (linkChild.getName().trim().length() > 0)
						adds.setDisplay(linkChild.getName());
					adds.setBaseCost(linkChild.getActiveCost());
					adds.setXMLID(linkChild.getXMLID());
					adds.setID(linkChild.getID());
					output.add(adds);
					ids.add(linkChild.getID());
				}
			}
		}
		
		// Only this loop consults ids, so a main-power sibling that was already added above is not
		// listed twice.
		if (parent.getMainPower() != null) {
			for (GenericObject parse : parent.getMainPower().getPowers()) {
				if (parse instanceof List)
					continue;
				if (parse.getID() == parent.getID())
					continue;
				GenericObject link = GenericObject.findObjectByID(parse.getAssignedModifiers(), "LINKED");
				if (link != null && link.getSelectedOption() != null
						&& link.getSelectedOption().getID() == getID())
					continue;
				Adder adds = new Adder();
				adds.setDisplay(parse.getAlias());
				if (parse.getName().trim().length() > 0)
					adds.setDisplay(parse.getName());
				adds.setBaseCost(parse.getActiveCost());
				adds.setXMLID(parse.getXMLID());
				adds.setID(parse.getID());
				if (!ids.contains(parse.getID())) {
					output.add(adds);
					ids.add(parse.getID());
				}
			}
		}
		
		return output;
	}
	
	@Override
	public Element getSaveXML() {
		Element build = super.getSaveXML();
		
		// getValue is called for its side effect: purifyLinkedObject may reset linkedToID to -1
		// before the ID is written.
		getValue();
		build.setAttribute("LINKED_ID", "" + linkedToID);
		
		return build;
	}
	
	/**
	 * Sums the base cost from getBaseCost, the adders and the levels, multiplies by one plus the
	 * positive sub-modifiers and divides by one plus the absolute negative ones. Example: base
	 * -0.25 with sub-modifiers +0.5 and -0.25 gives -0.25 × 1.5 / 1.25 = -0.3, which is then
	 * clamped to the minimum or maximum when one is set.
	 */
	@Override
	public double getTotalValue() {
		double value = getBaseCost();
		for (Adder adds : getAssignedAdders())
			value += adds.getDoubleTotal();
		if (getLevelValue() > 0)
			value += (getLevels() / getLevelValue()) * getLevelCost();
		double modiTotal = 0.0;
		for (Modifier modi : getAssignedModifiers()) {
			if (modi.getTotalValue() > 0.0)
				modiTotal += modi.getTotalValue();
		}
		value = value * (1.0 + modiTotal);
		modiTotal = 0.0;
		for (Modifier modi : assignedModifiers) {
			if (modi.getTotalValue() < 0.0)
				modiTotal += Math.abs(modi.getTotalValue());
		}
		value = value / (1.0 + modiTotal);
		if (value < getMinimumCost() && isMinSet())
			return getMinimumCost();
		else if (value > getMaxCost() && isMaxSet())
			return getMaxCost();
		return value;
	}
	
	/**
	 * Searches hero powers, then equipment, one level into compound powers, then the parent's main
	 * power siblings.
	 * Returns null with no active hero, a negative ID, or no match.
	 */
	public GenericObject getValue() {
		if (HeroDesigner.getActiveHero() == null)
			return null;
		
		// Purifying first drops a link that points at the progenitor's own list or main power, so
		// such an ID never resolves.
		purifyLinkedObject();
		if (linkedToID < 0)
			return null;
		ArrayList<GenericObject> searched = new ArrayList<GenericObject>(HeroDesigner.getActiveHero().getPowers());
		searched.addAll(HeroDesigner.getActiveHero().getEquipment());
		for (GenericObject check : searched) {
			if (check.getID() == linkedToID)
				return check;
			if (check instanceof CompoundPower) {
				for (GenericObject linked : ((CompoundPower) check).getPowers()) {
					if (linked.getID() == linkedToID)
						return linked;
				}
			}
		}
		// Main-power siblings are searched only while the parent field is set.
		if (parent != null && (parent.getMainPower() != null)) {
			for (GenericObject check : parent.getMainPower().getPowers()) {
				if (check.getID() == linkedToID)
					return check;
			}
		}
		
		return null;
	}
	
	@Override
	public String included(GenericObject parent) {
		String error = super.included(parent);
		if (error.trim().length() > 0)
			return error;
		if (forceAllow())
			return error;
		// Accepted only on powers that have at least one candidate from getOptionVector. A power
		// with no other ability to link to gets the final message.
		if (!(parent.isPower() || parent instanceof Power))
			return getDisplay() + " can only be applied to Powers.";
		if (getOptionVector(parent).size() > 0)
			return "";
		return "There are no other abilities on the character that can be Linked to.";
	}
	
	@Override
	protected void init(Element base) {
		super.init(base);
		
		// Defaults are set after super.init so that baseCost is already loaded. origBase keeps
		// that definition value even after setSelectedOption changes the base cost, and a
		// malformed LESSERVALUE leaves -0.25.
		lesserValue = -0.25;
		origBase = baseCost;
		
		String valueStr = XMLUtility.getValue(base, "LESSERVALUE");
		if (valueStr != null && valueStr.trim().length() > 0) {
			try {
				lesserValue = Double.parseDouble(valueStr);
			} catch (NumberFormatException nfe) {}
		}
	}
	
	@Override
	public boolean isLimitation() {
		return true;
	}
	
	/**
	 * Clears the link when it names the progenitor's parent list or main power, which would tie
	 * the power to its own container.
	 */
	private void purifyLinkedObject() {
		boolean purify = false;
		if (getProgenitor() != null) {
			if (getProgenitor().getParentList() != null) {
				if (getProgenitor().getParentList().getID() == linkedToID) {
					purify = true;
				}
			}
			if (getProgenitor().getMainPower() != null) {
				if (getProgenitor().getMainPower().getID() == linkedToID) {
					purify = true;
				}
			}
		}
		
		if (purify)
			linkedToID = -1;
	}
	
	@Override
	public void restoreFromSave(Element base) {
		super.restoreFromSave(base);
		
		// A missing or blank LINKED_ID means no link; an unparsable one leaves linkedToID as it
		// was.
		String value = XMLUtility.getValue(base, "LINKED_ID");
		if (value != null && value.trim().length() > 0) {
			try {
				linkedToID = Long.parseLong(value);
			} catch (NumberFormatException nfe) {}
		} else
			linkedToID = -1;
	}
	
	public void setLinkedToID(long id) {
		linkedToID = id;
	}
	
	@Override
	public void setSelectedOption(Adder selection) {
		// Only positive option IDs count as a link. Example: a candidate with base cost 50 on a
		// parent of active cost 40 sets origBase, while a cost of 40 or less sets lesserValue. The
		// parent field must be set whenever the selection is non-null.
		if (selection != null && selection.getID() > 0) {
			linkedToID = selection.getID();
		} else
			linkedToID = -1;
		
		super.setSelectedOption(selection);
		
		if (selection == null)
			return;
		if (selection.getBaseCost() > parent.getActiveCost())
			setBaseCost(origBase);
		else
			setBaseCost(lesserValue);
	}
}
