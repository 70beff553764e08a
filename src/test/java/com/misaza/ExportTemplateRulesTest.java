/*
 * Checks the export template language by writing tiny templates to a file, exporting the active
 * character through them and comparing the whole output exactly. Each test first builds a new
 * Superheroic character with heroWithSkills, then calls export once or more. Every export call
 * overwrites the same rules.hde and rules.html in Program.dir, so each call reads only the output
 * of its own template.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The export template rules the exports rest on, through small templates exported as File >
 * Export does.
 */
class ExportTemplateRulesTest {
	/**
	 * Names the character on the event thread, then buys each skill with 0 levels, looking each
	 * one up by XMLID in the active template's skill list.
	 */
	private static Hero heroWithSkills(String name, String... skills) throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Program.onEdt(() -> {
			hero.setCharacterName(name);
			return null;
		});
		for (String skill : skills)
			Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), skill), 0);
		return hero;
	}

	/** The active character written through a template of this text. */
	private static String export(String template) throws Exception {
		File hde = new File(Program.dir, "rules.hde");
		File out = new File(Program.dir, "rules.html");
		// The FILE_EXTENSION block put ahead of each template never shows up in the compared
		// output, so the assertions see only the test's own template text.
		Files.writeString(hde.toPath(), "<!--FILE_EXTENSION-->html<!--/FILE_EXTENSION-->" + template);
		// Off the event thread, so that a tag that is found but never replaced fails this test alone.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> HeroDesigner.getInstance().exportHero(hde, out));
		// The file is read only after exportHero returns; if the timeout fires first, the
		// assertion fails before this line is reached.
		return Files.readString(out.toPath());
	}

	@Test
	void conditionalBlocksFollowWhetherTheListHasEntries() throws Exception {
		// Every IFSKILLS block is kept or dropped, and IF_NO_SKILLS the other way.
		String template = "<!--IFSKILLS-->[has]<!--/IFSKILLS--><!--IF_NO_SKILLS-->[none]<!--/IF_NO_SKILLS--><!--IFSKILLS-->[again]<!--/IFSKILLS-->";
		heroWithSkills("Rules If");
		// With no skills bought, only the IF_NO_SKILLS block is kept.
		assertEquals("[none]", export(template));
		Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "ACROBATICS"), 0);
		// After one purchase, both IFSKILLS blocks are kept in template order and the IF_NO_SKILLS
		// block is dropped.
		assertEquals("[has][again]", export(template));
	}

	@Test
	void aRepeatingBlockPutsItsSeparatorBetweenEntriesAndStartsWhereToldTo() throws Exception {
		// The separator goes between entries only; START counts from 1.
		heroWithSkills("Rules Repeat", "ACROBATICS", "BREAKFALL", "CLIMBING");
		// Three skills at 3 points each. The first block joins all three with ", ". The second
		// starts at entry 2, so it skips Acrobatics and joins the other two with ";". The "|"
		// between the blocks is plain text and is kept.
		assertEquals("Acrobatics 3, Breakfall 3, Climbing 3|Breakfall;Climbing",
			export("<!--SKILLS--><!--SEPARATOR-->, <!--/SEPARATOR--><!--SKILL_DISPLAY--> <!--SKILL_COST--><!--/SKILLS-->|"
				+ "<!--SKILLS--><!--START-->2<!--/START--><!--SEPARATOR-->;<!--/SEPARATOR--><!--SKILL_DISPLAY--><!--/SKILLS-->"));
	}

	@Test
	void tagsAreReadInAnyLetterCase() throws Exception {
		// End tags too: each tag is looked up in the upper-cased text.
		heroWithSkills("Rules Case", "ACROBATICS");
		// The lower-case and mixed-case tags act as upper-case ones would: IFSKILLS is kept,
		// IF_NO_SKILLS is dropped, and the list prints Acrobatics.
		assertEquals("Skills: Acrobatics.", export("<!--ifskills-->Skills: <!--/ifskills--><!--if_no_skills-->none<!--/if_no_skills-->"
			+ "<!--Skills--><!--skill_display--><!--/Skills-->."));
	}

	@Test
	void mathAndReplaceWorkOnTheFilledOutput() throws Exception {
		// MATH sees the skill points filled in before it; "5+" is malformed and gives -1. REPLACE
		// then works on the whole output, and one without a REPSTRING deletes.
		heroWithSkills("Rules Kestrel", "ACROBATICS", "BREAKFALL");
		// Two skills at 3 points make SKILL_POINTS 6, so (6+1)*2 gives 14. The first REPLACE
		// shortens the name to "K.". The second has no REPSTRING and removes "<p>", which leaves
		// the closing "</p>". The REPLACE blocks themselves are gone from the output.
		assertEquals("K. 14 -1</p>",
			export("<p><!--CHARACTER_NAME--> <!--MATH-->(<!--SKILL_POINTS-->+1)*2<!--/MATH--> <!--MATH-->5+<!--/MATH--></p>"
				+ "<!--REPLACE--><!--DEFSTRING-->Rules Kestrel<!--/DEFSTRING--><!--REPSTRING-->K.<!--/REPSTRING--><!--/REPLACE-->"
				+ "<!--REPLACE--><!--DEFSTRING--><p><!--/DEFSTRING--><!--/REPLACE-->"));
	}

	@Test
	void mathTakesDivisionAndMultiplicationFromTheLeftAndReadsALoneNumber() throws Exception {
		heroWithSkills("Rules Math");
		// Read from the left, 6/3*2 is (6/3)*2 = 4, not 6/(3*2) = 1. A MATH holding only 7 prints
		// 7.
		assertEquals("4 7", export("<!--MATH-->6/3*2<!--/MATH--> <!--MATH-->7<!--/MATH-->"));
	}

	@Test
	void aReplacementMayHoldItsOwnSearchText() throws Exception {
		heroWithSkills("Rules Unit");
		// The replacement " kg" contains "kg" itself. The output "5 kg" shows the text is replaced
		// once and is not searched again inside what was inserted.
		assertEquals("5 kg", export("5kg<!--REPLACE--><!--DEFSTRING-->kg<!--/DEFSTRING--><!--REPSTRING--> kg<!--/REPSTRING--><!--/REPLACE-->"));
	}

	@Test
	void tagsAfterASharpSAreCutWhereTheyStand() throws Exception {
		// The sharp s grows to "SS" when upper-cased.
		heroWithSkills("Gro\u00df");
		// The upper-cased text that tags are looked up in is one character longer than the output
		// after the name. The expected text shows the MATH block after the name is still cut at
		// its own place and gives 2.
		assertEquals("Gro\u00df 2", export("<!--CHARACTER_NAME--> <!--MATH-->1+1<!--/MATH-->"));
	}
}
