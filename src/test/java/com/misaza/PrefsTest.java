/*
 * Changes two preferences on the event thread, exits, then reads a fresh AppPrefs back from the
 * temporary home folder that Program.start prepared.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Exit writes the preferences file, and the program's restore reads back what was set.
 */
class PrefsTest {
	@Test
	void exitSavesThePreferences() throws Exception {
		HeroDesigner hd = Program.start();
		AppPrefs prefs = hd.getPrefs();
		int dialogX = prefs.getDialogX();
		try {
			assertTrue(Program.onEdt(() -> {
				prefs.setDialogX(dialogX + 37);
				prefs.setLastRule("/campaigns/Street.hdr");
				return hd.exit();
			}));
			AppPrefs restored = new AppPrefs();
			restored.restorePrefs();
			assertEquals(dialogX + 37, restored.getDialogX());
			assertEquals("/campaigns/Street.hdr", restored.getLastRule());
			// The save folder comes from the preferences file Program.start wrote, so it must come
			// through the exit unchanged.
			assertEquals(Program.dir.getPath(), restored.getSaveDir());
		} finally {
			// The running program is shared with other tests, so the old values are put back and
			// written out again, even after a failed check.
			prefs.setDialogX(dialogX);
			prefs.setLastRule("");
			prefs.savePrefs();
		}
	}
}
