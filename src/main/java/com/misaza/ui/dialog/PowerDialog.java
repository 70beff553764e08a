/*
 * Extends the generic edit dialog with power-specific controls: a damage readout beside the
 * levels, an optional standard-effect checkbox and a quantity field. Widgets are created in
 * initWidgets, placed in getTopPanel and wired in initListeners. All three run from init, which
 * the constructor with the initNow flag lets subclasses delay. Quantity and standard-effect edits
 * write to the power, stamp the shared edit time and call updateValues, which also refreshes the
 * damage text.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Power;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edit dialog for a Power. It adds the power's damage display beside the levels, a Quantity row
 * and, where the power and the rules allow it, the standard effect choice.
 */
public class PowerDialog extends GenericDialog
{
	private static final long serialVersionUID = 7205314962281703154L;

	protected Power power;
	protected JLabel damageLbl;
	protected JLabel quantityLbl;
	protected LevelTF quantityTF;
	protected JCheckBox standardEffectCB;

	/**
	 * Builds the whole dialog at once.
	 */
	public PowerDialog(Power p, boolean isNew, boolean isPower)
	{
		this(p, isNew, isPower, true);
	}

	/**
	 * With initNow false the caller runs init() itself, after setting up what its overrides need.
	 */
	public PowerDialog(Power p, boolean isNew, boolean isPower, boolean initNow)
	{
		super(p, isNew, isPower);
		this.power = p;
		if (initNow)
		{
			// init runs only after the power field is set, because the overrides here read it.
			this.init();
		}
	}

	/**
	 * Adds the damage label in column 2 of the levels row (70), the standard effect box on row 80
	 * and the Quantity row on row 84.
	 */
	@Override
	protected JPanel getTopPanel()
	{
		final JPanel display = super.getTopPanel();

		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 70;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 5, 2);

		// The same condition as the levels label in GenericDialog.getTopPanel.
		if (this.power.getLevelCost() > 0 && this.power.getLevelValue() > 0)
		{
			display.add(this.damageLbl, c);
		}

		// The checkbox is always built and wired, but it is added to the panel only when offered.
		if (this.isStandardEffectOffered())
		{
			c.gridx = 1;
			c.gridy = 80;
			c.gridwidth = 2;
			display.add(this.standardEffectCB, c);
		}

		c.gridx = 0;
		c.gridy = 84;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		display.add(this.quantityLbl, c);

		c.gridx = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		display.add(this.quantityTF, c);

		return display;
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();

		this.quantityTF.addPropertyChangeListener("Level", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// An event that carries the current quantity changes nothing.
				if (PowerDialog.this.power.getQuantity() == PowerDialog.this.quantityTF.getCurrent())
				{
					return;
				}
				// The guard above also keeps the edit time unchanged for events that carry the
				// stored quantity.
				PowerDialog.this.power.setQuantity(PowerDialog.this.quantityTF.getCurrent());
				GenericObject.lastEdit = System.currentTimeMillis();
				PowerDialog.this.updateValues();
			}
		});

		this.standardEffectCB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				PowerDialog.this.power.setUseStandardEffect(PowerDialog.this.standardEffectCB.isSelected());
				GenericObject.lastEdit = System.currentTimeMillis();
				PowerDialog.this.updateValues();
			}
		});
	}

	@Override
	protected void initWidgets()
	{
		super.initWidgets();

		this.damageLbl = new JLabel(this.power.getDamageDisplay());
		this.quantityLbl = new JLabel("Quantity:");
		// Quantity runs from 1 to 9999. The arguments are the current value, then the maximum,
		// then the minimum, in the same order as AdderPanel's LevelTF.
		this.quantityTF = new LevelTF(this.power.getQuantity(), 9999, 1);
		this.standardEffectCB = new JCheckBox("Use Standard Effect");
		this.standardEffectCB.setSelected(this.power.useStandardEffect());
	}

	/**
	 * Standard effect is offered only when the power allows it and the campaign rules do too.
	 */
	private boolean isStandardEffectOffered()
	{
		// The active hero's rules are read without a null check, so a hero must be active whenever
		// this dialog is laid out.
		return this.power.standardEffectAllowed() && HeroDesigner.getActiveHero().getRules().isStandardEffectAllowed();
	}

	@Override
	public void updateValues()
	{
		super.updateValues();
		// The damage text depends on settings changed anywhere in the dialog, so it is recomputed
		// on every refresh.
		this.damageLbl.setText(this.power.getDamageDisplay());
	}
}
