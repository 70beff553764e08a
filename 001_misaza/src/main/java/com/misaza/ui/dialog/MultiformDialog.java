package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Multiform;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Power dialog for Multiform. Besides the generic controls it can link the power to a character
 * file, whose points then become the power's levels. The file chooser is the one SummonDialog
 * offers.
 */
public class MultiformDialog extends PowerDialog {
	private static final long serialVersionUID = 4418027726513096329L;
	JButton fileAssociationBtn;
	private JLabel fileAssociationLbl;

	public MultiformDialog(Multiform multiform, boolean isNew) {
		super(multiform, isNew, true);
	}

	@Override
	protected JPanel getModsPanel() {
		JPanel modsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		modsPanel.add(fileAssociationBtn);
		modsPanel.add(customAdderBtn);
		modsPanel.add(privateAdderBtn);
		modsPanel.add(addModifierBtn);
		return modsPanel;
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();
		// The association label sits in the field column at row 29, above the points row.
		c.gridx = 1;
		c.gridy = 29;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 5, 2);
		topPanel.add(fileAssociationLbl, c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		fileAssociationBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Multiform multiform = (Multiform) power;
				// The button toggles: with a path set, a click removes the association.
				if (multiform.getFilePath() != null && multiform.getFilePath().trim().length() > 0) {
					multiform.clearFilePath();
					fileAssociationBtn.setText("Associate File...");
				} else {
					File f = SummonDialog.chooseCharacterFile(MultiformDialog.this);
					if (f == null) {
						return;
					}
					// The path is kept only when the file could be read; updateValues then shows
					// the levels taken from it.
					multiform.setFilePath(f.getAbsolutePath());
					if (multiform.getFilePath() != null) {
						fileAssociationBtn.setText("Remove File Association");
					}
				}
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		});
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		Multiform multiform = (Multiform) power;
		fileAssociationBtn = new JButton("Associate File...");
		if (multiform.getFilePath() != null && multiform.getFilePath().trim().length() > 0) {
			fileAssociationBtn.setText("Remove File Association");
		}
		fileAssociationLbl = new JLabel("");
	}

	@Override
	public void updateValues() {
		super.updateValues();
		Multiform multiform = (Multiform) power;
		if (multiform.getFilePath() != null) {
			fileAssociationLbl.setVisible(true);
			// Only the file name is shown, not the full path.
			fileAssociationLbl.setText("(associated with " + new File(multiform.getFilePath()).getName() + ")");
		} else {
			fileAssociationLbl.setVisible(false);
		}
	}
}
