/*
 * Models a power read from an XML template element and renders it for the character listing. init
 * sets defaults, lets the superclass read the element, then forces affectsPrimary and exclusive
 * off before reading the EXCLUSIVE and STANDARDEFFECTALLOWED flags. getColumn2Output builds the
 * description around getDamageDisplay, and getColumn3Output shows the END cost or the charges.
 * getSaveXML writes a POWER element whose attributes restoreFromSave reads back. Standard effect
 * is shown only when the template allows it, the active hero's rules allow it, and the user chose
 * it.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.PowerDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class Power extends CharAffectingObject {

	public static long lastSenseEdit;
	protected boolean canAffectPrimary;
	protected int end;
	/**
	 * Fallback for resistantDefenses(), which reports true anyway when a RESISTANT modifier is
	 * assigned.
	 */
	protected boolean resistantDefenses;
	/**
	 * Template permission read in init; when false, useStandardEffect() returns false and
	 * getSaveXML omits USESTANDARDEFFECT.
	 */
	protected boolean standardEffectAllowed;
	/**
	 * The user's choice, restored from USESTANDARDEFFECT; it only takes effect through
	 * useStandardEffect().
	 */
	protected boolean useStandardEffect;

	public Power(Element e) {
		super(e);
	}

	public Power(Element e, String type) {
		super(e, type);
	}

	public boolean canAffectPrimary() {
		return canAffectPrimary;
	}

	/**
	 * Accepts every object; the argument is not examined.
	 */
	public boolean checkFigured(GenericObject g) {
		return true;
	}

	@Override
	public String getColumn2Output() {
		// Trimming drops the trailing space when getDamageDisplay() is empty, which leaves just
		// the alias.
		String tmpOut = (getAlias() + " " + getDamageDisplay()).trim();
		if (getName().trim().length() > 0) {
			tmpOut = "<i>" + getName() + ":</i>  " + tmpOut;
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			tmpOut += ":  " + getInput();
		}
		if (getSelectedOption() != null) {
			tmpOut += " (";
			tmpOut += getSelectedOption().getAlias();
			tmpOut += ")";
		}
		String adderStr = getAdderString();
		if (adderStr.trim().length() > 0) {
			tmpOut += ", " + adderStr;
		}
		tmpOut += getModifierString();
		// The END source note appears only when this power costs END, the active hero owns an
		// ENDURANCERESERVE power, no ENDRESERVEOREND modifier is assigned, and the useWG
		// preference is off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) {
				tmpOut += " (uses END Reserve)";
			} else {
				tmpOut += " (uses Personal END)";
			}
		}
		return tmpOut;
	}

	@Override
	public String getColumn3Output() {
		// A positive END cost wins. Otherwise charges are shown, tagged by the first of BOOSTABLE,
		// RECOVERABLE, CONTINUING or NEVERRECOVER found on the CHARGES modifier; for example, 8
		// charges with RECOVERABLE gives "[8 rc]".
		if (getEndUsage() > 0) {
			return getEndUsage() + "";
		}
		if (GenericObject.findObjectByID(getAssignedModifiers(), "CHARGES") == null) {
			return "0";
		}
		GenericObject m = GenericObject.findObjectByID(getAssignedModifiers(), "CHARGES");
		String charges = m.getSelectedOption().getAlias();

		if (GenericObject.findObjectByID(m.getAssignedAdders(), "BOOSTABLE") != null) {
			return "[" + charges + " bc]";
		}
		if (GenericObject.findObjectByID(m.getAssignedAdders(), "RECOVERABLE") != null) {
			return "[" + charges + " rc]";
		}
		if (GenericObject.findObjectByID(m.getAssignedAdders(), "CONTINUING") != null) {
			return "[" + charges + " cc]";
		}
		if (GenericObject.findObjectByID(m.getAssignedAdders(), "NEVERRECOVER") != null) {
			return "[" + charges + " nr]";
		}
		return "[" + charges + "]";
	}

	public String getDamageDisplay() {
		// The display text is upper-cased before the check, so "[lvl]" in any case also suppresses
		// the dice text.
		if (display.toUpperCase().indexOf("[LVL]") >= 0) {
			return "";
		}
		if (getLevelValue() == 0 || getLevelCost() == 0) {
			return "";
		}
		String out = getLevels() + "d6";
		int pipIncrease = 0;
		// Each pip adder is hidden from the adder string so it isn't listed twice, and a later
		// match overwrites an earlier one's text. With 3 levels, PLUSONEPIP gives "3d6+1",
		// PLUSONEHALFDIE gives "3 1/2d6" and MINUSONEPIP gives "4d6-1".
		for (Adder a : getAssignedAdders()) {
			if (a.getXMLID().equals("PLUSONEPIP")) {
				a.setDisplayInString(false);
				if (getLevels() > 0) {
					out = getLevels() + "d6+1";
				} else {
					out = "1 point";
				}
				pipIncrease++;
			}
			if (a.getXMLID().equals("PLUSONEHALFDIE")) {
				a.setDisplayInString(false);
				out = getLevels() + " 1/2d6";
				pipIncrease++;
			}
			if (a.getXMLID().equals("MINUSONEPIP")) {
				a.setDisplayInString(false);
				out = (getLevels() + 1) + "d6-1";
				pipIncrease++;
			}
		}
		if (useStandardEffect()) {
			// Counts three points per die plus one per pip adder. With 3 levels and PLUSONEPIP
			// this shows 10 points. With 0 levels and PLUSONEPIP it shows "1 point" with a
			// standard effect of 1 point, singular because levels is 0.
			out += " (standard effect: " + ((getLevels() * 3 + pipIncrease)) + " point" + ((getLevels() > 0) ? "s" : "") + ")";
		}
		return out;
	}

	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new PowerDialog(this, isNew, isPower);
	}

	public int getMdLevels() {
		// Guards the division below; with no increase step the result is 0.
		if (getMDIncreaseLevels() == 0) {
			return 0;
		}
		// Scales levels by getMDIncrease() for each getMDIncreaseLevels() step, rounded half up.
		return (int) Rounder.roundHalfUp(getLevels() / getMDIncreaseLevels() * getMDIncrease());
	}

	@Override
	public Element getSaveXML() {
		Element returnPower = getGeneralSaveXML();
		returnPower.setName("POWER");
		// The attribute is omitted when the template forbids standard effect, and restoreFromSave
		// then leaves useStandardEffect untouched.
		if (standardEffectAllowed) {
			returnPower.setAttribute("USESTANDARDEFFECT", useStandardEffect ? "Yes" : "No");
		}
		returnPower.setAttribute("QUANTITY", getQuantity() + "");
		returnPower.setAttribute("AFFECTS_PRIMARY", getAffectPrimary() ? "Yes" : "No");
		returnPower.setAttribute("AFFECTS_TOTAL", getAffectTotal() ? "Yes" : "No");
		return returnPower;
	}

	@Override
	protected void init(Element e) {
		// Defaults are set before super.init(e). affectsPrimary and exclusive are assigned after
		// it, so any value the superclass set for them is replaced.
		duration = "INSTANT";
		end = 0;
		canAffectPrimary = true;
		resistantDefenses = false;
		standardEffectAllowed = false;
		quantity = 1;
		super.init(e);
		affectsPrimary = false;
		exclusive = false;
		String tmp = XMLUtility.getValue(e, "EXCLUSIVE");
		// Any value that begins with Y after trimming, in any case, counts as yes; a missing value
		// leaves the default of false.
		if (tmp != null && tmp.trim().toUpperCase().startsWith("Y")) {
			exclusive = true;
		}
		tmp = XMLUtility.getValue(e, "STANDARDEFFECTALLOWED");
		if (tmp != null && tmp.trim().toUpperCase().startsWith("Y")) {
			standardEffectAllowed = true;
		}
	}

	public boolean isSummable() {
		if (affectsCharacteristics()) {
			return true;
		}
		return false;
	}

	public boolean resistantDefenses() {
		if (findObjectByID(getAssignedModifiers(), "RESISTANT") != null) {
			return true;
		}
		return resistantDefenses;
	}

	@Override
	public void restoreFromSave(Element e) {
		super.restoreFromSave(e);
		// Each flag changes only when its attribute is present and non-blank, so a save without it
		// keeps the current value.
		String tmp = XMLUtility.getValue(e, "AFFECTS_PRIMARY");
		if (tmp != null && tmp.trim().length() > 0) {
			affectsPrimary = tmp.trim().toUpperCase().startsWith("Y");
		}
		tmp = XMLUtility.getValue(e, "AFFECTS_TOTAL");
		if (tmp != null && tmp.trim().length() > 0) {
			affectsTotal = tmp.trim().toUpperCase().startsWith("Y");
		}
		tmp = XMLUtility.getValue(e, "USESTANDARDEFFECT");
		if (tmp != null && tmp.trim().length() > 0) {
			useStandardEffect = tmp.trim().toUpperCase().startsWith("Y");
		}
		// Quantity falls back to 1 when it is missing or unparseable, for example "two" or " 3",
		// because parseInt is given the untrimmed text.
		tmp = XMLUtility.getValue(e, "QUANTITY");
		if (tmp != null && tmp.trim().length() > 0) {
			try {
				quantity = Integer.parseInt(tmp);
			} catch (Exception ex) {
				quantity = 1;
			}
		} else {
			quantity = 1;
		}
	}

	public void setResistantDefenses(boolean resistantDefenses) {
		this.resistantDefenses = resistantDefenses;
	}

	public void setUseStandardEffect(boolean useStandardEffect) {
		this.useStandardEffect = useStandardEffect;
	}

	public boolean standardEffectAllowed() {
		return standardEffectAllowed;
	}

	public boolean useStandardEffect() {
		if (!standardEffectAllowed) {
			return false;
		}
		// The hero's rules are consulted only when an active hero exists; with none, the stored
		// choice decides.
		if (HeroDesigner.getActiveHero() != null && !HeroDesigner.getActiveHero().getRules().isStandardEffectAllowed()) {
			return false;
		}
		return useStandardEffect;
	}

}
