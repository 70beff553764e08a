/*
 * Shows and edits one Adder of a parent object as a row inside a GenericDialog's extras area. The
 * row's widgets write straight into the adder: the checkbox selects it and keeps it in the
 * parent's assigned adders up the chain of parent rows, the alias field and combo editor rename,
 * and the combo and level field change the option or the levels. Each change that affects cost
 * calls dispatch, which queues a refresh of the whole dialog. updateValues brings the checkbox,
 * level and cost label back in line with the adder. Locking and enabling combine in
 * updateCheckbox, so the checkbox is usable only when the row is enabled, unlocked and the adder
 * is selectable.
 */
package com.misaza.ui.widgets;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One row of an available Adder in a GenericDialog: checkbox, alias field, options combo and level
 * field where the adder has them, help button and cost. Ticking the box puts the adder into its
 * parent's assigned adders. A child row also puts its parent row's adder in place, unticked, since
 * an unselected adder costs what its assigned adders cost.
 */
public class AdderPanel extends JPanel
{
	private static final long serialVersionUID = 5524519960263816164L;

	Adder adder;
	GenericObject parent;
	/**
	 * This is the row of the adder this one is nested under, or null for a top-level row.
	 * addToParent and removeFromParent walk this chain.
	 */
	AdderPanel parentPanel;
	/**
	 * This is the dialog that dispatch refreshes; its edited object decides whether costs show as
	 * fractions.
	 */
	GenericDialog main;
	JCheckBox checkbox;
	JTextField aliasTF;
	JComboBox combo;
	LevelTF levelTF;
	JLabel costLbl;
	JButton helpBtn;
	/**
	 * This is set from outside through setSelectionLocked. It only disables the checkbox and
	 * leaves the current selection alone.
	 */
	boolean selectionLocked = false;

	public AdderPanel(GenericObject parent, Adder adder, AdderPanel parentPanel, GenericDialog main)
	{
		super(new GridBagLayout());
		this.setOpaque(true);
		this.setBackground(Color.white);

		this.parent = parent;
		this.adder = adder;
		this.parentPanel = parentPanel;
		this.main = main;

		this.checkbox = new JCheckBox();
		this.checkbox.setOpaque(false);
		// The box is ticked only when the adder is both selected and in the parent's list. A
		// parent adder held in the list only for its children stays unticked.
		this.checkbox.setSelected(this.parent.getAssignedAdders().contains(this.adder) && this.adder.isSelected());
		// Only user clicks fire this; setSelected from code does not.
		this.checkbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Going through setSelected keeps the adder's flag and the parent's list in step
				// with the click.
				setSelected(AdderPanel.this.checkbox.isSelected());
				GenericObject.lastEdit = System.currentTimeMillis();
				dispatch();
			}
		});

		this.aliasTF = new JTextField(this.adder.getAlias());
		this.aliasTF.setOpaque(false);
		this.aliasTF.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.aliasTF.setFont(this.checkbox.getFont());
		this.aliasTF.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				// Renaming does not change cost, so the alias callbacks neither dispatch nor stamp
				// the edit time.
				AdderPanel.this.adder.setAlias(AdderPanel.this.aliasTF.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				AdderPanel.this.adder.setAlias(AdderPanel.this.aliasTF.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				AdderPanel.this.adder.setAlias(AdderPanel.this.aliasTF.getText());
			}
		});

		if (this.adder.getOptions().size() > 0)
		{
			// The combo items are the option Adder objects themselves, which is why the listener
			// can cast the selection back to Adder.
			this.combo = new JComboBox(this.adder.getOptions().toArray());
			this.combo.setBackground(Color.white);
			this.combo.setSelectedItem(this.adder.getSelectedOption());
			// Typed text can become a String selection in the editable combo; only Adders are taken.
			this.combo.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if (AdderPanel.this.combo.getSelectedItem() instanceof Adder)
					{
						AdderPanel.this.adder.setSelectedOption((Adder) AdderPanel.this.combo.getSelectedItem());
						dispatch();
					}
				}
			});
			// The editor shows the selected option's alias, and editing it renames that option.
			this.combo.setEditable(true);
			if (this.adder.getSelectedOption() != null)
			{
				((JTextField) this.combo.getEditor().getEditorComponent()).setText(this.adder.getSelectedOption().getAlias());
			}
			((JTextField) this.combo.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener()
			{
				@Override
				public void changedUpdate(DocumentEvent e)
				{
					setOptionAlias();
				}

				@Override
				public void insertUpdate(DocumentEvent e)
				{
					setOptionAlias();
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					setOptionAlias();
				}
			});
		}

		// Only adders whose levels cost something get a level field. With a zero level cost,
		// levelTF stays null, and layout and updateValues skip it.
		if (this.adder.getLevelCost() != 0)
		{
			this.levelTF = new LevelTF(this.adder.getLevels(), this.adder.getMaxLevel(), this.adder.getMinimumLevel());
			this.levelTF.addPropertyChangeListener("Level", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					// If setCurrent in updateValues raises this event, the equal levels stop it
					// here, so a refresh cannot queue another refresh.
					if (AdderPanel.this.adder.getLevels() == AdderPanel.this.levelTF.getCurrent())
					{
						return;
					}
					AdderPanel.this.adder.setLevels(AdderPanel.this.levelTF.getCurrent());
					dispatch();
				}
			});
		}

		this.helpBtn = new JButton(" ? ");
		this.helpBtn.setOpaque(false);
		this.helpBtn.setMargin(new Insets(0, 0, 0, 0));
		this.helpBtn.setBorderPainted(false);
		this.helpBtn.setFocusPainted(false);
		this.helpBtn.setContentAreaFilled(false);
		this.helpBtn.setForeground(Color.blue);
		// The button is shown only when the definition has non-blank text.
		this.helpBtn.setVisible(this.adder.getDefinition() != null && this.adder.getDefinition().trim().length() > 0);
		this.helpBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The definition appears in a popup placed at the button and owned by the
				// application frame.
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), AdderPanel.this.helpBtn, AdderPanel.this.adder.getDefinition(), false).setVisible(true);
			}
		});

		this.costLbl = new JLabel();
		// Width fixed as in ModifierPanel, so the level fields line up across rows.
		this.costLbl.setPreferredSize(new JLabel("(+9 1/2)").getPreferredSize());
		this.costLbl.setHorizontalAlignment(SwingConstants.RIGHT);

		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 5, 0, 3);
		// Columns run checkbox, alias, combo, help, level field and cost, and each present widget
		// takes the next gridx. Only the alias column has weight, so it absorbs any extra width.
		this.add(this.checkbox, c);

		c.gridx++;
		c.insets = new Insets(0, 0, 0, 3);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.add(this.aliasTF, c);

		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 5, 0, 10);
		if (this.combo != null)
		{
			this.add(this.combo, c);
			c.gridx++;
		}
		this.add(this.helpBtn, c);

		if (this.levelTF != null)
		{
			c.gridx++;
			this.add(this.levelTF, c);
		}

		c.gridx++;
		this.add(this.costLbl, c);

		// This sets the checkbox state and cost text once at build time; the constructor itself
		// never dispatches.
		this.updateValues();
	}

	/**
	 * Listeners run later on the event thread, after the current event is done, as in
	 * ModifierPanel.
	 */
	private void dispatch()
	{
		// The whole dialog is refreshed, not just this row, because selecting or levelling an
		// adder changes the parent's totals shown elsewhere.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				AdderPanel.this.main.updateValues();
			}
		});
	}

	public Adder getAdder()
	{
		return this.adder;
	}

	/**
	 * Whether this row offers its adder for picking now: the adder is selectable and no exclusion
	 * or missing requirement has locked the row.
	 */
	public boolean hasAvailable()
	{
		return this.adder.isSelectable() && !this.selectionLocked;
	}

	public boolean isSelected()
	{
		return this.checkbox.isSelected();
	}

	/**
	 * The parent row's adder goes in with it, so an adder picked under a group is counted.
	 */
	private void addToParent()
	{
		// The contains check prevents a duplicate entry when a second child is picked under a
		// parent adder that is already present.
		if (!this.parent.getAssignedAdders().contains(this.adder))
		{
			this.parent.getAssignedAdders().add(this.adder);
		}
		if (this.parentPanel != null)
		{
			// The recursion ends at a top-level row, whose parentPanel is null.
			this.parentPanel.addToParent();
		}
	}

	/**
	 * Only an unselected adder with no assigned adders of its own leaves the parent, as in
	 * CustomAdderPanel; a parent row's adder that is left empty goes too.
	 */
	private void removeFromParent()
	{
		// Example: when the only assigned child is unticked, the child leaves. The parent row then
		// checks its own adder, which leaves too unless it is selected or still has assigned
		// adders.
		if (!this.adder.isSelected() && this.adder.getAssignedAdders().size() == 0)
		{
			this.parent.getAssignedAdders().remove(this.adder);
			if (this.parentPanel != null)
			{
				this.parentPanel.removeFromParent();
			}
		}
	}

	private void setOptionAlias()
	{
		if (this.adder.getSelectedOption() != null)
		{
			// This renames the option currently selected. With no option selected, the typed text
			// stays only in the editor.
			this.adder.getSelectedOption().setAlias(((JTextField) this.combo.getEditor().getEditorComponent()).getText());
		}
	}

	/**
	 * Only the child widgets are toggled; the checkbox also stays off while locked or unselectable.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// The panel's own enabled state is what updateCheckbox reads through isEnabled, so it is
		// set before the checkbox is recomputed.
		super.setEnabled(enabled);
		this.aliasTF.setEnabled(enabled);
		if (this.combo != null)
		{
			this.combo.setEnabled(enabled);
		}
		if (this.levelTF != null)
		{
			this.levelTF.setEnabled(enabled);
		}
		this.costLbl.setEnabled(enabled);
		this.updateCheckbox();
	}

	/**
	 * Counterpart of a click for use from code; it does not dispatch.
	 */
	public void setSelected(boolean selected)
	{
		this.checkbox.setSelected(selected);
		// The adder's flag is set before the list changes, because removeFromParent reads
		// isSelected to decide whether the adder leaves.
		this.adder.setSelected(selected);
		if (selected)
		{
			this.addToParent();
		}
		else
		{
			this.removeFromParent();
		}
	}

	public void setSelectionLocked(boolean locked)
	{
		this.selectionLocked = locked;
		// The checkbox is recomputed at once, so locking takes effect without a full refresh.
		this.updateCheckbox();
	}

	private void updateCheckbox()
	{
		this.checkbox.setEnabled(this.isEnabled() && !this.selectionLocked && this.adder.isSelectable());
	}

	/**
	 * Syncs the row with the adder. The cost is the adder's own, shown as a fraction under a
	 * modifier and in points otherwise; rows that cannot be picked show none.
	 */
	public void updateValues()
	{
		// The state is re-derived from the model each time, so a change made elsewhere shows up,
		// e.g. another row removing this adder from the parent's list.
		this.checkbox.setSelected(this.parent.getAssignedAdders().contains(this.adder) && this.adder.isSelected());
		this.updateCheckbox();

		if (this.levelTF != null)
		{
			this.levelTF.setCurrent(this.adder.getLevels());
		}

		final double cost = this.adder.getDoubleTotal();
		if (!this.adder.isSelectable())
		{
			this.costLbl.setText("");
		}
		else if (this.main.getObject() instanceof Modifier)
		{
			// Under a modifier, the modifier's getFraction formats the cost, which is then wrapped
			// in parentheses.
			this.costLbl.setText("(" + ((Modifier) this.main.getObject()).getFraction(cost) + ")");
		}
		else
		{
			// Example: 3.0 shows as "(+3)" and -2.5 as "(-2.5)" in a locale that uses a dot. Zero
			// gets a plus sign, "(+0)", and negative values take their minus from the number
			// format itself.
			this.costLbl.setText("(" + (cost >= 0 ? "+" : "") + NumberFormat.getNumberInstance().format(cost) + ")");
		}
	}
}
