/*
 * Buys skills on a new hero through Program.buy, sets on the objects, on the event thread, the
 * choices their dialogs would set, and checks each cost, its shown text and the hero's total less
 * characteristics. enhancer and buyLanguage are shared with SkillEnhancerTest.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;
import com.misaza.objects.skills.CustomSkill;
import com.misaza.objects.skills.KnowledgeSkill;
import com.misaza.objects.skills.Language;
import com.misaza.objects.skills.SkillLevels;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/**
 * Job 5: skills bought on the Skills tab of a new character, priced from the built-in template; the
 * Skill Enhancers menu of the tab is worked through enhancer (SkillEnhancerTest).
 */
class SkillsTest {
	@Test
	void knowledgeSkillLanguagesCustomSkillAndSkillLevels() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		ArrayList<GenericObject> skills = HeroDesigner.getActiveTemplate().getSkills();

		// A general KS: 2 points for 11-, +1 per point.
		KnowledgeSkill ks = Program.buy(Program.SKILLS, Program.available(skills, "KNOWLEDGE_SKILL"), 2);
		Program.onEdt(() -> {
			ks.setInput("Supervillains");
			return null;
		});
		// 2 levels on the 11- base: 2 + 2 points, and 11 + 2 gives 13-.
		assertEquals(4, ks.getRealCost());
		assertEquals("KS: Supervillains 13-", ks.getColumn2Output());

		// Languages: fluent costs 2; Spanish after French (two-point similarity) costs 1 less.
		Language french = buyLanguage("French");
		Language spanish = buyLanguage("Spanish");
		assertEquals(2, french.getRealCost());
		assertEquals(1, spanish.getRealCost());
		assertTrue(spanish.getColumn2Output().startsWith("Language:  Spanish (fluent conversation"), spanish.getColumn2Output());

		// A custom skill: 1 point a level, with the roll the player sets.
		CustomSkill custom = Program.buy(Program.SKILLS, Program.available(skills, "CUSTOMSKILL"), 5);
		Program.onEdt(() -> {
			custom.setRoll(12);
			return null;
		});
		assertEquals(5, custom.getRealCost());
		assertTrue(custom.getColumn2Output().endsWith(" 12-"), custom.getColumn2Output());

		// Skill levels with three related skills: 3 points a level.
		SkillLevels levels = Program.buy(Program.SKILLS, Program.available(skills, "SKILL_LEVELS"), 0);
		// Bought with 0 so the template's levels stay; the RELATED option and 2 levels are then
		// set together and the hero marked dirty, and 2 levels at 3 points give 6.
		Program.onEdt(() -> {
			levels.setSelectedOption(GenericObject.<com.misaza.objects.Adder>findObjectByID(levels.getOptions(), "RELATED"));
			levels.setLevels(2);
			hero.setDirty(true);
			return null;
		});
		assertEquals(6, levels.getRealCost());
		assertEquals("+2 with three related Skills", levels.getColumn2Output());

		// KS 4, French 2, Spanish 1, custom skill 5, skill levels 6.
		assertEquals(4 + 2 + 1 + 5 + 6, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}

	@Test
	void aTransportFamiliarityThatLosesItsRefundLeavesItToTheNextOne() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		ArrayList<GenericObject> skills = HeroDesigner.getActiveTemplate().getSkills();
		// With Combat Piloting (3), only one TF with Small Planes (1) gets 1 point back.
		Program.buy(Program.SKILLS, Program.available(skills, "COMBAT_PILOTING"), 0);
		Program.buy(Program.SKILLS, Program.available(skills, "TRANSPORT_FAMILIARITY"), 0, d -> Program.tick(d, "AIRCRAFT"));
		Program.buy(Program.SKILLS, Program.available(skills, "TRANSPORT_FAMILIARITY"), 0, d -> Program.tick(d, "AIRCRAFT"));
		// Combat Piloting 3, the first TF with the refund 0, the second 1.
		assertEquals(3 + 0 + 1, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));

		// The first one swaps Small Planes for Riding Animals (2); the second one now gets the point back.
		Dialogs.edit(Program.list(Program.SKILLS), 1, d -> {
			Program.tick(d, "AIRCRAFT");
			Program.tick(d, "RIDINGANIMALS");
		});
		// Combat Piloting 3, the first TF now Riding Animals at 2, the second refunded to 0.
		assertEquals(3 + 2 + 0, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}

	/** Ticks (or unticks) an enhancer in the Skill Enhancers menu of the Skills tab. */
	static void enhancer(String name) throws Exception {
		Program.onEdt(() -> {
			// The menu is found by its text on the Skills list's own menu bar and the item by its
			// exact name; clicking a ticked item unticks it, which the Scholar steps in
			// SkillEnhancerTest rely on.
			JMenuBar bar = Program.list(Program.SKILLS).getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++)
				if ("Skill Enhancers".equals(bar.getMenu(i).getText())) {
					JMenu menu = bar.getMenu(i);
					for (int j = 0; j < menu.getItemCount(); j++)
						if (name.equals(menu.getItem(j).getText())) {
							menu.getItem(j).doClick();
							// The hero is marked dirty, as after any edit, before costs are read.
							HeroDesigner.getActiveHero().setDirty(true);
							return null;
						}
				}
			// onEdt's catch takes only Exception, so this AssertionError leaves invokeAndWait
			// wrapped in an InvocationTargetException and fails the test.
			throw new AssertionError("no enhancer " + name + " in the menu");
		});
	}

	/** A fluent language, as its dialog sets it: the language typed in and the level picked. */
	static Language buyLanguage(String name) throws Exception {
		// Bought with 0 levels; the name and FLUENT option are set after buy has closed the
		// dialog, then the hero is marked dirty.
		Language lang = Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "LANGUAGES"), 0);
		Program.onEdt(() -> {
			lang.setInput(name);
			lang.setSelectedOption(GenericObject.<com.misaza.objects.Adder>findObjectByID(lang.getOptions(), "FLUENT"));
			HeroDesigner.getActiveHero().setDirty(true);
			return null;
		});
		return lang;
	}
}
