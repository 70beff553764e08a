package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * The <code>Transfer</code> power. Its output includes the maximum number of points that can be transferred.
 *
 */
public class Transfer extends Power {

	private static String xmlID = "TRANSFER";

	/**
	 * Restores a <code>Transfer</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Transfer(Element e)
	{
		super(e,xmlID);
	}

	/**
	 * @return  a string representing this power.  The string includes the power's 
	 *          alias and the point cost.
	 * @see Power#getAlias()
	 * @see Power#getLevels()
	 */
	public String getColumn2Output()
	{
		String text = getAlias() + " " + getDamageDisplay();
		
		if(getName().trim().length() > 0)
			{ text = "<i>" + getName() + ":</i>  " + text; }

		if((getInput() != null) && (getInput().trim().length() > 0))
			{ text += " (" + getInput() + ")"; }

		// Six points per level plus fixed extras: 3 levels with PLUSONEPIP give 18 + 1 = 19.
		int maxTransfer = (getLevels() * 6);
		
		if(GenericObject.findObjectByID(getAssignedAdders(),"PLUSONEHALFDIE") != null)
			{ maxTransfer += 3; }

		if(GenericObject.findObjectByID(getAssignedAdders(),"MINUSONEPIP") != null)
			{ maxTransfer += 3; }

		if(GenericObject.findObjectByID(getAssignedAdders(),"PLUSONEPIP") != null)
			{ maxTransfer += 1; }
		
		// The base value is kept so the maximum sentence appears only when INCREASEDMAX adders
		// raise it.
		int originalTransfer = maxTransfer;

		// INCREASEDMAX adders raise the maximum; all other adders go into the adder string
		ArrayList adders = new ArrayList();
		for(Iterator iter = getAssignedAdders().iterator(); iter.hasNext();)
		{
			Adder a = (Adder)iter.next();
			if(a.getXMLID().equals("INCREASEDMAX"))
				{ maxTransfer += a.getLevels(); }
			else
				{ adders.add(a); }
		}
		
		if(maxTransfer != originalTransfer)
			{ text += ", Can Transfer Maximum Of " + maxTransfer + " Points"; }

		// The adder list is swapped only for the getAdderString call, so INCREASEDMAX is not
		// listed twice. The original list is put back before getModifierString and the END checks
		// read it.
		ArrayList originalAdders = assignedAdders;
		setAssignedAdders(adders);
		
		String adderText = getAdderString();
		
		setAssignedAdders(originalAdders);

		if(getSelectedOption() != null)
		{
			text += " (";
			text += getSelectedOption().getAlias();
			
			if(adderText.trim().length() > 0)
				{ text += "; " + adderText; }
			
			text += ")";
		}
		else if(adderText.trim().length() > 0)
			{ text += " (" + adderText + ")"; }
		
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
}
