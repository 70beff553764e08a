package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.EnduranceReserve;
import com.misaza.objects.powers.EnduranceReserveRecovery;
import com.misaza.objects.powers.Power;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Modifier that makes an ability cost END. included() accepts it only for abilities that currently
 * use no END and carry none of the other END modifiers.
 */
public class CostsEND extends Modifier
{
	private static String xmlID = "COSTSEND";
	
	public CostsEND(Element xmlEntry)
	{
		super(xmlEntry, xmlID);
	}
	
	@Override
	public String getColumn2Output()
	{
		String postOptionsAndLimitsAddition = ""; // output after options and limitations
		String optionsOutput = "" + getAlias();

		if(getSelectedOption() != null)
		{
			// A HALFEND option replaces the modifier's alias as the leading text instead of being
			// appended later in parentheses.
			if(getSelectedOption().getXMLID().equals("HALFEND"))
				optionsOutput = getSelectedOption().getAlias();
		}
		
		double totalValue = getTotalValue();
	
		// Add input to main column 2 output
		if(getInput() != null)
		{
			if(getInput().trim().length() > 0)
			{
				if(optionsOutput.trim().length() > 0)
					optionsOutput += " ";
				optionsOutput += getInput();
			}
		}
		
		optionsOutput = optionsOutput.trim();

		//
		// Check assigned modifiers...
		//
		for(Modifier modifier : getAssignedModifiers())
			optionsOutput += ", " + modifier.getAlias();
		//
		// Check assigned Options
		//
		if(getSelectedOption() != null)
			if(getSelectedOption().displayInString())
			{
				if(getSelectedOption().getAlias().trim().length() > 0)
					optionsOutput += " (" + getSelectedOption().getAlias();
			}
		
		// Count '(' minus ')' in the text so far. A positive result means an option alias left a
		// parenthesis open, e.g. "Costs END (Half END" gives 1, so the details continue after "; "
		// rather than opening a second group.
		int openParens = 0;
		int pos = 0;
		
		while(optionsOutput.indexOf("(", pos) >= 0)
		{
			pos = optionsOutput.indexOf("(", pos) + 1;
			openParens++;
		}
		
		pos = 0;
		while(optionsOutput.indexOf(")", pos) >= 0)
		{
			pos = optionsOutput.indexOf(")", pos) + 1;
			openParens--;
		}
		
		if(openParens <= 0)
			optionsOutput += " (";
		else
			optionsOutput += "; ";
		
		//
		// Build the adders list
		//
		for(Adder adder : getAssignedAdders())
		{
			if(adder.isSelected())
				if(adder.getColumn2Output().trim().length() > 0)
					optionsOutput += adder.getColumn2Output().trim() + "; ";
		}
		
		//
		// Append any comments that have been defined.
		//
		if(getComments().trim().length() > 0)
			optionsOutput += getComments() + "; ";

		// The clamps apply only when the matching bound has been set.
		if(totalValue > maxCost && maxSet)
			totalValue = maxCost;
		if(totalValue < minimumCost && minSet)
			totalValue = minimumCost;
		
		optionsOutput += getFraction(totalValue) + ")";
		// The ")" just appended closes one group. Any still positive count is closed by the loop;
		// a count that started at zero ends at -1 and adds nothing.
		openParens--;
		
		for(int i = openParens; i > 0; i--)
			optionsOutput += ")";

		if(postOptionsAndLimitsAddition.trim().length() > 0)
		{
			if(optionsOutput.trim().length() > 0)
				optionsOutput += ", ";
			
			optionsOutput += postOptionsAndLimitsAddition;
		}
		
		return optionsOutput;
	}
	
	@Override
	public ArrayList<Adder> getOptions()
	{
		ArrayList<Adder> options = super.getOptions();
		
		// Instant powers get special handling. Under 6E the INSTANT option is dropped and an
		// ACTIVATE selection moves to the first remaining option. Otherwise the selection is
		// cleared, the base cost restored and no options are offered. Both paths change state, not
		// just the returned list.
		if(this.getProgenitor() != null && this.getProgenitor() instanceof Power)
		{
			if(this.getProgenitor().getDuration().equals("INSTANT"))
			{
				if(HeroDesigner.getActiveTemplate().is6E())
				{
					// Remove the Instant option...
					ArrayList<Adder> newOptions = new ArrayList<Adder>();
					
					for(Adder option : options)
					{
						if(!option.getXMLID().equals("INSTANT"))
						{
							newOptions.add(option);
							
						}
					}

					// Make sure the selected option isn't Activate.
					if(this.getSelectedOption() != null)
					{
						if(this.getSelectedOption().getXMLID().equals("ACTIVATE"))
							this.setSelectedOption(newOptions.get(0));
					}

					return newOptions;
				}
				else
				{
					this.setSelectedOption(null);
					this.baseCost = this.origBaseCost;
					return new ArrayList<Adder>();
				}
			}
			else
				return options;
		}
		else
			return options;
	}
	
	@Override
	public Adder getSelectedOption()
	{
		Adder selectedOption = super.getSelectedOption();
		
		if(this.getProgenitor() != null && this.getProgenitor() instanceof Power)
		{
			GenericObject power = this.getProgenitor();
			
			// Unlike getOptions(), this also requires no continuing effect. Outside 6E it resets
			// the base cost on every call and reports no selection.
			if(power.getDuration().equals("INSTANT") && !power.continuingEffect())
			{
				if(!HeroDesigner.getActiveTemplate().is6E())
				{
					this.baseCost = this.origBaseCost;
					return null;
				}
				else
				{
					// If the selected option is Activate, reset to the 1st option in the list
					// since Activate will have been removed from the list of available options.
					if(this.selectedOption != null)
						if(this.selectedOption.getXMLID().equals("ACTIVATE"))
							if(this.options != null)
								if(this.options.size() > 0)
									this.setSelectedOption(this.options.get(0));
				}
			}
		}
				
		return selectedOption;
	}

	// In order for a modifier to be included, check that it meets any requirements
	// for inclusion. For example, the Autofire modifier might only be applicable
	// to Attacks, or the eight minute activation period might only be applied to
	// certain kinds of Transform powers.
	@Override
	public String included(GenericObject power)
	{
		// The order matters: the base checks and forceAllow() come before the END-specific
		// rejections.
		String failureReason = super.included(power);
		
		if(failureReason.trim().length() > 0)
			return failureReason;
		
		//
		// The following tests determine if the modifier
		// should be allowed if not already failed via
		// the default testing scheme.
		//
		if(forceAllow())
			return failureReason;
		//
		// If we get here, the modifier should be allowed
		// so long as it meets any requirements for
		// inclusion below.
		//
		
		if(power instanceof EnduranceReserve || power instanceof EnduranceReserveRecovery)
			return getDisplay() + " cannot be applied to an Endurance Reserve or its Recovery.";
		else if(GenericObject.findObjectByID(power.getAssignedModifiers(), "NONPERSISTENT") != null && !HeroDesigner.getActiveTemplate().is6E())
			return getDisplay() + " cannot be applied to an ability with the non-Persistent Limitation.";
		else if(GenericObject.findObjectByID(power.getAssignedModifiers(), "REDUCEDEND") != null)
			return getDisplay() + " cannot be applied to an ability with Reduced END.";
		else if(GenericObject.findObjectByID(power.getAssignedModifiers(), "COSTSENDONLYTOACTIVATE") != null)
			return getDisplay() + " cannot be applied to an ability with Costs END Only To Activate.";
		else if(GenericObject.findObjectByID(power.getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null)
			return getDisplay() + " cannot be applied to an ability with Costs END To Maintain.";
		else if(power.getEndUsage() == 0)
			return ""; // allow it if it currently costs no END
		else
			return getDisplay() + " cannot be applied to an ability which already costs END.";
	}
}
