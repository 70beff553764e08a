/*
 * Prices discriminatory analysis of senses, either per sense group (groupCost), per single sense
 * (senseCost) or for all groups (allCost). getOptions offers each owned group or sense that has
 * DISCRIMINATORY built in but not this adder, with an "All Sense Groups" choice first.
 * getAutomaticAdders selects the first option when none is set and creates exclusive priced adders
 * for the other qualifying owned groups and senses. getAssignedAdders works on the stored list in
 * place: it drops adders that repeat the selected option, are covered by this adder's own groups,
 * or no longer qualify, and reprices the rest. Group and sense costs are flat when levelValue is
 * below 1, else multiplied by levels.
 */
package com.misaza.objects.powers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class AnalyzeSense extends SenseAdder
{
	private static String xmlID = "ANALYZESENSE";

	public AnalyzeSense( Element source )
	{
		super( source, xmlID );
	}

	public ArrayList<Adder> getAssignedAdders()
	{
		ArrayList<Adder> adders = assignedAdders;
		// A null list is replaced by a new empty list stored in the field, so later calls see the
		// same list.
		if (adders == null)
		{
			assignedAdders = new ArrayList<Adder>();
			adders = assignedAdders;
		}

		ArrayList<String> myGroups = getSenseGroups();
		
		// Without a selected option the stored adders are returned without pruning or cost
		// updates.
		if ((getSelectedOption() == null) || (getSelectedOption().getXMLID() == null))
			return adders;
		// Walking from the end lets remove(t) drop entries without shifting the ones still to be
		// checked.
		for (int t=adders.size()-1; t>=0; t--)
		{
			Adder adder = adders.get(t);
			// Four adder shapes are handled: GROUP with an option naming a group, an XML ID ending
			// in GROUP naming the group itself, SINGLE with an option naming a sense, and any
			// other ID naming a sense directly.
			if ((adder.getXMLID().equals("GROUP")) && (adder.getSelectedOption() != null))
			{
				// Needs a selected option on this adder; the early return above ensures one.
				if (adder.getSelectedOption().getXMLID().equals(getSelectedOption().getXMLID()))
				{
					adders.remove(t);
				}
				else
				{
					for (SenseGroup group : SenseGroup.getAllGroups())
					{
						if (group.getXMLID().equals(adder.getSelectedOption().getXMLID()))
						{
							// An adder survives only if its group lacks this adder built in yet
							// has DISCRIMINATORY; if no group matches its ID it is kept unpriced.
							if (group.getSenseAdders(getID()).contains(getXMLID()))
							{
								adders.remove(t);
							}
							else if (!group.getSenseAdders(getID()).contains("DISCRIMINATORY"))
							{
								adders.remove(t);
							}
							else
							{
								// Example: groupCost 5 with levels 3 prices the adder at 15 when
								// levelValue is at least 1, else at 5.
								if (levelValue < 1.0)
								{
									adder.setBaseCost(groupCost);
								}
								else
									adder.setBaseCost(groupCost*levels);
							}
							break;
						}
					}
				}
			}
			else if (adder.getXMLID().endsWith("GROUP"))
			{
				if (adder.getXMLID().equals(getSelectedOption().getXMLID()))
				{
					adders.remove(t);
				}
				else
				{
					for (SenseGroup group : SenseGroup.getAllGroups())
					{
						if (group.getXMLID().equals(adder.getXMLID()))
						{
							if (group.getSenseAdders(getID()).contains(getXMLID()))
							{
								adders.remove(t);
							}
							else if (!group.getSenseAdders(getID()).contains("DISCRIMINATORY"))
							{
								adders.remove(t);
							}
							else
							{
								if (levelValue < 1.0)
								{
									adder.setBaseCost(groupCost);
								}
								else
									adder.setBaseCost(groupCost*levels);
							}
							break;
						}
					}
				}
			}
			else if ((adder.getXMLID().equals("SINGLE")) && (adder.getSelectedOption() != null))
			{
				if (adder.getSelectedOption().getXMLID().equals(getSelectedOption().getXMLID()))
				{
					adders.remove(t);
				}
				else
				{
					for (Sense sense : Sense.getAllSenses())
					{
						if (sense.getXMLID().equals(adder.getSelectedOption().getXMLID()))
						{
							// A sense whose group is already one of this adder's groups is covered
							// by that group, so its separate adder is dropped.
							if (myGroups.contains(sense.getGroup().getXMLID()))
							{
								adders.remove(t);
							}
							else 
							{
								ArrayList<String> myAdders = sense.getBuiltInSenseAdders(getID());
								if (myAdders.contains(getXMLID()))
								{
									adders.remove(t);
								}
								else if (!myAdders.contains("DISCRIMINATORY"))
								{
									adders.remove(t);
								}
								else
								{
									if (levelValue < 1.0)
									{
										adder.setBaseCost(senseCost);
									}
									else
										adder.setBaseCost(senseCost*levels);
								}
							}
							break;
						}
					}
				}
			}
			else
			{
				if (adder.getXMLID().equals(getSelectedOption().getXMLID()))
				{
					adders.remove(t);
				}
				else
				{
					for (Sense sense : Sense.getAllSenses())
					{
						if (sense.getXMLID().equals(adder.getXMLID()))
						{
							if (myGroups.contains(sense.getGroup().getXMLID()))
							{
								adders.remove(t);
							}
							else 
							{
								ArrayList<String> myAdders = sense.getBuiltInSenseAdders(getID());
								if (myAdders.contains(getXMLID()))
								{
									adders.remove(t);
								}
								else if (!myAdders.contains("DISCRIMINATORY"))
								{
									adders.remove(t);
								}
								else
								{
									if (levelValue < 1.0)
									{
										adder.setBaseCost(senseCost);
									}
									else
										adder.setBaseCost(senseCost*levels);
								}
							}
							break;
						}
					}
				}
			}
		}
		return adders;
	}

	protected ArrayList<Adder> getAutomaticAdders()
	{
		ArrayList others = new ArrayList();
		
		ArrayList<String> myGroups = getSenseGroups();
		
		// Side effect: with no usable selection, the first option from getOptions becomes the
		// selected option.
		if ((getSelectedOption() == null) || (getSelectedOption().getXMLID() == null))
		{
			ArrayList options = getOptions();
			if (options.size() > 0)
			{
				setSelectedOption((Adder)options.get(0));
			}
		}
		// With still nothing selected, for instance when getOptions is empty, no automatic adders
		// are made.
		if ((getSelectedOption() == null) || (getSelectedOption().getXMLID() == null))
			return others;
		// Per-group adders are made only when groups have a cost and the selection is not "ALL".
		if ((groupCost > 0) && (!getSelectedOption().getXMLID().equals("ALL")))
		{
			ArrayList excludedGroups = getSenseGroups();
			for (SenseGroup group : SenseGroup.getOwnedGroups())
			{
				// UNUSUALGROUP, NOGROUP and this adder's own groups never get an automatic group
				// adder.
				if ((!group.getXMLID().equals("UNUSUALGROUP")) && (!group.getXMLID().equals("NOGROUP")) && (!excludedGroups.contains(group.getXMLID())))
				{
					ArrayList senseAdders = group.getSenseAdders(getID());
					if (senseAdders.contains(getXMLID()))
					{
						continue;
					}
					if (!senseAdders.contains("DISCRIMINATORY"))
					{
						continue;
					}
					// Each automatic adder is exclusive and has no sub-adders; the leveled form
					// also gets level value -1.0 besides the cost times levels.
					Adder adder = new Adder(group);
					adder.setAvailableAdders(new ArrayList());
					adder.setExclusive(true);
					if (levelValue < 1.0)
					{
						adder.setBaseCost(groupCost);
					}
					else
					{
						adder.setLevelValue(-1.0);
						adder.setBaseCost(groupCost*levels);
					}
					others.add(adder);
				}
			}
		}
		if (senseCost > 0)
		{
			ArrayList excludedSenses = getSenses();
			for (Sense sense : Sense.getOwnedSenses())
			{
				// Senses already listed by getSenses, or belonging to one of this adder's groups,
				// are skipped.
				if (excludedSenses.contains(sense.getXMLID()))
					continue;
				if (myGroups.contains(sense.getGroup().getXMLID()))
					continue;
				ArrayList myAdders = sense.getBuiltInSenseAdders(getID());
				if (myAdders.contains(getXMLID()))
				{
					continue;
				}
				if (!myAdders.contains("DISCRIMINATORY"))
				{
					continue;
				}
				Adder adder = new Adder(sense);
				adder.setExclusive(true);
				adder.setAvailableAdders(new ArrayList());
				if (levelValue < 1.0)
				{
					adder.setBaseCost(senseCost);
				}
				else
					adder.setBaseCost(senseCost*levels);
				others.add(adder);
			}
		}
		return others;
	}

	public String getDamageDisplay()
	{
		return "";
	}

	public ArrayList<Adder> getOptions()
	{
		ArrayList options = new ArrayList();
		
		if (groupCost > 0)
		{
			for (SenseGroup group : SenseGroup.getOwnedGroups())
			{
				// A group or sense whose XML ID is already in the options is not added a second
				// time.
				if (GenericObject.findObjectByID(options, group.getXMLID()) == null)
				{
					if (group.getSenseAdders(getID()).contains(getXMLID()))
					{
						continue;
					}
					if (!group.getSenseAdders().contains("DISCRIMINATORY"))
					{
						continue;
					}
					Adder adder = new Adder(group);
					// Here a positive levelValue sets a per-level cost, while any other value sets
					// a flat base cost.
					if (levelValue > 0.0)
					{
						adder.setLevelCost(groupCost);
					}
					else
						adder.setBaseCost(groupCost);
					options.add(adder);
				}
			}
		}
		if (senseCost > 0)
		{
			for (Sense sense : Sense.getOwnedSenses())
			{
				if (GenericObject.findObjectByID(options, sense.getXMLID()) == null)
				{
					ArrayList myAdders = sense.getBuiltInSenseAdders(getID());
					if (myAdders.contains(getXMLID()))
					{
						continue;
					}
					if (!sense.getBuiltInSenseAdders().contains("DISCRIMINATORY"))
					{
						continue;
					}
					Adder adder = new Adder(sense);
					if (levelValue > 0.0)
					{
						adder.setLevelCost(senseCost);
					}
					else
						adder.setBaseCost(senseCost);
					options.add(adder);
				}
			}
		}
		// "ALL" is inserted at index 0, and only when at least one group or sense option exists.
		if ((allCost > 0) && (GenericObject.findObjectByID(options,"ALL") == null) && (options.size() > 0))
		{
			Adder option = new Adder(new Element("ADDER"));
			option.setXMLID("ALL");
			if (levelValue > 0.0)
			{
				option.setLevelCost(allCost);
			}
			else
				option.setBaseCost(allCost);
			option.setDisplay("All Sense Groups");
			option.setAlias("All Sense Groups");
			options.add(0,option);
		}
		return options;
	}
	
	/**
	 * Prefixing DISCRIMINATORY groups this adder with that sense adder in sorted lists.
	 */
	public String getSortingValue()
	{
		return "DISCRIMINATORY"+super.getSortingValue();
	}

}
