/*
 * Shows the component powers of one compound power. The constructor creates a CompoundPowerList
 * for it inside a JDesktopPane, maximizes and selects the list, and puts the desktop in the centre
 * of a BorderLayout. Callers reach the list through getSelectionList and register update listeners
 * through addUpdateListener.
 */
package com.misaza.ui;

import com.misaza.objects.powers.CompoundPower;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JPanel;

/**
 * Shows the component powers of a CompoundPower in a CompoundPowerList, maximized in a desktop
 * pane the way AbilityPanel shows its selection list.
 */
public class CompoundPowerPanel extends JPanel
{
	private static final long serialVersionUID = -2811790735362087224L;

	JDesktopPane desktop;
	CompoundPowerList selectionList;

	public CompoundPowerPanel(CompoundPower compound)
	{
		super(new BorderLayout());

		this.selectionList = new CompoundPowerList(compound);
		this.desktop = new JDesktopPane();
		// A desktop pane has no preferred size of its own; this matches the extras area of the
		// generic dialog, with room for a few rows.
		this.desktop.setPreferredSize(new Dimension(650, 250));
		// The list is added to the desktop before it is maximized, since maximizing sizes it to
		// its parent desktop.
		this.desktop.add(this.selectionList);
		try
		{
			this.selectionList.setMaximum(true);
			this.selectionList.setSelected(true);
		}
		catch (final PropertyVetoException e)
		{
			// A veto is only printed and the panel is still built; if the maximize is vetoed,
			// selecting is not tried either.
			e.printStackTrace();
		}

		this.add(this.desktop, BorderLayout.CENTER);
	}

	/**
	 * Passes the listener on to the hosted list.
	 */
	public void addUpdateListener(GenericObjectList.UpdateListener listener)
	{
		this.selectionList.addUpdateListener(listener);
	}

	public GenericObjectList getSelectionList()
	{
		return this.selectionList;
	}
}
