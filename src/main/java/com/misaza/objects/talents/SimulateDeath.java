/*
 * Simulate Death talent whose roll can rest on one of the characteristics listed in its
 * definition. init loads those choices from CHARACTERISTIC_CHOICE items. restoreFromSave and
 * setCharacteristic pick one and copy its costs onto the talent. getRoll works from the picked
 * characteristic, and getSaveXML stores it by name.
 */
package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.SimulateDeathDialog;
import com.misaza.util.Constants;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SimulateDeath extends Talent {
	private static String xmlID = "SIMULATE_DEATH";
	/**
	 * Filled only by init, from the definition's ITEM children; it stays empty when there are
	 * none.
	 */
	protected ArrayList<CharacteristicChoice> characteristicChoices;
	/**
	 * 0 means none is picked. setCharacteristic changes it only to a value that matches a loaded
	 * choice.
	 */
	protected int characteristic; 

	/**
	 * @param element
	 */
	public SimulateDeath(Element element) { super(element, xmlID); }

	public int getCharacteristic() { return characteristic; }

	public ArrayList<CharacteristicChoice> getCharacteristicChoices() { return characteristicChoices; }

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		String output = getAlias();
		if (getName() != null && getName().trim().length() > 0) { output = "<i>" + getName() + ":</i>  " + output; }
		// Any non-zero level count is shown as a roll bonus. This line prints no selected option
		// and no roll.
		if (getLevels() != 0) { output += " (+" + getLevels() + " to roll)"; } 
		if (getInput() != null && getInput().trim().length() > 0) { output += ":  " + getInput(); }
		// The "-based" note needs the WG preference off, more than one choice and a picked
		// characteristic.
		if (!HeroDesigner.getInstance().getPrefs().useWG() && getCharacteristicChoices() != null &&
				getCharacteristicChoices().size() > 1 && getCharacteristic() != 0) {
			output += " (" + Constants.getCharacteristicString(getCharacteristic()) + "-based)";
		}
		String adders = getAdderString();
		if (adders.trim().length() > 0 ) { output += " (" + adders + ")"; }
		output += getModifierString();
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
				GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null &&
				!HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) { output += " (uses END Reserve)"; }
			else { output += " (uses Personal END)"; }
		}
		return output;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getDialog(boolean, boolean)
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new SimulateDeathDialog(this, isNew, isPower);
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#getRoll()
	 */
	@Override
	public String getRoll() {
		String roll = "";
		if (HeroDesigner.getActiveHero() != null) {
			Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(this.characteristic);
			// The default of 11 plus levels times level value is kept when the characteristic
			// lookup returns null.
			int primaryLevel = (int) Rounder.roundHalfUp(11 + (getLevels() * getLevelValue()));
			
			if (getLevels() < 0) { primaryLevel = getMinimumLevel(); }
			else if (characteristic != null && !characteristic.getXMLID().equals("GENERAL")) {
				// The roll is 9 plus the characteristic value divided by 5 and rounded half up,
				// plus the level bonus. A value of 18 gives 3.6, which rounds to 4, so the roll is
				// 13 with no levels.
				primaryLevel = 9 + ((int) (Rounder.roundHalfUp(characteristic.getPrimaryValue() / 5.0) + (getLevels() * getLevelValue())));
			} else if (characteristic != null && characteristic.getXMLID().equals("GENERAL")) {
				// GENERAL uses the active template's general level in place of a characteristic
				// value.
				primaryLevel = 9 + ((int) (Rounder.roundHalfUp(HeroDesigner.getActiveTemplate().getGeneralLevel() / 5.0) + (getLevels() * getLevelValue())));
			}
			
			roll += primaryLevel + "-";
		} else {
			roll += "11-";
		}
		return roll;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getSaveXML()
	 */
	@Override
	public Element getSaveXML() {
		Element element = super.getSaveXML();
		// Stored as the characteristic's name; restoreFromSave converts it back to an integer.
		element.setAttribute("CHARACTERISTIC", Constants.getCharacteristicString(getCharacteristic()));
		return element;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.talents.Talent#init(org.jdom.Element)
	 */
	@Override
	protected void init(Element data) {
		// Defaults are assigned before super.init(data) runs. The choice items are read only after
		// it returns.
		display = "Simulate Death";
		baseCost = 15;
		levelCost = 1;
		levelValue = 1;
		exclusive = true;
		characteristicChoices = new ArrayList<>();
		characteristic = 0;
		super.init(data);
		Element characteristicChoice = data.getChild("CHARACTERISTIC_CHOICE");
		if (characteristicChoice != null) {
			List<Element> choices = characteristicChoice.getChildren("ITEM");
			for (Element element : choices) {
				if (element == null) { continue; }
				CharacteristicChoice choice = new CharacteristicChoice(element);
				characteristicChoices.add(choice);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#restoreFromSave(org.jdom.Element)
	 */
	@Override
	public void restoreFromSave(Element data) {
		super.restoreFromSave(data);
		// A blank CHARACTERISTIC value leaves the characteristic and costs set by init unchanged.
		String characteristicString = XMLUtility.getValue(data, "CHARACTERISTIC").trim();
		if (characteristicString != null && characteristicString.trim().length() > 0) {
			setCharacteristic(Constants.getCharacteristicInteger(characteristicString));
		}
	}

	/**
	 * Selects the characteristic and applies the costs of its matching choice.
	 */
	public void setCharacteristic(int characteristic) {
		// Every matching choice is applied in list order, so a later duplicate overrides an
		// earlier one. With no match, nothing changes.
		for (CharacteristicChoice choice : getCharacteristicChoices()) {
			if (choice.getCharacteristic() == characteristic) {
				this.characteristic = characteristic;
				// A negative base cost, level cost, level value or minimum level leaves that value
				// unchanged. So does a minimum cost of -999 or lower.
				if (choice.getBaseCost() >= 0.0) { setBaseCost(choice.getBaseCost()); }
				if (choice.getLevelCost() >= 0.0) { setLevelCost(choice.getLevelCost()); }
				if (choice.getLevelValue() >= 0.0) { setLevelValue(choice.getLevelValue()); }
				if (choice.getMinimumCost() > -999.0) { setMinimumCost(choice.getMinimumCost()); }
				if (choice.getMinimumLevel() >= 0) { setMinimumLevel(choice.getMinimumLevel()); }
			}
		}
	}
}
