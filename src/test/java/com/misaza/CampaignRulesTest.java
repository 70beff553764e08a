/*
 * Checks campaign rules end to end through the running program. rulesFile writes the program's own
 * rules XML with Skills capped at 5 and a chosen response, and loadRules passes a path to
 * HeroDesigner.loadRules on the event thread and brings the Skills tab forward. popupWhile runs a
 * purchase or edit while a timer catches and closes any PopupMessage it raises. The preferences
 * are shared by every test in the run, so tests that load a real rules file reset the last rule to
 * empty in a finally block; otherwise later new characters would start under these rules.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;
import com.misaza.ui.GenericObjectList;
import com.misaza.ui.widgets.PopupMessage;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

/**
 * Campaign rules loaded from a rules file (.hdr) into the active character and kept as the last
 * rules for new characters; a Skills total over the rules' maximum is warned about or refused as
 * the rules' response says; a blank path goes back to the default rules.
 */
class CampaignRulesTest {
	@Test
	void rulesFileLimitsSkillsAsItsResponseSaysAndBlankPathGivesDefaults() throws Exception {
		// Both files cap Skills at 5. The test expects response "1" only to warn and response "2"
		// to refuse.
		File warn = rulesFile("Warn.hdr", "1");
		File refuse = rulesFile("Refuse.hdr", "2");
		AppPrefs prefs = HeroDesigner.getInstance().getPrefs();
		try {
			Hero hero = Program.newHero("builtIn.Superheroic.hdt");
			GenericObject stealth = Program.available(HeroDesigner.getActiveTemplate().getSkills(), "STEALTH");
			loadRules(warn.getPath());
			// The character keeps the absolute path, while the preferences keep the path as it was
			// given, so the two asserts compare against different forms of the same file.
			assertEquals(warn.getAbsolutePath(), hero.getRules().getPath());
			assertEquals(warn.getPath(), prefs.getLastRule());
			// 7 points of Skills over a maximum of 5: warned, and bought
			String popup = popupWhile(() -> Program.buy(Program.SKILLS, stealth, 2));
			assertEquals("This purchase puts the total Skills points used over the allowable limit.", popup);
			assertEquals(1, hero.getSkills().size());

			// a new character takes the last rules file; refused there
			Hero next = Program.newHero("builtIn.Superheroic.hdt");
			// The cap of 5 comes from the remembered last rules file, not from anything loaded
			// into this character.
			assertEquals(5, next.getRules().getSkillMaxValue());
			// Loading applies to the active character, which is now next, not hero.
			loadRules(refuse.getPath());
			// A popup shows and, as the next line checks, nothing is bought: the refusing response
			// blocks the 7-point purchase outright.
			assertTrue(popupWhile(() -> Program.buy(Program.SKILLS, stealth, 2)) != null);
			assertEquals(0, next.getSkills().size());

			// a blank path: the default rules, remembered as such, and no limit
			loadRules(" ");
			assertTrue(next.getRules().isDefault());
			assertEquals("", prefs.getLastRule());
			// null means no popup showed at all, so there is neither a warning nor a refusal.
			assertNull(popupWhile(() -> Program.buy(Program.SKILLS, stealth, 2)));
			assertEquals(1, next.getSkills().size());
			// A character made after the blank path gets a response of zero or less, so it has no
			// Skills limit.
			assertFalse(Program.newHero("builtIn.Superheroic.hdt").getRules().getSkillMaxResponse() > 0);
		} finally {
			// Runs even when an assert fails, so the remembered rules never leak into later tests.
			prefs.setLastRule("");
		}
	}

	@Test
	void anEditThatLowersASkillOverTheMaximumIsNotRefused() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		File refuse = rulesFile("Refuse.hdr", "2");
		try {
			// Three levels are bought before any limit exists, so the character already holds 9
			// Skills points when the refusing rules arrive.
			Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "STEALTH"), 3);
			loadRules(refuse.getPath());
			// 9 points of Skills over a maximum of 5; one level less is 7, still over but lower
			assertNull(popupWhile(() -> Program.onEdt(() -> {
				GenericObjectList list = Program.list(Program.SKILLS);
				// false only selects the row; Dialogs.edit passes true to open its edit dialog
				// instead.
				list.setSelectedIndex(0, false);
				JTable table = Dialogs.find(list, JTable.class, t -> true);
				// A plain minus key press with no modifier mask, sent straight to the list's
				// table, lowers the selected ability by one level.
				table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_MINUS, '-'));
				return null;
			})));
			// 3 levels less one is 2. The edit went through even though the total is still over 5,
			// because it lowers the total.
			assertEquals(2, hero.getSkills().get(0).getLevels());
		} finally {
			HeroDesigner.getInstance().getPrefs().setLastRule("");
		}
	}

	@Test
	void aRulesFileThatDoesNotLoadIsNotKept() throws Exception {
		Program.start();
		File broken = new File(Program.dir, "Broken.hdr");
		// Plain text rather than XML, so the rules load fails.
		Files.writeString(broken.toPath(), "not rules");
		loadRules(broken.getPath());
		// This relies on the last rule being empty beforehand, which the other tests' finally
		// blocks keep true.
		assertEquals("", HeroDesigner.getInstance().getPrefs().getLastRule());
	}

	/** A rules file as the program writes its rules, with Skills limited to 5 points and the response given. */
	private static File rulesFile(String name, String response) throws Exception {
		Program.start();
		// Starting from the program's own rules XML leaves every other attribute as the program
		// writes it; only the two Skills attributes differ.
		Element rules = new Rules().getRulesXML();
		rules.setAttribute("SKILL_MAX_VALUE", "5");
		rules.setAttribute("SKILL_MAX_RESPONSE", response);
		File file = new File(Program.dir, name);
		Files.writeString(file.toPath(), new XMLOutputter().outputString(rules));
		return file;
	}

	private static void loadRules(String path) throws Exception {
		// Loading and the tab switch run on the event thread, so the purchase that follows sees
		// the new rules on the Skills tab.
		Program.onEdt(() -> {
			HeroDesigner.getInstance().loadRules(path);
			Program.tabs().setSelectedIndex(Program.SKILLS);
			return null;
		});
	}

	/** Runs a step and closes the rules popup it shows, if any; returns its text. */
	static String popupWhile(java.util.concurrent.Callable<?> step) throws Exception {
		// The timer writes the text on the event thread and the test thread reads it, so the value
		// is shared through an AtomicReference.
		AtomicReference<String> text = new AtomicReference<String>();
		// Every 20 ms the timer scans all windows; hiding a showing popup lets a step that waits
		// on it go on.
		Timer timer = new Timer(20, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If several popups show during the step, the text of the last one seen wins.
				for (Window w : Window.getWindows())
					if (w instanceof PopupMessage && w.isShowing()) {
						text.set(Dialogs.find((PopupMessage) w, JTextArea.class, t -> true).getText());
						w.setVisible(false);
					}
			}
		});
		timer.start();
		try {
			// The step runs on the calling thread. The text is read only after the step returns,
			// so a popup that shows and is closed during the step is still reported.
			step.call();
			return text.get();
		} finally {
			// Stopped in finally so the timer cannot close a popup belonging to a later test.
			timer.stop();
		}
	}
}
