package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.NakedModifierDialog;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jdom.Element;

/**
 * A power bought as Modifiers for up to getLevels() Active Points. Non-private Modifiers set its
 * base cost from the levels. Private Modifiers then act on that base like ordinary Advantages and
 * Limitations.
 */
public class NakedModifier extends Power
{
	private static String xmlID = "NAKEDMODIFIER";
	
	/**
	 * Constructor for a Naked Modifier read from XML.
	 */
	public NakedModifier(Element parent)
	{
		super(parent,xmlID);
	}

	/**
	 * Constructor for subclasses that use their own XML ID.
	 */
	protected NakedModifier(Element parent, String xmlID)
	{
		super(parent, xmlID);
	}

	@Override
	public double getActiveCost()
	{
		// The base is the extra cost of the non-private Advantages; for example, 30 levels at +1/2
		// give 15. Private Advantages multiply this base.
		double ap = getNakedRealCost();
		
		double modifierAdder = 0.0;
		
		//Add up all Modifiers on the Naked Damage and their effect on the Active Points (none make it lower than zero)
		for (int i=0; i<getAssignedModifiers().size(); i++)
		{
			Modifier m = getAssignedModifiers().get(i);
			if (m.isPrivate())
			{
				// Private Limitations are skipped here, so Active Points never drop below the
				// base.
				if (m.getTotalValue() >= 0)
					modifierAdder = modifierAdder + m.getTotalValue();
			}
		}

		if (getParentList() != null)
		{
			//Add Modifiers that are applied to the Power List itself (other than VPP related Modifiers)
			ArrayList parentModifiers = getParentList().getAssignedModifiers();
			for (int i=0; i<parentModifiers.size(); i++)
			{
				Modifier m = (Modifier) parentModifiers.get(i);
				
				if (!m.getTypes().contains("VPP"))
				{
					if (m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)
					{
						//This is handled in the Multipower, so this code block intentionally left empty
					}
					else if (m.getTotalValue() > 0)
					{
						// A parent Modifier that is already on this power by ID is not counted
						// twice. Generic and custom Modifiers may repeat, so they always count.
						if (GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null || 
								m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER"))
						{
							// Positive parent Modifiers of a Multipower or Elemental Control are
							// never added here.
							if (getParentList() instanceof Multipower || getParentList() instanceof ElementalControl)
							{
								//This is handled as part of the Pool, so this code block intentionally left empty
							}
							else
								modifierAdder = modifierAdder + m.getTotalValue();
						}
					}
				}
			}
		}
	
		// Example: a base of 15 with +1/4 and +1/2 gives roundHalfDown(15 * 1.75) = 26.25, so 26.
		// With no Advantages the base is returned unrounded.
		if (modifierAdder > 0)
			ap = Rounder.roundHalfDown(ap * (1 + modifierAdder));
		
		return ap;
	}

	/**
	 * Works like getActiveCost(), but skips any private or parent Modifier whose XMLID equals
	 * exclude. Keep the two methods in step.
	 */
	@Override
	public double getActiveCost(String exclude)
	{
		double ap = getNakedRealCost();
		
		double modifierAdder = 0.0;
		
		//Add up all Modifiers on the Naked Damage and their effect on the Active Points (none make it lower than zero)
		for (int i=0; i<getAssignedModifiers().size(); i++)
		{
			Modifier m = getAssignedModifiers().get(i);
			if (m.isPrivate() && !m.getXMLID().equals(exclude))
			{
				if (m.getTotalValue() >= 0)
					modifierAdder = modifierAdder + m.getTotalValue();
			}
		}

		if (getParentList() != null)
		{
			//Add Modifiers that are applied to the Power List itself (other than VPP related Modifiers)
			ArrayList parentModifiers = getParentList().getAssignedModifiers();
			for (int i=0; i<parentModifiers.size(); i++)
			{
				Modifier m = (Modifier) parentModifiers.get(i);
				
				if (!m.getTypes().contains("VPP"))
				{
					if (m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)
					{
						//This is handled in the Multipower, so this code block intentionally left empty
					}
					else if (m.getTotalValue() > 0)
					{
						if (GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null || 
								m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER"))
						{
							if (getParentList() instanceof Multipower || getParentList() instanceof ElementalControl)
							{
								//This is handled as part of the Pool, so this code block intentionally left empty
							}
							else if (!m.getXMLID().equals(exclude))
								modifierAdder = modifierAdder + m.getTotalValue();
						}
					}
				}
			}
		}
	
		if (modifierAdder > 0)
			ap = Rounder.roundHalfDown(ap * (1 + modifierAdder));
		
		return ap;
	}

	@Override
	public String getColumn2Output()
	{
		String output = getNakedModifierString();
		
		// With input text the target power is named. Otherwise the alias leads, as in "Alias: +1/2
		// for up to 30 Active Points".
		if (this.getInput() != null && this.getInput().trim().length() > 0)
			output = output + " for up to " + this.getLevels() + " Active Points of " + this.getInput();
		else
			output = this.getAlias() + ": " + output + " for up to " + this.getLevels() + " Active Points";

		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
			
		output = output.trim();
		
		String adder = this.getAdderString();
		if (adder.trim().length() > 0)
			output = output + " (" + adder + ")";

		output = output + this.getModifierString();
		
		//Identify if this power uses END Reserve or personal END
		if (getEndUsage() > 0 &&
				HeroDesigner.getActiveHero() != null && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && 
				GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (this.getUseENDReserve())
				output = output + " (uses END Reserve)";
			else
				output = output + " (uses Personal END)";
		}
		
		return output;
	}

	@Override
	public String getDamageDisplay()
	{
		return "";
	}

	/**
	 * Joins the definitions of the non-private Modifiers with a blank line between them. A missing
	 * definition shows a placeholder.
	 */
	@Override
	public String getDefinition()
	{
		String defn = "";
		
		for (Modifier m : getAssignedModifiers())
		{
			if (!m.isPrivate())
			{
				if (defn.trim().length() > 0)
					defn = defn + "\n\n";
				defn = defn + m.getAlias() + ":  " + ((m.getDefinition().trim().length()>0) ? PopupMessage.normalizeText(m.getDefinition()) : "[no definition available]");
			}
		}
		
		return defn;
	}

	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower)
	{
		return new NakedModifierDialog(this, isNew, isPower);
	}

	@Override
	public int getEndUsage()
	{
		// Any one of these non-private Modifiers makes the power cost no END.
		for (Modifier m : getAssignedModifiers())
		{
			if (!m.isPrivate())
			{
				if (m.getXMLID().equals("REDUCEDEND"))
					return 0;
				else if (m.getXMLID().equals("HARDENED"))
					return 0;
				else if (m.getXMLID().equals("RESISTANT"))
					return 0;
				else if (m.getXMLID().equals("IMPENETRABLE"))
					return 0;
			}
		}
		
		return super.getEndUsage();
	}

	@Override
	public String getModifierString()
	{
		String output = "";

		// The list is cloned so that the removals and additions below leave the power's own
		// Modifiers untouched.
		ArrayList modifierList = (ArrayList) this.assignedModifiers.clone();
		
		//Ignore non-Private Modifiers
		for (int i=modifierList.size() - 1; i >= 0; i--)
		{
			Modifier m = (Modifier) modifierList.get(i); 
			if (!m.isPrivate())
				modifierList.remove(i);
		}
		

		// Parent Limitations are listed only when that preference is on. Under a Variable Power
		// Pool, every non-VPP parent Modifier is listed.
		if (this.getParentList() != null && HeroDesigner.getInstance().getPrefs().showCommonLimitations())
		{
			ArrayList parentModifiers = (ArrayList) getParentList().getAssignedModifiers().clone();
			for (int i=0; i<parentModifiers.size(); i++)
			{
				Modifier m = (Modifier) parentModifiers.get(i);
				
				if (m.getTypes().contains("VPP"))
				{ //Do nothing; these will be listed in the VPP itself
					continue;
				}
				else if (m.getXMLID().equals("CHARGES") && this.getParentList() instanceof Multipower)
				{ //Do nothing; this will be listed in the Multipower itself 
					continue;
				}
				else if (m.getTotalValue() < 0 || (this.getParentList() instanceof VariablePowerPool))
				{	//Skip Modifiers that are already assigned to this power
					// Parent Modifiers already on this power by ID are skipped, except for IDs
					// that may repeat.
					if (GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null || m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER") || m.getXMLID().equals("MODIFIER"))
						modifierList.add(m);
				}
			}
		}
		
		//Sort the Modifiers by their bonus value
		Collections.sort(modifierList, new Comparator() 
				{ public int compare(Object o1,Object o2) 
					{ if (o1 instanceof Modifier && o2 instanceof Modifier)
						{ Modifier m1 = (Modifier) o1;
						  Modifier m2 = (Modifier) o2;
						  // Sorts ascending by value, scaled by 100 and then truncated, so values
						  // less than 0.01 apart compare as equal.
						  return (int) ((m1.getTotalValue() - m2.getTotalValue())*100);
						}
					else return -1; } });

		//Now add the Advantages
		for (Object element : modifierList)
		{
			Modifier m = (Modifier) element;
			
			if (m.getTotalValue() >= 0 && m.displayInString())
			{
				// Always starts with ", " because this text is appended after the power
				// description.
				output = output + ", ";
				output = output + m.getColumn2Output();
			}
		}
		
		// Active Points are shown only when they differ from the total cost, or when the real cost
		// does.
		if (displayActiveCost && (getActiveCost() != getTotalCost() || getRealCost() != getTotalCost()))
			output = output + " (" + Rounder.roundUp(getActiveCost()) + " Active Points)";

		//Add limitations to the text output, starting with the first one
		int numNeg = 0;
		//Assume Limitations have negative value; Modifiers with a positive value should not be limitations
		for (Object element : modifierList)
		{
			Modifier m = (Modifier) element;
			if (m.getTotalValue() < 0 && m.displayInString())
			{
				numNeg++;
				
				// The first Limitation is set off with "; " and the rest with ", ".
				if (numNeg == 1)
					output = output + "; ";
				else
					output = output + ", ";

				output = output + m.getColumn2Output();
			}
		}
		
		return output;
	}

	/**
	 * Lists only the non-private Modifiers, without the parent list's Modifiers or the Active Points.
	 */
	public String getNakedModifierString()
	{
		String output = "";

		ArrayList modifierList = (ArrayList) this.assignedModifiers.clone();
		
		//Ignore Private Modifiers
		for (int i=modifierList.size() - 1; i >= 0; i--)
		{
			Modifier m = (Modifier) modifierList.get(i); 
			if (m.isPrivate())
				modifierList.remove(i);
		}
		
		//Sort the Modifiers by their bonus value
		Collections.sort(modifierList, new Comparator() 
				{ public int compare(Object o1,Object o2) 
					{ if (o1 instanceof Modifier && o2 instanceof Modifier)
						{ Modifier m1 = (Modifier) o1;
						  Modifier m2 = (Modifier) o2;
						  return (int) ((m1.getTotalValue() - m2.getTotalValue())*100);
						}
					else return -1; } });

		for (int i=0; i<modifierList.size(); i++)
		{
			Modifier m = (Modifier) modifierList.get(i);

			if (m.getTotalValue() >= 0 && m.displayInString())
			{
				// No separator goes before the first Advantage, since this string starts the
				// description.
				if (output.trim().length() > 0)
					output = output + ", ";
				output = output + m.getColumn2Output();
			}
		}
	
		//Add limitations to the text output, starting with the first one
		int numNeg = 0;
		//Assume Limitations have negative value; Modifiers with a positive value should not be limitations
		for (Object element : modifierList)
		{
			Modifier m = (Modifier) element;
			if (m.getTotalValue() < 0 && m.displayInString())
			{
				numNeg++;
				
				if (numNeg == 1)
					output = output + "; ";
				else
					output = output + ", ";

				output = output + m.getColumn2Output();
			}
		}
		
		return output;
	}
	
	public double getNakedRealCost()
	{
		double cost = 0;

		double modifierAdder = 0.0;
		double limitationAdder = 0.0;

		//Determine the Character Point cost for this power, first apply Modifiers
		for (Modifier m : getAssignedModifiers())
		{
			if (!m.isPrivate())
			{
				if (m.getTotalValue() >= 0)
					modifierAdder = modifierAdder + m.getTotalValue();
				else
					limitationAdder = limitationAdder + m.getTotalValue();
			}
		}
		
		// Only the extra cost of non-private Advantages counts: 30 levels at +1/2 give
		// roundHalfDown(45 - 30) = 15. With none the cost is 0, and non-private Limitations never
		// lower it.
		if (modifierAdder > 0)
			cost = Rounder.roundHalfDown((getLevels() * (1 + modifierAdder)) - getLevels());
		
		return cost;
	}

	/**
	 * Computes the Real Cost from the Active Points, the private Limitations and the parent list's Limitations.
	 */
	@Override
	public double getRealCostPreList()
	{
		// Starts from Active Points, which already include private and parent Advantages.
		double cost = getActiveCost();
		
		double realCostAdder = 0.0;
		double modifierAdder = 0.0;
		boolean hasPositive = false;
		boolean hasNegative = false;
		
		//Add up all Modifiers on the Naked Damage and their effect on the Active Points (none make it lower than zero)
		for (int i=0; i<getAssignedModifiers().size(); i++)
		{
			Modifier m = getAssignedModifiers().get(i);
			
			if (!m.isPrivate())
			{
				// A zero-value non-private Modifier counts as negative, which turns off the
				// minimum cost of 1 below.
				if (m.getTotalValue() > 0)
					hasPositive = true;
				else
					hasNegative = true;
			}

			if (m.isPrivate() && m.getTotalValue() > 0)
			{
				modifierAdder = modifierAdder + m.getTotalValue();
			}
			else if (m.isPrivate() && m.getTotalValue() <= 0)
				realCostAdder = realCostAdder + m.getTotalValue();
		}
		
		if (getParentList() != null)
		{
			//Add Limitations that are applied to the Power List itself (other than VPP related Modifiers)
			ArrayList parentModifiers = (ArrayList) getParentList().getAssignedModifiers().clone();
			for (int i=0; i<parentModifiers.size(); i++)
			{
				Modifier m = (Modifier) parentModifiers.get(i);
				
				if (!m.getTypes().contains("VPP"))
				{
					if (m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)
					{
						//This is handled in the Multipower, so this code block intentionally left empty
					}
					else if (m.getTotalValue() < 0 && 
							(GenericObject.findObjectByID(assignedModifiers, m.getXMLID()) == null || 
							m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER")))
					{
						realCostAdder = realCostAdder + m.getTotalValue();
					}
				}
			}
		}
		
		// Limitations divide the cost: 26 Active Points with -1/2 and -1/4 give roundHalfDown(26 /
		// 1.75) = 14.86, so 15.
		if (realCostAdder != 0)
			cost = Rounder.roundHalfDown(cost / (1 + Math.abs(realCostAdder)));

		// The power's own multiplier takes precedence over the parent list's. Either applies only
		// when the rules allow multipliers.
		if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getMultiplier() != 1.0)
		{ //Apply this power's own multiplier if it has one, otherwise the parent list's multiplier
			cost = Rounder.roundHalfDown(cost * getMultiplier());
		}
		else if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getParentList() != null && getParentList().getMultiplier() != 1.0)
		{
			cost = Rounder.roundHalfDown(cost * getParentList().getMultiplier());
		}

		//With only Advantages applied, the cost is at least 1
		if (hasPositive && !hasNegative && cost < 1)
			cost = 1;

		//Apply the quantity adder, by assuming that significant quantity adders cost 5 point each
		if (this.getQuantity() > 1)
		{
			// Each doubling of quantity costs 5 points: 2 adds 5, 3 or 4 add 10, and 5 adds 15.
			double maxAdder = getQuantity();
			int steps = 0;
			while (maxAdder > 1)
			{
				steps++;
				maxAdder = maxAdder / 2;
			}

			cost = cost + (5 * steps);
		}
		
		return cost;
	}

	@Override
	public Element getSaveXML()
	{
		return super.getSaveXML();
	}

	@Override
	public void restoreFromSave(Element parent)
	{
		super.restoreFromSave(parent);

	}
	
}
