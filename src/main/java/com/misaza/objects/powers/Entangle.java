/*
 * Produces display text for an entangle power and keeps the caps on its extra BODY and DEF adders
 * tied to its levels. getDamageDisplay has two parallel branches, chosen by whether the active
 * template is 6E: one reports separate PD and ED, the other a single DEF. setLevels sets the adder
 * caps, and init and restoreFromSave call it again with the current levels so the caps match
 * levels read from XML.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.util.Rounder;

import org.jdom.Element;

public class Entangle extends Power
{
	private static String xmlID = "ENTANGLE";
	public Entangle(Element e) {super(e, xmlID); }

	public String getColumn2Output()    {
		String outArg = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			outArg = "<i>" + getName() + ":</i>  " + outArg;
		if (getInput() != null && getInput().trim().length() > 0)
			outArg += ":  " + getInput();
		// The option and adders are wrapped in parentheses after the dice and defence text, with a
		// semicolon between the option and the adders.
		if (getSelectedOption() != null)    {
			outArg += " (";
			outArg += getSelectedOption().getAlias();
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				outArg += "; " + adders;
			outArg += ")";
		}
		else    {
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				outArg += " (" + adders + ")";
		}
		outArg += getModifierString();
		// This check also requires an active hero to exist before it searches that hero's powers.
		if (getEndUsage() > 0 && HeroDesigner.getActiveHero() != null && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())    {
			if ( getUseENDReserve() )   outArg += " (uses END Reserve)";
			else                        outArg += " (uses Personal END)";	    		
		}

		return outArg;
	}
	
	public String getDamageDisplay()    {
		if (HeroDesigner.getActiveTemplate().is6E())	{
			String damage = "" + getLevels() + "d6";
			int bod = getLevels();
			int extraBody = 0;
			int plusones = 0;
			// Base PD and ED are the levels divided by the level value, rounded down. For example,
			// 4 levels at a level value of 1 gives 4 PD/4 ED.
			int pd = (int)Rounder.roundDown(getLevels() / this.getLevelValue());
			int ed = (int)Rounder.roundDown(getLevels() / this.getLevelValue());
			for (Adder a : getAssignedAdders())	{
	    		if(a.getXMLID().equals("ADDITIONALPD"))	{
	    			pd += a.getLevels();
	    			a.setDisplayInString(false);
	    		}
	    		else 	
	    			if(a.getXMLID().equals("ADDITIONALED"))	{
		    			ed += a.getLevels();
		    			a.setDisplayInString(false);
	    			}
	    			else 
		    			if(a.getXMLID().equals("ADDITIONALBODY"))	{
		    				bod += a.getLevels();
		    				extraBody += a.getLevels();
			    			a.setDisplayInString(false);
		    			}
	    	}		    	    	
			// The dice count includes extra BODY. For example, 4 levels plus 2 ADDITIONALBODY
			// shows 6d6.
			damage = "" + (getLevels()+extraBody) + "d6";
			int StdEffect = (getLevels()+extraBody);			
			int plusone = 0;
			// PLUSONEPIP sets the pip to +1. MINUSONEPIP shows one more die and lowers the pip to
			// -1. Each of the three adders counts toward plusones for standard effect.
			for (Adder a : getAssignedAdders())	{
				if (a.getXMLID().equals("PLUSONEPIP"))	{
					a.setDisplayInString(false);
					damage = "" + StdEffect + "d6";
					plusone = 1;
					plusones++;
				}
				if (a.getXMLID().equals("PLUSONEHALFDIE"))	{
					a.setDisplayInString(false);
					damage = "" + (StdEffect) + " 1/2d6";
					plusones++;
				}
				if (a.getXMLID().equals("MINUSONEPIP"))	{
					a.setDisplayInString(false);
					damage = "" +( StdEffect + 1) + "d6";
					plusone--;
					plusones++;
				}	    				    		
			}
			// A nonzero pip is written with a spaced sign. For example, 6d6 with MINUSONEPIP
			// becomes "7d6 - 1".
			if (plusone != 0)	{
				if (plusone > 0)
					damage += " + ";
				else
					damage += " - ";
				damage += "" + Math.abs(plusone);
			}
			
			// A NODEFENSE modifier zeroes both defences, overriding the base and adder values.
			for (Modifier m : getAllAssignedModifiers())    {
				if (m.getXMLID().equals("NODEFENSE"))	pd = ed =0;
			}

			damage += ", " + pd + " PD/" + ed + " ED";

			// Standard-effect BODY is the levels plus extra BODY plus the pip-adder count. For
			// example, 4 levels, 2 extra BODY and PLUSONEPIP gives 7 BODY.
			if (useStandardEffect())   
				damage += " (standard effect: " + (bod+plusones) +" BODY, " + pd + " PD/" + ed + " ED)";
			return damage;
		}
		else	{		
			// Uses the same steps as the 6E branch, but a single ADDITIONALDEF adder feeds one DEF
			// value.
			String damage = "" + getLevels() + "d6";
			int bod = getLevels();
			int extraBody = 0;
			int plusones = 0;
			int def = (int)Rounder.roundDown(getLevels() / this.getLevelValue());
			for (Adder a : getAssignedAdders())	{
	    		if(a.getXMLID().equals("ADDITIONALDEF"))	{
	    			def += a.getLevels();
	    			a.setDisplayInString(false);
	    		}
	    		else 
	    			if(a.getXMLID().equals("ADDITIONALBODY"))	{
	    				bod += a.getLevels();
	    				extraBody += a.getLevels();
		    			a.setDisplayInString(false);
	    			}
	    	}		    	    	
			damage = "" + (getLevels()+extraBody) + "d6";
			int StdEffect = (getLevels()+extraBody);			
			int plusone = 0;
			for (Adder a : getAssignedAdders())	{
				if (a.getXMLID().equals("PLUSONEPIP"))	{
					a.setDisplayInString(false);
					damage = "" + StdEffect + "d6";
					plusone = 1;
					plusones++;
				}
				if (a.getXMLID().equals("PLUSONEHALFDIE"))	{
					a.setDisplayInString(false);
					damage = "" + (StdEffect) + " 1/2d6";
					plusones++;
				}
				if (a.getXMLID().equals("MINUSONEPIP"))	{
					a.setDisplayInString(false);
					damage = "" +( StdEffect + 1) + "d6";
					plusone--;
					plusones++;
				}	    				    		
			}
			if (plusone != 0)	{
				if (plusone > 0)
					damage += " + ";
				else
					damage += " - ";
				damage += "" + Math.abs(plusone);
			}
			
			for (Modifier m : getAllAssignedModifiers())    {
				if (m.getXMLID().equals("NODEFENSE"))	def =0;
			}

			damage += ", " + def + " DEF";

			if (useStandardEffect())   
				damage += " (standard effect: " + (bod+plusones) +" BODY, " + def + " DEF)";
			return damage;
		}
	}
	
	/**
	 * Reapplies the current levels so that setLevels sets the adder caps once the element has been
	 * read.
	 */
	protected void init(Element inElement) {
		super.init(inElement);
		this.setLevels(this.getLevels());
	}
	
	/**
	 * Saved data can change the levels, so the caps are set again after restoring.
	 */
	public void restoreFromSave(Element e)   {
		super.restoreFromSave(e);
		this.setLevels(this.getLevels());		
	}
	
	/**
	 * Caps ADDITIONALBODY and ADDITIONALDEF at one level per power level in both the available and
	 * the assigned lists, so an adder that is already chosen gets the new cap too. Either adder
	 * may be absent.
	 */
	public void setLevels(int levelsIn)	{
		super.setLevels(levelsIn);
		Adder a = (Adder)GenericObject.findObjectByID(availableAdders, "ADDITIONALBODY");		
		Adder b = (Adder)GenericObject.findObjectByID(availableAdders, "ADDITIONALDEF");
		if (a != null)
			a.setMaxLevel(levelsIn*1);
		if (b != null)
			b.setMaxLevel(levelsIn*1);

		Adder a1 = (Adder)GenericObject.findObjectByID(assignedAdders, "ADDITIONALBODY");
		Adder b1 = (Adder)GenericObject.findObjectByID(assignedAdders, "ADDITIONALDEF");
		if (a1 != null)
			a1.setMaxLevel(levelsIn*1);
		if (b1 != null)
			b1.setMaxLevel(levelsIn*1);
	}
}
