/*
 * User-defined talent with a free-form roll number, which is saved and restored as the ROLL
 * attribute alongside LEVELS.
 */
package com.misaza.objects.talents;

import com.misaza.ui.dialog.CustomTalentDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class CustomTalent extends Talent {

	private static String xmlID = "CUSTOMTALENT";
	private int roll;

	public CustomTalent(Element power) {
		super(power, xmlID);
		// Assigned after the superclass constructor returns, so it replaces whatever value that
		// construction left.
		minimumLevel = -999;
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new CustomTalentDialog(this, isNew, isPower);
	}

	public String getRoll() {
		String temp = "";
		// 0 stands for no roll and shows nothing; a roll of 12 shows as 12-.
		if (roll != 0) {
			temp = roll + "-";
		}
		return temp;
	}

	public int getRollValue() {
		return roll;
	}

	public Element getSaveXML() {
		Element talent = super.getSaveXML();
		talent.setAttribute("LEVELS", "" + getLevels());
		talent.setAttribute("ROLL", "" + roll);
		return talent;
	}

	public void restoreFromSave(Element talent) {
		super.restoreFromSave(talent);
		String r = XMLUtility.getValue(talent, "ROLL");
		// A missing, blank or non-numeric ROLL resets the roll to 0.
		if (r != null && r.trim().length() > 0) {
			try {
				roll = Integer.parseInt(r);
			} catch (NumberFormatException e) {
				roll = 0;
			}
		} else {
			roll = 0;
		}
	}

	public void setRoll(int roll) {
		this.roll = roll;
	}

}
