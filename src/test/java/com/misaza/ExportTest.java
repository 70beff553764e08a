/*
 * Exports one fully populated character through the two shipped HTML templates in ExportTemplates
 * and checks key cells of each output. It then checks that the export template dialog lists both
 * templates and returns the absolute path of the chosen one. heroWithEveryList is shared with
 * PdfSheetTest, so its purchases fix the numbers asserted in both tests.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.ExportTemplateDialog;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/**
 * Export through each shipped export template, as File > Export picks it and writes it.
 */
class ExportTest {
	/**
	 * A new character named so, with STR 20, DEX 13 and one entry bought in each list: Acrobatics (3),
	 * Anonymity (3), Ambidexterity (1), Martial Strike (4), Energy Blast 8d6 (40), Psychological
	 * Limitation (5) and Flight 5" as equipment priced $25.
	 */
	static Hero heroWithEveryList(String name) throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Template t = HeroDesigner.getActiveTemplate();
		Program.onEdt(() -> {
			hero.setCharacterName(name);
			// By the expected sheet, characteristic 1 is STR and 2 is DEX: 10 levels give STR 20
			// for 10 points, and 3 levels give DEX 13 for 9.
			hero.getCharacteristic(1).setLevels(10);
			hero.getCharacteristic(2).setLevels(3);
			hero.setDirty(true);
			return null;
		});
		Program.buy(Program.SKILLS, Program.available(t.getSkills(), "ACROBATICS"), 0);
		Program.buy(Program.PERKS, Program.available(t.getPerks(), "ANONYMITY"), 0);
		Program.buy(Program.TALENTS, Program.available(t.getTalents(), "AMBIDEXTERITY"), 0);
		Program.buy(Program.MARTIAL_ARTS, MartialArtsTest.maneuver("Martial Strike"), 0);
		// 8 levels make Energy Blast 8d6, at 5 points a die 40 points.
		Program.buy(Program.POWERS, Program.available(t.getPowers(), "ENERGYBLAST"), 8);
		Program.buy(Program.DISADS, Program.available(t.getDisads(), "PSYCHOLOGICALLIMITATION"), 0);
		// Flight comes from the template's power list but is bought on the Equipment tab at 5
		// levels, then priced in money with setPrice.
		GenericObject flight = Program.buy(Program.EQUIPMENT, Program.available(t.getPowers(), "FLIGHT"), 5);
		Program.onEdt(() -> {
			flight.setPrice(25);
			return null;
		});
		return hero;
	}

	@Test
	void eachShippedTemplateWritesTheCharacterAndThePickerListsThem() throws Exception {
		Hero hero = heroWithEveryList("Kestrel Export");
		File sheet = new File("ExportTemplates/CharacterSheet.hde");
		File record = new File("ExportTemplates/CombatRecord.hde");
		File out = new File(Program.dir, "export.html");
		File out2 = new File(Program.dir, "export2.html");
		// Both exports run in one event-thread call. The second one leaves CombatRecord as the
		// character's export template, which is checked below.
		Program.onEdt(() -> {
			HeroDesigner.getInstance().exportHero(sheet, out);
			HeroDesigner.getInstance().exportHero(record, out2);
			return null;
		});
		String html = Files.readString(out.toPath());
		// Total Points 70 is 10 + 9 for the characteristics plus 3 + 3 + 1 + 4 + 40 for the bought
		// entries. Neither the disadvantage's 5 nor the equipment's $25 is counted in it.
		for (String s : new String[] {"<h1>Kestrel Export</h1>", "<td>20</td><td>Strength</td><td>10</td>",
			"<td>13</td><td>Dexterity</td><td>9</td>", "<td>3</td><td>Acrobatics 12-</td>", "<td>3</td><td>Anonymity</td>",
			"<td>1</td><td>Ambidexterity", "<td>4</td><td>Martial Strike</td>", "<td>40</td><td>Energy Blast 8d6</td>",
			"<td>5</td><td>Psychological Limitation", "<td>$25.00</td><td>Flight 5\"</td>", "Total Points</th><td>70</td>"})
			assertTrue(html.contains(s), s + " in\n" + html);
		// No "<!--" anywhere means every tag in the template was either filled in or removed.
		assertFalse(html.contains("<!--"), "a marker is left in\n" + html);

		String row = Files.readString(out2.toPath());
		for (String s : new String[] {"<b>Kestrel Export</b>", "<td>13</td>", "Energy Blast 8d6 (END 4)"})
			assertTrue(row.contains(s), s + " in\n" + row);
		// After an export, the character records the template it last used as an absolute path.
		assertEquals(record.getAbsolutePath(), hero.getExportTemplate());

		// The picker lists the templates of the prefs' export template folder, by name.
		String path = Program.onEdt(() -> {
			ExportTemplateDialog dialog = new ExportTemplateDialog();
			JList<?> list = Dialogs.find(dialog, JList.class, l -> true);
			// Each entry shows the template's own name followed by its file name. A size of 2
			// means these two files are the whole folder's list.
			assertEquals("Character Sheet (HTML) (CharacterSheet.hde)", list.getModel().getElementAt(0).toString());
			assertEquals("Combat Record (HTML) (CombatRecord.hde)", list.getModel().getElementAt(1).toString());
			assertEquals(2, list.getModel().getSize());
			// Selecting the second row makes getSelectedPath return the Combat Record's path,
			// which is compared below.
			list.setSelectedIndex(1);
			return dialog.getSelectedPath();
		});
		assertEquals(record.getAbsolutePath(), path);
	}
}
