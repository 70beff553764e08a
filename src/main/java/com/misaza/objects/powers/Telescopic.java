package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * The <code>Telescopic</code> sense adder, giving a bonus versus the Range Modifier.
 *
 */
public class Telescopic extends SenseAdder {

	private static String xmlID = "TELESCOPIC";

	/**
	 * Restores a <code>Telescopic</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Telescopic(Element e) 
	{
		super(e,xmlID);
	}

	/**
	 * @return  a string representing this power.  The string includes the power's 
	 *          alias, the effect, and the point cost.
	 * @see Power#getAlias()
	 * @see Power#getLevels()
	 */
	public String getColumn2Output()
	{
		// The level count is the bonus, so 4 levels read "+4 versus Range Modifier".
		String text = "+" + getLevels() + " versus Range Modifier";
		
		if(getName().trim().length() > 0)
			{ text = "<i>" + getName() + ":</i>  " + text; }

		// This stays " for " when there is neither an option nor adder text, and is then dropped
		// below.
		String forString = " for ";
		if(getSelectedOption() != null)
		{
			forString += getSelectedOption().getAlias();
			
			String adderText = getAdderString();
			if(adderText.trim().length() > 0)
			{
				adderText = forString + ", " + adderText;
				// The last comma becomes " and". Option Sight with adders "X, Y" gives " for
				// Sight, X and Y", and with the single adder X it gives " for Sight and X".
				forString = adderText.substring(0,adderText.lastIndexOf(",")) + " and" + adderText.substring(adderText.lastIndexOf(",") + 1,adderText.length());
			}
		}
		else
		{
			String adderText = getAdderString();
			if(adderText.trim().length() > 0)
			{
				forString += " " + adderText;
				// Without an option, a single adder has no comma and is left as is, while "X, Y"
				// becomes "X and Y".
				if(forString.indexOf(", ") > 0)
					{ forString = forString.substring(0,forString.lastIndexOf(",")) + " and" + forString.substring(forString.lastIndexOf(",") + 1,forString.length()); }
			}
		}

		if(!forString.equals(" for "))
			{ text += forString; }
		
		if((getInput() != null) && (getInput().trim().length() > 0))
		{
			text += ":  " + getInput();
		}

		text += getModifierString();

		if(getEndUsage() > 0)
		{
			if((GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"ENDURANCERESERVE") != null) &&
			   (GenericObject.findObjectByID(getAllAssignedModifiers(),"ENDRESERVEOREND") == null) &&
			   (HeroDesigner.getInstance().getPrefs().useWG() == false))
			{
				if(getUseENDReserve())
						{ text += " (uses END Reserve)"; }
					else
						{ text += " (uses Personal END)"; }
			}
		}
		
		return(text);
	}

	/** 
	 * @see com.misaza.objects.powers.Power#getDamageDisplay()
	 */
	public String getDamageDisplay() 
	{
		StringBuffer result = new StringBuffer();
	    
		// Starts with a space and carries no alias.
		result.append(" +").append("").append(getLevels()).append(" versus Range Modifier");
		    
		return(result.toString());
	}
}
