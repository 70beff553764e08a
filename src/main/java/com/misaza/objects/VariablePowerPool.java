/*
 * Models a Variable Power Pool as a List whose slots cost nothing and whose own cost is the pool
 * points plus a control cost. getTotalCost adds half the levels to the inherited total, and
 * getRealCostPreList adds the full levels outside the modifier calculation, so modifiers touch
 * only the control. objectAllowed keeps lists and other pools out and records the reason in error
 * for getRejectionMessage. The quantity is saved as an attribute and read back on restore.
 */
package com.misaza.objects;

import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.VPPDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

/**
 * An extension of List, used for placing powers in a Variable Power Pool. The levels are the pool
 * points, bought at 1 point each; the control cost is half the pool, and the modifiers apply to
 * it. The slots are paid from the pool, so they cost nothing themselves.
 */
public class VariablePowerPool extends List {
	/**
	 * Last rejection reason set by objectAllowed; it stays set after a later accepted object, and
	 * is null until the first rejection.
	 */
	private String error;

	public VariablePowerPool(Element saved) {
		super(saved);
	}

	/** Create a new Variable Power Pool with the given name */
	public VariablePowerPool(String name) {
		super(name);
	}

	/**
	 * Returns the dialog used to edit a Variable Power Pool.
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new VPPDialog(this, isNew, true);
	}

	/** A slot is paid from the pool */
	@Override
	public double getRealCostForChild(GenericObject pow) {
		return 0;
	}

	/**
	 * Returns the pool points plus the real cost of the control.
	 */
	@Override
	public double getRealCostPreList() {
		// The levels bypass the inherited modified cost, so 40 pool points always add exactly 40.
		return getLevels() + super.getRealCostPreList();
	}

	/**
	 * Returns the warning message for a power that was rejected.
	 */
	@Override
	public String getRejectionMessage() {
		// This default is used until some check has recorded an error.
		if (error == null) {
			return "You cannot add a List into a Variable Power Pool.  New list will be placed outside of the Variable Power Pool.";
		}
		return error;
	}

	/**
	 * Returns a saved XML entry for the Variable Power Pool.
	 * @return The untruncated XML entry
	 */
	@Override
	public Element getSaveXML() {
		Element element = getGeneralSaveXML();
		// Named VPP rather than LIST, so the saved entry is not mistaken for a plain list.
		element.setName("VPP");
		// restoreFromSave reads this attribute back.
		element.setAttribute("QUANTITY", getQuantity() + "");
		return element;
	}

	/**
	 * Returns the control cost before modifiers: half the pool, plus any adders.
	 */
	@Override
	public double getTotalCost() {
		// Integer division rounds a half point down, in the character's favour.
		return super.getTotalCost() + getLevels() / 2;
	}

	/**
	 * Lists and pools cannot go into a Variable Power Pool.
	 */
	@Override
	public boolean objectAllowed(GenericObject pow, boolean notify) {
		// Tested before List, because a pool is also a List and would otherwise get the list
		// message.
		if (pow instanceof VariablePowerPool) {
			error = "You cannot add a VPP into a Variable Power Pool.  The Variable Power Pool will be placed outside of the Variable Power Pool.";
			return false;
		} else if (pow instanceof List) {
			// The notify flag is not read here; only the message is stored.
			error = "You cannot add a List into a Variable Power Pool.  New list will be placed outside of the Variable Power Pool.";
			return false;
		}
		return true;
	}

	/**
	 * Restores an object from a Hero Designer Save File.
	 * @param saved The XML used to rebuild the object
	 */
	@Override
	public void restoreFromSave(Element saved) {
		// The inherited restore has already moved the private adders and modifiers out of the
		// common lists.
		super.restoreFromSave(saved);
		// Quantity falls back to 1 when the attribute is missing, blank or not an integer.
		String quantityData = XMLUtility.getValue(saved, "QUANTITY");
		if (quantityData != null && quantityData.trim().length() > 0) {
			try {
				// Integer.parseInt does not trim, so " 3" passes the blank check above but fails
				// here and gives 1.
				quantity = Integer.parseInt(quantityData);
			} catch (Exception e) {
				quantity = 1;
			}
		} else {
			quantity = 1;
		}
	}
}
