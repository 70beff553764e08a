/*
 * Describes a talent whose roll comes from a chosen hero characteristic. The characteristic can be
 * switched only among the choices read from CHARACTERISTIC_CHOICE items in init. Switching copies
 * that choice's cost figures onto the talent through setCharacteristic. getRoll turns the
 * characteristic value and the talent's levels into roll text, which getColumn2Output embeds in
 * the display line. Saving writes the characteristic name and the levels, and restoring maps the
 * name back to its integer code.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.UniversalTranslatorDialog;
import com.misaza.util.Constants;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class UniversalTranslator extends Talent {

	/**
	 * Passed to the Talent constructor as this talent's XML id.
	 */
	private static String xmlID = "UNIVERSAL_TRANSLATOR";
	
	/**
	 * Integer characteristic code, 5 until a choice is set. Constants converts it to and from its
	 * name, and getColumn2Output treats 0 as no characteristic.
	 */
	protected int characteristic;
	/**
	 * Filled by init; setCharacteristic accepts only characteristic codes found in this list.
	 */
	protected ArrayList<CharacteristicChoice> characteristicChoices;
	
	public UniversalTranslator(Element e) {
		super(e, xmlID);
	}

	public int getCharacteristic() {
		return characteristic;
	}

	public ArrayList<CharacteristicChoice> getCharacteristicChoices() {
		return characteristicChoices;
	}

	/**
	 * The display is built as: italic name prefix, alias, roll, input text, a "-based" note,
	 * adders in parentheses, modifiers, then the END source. The "-based" note appears only with
	 * two or more choices, a nonzero characteristic and the WG preference off.
	 */
	public String getColumn2Output() {
		String value = getAlias();
		if (getName() != null && getName().trim().length() > 0)
			value = "<i>" + getName() + ":</i>  " + value;
		value += " " + getRoll();
		if (getInput() != null && getInput().trim().length() > 0)
			value += ":  " + getInput();

		if (!HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getCharacteristicChoices() != null && getCharacteristicChoices().size() > 1 && getCharacteristic() != 0) 
				value += " (" + Constants.getCharacteristicString(getCharacteristic()) + "-based)";
		}
		
		String modifiers = getAdderString();
		if (modifiers.trim().length() > 0)
			value += " (" + modifiers;
		if (modifiers.trim().length() > 0)
			value += ")";
		value += getModifierString();

		if (getEndUsage() > 0) {
			GenericObject endReserve = GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE");
			// END source is shown only if the hero has an ENDURANCERESERVE power, this talent
			// lacks an ENDRESERVEOREND modifier, and WG is off.
			if (endReserve != null && GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
				if (getUseENDReserve())
					value += " (uses END Reserve)";
				else
					value += " (uses Personal END)";
			}
		}
		
		return value;
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new UniversalTranslatorDialog(this, isNew, isPower);
	}

	/**
	 * Without a characteristic, the roll is 11 plus levels times levelValue. With one, it is 9
	 * plus the characteristic value divided by 5 (rounded half up) plus the levels. For example,
	 * primary 18, secondary 23, 2 levels and levelValue 1 give 9+4+2 and 9+5+2, shown as
	 * "15-/16-".
	 */
	public String getRoll() {
		int low = ((int)(Rounder.roundHalfUp(11.0 + getLevels() * getLevelValue())));
		int high = ((int)(Rounder.roundHalfUp(11.0 + getLevels() * getLevelValue())));
		String value = "";
		if (HeroDesigner.getActiveHero() != null) {
			Characteristic ch = HeroDesigner.getActiveHero().getCharacteristic(characteristic);
			// With negative levels, the low roll is the minimum level, while the high roll stays
			// at 11 plus the levels.
			if (getLevels() < 0) {
				low = getMinimumLevel();
			} else if (ch != null && !ch.getXMLID().equals("GENERAL")) {
				low = 9 + ((int)(Rounder.roundHalfUp(ch.getPrimaryValue()/5.0) + getLevels() * getLevelValue()));
				high = 9 + ((int)(Rounder.roundHalfUp(ch.getSecondaryValue()/5.0) + getLevels() * getLevelValue()));
			} else if (ch != null && ch.getXMLID().equals("GENERAL")) {
				// GENERAL takes its value from the active template's general level and yields a
				// single roll.
				low = 9 + ((int)(Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel()/5.0) + getLevels() * getLevelValue()));
				high = low;
			}
			
			value += low + "-";
			if (low != high)
				value += "/" + high + "-";
		}
		else {
			// With no active hero the roll is a fixed "11-", and levels are ignored.
			value = "11-";
		}
		
		return value;
	}

	public Element getSaveXML() {
		Element e = super.getSaveXML();
		e.setAttribute("CHARACTERISTIC", Constants.getCharacteristicString(getCharacteristic()));
		e.setAttribute("LEVELS", getLevels() + "");
		
		return e;
	}
	
	/**
	 * Sets the defaults before super.init(e): base cost 20, 1 point and 1 roll step per level,
	 * exclusive. The characteristic choices are read after super.init(e) returns.
	 */
	protected void init(Element e) {
		display = "Universal Translator";
		
		baseCost = 20;
		levelCost = 1;
		levelValue = 1;
		exclusive = true;
		
		characteristicChoices = new ArrayList<CharacteristicChoice>();
		characteristic = 5;
		
		super.init(e);
		
		Element c = e.getChild("CHARACTERISTIC_CHOICE");
		if (c != null) {
			@SuppressWarnings("unchecked")
			List<Element> items = c.getChildren("ITEM");
			for (Element el : items) {
				// Null items are skipped, so the list holds only parsed choices.
				if (el == null)
					continue;
				CharacteristicChoice ch = new CharacteristicChoice(el);
				characteristicChoices.add(ch);
			}
		}		
	}

	public void restoreFromSave(Element e) {
		super.restoreFromSave(e);
		
		// Reads the CHARACTERISTIC child element, else the attribute; if it is missing or blank,
		// the current characteristic is kept.
		String c = XMLUtility.getValue(e, "CHARACTERISTIC").trim();
		if (c != null && c.trim().length() > 0)
			setCharacteristic(Constants.getCharacteristicInteger(c));
	}

	/**
	 * A code matching no choice leaves everything unchanged. On a match, only cost fields the
	 * choice sets are copied: values of 0 or more, or above -999 for the minimum cost. If several
	 * choices match, the last one's values win.
	 */
	public void setCharacteristic(int characteristic) {
		for (CharacteristicChoice ch : getCharacteristicChoices()) {
			if (ch.getCharacteristic() == characteristic) {
				this.characteristic = characteristic;
				if (ch.getBaseCost() >= 0)
					setBaseCost(ch.getBaseCost());
				if (ch.getLevelCost() >= 0)
					setLevelCost(ch.getLevelCost());
				if (ch.getLevelValue() >= 0)
					setLevelValue(ch.getLevelValue());
				if (ch.getMinimumCost() > -999)
					setMinimumCost(ch.getMinimumCost());
				if (ch.getMinimumLevel() >= 0)
					setMinimumLevel(ch.getMinimumLevel());
			}
		}
	}
}
