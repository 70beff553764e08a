/*
 * Edit dialog for a RequiresSkillRoll modifier that adds up to two roll selectors to
 * ModifierDialog. initWidgets builds both editable combos from three fixed entries followed by the
 * active template's characteristics. The constructor then selects the entries matching the
 * modifier's stored types and shows its stored aliases. initListeners writes combo choices and
 * typed aliases back into the modifier, reruns updateValues, and shows or hides the roll rows as
 * the option switches between two rolls, one roll or none.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.modifiers.RequiresSkillRoll;
import com.misaza.util.Constants;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RequiresSkillRollDialog extends ModifierDialog {
	private static final long serialVersionUID = -7026641888304808733L;

	/**
	 * Label and combo for the first roll; the second pair is shown only while the TWOROLLS option
	 * is selected.
	 */
	JLabel rollLbl;
	JLabel rollLbl2;
	JComboBox rollCombo;
	JComboBox rollCombo2;

	public RequiresSkillRollDialog(RequiresSkillRoll r, boolean isNew, GenericObject parent) {
		super(r, isNew, parent);
		r.setSelectedOption(r.getSelectedOption());

		// Only an existing modifier has stored rolls to restore; a new one keeps the first entry,
		// Skill, selected in both combos.
		if (!isNew) {
			// Characteristics come from the same template list that filled the combos in
			// initWidgets, so position i in that list is combo index 3 + i.
			ArrayList characteristics = HeroDesigner.getActiveTemplate().getCharacteristics();
			RequiresSkillRoll rsr = (RequiresSkillRoll)modifier;
			String alias = r.getRollAlias();
			String alias2 = r.getRoll2Alias();

			// roll types: 0 skill, 1 background skill, 2 characteristic, 3 PER;
			// combo entries: 0 Skill, 1 Background Skill, 2 PER, then the characteristics
			if (rsr.getType() == 1)
				rollCombo.setSelectedIndex(1);
			else if (rsr.getType() == 0)
				rollCombo.setSelectedIndex(0);
			else if (rsr.getType() == 3)
				rollCombo.setSelectedIndex(2);
			else if (rsr.getType() == 2) {
				// Example: if the stored characteristic matches the third template characteristic
				// (i = 2), index 5 is selected. The loop does not stop at a match, so with
				// duplicate types the last one wins; with no match the selection is left as it
				// was.
				for (int i=0; i < characteristics.size(); i++) {
					Characteristic tmpChar = (Characteristic)characteristics.get(i);
					if (tmpChar.getType() == rsr.getCharacteristic()) {
						rollCombo.setSelectedIndex(3+i);
					}
				}
			}
			else rollCombo.setSelectedIndex(0);
			((JTextField)rollCombo.getEditor().getEditorComponent()).setText(alias);
			
			// Same mapping for the second roll, using getType2 and getCharacteristic2.
			if (rsr.getType2() == 1)
				rollCombo2.setSelectedIndex(1);
			else if (rsr.getType2() == 0)
				rollCombo2.setSelectedIndex(0);
			else if (rsr.getType2() == 3)
				rollCombo2.setSelectedIndex(2);
			else if (rsr.getType2() == 2) {
				for (int i=0; i < characteristics.size(); i++) {
					Characteristic tmpChar = (Characteristic)characteristics.get(i);
					if (tmpChar.getType() == rsr.getCharacteristic2()) {
						rollCombo2.setSelectedIndex(3+i);
					}
				}
			}
			else rollCombo2.setSelectedIndex(0);
			((JTextField)rollCombo2.getEditor().getEditorComponent()).setText(alias2);
		}
		
		// Runs updateValues once after the stored selections and aliases are restored.
		updateValues();
	}

	/**
	 * Adds the two roll rows at gridy 47 and 48 to the panel from ModifierDialog, with labels in
	 * column 0 and combos stretching in column 1. GridBagLayout orders them among the inherited
	 * rows by gridy value.
	 */
	protected JPanel getTopPanel() {
		JPanel retval = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 47;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5, 5, 5, 5);
		retval.add(rollLbl, c);
		c.gridy = 48;
		retval.add(rollLbl2, c);
		c.gridx = 1;
		c.gridy = 47;
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		retval.add(rollCombo, c);
		c.gridy = 48;
		retval.add(rollCombo2, c);

		return retval;
	}

	protected void initListeners() {
		super.initListeners();

		rollCombo.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent arg0) {
					// Inverse of the constructor's mapping: a Characteristic item sets type 2 plus
					// the numeric code looked up from its XMLID, and indices 0, 1 and 2 set types
					// 0, 1 and 3. Text typed into the editable box that matches no entry gives
					// index -1, so the type stays as it was while updateValues still runs.
					if (rollCombo.getSelectedItem() instanceof com.misaza.objects.characteristics.Characteristic) {
						Characteristic c = (Characteristic)rollCombo.getSelectedItem();
						((RequiresSkillRoll)modifier).setType(2);
						((RequiresSkillRoll)modifier).setCharacteristic(Constants.getCharacteristicInteger(c.getXMLID()));
					}
					else if (rollCombo.getSelectedIndex() == 0) {
						((RequiresSkillRoll)modifier).setType(0);
					}
					else if (rollCombo.getSelectedIndex() == 1) {
						((RequiresSkillRoll)modifier).setType(1);
					}
					else if (rollCombo.getSelectedIndex() == 2) {
						((RequiresSkillRoll)modifier).setType(3);
					}

					updateValues();
				}
			}
		);
		
		rollCombo2.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent arg0) {
					// Same mapping for the second roll, written through setType2 and
					// setCharacteristic2.
					if (rollCombo2.getSelectedItem() instanceof com.misaza.objects.characteristics.Characteristic) {
						Characteristic c = (Characteristic)rollCombo2.getSelectedItem();
						((RequiresSkillRoll)modifier).setType2(2);
						((RequiresSkillRoll)modifier).setCharacteristic2(Constants.getCharacteristicInteger(c.getXMLID()));
					}
					else if (rollCombo2.getSelectedIndex() == 0) {
						((RequiresSkillRoll)modifier).setType2(0);
					}
					else if (rollCombo2.getSelectedIndex() == 1) {
						((RequiresSkillRoll)modifier).setType2(1);
					}
					else if (rollCombo2.getSelectedIndex() == 2) {
						((RequiresSkillRoll)modifier).setType2(3);
					}

					updateValues();
				}
			}
		);

		((JTextField)rollCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(
			new DocumentListener() {
				public void changedUpdate(DocumentEvent arg0) {
					String alias = ((JTextField)rollCombo.getEditor().getEditorComponent()).getText();
					// Aliases are stored only when the trimmed text has at least two characters:
					// typing "A" changes nothing, while "Ab" stores "Ab". Clearing the box or
					// cutting it to one character keeps the previous alias in the modifier. The
					// untrimmed text, spaces included, is what gets stored.
					if (alias.trim().length() > 1) {
						((RequiresSkillRoll)modifier).setRollAlias(alias);
						updateValues();
					}
				}
				public void insertUpdate(DocumentEvent arg0) {
					String alias = ((JTextField)rollCombo.getEditor().getEditorComponent()).getText();
					if (alias.trim().length() > 1) {
						((RequiresSkillRoll)modifier).setRollAlias(alias);
						updateValues();
					}
				}
				public void removeUpdate(DocumentEvent arg0) {
					String alias = ((JTextField)rollCombo.getEditor().getEditorComponent()).getText();
					if (alias.trim().length() > 1) {
						((RequiresSkillRoll)modifier).setRollAlias(alias);
						updateValues();
					}
				}
			}
		);
		
		((JTextField)rollCombo2.getEditor().getEditorComponent()).getDocument().addDocumentListener(
			new DocumentListener() {
				// Same two-character rule for the second alias, stored through setRoll2Alias.
				public void changedUpdate(DocumentEvent arg0) {
					String alias = ((JTextField)rollCombo2.getEditor().getEditorComponent()).getText();
					if (alias.trim().length() > 1) {
						((RequiresSkillRoll)modifier).setRoll2Alias(alias);
						updateValues();
					}
				}
				public void insertUpdate(DocumentEvent arg0) {
					String alias = ((JTextField)rollCombo2.getEditor().getEditorComponent()).getText();
					if (alias.trim().length() > 1) {
						((RequiresSkillRoll)modifier).setRoll2Alias(alias);
						updateValues();
					}
				}
				public void removeUpdate(DocumentEvent arg0) {
					String alias = ((JTextField)rollCombo2.getEditor().getEditorComponent()).getText();
					if (alias.trim().length() > 1) {
						((RequiresSkillRoll)modifier).setRoll2Alias(alias);
						updateValues();
					}
				}
			}
		);
		
		// Roll rows follow the selected option: TWOROLLS shows both, BASICRSR shows only the
		// first, and any other Adder hides both. Every Adder selection also flags the modifier to
		// refresh its adders on update; non-Adder items are ignored.
		optionsCB.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent arg) {
						if (optionsCB.getSelectedItem() instanceof Adder) {
							Adder adder = (Adder)optionsCB.getSelectedItem();
							if (adder.getXMLID().equals("TWOROLLS")) {
								rollLbl2.setVisible(true);
								rollCombo2.setVisible(true);
								rollLbl.setVisible(true);
								rollCombo.setVisible(true);
							}
							else if (adder.getXMLID().equals("BASICRSR")) {
								rollLbl2.setVisible(false);
								rollCombo2.setVisible(false);
								rollLbl.setVisible(true);
								rollCombo.setVisible(true);
							}
							else {
								rollLbl2.setVisible(false);
								rollCombo2.setVisible(false);
								rollLbl.setVisible(false);
								rollCombo.setVisible(false);
							}
							((RequiresSkillRoll)modifier).setRefreshAddersOnUpdate(true);
						}
					}
				}
			);
		
	}

	protected void initWidgets() {
		super.initWidgets();
		rollLbl = new JLabel("Roll:");
		rollLbl2 = new JLabel("2nd Roll:");

		optionsLbl.setText("Type:");
		
		// The fixed entries come first so that indices 0-2 mean Skill, Background Skill and PER,
		// matching the constructor and the item listeners.
		ArrayList list = new ArrayList();
		list.add("Skill");
		list.add("Background Skill");
		list.add("PER");
		ArrayList characteristics = HeroDesigner.getActiveTemplate().getCharacteristics();
		for (int i=0; i < characteristics.size(); i++) {
			list.add(characteristics.get(i));
		}
		// Each combo gets its own array built from the same list, so both offer the same items but
		// keep separate selections.
		rollCombo = new JComboBox(list.toArray());
		rollCombo.setEditable(true);
		rollCombo2 = new JComboBox(list.toArray());
		rollCombo2.setEditable(true);
		// Calls getXMLID on the selected option, so the modifier must already have one when
		// widgets are built. Only the second roll's visibility is set here; the first roll row
		// stays visible until the option listener changes it.
		if (((RequiresSkillRoll)modifier).getSelectedOption().getXMLID().equals("TWOROLLS")) {
			rollLbl2.setVisible(true);
			rollCombo2.setVisible(true);
		}
		else {
			rollLbl2.setVisible(false);
			rollCombo2.setVisible(false);
		}
	}

	public void updateValues() {
		super.updateValues();
	}
}
