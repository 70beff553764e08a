/*
 * Drives a full save-and-reopen cycle and the Exit prompt through the running program. The first
 * test builds a character with a skill, a power, biography typed into the Character Info tab, a
 * portrait and rules loaded from a file with Skills capped at 60. It saves, closes and reopens
 * that character, then compares the fresh object with the old one field by field and by total
 * spent. The second test answers Exit's questions with a timer that clicks Yes or No in whichever
 * JOptionPane shows. infoFields and collect walk the Character Info tab's components in order;
 * ErrorPathTest uses infoFields as well.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

/**
 * A character saved, closed and opened again (.hdc) comes back with its abilities, costs,
 * biography, portrait and campaign rules; Exit saves a changed character it asks about.
 */
class CharacterFileTest {
	@Test
	void savedClosedAndReopenedCharacterComesBackWhole() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Template template = HeroDesigner.getActiveTemplate();
		GenericObject stealth = Program.buy(Program.SKILLS, Program.available(template.getSkills(), "STEALTH"), 2);
		GenericObject blast = Program.buy(Program.POWERS, Program.available(template.getPowers(), "ENERGYBLAST"), 6);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3-by-2 RGB image encoded as PNG; its bytes must come back unchanged after reopening.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// the biography as typed into the Character Info tab: name, background; a portrait
		Program.onEdt(() -> {
			// Field 0 is the name and field 11 the background, counted in the order collect finds
			// them. A layout change on the tab moves these indexes.
			infoFields().get(0).setText("Nightjar");
			infoFields().get(11).setText("Raised by owls.");
			// The File argument only names the image; the test checks the bytes, never the name.
			hero.setImageData(png.toByteArray(), new File(Program.dir, "nightjar-face.png"));
			return null;
		});
		Element rulesXML = new Rules().getRulesXML();
		// The cap of 60 is checked after reopening. Because the finally block clears the
		// remembered rules before the reopen, that value can only come from the character file
		// itself.
		rulesXML.setAttribute("SKILL_MAX_VALUE", "60");
		File hdr = new File(Program.dir, "Street.hdr");
		Files.writeString(hdr.toPath(), new XMLOutputter().outputString(rulesXML));
		double spent;
		try {
			Program.onEdt(() -> {
				HeroDesigner.getInstance().loadRules(hdr.getPath());
				return null;
			});
			// The total is read on the event thread and kept for the final comparison with the
			// reopened character.
			spent = Program.onEdt(() -> hero.getSpentTotal());
			// saveHero returns true on success; false here skips any file chooser, as the named
			// file is expected in Program.dir.
			assertTrue(Program.onEdt(() -> HeroDesigner.getInstance().saveHero(hero, false)));
		} finally {
			HeroDesigner.getInstance().getPrefs().setLastRule("");
		}
		// The save file is named after the character name Nightjar, inside Program.dir.
		File saved = new File(Program.dir, "Nightjar.hdc");
		assertEquals(saved, hero.getSaveFile());
		assertFalse(hero.isDirty());

		Hero back = Program.onEdt(() -> {
			// The character is closed before it is reopened, so the reopened one must be a new
			// object, as the next asserts check.
			HeroDesigner.getInstance().closeHero(hero);
			HeroDesigner.getInstance().openHero(saved, false);
			return HeroDesigner.getActiveHero();
		});
		assertNotSame(hero, back);
		assertFalse(HeroDesigner.getInstance().getHeroes().contains(hero));
		assertEquals("Nightjar", back.getCharacterName());
		assertEquals("Raised by owls.", back.getBackground());
		// The tab itself, not just the object, shows the reopened character's background.
		assertEquals("Raised by owls.", Program.onEdt(() -> infoFields().get(11).getText()));
		assertArrayEquals(png.toByteArray(), back.getImageData());
		assertFalse(back.getRules().isDefault());
		assertEquals(60, back.getRules().getSkillMaxValue());
		GenericObject stealth2 = Program.available(back.getSkills(), "STEALTH");
		GenericObject blast2 = Program.available(back.getPowers(), "ENERGYBLAST");
		assertEquals(stealth.getRealCost(), stealth2.getRealCost());
		assertEquals(blast.getLevels(), blast2.getLevels());
		assertEquals(blast.getRealCost(), blast2.getRealCost());
		// Equal totals mean every cost was rebuilt the same way from the file.
		assertEquals(spent, Program.onEdt(() -> back.getSpentTotal()));
	}

	@Test
	void exitSavesAChangedCharacterOnItsOwnTemplate() throws Exception {
		Hero sixth = Program.newHero("builtIn.Superheroic6E.hdt");
		Program.onEdt(() -> {
			sixth.setCharacterName("Sixer");
			// The character is saved once under a name, then marked dirty again, so Exit has a
			// change to ask about and a file to save it to.
			HeroDesigner.getInstance().saveHero(sixth, false);
			sixth.setDirty(true);
			return null;
		});
		// A second unsaved character on the other template; Exit asks about it too, and the timer
		// answers No.
		Program.newHero("builtIn.Superheroic.hdt");
		// Exit asks about each changed character: Yes for this one, No for the others
		Timer answer = new Timer(20, e -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? Dialogs.find((Container) w, JOptionPane.class, p -> true) : null;
				if (pane != null)
					Dialogs.click(pane, ("" + pane.getMessage()).contains("Sixer") ? "Yes" : "No");
			}
		});
		answer.start();
		// The flag is turned off so that Exit shows its questions. The finally block sets it back
		// to true, the value the other tests run with.
		HeroDesigner.headless = false;
		try {
			// exit returns true here, meaning the exit went ahead after the answers.
			assertTrue(Program.onEdt(() -> HeroDesigner.getInstance().exit()));
		} finally {
			HeroDesigner.headless = true;
			answer.stop();
		}
		// No longer dirty, so the Yes answer saved it.
		assertFalse(sixth.isDirty());
		Program.onEdt(() -> {
			HeroDesigner.getInstance().openHero(sixth.getSaveFile(), false);
			return null;
		});
		// Reopening the saved file brings back its own 6E template, not the template that was
		// active.
		assertTrue(HeroDesigner.getActiveTemplate().is6E());
	}

	/** The Character Info tab's text fields, in their order on the tab. */
	static List<JTextComponent> infoFields() {
		List<JTextComponent> fields = new ArrayList<JTextComponent>();
		// Tab 1 is the Character Info tab.
		collect((Container) Program.tabs().getComponentAt(1), fields);
		return fields;
	}

	private static void collect(Container in, List<JTextComponent> fields) {
		for (java.awt.Component c : in.getComponents()) {
			// A text component is collected and not searched inside; every other container is
			// searched depth first, so the list follows the tab's component order.
			if (c instanceof JTextComponent)
				fields.add((JTextComponent) c);
			else if (c instanceof Container)
				collect((Container) c, fields);
		}
	}
}
