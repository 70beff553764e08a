/*
 * Displays and prices a skill that has no roll: rollBased is forced false in init and again before
 * each cost computation, and getRoll returns an empty string. getColumn2Output builds an
 * HTML-formatted description that leads with the signed number of levels bought.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import org.jdom.Element;

public class CombatLevels extends Skill
{
	private static String xmlID="COMBAT_LEVELS";
	
	public CombatLevels(Element e)
	{
		super(e, xmlID);
	}
	
	public String getColumn2Output()
    {
        // Non-negative levels get a plus sign, so 3 gives "+3 ", -2 gives "-2 " and 0 gives "+0 ".
        String temp = (getLevels()>=0?"+":"")+getLevels()+" "+getSelectedOption().getAlias();
        
        if(getName()!=null && getName().trim().length()>0)
            temp="<i>"+getName()+":</i>  "+temp;
        
        
        if(getInput()!=null && getInput().trim().length()>0)
            temp+=":  "+getInput();

        // The based-on note appears only when more than one characteristic can be chosen and a
        // nonzero one is selected.
        if (!HeroDesigner.getInstance().getPrefs().useWG()) //don't show it when WG is in effect
        	if (getCharacteristicChoices()!= null && getCharacteristicChoices().size()>1 && getCharacteristic()!=0)
        		temp+=" ("+Constants.getCharacteristicString(getCharacteristic())+"-based)";
        
        String s = getAdderString();
        
        if(s.trim().length()>0)
        	temp+=" ("+s+")";
        
        temp+=getModifierString();
        
        // The END note is added only when the skill uses END, the hero has a power with ID
        // ENDURANCERESERVE, no ENDRESERVEOREND modifier is assigned and WG is off.
        if (getEndUsage()>0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"ENDURANCERESERVE")!=null)
	   	{
	   		 //Check to see if it is defaulting to using personal endurance due to not having any reserve
	   		//  or if it is set to use personal endurance
	   		 if (GenericObject.findObjectByID(this.getAllAssignedModifiers(),"ENDRESERVEOREND")==null && !HeroDesigner.getInstance().getPrefs().useWG())
	   		 {
		   		 if (getUseENDReserve()) temp+=" (uses END Reserve)";
		   		 else temp+= " (uses Personal END)";
	   		 }
	   	}
        
        return temp;
    }
	
	public String getRoll()
	{
		return "";
	}
	
	public double getTotalCost()
	{
		rollBased=false;
		
		return super.getTotalCost();
	}
	
	protected void init(Element e)
	{
		super.init(e);
		
		// Assigned after super.init, so any value super.init leaves in rollBased is replaced with
		// false.
		rollBased=false;
	}
}
