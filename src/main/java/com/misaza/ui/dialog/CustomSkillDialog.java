/*
 * Edits a CustomSkill in a GenericDialog with its own top panel that adds a roll field under the
 * cost. initWidgets turns the level label into "Cost:" and creates the roll widgets, getTopPanel
 * arranges them with the name, display, options, input and equipment parts, and initListeners
 * pushes roll changes into the skill immediately. The layout and the listener both use rollLbl and
 * rollTF, so initWidgets has to come before either. The skill is reached through the inherited
 * object, cast to Skill when reading the roll and to CustomSkill when writing it.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.skills.CustomSkill;
import com.misaza.objects.skills.Skill;
import com.misaza.ui.widgets.LevelTF;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomSkillDialog extends GenericDialog
{
    private static final long serialVersionUID = -261770084643184369L;

    private JLabel rollLbl;
    /**
     * Holds values from 0 to 99, where 0 stands for no roll. It is created in initWidgets and
     * written back by its listener.
     */
    private LevelTF rollTF;

    public CustomSkillDialog(CustomSkill skill, boolean isNew, boolean isPower)
    {
        super(skill, isNew, isPower);
        init();
    }

    /**
     * Returns a freshly built panel and never calls super.getTopPanel(), so the rows below are the
     * whole top section.
     */
    @Override
    protected JPanel getTopPanel()
    {
        // This single constraints object serves every add; because GridBagLayout stores a copy,
        // changing it later leaves components already added untouched.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 5, 5, 2);
        
        // The carried checkbox occupies row 10 across three columns; each gridy++ then steps down
        // to weight on row 11 and price on row 12.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 0.0;
        equipmentPanel.add(carriedCB, gridBagConstraints);
        gridBagConstraints.gridy++;
        
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 1;
        equipmentPanel.add(weightLbl, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.0;
        equipmentPanel.add(weightTF, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.weightx = 1.0;
        // Shows "kg" or "lbs" according to the metric preference. Giving this third column weightx
        // 1.0 lets it take the spare width.
        equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric()? "kg" : "lbs"), gridBagConstraints);
        gridBagConstraints.gridy++;
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.0;
        equipmentPanel.add(priceLbl, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The rules decide whether the cost units label precedes or follows priceTF. Either way
        // the two share a left-aligned flow panel over columns 1 and 2 with a zero left inset.
        if(HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix())
        {
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 0, 5, 2);
            JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            tempPanel.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
            tempPanel.add(priceTF);
            equipmentPanel.add(tempPanel, gridBagConstraints);
            // Puts the usual insets back so no later component picks up the zero left inset.
            gridBagConstraints.insets = new Insets(2, 5, 5, 2);
        }
        else
        {
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 0, 5, 2);
            JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            tempPanel.add(priceTF);
            tempPanel.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
            equipmentPanel.add(tempPanel, gridBagConstraints);
            gridBagConstraints.insets = new Insets(2, 5, 5, 2);
        }
        equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));
        
        
        // The main grid reuses row numbers from 10 upward, independent of the equipment panel's
        // rows.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 5, 5, 2);
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        topPanel.add(nameLbl, gridBagConstraints);
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = 2;
        topPanel.add(nameTF, gridBagConstraints);
        
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridwidth = 1;
        // fill 0 is the same as GridBagConstraints.NONE.
        gridBagConstraints.fill = 0;
        gridBagConstraints.gridx = 0;
        topPanel.add(displayLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 25;
        // Row 25 gets the options label and combo only when options exist; an empty row adds no
        // height.
        if (object.getOptions().size() > 0)
        {
            topPanel.add(optionsLbl, gridBagConstraints);
        }
        
        gridBagConstraints.gridy = 30;
        // This is the level label renamed "Cost:", with the roll label one row below on row 31.
        topPanel.add(levelsLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 31;
        topPanel.add(rollLbl, gridBagConstraints);
        
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridwidth = 2;
        topPanel.add(displayTF, gridBagConstraints);
        
        gridBagConstraints.gridy = 25;
        if (object.getOptions().size() > 0)
        {
            topPanel.add(optionsCB, gridBagConstraints);
        }
        
        gridBagConstraints.gridy = 30;
        // With fill back to none, the cost and roll fields stay at their preferred widths.
        gridBagConstraints.fill = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        topPanel.add(levelTF, gridBagConstraints);
        
        gridBagConstraints.gridy = 31;
        topPanel.add(rollTF, gridBagConstraints);
        
        // Row 40 is populated only when the object accepts user input.
        if (object.isUserInput())
        {
            gridBagConstraints.gridy = 40;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0.0;
            topPanel.add(inputLbl, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.gridwidth = 2;
            topPanel.add(exampleCombo, gridBagConstraints);
        }
        
        gridBagConstraints.fill = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0;
        // Row 99 places the equipment panel last, across all remaining columns with horizontal
        // fill.
        gridBagConstraints.gridy = 99;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        // The equipment panel is always filled above but is added here only for equipment objects.
        if (object.isEquipment())
        {
            topPanel.add(equipmentPanel, gridBagConstraints);
        }
        
        return topPanel;
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();

        // Every "Level" change is stored at once. The cast fails with ClassCastException if object
        // is not a CustomSkill.
        rollTF.addPropertyChangeListener("Level", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                int input = rollTF.getCurrent();
                ((CustomSkill) object).setRoll(input);
            }
        });
    }

    @Override
    protected void initWidgets()
    {
        super.initWidgets();

        // The base level field serves as the skill's cost.
        levelsLbl.setText("Cost:");
        rollLbl = new JLabel("Roll (0 for none):");
        // The roll is read through a Skill cast, bounded to 0 through 99.
        rollTF = new LevelTF(((Skill) object).getRollValue(), 99, 0);
    }

    /**
     * Adds nothing to the base refresh; rollTF is not reloaded from the skill here.
     */
    @Override
    public void updateValues()
    {
        super.updateValues();
    }
}
