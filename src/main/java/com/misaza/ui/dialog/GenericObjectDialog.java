/*
 * Edits a plain GenericObject with the GenericDialog behaviour as is, and calls init() once
 * construction is done.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;

public class GenericObjectDialog extends GenericDialog{
	private static final long serialVersionUID = 1667997974482222300L;

	public GenericObjectDialog(GenericObject o, boolean isNew, boolean isPower) {
		super(o, isNew, isPower);
		init();
	}
}
