/*
 * Callbacks for application events: shutdown, a character or prefab being loaded, display reset,
 * and preference, tab and template changes.
 */
package com.misaza.event;

import com.misaza.Hero;
import com.misaza.Prefab;
import com.misaza.Template;

public interface HeroDesignerEventListenerI {

	void applicationShutdown();
	void characterLoaded(Hero hero, boolean loaded);
	void displayReset();
	void preferencesChanged();
	void prefabLoaded(Prefab prefab);
	void tabChanged();
	void templateChanged(Template template);

}
