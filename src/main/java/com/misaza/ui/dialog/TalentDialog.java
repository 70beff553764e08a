/*
 * Edits a Talent through the shared GenericDialog form, keeping a typed reference set before
 * init() runs.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.talents.Talent;

public class TalentDialog
	extends GenericDialog
{

	private static final long	serialVersionUID	= -4136467318107781092L;

	protected Talent			talent;

	public TalentDialog( Talent c, boolean isNew, boolean isPower )
	{
		super(c, isNew, isPower);
		this.talent = c;

		init();

	}

}
