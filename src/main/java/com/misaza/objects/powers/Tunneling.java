package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * The <code>Tunneling</code> movement power. <code>DEFBONUS</code> adders raise the defense of the material that can be tunneled through.
 *
 */
public class Tunneling extends Power {

	private static String xmlID = "TUNNELING";

	/**
	 * Restores a <code>Tunneling</code> power from the passed <code>JDOM</code> <code>Element</code>.
	 * @param e
	 */
	public Tunneling(Element e)
	{
		super(e,xmlID);
		affectsPrimary = true;
	}
	
	/**
	 * @return  a string representing this power.  The string includes the power's alias, the range, and the point cost.
	 * @see Power#getAlias()
	 * @see Power#getLevels()
	 */
	public String getColumn2Output()
	{
		String text = getAlias() + " " + getDamageDisplay();

		if(getName().trim().length() > 0)
			{ text = "<i>" + getName() + ":</i>  " + text; }

		if((getInput() != null) && (getInput().trim().length() > 0))
			{ text += ":  " + getInput(); }

		ArrayList assignedAdders = getAssignedAdders();
		// A copy is filtered so the real adder list is never changed. DEFBONUS is left out of the
		// adder text because getDamageDisplay already counts it.
		ArrayList tempAssignedAdders = (ArrayList)assignedAdders.clone();
		// Removing from the end keeps the indices of the remaining entries valid.
		for(int i = tempAssignedAdders.size()-1; i >= 0; i--)
		{
			if(((Adder)tempAssignedAdders.get(i)).getXMLID().equals("DEFBONUS"))
				{ tempAssignedAdders.remove(i); }
		}
		setAssignedAdders(tempAssignedAdders);
		
		String adderText = getAdderString();
				
		// The original list is restored before getModifierString and the END checks read it.
		setAssignedAdders(assignedAdders);
		
		if(getSelectedOption() != null)
		{
			text += " (";
			text += getSelectedOption().getAlias();
			if(adderText.trim().length() > 0)
				{ text += "; " + adderText; }
			text += ")";
		}
		else if(adderText.trim().length() > 0)
		{
			text += ", " + adderText;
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
	 * @return  a text representation of the distance and the defense of material that can be tunneled through.
	 */
	public String getDamageDisplay()
	{
		// Material defense starts at 1 under 6E and at the level count otherwise. Each DEFBONUS
		// adder then adds its levels.
		int pd = 1;
		int levels = getLevels();
		
		if(!HeroDesigner.getActiveTemplate().is6E())
			{ pd = getLevels(); }
			
		for(Iterator iter = getAssignedAdders().iterator(); iter.hasNext();)
		{
			Adder adder = (Adder)iter.next();
			if(adder.getXMLID().equals("DEFBONUS"))
				{ pd += adder.getLevels(); }
		}
		
		// For example, 4 levels with DEFBONUS 2 give "4m through 3 PD material" under 6E and "4"
		// through 6 DEF material" otherwise.
		if(HeroDesigner.getActiveTemplate().is6E())
			{ return("" + levels + "m through " + pd + " PD material"); }
		else
			{ return("" + levels + "\" through " + pd + " DEF material"); }
	}

	/**
	 * @return  true - Tunneling is summable by default.
	 */
	public boolean isSummable()
	{
		return(true);
	}
}
