/*
 * Adapts PowerDialog for Armor. It hides the single inherited level field and its labels and adds
 * separate PD and ED level fields. Each field writes its value straight to the Armor and then
 * calls updateValues.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.powers.Armor;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ArmorDialog extends PowerDialog {
    private static final long serialVersionUID = -4381753712193330264L;
    private JLabel pdLbl;
    LevelTF pdLevelTF;
    private JLabel edLbl;
    LevelTF edLevelTF;

    public ArmorDialog(Armor power, boolean isNew, boolean isPower) {
        super(power, isNew, isPower);
        // Assigned before init, because initWidgets reads the PD and ED levels from power.
        this.power = power;
        init();
    }

    protected JPanel getTopPanel() {
        JPanel panel = super.getTopPanel();
        GridBagConstraints c2 = new GridBagConstraints();

        c2.gridx = 0;
        c2.gridy = 10;
        c2.weightx = 0.0;
        c2.weighty = 0.0;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.fill = GridBagConstraints.NONE;
        c2.anchor = GridBagConstraints.EAST;
        c2.insets = new Insets(2, 5, 5, 2);

        // Rows 70 and 71 hold PD and then ED. The field column is filled ED first, then gridy
        // steps back so PD sits on row 70 beside its label.
        c2.gridy = 70;
        panel.add(pdLbl, c2);
        c2.gridy++;
        panel.add(edLbl, c2);

        c2.gridx = 1;
        c2.anchor = GridBagConstraints.WEST;
        panel.add(edLevelTF, c2);
        c2.gridy--;
        panel.add(pdLevelTF, c2);

        return panel;
    }

    protected void initListeners() {
        super.initListeners();
        pdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                ((Armor) power).setPdLevels(pdLevelTF.getCurrent());
                // Each level change is pushed to the Armor before updateValues runs, so the
                // refreshed values include it.
                updateValues();
            }
        });
        edLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                ((Armor) power).setEdLevels(edLevelTF.getCurrent());
                updateValues();
            }
        });
    }

    protected void initWidgets() {
        super.initWidgets();
        // The inherited level field and the damage and levels labels are hidden in favour of the
        // PD and ED fields created below.
        levelTF.setVisible(false);
        damageLbl.setVisible(false);
        levelsLbl.setVisible(false);
        pdLbl = new JLabel("PD:");
        edLbl = new JLabel("ED:");
        pdLevelTF = new LevelTF(((Armor) power).getPdLevels(), 999, 0);
        edLevelTF = new LevelTF(((Armor) power).getEdLevels(), 999, 0);
    }
}
