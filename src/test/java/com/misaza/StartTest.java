/*
 * Starts the shared program, or takes the one already running, and checks its window, start
 * template, tabs and the save folder read from the preferences file Program.start wrote.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The program starts on the default template with its ten tabs, with the preferences restored.
 */
class StartTest {
	@Test
	void startsOnTheDefaultTemplateWithTenTabsAndRestoredPrefs() throws Exception {
		HeroDesigner hd = Program.start();
		assertTrue(HeroDesigner.getAppFrame().isShowing());
		assertEquals("builtIn.Superheroic.hdt", Program.startTemplate);
		assertEquals(10, Program.tabs().getTabCount());
		assertEquals("Basic Configuration", Program.tabs().getTitleAt(0));
		assertEquals("Equipment", Program.tabs().getTitleAt(9));
		assertEquals(Program.dir.getPath(), hd.getPrefs().getSaveDir());
	}
}
