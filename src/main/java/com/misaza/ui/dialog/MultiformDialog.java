/*
 * Binds FileAssociationDialog to a Multiform by routing its file-path get, set and clear calls to
 * the power, cast from the inherited power field.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.powers.Multiform;

/**
 * Power dialog for Multiform. Besides the generic controls it can link the power to a character
 * file, whose points then become the power's levels.
 */
public class MultiformDialog extends FileAssociationDialog {
	private static final long serialVersionUID = 4418027726513096329L;

	public MultiformDialog(Multiform multiform, boolean isNew) {
		super(multiform, isNew);
	}

	@Override
	protected String getFilePath() {
		// The cast holds because the constructor accepts only a Multiform.
		return ((Multiform) power).getFilePath();
	}

	@Override
	protected void setFilePath(String path) {
		((Multiform) power).setFilePath(path);
	}

	@Override
	protected void clearFilePath() {
		((Multiform) power).clearFilePath();
	}
}
