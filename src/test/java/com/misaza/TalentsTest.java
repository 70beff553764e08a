/*
 * Buys three talents on a new hero through Program.buy at given levels and checks cost, roll or
 * shown text, and the hero's total less characteristics.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;
import com.misaza.objects.talents.CombatLuck;
import com.misaza.objects.talents.DangerSense;
import com.misaza.objects.talents.LightningReflexesSingle;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Job 7: talents on the Talents tab of a new character, priced from the built-in template.
 */
class TalentsTest {
	@Test
	void dangerSenseCombatLuckAndLightningReflexes() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		ArrayList<GenericObject> talents = HeroDesigner.getActiveTemplate().getTalents();

		// Danger Sense: 10 points, +1 a point to a roll of 9 + INT/5 (11- at INT 10).
		DangerSense sense = Program.buy(Program.TALENTS, Program.available(talents, "DANGER_SENSE"), 2);
		// 10 points plus 2 levels at 1 point each; 11- plus 2 gives 13-.
		assertEquals(12, sense.getRealCost());
		assertEquals("13-", sense.getRoll());
		assertTrue(sense.getColumn2Output().endsWith(" 13-"), sense.getColumn2Output());

		// Combat Luck: 6 points a level for 3 PD/3 ED of resistant defense.
		CombatLuck luck = Program.buy(Program.TALENTS, Program.available(talents, "COMBAT_LUCK"), 2);
		// 2 levels at 6 points; 3 PD/3 ED a level gives 6 PD/6 ED.
		assertEquals(12, luck.getRealCost());
		assertEquals("Combat Luck (6 PD/6 ED)", luck.getColumn2Output());

		// Lightning Reflexes with a single action: +2 DEX to act first a point.
		LightningReflexesSingle reflexes = Program.buy(Program.TALENTS, Program.available(talents, "LIGHTNING_REFLEXES_SINGLE"), 4);
		Program.onEdt(() -> {
			// The action text is set after buy, on the event thread; the shown text must end with
			// it.
			reflexes.setInput("Draw gun");
			return null;
		});
		// 4 levels are +4 DEX, at one point per +2: 2 points.
		assertEquals(2, reflexes.getRealCost());
		String text = reflexes.getColumn2Output();
		assertTrue(text.contains("+4 DEX to act first") && text.endsWith("Draw gun"), text);

		assertEquals(12 + 12 + 2, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}
}
