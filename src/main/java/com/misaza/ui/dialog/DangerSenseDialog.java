/*
 * Extends the talent dialog for Danger Sense. A roll label sits beside the levels field and is
 * refreshed on every update. On each update the selected Area and Sensitivity options are joined
 * into one key, and the extras panel is laid out again only when that key differs from the last
 * one seen. The very first update only records the key.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.talents.DangerSense;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Talent dialog for Danger Sense. It shows the roll beside the levels field, and lays the adders
 * out again when the Area or Sensitivity option changes, since those decide whether the
 * Intuitional adder is offered.
 */
public class DangerSenseDialog extends TalentDialog {
	private static final long serialVersionUID = 5195962340581757140L;
	/**
	 * Created in initWidgets from the talent's roll, so it exists before getTopPanel places it.
	 */
	private JLabel rollLbl;
	/** The Area and Sensitivity options the adders were last laid out for; null until the first update. */
	private String laidOutOptions;

	public DangerSenseDialog(DangerSense talent, boolean isNew, boolean isPower) {
		super(talent, isNew, isPower);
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
		topPanel.add(rollLbl, c);
		return topPanel;
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		rollLbl = new JLabel(talent.getRoll());
	}

	@Override
	public void updateValues() {
		super.updateValues();
		rollLbl.setText(talent.getRoll());

		// The adder panels report a change through updateValues only, so a changed Area or
		// Sensitivity option is detected here.
		String options = getOptionXMLID("AREA") + ";" + getOptionXMLID("SENSITIVITY");
		// For example, if Area changes while Sensitivity stays, the key differs and
		// layoutExtrasPanel runs once; the next update finds an equal key and skips it.
		if (laidOutOptions != null && !laidOutOptions.equals(options)) {
			laidOutOptions = options;
			layoutExtrasPanel();
		} else {
			laidOutOptions = options;
		}
	}

	/**
	 * Returns the XMLID of the selected option of the assigned adder with the given XMLID, or an
	 * empty string when that adder or its option is missing.
	 */
	private String getOptionXMLID(String adderID) {
		// Looks the adder up among the talent's assigned adders only, so an adder that is
		// available but not assigned counts as missing.
		Adder adder = GenericObject.findObjectByID(talent.getAssignedAdders(), adderID);
		if (adder == null || adder.getSelectedOption() == null)
			return "";
		return adder.getSelectedOption().getXMLID();
	}
}
