/*
 * Armor power with separate PD and ED counts whose sum is its level total; getLevels returns that
 * sum directly, and the setters and restoreFromSave also push it into the stored levels through
 * setLevels. The counts are saved as PDLEVELS and EDLEVELS attributes, edited in an ArmorDialog,
 * and reported as resistant PD and ED increases.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.ArmorDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class Armor extends Power
{
	private static String xmlID = "ARMOR";

	private int pdLevels;
	private int edLevels;

	public Armor( Element source )
	{
		super( source, xmlID );
		// Assigned after super(...), so it replaces any value the superclass constructor leaves.
		canAffectPrimary = true;
	}

	public boolean affectsCharacteristics()	{ return true; }
	
	public String getColumn2Output()
	{
		String output = getAlias() + " " + getDamageDisplay();
		if (getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		// getDamageDisplay returns "", so alias "Armor" with 8 PD and 4 ED reads "Armor (8 PD/4
		// ED)".
		output += "("+pdLevels +" PD/"+edLevels+ " ED)";
		if ((getInput() != null) && (getInput().trim().length() > 0))
			output += ":  "+getInput();
		if (getSelectedOption() != null)
		{
			output += " (";
			output += getSelectedOption().getAlias();
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				output += "; "+adders;
			output += ")";
		}
		else
		{
			String adders = getAdderString();
			if (adders.trim().length() > 0)
				output += " ("+adders+")";
		}
		output += getModifierString();
		if (getEndUsage() > 0)
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
				if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null)
					if (!HeroDesigner.getInstance().getPrefs().useWG())
					{
						if (getUseENDReserve())
						{
							output += " (uses END Reserve)";
						}
						else
						{
							output += " (uses Personal END)";
						}
					}

		return output;
	}

	public boolean resistantDefenses() { return true; }
	/**
	 * Each increase is its own count, while both increase-levels values report the combined total:
	 * 8 PD and 4 ED give 8, 4 and 12.
	 */
	public double getEdIncrease() { return getEdLevels(); }
	public int getEdIncreaseLevels() { return getLevels(); }
	public int getEdLevels() { return edLevels; }
	/**
	 * Always the live sum of both counts, whatever level value is stored.
	 */
	public int getLevels()
	{
		return pdLevels+edLevels;
	}

	public double getPdIncrease() { return getPdLevels(); }
	public int getPdIncreaseLevels() { return getLevels(); }
	public int getPdLevels() { return pdLevels; }

	public Element getSaveXML()
	{
		Element temp = super.getSaveXML();
		temp.setAttribute( "PDLEVELS", ""+pdLevels );
		temp.setAttribute( "EDLEVELS", ""+edLevels );
		return temp;
	}

	public String getDamageDisplay()
	{
		return "";
	}
	
	public GenericDialog getDialog(boolean isNew, boolean isPower)
	{
		return new ArmorDialog(this, isNew, isPower);
	}


	public void restoreFromSave(Element source)
	{
		super.restoreFromSave(source);
		// A missing, blank or non-numeric attribute leaves that count as it was before the
		// restore.
		String temp = XMLUtility.getValue(source, "PDLEVELS");
		if ((temp != null) && (temp.trim().length() > 0))
		{
			try { this.pdLevels = Integer.parseInt(temp); } catch (NumberFormatException nfe) {}
		}
		temp = XMLUtility.getValue(source, "EDLEVELS");
		if ((temp != null) && (temp.trim().length() > 0))
		{
			try { this.edLevels = Integer.parseInt(temp); } catch (NumberFormatException nfe) {}
		}
		setLevels(edLevels+pdLevels);
	}

	/**
	 * Both setters resync the stored level total after changing their count.
	 */
	public void setEdLevels(int amount)
	{
		this.edLevels = amount;
		setLevels(getPdLevels()+getEdLevels());
	}

	public void setPdLevels(int amount)
	{
		this.pdLevels = amount;
		setLevels(getPdLevels()+getEdLevels());
	}

}
