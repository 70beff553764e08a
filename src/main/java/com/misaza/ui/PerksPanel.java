/*
 * Supplies the generic ability panel with perk data: the active hero's perks as the selection, the
 * active template's perks and the application's prefab perks as sources, and neither the power nor
 * the equipment flag. It also builds a "Perk Enhancers" menu from the template's skill enhancer
 * list, keeping only entries whose XMLID is WELL_CONNECTED in any letter case. Each check item
 * mirrors whether the hero's perks hold an object with that XMLID. Checking an item adds a clone
 * of the template enhancer through the selection list, and unchecking removes the matching perk
 * directly from the hero's list.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class PerksPanel extends AbilityPanel
{
	private static final long serialVersionUID = 6252023160245160014L;
	
	/**
	 * Ensure selection indices are within range.
	 */
	protected void checkIndices()
	{
		selectionList.checkIndices();
	}

	protected GenericObjectList createSelectionList()
	{
		return new PerksList();
	}

	protected String getAvailableLabel()
	{
		return "Perks";
	}

	protected ArrayList<GenericObject> getAvailableObjects()
	{
		return HeroDesigner.getActiveTemplate().getPerks();
	}

	protected ArrayList<GenericObject> getAvailablePrefabs()
	{
		return HeroDesigner.getInstance().getPrefabPerks();
	}

	protected ArrayList<GenericObject> getObjects()
	{
		return HeroDesigner.getActiveHero().getPerks();
	}

	protected boolean isEquipment()
	{
		return false;
	}

	protected boolean isPower()
	{
		return false;
	}
	
	protected void initListeners()
	{
		// perkEnhancersMenu is only assigned in initWidgets or reset, so one of them must run
		// before this line or addMenuListener is called on null.
		super.initListeners();
		
		perkEnhancersMenu.addMenuListener(new MenuListener()
		{
			public void menuCanceled(MenuEvent e)
			{
			}

			public void menuDeselected(MenuEvent e)
			{
			}

			// Checkmarks are re-synced each time the menu opens, because perks can be added or
			// removed through the list itself between openings.
			public void menuSelected(MenuEvent e)
			{
				for (int i = 0; i < perkEnhancersMenu.getItemCount(); i++)
				{
					boolean found = false;
					
					// The cast holds because initWidgets and reset only ever add
					// PerkEnhancerMenuItem instances to this menu.
					PerkEnhancerMenuItem item = (PerkEnhancerMenuItem)perkEnhancersMenu.getItem(i);
					
					for (int j = 0; j < HeroDesigner.getActiveHero().getPerks().size(); j++)
					{
						// A perk with the item's XMLID anywhere in the hero's list makes the item
						// checked, and a miss leaves it unchecked, so stale checkmarks are cleared
						// as well as set.
						if (HeroDesigner.getActiveHero().getPerks().get(j).getXMLID().equals(item.getXMLID()))
						{
							found = true;
							break;
						}
					}
					
					item.setSelected(found);
				}
			}
		});
	}
	
	protected void initWidgets()
	{
		super.initWidgets();
		
		perkEnhancersMenu = new JMenu("Perk Enhancers");
		
		// Menu items come from the template's skill enhancers, not its perks; the filter below
		// keeps only the WELL_CONNECTED entry for this menu.
		ArrayList list = HeroDesigner.getActiveTemplate().getSkillEnhancers();
		
		for (int i = 0; i < list.size(); i++)
		{
			GenericObject object = (GenericObject)list.get(i);
			
			if (!object.getXMLID().equalsIgnoreCase("WELL_CONNECTED")) continue;
			
			PerkEnhancerMenuItem item = new PerkEnhancerMenuItem(this, object.getDisplay(), object.getXMLID());
				
			for (int j = 0; j < HeroDesigner.getActiveHero().getPerks().size(); j++)
			{
				if (HeroDesigner.getActiveHero().getPerks().get(j).getXMLID().equals(object.getXMLID()))
				{
					item.setSelected(true);
				}
			}
			
			perkEnhancersMenu.add(item);
		}
		
		menuBar.add(perkEnhancersMenu);
	}
	
	/**
	 * Resets the panel.
	 */
	public void reset()
	{
		selectionList.setData(HeroDesigner.getActiveHero().getPerks());
		availableList.setAvailableList(HeroDesigner.getActiveTemplate().getPerks());
		
		// The menu is rebuilt from scratch because the active hero and template may have changed
		// since initWidgets ran.
		perkEnhancersMenu.removeAll();
		
		ArrayList list = HeroDesigner.getActiveTemplate().getSkillEnhancers();
		
		for (int i = 0; i < list.size(); i++)
		{
			GenericObject object = (GenericObject)list.get(i);
			
			if (!object.getXMLID().equalsIgnoreCase("WELL_CONNECTED")) continue;
			
			PerkEnhancerMenuItem item = new PerkEnhancerMenuItem(this, object.getDisplay(), object.getXMLID());
				
			for (int j = 0; j < HeroDesigner.getActiveHero().getPerks().size(); j++)
			{
				if (HeroDesigner.getActiveHero().getPerks().get(j).getXMLID().equals(object.getXMLID()))
				{
					item.setSelected(true);
				}
			}
			
			perkEnhancersMenu.add(item);
		}
	
		// The menu is hidden when the template offers no matching enhancer.
		perkEnhancersMenu.setVisible(perkEnhancersMenu.getItemCount() > 0);
	}
	
	JMenu perkEnhancersMenu;
	
	private class PerkEnhancerMenuItem extends JCheckBoxMenuItem
	{
		private static final long serialVersionUID = -907338421826327588L;

		public PerkEnhancerMenuItem(PerksPanel parent,  String display, String xmlID)
		{
			super(display);
			
			this.xmlID = xmlID;
			this.parent = parent;
			
			addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ArrayList perks = HeroDesigner.getActiveHero().getPerks();
					
					if (isSelected())
					{
						// If the hero already owns this enhancer, the method returns here, so the
						// updateTotal call at the end is skipped.
						for (int i = 0; i < perks.size(); i++)
						{
							//already selected; nothing to do.
							if (((GenericObject)perks.get(i)).getXMLID().equals(PerkEnhancerMenuItem.this.xmlID))
							{
								return;
							}
						}
	
						for (int i = 0; i < HeroDesigner.getActiveTemplate().getSkillEnhancers().size(); i++)
						{
							GenericObject object = HeroDesigner.getActiveTemplate().getSkillEnhancers().get(i);
							
							if (object.getXMLID().equals(PerkEnhancerMenuItem.this.xmlID))
							{
								// A clone is added, not the template's own object, so the hero's
								// enhancer is a separate object from the template entry.
								GenericObject clone = object.clone();
								
								//add object
								PerkEnhancerMenuItem.this.parent.selectionList.addObject(clone);
								break;
							}
						}
					}
					else
					{
						for (int i = 0; i < perks.size(); i++)
						{
							GenericObject perk = (GenericObject)perks.get(i);
							
							if (perk.getXMLID().equals(PerkEnhancerMenuItem.this.xmlID))
							{
								//Remove e-link references
								Enhancer enhancer = (Enhancer)perk;
								
								for (int j = 0; j < enhancer.getObjects().size(); j++)
								{
									GenericObject enhanced = enhancer.getObjects().get(j);
									// Each enhanced object has its parent cleared, so none is left
									// pointing at the enhancer being removed.
									enhanced.setParent(null);
								}
								
								// Removal goes straight to the hero's list instead of through
								// selectionList, so the hero is marked dirty by hand. The break
								// removes only the first match and stops before the shifted
								// indices are read.
								perks.remove(i);
								HeroDesigner.getActiveHero().setDirty(true);
								break;
							}
						}							
					}
					
					//update the total
					PerkEnhancerMenuItem.this.parent.selectionList.updateTotal();
				}
			});
		}
		
		String xmlID;
		PerksPanel parent;
		
		public String getXMLID()
		{
			return xmlID;
		}
	}
}
