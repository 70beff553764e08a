/*
 * Modal Swing editor for one GenericObject: it builds widgets from the object's state and wires
 * listeners that write each edit straight back into the object, most of them also stamping
 * GenericObject.lastEdit. The constructor only stores the object and flags; init() builds widgets,
 * applies the selected option, sizes the window from preferences, attaches listeners and lays out,
 * and it must run before display(). layoutExtrasPanel rebuilds the scrolling adder, custom adder,
 * private adder, multiplier and modifier rows and refills adderPanels and modifierPanels.
 * updateValues then refreshes costs, visibility and the exclusion and requirement locks across
 * those rows. MultiplierDialog is a small modal child that edits the cost multiplier, and the two
 * private listener classes tie required adders' header combos and level fields to their adders.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.model.DoubleDocument;
import com.misaza.objects.Adder;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.disads.Disadvantage;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.modifiers.PartialCoverage;
import com.misaza.objects.powers.Entangle;
import com.misaza.objects.powers.ExtraLimbs;
import com.misaza.objects.powers.Power;
import com.misaza.objects.powers.Sense;
import com.misaza.objects.powers.SenseAdder;
import com.misaza.ui.widgets.AdderPanel;
import com.misaza.ui.widgets.CustomAdderPanel;
import com.misaza.ui.widgets.LevelTF;
import com.misaza.ui.widgets.ModifierPanel;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

/**
 * Edits the object held in object in place. Cancel only sets flags and hides the dialog; it does
 * not roll back edits the listeners have already written.
 */
public class GenericDialog extends JDialog
{
	private static final long serialVersionUID = -6523068785490967657L;

	/**
	 * Outcome flags set by the OK, Delete and Cancel buttons. Each button sets its own flag and
	 * clears the other two. All three stay false when the window is closed from its title bar, and
	 * display() reports that as 0.
	 */
	public boolean cancelButtonClicked;
	public boolean deleteButtonClicked;
	public boolean okButtonClicked;

	protected JLabel activePointsLbl;
	protected JPanel adderPanel;
	/**
	 * Rebuilt by layoutExtrasPanel on every call, with one entry per adder row including nested
	 * rows; updateValues and hasAvailable walk this list.
	 */
	protected ArrayList<AdderPanel> adderPanels;
	protected JButton addModifierBtn;
	protected JButton cancelBtn;
	protected JButton customAdderBtn;
	protected JButton privateAdderBtn;
	protected JPanel customAdderPanel;
	protected JButton defineBtn;
	protected JButton deleteBtn;
	protected JButton multiplierBtn;
	protected JCheckBox displayActivePointsCB;
	protected JLabel displayLbl;
	protected DocumentListener displayListener;
	protected JTextField displayTF;
	protected JComboBox exampleCombo;
	protected ItemListener exampleItemListener;
	protected DocumentListener exampleDocumentListener;
	protected JPanel extrasPanel;
	protected JScrollPane extrasScroll;
	protected JLabel inputLbl;
	/**
	 * True when the object is being created. init then merges required adders and picks the first
	 * option, initWidgets gives required adders their display text as alias, and the Delete button
	 * is hidden.
	 */
	protected boolean isNew;
	/**
	 * Starts from the constructor argument, but is forced true when the object reports itself as a
	 * power; layoutComponent uses it to decide whether to offer the slot check box.
	 */
	protected boolean isPower;
	public JLabel levelsLbl;
	protected LevelTF levelTF;
	protected JPanel modifierPanel;
	protected JPanel privateModifierPanel;
	protected JPanel privateAdderPanel;
	protected JPanel multiplierPanel;
	/**
	 * Holds rows for multipliers, public modifiers and private modifiers alike; it is cleared and
	 * refilled together with adderPanels in layoutExtrasPanel.
	 */
	protected ArrayList<ModifierPanel> modifierPanels;
	public JLabel nameLbl;
	public JTextField nameTF;
	protected JButton notesBtn;
	protected GenericObject object;
	protected JButton okBtn;
	public JComboBox optionsCB;
	public ItemListener optionListener;
	public DocumentListener optionAliasListener;
	public JLabel optionsLbl;
	public JLabel pointsLbl;
	/**
	 * Created only when the object's minimum and maximum cost differ, so it stays null otherwise.
	 * It is laid out and listened to only when both limits are also set.
	 */
	protected LevelTF pointsTF;
	public JLabel realCostLbl;
	/**
	 * requiredAdderAdders and requiredAdderCombos are index-aligned: entry i of one belongs to
	 * entry i of the other, and initListeners pairs them by that index.
	 */
	protected ArrayList<Adder> requiredAdderAdders;
	/**
	 * Same index pairing between requiredLevelAdderAdders and requiredLevelAdderTFs.
	 */
	protected ArrayList<Adder> requiredLevelAdderAdders;
	protected ArrayList<JComboBox> requiredAdderCombos;
	protected ArrayList<LevelTF> requiredLevelAdderTFs;
	protected Hashtable<JLabel, Adder> requiredLevelAdderLabels; // Labels of
																	// required
																	// level
																	// adders,
																	// refreshed
																	// in updateValues
	protected JCheckBox ultraCB;
	/**
	 * getTopPanel fills this box with the carried, weight and price rows, and it is added to the
	 * form only for equipment.
	 */
	protected JPanel equipmentPanel;
	protected JCheckBox carriedCB;
	protected JTextField priceTF;
	protected JLabel priceLbl;
	protected JTextField weightTF;
	protected JLabel weightLbl;
	protected JLabel endSourceLbl;
	protected JComboBox endSourceCombo;
	protected JLabel sfxLbl;
	protected JComboBox sfxCombo;

	/**
	 * Creates a modal child of the application frame, titled with the object's display text.
	 * HIDE_ON_CLOSE routes a title-bar close through the overridden setVisible(false), which saves
	 * the geometry and disposes the dialog.
	 */
	public GenericDialog(GenericObject o, boolean isNew, boolean isPower)
	{
		super(HeroDesigner.getAppFrame(), o.getDisplay(), true);

		this.requiredLevelAdderLabels = new Hashtable<JLabel, Adder>();
		this.object = o;
		// The object's power flag is overwritten with isPower, and the dialog's own flag is then
		// also set when the object still reports itself as a power afterwards.
		o.setPower(isPower);
		this.isNew = isNew;
		this.isPower = isPower;
		if (o.isPower())
			this.isPower = true;

		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	/**
	 * Because the dialog is modal, setVisible(true) blocks until a button or the close box hides
	 * it, and the flags are read only after that. Result: 1 for OK, -1 for Delete, and 0 for
	 * Cancel or a plain close.
	 */
	public int display()
	{
		setVisible(true);

		if (cancelButtonClicked) { return 0; }
		if (deleteButtonClicked) { return -1; }
		if (okButtonClicked) { return 1; }

		return 0;
	}

	/**
	 * Depth-first search in which each adder is tested before its assigned children, so the first
	 * match in that pre-order wins. Both sides are trimmed and upper-cased, so " ext " finds an
	 * adder whose XMLID is "EXT". An adder with a null XMLID is not matched, but its children are
	 * still searched. Returns null for an empty list or when nothing matches.
	 */
	public Adder getAdderFromList(String xmlid, ArrayList<Adder> list)
	{
		for (Iterator<Adder> i = list.iterator(); i.hasNext();)
		{
			Adder a = i.next();
			if (a.getXMLID() != null && a.getXMLID().trim().toUpperCase().equals(xmlid.trim().toUpperCase()))
			{
				return a;
			}

			if (a.getAssignedAdders().size() > 0)
			{
				Adder possible = getAdderFromList(xmlid, a.getAssignedAdders());
				if (possible != null) { return possible; }
			}
		}

		return null;
	}

	public ArrayList<AdderPanel> getAdderPanels()
	{
		return this.adderPanels;
	}

	/**
	 * Same pre-order, trimmed, case-insensitive search as getAdderFromList, walking modifiers and
	 * their assigned modifiers.
	 */
	public Modifier getModifierFromList(String xmlid, ArrayList<Modifier> list)
	{
		for (Iterator<Modifier> i = list.iterator(); i.hasNext();)
		{
			Modifier a = i.next();
			if (a.getXMLID() != null && a.getXMLID().trim().toUpperCase().equals(xmlid.trim().toUpperCase()))
			{
				return a;
			}

			if (a.getAssignedModifiers().size() > 0)
			{
				Modifier possible = getModifierFromList(xmlid, a.getAssignedModifiers());
				if (possible != null) { return possible; }
			}
		}

		return null;
	}

	public ArrayList<ModifierPanel> getModifierPanels()
	{
		return this.modifierPanels;
	}

	/**
	 * Centered row holding the custom adder, private adder and add-modifier buttons; their
	 * visibility is set in initWidgets and updateValues, not here.
	 */
	protected JPanel getModsPanel()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(this.customAdderBtn);
		p.add(this.privateAdderBtn);
		p.add(this.addModifierBtn);

		return p;
	}

	public GenericObject getObject()
	{
		return this.object;
	}

	/**
	 * Builds the header form: name, display, option and required-adder rows, points, input,
	 * special effect, levels, END source and, for equipment, the equipment box. Each row appears
	 * only when the object's state calls for it. Every widget must already exist, so this runs
	 * after initWidgets.
	 */
	protected JPanel getTopPanel()
	{
		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 10;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);

		// Equipment box rows: the carried check box across three columns, then weight with its
		// unit, then price.
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 3;
		c.weightx = 0;
		this.equipmentPanel.add(this.carriedCB, c);
		c.gridy += 1;

		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		this.equipmentPanel.add(this.weightLbl, c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		this.equipmentPanel.add(this.weightTF, c);

		c.gridx = 2;
		c.weightx = 1;
		// The weight unit follows the metric preference: kg when it is on, lbs otherwise. It is
		// read only when this panel is built.
		this.equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric() ? "kg" : "lbs"), c);

		c.gridy += 1;
		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		this.equipmentPanel.add(this.priceLbl, c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;

		// The rules decide whether the cost unit label sits before the price field or after it.
		// Both branches otherwise use the same spanning cell with a zero left inset, and both
		// restore the default insets afterwards.
		if (HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix())
		{
			c.gridwidth = 2;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 0, 5, 2);

			JPanel pricePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pricePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			pricePanel.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
			pricePanel.add(this.priceTF);

			this.equipmentPanel.add(pricePanel, c);

			c.insets = new Insets(2, 5, 5, 2);
		}
		else
		{
			c.gridwidth = 2;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 0, 5, 2);

			JPanel pricePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pricePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			pricePanel.add(this.priceTF);
			pricePanel.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));

			this.equipmentPanel.add(pricePanel, c);

			c.insets = new Insets(2, 5, 5, 2);
		}

		this.equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));

		// Constraints are reset for the main form. Rows use sparse gridy values: 10 name, 20
		// display, 24 options, 30 points, 40 input, 69 special effect, 70 levels, 91 END source
		// and 99 equipment. GridBagLayout uses gridy only to order rows, so the unused values
		// leave no gaps.
		c.gridx = 0;
		c.gridy = 10;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);
		final JPanel display = new JPanel(new GridBagLayout());

		display.add(this.nameLbl, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		display.add(this.nameTF, c);

		c.gridy = 20;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		display.add(this.displayLbl, c);
		// Label column: the option label goes on row 24, followed by one label per required option
		// adder and then one per required level adder. They are added in the same order as the
		// fields below, so each label lines up with its field.
		c.gridy = 24;
		if (this.object.getOptions().size() > 0)
		{
			display.add(this.optionsLbl, c);
		}

		// At most five required option adders and five required level adders get rows here;
		// initListeners still attaches listeners to all of them.
		for (int i = 0; i < this.requiredAdderAdders.size() && i < 5; i++)
		{
			c.gridy += 1;
			Adder a = this.requiredAdderAdders.get(i);
			JLabel l = new JLabel(a.getAlias());
			display.add(l, c);
		}

		for (int i = 0; i < this.requiredLevelAdderAdders.size() && i < 5; i++)
		{
			c.gridy += 1;
			Adder a = this.requiredLevelAdderAdders.get(i);
			JLabel l = new JLabel(a.getAlias());
			// Level adder labels are recorded so that updateValues can reset their text from the
			// adder's alias.
			this.requiredLevelAdderLabels.put(l, a);
			display.add(l, c);
		}

		c.gridy = 30;
		// The points row appears only when the cost can vary (minimum differs from maximum) and
		// both limits are set. The same test guards the field below and its listener in
		// initListeners.
		if (this.object.getMinimumCost() != this.object.getMaxCost() && this.object.isMinSet() && this.object.isMaxSet())
		{
			display.add(this.pointsLbl, c);
		}
		// Java precedence reads this as ExtraLimbs, or PartialCoverage, or (positive level cost
		// and positive level value).
		if (this.object instanceof ExtraLimbs
				|| this.object instanceof PartialCoverage
				|| this.object.getLevelCost() > 0 && this.object.getLevelValue() > 0) // points/levels
		{
			c.gridy = 70;
			display.add(this.levelsLbl, c);
		}

		// Field column, which walks the rows in the same order as the labels above.
		c.gridy = 20;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.gridwidth = 2;
		display.add(this.displayTF, c);

		c.gridy = 24;
		if (this.object.getOptions().size() > 0)
		{
			display.add(this.optionsCB, c);
		}
		for (int i = 0; i < this.requiredAdderCombos.size() && i < 5; i++)
		{
			c.gridy += 1;
			JComboBox combo = this.requiredAdderCombos.get(i);
			display.add(combo, c);
		}

		for (int i = 0; i < this.requiredLevelAdderTFs.size() && i < 5; i++)
		{
			c.gridy += 1;
			c.fill = GridBagConstraints.NONE;
			LevelTF tf = this.requiredLevelAdderTFs.get(i);
			display.add(tf, c);
		}

		c.gridy = 30;
		if (this.object.getMinimumCost() != this.object.getMaxCost() && this.object.isMinSet() && this.object.isMaxSet())
		{
			c.fill = GridBagConstraints.NONE;
			display.add(this.pointsTF, c);
			c.fill = GridBagConstraints.HORIZONTAL;
		}

		// The input row appears only for objects that take user input. The combo is editable only
		// when other input is allowed, as set in initWidgets.
		if (this.object.isUserInput())
		{
			c.gridy = 40;
			c.gridx = 0;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			display.add(this.inputLbl, c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.gridwidth = 2;
			display.add(this.exampleCombo, c);
		}

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.weightx = 0;
		// levelTF is shown for ExtraLimbs, or when both the level cost and the level value are
		// non-zero in either sign.
		if (this.object instanceof ExtraLimbs || this.object.getLevelCost() != 0 && this.object.getLevelValue() != 0)
		{
			c.gridy = 70;
			display.add(this.levelTF, c);
		}

		// The special effect row is left out for disadvantages, modifiers and any object whose
		// parent list is an ElementalControl.
		if (!(this.object instanceof Disadvantage) && !(this.object instanceof Modifier) && (this.object.getParentList() == null || !(this.object.getParentList() instanceof ElementalControl)))
		{
			c.gridx = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.gridy = 69;
			c.gridx = 0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			display.add(this.sfxLbl, c);
			c.gridx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.anchor = GridBagConstraints.WEST;
			display.add(this.sfxCombo, c);
		}

		// The END source row is always added; initWidgets and updateValues toggle its visibility.
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridy = 91;

		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		display.add(this.endSourceLbl, c);
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		display.add(this.endSourceCombo, c);

		c.gridy = 99;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		if (this.object.isEquipment())
		{
			display.add(this.equipmentPanel, c);
		}

		return display;
	}

	/**
	 * True when some adder row whose adder XMLID equals id exactly (case-sensitive, untrimmed)
	 * reports hasAvailable. False when there is no such row, which includes the time before
	 * layoutExtrasPanel fills adderPanels.
	 */
	public boolean hasAvailable(String id)
	{
		for (int i = 0; i < this.adderPanels.size(); i++)
		{
			AdderPanel p = this.adderPanels.get(i);
			if (p.getAdder().getXMLID().equals(id))
			{
				if (p.hasAvailable())
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Main setup sequence, and its order matters. The option is chosen before initWidgets so the
	 * combo starts on the right item. Widgets exist before listeners are attached, and setup
	 * values are pushed in before any listener exists, so they do not fire handlers. updateValues
	 * runs before and after layoutExtrasPanel; the second run applies the exclusion and
	 * requirement locks to the freshly built rows.
	 */
	protected void init()
	{
		// For a new object, each required available adder is cloned, selected and given its
		// display text as alias. It then replaces every assigned adder with the same XMLID, or is
		// appended when there is none. Example: assigned [A, B] with required B gives [A, new B];
		// assigned [A] gives [A, new B].
		if (this.isNew)
		{
			ArrayList<Adder> add = this.object.getAssignedAdders();
			ArrayList<Adder> requiredAdders = this.object.getAvailableAdders();
			for (int i = 0; i < requiredAdders.size(); i++)
			{
				Adder a = requiredAdders.get(i);
				if (a.isRequired())
				{
					a = a.clone();
					a.setSelected(true);
					a.setAlias(a.getDisplay());

					boolean found = false;
					for (int j = 0; j < add.size(); j++)
					{
						Adder adder = add.get(j);
						if (adder.getXMLID().equals(a.getXMLID()))
						{
							add.set(j, a);
							found = true;
						}
					}
					if (!found)
					{
						add.add(a);
					}
				}
			}
		}

		// Automatically choose the first option if it is new or none is selected
		if (this.object.getOptions().size() > 0 && (this.isNew || this.object.getSelectedOption() == null))
		{
			Adder a = this.object.getOptions().get(0);
			this.object.setSelectedOption(a);
		}

		this.initWidgets();

		// Apply the selected option to the newly created widgets
		if (this.object.getSelectedOption() != null)
		{
			// Shows the selected option in the combo, writes its alias into the editable editor,
			// and starts the points field at the base cost rounded to a whole number. pointsTF is
			// null when the cost cannot vary.
			double value = this.object.getBaseCost();
			String alias = this.object.getSelectedOption().getAlias();
			this.optionsCB.setSelectedItem(this.object.getSelectedOption());
			((JTextField) this.optionsCB.getEditor().getEditorComponent()).setText(alias);

			if (this.pointsTF != null)
			{
				this.pointsTF.setCurrent((int) Rounder.roundHalfUp(value));
			}
		}

		// pack() sets the preferred size; the branches below may then replace it.
		this.pack();

		// With remember-position on, the stored size is used only if both dimensions exceed 50
		// pixels, and the stored location only if both coordinates are positive. Otherwise the
		// preferred size is used and setLocationRelativeTo is called, which this class's override
		// ignores while remembering is on. Without remembering, the dialog is a fixed 700 by 550,
		// centered on the application frame.
		if (HeroDesigner.getInstance().getPrefs().isRememberDialogPosition())
		{
			if (HeroDesigner.getInstance().getPrefs().getDialogX() > 50 && HeroDesigner.getInstance().getPrefs().getDialogY() > 50)
			{
				this.setSize(new Dimension(HeroDesigner.getInstance().getPrefs().getDialogX(), HeroDesigner.getInstance().getPrefs().getDialogY()));
			}
			else
			{
				this.setSize(this.getPreferredSize());
			}

			if (HeroDesigner.getInstance().getPrefs().getDialogScreenX() > 0 && HeroDesigner.getInstance().getPrefs().getDialogScreenY() > 0)
			{
				setLocation(HeroDesigner.getInstance().getPrefs().getDialogScreenX(), HeroDesigner.getInstance().getPrefs().getDialogScreenY());
			}
			else
			{
				setLocationRelativeTo(HeroDesigner.getAppFrame());
			}
		}
		else
		{
			this.setSize(new Dimension(700, 550));
			setLocationRelativeTo(HeroDesigner.getAppFrame());
		}

		this.initListeners();
		this.layoutComponent();
		this.updateValues();

		// The Cost Multiplier button is shown only when the active hero's rules allow multipliers.
		if (!HeroDesigner.getActiveHero().getRules().multiplierAllowed())
		{
			this.multiplierBtn.setVisible(false);
		}
		else
		{
			this.multiplierBtn.setVisible(true);
		}

		this.layoutExtrasPanel();
		this.updateValues();
	}

	/**
	 * Attaches every widget listener. Almost every handler writes the edit straight into object
	 * and stamps the shared GenericObject.lastEdit. Handlers whose edit can change costs, rows or
	 * visibility also call updateValues or layoutExtrasPanel.
	 */
	protected void initListeners()
	{
		this.endSourceCombo.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Index 1 is "END Reserve" in the list built by initWidgets, so only that choice
				// turns the reserve on.
				GenericDialog.this.object.setUseENDReserve(GenericDialog.this.endSourceCombo.getSelectedIndex() == 1);
			}
		});

		this.multiplierBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// The multiplier dialog is modal, so setVisible blocks until it closes. Only then
				// is it disposed and the costs refreshed.
				final MultiplierDialog d = new MultiplierDialog();
				d.setLocationRelativeTo(GenericDialog.this);
				d.setVisible(true);
				d.dispose();
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.updateValues();
			}
		});

		this.carriedCB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				GenericDialog.this.object.setCarried(GenericDialog.this.carriedCB.isSelected());
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		// Price and weight handlers: a blank field stores 0, and any other text is parsed as a
		// double. All three document events run the same code, so typing, deleting and replacing
		// all update the object.
		this.priceTF.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent arg0)
			{
				if (GenericDialog.this.priceTF.getText().trim().length() == 0)
				{
					GenericDialog.this.object.setPrice(0);
				}
				else
				{
					GenericDialog.this.object.setPrice(Double.parseDouble(GenericDialog.this.priceTF.getText()));
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void insertUpdate(DocumentEvent arg0)
			{
				if (GenericDialog.this.priceTF.getText().trim().length() == 0)
				{
					GenericDialog.this.object.setPrice(0);
				}
				else
				{
					GenericDialog.this.object.setPrice(Double.parseDouble(GenericDialog.this.priceTF.getText()));
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void removeUpdate(DocumentEvent arg0)
			{
				if (GenericDialog.this.priceTF.getText().trim().length() == 0)
				{
					GenericDialog.this.object.setPrice(0);
				}
				else
				{
					GenericDialog.this.object.setPrice(Double.parseDouble(GenericDialog.this.priceTF.getText()));
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		this.weightTF.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent arg0)
			{
				if (GenericDialog.this.weightTF.getText().trim().length() == 0)
				{
					GenericDialog.this.object.setWeight(0);
				}
				else
				{
					GenericDialog.this.object.setWeight(Double.parseDouble(GenericDialog.this.weightTF.getText()));
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void insertUpdate(DocumentEvent arg0)
			{
				if (GenericDialog.this.weightTF.getText().trim().length() == 0)
				{
					GenericDialog.this.object.setWeight(0);
				}
				else
				{
					GenericDialog.this.object.setWeight(Double.parseDouble(GenericDialog.this.weightTF.getText()));
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void removeUpdate(DocumentEvent arg0)
			{
				if (GenericDialog.this.weightTF.getText().trim().length() == 0)
				{
					GenericDialog.this.object.setWeight(0);
				}
				else
				{
					GenericDialog.this.object.setWeight(Double.parseDouble(GenericDialog.this.weightTF.getText()));
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		// Pairs each required option combo and each level field with its adder by list index.
		for (int i = 0; i < this.requiredAdderCombos.size(); i++)
		{
			JComboBox box = this.requiredAdderCombos.get(i);
			Adder a = this.requiredAdderAdders.get(i);

			box.addItemListener(new RequiredAdderComboListener(a, box));
		}

		for (int i = 0; i < this.requiredLevelAdderTFs.size(); i++)
		{
			LevelTF tf = this.requiredLevelAdderTFs.get(i);
			Adder a = this.requiredLevelAdderAdders.get(i);

			// The listener is registered without a property name, so it runs on every bound
			// property change of the field.
			tf.addPropertyChangeListener(new RequiredAdderLevelListener(a, tf));
		}

		this.displayActivePointsCB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				GenericDialog.this.object.setDisplayActiveCost(GenericDialog.this.displayActivePointsCB.isSelected());
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		// Toggling the slot flag can change costs, so the labels are refreshed at once.
		this.ultraCB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				GenericDialog.this.object.setUltra(GenericDialog.this.ultraCB.isSelected());
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.updateValues();
			}
		});

		this.nameTF.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				GenericDialog.this.object.setName(GenericDialog.this.nameTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				GenericDialog.this.object.setName(GenericDialog.this.nameTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				GenericDialog.this.object.setName(GenericDialog.this.nameTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		// On a new option choice, the chosen adder's alias and display are captured first, because
		// setSelectedOption, updateValues and the relayout can change them. Afterwards the option
		// is given the captured alias back. The editor then shows that alias if the option's
		// display text is unchanged, or the new display text if not. Setting the editor text fires
		// optionAliasListener, which writes the shown text back as the alias.
		this.optionListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (GenericDialog.this.optionsCB.getSelectedItem() instanceof Adder)
				{
					Adder a = (Adder) GenericDialog.this.optionsCB.getSelectedItem();
					String alias = a.getAlias();
					String display = a.getDisplay();

					GenericDialog.this.object.setSelectedOption(a);
					GenericObject.lastEdit = System.currentTimeMillis();
					GenericDialog.this.updateValues();
					GenericDialog.this.layoutExtrasPanel();

					if (GenericDialog.this.object.getSelectedOption() != null)
					{
						GenericDialog.this.object.getSelectedOption().setAlias(alias);

						if (GenericDialog.this.object.getSelectedOption().getDisplay().equals(display))
						{
							((JTextField) GenericDialog.this.optionsCB.getEditor().getEditorComponent()).setText(alias);
						}
						else
						{
							((JTextField) GenericDialog.this.optionsCB.getEditor().getEditorComponent()).setText(GenericDialog.this.object.getSelectedOption().getDisplay());
						}
					}
				}
			}
		};
		this.optionsCB.addItemListener(this.optionListener);

		// Typing in the option combo's editor renames the selected option by setting its alias;
		// when no option is selected, only the timestamp changes. updateValues detaches this
		// listener while it rebuilds the SenseAdder option list.
		this.optionAliasListener = new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				// Attribute changes are ignored
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				if (GenericDialog.this.object.getSelectedOption() != null)
				{
					GenericDialog.this.object.getSelectedOption().setAlias(((JTextField) GenericDialog.this.optionsCB.getEditor().getEditorComponent()).getText());
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				if (GenericDialog.this.object.getSelectedOption() != null)
				{
					GenericDialog.this.object.getSelectedOption().setAlias(((JTextField) GenericDialog.this.optionsCB.getEditor().getEditorComponent()).getText());
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		};
		((JTextField) this.optionsCB.getEditor().getEditorComponent()).getDocument().addDocumentListener(this.optionAliasListener);

		// Only List objects keep private adders, so for any other object the click does nothing.
		// The new adder starts selected, non-exclusive and at base cost 0. validate() runs before
		// scrolling so that the private adder panel has real bounds to scroll to.
		this.privateAdderBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				if (!(GenericDialog.this.object instanceof List))
				{
					return;
				}

				final Adder a = new Adder(new Element("ADDER"));
				a.setDisplay("Private Adder");
				a.setAlias("Private Adder");
				a.setPrivate(true);
				a.setBaseCost(0);
				a.setSelected(true);
				a.setExclusive(false);
				((List) GenericDialog.this.object).getPrivateAdders().add(a);
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.layoutExtrasPanel();
				GenericDialog.this.validate();
				GenericDialog.this.privateAdderPanel.scrollRectToVisible(GenericDialog.this.privateAdderPanel.getBounds());
				GenericDialog.this.updateValues();
			}
		});

		// Same steps as the private adder button, but the adder goes into the object's assigned
		// adders and is labelled "Common Adder" for a List and "Custom Adder" otherwise.
		this.customAdderBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				final Adder a = new Adder(new Element("ADDER"));
				a.setDisplay(GenericDialog.this.object instanceof List ? "Common Adder" : "Custom Adder");
				a.setAlias(GenericDialog.this.object instanceof List ? "Common Adder" : "Custom Adder");
				a.setBaseCost(0);
				a.setSelected(true);
				a.setExclusive(false);
				GenericDialog.this.object.getAssignedAdders().add(a);
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.layoutExtrasPanel();
				GenericDialog.this.validate();
				GenericDialog.this.customAdderPanel.scrollRectToVisible(GenericDialog.this.customAdderPanel.getBounds());
				GenericDialog.this.updateValues();
			}
		});

		// Every change to the display field becomes the object's alias and refreshes the dialog.
		// updateValues writes the alias back only when it differs from the field, which stops this
		// from looping.
		this.displayListener = new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent arg0)
			{
				GenericDialog.this.object.setAlias(GenericDialog.this.displayTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.updateValues();
			}

			@Override
			public void insertUpdate(DocumentEvent arg0)
			{
				GenericDialog.this.object.setAlias(GenericDialog.this.displayTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.updateValues();
			}

			@Override
			public void removeUpdate(DocumentEvent arg0)
			{
				GenericDialog.this.object.setAlias(GenericDialog.this.displayTF.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.updateValues();
			}
		};
		this.displayTF.getDocument().addDocumentListener(this.displayListener);

		// When free input is allowed, the editor text is taken as the input. Otherwise the
		// selected list item is used, and a null selection leaves the input unchanged.
		this.exampleItemListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (GenericDialog.this.object.isOtherInputAllowed())
				{
					GenericDialog.this.object.setInput(((JTextField) GenericDialog.this.exampleCombo.getEditor().getEditorComponent()).getText());
				}
				else if (GenericDialog.this.exampleCombo.getSelectedItem() != null)
				{
					GenericDialog.this.object.setInput(GenericDialog.this.exampleCombo.getSelectedItem().toString());
				}
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		};
		this.exampleCombo.addItemListener(this.exampleItemListener);

		// Free-input objects also follow every keystroke in the editor, not only item changes.
		if (this.object.isOtherInputAllowed())
		{
			this.exampleDocumentListener = new DocumentListener()
			{
				@Override
				public void changedUpdate(DocumentEvent arg0)
				{
					String text = ((JTextField) GenericDialog.this.exampleCombo.getEditor().getEditorComponent()).getText();
					GenericDialog.this.object.setInput(text);
					GenericObject.lastEdit = System.currentTimeMillis();
				}

				@Override
				public void insertUpdate(DocumentEvent arg0)
				{
					String text = ((JTextField) GenericDialog.this.exampleCombo.getEditor().getEditorComponent()).getText();
					GenericDialog.this.object.setInput(text);
					GenericObject.lastEdit = System.currentTimeMillis();
				}

				@Override
				public void removeUpdate(DocumentEvent arg0)
				{
					String text = ((JTextField) GenericDialog.this.exampleCombo.getEditor().getEditorComponent()).getText();
					GenericDialog.this.object.setInput(text);
					GenericObject.lastEdit = System.currentTimeMillis();
				}
			};
			((JTextField) this.exampleCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(this.exampleDocumentListener);
		}

		// Only a value that differs from the object's stored levels is applied, so updateValues
		// pushing the object's own levels into levelTF changes nothing here.
		this.levelTF.addPropertyChangeListener("Level", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent pcl)
			{
				if (GenericDialog.this.object.getLevels() == GenericDialog.this.levelTF.getCurrent())
				{
					return;
				}

				GenericDialog.this.object.setLevels(GenericDialog.this.levelTF.getCurrent());
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.updateValues();

				// For SenseAdder and Entangle, the extras rows are also rebuilt after a level
				// change.
				if (GenericDialog.this.object instanceof SenseAdder || GenericDialog.this.object instanceof Entangle)
				{
					GenericDialog.this.layoutExtrasPanel();
				}
			}
		});

		// Shows the definition in a popup anchored to the button. It does nothing when there is no
		// object, or when the definition is null or blank; initWidgets also disables the button in
		// those last two cases.
		this.defineBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				if (GenericDialog.this.object == null)
				{
					return;
				}
				if (GenericDialog.this.object.getDefinition() == null)
				{
					return;
				}
				if (GenericDialog.this.object.getDefinition().trim().length() == 0)
				{
					return;
				}

				PopupMessage.getInstance(HeroDesigner.getAppFrame(), GenericDialog.this.defineBtn, GenericDialog.this.object.getDefinition(), false).setVisible(true);
			}
		});

		// Each outcome button sets its own flag and clears the other two before hiding, so
		// display() sees at most one flag set.
		this.cancelBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				GenericDialog.this.cancelButtonClicked = true;
				GenericDialog.this.deleteButtonClicked = false;
				GenericDialog.this.okButtonClicked = false;
				setVisible(false);
			}
		});

		this.okBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				GenericObject.lastEdit = System.currentTimeMillis();
				GenericDialog.this.cancelButtonClicked = false;
				GenericDialog.this.deleteButtonClicked = false;
				GenericDialog.this.okButtonClicked = true;
				setVisible(false);
			}
		});

		this.deleteBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				GenericDialog.this.cancelButtonClicked = false;
				GenericDialog.this.deleteButtonClicked = true;
				GenericDialog.this.okButtonClicked = false;
				setVisible(false);
				updateValues();
			}
		});

		// The notes dialog takes this dialog's size and is centered on it. updateValues then sets
		// the notes button to "Create Notes..." or "Edit Notes..." from the object's notes.
		this.notesBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				final NotesDialog notes = new NotesDialog(GenericDialog.this.object, GenericDialog.this);
				notes.setSize(GenericDialog.this.getSize());
				notes.setLocationRelativeTo(GenericDialog.this);
				notes.setVisible(true);
				updateValues();
			}
		});

		this.addModifierBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new AvailableModifiersDialog(GenericDialog.this.object, GenericDialog.this).setVisible(true);
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		// Attached under the same test that lays out the points row in getTopPanel. The entered
		// points become the object's base cost.
		if (this.object.getMinimumCost() != this.object.getMaxCost() && this.object.isMinSet() && this.object.isMaxSet())
		{
			this.pointsTF.addPropertyChangeListener("Level", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent pcl)
				{
					GenericDialog.this.object.setBaseCost(GenericDialog.this.pointsTF.getCurrent());

					GenericObject.lastEdit = System.currentTimeMillis();
					GenericDialog.this.updateValues();
				}
			});
		}

		// Both the item listener and the editor's document listener store the editor text, so
		// picking a standard effect and typing a custom one both reach setSFX. Neither handler
		// stamps lastEdit.
		this.sfxCombo.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent arg0)
			{
				GenericDialog.this.object.setSFX(((JTextField) GenericDialog.this.sfxCombo.getEditor().getEditorComponent()).getText());
			}
		});

		((JTextField) this.sfxCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent arg0)
			{
				GenericDialog.this.object.setSFX(((JTextField) GenericDialog.this.sfxCombo.getEditor().getEditorComponent()).getText());
			}

			@Override
			public void insertUpdate(DocumentEvent arg0)
			{
				GenericDialog.this.object.setSFX(((JTextField) GenericDialog.this.sfxCombo.getEditor().getEditorComponent()).getText());
			}

			@Override
			public void removeUpdate(DocumentEvent arg0)
			{
				GenericDialog.this.object.setSFX(((JTextField) GenericDialog.this.sfxCombo.getEditor().getEditorComponent()).getText());
			}
		});

	}

	/**
	 * Creates every widget and seeds it from the object, without laying anything out or attaching
	 * listeners. It also fills the required-adder lists and resets adderPanels and modifierPanels
	 * to empty, so it must run before initListeners, getTopPanel and layoutExtrasPanel.
	 */
	protected void initWidgets()
	{
		this.multiplierBtn = new JButton("Cost Multiplier");
		this.equipmentPanel = new JPanel(new GridBagLayout());
		this.carriedCB = new JCheckBox("Carried");
		this.carriedCB.setSelected(this.object.isCarried());
		this.priceLbl = new JLabel("Price: ");
		this.weightLbl = new JLabel("Weight: ");

		// Price shows the rules' number of decimal places and weight always shows two, both
		// rounded half up from the exact binary value of the double. For example, a weight of 3.0
		// shows as 3.00, and a price of 2.5 with zero places shows as 3.
		BigDecimal priceBig = new BigDecimal(this.object.getPrice()).setScale(HeroDesigner.getActiveHero().getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_UP);
		this.priceTF = new JTextField(new DoubleDocument(99999999999.0, -99999999999.0), priceBig.toString(), 6);

		BigDecimal weightBig = new BigDecimal(this.object.getWeight()).setScale(2,
				BigDecimal.ROUND_HALF_UP);

		this.weightTF = new JTextField(new DoubleDocument(99999999999.0, -99999999999.0), weightBig.toString(), 6);

		this.requiredAdderCombos = new ArrayList<JComboBox>();
		this.requiredAdderAdders = new ArrayList<Adder>();
		this.requiredLevelAdderTFs = new ArrayList<LevelTF>();
		this.requiredLevelAdderAdders = new ArrayList<Adder>();
		// Only required assigned adders get header widgets. One with options gets an editable
		// combo, one with a positive level cost gets a level field, and any other required adder
		// gets none.
		for (int i = 0; i < this.object.getAssignedAdders().size(); i++)
		{
			Adder a = this.object.getAssignedAdders().get(i);
			if (a.isRequired())
			{
				if (this.isNew)
				{
					a.setAlias(a.getDisplay()); // New required adders start
												// with their display name
				}

				if (a.getOptions() != null && a.getOptions().size() > 0)
				{
					// The editor text is read from the selected option's alias, so a required
					// option adder needs a selected option by this point.
					JComboBox combo = new JComboBox(a.getOptions().toArray());
					combo.setEditable(true);
					combo.setSelectedItem(a.getSelectedOption());
					((JTextField) combo.getEditor().getEditorComponent()).setText(a.getSelectedOption().getAlias());

					this.requiredAdderCombos.add(combo);
					this.requiredAdderAdders.add(a);
				}
				else if (a.getLevelCost() > 0)
				{
					LevelTF tf = new LevelTF(a.getLevels(), a.getMaxLevel(), a.getMinimumLevel());
					this.requiredLevelAdderAdders.add(a);
					this.requiredLevelAdderTFs.add(tf);
				}
			}
		}

		this.adderPanels = new ArrayList<AdderPanel>();
		this.modifierPanels = new ArrayList<ModifierPanel>();

		this.optionsLbl = new JLabel(this.object.getOptionLabel() + ":");
		this.optionsCB = new JComboBox(this.object.getOptions().toArray());
		this.optionsCB.setEditable(true);

		this.displayLbl = new JLabel("Display:");

		this.levelsLbl = new JLabel(this.object.getLevelsLabel());
		this.inputLbl = new JLabel(this.object.getInputLabel());
		// These label texts are replaced with the current costs on each updateValues call.
		this.activePointsLbl = new JLabel("Active Point:  " + Rounder.roundUp(this.object.getActiveCost()));
		this.realCostLbl = new JLabel("Real Cost:  " + Rounder.roundUp(this.object.getRealCost()));

		this.displayActivePointsCB = new JCheckBox("Display Active Points");
		this.displayActivePointsCB.setSelected(this.object.getDisplayActiveCost());

		this.displayTF = new JTextField(this.object.getAlias(), 20);
		this.levelTF = new LevelTF(this.object.getLevels(), this.object.getMaxLevel(), this.object.getMinimumLevel());

		this.exampleCombo = new JComboBox(this.object.getExamples().toArray());
		this.exampleCombo.setEditable(this.object.isOtherInputAllowed());
		this.exampleCombo.setFont(this.displayTF.getFont());
		// When there are examples, the stored input is selected in the combo; without examples it
		// is only written into the editor.
		if (this.object.getInput() != null && this.object.getExamples().size() > 0)
		{
			this.exampleCombo.setSelectedItem(this.object.getInput());
		}
		else if (this.object.getInput() != null)
		{
			((JTextField) this.exampleCombo.getEditor().getEditorComponent()).setText(this.object.getInput());
		}

		this.extrasPanel = new JPanel(new GridBagLayout());
		this.extrasPanel.setBackground(Color.white);
		this.extrasPanel.setOpaque(true);
		this.extrasScroll = new JScrollPane(this.extrasPanel);
		this.extrasScroll.getVerticalScrollBar().setUnitIncrement(10);
		this.extrasScroll.setPreferredSize(new Dimension(650, 150));
		this.extrasScroll.getVerticalScrollBar().setUnitIncrement(5);
		this.extrasScroll.getViewport().setBackground(Color.white);
		this.extrasScroll.getViewport().setOpaque(true);

		this.customAdderPanel = new JPanel(new GridBagLayout());
		this.customAdderPanel.setBorder(BorderFactory.createTitledBorder(this.object instanceof List ? "Common Adders" : "Custom Adders"));
		this.customAdderPanel.setOpaque(false);

		this.adderPanel = new JPanel(new GridBagLayout());
		this.adderPanel.setBorder(BorderFactory.createTitledBorder((this.object instanceof List ? "Common " : "") + "Adders"));
		this.adderPanel.setOpaque(false);

		this.modifierPanel = new JPanel(new GridBagLayout());
		this.modifierPanel.setBorder(BorderFactory.createTitledBorder((this.object instanceof List ? "Common " : "") + "Modifiers"));
		this.modifierPanel.setOpaque(false);

		this.privateModifierPanel = new JPanel(new GridBagLayout());
		this.privateModifierPanel.setBorder(BorderFactory.createTitledBorder("Private Modifiers"));
		this.privateModifierPanel.setOpaque(false);

		this.privateAdderPanel = new JPanel(new GridBagLayout());
		this.privateAdderPanel.setBorder(BorderFactory.createTitledBorder("Private Adders"));
		this.privateAdderPanel.setOpaque(false);

		this.multiplierPanel = new JPanel(new GridBagLayout());
		this.multiplierPanel.setBorder(BorderFactory.createTitledBorder("Cost Multipliers"));
		this.multiplierPanel.setOpaque(false);

		// The button label and the panel titles switch to "Common" wording for List objects.
		this.customAdderBtn = new JButton(this.object instanceof List ? "Common Adder" : "Custom Adder");
		this.customAdderBtn.setVisible(this.object.allowsOtherAdders());

		this.privateAdderBtn = new JButton("Private Adder");
		this.privateAdderBtn.setVisible(this.object instanceof List ? true : false);

		this.addModifierBtn = new JButton("Add Modifier...");
		this.addModifierBtn.setVisible(this.object.allowsOtherModifiers());

		this.notesBtn = new JButton("Notes...");

		this.okBtn = new JButton("OK");
		this.deleteBtn = new JButton("Delete");
		this.deleteBtn.setVisible(!this.isNew);

		this.cancelBtn = new JButton("Cancel");

		this.defineBtn = new JButton("Define");
		if (this.object.getDefinition() == null || this.object.getDefinition().trim().length() <= 0)
		{
			this.defineBtn.setEnabled(false);
		}
		else
		{
			this.defineBtn.setEnabled(true);
		}

		// The points field is built from the base, maximum and minimum cost, each cast to int,
		// which truncates fractions (7.9 becomes 7).
		if (this.object.getMinimumCost() != this.object.getMaxCost())
		{
			this.pointsLbl = new JLabel("Points:");
			this.pointsTF = new LevelTF((int) this.object.getBaseCost(), (int) this.object.getMaxCost(),
					(int) this.object.getMinimumCost());
		}

		this.nameLbl = new JLabel("Name:");
		this.nameTF = new JTextField(this.object.getName());

		Font font = this.nameTF.getFont();
		Font italics = new Font(font.getFontName(), Font.ITALIC, font.getSize());
		this.nameTF.setFont(italics);

		// The slot check box label depends on whether the active template reports is6E().
		if (HeroDesigner.getActiveTemplate().is6E())
		{
			this.ultraCB = new JCheckBox("Fixed Slot");
		}
		else
		{
			this.ultraCB = new JCheckBox("Ultra Slot");
		}
		this.ultraCB.setSelected(this.object.isUltra());

		this.sfxLbl = new JLabel("Special Effect:");
		ArrayList<String> standards = new ArrayList<>();
		for (int i = 0; i < GenericObject.standardSFX.length; i++)
		{
			standards.add(GenericObject.standardSFX[i]);
		}
		// The combo is editable, so setSelectedItem accepts a special effect that is not among the
		// standard ones.
		this.sfxCombo = new JComboBox(standards.toArray());
		this.sfxCombo.setEditable(true);
		this.sfxCombo.setSelectedItem(this.object.getSFX());

		this.endSourceLbl = new JLabel("END Source:");
		ArrayList<String> sources = new ArrayList<>();
		sources.add("Personal END");
		sources.add("END Reserve");
		this.endSourceCombo = new JComboBox(sources.toArray());
		if (this.object.getUseENDReserve())
		{
			this.endSourceCombo.setSelectedIndex(1);
		}
		else
		{
			this.endSourceCombo.setSelectedIndex(0);
		}

		// The END source controls start hidden in three cases: the object uses no END, neither the
		// hero's powers nor the equipment hold an ENDURANCERESERVE, or the object carries an
		// ENDRESERVEOREND modifier. updateValues applies the same test again.
		if (this.object.getEndUsage() == 0
				|| (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") == null && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getEquipment(), "ENDURANCERESERVE") == null)
				|| GenericObject.findObjectByID(this.object.getAssignedModifiers(), "ENDRESERVEOREND") != null)
		{
			this.endSourceLbl.setVisible(false);
			this.endSourceCombo.setVisible(false);
		}
	}

	/**
	 * Adds one adder row, then recursively a row for each of that adder's available sub-adders,
	 * indenting 20 pixels per level (depth 2 gives a 40-pixel left inset). Every assigned
	 * sub-adder equal to an available one gets its own row; if none matches, a copy of the
	 * available one is shown instead. Required adders whose parent is neither an Adder nor a
	 * Modifier are not listed.
	 */
	private void insertAdder(Adder a, GenericObject p, AdderPanel parent, GridBagConstraints c, int indent)
	{
		if (a.isRequired() && !(p instanceof Adder) && !(p instanceof Modifier))
		{
			return;
		}

		c.insets = new Insets(0, indent * 20, 0, 0);
		AdderPanel ap = new AdderPanel(p, a, parent, this);
		this.adderPanels.add(ap);
		this.adderPanel.add(ap, c);
		// gridy advances for every row, nested ones included; layoutExtrasPanel later uses it to
		// tell whether the panel got any rows.
		c.gridy += 1;

		if (a.getAvailableAdders() == null)
		{
			return;
		}

		for (int i = 0; i < a.getAvailableAdders().size(); i++)
		{
			try
			{
				Adder current = a.getAvailableAdders().get(i).clone();
				current.setAlias(current.getDisplay());
				current.setSelected(false);
				// equals is evaluated while the copy's available-check flag is set, and the flag
				// is cleared afterwards.
				current.setAvailableCheck(true);

				boolean found = false;
				for (int j = 0; j < a.getAssignedAdders().size(); j++)
				{
					Adder temp = a.getAssignedAdders().get(j);
					if (temp.equals(current))
					{
						insertAdder(temp, a, ap, c, indent + 1);
						found = true;
					}
				}

				current.setAvailableCheck(false);
				if (!found)
				{
					insertAdder(current, a, ap, c, indent + 1);
				}
			}
			catch (Exception e)
			{
				// A failing sub-adder is printed and skipped, so the remaining rows are still
				// built.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The row edits mod against the dialog's object. It goes to the private modifier panel when
	 * the modifier is private, and to the main modifier panel otherwise.
	 */
	private void insertModifier(Modifier mod, GenericObject p, GridBagConstraints c, int indent)
	{
		c.insets = new Insets(0, indent * 20, 0, 0);

		ModifierPanel mp = new ModifierPanel(this.object, mod, this);
		this.modifierPanels.add(mp);
		c.gridy += 1;
		if (mod.isPrivate())
		{
			this.privateModifierPanel.add(mp, c);
		}
		else
		{
			this.modifierPanel.add(mp, c);
		}
	}

	/**
	 * Multiplier rows always go to the multiplier panel and share modifierPanels with ordinary
	 * modifier rows.
	 */
	private void insertMultiplier(Modifier mod, GenericObject p, GridBagConstraints c, int indent)
	{
		c.insets = new Insets(0, indent * 20, 0, 0);
		final ModifierPanel mp = new ModifierPanel(this.object, mod, this);
		this.modifierPanels.add(mp);
		c.gridy += 1;
		this.multiplierPanel.add(mp, c);
	}

	/**
	 * Builds the fixed frame of the dialog. The extras panel gets its six titled sub-panels in
	 * order (adders, private adders, custom adders, multipliers, modifiers, private modifiers),
	 * plus a white filler whose vertical weight keeps rows at the top. The outer form is header,
	 * cost line, scrolling extras, modifier buttons and button row. The sub-panels stay empty
	 * until layoutExtrasPanel fills them.
	 */
	protected void layoutComponent()
	{
		final GridBagConstraints c = new GridBagConstraints();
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
		this.extrasPanel.add(this.adderPanel, c);
		c.gridy += 1;
		this.extrasPanel.add(this.privateAdderPanel, c);

		c.gridy += 1;
		this.extrasPanel.add(this.customAdderPanel, c);

		c.gridy += 1;

		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.extrasPanel.add(this.multiplierPanel, c);

		c.gridy += 1;
		this.extrasPanel.add(this.modifierPanel, c);

		c.gridy += 1;
		this.extrasPanel.add(this.privateModifierPanel, c);

		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JPanel p = new JPanel();
		p.setOpaque(true);
		p.setBackground(Color.white);
		this.extrasPanel.add(p, c);
		this.extrasPanel.setOpaque(true);
		this.extrasPanel.setBackground(Color.white);

		// Add all the components here
		c.gridy = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);
		final JPanel p1 = new JPanel(new GridBagLayout());
		// The header spans the full width because gridwidth is still REMAINDER from the extras
		// setup.
		p1.add(this.getTopPanel(), c);

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridy += 1;
		p1.add(this.activePointsLbl, c);
		c.gridx = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		final JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.add(this.displayActivePointsCB);

		// The slot check box is offered only for powers that sit in a Multipower parent list and
		// have no main power.
		if (this.isPower
				&& this.object.getParentList() != null
				&& this.object.getParentList() instanceof Multipower
				&& this.object.getMainPower() == null)
		{
			p2.add(this.ultraCB);
		}

		p1.add(p2, c);
		c.gridx = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		p1.add(this.realCostLbl, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		c.gridy += 1;
		c.gridx = 0;
		// The extras scroll area takes all spare space when the dialog is resized.
		c.weighty = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		p1.add(this.extrasScroll, c);

		c.gridy += 1;
		c.weighty = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTH;
		p1.add(this.getModsPanel(), c);

		c.gridy += 1;
		c.anchor = GridBagConstraints.SOUTH;
		c.gridy += 1;
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(this.notesBtn);
		buttonPanel.add(this.multiplierBtn);
		buttonPanel.add(this.okBtn);
		buttonPanel.add(this.deleteBtn);
		buttonPanel.add(this.cancelBtn);
		buttonPanel.add(this.defineBtn);
		p1.add(buttonPanel, c);

		// The whole form scrolls, so the dialog stays usable when it is smaller than its contents.
		this.setContentPane(new JScrollPane(p1));
	}

	/**
	 * Rebuilds every extras row from the object's current lists after clearing the sub-panels and
	 * both panel lists, so it can run whenever adders, modifiers, options or levels change. Each
	 * sub-panel is shown only when it received at least one row.
	 */
	public void layoutExtrasPanel()
	{
		this.object.verifyModifiers();
		this.adderPanel.removeAll();
		this.customAdderPanel.removeAll();
		this.modifierPanel.removeAll();
		this.privateModifierPanel.removeAll();
		this.privateAdderPanel.removeAll();
		this.multiplierPanel.removeAll();

		this.adderPanels.clear();
		this.modifierPanels.clear();
		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

		final ArrayList<Adder> add = new ArrayList<Adder>();
		final ArrayList<Adder> availableAdders = this.object.getAvailableAdders();
		final ArrayList<Adder> assignedAdders = this.object.getAssignedAdders();
		ArrayList<Adder> privateAdders = new ArrayList<Adder>();
		if (this.object instanceof List)
		{
			privateAdders = ((List) this.object).getPrivateAdders();
		}
		// Available adders: required ones are skipped and the rest are cloned unselected. An
		// assigned adder with the same XMLID and display text replaces the copy and is remembered
		// in add. Assigned adders with XMLID ADDER or GENERIC_OBJECT never match here, so they
		// fall through to the custom list.
		for (int i = 0; i < availableAdders.size(); i++)
		{
			try
			{
				final Adder temp = availableAdders.get(i);
				if (temp.isRequired())
				{
					continue;
				}
				Adder a = temp.clone();
				a.setSelected(false);

				boolean found = false;
				for (int j = 0; j < assignedAdders.size(); j++)
				{
					Adder b = assignedAdders.get(j);
					if (b.getXMLID().equals(a.getXMLID()) && b.display.equals(a.display) && !b.getXMLID().equals("ADDER") && !b.getXMLID().equals("GENERIC_OBJECT"))
					{
						a = b; // Show the assigned adder itself rather than
								// the available copy
						add.add(a);
						insertAdder(a, this.object, null, c, 0);
						found = true;
					}
				}

				if (!found)
				{
					insertAdder(a, this.object, null, c, 0);
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}

		// c.gridy is still 0 only when no row was added.
		if (c.gridy > 0)
		{
			this.adderPanel.setVisible(true);
		}
		else
		{
			this.adderPanel.setVisible(false);
		}

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

		// Assigned adders not matched above and not required are listed as custom rows.
		for (int i = 0; i < assignedAdders.size(); i++)
		{
			Adder a = assignedAdders.get(i);
			if (add.contains(a))
			{
				continue;
			}
			if (a.isRequired())
			{
				continue;
			}

			final CustomAdderPanel cap = new CustomAdderPanel(this.object, a, this);
			this.customAdderPanel.add(cap, c);
			c.gridy += 1;
		}

		if (c.gridy > 0)
		{
			this.customAdderPanel.setVisible(true);
		}
		else
		{
			this.customAdderPanel.setVisible(false);
		}

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

		// Only selected private adders are listed.
		for (int i = 0; i < privateAdders.size(); i++)
		{
			Adder a = privateAdders.get(i);
			if (a.isSelected())
			{
				CustomAdderPanel cap = new CustomAdderPanel(this.object, a, this);
				this.privateAdderPanel.add(cap, c);
				c.gridy += 1;
			}
		}

		if (c.gridy > 0)
		{
			this.privateAdderPanel.setVisible(true);
		}
		else
		{
			this.privateAdderPanel.setVisible(false);
		}

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

		// All three modifier panels start hidden and are shown once they receive a row.
		this.multiplierPanel.setVisible(false);
		this.modifierPanel.setVisible(false);
		this.privateModifierPanel.setVisible(false);

		int count = 0;
		int pCount = 0;
		// mods is a new list holding the assigned modifiers plus, for a List, its private
		// modifiers. ArrayList.clone copies the list but not the modifiers, so changes to its
		// entries reach the object's own modifiers.
		ArrayList<Modifier> mods = (ArrayList<Modifier>) this.object.getAssignedModifiers().clone();
		if (this.object instanceof List)
		{
			mods.addAll(((List) this.object).getPrivateMods());
		}

		// First pass: every available multiplier modifier whose included(object) text is blank
		// gets a row. The row shows the assigned instance when one equals it, compared with both
		// available-check flags set; otherwise it shows a copy whose alias is its display text.
		for (int i = 0; i < this.object.getAvailableModifiers().size(); i++)
		{
			final Modifier temp = this.object.getAvailableModifiers().get(i);
			if (temp.useMultiplier() && temp.included(this.object).trim().length() <= 0)
			{
				Modifier b = temp.clone();
				b.setAlias(b.getDisplay());
				b.setAvailableCheck(true);
				for (int j = 0; j < mods.size(); j++)
				{
					Modifier a = mods.get(j);
					a.setAvailableCheck(true);
					if (a.equals(b))
					{
						b = a; // Show the assigned modifier itself rather than
								// the available copy
						a.setAvailableCheck(false);
						break;
					}
					a.setAvailableCheck(false);
				}
				b.setAvailableCheck(false);
				this.insertMultiplier(b, this.object, c, 0);
				this.multiplierPanel.setVisible(true);
			}
		}

		// Second pass over the object's modifiers. Multiplier modifiers already matched to an
		// available one were shown in the first pass and are skipped here. GENERIC_OBJECT and
		// CUSTOM_MODIFIER multipliers are never matched, so they always get a row. Non-multiplier
		// modifiers go to the main or private panel, and separate counts decide which panel is
		// shown.
		for (int i = 0; i < mods.size(); i++)
		{
			Modifier temp = mods.get(i);
			temp.setAvailableCheck(true);
			if (temp.useMultiplier())
			{
				// Generic and custom multipliers are never matched against the
				// available list
				if (temp.getXMLID().equals("GENERIC_OBJECT"))
				{
					// Always listed
				}
				else if (temp.getXMLID().equals("CUSTOM_MODIFIER"))
				{
					// Always listed
				}
				else
				{
					for (int j = 0; j < this.object.getAvailableModifiers().size(); j++)
					{
						Modifier a = this.object.getAvailableModifiers().get(j);
						a.setAvailableCheck(true);
						if (a.equals(temp))
						{
							a.setAvailableCheck(false);
							temp = null;
							break;
						}
					}
				}
			}
			if (temp == null)
			{
				continue;
			}

			temp.setAvailableCheck(false);

			if (temp.useMultiplier())
			{
				this.insertMultiplier(temp, this.object, c, 0);
				this.multiplierPanel.setVisible(true);
			}
			else
			{
				this.insertModifier(temp, this.object, c, 0);
				if (temp.isPrivate())
				{
					pCount++;
				}
				else
				{
					count++;
				}
			}
		}

		if (count > 0)
		{
			this.modifierPanel.setVisible(true);
		}
		if (pCount > 0)
		{
			this.privateModifierPanel.setVisible(true);
		}

		// Revalidating marks the rebuilt panels and the scroll pane for a fresh layout pass.
		this.modifierPanel.revalidate();
		this.privateModifierPanel.revalidate();
		this.extrasPanel.revalidate();
		this.extrasScroll.revalidate();
	}

	/**
	 * Rebuilds the extras rows and validates so that the modifier panel has current bounds. It
	 * then scrolls toward the area just below that panel so newly added modifiers come into view,
	 * and finally refreshes the values.
	 */
	public void recalc()
	{
		layoutExtrasPanel();

		validate();

		final Rectangle b = this.modifierPanel.getBounds();
		final Rectangle r = new Rectangle(b.x, b.y + b.height, b.width, b.height);
		this.modifierPanel.scrollRectToVisible(r);
		updateValues();
	}

	/**
	 * Deselects every row whose modifier XMLID no longer appears among the object's assigned
	 * modifiers, leaving the other rows untouched, then refreshes the values.
	 */
	public void resetMods()
	{
		ArrayList<Modifier> mods = this.object.getAssignedModifiers();
		for (int i = 0; i < this.modifierPanels.size(); i++)
		{
			ModifierPanel mp = this.modifierPanels.get(i);
			Modifier m = GenericObject.findObjectByID(mods, mp.getModifier().getXMLID());

			if (m == null)
			{
				mp.setSelected(false);
			}
		}

		updateValues();
	}

	/**
	 * While remember-position is on, calls on this dialog are ignored, so the stored location
	 * applied in init is not replaced by centering.
	 */
	@Override
	public void setLocationRelativeTo(Component c)
	{
		// Only center the dialog if we aren't remembering its proper location
		if (!HeroDesigner.getInstance().getPrefs().isRememberDialogPosition())
		{
			super.setLocationRelativeTo(c);
		}
	}

	public void setNameVisible(boolean visible)
	{
		this.nameTF.setVisible(visible);
		this.nameLbl.setVisible(visible);
	}

	/**
	 * Every call clears the object's app-adjusted flag, and Sense or SenseAdder objects also stamp
	 * Power.lastSenseEdit. Hiding a dialog that is on screen first saves its screen position and
	 * size to the preferences for init to reuse. A dialog that is visible is then hidden and
	 * disposed rather than just hidden.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		this.object.setAppAdjusted(false);

		if (this.object instanceof Sense || this.object instanceof SenseAdder)
		{
			Power.lastSenseEdit = System.currentTimeMillis();
		}

		// Save the dialog's location and size so we can reload them later
		if (!visible && isShowing())
		{
			HeroDesigner.getInstance().getPrefs().setDialogScreenX((int) getLocationOnScreen().getX());
			HeroDesigner.getInstance().getPrefs().setDialogScreenY((int) getLocationOnScreen().getY());

			HeroDesigner.getInstance().getPrefs().setDialogX(getSize().width);
			HeroDesigner.getInstance().getPrefs().setDialogY(getSize().height);
		}

		if (!visible && isVisible())
		{
			super.setVisible(false);
			dispose();
		}
		else
		{
			super.setVisible(visible);
		}
	}

	/**
	 * Refreshes everything derived from the object without rebuilding rows: END source visibility,
	 * the notes label, level and points limits, cost labels, display text, locks on adder and
	 * modifier rows, the SenseAdder option list, the examples list and the required level adder
	 * labels.
	 */
	public void updateValues()
	{
		/* Display End Source if it can and does have value */
		if (this.object.getEndUsage() != 0
				&& (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null || GenericObject.findObjectByID(HeroDesigner.getActiveHero().getEquipment(), "ENDURANCERESERVE") != null)
				&& GenericObject.findObjectByID(this.object.getAssignedModifiers(), "ENDRESERVEOREND") == null)
		{
			this.endSourceLbl.setVisible(true);
			this.endSourceCombo.setVisible(true);
		}
		else
		{
			this.endSourceLbl.setVisible(false);
			this.endSourceCombo.setVisible(false);
		}

		if (this.object.getNotes() != null && this.object.getNotes().trim().length() > 0)
		{
			this.notesBtn.setText("Edit Notes...");
		}
		else
		{
			this.notesBtn.setText("Create Notes...");
		}

		// Limits are set before the current level, so a level that is valid only under the new
		// limits is accepted.
		if (this.levelTF != null)
		{
			this.levelTF.setMin(this.object.getMinimumLevel());
			this.levelTF.setMax(this.object.getMaxLevel());
			this.levelTF.setCurrent(this.object.getLevels());
		}

		// Java precedence reads this as (active equals total and real equals total) or Modifier or
		// Disadvantage. For any other object, the check box is offered only when the costs differ.
		if (this.object.getActiveCost() == this.object.getTotalCost() &&
				this.object.getRealCost() == this.object.getTotalCost() ||
				this.object instanceof Modifier ||
				this.object instanceof Disadvantage)
		{
			this.displayActivePointsCB.setVisible(false);
		}
		else
		{
			this.displayActivePointsCB.setVisible(true);
		}

		this.customAdderBtn.setVisible(this.object.allowsOtherAdders());

		this.addModifierBtn.setVisible(this.object.allowsOtherModifiers());

		// isShowing is false until the field is on screen, including when the points row was never
		// laid out, so the limits are refreshed only for a displayed field.
		if (this.pointsTF != null && this.pointsTF.isShowing())
		{
			this.pointsTF.setMin((int) Rounder.roundHalfUp(this.object.getMinimumCost()));
			this.pointsTF.setMax((int) Rounder.roundHalfUp(this.object.getMaxCost()));
			this.pointsTF.setCurrent((int) Rounder.roundHalfUp(this.object.getBaseCost()));
		}

		this.activePointsLbl.setText("Active Points: " + Rounder.roundUp(this.object.getActiveCost()));
		this.realCostLbl.setText("Real Cost: " + Rounder.roundUp(this.object.getRealCost()));

		// The equality guard stops a loop with displayListener. setText can also throw when this
		// runs inside displayTF's own document listener, because a Swing document rejects changes
		// during its notification. That exception is swallowed and the field keeps the user's
		// text.
		if (!this.object.getAlias().equals(this.displayTF.getText()))
		{
			try
			{
				this.displayTF.setText(this.object.getAlias());
			}
			catch (Exception e)
			{
				// ignored
			}
		}

		// Adder exclusions: XMLIDs that any selected row lists as excludes are gathered trimmed
		// and upper-cased. Every row whose XMLID matches one is then locked and deselected, and
		// the others are unlocked. Example: a selected row excluding " x " locks and clears the
		// row whose XMLID is "X".
		ArrayList<String> excludes = new ArrayList<String>();
		for (int i = 0; i < this.adderPanels.size(); i++)
		{
			AdderPanel p = this.adderPanels.get(i);
			if (p.isSelected())
			{
				for (int j = 0; j < p.getAdder().getExcludes().size(); j++)
				{
					excludes.add(p.getAdder().getExcludes().get(j).toUpperCase().trim());
				}
			}
		}
		for (int i = 0; i < this.adderPanels.size(); i++)
		{
			AdderPanel p = this.adderPanels.get(i);
			if (excludes.size() > 0 && excludes.contains(p.getAdder().getXMLID().toUpperCase().trim()))
			{
				p.setSelectionLocked(true);
				p.setSelected(false);
			}
			else
			{
				p.setSelectionLocked(false);
			}

			// Requirements: a row with an empty requires list passes. Otherwise it passes as soon
			// as one listed XMLID is found, case-insensitively, either as a selected adder
			// anywhere in the assigned adder tree or as any modifier in the assigned modifier
			// tree. A row that finds none is locked, deselected and disabled. Example: requires
			// [A, B], with A absent and B an assigned modifier, passes on B.
			boolean requirements = p.getAdder().getRequires().size() == 0 ? true : false;
			for (int j = 0; j < p.getAdder().getRequires().size(); j++)
			{
				String text = p.getAdder().getRequires().get(j).toUpperCase().trim();

				Adder a = this.getAdderFromList(text, this.object.getAssignedAdders());
				// see if it is there and selected or not
				if (a != null && a.isSelected())
				{
					p.setSelectionLocked(false);
					p.setEnabled(true);
					requirements = true;
					break; // found the requirement, stop looking
				}

				Modifier m = this.getModifierFromList(text, this.object.getAssignedModifiers());
				// see if it is there
				if (m != null)
				{
					p.setSelectionLocked(false);
					p.setEnabled(true);
					requirements = true;
					break; // found the requirement, stop looking
				}
			}
			if (!requirements)
			{
				p.setSelectionLocked(true);
				p.setSelected(false);
				p.setEnabled(false);
			}
			// Each row then refreshes its own display.
			p.updateValues();
		}

		// Start Modifier Locking Here
		excludes.clear();
		// The same exclusion pass, applied to modifier rows.
		for (int i = 0; i < this.modifierPanels.size(); i++)
		{
			ModifierPanel p = this.modifierPanels.get(i);
			if (p.isSelected())
			{
				for (int j = 0; j < p.getModifier().getExcludes().size(); j++)
				{
					excludes.add(p.getModifier().getExcludes().get(j).toUpperCase().trim());
				}
			}
		}
		for (int i = 0; i < this.modifierPanels.size(); i++)
		{
			ModifierPanel p = this.modifierPanels.get(i);
			if (excludes.size() > 0 && excludes.contains(p.getModifier().getXMLID().toUpperCase().trim()))
			{
				p.setSelectionLocked(true);
				p.setSelected(false);
			}
			else
			{
				p.setSelectionLocked(false);
			}

			// A modifier requirement may name an option as ID.OPTION. "ABC.XYZ" needs an assigned
			// modifier, or failing that an assigned adder, whose XMLID equals ABC and whose
			// selected option's XMLID is XYZ ignoring case. A dot in the first or last position
			// does not split, so ".XYZ" and "ABC." are matched whole. Only the top-level assigned
			// lists are searched.
			boolean requirements = p.getModifier().getRequires().size() == 0 ? true : false;
			for (int j = 0; j < p.getModifier().getRequires().size(); j++)
			{
				String key = p.getModifier().getRequires().get(j).toUpperCase().trim();
				String optionsKey = null;

				if (key.indexOf(".") > 0 && key.indexOf(".") < key.length() - 1)
				{
					optionsKey = key.substring(key.indexOf(".") + 1, key.length());
					if (optionsKey.trim().length() == 0)
					{
						optionsKey = null;
					}
					key = key.substring(0, key.indexOf("."));
				}

				GenericObject found = null;
				for (int k = 0; k < this.object.getAssignedModifiers().size(); k++)
				{
					Modifier mod = this.object.getAssignedModifiers().get(k);
					if (mod.getXMLID().equals(key))
					{
						if (optionsKey == null)
						{
							found = mod;
							break;
						}
						else if (mod.getSelectedOption() != null && mod.getSelectedOption().getXMLID().equalsIgnoreCase(optionsKey))
						{
							found = mod;
							break;
						}
					}
				}
				if (found == null)
				{
					for (int k = 0; k < this.object.getAssignedAdders().size(); k++)
					{
						Adder a = this.object.getAssignedAdders().get(k);
						if (a.getXMLID().equals(key))
						{
							if (optionsKey == null)
							{
								found = a;
								break;
							}
							else if (a.getSelectedOption() != null && a.getSelectedOption().getXMLID().equalsIgnoreCase(optionsKey))
							{
								found = a;
								break;
							}
						}
					}
				}

				if (found != null)
				{
					p.setSelectionLocked(false);
					p.setEnabled(true);
					requirements = true;
					break;
				}
			}
			if (!requirements)
			{
				p.setSelectionLocked(true);
				p.setSelected(false);
				p.setEnabled(false);
			}
			p.updateValues();
		}

		// The option combo is refilled for SenseAdder objects. Both option listeners are detached
		// first, because removing and adding items fires selection events that would otherwise
		// change the object's selected option. The saved selection is restored before the
		// listeners are reattached.
		if (this.object instanceof SenseAdder)
		{
			this.optionsCB.removeItemListener(this.optionListener);
			((JTextField) this.optionsCB.getEditor().getEditorComponent()).getDocument().removeDocumentListener(this.optionAliasListener);
			ArrayList<Adder> options = this.object.getOptions();
			this.optionsCB.removeAllItems();
			Adder o = this.object.getSelectedOption();
			for (int i = 0; i < options.size(); i++)
			{
				this.optionsCB.addItem(options.get(i));
			}
			this.optionsCB.setSelectedItem(o);
			this.optionsCB.addItemListener(this.optionListener);
			((JTextField) this.optionsCB.getEditor().getEditorComponent()).getDocument().addDocumentListener(this.optionAliasListener);
		}

		// The examples list is rebuilt later, through invokeLater, after the current event
		// finishes. The editor text and selection are saved and restored, and the item listener is
		// detached in the meantime so the rebuild does not overwrite the object's input.
		if (this.object.getExamples() != null && this.object.getExamples().size() > 0)
		{
			SwingUtilities.invokeLater(new Runnable()
			{

				@Override
				public void run()
				{
					String text = ((JTextField) GenericDialog.this.exampleCombo.getEditor().getEditorComponent()).getText();
					Object selected = GenericDialog.this.exampleCombo.getSelectedItem();
					GenericDialog.this.exampleCombo.removeItemListener(GenericDialog.this.exampleItemListener);
					GenericDialog.this.exampleCombo.removeAllItems();
					for (String item : GenericDialog.this.object.getExamples())
					{
						GenericDialog.this.exampleCombo.addItem(item);
					}
					GenericDialog.this.exampleCombo.setSelectedItem(selected);
					((JTextField) GenericDialog.this.exampleCombo.getEditor().getEditorComponent()).setText(text);
					GenericDialog.this.exampleCombo.addItemListener(GenericDialog.this.exampleItemListener);
				}
			});
		}

		// Refresh the labels of the required level adders
		Enumeration<JLabel> e = this.requiredLevelAdderLabels.keys();
		while (e.hasMoreElements())
		{
			JLabel l = e.nextElement();
			Adder a = this.requiredLevelAdderLabels.get(l);

			l.setText(a.getAlias());
		}

		// validate() lays out again any rows whose visibility changed above.
		validate();
	}

	/**
	 * Links one required option adder to its header combo. Its document listener renames the
	 * adder's selected option as the user types. On a new selection, the document listener is
	 * detached, the option is switched and the dialog is refreshed and relaid out. The captured
	 * alias is then put back into the editor and onto the option before reattaching, so an
	 * intermediate editor text during setText never reaches the option.
	 */
	private class RequiredAdderComboListener implements ItemListener
	{
		Adder adder;
		JComboBox combo;
		DocumentListener listener;

		public RequiredAdderComboListener(Adder a, JComboBox c)
		{
			this.adder = a;
			this.combo = c;
			this.listener = new DocumentListener()
			{
				@Override
				public void changedUpdate(DocumentEvent arg0)
				{
					if (RequiredAdderComboListener.this.adder.getSelectedOption() != null)
					{
						RequiredAdderComboListener.this.adder.getSelectedOption().setAlias(((JTextField) RequiredAdderComboListener.this.combo.getEditor().getEditorComponent()).getText());
					}
				}

				@Override
				public void insertUpdate(DocumentEvent arg0)
				{
					if (RequiredAdderComboListener.this.adder.getSelectedOption() != null)
					{
						RequiredAdderComboListener.this.adder.getSelectedOption().setAlias(((JTextField) RequiredAdderComboListener.this.combo.getEditor().getEditorComponent()).getText());
					}
				}

				@Override
				public void removeUpdate(DocumentEvent arg0)
				{
					if (RequiredAdderComboListener.this.adder.getSelectedOption() != null)
					{
						RequiredAdderComboListener.this.adder.getSelectedOption().setAlias(((JTextField) RequiredAdderComboListener.this.combo.getEditor().getEditorComponent()).getText());
					}
				}
			};
			((JTextField) this.combo.getEditor().getEditorComponent()).getDocument().addDocumentListener(this.listener);
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// A null selection is ignored, as is anything that is not an Adder, such as text typed
			// into the editable combo.
			if (this.combo.getSelectedItem() == null)
			{
				return;
			}
			else if (this.combo.getSelectedItem() instanceof Adder)
			{
				((JTextField) this.combo.getEditor().getEditorComponent()).getDocument().removeDocumentListener(this.listener);
				Adder a = (Adder) this.combo.getSelectedItem();
				String alias = a.getAlias();
				this.adder.setSelectedOption(a);
				GenericDialog.this.updateValues();
				GenericDialog.this.layoutExtrasPanel();
				((JTextField) this.combo.getEditor().getEditorComponent()).setText(alias);
				this.adder.getSelectedOption().setAlias(alias);
				((JTextField) this.combo.getEditor().getEditorComponent()).getDocument().addDocumentListener(this.listener);
			}
		}
	}

	/**
	 * Pushes the level field's value into its required adder and refreshes the dialog; unlike most
	 * handlers, it does not stamp lastEdit.
	 */
	private class RequiredAdderLevelListener implements java.beans.PropertyChangeListener
	{
		Adder adder;
		LevelTF tf;

		public RequiredAdderLevelListener(Adder a, LevelTF l)
		{
			this.adder = a;
			this.tf = l;
		}

		@Override
		public void propertyChange(PropertyChangeEvent pcl)
		{
			this.adder.setLevels(this.tf.getCurrent());
			updateValues();
		}
	}

	/**
	 * Modal child dialog that edits the object's cost multiplier. Every text change is applied at
	 * once and refreshes the outer dialog, so Close only hides it and nothing can be cancelled.
	 */
	protected class MultiplierDialog extends JDialog
	{
		private static final long serialVersionUID = 3337484664394711637L;
		private JLabel multiplierLbl;
		private JTextField multiplierTF;
		private JLabel notesLbl;
		private JButton closeBtn;
		private MultiplierDialog dialogRef;

		public MultiplierDialog()
		{
			super(GenericDialog.this, "Cost Multiplier", true);
			this.dialogRef = this;
			initWidgets();
			initListeners();

			layoutComponent();

			this.pack();
		}

		private void initListeners()
		{
			// A blank field means a multiplier of 1, and any other text is parsed as a double.
			// updateValues here resolves to the outer GenericDialog's method, since JDialog has
			// none.
			this.multiplierTF.getDocument().addDocumentListener(new DocumentListener()
			{

				@Override
				public void changedUpdate(DocumentEvent arg0)
				{
					if (MultiplierDialog.this.multiplierTF.getText().trim().length() > 0)
					{
						GenericDialog.this.object.setMultiplier(Double.parseDouble(MultiplierDialog.this.multiplierTF.getText()));
					}
					else
					{
						GenericDialog.this.object.setMultiplier(1);
					}
					updateValues();
				}

				@Override
				public void insertUpdate(DocumentEvent arg0)
				{
					if (MultiplierDialog.this.multiplierTF.getText().trim().length() > 0)
					{
						GenericDialog.this.object.setMultiplier(Double.parseDouble(MultiplierDialog.this.multiplierTF.getText()));
					}
					else
					{
						GenericDialog.this.object.setMultiplier(1);
					}
					updateValues();
				}

				@Override
				public void removeUpdate(DocumentEvent arg0)
				{
					if (MultiplierDialog.this.multiplierTF.getText().trim().length() > 0)
					{
						GenericDialog.this.object.setMultiplier(Double.parseDouble(MultiplierDialog.this.multiplierTF.getText()));
					}
					else
					{
						GenericDialog.this.object.setMultiplier(1);
					}
					updateValues();
				}
			});

			this.closeBtn.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Hides the dialog through dialogRef; the handler in the outer initListeners
					// disposes it afterwards.
					MultiplierDialog.this.dialogRef.setVisible(false);
				}
			});
		}

		private void initWidgets()
		{
			this.multiplierLbl = new JLabel("Cost Multiplier: ");

			// The field starts with the object's current multiplier as text.
			this.multiplierTF = new JTextField(new DoubleDocument(500, 0), "" + GenericDialog.this.object.getMultiplier(), 6);

			this.notesLbl = new JLabel("<html><b>Note:</b>  A cost multiplier is intended as a convenience item only.<br>It is not an official part of the Hero System 5th Edition or the Hero System 6th Edition rules<br>and should only be used with GM permission.");
			this.closeBtn = new JButton("Close");
		}

		private void layoutComponent()
		{
			// Three rows: the label and field, then the note spanning both columns and taking the
			// vertical weight, then Close at the bottom.
			final JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(5, 5, 5, 5);

			p.add(this.multiplierLbl, c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			p.add(this.multiplierTF, c);
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 2;
			c.weightx = 0;
			c.insets = new Insets(5, 15, 5, 15);
			c.weighty = 1;
			p.add(this.notesLbl, c);
			c.gridy = 2;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.SOUTH;
			c.fill = GridBagConstraints.NONE;
			p.add(this.closeBtn, c);

			this.setContentPane(p);
		}
	}
}
