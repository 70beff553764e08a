/*
 * Builds the display line for a life-support power, and repairs extended-breathing adders after a
 * saved character is loaded. getColumn2Output puts the parts together in a fixed order: name,
 * input, selected option, the sorted selected adders, modifiers, then an END source note.
 * restoreFromSave calls the superclass restore first, so the adders it walks are already rebuilt
 * from the element.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.util.Rounder;

import java.util.Collections;
import java.util.Iterator;

import org.jdom.Element;

public class LifeSupport extends Power {
	private static String xmlID = "LIFESUPPORT";
	
	public LifeSupport(Element element) {
		super(element, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		String outreturn = getAlias()+" "+getDamageDisplay();
		if (getName().trim().length() > 0)
			outreturn = "<i>"+getName()+":</i>"+"  "+outreturn;
		if ((getInput() != null) && (getInput().trim().length() > 0))
			outreturn += ":  "+getInput();
		if (getSelectedOption() != null)
			outreturn += " ("+getSelectedOption().getAlias()+")";
		// The sort reorders the power's own adder list in place, so later readers of that list
		// also see the sorted order.
		Collections.sort(getAssignedAdders());
		String adderString = "";
		Iterator iterator = getAssignedAdders().iterator();
		while (iterator.hasNext()) {
			Adder a = (Adder) iterator.next();
			// An adder is listed only if it is displayable, selected and has non-blank text.
			// Entries are joined with "; ", so a lone adder gets no separator.
			if (a.displayInString() && (a.isSelected()) && (a.getColumn2Output().trim().length() > 0)) {
				if (adderString.trim().length() > 0) {
					adderString += "; ";
				}
				adderString += a.getColumn2Output();
			}
		}
		if (adderString.trim().length() > 0) {
			outreturn += " ("+adderString+")";
		}
		outreturn += getModifierString();
		
		// The END note appears only when the power uses END, the active hero has an
		// ENDURANCERESERVE power, no ENDRESERVEOREND modifier applies, and the WG preference is
		// off.
		if ((getEndUsage() > 0) && (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
				&& (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) && (!HeroDesigner.getInstance().getPrefs().useWG())) {
			if (getUseENDReserve()) {
				outreturn += " (uses END Reserve)";
			}	
			else {
				outreturn += " (uses Personal END)";
			}	
		}
		return outreturn;
	}

	@Override
	public String getDamageDisplay() {
		return "";
	}
	
	@Override
	public void restoreFromSave(Element element)
	{
		super.restoreFromSave(element);
		
		// If extended breathing was saved with a cost, clear its levels and
		// select the option whose ID matches the rounded-down cost
		Iterator<Adder> it = getAssignedAdders().iterator();
		while (it.hasNext()) {
			Adder a = it.next();
			// Adders with zero or negative base cost are skipped. Every option is compared, so if
			// several IDs match, the last one stays selected. If none match, levels are still
			// cleared and the previous selection stays.
			if (a.getXMLID().equals("EXTENDEDBREATHING") && (a.getBaseCost() > 0.0)) {
				String curCost = ""+Rounder.roundDown(a.getBaseCost());
				a.setLevels(0);	
				for (int i = 0; i < a.getOptions().size(); i++) {
					Adder o = a.getOptions().get(i);
					if (o.getXMLID().equals(curCost)) {
						a.setSelectedOption(o);
					}
				}
			}
		}		
	}
}
