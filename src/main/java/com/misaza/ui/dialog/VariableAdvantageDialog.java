/*
 * Edits a variable advantage through one fraction field that stands for its base cost, with the
 * value and level widgets hidden. Values move between the field and the modifier's base cost, in
 * both directions, through the ratio levelCost / levelValue.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.VariableAdvantage;
import com.misaza.ui.widgets.FractionTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VariableAdvantageDialog extends ModifierDialog {

	private static final long serialVersionUID = 5326652696877600480L;

	public VariableAdvantageDialog(VariableAdvantage _o, boolean isNew, GenericObject parent) {
		super(_o, isNew, parent);
	}
	
	@Override
	protected JPanel getTopPanel() {
		JPanel t = super.getTopPanel();
		
		GridBagConstraints con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 4 * 13;
		con.weightx = 0;
		con.weighty = 0;
		con.gridwidth = 1;
		con.gridheight = 1;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.EAST;
		con.insets = new Insets(5,5,5,5);
		
		t.add(advantageLbl, con);
		
		con.gridx = 1;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.WEST;		
		t.add( advantageTF, con );
		
		return t;
	}
	
	
	
	FractionTF advantageTF;
	private JLabel advantageLbl;

	@Override
	protected void initListeners() {
		super.initListeners();
		// Registered without a property name, so it runs on every property change the field fires,
		// not only level changes.
		advantageTF.addPropertyChangeListener( new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent arg0) {
				// The base cost is the field value scaled by levelCost / levelValue. With a
				// levelCost of 0.5 and a levelValue of 2, a field value of 1.0 gives a base cost
				// of 0.25.
				modifier.setBaseCost((advantageTF.getCurrent() * modifier.getLevelCost() / modifier.getLevelValue()));
				updateValues();
			}

		} );
		
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		
		advantageLbl = new JLabel("<html>Advantages that must be taken:</html>");
		// The starting value inverts the listener's formula. A base cost of 0.25 with the same
		// ratio of 0.25 shows 1.0.
		advantageTF = new FractionTF(modifier.getBaseCost() / (modifier.getLevelCost() / modifier.getLevelValue()), 10, .25, modifier.useMultiplier() );
		
		
		
		// Hidden so that the fraction field is the visible input for this modifier's amount.
		valueTF.setVisible(false);
		levelsLbl.setVisible(false);
		levelTF.setVisible(false);
		
	}

	
	
	
	
	
	

}
