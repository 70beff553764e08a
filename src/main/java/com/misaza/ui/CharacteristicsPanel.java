/*
 * Lays out the characteristics of the active hero as a grid. reset() clears the panel, adds the
 * headings in grid row 0, sorts a copy of the hero's characteristics by type code and creates a
 * CharacteristicRow for each, which places its own widgets in its grid row; then it adds the total
 * label and a filler row. update(type) refreshes the rows of one type, with a guard against
 * re-entry, and updateCosts shows the rounded cost total and refreshes the application status.
 * Rows call back into update and updateCosts, so reset has to build rows before anything refreshes
 * them.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.util.Rounder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Characteristics tab: a grid with one CharacteristicRow per characteristic of the active hero,
 * under a heading row and above the cost total. Each row adds its widgets into this panel.
 */
public class CharacteristicsPanel extends JPanel {
	private static final long serialVersionUID = -3925034860715930184L;

	private GridBagLayout gridbag;
	private ArrayList<CharacteristicRow> rows;
	private JLabel totalLabel;

	/**
	 * Types whose rows are being refreshed. A row refreshes the rows it raises, so two rows that
	 * raise each other would otherwise call each other forever.
	 */
	private ArrayList<Integer> updating;

	public CharacteristicsPanel() {
		super();
		gridbag = new GridBagLayout();
		setLayout(gridbag);
		rows = new ArrayList<CharacteristicRow>();
		updating = new ArrayList<Integer>();
		totalLabel = new JLabel();
		// reset() comes last because it uses the layout, the row list, the guard list and the
		// total label, all created above.
		reset();
	}

	/**
	 * Rebuilds the rows for the active hero's characteristics.
	 */
	public void reset() {
		removeAll();
		rows.clear();

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(2, 5, 2, 5);
		String[] headings = {"Val", "Char", "Base", "Cost", "Total", "Roll", "Notes"};
		for (int x = 0; x < headings.length; x++) {
			c.gridx = x;
			// Only the Notes heading is anchored to the left; the other headings stay centred at
			// the top of their cells.
			if (x == headings.length - 1) {
				c.anchor = GridBagConstraints.NORTHWEST;
			}
			add(new JLabel(headings[x]), c);
		}

		// The hero keeps the template's reading order; the rows follow the type codes, STR first.
		ArrayList<GenericObject> characteristics = new ArrayList<GenericObject>(HeroDesigner.getActiveHero().getCharacteristics());
		Collections.sort(characteristics, new Comparator<GenericObject>() {
			public int compare(GenericObject o1, GenericObject o2) {
				return ((Characteristic)o1).getType() - ((Characteristic)o2).getType();
			}
		});
		// r starts at 0, so the first row lands in grid row 1 under the headings; with three
		// characteristics the total goes in grid row 4 and the filler in row 5.
		int r = 0;
		for (GenericObject obj : characteristics) {
			r++;
			rows.add(new CharacteristicRow(this, (Characteristic)obj, gridbag, r));
		}

		// The total sits under the rows, and the empty last row takes the extra height so the
		// grid stays at the top.
		c.gridx = 0;
		c.gridy = r + 1;
		c.gridwidth = 7;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(totalLabel, c);
		c.gridy = r + 2;
		c.weighty = 1;
		add(new JLabel(), c);

		// A row's own update() applies what its constructor does not, such as hiding STUN for an
		// Automaton.
		for (CharacteristicRow row : rows) {
			update(row.getCharacteristic().getType());
		}
		updateCosts();
		revalidate();
		repaint();
	}

	/**
	 * Refreshes the row of the characteristic of this type, unless that row is already being
	 * refreshed further up the call.
	 */
	void update(int type) {
		// t is an Integer, so the remove in finally drops that value rather than the element at
		// index type; the finally also clears the mark if a row's update throws, so the type can
		// be refreshed later.
		Integer t = new Integer(type);
		if (updating.contains(t)) {
			return;
		}
		updating.add(t);
		try {
			for (CharacteristicRow row : rows) {
				if (row.getCharacteristic().getType() == type) {
					row.update();
				}
			}
		} finally {
			updating.remove(t);
		}
	}

	/**
	 * Shows the total cost of the characteristics and refreshes the status line.
	 */
	void updateCosts() {
		totalLabel.setText("Total Characteristics Cost: " + Rounder.roundUp(HeroDesigner.getActiveHero().getCharacteristicsTotal()));
		HeroDesigner.getInstance().updateStatus();
	}
}
