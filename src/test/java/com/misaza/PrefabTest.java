/*
 * Makes prefabs in two ways and checks what the ability tabs then offer. In the first, a
 * character's save XML becomes a Prefab that is saved as an .hdp and opened into another
 * character. In the second, a Prefab's save XML is added as a child of a hand-built template that
 * a new character is then made with. Each time, the prefab's abilities must appear in the
 * HeroDesigner prefab lists and in the Prefabs tree of the matching tab. offered reads that tree.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.objects.GenericObject;
import com.misaza.ui.SelectionList;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

/**
 * Prefabs from a prefab file (.hdp) the program saved and from a template's PREFAB children: their
 * abilities are offered under the ability tabs' Prefabs lists.
 */
class PrefabTest {
	@Test
	void prefabFileAndTemplatePrefabsAreOfferedOnTheTabs() throws Exception {
		Hero maker = Program.newHero("builtIn.Superheroic.hdt");
		Template template = HeroDesigner.getActiveTemplate();
		// Concealment at 1 level, which the prefab later prices at 5.
		Program.buy(Program.SKILLS, Program.available(template.getSkills(), "CONCEALMENT"), 1);
		Program.buy(Program.TALENTS, Program.available(template.getTalents(), "EIDETIC_MEMORY"), 0);
		Program.buy(Program.POWERS, PowersTest.available("ENERGYBLAST"), 6);
		Prefab kit = Program.onEdt(() -> {
			maker.setCharacterName("Spy Kit");
			// The Prefab is built from the maker's save XML, so it carries the name and the three
			// purchases.
			return new Prefab(maker.getSaveXML());
		});
		assertTrue(Program.onEdt(() -> HeroDesigner.getInstance().saveHero(kit, false)));
		File hdp = new File(Program.dir, "Spy Kit.hdp");
		// The save names the .hdp after the character and places it in Program.dir.
		assertEquals(hdp, kit.getSaveFile());

		Hero user = Program.newHero("builtIn.Superheroic.hdt");
		Program.onEdt(() -> {
			// Opening the .hdp loads its prefabs rather than a character, so the active hero stays
			// user.
			HeroDesigner.getInstance().openHero(hdp, false);
			return null;
		});
		assertSame(user, HeroDesigner.getActiveHero());
		GenericObject concealment = Program.available(HeroDesigner.getInstance().getPrefabSkills(), "CONCEALMENT");
		assertTrue(concealment.getIsPrefab());
		assertEquals(5.0, concealment.getRealCost());
		Program.available(HeroDesigner.getInstance().getPrefabTalents(), "EIDETIC_MEMORY");
		assertTrue(offered(Program.SKILLS).contains("CONCEALMENT"));
		assertTrue(offered(Program.TALENTS).contains("EIDETIC_MEMORY"));
		// the blast is bought from the Powers tab's Prefabs list at its cost
		Program.onEdt(() -> {
			// Finds the first JTabbedPane inside the Powers tab and its Prefabs page, picks the
			// blast in that page's tree, and clicks Select.
			JTabbedPane available = Dialogs.find((Container) Program.tabs().getComponentAt(Program.POWERS), JTabbedPane.class, t -> true);
			Container prefabs = (Container) available.getComponentAt(available.indexOfTab("Prefabs"));
			Dialogs.choose(Dialogs.find(prefabs, JTree.class, t -> true), "ENERGYBLAST");
			Dialogs.find(prefabs, JButton.class, b -> "Select".equals(b.getText())).doClick();
			return null;
		});
		// 6d6 at 5 points a die gives 30, the same as in the maker.
		assertEquals(30, user.getPowers().get(0).getRealCost());

		// a template file that carries a prefab as a PREFAB child
		Hero perker = Program.newHero("builtIn.Superheroic.hdt");
		Program.buy(Program.PERKS, Program.available(template.getPerks(), "ANONYMITY"), 0);
		// A template built by hand that extends the built-in one and holds MAINAPP and
		// MARTIAL_ARTS elements, with the prefab's save XML added below as a child.
		Element hdt = new Element("TEMPLATE").setAttribute("name", "Kits").setAttribute("extends", "builtIn.Superheroic.hdt");
		hdt.addContent(new Element("MAINAPP")).addContent(new Element("MARTIAL_ARTS"));
		hdt.addContent(Program.onEdt(() -> {
			perker.setCharacterName("Ghost Kit");
			return new Prefab(perker.getSaveXML()).getSaveXML();
		}));
		File kits = new File(Program.dir, "Kits.hdt");
		Files.writeString(kits.toPath(), new XMLOutputter().outputString(hdt));
		Program.newHero(kits.getAbsolutePath());
		// Exactly one prefab is read from the template's children.
		assertEquals(1, HeroDesigner.getActiveTemplate().getPrefabs().size());
		assertTrue(Program.available(HeroDesigner.getInstance().getPrefabPerks(), "ANONYMITY").getIsPrefab());
		assertTrue(offered(Program.PERKS).contains("ANONYMITY"));
	}

	/** The XMLIDs a tab's Prefabs list shows. */
	static List<String> offered(int tab) throws Exception {
		// Finds the JTabbedPane that has a Prefabs tab. If that tab is disabled, returns an empty
		// list without reading any tree. Otherwise it reads only the root's direct children, so
		// entries nested deeper are not listed.
		return Program.onEdt(() -> {
			Container panel = (Container) Program.tabs().getComponentAt(tab);
			JTabbedPane available = Dialogs.find(panel, JTabbedPane.class, t -> t.indexOfTab("Prefabs") >= 0);
			int index = available.indexOfTab("Prefabs");
			List<String> ids = new ArrayList<String>();
			if (!available.isEnabledAt(index))
				return ids;
			JTree tree = Dialogs.find((SelectionList) available.getComponentAt(index), JTree.class, t -> true);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++)
				ids.add(((GenericObject) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject()).getXMLID());
			return ids;
		});
	}
}
