/*
 * Opens broken, missing and unexpected files through HeroDesigner.openHero and checks what the
 * program keeps, then switches between open characters from the Characters menu. Files are written
 * into Program.dir. The tests compare the active character, the active template and the open count
 * before and after each step, so a failed load is seen as adding or changing nothing.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.misaza.event.HeroDesignerEventListener;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

/**
 * The error paths the program checks when it opens files, and switching between open characters.
 */
class ErrorPathTest {
	@Test
	void missingTemplatesFallBackAndUnknownAbilitiesAreDropped() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "TRACKING"), 1);
		// a character file naming a template file that is gone, with a skill no template knows
		Element xml = Program.onEdt(() -> hero.getSaveXML());
		xml.setAttribute("TEMPLATE", new File(Program.dir, "Gone.hdt").getPath());
		// A copy of the Tracking element, given an unknown XMLID and inserted first.
		Element unknown = (Element) xml.getChild("SKILLS").getChild("SKILL").clone();
		xml.getChild("SKILLS").addContent(0, unknown.setAttribute("XMLID", "NO_SUCH_SKILL"));
		File hdc = new File(Program.dir, "Orphan.hdc");
		Files.writeString(hdc.toPath(), new XMLOutputter().outputString(xml));
		Hero orphan = Program.onEdt(() -> {
			HeroDesigner.getInstance().openHero(hdc, false);
			return HeroDesigner.getActiveHero();
		});
		// The missing template falls back to the built-in Superheroic template.
		assertEquals("builtIn.Superheroic.hdt", HeroDesigner.getActiveTemplate().getId());
		// Only Tracking survives; the unknown skill is dropped.
		assertEquals(1, orphan.getSkills().size());
		assertEquals("TRACKING", orphan.getSkills().get(0).getXMLID());

		// New on a template file that is gone: the character that was active stays so
		int open = HeroDesigner.getInstance().getHeroes().size();
		Template template = HeroDesigner.getActiveTemplate();
		// New with a path to a template file that does not exist.
		Program.newHero(new File(Program.dir, "Gone.hdt").getPath());
		assertSame(orphan, HeroDesigner.getActiveHero());
		assertSame(template, HeroDesigner.getActiveTemplate());
		assertEquals(open, HeroDesigner.getInstance().getHeroes().size());
	}

	@Test
	void filesThatDoNotLoadAddNothing() throws Exception {
		Hero active = Program.newHero("builtIn.Superheroic.hdt");
		Template template = HeroDesigner.getActiveTemplate();
		HeroDesigner hd = HeroDesigner.getInstance();
		int open = hd.getHeroes().size();
		File text = new File(Program.dir, "Notes.hdc"), cut = new File(Program.dir, "Cut.hdp");
		Files.writeString(text.toPath(), "not a character");
		Files.writeString(cut.toPath(), "<PREFAB><SKILLS>");
		// A text file, a cut-off prefab and a file that does not exist.
		for (File file : new File[] { text, cut, new File(Program.dir, "Nobody.hdc") })
			Program.onEdt(() -> {
				hd.openHero(file, false);
				return hd.getPrefabPerks();
			});
		assertSame(active, HeroDesigner.getActiveHero());
		assertSame(template, HeroDesigner.getActiveTemplate());
		assertEquals(open, hd.getHeroes().size());
	}

	@Test
	void aPrefabFileLeavesTheActiveCharacterAndTemplate() throws Exception {
		Hero active = Program.newHero("builtIn.Superheroic6E.hdt");
		Template template = HeroDesigner.getActiveTemplate();
		File hdp = new File(Program.dir, "Climbing.hdp");
		Files.writeString(hdp.toPath(), "<PREFAB NAME=\"Climbing Kit\"><SKILLS><SKILL XMLID=\"CLIMBING\" LEVELS=\"1\" CHARACTERISTIC=\"DEX\"/></SKILLS></PREFAB>");
		List<String> heard = new ArrayList<String>();
		// The listener records both prefab loads and template changes, so any template change
		// would show up as "template".
		HeroDesignerEventListener listener = new HeroDesignerEventListener() {
			public void prefabLoaded(Prefab prefab) {
				heard.add(prefab.getName());
			}

			public void templateChanged(Template changed) {
				heard.add("template");
			}
		};
		HeroDesigner hd = HeroDesigner.getInstance();
		hd.addEventListener(listener);
		Program.onEdt(() -> {
			hd.openHero(hdp, false);
			return null;
		});
		// Only the prefab was heard; no template change happened.
		assertEquals(Arrays.asList("Climbing Kit"), heard);
		Program.available(hd.getPrefabSkills(), "CLIMBING");
		assertSame(active, HeroDesigner.getActiveHero());
		assertSame(template, HeroDesigner.getActiveTemplate());
	}

	@Test
	void theCharactersMenuSwitchesBetweenOpenCharacters() throws Exception {
		Hero alpha = Program.newHero("builtIn.Superheroic.hdt");
		Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "TRACKING"), 1);
		Program.onEdt(() -> {
			alpha.setCharacterName("Alpha");
			return null;
		});
		Program.newHero("builtIn.Superheroic6E.hdt");
		Program.onEdt(() -> {
			// Menu 1 of the main frame is the Characters menu; every component in it must be a
			// JMenuItem for the cast.
			JMenu characters = HeroDesigner.getAppFrame().getJMenuBar().getMenu(1);
			for (Component item : characters.getMenuComponents())
				if ("Alpha".equals(((JMenuItem) item).getText()))
					((JMenuItem) item).doClick();
			return null;
		});
		assertSame(alpha, HeroDesigner.getActiveHero());
		// Alpha was made on the non-6E template, so switching brings that template back.
		assertFalse(HeroDesigner.getActiveTemplate().is6E());
		// the tabs show the character switched to
		assertEquals("Alpha", Program.onEdt(() -> CharacterFileTest.infoFields().get(0).getText()));
		// The Skills table shows only Alpha's one skill.
		assertEquals(1, (int) Program.onEdt(() -> Dialogs.find(Program.list(Program.SKILLS), JTable.class, t -> true).getRowCount()));
	}
}
