/*
 * Edit dialog for a custom talent that reuses the generic dialog's fields and adds a roll field.
 * The constructor hands the talent to the superclass and then calls init(). initWidgets creates
 * rollLbl and rollTF, initListeners copies each roll change into the talent, and getTopPanel
 * arranges name, display, options, cost, roll, user input and equipment rows in one grid.
 * getTopPanel and initListeners both read rollTF, so initWidgets must have run before either of
 * them.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.talents.CustomTalent;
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

public class CustomTalentDialog extends GenericDialog {

	private static final long serialVersionUID = 4881997272334620377L;

	protected JLabel rollLbl;
	protected LevelTF rollTF;
	
	/**
	 * The talent reaches the other methods only through the inherited object field, which they
	 * cast to CustomTalent.
	 */
	public CustomTalentDialog(CustomTalent t, boolean isNew, boolean isPower) {
		super(t, isNew, isPower);
		init();
	}

	protected JPanel getTopPanel() {
		GridBagConstraints constraints = new GridBagConstraints();
		// Equipment panel: carried, weight and price
		constraints.gridx=0;
		// Row numbers are sparse (10, 20, 25, 30…). GridBagLayout orders rows by value, and a
		// number with nothing in it takes no space, so the gaps leave no blank rows.
		constraints.gridy=10;
		constraints.weightx=0;
		constraints.weighty=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.EAST;
		constraints.insets=new Insets(2,5,5,2);
		
		// The EAST anchor set just above is replaced at once: the carried checkbox sits on the
		// left and spans three columns.
		constraints.anchor=GridBagConstraints.WEST;
		constraints.gridwidth=3;
		constraints.weightx=0;
		equipmentPanel.add(carriedCB,constraints);
		constraints.gridy++;
			
		constraints.anchor=GridBagConstraints.EAST;
		constraints.gridwidth=1;
		equipmentPanel.add(weightLbl,constraints);	
		constraints.gridx=1;
		constraints.anchor=GridBagConstraints.WEST;
		constraints.weightx=0;
		equipmentPanel.add(weightTF,constraints);
		constraints.gridx=2;
		constraints.weightx=1;
		// The unit text depends on the metric preference. weightx=1 lets this third column take
		// any extra width.
		equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric()?"kg":"lbs"),constraints);
		
		constraints.gridy++;
		constraints.gridx=0;
		constraints.anchor=GridBagConstraints.EAST;
		constraints.weightx=0;
		equipmentPanel.add(priceLbl,constraints);	
		constraints.gridx=1;
		constraints.anchor=GridBagConstraints.WEST;
		
		// Both branches build the same price row and differ only in order. With the prefix rule
		// the cost unit comes before the price field, otherwise after it.
		if (HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix()) {
	    	constraints.gridwidth=2;
	    	constraints.weightx=1;
			constraints.anchor=GridBagConstraints.WEST;
			constraints.insets=new Insets(2,0,5,2);
			JPanel priceRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
			priceRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			priceRow.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
			priceRow.add(priceTF);
			equipmentPanel.add(priceRow,constraints);
			
			// Insets go back to the default 2,5,5,2 so later cells keep their left gap.
			constraints.insets=new Insets(2,5,5,2);
		} else {
	    	constraints.gridwidth=2;
	    	constraints.weightx=1;
			constraints.anchor=GridBagConstraints.WEST;
			constraints.insets=new Insets(2,0,5,2);
			JPanel priceRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
			priceRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			priceRow.add(priceTF);
			priceRow.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
			equipmentPanel.add(priceRow,constraints);
			
			constraints.insets=new Insets(2,5,5,2);
		}
		equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));
		
		// The same constraints object is reset to the defaults to lay out a new grid.
		constraints.gridx=0;
		constraints.gridy=10;
		constraints.weightx=0;
		constraints.weighty=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.EAST;
		constraints.insets=new Insets(2,5,5,2);
		
		JPanel topThings = new JPanel(new GridBagLayout());
		topThings.add(nameLbl,constraints);
		constraints.gridx=1;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.gridwidth=2;
		topThings.add(nameTF,constraints);
		constraints.gridy=20;
		constraints.gridwidth=1;
		constraints.fill=GridBagConstraints.NONE;
		constraints.gridx=0;
		topThings.add(displayLbl,constraints);
		constraints.gridy=25;
		// The options label and combo are added only when the talent has at least one option.
		// Otherwise row 25 stays empty and collapses.
		if (object.getOptions().size()>0)
			topThings.add(optionsLbl,constraints);
		constraints.gridy=30;
		topThings.add(levelsLbl,constraints);
		constraints.gridy=31;
		topThings.add(rollLbl,constraints);
		// The labels are all placed, so the loop returns to row 20 to fill the second column of
		// each row.
		constraints.gridy=20;
		constraints.gridx=1;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.WEST;
		constraints.weightx=1;
		constraints.gridwidth=2;
		topThings.add(displayTF,constraints);
		constraints.gridy=25;
		if (object.getOptions().size()>0)
			topThings.add(optionsCB,constraints);
		constraints.gridy=30;
		// fill NONE keeps the cost and roll fields at their preferred width instead of stretching
		// them.
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		topThings.add(levelTF,constraints);
		constraints.gridy=31;
		topThings.add(rollTF,constraints);
		
		if (object.isUserInput()) {
			constraints.gridy=40;
			constraints.gridx=0;
			constraints.gridwidth=1;
			constraints.anchor=GridBagConstraints.EAST;
			constraints.fill=GridBagConstraints.NONE;
			constraints.weightx=0;
			topThings.add(inputLbl,constraints);
			constraints.gridx=1;
			constraints.fill=GridBagConstraints.HORIZONTAL;
			constraints.weightx=1;
			constraints.gridwidth=2;
			topThings.add(exampleCombo,constraints);
		}
		
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;
		constraints.gridwidth=1;
		constraints.weightx=0;
		constraints.gridy=99;
		constraints.gridx=0;
		// REMAINDER makes the panel span every column. The equipment panel is always filled above
		// but is added only for equipment.
		constraints.gridwidth=GridBagConstraints.REMAINDER;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		if (object.isEquipment()) {
		topThings.add(equipmentPanel,constraints);
		}
		return topThings;
	}

	protected void initListeners() {
		super.initListeners();
		
		// Changes are written to the talent as they happen, not when the dialog closes.
		rollTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				((CustomTalent)object).setRoll(rollTF.getCurrent());
			}
		});
	}
	
	protected void initWidgets() {
		super.initWidgets();
		// The inherited levels label is shown here as a cost.
		levelsLbl.setText("Cost:");
		rollLbl = new JLabel("Roll (0 for none):");
		// The field starts at the talent's current roll value.
		rollTF = new LevelTF(((CustomTalent)object).getRollValue(), 99, 0);
	}

	/**
	 * The roll needs no work here because the listener already copies each change into the talent.
	 */
	public void updateValues() {
		super.updateValues();
	}
}
