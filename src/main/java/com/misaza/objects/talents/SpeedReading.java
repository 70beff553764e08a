package com.misaza.objects.talents;

import java.text.NumberFormat;

import org.jdom.Element;

public class SpeedReading extends Talent {
	private static String xmlID = "SPEED_READING";
	
	/**
	 * @param element
	 */
	public SpeedReading(Element element) {
		super(element, xmlID);
		
		// rebuild the alias from the loaded levels
		setLevels(getLevels());
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#setLevels(int)
	 */
	@Override
	public void setLevels(int levels) {
		super.setLevels(levels);
		
		// Shows levelPower raised to the number of levels, e.g. 10 and 2 levels give "(x100)". The
		// integer format groups digits by the default locale.
		setAlias(getDisplay() + " (x" + NumberFormat.getIntegerInstance().format(Math.pow(getLevelPower(), getLevels())) + ")");
	}
}
