package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.SummonDialog;
import com.misaza.util.XMLUtility;

import java.io.File;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The <code>Summon</code> power. It can be associated with a saved character file, in which case its levels are taken from
 * the points of that character.
 *
 */
public class Summon extends Power {

	private static String xmlID = "SUMMON";

	/**
	 * Path as passed to setFilePath, possibly relative. It is null when no file is associated. It
	 * is set only together with fileAssociationLastCheck after a successful read, so the two are
	 * either both null or both set.
	 */
	private String filePath;
	/**
	 * Time of the last successful read. checkFileAssociation reads the file again only if the file
	 * was modified after this time.
	 */
	private Date fileAssociationLastCheck;

	/**
	 * Restores a <code>Summon</code> power contained as a <code>JDOM</code> <code>Element</code> object.
	 * @param e
	 */
	public Summon(Element e)
	{
		super(e,xmlID);
	}

	/**
	 * Check the date of the file associated with this power to see if it's changed and if the levels need to be updated. This method is called 
	 * whenever <code>getLevels()</code> is called.
	 * @see #getLevels()
	 */
	private void checkFileAssociation()
	{
		// With no association, the stored levels stand as they are.
		if(filePath == null)
			return;
		
		File f = new File(filePath);
		
		// if relative save path, the saveDir gets prepended to the path 
    			if(!f.exists())
    			{
    				// Falls back to a file of the same name in the save directory, the same lookup
    				// setFilePath uses. If neither file exists, the levels from the last read are
    				// kept.
    				String dir = HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + f.getName();
    				f = new File(dir);
    			}
    			
    			// if the file still can't be found, return
    			if((f == null) || !f.exists())
    				{ return; }
		
		// check file date
		if(f.lastModified() > fileAssociationLastCheck.getTime())
			{ setFilePath(filePath); }
	}

	/**
	 * Clears this power of its associated file, if there is one.
	 */
	public void clearFilePath()
	{
		// Both fields are cleared together, since checkFileAssociation reads the date only while
		// filePath is set.
		filePath = null;
		fileAssociationLastCheck = null;
	}
	
	/**
	 * @return  a string representing this power.  The string includes the power's 
	 *          alias and the point cost.
	 * @see Power#getAlias()
	 * @see Power#getLevels()
	 */
	public String getColumn2Output()
	{
		String text = getAlias();
		
		double multiplier = 1.0;
		// Only INCREASETOTAL adders count here. If several are assigned, the last one sets the
		// multiplier.
		for(Iterator iter = getAssignedAdders().iterator(); iter.hasNext();)
		{
			Adder adder = (Adder)iter.next();
			if(adder.getXMLID().equals("INCREASETOTAL"))
			{
				// Hidden so the adder string does not repeat what the multiplier already shows.
				adder.setDisplayInString(false);
				int levelMult = adder.getLevels() * adder.getLevelMultiplier();
				// When levelPower exceeds 1 the growth is geometric: levelMultiplier 1, levelPower
				// 2 and levels 3 give 1 * 2^3 = 8. Otherwise it is linear: levels 2 with
				// levelMultiplier 5 give 10.
				if(adder.getLevelPower() > 1)
					{ multiplier = adder.getLevelMultiplier() * Math.pow(adder.getLevelPower(), adder.getLevels()); }
				else
					{ multiplier = levelMult; }
			}
		}
		// A multiplier of 1 or less is left out. Larger values are shown as whole numbers with
		// grouping, e.g. 1,000.
		if(multiplier > 1.0)
			{ text += " " + NumberFormat.getIntegerInstance().format(multiplier); }
		
		// getLevels reads the associated file again if it changed since the last check.
		text += " " + getLevels() + "-point";
		if(getName().trim().length() > 0)
			{ text = "<i>" + getName() + ":</i>  " + text; }

		// Without input text, the summoned beings are called "creatures".
		if((getInput() != null) && (getInput().trim().length() > 0))
			{ text += " " + getInput(); }
		else
			{ text += " creatures"; }
		
		if(getSelectedOption() != null)
		{
			text += " (";
			text += getSelectedOption().getAlias();

			String adderText = getAdderString();
			if(adderText.trim().length() > 0)
				{ text += "; " + adderText; }
			
			text += ")";
		}
		else
		{
			String adderText = getAdderString();
			if(adderText.trim().length() > 0)
				{ text += " (" + adderText + ")"; }
		}
		
		text += getModifierString();

		// The END note appears only when the hero has an ENDURANCERESERVE power, this power has no
		// ENDRESERVEOREND modifier, and useWG() is false.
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
	
	/** 
	 * @see com.misaza.objects.powers.Power#getDamageDisplay()
	 */
	public String getDamageDisplay() 
	{
	    StringBuffer result = new StringBuffer();
	    
	    result.append(Integer.toString(getLevels())).append("-point ").append(getInput());
	    
		return result.toString();
	}

	/**
	 * @return  a <code>SummonDialog</code> for editing a the power.
	 * @see SummonDialog
	 */
	public GenericDialog getDialog(boolean isNew, boolean isPower)
	{
		return(new SummonDialog(this,isNew));
	}

	/**
	 * Returns the file path of this power's file association.
	 * @return the file path of this power's file association, or <code>null</code> if none.
	 */
	public String getFilePath()
	{
		return(filePath);
	}
	
	/**
	 * Returns the number of levels or advantage values that this GenericObject represents.
	 * @return  the number of levels or advantage values this GenericObject represents.
	 */
	public int getLevels()
	{
		// This runs on every call, so each read of the levels may touch the file system and reload
		// the file.
		checkFileAssociation();  // check the file to see if is exists and if the levels have changed
		return(super.getLevels());
	}

	/**
	 * Returns the XML represention of the power (as an <code>Element</code>) for saving.
	 * @return the XML represention of the power (as an <code>Element</code>) for saving.
	 */
	public Element getSaveXML()
	{
		Element e = super.getSaveXML();
		
		// The attribute is written only while a file is associated, and restoreFromSave reads it
		// back.
		if(filePath != null)
			{ e.setAttribute("FILE_ASSOCIATION",filePath); }

		return(e);
	}
	
	/**
	 * Restores a Power from the passed Element.
	 * @param e  an <code>Element</code> containing the text and XML ID for this power.
	 * @see Power#Power(Element)
	 */
	public void restoreFromSave(Element e)
	{
		super.restoreFromSave(e);

		// A missing or blank value leaves the power unassociated. Otherwise the file is read
		// again, so its points replace the saved levels whenever the file is found.
		String fp = XMLUtility.getValue(e,"FILE_ASSOCIATION");
		if((fp != null) && (fp.trim().length() > 0))
			{ setFilePath(fp); }
	}
	
	/**
	 * Links this power to an existing summon file thereby setting its point value to be that of the summoned character.
	 * @param fp  the path to the summon file; if it doesn't exist, a file of the same name in the save directory is tried.
	 */
	public void setFilePath(String fp)
	{
		File f = new File(fp);
		
		// if relative save path, the saveDir gets prepended to the path
		if(!f.exists())
		{
			String dir = HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + f.getName();
			f = new File(dir);
		}
		
		// if the file can't be found or read, return
		if((f == null) || !f.exists() || !f.canRead())
			{ return; }
		
		try
		{
			// External entities and external DTD loading are turned off, so building the document
			// reads only the chosen file.
			SAXBuilder builder = new SAXBuilder(false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document d = builder.build(f);
			
			Element e = null;
			
			e = d.getRootElement();

			// Points come from the BASIC_CONFIGURATION child of the character file's root.
			e = e.getChild("BASIC_CONFIGURATION");

			String points = XMLUtility.getValue(e,"BASE_POINTS");
			if((points != null) && (points.trim().length() > 0))
			{
				try
				{
					// BASE_POINTS replaces the current levels. A non-numeric value is ignored and
					// the previous levels are kept.
					levels = Integer.parseInt(points);
				}
				catch(Exception ex)
				{}
			}

			// manually add disadvantages for pre-6e sheets
			if(!HeroDesigner.getActiveTemplate().is6E())
			{
				// Before 6E, base 200 plus DISAD_POINTS 150 plus EXPERIENCE 10 gives 360 levels.
				// Under 6E only base and experience count, giving 210.
				points = XMLUtility.getValue(e,"DISAD_POINTS");
				if((points != null) && (points.trim().length() > 0))
				{
					try
					{
						levels += Integer.parseInt(points);
					}
					catch(Exception ex)
					{}
				}
			}
			
			// manually add experience points
			points = XMLUtility.getValue(e,"EXPERIENCE");
			if((points != null) && (points.trim().length() > 0))
			{
				try
				{
					levels += Integer.parseInt(points);
				}
				catch(Exception ex)
				{}
			}

			// These are recorded only after a successful parse. Any failure above leaves the
			// earlier association and check time unchanged.
			filePath = fp;
			fileAssociationLastCheck = new Date();
		}
		catch(Exception ex)
		{}
	}
}
