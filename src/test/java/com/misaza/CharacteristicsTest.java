/*
 * Tests the Characteristics tab by reading and typing into its rows as widgets. row finds a row by
 * a name label that comes right after a LevelTF in the panel's flat component list, and returns
 * five components starting at that LevelTF. setValue, shown and status all run on the event
 * thread. status reads the centre label of the south panel of the main frame.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.ui.widgets.LevelTF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

/**
 * Characteristics: values typed into the tab's rows, their costs, the figured characteristics they
 * raise, and the status line.
 */
class CharacteristicsTest {
	/** The widgets of a characteristic's row on the Characteristics tab: level, name, base, cost, total. */
	static Component[] row(String display) {
		// Tab 2 is a scroll pane; the rows sit directly in its view.
		Container panel = (Container) ((JScrollPane) Program.tabs().getComponentAt(2)).getViewport().getView();
		Component[] all = panel.getComponents();
		// The loop starts at 1 because each match also checks the component just before it.
		for (int i = 1; i < all.length; i++)
			if (all[i] instanceof JLabel && display.equals(((JLabel) all[i]).getText()) && all[i - 1] instanceof LevelTF)
				return java.util.Arrays.copyOfRange(all, i - 1, i + 4);
		throw new AssertionError("no row " + display);
	}

	/** Types a value into a characteristic's row, as the user does. */
	static void setValue(String display, int value) throws Exception {
		// The pause gives the change a later millisecond stamp than the last recount, so the
		// recount sees it.
		Dialogs.pause();
		Dialogs.onEdt(() -> {
			((LevelTF) row(display)[0]).setCurrent(value);
			return null;
		});
	}

	/** The row's cost and total, as shown. */
	static String shown(String display) throws Exception {
		// For example "10 20" is a cost of 10 and a total of 20.
		return Program.onEdt(() -> ((JLabel) row(display)[3]).getText() + " " + ((JLabel) row(display)[4]).getText());
	}

	static String status() throws Exception {
		return Program.onEdt(() -> {
			Container south = (Container) ((BorderLayout) HeroDesigner.getAppFrame().getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
			return ((JLabel) ((BorderLayout) south.getLayout()).getLayoutComponent(BorderLayout.CENTER)).getText();
		});
	}

	@Test
	void levelsCostsFiguredCharacteristicsAndStatusLine() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		assertEquals("0 2", shown("Physical Defense"), "PD starts at STR/5");

		setValue("Strength", 20);
		// 20 - 10 = 10 levels at 1 point, so a cost of 10.
		assertEquals("10 20", shown("Strength"), "10 levels at 1 point");
		assertEquals("0 4", shown("Physical Defense"), "STR/5");
		assertEquals("0 6", shown("Recovery"), "STR/5 + CON/5");
		// Recovery 6 = 20/5 + CON/5 gives CON 10; then Stun 25 = BODY + 10 + 5 gives BODY 10.
		assertEquals("0 25", shown("Stun"), "BODY + STR/2 + CON/2");

		setValue("Physical Defense", 7);
		// 7 - 4 = 3 levels at 1 point, so a cost of 3.
		assertEquals("3 7", shown("Physical Defense"), "3 levels over the figured 4");
		setValue("Dexterity", 13);
		// 13 - 10 = 3 levels at 3 points, so a cost of 9.
		assertEquals("9 13", shown("Dexterity"), "3 levels at 3 points");

		// 10 + 3 + 9 = 22 points spent on characteristics, shown against the template's 350.
		assertEquals(22, Program.onEdt(() -> hero.getCharacteristicsTotal()));
		assertTrue(status().contains("Total Points: 22/350"), status());
	}

	@Test
	void aValueAtTheMaximumBuysTheLevelsUpToIt() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		setValue("Leaping", 999);
		// 999 - 2 = 997 levels, each costing 1 point.
		assertEquals("997 999\"", shown("Leaping"), "997 levels over the base of 2\" from STR");
	}
}
