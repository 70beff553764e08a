/*
 * Extends GenericDialog for a Characteristic with two extra controls. A combo chooses how the
 * characteristic feeds the totals, and a checkbox controls adding modifiers to the base value. The
 * combo's three indexes map onto the affectPrimary and affectTotal flags; the flags are read when
 * the widgets are built and written back on each selection change. getTopPanel places both
 * controls on rows 75 and 76 of the inherited panel.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.characteristics.Characteristic;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CharacteristicDialog extends GenericDialog {
    private static final long serialVersionUID = -4934138382056573402L;
    protected Characteristic characteristic;
    protected JComboBox affectsCombo;
    protected JLabel affectsLbl;
    protected JCheckBox addModifiersToBaseCB;

    public CharacteristicDialog(Characteristic characteristic, boolean isNew, boolean isPower) {
        super(characteristic, isNew, isPower);
        // Stored before init so that initWidgets can read the characteristic's current flags.
        this.characteristic = characteristic;
        init();
    }

    protected JPanel getTopPanel() {
        JPanel panel = super.getTopPanel();
        GridBagConstraints c2 = new GridBagConstraints();

        // affectsLbl and affectsCombo
        c2.gridx = 0;
        // The label goes in column 0 of row 75, and the combo sits beside it spanning two columns.
        c2.gridy = 75;
        c2.weightx = 0.0;
        c2.weighty = 0.0;
        panel.add(affectsLbl, c2);

        c2.gridx = 1;
        c2.gridwidth = 2;
        c2.gridheight = 1;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.WEST;
        panel.add(affectsCombo, c2);

        // addModifiersToBaseCB
        c2.gridy = 76;
        c2.gridx = 0;
        // The checkbox spans three columns on row 76 and is centred, with a 10-pixel top inset
        // separating it from the combo.
        c2.gridwidth = 3;
        c2.anchor = GridBagConstraints.CENTER;
        c2.insets = new Insets(10, 2, 2, 5);
        panel.add(addModifiersToBaseCB, c2);

        c2.gridy = 91;
        c2.gridx = 0;
        c2.anchor = GridBagConstraints.EAST;
        c2.fill = GridBagConstraints.NONE;
        c2.gridwidth = 1;

        c2.gridx = 0;
        c2.gridy = 10;
        c2.weightx = 1.0;
        c2.weighty = 1.0;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.EAST;
        c2.insets = new Insets(2, 5, 5, 2);

        c2.gridx = 2;
        c2.gridwidth = 1;
        c2.anchor = GridBagConstraints.WEST;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.gridy = 70;

        return panel;
    }

    protected void initListeners() {
        super.initListeners();
        affectsCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                // Index 0 sets both flags, index 1 sets only affectTotal and index 2 clears both.
                // This mapping must stay the inverse of the one in initWidgets.
                if (affectsCombo.getSelectedIndex() == 0) {
                    characteristic.setAffectPrimary(true);
                    characteristic.setAffectTotal(true);
                } else if (affectsCombo.getSelectedIndex() == 1) {
                    characteristic.setAffectPrimary(false);
                    characteristic.setAffectTotal(true);
                } else {
                    characteristic.setAffectPrimary(false);
                    characteristic.setAffectTotal(false);
                }
            }
        });
        addModifiersToBaseCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Unlike the combo listener, this one calls updateValues after changing the flag.
                characteristic.setAddModifiersToBase(addModifiersToBaseCB.isSelected());
                // just make sure everything is properly adjusted
                updateValues();
            }
        });
    }

    protected void initWidgets() {
        super.initWidgets();
        affectsLbl = new JLabel("Totaling Options:");
        ArrayList<String> list = new ArrayList<String>();
        list.add("Add to Primary Value");
        list.add("Add to Secondary Value");
        list.add("Do not add to Totals");
        affectsCombo = new JComboBox(list.toArray());
        // affectPrimary is checked first regardless of affectTotal. A characteristic with primary
        // set but total clear still shows index 0, which the listener maps back to both flags
        // being true.
        if (characteristic.getAffectPrimary()) {
            affectsCombo.setSelectedIndex(0);
        } else if (characteristic.getAffectTotal()) {
            affectsCombo.setSelectedIndex(1);
        } else {
            affectsCombo.setSelectedIndex(2);
        }

        addModifiersToBaseCB = new JCheckBox("Add Modifiers to Base Characteristic");
        // A new JCheckBox starts unselected, so only a true flag needs applying.
        if (characteristic.addModifiersToBase()) {
            addModifiersToBaseCB.setSelected(true);
        }
    }

    public void updateValues() {
        // Delegates to GenericDialog; the checkbox listener reaches the parent's update through
        // this override.
        super.updateValues();
    }
}
