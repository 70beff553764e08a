/*
 * Combat Sense talent whose roll can be based on a characteristic picked from the
 * CHARACTERISTIC_CHOICE items read at init. setCharacteristic copies the chosen item's costs and
 * minimum level onto the talent, and getRoll derives primary and secondary rolls from the active
 * hero. getColumn2Output and getSaveXML carry the choice and the roll into the display and the
 * saved XML. restoreFromSave applies the saved characteristic before the inherited restore runs.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.ui.dialog.CombatSenseDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Constants;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class CombatSense extends Talent {

	private static String xmlID = "COMBAT_SENSE";
	/**
	 * 0 means no characteristic is chosen; getColumn2Output then omits the characteristic-based
	 * note.
	 */
	protected int characteristic;
	protected ArrayList<CharacteristicChoice> characteristicChoices;

	public CombatSense(Element talent) {
		super(talent, xmlID);
	}

	public int getCharacteristic() {
		return characteristic;
	}

	public ArrayList<CharacteristicChoice> getCharacteristicChoices() {
		return characteristicChoices;
	}

	public String getColumn2Output() {
		String string = getAlias();
		if (getName() != null && getName().trim().length() > 0) {
			string = "<i>" + getName() + ":</i>  " + string;
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			string += ":  " + getInput();
		}
		if (!HeroDesigner.getInstance().getPrefs().useWG() && getCharacteristicChoices() != null && getCharacteristicChoices().size() > 1 && getCharacteristic() != 0) {
			string += " (" + Constants.getCharacteristicString(getCharacteristic()) + "-based)";
		}
		String adderString = getAdderString();
		if (adderString.trim().length() > 0) {
			string += " (" + adderString + ")";
		}
		string += getModifierString();
		string += " " + getRoll();
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) {
				string += " (uses END Reserve)";
			} else {
				string += " (uses Personal END)";
			}
		}
		return string;
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new CombatSenseDialog(this, isNew, isPower);
	}

	public String getRoll() {
		String roll = "";
		if (HeroDesigner.getActiveHero() != null) {
			Characteristic c = HeroDesigner.getActiveHero().getCharacteristic(characteristic);
			// Without a characteristic the roll is 11 plus levels times level value, rounded half
			// up, and both rolls start out equal.
			int primaryRoll = (int) Rounder.roundHalfUp(11 + getLevels() * getLevelValue());
			int secondaryRoll = (int) Rounder.roundHalfUp(11 + getLevels() * getLevelValue());
			// Negative levels replace only the primary roll with the minimum level; the secondary
			// keeps the plain formula.
			if (getLevels() < 0) {
				primaryRoll = getMinimumLevel();
			} else if (c != null && !c.getXMLID().equals("GENERAL")) {
				// Example: a characteristic at 18 with 2 levels of value 1 gives 9 + round(3.6) +
				// 2 = 15. The characteristic's primary and secondary values are computed
				// separately.
				primaryRoll = 9 + (int) (Rounder.roundHalfUp(c.getPrimaryValue() / 5.0) + getLevels() * getLevelValue());
				secondaryRoll = 9 + (int) (Rounder.roundHalfUp(c.getSecondaryValue() / 5.0) + getLevels() * getLevelValue());
			} else if (c != null && c.getXMLID().equals("GENERAL")) {
				// The GENERAL choice takes its base from the active template's general level, so
				// both rolls match.
				primaryRoll = 9 + (int) (Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel() / 5.0) + getLevels() * getLevelValue());
				secondaryRoll = primaryRoll;
			}
			roll += primaryRoll + "-";
			// A second roll is appended only when it differs, giving text such as 15-/13-.
			if (primaryRoll != secondaryRoll) {
				roll += "/" + secondaryRoll + "-";
			}
		} else {
			// With no active hero, the fixed default 11- is shown.
			roll += "11-";
		}
		return roll;
	}

	public Element getSaveXML() {
		Element power = super.getSaveXML();
		power.setAttribute("CHARACTERISTIC", Constants.getCharacteristicString(getCharacteristic()));
		power.setAttribute("LEVELS", "" + getLevels());
		return power;
	}

	protected void init(Element talent) {
		display = "Combat Sense";
		baseCost = 15.0;
		levelCost = 1.0;
		levelValue = 1.0;
		exclusive = true;
		// These defaults, including the empty choice list, are in place before the inherited
		// initialisation runs; the choices are filled in afterwards from the ITEM children.
		characteristicChoices = new ArrayList<CharacteristicChoice>();
		characteristic = 0;
		super.init(talent);
		Element choice = talent.getChild("CHARACTERISTIC_CHOICE");
		if (choice != null) {
			List<Element> items = choice.getChildren("ITEM");
			Iterator<Element> iter = items.iterator();
			while (iter.hasNext()) {
				Element item = iter.next();
				if (item == null)
					continue;
				CharacteristicChoice c = new CharacteristicChoice(item);
				characteristicChoices.add(c);
			}
		}
	}

	public void restoreFromSave(Element talent) {
		// The saved characteristic goes through setCharacteristic, so it takes effect only if it
		// matches one of the choices parsed at init.
		String temp = XMLUtility.getValue(talent, "CHARACTERISTIC");
		if (temp != null && temp.trim().length() > 0) {
			setCharacteristic(Constants.getCharacteristicInteger(temp));
		}
		super.restoreFromSave(talent);
	}

	public void setCharacteristic(int characteristic) {
		// Each choice with a matching characteristic copies only the fields it sets. Negative base
		// cost, level cost, level value or minimum level, or a minimum cost of -999 or below,
		// leave the current values alone. If nothing matches, everything stays unchanged.
		Iterator<CharacteristicChoice> choices = getCharacteristicChoices().iterator();
		while (choices.hasNext()) {
			CharacteristicChoice choice = choices.next();
			if (choice.getCharacteristic() == characteristic) {
				this.characteristic = characteristic;
				if (choice.getBaseCost() >= 0.0) {
					setBaseCost(choice.getBaseCost());
				}
				if (choice.getLevelCost() >= 0.0) {
					setLevelCost(choice.getLevelCost());
				}
				if (choice.getLevelValue() >= 0.0) {
					setLevelValue(choice.getLevelValue());
				}
				if (choice.getMinimumCost() > -999.0) {
					setMinimumCost(choice.getMinimumCost());
				}
				if (choice.getMinimumLevel() >= 0) {
					setMinimumLevel(choice.getMinimumLevel());
				}
			}
		}
	}

}
