/*
 * Keeps a static registry of sense groups and reports which groups and sense adders the active
 * hero has. A group with a non-blank XMLID that is included in the template replaces any
 * registered group with the same XMLID. When the registry is empty at construction, clear() first
 * seeds it with the pseudo groups UNUSUALGROUP and NOGROUP. getOwnedGroups reports groups the
 * hero's senses belong to, plus MENTALGROUP when a MENTAL power is owned. getSenseAdders merges
 * the template's PROVIDES list with the sense adders the hero owns for the group, and both results
 * are cached for one second.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class SenseGroup extends Power {
	/**
	 * Shared by every instance; clear() empties it and re-adds only the two pseudo groups.
	 */
	private static ArrayList<SenseGroup> allGroups = new ArrayList<SenseGroup>();

	public static void addGroup(SenseGroup s) {
		allGroups.add(s);
	}

	public static void clear() {
		allGroups.clear();
		// The pseudo groups use add=false. With the public constructor, the now-empty registry
		// would call clear() again and recurse without end.
		SenseGroup s = new SenseGroup(new Element("SENSEGROUP"), false);
		s.display = "Unusual Group";
		s.alias = "Unusual Group";
		s.xmlID = "UNUSUALGROUP";
		allGroups.add(s);

		s = new SenseGroup(new Element("SENSEGROUP"), false);
		s.display = "no Sense Group";
		s.alias = "no Sense Group";
		s.xmlID = "NOGROUP";
		allGroups.add(s);

	}

	public static ArrayList<SenseGroup> getAllGroups() {
		return allGroups;
	}

	/**
	 * Linear search by XMLID; returns null when no group matches.
	 */
	public static SenseGroup getGroupByID(String id) {
		for (SenseGroup s : getAllGroups()) {
			if (s.getXMLID().equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static long ownedGroupsLastCall;
	private static ArrayList<SenseGroup> ownedGroupsSaver;

	public static ArrayList<SenseGroup> getOwnedGroups() {
		// reuse the last result if it was computed less than a second ago
		long tmp = System.currentTimeMillis();
		// Within the one-second window the same list object is returned, so hero changes made
		// meanwhile don't show and all callers share that list.
		if (tmp - ownedGroupsLastCall < 1000 && ownedGroupsSaver != null) {
			return ownedGroupsSaver;
		}
		ownedGroupsLastCall = tmp;
		ArrayList<SenseGroup> returnList = new ArrayList<SenseGroup>();
		if (allGroups == null) {
			allGroups = new ArrayList<SenseGroup>();
		}
		ArrayList<Sense> allSenses = Sense.getOwnedSenses();
		main: for (SenseGroup group : allGroups) {
			// Pseudo groups are never reported as owned.
			if (group.getXMLID().equals("UNUSUALGROUP") || group.getXMLID().equals("NOGROUP")) {
				continue;
			}
			if (findObjectByID(returnList, group.getXMLID()) != null) {
				continue;
			}
			// A group is owned when any owned sense's group has the same XMLID.
			for (Sense s : allSenses) {
				if (s.getGroup() == null) {
					continue;
				}
				if (s.getGroup().getXMLID().equals(group.getXMLID())) {
					returnList.add(group);
					continue main;
				}
			}
			// MENTALGROUP also counts when a power or an equipment item, or a power one level
			// inside a compound power, has the MENTAL type.
			if (group.getXMLID().equals("MENTALGROUP") && HeroDesigner.getActiveHero() != null) {
				for (GenericObject g : HeroDesigner.getActiveHero().getPowers()) {
					if (g.getTypes().contains("MENTAL")) {
						returnList.add(group);
						continue main;
					}
					if (g instanceof CompoundPower) {
						for (GenericObject a : ((CompoundPower) g).getPowers()) {
							if (a.getTypes().contains("MENTAL")) {
								returnList.add(group);
								continue main;
							}
						}
					}
				}
				for (GenericObject g : HeroDesigner.getActiveHero().getEquipment()) {
					if (g.getTypes().contains("MENTAL")) {
						returnList.add(group);
						break;
					}
					if (g instanceof CompoundPower) {
						for (GenericObject a : ((CompoundPower) g).getPowers()) {
							if (a.getTypes().contains("MENTAL")) {
								returnList.add(group);
								continue main;
							}
						}
					}
				}
			}
		}
		// Sorted by the objects' natural ordering before being cached.
		Collections.sort(returnList);
		ownedGroupsSaver = returnList;
		return returnList;
	}

	/**
	 * Upper-cased ids from PROVIDES children, with duplicates removed.
	 */
	private ArrayList<String> senseAdders;

	public SenseGroup(Element e) {
		super(e);
		if (allGroups.size() == 0) {
			clear();
		}
		if (xmlID != null && xmlID.trim().length() > 0 && includedInTemplate()) {
			// Equality is by XMLID, so this removes every earlier group with the same id and the
			// newest definition wins.
			while (allGroups.contains(this)) {
				allGroups.remove(this);
			}
			allGroups.add(this);
		}
	}

	protected SenseGroup(Element e, boolean add) {
		super(e);
		if (add) {
			if (allGroups.size() == 0) {
				clear();
			}
			if (xmlID != null && xmlID.trim().length() > 0 && includedInTemplate()) {
				while (allGroups.contains(this)) {
					allGroups.remove(this);
				}
				allGroups.add(this);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SenseGroup) {
			if (((SenseGroup) o).getXMLID().equals(getXMLID())) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change this group's
	 * defaults.
	 */
	public ArrayList<String> getDefaultSenseAdders() {
		if (senseAdders == null) {
			senseAdders = new ArrayList<String>();
		}
		return senseAdders;
	}

	private ArrayList<String> senseAddersSaver;
	private long senseAddersLastCall;

	/**
	 * Starts from a clone so the defaults stay untouched, then adds each distinct XMLID of a sense
	 * adder on the hero's powers, equipment or compound contents whose sense groups include this
	 * group's id. With no active hero the defaults copy is returned and not cached.
	 */
	public ArrayList<String> getSenseAdders() {
		// reuse the last result if it was computed less than a second ago
		long tmp = System.currentTimeMillis();
		if (tmp - senseAddersLastCall < 1000 && senseAddersSaver != null) {
			return senseAddersSaver;
		}
		senseAddersLastCall = tmp;

		if (senseAdders == null) {
			senseAdders = new ArrayList<String>();
		}
		ArrayList<String> returnList = (ArrayList<String>) senseAdders.clone();
		if (HeroDesigner.getActiveHero() == null) {
			return returnList;
		}
		for (GenericObject g : HeroDesigner.getActiveHero().getPowers()) {
			if (g instanceof SenseAdder) {
				SenseAdder sa = (SenseAdder) g;
				if (sa.getSenseGroups().contains(getXMLID())) {
					if (!returnList.contains(sa.getXMLID())) {
						returnList.add(sa.getXMLID());
					}
				}
			} else if (g instanceof CompoundPower) {
				for (GenericObject g2 : ((CompoundPower) g).getPowers()) {
					if (g2 instanceof SenseAdder) {
						SenseAdder sa = (SenseAdder) g2;
						if (sa.getSenseGroups().contains(getXMLID())) {
							if (!returnList.contains(sa.getXMLID())) {
								returnList.add(sa.getXMLID());
							}
						}
					}
				}
			}
		}
		for (GenericObject g : HeroDesigner.getActiveHero().getEquipment()) {
			if (g instanceof SenseAdder) {
				SenseAdder sa = (SenseAdder) g;
				if (sa.getSenseGroups().contains(getXMLID())) {
					if (!returnList.contains(sa.getXMLID())) {
						returnList.add(sa.getXMLID());
					}
				}
			} else if (g instanceof CompoundPower) {
				for (GenericObject g2 : ((CompoundPower) g).getPowers()) {
					if (g2 instanceof SenseAdder) {
						SenseAdder sa = (SenseAdder) g2;
						if (sa.getSenseGroups().contains(getXMLID())) {
							if (!returnList.contains(sa.getXMLID())) {
								returnList.add(sa.getXMLID());
							}
						}
					}
				}
			}
		}
		senseAddersSaver = returnList;
		return returnList;
	}

	/**
	 * Same merge as getSenseAdders() but uncached, and it skips the sense adder whose getID()
	 * equals not, giving the group's adders without that object.
	 */
	public ArrayList<String> getSenseAdders(long not) {
		if (senseAdders == null) {
			senseAdders = new ArrayList<String>();
		}
		ArrayList<String> returnList = (ArrayList<String>) senseAdders.clone();
		if (HeroDesigner.getActiveHero() == null) {
			return returnList;
		}
		for (GenericObject g : HeroDesigner.getActiveHero().getPowers()) {
			if (g instanceof SenseAdder) {
				SenseAdder sa = (SenseAdder) g;
				if (sa.getID() != not) {
					if (sa.getSenseGroups().contains(getXMLID())) {
						if (!returnList.contains(sa.getXMLID())) {
							returnList.add(sa.getXMLID());
						}
					}
				}
			} else if (g instanceof CompoundPower) {
				for (GenericObject g2 : ((CompoundPower) g).getPowers()) {
					if (g2 instanceof SenseAdder) {
						SenseAdder sa = (SenseAdder) g2;
						if (sa.getID() != not) {
							if (sa.getSenseGroups().contains(getXMLID())) {
								if (!returnList.contains(sa.getXMLID())) {
									returnList.add(sa.getXMLID());
								}
							}
						}
					}
				}
			}
		}
		for (GenericObject g : HeroDesigner.getActiveHero().getEquipment()) {
			if (g instanceof SenseAdder) {
				SenseAdder sa = (SenseAdder) g;
				if (sa.getID() != not) {
					if (sa.getSenseGroups().contains(getXMLID())) {
						if (!returnList.contains(sa.getXMLID())) {
							returnList.add(sa.getXMLID());
						}
					}
				}
			} else if (g instanceof CompoundPower) {
				for (GenericObject g2 : ((CompoundPower) g).getPowers()) {
					if (g2 instanceof SenseAdder) {
						SenseAdder sa = (SenseAdder) g2;
						if (sa.getID() != not) {
							if (sa.getSenseGroups().contains(getXMLID())) {
								if (!returnList.contains(sa.getXMLID())) {
									returnList.add(sa.getXMLID());
								}
							}
						}
					}
				}
			}
		}
		return returnList;
	}

	@Override
	public int hashCode() {
		return getXMLID().hashCode();
	}

	@Override
	protected void init(Element e) {
		super.init(e);
		// An XMLID attribute on the element overrides whatever super.init set.
		String tmp = XMLUtility.getValue(e, "XMLID");
		if (tmp != null) {
			xmlID = tmp;
		}
		// Each PROVIDES text is trimmed and upper-cased, so " radio " and "RADIO" count as the
		// same entry.
		for (Element child : (List<Element>) e.getChildren("PROVIDES")) {
			String s = child.getTextTrim().toUpperCase();
			if (senseAdders == null) {
				senseAdders = new ArrayList<String>();
			}
			if (!senseAdders.contains(s)) {
				senseAdders.add(s);
			}
		}
	}

}
