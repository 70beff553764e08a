/*
 * Turns a talent whose display contains "Single Action" after some leading text into an alias that
 * names the DEX bonus for its level count, and rebuilds that alias on every level change. The
 * constructor hands the element to Talent and then runs setLevels on the loaded levels, so a
 * talent read from a file shows the same alias as one whose levels were just edited. On 6E
 * templates getColumn2Output builds its own line from the name, the alias, the action, the adders,
 * the modifiers and an END note.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * Lightning Reflexes with a single action, named by the input. The counterpart of
 * LightningReflexesAll.
 */
public class LightningReflexesSingle extends Talent {
	/**
	 * Passed with the element to Talent's constructor; being static, other code can read it
	 * without an instance.
	 */
	public static String xmlID = "LIGHTNING_REFLEXES_SINGLE";
	
	/**
	 * @param element
	 */
	public LightningReflexesSingle(Element element) {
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
		
		// As in LightningReflexesAll: "Lightning Reflexes: Single Action" at 2 levels becomes
		// "Lightning Reflexes: +2 DEX to act first with Single Action". A display without "Single
		// Action", or starting with it, leaves the alias as is.
		if (getDisplay().indexOf("Single Action") > 0) {
			String tempAlias1 = getDisplay().substring(0, getDisplay().indexOf("Single Action"));
			String tempAlias2 = getDisplay().substring(getDisplay().indexOf("Single Action"), getDisplay().length());
			// The alias is cut from the display, not from the current alias, so calling setLevels
			// again replaces the bonus text rather than adding a second one.
			setAlias(tempAlias1 + "+" + getLevels() + " DEX to act first with " + tempAlias2);
		}
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		// Only 6E templates get this layout: the action is the input, or the option when there is
		// no input. Other templates use Talent's output.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			String output = getAlias();
			if (getName() != null && getName().trim().length() > 0) { output = "<i>" + getName() + ":</i>  " + output; }
			// An input of only spaces counts as empty, and with neither an input nor a selected
			// option the action is blank.
			String action = (getInput() != null && getInput().trim().length() > 0) ? getInput() : (getSelectedOption() != null ? getSelectedOption().getAlias() : "");
			output += " (+" + getLevels() + " DEX to act first with " + action;
			String adders = getAdderString();
			if (adders.trim().length() > 0) { output += "; " + adders; }
			output += ")";
			output += getModifierString();
			// The END note appears only when the talent uses END, the hero has an ENDURANCERESERVE
			// power, no ENDRESERVEOREND modifier is assigned and the useWG preference is off.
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
