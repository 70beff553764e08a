/*
 * Tears the Skills tab off through its right-click menu, checks that the pane moved out of the
 * tabs into an AbilityFrame, then closes that frame with a closing event and checks the pane is
 * back at index SKILLS under its title.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.ui.AbilityFrame;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A tab torn off through the tab menu opens in its own window and goes back into the tabs, at its
 * place, when that window closes.
 */
class TearOffTest {
	@Test
	void aTornOffTabOpensInItsOwnWindowAndComesBackWhenItCloses() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		JTabbedPane tabs = Program.tabs();
		// The pane itself is kept to follow it between the tabs and the frame.
		Container skills = Program.onEdt(() -> (Container) tabs.getComponentAt(Program.SKILLS));

		// A right press on the Skills tab opens the tab menu; its Tear Off moves the pane out.
		Program.onEdt(() -> {
			Rectangle r = tabs.getBoundsAt(Program.SKILLS);
			// A synthetic right press at the tab's center, dispatched directly, opens the popup,
			// which is then taken as the first element of the current menu selection path.
			tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			JMenuItem tearOff = (JMenuItem) menu.getComponent(0);
			assertEquals("Tear Off", tearOff.getText());
			tearOff.doClick();
			// Clearing the selection path closes the popup, so no menu stays open for later tests.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		AbilityFrame frame = Program.onEdt(() -> (AbilityFrame) SwingUtilities.getWindowAncestor(skills));
		assertEquals("Skills", frame.getTitle());
		assertTrue(frame.isShowing());
		assertSame(skills, frame.getContentPane());
		assertEquals(9, tabs.getTabCount());
		assertEquals(-1, tabs.indexOfComponent(skills));

		Program.onEdt(() -> {
			// Dispatching WINDOW_CLOSING runs the frame's close handling as the window's close
			// button would.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertFalse(frame.isDisplayable());
		assertEquals(10, tabs.getTabCount());
		assertEquals(Program.SKILLS, tabs.indexOfComponent(skills));
		assertEquals("Skills", tabs.getTitleAt(Program.SKILLS));
	}
}
