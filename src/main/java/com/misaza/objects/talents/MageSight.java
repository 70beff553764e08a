package com.misaza.objects.talents;

import com.misaza.objects.powers.Sense;

import org.jdom.Element;

/**
 * Built as a Sense power but saved under a TALENT element.
 */
public class MageSight extends Sense {
	private static String xmlID = "MAGESIGHT";
	
	/**
	 * @param element
	 */
	public MageSight(Element element) { super(element, xmlID); }

	/* (non-Javadoc)
	 * @see com.misaza.objects.powers.Sense#getDamageDisplay()
	 */
	@Override
	public String getDamageDisplay() { return ""; }
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.powers.Sense#getSaveXML()
	 */
	@Override
	public Element getSaveXML() {
		Element element = super.getSaveXML();
		element.setName("TALENT");	// saved as a talent, not a power
		return element;
	}
}
