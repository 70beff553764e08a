package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import org.jdom.Element;

public class AutofireSkills extends Skill
{
	private static String xmlID="AUTOFIRE_SKILLS";
	
	public AutofireSkills(Element e)
	{
		super(e, xmlID);
	}
	
	/**
	 * Builds the display text: the italic name if any, the option alias, the input, the base
	 * characteristic, adders, modifiers and the END source.
	 */
	public String getColumn2Output()
    {
        String temp = getSelectedOption().getAlias();
        
        if(getName()!=null && getName().trim().length()>0)
            temp="<i>"+getName()+":</i>  "+temp;
        
        
        if(getInput()!=null && getInput().trim().length()>0)
            temp+=":  "+getInput();

        // The "-based" note appears only when more than one characteristic can be chosen and one
        // is set.
        if (!HeroDesigner.getInstance().getPrefs().useWG()) //don't show it when WG is in effect
        	if (getCharacteristicChoices()!= null && getCharacteristicChoices().size()>1 && getCharacteristic()!=0)
        		temp+=" ("+Constants.getCharacteristicString(getCharacteristic())+"-based)";
        
        String s = getAdderString();
        
        if(s.trim().length()>0)
        	temp+=" ("+s+")";
        
        temp+=getModifierString();
        
        // The END note appears only when the hero has an ENDURANCERESERVE power and this skill
        // lacks the ENDRESERVEOREND modifier.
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
	
	public double getTotalCost()
	{
		// rollBased is cleared on every cost calculation, not only at init.
		rollBased=false;
		
		return super.getTotalCost();
	}
	
	protected void init(Element e)
	{
		// Cleared before super.init as well as in getTotalCost, so the flag reads false from
		// construction on.
		rollBased=false;
		
		super.init(e);
	}
}
