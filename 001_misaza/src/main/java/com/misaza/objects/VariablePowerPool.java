package com.misaza.objects;

import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.VPPDialog;

import org.jdom.Element;

/**
 * An extension of List, used for placing powers in a Variable Power Pool.
 */
public class VariablePowerPool extends List {
	public VariablePowerPool(Element saved) {
		super(saved);
	}

	@Override
	public GenericDialog getDialog(boolean createNew, boolean isSlotAdjustment) {
		return new VPPDialog(this, createNew, true);
	}
}
