/*
 * Builds a character with a set name, STR levels and one skill, then writes a small stylesheet to
 * Program.dir. It runs HeroDesigner.exportXSL and parses the resulting file with JDOM to check
 * that the name, STR levels and skill XMLID came through the transformation.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/**
 * XSL export: a stylesheet turns the character's save XML into its output.
 */
class XslExportTest {
	@Test
	void aStylesheetTurnsTheCharacterIntoItsOutput() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Program.onEdt(() -> {
			hero.setCharacterName("Kestrel Xsl");
			// Characteristic index 1 is the one the stylesheet reads as STR, so its LEVELS
			// attribute comes out as "5".
			hero.getCharacteristic(1).setLevels(5);
			return null;
		});
		// Buying ACROBATICS with zero levels gives the save XML exactly one SKILL element for the
		// for-each to copy.
		Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "ACROBATICS"), 0);
		File xsl = new File(Program.dir, "sheet.xsl");
		Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/CHARACTER\"><sheet name=\"{CHARACTER_INFO/@CHARACTER_NAME}\">"
			+ "<str><xsl:value-of select=\"CHARACTERISTICS/STR/@LEVELS\"/></str>"
			+ "<xsl:for-each select=\"SKILLS/SKILL\"><skill><xsl:value-of select=\"@XMLID\"/></skill></xsl:for-each>"
			+ "</sheet></xsl:template></xsl:stylesheet>");
		File out = new File(Program.dir, "sheet.xml");
		// Off the event thread, so that a transformation that never ends fails this test alone.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> HeroDesigner.getInstance().exportXSL(xsl, out));
		// getChildText returns the first matching child, which here is the only one.
		Element sheet = new SAXBuilder().build(out).getRootElement();
		assertEquals("Kestrel Xsl", sheet.getAttributeValue("name"));
		assertEquals("5", sheet.getChildText("str"));
		assertEquals("ACROBATICS", sheet.getChildText("skill"));
	}
}
