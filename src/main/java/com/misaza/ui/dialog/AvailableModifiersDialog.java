/*
 * Lets the user pick modifiers for one parent object in a modal dialog with five tabs: advantages,
 * limitations, a shared recent history, and advantages and limitations that fail the fit test.
 * recalcMods sorts candidates from the parent, the active template and the history into those tabs
 * using included, and getDefinition supplies either a modifier's definition or the reason it does
 * not fit. Both methods branch on whether the parent is a List, a Characteristic or anything else.
 * Select, right-click and Custom Modifier each attach a modifier to the parent, store a copy in
 * the static history and ask the parent dialog to recalc. Size and position are saved to
 * preferences whenever the dialog is hidden.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.ui.SelectionList;
import com.misaza.ui.widgets.PopupMessage;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jdom.Element;

/**
 * <p>Title: AvailableModifiersDialog</p>
 * <p>Description: The dialog which allows the player to select from available Modifiers</p>
 */

public class AvailableModifiersDialog extends JDialog
{
	private static final long serialVersionUID = 643291338550999573L;
	
	/**
	 * Static, so it is shared by every instance of this dialog and picks made for one parent show
	 * up when the dialog opens for another. It stays null until a constructor,
	 * getRecentlySelectedList or setRecentlySelectedList creates it.
	 */
	private static ArrayList<Modifier> recentlySelected = null;

	/**
	 * The object every modifier here is tested against and attached to. It must be set before
	 * initWidgets runs, because that method reads allowsOtherModifiers and calls recalcMods.
	 */
	GenericObject parent;

	/**
	 * One tree per tab. Tab indexes 0 to 4 map to advList, limList, recentList, unAdvList and
	 * unLimList in that order, and every switch on the selected tab index relies on this mapping.
	 */
	SelectionList advList, limList, unAdvList, unLimList, recentList;

	/**
	 * selectBtn switches between Select and Force Add, and defineBtn between Define and View
	 * Reason, depending on the tab and on whether the selected modifier fits the parent.
	 */
	JButton selectBtn, cancelBtn, defineBtn, customModifierBtn, clearBtn;

	/**
	 * Holds the clone most recently attached by Select or by a quick add with a non-left click.
	 */
	Modifier selection;

	/**
	 * Its recalc is called after every addition so that the owning editor reflects the new
	 * modifier.
	 */
	GenericDialog parentDialog;

	JTabbedPane tabPane;

	/**
	 * When true and the parent is a NakedModifier or a List, added modifiers are marked private.
	 * For a List they go into its private modifiers instead of its assigned ones.
	 */
	private boolean privateMods;
	
	/**
	 * retrieves the list of recently selected modifiers
	 * @return the list
	 */
	
	public static ArrayList<Modifier> getRecentlySelectedList()
	{
		// The list is created lazily so callers that run before any dialog exists still get a
		// non-null list. The returned list is the shared instance itself, so changes made by the
		// caller show in every dialog.
		if(recentlySelected == null)
			recentlySelected = new ArrayList<Modifier>();
		
		return recentlySelected;
	}

	/**
	 * Sets the list of recently selected modifiers
	 * @param mods - the list
	 */
	
	public static void setRecentlySelectedList(ArrayList<Modifier> mods)
	{
		// A null argument resets the history to an empty list. A non-null list is stored as the
		// history itself rather than copied into a new one.
		if(mods != null)
			recentlySelected = mods;
		else
			recentlySelected = new ArrayList<Modifier>();
	}
	
	/**
	 * The public constructor
	 * @param forceObject - the parent Object
	 * @param parentDialog - the parent dialog
	 */
	
	public AvailableModifiersDialog(GenericObject forceObject, GenericDialog parentDialog)
	{
		// Delegates with privateMods false, so every addition goes to the parent's assigned
		// modifiers and is marked public.
		this(forceObject, parentDialog, false);
	}

	
	/**
	 * The Real constructor
	 * @param forceObject - the parent Object
	 * @param parentDialog - the parent dialog
	 */
	
	public AvailableModifiersDialog(GenericObject forceObject, GenericDialog parentDialog, boolean privateMods)
	{
		// Builds a modal dialog owned by the parent dialog, so a caller's setVisible(true) blocks
		// until this dialog is hidden or closed.
		super(parentDialog, "Select Modifiers", true);

		this.privateMods = privateMods;
		// Makes sure the static history exists before any listener can use it, because the
		// listeners index recentlySelected directly rather than through the getter.
		if(recentlySelected == null)
			recentlySelected = new ArrayList<Modifier>();
		
		this.parent = forceObject;
		this.parentDialog = parentDialog;

		// Closing from the window frame disposes the dialog, whereas the Done button only hides it
		// through setVisible(false).
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// The order matters. The listeners attach to widgets built in initWidgets, layoutComponent
		// places those same widgets, and initWidgets already fills the tabs by calling recalcMods.
		this.initWidgets();
		this.initListeners();
		this.layoutComponent();
		
		// pack computes a preferred layout, but every branch below then replaces the size with a
		// saved size or the 400 by 500 default.
		this.pack();
		
		if (HeroDesigner.getInstance().getPrefs().isRememberDialogPosition())
		{
			// A saved size is used only when both dimensions exceed 50 pixels. For example, a
			// saved 30 by 600 fails the width test, so the dialog opens at 400 by 500.
			if (HeroDesigner.getInstance().getPrefs().getModX() > 50 && HeroDesigner.getInstance().getPrefs().getModY() > 50)
				this.setSize(new Dimension(HeroDesigner.getInstance().getPrefs().getModX(), HeroDesigner.getInstance().getPrefs().getModY()));
			else
				this.setSize(400, 500);

			// A saved position is used only when both coordinates are positive. For example, a
			// saved location of 0, 120 fails the x test, so the dialog is centred on the parent
			// dialog instead.
			if (HeroDesigner.getInstance().getPrefs().getModScreenX() > 0 && HeroDesigner.getInstance().getPrefs().getModScreenY() > 0)
				this.setLocation(HeroDesigner.getInstance().getPrefs().getModScreenX(), HeroDesigner.getInstance().getPrefs().getModScreenY());
			else
				this.setLocationRelativeTo(parentDialog);
		}
		else
		{
			// With remembered positions turned off, the dialog always opens at 400 by 500, centred
			// on the parent dialog.
			this.setSize(400, 500);
			this.setLocationRelativeTo(parentDialog);
		}
	}

	/**
	 * gets the definition of a modifier, or the explanation of why it is not allowed on the parent Object
	 * @param modifier - the modifier to check
	 * @return - the definition or explanation
	 */
	
	private String getDefinition(Modifier modifier)
	{
		// With modifier intelligence off no fit test runs and the plain definition is returned.
		// Throughout this method, a non-blank string from Modifier.included is the reason the
		// modifier does not fit, and a blank one means it passes.
		if (!HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			return modifier.getDefinition();

		GenericObject zero; 
		
		if (this.parent instanceof List)
		{
			List list = (List)this.parent;
			
			// These cases are judged against the list as a whole: an empty list, a modifier tagged
			// VPP on a VariablePowerPool, MP on a Multipower or EC on an ElementalControl, or any
			// modifier tagged LIST.
			if (list.getObjects().size() == 0 || (list instanceof VariablePowerPool && modifier.getTypes().contains("VPP")) 
				|| (list instanceof Multipower && modifier.getTypes().contains("MP")) || (list instanceof ElementalControl && modifier.getTypes().contains("EC"))
				|| modifier.getTypes().contains("LIST"))
			{
				// Returns the list-level reason if there is one, otherwise the definition.
				String temp = modifier.included(list);
				if(temp.trim().length() > 0)
					return temp;
				else
					return modifier.getDefinition();
			}

			// Otherwise every item in the list must accept the modifier. The only exception is an
			// advantage on an ElementalControl, which skips the loop and gets the fixed message at
			// the end.
			if (modifier.isLimitation() || !(this.parent instanceof ElementalControl))
			{
				String temp;

				for (int i = 0; i < list.getObjects().size(); i++)
				{
					// A Maneuver is first tested against the whole list. If that passes, it still
					// goes through the per-item test below, because it is not a CompoundPower.
					if (list.getObjects().get(i) instanceof Maneuver)
					{
						temp = modifier.included(this.parent);
						if (temp.trim().length() > 0)
							return temp;
					}

					// A compound power is tested one sub-power at a time rather than as a whole.
					if (list.getObjects().get(i) instanceof CompoundPower)
					{
						CompoundPower power = (CompoundPower)list.getObjects().get(i);
						for (int k = 0; k < power.getPowers().size(); k++)
						{
							GenericObject obj = power.getPowers().get(k);
							
							temp = modifier.included(obj);
							// A refusal counts only when the sub-power does not already carry a
							// modifier with the same XMLID, so an item that already has the
							// modifier never blocks it.
							if ((temp.trim().length() > 0 && GenericObject.findObjectByID(obj.getAssignedModifiers(), modifier.getXMLID()) == null))
								return "List contains item which does not allow this Modifier:\n\n" + temp;
						}
					}
					else
					{
						zero = list.getObjects().get(i);
						// The list-check flag is on only for the duration of this one test and is
						// switched off again before the result is used.
						zero.setListModCheck(true);
						temp = modifier.included(zero);
						zero.setListModCheck(false);
						if ((temp.trim().length() > 0 && GenericObject.findObjectByID(zero.getAssignedModifiers(), modifier.getXMLID()) == null))
							return "List contains item which does not allow this Modifier:\n\n" + temp;
					}
				}

				// Every item accepted the modifier, so the plain definition is shown.
				return modifier.getDefinition();
			}

			// Reached only for an advantage on an ElementalControl that none of the list-level
			// tags cover.
			return "Advantages cannot be applied directly to an Elemental Control.   Apply them to each slot individually.";
		}
		else
		if(this.parent instanceof Characteristic)
		{
			Characteristic ch = (Characteristic)this.parent;
			// When the characteristic adds modifiers to its base, the test runs on a clone whose
			// levels include the active hero's current value of the same characteristic, leaving
			// the real parent untouched. For example, 5 levels plus a hero value of 20.5 gives a
			// clone with 25 levels, because the value is truncated to int.
			if(ch.addModifiersToBase())
			{
				ch = (Characteristic)ch.clone();
				for(int i=0; i<HeroDesigner.getActiveHero().getCharacteristics().size(); i++)
				{
					Characteristic match = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(i);
					// Stops at the first of the hero's characteristics whose XMLID matches.
					if(match.getXMLID().equals(ch.getXMLID()))
					{
						ch.setLevels(ch.getLevels() + (int)match.getCharacteristicValue());
						break;
					}
				}
			}
			
			String temp = modifier.included(ch);
			if(temp.trim().length() == 0)
				 return modifier.getDefinition();
			else
				return temp;
		}
		else
		{
			// Any other parent is tested directly, and a blank result means the modifier fits.
			String temp = modifier.included(this.parent);
			
			if(temp.trim().length() == 0)
				return modifier.getDefinition();
			
			// For a NakedModifier outside private mode, the definition is returned even when a
			// reason exists. The boolean included method instead accepts only advantages in that
			// case.
			if((this.parent instanceof NakedModifier) && !this.privateMods)
				return modifier.getDefinition();
			
			if (this.parent.getParentList() != null)
			{
				// A modifier that the parent's own list already carries is treated as fitting, so
				// its definition replaces the reason.
				if(GenericObject.findObjectByID(this.parent.getParentList().getAssignedModifiers(), modifier.getXMLID()) != null)
					return modifier.getDefinition();
				
				return temp;
			}
			
			return temp;
		}
	}

	/**
	 * Boolean twin of getDefinition that returns true when the modifier fits the parent. It does
	 * not read the intelligence preference, so each caller combines it with that setting. For
	 * non-list parents it does not look at the parent's list; recalcMods makes that check itself.
	 */
	private boolean included(Modifier modifier)
	{
		GenericObject zero;
		
		if (this.parent instanceof List)
		{
			List list = (List)this.parent;

			// Uses the same list-level cases as getDefinition. The modifier passes only when the
			// list as a whole gives a blank reason.
			if (list.getObjects().size() == 0 || (list instanceof VariablePowerPool && modifier.getTypes().contains("VPP")) || (list instanceof Multipower && modifier.getTypes().contains("MP")) || (list instanceof ElementalControl && modifier.getTypes().contains("EC"))
					|| modifier.getTypes().contains("LIST"))
			{
				return modifier.included(this.parent).trim().length() == 0;
			}

			// Same item-by-item rule as getDefinition: a limitation, or any modifier on a
			// non-ElementalControl list, must be accepted by every item.
			if (modifier.isLimitation() || !(this.parent instanceof ElementalControl))
			{
				String temp;

				for (int i = 0; i < list.getObjects().size(); i++)
				{
					if (list.getObjects().get(i) instanceof Maneuver)
					{
						// For a Maneuver the whole list is tested, and any reason fails the
						// modifier immediately.
						if (modifier.included(list).trim().length() > 0)
							return false;
					}

					if (list.getObjects().get(i) instanceof CompoundPower)
					{
						CompoundPower power = (CompoundPower)list.getObjects().get(i);
						for (int k = 0; k < power.getPowers().size(); k++)
						{
							GenericObject obj = power.getPowers().get(k);
							
							temp = modifier.included(obj);
							// Fails only where the sub-power lacks a modifier with the same XMLID,
							// matching the rule in getDefinition.
							if ((temp.trim().length() > 0 && GenericObject.findObjectByID(obj.getAssignedModifiers(), modifier.getXMLID()) == null))
								return false;							
						}
					}
					else
					{
						zero = list.getObjects().get(i);
						// The flag is raised around this single test only, exactly as in
						// getDefinition.
						zero.setListModCheck(true);
						temp = modifier.included(zero);
						zero.setListModCheck(false);
						if ((temp.trim().length() > 0 && GenericObject.findObjectByID(zero.getAssignedModifiers(), modifier.getXMLID()) == null))
							return false;
					}
				}

				// Every item accepted the modifier.
				return true;
			}
			// An advantage on an ElementalControl that no list-level tag covers never fits.
			return false;
		}
		else
		if(this.parent instanceof Characteristic)
		{
			Characteristic ch = (Characteristic)this.parent;
			// Uses the same clone-and-add-levels step as getDefinition, so both methods judge the
			// characteristic at its combined value.
			if(ch.addModifiersToBase())
			{
				ch = (Characteristic)ch.clone();
				for(int i=0; i<HeroDesigner.getActiveHero().getCharacteristics().size(); i++)
				{
					Characteristic match = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(i);
					if(match.getXMLID().equals(ch.getXMLID()))
					{
						ch.setLevels(ch.getLevels() + (int)match.getCharacteristicValue());
						break;
					}
				}
			}
			return modifier.included(ch).trim().length() == 0;
		}
		else
		{
			String temp = modifier.included(this.parent);
			
			// A reason fails the modifier for any parent except a NakedModifier, which the next
			// checks handle.
			if(temp.trim().length() > 0 && !(this.parent instanceof NakedModifier))
				return false;
			
			// A NakedModifier outside private mode takes every advantage and no limitation,
			// whatever Modifier.included returned.
			if((this.parent instanceof NakedModifier) && !this.privateMods)
				return !modifier.isLimitation();
			
			// A NakedModifier in private mode, like any other passing parent, is judged by whether
			// the reason is blank.
			return temp.trim().length() == 0;
		}
	}

	/**
	 * Initialize the GUI listeners
	 *
	 */

	private void initListeners()
	{
		// Empties the history shared by all dialogs, then rebuilds the tabs so the Recently
		// Selected tab clears at once.
		this.clearBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				recentlySelected.clear();
				AvailableModifiersDialog.this.recalcMods();
			}
		});


		// Refreshes the buttons for the tab that becomes active. Tabs 3 and 4 hold modifiers that
		// failed the fit test, so there the buttons read View Reason and Force Add.
		this.tabPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				switch (AvailableModifiersDialog.this.tabPane.getSelectedIndex())
				{
					case 0:
						AvailableModifiersDialog.this.setButtonStates(AvailableModifiersDialog.this.advList.getSelection());
						AvailableModifiersDialog.this.defineBtn.setText("Define");
						AvailableModifiersDialog.this.selectBtn.setText("Select");
						break;

					case 1:
						AvailableModifiersDialog.this.setButtonStates(AvailableModifiersDialog.this.limList.getSelection());
						AvailableModifiersDialog.this.defineBtn.setText("Define");
						AvailableModifiersDialog.this.selectBtn.setText("Select");
						break;

					case 2:
						AvailableModifiersDialog.this.setButtonStates(AvailableModifiersDialog.this.recentList.getSelection());
						AvailableModifiersDialog.this.defineBtn.setText("Define");
						AvailableModifiersDialog.this.selectBtn.setText("Select");
						break;

					case 3:
						AvailableModifiersDialog.this.setButtonStates(AvailableModifiersDialog.this.unAdvList.getSelection());
						AvailableModifiersDialog.this.defineBtn.setText("View Reason");
						AvailableModifiersDialog.this.selectBtn.setText("Force Add");
						break;

					case 4:
						AvailableModifiersDialog.this.setButtonStates(AvailableModifiersDialog.this.unLimList.getSelection());
						AvailableModifiersDialog.this.defineBtn.setText("View Reason");
						AvailableModifiersDialog.this.selectBtn.setText("Force Add");
						break;
				}
			}
		});


		// Builds a blank modifier for the user to shape in ModifierDialog. It starts with base
		// cost 0, a cost range from -10 to 10 and a non-fixed value, and resetID gives it fresh
		// IDs.
		this.customModifierBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Modifier modifier = Modifier.getInstance(new Element("MODIFIER"));
				modifier.setDisplay("Custom Modifier");
				modifier.setAlias("Custom Modifier");
				modifier.setBaseCost(0.0);
				modifier.setMinimumCost(-10.0);
				modifier.setMaxCost(10.0);
				modifier.setFixedValue(false);
				modifier.setPrivate(AvailableModifiersDialog.this.privateMods);
				modifier.resetID();
				// okButtonClicked is read as soon as setVisible returns, and the parent is left
				// unchanged unless the user confirmed.
				ModifierDialog md = modifier.getDialog(AvailableModifiersDialog.this.parent, true);
				md.setLocationRelativeTo(AvailableModifiersDialog.this);
				md.setVisible(true);

				if (!md.okButtonClicked)
					return;

				// In private mode the modifier goes, marked private, either to a NakedModifier's
				// assigned modifiers or to a List's private modifiers. In every other case it is
				// added to the parent's assigned modifiers as public.
				if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof NakedModifier))
				{
					modifier.setPrivate(true);
					AvailableModifiersDialog.this.parent.getAssignedModifiers().add(modifier);
				}
				else
				if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof List))
				{
					List list = (List)AvailableModifiersDialog.this.parent;
					modifier.setPrivate(true);
					list.getPrivateMods().add(modifier);
				}				
				else
				{
					modifier.setPrivate(false);
					AvailableModifiersDialog.this.parent.getAssignedModifiers().add(modifier);
				}
				// Lets the owning dialog recompute before the history is updated.
				AvailableModifiersDialog.this.parentDialog.recalc();

				try
				{
					// The new modifier is recorded unless an entry with the same XMLID and the
					// same full-display text already exists. Both objects are rendered against the
					// new modifier's progenitor so that their text is comparable.
					modifier.setAvailableCheck(true);
					boolean allow = true;
					
					for(int i=0; i<AvailableModifiersDialog.recentlySelected.size(); i++)
					{
						Modifier o1 = AvailableModifiersDialog.recentlySelected.get(i);
						// Rebinding each shared history entry to this progenitor changes that
						// entry. recalcMods later rebinds it to its own parent.
						o1.setParent(modifier.getProgenitor());
						o1.setFullDisplay(true);
						modifier.setFullDisplay(true);
						if(o1.getXMLID().equals(modifier.getXMLID()) && (o1.toString().equals(modifier.toString())))
						{
							allow = false;
							break;
						}
					}
					
					// Full display is switched off on the attached modifier once the comparison is
					// done.
					modifier.setFullDisplay(false);
					
					if(allow)
					{
						// With 40 or more entries, the oldest at index 0 is dropped before the
						// append. For example, a history of 40 stays at 40.
						if (AvailableModifiersDialog.recentlySelected.size() > 39)
							AvailableModifiersDialog.recentlySelected.remove(0);
	
						modifier.setAvailableCheck(false);
						// The stored copy is cloned after the available-check flag is cleared and
						// has full display on. The modifier attached to the parent is not the
						// stored object.
						Modifier clone = modifier.clone();
						clone.setFullDisplay(true);
						AvailableModifiersDialog.recentlySelected.add(clone);
					}
					modifier.setAvailableCheck(false);
				}
				catch (Exception e)
				{
				}
				
				// Adding a modifier can change whether the parent accepts further modifiers, so
				// the custom button's visibility is refreshed.
				AvailableModifiersDialog.this.customModifierBtn.setVisible(AvailableModifiersDialog.this.parent.allowsOtherModifiers());
			}
		});

		this.cancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Done hides the dialog through the setVisible override, which saves its size and
				// position.
				AvailableModifiersDialog.this.setVisible(false);
			}
		});

		this.defineBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Shows the definition, or the reason a modifier fails, in a popup anchored to the
				// Define button.
				Modifier modifier = null;

				// Picks the list that matches the active tab, using the tab order set in
				// initWidgets.
				switch (AvailableModifiersDialog.this.tabPane.getSelectedIndex())
				{
					case 0:
						modifier = (Modifier) AvailableModifiersDialog.this.advList.getSelection();
						break;
						
					case 1:
						modifier = (Modifier) AvailableModifiersDialog.this.limList.getSelection();
						break;
						
					case 2:
						modifier = (Modifier) AvailableModifiersDialog.this.recentList.getSelection();
						break;
						
					case 3:
						modifier = (Modifier) AvailableModifiersDialog.this.unAdvList.getSelection();
						break;
						
					case 4:
						modifier = (Modifier) AvailableModifiersDialog.this.unLimList.getSelection();
						break;
				}
				
				if (modifier == null)
					return;

				String temp = AvailableModifiersDialog.this.getDefinition(modifier);

				// Nothing is shown when getDefinition has no text.
				if ((temp == null) || (temp.trim().length() == 0))
					return;

				PopupMessage popup = PopupMessage.getInstance(HeroDesigner.getAppFrame(), AvailableModifiersDialog.this.defineBtn, temp, false);
				popup.setVisible(true);
			}
		});

		this.recentList.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent tse)
			{
				// A missing or non-Modifier selection disables both buttons.
				if ((AvailableModifiersDialog.this.recentList.getSelection() == null) || !(AvailableModifiersDialog.this.recentList.getSelection() instanceof Modifier))
				{
					AvailableModifiersDialog.this.selectBtn.setEnabled(false);
					AvailableModifiersDialog.this.defineBtn.setEnabled(false);
					return;
				}
				Modifier tempA = (Modifier) AvailableModifiersDialog.this.recentList.getSelection();
				// The entry's force-allow flag is cleared while included and getDefinition judge
				// it, then restored, so a forced entry still shows its real fit.
				boolean forceAllow = tempA.forceAllow();
				tempA.setForceAllow(false);
				boolean value = AvailableModifiersDialog.this.included(tempA);
				String temp = AvailableModifiersDialog.this.getDefinition(tempA);
				tempA.setForceAllow(forceAllow);

				AvailableModifiersDialog.this.selectBtn.setEnabled(true);
				// The Select label becomes Force Add only when the modifier fails and intelligence
				// is on. The Define label follows the fit result alone.
				if ((!value) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
				{
					AvailableModifiersDialog.this.selectBtn.setText("Force Add");
				}
				else
				{
					AvailableModifiersDialog.this.selectBtn.setText("Select");
				}
				AvailableModifiersDialog.this.defineBtn.setText(value ? "Define" : "View Reason");
				// Define is enabled only when there is text to show.
				AvailableModifiersDialog.this.defineBtn.setEnabled(temp.trim().length() > 0);
			}
		});


		// Same handling as the recent list, for the Advantages tab.
		this.advList.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent tse)
			{
				if ((AvailableModifiersDialog.this.advList.getSelection() == null) || !(AvailableModifiersDialog.this.advList.getSelection() instanceof Modifier))
				{
					AvailableModifiersDialog.this.selectBtn.setEnabled(false);
					AvailableModifiersDialog.this.defineBtn.setEnabled(false);
					return;
				}
				Modifier tempA = (Modifier) AvailableModifiersDialog.this.advList.getSelection();
				boolean forceAllow = tempA.forceAllow();
				tempA.setForceAllow(false);
				boolean value = AvailableModifiersDialog.this.included(tempA);
				String temp = AvailableModifiersDialog.this.getDefinition(tempA);
				tempA.setForceAllow(forceAllow);

				AvailableModifiersDialog.this.selectBtn.setEnabled(true);
				if ((!value) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
				{
					AvailableModifiersDialog.this.selectBtn.setText("Force Add");
				}
				else
				{
					AvailableModifiersDialog.this.selectBtn.setText("Select");
				}
				AvailableModifiersDialog.this.defineBtn.setText(value ? "Define" : "View Reason");
				AvailableModifiersDialog.this.defineBtn.setEnabled(temp.trim().length() > 0);
			}
		});


		// Same handling as the recent list, for the Limitations tab.
		this.limList.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent tse)
			{
				if ((AvailableModifiersDialog.this.limList.getSelection() == null) || !(AvailableModifiersDialog.this.limList.getSelection() instanceof Modifier))
				{
					AvailableModifiersDialog.this.selectBtn.setEnabled(false);
					AvailableModifiersDialog.this.defineBtn.setEnabled(false);
					return;
				}

				Modifier tempA = (Modifier) AvailableModifiersDialog.this.limList.getSelection();
				boolean forceAllow = tempA.forceAllow();
				tempA.setForceAllow(false);
				boolean value = AvailableModifiersDialog.this.included(tempA);
				String temp = AvailableModifiersDialog.this.getDefinition(tempA);
				tempA.setForceAllow(forceAllow);

				AvailableModifiersDialog.this.selectBtn.setEnabled(true);

				if ((!value) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
				{
					AvailableModifiersDialog.this.selectBtn.setText("Force Add");
				}
				else
				{
					AvailableModifiersDialog.this.selectBtn.setText("Select");
				}

				AvailableModifiersDialog.this.defineBtn.setText(value ? "Define" : "View Reason");
				AvailableModifiersDialog.this.defineBtn.setEnabled(temp.trim().length() > 0);
			}
		});


		// Same handling as the recent list, for the Unavailable Advantages tab.
		this.unAdvList.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent tse)
			{
				if ((AvailableModifiersDialog.this.unAdvList.getSelection() == null) || !(AvailableModifiersDialog.this.unAdvList.getSelection() instanceof Modifier))
				{
					AvailableModifiersDialog.this.selectBtn.setEnabled(false);
					AvailableModifiersDialog.this.defineBtn.setEnabled(false);
					return;
				}
				Modifier tempA = (Modifier) AvailableModifiersDialog.this.unAdvList.getSelection();
				boolean forceAllow = tempA.forceAllow();
				tempA.setForceAllow(false);
				boolean value = AvailableModifiersDialog.this.included(tempA);
				String temp = AvailableModifiersDialog.this.getDefinition(tempA);
				tempA.setForceAllow(forceAllow);

				AvailableModifiersDialog.this.selectBtn.setEnabled(true);
				if ((!value) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
				{
					AvailableModifiersDialog.this.selectBtn.setText("Force Add");
				}
				else
				{
					AvailableModifiersDialog.this.selectBtn.setText("Select");
				}
				AvailableModifiersDialog.this.defineBtn.setText(value ? "Define" : "View Reason");
				AvailableModifiersDialog.this.defineBtn.setEnabled(temp.trim().length() > 0);
			}
		});

		// Same handling as the recent list, for the Unavailable Limitations tab.
		this.unLimList.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent tse)
			{
				if ((AvailableModifiersDialog.this.unLimList.getSelection() == null) || !(AvailableModifiersDialog.this.unLimList.getSelection() instanceof Modifier))
				{
					AvailableModifiersDialog.this.selectBtn.setEnabled(false);
					AvailableModifiersDialog.this.defineBtn.setEnabled(false);
					return;
				}
				
				Modifier tempA = (Modifier) AvailableModifiersDialog.this.unLimList.getSelection();
				boolean forceAllow = tempA.forceAllow();
				tempA.setForceAllow(false);
				boolean value = AvailableModifiersDialog.this.included(tempA);
				String temp = AvailableModifiersDialog.this.getDefinition(tempA);
				tempA.setForceAllow(forceAllow);

				AvailableModifiersDialog.this.selectBtn.setEnabled(true);
				if ((!value) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
				{
					AvailableModifiersDialog.this.selectBtn.setText("Force Add");
				}
				else
				{
					AvailableModifiersDialog.this.selectBtn.setText("Select");
				}
				AvailableModifiersDialog.this.defineBtn.setText(value ? "Define" : "View Reason");
				AvailableModifiersDialog.this.defineBtn.setEnabled(temp.trim().length() > 0);
			}
		});

		// Any button other than the left one selects the row under the pointer and adds a copy
		// straight to the parent, without opening ModifierDialog.
		this.recentList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if (me.getButton() != MouseEvent.BUTTON1)
				{
					int row = AvailableModifiersDialog.this.recentList.rowAtPoint(me.getPoint());

					// A negative row leaves the current selection in place.
					if (row >= 0)
					{
						AvailableModifiersDialog.this.recentList.setSelectedRow(row);
					}


					Modifier modifier = (Modifier) AvailableModifiersDialog.this.recentList.getSelection();

					if (modifier == null)
						return;

					// Works on a clone so that the history entry itself is never attached to the
					// parent.
					Modifier clone = modifier.clone();

					// A failing clone is marked force-allowed when intelligence is on, the same as
					// a Force Add through the Select button.
					if (!AvailableModifiersDialog.this.included(clone) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
					{
						clone.setForceAllow(true);
					}

					clone.setParent(AvailableModifiersDialog.this.parent);

					// Routes the clone exactly as the Custom Modifier handler does, by private
					// mode and parent type.
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof NakedModifier))
					{
						clone.setPrivate(true);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					else
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof List))
					{
						List list = (List)AvailableModifiersDialog.this.parent;
						clone.setPrivate(true);
						list.getPrivateMods().add(clone);
					}
					else
					{
						clone.setPrivate(false);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}

					clone.setAvailableCheck(true);

					boolean allow = true;
					Modifier o1;

					// Scans from newest to oldest. A matching entry is removed and a fresh copy is
					// inserted at index 0, and allow is cleared so that no second copy is
					// appended.
					for (int i = AvailableModifiersDialog.recentlySelected.size() - 1; i >= 0; i--)
					{
						o1 = AvailableModifiersDialog.recentlySelected.get(i);
						o1.setParent(clone.getProgenitor());
						o1.setFullDisplay(true);
						clone.setFullDisplay(true);
						if (o1.getXMLID().equals(clone.getXMLID()) && (o1.toString().equals(clone.toString())))
						{
							AvailableModifiersDialog.recentlySelected.remove(i);
							AvailableModifiersDialog.recentlySelected.add(0, clone.clone());
							allow = false;
							break;
						}
					}

					clone.setFullDisplay(false);
					
					if (allow)
					{
						// Same 40-entry trim as elsewhere before a new entry is appended.
						if (AvailableModifiersDialog.recentlySelected.size() > 39)
							AvailableModifiersDialog.recentlySelected.remove(0);

						clone.setAvailableCheck(false);
						o1 = clone.clone();
						o1.setFullDisplay(true);
						AvailableModifiersDialog.recentlySelected.add(o1);
					}

					clone.setAvailableCheck(false);

					// The tabs are rebuilt afterwards, so an exclusive modifier that is now
					// assigned drops out of the lists.
					AvailableModifiersDialog.this.selection = clone;
					AvailableModifiersDialog.this.parentDialog.recalc();
					AvailableModifiersDialog.this.customModifierBtn.setVisible(AvailableModifiersDialog.this.parent.allowsOtherModifiers());
					AvailableModifiersDialog.this.recalcMods();
				}
				// This check is not chained with else as it is for the other lists, so a double
				// click with another button first quick-adds and then also runs the Select
				// handler.
				if (me.getClickCount() == 2)
				{
					Modifier modifier = (Modifier) AvailableModifiersDialog.this.recentList.getSelection();

					if (modifier == null)
						return;

					AvailableModifiersDialog.this.selectBtn.doClick();
				}
			}
		});

		// Same quick add as the recent list, for the Advantages tab. Here the double-click branch
		// runs only for left-button clicks.
		this.advList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if (me.getButton() != MouseEvent.BUTTON1)
				{
					int row = AvailableModifiersDialog.this.advList.rowAtPoint(me.getPoint());

					if (row >= 0)
					{
						AvailableModifiersDialog.this.advList.setSelectedRow(row);
					}


					Modifier modifier = (Modifier) AvailableModifiersDialog.this.advList.getSelection();

					if (modifier == null)
						return;

					Modifier clone = modifier.clone();

					if (!AvailableModifiersDialog.this.included(clone) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
					{
						clone.setForceAllow(true);
					}

					clone.setParent(AvailableModifiersDialog.this.parent);
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof NakedModifier))
					{
						clone.setPrivate(true);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					else
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof List))
					{
						List list = (List)AvailableModifiersDialog.this.parent;
						clone.setPrivate(true);
						list.getPrivateMods().add(clone);
					}
					else
					{
						clone.setPrivate(false);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					clone.setAvailableCheck(true);

					boolean allow = true;
					Modifier o1;

					for (int i = AvailableModifiersDialog.recentlySelected.size() - 1; i >= 0; i--)
					{
						
						o1 = AvailableModifiersDialog.recentlySelected.get(i);
						o1.setParent(clone.getProgenitor());
						o1.setFullDisplay(true);
						clone.setFullDisplay(true);
						if (o1.getXMLID().equals(clone.getXMLID()) && (o1.toString().equals(clone.toString())))
						{
							AvailableModifiersDialog.recentlySelected.remove(i);
							AvailableModifiersDialog.recentlySelected.add(0, clone.clone());
							allow = false;
							break;
						}
					}

					clone.setFullDisplay(false);
					
					if (allow)
					{
						if (AvailableModifiersDialog.recentlySelected.size() > 39)
							AvailableModifiersDialog.recentlySelected.remove(0);

						clone.setAvailableCheck(false);

						o1 = clone.clone();
						o1.setFullDisplay(true);
						AvailableModifiersDialog.recentlySelected.add(o1);
					}

					clone.setAvailableCheck(false);

					AvailableModifiersDialog.this.selection = clone;
					AvailableModifiersDialog.this.parentDialog.recalc();
					AvailableModifiersDialog.this.customModifierBtn.setVisible(AvailableModifiersDialog.this.parent.allowsOtherModifiers());
					AvailableModifiersDialog.this.recalcMods();
				}
				else if (me.getClickCount() == 2)
				{
					Modifier modifier = (Modifier) AvailableModifiersDialog.this.advList.getSelection();

					if (modifier == null)
						return;

					AvailableModifiersDialog.this.selectBtn.doClick();
				}
			}
		});

		// Same quick add and left double-click handling, for the Limitations tab.
		this.limList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if (me.getButton() != MouseEvent.BUTTON1)
				{
					int row = AvailableModifiersDialog.this.limList.rowAtPoint(me.getPoint());

					if (row >= 0)
					{
						AvailableModifiersDialog.this.limList.setSelectedRow(row);
					}


					Modifier modifier = (Modifier) AvailableModifiersDialog.this.limList.getSelection();

					if (modifier == null)
						return;

					Modifier clone = modifier.clone();

					if (!AvailableModifiersDialog.this.included(clone) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
					{
						clone.setForceAllow(true);
					}

					clone.setParent(AvailableModifiersDialog.this.parent);

					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof NakedModifier))
					{
						clone.setPrivate(true);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					else
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof List))
					{
						List list = (List)AvailableModifiersDialog.this.parent;
						clone.setPrivate(true);
						list.getPrivateMods().add(clone);
					}
					else
					{
						clone.setPrivate(false);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					clone.setAvailableCheck(true);

					boolean allow = true;
					Modifier o1;

					for (int i = AvailableModifiersDialog.recentlySelected.size() - 1; i >= 0; i--)
					{
						o1 = AvailableModifiersDialog.recentlySelected.get(i);
						o1.setParent(clone.getProgenitor());
						o1.setFullDisplay(true);
						clone.setFullDisplay(true);
						if (o1.getXMLID().equals(clone.getXMLID()) && (o1.toString().equals(clone.toString())))
						{
							AvailableModifiersDialog.recentlySelected.remove(i);
							AvailableModifiersDialog.recentlySelected.add(0, clone.clone());
							allow = false;
							break;
						}
					}

					clone.setFullDisplay(false);
					
					if (allow)
					{
						if (AvailableModifiersDialog.recentlySelected.size() > 39)
							AvailableModifiersDialog.recentlySelected.remove(0);

						clone.setAvailableCheck(false);
						
						o1 = clone.clone();
						o1.setFullDisplay(true);
						AvailableModifiersDialog.recentlySelected.add(o1);
					}

					clone.setAvailableCheck(false);

					AvailableModifiersDialog.this.selection = clone;
					AvailableModifiersDialog.this.parentDialog.recalc();
					AvailableModifiersDialog.this.customModifierBtn.setVisible(AvailableModifiersDialog.this.parent.allowsOtherModifiers());
					AvailableModifiersDialog.this.recalcMods();
				}
				else if (me.getClickCount() == 2)
				{
					Modifier modifier = (Modifier) AvailableModifiersDialog.this.limList.getSelection();

					if (modifier == null)
						return;

					AvailableModifiersDialog.this.selectBtn.doClick();
				}
			}
		});

		// Same quick add and left double-click handling, for the Unavailable Advantages tab. This
		// lets a user force a failing modifier with a single click.
		this.unAdvList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if (me.getButton() != MouseEvent.BUTTON1)
				{
					int row = AvailableModifiersDialog.this.unAdvList.rowAtPoint(me.getPoint());

					if (row >= 0)
					{
						AvailableModifiersDialog.this.unAdvList.setSelectedRow(row);
					}


					Modifier modifier = (Modifier) AvailableModifiersDialog.this.unAdvList.getSelection();

					if (modifier == null)
						return;

					Modifier clone = modifier.clone();

					if (!AvailableModifiersDialog.this.included(clone) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
					{
						clone.setForceAllow(true);
					}

					clone.setParent(AvailableModifiersDialog.this.parent);

					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof NakedModifier))
					{
						clone.setPrivate(true);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					else
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof List))
					{
						List list = (List)AvailableModifiersDialog.this.parent;
						clone.setPrivate(true);
						list.getPrivateMods().add(clone);
					}
					else
					{
						clone.setPrivate(false);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					clone.setAvailableCheck(true);

					boolean allow = true;
					Modifier o1;

					for (int i = AvailableModifiersDialog.recentlySelected.size() - 1; i >= 0; i--)
					{
						o1 = AvailableModifiersDialog.recentlySelected.get(i);
						o1.setParent(clone.getProgenitor());
						o1.setFullDisplay(true);
						clone.setFullDisplay(true);
						if (o1.getXMLID().equals(clone.getXMLID()) && (o1.toString().equals(clone.toString())))
						{
							AvailableModifiersDialog.recentlySelected.remove(i);
							AvailableModifiersDialog.recentlySelected.add(0, clone.clone());
							allow = false;
							break;
						}
					}

					clone.setFullDisplay(false);
					
					if (allow)
					{
						if (AvailableModifiersDialog.recentlySelected.size() > 39)
							AvailableModifiersDialog.recentlySelected.remove(0);

						clone.setAvailableCheck(false);

						o1 = clone.clone();
						o1.setFullDisplay(true);
						AvailableModifiersDialog.recentlySelected.add(o1);
					}

					clone.setAvailableCheck(false);

					AvailableModifiersDialog.this.selection = clone;
					AvailableModifiersDialog.this.parentDialog.recalc();
					AvailableModifiersDialog.this.customModifierBtn.setVisible(AvailableModifiersDialog.this.parent.allowsOtherModifiers());
					AvailableModifiersDialog.this.recalcMods();
				}
				else if (me.getClickCount() == 2)
				{
					Modifier modifier = (Modifier) AvailableModifiersDialog.this.unAdvList.getSelection();

					if (modifier == null)
						return;

					AvailableModifiersDialog.this.selectBtn.doClick();
				}
			}
		});

		// Same quick add and left double-click handling, for the Unavailable Limitations tab.
		this.unLimList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if (me.getButton() != MouseEvent.BUTTON1)
				{
					int row = AvailableModifiersDialog.this.unLimList.rowAtPoint(me.getPoint());

					if (row >= 0)
					{
						AvailableModifiersDialog.this.unLimList.setSelectedRow(row);
					}


					Modifier modifier = (Modifier) AvailableModifiersDialog.this.unLimList.getSelection();

					if (modifier == null)
						return;

					Modifier clone = modifier.clone();

					if (!AvailableModifiersDialog.this.included(clone) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
					{
						clone.setForceAllow(true);
					}

					clone.setParent(AvailableModifiersDialog.this.parent);

					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof NakedModifier))
					{
						clone.setPrivate(true);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					else
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof List))
					{
						List list = (List)AvailableModifiersDialog.this.parent;
						clone.setPrivate(true);
						list.getPrivateMods().add(clone);
					}
					else
					{
						clone.setPrivate(false);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}

					clone.setAvailableCheck(true);

					boolean allow = true;
					Modifier o1;

					for (int i = AvailableModifiersDialog.recentlySelected.size() - 1; i >= 0; i--)
					{
						o1 = AvailableModifiersDialog.recentlySelected.get(i);
						o1.setParent(clone.getProgenitor());
						o1.setFullDisplay(true);
						clone.setFullDisplay(true);
						if (o1.getXMLID().equals(clone.getXMLID()) && (o1.toString().equals(clone.toString())))
						{
							AvailableModifiersDialog.recentlySelected.remove(i);
							AvailableModifiersDialog.recentlySelected.add(0, clone.clone());
							allow = false;
							break;
						}
					}

					clone.setFullDisplay(false);
					
					if (allow)
					{
						if (AvailableModifiersDialog.recentlySelected.size() > 39)
							AvailableModifiersDialog.recentlySelected.remove(0);

						clone.setAvailableCheck(false);

						o1 = clone.clone();
						o1.setFullDisplay(true);
						AvailableModifiersDialog.recentlySelected.add(o1);
					}

					clone.setAvailableCheck(false);

					AvailableModifiersDialog.this.selection = clone;
					AvailableModifiersDialog.this.parentDialog.recalc();
					AvailableModifiersDialog.this.customModifierBtn.setVisible(AvailableModifiersDialog.this.parent.allowsOtherModifiers());
					AvailableModifiersDialog.this.recalcMods();
				}
				else if (me.getClickCount() == 2)
				{
					Modifier modifier = (Modifier) AvailableModifiersDialog.this.unLimList.getSelection();

					if (modifier == null)
						return;

					AvailableModifiersDialog.this.selectBtn.doClick();
				}
			}
		});




		// Attaches a configured copy of the selected modifier to the parent once the user confirms
		// it in ModifierDialog.
		this.selectBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Modifier modifier = null;

				switch (AvailableModifiersDialog.this.tabPane.getSelectedIndex())
				{
					case 0:
						modifier = (Modifier) AvailableModifiersDialog.this.advList.getSelection();
						break;
						
					case 1:
						modifier = (Modifier) AvailableModifiersDialog.this.limList.getSelection();
						break;
						
					case 2:
						modifier = (Modifier) AvailableModifiersDialog.this.recentList.getSelection();
						break;
						
					case 3:
						modifier = (Modifier) AvailableModifiersDialog.this.unAdvList.getSelection();
						break;
						
					case 4:
						modifier = (Modifier) AvailableModifiersDialog.this.unLimList.getSelection();
						break;
				}

				if (modifier != null)
				{
					// Clones the entry so the list item itself stays unattached. A failing clone
					// is forced when intelligence is on, which matches the Force Add label.
					Modifier clone = modifier.clone();
					if (!AvailableModifiersDialog.this.included(clone) && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
					{
						clone.setForceAllow(true);
					}

					clone.setParent(AvailableModifiersDialog.this.parent);

					// The second argument is false only when the selection comes from the Recently
					// Selected tab.
					ModifierDialog md = clone.getDialog(AvailableModifiersDialog.this.parent, !(AvailableModifiersDialog.this.tabPane.getSelectedIndex() == 2));
					md.setLocationRelativeTo(AvailableModifiersDialog.this);
					md.setVisible(true);

					// A cancelled ModifierDialog leaves the parent and the history unchanged.
					if (!md.okButtonClicked)
						return;

					// Routes the clone by private mode and parent type, as the other add paths do.
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof NakedModifier))
					{
						clone.setPrivate(true);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					else
					if(AvailableModifiersDialog.this.privateMods && (AvailableModifiersDialog.this.parent instanceof List))
					{
						List list = (List)AvailableModifiersDialog.this.parent;
						clone.setPrivate(true);
						list.getPrivateMods().add(clone);
					}
					else
					{
						clone.setPrivate(false);
						AvailableModifiersDialog.this.parent.getAssignedModifiers().add(clone);
					}
					clone.setAvailableCheck(true);

					boolean allow = true;
					Modifier o1;

					// Moves a matching history entry to index 0, or appends a new copy, as the
					// quick add does.
					for (int i = AvailableModifiersDialog.recentlySelected.size() - 1; i >= 0; i--)
					{
						o1 = AvailableModifiersDialog.recentlySelected.get(i);
						o1.setParent(clone.getProgenitor());
						o1.setFullDisplay(true);
						clone.setFullDisplay(true);
						if (o1.getXMLID().equals(clone.getXMLID()) && (o1.toString().equals(clone.toString())))
						{
							AvailableModifiersDialog.recentlySelected.remove(i);
							AvailableModifiersDialog.recentlySelected.add(0, clone.clone());
							allow = false;
							break;
						}
					}

					clone.setFullDisplay(false);
					
					if (allow)
					{
						if (AvailableModifiersDialog.recentlySelected.size() > 39)
							AvailableModifiersDialog.recentlySelected.remove(0);

						clone.setAvailableCheck(false);

						o1 = clone.clone();
						o1.setFullDisplay(true);
						AvailableModifiersDialog.recentlySelected.add(o1);
					}

					clone.setAvailableCheck(false);

					// Records the selection, lets the owner recalc, refreshes the custom button
					// and rebuilds all tabs.
					AvailableModifiersDialog.this.selection = clone;
					AvailableModifiersDialog.this.parentDialog.recalc();
					AvailableModifiersDialog.this.customModifierBtn.setVisible(AvailableModifiersDialog.this.parent.allowsOtherModifiers());
					AvailableModifiersDialog.this.recalcMods();
				}
			}
		});
	}



	/**
	 * initializes the GUI widgets
	 *
	 */

	private void initWidgets()
	{
		this.tabPane = new JTabbedPane();

		// Every list starts empty and is filled by recalcMods at the end of this method.
		this.advList = new SelectionList(new ArrayList());
		this.limList = new SelectionList(new ArrayList());
		this.unAdvList = new SelectionList(new ArrayList());
		this.unLimList = new SelectionList(new ArrayList());
		this.recentList = new SelectionList(new ArrayList());

		this.clearBtn = new JButton("Clear List");

		JPanel temp = new JPanel(new GridBagLayout());

		// The recent tree fills the panel, and the Clear List button sits beneath it at its
		// preferred size.
		temp.add(this.recentList.getTree(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		temp.add(this.clearBtn, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

		// The order of these addTab calls fixes the indexes 0 to 4 used by every switch on
		// getSelectedIndex, so reordering them means updating those switches as well.
		this.tabPane.addTab("Advantages", advList.getTree());
		this.tabPane.addTab("Limitations", limList.getTree());
		this.tabPane.addTab("Recently Selected", temp);
		// These tab titles follow the intelligence setting at construction and are not updated
		// afterwards.
		this.tabPane.addTab(HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn() ? "Unavailable Advantages" : "Non-Recommended Avantages", unAdvList.getTree());
		this.tabPane.addTab(HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn() ? "Unavailable Limitations" : "Non-Recommended Limitations", unLimList.getTree());
		this.tabPane.setTabPlacement(JTabbedPane.LEFT);

		this.selectBtn = new JButton("Select");
		// Select and Define start disabled until a selection listener enables them.
		this.selectBtn.setEnabled(false);

		this.cancelBtn = new JButton("Done");

		this.defineBtn = new JButton("Define");

		this.customModifierBtn = new JButton("Custom Modifier");
		// Reads the parent, which the constructor must set before calling this method.
		this.customModifierBtn.setVisible(this.parent.allowsOtherModifiers());

		this.defineBtn.setEnabled(false);

		// Fills the five trees for the first time.
		this.recalcMods();
	}
	/**
	 * Defines and ads the Widgets to the layout
	 *
	 */

	private void layoutComponent()
	{
		JPanel holder = new JPanel(new GridBagLayout());
		GridBagConstraints layoutConst = new GridBagConstraints();

		layoutConst.gridx = 0;
		layoutConst.gridy = 0;
		// The tab pane takes all the extra space in both directions.
		layoutConst.weightx = 1;
		layoutConst.weighty = 1;
		layoutConst.anchor = GridBagConstraints.CENTER;
		layoutConst.fill = GridBagConstraints.BOTH;
		layoutConst.gridwidth = 1;
		// The 5-pixel bottom inset separates the tabs from the button row.
		layoutConst.insets = new Insets(0, 0, 5, 0);

		holder.add(this.tabPane, layoutConst);

		// The button row keeps its preferred height and only stretches horizontally.
		layoutConst.fill = GridBagConstraints.HORIZONTAL;
		layoutConst.weightx = 0;
		layoutConst.gridwidth = 1;

		layoutConst.gridy++;
		layoutConst.weighty = 0;

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(this.selectBtn);
		buttonPanel.add(this.customModifierBtn);
		buttonPanel.add(this.defineBtn);
		buttonPanel.add(this.cancelBtn);
		buttonPanel.setOpaque(false);

		holder.add(buttonPanel, layoutConst);
		holder.setOpaque(true);

		this.setContentPane(holder);
	}

	/**
	 * Updates the lists of modifiers
	 *
	 */

	private void recalcMods()
	{
		// Rebuilds all five tabs from three sources: the shared history, the parent's available
		// modifiers and the active template's modifiers.
		ArrayList<Modifier> recentModifiers = new ArrayList<Modifier>();
		ArrayList<Modifier> advModifiers = new ArrayList<Modifier>();
		ArrayList<Modifier> limModifiers = new ArrayList<Modifier>();
		ArrayList<Modifier> unAdvModifiers = new ArrayList<Modifier>();
		ArrayList<Modifier> unLimModifiers = new ArrayList<Modifier>();
		Modifier temp, temp2;

		boolean found;
		// Holds the parent's list, if any. A modifier already assigned to that list is offered
		// even when included rejects it.
		List parentList = this.parent.getParentList();
		
		// Walks the history from its newest end, although the sort below decides the final display
		// order.
		for (int i = AvailableModifiersDialog.recentlySelected.size() - 1; i >= 0; i--)
		{
			temp = AvailableModifiersDialog.recentlySelected.get(i);

			// The available-check flag is set only around the exclusive test and is cleared before
			// included runs.
			temp.setAvailableCheck(true);

			// Entries with XMLID MODIFIER skip the exclusive test, so they are never dropped for
			// already being assigned.
			if(!temp.getXMLID().equals("MODIFIER"))
			{
				// An exclusive modifier that the parent already has is left out.
				if ((GenericObject.findObjectByID(this.parent.getAssignedModifiers(), temp.getXMLID()) != null))
				{
					if (temp.isExclusive())
					{
						temp.setAvailableCheck(false);
						continue;
					}
				}
			}

			temp.setAvailableCheck(false);

			// With intelligence off, every history entry reaches the duplicate check whether it
			// fits or not.
			if (this.included(temp) || !HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn())
			{
				found = false;
				// Binding the entry to this parent makes its column-2 text read as it would here.
				// An entry whose text equals that of an assigned modifier is hidden as a
				// duplicate.
				temp.setParent(this.parent);

				for (int k = 0; k < this.parent.getAssignedModifiers().size(); k++)
				{
					temp2 = this.parent.getAssignedModifiers().get(k);

					if ((temp2).getColumn2Output().equals(temp.getColumn2Output()))
					{
						found = true;
						break;
					}
				}

				if(!found)
						recentModifiers.add(temp);
			}
			else
			if(parentList != null)
			{
				if(GenericObject.findObjectByID(parentList.getAssignedModifiers(), temp.getXMLID()) != null)
				{
					temp.setParent(this.parent);
					found = false;

					for (int k = 0; k < this.parent.getAssignedModifiers().size(); k++)
					{
						temp2 = this.parent.getAssignedModifiers().get(k);

						if ((temp2).getColumn2Output().equals(temp.getColumn2Output()))
						{
							found = true;
							break;
						}
					}

					if(!found)
							recentModifiers.add(temp);					
				}
			}
		}

		// Sorted by Modifier's natural ordering rather than by history order.
		Collections.sort(recentModifiers);

		//now check available Modifiers

		for (int i = 0; i < this.parent.getAvailableModifiers().size(); i++)
		{
			temp = this.parent.getAvailableModifiers().get(i);

			temp.setAvailableCheck(true);

			// Skips an exclusive modifier that is already assigned, using the same flag handling
			// as the history loop.
			if ((GenericObject.findObjectByID(this.parent.getAssignedModifiers(), temp.getXMLID()) != null))
			{
				if (temp.isExclusive())
				{
					temp.setAvailableCheck(false);
					continue;
				}
			}

			temp.setAvailableCheck(false);

			// Unlike history entries, failing modifiers are kept and sent to the unavailable tabs.
			// With intelligence off, those tabs are titled Non-Recommended.
			if (this.included(temp))
			{
				if (temp.isLimitation())
					limModifiers.add(temp);
				else
						advModifiers.add(temp);
			}
			else
			if(parentList != null)
			{
				// Inherited from the parent's list, so the modifier is offered as available
				// despite failing the test.
				if(GenericObject.findObjectByID(parentList.getAssignedModifiers(), temp.getXMLID()) != null)
				{
					if (temp.isLimitation())
						limModifiers.add(temp);
					else
							advModifiers.add(temp);					
				}
				else
				if(temp.isLimitation())
					unLimModifiers.add(temp);
				else
					unAdvModifiers.add(temp);
			}
			else
			if (temp.isLimitation())
				unLimModifiers.add(temp);
			else
					unAdvModifiers.add(temp);
		}

		//now add modifiers from Template

		for (int i = 0; i < HeroDesigner.getActiveTemplate().getModifiers().size(); i++)
		{
			// Template modifiers follow the same rules as the parent's available modifiers.
			temp = (Modifier) HeroDesigner.getActiveTemplate().getModifiers().get(i);
			temp.setAvailableCheck(true);

			if ((GenericObject.findObjectByID(this.parent.getAssignedModifiers(), temp.getXMLID()) != null))
			{
				if (temp.isExclusive())
				{
					temp.setAvailableCheck(false);
					continue;
				}
			}

			// A template modifier that the parent already lists as available is skipped, so it is
			// not shown twice.
			if ((GenericObject.findObjectByID(this.parent.getAvailableModifiers(), temp.getXMLID()) != null))
			{
				temp.setAvailableCheck(false);
				continue;
			}

			temp.setAvailableCheck(false);

			if (this.included(temp))
			{
				if (temp.isLimitation())
					limModifiers.add(temp);
				else
						advModifiers.add(temp);
			}
			else
			if(parentList != null)
			{
				if(GenericObject.findObjectByID(parentList.getAssignedModifiers(), temp.getXMLID()) != null)
				{
					if (temp.isLimitation())
						limModifiers.add(temp);
					else
							advModifiers.add(temp);					
				}
				else
				if(temp.isLimitation())
					unLimModifiers.add(temp);
				else
					unAdvModifiers.add(temp);
			}
			else
			if(temp.isLimitation())
				unLimModifiers.add(temp);
			else
					unAdvModifiers.add(temp);
		}


		// Each tab is sorted by Modifier's natural ordering.
		Collections.sort(limModifiers);
		Collections.sort(advModifiers);
		Collections.sort(unLimModifiers);
		Collections.sort(unAdvModifiers);

		// Hands each sorted list to its tree.
		this.recentList.setAvailableList(recentModifiers);
		this.advList.setAvailableList(advModifiers);
		this.limList.setAvailableList(limModifiers);
		this.unAdvList.setAvailableList(unAdvModifiers);
		this.unLimList.setAvailableList(unLimModifiers);

	}

	/**
	 * Sets button states
	 * @param obj - the selected Object
	 */
	
	private void setButtonStates(GenericObject obj)
	{
		// For a Modifier selection selectBtn is left as it was, and only Define is switched on
		// when getDefinition has text.
		if ((obj == null) || !(obj instanceof Modifier))
		{
			this.selectBtn.setEnabled(false);
			this.defineBtn.setEnabled(false);
			return;
		}

		String temp = this.getDefinition((Modifier) obj);
		this.defineBtn.setEnabled(temp.trim().length() > 0);
	}

	/**
	 * Saves the size and screen location to preferences whenever the dialog is hidden, including
	 * through Done. The constructor reads these values back when remembering positions is on.
	 */
	public void setVisible(boolean state)
	{
		if (!state)
		{
			HeroDesigner.getInstance().getPrefs().setModX(this.getSize().width);
			HeroDesigner.getInstance().getPrefs().setModY(this.getSize().height);
			HeroDesigner.getInstance().getPrefs().setModScreenX((int)this.getLocation().getX());
			HeroDesigner.getInstance().getPrefs().setModScreenY((int)this.getLocation().getY());
		}
		super.setVisible(state);
	}
}
