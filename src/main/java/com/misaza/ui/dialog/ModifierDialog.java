/*
 * Adapts the generic edit dialog to a Modifier, whose value is a fraction rather than whole
 * points. The constructor attaches the parent and then runs init, which builds the widgets, lays
 * out the top panel and wires the listeners. The value and comments fields write straight into the
 * modifier. Every value change goes through updateValues, which also replaces the cost line with
 * the modifier's total value. Subclasses may hide the value field in initWidgets and use the spare
 * grid rows for their own controls.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.widgets.FractionTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edit dialog for a Modifier. The whole-point field of the generic dialog gives way to a fraction
 * field for the modifier's value, a Comments row is added, and the cost line shows the modifier's
 * total value.
 */
public class ModifierDialog extends GenericDialog
{
	private static final long serialVersionUID = -3188146452797606447L;

	protected Modifier modifier;
	protected FractionTF valueTF;
	private JLabel valueLbl;
	private JLabel commentsLbl;
	private JTextField commentsTF;

	/**
	 * The parent is set on the modifier before the widgets are built, because useMultiplier() and
	 * included() read it.
	 */
	public ModifierDialog(Modifier m, boolean isNew, GenericObject parent)
	{
		// The power flag is fixed to false here. init runs only below, after the parent is set.
		super(m, isNew, false);
		this.modifier = m;
		this.modifier.setParent(parent);
		this.init();
	}

	/**
	 * The value row takes row 30 in place of the generic points row, and the Comments row takes row
	 * 60. Rows 47, 48, 52 and 71 are left to subclasses.
	 */
	@Override
	protected JPanel getTopPanel()
	{
		final JPanel display = super.getTopPanel();

		// The generic points field is whole-numbered, which does not suit a modifier's value.
		if (this.pointsTF != null)
		{
			display.remove(this.pointsLbl);
			display.remove(this.pointsTF);
		}

		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 30;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);

		// A subclass that hides the value field in initWidgets gets no value row at all, so the
		// label is not left on its own.
		if (this.valueTF.isVisible())
		{
			display.add(this.valueLbl, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			display.add(this.valueTF, c);
		}

		c.gridx = 0;
		c.gridy = 60;
		c.anchor = GridBagConstraints.EAST;
		display.add(this.commentsLbl, c);
		c.gridx = 1;
		c.gridwidth = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		display.add(this.commentsTF, c);

		return display;
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();

		// The fraction field reports edits as a "Level" property change. The new base cost is
		// stored and the dialog recomputed, and the recomputation also writes the value back into
		// the field.
		this.valueTF.addPropertyChangeListener("Level", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				ModifierDialog.this.modifier.setBaseCost(ModifierDialog.this.valueTF.getCurrent());
				GenericObject.lastEdit = System.currentTimeMillis();
				ModifierDialog.this.updateValues();
			}
		});

		// Each of the three callbacks copies the whole text, so the stored comment matches the
		// field after any insert, removal or attribute change. Unlike value edits, comments
		// trigger no refresh.
		this.commentsTF.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				ModifierDialog.this.modifier.setComments(ModifierDialog.this.commentsTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				ModifierDialog.this.modifier.setComments(ModifierDialog.this.commentsTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				ModifierDialog.this.modifier.setComments(ModifierDialog.this.commentsTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});
	}

	/**
	 * The value field is built as ModifierPanel builds its fraction field, but edits the base cost,
	 * since the adders are edited here too.
	 */
	@Override
	protected void initWidgets()
	{
		super.initWidgets();

		this.valueLbl = new JLabel("Value:");
		this.valueTF = new FractionTF(this.modifier.getBaseCost(), this.modifier.getMaxCost(), this.modifier.getMinimumCost(), this.modifier.useMultiplier());
		// A fixed-value modifier still gets the field, but hidden. getTopPanel checks this
		// visibility to leave out the whole value row.
		this.valueTF.setVisible(!this.modifier.isFixedValue());

		this.commentsLbl = new JLabel("Comments:");
		this.commentsTF = new JTextField(this.modifier.getComments(), 20);
	}

	/**
	 * A modifier that asks for its adders to be refreshed gets its extras panel rebuilt first, so
	 * the generic refresh works on the new panels.
	 */
	@Override
	public void updateValues()
	{
		if (this.modifier.refreshAddersOnUpdate())
		{
			// The flag is cleared before the rebuild, so one request causes one rebuild.
			this.modifier.setRefreshAddersOnUpdate(false);
			this.layoutExtrasPanel();
		}

		super.updateValues();

		// The field is reset from the model, so it shows the base cost as the modifier stores it
		// rather than as it was typed.
		this.valueTF.setCurrent(this.modifier.getBaseCost());
		// Active points and real cost mean nothing for a modifier; its total value is shown instead.
		this.activePointsLbl.setText("Total Value: " + this.modifier.getFraction(this.modifier.getTotalValue()));
		this.realCostLbl.setVisible(false);
	}
}
