/*
 * Builds a new hero from the built-in superheroic template, takes disadvantages from that
 * template's list and checks what they cost, how they print in their second column and what they
 * add to the hero's disadvantage points. Each edit to a bought disadvantage runs inside
 * Program.onEdt, and each check reads the result back afterward. The first test adds an optional
 * adder by hand as well as picking options of required adders. The third test does not use the
 * template's Reputation: it builds one from inline XML, with option names that open with a
 * bracket.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.disads.Disadvantage;

import java.io.StringReader;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Job 10: disadvantages on their tab of a new character, priced from the built-in template and
 * counted against the character's disadvantage points.
 */
class DisadvantagesTest {
	/** Picks an option of a required adder, as the disadvantage's dialog does. */
	static void pick(GenericObject disad, String adder, String option) {
		// The adder is looked up among the assigned adders, not the available ones, so it must
		// already be on the disadvantage. The option is then found by XMLID among that adder's own
		// options.
		Adder a = GenericObject.findObjectByID(disad.getAssignedAdders(), adder);
		a.setSelectedOption(GenericObject.<Adder>findObjectByID(a.getOptions(), option));
	}

	@Test
	void disadvantagesArePricedFromTheirAddersAndCountedAgainstTheDisadPoints() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		ArrayList<GenericObject> disads = HeroDesigner.getActiveTemplate().getDisads();

		Disadvantage psych = Program.buy(Program.DISADS, Program.available(disads, "PSYCHOLOGICALLIMITATION"), 0);
		Disadvantage hunted = Program.buy(Program.DISADS, Program.available(disads, "HUNTED"), 0);
		// Unluck is bought at 2 levels, which the cost check below reads as 2 × 5 = 10.
		Disadvantage unluck = Program.buy(Program.DISADS, Program.available(disads, "UNLUCK"), 2);
		Program.onEdt(() -> {
			psych.setInput("Code vs. Killing");
			pick(psych, "SITUATION", "COMMON");
			pick(psych, "INTENSITY", "TOTAL");
			hunted.setInput("VIPER");
			pick(hunted, "CHANCE", "ELEVEN");
			pick(hunted, "CAPABILITIES", "MORE");
			// Watching is optional, so it comes from the available adders. It is marked selected
			// and appended to the assigned list by hand, unlike the required adders that pick only
			// chooses options for.
			Adder watching = GenericObject.findObjectByID(hunted.getAvailableAdders(), "WATCHING");
			watching.setSelected(true);
			hunted.getAssignedAdders().add(watching);
			// The edits above change the disadvantages directly, so the hero is flagged as changed
			// by hand.
			hero.setDirty(true);
			return null;
		});
		// Common (10) + Total (10); 11- (10) + more powerful (5) - Watching (5); Unluck 5 a level.
		assertEquals(20, psych.getRealCost());
		assertEquals(10, hunted.getRealCost());
		assertEquals(10, unluck.getRealCost());
		String text = psych.getColumn2Output();
		assertTrue(text.startsWith("Psychological Limitation:  Code vs. Killing") && text.contains("Common") && text.contains("Total"), text);
		text = hunted.getColumn2Output();
		assertTrue(text.contains("VIPER") && text.contains("11-") && text.contains("Mo Pow") && text.contains("Watching"), text);

		// 20 + 10 + 10 from the three disadvantages priced above.
		assertEquals(40, Program.onEdt(() -> hero.getDisadsUsed()));
		// Disadvantages give points; they are not spent.
		assertEquals(0, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}

	@Test
	void enragedStillShowsBerserkOnceItsInputIsCleared() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		// Berserk is ticked in the purchase callback, so it is on the disadvantage before any
		// input is set.
		Disadvantage enraged = Program.buy(Program.DISADS, Program.available(HeroDesigner.getActiveTemplate().getDisads(), "ENRAGED"), 0,
			d -> Program.tick(d, "BERSERK"));
		// With an input, Berserk is written just before it; once the input is gone it joins the adders.
		String text = Program.onEdt(() -> {
			enraged.setInput("in combat");
			// The first output is built with an input and then thrown away. Only the output after
			// the input is cleared is checked, so any state left by the first render has to give
			// way to the empty-input layout.
			enraged.getColumn2Output();
			enraged.setInput("");
			return enraged.getColumn2Output();
		});
		assertTrue(text.endsWith(", Berserk"), text);
	}

	@Test
	void aReputationKeepsTheAliasesOfItsBracketedOptions() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		Disadvantage reputation = Disadvantage.getInstance(Hero.createSAXBuilder().build(new StringReader("<DISAD XMLID=\"REPUTATION\" DISPLAY=\"Reputation\" BASECOST=\"0\">"
			+ "<ADDER XMLID=\"HOWWIDE\" DISPLAY=\"Known\" BASECOST=\"0\" REQUIRED=\"Yes\"><OPTION XMLID=\"WIDE\" DISPLAY=\"(Widely\" BASECOST=\"5\"/></ADDER>"
			+ "<ADDER XMLID=\"HOWOFTEN\" DISPLAY=\"Recognized\" BASECOST=\"0\" REQUIRED=\"Yes\"><OPTION XMLID=\"OFTEN\" DISPLAY=\"(Often\" BASECOST=\"5\"/></ADDER>"
			+ "</DISAD>")).getRootElement());
		pick(reputation, "HOWWIDE", "WIDE");
		pick(reputation, "HOWOFTEN", "OFTEN");
		String text = Program.onEdt(() -> reputation.getColumn2Output());
		assertTrue(text.contains("(Widely;") && text.contains("Often)"), text);
		// A second render must give the same text, so building the output once may not change the
		// aliases it reads.
		assertEquals(text, Program.onEdt(() -> reputation.getColumn2Output()));
		Adder often = GenericObject.findObjectByID(reputation.getAssignedAdders(), "HOWOFTEN");
		// The chosen option keeps its leading bracket as its alias after the text is built.
		assertEquals("(Often", often.getSelectedOption().getAlias());
	}
}
