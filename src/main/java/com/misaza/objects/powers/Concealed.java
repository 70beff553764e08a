/*
 * Works out which sense and sense-group adders a CONCEALED power offers, adds automatically and
 * keeps, and writes its summary line as a minus to PER Rolls. getOptions lists the owned groups
 * and senses that are active or have TRANSMIT built in and do not already carry this power's
 * XMLID. It can also put an ALL choice first. Once an option is selected, getAutomaticAdders adds
 * the remaining qualifying groups and senses, and getAssignedAdders prunes and reprices the user's
 * own adders by the same tests. All of them read owned senses through static lookups on Sense and
 * SenseGroup. When levelValue is 1 or more, the inherited groupCost, senseCost or allCost scales
 * with levels; otherwise it is charged once.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

import org.jdom.Element;

public class Concealed extends SenseAdder {
	/**
	 * XMLID handed to SenseAdder by the constructor, so every instance is built as a CONCEALED
	 * power.
	 */
	private static String xmlID = "CONCEALED";
	
	public Concealed(Element e) {
		super(e, xmlID);
	}
	
	@Override
	public ArrayList<Adder> getAssignedAdders() {
		ArrayList<Adder> adders = super.getAssignedAdders();
		ArrayList<String> groups = getSenseGroups();
		ArrayList<Sense> senses = Sense.getOwnedSenses();

        groups = groups != null ? groups : new ArrayList<>();
		
		// With no selected option the assigned adders are returned as they are, with no filtering
		// or repricing.
		if (getSelectedOption() == null || getSelectedOption().getXMLID() == null) {
			return adders;
		} else {
			// Walks the list backwards so that remove(loop) never shifts an entry that has not
			// been visited yet.
			adderLoop: for (int loop = adders.size() - 1; loop >= 0; loop--) {
				Adder adder = adders.get(loop);
				
				// A GROUP adder names its group through its selected option. It is dropped when
				// that group is the power's own target, when the group already has this power
				// built in, or when no owned sense in it is active or has TRANSMIT; otherwise it
				// is repriced.
				if (adder.getXMLID().equals("GROUP") && adder.getSelectedOption() != null) {
					if (adder.getSelectedOption().getXMLID().equals(getSelectedOption().getXMLID())) {
						adders.remove(loop);
					} else {
						for (SenseGroup group: SenseGroup.getAllGroups()) {
							if (group.getXMLID().equals(adder.getSelectedOption().getXMLID())) {
								// The group builds this power in for this object's ID, so charging
								// for it again would count it twice.
								if (group.getSenseAdders(getID()).contains(getXMLID())) {
									adders.remove(loop);
									continue adderLoop;
								} else {
									boolean groupActive = false;
									for (Sense sense: senses) {
										if (sense.getGroup().equals(group)) {
											if (sense.isActive() || sense.getBuiltInSenseAdders().contains("TRANSMIT")) {
												groupActive = true;
												break;
											}
										}
									}
									if (!groupActive) {
										adders.remove(loop);
										continue adderLoop;
									} else {
										// For example, with groupCost 5 and levels 3, a levelled
										// power charges 15 and a non-levelled one charges 5.
										if (levelValue < 1) {
											adder.setBaseCost(groupCost);
										} else {
											adder.setBaseCost(groupCost * levels);
										}
										continue adderLoop;
									}
								}
							}
						}
					}
				} else if (adder.getXMLID().endsWith("GROUP")) {
					if (adder.getXMLID().equals(getSelectedOption().getXMLID())) {
						adders.remove(loop);
					} else {
						for (SenseGroup group: SenseGroup.getAllGroups()) {
							if (group.getXMLID().equals(adder.getXMLID())) {
								if (group.getSenseAdders(getID()).contains(getXMLID())) {
									adders.remove(loop);
									continue adderLoop;
								} else {
									boolean groupActive = false;
									for (Sense sense: senses) {
										if (sense.getGroup().equals(group)) {
											if (sense.isActive() || sense.getBuiltInSenseAdders().contains("TRANSMIT")) {
												groupActive = true;
												break;
											}
										}
									}
									if (!groupActive) {
										adders.remove(loop);
										continue adderLoop;
									} else {
										if (levelValue < 1) {
											adder.setBaseCost(groupCost);
										} else {
											adder.setBaseCost(groupCost * levels);
										}
										continue adderLoop;
									}
								}
							}
						}
					}

				} else if (adder.getXMLID().equals("SINGLE") && adder.getSelectedOption() != null) {
					if (adder.getSelectedOption().getXMLID().equals(getSelectedOption().getXMLID())) {
						adders.remove(loop);
					} else {
						boolean found = false;
						for (Sense sense: senses) {
							if (sense.getXMLID().equals(adder.getSelectedOption().getXMLID())) {
								found = true;
								// The sense's whole group is already among the groups this power
								// covers, so a separate sense adder would be redundant.
								if (groups.contains(sense.getGroup().getXMLID())) {
									adders.remove(loop);
									continue adderLoop;
								} else {
									ArrayList<String> adds = sense.getBuiltInSenseAdders(getID());
									if (adds.contains(getXMLID())) {
										adders.remove(loop);
										continue adderLoop;
									} else {
										if (!sense.isActive() && !adds.contains("TRANSMIT")) {
											adders.remove(loop);
											continue adderLoop;
										} else {
											if (levelValue < 1) {
												adder.setBaseCost(senseCost);
											} else {
												adder.setBaseCost(senseCost * levels);
											}
										}
									}
								}
								break;
							}
						}
						if (!found) {
							adders.remove(loop);
						}
					}
				} else if (adder.getXMLID().equals(getSelectedOption().getXMLID()) &&
						adder.getDisplay().equals(getSelectedOption().getDisplay())) {
					// The adder is the very option the power targets, matched by both XMLID and
					// display, so it is not charged again.
					adders.remove(loop);
				} else {
					// Any other adder is treated as a sense adder named by its own XMLID and goes
					// through the same removal tests as SINGLE.
					boolean found = false;
					for (Sense sense: senses) {
						if (sense.getXMLID().equals(adder.getXMLID())) {
							// Several Detect senses can share the DETECT XMLID, so only the one
							// whose built display equals the adder's display counts as a match.
							if (sense.getXMLID().equals("DETECT")) {
								if (!getDetectDisplay((Detect) sense).equals(adder.getDisplay())) {
									continue;
								}
							}
							found = true;
							// The null check lets a sense without a group fall through to the
							// built-in and active tests.
							if (sense.getGroup() != null && groups.contains(sense.getGroup().getXMLID())) {
								adders.remove(loop);
								continue adderLoop;
							} else {
								ArrayList<String> adds = sense.getBuiltInSenseAdders(getID());
								if (adds.contains(getXMLID())) {
									adders.remove(loop);
									continue adderLoop;
								} else {
									if (!sense.isActive() && !adds.contains("TRANSMIT")) {
										adders.remove(loop);
										continue adderLoop;
									} else {
										if (levelValue < 1) {
											adder.setBaseCost(senseCost);
										} else {
											adder.setBaseCost(senseCost * levels);
										}
									}
								}
							}
							break;
						}
					}
					if (!found) {
						adders.remove(loop);
					}
				}
			}
		}
		
		return adders;
	}
	
	@Override
	protected ArrayList<Adder> getAutomaticAdders() {
		// Starts from a fresh list, so the result never includes the user's assigned adders.
		ArrayList<Adder> adders = new ArrayList<Adder>();
		ArrayList<String> groups = getSenseGroups();
		ArrayList<Sense> senses = Sense.getOwnedSenses();
		
		if (getSelectedOption() == null || getSelectedOption().getXMLID() == null) {
			return adders;
		} else {
			// When ALL is selected, every group is covered already, so no group adders are added.
			if (groupCost > 0 && !getSelectedOption().getXMLID().equals("ALL")) {
				ArrayList<String> allGroups = getSenseGroups();
				for (SenseGroup group: SenseGroup.getOwnedGroups()) {
					// These two groups are always skipped here, even when they are owned and
					// active.
					if (group.getXMLID().equals("UNUSUALGROUP") || group.getXMLID().equals("NOGROUP")) {
						continue;
					}
					if (!allGroups.contains(group.getXMLID())) {
						boolean groupActive = false;
						for (Sense sense: senses) {
							if (sense.getGroup().equals(group)) {
								if (sense.isActive() || sense.getBuiltInSenseAdders().contains("TRANSMIT")) {
									groupActive = true;
									break;
								}
							}
						}
						// The adder is exclusive and gets empty adder lists, so it cannot be
						// nested further.
						if (groupActive && !group.getSenseAdders(getID()).contains(getXMLID())) {
							Adder adder = new Adder(group);
							adder.setAvailableAdders(new ArrayList<Adder>());
							adder.setAssignedAdders(new ArrayList<Adder>());
							adder.setExclusive(true);
							if (levelValue < 1) {
								adder.setBaseCost(groupCost);
							} else {
								// With levels in use, the level value is cleared and the whole
								// levelled cost goes into the base cost instead.
								adder.setLevelValue(-1);
								adder.setBaseCost(groupCost * levels);
							}
							adders.add(adder);
						}
					}
				}
			}
			
			if (senseCost > 0) {
				ArrayList<String> allSenses = getSenses();
				senseLoop: for (Sense sense: senses) {
					// A sense already listed by getSenses is skipped, except DETECT, whose
					// instances are told apart by display below.
					if (allSenses.contains(sense.getXMLID()) && !sense.getXMLID().equals("DETECT")) {
						continue;
					}
					if (groups.contains(sense.getGroup().getXMLID())) {					
						continue;
					}
					
					if (sense.getXMLID().equals("DETECT")) {
						String display = getDetectDisplay((Detect) sense);
						if (display.equals(getSelectedOption().getDisplay())) {
							continue senseLoop;
						}
						// This calls the overriding getAssignedAdders above, so a Detect the user
						// has already picked, or that survives pruning, is not added a second
						// time.
						for (Adder adder: getAssignedAdders()) {
							if (adder.getDisplay().equals(display)) {
								continue senseLoop;
							}
						}
					}
					
					ArrayList<String> adds = sense.getBuiltInSenseAdders(getID());
					if (adds.contains(getXMLID())) {
						continue;
					} else {
						if (!sense.isActive() && !adds.contains("TRANSMIT")) {
							continue;
						} else {
							Adder adder = new Adder(sense);
							// A Detect adder takes its computed display and alias and loses its
							// options, levels and selection, so it is priced as a flat sense.
							if (sense.getXMLID().equals("DETECT")) {
								adder.setDisplay(getDetectDisplay((Detect) sense));
								adder.setAlias(getDetectDisplay((Detect) sense));
								adder.setOptions(new ArrayList<Adder>());
								adder.setLevelValue(-1);
								adder.setLevelCost(-1);
								adder.setSelectedOption(null);
							}							
							adder.setExclusive(true);
							adder.setAvailableAdders(new ArrayList<Adder>());
							adder.setAssignedAdders(new ArrayList<Adder>());
							if (levelValue < 1) {
								adder.setBaseCost(senseCost);
							} else {
								adder.setBaseCost(senseCost * levels);
							}
							adders.add(adder);
						}
					}
				}
			}
		}
		return adders;
	}
	
	@Override
	public String getColumn2Output() {
		// Text is built as an optional italic name, then the alias, then a parenthesised penalty.
		// For example, levels 3, option alias "Sight Group" and modifiers "Hearing Group" give "
		// (-3 to Sight Group and Hearing Group PER Rolls)".
		String display = getAlias();
		
		if (getName().trim().length() > 0) {
			display = "<i>" + getName() + ":</i>  " + display;
		}
		
		String extra = " (-" + getLevels() + " to ";
		
		if (getSelectedOption() != null) {
			extra += getSelectedOption().getAlias();
			String modifiers = getAdderString();
			
			if (modifiers.trim().length() > 0) {
				extra += ", " + modifiers;
				// Swaps the last comma for " and". With modifiers "A, B", only the comma before B
				// changes, giving "Sight Group, A and B".
				extra = extra.substring(0, extra.lastIndexOf(",")) + " and" + extra.substring(extra.lastIndexOf(",")+1, extra.length());
			}
		} else {
			String modifiers = getAdderString();
			if (modifiers.trim().length() > 0) {
				extra += " " + modifiers;
				// Without a selected option, a lone modifier has no comma to replace, so the text
				// is left as it is.
				if (extra.indexOf(", ") > 0) {
					extra = extra.substring(0, extra.lastIndexOf(",")) + " and" + extra.substring(extra.lastIndexOf(",")+1, extra.length());
				}
			}
		}
		extra += " PER Rolls)";
		
		display += extra;
		
		if (getInput() != null && getInput().trim().length() > 0) {
			display += ":  " + getInput();
		}
		
		display += getModifierString();
		
		if (getEndUsage() > 0) {
			// The END note appears only when the hero owns an ENDURANCERESERVE power, this power
			// lacks an ENDRESERVEOREND modifier and the useWG preference is off.
			if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
				if (GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
					if (getUseENDReserve()) {
						display += " (uses END Reserve)";
					} else {
						display += " (uses Personal END)";
					}
				}
			}
		}
		
		return display;
	}
	
	@Override
	public String getDamageDisplay() {
		return "";
	}
	
	@Override
	public ArrayList<Adder> getOptions() {
		ArrayList<Adder> adders = new ArrayList<Adder>();
		ArrayList<Sense> senses = Sense.getOwnedSenses();
		int count = 0;
		
		// Uses the no-argument getSenseAdders, so an option is left out whenever the group has
		// this power built in, whatever the object ID.
		if (groupCost > 0) {
			for (SenseGroup group: SenseGroup.getOwnedGroups()) {
				if (GenericObject.findObjectByID(adders, group.getXMLID()) == null) {
					if (!group.getSenseAdders().contains(getXMLID())) {
						boolean groupActive = false;
						for (Sense sense: senses) {
							if (sense.getGroup().equals(group)) {
								if (sense.isActive() || sense.getBuiltInSenseAdders().contains("TRANSMIT")) {
									groupActive = true;
									break;
								}
							}
						}
						if (groupActive) {
							Adder adder = new Adder(group);
							if (levelValue > 0) {
								adder.setLevelCost(groupCost);
							} else {
								adder.setBaseCost(groupCost);
							}
							adders.add(adder);
							count++;
						}
					}
				}
			}
		}
		
		// The ALL choice is offered only when at least two groups qualified and allCost is
		// positive. It is inserted at index 0 so it appears first.
		if (count > 1 && allCost > 0 && GenericObject.findObjectByID(adders, "ALL") == null) {
			Adder adder = new Adder(new Element("ADDER"));
			adder.setXMLID("ALL");
			if (levelValue > 0) {
				adder.setLevelCost(allCost);
			} else {
				adder.setBaseCost(allCost);
			}
			adder.setDisplay("all Sense Groups");
			adder.setAlias("all Sense Groups");
			adders.add(0, adder);
		}
		
		if (senseCost > 0) {
			senseLoop: for (Sense sense: senses) {
				ArrayList<String> adds = sense.getBuiltInSenseAdders();
				if (adds.contains(getXMLID())) {
					continue;
				} else {
					String display = sense.getDisplay();
					if (sense.getXMLID().equals("DETECT")) {						
						display = getDetectDisplay((Detect) sense);
					}
					// A sense is skipped when any option already listed, group or sense, has the
					// same display text. This also removes repeated Detect entries.
					for (Adder adder: adders) {
						if (adder.getDisplay().equals(display)) {
							continue senseLoop;
						}
					}
					if (!sense.isActive() && !adds.contains("TRANSMIT")) {
						continue;
					} else {
						Adder adder = new Adder(sense);
						// When levelled, the cost goes into levelCost with a zero base. Otherwise
						// it is a flat base cost with the level value cleared to -1.
						if (levelValue > 0) {
							adder.setBaseCost(0);
							adder.setLevelCost(senseCost);
						} else {
							adder.setLevelCost(0);
							adder.setLevelValue(-1);
							adder.setBaseCost(senseCost);
						}
						if (sense.getXMLID().equals("DETECT")) {
							adder.setDisplay(display);
							adder.setAlias(display);
							adder.setAvailableAdders(new ArrayList<Adder>());
							adder.setAssignedAdders(new ArrayList<Adder>());
						}
						adders.add(adder);
					}
				}
			}
		}
		return adders;
	}
}
