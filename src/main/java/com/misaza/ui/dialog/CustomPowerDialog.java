/*
 * Edits a CustomPower through the PowerDialog machinery. initWidgets builds one combo for each
 * label array and selects the entry whose code matches the value the power stores. getTopPanel
 * lays out the cost, range, duration, target and defense rows as label/control pairs from grid row
 * 70 down, with the flag rows below them. initListeners makes every control write its value into
 * the power and then call changed. changed stamps GenericObject.lastEdit and runs updateValues,
 * which offers the custom END column only while the power spends no END.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CustomPower;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Power dialog for a CustomPower. The levels field holds the power's cost, and further controls set
 * its range, duration, target, defense, damage and END flags and an optional custom text for the
 * END column. Every control writes straight into the power.
 */
public class CustomPowerDialog extends PowerDialog {
	private static final long serialVersionUID = 6622184935021866421L;

	// Each combo shows the labels; the codes at the same index are what the power stores.
	private static final String[] RANGE_CODES = { "SELF", "NO", "YES", "LOS" };
	/**
	 * Parallel to RANGE_CODES, so the index alone maps a label to a code: index 3, "Line of
	 * Sight", stores "LOS".
	 */
	private static final String[] RANGE_LABELS = { "Self", "No Range", "Standard Range", "Line of Sight" };
	private static final String[] DURATION_CODES = { "INSTANT", "CONSTANT", "PERSISTENT", "INHERENT" };
	private static final String[] DURATION_LABELS = { "Instant", "Constant", "Persistent", "Inherent" };
	/**
	 * Six entries. Selecting combo index 2 stores "DCV", and a stored value that is not in the
	 * list shows "N/A".
	 */
	private static final String[] TARGET_CODES = { "N/A", "SELFONLY", "DCV", "ECV", "DMCV", "HEX" };
	private static final String[] TARGET_LABELS = { "N/A", "Self Only", "DCV", "ECV", "DMCV", "Hex" };
	private static final String[] DEFENSE_CODES = { "NONE", "NORMAL", "MENTAL", "POWER", "SPECIAL" };
	private static final String[] DEFENSE_LABELS = { "None", "Normal", "Mental", "Power", "Special" };

	private JLabel rangeLbl, durationLbl, targetLbl, defenseLbl;
	/**
	 * Raw JComboBoxes. Only their selected index is read, never the item, so the label text can
	 * change without affecting what is stored.
	 */
	private JComboBox rangeCombo, durationCombo, targetCombo, defenseCombo;
	private JCheckBox doesDamageCB, doesBODYCB, doesKnockbackCB, killingCB, usesENDCB;
	/**
	 * Switches the power between its normal END column and the text held in column3TF.
	 */
	private JCheckBox customColumn3CB;
	private JTextField column3TF;

	public CustomPowerDialog(CustomPower power, boolean isNew, boolean isPower) {
		super(power, isNew, isPower);
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
		// A fresh constraints object, so every field not set below keeps its GridBagConstraints
		// default rather than a value from the parent.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 70;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);
		// The cost row is added whatever the template's level cost, since it holds the base cost.
		// Adding a component again only moves it.
		topPanel.add(levelsLbl, c);
		// One row for each combo, rows 71 to 74, all under the cost row.
		c.gridy = 71;
		topPanel.add(rangeLbl, c);
		c.gridy = 72;
		topPanel.add(durationLbl, c);
		c.gridy = 73;
		topPanel.add(targetLbl, c);
		c.gridy = 74;
		topPanel.add(defenseLbl, c);

		// A second pass fills column 1 with each control on the same row as its label.
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 70;
		topPanel.add(levelTF, c);
		c.gridy = 71;
		topPanel.add(rangeCombo, c);
		c.gridy = 72;
		topPanel.add(durationCombo, c);
		c.gridy = 73;
		topPanel.add(targetCombo, c);
		c.gridy = 74;
		topPanel.add(defenseCombo, c);

		// The flags and the END column text take two columns, in rows of their own so the dialog
		// keeps its width. The row panels bring their own left gap, as the price row does.
		c.gridwidth = 2;
		// The left inset is 0 because the row panels supply the gap themselves.
		c.insets = new Insets(2, 0, 5, 2);
		// Rows 75 to 77 follow the defense row at 74.
		c.gridy = 75;
		topPanel.add(getRowPanel(doesDamageCB, doesBODYCB, doesKnockbackCB), c);
		c.gridy = 76;
		// A null third component leaves this row with only two check boxes.
		topPanel.add(getRowPanel(killingCB, usesENDCB, null), c);
		c.gridy = 77;
		topPanel.add(getRowPanel(customColumn3CB, column3TF, null), c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// A final local, so the anonymous listeners below can reach the cast power directly.
		final CustomPower power = (CustomPower) this.power;

		// Only the selection event of a combo acts, not the deselection of the previous entry.
		rangeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// For example, moving from Self to Line of Sight fires DESELECTED for Self and
				// then SELECTED for Line of Sight; only the second stores "LOS".
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				// Safe only while each label array has the same length and order as its code
				// array.
				power.setRange(RANGE_CODES[rangeCombo.getSelectedIndex()]);
				changed();
			}
		});
		durationCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				power.setDuration(DURATION_CODES[durationCombo.getSelectedIndex()]);
				changed();
			}
		});
		targetCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				power.setTarget(TARGET_CODES[targetCombo.getSelectedIndex()]);
				changed();
			}
		});
		defenseCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				power.setDefense(DEFENSE_CODES[defenseCombo.getSelectedIndex()]);
				changed();
			}
		});

		// Action events come from user clicks. The setSelected calls in updateValues do not fire
		// them, so a refresh never writes back into the power.
		doesDamageCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power.setDoesDamage(doesDamageCB.isSelected());
				changed();
			}
		});
		doesBODYCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power.setDoesBODY(doesBODYCB.isSelected());
				changed();
			}
		});
		doesKnockbackCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power.setDoesKnockback(doesKnockbackCB.isSelected());
				changed();
			}
		});
		killingCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power.setKilling(killingCB.isSelected());
				changed();
			}
		});
		usesENDCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power.usesEnd(usesENDCB.isSelected());
				changed();
			}
		});

		customColumn3CB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				power.setUseCustomColumn3(customColumn3CB.isSelected());
				// The text is stored too, so the column shows what the field shows.
				power.setColumn3Output(column3TF.getText());
				changed();
			}
		});
		// Typing only stores the text and stamps the edit time. It does not call updateValues, so
		// the dialog is not refreshed on every keystroke.
		column3TF.getDocument().addDocumentListener(new DocumentListener() {
			// All three document events handle text the same way, so any edit keeps the power's
			// text equal to the field.
			public void changedUpdate(DocumentEvent e) {
				power.setColumn3Output(column3TF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			public void insertUpdate(DocumentEvent e) {
				power.setColumn3Output(column3TF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			public void removeUpdate(DocumentEvent e) {
				power.setColumn3Output(column3TF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		// The cast local shadows the inherited field for the rest of the method.
		CustomPower power = (CustomPower) this.power;

		// The parent's level field is used as the power's cost, so only its label changes.
		levelsLbl.setText("Cost:");

		rangeLbl = new JLabel("Range:");
		rangeCombo = new JComboBox(RANGE_LABELS);
		// indexOf matches regardless of case, so a stored "los" selects index 3. A null or unknown
		// value selects index 0.
		rangeCombo.setSelectedIndex(indexOf(RANGE_CODES, power.getRange()));
		durationLbl = new JLabel("Duration:");
		durationCombo = new JComboBox(DURATION_LABELS);
		durationCombo.setSelectedIndex(indexOf(DURATION_CODES, power.getDuration()));
		targetLbl = new JLabel("Target:");
		targetCombo = new JComboBox(TARGET_LABELS);
		targetCombo.setSelectedIndex(indexOf(TARGET_CODES, power.getTarget()));
		defenseLbl = new JLabel("Defense:");
		defenseCombo = new JComboBox(DEFENSE_LABELS);
		defenseCombo.setSelectedIndex(indexOf(DEFENSE_CODES, power.getDefense()));

		doesDamageCB = new JCheckBox("Does Damage", power.doesDamage());
		doesBODYCB = new JCheckBox("Does BODY", power.doesBODY());
		doesKnockbackCB = new JCheckBox("Does Knockback", power.doesKnockback());
		killingCB = new JCheckBox("Killing", power.isKilling());
		usesENDCB = new JCheckBox("Uses END", power.usesEND());

		customColumn3CB = new JCheckBox("Custom END Column:", power.useCustomColumn3());
		// The field starts empty when the custom text is off, even if the power holds text.
		// Checking the box then stores that empty text (see the listener above).
		column3TF = new JTextField(power.useCustomColumn3() ? power.getColumn3Output() : "", 10);
	}

	@Override
	public void updateValues() {
		super.updateValues();
		// A power that spends END shows its END cost, so the custom text is only offered without
		// END use.
		CustomPower power = (CustomPower) this.power;
		// Any nonzero AP per END disables both custom-column controls but leaves their stored
		// values in place.
		boolean allowed = power.getAPPerEnd() == 0;
		customColumn3CB.setEnabled(allowed);
		// Mirrors the power's flag. setSelected fires no action event, so this does not re-enter
		// the listener.
		customColumn3CB.setSelected(power.useCustomColumn3());
		// The field is enabled by the END rule alone, not by the state of the check box.
		column3TF.setEnabled(allowed);
	}

	/**
	 * Returns a borderless left-aligned panel holding the given components; a null one is left out.
	 */
	private static JPanel getRowPanel(JComponent first, JComponent second, JComponent third) {
		// FlowLayout also places its 5-pixel horizontal gap before the first component, and this
		// gives the row its left offset.
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// The first and second components must not be null, since only the third is checked.
		row.add(first);
		row.add(second);
		if (third != null)
			row.add(third);
		return row;
	}

	/**
	 * Stamps the edit time and refreshes the dialog after a control changed the power.
	 */
	private void changed() {
		// lastEdit is a static field shared by all objects, so every dialog writes to the same
		// timestamp.
		GenericObject.lastEdit = System.currentTimeMillis();
		updateValues();
	}

	/**
	 * Returns the index of a stored code among the codes of a combo, or 0 when it is not there.
	 */
	private static int indexOf(String[] codes, String value) {
		// Returns the first match. With codes {"SELF","NO","YES","LOS"} and the value "Yes", the
		// loop stops at i = 2.
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}
}
