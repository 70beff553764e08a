/*
 * Builds the editor window for a skill enhancer list on top of ListDialog. The constructor sets
 * the title and calls init(), then relabels the name field. initWidgets creates the roll-base
 * label and combo only when the active hero's rules use skill multipliers, and initListeners and
 * getTopPanel test the same rule before touching them, so those three checks must stay in step.
 * The combo writes its choice back to the Enhancer, and the name field's listener keeps OK enabled
 * only while the trimmed name is non-empty.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.List;
import com.misaza.objects.enhancers.Enhancer;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor dialog for skill enhancer lists.
 */
public class EnhancerDialog extends ListDialog {
    private static final long serialVersionUID = -1006747877148119505L;

    private JLabel rollTypeLbl;
    private JComboBox rollTypeCombo;

    /**
     * isNew chooses the title: a fixed caption for a new list, the list's alias otherwise. A new
     * list starts with OK disabled, and it stays off until the name field's document listener sees
     * non-blank text.
     */
    public EnhancerDialog(List list, boolean isNew) {
        super(list, isNew);

        if (isNew) {
            setTitle("New Skill Enhancer");
        } else {
            setTitle(list.getAlias());
        }

        init();
        displayLbl.setText("List Name:");

        if (isNew)
            okBtn.setEnabled(false);
    }

    /**
     * Returns a panel with the name row, an optional roll-base row and, only when the edited
     * object is equipment, the equipment panel. Before that it fills equipmentPanel with the
     * carried checkbox, a weight row whose unit follows the metric preference, and a price row.
     */
    protected JPanel getTopPanel() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 10;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 5, 5, 2);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 3;
        c.weightx = 0.0;
        equipmentPanel.add(carriedCB, c);
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        equipmentPanel.add(weightLbl, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        equipmentPanel.add(weightTF, c);
        c.gridx = 2;
        c.weightx = 1.0;
        equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric()?"kg":"lbs"), c);
        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 0.0;
        equipmentPanel.add(priceLbl, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        // The rules decide where the currency units label goes. With a prefix it comes before
        // priceTF, otherwise after it; both branches use the same constraints and only swap that
        // order. The left inset is dropped to 0 for the row and then set back to (2, 5, 5, 2).
        if ( HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix() ) {
            c.gridwidth = 2;
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 0, 5, 2);
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            p.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
            p.add(priceTF);
            equipmentPanel.add(p, c);
            c.insets = new Insets(2, 5, 5, 2);
        }
        else {
            c.gridwidth = 2;
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 0, 5, 2);
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            p.add(priceTF);
            p.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
            equipmentPanel.add(p, c);
            c.insets = new Insets(2, 5, 5, 2);
        }

        equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));

        // A fresh constraints object starts labelPanel's grid. The gridy values 20, 21 and 99 only
        // set the row order, because GridBagLayout sorts rows by index and gives rows with no
        // components zero height.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 20;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 5, 5, 2);

        final JPanel labelPanel = new JPanel(new GridBagLayout());
        labelPanel.add(displayLbl, c);
        c.gridy = 20;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.gridwidth = 2;
        labelPanel.add(displayTF, c);
        
        // rollTypeLbl and rollTypeCombo exist only when initWidgets saw this same rule, so this
        // guard keeps the layout from adding components that were never created.
        if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers()) {
	        c.gridy++;
	        c.gridx = 0;
	        c.weightx = 0.0;
	        c.gridwidth = 1;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.EAST;
	        labelPanel.add(rollTypeLbl, c);
	        c.gridx = 1;
	        c.weightx = 1.0;
	        c.gridwidth = 2;
	        c.anchor = GridBagConstraints.WEST;
	        labelPanel.add(rollTypeCombo, c);
        }

        // Row 99 places the equipment panel below the name and roll-base rows (row 21 at most),
        // and REMAINDER lets it span every column.
        c.gridy = 99;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;

        if ( object.isEquipment() ) {
            labelPanel.add(equipmentPanel, c);
        }

        return labelPanel;
    }

    /**
     * Runs the parent's listeners first, then adds the name check. All three document callbacks
     * run the same test, so typing "  " trims to length 0 and leaves OK disabled.
     */
    protected void initListeners() {
        super.initListeners();
        displayTF.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                okBtn.setEnabled(displayTF.getText().trim().length() > 0);
            }
            public void insertUpdate(DocumentEvent e) {
                okBtn.setEnabled(displayTF.getText().trim().length() > 0);
            }
            public void removeUpdate(DocumentEvent e) {
                okBtn.setEnabled(displayTF.getText().trim().length() > 0);
            }
        });
        if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers()) {
	        // Index 1 is "INT-based" in the list built by initWidgets, so picking "General (11-)"
	        // at index 0 stores false. The cast assumes the edited object is an Enhancer.
	        rollTypeCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					((Enhancer)object).setIntBased(rollTypeCombo.getSelectedIndex() == 1);
				}
	        });
        }
    }
    /**
     * Renames the modifier button and, under skill multiplier rules, builds the roll-base combo.
     * Its item order must match the index test in initListeners.
     */
    protected void initWidgets() {
        super.initWidgets();
        addModifierBtn.setText("Add Common Modifier...");
        if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers()) {
	        rollTypeLbl = new JLabel("Roll Base:");
	        Vector<String> labels = new Vector<String>();
	        labels.add("General (11-)");
	        labels.add("INT-based");
	        rollTypeCombo = new JComboBox(labels);
	        // Shows the current setting: an INT-based enhancer selects index 1, and any other
	        // keeps JComboBox's default first item.
	        if (((Enhancer)object).getIntBased()) {
	        	rollTypeCombo.setSelectedIndex(1);
	        }
        }
    }

    /**
     * Fills extrasPanel as a single column of adder, private adder, custom adder and modifier
     * panels. Only the modifier panel gets vertical weight, so it takes the extra height.
     */
    protected void layoutComponent() {
        layoutExtrasPanel();

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);

        extrasPanel.add(adderPanel, c);
        c.gridy++;
        extrasPanel.add(privateAdderPanel, c);
        c.gridy++;
        extrasPanel.add(customAdderPanel, c);
        c.gridy++;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        extrasPanel.add(modifierPanel, c);

        // The constraints are reused for mainPanel: row 0 holds the top panel, filling both ways
        // with 5-pixel insets.
        c.gridy = 0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 5, 5);

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.add(getTopPanel(), c);

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        c.gridy++;
        c.gridx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 2;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;

        c.anchor = GridBagConstraints.WEST;

        // The extras scroll pane gets weight 1 in both directions, so it alone absorbs resizing of
        // the dialog.
        c.gridy++;
        c.gridx = 0;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(extrasScroll, c);

        c.gridy++;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;

        // This local adderPanel holds the add buttons and hides the field of the same name, which
        // was placed in extrasPanel above.
        JPanel adderPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        adderPanel.add(customAdderBtn);
        adderPanel.add(privateAdderBtn);
        adderPanel.add(addModifierBtn);
        mainPanel.add(adderPanel, c);

        c.gridy++;
        c.anchor = GridBagConstraints.SOUTH;

        c.gridy++;
        // The dialog's action buttons share one centred row at the bottom.
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottomPanel.add(notesBtn);
        bottomPanel.add(multiplierBtn);
        bottomPanel.add(okBtn);
        bottomPanel.add(deleteBtn);
        bottomPanel.add(cancelBtn);
        bottomPanel.add(defineBtn);
        mainPanel.add(bottomPanel, c);

        setContentPane(mainPanel);
    }

}
