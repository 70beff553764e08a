/*
 * Lightning Reflexes for all actions. The alias is rebuilt from the level count whenever the
 * levels change, including once in the constructor after loading. On 6E templates the sheet line
 * puts the DEX bonus beside the option.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

public class LightningReflexesAll extends Talent {
	public static String xmlID = "LIGHTNING_REFLEXES_ALL";
	
	/**
	 * @param element
	 */
	public LightningReflexesAll(Element element) {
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
		
		// The alias is rewritten only when "All Actions" appears after the start of the display
		// text. For example, display "Lightning Reflexes: All Actions" with 3 levels gives
		// "Lightning Reflexes: +3 DEX to act first with All Actions".
		if (getDisplay().indexOf("All Actions") > 0) {
			String tempAlias1 = getDisplay().substring(0, getDisplay().indexOf("All Actions"));
			String tempAlias2 = getDisplay().substring(getDisplay().indexOf("All Actions"), getDisplay().length());
			setAlias(tempAlias1 + "+" + getLevels() + " DEX to act first with " + tempAlias2);
		}
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		// Templates other than 6E use the plain Talent output. The 6E branch leaves out the input
		// text and the roll, and puts the bonus inside the option's parentheses.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			String output = getAlias();
			if (getName() != null && getName().trim().length() > 0) { output = "<i>" + getName() + ":</i>  " + output; }
			if (getSelectedOption() != null) {
				output += " (+" + getLevels() + " DEX to act first with " + getSelectedOption().getAlias();
				String adders = getAdderString();
				if (adders.trim().length() > 0) { output += "; " + adders; }
				output += ")";
			} else {
				String adders = getAdderString();
				if (adders.trim().length() > 0) { output += " (" + adders + ")"; }
			}
			output += getModifierString();
			if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
					GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null &&
					!HeroDesigner.getInstance().getPrefs().useWG()) {
				if (getUseENDReserve()) { output += " (uses END Reserve)"; }
				else { output += " (uses Personal END)"; }
			}
			return output;
		} else {
			return super.getColumn2Output();
		}
	}
}
