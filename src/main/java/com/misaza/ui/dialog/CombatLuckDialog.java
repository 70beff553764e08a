/*
 * Edits a combat luck talent: it hides the points widgets, shows a PD/ED roll computed from the
 * levels, and offers a three-way totaling choice. initWidgets builds the roll label and combo box,
 * selects the combo entry that matches the talent's two flags, and calls updateValues to fill in
 * the roll text. getTopPanel places these widgets, and the listener from initListeners writes each
 * combo choice back into the talent as a pair of flags.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.talents.CombatLuck;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CombatLuckDialog extends GenericDialog {
    private static final long serialVersionUID = 6342766456695234664L;
    /**
     * The same object as the one passed to the superclass, kept under its concrete type so the
     * combat luck accessors can be called.
     */
    protected CombatLuck skill;
    protected JComboBox affectsCombo;
    protected JLabel affectsLbl;
    private JLabel rollLbl;

    /**
     * @param gm
     * @param isNew
     * @param isPower
     */
    public CombatLuckDialog(CombatLuck gm, boolean isNew, boolean isPower) {
        super(gm, isNew, isPower);
        // Assigned before init() because the overrides below dereference skill.
        this.skill = gm;
        init();

        // Both widgets come from the superclass and are null-checked before being hidden.
        if (pointsLbl != null) {
            pointsLbl.setVisible(false);
        }
        if (pointsTF != null) {
            pointsTF.setVisible(false);
        }
    }

    /**
     * Gets the top panel, with the roll label and the totaling options added.
     * 
     * @return top panel
     */
    protected JPanel getTopPanel() {
        JPanel topPanel = super.getTopPanel();
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 50;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        gc.insets = new Insets(5, 5, 5, 5);

        // levels row
        gc.gridx = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 0.0;
        gc.gridy = 70;

        gc.gridx = 2;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1.0;
        // The roll label goes in column 2 of row 70 with horizontal weight 1.0, so that column
        // receives any spare width.
        topPanel.add(rollLbl, gc);

        // add affect primary combo box
        gc.gridy = 80;
        gc.gridx = 1;
        gc.weightx = 1.0;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        gc.weighty = 0.0;
        gc.weightx = 0.0;
        gc.gridx = 0;
        // Row 75 puts the totaling options below the roll row: the label is in column 0 and the
        // combo spans columns 1 and 2.
        gc.gridy = 75;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.gridwidth = 1;
        topPanel.add(affectsLbl, gc);
        gc.gridx = 1;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        topPanel.add(affectsCombo, gc);

        gc.gridx = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;

        return topPanel;
    }

    /** {@inheritDoc} */
    protected void initListeners() {
        super.initListeners();

        affectsCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // Index 0, Add to Secondary Value, clears affectPrimary and sets affectTotal;
                // index 1 clears both; any other index, meaning 2, sets both.
                if (affectsCombo.getSelectedIndex() == 0) {
                    skill.setAffectPrimary(false);
                    skill.setAffectTotal(true);
                } else if (affectsCombo.getSelectedIndex() == 1) {
                    skill.setAffectPrimary(false);
                    skill.setAffectTotal(false);
                } else {
                    skill.setAffectPrimary(true);
                    skill.setAffectTotal(true);
                }
            }
        });
    }

    /** {@inheritDoc} */
    protected void initWidgets() {
        super.initWidgets();
        // Created before the updateValues call at the end of this method, which writes into it.
        rollLbl = new JLabel("Roll:");

        levelTF.setEnabled(true);
        levelsLbl.setEnabled(true);
        affectsLbl = new JLabel("Totaling Options:");
        ArrayList<String> options = new ArrayList<String>();
        options.add("Add to Secondary Value");
        options.add("Do not add to Totals");
        options.add("Add to Primary Value");
        affectsCombo = new JComboBox(options.toArray());

        // Maps the flags back to the combo in the reverse order: affectPrimary alone selects index
        // 2, affectTotal alone selects index 0, and neither selects index 1. A talent with
        // affectPrimary set and affectTotal cleared still shows index 2, and changing the
        // selection then sets both flags.
        if (skill.getAffectPrimary()) {
            affectsCombo.setSelectedIndex(2);
        } else if (skill.getAffectTotal()) {
            affectsCombo.setSelectedIndex(0);
        } else {
            affectsCombo.setSelectedIndex(1);
        }
        updateValues();
    }

    /** {@inheritDoc} */
    public void updateValues() {
        // Multiplies before the integer division so fractions are not lost early: an increase of 1
        // every 2 levels at 3 levels gives 1*3/2 = 1 PD. Both increase-level divisors must be
        // nonzero, or the division throws ArithmeticException.
        int pdLvls = skill.getPdIncrease() * skill.getLevels() / skill.getPdIncreaseLevels();
        int edLvls = skill.getEdIncrease() * skill.getLevels() / skill.getEdIncreaseLevels();
        rollLbl.setText(pdLvls + " PD/" + edLvls + " ED");
        super.updateValues();
    }
}
