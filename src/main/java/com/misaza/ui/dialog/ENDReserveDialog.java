/*
 * Edits an Endurance Reserve. The inherited levels field is relabelled to hold the reserve's END,
 * and a second LevelTF edits the levels of the reserve's recovery object. A change in that field
 * is written to the recovery only when it differs from the stored value, and then the dialog
 * refreshes. updateValues in turn writes the recovery's levels back into the field.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.EnduranceReserve;
import com.misaza.objects.powers.EnduranceReserveRecovery;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Power dialog for an Endurance Reserve. The levels field holds the reserve's END, and a second
 * field the levels of its recovery.
 */
public class ENDReserveDialog extends PowerDialog {
	private static final long serialVersionUID = -8166093392937367340L;
	private JLabel recLbl;
	/**
	 * Its range comes from the recovery object itself, not from the reserve.
	 */
	private LevelTF recTF;

	public ENDReserveDialog(EnduranceReserve reserve, boolean isNew, boolean isPower) {
		super(reserve, isNew, isPower);
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();
		// The recovery row comes right under the END row (70).
		c.gridx = 0;
		// Row 71 places the recovery row just under the inherited END row at 70.
		c.gridy = 71;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);
		topPanel.add(recLbl, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		topPanel.add(recTF, c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		recTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				EnduranceReserveRecovery rec = ((EnduranceReserve) power).getRecovery();
				// updateValues writes the level back into the field; that echo changes nothing.
				if (rec.getLevels() == recTF.getCurrent())
					return;
				// Example: with the recovery at 2, typing 3 stores 3 and refreshes. updateValues
				// then sets 3 again, which meets the guard above and stops.
				rec.setLevels(recTF.getCurrent());
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		});
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		EnduranceReserveRecovery rec = ((EnduranceReserve) power).getRecovery();
		// The inherited levels field is reused for the reserve's END, so only its label changes.
		levelsLbl.setText("END:");
		recLbl = new JLabel("REC:");
		recTF = new LevelTF(rec.getLevels(), rec.getMaxLevel(), rec.getMinimumLevel());
	}

	@Override
	public void updateValues() {
		super.updateValues();
		// Keeps the field in step with the recovery after any refresh, including one triggered by
		// the END field.
		recTF.setCurrent(((EnduranceReserve) power).getRecovery().getLevels());
	}
}
