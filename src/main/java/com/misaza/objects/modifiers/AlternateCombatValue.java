/*
 * Models the Alternate Combat Value modifier, whose option list depends on whether the ability it
 * belongs to is Mental. When the progenitor is a Power, options whose XMLID contains "NONMENTAL"
 * are offered only to non-Mental powers, and the remaining options only to Mental ones. getOptions
 * and getSelectedOption both clear a stored selection that does not match, so a change of power
 * type drops a stale choice the next time either is read. included requires the parent's target to
 * be one of a fixed set of combat-value targets.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Power;

import java.util.ArrayList;

import org.jdom.Element;

public class AlternateCombatValue extends Modifier {
	private static String xmlID = "ACV";

	public AlternateCombatValue(Element modifier) {
		super(modifier, xmlID);
	}
	public ArrayList<Adder> getOptions(){
		ArrayList<Adder> options = super.getOptions();
		ArrayList<Adder> retval = new ArrayList<Adder>();
		
		// Without a Power progenitor, the full unfiltered list is returned and the selection is
		// left alone.
		if (getProgenitor() == null || !(getProgenitor() instanceof Power))
			return options;
		
		if (getProgenitor().getTypes().contains("MENTAL")) {
			if (getSelectedOption() != null) {
				// Reading the options can change the selection: a NONMENTAL choice is cleared on a
				// Mental power.
				if (getSelectedOption().getXMLID().indexOf("NONMENTAL") >= 0)
					setSelectedOption(null);
			}
			
			for (Adder add : options) {
				if (add.getXMLID().indexOf("NONMENTAL") < 0)
					retval.add(add);
			}
		} else {
			if (getSelectedOption() != null) {
				// On a non-Mental power, any option without NONMENTAL in its XMLID is cleared as
				// the selection.
				if (getSelectedOption().getXMLID().indexOf("NONMENTAL") < 0)
					setSelectedOption(null);
			}
			
			for (Adder add : options) {
				if (add.getXMLID().indexOf("NONMENTAL") >= 0)
					retval.add(add);
			}
		}
		
		return retval;
	}
	
	/**
	 * Applies the same Mental and non-Mental rule as getOptions, so a mismatched selection is
	 * cleared even when the option list is never read.
	 */
	public Adder getSelectedOption() {
		Adder retval = super.getSelectedOption();
		if (getProgenitor() == null || !(getProgenitor() instanceof Power))
			return retval;
		
		if (getProgenitor().getTypes().contains("MENTAL")) {
			if (retval != null) {
				if (retval.getXMLID().indexOf("NONMENTAL") >= 0) {
					setSelectedOption(null);
					retval = null;
				}
			}
		} else if (retval != null) {
			if (retval.getXMLID().indexOf("NONMENTAL") < 0) {
				setSelectedOption(null);
				retval = null;
			}
		}
		
		return retval;
	}
	
	public String included(GenericObject parent) {
		// first make sure the powers function can use
		// this type of Adder
		String retval = super.included(parent);
		if (retval.trim().length() > 0)
			return retval;
		if (forceAllow())
			return retval;
		
		// Any target outside OCV, ECV, OMCV, MCV, DCV, DMCV and HEX is refused.
		if (!parent.getTarget().equals("OCV") &&
		!parent.getTarget().equals("ECV") &&
		!parent.getTarget().equals("OMCV") &&
		!parent.getTarget().equals("MCV") &&
		!parent.getTarget().equals("DCV") &&
		!parent.getTarget().equals("DMCV") &&
		!parent.getTarget().equals("HEX"))
			return getDisplay() + " can only be applied to abilities that are targeted on others.";
		return "";
	}
}
