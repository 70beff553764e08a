/*
 * Buys three skills on a new hero through Program.buy, the last two with boxes of their dialogs
 * clicked as buy steps, and checks rolls, costs and the hero's total less characteristics.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.misaza.objects.skills.Skill;
import com.misaza.ui.dialog.GenericDialog;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/**
 * Skill rolls: 9 + characteristic/5 (rounded) + levels, following the characteristic when it is
 * bought up on its tab; familiarity, ticked in the skill's dialog, is 8- for 1 point, and free as
 * an everyman skill.
 */
class SkillRollsTest {
	/**
	 * The box is found by its exact text, so a renamed label breaks every test that uses it.
	 */
	static void check(GenericDialog d, String box) {
		Dialogs.find(d, JCheckBox.class, b -> box.equals(b.getText())).doClick();
	}

	@Test
	void rollsFollowTheCharacteristicAndLevelsAndFamiliarityIsEightMinus() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Skill acrobatics = Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "ACROBATICS"), 2);
		// 3 points, +1 per 2 points; DEX 10.
		assertEquals(7, acrobatics.getRealCost());
		// 9 + 10/5 is 11, and the 2 levels make it 13-.
		assertEquals("13-", acrobatics.getRoll());
		assertEquals("Flips, tumbles and keeps balance in difficult moves.", acrobatics.getDefinition());

		// DEX bought up to 13: 13/5 rounds to 3.
		CharacteristicsTest.setValue("Dexterity", 13);
		assertEquals("14-", Program.onEdt(() -> acrobatics.getRoll()));
		// Buying DEX up moves only the roll; the cost stays 7.
		assertEquals(7, acrobatics.getRealCost());

		Skill familiar = Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "CLIMBING"), 0,
			d -> check(d, "Familiarity Only"));
		// The steps run in order, each on its own turn of the event thread, so Familiarity Only is
		// ticked before Everyman Skill.
		Skill everyman = Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "STEALTH"), 0,
			d -> check(d, "Familiarity Only"),
			d -> check(d, "Everyman Skill"));
		assertEquals("8-", familiar.getRoll());
		assertEquals(1, familiar.getRealCost());
		assertEquals("8-", everyman.getRoll());
		assertEquals(0, everyman.getRealCost());
		// Acrobatics 7 plus Climbing 1; the everyman Stealth adds nothing.
		assertEquals(7 + 1, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}
}
