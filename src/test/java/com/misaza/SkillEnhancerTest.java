/*
 * Buys four Knowledge Skills on a new hero, varies three of them, then toggles the Scholar and
 * Traveler enhancers through the Skills tab menu and checks each skill's cost and the hero's total
 * less characteristics.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.skills.KnowledgeSkill;
import com.misaza.objects.skills.Language;

import org.junit.jupiter.api.Test;

/**
 * The skill enhancer discount: 1 point off each skill of the enhancer's kind, never below 1; a
 * skill of another kind and levels bought alone keep their cost; the discount goes with the enhancer.
 */
class SkillEnhancerTest {
	/**
	 * With 0, buy keeps the template's levels; ks(2) sets two levels.
	 */
	static KnowledgeSkill ks(int levels) throws Exception {
		return Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "KNOWLEDGE_SKILL"), levels);
	}

	@Test
	void enhancersTakeOnePointOffTheirKindOfSkill() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		KnowledgeSkill plain = ks(0);
		KnowledgeSkill familiar = ks(0);
		KnowledgeSkill area = ks(0);
		KnowledgeSkill levelsOnly = ks(2);
		Program.onEdt(() -> {
			familiar.setFamiliarity(true);
			area.setSelectedTypeByDisplay("Places");
			levelsOnly.setLevelsOnly(true);
			hero.setDirty(true);
			return null;
		});
		// Plain 2, familiarity 1, Places 2 and the levels-only skill 2.
		assertEquals(2 + 1 + 2 + 2, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));

		SkillsTest.enhancer("Scholar");
		assertEquals(1, plain.getRealCost());
		assertEquals(1, familiar.getRealCost());
		assertEquals(2, area.getRealCost());
		assertEquals(2, levelsOnly.getRealCost());
		// Scholar itself adds 3; the plain skill falls to 1, the familiar one stays at its 1, and
		// the Places and levels-only skills stay at 2.
		assertEquals(3 + 1 + 1 + 2 + 2, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));

		SkillsTest.enhancer("Traveler");
		// Traveler's kind is the Places skill, taking it from 2 to 1.
		assertEquals(1, area.getRealCost());

		// Unticked, Scholar leaves the skills and its discount with it.
		SkillsTest.enhancer("Scholar");
		assertNull(GenericObject.findObjectByID(hero.getSkills(), "SCHOLAR"));
		assertEquals(2, plain.getRealCost());
		// Traveler's 3, the plain skill back to 2, familiarity 1, Places still 1 under Traveler,
		// levels-only 2.
		assertEquals(3 + 2 + 1 + 1 + 2, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}

	@Test
	void linguistTakesOnePointOffALanguageBoughtAfterIt() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		SkillsTest.enhancer("Linguist");
		Language french = SkillsTest.buyLanguage("French");
		assertEquals(1, french.getRealCost());
		// Bought after the enhancer, the language is held among the enhancer's own objects.
		assertTrue(Program.<Enhancer>available(hero.getSkills(), "LINGUIST").getObjects().contains(french));
	}
}
