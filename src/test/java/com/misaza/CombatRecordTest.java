/*
 * Opens two named characters, fills the Combat Record dialog by walking all its buttons, and
 * presses Done. It then exports the chosen characters through the template file
 * ExportTemplates/CombatRecord.hde, relative to the working directory, into an HTML file that the
 * test reads back. The dialog is built, filled and exported in one event-thread block, so the
 * export gets the list exactly as the dialog returns it.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.ui.dialog.CombatRecordDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/**
 * A combat record of two open characters, picked and ordered in the Combat Record dialog and
 * written through the shipped combat record template.
 */
class CombatRecordTest {
	@Test
	void twoOpenCharactersAreWrittenInTheChosenOrder() throws Exception {
		// Opened Zed, then Alma: the open order and the default order (names descending) are both
		// Zed first; the chosen order, names ascending, is Alma first.
		Hero zed = hero("Zed CR17");
		Hero alma = hero("Alma CR17");
		File out = new File(Program.dir, "combat.html");
		ArrayList<Hero> order = Program.onEdt(() -> {
			CombatRecordDialog dialog = new CombatRecordDialog(HeroDesigner.getInstance().getHeroes());
			ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>();
			collect(dialog.getContentPane(), buttons);
			boolean first = true;
			for (AbstractButton b : buttons) {
				// Only the first Ascending button is selected; every later one is cleared.
				if (b.getText().equals("Ascending")) {
					// The first one is the primary order's.
					b.setSelected(first);
					first = false;
				} else if (b instanceof JCheckBox) {
					// Only these two of the open characters.
					b.setSelected(b.getText().endsWith(" CR17"));
				}
			}
			for (AbstractButton b : buttons)
				if (b.getText().equals("Done"))
					b.doClick();
			// Done, not Cancel, closed the dialog.
			assertFalse(dialog.cancelButtonClicked());
			ArrayList<Hero> list = dialog.getCharacters();
			HeroDesigner.getInstance().exportCombatRecord(list, new File("ExportTemplates/CombatRecord.hde"), out);
			return list;
		});
		assertEquals(2, order.size());
		assertSame(alma, order.get(0));
		assertSame(zed, order.get(1));
		// The first character of the chosen order ends up as the active character.
		assertSame(alma, HeroDesigner.getActiveHero());
		String html = Files.readString(out.toPath());
		int a = html.indexOf("<b>Alma CR17</b>");
		int z = html.indexOf("<b>Zed CR17</b>");
		// Requiring a > 0 makes sure Alma's name was found, and z > a that Zed comes after it.
		assertTrue(a > 0 && z > a, html);
		// The template's CHARACTER--> marker must not be left in the output.
		assertFalse(html.contains("CHARACTER-->"), html);
	}

	private static Hero hero(String name) throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Program.onEdt(() -> {
			hero.setCharacterName(name);
			return null;
		});
		return hero;
	}

	private static void collect(Container c, ArrayList<AbstractButton> buttons) {
		for (Component child : c.getComponents()) {
			// The two checks are separate, not if/else, because an AbstractButton is also a
			// Container and its children are searched too.
			if (child instanceof AbstractButton)
				buttons.add((AbstractButton) child);
			if (child instanceof Container)
				collect((Container) child, buttons);
		}
	}
}
