/*
 * Builds characters on the built-in Superheroic and 6th-edition templates and checks the costs the
 * program figures. add selects a row of the Powers list before adding, so a framework or folder at
 * that row takes the object in, and with puts template modifiers on an object first. costRules
 * builds one list item by item and ends by checking the hero's spent total against the sum of
 * every cost it asserted.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.GenericObjectList;
import com.misaza.ui.dialog.GenericDialog;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: active and real cost with advantages and limitations, framework
 * pricing, characteristic maxima and NCM, and the 6th-edition template's branches.
 */
class RulesTest {
	/**
	 * Returns the template's own entry, not a copy; blast clones it before its levels change.
	 */
	static GenericObject power(String xmlid) {
		return Program.available(HeroDesigner.getActiveTemplate().getPowers(), xmlid);
	}

	/** Gives the object modifiers of the template, as the Add Modifier dialog does. */
	static <T extends GenericObject> T with(T object, String... xmlids) {
		for (String xmlid : xmlids) {
			Modifier mod = (Modifier) Program.available(HeroDesigner.getActiveTemplate().getModifiers(), xmlid).clone();
			// Each modifier is a fresh clone parented to the object, so one template modifier can
			// go on many objects.
			mod.setParent(object);
			object.getAssignedModifiers().add(mod);
		}
		return object;
	}

	/** Adds an object to the Powers list below the selected row (a framework takes it in). */
	static <T extends GenericObject> T add(int selected, T object) throws Exception {
		return Program.onEdt(() -> {
			GenericObjectList list = Program.list(Program.POWERS);
			// With -1, as for the first power of a test, the object goes in at the top level.
			list.setSelectedIndex(selected, false);
			list.addObject(object);
			return object;
		});
	}

	static GenericObject blast(int dice) throws Exception {
		GenericObject blast = power("ENERGYBLAST").clone();
		// Levels are dice: 5 give the 25 active points that costRules starts from.
		blast.setLevels(dice);
		return blast;
	}

	@Test
	void costRules() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		// +1/4 on 25 gives 31.25, rounded down; -1/4 then gives 24.8, rounded to 25
		GenericObject blast = add(-1, with(blast(5), "DELAYEDEFFECT", "BEAM"));
		assertEquals(31, blast.getActiveCost());
		assertEquals(25, blast.getRealCost());
		// limitations add up: -1/2 and -1/2 halve the cost
		assertEquals(15, add(0, with(blast(6), "NORANGE", "RESTRAINABLE")).getRealCost());

		// frameworks go in below row 1, their contents below the framework's row 2
		// a folder's modifiers reach its contents; the folder itself costs nothing
		List folder = add(1, with(new List("Folder"), "NORANGEMODIFIER", "RESTRAINABLE"));
		GenericObject inFolder = add(2, blast(6));
		assertEquals(folder, inFolder.getParentList());
		// 6 dice are 30 points; the folder's modifiers take it to 45 active, and RESTRAINABLE's
		// -1/2 divides that by 1.5 to 30.
		assertEquals(45, inFolder.getActiveCost());
		assertEquals(30, inFolder.getRealCost());
		assertEquals(0, folder.getRealCost());
		// editing the folder from the Powers list opens it under its own name, not as a new list
		assertEquals("Folder", Program.onEdt(() -> {
			GenericDialog dialog = folder.getDialog(false, true);
			dialog.dispose();
			return dialog.getTitle();
		}));

		// a 60-point reserve with -1/2 costs 40; its slots take the limitation, then 1/10 or 1/5
		Multipower multipower = new Multipower("Multipower");
		multipower.setBaseCost(60);
		add(1, with(multipower, "RESTRAINABLE"));
		GenericObject fixed = add(2, blast(12));
		GenericObject variable = add(2, blast(12));
		// 12 dice are 60 active points, 40 after the reserve's -1/2, so the fixed slot pays 4 and
		// this variable one 8.
		variable.setUltra(false);
		assertEquals(40, multipower.getRealCost());
		assertEquals(4, fixed.getRealCost());
		assertEquals(8, variable.getRealCost());
		assertFalse(multipower.objectAllowed(blast(14), false), "70 active points exceed the reserve");

		// a 15-point control with -1/2 costs 10; a 40-point slot pays (40 - 15) / 1.5
		ElementalControl control = new ElementalControl("Elemental Control");
		control.setBaseCost(15);
		add(1, with(control, "RESTRAINABLE"));
		// 8 dice are 40 active points: (40 - 15) / 1.5 is 16.67, counted as 17.
		GenericObject slot = add(2, blast(8));
		assertEquals(10, control.getRealCost());
		assertEquals(17, slot.getRealCost());

		// a 25-point pool and a control of 12 (half, rounded down) with -1/2 on the control
		VariablePowerPool pool = new VariablePowerPool(new Element("VPP"));
		pool.setLevels(25);
		add(1, with(pool, "RESTRAINABLE"));
		GenericObject pooled = add(2, blast(5));
		// The control of 12 divided by 1.5 for -1/2 is 8, so the pool costs 33 while its slot adds
		// nothing.
		assertEquals(25 + 8, pool.getRealCost());
		assertEquals(0, pooled.getRealCost());

		// In order: the two plain blasts, the folder and its blast, the reserve and its two slots,
		// the control and its slot, the pool and its slot.
		assertEquals(25 + 15 + 0 + 30 + 40 + 4 + 8 + 10 + 17 + 33 + 0, Program.onEdt(() -> hero.getSpentTotal()));
	}

	@Test
	void frameworksAreMadeFromTheListMenu() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		GenericObjectList list = Program.list(Program.POWERS);
		add(-1, blast(1));
		// each goes in below the blast's row
		for (String name : new String[] {"Multipower", "Elemental Control", "Variable Power Pool"}) {
			// Row 0 is selected again on each pass, so each new framework goes directly below the
			// blast and pushes the earlier ones down; hence the reverse order asserted below.
			Program.onEdt(() -> {
				list.setSelectedIndex(0, false);
				return null;
			});
			// The OK handler is set up before the menu item is chosen, so it is ready when the
			// framework's dialog opens.
			Dialogs.when(GenericDialog.class, d -> Dialogs.click(d, "OK"));
			Dialogs.menu(list, "New " + name + "...");
		}
		assertTrue(hero.getPowers().get(1) instanceof VariablePowerPool);
		assertTrue(hero.getPowers().get(2) instanceof ElementalControl);
		assertTrue(hero.getPowers().get(3) instanceof Multipower);
		assertEquals(5 + 0 + 5 + 5, Program.onEdt(() -> hero.getSpentTotal()), "a 1d6 blast, an empty pool, a 5-point control and reserve");
	}

	@Test
	void characteristicMaximaAndNcm() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		CharacteristicsTest.setValue("Strength", 25);
		assertEquals("15 25", CharacteristicsTest.shown("Strength"), "no maxima without NCM");
		Dialogs.pause();
		Dialogs.onEdt(() -> {
			// Tab 0 holds the NCM control; tab 2 is selected again afterwards, before the values
			// are read.
			Program.tabs().setSelectedIndex(0);
			Dialogs.click(Program.tabs(), "Normal Characteristic Maxima");
			Program.tabs().setSelectedIndex(2);
			return null;
		});
		assertEquals("20 25", CharacteristicsTest.shown("Strength"), "the 5 points over 20 cost double");
		CharacteristicsTest.setValue("Physical Defense", 10);
		assertEquals("7 10", CharacteristicsTest.shown("Physical Defense"), "5 levels, the 2 over 8 (STR figures 5) cost double");

		// 6th edition: the maxima come from the campaign rules
		Program.newHero("builtIn.Superheroic6E.hdt");
		File rules = new File(Program.dir, "maxima.hdr");
		// The rules set only a STR maximum of 20; the handler below picks this file in the chooser
		// that Load Campaign Rules opens.
		Files.writeString(rules.toPath(), "<RULES><CHARACTERISTIC_MAXIMA STR=\"20\"/></RULES>");
		CharacteristicsTest.setValue("Strength", 25);
		assertEquals("15 25", CharacteristicsTest.shown("Strength"), "the default rules have no maxima");
		try {
			Dialogs.when(JDialog.class, d -> {
				JFileChooser chooser = Dialogs.find(d, JFileChooser.class, c -> true);
				chooser.setSelectedFile(rules);
				chooser.approveSelection();
			});
			Dialogs.onEdt(() -> {
				Program.tabs().setSelectedIndex(0);
				Dialogs.click(Program.tabs(), "Load Campaign Rules...");
				return null;
			});
			assertEquals("20 25", CharacteristicsTest.shown("Strength"), "the 5 points over 20 cost double");
		} finally {
			// Default rules are restored even if a check fails, so the campaign maxima never reach
			// later tests on the shared program.
			Program.onEdt(() -> {
				Program.tabs().setSelectedIndex(0);
				Dialogs.click(Program.tabs(), "Use Default Rules");
				return null;
			});
		}
	}

	@Test
	void sixthEditionTemplate() throws Exception {
		Program.newHero("builtIn.Superheroic6E.hdt");
		CharacteristicsTest.setValue("Strength", 20);
		CharacteristicsTest.setValue("Dexterity", 13);
		assertEquals("0 2", CharacteristicsTest.shown("Physical Defense"), "nothing is figured");
		String status = CharacteristicsTest.status();
		assertTrue(status.contains("Total Points: 16/200") && status.contains("Complications: 0/150"), status);

		// an Elemental Control prices its slots as a plain list; Multipower slots are f and v
		add(-1, blast(1));
		ElementalControl control = new ElementalControl("Elemental Control");
		control.setBaseCost(15);
		// The blast is row 0 and the control row 1, where the 8-dice blast goes in; its 40 active
		// points are paid in full.
		add(0, control);
		assertEquals(40, add(1, blast(8)).getRealCost());
		Multipower multipower = new Multipower("Multipower");
		multipower.setBaseCost(60);
		add(0, multipower);
		add(1, blast(12));
		// Each slot goes in directly under the reserve at row 1, so this later, variable slot is
		// row 2 and the first one row 3; at 60 active points they cost 12 and 6.
		add(1, blast(12)).setUltra(false);
		GenericObjectList list = Program.list(Program.POWERS);
		assertEquals("12v", Dialogs.cost(list, 2));
		assertEquals("6f", Dialogs.cost(list, 3));
	}
}
