/*
 * Buys martial arts on a new STR 10 character and checks each entry's cost and column text. The
 * extra damage class entries change the text of maneuvers bought before them, so the assertions
 * after each purchase check the earlier objects again. The final sum takes the characteristics out
 * of the spent total, leaving only what this test bought. maneuver is shared with ExportTest.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.martialarts.ExtraDamageClasses;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.martialarts.RangedDamageClasses;
import com.misaza.objects.martialarts.WeaponElement;
import com.misaza.ui.dialog.GenericDialog;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Job 8: martial arts on their tab of a new character (STR 10): maneuvers, extra HTH and ranged
 * damage classes, a weapon element and a custom maneuver.
 */
public class MartialArtsTest {
	/** A maneuver of the template by its name, in its category's list or at the top. */
	public static GenericObject maneuver(String display) {
		// Top-level entries may be List groups. A group's children are searched before the group
		// itself, and the first Maneuver whose display text matches is returned. If nothing
		// matches, an AssertionError fails the test at the lookup instead of later with a null.
		for (GenericObject o : HeroDesigner.getActiveTemplate().getMartialArts()) {
			ArrayList<GenericObject> in = new ArrayList<GenericObject>();
			if (o instanceof List)
				in.addAll(((List) o).getObjects());
			in.add(o);
			for (GenericObject m : in)
				if (m instanceof Maneuver && m.getDisplay().equals(display))
					return m;
		}
		throw new AssertionError("the template has no maneuver " + display);
	}

	@Test
	void maneuversDamageClassesWeaponElementAndACustomManeuver() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		ArrayList<GenericObject> arts = HeroDesigner.getActiveTemplate().getMartialArts();

		// Martial Strike: 4 points, +2 DC on STR 10's 2 DC.
		Maneuver strike = Program.buy(Program.MARTIAL_ARTS, maneuver("Martial Strike"), 0);
		Maneuver shot = Program.buy(Program.MARTIAL_ARTS, maneuver("Basic Shot"), 0);
		assertEquals(4, strike.getRealCost());
		// STR 10's 2d6 plus the maneuver's 2 DC gives 4d6.
		assertEquals("Martial Strike:  1/2 Phase, +0 OCV, +2 DCV, 4d6 Strike", strike.getColumn2Output());
		assertEquals("Basic Shot:  1/2 Phase, +0 OCV, +0 DCV, Range +1, Strike +2 DC", shot.getColumn2Output());

		// Extra DCs at 4 points each: HTH ones add to HTH maneuvers, ranged ones to ranged ones.
		ExtraDamageClasses extra = Program.buy(Program.MARTIAL_ARTS, Program.available(arts, "EXTRADC"), 1);
		RangedDamageClasses ranged = Program.buy(Program.MARTIAL_ARTS, Program.available(arts, "RANGEDDC"), 2);
		assertEquals(4, extra.getRealCost());
		assertEquals(8, ranged.getRealCost());
		// The HTH DC raises only Martial Strike, from 4d6 to 5d6. The two ranged DCs raise only
		// Basic Shot, from +2 DC to +4 DC.
		assertTrue(strike.getColumn2Output().endsWith(", 5d6 Strike"), strike.getColumn2Output());
		assertTrue(shot.getColumn2Output().endsWith(", Strike +4 DC"), shot.getColumn2Output());

		// A weapon element: 1 point a weapon, ticked in its dialog.
		WeaponElement weapons = Program.buy(Program.MARTIAL_ARTS, Program.available(arts, "WEAPON_ELEMENT"), 0);
		// Ticking two weapons and disposing the dialog is enough for the choices to stay, at 1
		// point each.
		Program.onEdt(() -> {
			GenericDialog dialog = weapons.getDialog(false, false);
			Program.tick(dialog, "EMPTYHAND");
			Program.tick(dialog, "BLADES");
			dialog.dispose();
			return null;
		});
		assertEquals(2, weapons.getRealCost());
		assertEquals("Weapon Element:  Blades, Empty Hand", weapons.getColumn2Output());

		// A custom maneuver: the player's name, cost, OCV, DCs and effect; the HTH extra DC adds to it.
		Maneuver custom = Program.buy(Program.MARTIAL_ARTS, maneuver("Custom Maneuver"), 0);
		Program.onEdt(() -> {
			custom.setAlias("Tiger Claw");
			custom.setBaseCost(5);
			custom.setOCV("+1");
			custom.setDamageType(Maneuver.NORMAL);
			// The 2 DC set here plus the 1 HTH extra DC bought earlier gives the 3d6 checked
			// below.
			custom.setDC(2);
			custom.setEffect("Strike");
			hero.setDirty(true);
			return null;
		});
		assertEquals(5, custom.getRealCost());
		String text = custom.getColumn2Output();
		assertTrue(text.startsWith("Tiger Claw:  1/2 Phase, +1 OCV") && text.contains("3d6") && text.endsWith("Strike"), text);

		// With the characteristics taken out, what remains is Strike 4, Basic Shot 4, extra DC 4,
		// ranged DCs 8, weapons 2 and the custom maneuver 5.
		assertEquals(4 + 4 + 4 + 8 + 2 + 5, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}
}
