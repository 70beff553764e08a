/*
 * Builds the edit dialog for a NakedModifier on top of PowerDialog. initWidgets relabels inherited
 * widgets and creates the extra "Add Modifiers..." button, and initListeners wires that button.
 * layoutComponent assembles the window and calls getTopPanel for the name, display, option, level,
 * input, end-source and equipment rows. initListeners depends on initWidgets having created
 * privateModsBtn first; otherwise the addActionListener call meets a null field.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.NakedModifier;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NakedModifierDialog extends PowerDialog {
	private static final long serialVersionUID = 1078965204214437288L;

	/**
	 * Created in initWidgets and wired in initListeners, so it exists only after both have run in
	 * that order.
	 */
	private JButton      privateModsBtn;

	public NakedModifierDialog(NakedModifier mod, boolean isNew, boolean isPower) {
		super(mod, isNew, isPower);
	}

	/**
	 * Returns a new panel of the modifier's own fields and fills the inherited equipmentPanel
	 * along the way. One GridBagConstraints object is reused for every add, so each block resets
	 * the fields it depends on. Leftover values such as a gridwidth of 2 or narrowed insets would
	 * otherwise carry into the next component.
	 */
	protected JPanel getTopPanel() {
		JPanel retval;
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 10;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);

		// Equipment rows start at gridy 10 with the carried checkbox spanning three columns.
		// Weight follows in row 11 with a unit label chosen by the metric preference, then price
		// in row 12.
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 3;
		c.weightx = 0;
		equipmentPanel.add(carriedCB, c);

		c.gridy++;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		equipmentPanel.add(weightLbl, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		equipmentPanel.add(weightTF, c);
		c.gridx = 2;
		c.weightx = 1;
		equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric() ? "kg" : "lbs"), c);
		c.gridy++;

		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		equipmentPanel.add(priceLbl, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;

		// Both branches put the price field and the rules' cost-units label into one left-aligned
		// FlowLayout panel spanning two columns. They differ only in order: units then field when
		// the rules ask for a prefix, field then units otherwise.
		if (HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix()) {
			c.gridwidth = 2;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			// The left inset drops to 0 only for this panel and is restored to (2, 5, 5, 2) right
			// after, so later components keep the usual spacing.
			c.insets = new Insets(2, 0, 5, 2);
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			p.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
			p.add(priceTF);
			equipmentPanel.add(p, c);
			c.insets = new Insets(2, 5, 5, 2);
		}
		else {
			c.gridwidth = 2;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 0, 5, 2);
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			p.add(priceTF);
			p.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
			equipmentPanel.add(p, c);
			c.insets = new Insets(2, 5, 5, 2);
		}
		equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));

		// Full reset before laying out retval, since the equipment rows left gridx, gridy, weightx
		// and anchor changed.
		c.gridx = 0;
		c.gridy = 10;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);

		// Rows of retval by gridy are name 10, display 20, options 25, levels 30, user input 40,
		// end source 91 and equipment 99. GridBagLayout ranks rows only by gridy value, so the
		// numeric gaps take no space.
		retval = new JPanel(new GridBagLayout());

		retval.add(nameLbl, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		retval.add(nameTF, c);


		c.gridy = 20;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		retval.add(displayLbl, c);

		c.gridy = 25;
		// The options label and its combo are both added only when the object has at least one
		// option, so an option-less modifier shows no empty option row.
		if (object.getOptions().size() > 0) retval.add(optionsLbl, c);

		c.gridy = 30;
		retval.add(levelsLbl, c);

		c.gridy = 32;
		c.gridy = 20;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.gridwidth = 2;
		retval.add(displayTF, c);

		c.gridy = 25;
		if (object.getOptions().size() > 0) retval.add(optionsCB, c);

		c.gridy = 30;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		retval.add(levelTF, c);

		c.gridy = 31;

		// The input label and example combo appear only for objects that take user input;
		// otherwise row 40 stays empty and collapses.
		if (object.isUserInput()) {
			c.gridy = 40;
			c.gridx = 0;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			retval.add(inputLbl, c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.gridwidth = 2;
			retval.add(exampleCombo, c);
		}

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.weightx = 0;

		c.gridy = 91;
		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		retval.add(endSourceLbl, c);
		c.gridx = 1;
		// REMAINDER lets the end-source combo stretch over all remaining columns of its row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		retval.add(endSourceCombo, c);
		c.gridy = 99;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The equipment panel filled above is attached only for equipment objects, spanning the
		// full width at the bottom.
		if (object.isEquipment()) retval.add(equipmentPanel, c);

		return retval;
	}

	protected void initListeners() {
		super.initListeners();
		
		privateModsBtn.addActionListener(new ActionListener() {
			// Shows an AvailableModifiersDialog for the edited object, given this dialog and the
			// flag true, then sets the shared GenericObject.lastEdit timestamp to the current time
			// in milliseconds.
			public void actionPerformed(ActionEvent arg0) {
				(new AvailableModifiersDialog(object, NakedModifierDialog.this, true)).setVisible(true);
				GenericObject.lastEdit = System.currentTimeMillis();
			}			
		});
	}

	protected void initWidgets() {
		super.initWidgets();
		
		// Relabels inherited widgets: the level field becomes a maximum base cost, the private
		// modifier panel becomes "Modifiers", and the inherited modifier list and its button
		// become naked modifiers.
		levelsLbl.setText("Max. Base Cost:");
		privateModifierPanel.setBorder(BorderFactory.createTitledBorder("Modifiers"));
		modifierPanel.setBorder(BorderFactory.createTitledBorder("Naked Modifiers"));
		privateModsBtn = new JButton("Add Modifiers...");
		addModifierBtn.setText("Naked Modifiers...");
	}

	/**
	 * Replaces the whole window layout. extrasPanel stacks the adder, private adder, custom adder,
	 * multiplier, modifier and private modifier panels one per row on a white background. addPanel
	 * holds the top panel, the active-points row, the scrolling extras area and two button rows,
	 * and becomes the content of a JScrollPane, so an undersized window scrolls.
	 */
	protected void layoutComponent() {
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);

		c.weighty = 0;
		extrasPanel.add(adderPanel, c);
		c.gridy++;
		extrasPanel.add(privateAdderPanel, c);
		c.gridy++;
		extrasPanel.add(customAdderPanel, c);
		c.gridy++;
		c.weighty = 0;
		// From the multiplier panel on, panels fill only horizontally, while the three adder
		// panels above fill both ways.
		c.fill = GridBagConstraints.HORIZONTAL;
		extrasPanel.add(multiplierPanel, c);
		c.gridy++;
		extrasPanel.add(modifierPanel, c);
		c.gridy++;
		extrasPanel.add(privateModifierPanel, c);
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JPanel pp = new JPanel();
		pp.setOpaque(true);
		pp.setBackground(Color.white);
		extrasPanel.add(pp, c);
		
		extrasPanel.setOpaque(true);
		extrasPanel.setBackground(Color.white);

		// c keeps gridwidth REMAINDER and weightx 1 from the extras layout, so the top panel spans
		// the whole first row of addPanel.
		c.gridy = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);

		JPanel addPanel = new JPanel(new GridBagLayout());
		addPanel.add(getTopPanel(), c);

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridy++;
		// Row 1 holds the active-points label in column 0, the display checkbox centered across
		// columns 1-2, and the real-cost label in column 3 anchored east.
		addPanel.add(activePointsLbl, c);
		c.gridx = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(displayActivePointsCB);
		addPanel.add(p, c);

		c.gridx = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		addPanel.add(realCostLbl, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		c.gridy++;
		c.gridx = 0;
		// The extras scroll area is the only addPanel component with weighty 1, so it absorbs all
		// extra height when the window grows.
		c.weighty = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;

		addPanel.add(extrasScroll, c);
		c.gridy++;
		c.weighty = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTH;
		// Row of adder and modifier buttons, including privateModsBtn, which this class adds.
		p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(customAdderBtn);
		p.add(privateAdderBtn);
		p.add(addModifierBtn);
		p.add(privateModsBtn);
		addPanel.add(p, c);
		
		c.gridy++;
		c.anchor = GridBagConstraints.SOUTH;

		// gridy is advanced twice, leaving an empty row that GridBagLayout gives no height; the
		// dialog's action buttons go in the last row.
		c.gridy++;
		p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(notesBtn);
		p.add(multiplierBtn);
		p.add(okBtn);
		p.add(deleteBtn);
		p.add(cancelBtn);
		p.add(defineBtn);
		addPanel.add(p, c);

		setContentPane(new JScrollPane(addPanel));
	}

	public void updateValues() {
		super.updateValues();
	}
}
