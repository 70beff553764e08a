/*
 * Buys Energy Blast twice onto the Equipment list, each time typing price, weight, quantity and
 * carried into the dialog. It then recomputes the tab title and checks that the totals account for
 * quantity and count only carried weight. It also checks that the purchases add no character
 * points beyond characteristics.
 */
package com.misaza.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.misaza.Hero;
import com.misaza.HeroDesigner;
import com.misaza.Program;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Job 11: equipment bought on the Equipment tab, with its price, weight, number and carried flag
 * typed into its dialog, totalled by the tab and kept out of the character's points.
 */
class EquipmentTest {
	@Test
	void priceWeightAndCarriedAreTotalledByTheTab() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		ArrayList<GenericObject> powers = HeroDesigner.getActiveTemplate().getPowers();
		// The same available power serves as the source for both purchases.
		GenericObject blast = Program.available(powers, "ENERGYBLAST");

		GenericObject rifle = Program.buy(Program.EQUIPMENT, blast, 6, d -> {
			d.priceTF.setText("500");
			d.weightTF.setText("20");
			if (!d.carriedCB.isSelected())
				d.carriedCB.doClick();
		});
		// The second purchase is 2 items at $200 and 3 lbs each, not carried, so the totals are
		// $500 + 2×$200 = $900 and 20 + 2×3 = 26 lbs, and only the rifle's 20 lbs counts as
		// carried.
		Program.buy(Program.EQUIPMENT, blast, 4, d -> {
			d.priceTF.setText("200");
			d.weightTF.setText("3");
			((PowerDialog) d).quantityTF.setCurrent(2);
			if (d.carriedCB.isSelected())
				d.carriedCB.doClick();
		});
		// Six levels of the blast cost 30 points, which is shown but not charged to the character.
		assertEquals(30, rifle.getRealCost());
		String title = Program.onEdt(() -> {
			// The title is refreshed by hand before it is read, both on the event thread.
			Program.list(Program.EQUIPMENT).updateTotal();
			return Program.list(Program.EQUIPMENT).getTitle();
		});
		assertEquals("Equipment Totals -- Cost: $900.00, Carried: 20.00 lbs, Weight: 26.00 lbs", title);
		// Equipment is paid for with money, not character points.
		assertEquals(0, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}
}
