/*
 * Describes and prices a skill without a roll: rollBased is set false before super.init and again
 * before each cost computation, getRoll returns an empty string, and the saved XML drops the
 * CHARACTERISTIC attribute. getColumn2Output builds an HTML-formatted line from the alias, name,
 * input, selected option, notes, adders and modifiers.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import org.jdom.Element;

public class DefenseManeuver extends Skill
{
	private static String xmlID="DEFENSE_MANEUVER";
	
	public DefenseManeuver(Element e)
	{
		super(e, xmlID);
	}
	
	public String getColumn2Output()
    {
        String temp = getAlias();
        
        if(getName()!=null && getName().trim().length()>0)
            temp="<i>"+getName()+":</i>  "+temp;
        
        if(getInput()!=null && getInput().trim().length()>0)
            temp+=":  "+getInput();

        // The option alias follows the input and is skipped when no option is selected.
        if (getSelectedOption()!=null)
        	temp+=" "+getSelectedOption().getAlias();
        
        if (!HeroDesigner.getInstance().getPrefs().useWG()) //don't show it when WG is in effect
        	if (getCharacteristicChoices()!= null && getCharacteristicChoices().size()>1 && getCharacteristic()!=0)
        		temp+=" ("+Constants.getCharacteristicString(getCharacteristic())+"-based)";
        
        String s = getAdderString();
        
        if(s.trim().length()>0)
        	temp+=" ("+s+")";
        
        temp+=getModifierString();
        
        // getRoll is empty here, so this only appends a trailing space.
        temp+=" "+getRoll();
        
        // The END note appears only when the skill uses END, the hero has an ENDURANCERESERVE
        // power, no ENDRESERVEOREND modifier is assigned and WG is off.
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
	
	public Element getSaveXML()
	{
		Element e=super.getSaveXML();
		
		e.removeAttribute("CHARACTERISTIC");
		
		return e;
	}
	
	public double getTotalCost()
	{
		// Reset on each call so the inherited cost code sees false whatever init left.
		rollBased=false;
		
		return super.getTotalCost();
	}
	
	protected void init(Element e)
	{
		rollBased=false;
			
		super.init(e);
	}
}
