/*
 * Edits a martial-arts Maneuver in a dialog built on GenericDialog, adding widgets for phase, OCV,
 * DCV, range, damage type, DCs, effect text, empty-hand or weapon type and an active cost.
 * initWidgets creates these widgets and seeds them from the maneuver, and getTopPanel places them
 * into the panel returned by the base class. initListeners then writes each edit straight back
 * into the same maneuver object, so this class has no separate apply step. Changes to type, damage
 * type and active cost also call updateValues, which toggles the damage-type row and the modifier
 * button. The constructor hides the base dialog's extras area and adder buttons, then packs the
 * window.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.martialarts.Maneuver;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomManeuverDialog extends GenericDialog
{
	private static final long serialVersionUID = -395942732698168110L;
	
    /**
     * Typed reference to the maneuver being edited. The widget setup and every listener
     * dereference it, so edits land on this object as soon as they are made.
     */
    protected Maneuver maneuver;
    
    private JLabel phaseLbl;
    JComboBox phaseCombo;
    private JLabel ocvLbl;
    LevelTF ocvTF;
    private JLabel dcvLbl;
    LevelTF dcvTF;
    private JLabel rangeLbl;
    LevelTF rangeTF;
    private JLabel damageTypeLbl;
    private JComboBox damageTypeCombo;
    private JLabel dcLbl;
    private LevelTF dcTF;
    private JLabel rangeInstructions;
    private JLabel effectLbl;
    private JLabel effectInstructionsLbl;
    JTextField effectTF;
    private JLabel typeLbl;
    JComboBox typeCombo;
    private JLabel effectiveActiveCostLbl;
    /**
     * Its listener stores the new cost and then calls updateValues, so the dialog is refreshed
     * from the changed value.
     */
    private LevelTF effectiveActiveCostTF;
    
    public CustomManeuverDialog(Maneuver maneuver, boolean isNew, boolean isPower)
    {
        super(maneuver, isNew, isPower);
        // Must be assigned before init(), because initWidgets reads this field to seed every
        // widget and the listeners write to it.
        this.maneuver = maneuver;
        init();
        // These are hidden after init(), so the components exist but are not shown. updateValues
        // can make addModifierBtn visible again when allowsOtherModifiers returns true.
        extrasPanel.setVisible(false);
        extrasScroll.setVisible(false);
        customAdderBtn.setVisible(false);
        addModifierBtn.setVisible(false);
        // Sizes the window to the preferred size of what remains visible, so the hidden panels
        // take no room.
        pack();
    }
    
    /**
     * Extends the base panel rather than building a new one. Rows go at gridy 22, 31 and 41 to 48,
     * and GridBagLayout sorts them among whatever rows the base panel already uses. Row numbers
     * with no components take no height, so the gaps only fix the order. Every component added
     * here is created in initWidgets, which must therefore run first.
     */
    @Override
    protected JPanel getTopPanel()
    {
        JPanel tempPanel = super.getTopPanel();
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 22;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        // Each row pairs a label in column 0 anchored EAST with its control in column 1 anchored
        // WEST.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 5, 5, 2);
        tempPanel.add(typeLbl, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        tempPanel.add(typeCombo, gridBagConstraints);
        
        gridBagConstraints.gridx = 0;
        // Active-cost row. The constraints are restated in full, so nothing depends on what the
        // type row left behind.
        gridBagConstraints.gridy = 31;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 5, 5, 2);
        
        tempPanel.add(effectiveActiveCostLbl, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        tempPanel.add(effectiveActiveCostTF, gridBagConstraints);
        
        gridBagConstraints.gridx = 0;
        // Labels for rows 41 to 47 are added in a first pass down column 0, then the controls in a
        // second pass down column 1. Only gridy changes between adds within each pass.
        gridBagConstraints.gridy = 41;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        tempPanel.add(phaseLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 42;
        tempPanel.add(ocvLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 43;
        tempPanel.add(dcvLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 44;
        tempPanel.add(rangeLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 45;
        tempPanel.add(damageTypeLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 46;
        tempPanel.add(dcLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 47;
        tempPanel.add(effectLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 41;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        tempPanel.add(phaseCombo, gridBagConstraints);
        
        gridBagConstraints.gridy = 42;
        tempPanel.add(ocvTF, gridBagConstraints);
        
        gridBagConstraints.gridy = 43;
        tempPanel.add(dcvTF, gridBagConstraints);
    
        gridBagConstraints.gridy = 44;
        tempPanel.add(rangeTF, gridBagConstraints);
        
        // The range hint sits in column 2 beside rangeTF. It is the only row where a separate
        // component occupies a third column.
        gridBagConstraints.gridx = 2;
        tempPanel.add(rangeInstructions, gridBagConstraints);
        
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 45;
        // From here on, gridwidth stays 2 for every remaining add, so the damage type, DCs, effect
        // field and effect hint span columns 1 and 2.
        gridBagConstraints.gridwidth = 2;
        tempPanel.add(damageTypeCombo, gridBagConstraints);
        
        gridBagConstraints.gridy = 46;
        tempPanel.add(dcTF, gridBagConstraints);
        
        // Horizontal fill applies to the effect field and to the hint below it, so both stretch
        // across the two columns.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridy = 47;
        tempPanel.add(effectTF, gridBagConstraints);
        
        // Row 48 has no label in column 0, which puts the hint directly under the effect field.
        gridBagConstraints.gridy = 48;
        tempPanel.add(effectInstructionsLbl, gridBagConstraints);
        
        return tempPanel;
    }
    
    /**
     * Each listener copies one widget's value into the maneuver immediately. Only the type,
     * damage-type and active-cost listeners also call updateValues.
     */
    @Override
    protected void initListeners()
    {
        // The widgets used below are dereferenced here, so initWidgets must already have run.
        super.initListeners();
        
        typeCombo.addItemListener(new ItemListener()
        {
            // JComboBox sends an ItemEvent for the deselected item and another for the selected
            // one, and both read the new index, so this runs twice per change. updateValues then
            // shows or hides the damage-type row.
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // index 1 is "Weapon"
                maneuver.setUseWeapon(typeCombo.getSelectedIndex() == 1 ? true : false);
                updateValues();
            }
        });
        
        damageTypeCombo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // The combo index is stored directly as the damage type, so the order of the list
                // in initWidgets defines the stored codes. For example, choosing Killing Damage
                // stores 3 and choosing Flash stores 5.
                maneuver.setDamageType(damageTypeCombo.getSelectedIndex());
                updateValues();
            }
        });
        
        phaseCombo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Stores the label text itself, such as "1+1", not an index. initWidgets selects
                // the entry by matching this same string when the dialog reopens.
                maneuver.setPhase(phaseCombo.getSelectedItem().toString());
            }
        });
        
        // Reacts only to changes of the property named "Level"; other property changes on the
        // field are ignored.
        effectiveActiveCostTF.addPropertyChangeListener("Level", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                int input = effectiveActiveCostTF.getCurrent();
                maneuver.setManeuverActiveCost(input);
                updateValues();
            }
        });
        
        dcTF.addPropertyChangeListener("Level", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                int input = dcTF.getCurrent();
                // DCs are stored without calling updateValues, unlike the active cost.
                maneuver.setDC(input);
            }
        });
        
        ocvTF.addPropertyChangeListener("Level", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                int input = ocvTF.getCurrent();
                // OCV is stored as a signed string. For example, 3 becomes "+3" and 0 becomes
                // "+0", while -2 stays "-2" because the int conversion already supplies the minus
                // sign.
                String tempStr = "" +input;
                if (input >= 0)
                {
                    tempStr = "+" + tempStr;
                }
                maneuver.setOCV(tempStr);
            }
        });
        
        dcvTF.addPropertyChangeListener("Level", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // Same signed formatting as OCV: 2 becomes "+2" and -1 stays "-1".
                int input = dcvTF.getCurrent();
                String tempStr = "" +input;
                if (input >= 0)
                {
                    tempStr = "+" + tempStr;
                }
                maneuver.setDCV(tempStr);
            }
        });
        
        rangeTF.addPropertyChangeListener("Level", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                int input = rangeTF.getCurrent();
                // Stored as an int. A value of -1 is what the on-screen hint gives for no range,
                // and it is also the lowest value rangeTF is given.
                maneuver.setRanged(input);
            }
        });
        
        // All three document events copy the full text. Typing, deleting and attribute changes
        // therefore each leave the maneuver's effect equal to the field contents, including an
        // empty string when the field is cleared.
        effectTF.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                maneuver.setEffect(effectTF.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                maneuver.setEffect(effectTF.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                maneuver.setEffect(effectTF.getText());
            }
        });
    }

    /**
     * Creates every widget this subclass adds and seeds each one from the maneuver. getTopPanel
     * and initListeners both dereference these fields, so this must run before them.
     */
    @Override
    protected void initWidgets()
    {
        super.initWidgets();
        
        pointsLbl.setText("Cost:");
        
        effectiveActiveCostLbl =  new JLabel("Maneuver Active Cost:");
        // Seeded from the stored active cost, with 999 and 0 as the limits.
        effectiveActiveCostTF = new LevelTF(maneuver.getManeuverActiveCost(), 999, 0);
        
        phaseLbl = new JLabel("Phase:");
        ArrayList<String> phaseList = new ArrayList<String>();
        phaseList.add("1/2");
        phaseList.add("1");
        phaseList.add("1+1");
        phaseList.add("var.");
        phaseCombo = new JComboBox(phaseList.toArray());
        // Selects by equality with the stored phase string. A non-editable JComboBox ignores a
        // value that is not in its list, which leaves the first entry, "1/2", selected.
        phaseCombo.setSelectedItem(maneuver.getPhase());
        
        ocvLbl =  new JLabel("OCV:");
        // OCV and DCV are seeded from their numeric getters and bounded to -10 through 10, but
        // their listeners write back signed strings.
        ocvTF = new LevelTF(maneuver.getOCVValue(), 10, -10);
        
        dcvLbl = new JLabel("DCV:");
        dcvTF = new LevelTF(maneuver.getDCVValue(), 10, -10);
        
        rangeLbl = new JLabel("Range:");
        // Range is bounded to -1 through 10, with -1 reserved for no range as the label placed
        // beside the field says.
        rangeTF = new LevelTF(maneuver.getRanged(), 10, -1);
        rangeInstructions = new JLabel("Use -1 for No Range");
        
        damageTypeLbl = new JLabel("Damage Type:");
        dcLbl = new JLabel("DCs:");
        ArrayList<String> damageTypes = new ArrayList<String>();
        damageTypes.add("None/Non-Damaging");
        damageTypes.add("STR/Exert");
        damageTypes.add("Normal Damage");
        damageTypes.add("Killing Damage");
        damageTypes.add("NND");
        damageTypes.add("Flash");
        // List position is the damage type code: index 0 to 5 passes straight to setDamageType and
        // comes back from getDamageType. Reordering or inserting entries changes what each stored
        // value means.
        damageTypeCombo = new JComboBox(damageTypes.toArray());
        // JComboBox throws IllegalArgumentException here if the stored type is below -1 or above
        // 5.
        damageTypeCombo.setSelectedIndex(maneuver.getDamageType());
        // DCs are bounded to 0 through 4.
        dcTF = new LevelTF(maneuver.getDC(), 4, 0);
        
        effectLbl = new JLabel("Effect:");
        effectTF = new JTextField(maneuver.getEffect());
        effectInstructionsLbl = new JLabel("[DAMAGE] will insert the maneuver's damage total at the specified point");
        
        typeLbl = new JLabel("Type");
        ArrayList<String>actionList = new ArrayList<String>();
        actionList.add("Empty Hand");
        actionList.add("Weapon");
        // Index 0, Empty Hand, stays selected unless the maneuver uses a weapon. Index 1 must
        // remain Weapon, because the type listener maps that index to setUseWeapon(true).
        typeCombo = new JComboBox(actionList.toArray());
        if (maneuver.useWeapon())
        {
            typeCombo.setSelectedIndex(1);
        }
        setNameVisible(false);
    }
    
    /**
     * Runs the base refresh, then syncs visibility. addModifierBtn follows allowsOtherModifiers,
     * which can undo the constructor's hiding. The damage-type label and combo are hidden while
     * the maneuver uses a weapon; the type listener calls this after every change, so the row
     * follows the combo.
     */
    @Override
    public void updateValues()
    {
        super.updateValues();
        
        addModifierBtn.setVisible(maneuver.allowsOtherModifiers());
        if (maneuver.useWeapon())
        {
            damageTypeLbl.setVisible(false);
            damageTypeCombo.setVisible(false);
        }
        else
        {
            damageTypeLbl.setVisible(true);
            damageTypeCombo.setVisible(true);
        }
    }
}
