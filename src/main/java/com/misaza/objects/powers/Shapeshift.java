/*
 * Adjusts a sense-affecting power so that, under a 6E template, its sense adders and sense-group
 * options are priced from four inherited cost fields: targetingCost, nontargetingCost,
 * targetingGroupCost and nontargetingGroupCost. When the active template is not 6E, the two
 * adder-list methods and getOptions return the superclass result unchanged. getOptions caches its
 * list in optionsSaver and reuses it until GenericObject.lastEdit passes optionsLastCall.
 * getColumn2Output reads the re-priced assigned adders and turns the sense and shape choices into
 * one parenthesised phrase. It marks those adders hidden before getAdderString runs, so they are
 * not listed twice.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Collections;

import org.jdom.Element;

public class Shapeshift extends SenseAffectingPower {

    private static String xmlID = "SHAPESHIFT";

    public Shapeshift(Element xmlElement) {
        super(xmlElement, xmlID);
    }

    /**
     * Re-prices the superclass's assigned adders in place by substring of their XML id. SIGHT gets
     * targetingCost; HEARING and TOUCH get nontargetingCost; MENTAL, RADIO and SMELL get
     * targetingGroupCost; any other id ending in GROUP gets nontargetingGroupCost. Ids matching
     * none keep their cost. The tests run in order, so SIGHTGROUP takes targetingCost before the
     * GROUP suffix test is reached.
     */
    public ArrayList<Adder> getAssignedAdders() {
        if (!HeroDesigner.getActiveTemplate().is6E())
            return super.getAssignedAdders();

        System.currentTimeMillis();

        ArrayList<Adder> assigned = super.getAssignedAdders();
        for (int x = 0; x < assigned.size(); x++) {
            Adder a = assigned.get(x);
            if (a.getXMLID().indexOf("SIGHT") >= 0) {
                a.setBaseCost(targetingCost);
            }
            else if ((a.getXMLID().indexOf("HEARING") >= 0)) {
                a.setBaseCost(nontargetingCost);
            }
            else if ((a.getXMLID().indexOf("TOUCH") >= 0)) {
                a.setBaseCost(nontargetingCost);
            }
            else if ((a.getXMLID().indexOf("MENTAL") >= 0)) {
                a.setBaseCost(targetingGroupCost);
            }
            else if ((a.getXMLID().indexOf("RADIO") >= 0)) {
                a.setBaseCost(targetingGroupCost);
            }
            else if (a.getXMLID().indexOf("SMELL") >= 0) {
                a.setBaseCost(targetingGroupCost);
            }
            else if (a.getXMLID().endsWith("GROUP")) {
                a.setBaseCost(nontargetingGroupCost);
            }
        }
        
        return assigned;
    }
    
    /**
     * Applies the same id-to-cost mapping as getAssignedAdders to the available adders. The two
     * chains must be changed together, or an adder's offered price will differ from its price once
     * assigned.
     */
    public ArrayList<Adder> getAvailableAdders() {
        if (!HeroDesigner.getActiveTemplate().is6E())
            return super.getAvailableAdders();

        ArrayList<Adder> avail = super.getAvailableAdders();
        for (int x = 0; x < avail.size(); x++) {
            Adder a = avail.get(x);
            if (a.getXMLID().indexOf("SIGHT") >= 0) {
                a.setBaseCost(targetingCost);
            }
            else if ((a.getXMLID().indexOf("HEARING") >= 0)) {
                a.setBaseCost(nontargetingCost);
            }
            else if ((a.getXMLID().indexOf("TOUCH") >= 0)) {
                a.setBaseCost(nontargetingCost);
            }
            else if ((a.getXMLID().indexOf("MENTAL") >= 0)) {
                a.setBaseCost(targetingGroupCost);
            }
            else if ((a.getXMLID().indexOf("RADIO") >= 0)) {
                a.setBaseCost(targetingGroupCost);
            }
            else if (a.getXMLID().indexOf("SMELL") >= 0) {
                a.setBaseCost(targetingGroupCost);
            }
            else if (a.getXMLID().endsWith("GROUP")) {
                a.setBaseCost(nontargetingGroupCost);
            }
        }

        return avail;
    }
    
    /**
     * Under 6E, builds one option Adder per listed sense group, choosing the same cost field per
     * group as the adder methods, and falls back to the superclass options when none is built.
     */
    public ArrayList<Adder> getOptions() {
        if (!HeroDesigner.getActiveTemplate().is6E())
            return super.getOptions();

        // A cached list is reused only when it exists, a build has happened (optionsLastCall above
        // zero) and no edit has been stamped since. The new stamp is taken before the list is
        // built.
        if (optionsLastCall > 0 && optionsLastCall >= GenericObject.lastEdit
                && optionsSaver != null)
            return optionsSaver;
        optionsLastCall = System.currentTimeMillis();

        ArrayList<Adder> options = new ArrayList<Adder>();

        // Groups are built only when at least one of the two single-sense costs is zero or more;
        // otherwise the list stays empty and the fallback below applies.
        if (targetingCost >= 0 || nontargetingCost >= 0) {
            ArrayList<SenseGroup> list = SenseGroup.getAllGroups();
            for (SenseGroup sg: list) {
                // UNUSUALGROUP and NOGROUP are skipped outright. The remaining ids are matched
                // exactly, so any group not named below also yields no option.
                if (sg.getXMLID().equals("UNUSUALGROUP"))
                    continue;
                if (sg.getXMLID().equals("NOGROUP"))
                    continue;

                if (sg.getXMLID().equals("SIGHTGROUP")) {
                    Adder adder = new Adder(sg);

                    // With levelValue of zero or less, the group costs a flat base and both level
                    // fields are set to -1. With a positive levelValue, the base is 0 and the cost
                    // moves to the level fields: levelValue 5 and targetingCost 10 give base 0,
                    // level cost 10 and level value 5.
                    if (levelValue <= 0) {
                        adder.setBaseCost(targetingCost);
                        adder.setLevelCost(-1);
                        adder.setLevelValue(-1);
                    }
                    else {
                        adder.setBaseCost(0);
                        adder.setLevelCost(targetingCost);
                        adder.setLevelValue(levelValue);
                    }

                    options.add(adder);
                }
                else if (sg.getXMLID().equals("HEARINGGROUP")) {
                    Adder adder = new Adder(sg);

                    if (levelValue <= 0) {
                        adder.setBaseCost(nontargetingCost);
                        adder.setLevelCost(-1);
                        adder.setLevelValue(-1);
                    }
                    else {
                        adder.setBaseCost(0);
                        adder.setLevelCost(nontargetingCost);
                        adder.setLevelValue(levelValue);
                    }

                    options.add(adder);
                }
                else if (sg.getXMLID().equals("TOUCHGROUP")) {
                    Adder adder = new Adder(sg);

                    if (levelValue <= 0) {
                        adder.setBaseCost(nontargetingCost);
                        adder.setLevelCost(-1);
                        adder.setLevelValue(-1);
                    }
                    else {
                        adder.setBaseCost(0);
                        adder.setLevelCost(nontargetingCost);
                        adder.setLevelValue(levelValue);
                    }

                    options.add(adder);
                }
                else if (sg.getXMLID().equals("SMELLGROUP")) {
                    Adder adder = new Adder(sg);

                    if (levelValue <= 0) {
                        adder.setBaseCost(targetingGroupCost);
                        adder.setLevelCost(-1);
                        adder.setLevelValue(-1);
                    }
                    else {
                        adder.setBaseCost(0);
                        adder.setLevelCost(targetingGroupCost);
                        adder.setLevelValue(levelValue);
                    }

                    options.add(adder);
                }
                else if (sg.getXMLID().equals("MENTALGROUP")) {
                    Adder adder = new Adder(sg);

                    if (levelValue <= 0) {
                        adder.setBaseCost(targetingGroupCost);
                        adder.setLevelCost(-1);
                        adder.setLevelValue(-1);
                    }
                    else {
                        adder.setBaseCost(0);
                        adder.setLevelCost(targetingGroupCost);
                        adder.setLevelValue(levelValue);
                    }

                    options.add(adder);
                }
                else if (sg.getXMLID().equals("RADIOGROUP")) {
                    Adder adder = new Adder(sg);

                    if (levelValue <= 0) {
                        adder.setBaseCost(targetingGroupCost);
                        adder.setLevelCost(-1);
                        adder.setLevelValue(-1);
                    }
                    else {
                        adder.setBaseCost(0);
                        adder.setLevelCost(targetingGroupCost);
                        adder.setLevelValue(levelValue);
                    }

                    options.add(adder);
                }
            }
        }

        // With no option built, sets oldMethod and caches the superclass list, so later calls
        // before the next edit return it from the cache.
        if (options.size() == 0) {
            oldMethod = true;
            optionsSaver = super.getOptions();
            return super.getOptions();
        }

        // Sorts by Adder's natural ordering before caching, so cached returns give the same sorted
        // list.
        Collections.sort(options);
        optionsSaver = options;
        return options;

    }
    
    /**
     * Builds the display line: name and alias, then input, then a parenthesised phrase naming the
     * selected sense group, any further groups, single senses and the shape choice. The remaining
     * adders, modifiers and an END note follow.
     */
    public String getColumn2Output() {
        String base = getAlias() + " " + getDamageDisplay();
        
        // Add Power name if present
        if (getName().trim().length() > 0)
            base = "<i>" + getName() + ":</i>  " + base;
        
        if (getInput() != null && getInput().trim().length() > 0)
            base += ":  " + getInput();
        
        String sub = "";
        
        ArrayList<String> senseGroups = new ArrayList<String>();
        ArrayList<String> senseNonGroups = new ArrayList<String>();
        
        ArrayList<Sense> allSenses = Sense.getAllSenses();
        
        // Used as the group name when no option is selected.
        String group = "[Unknown]";
        if (getSelectedOption() != null)
            group = getSelectedOption().getAlias();
        
        // Use the Alias, without the word "Group"
        if (group.toUpperCase().indexOf("GROUP") > 0)
            group = group.substring(0, group.toUpperCase().indexOf("GROUP")).trim();
        
        // The selected group is always added first, so the phrase always holds at least one group.
        senseGroups.add(group);
        
        // Walks the assigned adders, already re-priced under 6E, and flags each one it turns into
        // text as hidden so getAdderString skips it later. SHAPES is tested on its own, so that
        // adder still passes through the chain below.
        for (Adder a : getAssignedAdders()) {
            if (a.getXMLID().equals("SHAPES") && a.getSelectedOption() != null) {
                a.setDisplayInString(false);
                sub = a.getSelectedOption().getAlias();
            }
            // ADDITIONAL_GROUP must be tested before the generic GROUP suffix test, since its id
            // also ends in GROUP. It takes its name from its selected option rather than its own
            // alias.
            if (a.getXMLID().equals("ADDITIONAL_GROUP")) {
                a.setDisplayInString(false);
                group = a.getSelectedOption().getAlias();
                // The word is cut only when found after the first character, so "Sight Group"
                // becomes "Sight" while a bare "Group" is kept whole.
                if (group.toUpperCase().indexOf("GROUP") > 0)
                    group = group.substring(0, group.toUpperCase().indexOf("GROUP")).trim();
                senseGroups.add(group);
            }
            else if (a.getXMLID().endsWith("GROUP")) {
                a.setDisplayInString(false);
                group = a.getAlias();
                if (group.toUpperCase().indexOf("GROUP") > 0)
                    group = group.substring(0, group.toUpperCase().indexOf("GROUP")).trim();
                senseGroups.add(group);
            }
            else if (a.getXMLID().equals("ADDITIONAL_SENSE")) {
                a.setDisplayInString(false);
                senseNonGroups.add(a.getSelectedOption().getAlias());
            }
            else if (GenericObject.findObjectByID(allSenses, a.getXMLID()) != null) {
                a.setDisplayInString(false);
                senseNonGroups.add(a.getAlias());
            }
        }
        
        base += " (";
        
        // Joins the groups with commas and a final " and ". For Sight, Hearing and Touch, index 0
        // adds nothing, index 1 adds ", " and the last index adds " and ", giving "Sight, Hearing
        // and Touch".
        for (int x = 0; x < senseGroups.size(); x++) {
            if (x > 0 && x < senseGroups.size() - 1)
                base += ", ";
            else if (x == senseGroups.size() - 1 && x > 0)
                base += " and ";

            base += senseGroups.get(x);
        }
        
        // The plural is used only when at least two groups were collected.
        if (senseGroups.size() > 1)
            base += " Groups";
        else
            base += " Group";
        
        // Every single sense is prefixed, the last with " and " and the others with ", ". Group
        // Sight with senses A and B reads "Sight Group, A and B".
        for (int x = 0; x < senseNonGroups.size(); x++) {
            if (x < senseNonGroups.size() - 1)
                base += ", ";
            else
                base += " and ";

            base += senseNonGroups.get(x);
        }
        
        if (sub.trim().length() > 0)
            base += ", " + sub;

        base += ")";
        
        // Runs after the loop, so the adders flagged hidden above are left out.
        String adders = getAdderString();
        if (adders.trim().length() > 0)
            base += ", " + adders;
        
        base += getModifierString();
        
        // Add END use note when the hero has an Endurance Reserve
        if (getEndUsage() > 0
                && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null
                && GenericObject.findObjectByID(this.getAllAssignedModifiers(), "ENDRESERVEOREND") == null
                && !HeroDesigner.getInstance().getPrefs().useWG()) {
            // Reached only when END use is positive, the active hero has an ENDURANCERESERVE
            // power, this power has no ENDRESERVEOREND modifier and the WG preference is off.
            // getUseENDReserve picks which source is named.
            if (getUseENDReserve())
                base += " (uses END Reserve)";
            else
                base += " (uses Personal END)";
        }

        return base;
    }
    
    /**
     * Shapeshift shows no damage value.
     */
    public String getDamageDisplay() {
        return "";
    }
}
