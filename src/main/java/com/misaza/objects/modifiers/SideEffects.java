/*
 * Models the Side Effects modifier. Its base cost is adjusted by the parent ability's duration and
 * rolls, and its label is formatted with adder aliases in parentheses. init may replace the
 * adjustment amount with the XML element's CONSTANTPOWERWITHACTIVATION value.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class SideEffects extends Modifier
{
	private static String xmlID = "SIDEEFFECTS";
	
	//adjustment for Constant/Persistent/Inherent powers with an activation or skill roll
	private double constantPowerWithActivation = -0.25; 
	
	
	public SideEffects(Element element)
	{
		super(element, xmlID);
	}

	/**
	 * @see com.misaza.objects.modifiers.Modifier#getBaseCost()
	 */
	@Override
	public double getBaseCost()
	{
		double retval = baseCost;
		
		// Without a parent the stored base cost is returned unadjusted.
		if (parent==null)
			return retval;
		
		// The adjustment applies only when the parent's duration is CONSTANT, PERSISTENT or
		// INHERENT and it has an activation or skill roll; for example, a base of -0.5 with the
		// default -0.25 gives -0.75.
		if (parent.getDuration().equals("CONSTANT") || parent.getDuration().equals("PERSISTENT") || parent.getDuration().equals("INHERENT"))
		{
			if (GenericObject.findObjectByID(parent.getAssignedModifiers(),"ACTIVATIONROLL")!=null || GenericObject.findObjectByID(parent.getAssignedModifiers(),"REQUIRESSKILLROLL")!=null)
				retval += constantPowerWithActivation;
		}
		
		return retval;
	}

	@Override
	public String getColumn2Output()
	{
		// The label is laid out as "Alias:  input, sub-modifiers (adder aliases; comments; cost)",
		// with empty parts left out.
		String retval = "";
		
		String localString = ""+getAlias();
		double averageCost = getTotalValue();
		for (Adder adder : getAssignedAdders())
		{
			if (retval.length()>0)
				retval += ", ";
			retval += adder.getAlias();
		}
		
		if (getInput() != null && getInput().trim().length()>0)
		{
			if (localString.trim().length()>0)
				localString += ":  ";
			localString += getInput();
		}
		
		for (Modifier modifier : getAssignedModifiers())
			localString += ", "+modifier.getAlias();				
		
		localString += " (";  
		
		if (retval.trim().length() > 0)
			localString += retval + "; ";
		if (getComments().trim().length() > 0)
			localString += getComments() + "; ";  
		localString += getFraction(averageCost) + ")";
		
		retval = localString;
		
		return retval;
	}

	@Override
	protected void init(Element element)
	{
		super.init(element);
		
		// A missing, blank or unparsable value keeps the current adjustment, which is -0.25 unless
		// set otherwise; the parse error is ignored.
		String buffer = XMLUtility.getValue(element,"CONSTANTPOWERWITHACTIVATION");
		if (buffer!=null && buffer.trim().length()>0)
		{
			try
			{
				constantPowerWithActivation = Double.parseDouble(buffer);
			}
			catch (NumberFormatException e)
			{
				
			}
		}		
	}
}
