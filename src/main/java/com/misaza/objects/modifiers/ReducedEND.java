/*
 * Gives the Reduced END modifier its display text, its cost and its attachment rules.
 * getTotalValue doubles the inherited value when the parent carries Autofire, and getColumn2Output
 * shows that value clamped to any set minimum or maximum. included tests a clone of the target
 * with its parent and main power cleared. It refuses END-altering limitations and abilities that
 * cost no END, and it takes Charges out of the clone's modifier list while measuring END.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.powers.CustomPower;
import com.misaza.objects.powers.NakedModifier;

import org.jdom.Element;

public class ReducedEND extends Modifier
{
	private static String xmlID = "REDUCEDEND";

	public ReducedEND(Element element)
	{
		super(element, xmlID);
	}

	/**
	 * @see com.misaza.objects.modifiers.Modifier#getColumn2Output()
	 */
	@Override
	public String getColumn2Output()
	{
		String retval = "";
		
		String localString = ""+getAlias();
		double averageCost = getTotalValue();
		
		localString += " (";   //this will always go in the parens...
		if (getSelectedOption() != null)
			localString += getSelectedOption().getAlias();
		
		if (getInput() != null && getInput().trim().length()>0)
		{
			if (localString.trim().length()>0)
				localString += " ";
			localString += getInput();
		}
		localString = localString.trim();
		
		for (Modifier modifier : getAssignedModifiers())
			localString += ", "+modifier.getAlias();				
		
		//count the parens left open so far
		int numParens = 0;
		int pos1 = 0;
		while (localString.indexOf("(", pos1) >= 0)
		{
			pos1 = localString.indexOf("(", pos1)+1;
			numParens++;
		}
		pos1 = 0;
		while (localString.indexOf(")", pos1) >= 0)
		{
			pos1 = localString.indexOf(")", pos1)+1;
			numParens--;
		}
		
		// The label always opens a parenthesis, so the count is normally 1 and the rest goes after
		// "; " inside it: "Alias (option; " followed by adders, comments and the cost, then ")".
		if (numParens <= 0)
			localString += " (";  
		else
			localString += "; ";

		for (Adder adder : getAssignedAdders())
		{
			if (adder.isSelected())
			{
				if (adder.getColumn2Output().trim().length()>0)
					localString += adder.getColumn2Output().trim()+"; ";
			}
		}
		
		if (getComments().trim().length() > 0)
			localString += getComments() + "; ";  
		
		
		// The cost is clamped only to limits whose flags are set; for example, a doubled value of
		// 1.0 with maxCost 0.5 and maxSet true is shown as getFraction(0.5).
		if (averageCost > maxCost && maxSet)
			averageCost = maxCost;
		if (averageCost < minimumCost && minSet)
			averageCost= minimumCost;
		
		localString += getFraction(averageCost) + ")";
		
		// The cost's ")" closed one open parenthesis; any others still open, such as one from the
		// option or input text, are closed here.
		numParens--;
		while (numParens > 0)
		{
			localString += ")";
			numParens--;
		}
		
		if (localString.trim().length()>0)
		{
			if (retval.trim().length()>0)
				retval += ", ";
		
			retval += localString;
		}		
		return retval;
	}
	
	/**
	 * @see com.misaza.objects.modifiers.Modifier#getTotalValue()
	 */
	@Override
	public double getTotalValue()
	{
		double retval = super.getTotalValue();
		
		//if autofire involved, we need to double all of this
		if (parent!=null)
		{
			// Autofire on the parent doubles whatever the inherited total is, so 0.25 becomes 0.5;
			// with no parent, or no Autofire, the inherited value is returned unchanged.
			if (GenericObject.findObjectByID(parent.getAssignedModifiers(), "AUTOFIRE")!=null)
				retval *= 2;
		}
		
		return retval;  
	}

	/**
	 * @see com.misaza.objects.modifiers.Modifier#included(com.misaza.objects.GenericObject)
	 */
	@Override
	public String included(GenericObject object)
	{
		String retval = super.included(object);
		if (retval.trim().length()>0)
			return retval;
		
		if (forceAllow())
			return retval;
		
		// Every check below reads this clone, whose parent and main power references are set to
		// null.
		GenericObject testObject = object.clone();
		testObject.setParent(null);
		testObject.setMainPower(null);
		if (GenericObject.findObjectByID(testObject.getAssignedModifiers(),"INCREASEDEND")!=null)
			return getDisplay()+" cannot be applied to an ability with the Increased END Limitation.";
		if (GenericObject.findObjectByID(testObject.getAssignedModifiers(),"COSTSEND")!=null)
			return getDisplay()+" cannot be applied to an ability with the Costs END Limitation.";
		if (GenericObject.findObjectByID(testObject.getAssignedModifiers(),"COSTSENDONLYTOACTIVATE")!=null)
			return getDisplay()+" cannot be applied to an ability with Costs END Only To Activate.";
		if (GenericObject.findObjectByID(testObject.getAssignedModifiers(),"COSTSENDTOMAINTAIN")!=null)
			return getDisplay()+" cannot be applied to an ability with Costs END To Maintain.";

		// Multipowers and Elemental Controls are allowed once the four END limitations are ruled
		// out, with no END-usage test.
		if ((testObject instanceof Multipower) || (testObject instanceof ElementalControl))
			return "";
		
		if (testObject instanceof NakedModifier || testObject instanceof CustomPower)
		{
			// A nonzero AP per END lets Naked Modifiers and Custom Powers pass; with 0 they go on
			// to the END-usage tests below.
			if (testObject.getAPPerEnd()!=0)
				return "";//options are handled based on AP/END 
		}
		
		// Charges is removed before END is measured and added back on every return path after this
		// point, so END usage is read without it.
		GenericObject charges = GenericObject.findObjectByID(testObject.getAssignedModifiers(),"CHARGES");
		if (charges!=null)  //take Charges out while checking END
			testObject.getAssignedModifiers().remove(charges);
		
		if (testObject instanceof Characteristic)
		{
			Characteristic charCharacteristic = (Characteristic)testObject;
			// For characteristics that add modifiers to base, END comes from the active hero's
			// matching characteristic, with Strength using its primary END; refusal needs both
			// that value and the clone's own END usage to be 0.
			if (charCharacteristic.addModifiersToBase() && HeroDesigner.getActiveHero()!=null)
			{
				Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(charCharacteristic.getType());
				int rollEND = characteristic.getEndUsage();
				
				//do STR separately
				if (characteristic instanceof Strength)
					rollEND = ((Strength)characteristic).getPrimaryEND();
				
				if (rollEND==0 && testObject.getEndUsage()==0)
				{
					if (charges!=null)  //replace object and return
						testObject.getAssignedModifiers().add((Modifier)charges);
					return testObject.getDisplay()+" does not cost END.";
				}
				//else...
				if (charges!=null)  //replace object and return
					testObject.getAssignedModifiers().add((Modifier)charges);
				return "";
			}
			// Other characteristics, and any characteristic when no hero is active, are judged on
			// the clone's own END usage alone.
			if (testObject.getEndUsage()==0)
			{
				if (charges!=null)  //replace object and return
					testObject.getAssignedModifiers().add((Modifier)charges);				
				return testObject.getDisplay()+" does not cost END.";
			}
			//else...
			if (charges!=null)  //replace object and return
				testObject.getAssignedModifiers().add((Modifier)charges);
			return "";
		}
		//else...
		if (testObject.getEndUsage()==0)
		{
			if (charges!=null)  //replace object and return
				testObject.getAssignedModifiers().add((Modifier)charges);
			return testObject.getDisplay()+" does not cost END.";
		}
		//else...
		if (charges!=null)  //replace object and return
			testObject.getAssignedModifiers().add((Modifier)charges);
		return "";
	}

}
