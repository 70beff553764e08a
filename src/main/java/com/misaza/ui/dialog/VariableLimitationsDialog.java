/*
 * Edits variable limitations through one fraction field that shows levels times levelCost, with
 * the value and level widgets hidden. Each change in the field is turned back into a whole number
 * of levels on the modifier, followed by updateValues().
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.VariableLimitations;
import com.misaza.ui.widgets.FractionTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VariableLimitationsDialog extends ModifierDialog {
	
	private static final long serialVersionUID = 146204690661131570L;

	public VariableLimitationsDialog( VariableLimitations _o, boolean isNew, GenericObject parent ) {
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
		
		// Registered without a property name, so any property change fired by the field triggers
		// it.
		advantageTF.addPropertyChangeListener( new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent arg0) {
				// The int cast truncates toward zero, so only whole levels are kept. With a level
				// cost of -0.25, a value of -1.0 gives 4 levels, and -1.1 also gives 4, which
				// reads back as -1.0.
				modifier.setLevels((int) (advantageTF.getCurrent() / modifier.getLevelCost()) );
				updateValues();
			}
		});
		
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		
		advantageLbl = new JLabel("<html>Limitations that must be taken:</html>");
		// Shows the level count as a fraction, so 4 levels at -0.25 display as -1.0.
		advantageTF = new FractionTF(modifier.getLevels() * modifier.getLevelCost(), -0.25, -10, modifier.useMultiplier() );
		
		
		
		valueTF.setVisible(false);
		levelsLbl.setVisible(false);
		levelTF.setVisible(false);
		
	}

}
