/*
 * Builds the editor for a Combat Sense talent on top of the generic dialog. It adds a
 * characteristic picker and a roll label, and hides the points widgets. When the talent offers
 * exactly one characteristic choice, that choice's costs and levels are copied straight onto the
 * talent and shown as plain text. With several choices, a combo box is shown instead, and its
 * listener writes the picked characteristic back through updateValues. initWidgets has to run
 * before initListeners and getTopPanel, since both use the label and combo it creates.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.objects.talents.CombatSense;
import com.misaza.util.Constants;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for editing Combat Sense skills
 * 
 * @see CombatSense
 * @see GenericDialog
 */
public class CombatSenseDialog extends GenericDialog {
	  private static final long serialVersionUID = 7679165921370312724L;
	
	/**
	 * Assigned in the constructor before init() runs, so every override here reads a non-null
	 * talent.
	 */
	protected CombatSense skill;
	
	private JLabel characteristicLbl;
	private JLabel rollLbl;
	private JComboBox characteristicCombo;
	
	public CombatSenseDialog( CombatSense p , boolean isNew , boolean isPower ) {
		super(p,isNew,isPower);
		this.skill = p;
		
		init();
		
		// Hidden only after init(), and each is null-checked because the superclass may not have
		// created it.
		if ( pointsLbl != null )
			pointsLbl.setVisible(false);
		if ( pointsTF != null )
			pointsTF.setVisible(false);

	}//constructor

	/* (non-Javadoc)
	 * @see com.misaza.ui.dialog.GenericDialog#getTopPanel()
	 */
	protected JPanel getTopPanel() {
		// Characteristic widgets go on row 50 and the roll label on row 70. GridBagLayout orders
		// rows by their gridy value and gives empty rows no height, so the gaps between row
		// numbers take no space.
		JPanel panel = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 50 ;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,5,5);
		
		//Characteristic
		if ( skill.getCharacteristicChoices() != null && skill.getCharacteristicChoices().size() > 0 )
			panel.add(characteristicLbl,c);

		c.gridx ++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;

		// With one choice, its values are applied again here and a fixed label replaces the combo.
		// With two or more choices, the combo from initWidgets is added. With none, nothing is
		// shown.
		if ( skill.getCharacteristicChoices() != null && skill.getCharacteristicChoices().size() > 0 ) {
			if ( skill.getCharacteristicChoices().size() == 1 ) {
				CharacteristicChoice choice = skill.getCharacteristicChoices().get(0);
				// Negative values mean "leave the talent's value as it is"; minimum cost is the
				// exception and is applied unless it is -999 or lower.
				if ( choice.getBaseCost() >= 0 )
					skill.setBaseCost(choice.getBaseCost());
				
				skill.setCharacteristic(choice.getCharacteristic());
	
				if ( choice.getLevelCost() >= 0 )
					skill.setLevelCost(choice.getLevelCost());
				
				if ( choice.getLevelValue() >= 0 )
					skill.setLevelValue(choice.getLevelValue());
				
				if ( choice.getMinimumCost() > -999 )
					skill.setMinimumCost(choice.getMinimumCost());
				
				if ( choice.getMinimumLevel() >= 0 )
					skill.setMinimumLevel(choice.getMinimumLevel());
				
				this.updateValues();
				
				panel.add(new JLabel(Constants.getCharacteristicString(choice.getCharacteristic()) ),c);
				
			}//if-1 choice
			else
				panel.add(characteristicCombo,c);
		}//if
		
		c.gridy = 70 ;
		c.gridx = 2;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1.0;

		// The roll label is added only when the roll text is not blank, so a talent without a roll
		// shows no empty row.
		if ( skill.getRoll().trim().length() > 0 )
			panel.add(rollLbl,c);
		

		c.gridy = 80 ;
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weighty = 0.0;
		c.weightx = 0.0;

		
		return panel;
	}//getTopPanel

	/* (non-Javadoc)
	 * @see com.misaza.ui.dialog.GenericDialog#initListeners()
	 */
	protected void initListeners() {
		super.initListeners();

		// Any change of selection goes through updateValues, which stores the newly picked
		// characteristic on the talent.
		characteristicCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateValues();
			}//itemStateChanged
		});
		
	}//initListeners

	/* (non-Javadoc)
	 * @see com.misaza.ui.dialog.GenericDialog#initWidgets()
	 */
	protected void initWidgets() {
		super.initWidgets();
		
		// These must exist before the branch below, because updateValues reads characteristicCombo
		// and rollLbl.
		characteristicLbl = new JLabel("Characteristic:");
		rollLbl = new JLabel("Roll:");
		characteristicCombo = new JComboBox(skill.getCharacteristicChoices().toArray());
		
		levelTF.setEnabled(true);
		levelsLbl.setEnabled(true);
		
		if ( skill.getCharacteristicChoices() != null && skill.getCharacteristicChoices().size() > 0 ) {
			if ( skill.getCharacteristicChoices().size() == 1 ) {
				CharacteristicChoice choice = skill.getCharacteristicChoices().get(0);
				if ( choice.getBaseCost() >= 0 )
					skill.setBaseCost(choice.getBaseCost());
				
				skill.setCharacteristic(choice.getCharacteristic());
	
				if ( choice.getLevelCost() >= 0 )
					skill.setLevelCost(choice.getLevelCost());
				
				if ( choice.getLevelValue() >= 0 )
					skill.setLevelValue(choice.getLevelValue());
				
				if ( choice.getMinimumCost() > -999 )
					skill.setMinimumCost(choice.getMinimumCost());
				
				if ( choice.getMinimumLevel() >= 0 )
					skill.setMinimumLevel(choice.getMinimumLevel());					
				
				this.updateValues();
			}//if-1 choice
			else {
				// Preselects the entry matching the talent's stored characteristic; for example,
				// choices A, B, C with stored B select index 1. If nothing matches, the combo
				// keeps its first entry, and updateValues then stores that one on the talent.
				for ( int i=0;i<skill.getCharacteristicChoices().size();i++ ) {
					if ( skill.getCharacteristicChoices().get(i).getCharacteristic() == skill.getCharacteristic() ) {
						characteristicCombo.setSelectedIndex(i);
						break;
					}
				}
				this.updateValues();
			}//if many choices
		}//if
		
	}//initWidgets

	/* (non-Javadoc)
	 * @see com.misaza.ui.dialog.GenericDialog#updateValues()
	 */
	public void updateValues() {
		//First set the characteristic
		CharacteristicChoice choice = (CharacteristicChoice)characteristicCombo.getSelectedItem();
		// The selection is null only when the combo has no entries, and in that case the stored
		// characteristic is kept.
		if ( choice != null) {
			skill.setCharacteristic(choice.getCharacteristic());
		}//if
		
		// The characteristic is stored first, so both the roll text and the superclass refresh see
		// the current selection.
		rollLbl.setText(skill.getRoll());
		
		super.updateValues();
	}//updateValues
	
	
}//class CombatSenseDialog
