/*
 * Models a sense-enhancing power whose option or added adders can name one sense, a sense group,
 * or all groups, priced from the ALLCOST, GROUPCOST and SENSECOST values read in init.
 * getSenseGroups and getSenses list what the selected option and the raw assigned adders already
 * cover. getAssignedAdders prunes and reprices adders against that coverage, getAutomaticAdders
 * offers each owned sense or group not yet covered, and getAvailableAdders merges the two. These
 * lists and getOptions are cached with a timestamp and reused only while newer than lastSenseEdit,
 * which getDialog, setSelectedOption and restoreFromSave stamp to force recomputation.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class SenseAdder extends Power
{

    /**
     * Static registry of constructed instances that have a non-blank XMLID and pass
     * includedInTemplate; the list is returned directly by getAllSenseAdders, so callers share and
     * can modify it.
     */
    private static ArrayList< SenseAdder>   allSenseAdders = new ArrayList<SenseAdder>();

    /**
     * Costs read in init for choosing all groups, one group, or one sense; they stay -1 when the
     * XML omits or garbles them, and every cost check uses > 0, so zero or -1 turns that kind of
     * choice off.
     */
    protected int   allCost;

    /**
     * Each xxxLastCalc/xxxSaver pair caches one computed list; a cached list is reused only when
     * lastSenseEdit is positive and strictly older than the calc time, so while lastSenseEdit is 0
     * nothing is cached and a calc in the same millisecond as an edit is redone.
     */
    private long    assignedAddersLastCalc;

    private ArrayList< Adder >  assignedAddersSaver;

    private long    automaticAddersLastCalc;

    private ArrayList< Adder >  automaticAddersSaver;

    private long    availableAddersLastCalc;

    private ArrayList< Adder >  availableAddersSaver;

    protected int   groupCost;

    private long    optionsLastCalc;

    private ArrayList< Adder>   optionsSaver;

    public boolean  selectedOptionLock;

    protected int   senseCost;

    private long    senseGroupsLastCalc;

    private ArrayList< String > senseGroupsSaver;

    private long    sensesLastCalc;

    private ArrayList< String > sensesSaver;

    public static ArrayList< SenseAdder> getAllSenseAdders()
        {
        return allSenseAdders;
        }

    /**
     * Builds the Detect label as alias plus option alias, appends each EXTRA adder's alias, then
     * turns the last comma into "and"; e.g. "Detect" "Magic" with extras Fire and Ice becomes
     * "Detect Magic, Fire, Ice", then "Detect Magic, Fire and Ice". It dereferences the selected
     * option, so the Detect must have one.
     */
    public static String getDetectDisplay( final Detect detect )
        {
        String display = detect.getAlias();
        display += (" " + detect.getSelectedOption().getAlias());
        boolean bPlural = false;
        for (final Adder addr : detect.assignedAdders)
            {
            if (addr.getXMLID().equals("EXTRA"))
                {
                display += (", " + addr.getAlias());
                bPlural = true;
                // Side effect: each EXTRA adder is folded into this label, so it is flagged not to
                // print again in the adder string.
                addr.setDisplayInString(false);
                }
            }
        if (bPlural)
            {
            final int iLoc = display.lastIndexOf(",");
            // substring(iLoc + 1) keeps the space that followed the comma, so " and" plus " Ice"
            // reads "and Ice".
            display = display.substring(0, iLoc) + " and" + display.substring(iLoc + 1, display.length());
            }
        return display;
        }

    public SenseAdder( final Element node )
        {
        super(node, "SENSEADDER");
        if (xmlID != null && xmlID.trim().length() > 0 && includedInTemplate())
            allSenseAdders.add(this);
        }

    /**
     * The extra save ID replaces the default "SENSEADDER" tag, and registration is skipped when
     * the registry already holds an object found for that ID, so repeated construction under one
     * save ID registers once.
     */
    public SenseAdder( final Element node, final String sExtraSaveID )
        {
        super(node, sExtraSaveID);
        if (GenericObject.findObjectByID(allSenseAdders, sExtraSaveID) == null && xmlID != null && xmlID.trim().length() > 0
                && includedInTemplate())
            allSenseAdders.add(this);
        }

    /**
     * Starts from the inherited assigned list and drops adders made redundant by the selected
     * option, by a group already covered, or by a sense or group already built into this power for
     * this ID; survivors are repriced from groupCost or senseCost scaled by levels.
     */
    public ArrayList< Adder> getAssignedAdders()
        {
        if (assignedAddersSaver != null && assignedAddersLastCalc > lastSenseEdit && lastSenseEdit > 0)
            return assignedAddersSaver;
        final ArrayList< Adder> adders = super.getAssignedAdders();
        Adder adder;
        ArrayList< String> senseGroups = getSenseGroups();
        if (senseGroups == null)
            senseGroups = new ArrayList<String>();
        // Walks backward so remove(iLoop) never shifts an entry that has not been visited yet.
        for (int iLoop = adders.size() - 1; iLoop >= 0; iLoop--)
            {
            adder = adders.get(iLoop);
            // A generic GROUP adder carries its group in its selected option; a removal happens
            // when that group equals this power's own option or already has this adder built in.
            if (adder.getXMLID().equals("GROUP") && adder.getSelectedOption() != null)
                {
                if (getSelectedOption() != null && adder.getSelectedOption().getXMLID().equals(getSelectedOption().getXMLID()))
                    {
                    adders.remove(iLoop);
                    }
                else
                    {
                    for (final SenseGroup group : SenseGroup.getAllGroups())
                        {
                        if (group.getXMLID().equals(adder.getSelectedOption().getXMLID()))
                            {
                            if (group.getSenseAdders(getID()).contains(getXMLID()))
                                adders.remove(iLoop);
                            else
                                {
                                // Unleveled powers charge the flat group cost; leveled ones scale
                                // it, e.g. groupCost 5, levels 10, levelValue 5 gives 5 * 10 / 5 =
                                // 10.
                                if (levelValue < 1)
                                    adder.setBaseCost(groupCost);
                                else
                                    adder.setBaseCost(groupCost * this.levels / levelValue);
                                }
                            break;
                            }
                        }
                    }
                }
            else if (adder.getXMLID().endsWith("GROUP"))
                {
                if (getSelectedOption() != null && adder.getXMLID().equals(getSelectedOption().getXMLID()))
                    adders.remove(iLoop);
                else
                    {
                    for (final SenseGroup group : SenseGroup.getAllGroups())
                        {
                        if (group.getXMLID().equals(adder.getXMLID()))
                            {
                            if (group.getSenseAdders(getID()).contains(getXMLID()))
                                adders.remove(iLoop);
                            else
                                {
                                if (levelValue < 1)
                                    adder.setBaseCost(groupCost);
                                else
                                    adder.setBaseCost(groupCost * this.levels / levelValue);
                                }
                            break;
                            }
                        }
                    }
                }
            else if (adder.getXMLID().equals("SINGLE") && adder.getSelectedOption() != null)
                {
                if (getSelectedOption() != null && adder.getSelectedOption().getXMLID().equals(getSelectedOption().getXMLID()))
                    {
                    adders.remove(iLoop);
                    }
                else
                    {
                    for (final Sense sense : Sense.getAllSenses())
                        {
                        if (sense.getXMLID().equals(adder.getSelectedOption().getXMLID()))
                            {
                            if (senseGroups.contains(sense.getGroup().getXMLID())) // This
                                                                                   // group
                                                                                   // was
                                                                                   // assigned
                                // via another Adder
                                adders.remove(iLoop);
                            else if (sense.getBuiltInSenseAdders(getID()).contains(getXMLID()))
                                adders.remove(iLoop);
                            else
                                {
                                if (levelValue < 1)
                                    adder.setBaseCost(senseCost);
                                else
                                    adder.setBaseCost(senseCost * this.levels / levelValue);
                                }
                            break;
                            }
                        }
                    }
                }
            else if (getSelectedOption() != null && adder.getXMLID().equals(getSelectedOption().getXMLID())
                    && adder.getDisplay().equals(getSelectedOption().getDisplay()))
                adders.remove(iLoop);
            else
                {
                for (final Sense sense : Sense.getAllSenses())
                    {
                    if (sense.getXMLID().equals(adder.getXMLID()))
                        {
                        // Several Detect senses share XMLID DETECT, so only the one whose built
                        // label equals the adder's display is taken as the match; other senses
                        // match on XMLID alone.
                        if (!sense.getXMLID().equals("DETECT") || getDetectDisplay((Detect) sense).equals(adder.getDisplay()))
                            {
                            // Unlike the SINGLE branch, this path tolerates a sense with no group.
                            if (sense.getGroup() != null && senseGroups.contains(sense.getGroup().getXMLID()))
                                adders.remove(iLoop);
                            else if (sense.getBuiltInSenseAdders(getID()).contains(getXMLID()))
                                adders.remove(iLoop);
                            else
                                {
                                if (levelValue < 1)
                                    adder.setBaseCost(senseCost);
                                else
                                    adder.setBaseCost(senseCost * this.levels / levelValue);
                                }
                            break;
                            }
                        // Else we found the wrong kind of Detect
                        }
                    }
                }
            }
        // Caches the pruned list; the remove calls above act on the list returned by
        // super.getAssignedAdders, which is the same list stored here.
        assignedAddersSaver = adders;
        assignedAddersLastCalc = System.currentTimeMillis();
        return adders;
        }

    /**
     * Produces one ready-to-assign adder for each owned group and owned sense that this power does
     * not already cover; an empty list is returned without caching when no option is selected.
     */
    protected ArrayList< Adder> getAutomaticAdders()
        {
        if (automaticAddersSaver != null && automaticAddersLastCalc > lastSenseEdit && lastSenseEdit > 0)
            return automaticAddersSaver;
        final ArrayList< Adder> alResult = new ArrayList<Adder>();
        final ArrayList< String> alGroups = getSenseGroups();
        Adder adder;
        if (getSelectedOption() == null || getSelectedOption().getXMLID() == null)
            {
            return alResult;
            }
        // With "ALL" selected every group is already covered, so no group adders are offered.
        if (groupCost > 0 && !getSelectedOption().getXMLID().equals("ALL"))
            {
            final ArrayList< String> currentGroups = getSenseGroups();
            for (final SenseGroup group : SenseGroup.getOwnedGroups())
                {
                // Groups are skipped when named UNUSUALGROUP or NOGROUP, already in
                // getSenseGroups, or already built into this adder for this ID.
                if (group.getXMLID().equals("UNUSUALGROUP") || group.getXMLID().equals("NOGROUP") // Skip
                                                                                                  // UNUSUAL
                                                                                                  // and
                                                                                                  // NOGROUP.
                        || currentGroups.contains(group.getXMLID()) // Skip
                                                                     // ones
                                                                     // already
                                                                     // using!
                        || group.getSenseAdders(getID()).contains(getXMLID()))
                    continue;
                adder = new Adder(group);
                adder.setAvailableAdders(new ArrayList< Adder>());
                adder.setAssignedAdders(new ArrayList< Adder>());
                adder.setExclusive(true);

                if (levelValue < 1)
                    adder.setBaseCost(groupCost);
                else
                    {
                    // A leveled power marks the offered group adder with level value -1 and folds
                    // the scaled group cost into its base cost.
                    adder.setLevelValue(-1);
                    adder.setBaseCost(groupCost * this.levels / levelValue);
                    }

                alResult.add(adder);
                }
            }
        if (senseCost > 0)
            {
            final ArrayList< String> currentSenses = getSenses();
            for (final Sense sense : Sense.getOwnedSenses())
                {
                // A sense is skipped when its XMLID is already chosen, except DETECT, which may
                // appear once per variant, or when its group is already covered; getGroup is
                // dereferenced here without a null check.
                if ((currentSenses.contains(sense.getXMLID()) && !sense.getXMLID().equals("DETECT"))
                        || alGroups.contains(sense.getGroup().getXMLID())) // Skip
                                                                            // ones
                                                                            // already
                                                                            // using!
                    continue;
                // A Detect variant is skipped when its built label is already the selected option
                // or is the display of an adder that getAssignedAdders keeps.
                if (sense.getXMLID().equals("DETECT"))
                    {
                    final String sDisplay = getDetectDisplay((Detect) sense);
                    if (sDisplay.equals(getSelectedOption().getDisplay()))
                        continue;
                    boolean bFound = false;
                    for (final Adder addr : getAssignedAdders())
                        {
                        if (addr.getDisplay().equals(sDisplay))
                            {
                            bFound = true;
                            break;
                            }
                        }
                    if (bFound)
                        continue;
                    }
                if (sense.getBuiltInSenseAdders(getID()).contains(getXMLID()))
                    continue;

                adder = new Adder(sense);
                // Offered Detect adders carry the full variant label and have their options, level
                // value, level cost and selected option cleared, so the choice is fixed and priced
                // only by base cost.
                if (sense.getXMLID().equals("DETECT"))
                    {
                    adder.setDisplay(getDetectDisplay((Detect) sense));
                    adder.setAlias(getDetectDisplay((Detect) sense));
                    adder.setOptions(new ArrayList< Adder>());
                    adder.setLevelValue(-1);
                    adder.setLevelCost(-1);
                    adder.setSelectedOption(null);
                    }
                adder.setExclusive(true);
                adder.setAvailableAdders(new ArrayList< Adder>());
                adder.setAssignedAdders(new ArrayList< Adder>());

                if (levelValue < 1)
                    adder.setBaseCost(senseCost);
                else
                    adder.setBaseCost(senseCost * this.levels / levelValue);

                alResult.add(adder);
                }
            }
        automaticAddersSaver = alResult;
        automaticAddersLastCalc = System.currentTimeMillis();
        return alResult;
        }

    /**
     * Returns assigned adders first, sorted, then the sorted union of the inherited available list
     * and each automatic adder that is not already assigned.
     */
    @Override
    public ArrayList< Adder> getAvailableAdders()
        {
        if (availableAddersSaver != null && availableAddersLastCalc > lastSenseEdit && lastSenseEdit > 0)
            return availableAddersSaver;
        final ArrayList< Adder> super_ = super.getAvailableAdders();
        final ArrayList< Adder> alResult = new ArrayList<Adder>();
        alResult.addAll(getAssignedAdders());
        Collections.sort(alResult);
        for (final Adder adder : getAutomaticAdders())
            {
            // findObjectByID matches by ID, so a second Detect variant would look assigned; the
            // DETECT branch below rechecks by display and still offers a variant whose label
            // differs.
            if (GenericObject.findObjectByID(alResult, adder.getXMLID()) == null)
                super_.add(adder);
            else
                {
                if (adder.getXMLID().equals("DETECT"))
                    {
                    boolean bFound = false;
                    for (int iLoop = 0; iLoop < alResult.size(); iLoop++)
                        {
                        final Adder addr = alResult.get(iLoop);
                        if (addr.getDisplay().equals(adder.getDisplay()))
                            {
                            bFound = true;
                            break;
                            }
                        }
                    if (!bFound)
                        super_.add(adder);
                    }
                }
            }
        // The automatic adders are appended to the list super returned before it is sorted and
        // merged.
        Collections.sort(super_);
        alResult.addAll(super_);
        availableAddersSaver = alResult;
        availableAddersLastCalc = System.currentTimeMillis();
        return alResult;
        }

    /**
     * Builds the summary text: optional italic name, alias, optional input, then " with " plus the
     * option alias and adder string, with the last comma turned into "and", then modifiers and an
     * END source note.
     */
    public String getColumn2Output()
        {
        String sResult = getAlias();
        if (getName().trim().length() > 0)
            sResult = "<i>" + getName() + ":</i>  " + sResult;
        if (getInput() != null && getInput().trim().length() > 0)
            sResult += (":  " + getInput());
        String sAddition = " with ";
        if (getSelectedOption() != null)
            {
            sAddition += getSelectedOption().getAlias();
            final String sDelim = getAdderString();
            // E.g. option "Sight Group" and adders "A, B" give " with Sight Group, A, B",
            // rewritten to " with Sight Group, A and B".
            if (sDelim.trim().length() > 0)
                {
                sAddition += (", " + sDelim);
                final int iLoc = sAddition.lastIndexOf(",");
                sAddition = sAddition.substring(0, iLoc) + " and" + sAddition.substring(iLoc + 1, sAddition.length());
                }
            }
        else
            {
            final String sDelim = getAdderString();
            if (sDelim.trim().length() > 0)
                {
                sAddition += (" " + sDelim);
                // Without an option, "and" is inserted only when the adder string holds at least
                // one ", " separator, so a single adder is left as is.
                if (sAddition.indexOf(", ") > 0)
                    {
                    final int iLoc = sAddition.lastIndexOf(",");
                    sAddition = sAddition.substring(0, iLoc) + " and" + sAddition.substring(iLoc + 1, sAddition.length());
                    }
                }
            }
        if (!sAddition.equals(" for"))
            sResult += sAddition;
        sResult += getModifierString();
        // The END note is added only when the power costs END, the active hero owns an
        // ENDURANCERESERVE power, no ENDRESERVEOREND modifier is assigned, and the useWG
        // preference is off.
        if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null)
            {
            if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null)
                {
                if (!HeroDesigner.getInstance().getPrefs().useWG())
                    {
                    if (getUseENDReserve())
                        sResult += " (uses END Reserve)";
                    else
                        sResult += " (uses Personal END)";
                    }
                }
            }
        return sResult;
        }

    /**
     * Stamping the edit time before the dialog opens makes every cached list here stale, so the
     * dialog sees current options and adders.
     */
    public GenericDialog getDialog( final boolean isNew, final boolean isPower )
        {
        lastSenseEdit = System.currentTimeMillis();
        return super.getDialog(isNew, isPower);
        }

    /**
     * Builds the choices for this power's option: the inherited options plus "ALL", each owned
     * group and each owned sense, each priced by level when the power is leveled and by base cost
     * otherwise.
     */
    public ArrayList< Adder> getOptions()
        {
        // Besides the timestamp rule, the cache is used only when the inherited options field is
        // non-empty.
        if (optionsSaver != null && options.size() > 0 && optionsLastCalc > lastSenseEdit && lastSenseEdit > 0)
            return optionsSaver;
        // ArrayList.clone gives a new shallow list, so the additions below leave the inherited
        // options list untouched.
        final ArrayList< Adder> alResult = (ArrayList< Adder>) super.getOptions().clone();
        if (allCost > 0)
            if (GenericObject.findObjectByID(alResult, "ALL") == null)
                {
                Adder adder;
                adder = new Adder(new Element("ADDER"));
                adder.setXMLID("ALL");
                if (levelValue > 0)
                    adder.setLevelCost(allCost);
                else
                    adder.setBaseCost(allCost);
                adder.setDisplay("all Sense Groups");
                adder.setAlias("all Sense Groups");
                alResult.add(adder);
                }
        if (groupCost > 0)
            {
            Adder adder;
            for (final SenseGroup group : SenseGroup.getOwnedGroups())
                {
                // DIMENSIONAL powers omit any group that has one of the three DIMENSIONAL adders
                // built in.
                if (getXMLID().startsWith("DIMENSIONAL") && (group.getSenseAdders(getID()).contains("DIMENSIONALSINGLE")
                        || group.getSenseAdders(getID()).contains("DIMENSIONALALL")
                        || group.getSenseAdders(getID()).contains("DIMENSIONALGROUP")))
                    continue;
                // Because && binds tighter than ||, a group is skipped when already listed, or
                // when it has this adder built in and this power has no level cost.
                if (GenericObject.findObjectByID(alResult, group.getXMLID()) != null
                        || group.getSenseAdders(getID()).contains(getXMLID()) && !(getLevelCost() > 0))
                    continue;
                adder = new Adder(group);
                if (levelValue > 0)
                    adder.setLevelCost(groupCost);
                else
                    adder.setBaseCost(groupCost);
                alResult.add(adder);
                }
            }
        if (senseCost > 0)
            {
            Adder adder;
            String sDisplay;
            for (final Sense sense : Sense.getOwnedSenses())
                {
                if (getXMLID().startsWith("DIMENSIONAL") && (sense.getBuiltInSenseAdders(getID()).contains("DIMENSIONALSINGLE")
                        || sense.getBuiltInSenseAdders(getID()).contains("DIMENSIONALALL")
                        || sense.getBuiltInSenseAdders(getID()).contains("DIMENSIONALGROUP")))
                    continue;
                else if (sense.getBuiltInSenseAdders(getID()).contains(getXMLID()) && !(getLevelCost() > 0))
                    continue;
                sDisplay = sense.getDisplay();
                if (sense.getXMLID().equals("DETECT"))
                    sDisplay = getDetectDisplay((Detect) sense);
                // Duplicates are detected by display rather than ID, so each Detect variant with
                // its own label becomes a separate choice.
                boolean bFound = false;
                for (final Adder addr : alResult)
                    {
                    if (addr.getDisplay().equals(sDisplay))
                        {
                        bFound = true;
                        break;
                        }
                    }
                if (bFound)
                    continue;
                adder = new Adder(sense);
                if (levelValue > 0)
                    {
                    adder.setBaseCost(0);
                    adder.setLevelCost(senseCost);
                    }
                else
                    {
                    // Unleveled sense choices get level value -1 and zero level cost, so only
                    // their flat base cost counts.
                    adder.setLevelCost(0);
                    adder.setLevelValue(-1);
                    adder.setBaseCost(senseCost);
                    }
                if (sense.getXMLID().equals("DETECT"))
                    {
                    adder.setDisplay(sDisplay);
                    adder.setAlias(sDisplay);
                    adder.setAvailableAdders(new ArrayList< Adder>());
                    adder.setAssignedAdders(new ArrayList< Adder>());
                    }
                alResult.add(adder);
                }
            }
        optionsSaver = alResult;
        optionsLastCalc = System.currentTimeMillis();
        return alResult;
        }

    @Override
    public Adder getSelectedOption()
        {
        return super.getSelectedOption();
        }

    /**
     * Lists group IDs covered by the selected option and by GROUP or *GROUP adders in the
     * inherited assigned list, without duplicates; reading the inherited list keeps it independent
     * of getAssignedAdders, which calls this method.
     */
    public ArrayList< String> getSenseGroups()
        {
        if (senseGroupsSaver != null && senseGroupsLastCalc > lastSenseEdit && lastSenseEdit > 0)
            return senseGroupsSaver;
        final ArrayList< String> alResult = new ArrayList<String>();
        if (getSelectedOption() != null)
            {
            // "ALL" expands to every group in SenseGroup.getAllGroups, owned or not, and skips the
            // adder scan.
            if (getSelectedOption().getXMLID().equals("ALL"))
                {
                for (final SenseGroup group : SenseGroup.getAllGroups())
                    alResult.add(group.getXMLID());
                senseGroupsSaver = alResult;
                senseGroupsLastCalc = System.currentTimeMillis();
                return alResult;
                }

            else if (getSelectedOption().getXMLID().endsWith("GROUP"))
                alResult.add(getSelectedOption().getXMLID());
            }
        for (final Adder adder : super.getAssignedAdders())
            {
            if (adder.getXMLID().equals("GROUP"))
                {
                if (adder.getSelectedOption() != null && !alResult.contains(adder.getSelectedOption().getXMLID()))
                    alResult.add(adder.getSelectedOption().getXMLID());
                }
            else if (adder.getXMLID().endsWith("GROUP") && !alResult.contains(adder.getXMLID()))
                alResult.add(adder.getXMLID());
            }
        senseGroupsSaver = alResult;
        senseGroupsLastCalc = System.currentTimeMillis();
        return alResult;
        }

    /**
     * Lists sense IDs chosen by the selected option and by non-group adders in the inherited
     * assigned list; a selected "ALL" does not end in GROUP, so it is listed here too.
     */
    public ArrayList< String> getSenses()
        {
        if (sensesSaver != null && sensesLastCalc > lastSenseEdit && lastSenseEdit > 0)
            return sensesSaver;
        final ArrayList< String> alResult = new ArrayList<String>();
        if (getSelectedOption() != null)
            {
            if (!getSelectedOption().getXMLID().endsWith("GROUP"))
                alResult.add(getSelectedOption().getXMLID());
            }
        for (final Adder adder : super.getAssignedAdders())
            {
            if (!adder.getXMLID().endsWith("GROUP"))
                {
                // An adder with an option contributes the option's ID; one without contributes its
                // own XMLID.
                if (adder.getSelectedOption() != null)
                    {
                    if (!alResult.contains(adder.getSelectedOption().getXMLID()))
                        alResult.add(adder.getSelectedOption().getXMLID());
                    }
                else
                    {
                    if (!alResult.contains(adder.getXMLID()))
                        alResult.add(adder.getXMLID());
                    }
                }
            }
        sensesSaver = alResult;
        sensesLastCalc = System.currentTimeMillis();
        return alResult;
        }

    /**
     * The inherited init runs first, then the three costs are reset to -1 and overwritten only by
     * values that parse as integers.
     */
    protected void init( final Element node )
        {
        super.init(node);
        allCost = -1;
        groupCost = -1;
        senseCost = -1;
        String sCost = XMLUtility.getValue(node, "ALLCOST");
        if (sCost != null && sCost.trim().length() > 0)
            try { allCost = Integer.parseInt(sCost); } catch (final Exception e) {/* Just skip it. */}
        sCost = XMLUtility.getValue(node, "GROUPCOST");
        if (sCost != null && sCost.trim().length() > 0)
            try { groupCost = Integer.parseInt(sCost); } catch (final Exception e) {/* Just skip it. */}
        sCost = XMLUtility.getValue(node, "SENSECOST");
        if (sCost != null && sCost.trim().length() > 0)
            try { senseCost = Integer.parseInt(sCost); } catch (final Exception e) {/* Just skip it. */}
        }

    /**
     * Rebuilds the selected option and assigned adders from saved XML after the inherited restore;
     * OPTIONID is preferred, with OPTION as the older fallback key.
     */
    public void restoreFromSave( final Element node )
        {
        super.restoreFromSave(node);

        lastSenseEdit = System.currentTimeMillis();
        String optionID = null;
        String sValue = XMLUtility.getValue(node, "OPTIONID");

        if (sValue != null && sValue.trim().length() > 0)
            optionID = sValue;
        else
            {
            sValue = XMLUtility.getValue(node, "OPTION");

            if (sValue != null && sValue.trim().length() > 0)
                optionID = sValue;
            }

        boolean bFound = false;

        if (optionID != null)
            {
            // Candidates are built from every sense and every group, not only owned ones, and all
            // are priced with senseCost here; setSelectedOption reprices the chosen one.
            ArrayList< GenericObject> options = new ArrayList<GenericObject>();
            options.addAll(Sense.getAllSenses());
            options.addAll(SenseGroup.getAllGroups());

            final ArrayList< Adder> tempList = new ArrayList<Adder>();
            Adder adder;

            for (final GenericObject option : options)
                {
                adder = new Adder(option);

                if (levelValue > 0)
                    {
                    adder.setBaseCost(0);
                    adder.setLevelCost(senseCost);
                    }
                else
                    {
                    adder.setLevelCost(0);
                    adder.setLevelValue(-1);
                    adder.setBaseCost(senseCost);
                    }

                tempList.add(adder);
                }

            if (allCost > 0)
                if (GenericObject.findObjectByID(tempList, "ALL") == null)
                    {
                    adder = new Adder(new Element("ADDER"));
                    adder.setXMLID("ALL");

                    if (levelValue > 0)
                        adder.setLevelCost(allCost);
                    else
                        adder.setBaseCost(allCost);

                    adder.setDisplay("all Sense Groups");
                    adder.setAlias("all Sense Groups");
                    tempList.add(adder);
                    }

            sValue = XMLUtility.getValue(node, "OPTION_ALIAS");

            if (sValue != null)
                if (sValue.trim().length() <= 0)
                    sValue = null;

            // First match pass: exact XMLID, or display equal ignoring case.
            for (final Adder addr : tempList)
                {
                if (addr.getXMLID().equals(optionID) || addr.getDisplay().toUpperCase().equals(optionID.toUpperCase()))
                    {
                    if (sValue != null)
                        addr.setAlias(sValue);

                    setSelectedOption(addr);
                    bFound = true;
                    break;
                    }
                }

            if (!bFound)
                {
                if (sValue != null)
                    {
                    for (final Adder addr : tempList)
                        {
                        // Second pass compares the saved alias by prefix in either direction or by
                        // equality; the reverse prefix test uppercases only the alias, not the
                        // display.
                        if (addr.getDisplay().toUpperCase().startsWith(sValue.trim().toUpperCase())
                                || sValue.trim().toUpperCase().startsWith(addr.getDisplay()) || addr.getAlias().equals(sValue))
                            {
                            addr.setAlias(sValue);
                            setSelectedOption(addr);
                            bFound = true;
                            break;
                            }
                        }
                    }

                if (!bFound)
                    {
                    // Last resort picks the first candidate whose base cost equals the power's
                    // base cost; for a leveled power every candidate's base cost is 0, so a base
                    // cost of 0 selects the first sense.
                    for (final Adder addr : tempList)
                        {
                        if (addr.getBaseCost() == baseCost)
                            {
                            if (sValue != null)
                                addr.setAlias(sValue);

                            setSelectedOption(addr);
                            bFound = true;
                            break;
                            }
                        }
                    }
                }
            }

        // Assigned and available lists are emptied around this call so candidates are built with
        // nothing assigned, then the saved available list is put back; assignedAdders stays empty
        // until replaced below.
        final ArrayList< Adder> tempAdders = this.availableAdders;
        this.assignedAdders = new ArrayList<Adder>();
        this.availableAdders = new ArrayList<Adder>();
        final ArrayList< Adder> alAvail = getAvailableAdders(); // Force an update
        this.availableAdders = tempAdders;
        final ArrayList< Adder> tempAssigned = new ArrayList<Adder>();

        Adder adder;

        for (final Element childnode : (List< Element>) node.getChildren("ADDER"))
            {
            adder = null;

            sValue = XMLUtility.getValue(childnode, "XMLID");

            // Saved SINGLE and GROUP adders are matched by their option ID against the recomputed
            // candidates instead of being restored from their own XML.
            if (sValue != null && (sValue.trim().equals("SINGLE") || sValue.trim().equals("GROUP")))
                {
                optionID = null;
                sValue = XMLUtility.getValue(childnode, "OPTIONID");

                if (sValue != null && sValue.trim().length() > 0)
                    optionID = sValue;
                else
                    {
                    sValue = XMLUtility.getValue(childnode, "OPTION");

                    if (sValue != null && sValue.trim().length() > 0)
                        optionID = sValue;
                    }

                if (optionID != null && optionID.trim().length() > 0)
                    {
                    for (final Adder addr : alAvail)
                        {
                        // XMLIDs are compared by prefix in either direction against the uppercased
                        // option ID, or by exact display; the first match that clones ends the
                        // search, and a failed clone moves on to the next candidate.
                        if (addr.getXMLID().startsWith(optionID.trim().toUpperCase())
                                || optionID.trim().toUpperCase().startsWith(addr.getXMLID()) || addr.getDisplay().equals(optionID))
                            {
                            try {
                                adder = addr.clone();
                                adder.setSelected(true);
                                break;
                            } catch ( final Exception e ) {
                            }
                            }
                        }
                    }
                }

            // Any other adder, or one whose option matched nothing, is restored directly from its
            // XML as non-exclusive with its availability check off.
            if (adder == null)
                {
                adder = new Adder(childnode);
                adder.setExclusive(false);
                adder.setAvailableCheck(false);
                adder.restoreFromSave(childnode);

                // Fall back to the first option when none is selected
                final ArrayList< Adder> options = getOptions();

                if (selectedOption == null && options.size() > 0)
                    setSelectedOption(options.get(0));
                }

            tempAssigned.add(adder);
            }

        // The edit time is stamped again so lists cached during this restore are recomputed
        // against the new assignments.
        this.assignedAdders = tempAssigned;
        lastSenseEdit = System.currentTimeMillis();
        }

    /**
     * Selects the option while keeping the power's level value, then sets exactly one of base cost
     * or level cost from the option's kind; e.g. a group with groupCost 5 on an unleveled power
     * gives baseCost 5 and levelCost 0.
     */
    @Override
    public void setSelectedOption( final Adder selectedOption )
        {
        final double tempLevels = levelValue;

        // Stamping both before and after the inherited call makes any list cached during that call
        // stale.
        lastSenseEdit = System.currentTimeMillis();

        super.setSelectedOption(selectedOption);
        // Restores the level value saved before the inherited call, since the costs below depend
        // on it.
        levelValue = tempLevels;

        if (selectedOption != null)
            {
            baseCost = 0;
            levelCost = 0;

            if (selectedOption.getXMLID().equals("ALL"))
                {
                if (levelValue > 0)
                    levelCost = allCost;
                else
                    baseCost = allCost;
                }
            else if (selectedOption.getXMLID().endsWith("GROUP") && groupCost > 0)
                {
                if (levelValue > 0)
                    levelCost = groupCost;
                else
                    baseCost = groupCost;
                }
            else
                if (levelValue > 0)
                levelCost = senseCost;
            else
                baseCost = senseCost;
            }

        lastSenseEdit = System.currentTimeMillis();
        }
    }
