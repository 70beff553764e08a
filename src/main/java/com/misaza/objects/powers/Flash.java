/*
 * Formats a flash power as a phrase naming the affected sense groups and senses, followed by the
 * alias, dice, input, remaining adders and modifiers. getColumn2Output sorts the assigned adders
 * into groups and other senses, turning off in-string display for each one it uses before
 * getAdderString runs. getDamageDisplay gives the dice and a standard effect measured in segments.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class Flash extends SenseAffectingPower
{
	private static String xmlID = "FLASH";
	public Flash(Element e) {super(e, xmlID); }
	
	public String getColumn2Output()    {
		String properties = "";
		ArrayList<String> groups = new ArrayList<String>();
		ArrayList<String> other = new ArrayList<String>();
		ArrayList<Sense> senses = Sense.getAllSenses();

		// Requires a selected option. Its alias starts the group list with any "Group" suffix
		// removed, for example "Sight Group" becomes "Sight". The suffix is removed only when
		// "GROUP" is not at the very start of the alias.
		String alias = getSelectedOption().getAlias();
		if (alias.toUpperCase().indexOf("GROUP") > 0)
			alias = alias.substring(0, alias.toUpperCase().indexOf("GROUP")).trim();
		groups.add(alias);

		// ADDITIONAL_GROUP takes its group name from its option, and other IDs ending in GROUP use
		// their own alias. ADDITIONAL_SENSE takes its option, and any other adder is listed only
		// if its ID matches a sense from Sense.getAllSenses.
		for (Adder a : getAssignedAdders())  {
    		if(a.getXMLID().equals("ADDITIONAL_GROUP")) {
    			a.setDisplayInString(false);
    			alias = a.getSelectedOption().getAlias();
    			if (alias.toUpperCase().indexOf("GROUP") > 0)
    				alias = alias.substring(0, alias.toUpperCase().indexOf("GROUP")).trim();
    			groups.add(alias);
    		}
    		else 
    			if(a.getXMLID().endsWith("GROUP")) {
    				a.setDisplayInString(false);
    				alias = a.getAlias();
	    			if (alias.toUpperCase().indexOf("GROUP") > 0)
	    				alias = alias.substring(0, alias.toUpperCase().indexOf("GROUP")).trim();
	    			groups.add(alias);
    			}
    			else    if(a.getXMLID().equals("ADDITIONAL_SENSE"))    {
    				a.setDisplayInString(false);
    				other.add(a.getSelectedOption().getAlias());
    			}
    		else    {
        		if (GenericObject.findObjectByID(senses, a.getXMLID()) != null)  {
        			a.setDisplayInString(false);
        			other.add(a.getAlias());
        		}
        	}        		
    	}
    	// Joins the groups as an English list. For example, Sight, Hearing and Touch gives "Sight,
    	// Hearing and Touch", then " Groups" is added; a single group gets " Group".
    	for (int i = 0; i < groups.size(); i++)    {
    		if (i > 0 && i < groups.size()-1)
    			properties += ", ";
    		else
    			if (i == groups.size()-1 && i > 0)
    				properties += " and ";
    		properties += groups.get(i);
    	}
    	// add group/s to the group list
    	if (groups.size() > 1) properties += " Groups";
    	else properties += " Group";
    	// add other senses
    	for (int i = 0; i < other.size(); i++)	{
    		if (i < other.size()-1)
    			properties += ", ";
    		else
    			properties += " and ";
    		properties += other.get(i);
    	}
    	        		
		String outArg = properties ;
		if (getName().trim().length() > 0)
			outArg = "<i>" + getName() + ":</i>  " + outArg;
		outArg += " " + getAlias();
		outArg += " " + getDamageDisplay();
		if (getInput() != null && getInput().trim().length() > 0)
			outArg += ":  " + getInput();
		String adders = getAdderString();
		if (adders.trim().length() > 0)
			outArg += ", " + adders;

		outArg += getModifierString();

		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())    {
			if ( getUseENDReserve() )   outArg += " (uses END Reserve)";
			else                        outArg += " (uses Personal END)";	    		
		}

		return outArg;
	}
	/**
	 * Each PLUSONEPIP, PLUSONEHALFDIE or MINUSONEPIP adder adds one to plusones and rewrites the
	 * dice text.
	 */
	public String getDamageDisplay()    {
		String damage = "" + getLevels() + "d6";
		int plusones = 0;
		for (Adder a : getAssignedAdders())	{
			if (a.getXMLID().equals("PLUSONEPIP"))	{
				a.setDisplayInString(false);
				damage = "" + getLevels() + "d6" + "+1";
				plusones++;
			}
			if (a.getXMLID().equals("PLUSONEHALFDIE"))	{
				a.setDisplayInString(false);
				damage = "" + getLevels() + " 1/2d6";
				plusones++;
			}
			if (a.getXMLID().equals("MINUSONEPIP"))	{
				a.setDisplayInString(false);
				damage = "" + (getLevels() + 1) + "d6-1";
				plusones++;
			}	    		

		}
		if (useStandardEffect())	{
			// Standard effect is measured in segments: the levels plus the pip-adder count. For
			// example, 3 levels with PLUSONEHALFDIE gives "3 1/2d6 (standard effect: 4 Segments)".
			damage += " (standard effect: " + (getLevels() + plusones) + " Segments)";
    	}
		return damage;
	}
}
