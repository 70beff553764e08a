/*
 * Edits a UniversalTranslator with the generic dialog plus a characteristic picker and a roll
 * display, without the skill toggles. initWidgets creates the picker and matches it to the
 * object's current characteristic. getTopPanel shows the picker only when choices exist. The combo
 * listener calls updateValues, which writes the chosen characteristic back to the object,
 * refreshes the roll and then runs the superclass recalculation.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.objects.talents.UniversalTranslator;
import com.misaza.util.Constants;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UniversalTranslatorDialog
	extends GenericDialog
{

	private static final long	serialVersionUID	= -4635236197352122641L;

	/**
	 * The same object passed to the superclass, typed so the overrides can reach characteristic,
	 * cost and roll methods.
	 */
	protected UniversalTranslator			skill;

	private JLabel				characteristicLbl, rollLbl;
	private JComboBox			characteristicCombo;

	public UniversalTranslatorDialog( UniversalTranslator c, boolean isNew, boolean isPower )
	{
		super(c, isNew, isPower);
		this.skill = c;

		// The overrides read skill, so it is assigned before init().
		init();

		// The points row is hidden when the superclass has created it.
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
		// Row 50 gets the label and value cell only when at least one characteristic choice
		// exists.
		if ((skill.getCharacteristicChoices() != null) && (skill.getCharacteristicChoices().size() > 0))
			topPanel.add(characteristicLbl, val);
		val.gridx++;
		val.fill = GridBagConstraints.NONE;
		val.anchor = GridBagConstraints.WEST;
		val.weightx = 0.0;
		if ((skill.getCharacteristicChoices() != null) && (skill.getCharacteristicChoices().size() > 0))
		{
			// A single choice is copied into the object and shown as plain text. Negative values
			// count as unset, except minimum cost, which is skipped only at -999 or below.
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
				topPanel.add(new JLabel(Constants.getCharacteristicString(ch.getCharacteristic())), val);
			}
			else
				topPanel.add(characteristicCombo, val);
		}

		val.gridy = 70;
		val.gridx = 2;
		val.anchor = GridBagConstraints.WEST;
		val.weightx = 1.0;
		// The roll label appears only for a non-blank roll; updateValues supplies its text.
		if (skill.getRoll().trim().length() > 0)
			topPanel.add(rollLbl, val);

		val.gridy = 80;
		val.gridx = 1;
		val.weightx = 1.0;
		val.gridwidth = GridBagConstraints.REMAINDER;
		val.fill = GridBagConstraints.NONE;
		val.anchor = GridBagConstraints.WEST;
		val.weighty = 0.0;
		val.weightx = 0;

		return topPanel;
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();

		characteristicCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged( ItemEvent arg0 )
			{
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
		characteristicCombo = new JComboBox(skill.getCharacteristicChoices().toArray());

		// No control in this dialog disables the level controls, so they are enabled
		// unconditionally.
		levelTF.setEnabled(true);
		levelsLbl.setEnabled(true);
		
		// With several choices, the combo is moved to the entry matching the current
		// characteristic. If none matches, the first entry stays selected, and updateValues adopts
		// it.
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
		// The selection is null for an empty combo, which leaves the characteristic as it is.
		// Otherwise it is stored before getRoll() and the superclass recalculation read it.
		CharacteristicChoice ch = (CharacteristicChoice)characteristicCombo.getSelectedItem();
		if (ch != null)
			skill.setCharacteristic(ch.getCharacteristic());

		rollLbl.setText(skill.getRoll());
		super.updateValues();
	}
}
