package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Duplication;
import com.misaza.ui.widgets.LevelTF;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Power dialog for Duplication. It hides the generic levels field and uses the points of the
 * duplicate form and the number of duplicates instead. The points can be taken from a linked
 * character file, chosen with the chooser SummonDialog offers.
 */
public class DuplicationDialog extends PowerDialog {
	private static final long serialVersionUID = -7490563310458632853L;
	private JLabel formPointsLbl, numberLbl;
	LevelTF formPointsTF, numberTF;
	JButton fileAssociationBtn;
	private JLabel fileAssociationLbl;

	public DuplicationDialog(Duplication duplication, boolean isNew) {
		super(duplication, isNew, true);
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
		// The association label sits in the field column at row 29; points and number take the
		// rows after the hidden levels row (70).
		c.gridx = 0;
		c.gridy = 71;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);
		topPanel.add(formPointsLbl, c);
		c.gridy = 72;
		topPanel.add(numberLbl, c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 29;
		topPanel.add(fileAssociationLbl, c);
		c.gridy = 71;
		topPanel.add(formPointsTF, c);
		c.gridy = 72;
		topPanel.add(numberTF, c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		fileAssociationBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Duplication duplication = (Duplication) power;
				// The button toggles: with a path set, a click removes the association.
				if (duplication.getFilePath() != null && duplication.getFilePath().trim().length() > 0) {
					duplication.clearFilePath();
					fileAssociationBtn.setText("Associate File...");
				} else {
					File f = SummonDialog.chooseCharacterFile(DuplicationDialog.this);
					if (f == null) {
						return;
					}
					// The path is kept only when the file could be read; its points then replace
					// the ones in the field.
					duplication.setFilePath(f.getAbsolutePath());
					if (duplication.getFilePath() != null) {
						fileAssociationBtn.setText("Remove File Association");
					}
					formPointsTF.setCurrent(duplication.getPoints());
				}
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		});
		formPointsTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				((Duplication) power).setPoints(formPointsTF.getCurrent());
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		});
		numberTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				((Duplication) power).setMultiples(numberTF.getCurrent());
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		});
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		Duplication duplication = (Duplication) power;
		// The cost comes from the points and the number, not from levels, so the levels row and
		// its (empty) damage label are hidden.
		levelsLbl.setVisible(false);
		levelTF.setVisible(false);
		damageLbl.setVisible(false);
		formPointsLbl = new JLabel("Points:");
		numberLbl = new JLabel("Number of Duplicates:");
		formPointsTF = new LevelTF(duplication.getPoints(), 9999, 0);
		numberTF = new LevelTF(duplication.getMultiples(), 9999, 1);

		fileAssociationBtn = new JButton("Associate File...");
		if (duplication.getFilePath() != null && duplication.getFilePath().trim().length() > 0) {
			fileAssociationBtn.setText("Remove File Association");
		}
		fileAssociationLbl = new JLabel("");
	}

	@Override
	public void updateValues() {
		super.updateValues();
		Duplication duplication = (Duplication) power;
		if (duplication.getFilePath() != null) {
			fileAssociationLbl.setVisible(true);
			// Only the file name is shown, not the full path.
			fileAssociationLbl.setText("(associated with " + new File(duplication.getFilePath()).getName() + ")");
		} else {
			fileAssociationLbl.setVisible(false);
		}
	}
}
