/*
 * Editor for a Disadvantage: keeps a typed reference, runs init(), then hides the name label and
 * field so the name cannot be edited.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.disads.Disadvantage;

public class DisadDialog extends GenericDialog
{
    private static final long serialVersionUID = 1860669216069985821L;
    protected Disadvantage disad;
    public DisadDialog(Disadvantage object, boolean isNew)
    {
        super(object, isNew, false);
        this.disad= object;
        init();
        nameLbl.setVisible(false);
        nameTF.setVisible(false);
    }
}
