package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.util.Rounder;

import java.text.NumberFormat;

import org.jdom.Element;

public class IncreasedMaxRange extends Modifier {
    private static String xmlID = "INCREASEDMAXRANGE";

	public IncreasedMaxRange(Element XMLSource){
		super(XMLSource,xmlID);
	}
	/* (non-Javadoc)
	 * @see com.misaza.objects.Adder#getColumn2Output()
	 */
	public String getColumn2Output() {
		String displayInfo="";
		String outputString = ""+getAlias();						//  Start with the name
		double baseCost = getTotalValue();
		//Display Assigned Advantages
		for (Adder attachedAdder:getAssignedAdders()) {		//  Loop through Adders
			if (!displayInfo .equals("")) displayInfo = displayInfo +", ";
			displayInfo = displayInfo +attachedAdder.getAlias()+" ("+getFraction(attachedAdder.getBaseCost())+")";  // OUTPUT COST NAME (COST) FOR EACH ADDER
			// The adders are listed after the parenthesis with their own costs, so their share is
			// taken out here. Example: a total of 1 with one 1/4 adder shows 3/4 inside the
			// parenthesis.
			baseCost = baseCost - attachedAdder.getBaseCost();			//  Subtract amount associated w/ Adders
		}
		if (getInput()!=null && getInput().trim().length()>0) {	//  If information in Input Box
			if (outputString.trim().length()>0)						//    Add to Name
				outputString = outputString+":  ";
			outputString = outputString+getInput();
		}
		for (Modifier attachedMod:getAssignedModifiers()) {		//  Loop through Assigned ("Component") Modifiers
			outputString = outputString+", "+attachedMod.getAlias();		//  Add on their names to output
		}

		String helpString = outputString+" (";						//  Add on the "(" to start Characteristic Cost end
		// The range is shown with locale number grouping, in metres for 6E and with an inch mark
		// otherwise.
		if (HeroDesigner.getActiveTemplate().is6E())
			helpString = helpString+NumberFormat.getInstance().format(getMaxRange(parent))+"m; ";
		else 
			helpString = helpString+NumberFormat.getInstance().format(getMaxRange(parent))+"\"; ";

		if (getSelectedOption()!=null) {						//  Check Advantages w/ Options for additional text
		    helpString = helpString + getSelectedOption().getAlias();	//     Add Option
			helpString = helpString + "; ";							//     Add semi-colon after Option
		}
		
		if (getComments().trim().length()>0)						//  Add any comments
			helpString = helpString+getComments()+"; ";
		
		helpString = helpString+getFraction(baseCost)+")";	//  Fraction calculation
		outputString = helpString;									//  Set outputString to entire Characteristic Cost Unit
		
		
		if (displayInfo.trim().length()>0) {							//  Check if displayInfo has anything (generally component Adders)
			if (outputString.trim().length()>0)						//  If so, add it to output w/ a comma
				outputString = outputString + ", ";
			outputString = outputString + displayInfo;
		}
		
		return outputString;
	}

	public String getLevelInfo() {
		// Unlike the column text, this prints the raw integer with no grouping.
		String result = ""+getMaxRange(parent);
		if (HeroDesigner.getActiveTemplate().is6E()) result = result+"m";
		else result = result + "\"";
		return result;
	}
	
	/**
	 * 6E: uses the owner's total cost minus adders that are neither included in base nor custom,
	 * times 10 times getLevelPower()^getLevels(), rounded half up. Example: cost 30, power 2, 1
	 * level gives 600. Otherwise: active cost times getLevelPower()^(getLevels()+1), e.g. 40 x
	 * 1.25 = 50 with 0 levels.
	 */
	public int getMaxRange(GenericObject owner) {
		int maxRangeValue = 0;
		if (HeroDesigner.getActiveTemplate().is6E()) {
			double powerCost = owner.getTotalCost();
			for (Adder attachedAdder:owner.getAssignedAdders()) {
				if (!attachedAdder.includeInBase() && !attachedAdder.isCustom())
					powerCost = powerCost-attachedAdder.getTotalCost();
			}
			maxRangeValue = (int)Rounder.roundHalfUp(powerCost * 10 *Math.pow(getLevelPower(), getLevels()));
		} else {
			// When the owner already holds a modifier with this XMLID, the active cost is
			// requested with that ID.
			GenericObject linkedMod = GenericObject.findObjectByID(owner.getAssignedModifiers(), getXMLID());
			if (linkedMod!=null) {
				maxRangeValue = (int)Rounder.roundHalfUp(owner.getActiveCost(getXMLID())*Math.pow(getLevelPower(), getLevels()+1));
			} else {
				maxRangeValue = (int)Rounder.roundHalfUp(owner.getActiveCost()*Math.pow(getLevelPower(), getLevels()+1));
			}
		}
		return maxRangeValue;
	}
	
	public String included(GenericObject owner) {
		String result = super.included(owner);
		if (result.trim().length()>0) return result;
		if (forceAllow()) return result;
		// Allowed only when the owner's range value is positive.
		if (owner.getRangeValue()>0) 
			result = "";
		else result = getDisplay()+" can only be applied to Ranged Powers.";
		return result;
	}
	
}
