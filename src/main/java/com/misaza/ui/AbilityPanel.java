/*
 * An abstract Swing panel that pairs a character's chosen objects, held in a GenericObjectList
 * frame on a desktop pane, with a tabbed pane of available items and prefabs, split side by side.
 * Subclasses supply the object lists and the equipment and power flags. The no-argument
 * constructor runs initWidgets, then initListeners, then layoutComponent, and the listeners need
 * the widgets to exist first. Adding from either tab clones the chosen entry, stamps it with this
 * panel's flags and parent, shows its build dialog if it needs one, adds it to selectionList and
 * marks the active hero dirty. The sort menu reorders selectionList's objects with comparators
 * that keep list members after their parent list, then renumbers the stored positions.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.powers.FixedLocation;
import com.misaza.objects.powers.FloatingLocation;
import com.misaza.objects.skills.Skill;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ListDialog;
import com.misaza.ui.widgets.PopupMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public abstract class AbilityPanel extends JComponent {
	/**
	 * Tree of objects that can be bought, shown in the first tab. A double-click or its action
	 * event adds a clone of the selection to selectionList.
	 */
	SelectionList availableList;
	/**
	 * Second tab, labelled "Prefabs". updatePrefabs enables or disables it by tab index 1.
	 */
	SelectionList availablePrefabs;
	JTabbedPane availableTab;
	JMenuItem copyMI;
	JMenuItem createListMI;
	JMenuItem createSeparatorMI;
	JMenuItem cutMI;
	/**
	 * Holds selectionList as its only internal frame, which initWidgets maximizes.
	 */
	JDesktopPane desktop;
	JMenu editMenu;
	JMenu listMenu;
	public JSplitPane mainSplit;
	JMenu sortMenu;
	JMenu ascendingMenu;
	JMenu descendingMenu;
	JMenuItem ascendingDisplayMI;
	JMenuItem descendingDisplayMI;
	JMenuItem ascendingNameMI;
	JMenuItem descendingNameMI;
	JMenuItem ascendingCostMI;
	JMenuItem descendingCostMI;
	JMenuItem ascendingActiveMI;
	JMenuItem descendingActiveMI;
	JMenuBar menuBar;
	JMenuItem pasteMI;

	// Attributes
	GenericObjectList selectionList;

	/**
	 * Builds the whole panel at once. initWidgets must come before initListeners, because the
	 * listeners dereference the lists and menu items it creates.
	 */
	public AbilityPanel()
	{
		setLayout(new BorderLayout());
		initWidgets();
		initListeners();
		layoutComponent();
	}

	/**
	 * With build false only the layout manager is set. The caller must then run initWidgets,
	 * initListeners and layoutComponent, in that order, or selectionList and the menu items stay
	 * null.
	 */
	public AbilityPanel(final boolean build)
	{
		setLayout(new BorderLayout());

		if(build)
		{
			initWidgets();
			initListeners();
			layoutComponent();
		}
	}

	/**
	 * Called once, from initWidgets. The returned frame is placed on the desktop and receives the
	 * menu bar.
	 */
	protected abstract GenericObjectList createSelectionList();

	// Accessors & Mutators
	protected abstract String getAvailableLabel();
	protected abstract ArrayList<GenericObject> getAvailableObjects();
	/**
	 * Called once by initWidgets. updatePrefabs calls it twice: once to refill the tree and once
	 * to test for emptiness.
	 */
	protected abstract ArrayList<GenericObject> getAvailablePrefabs();
	protected abstract ArrayList<GenericObject> getObjects();
	public GenericObjectList getSelectionList() { return selectionList; }
	/**
	 * Wires the sort items, the edit menu, the list menu and both available tabs to selectionList.
	 * It needs initWidgets to have run already.
	 */
	protected void initListeners()
	{
		// "by Type" ascending: orders by display name, but Skills with a non-negative
		// characteristic are ordered by characteristic number first. Members of a list are placed
		// after the list itself.
		ascendingDisplayMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							String nm1 = "";
							String nm2 = "";
							// -1 means no characteristic. Only a Skill whose getCharacteristic()
							// is zero or more overwrites it.
							int cha1 = -1;
							int cha2 = -1;
							final GenericObject obj1 = (GenericObject)o1;
							final GenericObject obj2 = (GenericObject)o2;
							nm1 = obj1.getDisplay();
							nm2 = obj2.getDisplay();

							if(o1 instanceof Skill)
							{
								final Skill sk1 = (Skill)o1;
								if(sk1.getCharacteristic() >= 0)
									cha1 = sk1.getCharacteristic();
							}
							if(o2 instanceof Skill)
							{
								final Skill sk1 = (Skill)o2;
								if(sk1.getCharacteristic() >= 0)
									cha2 = sk1.getCharacteristic();
							}

							if(obj1.getParentList() != null)
							{
								String nm = "";
								obj1.getParentList().getID();
								// A list with a blank display name is keyed as "List", so every
								// unnamed list, including separators whose display is a single
								// space, groups under the same key.
								if(obj1.getParentList().getDisplay().trim().length() > 0)
									nm = obj1.getParentList().getDisplay();
								else
									nm = "List";
								// obj2 is obj1's own list, so the result is positive
								// ("z".compareTo("a") is 25) and the member sorts after its list.
								if(obj1.getParentList().equals(obj2))
								{
									return "z".compareTo("a");
								}
								else if(obj2.getParentList() != null && obj2.getParentList().equals(obj1.getParentList()) && obj2.getParentID() == obj1.getParentID())
								{
									// These are siblings in the same list with the same parent ID.
									// When neither has a characteristic, or both share one,
									// display names decide. Otherwise the characteristic
									// difference decides: cha1 = 2 and cha2 = -1 give 3, so obj1
									// goes after.
									if((cha1 < 0 && cha2 < 0) || cha1 == cha2)
										return nm1.compareTo(nm2);
									else
										return cha1 - cha2;
								}
								else
								{
									if(obj2.getParentList() != null)
									{
										String nm3 = "";
										obj2.getParentList().getID();
										if(obj2.getParentList().getDisplay().trim().length() > 0)
											nm3 = obj2.getParentList().getDisplay();
										else
											nm3 = "List";
										// Two lists with the same key are ordered by their stored
										// positions, so same-named lists keep their current
										// relative order.
										if(nm.equals(nm3))
										{
											return obj1.getParentList().getPosition() - obj2.getParentList().getPosition();
										}
										else
											return nm.compareTo(nm3);
									}
									else
										return obj1.getParentList().compareTo(obj2);
								}
							}
							else if(obj2.getParentList() != null)
							{
								// This mirrors the check at 135: obj1 is obj2's list, so the
								// result is negative ("a".compareTo("z") is -25) and the list
								// comes first.
								if(obj2.getParentList().equals(obj1))
								{
									return "a".compareTo("z");
								}
								// A top-level obj1 is placed against the list that holds obj2,
								// rather than against obj2 itself.
								return obj1.compareTo(obj2.getParentList());
							}
							else
							{
								// Both items are top level: compare by characteristic when one
								// differs, otherwise by display name.
								if((cha1 < 0 && cha2 < 0) || cha1 == cha2)
									return nm1.compareTo(nm2);
								else
									return cha1 - cha2;
							}
						}
						// Fallback for anything that is not a GenericObject: compare the
						// toString() values.
						return o1.toString().compareTo(o2.toString());
					}
				});

				// After sorting, positions are renumbered 0 to n-1 in the new order so the stored
				// position matches the list order. setData then redisplays the reordered objects,
				// and the hero is marked dirty. Every other sort handler ends the same way.
				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// "by Display" ascending: the key is the item's text output, prefixed with its parent
		// list's column-2 output. A list whose output is "Gear" and a member "Rope" give the key
		// "GearRope", so members cluster under their list's text.
		ascendingNameMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							String nm1 = "";
							String nm2 = "";
							final GenericObject obj1 = (GenericObject)o1;
							final GenericObject obj2 = (GenericObject)o2;
							nm1 = obj1.getTextOutput();
							nm2 = obj2.getTextOutput();

							if(obj1.getParentList() != null)
								nm1 = obj1.getParentList().getColumn2Output() + nm1;

							if(obj2.getParentList() != null)
								nm2 = obj2.getParentList().getColumn2Output() + nm2;

							return nm1.compareTo(nm2);
						}
						return o1.toString().compareTo(o2.toString());
					}
				});

				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// Real cost ascending: each cost is truncated to int before subtracting, so 7.5 and 7.9
		// both become 7 and compare equal. Members of the same list compare by their own cost, and
		// members of different lists by their lists' costs.
		ascendingCostMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							final GenericObject obj1 = (GenericObject)o1;
							final GenericObject obj2 = (GenericObject)o2;
							final double val1 = obj1.getRealCost();
							final double val2 = obj2.getRealCost();

							if(obj1.getParentList() != null)
							{
								if(obj2.getParentList() != null)
								{
									if(obj2.getParentList().equals(obj1.getParentList()))
										return (int)val1 - (int)val2;
									else
									{
										return (int)obj1.getParentList().getRealCost() - (int)obj2.getParentList().getRealCost();
									}
								}
								else
								{
									// obj2 is obj1's own list: return 1 so the member follows it.
									// Otherwise obj1 is ranked by its list's cost against obj2's
									// cost.
									if(obj1.getParentList().equals(obj2))
										return 1;
									return (int)obj1.getParentList().getRealCost() - (int)val2;
								}
							}
							else if(obj2.getParentList() != null)
							{
								// The reverse case: obj1 is obj2's list, so it sorts first.
								if(obj2.getParentList().equals(obj1))
									return -1;
								return (int)val1 - (int)obj2.getParentList().getRealCost();
							}
							else
								return (int)val1 - (int)val2;
						}
						return o1.toString().compareTo(o2.toString());
					}
				});

				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// The same structure as the real-cost sort, but using getActiveCost for items and lists.
		ascendingActiveMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							final GenericObject obj1 = (GenericObject)o1;
							final GenericObject obj2 = (GenericObject)o2;
							final double val1 = obj1.getActiveCost();
							final double val2 = obj2.getActiveCost();

							if(obj1.getParentList() != null)
							{
								if(obj2.getParentList() != null)
								{
									if(obj2.getParentList().equals(obj1.getParentList()))
										return (int)val1 - (int)val2;
									else
									{
										return (int)obj1.getParentList().getActiveCost() - (int)obj2.getParentList().getActiveCost();
									}
								}
								else
								{
									if(obj1.getParentList().equals(obj2))
										return 1;
									return (int)obj1.getParentList().getActiveCost() - (int)val2;
								}
							}
							else if(obj2.getParentList() != null)
							{
								if(obj2.getParentList().equals(obj1))
									return -1;
								return (int)val1 - (int)obj2.getParentList().getActiveCost();
							}
							else
								return (int)val1 - (int)val2;
						}
						return o1.toString().compareTo(o2.toString());
					}
				});

				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// "by Type" descending: obj1 is bound to o2 and obj2 to o1, and the characteristic values
		// follow the swap, so the same comparisons produce the reverse order.
		descendingDisplayMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							String nm1 = "";
							String nm2 = "";
							int cha1 = -1;
							int cha2 = -1;
							final GenericObject obj1 = (GenericObject)o2;
							final GenericObject obj2 = (GenericObject)o1;
							nm1 = obj1.getDisplay();
							nm2 = obj2.getDisplay();

							if(o2 instanceof Skill)
							{
								final Skill sk1 = (Skill)o2;
								if(sk1.getCharacteristic() >= 0)
									cha1 = sk1.getCharacteristic();
							}
							if(o1 instanceof Skill)
							{
								final Skill sk1 = (Skill)o1;
								if(sk1.getCharacteristic() >= 0)
									cha2 = sk1.getCharacteristic();
							}

							if(obj2.getParentList() != null)
							{
								String nm = "";
								obj2.getParentList().getID();
								if(obj2.getParentList().getDisplay().trim().length() > 0)
									nm = obj2.getParentList().getDisplay();
								else
									nm = "List";
								// o1's list is o2, and the positive result still puts the member
								// o1 after its list o2, even in descending order.
								if(obj2.getParentList().equals(obj1))
								{
									return "z".compareTo("a");
								}
								else if(obj1.getParentList() != null && obj1.getParentList().equals(obj2.getParentList()))
								{
									// Siblings sharing a list. This branch tests only the shared
									// list, not the parent ID.
									if((cha1 < 0 && cha2 < 0) || cha1 == cha2)
										return nm1.compareTo(nm2);
									else
										return cha1 - cha2;
								}
								else
								{
									if(obj1.getParentList() != null)
									{
										String nm3 = "";
										obj1.getParentList().getID();
										if(obj1.getParentList().getDisplay().trim().length() > 0)
											nm3 = obj1.getParentList().getDisplay();
										else
											nm3 = "List";
										if(nm.equals(nm3))
										{
											// The position difference is taken in reverse (obj2
											// minus obj1), so same-named lists appear in
											// descending position order.
											return obj2.getParentList().getPosition() - obj1.getParentList().getPosition();
										}
										else
											return nm.compareTo(nm3);
									}
									else
										return compare(obj2.getParentList(), obj1);
								}
							}
							else if(obj1.getParentList() != null)
							{
								// o1 is the list holding o2. The negative result keeps the list
								// ahead of its member.
								if(obj1.getParentList().equals(obj2))
								{
									return "a".compareTo("z");
								}
								// Re-enters this comparator with the top-level item and the list
								// that holds the other item, so the item is ordered as that list
								// would be.
								return compare(obj2, obj1.getParentList());
							}
							else
							{
								if((cha1 < 0 && cha2 < 0) || cha1 == cha2)
									return nm1.compareTo(nm2);
								else
									return cha1 - cha2;
							}
						}
						return o1.toString().compareTo(o2.toString());
					}
				});

				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// "by Display" descending: keys are compared as nm2 to nm1, reversing the order, so "Rope"
		// comes before "Axe". Members get their list's column-2 output plus "a" as a prefix, and
		// lists get "Z" appended.
		descendingNameMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							String nm1 = "";
							String nm2 = "";
							final GenericObject obj1 = (GenericObject)o1;
							final GenericObject obj2 = (GenericObject)o2;
							nm1 = obj1.getTextOutput();
							nm2 = obj2.getTextOutput();

							if(obj1.getParentList() != null)
							{
								nm1 = obj1.getParentList().getColumn2Output() + "a" + nm1;
								// A member compared with its own list returns 1 here and -1 at
								// 456, so members stay after their list despite the reversed key
								// order.
								if(obj1.getParentList().equals(obj2))
									return 1;
							}
							if(obj2.getParentList() != null)
							{
								nm2 = obj2.getParentList().getColumn2Output() + "a" + nm2;
								if(obj2.getParentList().equals(obj1))
									return -1;
							}

							if(obj1 instanceof List)
							{
								nm1 += "Z";
							}
							if(obj2 instanceof List)
							{
								nm2 += "Z";
							}

							return nm2.compareTo(nm1);
						}
						// Fallback for non-GenericObjects: the toString() comparison is also
						// reversed.
						return o2.toString().compareTo(o1.toString());
					}
				});

				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// Real cost descending: the operands are swapped, so costs 10 and 4 give 4 - 10 = -6 and
		// the 10-cost item comes first. Member-versus-own-list still returns 1 or -1, keeping
		// members after their list.
		descendingCostMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							final GenericObject obj1 = (GenericObject)o1;
							final GenericObject obj2 = (GenericObject)o2;
							final double val1 = obj1.getRealCost();
							final double val2 = obj2.getRealCost();
							if(obj1.getParentList() != null)
							{
								if(obj2.getParentList() != null)
								{
									if(obj2.getParentList().equals(obj1.getParentList()))
										return (int)val2 - (int)val1;
									else
									{
										final double val3 = obj1.getParentList().getRealCost();
										return (int)obj2.getParentList().getRealCost() - (int)val3;
									}
								}
								else
								{
									if(obj1.getParentList().equals(obj2))
										return 1;
									return (int)val2 - (int)obj1.getParentList().getRealCost();
								}
							}
							else if(obj2.getParentList() != null)
							{
								if(obj2.getParentList().equals(obj1))
									return -1;
								return (int)obj2.getParentList().getRealCost() - (int)val1;
							}
							else
								return (int)val2 - (int)val1;
						}
						return o2.toString().compareTo(o1.toString());
					}
				});
				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// Active cost descending, with the same layout as the real-cost version.
		descendingActiveMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				Collections.sort(selectionList.getObjects(), new Comparator(){
					public int compare(final Object o1, final Object o2) {
						if(o1 instanceof GenericObject && o2 instanceof GenericObject)
						{
							final GenericObject obj1 = (GenericObject)o1;
							final GenericObject obj2 = (GenericObject)o2;
							final double val1 = obj1.getActiveCost();
							final double val2 = obj2.getActiveCost();
							if(obj1.getParentList() != null)
							{
								if(obj2.getParentList() != null)
								{
									if(obj2.getParentList().equals(obj1.getParentList()))
										return (int)val2 - (int)val1;
									else
									{
										final double val3 = obj1.getParentList().getActiveCost();
										return (int)obj2.getParentList().getActiveCost() - (int)val3;
									}
								}
								else
								{
									if(obj1.getParentList().equals(obj2))
										return 1;
									return (int)val2 - (int)obj1.getParentList().getActiveCost();
								}
							}
							else if(obj2.getParentList() != null)
							{
								if(obj2.getParentList().equals(obj1))
									return -1;
								return (int)obj2.getParentList().getActiveCost() - (int)val1;
							}
							else
								return (int)val2 - (int)val1;
						}
						return o2.toString().compareTo(o1.toString());
					}
				});
				for(int i = 0; i < selectionList.getObjects().size(); i++)
				{
					selectionList.getObjects().get(i).setPosition(i);
				}
				selectionList.setData(selectionList.getObjects());
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// Installed on selectionList and also reused by pasteMI below. Adders are never pasted.
		// The clone gets a new ID and no parent or main power, so it stands alone from the copied
		// source.
		selectionList.setPasteAction(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				GenericObject gen = HeroDesigner.getCopyBuffer();
				if(gen instanceof Adder)
				{
					return;
				}
				gen = gen.clone();
				gen.resetID();
				gen.setParent(null);
				gen.setMainPower(null);
				int index = selectionList.getInsertionIndex();
				if(selectionList.insertBefore && index > 0)
					index--;

				ArrayList<GenericObject> objs = new ArrayList<GenericObject>();
				// A pasted List is emptied, then its former members are cloned one by one with new
				// IDs, with the new list as parent. For non-List objects objs stays empty, so the
				// loop and its List casts never run.
				if(gen instanceof List)
				{
					objs = ((List)gen).getObjects();
					((List)gen).setObjects(new ArrayList<GenericObject>());
				}

				// The pasted object takes this panel's equipment and power kind, whichever panel
				// it was copied from.
				gen.setIsEquipment(isEquipment());
				gen.setPower(isPower());

				for(final GenericObject genObj : objs)
				{
					final GenericObject gen2 = genObj.clone();
					gen2.resetID();
					gen2.setParent((List) gen);
					gen2.setIsEquipment(isEquipment());
					gen2.setPower(isPower());
					((List)gen).addObject(gen2);
				}
				selectionList.addObject(gen);
				selectionList.checkIndices();
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// This must follow setPasteAction above, so that getPasteAction returns the handler just
		// installed.
		pasteMI.addActionListener(selectionList.getPasteAction());
		copyMI.addActionListener(selectionList.getCopyAction());
		cutMI.addActionListener(selectionList.getCutAction());

		// Paste availability is rechecked each time the Edit menu opens, rather than tracked as
		// the copy buffer changes.
		editMenu.addMenuListener(new MenuListener(){
			public void menuCanceled(final MenuEvent event) {}
			public void menuDeselected(final MenuEvent event) {}
			public void menuSelected(final MenuEvent event)
			{
				pasteMI.setEnabled(selectionList.checkPaste());
			}
		});

		// Cut and copy are enabled only for a non-null selection that is not an Adder, matching
		// paste's refusal of Adders.
		selectionList.addSelectionListener(selectionList.new SelectionListener(){
			public void selectionChanged(GenericObject obj)
			{
				if(obj != null && !(obj instanceof Adder))
				{
					copyMI.setEnabled(true);
					cutMI.setEnabled(true);
				}
				else
				{
					copyMI.setEnabled(false);
					cutMI.setEnabled(false);
				}
			}
		});

		// Creates a List with an empty name and this panel's flags. It is added only when the
		// ListDialog reports that OK was clicked.
		createListMI.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				final List list = new List("");
				list.setIsEquipment(isEquipment());
				list.setPower(isPower());
				final ListDialog dialog = new ListDialog(list, true);
				dialog.setLocationRelativeTo(AbilityPanel.this);
				dialog.setVisible(true);
				if(dialog.okButtonClicked)
					selectionList.addObject(list);
			}
		});

		// A separator is a List whose display and alias are single spaces. Unlike New List, it
		// gets no equipment or power flag and no dialog.
		createSeparatorMI.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				final List list = new List("");
				list.setDisplay(" ");
				list.setAlias(" ");
				selectionList.addObject(list);
			}
		});

		// A single left click only selects, so it returns at once. Any other button first selects
		// the row under the pointer and then adds. At 729, that non-left click skips the build
		// dialog.
		availableList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(final MouseEvent e)
			{
				if(e.getClickCount() < 2 && e.getButton() == MouseEvent.BUTTON1)
					return;
				else if(e.getButton() != MouseEvent.BUTTON1)
				{
					availableList.listTree.setSelectionRow(availableList.listTree.getRowForLocation((int)e.getPoint().getX(), (int)e.getPoint().getY()));
				}
				// List entries in the available tree are never added from here.
				if(availableList.getSelection() == null || availableList.getSelection() instanceof List)
					return;

				// FloatingLocation and FixedLocation need an object with ID "TELEPORTATION"
				// already in selectionList. Otherwise a popup explains the rule and nothing is
				// added.
				if((availableList.getSelection() instanceof FloatingLocation || availableList.getSelection() instanceof FixedLocation) && GenericObject.findObjectByID(selectionList.getObjects(), "TELEPORTATION") == null)
				{
					final PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), availableList, "You must purchase Teleportation before you can purchase this Power", false);
					message.setVisible(true);
					return;
				}

				// Working on a clone leaves the available entry itself unchanged for later picks.
				GenericObject gen = availableList.getSelection().clone();
				gen.setDisplayActiveCost(HeroDesigner.getInstance().getPrefs().displayActivePoints());
				// The duplicate prompt applies only to exclusive items when the warn preference is
				// on. A Maneuver matches only if its display is also equal, and a Maneuver is
				// never matched against a non-Maneuver with the same XMLID. The break means the
				// user is asked at most once.
				if(gen.isExclusive() && HeroDesigner.getInstance().getPrefs().warnOnMultiple())
				{
					for(final GenericObject obj : selectionList.getObjects())
					{
						if(obj.getXMLID().equals(gen.getXMLID()))
						{
							if(obj instanceof Maneuver)
							{
								if(!obj.getDisplay().equals(gen.getDisplay()))
									continue;
							}
							else if(gen instanceof Maneuver)
								continue;
							if(JOptionPane.showConfirmDialog(availableList, gen.toString() + " has already been assigned to this character.\nAre you sure you want to purchase it again?", "Duplicate Purchase", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
								return;
							break;
						}
					}
				}
				// The ID is the current time in milliseconds plus a random offset from 0 to 999.
				// For example, 1000000 plus 437 gives 1000437.
				gen.setID(System.currentTimeMillis() + (int)(Math.random()*1000));
				// The parent comes from selectionList's insertion point, so the item can land
				// inside an existing list.
				gen.setParent(selectionList.getInsertionParent());
				gen.setIsEquipment(isEquipment());
				gen.setPower(isPower());
				final GenericDialog dialog = gen.getDialog(true, isPower());
				// Items with no dialog are refused with an error message.
				if(dialog == null)
				{
					JOptionPane.showMessageDialog(AbilityPanel.this, gen.toString() + " has not had an assignment dialog implemented yet.", "Under Construction", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Items that need no build dialog, and items added with a non-left button, are
				// added directly after disposing of the unused dialog.
				if(!gen.showBuildDialog() || (e.getButton() != MouseEvent.BUTTON1))
				{
					dialog.dispose();
					selectionList.addObject(gen);
					HeroDesigner.getActiveHero().setDirty(true);
					return;
				}
				dialog.setLocationRelativeTo(HeroDesigner.getAppFrame());
				dialog.setVisible(true);
				// Only a confirmed dialog adds the item. The dialog is disposed either way.
				if(dialog.okButtonClicked)
				{
					selectionList.addObject(gen);
					HeroDesigner.getActiveHero().setDirty(true);
				}
				dialog.dispose();
			}
		});

		// The list's own action event follows the same checks as the double-click path, but always
		// honours showBuildDialog.
		availableList.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				if(availableList.getSelection() == null || availableList.getSelection() instanceof List)
					return;
				if((availableList.getSelection() instanceof FloatingLocation || availableList.getSelection() instanceof FixedLocation) && GenericObject.findObjectByID(selectionList.getObjects(), "TELEPORTATION") == null)
				{
					final PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), availableList, "You must purchase Teleportation before you can purchase this Power", false);
					message.setVisible(true);
					return;
				}
				final GenericObject gen = availableList.getSelection().clone();
				gen.setDisplayActiveCost(HeroDesigner.getInstance().getPrefs().displayActivePoints());
				if(gen.isExclusive() && HeroDesigner.getInstance().getPrefs().warnOnMultiple())
				{
					for(final GenericObject obj : selectionList.getObjects())
					{
						if(obj.getXMLID().equals(gen.getXMLID()))
						{
							if(obj instanceof Maneuver)
							{
								if(!obj.getDisplay().equals(gen.getDisplay()))
									continue;
							}
							else if(gen instanceof Maneuver)
								continue;
							if(JOptionPane.showConfirmDialog(availableList, gen.toString() + " has already been assigned to this character.\nAre you sure you want to purchase it again?", "Duplicate Purchase", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
								return;
							break;
						}
					}
				}
				gen.setID(System.currentTimeMillis() + (int)(Math.random()*1000));
				gen.setIsEquipment(isEquipment());
				gen.setPower(isPower());
				gen.setParent(selectionList.getInsertionParent());
				final GenericDialog dialog = gen.getDialog(true, isPower());
				if(gen.showBuildDialog())
				{
					dialog.setLocationRelativeTo(HeroDesigner.getAppFrame());
					dialog.setVisible(true);
					if(dialog.okButtonClicked)
					{
						selectionList.addObject(gen);
						HeroDesigner.getActiveHero().setDirty(true);
					}
					dialog.dispose();
				}
				else
				{
					dialog.dispose();
					selectionList.addObject(gen);
					HeroDesigner.getActiveHero().setDirty(true);
				}

			}
		});

		// Prefab action: whole List prefabs are accepted here. The list is rebuilt from cloned
		// members, and the added prefab is then selected in selectionList.
		availablePrefabs.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e)
			{
				if(availablePrefabs.getSelection() == null)
					return;
				if((availablePrefabs.getSelection() instanceof FloatingLocation || availablePrefabs.getSelection() instanceof FixedLocation) && GenericObject.findObjectByID(selectionList.getObjects(), "TELEPORTATION") == null)
				{
					final PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), availablePrefabs, "You must purchase Teleportation before you can purchase this Power", false);
					message.setVisible(true);
					return;
				}
				final GenericObject gen = availablePrefabs.getSelection().clone();
				gen.setDisplayActiveCost(HeroDesigner.getInstance().getPrefs().displayActivePoints());
				gen.setParent(null);
				if(gen instanceof List)
				{
					final List glist = (List)gen;
					// The members are first copied into a shallow clone of the list, so the loop
					// does not iterate the list it refills.
					final ArrayList<GenericObject> objs = (ArrayList<GenericObject>)glist.getObjects().clone();
					glist.setObjects(new ArrayList<GenericObject>());
					for(final GenericObject go : objs)
					{
						// Nested Lists are dropped, so only one level of members is kept. This
						// matches the select button being disabled at 912 for lists that contain
						// Lists.
						if(go instanceof List)
							continue;
						final GenericObject gen2 = go.clone();
						gen2.setParent(glist);
						gen2.setIsEquipment(isEquipment());
						gen2.setPower(isPower());
						glist.getObjects().add(gen2);
					}
				}
				gen.setIsEquipment(isEquipment());
				gen.setPower(isPower());
				selectionList.addObject(gen);
				selectionList.setSelectedIndex(selectionList.getObjects().indexOf(gen), false);
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// Double-click on a prefab: unlike the action path, List prefabs are ignored here, so only
		// single items are added this way.
		availablePrefabs.addMouseListener(new MouseAdapter(){
			public void mouseClicked(final MouseEvent e)
			{
				if(e.getClickCount() != 2 || availablePrefabs.getSelection() == null)
					return;
				if(availablePrefabs.getSelection() instanceof List)
					return;
				if((availablePrefabs.getSelection() instanceof FloatingLocation || availablePrefabs.getSelection() instanceof FixedLocation) && GenericObject.findObjectByID(selectionList.getObjects(), "TELEPORTATION") == null)
				{
					final PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(), availablePrefabs, "You must purchase Teleportation before you can purchase this Power", false);
					message.setVisible(true);
					return;
				}
				final GenericObject gen = availablePrefabs.getSelection().clone();
				gen.setIsEquipment(isEquipment());
				gen.setPower(isPower());
				gen.setDisplayActiveCost(HeroDesigner.getInstance().getPrefs().displayActivePoints());
				gen.setParent(null);
				if(gen instanceof List)
				{
					final List glist = (List)gen;
					final ArrayList<GenericObject> objs = (ArrayList<GenericObject>)glist.getObjects().clone();
					glist.setObjects(new ArrayList<GenericObject>());
					for(final GenericObject go : objs)
					{
						if(go instanceof List)
							continue;
						final GenericObject gen2 = go.clone();
						gen2.setParent(glist);
						gen2.setIsEquipment(isEquipment());
						gen2.setPower(isPower());
						glist.getObjects().add(gen2);
					}
				}
				selectionList.addObject(gen);
				selectionList.setSelectedIndex(selectionList.getObjects().indexOf(gen), false);
				HeroDesigner.getActiveHero().setDirty(true);
			}
		});

		// Keeps the prefab buttons in step with the selection. Define is enabled when the notes
		// are non-blank. Select is enabled for single items, and for lists with no nested List.
		availablePrefabs.setTreeListener(new TreeSelectionListener(){
			public void valueChanged(final TreeSelectionEvent event) {
				if(availablePrefabs.getSelection() == null)
				{
					availablePrefabs.defineBtn.setEnabled(false);
					availablePrefabs.selectBtn.setEnabled(false);
					return;
				}
				if(!(availablePrefabs.getSelection() instanceof List))
				{
					GenericObject gen = availablePrefabs.getSelection();
					if(gen.getNotes() != null && gen.getNotes().trim().length() > 0)
						availablePrefabs.defineBtn.setEnabled(true);
					else
						availablePrefabs.defineBtn.setEnabled(false);
					availablePrefabs.selectBtn.setEnabled(true);
				}
				else
				{
					GenericObject gen = availablePrefabs.getSelection();
					if(gen.getNotes() != null && gen.getNotes().trim().length() > 0)
						availablePrefabs.defineBtn.setEnabled(true);
					else
						availablePrefabs.defineBtn.setEnabled(false);
					List list = (List) gen;
					for(int i = 0; i < list.getObjects().size(); i++)
					{
						if(list.getObjects().get(i) instanceof List)
						{
							availablePrefabs.selectBtn.setEnabled(false);
							return;
						}
					}
					availablePrefabs.selectBtn.setEnabled(true);
				}
			}
		});
	}
	/**
	 * Creates selectionList first, because the desktop and the menu bar attach to it.
	 */
	protected void initWidgets()
	{
		selectionList = createSelectionList();
		availableList = new SelectionList(getAvailableObjects());
		availablePrefabs = new SelectionList(getAvailablePrefabs(), true);
		availableTab = new JTabbedPane();
		availableTab.addTab(getAvailableLabel(), availableList);
		availableTab.addTab("Prefabs", availablePrefabs);
		desktop = new JDesktopPane();
		desktop.add(selectionList);
		try {
			// Any exception from selectFrame is swallowed, and building continues.
			desktop.selectFrame(true);
		} catch (final Throwable e) {}
		try {
			// Maximizing makes the selection frame fill the desktop. A veto is printed and
			// otherwise ignored.
			selectionList.setMaximum(true);
			selectionList.setSelected(true);
		} catch (final PropertyVetoException e) {
			e.printStackTrace();
		}
		mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, desktop, availableTab);
		// The divider starts 460 pixels from the left, giving the desktop that width.
		mainSplit.setDividerLocation(460);
		menuBar = new JMenuBar();
		editMenu = new JMenu("Edit");
		cutMI = new JMenuItem("Cut");
		// Cut, copy and paste start disabled until a selection or paste check enables them.
		cutMI.setEnabled(false);
		editMenu.add(cutMI);
		copyMI = new JMenuItem("Copy");
		copyMI.setEnabled(false);
		editMenu.add(copyMI);
		pasteMI = new JMenuItem("Paste");
		pasteMI.setEnabled(false);
		editMenu.add(pasteMI);
		sortMenu = new JMenu("Sorting");
		ascendingMenu = new JMenu("Ascending");
		descendingMenu = new JMenu("Descending");
		sortMenu.add(ascendingMenu);
		sortMenu.add(descendingMenu);
		// The items named "Display" carry the label "by Type" and sort by getDisplay and
		// characteristic. The items named "Name" carry "by Display" and sort by getTextOutput.
		ascendingDisplayMI = new JMenuItem("by Type");
		ascendingMenu.add(ascendingDisplayMI);
		ascendingNameMI = new JMenuItem("by Display");
		ascendingMenu.add(ascendingNameMI);
		descendingDisplayMI = new JMenuItem("by Type");
		descendingMenu.add(descendingDisplayMI);
		descendingNameMI = new JMenuItem("by Display");
		descendingMenu.add(descendingNameMI);
		ascendingCostMI = new JMenuItem("by Real Cost");
		ascendingMenu.add(ascendingCostMI);
		ascendingActiveMI = new JMenuItem("by Active Cost");
		ascendingMenu.add(ascendingActiveMI);
		descendingCostMI = new JMenuItem("by Real Cost");
		descendingMenu.add(descendingCostMI);
		descendingActiveMI = new JMenuItem("by Active Cost");
		descendingMenu.add(descendingActiveMI);
		listMenu = new JMenu("List");
		createListMI = new JMenuItem("New List...");
		createSeparatorMI = new JMenuItem("New Separator");
		listMenu.add(createListMI);
		listMenu.add(createSeparatorMI);
		menuBar.add(editMenu);
		menuBar.add(listMenu);
		menuBar.add(sortMenu);
		// The menu bar belongs to the selectionList frame, not to this panel.
		selectionList.setJMenuBar(menuBar);
	}
	protected abstract boolean isEquipment();
	protected abstract boolean isPower();
	protected void layoutComponent()
	{
		add(mainSplit, BorderLayout.CENTER);
	}
	public abstract void reset();
	/**
	 * Refills the prefab tree and enables tab 1 only when there is at least one prefab.
	 */
	protected void updatePrefabs()
	{
		availablePrefabs.setAvailableList(getAvailablePrefabs());
		if(getAvailablePrefabs().size() == 0)
		{
			availableTab.setEnabledAt(1, false);
		}
		else
		{
			availableTab.setEnabledAt(1, true);
		}
	}
	/**
	 * Recomputes selectionList's total, rechecks whether paste is possible, and reselects the
	 * frame. A veto is printed and ignored.
	 */
	public void updateTotal()
	{
		selectionList.updateTotal();
		pasteMI.setEnabled(selectionList.checkPaste());
		try {
			selectionList.setSelected(true);
		} catch (final PropertyVetoException e) {
			e.printStackTrace();
		}
	}
}
