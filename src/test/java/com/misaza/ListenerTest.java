/*
 * Registers an anonymous listener that records one word per callback. It then drives the program
 * through New, save and Open, a prefab save and open, a tab switch, a rules load and exit. The
 * first check is exact and ordered. The second only asks that each word was heard, in any order
 * and any number of times.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.event.HeroDesignerEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An extension listener registered with the program hears New, Open, a prefab file opening, a tab
 * change, the tabs' reset, a rules load and exit.
 */
class ListenerTest {
	@Test
	void aRegisteredListenerHearsEachEvent() throws Exception {
		Program.start();
		List<String> heard = new ArrayList<String>();
		HeroDesignerEventListener listener = new HeroDesignerEventListener() {
			public void applicationShutdown() {
				heard.add("shutdown");
			}

			public void characterLoaded(Hero hero, boolean loaded) {
				heard.add(loaded ? "opened" : "new");
			}

			public void displayReset() {
				heard.add("reset");
			}

			public void prefabLoaded(Prefab prefab) {
				heard.add("prefab " + prefab.getName());
			}

			public void preferencesChanged() {
				heard.add("prefs");
			}

			public void tabChanged() {
				heard.add("tab");
			}

			public void templateChanged(Template template) {
				heard.add("template " + template.getId());
			}
		};
		HeroDesigner hd = HeroDesigner.getInstance();
		hd.addEventListener(listener);
		Hero hero = Program.newHero("builtIn.Superheroic6E.hdt");
		// New fires the template change, then the reset, then the new-character event, in exactly
		// this order.
		assertEquals(Arrays.asList("template builtIn.Superheroic6E.hdt", "reset", "new"), heard);
		heard.clear();
		Program.onEdt(() -> {
			hero.setCharacterName("Earwig");
			hd.saveHero(hero, false);
			hd.openHero(hero.getSaveFile(), false);
			Prefab kit = new Prefab(hero.getSaveXML());
			hd.saveHero(kit, false);
			hd.openHero(new File(Program.dir, "Earwig.hdp"), false);
			// Switches to whichever of Perks and Talents is not selected, so the selection always
			// changes and a tab event must fire.
			Program.tabs().setSelectedIndex(Program.tabs().getSelectedIndex() == Program.PERKS ? Program.TALENTS : Program.PERKS);
			hd.loadRules("");
			// exit must return true, and only then is "shutdown" expected among the words heard.
			assertTrue(hd.exit());
			return null;
		});
		assertTrue(heard.containsAll(Arrays.asList("reset", "opened", "prefab Earwig", "tab", "prefs", "shutdown")), heard.toString());
	}
}
