/*
 * One characteristic's row in the editor. Its widgets are added directly to the owning
 * CharacteristicsPanel's grid at the given row, not to this component. An edit in the level field
 * reaches valueChanged, which applies the value or rolls it back. updateValues then calls update,
 * which refreshes every label, and has the panel recompute its costs. update also asks the panel
 * to refresh other characteristics this one raises.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.powers.Automaton;
import com.misaza.ui.widgets.LevelTF;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class CharacteristicRow extends JComponent {
	private static final long serialVersionUID = 757343676469212364L;
	
	Characteristic characteristic;
	private CharacteristicsPanel main;
	private int row;
	
	LevelTF level;
	private JLabel charDisplay;
	private JLabel base;
	private JLabel cost;
	private JLabel roll;
	private JLabel total;
	private JLabel notes;
	
	protected long lastUpdateTime;
	
	public CharacteristicRow(CharacteristicsPanel m, Characteristic c, GridBagLayout gridbag, int r) {
		super();
		setLayout(gridbag);
		characteristic = c;
		main = m;
		row = r;

		initWidgets();
		initListeners();
		
		layoutComponent();
	}
	
	/**
	 * Returns false only when the one-figured-sell-off rule is on, this characteristic is figured,
	 * and another figured characteristic already has negative levels.
	 */
	boolean checkFigured() {
		if (!HeroDesigner.getActiveHero().getRules().onlySellOneFigured())
			return true;
		
		if (characteristic.isFigured()) {
			for (int x=0; x<HeroDesigner.getActiveHero().getCharacteristics().size(); x++) {
				Characteristic c = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(x);
				if (c.isFigured() && c.getType() != characteristic.getType() && c.getLevels() < 0)
					return false;
			}
			return true;
		}
		
		return true;
	}
	
	public Characteristic getCharacteristic() {
		return characteristic;
	}

	private void initListeners() {
		level.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only a real change in the "Level" property triggers valueChanged.
				if (!evt.getOldValue().equals(evt.getNewValue()))
					valueChanged();
			}
		});
	}
	
	private void initWidgets() {
		total = new JLabel(characteristic.getValueDisplay());
		// The field starts at the rounded value, capped by the max value and floored by the
		// minimum level.
		level = new LevelTF((int)(Rounder.roundHalfUp(characteristic.getCharacteristicValue())), characteristic.getMaxVal(), characteristic.getMinimumLevel());
		charDisplay = new JLabel(characteristic.getDisplay());
		base = new JLabel(characteristic.getCharacteristicBase());

		cost = new JLabel(Rounder.roundUp(characteristic.getRealCost()) + "");
		roll = new JLabel(characteristic.getRoll());
		notes = new JLabel(characteristic.getDisplayNotes());		
	}
	
	/**
	 * Cells go into the panel's grid, so the row index positions them. The roll column's x still
	 * advances when no roll is shown, keeping notes in the last column.
	 */
	private void layoutComponent() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 5, 2, 5);
		main.add(level, c);
		c.gridx++;
		main.add(charDisplay, c);
		c.gridx++;
		main.add(base, c);
		c.gridx++;
		main.add(cost, c);
		c.gridx++;
		main.add(total, c);
		c.gridx++;
		if (characteristic.showRoll())
			main.add(roll, c);
		c.gridx++;
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		main.add(notes, c);
	}

	/**
	 * Because the cells live in the panel, not in this component, hiding the row must toggle each
	 * of them.
	 */
	public void setVisible(boolean v) {
		level.setVisible(v);
		charDisplay.setVisible(v);
		base.setVisible(v);
		cost.setVisible(v);
		if (characteristic.showRoll())
			roll.setVisible(v);
		total.setVisible(v);
		notes.setVisible(v);
	}

	public synchronized void update() {
		// For type 14, an AUTOMATON power whose option starts with NOSTUN forces 0 levels, pins
		// the field to the current value and hides the row. Otherwise the normal limits apply and
		// the row is shown.
		if (characteristic.getType() == 14) {
			GenericObject automaton = GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");
			if (automaton != null) {
				if (((Automaton)automaton).getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
					characteristic.setLevels(0);

					level.setCurrent((int)(Rounder.roundHalfUp(characteristic.getCharacteristicValue())));
					level.setMin((int)(Rounder.roundHalfUp(characteristic.getCharacteristicValue())));
					level.setMax((int)(Rounder.roundHalfUp(characteristic.getCharacteristicValue())));
					setVisible(false);
				}
				else {
					level.setCurrent((int)(Rounder.roundHalfUp(characteristic.getCharacteristicValue())));
					level.setMin(characteristic.getMinimumLevel());
					level.setMax(characteristic.getMaxLevel());
					setVisible(true);
				}
			}
			else {
				level.setCurrent((int)(Rounder.roundHalfUp(characteristic.getCharacteristicValue())));
				level.setMin(characteristic.getMinimumLevel());
				level.setMax(characteristic.getMaxLevel());
				setVisible(true);
				
				for (int x=0; x< HeroDesigner.getActiveHero().getCharacteristics().size(); x++) {
					Characteristic c = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(x);
					if (c.getType() != characteristic.getType() && characteristic.getIncrease(c.getType()) != 0) {
						main.update(c.getType());
					}
				}
			}
		}
		
		level.setMin(characteristic.getMinimumLevel());
		if (((double)Rounder.roundHalfUp(characteristic.getCharacteristicValue())) != level.getCurrent()) {
			level.setCurrent((int)(Rounder.roundHalfUp(characteristic.getCharacteristicValue())));
		}
		total.setText(characteristic.getValueDisplay());
		if (characteristic.showRoll())
			roll.setText(characteristic.getRoll());
		notes.setText(characteristic.getDisplayNotes());
		// 0.005 is subtracted before roundUp, so a cost of 10.003 is rounded as 9.998.
		cost.setText(Rounder.roundUp(characteristic.getRealCost() - 0.005) + "");

		base.setText(characteristic.getCharacteristicBase());
		
		for (int x=0; x<HeroDesigner.getActiveHero().getCharacteristics().size(); x++) {
			Characteristic c = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(x);
			if (c.getType() != characteristic.getType()) {
				if (characteristic.getIncrease(c.getType()) != 0) {
						main.update(c.getType());
				} else if (c.getType() == 2 && (characteristic.getOcvIncrease() != 0 || characteristic.getDcvIncrease() != 0)) {
						main.update(c.getType());
				}
			}
		}
		
		lastUpdateTime = System.currentTimeMillis();
	}

	synchronized void updateValues() {
		update();
		main.updateCosts();
	}
	
	/**
	 * The old value is kept first so a rejected change can be undone. Example with the sell-off
	 * rule on and another figured characteristic at -1: moving this one from 0 to -2 levels fails
	 * checkFigured. The popup appears and the old value is restored; updateValues runs either way.
	 */
	private synchronized void valueChanged() {
		try {
			double base = characteristic.getCharacteristicValue();
			int oldLevels = characteristic.getLevels();
			characteristic.setValue(level.getCurrent());
			int newLevels = characteristic.getLevels();
			
			// The hero is marked dirty only when levels change and the result is non-negative or
			// passes checkFigured.
			if (newLevels != oldLevels && (newLevels >= 0 || checkFigured())) {
				HeroDesigner.getActiveHero().setDirty(true);
			} else {
				if (!checkFigured() && newLevels < 0 && oldLevels != newLevels) {
					PopupMessage popup = PopupMessage.getInstance(HeroDesigner.getAppFrame(), level, "You may only sell off one figured characteristic.", true);
					if (level.isShowing()) {
						popup.setVisible(true);
					}
				}
				if (newLevels != oldLevels)
					characteristic.setValue(base);
			}
			
			updateValues();
		} catch (Exception e) {
			
		}
	}
}
