/*
 * Represents a skill bought in levels whose sheet text leads with the signed level count and the
 * selected option. It is kept non-roll-based at init and before every total.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import org.jdom.Element;

public class MentalCombatLevels extends Skill {

	private static String 	xmlID 	= "MENTAL_COMBAT_LEVELS";
	
	/**
	 * Constructor.
	 * @param xml
	 */
	public MentalCombatLevels( Element xml ) {
		super( xml, xmlID );
	}

	@Override
	public String getColumn2Output() {
		// Zero and positive levels get a '+', while negative values already carry '-', so 2 levels
		// with option alias X read '+2 X'. getSelectedOption is used without a null check, so an
		// option must be selected first.
		String str = getLevels() >= 0 ? "+" : "";
		str += getLevels() + " " + getSelectedOption().getAlias();
		
		if ( getName() != null && getName().trim().length() > 0 ) {
			str = "<i>" + getName() + ":</i>  " + str;
		}
		
		if ( getInput() != null && getInput().trim().length() > 0 ) {
			str += ":  " + getInput();
		}
		
		// The characteristic note is shown only with WG off, more than one characteristic choice
		// and a non-zero characteristic.
		if ( !HeroDesigner.getInstance().getPrefs().useWG() 
				&& getCharacteristicChoices() != null && getCharacteristicChoices().size() > 1
				&& getCharacteristic() != 0 ) {
			str += " (" + Constants.getCharacteristicString( getCharacteristic() ) + "-based)";
		}		

		String add = getAdderString();
		if ( add.trim().length() > 0 ) {
			str += " (";
			str += add;
			str += ")";
		}
		
		str += getModifierString();

		if ( getEndUsage() > 0 && GenericObject.findObjectByID( HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE" ) != null
				&& GenericObject.findObjectByID( getAllAssignedModifiers(), "ENDRESERVEOREND" ) == null
				&& !HeroDesigner.getInstance().getPrefs().useWG() ) {
			if ( getUseENDReserve() ) {
				str += " (uses END Reserve)";
			} else {
				str += " (uses Personal END)";
			}
		} 
		return str;		
	}
	
	@Override
	public String getRoll() {
		return "";
	}

	public double getTotalCost() {
		rollBased = false;
		
		return super.getTotalCost();
	}

	@Override
	protected void init(Element e) {
		super.init( e );
		// rollBased is cleared after super.init so a parsed value cannot leave it set;
		// getTotalCost clears it again before each total.
		rollBased = false;
	}
}
