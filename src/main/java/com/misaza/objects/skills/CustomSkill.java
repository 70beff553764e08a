/*
 * A skill that holds its own roll value: getDialog opens a CustomSkillDialog, setRoll changes the
 * value, and getSaveXML stores it as the ROLL attribute. restoreFromSave reads it back and turns a
 * blank or non-numeric value into 0.
 */
package com.misaza.objects.skills;

import com.misaza.ui.dialog.CustomSkillDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class CustomSkill extends Skill
{
	private static String xmlID="CUSTOMSKILL";
	private int roll;
	
	public CustomSkill(Element e)
	{
		super(e,xmlID);
		
		minimumLevel=-999; //custom skills may have negative skill levels
	}
	
	public GenericDialog getDialog(boolean isNew, boolean isPower)
	{
		return new CustomSkillDialog(this, isNew, isPower);
	}
	
	public String getRoll()
	{
		// A roll of 11 is shown as "11-", while a roll of 0 shows nothing.
		String temp=getRollValue()+"-";
		
		if (roll==0)
			return "";
		
		return temp;
	}
	
	public int getRollValue()
	{
		return roll;
	}
	
	public Element getSaveXML()
	{
		Element e=super.getSaveXML();
		
		e.setAttribute("ROLL", ""+roll);
		
		return e;
	}
	
	public void restoreFromSave(Element e)
	{
		super.restoreFromSave(e);
		
		String val=XMLUtility.getValue(e, "ROLL");
		
		if (val==null || val.trim().length()==0)
			roll=0;
		else
		{
			try
			{
				roll=Integer.parseInt(val);
			}
			catch (NumberFormatException ex)
			{
				roll=0;
			}
		}
	}
	
	public void setRoll(int newRoll)
	{
		roll=newRoll;
	}
}
