package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Megascale;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modifier dialog that adds a Scale row for a Megascale modifier.
 */
public class MegascaleDialog extends ModifierDialog
{
	private static final long serialVersionUID = 2099921690145908046L;

	private JLabel scaleLbl;
    private JTextField scaleValueTF;

	public MegascaleDialog(Megascale m, boolean isNew, GenericObject parent)
    {
        super(m, isNew, parent);
    }

    protected JPanel getTopPanel() //Create the top panel of the dialog, overridden to add the Scale TF and Label
    {
        JPanel topPanel;
        GridBagConstraints gbc;

        topPanel = super.getTopPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Row key 71 places the Scale row in order among the rows the superclass panel has already
        // added.
        gbc.gridy = 71;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 5, 5, 5);
        topPanel.add(scaleLbl, gbc);

        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(scaleValueTF, gbc);

        return topPanel;
    }
	protected void initListeners()
	{
		super.initListeners();
		
		// Every edit writes the raw text to the modifier, including empty or partly typed text. No
		// check is made here.
		scaleValueTF.getDocument().addDocumentListener(new DocumentListener()
		{// on update of the TF, update the scale of the Megascale modifier
			public void changedUpdate(DocumentEvent e)
			{
				((Megascale)modifier).setScale(scaleValueTF.getText());
			}

			public void insertUpdate(DocumentEvent e)
			{
				((Megascale)modifier).setScale(scaleValueTF.getText());
			}

			public void removeUpdate(DocumentEvent e)
			{
				((Megascale)modifier).setScale(scaleValueTF.getText());
			}
		});
	}
	
    protected void initWidgets() //Initialize all of the widgets to go in the dialog, overridden to add the Scale Lbl and TF
    {
        super.initWidgets();
        scaleLbl = new JLabel("Scale:");
        // scaleValueTF is created here and used by getTopPanel and initListeners, so this must run
        // before either of them.
        scaleValueTF = new JTextField(((Megascale)modifier).getScale(), 30);
    }

    public void updateValues()
    {
        super.updateValues();
		// setText fires a remove and then an insert, so setScale briefly receives an empty string
		// before the full value.
		scaleValueTF.setText(((Megascale)modifier).getScale());

    }

}
