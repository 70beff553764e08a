package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.MultiformDialog;
import com.misaza.util.XMLUtility;

import java.io.File;
import java.text.NumberFormat;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Multiform extends Power
{
	private static String xmlID = "MULTIFORM";

	private String filePath = null;
	private Date fileAssociationLastCheck = null;

	public Multiform(Element node)
	{
		super(node, xmlID);
	}

	
	/**
	 * Re-reads the associated hero file when it has changed since the last sync.
	 * fileAssociationLastCheck is set and cleared together with filePath, so it is non-null here.
	 */
	private void checkFileAssociation()
	{
		// If the character hasn't been associated with a file, then nothing needs to be done
		if (filePath == null)
			return;

		// See if the file still exists
		File file = new File(filePath);
		// Falls back to a file of the same name in the save directory. filePath keeps the stored
		// path, so this lookup repeats on every check.
		if (!file.exists())
			file = new File(HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + file.getName());
		if (!file.exists())
			return;
		
		// If the file has been updated then sync the levels.
		if (file.lastModified() > fileAssociationLastCheck.getTime())
			setFilePath(filePath);
	}

	
	public void clearFilePath()
	{
		filePath = null;
		fileAssociationLastCheck = null;
	}

	
    public String getColumn2Output()
    {
    	String display = "";
    	String alias = getAlias();
    	display = alias + " (" + getDamageDisplay() + ")";

        // If this power has a name then display the name, followed by the traditional name with the attack dice
        if (getName().trim().length() > 0)
            display = "<i>" + getName() + ":</i>  "+ display;

        // Include any user entered input to the power string
        if (getInput() != null && getInput().trim().length() > 0)
        	display = display + ":  " + getInput();

        // With an option selected, the adders share its parenthesis after a semicolon.
        if (getSelectedOption() != null)
        {
            String list = display + " (";
            list += getSelectedOption().getAlias();

            String adders = getAdderString();
            if (adders.trim().length() > 0)
            	list += "; " + adders;

            display = list + ")";
        }
        else
        {
	        String adders = getAdderString();
	        if (adders.trim().length() > 0)
	        	display += " (" + adders + ")";
        }

        display += getModifierString();

        // If this power uses END and the hero has an END Reserve, then list 
        // how this power is counted with regards to END usage.
		if (getEndUsage() > 0 && 
			GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
			GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (getUseENDReserve())
				display += " (uses END Reserve)";
			else
				display += " (uses Personal END)";
		}
        
    	return display;
    }


	public String getDamageDisplay() 
	{
        // Levels are shown as a whole number.
        NumberFormat nf = NumberFormat.getIntegerInstance();
		return nf.format(getLevels()) + " Character Points in the most expensive form";
	}


    public GenericDialog getDialog(boolean isNew, boolean isPower)
    {
    	return new MultiformDialog(this, isNew);
    }
    
	
	public int getEndUsage()
	{
		// Both Costs END modifiers force usesEND on while the superclass computes END, then
		// restore the flag.
		if (GenericObject.findObjectByID(getAssignedModifiers(), "COSTSENDTOCHANGE") != null)
		{
			boolean oldEND = usesEND;
			usesEND = true;
			int value = super.getEndUsage();
			usesEND = oldEND;
			return value;
		}
		else if (GenericObject.findObjectByID(getAssignedModifiers(), "COSTSEND") != null)
		{
			boolean oldEND = usesEND;
			usesEND = true;
			int value = super.getEndUsage();
			usesEND = oldEND;
			return value;
		}
		else
			return super.getEndUsage();
	}


    public String getFilePath() 
	{
		return filePath;
	}

	
	/**
	 * Syncs with the associated file first, so the level reflects that hero's latest points.
	 */
	public int getLevels()
	{
		checkFileAssociation();
		return super.getLevels();
	}

	
	public Element getSaveXML()
	{
		Element saveXML = super.getSaveXML();
		// Saved only when associated. restoreFromSave() re-reads the file, which recomputes the
		// levels.
		if (filePath != null)
			saveXML.setAttribute("FILE_ASSOCIATION", filePath);
		return saveXML;
	}


	public void restoreFromSave(Element root)
	{
		super.restoreFromSave(root);
		String value = XMLUtility.getValue(root, "FILE_ASSOCIATION");
		if (value != null && value.trim().length() > 0)
			setFilePath(value);
	}

	
	public void setFilePath(String pathOfFile)
	{
		// See if the file exists
		File file = new File(pathOfFile);
		if (!file.exists())
			file = new File(HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + file.getName());
		if (!file.exists() || !file.canRead())
			return;

		// Read the associated hero file to find its total points
		try 
		{
	        SAXBuilder builder = new SAXBuilder(false);
	        // Do not resolve external entities or DTDs
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document xml = builder.build(file);
			
			// Sum the base, disadvantage and experience points of the hero
	        Element listOfValues = xml.getRootElement().getChild("BASIC_CONFIGURATION");
	        // Sums BASE_POINTS, DISAD_POINTS (skipped for 6E) and EXPERIENCE. For example, 200 +
	        // 150 + 10 gives 360, or 210 under 6E. A value that does not parse is skipped.
	        String element = XMLUtility.getValue(listOfValues, "BASE_POINTS");
	        if (element != null && element.trim().length() > 0)
	        {
	        	try
	        	{
	        		levels = Integer.parseInt(element);
	        	} catch (Exception ex) {}
	        }
	        element = XMLUtility.getValue(listOfValues, "DISAD_POINTS");
	        if (element != null && element.trim().length() > 0 && !HeroDesigner.getActiveTemplate().is6E())
	        {
	        	try
	        	{
	            	levels += Integer.parseInt(element);
	        	} catch (Exception ex) {}
	        }
	        element = XMLUtility.getValue(listOfValues, "EXPERIENCE");
	        if (element != null && element.trim().length() > 0)
	        {
	        	try
	        	{
	            	levels += Integer.parseInt(element);
	        	} catch (Exception ex) {}
	        }

	        // Remember the association and when it was last synced
	        filePath = pathOfFile;
	        fileAssociationLastCheck = new Date();
		}
		catch (Exception ex) {}
	}
}
