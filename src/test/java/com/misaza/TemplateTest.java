/*
 * Checks that New builds a character on the chosen template and makes it the active hero and
 * template, keeping earlier characters in the designer's list. It covers built-in templates, a 6E
 * one that overrides its 5E parent, and a template file that extends a built-in one and removes
 * entries with REMOVE. Each test builds its own files in Program.dir and reads results back
 * through HeroDesigner's active template and hero. Opening a template file either starts a blank
 * character on it or loads the character the file carries.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * New characters on the built-in templates and on a template file that extends one (inheritance
 * and REMOVE), made through the program's New; a template file opened as New opens it, or with
 * the character it carries.
 */
class TemplateTest {
	@Test
	void newCharacterOnEachBuiltInTemplate() throws Exception {
		// Built-in templates are named by id, while file templates are named by absolute path (see
		// the template id check further down); the 5E DEX here costs 3 points a level.
		Hero fifth = Program.newHero("builtIn.Superheroic.hdt");
		assertEquals("builtIn.Superheroic.hdt", HeroDesigner.getActiveTemplate().getId());
		assertFalse(HeroDesigner.getActiveTemplate().is6E());
		assertNotNull(GenericObject.findObjectByID(fifth.getCharacteristics(), "COM"));
		assertEquals(3.0, ((GenericObject) GenericObject.findObjectByID(fifth.getCharacteristics(), "DEX")).getLevelCost());

		Hero sixth = Program.newHero("builtIn.Superheroic6E.hdt");
		// The second New replaces the active hero, but the check below shows the first stays in
		// the designer's list.
		assertSame(sixth, HeroDesigner.getActiveHero());
		assertTrue(HeroDesigner.getInstance().getHeroes().contains(fifth));
		assertTrue(HeroDesigner.getActiveTemplate().is6E());
		// the 6E template removes COM, adds OCV and overrides DEX over the 5E one it extends
		assertNull(GenericObject.findObjectByID(sixth.getCharacteristics(), "COM"));
		assertNotNull(GenericObject.findObjectByID(sixth.getCharacteristics(), "OCV"));
		// The inherited DEX is replaced rather than merged, so its level cost falls from 3 to 2.
		assertEquals(2.0, ((GenericObject) GenericObject.findObjectByID(sixth.getCharacteristics(), "DEX")).getLevelCost());
		// its skills come from the 5E parent, and the Skills tab now holds this character's list
		GenericObject stealth = Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "STEALTH"), 2);
		// Buying with 2 levels adds the new skill to this hero, and the template's Stealth entry
		// sets its price at 7.
		assertTrue(sixth.getSkills().contains(stealth));
		assertEquals(7.0, stealth.getRealCost());
	}

	@Test
	void newCharacterOnATemplateFileThatExtendsAndRemoves() throws Exception {
		Program.start();
		File hdt = new File(Program.dir, "Street.hdt");
		// The template is left open on purpose, so the same prefix can be closed right away or
		// first given a CHARACTER section for the carrier file below.
		String street = "<TEMPLATE name=\"Street\" extends=\"builtIn.Superheroic.hdt\"><MAINAPP/><MARTIAL_ARTS/>"
			+ "<SKILLS><REMOVE>ACROBATICS</REMOVE><SKILL XMLID=\"JUGGLING\" DISPLAY=\"Juggling\" BASECOST=\"3\" LVLCOST=\"2\" LVLVAL=\"1\">"
			+ "<CHARACTERISTIC_CHOICE><ITEM CHARACTERISTIC=\"DEX\" BASECOST=\"3\" LVLCOST=\"2\" LVLVAL=\"1\"/></CHARACTERISTIC_CHOICE></SKILL></SKILLS>";
		Files.writeString(hdt.toPath(), street + "</TEMPLATE>");
		Hero hero = Program.newHero(hdt.getAbsolutePath());
		Template template = HeroDesigner.getActiveTemplate();
		assertEquals(hdt.getAbsolutePath(), template.getId());
		assertEquals("Street", template.getName());
		// REMOVE drops ACROBATICS from the parent's skills, while ACTING is still inherited.
		assertNull(GenericObject.findObjectByID(template.getSkills(), "ACROBATICS"));
		assertNotNull(GenericObject.findObjectByID(template.getSkills(), "ACTING"));
		// COM still appears because the parent is the 5E template, and only the 6E one removes it.
		assertNotNull(GenericObject.findObjectByID(hero.getCharacteristics(), "COM"));
		GenericObject juggling = Program.buy(Program.SKILLS, Program.available(template.getSkills(), "JUGGLING"), 1);
		assertTrue(hero.getSkills().contains(juggling));
		// Juggling costs BASECOST 3 plus LVLCOST 2 for its one level, which gives 5.
		assertEquals(5.0, juggling.getRealCost());
		// A character made by New starts with an empty name.
		assertEquals("", hero.getCharacterName());

		// Open on the template file: a new character on it, as New gives, with the points of its rules
		Hero opened = Program.onEdt(() -> {
			// Opening runs on the event thread, and onEdt hands back the lambda's result.
			HeroDesigner.getInstance().openHero(hdt, false);
			return HeroDesigner.getActiveHero();
		});
		assertEquals(hdt.getAbsolutePath(), HeroDesigner.getActiveTemplate().getId());
		// The 200 base points come from the rules inherited from the Superheroic parent.
		assertEquals(200, opened.getBasePoints());

		// Open on a template file that carries a character: that character, on it
		File carrier = new File(Program.dir, "Busker.hdt");
		Files.writeString(carrier.toPath(), street + "<CHARACTER><CHARACTER_INFO CHARACTER_NAME=\"Busker\"/><SKILLS>"
			+ "<SKILL XMLID=\"JUGGLING\" LEVELS=\"1\" CHARACTERISTIC=\"DEX\"/></SKILLS></CHARACTER></TEMPLATE>");
		Hero busker = Program.onEdt(() -> {
			HeroDesigner.getInstance().openHero(carrier, false);
			return HeroDesigner.getActiveHero();
		});
		assertEquals("Busker", busker.getCharacterName());
		// The carried LEVELS="1" is applied again through the template's Juggling entry, so the
		// cost is again 3 + 2 = 5.
		assertEquals(5.0, Program.available(busker.getSkills(), "JUGGLING").getRealCost());
	}

	@Test
	void aCharacterCarryingATemplateWithoutAMartialArtsSection() throws Exception {
		Program.start();
		File hdc = new File(Program.dir, "Plain.hdc");
		// A character file whose embedded template has no MARTIAL_ARTS element, only a PERKS
		// section with a REMOVE.
		Files.writeString(hdc.toPath(), "<CHARACTER><TEMPLATE name=\"Plain\" extends=\"builtIn.Superheroic.hdt\"><PERKS><REMOVE>ANONYMITY</REMOVE></PERKS></TEMPLATE></CHARACTER>");
		Program.onEdt(() -> {
			HeroDesigner.getInstance().openHero(hdc, false);
			return null;
		});
		assertNull(GenericObject.findObjectByID(HeroDesigner.getActiveTemplate().getPerks(), "ANONYMITY"), "its sections after martial arts are read");
	}
}
