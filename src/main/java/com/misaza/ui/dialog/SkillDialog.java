/*
 * Extends the generic object editor with controls for a Skill: a characteristic picker, a roll
 * display, and the levels-only, familiarity, everyman and proficiency toggles. initWidgets creates
 * these controls and loads their state from the skill. getTopPanel places only the ones the skill
 * supports, and initListeners wires each one to write back into the skill. Every handler stores
 * its toggle in the skill before calling updateValues, so updateValues works from the skill's
 * flags rather than the checkboxes: it sets which controls are enabled, refreshes the roll text
 * and then runs the superclass recalculation.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.objects.skills.Skill;
import com.misaza.util.Constants;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SkillDialog
	extends GenericDialog
{

	private static final long	serialVersionUID	= 8465445026655479055L;

	/**
	 * The same object handed to the superclass, kept with its Skill type so the overrides can call
	 * skill-specific methods.
	 */
	protected Skill				skill;

	/**
	 * The "Roll:" text is only initial; updateValues replaces it with skill.getRoll() on every
	 * call.
	 */
	private JLabel				characteristicLbl, rollLbl;
	JComboBox					characteristicCombo;
	JCheckBox					familiarityCheck;
	JCheckBox					proficiencyCheck;
	JCheckBox					everymanCheck;
	JCheckBox					levelsOnlyCheck;

	public SkillDialog( Skill c, boolean isNew, boolean isPower )
	{
		super(c, isNew, isPower);
		this.skill = c;

		// The overrides below read skill, so the field is assigned before init() runs.
		init();

		// The points row is hidden for skills; the null checks skip whichever of these widgets the
		// superclass has not created.
		if (pointsLbl != null)
			pointsLbl.setVisible(false);
		if (pointsTF != null)
			pointsTF.setVisible(false);
	}

	@Override
	protected JPanel getTopPanel()
	{
		JPanel topPanel = super.getTopPanel();

		GridBagConstraints val = new GridBagConstraints();
		val.gridx = 0;
		val.gridy = 50;
		val.weightx = 0.0;
		val.weighty = 0.0;
		val.gridwidth = 1;
		val.gridheight = 1;
		val.fill = GridBagConstraints.NONE;
		val.anchor = GridBagConstraints.EAST;
		val.insets = new Insets(5, 5, 5, 5);
		// The label and the value cell are added only when the skill offers at least one
		// characteristic choice; a null or empty list leaves row 50 empty.
		if ((skill.getCharacteristicChoices() != null) && (skill.getCharacteristicChoices().size() > 0))
			topPanel.add(characteristicLbl, val);
		val.gridx++;
		val.fill = GridBagConstraints.NONE;
		val.anchor = GridBagConstraints.WEST;
		val.weightx = 0.0;
		if ((skill.getCharacteristicChoices() != null) && (skill.getCharacteristicChoices().size() > 0))
		{
			// With exactly one choice there is nothing to pick, so its values are copied into the
			// skill and its name is shown as plain text instead of the combo. Negative base cost,
			// level cost, level value and minimum level count as unset and are skipped. Minimum
			// cost is skipped only at -999 or below, so a value such as -2 is still applied.
			if (skill.getCharacteristicChoices().size() == 1)
			{
				CharacteristicChoice ch = skill.getCharacteristicChoices().get(0);
				if (ch.getBaseCost() >= 0)
					skill.setBaseCost(ch.getBaseCost());
				skill.setCharacteristic(ch.getCharacteristic());
				if (ch.getLevelCost() >= 0)
					skill.setLevelCost(ch.getLevelCost());
				if (ch.getLevelValue() >= 0)
					skill.setLevelValue(ch.getLevelValue());
				if (ch.getMinimumCost() > -999)
					skill.setMinimumCost(ch.getMinimumCost());
				if (ch.getMinimumLevel() >= 0)
					skill.setMinimumLevel(ch.getMinimumLevel());
				// Recalculates after the copied costs are in place, before the label is added.
				updateValues();
				topPanel.add(new JLabel(Constants.getCharacteristicString(ch.getCharacteristic())), val);
			}
			else
				topPanel.add(characteristicCombo, val);
		}

		val.gridy = 70;
		val.gridx = 2;
		val.anchor = GridBagConstraints.WEST;
		val.weightx = 1.0;
		// The roll label goes in column 2 only when the skill's roll is not blank.
		if (skill.getRoll().trim().length() > 0)
			topPanel.add(rollLbl, val);

		// Checkbox rows start at 80 and move down only for boxes that are actually added. With
		// levels-only and familiarity allowed, the rows are 80, 81, 82 (everyman) and 83
		// (proficiency). With only proficiency allowed, it lands at 81, and GridBagLayout gives
		// the skipped rows no height.
		val.gridy = 80;
		val.gridx = 1;
		val.weightx = 1.0;
		val.gridwidth = GridBagConstraints.REMAINDER;
		val.fill = GridBagConstraints.NONE;
		val.anchor = GridBagConstraints.WEST;
		val.weighty = 0.0;
		val.weightx = 0;
		if (skill.levelsOnlyAllowed())
		{
			topPanel.add(levelsOnlyCheck, val);
			val.gridy = 81;
		}
		if (skill.includeFamiliarity())
		{
			topPanel.add(familiarityCheck, val);
			val.gridy = 82;
			topPanel.add(everymanCheck, val);
		}
		if (skill.includeProficiency())
		{
			val.gridy++;
			topPanel.add(proficiencyCheck, val);
		}

		return topPanel;
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();

		// JComboBox fires one ItemEvent for the deselected item and one for the selected item, so
		// each change recomputes twice.
		characteristicCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged( ItemEvent arg0 )
			{
				updateValues();
			}
		});

		// Selecting levels-only disables familiarity and proficiency and re-enables the level
		// controls. Clearing it only re-enables those two boxes here and leaves updateValues to
		// apply the rest from the skill.
		levelsOnlyCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				skill.setLevelsOnly(levelsOnlyCheck.isSelected());
				familiarityCheck.setEnabled(!levelsOnlyCheck.isSelected());
				proficiencyCheck.setEnabled(!levelsOnlyCheck.isSelected());
				if (levelsOnlyCheck.isSelected())
				{
					everymanCheck.setVisible(false);
					levelTF.setEnabled(true);
					levelsLbl.setEnabled(true);
				}
				updateValues();
			}
		});

		// Familiarity and proficiency exclude each other: choosing familiarity clears proficiency
		// in both the skill and its checkbox, locks levels-only and disables the level field.
		// Everyman is visible only while familiarity is ticked.
		familiarityCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				levelTF.setEnabled(!familiarityCheck.isSelected());
				everymanCheck.setVisible(familiarityCheck.isSelected());
				skill.setFamiliarity(familiarityCheck.isSelected());
				if (familiarityCheck.isSelected())
				{
					levelsOnlyCheck.setEnabled(false);
					skill.setProficiency(false);
					proficiencyCheck.setSelected(false);
					proficiencyCheck.setEnabled(false);
				}
				else
				{
					levelsOnlyCheck.setEnabled(true);
					proficiencyCheck.setEnabled(true);
				}
				updateValues();
			}
		});

		// Mirror of the familiarity handler: choosing proficiency clears familiarity in the skill
		// and the checkbox, hides everyman and disables the level field.
		proficiencyCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				levelTF.setEnabled(!proficiencyCheck.isSelected());
				skill.setProficiency(proficiencyCheck.isSelected());
				if (proficiencyCheck.isSelected())
				{
					levelsOnlyCheck.setEnabled(false);
					everymanCheck.setVisible(false);
					familiarityCheck.setSelected(false);
					skill.setFamiliarity(false);
					familiarityCheck.setEnabled(false);
				}
				else
				{
					levelsOnlyCheck.setEnabled(true);
					familiarityCheck.setEnabled(true);
				}
				updateValues();
			}
		});

		everymanCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				skill.setEveryman(everymanCheck.isSelected());
				updateValues();
			}
		});
	}

	@Override
	protected void initWidgets()
	{
		super.initWidgets();

		characteristicLbl = new JLabel("Characteristic:");
		rollLbl = new JLabel("Roll:");
		// Built from the full choice list. With a single choice the combo stays off the panel, but
		// its default first entry still feeds updateValues.
		characteristicCombo = new JComboBox(skill.getCharacteristicChoices().toArray());
		levelsOnlyCheck = new JCheckBox("Skill Levels Only (do not purchase actual Skill)");
		if (skill.levelsOnly())
			levelsOnlyCheck.setSelected(true);
		else
			levelsOnlyCheck.setSelected(false);
		familiarityCheck = new JCheckBox("Familiarity Only");
		everymanCheck = new JCheckBox("Everyman Skill");
		proficiencyCheck = new JCheckBox("Proficiency");

		// A familiarity skill carries no levels, so levels are zeroed in both the skill and the
		// field, the level controls are disabled and proficiency is locked out.
		if (skill.isFamiliarity())
		{
			familiarityCheck.setSelected(true);
			skill.setLevels(0);
			levelTF.setCurrent(0);
			levelTF.setEnabled(false);
			levelsLbl.setEnabled(false);
			proficiencyCheck.setEnabled(false);
		}
		else
		{
			familiarityCheck.setSelected(false);
			levelTF.setEnabled(true);
			levelsLbl.setEnabled(true);
		}

		if (skill.isFamiliarity())
		{
			everymanCheck.setVisible(true);
			everymanCheck.setSelected(skill.isEveryman());
		}
		else
		{
			everymanCheck.setVisible(false);
			everymanCheck.setSelected(false);
		}

		// Proficiency likewise zeroes levels and locks out familiarity.
		if (skill.isProficiency())
		{
			proficiencyCheck.setSelected(true);
			skill.setLevels(0);
			levelTF.setCurrent(0);
			levelTF.setEnabled(false);
			levelsLbl.setEnabled(false);
			familiarityCheck.setEnabled(false);
		}
		else
			proficiencyCheck.setSelected(false);

		// With several choices, the combo is moved to the entry whose characteristic matches the
		// skill's. If none matches, the combo keeps its first entry, and updateValues then sets
		// the skill's characteristic to that entry.
		if ((skill.getCharacteristicChoices() != null) && (skill.getCharacteristicChoices().size() > 0))
		{
			if (skill.getCharacteristicChoices().size() == 1)
			{
				CharacteristicChoice ch = skill.getCharacteristicChoices().get(0);
				if (ch.getBaseCost() >= 0)
					skill.setBaseCost(ch.getBaseCost());
				skill.setCharacteristic(ch.getCharacteristic());
				if (ch.getLevelCost() >= 0)
					skill.setLevelCost(ch.getLevelCost());
				if (ch.getLevelValue() >= 0)
					skill.setLevelValue(ch.getLevelValue());
				if (ch.getMinimumCost() > -999)
					skill.setMinimumCost(ch.getMinimumCost());
				if (ch.getMinimumLevel() >= 0)
					skill.setMinimumLevel(ch.getMinimumLevel());
				updateValues();
			}
			else
			{
				for (int i = 0; i < skill.getCharacteristicChoices().size(); i++)
					if (skill.getCharacteristicChoices().get(i).getCharacteristic() == skill.getCharacteristic())
					{
						characteristicCombo.setSelectedIndex(i);
						break;
					}
				updateValues();
			}
		}
	}

	@Override
	public void updateValues()
	{
		// The selection is null when the combo has no entries, which leaves the characteristic
		// unchanged. Otherwise it is written first so that getRoll() and the superclass see it.
		CharacteristicChoice ch = (CharacteristicChoice)characteristicCombo.getSelectedItem();
		if (ch != null)
			skill.setCharacteristic(ch.getCharacteristic());

		// Flags are checked in the order levels-only, familiarity, proficiency. A skill with both
		// levels-only and familiarity set therefore shows the levels-only state.
		if (skill.levelsOnly())
		{
			familiarityCheck.setEnabled(false);
			proficiencyCheck.setEnabled(false);
			everymanCheck.setVisible(false);
			levelTF.setEnabled(true);
			levelsLbl.setEnabled(true);
		}
		else if (skill.isFamiliarity())
		{
			proficiencyCheck.setEnabled(false);
			familiarityCheck.setEnabled(true);
			everymanCheck.setVisible(true);
		}
		else if (skill.isProficiency())
		{
			proficiencyCheck.setEnabled(true);
			familiarityCheck.setEnabled(false);
			everymanCheck.setVisible(false);
		}
		else
		{
			familiarityCheck.setEnabled(true);
			proficiencyCheck.setEnabled(true);
			levelTF.setEnabled(!skill.isFamiliarity() && !skill.isProficiency());
			levelsLbl.setEnabled(!skill.isFamiliarity() && !skill.isProficiency());
			everymanCheck.setVisible(skill.isFamiliarity());
		}

		rollLbl.setText(skill.getRoll());
		super.updateValues();
	}
}
