package com.misaza.ui.dialog;

import com.misaza.objects.talents.Talent;

public class TalentDialog
	extends GenericDialog
{

	private static final long	serialVersionUID	= -4136467318107781092L;

	protected Talent			talent;

	public TalentDialog( Talent c, boolean editable, boolean dontAskForPlacard )
	{
		super(c, editable, dontAskForPlacard);
		// Kept typed as a Talent for subclasses and set before init().
		this.talent = c;

		init();

	}

}
