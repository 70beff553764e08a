/*
 * Do-nothing implementation of HeroDesignerEventListenerI: every callback has an empty body, so a
 * subclass overrides only the events it needs.
 */
package com.misaza.event;

import com.misaza.Hero;
import com.misaza.Prefab;
import com.misaza.Template;

public class HeroDesignerEventListener implements HeroDesignerEventListenerI {

	public void applicationShutdown() {
	}

	public void characterLoaded(Hero hero, boolean loaded) {
	}

	public void displayReset() {
	}

	public void prefabLoaded(Prefab prefab) {
	}

	public void preferencesChanged() {
	}

	public void tabChanged() {
	}

	public void templateChanged(Template template) {
	}

}
