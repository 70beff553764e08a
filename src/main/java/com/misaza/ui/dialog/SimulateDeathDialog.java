/*
 * Edits a simulate-death talent by choosing the characteristic it rolls against and showing the
 * resulting roll. With one characteristic choice, that choice's costs and limits are copied into
 * the talent and the characteristic is shown as plain text. With several, a combo box picks it,
 * and updateValues copies the selected characteristic into the talent before the inherited
 * refresh. The points label and field are hidden once setup is done.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.objects.talents.SimulateDeath;
import com.misaza.util.Constants;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimulateDeathDialog extends GenericDialog
{

	private static final long	serialVersionUID	= -1326481373953609021L;
	protected SimulateDeath skill;
	private JLabel characteristicLbl;
	private JLabel rollLbl;
	private JComboBox characteristicCombo;
	
	/**
	 * @param skill
	 * @param isNew
	 * @param isPower
	 */
	public SimulateDeathDialog( SimulateDeath skill, boolean isNew, boolean isPower )
	{
		super( skill, isNew, isPower );
		// skill is assigned before init because initWidgets, getTopPanel and updateValues all read
		// it. The null checks cover points widgets that the base dialog may not have created.
		this.skill = skill;
		init();
		if( pointsLbl != null  )
			pointsLbl.setVisible( false );
		if( pointsTF != null  )
			pointsTF.setVisible( false );
	}

	/* (non-Javadoc)
	 * @see com.misaza.ui.dialog.GenericDialog#getTopPanel()
	 */
	@Override
	protected JPanel getTopPanel()
	{
		JPanel pane = super.getTopPanel();
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 50;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = new Insets( 5, 5, 5, 5 );
		if ( skill.getCharacteristicChoices() != null && skill.getCharacteristicChoices().size() > 0 )
		{
			pane.add( characteristicLbl, gc );
		}
		gc.gridx = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 0;
		if ( skill.getCharacteristicChoices() != null && skill.getCharacteristicChoices().size() > 0 )
		{
			// This repeats the copy done in initWidgets. A negative value leaves the talent's own
			// setting in place: a base cost of -1 keeps the current base cost. Minimum cost is
			// skipped only at -999 and below, so a minimum cost of -5 is still copied.
			if ( skill.getCharacteristicChoices().size() == 1 )
			{
				CharacteristicChoice choice = skill.getCharacteristicChoices().get( 0 );
				if( choice.getBaseCost() >=0 )
				{
					skill.setBaseCost(choice.getBaseCost());
				}
				skill.setCharacteristic(choice.getCharacteristic());
				if( choice.getLevelCost() >=0 )
				{
					skill.setLevelCost(choice.getLevelCost());
				}
				if( choice.getLevelValue() >=0 )
				{
					skill.setLevelValue(choice.getLevelValue());
				}
				if( choice.getMinimumCost()  > -999 )
				{
					skill.setMinimumCost(choice.getMinimumCost());
				}
				if( choice.getMinimumLevel() >=0 )
				{
					skill.setMinimumLevel(choice.getMinimumLevel());
				}
				updateValues();
				pane.add( new JLabel( Constants.getCharacteristicString( choice.getCharacteristic() ) ), gc );
			}
			else
			{
				pane.add( characteristicCombo, gc );
			}
		}
		gc.gridy = 70;
		gc.gridx = 2;
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 1;
		// The roll row appears only when the talent reports a non-blank roll, and updateValues
		// keeps rollLbl's text current.
		if ( skill.getRoll().trim().length() > 0 )
		{
			pane.add( rollLbl, gc );
		}
		gc.gridy = 80;
		gc.gridx = 1 ;
		gc.weightx = 1;
		gc.gridwidth = 0;

		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		gc.weighty = 0;
		gc.weightx = 0;

		return pane;
	}
	
	@Override
	protected void initListeners()
	{
		super.initListeners();
		characteristicCombo.addItemListener( new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				// Any item event, whether selection or deselection, re-reads the combo's current
				// selection through updateValues.
				updateValues();
			}
		} );
		
	}

	protected void initWidgets()
	{
		super.initWidgets();
		characteristicLbl = new JLabel( "Characteristic:" );
		rollLbl = new JLabel( "Roll:" );
		characteristicCombo = new JComboBox( skill.getCharacteristicChoices().toArray() );

		levelTF.setEnabled(true);
		levelsLbl.setEnabled(true);
		if ( skill.getCharacteristicChoices() != null && skill.getCharacteristicChoices().size() > 0 )
		{
			if ( skill.getCharacteristicChoices().size() == 1 )
			{
				CharacteristicChoice choice = skill.getCharacteristicChoices().get( 0 );
				if( choice.getBaseCost() >=0 )
				{
					skill.setBaseCost(choice.getBaseCost());
				}
				skill.setCharacteristic(choice.getCharacteristic());
				if( choice.getLevelCost() >=0 )
				{
					skill.setLevelCost(choice.getLevelCost());
				}
				if( choice.getLevelValue() >=0 )
				{
					skill.setLevelValue(choice.getLevelValue());
				}
				if( choice.getMinimumCost()  > -999 )
				{
					skill.setMinimumCost(choice.getMinimumCost());
				}
				if( choice.getMinimumLevel() >=0 )
				{
					skill.setMinimumLevel(choice.getMinimumLevel());
				}
				updateValues();
			}
			else
			{	
				// The combo is pointed at the first entry whose characteristic equals the
				// talent's. With choices A, B, C and a talent on B, index 1 is selected. If none
				// match, the combo keeps its initial selection, and updateValues then writes that
				// into the talent.
				for ( int i = 0; i < skill.getCharacteristicChoices().size(); i++ )
				{
					if ( skill.getCharacteristicChoices().get( i )
							.getCharacteristic() == skill.getCharacteristic() )
					{
						characteristicCombo.setSelectedIndex( i );
						break;
					}
				}
				updateValues();
			}
		}
	}
	
	
	@Override
	public void updateValues()
	{
		// The selected choice's characteristic is written before super.updateValues so the
		// inherited refresh works from it. A null selection leaves it unchanged. Only the
		// characteristic is taken here, not the choice's costs.
		CharacteristicChoice cc = ( CharacteristicChoice ) characteristicCombo.getSelectedItem();
		if( cc != null )
			skill.setCharacteristic( cc.getCharacteristic() );
		rollLbl.setText( skill.getRoll() );
		super.updateValues();
	}

}
