/*
 * Works out what a Differing Modifier power costs and how it is displayed. The cost starts from
 * its base levels, is scaled by its own modifiers and by qualifying modifiers of the enclosing
 * power list, and is read through getParentList at each call. getActiveCost multiplies the levels
 * by one plus the summed advantages. getRealCostPreList divides that by one plus the summed
 * limitations, applies a multiplier and a quantity surcharge, then removes the base levels.
 * getColumn2Output builds the display line around getModifierString, which merges in the parent's
 * limitations, sorts everything by value and lists advantages before limitations.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.DifferingModifierDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.jdom.Element;

/*
 * Differing Modifier  	Power  	varies
 * No point value
 * Only when combined with
 * an Adder
 * (see text)
 * Variable
 * Varies
 * As per original 
 */


public class DifferingModifier extends Power 
{
	/**
	 * Type identifier handed to the Power constructor for this power.
	 */
	private static String xmlID = "DIFFERINGMODIFIER";
	
	public DifferingModifier(Element root)
	{
		super(root, xmlID);
	}

	@Override
	public double getActiveCost() 
	{
		//start from the base levels
		
		double modifiers = getLevels();
		// Sum of advantage values; if it stays 0 the base levels are returned unrounded.
		double modifierTotal = 0.0;
		
		//first, check the assigned modifiers for extras
		for(int i=0;i<getAssignedModifiers().size();i++)
		{
			Modifier e = getAssignedModifiers().get(i);
			// Own modifiers are counted at zero or above, but a zero value adds nothing, so only
			// advantages change the total.
			if(e.getTotalValue() >= 0)
			{
				modifierTotal += e.getTotalValue();
			}
		}
		
		//now get the modifiers assigned to the parent list for extras
		if(getParentList() != null)
		{
			ArrayList m = getParentList().getAssignedModifiers();
			for(int i=0;i<m.size();i++)
			{
				Modifier e = (Modifier)m.get(i);
				// A parent modifier adds only when it is positive, is not VPP-typed, and does not
				// share an XMLID with one of this power's own modifiers (GENERIC_OBJECT and
				// CUSTOM_MODIFIER are exempt from that duplicate check). The parent list must also
				// not be a Multipower or ElementalControl, so inside those lists the parent's
				// advantages never raise this cost.
				if((!e.getTypes().contains("VPP")) && 
						(!(e.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)) && 
						e.getTotalValue() > 0 &&
						(GenericObject.findObjectByID(assignedModifiers, e.getXMLID()) == null || e.getXMLID().equals("GENERIC_OBJECT") || e.getXMLID().equals("CUSTOM_MODIFIER"))  &&
						!(getParentList() instanceof Multipower) &&
						!(getParentList() instanceof ElementalControl))
				{
					modifierTotal += e.getTotalValue();
				}
			}
		}
		
		if(modifierTotal > 0)
		{
			// Example: 30 levels with advantages of +0.5 and +0.25 gives 30 * 1.75 = 52.5, which
			// is then passed through Rounder.roundHalfDown.
			modifiers = Rounder.roundHalfDown(modifiers * (1 + modifierTotal));
		}
		return modifiers;
	}
	
	@Override
	public double getActiveCost(String cut) 
	{
		//start from the base levels
		
		double modifiers = getLevels();
		double modifierTotal = 0.0;
		
		//first, check the assigned modifiers for extras
		for(int i=0;i<getAssignedModifiers().size();i++)
		{
			Modifier e = getAssignedModifiers().get(i);
			// Same as the no-argument version, except that a modifier whose XMLID equals cut is
			// skipped in both the own and the parent list, giving the cost as if that modifier
			// were absent.
			if(!e.getXMLID().equals(cut) && e.getTotalValue() >= 0)
			{
				modifierTotal += e.getTotalValue();
			}
		}
		
		//now get the modifiers assigned to the parent list for extras
		if(getParentList() != null)
		{
			ArrayList m = getParentList().getAssignedModifiers();
			for(int i=0;i<m.size();i++)
			{
				Modifier e = (Modifier)m.get(i);
				if((!e.getTypes().contains("VPP")) && 
						(!(e.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)) && 
						e.getTotalValue() > 0 &&
						(GenericObject.findObjectByID(assignedModifiers, e.getXMLID()) == null || e.getXMLID().equals("GENERIC_OBJECT") || e.getXMLID().equals("CUSTOM_MODIFIER")) &&
						!(getParentList() instanceof Multipower) &&
						!(getParentList() instanceof ElementalControl) && 
						!e.getXMLID().equals(cut))
				{
					modifierTotal += e.getTotalValue();
				}
			}
		}
		
		if(modifierTotal > 0)
		{
			modifiers = Rounder.roundHalfDown(modifiers * (1 + modifierTotal));
		}
		return modifiers;
	}


	@Override
	public String getColumn2Output() 
	{	
		String mod = getModifierString();
		String whole = "";
		
		// With no input text, the line falls back to the alias as a prefix and an [unknown]
		// placeholder.
		if(getInput() != null && getInput().trim().length() > 0)
		{
			whole = mod + " for up to " + getLevels() + " Points of " + getInput();
		}
		else
		{
			whole = getAlias() + ": " + mod + " for up to " + getLevels() + " Points of [unknown]";
		}
		if(getName().trim().length() > 0)
		{
			whole = "<i>" + getName() + ":</i>  " + whole;
		}
		
		whole = whole.trim();
		
		String option = getAdderString();
		if(option.trim().length()>0)
		{
			whole = whole + " (" + option + ")";
		}
		
		// The END source note appears only when an active hero exists, owns an ENDURANCERESERVE
		// power and no ENDRESERVEOREND modifier applies, and the WG preference is off. A
		// REDUCEDEND modifier makes getEndUsage return 0, which suppresses the note.
		if(getEndUsage() > 0 && HeroDesigner.getActiveHero() != null && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if(getUseENDReserve())
				whole += " (uses END Reserve)";
			else
				whole += " (uses Personal END)";
		}
		return whole;
	}

	@Override
	public String getDamageDisplay() 
	{
		return "";
	}

	@Override
	public String getDefinition() 
	{
		String def = "";
		for(Modifier m : getAssignedModifiers())
		{
			if(m.isPrivate())
				continue;
			
			// The blank-line separator goes in only once text has already been added, so skipped
			// private modifiers leave no stray gaps.
			if(def.trim().length() > 0)
				def += "\n\n";
			
			def += m.getAlias() + ":  " + (m.getDefinition().trim().length() > 0 ? PopupMessage.normalizeText(m.getDefinition()) : "[no definition available]");
		}
		return def;
	}

	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new DifferingModifierDialog(this, isNew, isPower);
	}
	
	@Override
	public int getEndUsage() 
	{
		// Any non-private REDUCEDEND modifier forces END usage to 0; private ones are ignored.
		for(Modifier m : getAssignedModifiers())
		{
			if(m.isPrivate())
				continue;
			else if(m.getXMLID().equals("REDUCEDEND"))
			{
				return 0;
			}
		}
		return super.getEndUsage();
	}

	@Override
	public String getModifierString() 
	{
		String ret = "";
		
		// Works on a copy so that merging parent modifiers for display never adds them to this
		// power's own list.
		ArrayList temp = (ArrayList)assignedModifiers.clone();
				
//		then get all of the modifiers assigned to the parent object
		if(getParentList() != null && HeroDesigner.getInstance().getPrefs().showCommonLimitations())
		{
			for(Modifier m : getParentList().getAssignedModifiers())
			{
				// Parent modifiers are listed only when the common-limitations preference is on.
				// Each must be non-VPP, not CHARGES under a Multipower, and either negative or
				// coming from a VariablePowerPool. It must also not duplicate an own modifier's
				// XMLID, with GENERIC_OBJECT, CUSTOM_MODIFIER and MODIFIER exempt.
				if((!m.getTypes().contains("VPP")) && 
						(!(m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)) &&
						(m.getTotalValue() < 0 || getParentList() instanceof VariablePowerPool)
						&& (GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null || m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER") || m.getXMLID().equals("MODIFIER")))
				{
					temp.add(m);
				}
			}
		}
		
//		now sort it by modifier value
		Collections.sort(temp, new Comparator() {
			public int compare(Object o1, Object o2)
			{
				if((o1 instanceof Modifier) && (o2 instanceof Modifier))
				{
					// Sorts ascending by value: the difference is scaled by 100 and truncated, so
					// -0.5 against 0.25 gives -75 and the limitation sorts first. Values less than
					// 0.01 apart compare as equal.
					return (int)((((Modifier)o1).getTotalValue() - ((Modifier)o2).getTotalValue())*100);
				}
				return -1;
			}
		});
		
		Iterator iter = temp.iterator();
		while(iter.hasNext())
		{			
			Object o = iter.next();
			
			if(o instanceof Modifier)
			{
				Modifier e = (Modifier)o;
				// First pass: advantages (value zero or above) that allow display, joined by
				// commas.
				if(e.getTotalValue() >= 0 && e.displayInString())
				{
					if(ret.length() > 0)
						ret += ", ";
					ret += e.getColumn2Output();
				}
			}
		}
		
		// The active-point note goes after the advantages, rounded up, when active cost differs
		// from total cost or real cost differs from total cost.
		if(displayActiveCost && (getActiveCost() != getTotalCost() || getRealCost() != getTotalCost()))
		{			
			ret += " (" + Rounder.roundUp(getActiveCost()) + " Active Points)";
		}
		
		int count = 0;
		iter = temp.iterator();
		while(iter.hasNext())
		{
			Object o = iter.next();
			
			if(o instanceof Modifier)
			{
				Modifier e = (Modifier)o;
				// Second pass: limitations. The first is preceded by "; " and later ones by ", ",
				// so a semicolon separates the two groups.
				if(e.getTotalValue() < 0 && e.displayInString())
				{
					count++;
					if(count == 1)
						ret += "; ";
					else
						ret += ", ";
					ret += e.getColumn2Output();
				}
			}
		}
		return ret;
	}

	@Override
	public double getRealCostPreList() {
		// Starts from getActiveCost, which already includes the qualifying parent advantages.
		double activeCost = getActiveCost();
		
		
		double negTotal = 0;
		double posTotal = 0;
		//then get modifiers and apply them
		for(int i=0;i<getAssignedModifiers().size();i++)
		{
			Modifier e = getAssignedModifiers().get(i);
			if(e.getTotalValue() > 0)
				posTotal += e.getTotalValue();
			else if(e.getTotalValue() <= 0)
				negTotal += e.getTotalValue();
		}
		// then get the modifiers assigned to the outer power list
		if(getParentList() != null)
		{
			ArrayList m = getParentList().getAssignedModifiers();
			for(int i=0;i<m.size();i++)
			{
				Modifier e = (Modifier)m.get(i);
				//only applying negative modifiers here
				if((!e.getTypes().contains("VPP")) && 
						(!(e.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)) && 
						 (GenericObject.findObjectByID(assignedModifiers, e.getXMLID()) == null || e.getXMLID().equals("GENERIC_OBJECT") || e.getXMLID().equals("CUSTOM_MODIFIER")) 
						&& (e.getTotalValue() < 0))
				{
					negTotal += e.getTotalValue();
				}
			}
		}
		// Example: active cost 60 with limitations of -0.5 and -1 gives 60 / 2.5 = 24, before
		// rounding half down.
		if(negTotal != 0)
			activeCost = Rounder.roundHalfDown(activeCost/(1.0+Math.abs(negTotal)));

		// Applies only when the active hero's rules allow multipliers. This power's own multiplier
		// wins, and the parent list's multiplier is used only when the own one is 1.0.
		if(HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getMultiplier() != 1.0)
		{
			activeCost = Rounder.roundHalfDown(activeCost * getMultiplier());
		}
		else if(HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getParentList() != null && getParentList().getMultiplier() != 1.0)
		{
			activeCost = Rounder.roundHalfDown(activeCost * getParentList().getMultiplier());
		}
		
		// Adds 5 points for each halving needed to bring the quantity to 1 or below: 4 goes to 2
		// then 1, giving +10; 5 goes to 2.5, 1.25 then 0.625, giving +15.
		if(getQuantity() > 1)
		{
			int levels = 0;
			double q = getQuantity();
			while(q > 1)
			{
				q = q /2;
				levels++;
			}
			activeCost += levels * 5;
		}
		
		// The base levels are subtracted, so the result is the adjustment beyond them; in the
		// earlier example 24 - 30 gives -6.
		return activeCost - getLevels();
	}
	
	@Override
	public Element getSaveXML() {
		return super.getSaveXML();
	}
	
	@Override
	public void restoreFromSave(Element iter) 
	{
		super.restoreFromSave(iter);
		
	}
}
