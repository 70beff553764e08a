/*
 * Prices a power that affects sense groups and single senses, replacing the parent's generic group
 * and sense adders with exclusive adders whose base cost comes from targeting or non-targeting
 * cost fields read in init. getOptions builds the selectable groups, and when none can be priced
 * it sets oldMethod, after which the adder-building, selection and sense-translation overrides
 * largely fall back to the parent's behaviour. getAssignedAdders, getAvailableAdders, getOptions
 * and getSelectedOption each cache their result and reuse it while their timestamp is not older
 * than GenericObject.lastEdit, which setSelectedOption and getSelectedOption bump. restoreFromSave
 * calls getOptions first so oldMethod is settled, then rebuilds the assigned adders from the saved
 * ADDER children under the restoring flag and re-finds the selected group. getColumn2Output builds
 * the display text from the selected and assigned groups and senses.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.jdom.Element;

//
//	SenseAffectingPower.java
//
//	Represents an Power that is a Sense Affecting Power (it affects Senses which are being perceived)
//

public class SenseAffectingPower extends Power
{
	/**
	 * Costs read in init. Each defaults to -1, and a negative value means that kind of group,
	 * sense or option is not offered. Group, sense and option costs are tested with >= 0, while
	 * the two half-die costs must be > 0 to add the half-die adder.
	 */
	protected double nontargetingCost,nontargetingGroupCost,nontargetingHalfCost,nontargetingSenseCost;
	protected double targetingCost,targetingGroupCost,targetingHalfCost,targetingSenseCost;
	/**
	 * Set to true only by getOptions when no group option could be priced, and reset only by init.
	 */
	protected boolean oldMethod;
	/**
	 * True only inside restoreFromSave, after the oldMethod check. It disables the
	 * getSelectedOption cache and its first-option default.
	 */
	protected boolean restoring;

	/**
	 * Each saver list or adder is paired with the millisecond time of the call that built it and
	 * reused while that time is not older than GenericObject.lastEdit.
	 */
	protected ArrayList<Adder>optionsSaver;
	protected long optionsLastCall;

	protected ArrayList<Adder>availableAddersSaver;
	protected long availableAddersLastCall;

	protected Adder selectedOptionSaver;
	protected long selectedOptionLastCall;

	/**
	 * The assigned-adder cache keeps its result in the inherited assignedAdders field rather than
	 * in a saver of its own.
	 */
	protected long assignedAddersLastCall;

	public SenseAffectingPower(Element objectElement)
	{
		super(objectElement);
	}
	public SenseAffectingPower(Element objectElement, String name)
	{
		super(objectElement, name);
	}

	//return the list of assigned Adders
	@Override
	public ArrayList<Adder>getAssignedAdders()
	{
		// The cache test uses a strict >, so a call in the same millisecond as an edit rebuilds.
		// Under oldMethod the timestamp is never recorded, so every call goes to the parent.
		long thisCall = System.currentTimeMillis();

		if (assignedAddersLastCall>0 && assignedAddersLastCall>GenericObject.lastEdit && assignedAdders != null)
			return assignedAdders;

		ArrayList<Adder>superAssigned = super.getAssignedAdders();

		if (oldMethod)
			return superAssigned;

		// The timestamp is recorded before the rebuild, so a nested call during the rebuild sees
		// the cache as fresh.
		assignedAddersLastCall = thisCall;

		ArrayList<Adder>newAssignedAdders = new ArrayList<Adder>();
		ArrayList<SenseGroup>senseGroups = SenseGroup.getAllGroups();
		ArrayList<Sense>senses = Sense.getAllSenses();

		//replace group and sense adders with exclusive adders priced as targeting or non-targeting
		for (Adder adder : superAssigned)
		{
			//if adder sensegroup or group, add allowed targeting or nontargeting groups direct to assignedadders (flagged as exclusive)
			if (adder.getXMLID().equals("ADDITIONAL_GROUP") || adder.getXMLID().equals("GROUP") || adder.getXMLID().equals("SENSEGROUP"))
			{
				//if the selected option is null, there is nothing more we can do for it other than just add it and be done
				if (adder.getSelectedOption() == null)
				{
					// A group adder with no chosen group cannot be priced, so it is kept
					// unchanged.
					newAssignedAdders.add(adder);

				}
				else
				{
					// Only the first group whose XMLID equals the chosen option is used. If the
					// cost for its kind is negative, no adder is added and the original adder is
					// dropped.
					for (SenseGroup group : senseGroups)
					{
						if (group.getXMLID().equals(adder.getSelectedOption().getXMLID()))
						{
							// A group counts as targeting when its default sense adders contain
							// "TARGETINGSENSE". That choice selects between targetingGroupCost and
							// nontargetingGroupCost.
							if (group.getDefaultSenseAdders().contains("TARGETINGSENSE") && targetingGroupCost >= 0)
							{
								// The replacement is built from the group itself, with no
								// sub-adders and levels disabled. It is exclusive, selected,
								// counted in the base and keeps the alias of the chosen option.
								Adder newAdder = new Adder(group);
								newAdder.setLevelCost(-1);
								newAdder.setLevelValue(-1);
								newAdder.setAvailableAdders(new ArrayList<Adder>());
								newAdder.setBaseCost(targetingGroupCost);
								newAdder.setExclusive(true);
								newAdder.setAlias(adder.getSelectedOption().getAlias());
								newAdder.setSelected(true);
								newAdder.setIncludeInBase(true);

								newAssignedAdders.add(newAdder);

							}
							else if (!group.getDefaultSenseAdders().contains("TARGETINGSENSE") && nontargetingGroupCost >= 0)
							{
								Adder newAdder = new Adder(group);
								newAdder.setLevelCost(-1);
								newAdder.setLevelValue(-1);
								newAdder.setAvailableAdders(new ArrayList<Adder>());
								newAdder.setBaseCost(nontargetingGroupCost);
								newAdder.setExclusive(true);
								newAdder.setAlias(adder.getSelectedOption().getAlias());
								newAdder.setSelected(true);
								newAdder.setIncludeInBase(true);

								newAssignedAdders.add(newAdder);

							}
							//else skip, unaddable

							break;
						}
					}//for group
				}
			}
			//if adder sense, replace it if the sense is targeting or nontargeting and that cost is allowed
			else if (adder.getXMLID().equals("ADDITIONAL_SENSE") || adder.getXMLID().equals("SINGLE"))
			{
				if (adder.getSelectedOption() == null)
				{
					newAssignedAdders.add(adder);
				}
				else
				{
					for (Sense sense : senses)
					{
						// The chosen option's ID passes through translateSense, so a saved ID such
						// as "SIGHT" matches the sense "NORMALSIGHT".
						if (sense.getXMLID().equals(translateSense(adder.getSelectedOption().getXMLID())))
						{
							if (sense.getBuiltInSenseAdders().contains("TARGETINGSENSE") && targetingSenseCost >= 0)
							{
								Adder newAdder = new Adder(sense);
								newAdder.setLevelCost(-1);
								newAdder.setLevelValue(-1);
								newAdder.setAvailableAdders(new ArrayList<Adder>());

								newAdder.setBaseCost(targetingSenseCost);
								newAdder.setAlias(adder.getSelectedOption().getAlias());
								newAdder.setSelected(true);

								newAdder.setExclusive(true);
								newAdder.setIncludeInBase(true);

								newAssignedAdders.add(newAdder);
								break;
							}
							else if (!sense.getBuiltInSenseAdders().contains("TARGETINGSENSE") && nontargetingSenseCost >= 0)
							{
								Adder newAdder = new Adder(sense);
								newAdder.setLevelCost(-1);
								newAdder.setLevelValue(-1);
								newAdder.setAvailableAdders(new ArrayList<Adder>());

								newAdder.setBaseCost(nontargetingSenseCost);
								newAdder.setAlias(adder.getSelectedOption().getAlias());
								newAdder.setSelected(true);

								newAdder.setExclusive(true);
								newAdder.setIncludeInBase(true);

								newAssignedAdders.add(newAdder);
								break;
							}
							else
								break;//skip, unaddable
						}
					}
				}
			}
			//else, add it to the list as-is
			else
				newAssignedAdders.add(adder);
		}

		//find any duplicate SenseGroups, or single senses whose group is already assigned,
		//and remove them, as the power already covers the whole group
		ArrayList<SenseGroup>assignedGroups = new ArrayList<SenseGroup>();

		//if main GROUP is set, add it now
		if (selectedOption != null)
		{
			// The main selected group is seeded first, so any assigned adder for that same group
			// is removed below.
			SenseGroup group = SenseGroup.getGroupByID(selectedOption.getXMLID());
			if (group != null)
				assignedGroups.add(group);
		}
		//now loop and add all groups already in here
		for (int i=newAssignedAdders.size()-1; i>=0; i--)
		{
			Adder adder = newAssignedAdders.get(i);
			if (adder.getXMLID().endsWith("GROUP"))
			{
				SenseGroup group = SenseGroup.getGroupByID(adder.getXMLID());
				if (group != null)
				{
					if (assignedGroups.contains(group))
					{
						newAssignedAdders.remove(i);
					}
					else
						assignedGroups.add(group);
				}
			}
		}
		//loop again and check the senses against the assigned groups
		for (int i=newAssignedAdders.size()-1; i>=0; i--)
		{
			Adder adder = newAssignedAdders.get(i);
			if (!adder.getXMLID().endsWith("GROUP"))
			{
				Sense sense = Sense.getSenseByID(adder.getXMLID());
				if (sense != null)
				{
					if (assignedGroups.contains(sense.getGroup()))
					{
						newAssignedAdders.remove(i);
					}
				}
			}
		}

		//if we have a PLUSONEHALFDIE, its cost depends on whether the selected group is targeting
		if (GenericObject.findObjectByID(newAssignedAdders, "PLUSONEHALFDIE") != null)
		{
			GenericObject phd = GenericObject.findObjectByID(newAssignedAdders, "PLUSONEHALFDIE");

			if (selectedOption != null)
			{
				SenseGroup group = SenseGroup.getGroupByID(selectedOption.getXMLID());
				if (group != null && group.getDefaultSenseAdders().contains("TARGETINGSENSE"))
					phd.setBaseCost(targetingHalfCost);
				else if (nontargetingHalfCost>0)
					phd.setBaseCost(nontargetingHalfCost);
				else
					phd.setBaseCost(targetingHalfCost);
			}
			else
				phd.setBaseCost(nontargetingHalfCost);
		}

		// Stored in the inherited field, so the cache test above and the conflict handling in
		// getSelectedOption work on this list.
		assignedAdders = newAssignedAdders;

		return newAssignedAdders;
	}

	@Override
	public ArrayList<Adder>getAvailableAdders()
	{
		long thisCall = System.currentTimeMillis();

		// This cache uses >=, unlike the strict test in getAssignedAdders.
		if (availableAddersLastCall>0 && availableAddersLastCall>=GenericObject.lastEdit && availableAddersSaver != null)
			return availableAddersSaver;

		availableAddersLastCall = thisCall;

		// The parent list is shallow-copied, so the adders appended below do not grow the parent's
		// list.
		@SuppressWarnings("unchecked")
		ArrayList<Adder>returnValue = (ArrayList<Adder>)(super.getAvailableAdders().clone());

		if (oldMethod)
			return returnValue;

		//first, create a list of adders already in the list
		ArrayList<String>adderIDs = new ArrayList<String>();
		for (Adder adder : returnValue)
			adderIDs.add(adder.getXMLID());

		//make sure any adder that IS assigned, but NOT available, is added to the available list
		ArrayList<Adder>assignedAdders = getAssignedAdders();
		ArrayList<String>groupsFound = new ArrayList<String>();
		for (Adder adder : assignedAdders)
		{
			if (!adderIDs.contains(adder.getXMLID()))
			{
				returnValue.add(adder);
				adderIDs.add(adder.getXMLID());

				if (adder.getXMLID().endsWith("GROUP"))
					groupsFound.add(adder.getXMLID());
			}
		}

		ArrayList<SenseGroup>senseGroups = SenseGroup.getAllGroups();
		ArrayList<Sense>senses = Sense.getAllSenses();

		//the selected option is a group as well
		Adder selectedAdder = getSelectedOption();
		if (selectedAdder != null)
			groupsFound.add(selectedAdder.getXMLID());

		//add any groups not already found
		if (targetingGroupCost >= 0 || nontargetingGroupCost >= 0)
		{
			for (SenseGroup group : senseGroups)
			{
				if (groupsFound.contains(group.getXMLID()))
					continue;

				if (group.getXMLID().equals("UNUSUALGROUP"))
					continue;
				if (group.getXMLID().equals("NOGROUP"))
					continue;

				if (group.getDefaultSenseAdders().contains("TARGETINGSENSE") && targetingGroupCost >= 0)
				{
					Adder newAdder = new Adder(group);
					newAdder.setAlias(group.getDisplay());
					newAdder.setOptions(new ArrayList<Adder>());
					newAdder.setSelectedOption(null);
					newAdder.setAvailableAdders(new ArrayList<Adder>());
					newAdder.setExclusive(true);
					newAdder.setLevelCost(-1);
					newAdder.setLevelValue(-1);
					newAdder.setBaseCost(targetingGroupCost);
					newAdder.setSelected(true);
					newAdder.setIncludeInBase(true);

					returnValue.add(newAdder);
					adderIDs.add(group.getXMLID());
				}
				else if (!group.getDefaultSenseAdders().contains("TARGETINGSENSE") && nontargetingGroupCost >= 0)
				{
					Adder newAdder = new Adder(group);
					newAdder.setAlias(group.getDisplay());
					newAdder.setOptions(new ArrayList<Adder>());
					newAdder.setSelectedOption(null);
					newAdder.setAvailableAdders(new ArrayList<Adder>());
					newAdder.setExclusive(true);
					newAdder.setLevelCost(-1);
					newAdder.setLevelValue(-1);
					newAdder.setBaseCost(nontargetingGroupCost);
					newAdder.setSelected(true);
					newAdder.setIncludeInBase(true);

					returnValue.add(newAdder);
					adderIDs.add(group.getXMLID());
				}
			}
		}

		//add any individual senses in the adderlist that do not belong to SenseGroups which are already in the list
		if (targetingSenseCost >= 0 || nontargetingSenseCost >= 0)
		{
			for (Sense sense : senses)
			{
				if (adderIDs.contains(sense.getXMLID()))
					continue;

				if (groupsFound.contains(sense.getGroup().getXMLID()))
					continue;

				if (sense.getBuiltInSenseAdders().contains("TARGETINGSENSE") && targetingSenseCost >= 0)
				{
					Adder newAdder = new Adder(sense);
					newAdder.setAlias(sense.getDisplay());
					newAdder.setOptions(new ArrayList<Adder>());
					newAdder.setSelectedOption(null);
					newAdder.setAvailableAdders(new ArrayList<Adder>());
					newAdder.setExclusive(true);
					newAdder.setLevelCost(-1);
					newAdder.setLevelValue(-1);
					newAdder.setBaseCost(targetingSenseCost);
					newAdder.setSelected(true);
					newAdder.setIncludeInBase(true);

					returnValue.add(newAdder);
					adderIDs.add(sense.getXMLID());
				}
				else if (!sense.getBuiltInSenseAdders().contains("TARGETINGSENSE") && nontargetingSenseCost >= 0)
				{
					Adder newAdder = new Adder(sense);
					newAdder.setAlias(sense.getDisplay());
					newAdder.setOptions(new ArrayList<Adder>());
					newAdder.setSelectedOption(null);
					newAdder.setAvailableAdders(new ArrayList<Adder>());
					newAdder.setExclusive(true);
					newAdder.setLevelCost(-1);
					newAdder.setLevelValue(-1);
					newAdder.setBaseCost(nontargetingSenseCost);
					newAdder.setSelected(true);
					newAdder.setIncludeInBase(true);

					returnValue.add(newAdder);
					adderIDs.add(sense.getXMLID());
				}
			}
		}

		//special processing
		//see if we should add PLUSONEHALFDIE to the list
		if (selectedAdder != null && (targetingHalfCost>0 || nontargetingHalfCost>0))
		{
			if (GenericObject.findObjectByID(returnValue, "PLUSONEHALFDIE") == null)
			{
				SenseGroup group = SenseGroup.getGroupByID(selectedAdder.getXMLID());
				Adder phdAdder = new Adder();
				phdAdder.setDisplay("+1/2 d6");
				phdAdder.setXMLID("PLUSONEHALFDIE");
				phdAdder.setExclusive(true);
				phdAdder.setFixedValue(true);
				phdAdder.setSelectable(true);
				phdAdder.setLevelCost(-1);
				phdAdder.setLevelValue(-1);

				if (group != null && group.getDefaultSenseAdders().contains("TARGETINGSENSE"))
					phdAdder.setBaseCost(targetingHalfCost);
				else if (nontargetingHalfCost>0)
					phdAdder.setBaseCost(nontargetingHalfCost);
				else
					phdAdder.setBaseCost(targetingHalfCost);

				phdAdder.setIncludeInBase(true);
				returnValue.add(0,phdAdder);
			}
		}

		availableAddersSaver = returnValue;

		return returnValue;
	}

	@Override
	public String getColumn2Output()
	{
		String returnValue = getAlias();

		ArrayList<String>groupNames = new ArrayList<String>();
		ArrayList<String>senseNames = new ArrayList<String>();
		ArrayList<Sense>senses = Sense.getAllSenses();

		// "[Unknown]" stands in for the group name when no option is selected.
		String option = "[Unknown]";
		if (getSelectedOption() != null)
			option = getSelectedOption().getAlias();
		// Text from "GROUP" onward, matched in any case, is cut when it does not start the alias.
		// For example "Hearing Group" becomes "Hearing", while an alias starting with "Group" is
		// kept whole.
		if (option.toUpperCase().indexOf("GROUP")>0)
			option = option.substring(0,option.toUpperCase().indexOf("GROUP")).trim();
		groupNames.add(option);

		ArrayList<Adder>assignedAdders = getAssignedAdders();
		// Each group or sense adder found here is flagged not to display in the adder string,
		// because it is already named in the " to ..." phrase. This must happen before
		// getAdderString is called further down.
		for (Adder adder : assignedAdders)
		{
			if (adder.getXMLID().equals("ADDITIONAL_GROUP") && adder.getSelectedOption() != null)
			{
				adder.setDisplayInString(false);
				String display = adder.getSelectedOption().getAlias();
				if (display.toUpperCase().indexOf("GROUP")>0)
					display = display.substring(0,display.toUpperCase().indexOf("GROUP")).trim();
				groupNames.add(display);
			}
			else if (adder.getXMLID().endsWith("GROUP"))
			{
				adder.setDisplayInString(false);
				String display = adder.getAlias();
				if (display.toUpperCase().indexOf("GROUP")>0)
					display = display.substring(0,display.toUpperCase().indexOf("GROUP")).trim();
				groupNames.add(display);
			}
			else if (adder.getXMLID().equals("ADDITIONAL_SENSE") && adder.getSelectedOption() != null)
			{
				adder.setDisplayInString(false);
				senseNames.add(adder.getSelectedOption().getAlias());
			}
			else if (GenericObject.findObjectByID(senses, adder.getXMLID()) != null)
			{
				adder.setDisplayInString(false);
				senseNames.add(adder.getAlias());
			}
		}

		// A non-blank name is prepended in italics, using HTML tags.
		if (getName().trim().length()>0)
			returnValue = "<i>" + getName() + ":</i>  " + returnValue;

		returnValue += " to ";
		// Group names are joined with commas and a final " and ", then followed by "Group" or
		// "Groups". For example ["A","B","C"] gives "A, B and C Groups", and ["A"] gives "A
		// Group".
		for (int i=0; i< groupNames.size(); i++)
		{
			if (i>0 && i<groupNames.size()-1)
				returnValue += ", ";
			else if (i==groupNames.size()-1 && i>0)
				returnValue += " and ";

			returnValue += groupNames.get(i);
		}
		if (groupNames.size()>1)
			returnValue += " Groups";
		else
			returnValue += " Group";

		// Each sense but the last is preceded by ", " and the last by " and ". With groups
		// ["Sight"] and senses ["Smell","Taste"], the result reads " to Sight Group, Smell and
		// Taste".
		for (int i=0; i<senseNames.size(); i++)
		{
			if (i< senseNames.size()-1)
				returnValue += ", ";
			else
				returnValue += " and ";
			returnValue += senseNames.get(i);
		}

		returnValue += " " + getDamageDisplay();

		if (getInput() != null && getInput().trim().length()>0)
			returnValue += ":  " + getInput();

		String adderString = getAdderString();
		if (adderString.trim().length()>0)
			returnValue += ", " + adderString;

		//append any cost modifer
		returnValue += getModifierString();

		//if the power uses END and an Endurance Reserve exists, note which END source it uses
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG())
		{
			if (getUseENDReserve())
				returnValue += " (uses END Reserve)";
			else
				returnValue += " (uses Personal END)";
		}

		return returnValue;
	}

	@Override
	public ArrayList<Adder>getOptions()
	{
		//return the cached options if nothing has been edited since the last call
		if (optionsLastCall>0 && optionsLastCall>=GenericObject.lastEdit && optionsSaver != null && optionsSaver.size()>0)
			return optionsSaver;

		optionsLastCall = System.currentTimeMillis();

		ArrayList<Adder>options = new ArrayList<Adder>();
		// Each group except UNUSUALGROUP and NOGROUP becomes an option at the targeting or
		// non-targeting cost. With levelValue <= 0 the cost is a flat base cost. Otherwise the
		// base cost is 0 and the cost is charged per level at this power's levelValue.
		if (targetingCost >= 0 || nontargetingCost >= 0)
		{
			ArrayList<SenseGroup>senseGroups = SenseGroup.getAllGroups();
			for (SenseGroup group : senseGroups)
			{
				//just make sure these two basic groups are NOT a option
				if (group.getXMLID().equals("UNUSUALGROUP"))
					continue;
				if (group.getXMLID().equals("NOGROUP"))
					continue;

				if (group.getDefaultSenseAdders().contains("TARGETINGSENSE") && targetingCost >= 0)
				{
					Adder newAdder = new Adder(group);
					if (levelValue <= 0)
					{
						newAdder.setBaseCost(targetingCost);
						newAdder.setLevelCost(-1);
						newAdder.setLevelValue(-1);
					}
					else
					{
						newAdder.setBaseCost(0);
						newAdder.setLevelCost(targetingCost);
						newAdder.setLevelValue(levelValue);
					}
					options.add(newAdder);
				}
				else if (!group.getDefaultSenseAdders().contains("TARGETINGSENSE") && nontargetingCost >= 0)
				{
					Adder newAdder = new Adder(group);
					if (levelValue <= 0)
					{
						newAdder.setBaseCost(nontargetingCost);
						newAdder.setLevelCost(-1);
						newAdder.setLevelValue(-1);
					}
					else
					{
						newAdder.setBaseCost(0);
						newAdder.setLevelCost(nontargetingCost);
						newAdder.setLevelValue(levelValue);
					}
					options.add(newAdder);
				}
			}
		}

		//no targeting or nontargeting group options, so fall back to the old method
		if (options.size() == 0)
		{
			// With no priceable groups, the class switches to the parent's behaviour and caches
			// the parent's option list.
			oldMethod = true;
			optionsSaver = super.getOptions();
			return super.getOptions();
		}

		Collections.sort(options);
		optionsSaver = options;
		return options;
	}

	@Override
	public Adder getSelectedOption()
	{
		// While restoring, the cache is bypassed so the saved selection is read fresh.
		if (!restoring && selectedOptionLastCall>0 && selectedOptionLastCall >= GenericObject.lastEdit && selectedOptionSaver != null)
			return selectedOptionSaver;

		selectedOptionLastCall = System.currentTimeMillis();

		Adder returnValue = super.getSelectedOption();

		//if nothing is selected, fall back to the first option
		if (returnValue == null && !restoring)
		{
			ArrayList<Adder>options = getOptions();
			if (options.size() > 0)
				returnValue = options.get(0);
		}

		//if we are doing the new method, resolve conflicts between the selected group and the assigned groups
		if (!oldMethod && returnValue != null)
		{
			SenseGroup selectedGroup = SenseGroup.getGroupByID(returnValue.getXMLID());

			// A selection that is not a sense group is returned without resolving conflicts or
			// updating the cache.
			if (selectedGroup == null)
				return returnValue;

			//loop backwards since adders may be removed
			for (int i=assignedAdders.size()-1; i>=0; i--)
			{
				Adder aa = assignedAdders.get(i);

				if (aa.getXMLID().endsWith("GROUP"))
				{
					SenseGroup assGroup = SenseGroup.getGroupByID(aa.getXMLID());
					if (assGroup == null)
						continue;

					//dup, strike it down
					if (aa.getXMLID().equals(selectedGroup.getXMLID()))
						assignedAdders.remove(i);
					else if (!selectedGroup.getDefaultSenseAdders().contains("TARGETINGSENSE") && assGroup.getDefaultSenseAdders().contains("TARGETINGSENSE"))
					{
						//a targeting group is assigned while a non-targeting group is selected: make the targeting group the selected option
						assignedAdders.remove(i);

						// The option matching the targeting group is set through the parent's
						// setter, which skips this class's remapping. lastEdit is then bumped so
						// every cache goes stale, and the available list is rebuilt to find the
						// old selection and move it into the assigned adders.
						for (Adder adder : getOptions())
						{
							if (adder.getXMLID().equals(aa.getXMLID()))
							{
								String oldID = returnValue.getXMLID();
								super.setSelectedOption(adder);
								GenericObject.lastEdit = System.currentTimeMillis();
								availableAddersSaver = null;//force the available list to be rebuilt

								//move the previously selected group into the assigned adders
								for (Adder available : getAvailableAdders())
								{
									if (available.getXMLID().equals(oldID))
									{
										available.setSelected(true);
										assignedAdders.add(available);
										selectedOptionSaver = selectedOption;
										return selectedOption;
									}
								}

								selectedOptionSaver = selectedOption;
								return selectedOption;
							}
						}

						//no matching option: swap the selected option and the assigned group directly
						selectedOption.setBaseCost(aa.getBaseCost());
						assignedAdders.set(i, selectedOption);
						aa.setBaseCost(targetingCost);
						selectedOption = aa;
						selectedOptionSaver = selectedOption;
						return selectedOption;
					}
				}
			}

			selectedOptionSaver = returnValue;

			return returnValue;
		}

		return returnValue;
	}

	@Override
	protected void init(Element objectElement)
	{
		super.init(objectElement);

		// All costs start at -1, so a missing, blank or unparsable XML value leaves that kind of
		// group, sense or option unavailable. Parse errors are swallowed.
		targetingCost = -1;
		nontargetingCost = -1;

		targetingGroupCost = -1;
		targetingSenseCost = -1;

		nontargetingGroupCost = -1;
		nontargetingSenseCost = -1;

		targetingHalfCost = -1;
		nontargetingHalfCost = -1;

		oldMethod = false;
		restoring = false;

		String value = XMLUtility.getValue(objectElement, "TARGETINGGROUPCOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { targetingGroupCost = Double.parseDouble(value); }
			catch (Exception e)     { }
		}

		value = XMLUtility.getValue(objectElement, "NONTARGETINGGROUPCOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { nontargetingGroupCost = Double.parseDouble(value); }
			catch (Exception e)     { }
		}

		value = XMLUtility.getValue(objectElement, "TARGETINGSENSECOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { targetingSenseCost = Double.parseDouble(value); }
			catch (Exception e)     { }
		}
		value = XMLUtility.getValue(objectElement, "NONTARGETINGSENSECOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { nontargetingSenseCost = Double.parseDouble(value); }
			catch (Exception e)     { }
		}

		value = XMLUtility.getValue(objectElement, "TARGETINGCOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { targetingCost = Double.parseDouble(value); }
			catch (Exception e)     { }
		}

		value = XMLUtility.getValue(objectElement, "NONTARGETINGCOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { nontargetingCost = Double.parseDouble(value); }
			catch (Exception e)     { }
		}

		value = XMLUtility.getValue(objectElement, "NONTARGETINGHALFCOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { nontargetingHalfCost = Double.parseDouble(value); }
			catch (Exception e)     { }
		}

		value = XMLUtility.getValue(objectElement, "TARGETINGHALFCOST");
		if (value != null && value.trim().length()>0)
		{
			try                     { targetingHalfCost = Double.parseDouble(value);; }
			catch (Exception e)     { }
		}
	}

	@Override
	public void restoreFromSave(Element objectElement)
	{
		// The parent restores first. getOptions then runs before anything else, because the
		// oldMethod decision it makes governs the rest of the restore.
		super.restoreFromSave(objectElement);

		//builds the options and decides whether the old method is in use
		getOptions();

		if (oldMethod)
		{
			return;
		}

		// restoring stays true until the end of this method, and it suppresses the selection cache
		// and the first-option default.
		restoring = true;

		//build the available list from scratch, then put the original available list back
		ArrayList<Adder>carrySaver = availableAdders;
		availableAdders = new ArrayList<Adder>();
		assignedAdders = new ArrayList<Adder>();
		ArrayList<Adder>availables = getAvailableAdders();
		availableAdders = carrySaver;

		//then set assignedadders based on standard clone method
		ArrayList<Adder>newAssignedAdders = new ArrayList<Adder>();

		// Labelled so a successful match can skip the plain restore at the end of the loop body.
		ADDER_LOOP:
		for (Iterator<?> e=objectElement.getChildren("ADDER").iterator(); e.hasNext(); )
		{
			Element next = (Element)(e.next());
			String xmlID = XMLUtility.getValue(next, "XMLID");

			//if this adder is any kind of group or sense, try to match it against the available groups and senses
			if (xmlID != null && (xmlID.trim().equals("SINGLE") || xmlID.trim().equals("GROUP") || xmlID.trim().equals("ADDITIONAL_GROUP") || xmlID.trim().equals("ADDITIONAL_SENSE") || xmlID.trim().equals("SENSEGROUP") || xmlID.trim().equals("SENSE")))
			{
				// The option is taken from OPTIONID when it is non-blank, otherwise from OPTION.
				String option = null;
				String optionID = XMLUtility.getValue(next, "OPTIONID");
				if (optionID != null && optionID.trim().length()>0)
					option = optionID;
				else
				{
					String optionValue = XMLUtility.getValue(next, "OPTION");
					if (optionValue != null && optionValue.trim().length()>0)
						option = optionValue;
				}

				//we found one, now try and instance it out
				if (option != null && option.trim().length()>0)
				{
					//if this is one of the group entries, first try and fix it
					if (xmlID.indexOf("GROUP") >= 0 && option.toUpperCase().indexOf("GROUP")<0)
					{
						if (option.equals(option.toUpperCase()))
							option = option + "GROUP";
						else
							option = option.trim() + " Group";
					}

					//upper-case options are IDs, which may need translating to the current sense IDs
					if (option.equals(option.toUpperCase()))
						option = translateSense(option);

					//loop through availables and find a match
					for (Adder a : availables)
					{
						// Matching is by a prefix in either direction against the upper-cased
						// option, or by an exact display match. The first match is cloned, marked
						// selected and given the saved OPTION_ALIAS.
						if (a.getXMLID().startsWith(option.trim().toUpperCase()) || option.trim().toUpperCase().startsWith(a.getXMLID()) || a.getDisplay().equals(option))
						{
							try
							{
								Adder newAdder = a.clone();
								newAdder.setSelected(true);
								newAdder.setAlias(XMLUtility.getValue(next, "OPTION_ALIAS"));

								//add a clone
								newAssignedAdders.add(newAdder);
								continue ADDER_LOOP;
							}
							catch (Exception except)
							{
								//clone failed, keep looking
							}
						}
					}

					//if that didn't work, then try and match it against the selected option
					Adder a = getSelectedOption();
					if (a != null && (a.getXMLID().startsWith(option.trim().toUpperCase()) || option.trim().toUpperCase().startsWith(a.getXMLID()) || a.getDisplay().equals(option)))
					{
						try
						{
							Adder newAdder = a.clone();
							newAdder.setSelected(true);

							//add a clone
							newAssignedAdders.add(newAdder);
							continue;
						}
						catch (Exception except)
						{
							//clone failed, fall back to a plain restore
						}
					}
				}
			}

			// An unmatched entry is restored as a plain adder. If an available adder with the same
			// ID exists, that instance itself is reused, not a clone, and then reloaded from the
			// saved element.
			Adder newAdder = new Adder(next);
			newAdder.setExclusive(false);
			newAdder.setAvailableCheck(true);
			if (GenericObject.findObjectByID(availableAdders, newAdder.getXMLID()) != null)
				newAdder = (Adder)GenericObject.findObjectByID(availableAdders, newAdder.getXMLID());
			newAdder.setAvailableCheck(false);
			newAdder.restoreFromSave(next);

			newAssignedAdders.add(newAdder);
		}

		assignedAdders = newAssignedAdders;

		//re-find our option now
		String option = null;
		// The power's own option is looked up first by ID or display prefix, then by OPTION_ALIAS,
		// and finally by an equal base cost. If all three fail, the selection is left as restored
		// by the parent.
		String optionID = XMLUtility.getValue(objectElement, "OPTIONID");
		if (optionID != null && optionID.trim().length()>0)
			option = optionID;
		else
		{
			String optionValue = XMLUtility.getValue(objectElement, "OPTION");
			if (optionValue != null && optionValue.trim().length()>0)
				option = optionValue;
		}

		//we found one, now try and instance it out
		if (option != null)
		{
			option = translateSense(option);
			ArrayList<Adder>options = getOptions();
			boolean found = false;

			for (Adder a : options)
			{
				if (a.getXMLID().startsWith(option) || option.startsWith(a.getXMLID()) || a.getDisplay().toUpperCase().startsWith(option.toUpperCase()) || option.toUpperCase().startsWith(a.getDisplay().toUpperCase()))
				{
					found = true;
					try
					{
						// A clone carries the saved alias. If cloning fails, the shared option
						// itself is selected without that alias.
						a = a.clone();
						a.setAlias(XMLUtility.getValue(objectElement, "OPTION_ALIAS"));
					}
					catch (Exception e)
					{
						//use the uncloned option
					}

					setSelectedOption(a);
					break;
				}
			}

			if (!found)
			{
				//now try by simple alias
				String optionAlias = XMLUtility.getValue(objectElement, "OPTION_ALIAS");
				if (optionAlias != null && optionAlias.trim().length()>0)
				{
					for (Adder a : options)
					{
						if (a.getDisplay().toUpperCase().startsWith(optionAlias.trim().toUpperCase()) || optionAlias.trim().toUpperCase().startsWith(a.getDisplay()))
						{
							found = true;
							setSelectedOption(a);
							break;
						}
					}
				}

				//finally, try by base cost
				if (!found)
				{
					for (Adder a : options)
					{
						if (a.getBaseCost() == baseCost)
						{
							found = true;
							setSelectedOption(a);
							break;
						}
					}
				}
			}
		}

		// The assigned adders are rebuilt, and the current selection is passed back through
		// setSelectedOption, so group remapping and conflict resolution run before restoring is
		// cleared.
		getAssignedAdders();
		setSelectedOption(getSelectedOption());

		restoring = false;
	}

	@Override
	public void setSelectedOption(Adder newStuff)
	{
		// lastEdit is bumped first, so every cache is stale even on the early return.
		GenericObject.lastEdit = System.currentTimeMillis();

		//default
		if (oldMethod || newStuff == null)
		{
			super.setSelectedOption(newStuff);
			return;
		}

		// Adders that are not group-type wrappers, including the group options built by
		// getOptions, are stored as given.
		if (!newStuff.getXMLID().equals("ADDITIONAL_GROUP") && !newStuff.getXMLID().equals("GROUP") && !newStuff.getXMLID().equals("SENSEGROUP"))
		{
			super.setSelectedOption(newStuff);
		}
		else
		{

			// A group-type wrapper is replaced by the option whose XMLID equals the wrapper's
			// chosen group. A missing or unmatched choice falls back to the first option. Each
			// path then calls getSelectedOption to resolve conflicts with the assigned groups.
			ArrayList<Adder>options = getOptions();
			if (newStuff.getSelectedOption() == null)
			{
				super.setSelectedOption(options.get(0));
				getSelectedOption();

				return;
			}

			for (Adder a : options)
			{
				if (a.getXMLID().equals(newStuff.getSelectedOption().getXMLID()))
				{
					super.setSelectedOption(a);
					getSelectedOption();
					return;
				}
			}

			//if we got here, we couldn't find a option to match up. just take the first option
			super.setSelectedOption(options.get(0));
			getSelectedOption();

		}
	}

	private String translateSense(String xmlID)
	{
		// IDs are mapped to the sense IDs used by Sense. Each test is independent, but the inputs
		// are distinct, so at most one applies. Unlisted IDs are returned unchanged. For example,
		// "RT" and "RADIOTRANSMISSION" both become "RADIOPERCEIVETRANSMIT".
		String returnValue = xmlID;

		//no translation under the old method
		if (oldMethod)
			return returnValue;

		if (xmlID.equals("HEARING"))
			returnValue = "NORMALHEARING";
		if (xmlID.equals("SONAR"))
			returnValue = "ACTIVESONAR";
		if (xmlID.equals("MA"))
			returnValue = "MENTALAWARENESS";
		if (xmlID.equals("MS"))
			returnValue = "MINDSCAN";
		if (xmlID.equals("RP"))
			returnValue = "RADIOPERCEPTION";
		if (xmlID.equals("RT"))
			returnValue = "RADIOPERCEIVETRANSMIT";
		if (xmlID.equals("RADIOTRANSMISSION"))
			returnValue = "RADIOPERCEIVETRANSMIT";
		if (xmlID.equals("SIGHT"))
			returnValue = "NORMALSIGHT";
		if (xmlID.equals("SMELL"))
			returnValue = "NORMALSMELL";
		if (xmlID.equals("TASTE"))
			returnValue = "NORMALTASTE";
		if (xmlID.equals("TOUCH"))
			returnValue = "NORMALTOUCH";
		if (xmlID.equals("IR"))
			returnValue = "INFRAREDPERCEPTION";
		if (xmlID.equals("IRPERCEPTION"))
			returnValue = "INFRAREDPERCEPTION";
		if (xmlID.equals("NRAY"))
			returnValue = "NRAYPERCEPTION";
		if (xmlID.equals("SENSORYTALENTS"))
			returnValue = "DANGER_SENSE";
		if (xmlID.equals("UV"))
			returnValue = "ULTRAVIOLETPERCEPTION";
		if (xmlID.equals("UVPERCEPTION"))
			returnValue = "ULTRAVIOLETPERCEPTION";
		if (xmlID.equals("ULTRASONIC"))
			returnValue = "ULTRASONICPERCEPTION";

		return returnValue;
	}
}
