package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class MindScan extends Power
{
	private static String xmlID = "MINDSCAN";

	public MindScan(Element node)
	{
		super(node, xmlID);
	}


    public String getColumn2Output()
    {
    	String display = "";
    	String alias = getAlias();
    	display = alias + " " + getDamageDisplay();

        // If this power has a name then display the name, followed by the traditional name with the attack dice
        if (getName().trim().length() > 0)
            display = "<i>" + getName() + ":</i>  "+ display;

    	// Go through the adders and see if there are any specific limitations
    	ArrayList<String> limits = new ArrayList<>();
    	// Any typed input counts as one class of minds, ahead of the adders.
    	if (getInput() != null && getInput().trim().length() > 0)
    		limits.add(getInput().trim());
        for (Adder adder : getAssignedAdders()) 
        {
    		if (adder.getXMLID().equals("MULTIPLECLASSES"))
    		{
    			// Hidden from the adder string because its alias is already listed among the
    			// classes of minds. This must happen before getAdderString() below.
    			adder.setDisplayInString(false);
    			limits.add(adder.getAlias());
    		}
		}
        if (limits.size() > 0)
        {
        	String info = display + " (";
        	// Joins the classes with commas and a final "and", so ["A","B","C"] gives "A, B and C"
        	// and ["A","B"] gives "A and B".
        	for (int i = 0; i < limits.size(); i++)
        	{
        		if (i > 0 && i < limits.size() - 1)
        			info += ", ";
        		else if (i > 0)
        			info += " and ";
        		info += limits.get(i);
        	}
        	// Plural whenever more than one class was collected.
        	if (limits.size() > 1)
        		display = info + " classes of minds)";
        	else
        		display = info + " class of minds)";
        }

        if (getSelectedOption() != null)
        {
            String list = display + " (";
            list += getSelectedOption().getAlias();
            display = list + ")";
        }

        String adders = getAdderString();
        if (adders.trim().length() > 0)
        	display += ", " + adders;

        display += getModifierString();

        // If this power uses END and the hero has an END Reserve, then list 
        // how this power is counted with regards to END usage.
		if (getEndUsage() > 0 && 
			GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
			GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (getUseENDReserve())
				display += " (uses END Reserve)";
			else
				display += " (uses Personal END)";
		}
        
    	return display;
    }
}
