/*
 * Builds the one-line display text for a variable advantage. It is the alias, then any input after
 * ":  ", then each assigned modifier alias after ", ". A single parenthesized group follows,
 * holding the advantage count, adder aliases, comments and the fractional total value.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.ui.dialog.VariableAdvantageDialog;

import org.jdom.Element;

public class VariableAdvantage extends Modifier
{

	private static String xmlID = "VARIABLEADVANTAGE";

	/**
	 * Constructor for the VariableAdvantage object
	 */
	public VariableAdvantage(Element input)
	{
		super(input, xmlID);
	}
	
	public String getColumn2Output()
	{
		String adderString = "";
		String string = getAlias() + "";
		
		double v = this.getTotalValue();
		
		// Adder aliases are joined with ", " in assigned order; the joined text enters the group
		// only when it is non-empty.
		for (Adder adder: getAssignedAdders())
		{
			if (adderString.length() > 0)
			{
				adderString = adderString + ", ";
			}
				
			adderString += adder.getAlias();
		}

		if (getInput() != null && getInput().trim().length() > 0)
		{
			if (string.trim().length() > 0)
				string = string + ":  ";
			string = string + getInput();
		}
		
		for (Modifier modifier: getAssignedModifiers())
		{
			string = string + ", " + modifier.getAlias();
		}
		
		// The group is always opened here and closed once at the end, with no count of parentheses
		// already present in the alias or input.
		string = string + " (";

		// Advantage count = base cost / (level cost / level value). For example, 0.5 / (0.25 / 1)
		// = 2 Advantages.
		string = string + getFraction(getBaseCost() / (getLevelCost() / getLevelValue())) + " Advantages; ";
		
		if (adderString.trim().length() > 0)
			string = string + adderString + "; ";

		if (getComments().trim().length() > 0)
			string = string + getComments() + "; ";
		
		string = string + getFraction(v) + ")";
		
		return string;
	}
	
	/**
	 * Editing goes through its own dialog, which is given this modifier, the isNew flag and the
	 * parent.
	 */
	public ModifierDialog getDialog(GenericObject parent, boolean isNew)
	{
		return new VariableAdvantageDialog(this, isNew, parent);
	}
	
	/**
	 * The value is not directly editable; it comes from the dialog.
	 */
	public boolean isValueModifiable()
	{
		return false;
	}
	
	public boolean noDisplayDialog()
	{
		return false;
	}	

}
