/*
 * Adds a label with the contact's roll to the generic perk dialog. initWidgets creates the label
 * from the perk, getTopPanel puts it into the grid the parent built, and updateValues rewrites its
 * text on every refresh.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.perks.Contact;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Perk dialog for a Contact. It shows the contact's roll beside the levels field.
 */
public class ContactDialog extends PerkDialog {
	private static final long serialVersionUID = -6017829472013586622L;
	/**
	 * Shows the text of Contact.getRoll(); it is set only in initWidgets and updateValues.
	 */
	private JLabel rollLbl;

	public ContactDialog(Contact contact, boolean isNew, boolean isPower) {
		super(contact, isNew, isPower);
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();
		// The roll sits in column 2 of the levels row.
		c.gridx = 2;
		c.gridy = 70;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 5, 2);
		// Added to the panel returned by the parent, so it shares a grid with the levels field and
		// lines up with it.
		topPanel.add(rollLbl, c);
		return topPanel;
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		// Created here, because init() builds the top panel before the constructor body runs.
		rollLbl = new JLabel(((Contact) perk).getRoll());
	}

	@Override
	public void updateValues() {
		// The parent refreshes first, and then the label reads the roll from the perk again.
		super.updateValues();
		// The roll follows the levels.
		rollLbl.setText(((Contact) perk).getRoll());
	}
}
