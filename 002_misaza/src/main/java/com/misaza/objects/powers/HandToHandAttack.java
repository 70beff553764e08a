/*
 * Produces the display text for a hand-to-hand power: getAssignedModifiers keeps exactly one
 * modifier whose XML ID matches the power's own, getColumn2Output assembles the sheet line, and
 * getDamageDisplay turns levels and pip adders into dice text. getColumn2Output calls
 * getDamageDisplay before getAdderString, so the pip adders are already marked not to display when
 * the adder text is built.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import java.util.ArrayList;

import org.jdom.Element;

public class HandToHandAttack extends Power {
	
	private static String xmlID = "HANDTOHANDATTACK"; 
	
	public HandToHandAttack(Element e) {
		super(e, xmlID);
	}
	/**
	 * Gets the assigned modifiers, making sure exactly one modifier matching this
	 * power's XML ID is present.
	 */
	public ArrayList<Modifier> getAssignedModifiers() {
		ArrayList<Modifier> mods = super.getAssignedModifiers();
		Modifier plusMod = null;
		// If several available modifiers match, the last one found is used.
		for (Modifier mod : availableModifiers) {
			if (mod.getXMLID().equals(getXMLID())) {
				plusMod  = mod;
			}
		}
		
		if (plusMod != null) {
			boolean found = false;
			// Walking backwards lets removal by index skip nothing; the highest-index match is
			// kept and every earlier duplicate is removed.
			for (int i = mods.size() - 1; i >= 0; i--) {
				if (mods.get(i).getXMLID().equals(plusMod.getXMLID())) {
					if (found) {
						mods.remove(i);
					}
					found = true;
				}
			}
			if (!found) {
				// When none is assigned, a clone of the available modifier is added.
				mods.add(plusMod.clone());
			}
		}
		return mods;
	}
	
	public String getColumn2Output() {
		String str = this.getAlias()+" +"+this.getDamageDisplay();
		if (getName().trim().length() > 0) {
			str = "<i>"+getName()+":</i>  "+str;
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			str += ":  "+getInput();
		}
		if (getSelectedOption() != null) {
			str += " (";
			str += this.getSelectedOption().getAlias();
			String adderStr = this.getAdderString();
			if (adderStr.trim().length() > 0) {
				str += "; "+adderStr; 
			}
			str += ")";		
		} else {
			String adderStr = this.getAdderString();
			if (adderStr.trim().length() > 0) {
				str += " (" + adderStr + ")";
			}
		}
		str += this.getModifierString();
		// The END source is shown only when the power uses END, the hero has an END reserve power,
		// no ENDRESERVEOREND modifier is assigned, and the useWG preference is off.
		if (this.getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null
				&& GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) {
				str += " (uses END Reserve)";
			} else {
				str += " (uses Personal END)";
			}
		}
		return str;
	}
	/**
	 * Special considerations when determining the damage.
	 */
	public String getDamageDisplay() {
		String damage = "" + this.getLevels() + "d6";
		int pips = 0;
		for (Adder adder : this.getAssignedAdders()) {
			if (adder.getXMLID().equals("PLUSONEPIP")) {
				String likeStr = "1 point"; 
				adder.setDisplayInString(false);
				if (this.getLevels() > 0) {
					likeStr = this.getLevels()+"d6+1";
					damage = likeStr;
				} else {
					damage = likeStr;
				}
				pips++;
			}
			if (adder.getXMLID().equals("PLUSONEHALFDIE")) {
				adder.setDisplayInString(false);
				damage = this.getLevels()+" 1/2d6";
				pips++;
			}
			// Minus one pip rounds up a die: 3 levels show as 4d6-1.
			if (adder.getXMLID().equals("MINUSONEPIP")) {
				adder.setDisplayInString(false);
				String likeStr = ""+(this.getLevels()+1);
				damage = (this.getLevels()+1) + "d6-1";
				pips ++;
			}
		}
		if (useStandardEffect()) {
			// Each die gives 3 STUN and each pip adder adds 1: 4 levels with PLUSONEPIP give 13
			// STUN and 5 BODY.
			damage += " (standard effect: "+(this.getLevels()*3+pips)+" STUN";
			if (doesBODY()) { 
				damage += ", "+(this.getLevels()+pips)+" BODY";
			}
			damage += ")";
		}
		return damage;
	}

}
