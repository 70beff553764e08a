/*
 * Edits a UsableOnOthers modifier with the ModifierDialog form, hiding the display label and field
 * after the inherited widgets are created.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.UsableOnOthers;

public class UOODialog
	extends ModifierDialog
{

	private static final long	serialVersionUID	= -1018111160368743696L;

	public UOODialog( UsableOnOthers uoo, boolean isNew, GenericObject parent )
	{
		super(uoo, isNew, parent);
	}

	@Override
	protected void initWidgets()
	{
		super.initWidgets();
		displayLbl.setVisible(false);
		displayTF.setVisible(false);
	}

}
