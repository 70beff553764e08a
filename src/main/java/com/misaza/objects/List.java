/*
 * Groups abilities as a folder whose children keep their own place in the hero's lists. It is also
 * the base that framework subclasses override through hooks such as getRealCostForChild,
 * objectAllowed, getRejectionMessage and the column prefix and suffix methods. Modifiers and
 * adders come in two sets: the assigned ones are common, while privateMods and privateAdders apply
 * only to the list itself. The cost methods briefly swap assignedModifiers for the merged set from
 * getOwnModifiers and put the common set back before returning. Saving writes both sets into one
 * element, and restoreFromSave splits them again by each entry's isPrivate flag.
 */
package com.misaza.objects;

import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ListDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * A folder that groups abilities, and the base of the power frameworks. Its children stay in the
 * hero's flat lists as well; they point here through their parent, and are saved with PARENTID.
 * Common modifiers and adders are the assigned ones; private ones count only toward the list's
 * own cost.
 */
public class List extends GenericObject {
	/**
	 * Children in display order; updateChildPositions numbers them by their index here, and clones
	 * share this same list.
	 */
	protected ArrayList<GenericObject> objects;
	/**
	 * Kept out of assignedModifiers except while the list's own cost is computed, and written
	 * after the common modifiers on save.
	 */
	protected ArrayList<Modifier> privateMods;
	/**
	 * Added to the list's own total in getTotalCost and written after the common adders on save.
	 */
	protected ArrayList<Adder> privateAdders;

	public List(Element saved) {
		super(saved);
	}

	public List(Element data, String name) {
		super(data, name);
	}

	/** Create a new, empty List with the given name as display and alias */
	public List(String name) {
		// GenericObject() leaves the defaults unset; an empty entry gives them, multiplier 1 included.
		init(new Element("LIST"));
		display = name;
		alias = name;
	}

	/**
	 * Appends without calling objectAllowed, so callers check first; the same object can be
	 * appended twice.
	 */
	public void addObject(GenericObject obj) {
		objects.add(obj);
	}

	/**
	 * The copy shares the children, as GenericObject.clone leaves them to the caller, but gets
	 * its own copies of the private adders and modifiers, as it does of the common ones.
	 */
	@Override
	public List clone() {
		List copy = (List) super.clone();
		copy.privateAdders = new ArrayList<Adder>();
		for (Adder adder : privateAdders) {
			copy.privateAdders.add(adder.clone());
		}
		copy.privateMods = new ArrayList<Modifier>();
		for (Modifier mod : privateMods) {
			Modifier modCopy = mod.clone();
			// Each modifier copy is pointed at the new list; the adder copies above get no
			// setParent call here.
			modCopy.setParent(copy);
			copy.privateMods.add(modCopy);
		}
		return copy;
	}

	/**
	 * Returns the list's own cost with its private modifiers counted beside the common ones.
	 */
	@Override
	public double getActiveCost() {
		// The inherited cost reads the assignedModifiers field, so the merged set is put in its
		// place for the call and the common set is restored before returning.
		ArrayList<Modifier> common = assignedModifiers;
		assignedModifiers = getOwnModifiers();
		double cost = super.getActiveCost();
		assignedModifiers = common;
		return cost;
	}

	@Override
	protected void getAdderSaveXML(Element base) {
		// Common and private adders land side by side in one element, and restoreFromSave tells
		// them apart by isPrivate.
		super.getAdderSaveXML(base);
		for (Adder adder : privateAdders) {
			base.addContent(adder.getSaveXML());
		}
	}

	/** Column 1 of a child has no suffix in a plain list */
	public String getColumn1Suffix(GenericObject child) {
		return "";
	}

	/**
	 * Returns the name, alias, adders and modifiers of the list.
	 */
	@Override
	public String getColumn2Output() {
		String output = "";

		if (getName().trim().length() > 0) {
			// With name "Blast" and alias "Multipower" this gives "<i>Blast:</i>  Multipower",
			// then ", " and the adders if any.
			output += "<i>" + getName() + ":</i>  ";
		}
		output += getAlias();

		String adders = getAdderString();
		if (adders.trim().length() > 0) {
			output += ", " + adders;
		}
		// The modifier text is appended with no separator of its own.
		output += getModifierString();
		return output;
	}

	/** A child's column 2 text has no prefix in a plain list */
	public String getColumn2Prefix(GenericObject child) {
		return "";
	}

	/** A child's column 2 text has no suffix in a plain list */
	public String getColumn2Suffix(GenericObject child) {
		return "";
	}

	/**
	 * Returns the dialog used to edit a List.
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new ListDialog(this, isNew);
	}

	@Override
	protected void getModifierSaveXML(Element base) {
		super.getModifierSaveXML(base);
		for (Modifier mod : privateMods) {
			base.addContent(mod.getSaveXML());
		}
	}

	/** The children of the list; callers change it in place */
	public ArrayList<GenericObject> getObjects() {
		// The live list, so changes made through it change the list's children directly.
		return objects;
	}

	private ArrayList<Modifier> getOwnModifiers() {
		// Common modifiers come first, then private ones not already present by equals: common [A,
		// B] and private [B, C] give [A, B, C].
		ArrayList<Modifier> own = new ArrayList<Modifier>(assignedModifiers);
		for (Modifier mod : privateMods) {
			if (!own.contains(mod)) {
				own.add(mod);
			}
		}
		return own;
	}

	public ArrayList<Adder> getPrivateAdders() {
		return privateAdders;
	}

	public ArrayList<Modifier> getPrivateMods() {
		return privateMods;
	}

	/**
	 * Returns the cost of a child: its own cost, which already counts the list's common
	 * limitations and multiplier.
	 */
	public double getRealCostForChild(GenericObject child) {
		// Subclasses return something else here, such as zero for a pool slot.
		return child.getRealCostPreList();
	}

	/**
	 * Returns the list's own cost. A list with nothing of its own to pay for (a plain folder)
	 * costs nothing; otherwise, as any object, with its private modifiers counted.
	 */
	@Override
	public double getRealCostPreList() {
		// The zero test already counts the private modifiers, through the overridden
		// getActiveCost.
		if (getActiveCost() == 0) {
			return 0;
		}
		ArrayList<Modifier> common = assignedModifiers;
		assignedModifiers = getOwnModifiers();
		double cost = super.getRealCostPreList();
		assignedModifiers = common;
		return cost;
	}

	/** A plain list rejects nothing, so it has no message */
	public String getRejectionMessage() {
		return "";
	}

	/**
	 * Returns a saved XML entry for the List.
	 * @return The untruncated XML entry
	 */
	@Override
	public Element getSaveXML() {
		Element element = getGeneralSaveXML();
		element.setName("LIST");
		return element;
	}

	/**
	 * Adds the private adders to the cost of the list itself.
	 */
	@Override
	public double getTotalCost() {
		// A super total of 10 with private adders costing 3 and 2 gives 15.
		double total = super.getTotalCost();
		for (Adder adder : privateAdders) {
			total += adder.getRealCost();
		}
		return total;
	}

	/**
	 * Called during object construction.
	 * @param data The XML used to rebuild the object
	 */
	@Override
	protected void init(Element data) {
		// The three lists are built here, before super.init, so they exist for anything that runs
		// during construction.
		objects = new ArrayList<GenericObject>();
		privateMods = new ArrayList<Modifier>();
		privateAdders = new ArrayList<Adder>();
		super.init(data);
	}

	/** Whether the object may go into the list, telling the user of any warning */
	public boolean objectAllowed(GenericObject obj) {
		return objectAllowed(obj, true);
	}

	/** A plain list takes any object */
	public boolean objectAllowed(GenericObject obj, boolean notify) {
		return true;
	}

	public void remove(GenericObject obj) {
		// Removes the first entry equal to obj; nothing happens if it is absent.
		objects.remove(obj);
	}

	/**
	 * Restores the list from a Hero Designer Save File; the adders and modifiers saved as private
	 * go back to the private lists.
	 * @param saved The XML used to rebuild the object
	 */
	@Override
	public void restoreFromSave(Element saved) {
		super.restoreFromSave(saved);
		// Every saved adder first lands in assignedAdders; removing through the iterator moves the
		// private ones without a ConcurrentModificationException and keeps their order.
		Iterator<Adder> adders = assignedAdders.iterator();
		while (adders.hasNext()) {
			Adder adder = adders.next();
			if (adder.isPrivate()) {
				adders.remove();
				privateAdders.add(adder);
			}
		}
		Iterator<Modifier> mods = assignedModifiers.iterator();
		while (mods.hasNext()) {
			Modifier mod = mods.next();
			if (mod.isPrivate()) {
				mods.remove();
				privateMods.add(mod);
			}
		}
	}

	public void setObjects(ArrayList<GenericObject> objects) {
		// Keeps the given list itself rather than a copy.
		this.objects = objects;
	}

	/**
	 * Numbers the children from the list's position: a list at 4 puts its children at 5, 6, 7.
	 */
	public void updateChildPositions() {
		// Only direct children are renumbered; the children of a nested list are left as they are.
		for (int i = 0; i < objects.size(); i++) {
			objects.get(i).setPosition(getPosition() + i + 1);
		}
	}
}
