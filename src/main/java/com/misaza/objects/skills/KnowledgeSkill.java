/*
 * Models a knowledge skill split into four categories: groups, people, places and things. Each
 * category has a display label, a type string, an example list and an availability flag. init
 * fills these from the definition element, keeping built-in defaults wherever the element leaves
 * gaps. The user's choice is stored as a category label through setSelectedTypeByDisplay, which
 * also sets the matching type and may swap the alias for a category abbreviation. getSaveXML
 * writes that label as TYPE and restoreFromSave reads it back the same way, while getTypes and
 * getExamples expose the chosen category to the rest of the program.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.KnowledgeSkillDialog;
import com.misaza.util.Constants;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class KnowledgeSkill extends Skill
{
    /**
     * Static, so it is already set when the constructor hands it to Skill.
     */
    private static String xmlID = "KNOWLEDGE_SKILL";

    /**
     * The four category blocks share one pattern: a label matched against selectedDisplay, a type
     * copied into selectedType on selection, examples offered by getExamples and a flag telling
     * whether the definition element contained that category.
     */
    private String groupsDisplay;
    private String groupsType;
    private ArrayList<String> groupsExamples;
    private boolean groupsAvailable;
    private String peopleDisplay;
    private String peopleType;
    private ArrayList<String> peopleExamples;
    private boolean peopleAvailable;
    private String placesDisplay;
    private String placesType;
    private ArrayList<String> placesExamples;
    private boolean placesAvailable;
    private String thingsDisplay;
    private String thingsType;
    private ArrayList<String> thingsExamples;
    private boolean thingsAvailable;
    /**
     * selectedDisplay holds the chosen category's label and is what getSaveXML writes;
     * selectedType is the matching type string read by getTypes.
     */
    private String selectedType;
    private String selectedDisplay;

    /**
     * Creates a new instance of KnowledgeSkill
     */
    public KnowledgeSkill(Element e)
    {
        super(e,xmlID);
    }
    
    public String getColumn2Output()
    {
        String output = "";
        
        // A levels-only skill shows just getLevelOnlyOutput. Otherwise the text is built up in
        // steps; for example, alias KS, name Lore and input Magic give "<i>Lore:</i>  KS: Magic"
        // before option, adders, modifiers and roll are appended.
        if (levelsOnly)
            output = getLevelOnlyOutput();
        else
        {
            output = getAlias();
            
            if (getName() != null && getName().trim().length() > 0)
                output = "<i>" + getName() + ":</i>  " + output;
            
            if (getInput() != null && getInput().trim().length() > 0)
            {
                output += ": "+getInput();
            }
            
            //selected option
            if (getSelectedOption() != null)
                output += ": " + getSelectedOption().getAlias();
            
            // The characteristic note appears only when the WG preference is off, there is more
            // than one characteristic to choose from and a nonzero characteristic is set.
            if (!HeroDesigner.getInstance().getPrefs().useWG() && getCharacteristicChoices() != null &&
                    getCharacteristicChoices().size() > 1 && this.getCharacteristic() != 0)
                output += " ("+Constants.getCharacteristicString(getCharacteristic())+"-based)";
            
            String addersString = getAdderString();
            
            // Adders are wrapped in parentheses only when their combined text is not blank, so no
            // empty "()" appears.
            if (addersString.trim().length() > 0)
            {
                output += " (";
                output += addersString;
                output += ")";
            }

            //modifiers
            output += getModifierString();

            //roll
            if (showRoll)
                output += " " + getRoll();
        
            // The END source note needs all four conditions: the skill uses END, the active hero
            // owns an ENDURANCERESERVE power, no assigned modifier has the ENDRESERVEOREND ID, and
            // the WG preference is off.
            if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"ENDURANCERESERVE") != null
                    && GenericObject.findObjectByID(getAllAssignedModifiers(),"ENDRESERVEOREND") == null
                    && !HeroDesigner.getInstance().getPrefs().useWG())
            {
                    if (getUseENDReserve())
                        output += " (uses END Reserve)";
                    else
                        output += " (uses Personal END)";
            }
        }
        
        return output;
    }
    
    public GenericDialog getDialog(boolean isNew, boolean isPower)
    {
        // Each call builds a fresh dialog bound to this skill.
        return new KnowledgeSkillDialog(this,isNew,isPower);
    }
    
    public ArrayList<String> getExamples()
    {
        // The selected label is compared with the category labels in the order groups, people,
        // places, things, and the first equal one decides. If that category's list is empty, the
        // method falls back to the superclass examples rather than trying the other categories.
        // Callers get a copy of the list, so changing it leaves the stored examples alone.
        if (getSelectedDisplay().equals(groupsDisplay))
        {
            if (groupsExamples.size() > 0)
                return (ArrayList<String>)groupsExamples.clone();
        }
        else if (getSelectedDisplay().equals(peopleDisplay))
        {
            if (peopleExamples.size() > 0)
                return (ArrayList<String>)peopleExamples.clone();
        }
        else if (getSelectedDisplay().equals(placesDisplay))
        {
            if (placesExamples.size() > 0)
                return (ArrayList<String>)placesExamples.clone();
        }
        else if (getSelectedDisplay().equals(thingsDisplay) && thingsExamples.size() > 0)
        {
            return (ArrayList<String>)thingsExamples.clone();
        }
        
        //default
        return super.getExamples();
    }

    public String getGroupsDisplay()
    {
        return groupsDisplay;
    }

    public String getGroupsType()
    {
        return groupsType;
    }

    public String getPeopleDisplay()
    {
        return peopleDisplay;
    }

    public String getPeopleType()
    {
        return peopleType;
    }

    public String getPlacesDisplay()
    {
        return placesDisplay;
    }

    public String getPlacesType()
    {
        return placesType;
    }
    
    public Element getSaveXML()
    {
        Element saveXML = super.getSaveXML();
        // The selected category is saved by its label, not its type, because several categories
        // can share one type string.
        saveXML.setAttribute("TYPE", getSelectedDisplay());
        
        return saveXML;
    }
    
    public String getSelectedDisplay()
    {
        return selectedDisplay;
    }

    public String getSelectedType()
    {
        // Falls back to the groups type the first time it is read while unset, and keeps that
        // value from then on.
        if (selectedType == null)
            selectedType = getGroupsType();
        
        return selectedType;
    }

    public String getThingsDisplay()
    {
        return thingsDisplay;
    }

    public String getThingsType()
    {
        return thingsType;
    }
    
    public ArrayList<String> getTypes()
    {
        // A new list is built on every call, so callers may modify it freely; it holds the
        // selected type and at most one extra entry.
        ArrayList<String> tempTypes = new ArrayList<String>();
        tempTypes.add(getSelectedType());
        
        //check for attack attached
        if (GenericObject.findObjectByID(getAllAssignedModifiers(),"UOO") != null)
        {
            GenericObject uoo = GenericObject.findObjectByID(getAllAssignedModifiers(),"UOO");
            // "ATTACK" is added only when a UOO modifier is assigned and its selected option has
            // the ID UAA.
            if (uoo.getSelectedOption() != null && uoo.getSelectedOption().getXMLID().equals("UAA"))
                tempTypes.add("ATTACK");
        }
        
        return tempTypes;
    }

    protected void init(Element e)
    {
        //defaults
        groupsDisplay = "Groups";
        // Defaults are assigned before super.init(e) runs, so any value that call sets is not
        // overwritten by them. Category labels and types are replaced further down only by
        // non-blank element values.
        groupsType = "KNOWLEDGE";
        groupsAvailable = true;
        peopleDisplay = "People";
        peopleType = "AREA";
        peopleAvailable = true;
        placesDisplay = "Places";
        placesType = "AREA";
        placesAvailable = true;
        thingsDisplay = "City";
        thingsType = "AREA";
        thingsAvailable = true;
        selectedType = "KNOWLEDGE";
        selectedDisplay = "Groups";
        groupsExamples = new ArrayList<String>();
        peopleExamples = new ArrayList<String>();
        placesExamples = new ArrayList<String>();
        thingsExamples = new ArrayList<String>();
        
        characteristic = 0;
        
        display = "Knowledge Skill";
        alias = "KS";
        this.baseCost = 2;
        this.levelCost = 1;
        this.levelValue = 1;
        this.minimumCost = 1;
        // Cost fields start here: base 2, 1 per level of value 1, minimum cost 1.
        this.minimumLevel = 8;
        
        super.init(e);

        Element temp, temp2;
        List<Element> possibleSources, examples;
        String tempString;
        Iterator<Element> sources;
        
        //get groups section
        temp = e.getChild("GROUPS");
        // Shared by all four sections: an example is kept when it has no SOURCE children or when
        // at least one of its sources is in the preferences.
        boolean allow;
        // A missing GROUPS child clears the availability flag but leaves the default label, type
        // and empty example list in place.
        if (temp != null)
        {
            groupsAvailable = true;
            
            tempString = XMLUtility.getValue(temp,"DISPLAY");
            if (tempString != null && tempString.trim().length() > 0)
                groupsDisplay = tempString;
            
            tempString = XMLUtility.getValue(temp,"TYPE");
            if (tempString != null && tempString.trim().length() > 0)
                groupsType = tempString;
            
            examples = temp.getChildren("EXAMPLE");
            groupsExamples = new ArrayList<String>();
            
            if (examples != null)
            {
                for (int i = 0; i < examples.size(); i++)
                {
                    temp2 = examples.get(i);
                    // Examples with blank text are skipped entirely, and their sources are not
                    // recorded either.
                    if (temp2.getTextTrim().length() > 0	 )
                    {
                        //check for source(s)
                        allow = true;
                        if (temp2.getChildren("SOURCE") != null && temp2.getChildren("SOURCE").size() > 0)
                        {
                            allow = false;
                            possibleSources = temp2.getChildren("SOURCE");
                            
                            sources = possibleSources.iterator();
                            while (sources.hasNext())
                            {
                                // temp is reused here for each source element; each section
                                // reassigns it from e before reading, so the overwrite does not
                                // carry over.
                                temp = sources.next();
                                
                                // Every source seen is added once to the shared source list, which
                                // lets that list collect sources from all definitions.
                                if (!GenericObject.getAllSources().contains(temp.getTextTrim()))
                                    GenericObject.getAllSources().add(temp.getTextTrim());
                                
                                if (HeroDesigner.getInstance().getPrefs().getSources().contains(temp.getTextTrim()))
                                {
                                    allow = true;
                                    // The loop stops at the first enabled source, so any sources
                                    // listed after it in this example are not added to the shared
                                    // list.
                                    break;
                                }
                            }
                        }
                        
                        if (allow)
                            groupsExamples.add(temp2.getTextTrim());
                    }
                }
            }
        }
        else
            groupsAvailable = false;
        
        //get people section
        temp = e.getChild("PEOPLE");
        // Same reading rules as for groups, applied to the PEOPLE child.
        if (temp != null)
        {
            peopleAvailable = true;
            
            tempString = XMLUtility.getValue(temp,"DISPLAY");
            if (tempString != null && tempString.trim().length() > 0)
                peopleDisplay = tempString;
            
            tempString = XMLUtility.getValue(temp,"TYPE");
            if (tempString != null && tempString.trim().length() > 0)
                peopleType = tempString;
            
            examples = temp.getChildren("EXAMPLE");
            peopleExamples = new ArrayList<String>();
            
            if (examples != null)
            {
                for (int i = 0; i < examples.size(); i++)
                {
                    temp2 = examples.get(i);
                    if (temp2.getTextTrim().length() > 0    )
                    {
                        //check for source(s)
                        allow = true;
                        if (temp2.getChildren("SOURCE") != null && temp2.getChildren("SOURCE").size() > 0)
                        {
                            allow = false;
                            possibleSources = temp2.getChildren("SOURCE");
                            
                            sources = possibleSources.iterator();
                            while (sources.hasNext())
                            {
                                temp = sources.next();
                                
                                if (!GenericObject.getAllSources().contains(temp.getTextTrim()))
                                    GenericObject.getAllSources().add(temp.getTextTrim());
                                
                                if (HeroDesigner.getInstance().getPrefs().getSources().contains(temp.getTextTrim()))
                                {
                                    allow = true;
                                    break;
                                }
                            }
                        }
                        
                        if (allow)
                            peopleExamples.add(temp2.getTextTrim());
                    }
                }
            }
        }
        else
            peopleAvailable = false;
        
        //get places section
        temp = e.getChild("PLACES");
        // Same reading rules as for groups, applied to the PLACES child.
        if (temp != null)
        {
            placesAvailable = true;
            
            tempString = XMLUtility.getValue(temp,"DISPLAY");
            if (tempString != null && tempString.trim().length() > 0)
                placesDisplay = tempString;
            
            tempString = XMLUtility.getValue(temp,"TYPE");
            if (tempString != null && tempString.trim().length() > 0)
                placesType = tempString;
            
            examples = temp.getChildren("EXAMPLE");
            placesExamples = new ArrayList<String>();
            
            if (examples != null)
            {
                for (int i = 0; i < examples.size(); i++)
                {
                    temp2 = examples.get(i);
                    if (temp2.getTextTrim().length() > 0)
                    {
                        //check for source(s)
                        allow = true;
                        if (temp2.getChildren("SOURCE") != null && temp2.getChildren("SOURCE").size() > 0)
                        {
                            allow = false;
                            possibleSources = temp2.getChildren("SOURCE");
                            
                            sources = possibleSources.iterator();
                            while (sources.hasNext())
                            {
                                temp = sources.next();
                                
                                if (!GenericObject.getAllSources().contains(temp.getTextTrim()))
                                    GenericObject.getAllSources().add(temp.getTextTrim());
                                
                                if (HeroDesigner.getInstance().getPrefs().getSources().contains(temp.getTextTrim()))
                                {
                                    allow = true;
                                    break;
                                }
                            }
                        }
                        
                        if (allow)
                            placesExamples.add(temp2.getTextTrim());
                    }
                }
            }
        }
        else
            placesAvailable = false;
        
        //get things section
        temp = e.getChild("THINGS");
        // Same reading rules as for groups, applied to the THINGS child.
        if (temp != null)
        {
            thingsAvailable = true;
            
            tempString = XMLUtility.getValue(temp,"DISPLAY");
            if (tempString != null && tempString.trim().length() > 0)
                thingsDisplay = tempString;
            
            tempString = XMLUtility.getValue(temp,"TYPE");
            if (tempString != null && tempString.trim().length() > 0)
                thingsType = tempString;
            
            examples = temp.getChildren("EXAMPLE");
            thingsExamples = new ArrayList<String>();
            
            if (examples != null)
            {
                for (int i = 0; i < examples.size(); i++)
                {
                    temp2 = examples.get(i);
                    if (temp2.getTextTrim().length() > 0)
                    {
                        //check for source(s)
                        allow = true;
                        if (temp2.getChildren("SOURCE") != null && temp2.getChildren("SOURCE").size() > 0)
                        {
                            allow = false;
                            possibleSources = temp2.getChildren("SOURCE");
                            
                            sources = possibleSources.iterator();
                            while (sources.hasNext())
                            {
                                temp = sources.next();
                                
                                if (!GenericObject.getAllSources().contains(temp.getTextTrim()))
                                    GenericObject.getAllSources().add(temp.getTextTrim());
                                
                                if (HeroDesigner.getInstance().getPrefs().getSources().contains(temp.getTextTrim()))
                                {
                                    allow = true;
                                    break;
                                }
                            }
                        }
                        
                        if (allow)
                            thingsExamples.add(temp2.getTextTrim());
                    }
                }
            }
        }
        else
            thingsAvailable = false;
                
        //sort examples
        if (groupsExamples.size() > 0)
            Collections.sort(groupsExamples);
        if (peopleExamples.size() > 0)
            Collections.sort(peopleExamples);
        if (placesExamples.size() > 0)
            Collections.sort(placesExamples);
        if (thingsExamples.size() > 0)
            Collections.sort(thingsExamples);
    }
    
    /**
     * These flags only record whether the definition element had the matching child; they do not
     * limit which labels setSelectedTypeByDisplay accepts.
     */
    public boolean isGroupsAvailable()
    {
        return groupsAvailable;
    }
    
    public boolean isPeopleAvailable()
    {
        return peopleAvailable;
    }
    
    public boolean isPlacesAvailable()
    {
        return placesAvailable;
    }
    
    public boolean isThingsAvailable()
    {
        return thingsAvailable;
    }
    
    public void restoreFromSave(Element saveXML)
    {
        super.restoreFromSave(saveXML);
        
        // A blank or missing TYPE keeps the selection that init and the superclass restore left in
        // place.
        String tempString = XMLUtility.getValue(saveXML,"TYPE");
        if (tempString != null && tempString.trim().length() > 0)
            this.setSelectedTypeByDisplay(tempString);
    }

    public void setSelectedTypeByDisplay(String newDisplay)
    {
        // The default-name test uses the type of the previous selection. Because people, places
        // and things share the type "AREA" by default, the alias itself tells them apart.
        boolean defaultName = false;
        
        // Read before anything changes, so it still holds the alias of the previous selection.
        String oldAlias = getAlias();
        
        //map plain type names onto the current displays
        if (newDisplay.toUpperCase().equals("GROUPS"))
            newDisplay = groupsDisplay;
        else if (newDisplay.toUpperCase().equals("PEOPLE"))
            newDisplay = peopleDisplay;
        else if (newDisplay.toUpperCase().equals("PLACES"))
            newDisplay = placesDisplay;
        else if (newDisplay.toUpperCase().equals("THINGS"))
            newDisplay = thingsDisplay;
        
        //only rename when the alias is still a default one
        if (getSelectedType().equals(groupsType) && oldAlias.equals("KS"))
            defaultName = true;
        else if (getSelectedType().equals(peopleType) && oldAlias.equals("CuK"))
            defaultName = true;
        else if (getSelectedType().equals(placesType) && oldAlias.equals("AK"))
            defaultName = true;
        else if (getSelectedType().equals(thingsType) && oldAlias.equals("CK"))
            defaultName = true;
        else if (oldAlias.equals(this.display))  //alias matches the display name
            defaultName = true;
        
        // Stored even when the label matches no category; in that case selectedType, alias and
        // display keep their old values.
        selectedDisplay = newDisplay;
        
        // Example: with the previous type "KNOWLEDGE" and alias "KS", the input "places" maps to
        // the label "Places". That sets selectedType to "AREA" and renames alias and display to
        // "AK".
        if (newDisplay.equals(groupsDisplay))
        {
            selectedType = groupsType;
            // Alias and display both become the abbreviation, so a later call still recognises the
            // name as a default one and renames it again.
            if (defaultName)
            {
                alias = "KS";
                display = "KS";
            }
        }
        else if (newDisplay.equals(peopleDisplay))
        {
            selectedType = peopleType;
            if (defaultName)
            {
                alias = "CuK";
                display = "CuK";
            }
        }
        else if (newDisplay.equals(placesDisplay))
        {
            selectedType = placesType;
            if (defaultName)
            {
                alias = "AK";
                display = "AK";
            }
        }
        else if (newDisplay.equals(thingsDisplay))
        {
            selectedType = thingsType;
            if (defaultName)
            {
                alias = "CK";
                display = "CK";
            }
        }
    }
}
