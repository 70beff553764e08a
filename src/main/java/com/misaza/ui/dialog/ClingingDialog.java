/*
 * Extends the power dialog for a clinging power with a damage readout. initWidgets builds a label
 * from the power's damage display and renames the levels label, getTopPanel places that label in
 * the top panel, and updateValues refreshes its text after the inherited update.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.powers.Clinging;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClingingDialog extends PowerDialog {
    private static final long serialVersionUID = 377771976929582322L;
    protected JLabel damageLbl;

    /**
     * @param gm
     * @param isNew
     * @param isPower
     */
    public ClingingDialog(Clinging gm, boolean isNew, boolean isPower) {
        super(gm, isNew, isPower);
    }

    /**
     * Gets the top panel, with the damage label added when levels have a cost
     * and a value.
     * 
     * @return top panel
     */
    protected JPanel getTopPanel() {
        JPanel topPanel = super.getTopPanel();
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 10;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        // Only the insets and zero weights set here carry through; the cell assigned below
        // replaces this starting position.
        gc.insets = new Insets(2, 5, 5, 2);

        // damage widgets
        gc.gridx = 2;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.NONE;
        gc.gridy = 70;
        // The label is added only when both level cost and level value are positive; otherwise it
        // is still created and updated but never appears in this panel.
        if (power.getLevelCost() > 0 && power.getLevelValue() > 0) {
            // Relies on initWidgets having already created damageLbl.
            topPanel.add(damageLbl, gc);
        }

        return topPanel;
    }

    /** {@inheritDoc} */
    protected void initListeners() {
        super.initListeners();
    }

    /** {@inheritDoc} */
    protected void initWidgets() {
        super.initWidgets();
        // Created after the inherited widgets so that power is available, and before getTopPanel
        // or updateValues need it.
        damageLbl = new JLabel(power.getDamageDisplay());
        levelsLbl.setText("STR Levels:");
    }

    /** {@inheritDoc} */
    public void updateValues() {
        super.updateValues();
        // Runs after the inherited update so the damage text is read from the power's state once
        // that update has finished.
        damageLbl.setText(power.getDamageDisplay());
    }

}
