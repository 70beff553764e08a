/*
 * Trigger modifier that drops its MULTIPLE adder unless the parent ability carries a FOCUS or
 * CHARGES modifier. The same test is applied to assigned and to selectable adders. The summary
 * line is built from the alias, the input text, nested modifiers, adders, comments and the total
 * value.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class Trigger extends Modifier
{

	private static String xmlID = "TRIGGER";

	/**
	 * Constructor for the Trigger object
	 */
	public Trigger(Element input)
	{
		super(input, xmlID);
	}
	
	/**
	 * Returns a list of assigned adders/disadvantages based on user selections (if any)
	 * @return ArrayList of assigned adders
	 */
	public ArrayList<Adder> getAssignedAdders()
	{
		ArrayList<Adder> output = super.getAssignedAdders();
		
		// MULTIPLE survives only when the parent has a FOCUS or CHARGES modifier. With no parent
		// the list is returned unfiltered.
		if (parent != null && findObjectByID(parent.getAssignedModifiers(), "FOCUS") == null && findObjectByID(parent.getAssignedModifiers(), "CHARGES") == null)
				if (findObjectByID(output, "MULTIPLE") != null)
					output.remove(findObjectByID(output, "MULTIPLE"));
		
		return output;
	}

	
	/**
	 * Provides a list of all adders that the user can select for this object
	 * @return ArrayList of available adders
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Adder> getAvailableAdders()
	{
		// Cloning means the removal below changes only this copy, not the list super returns.
		ArrayList<Adder> result = (ArrayList<Adder>) super.getAvailableAdders().clone();
		
		if (parent != null && findObjectByID(parent.getAssignedModifiers(), "FOCUS") == null  && findObjectByID(parent.getAssignedModifiers(), "CHARGES") == null)
				if (findObjectByID(result, "MULTIPLE") != null)
					result.remove(findObjectByID(result, "MULTIPLE"));

		return result;
	}

	public String getColumn2Output()
	{
		String adderString = "";
		String string = getAlias() + "";
		
		double v = this.getTotalValue();
		
		for (Adder adder: getAssignedAdders())
		{
			if (adderString.length() > 0)
			{
				adderString = adderString + ", ";
			}
				
			// An adder with a chosen option is listed by that option's string form rather than by
			// its own alias.
			if (adder.getSelectedOption() != null)
			{
				adderString += adder.getSelectedOption();
			}
			else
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
		
		// Example: alias Trigger, input "on touch", adders A and B, no comments gives "Trigger:
		// on touch (A, B; " followed by the value fraction and ")".
		string = string + " (";

		
		if (adderString.trim().length() > 0)
			string = string + adderString + "; ";

		if (getComments().trim().length() > 0)
			string = string + getComments() + "; ";
		
		string = string + getFraction(v) + ")";
		
		return string;
	}

}
