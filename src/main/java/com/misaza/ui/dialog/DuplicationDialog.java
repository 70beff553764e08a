/*
 * Edits a Duplication through the file-association dialog. The generic levels row is hidden, and
 * two LevelTF fields for the form's points and the number of duplicates take its place. Each field
 * writes into the power on its "Level" property change, stamps the edit time and refreshes. The
 * three file-path hooks pass straight through to the power, and linking a file copies the power's
 * points back into the points field.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Duplication;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Power dialog for Duplication. It hides the generic levels field and uses the points of the
 * duplicate form and the number of duplicates instead. The points can be taken from a linked
 * character file.
 */
public class DuplicationDialog extends FileAssociationDialog {
	private static final long serialVersionUID = -7490563310458632853L;
	private JLabel formPointsLbl, numberLbl;
	/**
	 * Package-private, unlike the labels, so code elsewhere in the package can reach the fields.
	 */
	LevelTF formPointsTF, numberTF;

	public DuplicationDialog(Duplication duplication, boolean isNew) {
		super(duplication, isNew);
	}

	@Override
	protected String getFilePath() {
		return ((Duplication) power).getFilePath();
	}

	@Override
	protected void setFilePath(String path) {
		((Duplication) power).setFilePath(path);
	}

	@Override
	protected void clearFilePath() {
		((Duplication) power).clearFilePath();
	}

	/**
	 * The linked file's points replace the ones in the field.
	 */
	@Override
	protected void fileAssociated() {
		// Called by FileAssociationDialog after setFilePath, when the power has read the file, so
		// this shows the points taken from it.
		formPointsTF.setCurrent(((Duplication) power).getPoints());
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();
		// Points and number take the rows after the hidden levels row (70).
		c.gridx = 0;
		// The row numbers only need to sort after 70 and after the parent's rows; empty rows take
		// no space in a GridBagLayout.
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
		c.gridy = 71;
		topPanel.add(formPointsTF, c);
		c.gridy = 72;
		topPanel.add(numberTF, c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Listens to the field's "Level" property rather than to its text, so the new value
		// arrives already parsed as a number.
		formPointsTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				((Duplication) power).setPoints(formPointsTF.getCurrent());
				GenericObject.lastEdit = System.currentTimeMillis();
				// Refreshing recomputes the dialog's display from the changed power.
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
		// Hidden together with the levels row, so the row leaves no visible trace.
		damageLbl.setVisible(false);
		formPointsLbl = new JLabel("Points:");
		numberLbl = new JLabel("Number of Duplicates:");
		// The constructor arguments are current, maximum and minimum, so the points range over 0
		// to 9999 and the number over 1 to 9999.
		formPointsTF = new LevelTF(duplication.getPoints(), 9999, 0);
		numberTF = new LevelTF(duplication.getMultiples(), 9999, 1);
	}
}
