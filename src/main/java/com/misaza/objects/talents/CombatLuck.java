/*
 * Talent granting 3 PD and 3 ED per level, with the totals shown in its alias and two affect flags
 * saved and restored as Yes/No attributes. setLevels rebuilds the alias whenever the level count
 * changes, and the constructor calls it once so a loaded talent shows its totals.
 */
package com.misaza.objects.talents;

import com.misaza.ui.dialog.CombatLuckDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class CombatLuck extends Talent {

	private static String xmlID = "COMBAT_LUCK";
	protected boolean affectsPrimary, affectsTotal;

	public CombatLuck(Element talent) {
		super(talent, xmlID);
		setLevels(getLevels());
	}

	public boolean getAffectPrimary() {
		return affectsPrimary;
	}

	public boolean getAffectTotal() {
		// Affecting the primary value implies affecting the total, so the total flag is forced
		// true here and stays true afterwards.
		if (affectsPrimary) {
			affectsTotal = true;
		}
		return affectsTotal;
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new CombatLuckDialog(this, isNew, isPower);
	}

	public int getEdIncrease() {
		return 3;
	}

	public int getEdIncreaseLevels() {
		return 1;
	}

	public int getPdIncrease() {
		return 3;
	}

	public int getPdIncreaseLevels() {
		return 1;
	}

	public Element getSaveXML() {
		Element talent = super.getSaveXML();
		talent.setAttribute("LEVELS", "" + getLevels());
		talent.setAttribute("AFFECTS_PRIMARY", getAffectPrimary() ? "Yes" : "No");
		talent.setAttribute("AFFECTS_TOTAL", getAffectTotal() ? "Yes" : "No");
		return talent;
	}

	public void restoreFromSave(Element talent) {
		super.restoreFromSave(talent);
		String temp = XMLUtility.getValue(talent, "AFFECTS_PRIMARY");
		if (temp != null && temp.trim().length() > 0) {
			// Any value starting with Y in any case counts as true; a missing or blank attribute
			// leaves the flag unchanged.
			affectsPrimary = temp.trim().toUpperCase().startsWith("Y");
		}
		temp = XMLUtility.getValue(talent, "AFFECTS_TOTAL");
		if (temp != null && temp.trim().length() > 0) {
			affectsTotal = temp.trim().toUpperCase().startsWith("Y");
		}
	}

	public void setAffectPrimary(boolean affectsPrimary) {
		this.affectsPrimary = affectsPrimary;
	}

	public void setAffectTotal(boolean affectsTotal) {
		this.affectsTotal = affectsTotal;
	}

	public void setLevels(int count) {
		super.setLevels(count);
		String display = getDisplay();
		// Example: 2 levels give 3 * 2 / 1 = 6, so the alias reads as the display name followed by
		// (6 PD/6 ED).
		int pd = getPdIncrease()*getLevels() / getPdIncreaseLevels();
		int ed = getEdIncrease()*getLevels() / getEdIncreaseLevels();
		setAlias(display + " (" + pd + " PD/" + ed + " ED)");
	}

}
