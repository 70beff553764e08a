/*
 * Adds a section combo to the skill dialog for a Knowledge Skill. initWidgets builds the combo
 * from the sections the skill makes available and preselects the current one. getTopPanel places
 * the label and combo on one row of the inherited grid. The listener writes a new pick back to the
 * skill, stamps the shared edit time and refreshes the dialog. Both getTopPanel and initListeners
 * use widgets made in initWidgets, so that method must run first.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.skills.KnowledgeSkill;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Skill dialog for a Knowledge Skill. It adds a combo for the skill's section (groups, people,
 * places or things); choosing one may rename the skill and changes its examples.
 */
public class KnowledgeSkillDialog extends SkillDialog {
	private static final long serialVersionUID = -2280618383414652379L;
	private JLabel sectionLbl;
	private JComboBox sectionCombo;

	public KnowledgeSkillDialog(KnowledgeSkill skill, boolean isNew, boolean isPower) {
		super(skill, isNew, isPower);
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
		// Fresh constraints are used, so no setting carries over from the superclass layout.
		GridBagConstraints c = new GridBagConstraints();
		// Row 22 puts the section between the display row (20) and the options row (24).
		c.gridx = 0;
		c.gridy = 22;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		// The label sits right-aligned in column 0 and the combo left-aligned in column 1, forming
		// a label-and-field pair.
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);
		topPanel.add(sectionLbl, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		topPanel.add(sectionCombo, c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		sectionCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only the selection event acts, not the deselection of the previous section.
				if (e.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				((KnowledgeSkill) skill).setSelectedTypeByDisplay(sectionCombo.getSelectedItem().toString());
				// This stamps the shared static edit time, as every other edit in these dialogs
				// does.
				GenericObject.lastEdit = System.currentTimeMillis();
				// updateValues shows the new alias and reloads the examples of the section.
				updateValues();
			}
		});
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		KnowledgeSkill ks = (KnowledgeSkill) skill;
		// Only the sections the template makes available are offered, by their display names.
		ArrayList<String> sections = new ArrayList<String>();
		if (ks.isGroupsAvailable())
			sections.add(ks.getGroupsDisplay());
		if (ks.isPeopleAvailable())
			sections.add(ks.getPeopleDisplay());
		if (ks.isPlacesAvailable())
			sections.add(ks.getPlacesDisplay());
		if (ks.isThingsAvailable())
			sections.add(ks.getThingsDisplay());
		sectionLbl = new JLabel("Type:");
		sectionCombo = new JComboBox(sections.toArray());
		// If the current display name is not among the items, the non-editable combo keeps its
		// default selection, which is the first entry.
		sectionCombo.setSelectedItem(ks.getSelectedDisplay());
	}
}
