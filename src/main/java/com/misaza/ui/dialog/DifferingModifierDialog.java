/*
 * Builds the Swing editor for a DifferingModifier on top of the PowerDialog machinery, replacing
 * the base layout with its own. getTopPanel fills the inherited equipment sub-panel with carried,
 * weight and price rows, then builds a grid of name, display, options, levels, user-input and
 * end-source rows, and appends the equipment panel only for equipment objects. initWidgets
 * relabels inherited widgets so the levels row reads as real cost and the modifier list as
 * differing modifiers. layoutComponent stacks the adder, multiplier and modifier panels into the
 * extras panel and places the top panel, point labels, the extras scroll area and two button rows
 * inside a scroll pane. getTopPanel is called from layoutComponent, so every inherited widget it
 * places must already exist by then.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.powers.DifferingModifier;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DifferingModifierDialog extends PowerDialog
{
    private static final long serialVersionUID = 1078965204214437288L;

    public DifferingModifierDialog(DifferingModifier modifier, boolean isNew, boolean isPower)
    {
        super(modifier, isNew, isPower);
    }
    /**
     * Returns a fresh panel on each call, but adds its rows into the shared equipmentPanel field
     * before deciding whether to attach that panel at the bottom.
     */
    protected JPanel getTopPanel()
    {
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

        // The EAST anchor set above is overridden at once; the carried checkbox spans all three
        // columns of the equipment grid.
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth=3;
        c.weightx = 0.0;
        equipmentPanel.add(carriedCB, c);
        c.gridy++;

        // Weight row at gridy 11: label in column 0, field in column 1, and a unit label in column
        // 2 whose weightx of 1.0 takes the spare width. The unit reads "kg" when the preferences
        // are metric and "lbs" otherwise.
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth=1;
        equipmentPanel.add(weightLbl, c);

        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        equipmentPanel.add(weightTF, c);

        c.gridx = 2;
        c.weightx = 1.0;
        equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric() ? "kg" : "lbs"), c);


        
        // Price row at gridy 12, with the price field and the rules' cost-unit label in a
        // left-aligned flow panel spanning columns 1 and 2.
        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 0.0;
        equipmentPanel.add(priceLbl, c);

        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        // The rules decide where the unit goes: as a prefix the label comes before the field, as
        // in "$ 100"; otherwise after it, as in "100 $".
        if (HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix())
        {
            c.gridwidth = 2;
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 0, 5, 2);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            panel.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
            panel.add(priceTF);

            equipmentPanel.add(panel, c);
            // Restores the default insets changed just above, so later rows keep the left margin
            // of 5.
            c.insets = new Insets(2, 5, 5, 2);
        }
        else
        {
            c.gridwidth = 2;
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 0, 5, 2);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            panel.add(priceTF);
            panel.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));

            equipmentPanel.add(panel, c);
            c.insets = new Insets(2, 5, 5, 2);
        }
        equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));


        // Resets the constraints for the main grid. The gridy values 10, 20, 25, 30, 40, 91 and 99
        // are sparse; GridBagLayout orders rows by index and gives rows with no components zero
        // height, so the gaps add no space.
        c.gridx = 0;
        c.gridy = 10;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 5, 5, 2);

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(nameLbl, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        panel.add(nameTF, c);

        c.gridy = 20;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        panel.add(displayLbl, c);
        

        // The options label and, further down, the options combo share this test, so an object
        // with no options shows neither.
        c.gridy = 25;
        if (object.getOptions().size() > 0)
            panel.add(optionsLbl, c);

        c.gridy = 30;
        panel.add(levelsLbl, c);

        c.gridy = 32;

        // Back to row 20 to fill column 1 with the editors for the labels placed in column 0,
        // spanning two columns and stretching horizontally.
        c.gridy = 20;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.gridwidth = 2;
        panel.add(displayTF, c);

        c.gridy = 25;
        if (object.getOptions().size() > 0)
            panel.add(optionsCB, c);

        c.gridy = 30;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panel.add(levelTF, c);

        c.gridy = 31;

        // The input label and example combo appear only for objects that take user input, in row
        // 40 between the levels and end-source rows.
        if (object.isUserInput())
        {
            c.gridy = 40;
            c.gridx = 0;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            panel.add(inputLbl, c);

            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.gridwidth = 2;
            panel.add(exampleCombo, c);
        }

        // Clears the stretch and width settings left by the branch above, so the end-source row is
        // laid out the same whether or not it ran.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.weightx = 0.0;
        
        c.gridy = 91;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        panel.add(endSourceLbl, c);
        
        c.gridx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        panel.add(endSourceCombo, c);
        
        // Last row, spanning every column; the equipment panel is attached only when the object is
        // equipment.
        c.gridy = 99;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        if (object.isEquipment()) 
            panel.add(equipmentPanel, c);

        return panel;
    }
    protected void initListeners()
    {
        super.initListeners();
    }
    /**
     * The base widgets are built first and then relabelled, so the levels row reads as the power's
     * real cost and the modifier panel and button refer to differing modifiers.
     */
    protected void initWidgets()
    {
        super.initWidgets();
        levelsLbl.setText("Real Cost of Power:");
        privateModifierPanel.setBorder(BorderFactory.createTitledBorder("Modifiers"));
        modifierPanel.setBorder(BorderFactory.createTitledBorder("Differing Modifiers"));
        addModifierBtn.setText("Differing Modifiers...");
    }
    /**
     * Builds the whole content pane; it calls getTopPanel, so the widgets that method places must
     * already have been created.
     */
    protected void layoutComponent()
    {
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

        c.weighty = 0.0;
        extrasPanel.add(adderPanel, c);
        
        c.gridy++;
        extrasPanel.add(privateAdderPanel, c);

        c.gridy++;
        extrasPanel.add(customAdderPanel, c);

        c.gridy++;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        extrasPanel.add(multiplierPanel, c);

        c.gridy++;
        extrasPanel.add(modifierPanel, c);

        c.gridy++;
        extrasPanel.add(privateModifierPanel, c);

        // The white filler takes all spare vertical space with weighty 1.0, so the panels above
        // stay packed at the top of the extras area, and it matches the extras panel's white
        // background.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        JPanel filler = new JPanel();
        filler.setOpaque(true);
        filler.setBackground(Color.white);
        extrasPanel.add(filler, c);
        extrasPanel.setOpaque(true);
        extrasPanel.setBackground(Color.white);

        // gridwidth is still REMAINDER here, so the top panel spans the full width of the outer
        // grid.
        c.gridy = 0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 5, 5);
        JPanel temp = new JPanel(new GridBagLayout());
        temp.add(getTopPanel(), c);


        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        // Points row: active points in column 0, the display checkbox centered across columns 1
        // and 2, real cost at the right in column 3.
        c.gridwidth = 1;
        c.gridy++;
        temp.add(activePointsLbl, c);

        c.gridx=1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.CENTER;
        JPanel tmp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        tmp.add(displayActivePointsCB);
        temp.add(tmp, c);

        c.gridx=3;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        temp.add(realCostLbl, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;

        // The extras scroll area is the only outer row with weighty, so it absorbs every change in
        // dialog height.
        c.gridy++;
        c.gridx = 0;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        temp.add(extrasScroll, c);

        c.gridy++;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        JPanel temp2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        temp2.add(customAdderBtn);
        temp2.add(privateAdderBtn);

        temp2.add(addModifierBtn);
        temp.add(temp2, c);

        // gridy is raised twice, leaving an empty row index that GridBagLayout collapses to zero
        // height.
        c.gridy++;
        c.anchor = GridBagConstraints.SOUTH;
        c.gridy++;

        temp2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        temp2.add(notesBtn);
        temp2.add(multiplierBtn);
        temp2.add(okBtn);
        temp2.add(deleteBtn);
        temp2.add(cancelBtn);
        temp2.add(defineBtn);
        temp.add(temp2, c);
        // Wrapping the whole layout in a scroll pane keeps every control reachable when the dialog
        // is smaller than its preferred size.
        JScrollPane sPane = new JScrollPane(temp);
        setContentPane(sPane);
    }
    public void updateValues()
    {
        super.updateValues();

    }
}
