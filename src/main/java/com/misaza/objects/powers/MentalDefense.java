/*
 * Works out cost and display text for a mental defense power. Under non-6E templates,
 * getActiveCost adds free levels taken from characteristic 6 before applying advantages, then
 * takes them off again, so advantages are also charged on those free points. getDamageDisplay
 * shows the character's total, which getMdLevels sums over every mental defense and force field in
 * powers and equipment. getColumn2Output uses that total and adds a "+levels" prefix to every
 * mental defense except the first one in its list.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.util.Rounder;

import java.util.Iterator;

import org.jdom.Element;

public class MentalDefense extends Power {
	private static String xmlID = "MENTALDEFENSE";
	
	public MentalDefense(Element element) {
		super(element, xmlID);
	}

	@Override
	public double getActiveCost()
	{
		double baseCost = getTotalCost();

		// Free levels are the characteristic's secondary value divided by 5, rounded half up, and
		// count only when this power has levels. For example, 13 gives 2.6, which becomes 3.
		Characteristic per = HeroDesigner.getActiveHero().getCharacteristic(6);
		int perLevels = 0;
		if ((per != null) && (getLevels() > 0)) {
			perLevels += (int)Rounder.roundHalfUp(per.getSecondaryValue() / 5.0);
		} 

		if (!(HeroDesigner.getActiveTemplate().is6E())) {
			baseCost += perLevels * getLevelCost() / getLevelValue();
		}

		double advantages = 0;
		boolean foundMods = false;
		// Only modifiers with a positive value add here, so limitations never lower this figure.
		// foundMods decides later whether the result gets rounded.
		for (int i = 0; i < assignedModifiers.size(); i++) {
			Modifier m = assignedModifiers.get(i);
			if (m.getTotalValue() > 0) {
				advantages += m.getTotalValue();
				foundMods = true;
			}
		}
		if (getParentList() != null) {
			Iterator it = getParentList().getAssignedModifiers().iterator();
			while (it.hasNext()) {
				Modifier m = (Modifier) it.next();
				// Parent-list modifiers typed VPP are skipped, and so is CHARGES when the parent
				// is a Multipower. Other positive ones count only if the parent is neither a
				// Multipower nor an ElementalControl, and this power has no modifier with the same
				// XML ID. GENERIC_OBJECT and CUSTOM_MODIFIER are exempt from that duplicate check.
				if (m.getTypes().contains("VPP") || ((m.getXMLID().equals("CHARGES")) && (this.getParentList() instanceof Multipower))) {
					//Don't add these
				} else if ((m.getTotalValue() > 0) && ((findObjectByID(assignedModifiers, m.getXMLID()) == null) || 
						((m.getXMLID().equals("GENERIC_OBJECT")) || (m.getXMLID().equals("CUSTOM_MODIFIER")))) 
						&& (!(getParentList() instanceof Multipower) && !(getParentList() instanceof ElementalControl))) {
					advantages += m.getTotalValue();
					foundMods = true;
				}
			}
		}
		// Example with a level cost equal to the level value: total cost 10, 3 free levels,
		// advantages +0.5. That gives (10 + 3) × 1.5 = 19.5, minus 3, which is 16.5 before
		// rounding.
		double activeCost = baseCost * (1 + advantages);
		if (!(HeroDesigner.getActiveTemplate().is6E())) {
			activeCost -= perLevels * getLevelCost() / getLevelValue();
		}
		// With no advantages the cost is returned unrounded.
		if (foundMods) {
			activeCost = Rounder.roundHalfDown(activeCost);
		}
		return activeCost;
	}
	
	@Override
	public double getActiveCost(String modifierToIgnore)
	{
		// Same calculation as getActiveCost(), except that any modifier whose XML ID equals
		// modifierToIgnore is left out, both on this power and in the parent list.
		double baseCost = getTotalCost();
		
		Characteristic per = HeroDesigner.getActiveHero().getCharacteristic(6);
		int perLevels = 0;
		if ((per != null) && (getLevels() > 0)) {
			perLevels += (int)Rounder.roundHalfUp(per.getSecondaryValue() / 5.0);
		} 
		
		if (!(HeroDesigner.getActiveTemplate().is6E())) {
			baseCost += perLevels * getLevelCost() / getLevelValue();
		}
		
		double advantages = 0;
		boolean foundMods = false;
		Iterator it = assignedModifiers.iterator();
		while (it.hasNext()) {
			Modifier m = (Modifier) it.next();
			if ((m.getTotalValue() > 0) && (!m.getXMLID().equals(modifierToIgnore))) {
				advantages += m.getTotalValue();
				foundMods = true;
			}
		}
		
		if (getParentList() != null) {
			it = getParentList().getAssignedModifiers().iterator();
			while (it.hasNext()) {
				Modifier m = (Modifier) it.next();
				if (m.getTypes().contains("VPP") || ((m.getXMLID().equals("CHARGES")) && (this.getParentList() instanceof Multipower))) {
					//Don't add these
				} else if ((m.getTotalValue() > 0) && (!m.getXMLID().equals(modifierToIgnore)) 
						&& ((findObjectByID(assignedModifiers, m.getXMLID()) == null) 
								|| ((m.getXMLID().equals("GENERIC_OBJECT")) || (m.getXMLID().equals("CUSTOM_MODIFIER")))) 
						&& (!(getParentList() instanceof Multipower) && !(getParentList() instanceof ElementalControl))) {
					advantages += m.getTotalValue();
					foundMods = true;
				}
			}
		}
		double activeCost = baseCost * (1 + advantages);
		if (!(HeroDesigner.getActiveTemplate().is6E())) {
			activeCost -= perLevels * getLevelCost() / getLevelValue();
		}
		if (foundMods) {
			activeCost = Rounder.roundHalfDown(activeCost);
		}
		return activeCost;
	}	
	
	@Override
	public String getColumn2Output()
	{
		String outreturn = getAlias()+" ("+getDamageDisplay()+")";
		// Only the first Mental Defense in the list is shown without a "+levels" prefix
		boolean ownsMD = false;
		// Only the first MentalDefense at the top level of the list is compared, and the loop then
		// stops. A mental defense inside a compound power therefore never matches and always gets
		// the "+levels" prefix.
		if (isEquipment()) {
			Iterator it = HeroDesigner.getActiveHero().getEquipment().iterator();
			while (it.hasNext()) {
				GenericObject obj = (GenericObject) it.next();
				if (obj instanceof MentalDefense) {
					if (((MentalDefense)obj).getID() == getID()) {
						ownsMD = true;
					}
					break;
				}
			}
		} else {
			Iterator it = HeroDesigner.getActiveHero().getPowers().iterator();
			while (it.hasNext()) {
				GenericObject obj = (GenericObject) it.next();
				if (obj instanceof MentalDefense) {
					if (((MentalDefense)obj).getID() == getID()) {
						ownsMD = true;
					}
					break;
				}
			}
		}
		if (!ownsMD) {
			outreturn = "+"+getLevels()+" "+outreturn;
		}
		if (getName().trim().length() > 0)
			outreturn = "<i>"+getName()+":</i>"+"  "+outreturn;
		if ((getInput() != null) && (getInput().trim().length() > 0))
			outreturn += ":  "+getInput();
		// With a selected option, the adders share its parentheses after "; ". Without one, they
		// get parentheses of their own.
		if (getSelectedOption() != null)
			outreturn += " ("+getSelectedOption().getAlias();
		if (getSelectedOption() != null){
			String adderString = getAdderString();
			if (adderString.trim().length() > 0) {
				outreturn += "; "+adderString;
			}
			outreturn += ")";
		} else {
			String adderString = getAdderString();
			if (adderString.trim().length() > 0) {
				outreturn += " ("+adderString+")";
			}
		}
		outreturn += getModifierString();
		
		// The END source note uses the same conditions as the other powers' display lines.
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
		// Under 6E both figures come from getMdLevels unchanged, so the result is always the
		// single "N points total" form.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			int baseDC = getMdLevels();
			int showDC = baseDC;
			if (baseDC != showDC) {
				return baseDC+"/"+showDC+" points total";
			}
			return baseDC+" points total";
		} else {
			Characteristic per = HeroDesigner.getActiveHero().getCharacteristic(6);
			int baseDC = getMdLevels();
			int showDC = baseDC;
			// When the total is above zero, the characteristic's primary and secondary values,
			// each divided by 5 and rounded half up, are added to the two figures. For example, a
			// total of 10 with primary 10 and secondary 15 gives "12/13 points total".
			if ((per != null) && (baseDC > 0)) {
				baseDC += (int) Rounder.roundHalfUp(per.getPrimaryValue()/5.0);
				showDC += (int) Rounder.roundHalfUp(per.getSecondaryValue()/5.0);
			}
			if (baseDC != showDC) {
				return baseDC+"/"+showDC+" points total";
			} else {
				return baseDC+" points total";
			}		
		}
	}
	
	@Override
	public int getMdLevels() {
		// Starts from this power's own levels and adds the levels of every other MentalDefense,
		// plus getMdLevels of every ForceField. Powers and equipment are scanned, one level into
		// compound powers. An entry with this power's ID is skipped so its levels are counted
		// once.
		int dc = getLevels();
		Iterator it = HeroDesigner.getActiveHero().getPowers().iterator();
		while (it.hasNext()) {
			GenericObject obj = (GenericObject) it.next();
			if (obj instanceof MentalDefense) {
				MentalDefense p = (MentalDefense)obj;
				if (p.getID() != this.getID()) {
					dc += p.getLevels();
				}
			} else if (obj instanceof ForceField) {
				ForceField p = (ForceField)obj;
				dc += p.getMdLevels();
			} else if (obj instanceof CompoundPower) {
				Iterator cit = ((CompoundPower)obj).getPowers().iterator();
				while (cit.hasNext()) {
					GenericObject cobj = (GenericObject) cit.next();
					if (cobj instanceof MentalDefense) {
						MentalDefense p = (MentalDefense)cobj;
						if (p.getID() != this.getID()) {
							dc += p.getLevels();
						}				
					} else if (cobj instanceof ForceField) {
						ForceField p = (ForceField)cobj;
						dc += p.getMdLevels();
					}
				}
			}
		}
		it = HeroDesigner.getActiveHero().getEquipment().iterator();
		while (it.hasNext()) {
			GenericObject obj = (GenericObject) it.next();
			if (obj instanceof MentalDefense) {
				MentalDefense p = (MentalDefense)obj;
				if (p.getID() != this.getID()) {
					dc += p.getLevels();
				}
			} else if (obj instanceof ForceField) {
				ForceField p = (ForceField)obj;
				dc += p.getMdLevels();
			} else if (obj instanceof CompoundPower) {
				Iterator cit = ((CompoundPower)obj).getPowers().iterator();
				while (cit.hasNext()) {
					GenericObject cobj = (GenericObject) cit.next();
					if (cobj instanceof MentalDefense) {
						MentalDefense p = (MentalDefense)cobj;
						if (p.getID() != this.getID()) {
							dc += p.getLevels();
						}
					} else if (cobj instanceof ForceField) {
						ForceField p = (ForceField)cobj;
						dc += p.getMdLevels();
					}
				}
			}
		}
		return dc;
	}	
}
