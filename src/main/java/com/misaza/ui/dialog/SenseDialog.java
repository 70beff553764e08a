/*
 * Extends the power dialog for a sense with two choices: whether it is active or passive, and
 * which sense group it belongs to. Each choice shows as a combo box only when the sense allows
 * choosing it, and otherwise as a fixed label. Both combos are still built and listened to. A
 * combo change writes to the sense, stamps GenericObject.lastEdit, refreshes the values and lays
 * out the extras panel again.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Sense;
import com.misaza.objects.powers.SenseGroup;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SenseDialog extends PowerDialog
{

	private static final long	serialVersionUID	= -3434669773489751150L;
	protected JLabel			groupLbl;
	protected JComboBox			groupCombo;
	protected JLabel			groupValueLbl;
	protected JLabel			activeLbl;
	protected JComboBox			activeCombo;
	protected JLabel			activeValueLbl;

	public SenseDialog( Sense power, boolean isNew, boolean isPower )
	{
		super( power, isNew, isPower );
	}

	/*
	 *	PROTECTED METHODS
	 */

	protected JPanel getTopPanel()
	{
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 10;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.EAST;
		gc.insets = new Insets( 2, 5, 5, 2 );

		JPanel pane = super.getTopPanel();

		// The gridy of 10 set above is replaced before any add. The type row goes at 22 and the
		// group row at 23, so rows the power dialog adds with lower gridy values appear above
		// them.
		gc.gridy = 22;
		pane.add( activeLbl, gc );
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 1;
		gc.gridwidth = 2;
		if (((Sense)object).isActiveSelectable())
			pane.add( activeCombo, gc );
		else
			pane.add( activeValueLbl, gc );
		gc.gridy = 23;
		gc.gridx = 0;
		gc.anchor = GridBagConstraints.EAST;
		gc.gridwidth = 1;
		gc.weightx = 0;
		pane.add( groupLbl, gc );
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 1;
		gc.gridwidth = 2;
		// The group combo is shown only with two or more groups. With a single group there is
		// nothing to pick, so its display text is shown instead.
		if (((Sense)object).getAvailableGroups().size()>1)
			pane.add( groupCombo, gc );
		else
			pane.add( groupValueLbl, gc );
		return pane;
	}

	protected void initListeners()
	{
		super.initListeners();
		groupCombo.addItemListener( new ItemListener()
		{
			@Override
			public void itemStateChanged( ItemEvent arg0 )
			{
				// A null selection is ignored, so the sense keeps its current group.
				if ( groupCombo.getSelectedItem() == null )
				{
					return;
				}
				SenseGroup s = ( SenseGroup ) groupCombo.getSelectedItem();
				( ( Sense ) object ).setGroup( s );
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
				layoutExtrasPanel();
			}
		} );
		activeCombo.addItemListener( new ItemListener()
		{
			@Override
			public void itemStateChanged( ItemEvent arg0 )
			{
				if ( activeCombo.getSelectedItem() == null )
				{
					return;
				}
				( (Sense) object ).setActive( activeCombo.getSelectedItem().toString().equals( "Active"));
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
				layoutExtrasPanel();
			}
		} );
	}
	
	protected void initWidgets() 
	{
		super.initWidgets();
		groupLbl = new JLabel("Sense Group:");
		groupCombo = new JComboBox(((Sense)object).getAvailableGroups().toArray());
		groupCombo.setSelectedItem(((Sense)object).getGroup());
		// getGroup must return a group here because its display text is read at once.
		groupValueLbl = new JLabel(((Sense)object).getGroup().getDisplay());
		activeLbl = new JLabel("Type:");
		activeValueLbl = new JLabel(((Sense)object).isActive() ? "Active" : "Passive");
		String[] choices = {"Active","Passive"};
		activeCombo = new JComboBox(choices);
		activeCombo.setSelectedItem(((Sense)object).isActive()?"Active":"Passive");
	}
}
