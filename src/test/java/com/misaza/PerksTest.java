/*
 * Buys perks on a new character and checks their costs. Followers and vehicles are priced from
 * small character files written by character and linked by path. A second test loads a template
 * that overrides their rates. The first test also checks that a follower picks up a change to its
 * linked file, and ends by summing everything bought with the characteristics taken out.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.perks.Follower;
import com.misaza.objects.perks.FringeBenefit;
import com.misaza.objects.perks.ResourcePool;
import com.misaza.objects.perks.Vehicle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Job 6: perks on the Perks tab, a follower and a vehicle priced from the character files they are
 * linked to, and the template's rates for them.
 */
class PerksTest {
	/** A character file with the points a follower or vehicle is built on. */
	static File character(String name, int base, int disads, int experience) throws Exception {
		// Writes only a BASIC_CONFIGURATION element with the three point totals, overwriting any
		// file of that name. The linked follower or vehicle reads its points from it.
		File f = new File(Program.dir, name);
		Files.writeString(f.toPath(), "<CHARACTER><BASIC_CONFIGURATION BASE_POINTS=\"" + base + "\" DISAD_POINTS=\"" + disads
			+ "\" EXPERIENCE=\"" + experience + "\"/></CHARACTER>");
		return f;
	}

	@Test
	void followerVehicleResourcePoolAndFringeBenefit() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		ArrayList<GenericObject> perks = HeroDesigner.getActiveTemplate().getPerks();

		// Followers and vehicles cost 1 point per 5 of the linked character's points (experience
		// counts), +5 per doubling of their number.
		File sidekick = character("sidekick.hdc", 50, 25, 5);
		Follower follower = Program.buy(Program.PERKS, Program.available(perks, "FOLLOWER"), 0);
		Vehicle car = Program.buy(Program.PERKS, Program.available(perks, "VEHICLE_BASE"), 0);
		Program.onEdt(() -> {
			follower.setFilePath(sidekick.getPath());
			car.setFilePath(character("car.hdc", 100, 0, 0).getPath());
			car.setMultiples(2);
			return null;
		});
		// 50 base plus 5 experience is 55; the 25 disadvantage points do not count. 55 / 5 gives
		// the cost of 11.
		assertEquals(55, follower.getBasePoints());
		assertEquals(11, follower.getRealCost());
		// The car's 100 points give 20, and 2 cars are one doubling at 5.
		assertEquals(20 + 5, car.getRealCost());
		// Each linked file becomes one of the character's file associations.
		assertEquals(2, hero.getFileAssociations().size());
		// The follower follows its file when the file changes.
		character("sidekick.hdc", 75, 25, 5).setLastModified(System.currentTimeMillis() + 60000);
		assertEquals(16, Program.onEdt(() -> follower.getRealCost()));

		// Resource points: 1 point per 5.
		ResourcePool pool = Program.buy(Program.PERKS, Program.available(perks, "RESOURCE_POOL"), 0);
		FringeBenefit fringe = Program.buy(Program.PERKS, Program.available(perks, "FRINGE_BENEFIT"), 0);
		Program.onEdt(() -> {
			pool.setSelectedOption(GenericObject.<Adder>findObjectByID(pool.getOptions(), "EQUIPMENT"));
			pool.setLevels(25);
			fringe.setSelectedOption(GenericObject.<Adder>findObjectByID(fringe.getOptions(), "POLICEPOWERS"));
			hero.setDirty(true);
			return null;
		});
		// 25 equipment points at 1 point per 5 cost 5.
		assertEquals(5, pool.getRealCost());
		assertEquals("Equipment Points: 25", pool.getColumn2Output());
		assertEquals(2, fringe.getRealCost());
		assertTrue(fringe.getColumn2Output().contains("Police Powers"), fringe.getColumn2Output());

		// Follower 16, car 25, pool 5 and fringe benefit 2.
		assertEquals(16 + 25 + 5 + 2, Program.onEdt(() -> hero.getSpentTotal() - hero.getCharacteristicsTotal()));
	}

	@Test
	void followersAndVehiclesTakeTheTemplatesRates() throws Exception {
		// The template extends the built-in one and redefines Follower and Vehicles with
		// MULTIPLIERCOST 3, so a doubling costs 3 instead of the 5 seen above.
		File template = new File(Program.dir, "rates.hdt");
		Files.writeString(template.toPath(), "<TEMPLATE name=\"Rates\" version=\"3.0\" extends=\"builtIn.Superheroic.hdt\"><MARTIAL_ARTS/><PERKS>"
			+ "<FOLLOWER DISPLAY=\"Follower\" BASECOST=\"0\" LVLCOST=\"1\" LVLVAL=\"5\" MULTIPLIERCOST=\"3\" MULTIPLIERVAL=\"2\" OVERCOST=\"1\" OVERVAL=\"1\"/>"
			+ "<VEHICLE_BASE DISPLAY=\"Vehicles\" BASECOST=\"0\" LVLCOST=\"1\" LVLVAL=\"5\" MULTIPLIERCOST=\"3\" MULTIPLIERVAL=\"2\" OVERCOST=\"1\" OVERVAL=\"1\"/>"
			+ "</PERKS></TEMPLATE>");
		Program.newHero(template.getPath());
		ArrayList<GenericObject> perks = HeroDesigner.getActiveTemplate().getPerks();
		Follower follower = Program.buy(Program.PERKS, Program.available(perks, "FOLLOWER"), 0);
		Vehicle car = Program.buy(Program.PERKS, Program.available(perks, "VEHICLE_BASE"), 0);
		Program.onEdt(() -> {
			follower.setBasePoints(50);
			follower.setMultiples(4);
			car.setMultiples(4);
			return null;
		});
		// Two doublings at 3 points each.
		assertEquals(10 + 6, follower.getRealCost());
		assertEquals(6, car.getRealCost());
	}
}
