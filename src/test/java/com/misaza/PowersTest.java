/*
 * Buys powers on a new hero, mostly from the built-in 5th-edition superheroic template, and checks
 * active and real costs, the text in their columns and their aliases. Some changes go straight
 * through the objects inside Program.onEdt. Others drive the real dialogs, with Dialogs.when
 * handlers registered before the click or setVisible call that opens a dialog, so the handler can
 * answer it while the caller waits. One test loads a saved character whose frameworks and list
 * link to their slots through PARENTID, then buys a blast while the Multipower row is selected.
 * The last test switches to the 6th-edition template.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.modifiers.RequiresSkillRoll;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import com.misaza.ui.GenericObjectList;
import com.misaza.ui.dialog.AvailablePowersDialog;
import com.misaza.ui.dialog.CompoundPowerDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.util.Constants;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * Powers: adders, advantages and limitations through the dialogs, priced as the 5th-edition rules
 * the code follows; the frameworks and a plain list read from a file; a compound power.
 */
class PowersTest {
	/**
	 * Looks a power up by XMLID in the active template's power list.
	 */
	static GenericObject available(String xmlid) {
		return Program.available(HeroDesigner.getActiveTemplate().getPowers(), xmlid);
	}

	@Test
	void addersAdvantagesAndLimitationsTakenInTheDialogsChangeTheCost() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		GenericObjectList list = Program.list(Program.POWERS);
		Program.buy(Program.POWERS, available("ENERGYBLAST"), 6);
		// 6 levels × 5 points = 30.
		assertEquals(30, hero.getPowers().get(0).getRealCost(), "6d6 at 5 points a die");

		Dialogs.edit(list, 0, d -> Program.tick(d, "PLUSONEHALFDIE"));
		assertEquals(33, hero.getPowers().get(0).getRealCost(), "the +1/2 d6 adder adds 3");

		// Both modifiers go on in one dialog session. Going by the checks below, one adds +1/2 and
		// the other −1.
		Dialogs.edit(list, 0, d -> {
			Dialogs.addModifier(d, "NORANGEMODIFIER");
			Dialogs.addModifier(d, "FEEDBACK");
		});
		GenericObject blast = hero.getPowers().get(0);
		// 33 × 1.5 = 49.5, kept as 49.
		assertEquals(49, blast.getActiveCost(), "33 x (1 + 1/2), half rounds down");
		// 49 / 2 = 24.5, kept as 24. The list cell and the hero's spent total, with this as the
		// only power, must both show the same 24.
		assertEquals(24, blast.getRealCost(), "49 / (1 + 1), half rounds down");
		assertEquals("24", Dialogs.cost(list, 0));
		assertEquals(24, Program.onEdt(() -> hero.getSpentTotal()));
	}

	@Test
	void anAdvantageBoughtByLevelsIsPricedByItsLevels() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		GenericObjectList list = Program.list(Program.POWERS);
		Program.buy(Program.POWERS, available("ENERGYBLAST"), 6);
		// 30 × (1 + 1/2) = 45 at the first level.
		Dialogs.edit(list, 0, d -> Dialogs.addModifier(d, "ARMORPIERCING"));
		assertEquals(45, hero.getPowers().get(0).getActiveCost(), "6d6 with +1/2 at 1 level");
		Dialogs.edit(list, 0, d -> {
			// This handler is registered first, so it is waiting when clicking Edit opens the
			// modifier's dialog. It sets 2 levels, which gives 30 × 2 = 60.
			Dialogs.when(ModifierDialog.class, md -> {
				Dialogs.levels(md, 2);
				Dialogs.click(md, "OK");
			});
			Dialogs.click(d, "Edit");
		});
		assertEquals(60, hero.getPowers().get(0).getActiveCost(), "6d6 with +1 at 2 levels");
	}

	@Test
	void frameworksAndListsLoadAndTakeSlots() throws Exception {
		Program.start();
		// The file holds four containers, a Multipower, an Elemental Control, a VPP and a plain
		// list, each followed by one blast that names it in PARENTID.
		File file = new File(Program.dir, "frameworks.hdc");
		String blast = "<POWER XMLID=\"ENERGYBLAST\" ";
		Files.writeString(file.toPath(), "<CHARACTER version=\"6.0\" TEMPLATE=\"builtIn.Superheroic.hdt\"><POWERS>"
			+ "<MULTIPOWER ID=\"1\" POSITION=\"0\" BASECOST=\"60\" ALIAS=\"Multipower\"/>"
			+ blast + "ID=\"2\" PARENTID=\"1\" POSITION=\"1\" LEVELS=\"12\" ULTRA_SLOT=\"No\"/>"
			+ blast + "ID=\"3\" PARENTID=\"1\" POSITION=\"2\" LEVELS=\"12\" ULTRA_SLOT=\"Yes\"/>"
			+ "<ELEMENTAL_CONTROL ID=\"4\" POSITION=\"3\" BASECOST=\"15\" ALIAS=\"Elemental Control\"/>"
			+ blast + "ID=\"5\" PARENTID=\"4\" POSITION=\"4\" LEVELS=\"8\"/>"
			+ "<VPP ID=\"6\" POSITION=\"5\" LEVELS=\"25\" ALIAS=\"Variable Power Pool\"/>"
			+ blast + "ID=\"7\" PARENTID=\"6\" POSITION=\"6\" LEVELS=\"5\"/>"
			+ "<LIST ID=\"8\" POSITION=\"7\" ALIAS=\"Folder\"/>"
			+ blast + "ID=\"9\" PARENTID=\"8\" POSITION=\"8\" LEVELS=\"6\"/>"
			+ "</POWERS></CHARACTER>");
		Hero hero = Program.onEdt(() -> {
			HeroDesigner.getInstance().openHero(file, false);
			return HeroDesigner.getActiveHero();
		});
		GenericObjectList list = Program.list(Program.POWERS);
		// Nine objects are expected: the four containers and their five blasts, counted in one
		// flat list.
		assertEquals(9, hero.getPowers().size());

		// bought with the Multipower's row selected, a blast joins it as a slot
		Program.onEdt(() -> {
			// Row 0 is the Multipower, so the blast bought next should become one of its slots.
			list.setSelectedIndex(0, false);
			return null;
		});
		GenericObject slot = Program.buy(Program.POWERS, available("ENERGYBLAST"), 10);
		assertTrue(slot.getParentList() instanceof Multipower);
		// 10d6 is 50 active points, and a fixed slot costs a tenth of that: 5.
		assertEquals(5, slot.getRealCost(), "a 50-point fixed slot");
	}

	@Test
	void aSkillRollLimitationKeepsItsSecondCharacteristicWhenOpened() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		// Works on a clone of the template's modifier, with both rolls set to type 2 and two
		// different characteristics.
		RequiresSkillRoll roll = (RequiresSkillRoll) Program.available(HeroDesigner.getActiveTemplate().getModifiers(), "REQUIRESASKILLROLL").clone();
		int dex = Constants.getCharacteristicInteger("DEX"), ego = Constants.getCharacteristicInteger("EGO");
		assertEquals(ego, Program.onEdt(() -> {
			roll.setType(2);
			roll.setCharacteristic(dex);
			roll.setType2(2);
			roll.setCharacteristic2(ego);
			// The dialog is only built and disposed. The check is that building it does not
			// overwrite the second characteristic.
			roll.getDialog(available("ENERGYBLAST").clone(), false).dispose();
			return roll.getCharacteristic2();
		}));
	}

	@Test
	void compoundPowerTakesItsPartsInItsDialog() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		CompoundPower compound = (CompoundPower) available("COMPOUNDPOWER").clone();
		Dialogs.onEdt(() -> {
			GenericDialog dialog = compound.getDialog(true, true);
			Dialogs.when(CompoundPowerDialog.class, d -> {
				// Each pass queues a picker that chooses Energy Blast, then a part dialog that
				// sets that pass's levels, and only then clicks Add. This gives parts of 4 and 2
				// levels.
				for (int levels : new int[] {4, 2}) {
					Dialogs.when(AvailablePowersDialog.class, pick -> {
						Dialogs.choose(Dialogs.find(pick, JTree.class, t -> true), "ENERGYBLAST");
						Dialogs.when(GenericDialog.class, part -> {
							Dialogs.levels(part, levels);
							Dialogs.click(part, "OK");
						});
						Dialogs.click(pick, "Select");
					});
					Dialogs.click(d, "Add");
				}
				Dialogs.click(d, "OK");
			});
			// Showing the dialog runs the queued handlers. The compound is added to the powers
			// list only if the dialog was closed with OK.
			dialog.setVisible(true);
			if (dialog.okButtonClicked)
				Program.list(Program.POWERS).addObject(compound);
			return null;
		});
		assertEquals(2, compound.getPowers().size());
		// 4d6 + 2d6 at 5 points a die = 20 + 10.
		assertEquals(30, compound.getActiveCost(), "4d6 and 2d6");
		assertEquals(30, Program.onEdt(() -> hero.getSpentTotal()));
	}

	@Test
	void aMentalPowerBasedOnConInACompoundGivesNoFreeMentalAwareness() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		Program.onEdt(() -> {
			GenericObject ego = available("EGOATTACK").clone();
			// The Ego Attack takes a BASEDONCON modifier before it is put into the compound.
			ego.getAssignedModifiers().add((Modifier) Program.available(HeroDesigner.getActiveTemplate().getModifiers(), "BASEDONCON").clone());
			CompoundPower compound = (CompoundPower) available("COMPOUNDPOWER").clone();
			compound.setPowers(new ArrayList<GenericObject>(List.of(ego)));
			Program.list(Program.POWERS).addObject(compound);
			return null;
		});
		GenericObject awareness = Program.buy(Program.POWERS, available("MENTALAWARENESS"), 0);
		// Mental Awareness bought after the compound must keep its full cost of 5, because the
		// only mental power it could follow is based on CON.
		assertEquals(5, Program.onEdt(() -> awareness.getRealCost()), "the Ego Attack is based on CON");
	}

	@Test
	void anEntangleWithAnExtraDieLessOnePipShowsOneMinus() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		// Entangle at 4 levels with the minus-one-pip adder is expected to read as one more die
		// less a pip, with DEF still 4.
		Power entangle = Program.buy(Program.POWERS, available("ENTANGLE"), 4, d -> Program.tick(d, "MINUSONEPIP"));
		assertEquals("5d6 - 1, 4 DEF", Program.onEdt(() -> entangle.getDamageDisplay()));
	}

	@Test
	void aLimitationShowsTheValueOfItsRequiredAdderOnce() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		for (String xmlid : new String[] {"FEEDBACK", "ONLYONAPPROPRIATETERRAIN"}) {
			// The same inline limitation is built once under each XMLID, with a −1 base and one
			// required adder.
			Modifier limitation = Modifier.getInstance(Hero.createSAXBuilder().build(new StringReader("<MODIFIER XMLID=\"" + xmlid
				+ "\" DISPLAY=\"Limit\" BASECOST=\"-1\" ISLIMITATION=\"Yes\"><ADDER XMLID=\"HOW\" DISPLAY=\"How\" BASECOST=\"0\" REQUIRED=\"Yes\"><OPTION XMLID=\"HARSH\" DISPLAY=\"Harsh\" BASECOST=\"-0.5\"/></ADDER></MODIFIER>")).getRootElement());
			// −1 base plus the −1/2 of the Harsh option.
			assertEquals(-1.5, limitation.getTotalValue());
			String text = Program.onEdt(() -> limitation.getColumn2Output());
			// The text must end with the total's fraction and a closing bracket, so the adder's
			// value is not written a second time after it.
			assertTrue(text.endsWith(limitation.getFraction(-1.5) + ")"), text);
		}
	}

	@Test
	void clingingUsableAsAnAttackShowsItsStrength() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Program.onEdt(() -> {
			// Characteristic 1 gets 10 levels before Clinging is bought. The expected "15 STR"
			// comes from this.
			hero.getCharacteristic(1).setLevels(10);
			return null;
		});
		Power clinging = Program.buy(Program.POWERS, available("CLINGING"), 5);
		String text = Program.onEdt(() -> {
			Modifier uoo = (Modifier) Program.available(HeroDesigner.getActiveTemplate().getModifiers(), "UOO").clone();
			// The UOO modifier is given its UAA option before it is attached, so the output is
			// built with that choice in place.
			uoo.setSelectedOption(GenericObject.<Adder>findObjectByID(uoo.getOptions(), "UAA"));
			clinging.getAssignedModifiers().add(uoo);
			return clinging.getColumn2Output();
		});
		assertTrue(text.startsWith("Clinging (15 STR)"), text);
	}

	@Test
	void aSixthEditionDrainThatCostsEndToMaintainIsASuppress() throws Exception {
		Program.newHero("builtIn.Superheroic6E.hdt");
		Power drain = Program.buy(Program.POWERS, available("DRAIN"), 2);
		assertEquals("Suppress", Program.onEdt(() -> {
			drain.getAssignedModifiers().add((Modifier) Program.available(HeroDesigner.getActiveTemplate().getModifiers(), "COSTSENDTOMAINTAIN").clone());
			// The alias is read after the modifier is added, so any renaming must follow the
			// change of modifiers.
			return drain.getAlias();
		}));
	}
}
