/*
 * Provides the skills tab: an AbilityPanel whose chosen list is a SkillList over the hero's
 * skills, with the template's skills and the prefab skills as sources. It also adds a menu of
 * checkable skill enhancers, one per template enhancer except WELL_CONNECTED. Checking an item
 * adds a clone of the template enhancer through the SkillList, so campaign rules apply. Unchecking
 * removes the enhancer and detaches its skills. The menu is built in initWidgets, rebuilt in
 * reset, and its check marks are re-synced each time it opens.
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

public class SkillsPanel extends AbilityPanel {

	private static final long serialVersionUID = 8264817429833117811L;

	/**
	 * After the base index check, regroups skills under their enhancers. The cast relies on
	 * selectionList being the SkillList from createSelectionList.
	 */
	protected void checkIndices() {
		selectionList.checkIndices();
		((SkillList) selectionList).setEnhancerLists();
	}

	@Override
	protected GenericObjectList createSelectionList() {
		return new SkillList();
	}

	@Override
	protected String getAvailableLabel() {
		return "Skills";
	}

	@Override
	protected ArrayList<GenericObject> getAvailableObjects() {
		return HeroDesigner.getActiveTemplate().getSkills();
	}

	@Override
	protected ArrayList<GenericObject> getAvailablePrefabs() {
		return HeroDesigner.getInstance().getPrefabSkills();
	}

	@Override
	protected ArrayList<GenericObject> getObjects() {
		return HeroDesigner.getActiveHero().getSkills();
	}

	@Override
	protected boolean isEquipment() {
		return false;
	}

	@Override
	protected boolean isPower() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.ui.AbilityPanel#initListeners()
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		skillEnhancersMenu.addMenuListener(new MenuListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
			 */
			@Override
			public void menuCanceled(MenuEvent e) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
			 */
			@Override
			public void menuDeselected(MenuEvent e) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
			 */
			@Override
			public void menuSelected(MenuEvent e) {
				// Check marks are recomputed on every opening, so adds, removals and blocked adds
				// made since are reflected. An item is checked if any hero skill has its XMLID,
				// and the cast holds because only SkillEnhancerMenuItem entries are added to this
				// menu.
				for (int i = 0; i < skillEnhancersMenu.getItemCount(); i++) {
					boolean exists = false;
					SkillEnhancerMenuItem item = (SkillEnhancerMenuItem) skillEnhancersMenu.getItem(i);
					for (int j = 0; j < HeroDesigner.getActiveHero().getSkills().size(); j++) {
						if (HeroDesigner.getActiveHero().getSkills().get(j).getXMLID().equals(item.getXMLID())) {
							exists = true;
							break;
						}
					}
					item.setSelected(exists);
				}
			}
		});
	}

	/**
	 * Created in initWidgets and rebuilt in reset. The menuSelected listener reads its items.
	 */
	JMenu	skillEnhancersMenu;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.ui.AbilityPanel#initWidgets()
	 */
	@Override
	protected void initWidgets() {
		super.initWidgets();
		// This label is replaced in reset, depending on whether the rules use skill multipliers.
		skillEnhancersMenu = new JMenu("Skill Enhancers");
		ArrayList<GenericObject> enhancers = HeroDesigner.getActiveTemplate().getSkillEnhancers();
		for (int i = 0; i < enhancers.size(); i++) {
			GenericObject enhancerObject = enhancers.get(i);
			// The WELL_CONNECTED enhancer, matched case-insensitively, never gets a menu item.
			if (!enhancerObject.getXMLID().equalsIgnoreCase("WELL_CONNECTED")) {
				SkillEnhancerMenuItem newEnhancer = new SkillEnhancerMenuItem(this, enhancerObject.getDisplay(),
						enhancerObject.getXMLID());
				for (int j = 0; j < HeroDesigner.getActiveHero().getSkills().size(); j++) {
					if (HeroDesigner.getActiveHero().getSkills().get(j).getXMLID().equals(enhancerObject.getXMLID())) {
						newEnhancer.setSelected(true);
					}
				}
				skillEnhancersMenu.add(newEnhancer);
			}
		}
		menuBar.add(skillEnhancersMenu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misaza.ui.TabbedPanel#reset()
	 */
	@Override
	public void reset() {
		selectionList.setData(HeroDesigner.getActiveHero().getSkills());
		availableList.setAvailableList(HeroDesigner.getActiveTemplate().getSkills());
		// Rebuilt from scratch so the items match the current template. The menu is hidden when no
		// enhancer qualifies.
		skillEnhancersMenu.removeAll();
		ArrayList<GenericObject> enhancers = HeroDesigner.getActiveTemplate().getSkillEnhancers();
		for (int i = 0; i < enhancers.size(); i++) {
			GenericObject enhancerObject = enhancers.get(i);
			if (!enhancerObject.getXMLID().equalsIgnoreCase("WELL_CONNECTED")) {
				SkillEnhancerMenuItem newEnhancer = new SkillEnhancerMenuItem(this, enhancerObject.getDisplay(),
						enhancerObject.getXMLID());
				for (int j = 0; j < HeroDesigner.getActiveHero().getSkills().size(); j++) {
					if (HeroDesigner.getActiveHero().getSkills().get(j).getXMLID().equals(enhancerObject.getXMLID())) {
						newEnhancer.setSelected(true);
					}
				}
				skillEnhancersMenu.add(newEnhancer);
			}
		}
		skillEnhancersMenu.setVisible(skillEnhancersMenu.getItemCount() > 0);
		if (HeroDesigner.getActiveHero().getRules().useSkillMultipliers()) {
			skillEnhancersMenu.setText("Skill Multipliers");
		} else {
			skillEnhancersMenu.setText("Skill Enhancers");
		}
	}

	/**
	 * Checkbox menu item tied to one enhancer XMLID. Its action adds that enhancer to, or removes
	 * it from, the active hero's skills.
	 */
	class SkillEnhancerMenuItem extends JCheckBoxMenuItem {

		private static final long		serialVersionUID	= 737095613566716564L;
		/**
		 * Panel whose selectionList receives the cloned enhancer and is asked to update its total.
		 */
		SkillsPanel	parent;
		String			xmlID;

		public SkillEnhancerMenuItem(SkillsPanel p, String name, String XMLID) {
			super(name);
			xmlID = XMLID;
			parent = p;
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ArrayList<GenericObject> skills = HeroDesigner.getActiveHero().getSkills();
					// In Swing the check state has already toggled when the action fires, so
					// isSelected gives the new state.
					if (isSelected()) {
						for (int i = 0; i < skills.size(); i++) {
							if (skills.get(i).getXMLID().equals(xmlID)) {
								// Already present: returns without adding and without updating the
								// total.
								return;
							}
						}
						for (int i = 0; i < HeroDesigner.getActiveTemplate().getSkillEnhancers().size(); i++) {
							GenericObject templateEnhancer = HeroDesigner.getActiveTemplate().getSkillEnhancers().get(i);
							if (templateEnhancer.getXMLID().equals(xmlID)) {
								// Adds a clone rather than the template object, through
								// SkillList.addObject so the campaign checks run. If they block
								// the add, the item stays checked until the menu is reopened.
								GenericObject copy = templateEnhancer.clone();
								parent.selectionList.addObject(copy);
								break;
							}
						}
					} else {
						// Removes only the first skill with this XMLID, and the cast assumes it is
						// an Enhancer. Its skills lose their parent but stay in the hero's list,
						// and no enhancer rebuild is run here.
						for (int i = 0; i < skills.size(); i++) {
							GenericObject skill = skills.get(i);
							if (skill.getXMLID().equals(xmlID)) {
								Enhancer enhancer = (Enhancer) skill;
								for (int j = 0; j < enhancer.getObjects().size(); j++) {
									enhancer.getObjects().get(j).setParent(null);
								}
								skills.remove(i);
								HeroDesigner.getActiveHero().setDirty(true);
								break;
							}
						}
					}
					// Update the total
					parent.selectionList.updateTotal();
				}
			});
		}

		public String getXMLID() {
			return xmlID;
		}

	}

}
