package com.misaza.ui.dialog;

import com.misaza.objects.powers.Summon;

/**
 * Power dialog for Summon. Besides the generic controls it can link the power to a character
 * file, whose points then become the power's levels.
 */
public class SummonDialog extends FileAssociationDialog {
	private static final long serialVersionUID = -3905137164580271145L;

	public SummonDialog(Summon summon, boolean isNew) {
		super(summon, isNew);
	}

	@Override
	protected String getFilePath() {
		return ((Summon) power).getFilePath();
	}

	@Override
	protected void setFilePath(String path) {
		((Summon) power).setFilePath(path);
	}

	@Override
	protected void clearFilePath() {
		((Summon) power).clearFilePath();
	}
}
