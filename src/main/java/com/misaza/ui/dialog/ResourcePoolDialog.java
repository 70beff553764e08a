/*
 * Adds an editable starting-points value to the perk dialog for a resource pool. initWidgets
 * builds a label and a LevelTF seeded from the pool, getTopPanel places them as one extra row, and
 * the listener writes field changes back to the pool before refreshing. updateValues also hides
 * the inherited level widgets whenever the pool's level cost or level value is below 1.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.perks.ResourcePool;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResourcePoolDialog extends PerkDialog
{
	private static final long	serialVersionUID	= -6126546559060075704L;
	private JLabel				freePointsLbl;
	private LevelTF				freePointsTF;

	public ResourcePoolDialog( ResourcePool resourcePool, boolean isNew, boolean isPower )
	{
		super( resourcePool, isNew, isPower );
	}

	/*
	 *	PROTECTED METHODS
	 */

	@Override
	protected JPanel getTopPanel()
	{
		// The label and field are added as initWidgets built them, so initWidgets must have run
		// first or null components reach add.
		JPanel topPanel = super.getTopPanel();
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 68;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = new Insets( 2, 5, 5, 2 );

		topPanel.add( freePointsLbl, gc );
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.gridwidth = 2;
		topPanel.add( freePointsTF, gc );

		return topPanel;
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		// updateValues writes the pool's value back through setCurrent. The early return when both
		// already match stops any Level event raised by that write from editing and refreshing a
		// second time.
		freePointsTF.addPropertyChangeListener( "Level", new PropertyChangeListener()
		{
			public void propertyChange( PropertyChangeEvent evt )
			{
				ResourcePool se = ( ResourcePool ) perk;

				if ( se.getFreePoints() == freePointsTF.getCurrent() )
				{
					return;
				}
				se.setFreePoints( freePointsTF.getCurrent() );
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		} );
	}

	@Override
	protected void initWidgets()
	{
		super.initWidgets();
		freePointsLbl = new JLabel( "Starting Points:" );
		freePointsTF = new LevelTF( ( ( ResourcePool ) perk ).getFreePoints(), 9999, 0 );
	}

	@Override
	public void updateValues()
	{
		super.updateValues();
		ResourcePool se = ( ResourcePool ) perk;
		freePointsTF.setCurrent( se.getFreePoints() );

		// If either value is below 1, levels are forced to 0. For example, a level cost of 0 with
		// a level value of 5 hides the field and clears any levels set earlier.
		if ( se.getLevelCost() < 1 || se.getLevelValue() < 1 )
		{
			levelsLbl.setVisible( false );
			levelTF.setVisible( false );
			se.setLevels( 0 );
		}
		else
		{
			levelsLbl.setVisible( true );
			levelTF.setVisible( true );
		}
	}

}
