/*
 * Edit dialog for a Perk: it stores the perk in its own typed field before calling init(), and
 * otherwise defers widgets, listeners and updates to GenericDialog.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.perks.Perk;

public class PerkDialog extends GenericDialog {
	private static final long serialVersionUID = 3852302334178372207L;
	
	protected Perk perk;

	public PerkDialog(Perk p, boolean isNew, boolean isPower) {
		super(p, isNew, isPower);
		perk = p;
		init();
	}

	protected void initListeners() {
		super.initListeners();
	}

	public void updateValues() {
		super.updateValues();
	}

	protected void initWidgets() {
		super.initWidgets();
	}
}
