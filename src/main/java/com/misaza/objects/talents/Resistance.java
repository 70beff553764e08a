/*
 * Resistance keeps a default alias of the form "display (+N to roll)" in step with its levels.
 */
package com.misaza.objects.talents;

import org.jdom.Element;

public class Resistance extends Talent {
	private static String xmlID = "RESISTANCE";

	/**
	 * @param element
	 */
	public Resistance(Element element) {
		super(element, xmlID);
		
		// rebuild the alias from the loaded levels
		setLevels(getLevels());
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#setLevels(int)
	 */
	@Override
	public void setLevels(int levels) {
		// These checks use the old level count, before super.setLevels runs. A custom alias is
		// kept, and only default-looking aliases are rewritten.
		boolean useDisplay = false;
		if (getAlias().equals(getDisplay())) {
			useDisplay = true;
		}
		if (getAlias().equals(getDisplay() + " (+" + getLevels() + " to roll)")) {
			useDisplay = true;
		}
		super.setLevels(levels);
		if (useDisplay) {
			setAlias(getDisplay() + " (+" + getLevels() + " to roll)");
		}
	}
}
