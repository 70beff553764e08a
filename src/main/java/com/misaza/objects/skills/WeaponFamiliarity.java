/*
 * Weapon familiarity skill under the alias WF that shows no roll and keeps rollBased false at init
 * and before each inherited cost computation; getColumn2Output assembles its one-line summary.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import org.jdom.Element;

public class WeaponFamiliarity extends Skill {

	private static String xmlID = "WEAPON_FAMILIARITY";

	public WeaponFamiliarity(Element skill) {
		super(skill, xmlID);
		alias = "WF";
	}

	/**
	 * Segments are appended in order: the alias, the input, and a characteristic-based note only
	 * when several characteristics can be chosen and one is set. Then come the adders after a
	 * colon, the modifiers, and the END source when the hero owns an Endurance Reserve power and
	 * no ENDRESERVEOREND modifier is assigned. Both notes are skipped under the WG preference.
	 */
	public String getColumn2Output() {
		String end = getAlias();
		if (getInput() != null && getInput().trim().length() > 0) {
			end += ":  " + getInput();
		}
		if (!HeroDesigner.getInstance().getPrefs().useWG() && getCharacteristicChoices() != null && getCharacteristicChoices().size() > 1 && getCharacteristic() != 0) {
			end += " (" + Constants.getCharacteristicString(getCharacteristic()) + "-based)";
		}
		String adders = getAdderString();
		if (adders.trim().length() > 0) {
			end += ":  " + adders;
		}
		if (getModifierString().trim().length() > 0) {
			end += " " + getModifierString();
		}
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) {
				end += " (uses END Reserve)";
			} else {
				end += " (uses Personal END)";
			}
		}
		return end;
	}

	public String getRoll() {
		return "";
	}

	public double getTotalCost() {
		rollBased = false;
		return super.getTotalCost();
	}

	protected void init(Element skill) {
		rollBased = false;
		super.init(skill);
	}

}
