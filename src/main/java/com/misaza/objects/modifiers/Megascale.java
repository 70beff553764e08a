/*
 * Models the MEGASCALE modifier, which shows a distance scale derived from its level count and the
 * active template. getScaleValue computes the text, while the scale field holds what is displayed
 * and saved. setLevels refreshes that field only while it still matches the computed text, so a
 * custom scale entered in MegascaleDialog survives level changes. included limits the modifier to
 * area, movement, ranged, MindScan and ranged-sense powers.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.MindScan;
import com.misaza.objects.powers.Sense;
import com.misaza.ui.dialog.MegascaleDialog;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.util.XMLUtility;

import java.text.NumberFormat;

import org.jdom.Element;

public class Megascale extends Modifier {
	private static String xmlID = "MEGASCALE";
	
	/**
	 * Displayed and saved scale text. When it is empty or equal to the computed value, it tracks
	 * getScaleValue.
	 */
	private String scale;
	
	public Megascale(Element base) {
		super(base, xmlID);
	}
	
	@Override
	public String getColumn2Output() {
		String column2 = "";
		String disp = "" + getAlias();
		double value = getTotalValue();
		
		// Each adder is listed with its own base cost and subtracted from value, so the main
		// fraction shows the modifier without its adders.
		for (Adder adds : getAssignedAdders()) {
			if (column2.length() > 0)
				column2 += ", ";
			column2 += adds.getColumn2Output() + " (" + getFraction(adds.getBaseCost()) + ")";
			value -= adds.getBaseCost();
		}
		if (getInput() != null && getInput().trim().length() > 0) {
			if (disp.trim().length() > 0)
				disp += ":  ";
			disp += getInput();
		}
		
		for (Modifier limits : getAssignedModifiers()) {
			disp += ", " + limits.getAlias();
		}
		
		disp += " (";
		disp += getScale() + "; ";
		
		if (getSelectedOption() != null)
			disp += getSelectedOption().getAlias() + "; ";
		if (getComments().trim().length() > 0)
			disp += getComments() + "; ";
		disp += getFraction(value) + ")";
		
		if (column2.trim().length() > 0) {
			if (disp.trim().length() > 0)
				disp += ", ";
			disp += column2;
		}
		
		return disp;
	}
	
	@Override
	public ModifierDialog getDialog(GenericObject parent, boolean isNew) {
		return new MegascaleDialog(this, isNew, parent);
	}
	
	@Override
	public Element getSaveXML() {
		Element build = super.getSaveXML();
		
		build.setAttribute("SCALE", getScale());
		
		return build;
	}
	
	public String getScale() {
		String value = getScaleValue();
		return scale==null || scale.trim().length()==0 || scale.equals(value) ? value : scale;
	}
	
	/**
	 * Builds the scale text from the level count. Example, non-6E with a level power of 10 and 3
	 * levels: current = 10^2 = 100, giving 1" = 100 km. On 6E a single level is fixed at 10 km.
	 * The exponent gains 1 on 6E and 5 more for a MindScan progenitor.
	 */
	public String getScaleValue() {
		String value = "1\" = ";
		if (HeroDesigner.getActiveTemplate().is6E())
			value = "1m = ";
		int relativeLevels = 0;
		if (getProgenitor() instanceof MindScan)
			relativeLevels += 5;
		if (HeroDesigner.getActiveTemplate().is6E())
			relativeLevels += 1;
		
		double current = 1;
		if (HeroDesigner.getActiveTemplate().is6E() && getLevels()==1)
			current = 10;
		if (getLevels() > 1 || !HeroDesigner.getActiveTemplate().is6E()) {
			current = Math.pow(getLevelPower(), getLevels()-1+relativeLevels);
		}
		double previous = 0;
		// previous stays 0 on 6E up to two levels; it is only used to spot a sequence that shrinks
		// instead of growing.
		if (getLevels() > 2 || !HeroDesigner.getActiveTemplate().is6E()) {
			previous = Math.pow(getLevelPower(), getLevels()-2+relativeLevels);
		}
		// Non-positive or shrinking values, and anything from 1e31 up including infinity, print "a
		// LONG way".
		if (current <= 0 || current < previous) {
			value += "a LONG way";
		} else if (current < 1e6) {
			value += NumberFormat.getIntegerInstance().format(current) + " km";
		} else if (current < 1e9) {
			value += NumberFormat.getIntegerInstance().format(current / (1e6)) + " million km";
		} else if (current < 1e12) {
			value += NumberFormat.getIntegerInstance().format(current / (1e9)) + " billion km";
		} else if (current < 1e13) {
			value += NumberFormat.getIntegerInstance().format(current / (1e12)) + " trillion km";
		} else if (current < 1e31) {
			// Above 1e13 km the value is expressed in units of 1e13 km labelled lightyears. The
			// inner bands cover everything below 1e31, and values under 1.5 use the singular.
			current /= (1e13);
			if (current < 1e6)
				value += NumberFormat.getIntegerInstance().format(current) + " lightyear" + (current<1.5 ? "" : "s");
			else if (current < 1e9)
				value += NumberFormat.getIntegerInstance().format(current/(1e6)) + " million lightyears";
			else if (current < 1e12)
				value += NumberFormat.getIntegerInstance().format(current/(1e9)) + " billion lightyears";
			else if (current < 1e15)
				value += NumberFormat.getIntegerInstance().format(current/(1e12)) + " trillion lightyears";
			else if (current < 1e18)
				value += NumberFormat.getIntegerInstance().format(current/(1e15)) + " quadrillion lightyears";
		} else {
			value += "a LONG way";
		}
		return value;
	}
	
	@Override
	public String included(GenericObject parent) {
		String error = super.included(parent);
		if (error.trim().length() > 0)
			return error;
		if (forceAllow())
			return error;
		// Accepted for HEX targets, movement other than FTL and EXTRADIMENSIONALMOVEMENT, positive
		// range, MindScan, or a Sense with a built-in RANGE adder.
		if (parent.getTarget().equals("HEX"))
			return "";
		if (parent.getTypes().contains("MOVEMENT") && !(parent.getXMLID().equals("FTL")
				|| parent.getXMLID().equals("EXTRADIMENSIONALMOVEMENT")))
			return "";
		if (parent.getRangeValue() > 0)
			return "";
		if (parent instanceof MindScan)
			return "";
		if (parent instanceof Sense && ((Sense) parent).getBuiltInSenseAdders().contains("RANGE"))
			return "";
		return getDisplay() + " can only be applied to Powers which already affect an area, Movement Powers (except Extradimensional Movement and FTL Travel), and Powers which work at Range.";
	}
	
	@Override
	public boolean noDisplayDialog() {
		return false;
	}
	
	@Override
	public void restoreFromSave(Element base) {
		super.restoreFromSave(base);
		
		String value = XMLUtility.getValue(base, "SCALE");
		if (value != null && value.trim().length() > 0)
			setScale(value);
	}
	
	@Override
	public void setLevels(int level) {
		// The old computed text is captured before the level changes, so an unedited scale can be
		// recognised and regenerated.
		String oldScale = getScaleValue();
		super.setLevels(level);
		if (scale==null || scale.trim().length()==0 || scale.equals(oldScale))
			setScale(getScaleValue());
	}
	
	/**
	 * Blank input falls back to the computed value, so this setter never leaves scale empty.
	 */
	public void setScale(String scale) {
		if (scale != null && scale.trim().length() > 0)
			this.scale = scale;
		else
			this.scale = getScaleValue();
	}
}
