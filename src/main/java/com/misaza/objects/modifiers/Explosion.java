package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.ChangeEnvironment;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class Explosion extends Modifier 
{
	private static String xmlID = "EXPLOSION";

	public Explosion(Element eModifier) 
	{
		super(eModifier, xmlID);
	}

	@Override
	public String getColumn2Output()
	{
		//The column2 of this Modifier is in the following format:  
		//	"Modifier.name:  Input, {assigned Modifiers} (Selected.name; fade rate; comments; valueString), {for each Adder: Adder.name (Adder.valueString)}"  
		//	The 'valueString' is the value of this Modifier by itself, e.g. "+1/4".
		String attackString = "";
		String returnString = "" + this.getAlias();
		double cost=this.getTotalValue();

		//List the Adders separately and take their cost out of this Modifier's value
		for(Adder a : this.getAssignedAdders())
		{
			if(attackString.length()>0)
				attackString+=", ";

			attackString+=a.getAlias()+ " ("+this.getFraction(a.getBaseCost())+")";
			cost-=a.getBaseCost();
		}

		//If the Input is available for this modifier, add it after the name
		if(this.getInput()!=null && this.getInput().trim().length()>0)
		{ 				
			if(returnString.trim().length()>0)
				returnString+=":  ";				
			returnString+=this.getInput();					
		}						
		for(Modifier m : this.getAssignedModifiers())
		{
			returnString+=", "+m.getAlias();
		}

		// "Normal (Radius)" and blank option names are treated as the default and left out.
		returnString+=" (";

		//Add the selected option as its own field, unless it is the default
		if(this.getSelectedOption()!=null &&  				
		   this.getSelectedOption().getAlias().trim().length()>0 &&
		   !this.getSelectedOption().getAlias().equals("Normal (Radius)"))			
			returnString+=this.getSelectedOption().getAlias()+"; ";

		//Add the fade rate as its own field
		if(this.getLevels()>0)
		{
			// The fade rate is levels times the option's level multiplier, and a multiplier of 0
			// is ignored. 2 levels at multiplier 2 print -1 DC/4"; a result of exactly 1 is the
			// default and is not printed.
			int allLevels = this.getLevels();
			if(getSelectedOption()!=null && getSelectedOption().getLevelMultiplier()!=0)
			{
				allLevels*=getSelectedOption().getLevelMultiplier();
			}
			if(allLevels !=1)
			{
				returnString+="-1 DC/"+allLevels+"\"; ";
			}
		}
		
		//Add any comments as their own fields
		if(this.getComments().trim().length()>0)
			returnString+=this.getComments()+"; ";

		returnString+=getFraction(cost)+")";

		//Add in any standalone Adders
		if(attackString.trim().length()>0)
		{
			if(returnString.trim().length()>0)
				returnString+=", ";
			returnString+=attackString;
		}
		return returnString;
	}

	@Override
	public ModifierDialog getDialog(GenericObject parent, boolean isNew)
	{
		ModifierDialog md = new ModifierDialog(this, isNew, parent);
		// Levels on this Modifier set the fade rate, so the levels field is relabelled.
		md.levelsLbl.setText("Fade Rate (1 DC/ X\")");
		return md;
	}
	
	/**
	 * The value is base cost plus Adders plus extra levels, times (1 + sum of positive Modifiers),
	 * divided by (1 + sum of negative Modifier sizes), then rounded to a quarter and clamped. For
	 * example, 0.5 with +1/4 and -1/2 gives 0.5 x 1.25 / 1.5 = 0.4167; x4 = 1.67 rounds to 2,
	 * giving +1/2.
	 */
	@Override
	public double getTotalValue()
	{
		// cost value
		double costValue=this.getBaseCost();

		//add in the adders		
		for(Adder a : this.getAssignedAdders())
		{
			costValue+=a.getDoubleTotal();
		}
		
		//add in the levels
		if(getLevelValue()>0)
		{
			costValue+=(1.0*(getLevels()-getMinimumLevel())*getLevelCost());
		}

		//Multiply in extras		
		double eCost=0.0;
		for(Modifier m : this.getAssignedModifiers())
		{
			if(m.getTotalValue()>0)
				eCost+=m.getTotalValue();
		}
		costValue*=(1+eCost);

		//subtract out limits
		double lCost=0.0;
		for(Modifier m : this.getAssignedModifiers())
		{
			if(m.getTotalValue()<0)
				lCost+=Math.abs(m.getTotalValue());
		}

		costValue/=(1+lCost);

		//Work in quarters so the value is rounded to the nearest 1/4
		costValue = costValue * 4;

		//Need to round it to the closest integer
		int multiplier=1;
		// The size is rounded and the sign put back, so a negative value rounds the same way as
		// its positive twin.
		if(costValue<0)
			multiplier=-1;    		
		costValue=(double)Rounder.roundHalfUp(costValue*multiplier)*multiplier;
		costValue = costValue / 4;
		
		// The minimum is checked before the maximum.
		if(costValue<getMinimumCost() && isMinSet())
			return getMinimumCost();    		
		if(costValue>getMaxCost() && isMaxSet())
			return getMaxCost();      		
		return costValue;

	}

	@Override 
	public String included(GenericObject o)
	{
		String superRejects = super.included(o);
		if(superRejects.trim().length() > 0)
			return superRejects;
		if(forceAllow())
			return superRejects;
		
		// Change Environment is accepted before any target or AOE test.
		if(o instanceof ChangeEnvironment)
			return "";
		else if(o.getTarget().equals("HEX"))
			return getDisplay()+" cannot be applied to Powers which already affect an area.";
		else if(!o.getTarget().equals("DCV") && !o.getTarget().equals("ECV"))
			return getDisplay()+" can only be applied to Powers which are targeted on others.";
		else if(GenericObject.findObjectByID(o.getAssignedModifiers(), "AOE")!=null)
			return getDisplay()+" cannot be applied to abilities which already affect an area.";
		else
			return "";
	}	
}
