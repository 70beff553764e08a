/*
 * Models the Clairsentience power, where sense groups and single senses are chosen as the base
 * option and as adders, priced by four optional costs read from the power's XML element.
 * getOptions offers each sense group except UNUSUALGROUP and NOGROUP as a base option. When none
 * exist it sets oldMethod and uses the superclass options, and after that the adder methods return
 * the superclass lists almost unchanged. getAssignedAdders rebuilds the assigned list into priced
 * group and sense adders, drops ones a chosen group already covers, and writes the result back to
 * assignedAdders; getAvailableAdders builds its offer from that list. restoreFromSave must call
 * getOptions first so oldMethod is known before saved adders are matched, and getColumn2Output
 * turns the chosen groups, senses and time adders into the display text.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.jdom.Element;

/** This class stores the information for Clairsentience.
 */
public class Clairsentience extends Power {

	/**
	 * Tag ID handed to the Power constructor for this power.
	 */
	private static String xmlID = "CLAIRSENTIENCE";
	/**
	 * Cost of an extra sense group whose default sense adders include TARGETINGSENSE; init leaves
	 * it at -1 unless the XML gives a number, and any negative value means such groups are neither
	 * offered nor kept as adders.
	 */
	protected double targetingGroupCost;
	/**
	 * Cost of an extra single sense whose built-in sense adders include TARGETINGSENSE; negative
	 * means not offered or kept.
	 */
	protected double targetingSenseCost;
	/**
	 * Cost of an extra sense group without TARGETINGSENSE in its defaults; negative means not
	 * offered or kept.
	 */
	protected double nontargetingGroupCost;
	/**
	 * Cost of an extra single sense without TARGETINGSENSE built in; negative means not offered or
	 * kept.
	 */
	protected double nontargetingSenseCost;
	
	// Set when no sense groups are available; the superclass options
	// and adders are used unchanged.
	private boolean oldMethod;
	
	public Clairsentience (Element e) {
		super(e, xmlID);
	}

	/**
	 * Starts from the superclass list, applies the CONCEALED rule, and outside oldMethod swaps
	 * each group or sense pick for a freshly priced adder before removing duplicates; the result
	 * replaces the assignedAdders field, so calling this changes state as well as returning a
	 * list.
	 */
	public ArrayList<Adder> getAssignedAdders () {
		ArrayList aa = super.getAssignedAdders();
		
		// Walking backward lets items be removed without skipping the next one. CONCEALED stays
		// only when a TRANSMIT adder is also assigned, and then its text is rewritten to name this
		// power's alias.
		for (int i = aa.size()-1; i >= 0; i--) {
			Adder a = (Adder) aa.get(i);
			if (a.getXMLID().equals("CONCEALED")) {
				if (GenericObject.findObjectByID(aa,"TRANSMIT") != null) {
					a.setDisplay("Concealed (-[LVL] with " + getAlias() + " PER Rolls)");
					a.setAlias(a.getDisplay());
				}
				else
					aa.remove(i);
			}
			else if (a.getXMLID().equals("ANALYZESENSE")) {
				if (GenericObject.findObjectByID(aa,"DISCRIMINATORY") == null)
					;
			}
		}
		
		// Only the CONCEALED handling applies when the power runs on the superclass options.
		if (oldMethod)
			return aa;
		
		ArrayList<Adder> aa2 = new ArrayList<Adder>();
		
		ArrayList groups = SenseGroup.getAllGroups();
		ArrayList senses = Sense.getAllSenses();

		// Group and sense picks that have a selected option are rebuilt from the matching
		// SenseGroup or Sense. If no entry matches, or the matching cost field is negative, the
		// pick is left out of aa2; picks with no option yet are kept as they are.
		for (Adder a: (ArrayList<Adder>) aa) {
			if (a.getXMLID().equals("ADDITIONAL_GROUP") || a.getXMLID().equals("GROUP") || a.getXMLID().equals("SENSEGROUP")) {
				if (a.getSelectedOption() == null) {
					aa2.add(a);
					continue;
				}
				for (Iterator i = groups.iterator(); i.hasNext(); ) {
					SenseGroup g = (SenseGroup) i.next();
					if (g.getXMLID().equals(a.getSelectedOption().getXMLID())) {
						// TARGETINGSENSE in the group's defaults selects targetingGroupCost,
						// otherwise nontargetingGroupCost; the new adder is a flat-cost,
						// exclusive, selected item with no levels and no sub-adders.
						if (g.getDefaultSenseAdders().contains("TARGETINGSENSE") && targetingGroupCost >= 0) {
							Adder a2 = new Adder(g);
							a2.setLevelCost(-1);
							a2.setLevelValue(-1);
							a2.setAvailableAdders(new ArrayList<Adder>());
							a2.setBaseCost(targetingGroupCost);
							a2.setExclusive(true);
							a2.setAlias(a.getSelectedOption().getAlias());
							a2.setSelected(true);
							aa2.add(a2);
						}
						else if (! g.getDefaultSenseAdders().contains("TARGETINGSENSE") && nontargetingGroupCost >= 0) {
							Adder a2 = new Adder(g);
							a2.setLevelCost(-1);
							a2.setLevelValue(-1);
							a2.setAvailableAdders(new ArrayList<Adder>());
							a2.setBaseCost(nontargetingGroupCost);
							a2.setExclusive(true);
							a2.setAlias(a.getSelectedOption().getAlias());						
							a2.setSelected(true);
							aa2.add(a2);
						}
						break;
					}
				}				
			}
			else if (a.getXMLID().equals("ADDITIONAL_SENSE") || a.getXMLID().equals("SINGLE")) {
				if (a.getSelectedOption() == null) {
					aa2.add(a);
					continue;
				}
				for (Iterator i = senses.iterator(); i.hasNext(); ) {
					Sense s = (Sense) i.next();
					// The option ID goes through translateSense first, so a saved "SIGHT" matches
					// the sense "NORMALSIGHT".
					if (s.getXMLID().equals(translateSense(a.getSelectedOption().getXMLID()))) {
						if (s.getBuiltInSenseAdders().contains("TARGETINGSENSE") && targetingSenseCost >= 0) {
							Adder a2 = new Adder(s);
							a2.setLevelCost(-1);
							a2.setLevelValue(-1);
							a2.setAvailableAdders(new ArrayList<Adder>());
							a2.setBaseCost(targetingSenseCost);
							a2.setAlias(a.getSelectedOption().getAlias());
							a2.setSelected(true);
							a2.setExclusive(true);
							aa2.add(a2);
						}
						else if (! s.getBuiltInSenseAdders().contains("TARGETINGSENSE") && nontargetingSenseCost >= 0){
							Adder a2 = new Adder(s);
							a2.setLevelCost(-1);
							a2.setLevelValue(-1);
							a2.setAvailableAdders(new ArrayList<Adder>());
							a2.setBaseCost(nontargetingSenseCost);
							a2.setAlias(a.getSelectedOption().getAlias());
							a2.setSelected(true);
							a2.setExclusive(true);
							aa2.add(a2);
						}
						break;
					}
				}				
			}
			else 
				aa2.add(a);
		}
		
		ArrayList<SenseGroup> seenGroups = new ArrayList<SenseGroup>();
		Adder adder;
		
		// Seeding with the base option's group means an extra adder for that same group is removed
		// below.
		if (selectedOption != null) {
			SenseGroup g = SenseGroup.getGroupByID(selectedOption.getXMLID());
			if (g != null)
				seenGroups.add(g);
		}
		
		// Scanning from the end keeps the last adder for each group: with two adders for one
		// group, the later one is seen first and kept, and the earlier one is removed.
		for (int i = aa2.size()-1; i >= 0; i--) {
			adder = aa2.get(i);
			if (adder.getXMLID().endsWith("GROUP")) {
				SenseGroup g = SenseGroup.getGroupByID(adder.getXMLID());
				if (g != null) {
					if (seenGroups.contains(g))
						aa2.remove(i);
					else
						seenGroups.add(g);
				}
			}
		}
		
		// A single sense whose group is already chosen adds nothing, so it is dropped; adders that
		// are not senses pass untouched.
		for (int i = aa2.size()-1; i >= 0; i--) {
			adder = aa2.get(i);
			if (! adder.getXMLID().endsWith("GROUP") ) {
				Sense s = Sense.getSenseByID(adder.getXMLID());
				if (s != null)
					if (seenGroups.contains(s.getGroup()))
						aa2.remove(i);
			}				
		}
		
		assignedAdders = aa2;
		return aa2;
	}
	
	/**
	 * Produces the list shown for picking adders: assigned adders the superclass does not offer
	 * come first, then the sorted sense adders and superclass adders, then unsorted entries for
	 * every group and sense not yet covered.
	 */
	public ArrayList<Adder> getAvailableAdders() {
		ArrayList exclusions = new ArrayList<String>();
		// The superclass list is cloned so appending entries here leaves that list itself
		// unchanged.
		ArrayList<Adder> aa = (ArrayList<Adder>)super.getAvailableAdders().clone();

		if (oldMethod) 
			return aa;
		
		ArrayList<Adder> ba = new ArrayList<Adder>();
		ArrayList<Adder> requiredAdders = new ArrayList<Adder>();
		ArrayList allSenseAdders = SenseAdder.getAllSenseAdders();
		// This call also rewrites assignedAdders, as described in getAssignedAdders.
		ArrayList<Adder> assigned = getAssignedAdders();

		// Assigned adders missing from the superclass list are carried along as required entries,
		// and their IDs are excluded so they are not offered twice.
		for (Adder a: assigned) {
			if (a.getXMLID().equals("GENERIC_OBJECT"))
				continue;
			if (GenericObject.findObjectByID(aa,a.getXMLID()) == null) {
				requiredAdders.add(a);
				exclusions.add(a.getXMLID());
			}			
		}

		// RANGE, CONCEALED, MAKEASENSE and INCREASEDARC240 are never offered from the sense adder
		// catalogue.
		for (Iterator i = allSenseAdders.iterator(); i.hasNext(); ) {
			SenseAdder sa = (SenseAdder) i.next();
			if (sa.getXMLID().equals("RANGE") || sa.getXMLID().equals("CONCEALED") || sa.getXMLID().equals("MAKEASENSE"))
				continue;
			if (! exclusions.contains(sa.getXMLID())) {
				if (! sa.getXMLID().equals("INCREASEDARC240")) {
					Adder a2 = new Adder(sa);
					a2.setExclusive(true);
					if (sa.getXMLID().equals("ANALYZESENSE"))
						a2.getRequires().add("DISCRIMINATORY");
					else if (a2.getXMLID().equals("ENHANCEDPERCEPTION")) {
						a2.setDisplay("+[LVL] to PER Roll");
						a2.setAlias(a2.getDisplay());
					}
					// A sense adder with levels is priced per level and one without levels at a
					// flat cost, both from senseCost. ANALYZESENSE is offered only together with
					// DISCRIMINATORY.
					if (sa.getLevelValue() > 0) {
						a2.setLevelCost(sa.senseCost);
					}
					else
						a2.setBaseCost(sa.senseCost);
					aa.add(a2);
					exclusions.add(a2.getXMLID());
				}
				else {
					continue;
				}
			}
			else {
				if (! exclusions.contains(sa.getXMLID())) {
					Adder a2 = new Adder(sa);
					a2.setAlias(a2.getAlias() + " (built in)");
					a2.setBaseCost(0);
					a2.setLevelCost(0);
					a2.setSelected(false);
					a2.setSelectable(false);
					ba.add(a2);				
				}
			}
		}

		// Final order: required adders ahead of the sorted list, while the groups and senses added
		// below stay in catalogue order at the end.
		ba.addAll(requiredAdders);
		Collections.sort(aa);
		ba.addAll(aa);		
		aa = ba;
		
		// Holds the XMLIDs of assigned groups plus the base option, so those groups are not
		// offered again and their member senses are skipped.
		ArrayList seenGroups = new ArrayList();
		
		for (Iterator<Adder> e = assigned.iterator();e.hasNext();) {
			Adder a = e.next();
			if (! exclusions.contains(a.getXMLID()))
				exclusions.add(a.getXMLID());
			if (a.getXMLID().endsWith("GROUP"))
				seenGroups.add(a.getXMLID());
		}		

		ArrayList groups = SenseGroup.getAllGroups();
		ArrayList senses = Sense.getAllSenses();
		Adder a = getSelectedOption();
		if (a != null)
			seenGroups.add(a.getXMLID());

		// With both group costs negative, no group is offered.
		if (targetingGroupCost < 0 && nontargetingGroupCost < 0) {
			// Skip groups.
		}
		else {
			// Each remaining group is offered at the targeting or non-targeting group cost
			// according to its defaults; a group whose matching cost is negative is skipped.
			for (Iterator i = groups.iterator(); i.hasNext(); ) {
				SenseGroup g = (SenseGroup) i.next();
				if (seenGroups.contains(g.getXMLID()))
					continue;
				if (g.getXMLID().equals("UNUSUALGROUP") || g.getXMLID().equals("NOGROUP"))
					continue;
				if (g.getDefaultSenseAdders().contains("TARGETINGSENSE") && targetingGroupCost >= 0) {
					Adder a2 = new Adder(g);
					a2.setAlias(g.getDisplay());
					a2.setOptions(new ArrayList<Adder>());
					a2.setSelectedOption(null);
					a2.setAvailableAdders(new ArrayList());
					a2.setExclusive(true);
					a2.setLevelCost(-1);
					a2.setLevelValue(-1);
					a2.setBaseCost(targetingGroupCost);
					a2.setSelected(true);
					aa.add(a2);
					exclusions.add(g.getXMLID());
				}
				else if (! g.getDefaultSenseAdders().contains("TARGETINGSENSE") && nontargetingGroupCost >= 0) {
					Adder a2 = new Adder(g);
					a2.setAlias(g.getDisplay());
					a2.setOptions(new ArrayList<Adder>());
					a2.setSelectedOption(null);
					a2.setAvailableAdders(new ArrayList());
					a2.setExclusive(true);
					a2.setLevelCost(-1);
					a2.setLevelValue(-1);
					a2.setBaseCost(nontargetingGroupCost);
					a2.setSelected(true);
					aa.add(a2);
					exclusions.add(g.getXMLID());
				}
			}
		}
		
		if (targetingSenseCost < 0 && nontargetingSenseCost < 0) {
			// skip senses.			
		}
		else {
			// A sense is skipped when it is already excluded or its group is already chosen.
			// Otherwise it is priced the same way as groups, using the sense costs.
			for (Iterator i = senses.iterator(); i.hasNext(); ) {
				Sense s = (Sense) i.next();
				if (exclusions.contains(s.getXMLID()) || seenGroups.contains(s.getGroup().getXMLID()))
					continue;
				if (s.getBuiltInSenseAdders().contains("TARGETINGSENSE") && targetingSenseCost >= 0) {
					Adder a2 = new Adder(s);
					a2.setAlias(s.getDisplay());
					a2.setOptions(new ArrayList<Adder>());
					a2.setSelectedOption(null);
					a2.setAvailableAdders(new ArrayList());
					a2.setExclusive(true);
					a2.setLevelCost(-1);
					a2.setLevelValue(-1);
					a2.setBaseCost(targetingSenseCost);
					a2.setSelected(true);
					aa.add(a2);
					exclusions.add(s.getXMLID());
				}
				else if (! s.getBuiltInSenseAdders().contains("TARGETINGSENSE") && nontargetingSenseCost >= 0){
					Adder a2 = new Adder(s);
					a2.setAlias(s.getDisplay());
					a2.setOptions(new ArrayList<Adder>());
					a2.setSelectedOption(null);
					a2.setAvailableAdders(new ArrayList());
					a2.setExclusive(true);
					a2.setLevelCost(-1);
					a2.setLevelValue(-1);
					a2.setBaseCost(nontargetingSenseCost);
					a2.setSelected(true);
					aa.add(a2);
					exclusions.add(s.getXMLID());
				}
			}			
		}
		
		return aa;

	}
	
	/**
	 * Builds the display text: "Name: Prefix Alias (groups Group(s), senses): input, range,
	 * adders", then modifiers and an END source note.
	 */
	public String getColumn2Output() {
		String base = getAlias();
		boolean mentalAwareness = false;
		ArrayList groups = new ArrayList();
		ArrayList senses = new ArrayList();
		
		String baseSense = "[Unknown]";
		if (getSelectedOption() != null)
			baseSense = getSelectedOption().getAlias();
		// Cuts the alias at its first "GROUP" (any case), so "Sight Group" becomes "Sight"; an
		// alias that starts with "GROUP" is left as is because the index must be above 0.
		if (baseSense.toUpperCase().indexOf("GROUP") > 0)
			baseSense = baseSense.substring(0,baseSense.toUpperCase().indexOf("GROUP")).trim();
		groups.add(baseSense);
		String extras = "";
		int index = -1;
		
		for (Adder adder: getAssignedAdders()) {
			index++;
			// Range text is active cost times 10 (metres, for a 6E template) or 5 (inches) times
			// levelPower to the power of levels. Active cost 20, levelPower 2 and one level give
			// 400m or 200". The adder is taken out of the list before getActiveCost is read and
			// put back at the same index afterward.
			if (adder.getXMLID().equals("INCREASEDRANGE")) {
				adder.setDisplayInString(false);
				getAssignedAdders().remove(index);
				if (HeroDesigner.getActiveTemplate().is6E())
					extras += adder.getAlias() + " (" + NumberFormat.getIntegerInstance().format(Rounder.roundHalfUp(getActiveCost() * 10 * Math.pow(adder.getLevelPower(), adder.getLevels()))) + "m)";
				else
					extras += adder.getAlias() + " (" + NumberFormat.getIntegerInstance().format(Rounder.roundHalfUp(getActiveCost() * 5 * Math.pow(adder.getLevelPower(), adder.getLevels()))) + "\")";
				getAssignedAdders().add(index,adder);
			}
			// Time prefixes stack in front of the alias: with past and then future the text
			// becomes "Precognitive, Retrocognitive Clairsentience", and the flag adds the comma
			// once a prefix is present.
			if (adder.getXMLID().equals("PERCEIVEPAST")) {					
				adder.setDisplayInString(false);
				String s = "Retrocognitive";
				if (mentalAwareness)
					s += ",";
				base = s + " " + base;
				mentalAwareness = true;
			} else if (adder.getXMLID().equals("PERCEIVEFUTURE")) {					
				adder.setDisplayInString(false);
				String s = "Precognitive";
				if (mentalAwareness)
					s += ",";
				base = s + " " + base;
				mentalAwareness = true;
			}
			else if (adder.getXMLID().equals("ADDITIONAL_GROUP") && adder.getSelectedOption() != null) {
				adder.setDisplayInString(false);
				String s = adder.getSelectedOption().getAlias();
				if (s.toUpperCase().indexOf("GROUP") > 0)
					s = s.substring(0,s.toUpperCase().indexOf("GROUP")).trim();
				groups.add(s);				
			}
			else if (adder.getXMLID().equals("ADDITIONAL_SENSE") && adder.getSelectedOption() != null) {
				adder.setDisplayInString(false);
				senses.add(adder.getSelectedOption().getAlias());
			}
			else if (adder.getXMLID().endsWith("GROUP") && ! adder.getXMLID().equals("DIMENSIONGROUP")) {
				// Any other group adder except DIMENSIONGROUP is listed by its alias, cut at
				// "GROUP". Every adder folded into the heading is marked setDisplayInString(false)
				// before getAdderString runs below.
				adder.setDisplayInString(false);
				String s = adder.getAlias();
				if (s.toUpperCase().indexOf("GROUP") > 0)
					s = s.substring(0,s.toUpperCase().indexOf("GROUP")).trim();
				groups.add(s);
			}
			else if (Sense.getSenseByID(adder.getXMLID()) != null) {
				adder.setDisplayInString(false);
				senses.add(adder.getAlias());
			}
		}

		if (getName().trim().length() > 0)
			base = "<i>" + getName() + ":</i>  " + base;
			
		String s = base + " (";

		// The first group has no separator, middle ones take ", " and the last takes " And ":
		// [Sight, Hearing, Touch] gives "Sight, Hearing And Touch Groups", and a single group
		// gives "Sight Group".
		for (int i = 0; i < groups.size(); i++) {
			if (i > 0 && i < groups.size()-1)
				s += ", ";
			else if (i == groups.size()-1 && i > 0)
				s += " And ";
			s += (String)groups.get(i);
		}

		if (groups.size() > 1)
			s += " Groups";
		else
			s += " Group";

		// Senses follow the group word: every sense but the last takes ", " and the last takes "
		// And ", so [Radio] gives "Sight Group And Radio" and [A, B] gives "Sight Group, A And B".
		for (int i = 0; i < senses.size(); i++) {
			if (i < senses.size()-1)
				s += ", ";
			else
				s += " And ";
			s += (String)senses.get(i);
		}

		s += ")";
		
		if (getInput() != null && getInput().trim().length() > 0)
			s += ":  " + getInput();

		String text = getAdderString();

		if (text.trim().length() > 0) {
			if (extras.trim().length() > 0)
				extras += ", ";
			extras += text;
		}
		
		if (extras.trim().length() > 0)
			s += ", " + extras;
		
		s += getModifierString();

		// The END source is noted only when the power uses END, the hero has an ENDURANCERESERVE
		// power, no ENDRESERVEOREND modifier is assigned, and useWG is off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null 
				&& GenericObject.findObjectByID(getAllAssignedModifiers(),"ENDRESERVEOREND") == null && ! HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve())
				s += " (uses END Reserve)";
			else
				s += " (uses Personal END)";
		}
		
		return s;
	}

	/**
	 * Every sense group except UNUSUALGROUP and NOGROUP becomes a base option, priced from this
	 * power's own costs. An empty result sets oldMethod, which nothing here clears except init,
	 * and returns the superclass options.
	 */
	public ArrayList<Adder> getOptions() {
		// Create options from the available sense groups
		
		ArrayList<Adder> oa = new ArrayList<Adder>();
		ArrayList groups = SenseGroup.getAllGroups();

		for (Iterator i = groups.iterator(); i.hasNext(); ) {
			SenseGroup g = (SenseGroup) i.next();
			if (g.getXMLID().equals("UNUSUALGROUP") || g.getXMLID().equals("NOGROUP"))
				continue;
			if (g.getDefaultSenseAdders().contains("TARGETINGSENSE")) {
				Adder a2 = new Adder(g);
				// With no level value the option costs baseCost flat; otherwise it costs levelCost
				// per levelValue and nothing flat.
				if (levelValue <= 0) {
					a2.setBaseCost(baseCost);
					a2.setLevelCost(-1);
					a2.setLevelValue(-1);
				}
				else {
					a2.setBaseCost(0);
					a2.setLevelCost(levelCost);
					a2.setLevelValue(levelValue);					
				}
				oa.add(a2);
			}
			// Add in non targeting groups
			else if (! g.getDefaultSenseAdders().contains("TARGETINGSENSE")) {
				Adder a2 = new Adder(g);
				if (levelValue <= 0) {
					a2.setBaseCost(baseCost);
					a2.setLevelCost(-1);
					a2.setLevelValue(-1);
				}
				else {
					a2.setBaseCost(0);
					a2.setLevelCost(levelCost);
					a2.setLevelValue(levelValue);					
				}
				oa.add(a2);
			}
		}

		if (oa.size() == 0) {
			oldMethod = true;
			return super.getOptions();
		}

		Collections.sort(oa);
		return oa;
	
	}

	/**
	 * Returns the superclass range, scaled for INCREASEDRANGE: a value of 0 or below is returned
	 * as is; otherwise the range is taken with that adder removed and multiplied by levelPower to
	 * the power of levels, so 400 with levelPower 2 and 2 levels gives 1600.
	 */
	public int getRangeValue() {
		int value = super.getRangeValue();
		
		if (value <= 0)
			return value;
		
		// See if we have the INCREASEDRANGE Adder.
		for (int i = getAssignedAdders().size()-1; i >= 0; i--) {
			// Each adder is taken out while the superclass range is recomputed, then added back at
			// the end of the list.
			Adder a = getAssignedAdders().get(i);
			getAssignedAdders().remove(i);
			value = super.getRangeValue();
			getAssignedAdders().add(a);
			if (a.getXMLID().equals("INCREASEDRANGE"))
				return (int) Rounder.roundHalfUp(value * Math.pow(a.getLevelPower(), a.getLevels()));
		}
		return value;
	}

	/**
	 * Defaults are set before super.init(e) runs; the four costs are then reset to -1 and filled
	 * from the element.
	 */
	protected void init (Element e) {
		duration = "CONSTANT";
		target = "HEX";
		range = "Yes";
		end = 10;
		display = "Clairsentience";
		levelCost = 0;
		levelValue = 0;
		minimumCost = 20;
		baseCost = 20;
		super.init(e);
		targetingGroupCost = -1;
		targetingSenseCost = -1;
		nontargetingGroupCost = -1;
		nontargetingSenseCost = -1;
		oldMethod = false;
		
		// A missing, blank or non-numeric value leaves the cost at -1, so that category is not
		// offered; "5" gives 5.0.
		String s = XMLUtility.getValue(e,"TARGETINGGROUPCOST");
		if (s != null && s.trim().length() > 0)
			try {
				targetingGroupCost = Double.parseDouble(s);
			} catch (Exception ex) {
			}
		
		s = XMLUtility.getValue(e,"NONTARGETINGGROUPCOST");
		if (s != null && s.trim().length() > 0)
			try {
				nontargetingGroupCost = Double.parseDouble(s);
			} catch (Exception ex) {
			}

		s = XMLUtility.getValue(e,"TARGETINGSENSECOST");
		if (s != null && s.trim().length() > 0)
			try {
				targetingSenseCost = Double.parseDouble(s);
			} catch (Exception ex) {
			}
		
		s = XMLUtility.getValue(e,"NONTARGETINGSENSECOST");
		if (s != null && s.trim().length() > 0)
			try {
				nontargetingSenseCost = Double.parseDouble(s);
			} catch (Exception ex) {		
			}
	}

	public void restoreFromSave (Element e) {
		// A lot of the basic information is stored in the base Power tag.
		// Generically load that.
		super.restoreFromSave(e);

		// getOptions has to run first because it sets oldMethod, and in that case the superclass
		// restore is all that happens.
		getOptions();
		
		if (oldMethod) {
			return;
		}
		
		// Save the Assigned Adders and the Available Adders.
		ArrayList aa = availableAdders;
		ArrayList asa = assignedAdders;
		// Create new Assigned and Available lists
		availableAdders = new ArrayList();
		assignedAdders = new ArrayList();
		// Both lists are emptied before this call and the available list is put back just after,
		// so newAA is used only to match the saved sense and group adders below.
		ArrayList newAA = getAvailableAdders();
		// Restore old Available List
		availableAdders = aa;
		ArrayList newASA = new ArrayList();
		
		// Group option IDs missing a trailing "GROUP" get it appended before matching.
		eLOOP: for (Iterator i = e.getChildren("ADDER").iterator(); i.hasNext();) {
			Element element = (Element) i.next();

			String xmlID = XMLUtility.getValue(element, "XMLID");	
			if (xmlID != null && 
					(xmlID.trim().equals("SINGLE") || xmlID.trim().equals("GROUP") || xmlID.trim().equals("ADDITIONAL_GROUP") ||
					xmlID.trim().equals("ADDITIONAL_SENSE") || xmlID.trim().equals("SENSEGROUP") || xmlID.trim().equals("SENSE"))) {

				// The saved target is taken from OPTIONID, or from OPTION when OPTIONID is blank.
				String targetID = null;
				String oID = XMLUtility.getValue(element, "OPTIONID");
				if (oID != null && oID.trim().length() > 0)
					targetID = oID;
				else {
					String option = XMLUtility.getValue(element,"OPTION");
					if (option != null && option.trim().length() > 0)
						targetID = option;
				}

				if (targetID != null && targetID.trim().length() > 0) {
					// "SIGHT" under a group tag becomes "SIGHTGROUP", while mixed-case "Sight"
					// becomes "Sight Group".
					if (xmlID.indexOf("GROUP") >= 0 && targetID.toUpperCase().indexOf("GROUP") < 0)
						if (targetID.equals(targetID.toUpperCase()))
							targetID += "GROUP";
						else
							targetID = targetID.trim() + " Group";				
					// Only all-uppercase IDs are translated, e.g. "HEARING" to "NORMALHEARING".
					if (targetID.equals(targetID.toUpperCase()))
						targetID = translateSense(targetID);
					// Matches by XMLID prefix in either direction or by exact display text. A copy
					// of the first hit is added as selected, and the scan moves to the next saved
					// element.
					for (Iterator<Adder> a = newAA.iterator(); a.hasNext();) {
						Adder adder = a.next();
						if (adder.getXMLID().startsWith(targetID.trim().toUpperCase()) || targetID.trim().toUpperCase().startsWith(adder.getXMLID()) || adder.getDisplay().equals(targetID)){
							try {
								Adder newAdder = adder.clone();
								newAdder.setSelected(true);
								newASA.add(newAdder);
								continue eLOOP;
							} catch (Exception ex) {
							}
						}
					}
					// Falls back to the base option when no available adder matches. If this also
					// fails, a plain adder is built from the element below.
					Adder selectedOption = getSelectedOption();
					if (selectedOption != null) {
						if (selectedOption.getXMLID().startsWith(targetID.trim().toUpperCase()) || targetID.trim().toUpperCase().startsWith(selectedOption.getXMLID()) || selectedOption.getDisplay().equals(targetID)){
							try {
								Adder newAdder = selectedOption.clone();
								newAdder.setSelected(true);
								newASA.add(newAdder);
								continue;
							} catch (Exception ex) {								
							}
						}
					}
				}
			}
			else if (GenericObject.findObjectByID(asa,xmlID) != null) {
				// Adders that are not sense or group types are reused from the previous assigned
				// list when their XMLID matches.
				newASA.add(GenericObject.findObjectByID(asa, xmlID));
				continue;
			}
			// Any unmatched element becomes a non-exclusive adder restored from its own XML, with
			// no availability check.
			Adder adder = new Adder(element);
			adder.setExclusive(false);
			adder.setAvailableCheck(false);
			adder.restoreFromSave(element);
			newASA.add(adder);
			
			
		}
		
		assignedAdders = newASA;
		
		String o = null;
		String oID = XMLUtility.getValue(e, "OPTIONID");
		if (oID != null && oID.trim().length() > 0)
			o = oID;
		else {
			String opt = XMLUtility.getValue(e, "OPTION");
			if (opt != null && opt.trim().length() > 0)
				o = opt;
		}

		// The saved option ID is translated and matched by XMLID prefix or case-insensitive
		// display prefix, then by OPTION_ALIAS, then by base cost.
		if (o != null) {
			o = translateSense(o);
			ArrayList oa2 = getOptions();
			boolean found = false;
			for (Iterator<Adder> n = (oa2).iterator(); n.hasNext();) {
				Adder a = n.next();
				if (a.getXMLID().startsWith(o) || o.startsWith(a.getXMLID()) || a.getDisplay().toUpperCase().startsWith(o.toUpperCase()) || 
						o.toUpperCase().startsWith(a.getDisplay().toUpperCase())) {
					setSelectedOption (a);
					found = true;
					break;
				}
			}
			if (! found) {
				String alias = XMLUtility.getValue(e, "OPTION_ALIAS");
				if (alias != null && alias.trim().length() > 0) {
					for (Iterator<Adder> n = (oa2).iterator(); n.hasNext();) {
						Adder a = n.next();
						if (a.getDisplay().toUpperCase().startsWith(alias.trim().toUpperCase()) || alias.trim().toUpperCase().startsWith(a.getDisplay())){
							setSelectedOption(a);
							found = true;
							break;
						}
					}					
				}
				// The options list is sorted, so the first option whose base cost equals this
				// power's baseCost is chosen.
				if (! found) {
					// Look for option with this base cost.
					for (int i = 0; i < oa2.size(); i++) {
						Adder op = (Adder) oa2.get(i);
						if (op.getBaseCost() == baseCost) {
							setSelectedOption(op);
							found = true;
							break;
						}
					}
				}
			}
		}
		
		// Rebuilds the assigned list against the restored option, then reapplies that option.
		getAssignedAdders();
		setSelectedOption(getSelectedOption());
		
	}
	
	/**
	 * Maps short or older sense IDs to current sense XMLIDs, e.g. "IR" to "INFRAREDPERCEPTION" and
	 * "RT" to "RADIOPERCEIVETRANSMIT"; unknown IDs, and every ID under oldMethod, come back
	 * unchanged.
	 */
	private String translateSense(String input) {
		String output = input;
		if (oldMethod)
			return output;
		if (input.equals("HEARING"))
			output = "NORMALHEARING";
		if (input.equals("SONAR"))
			output = "ACTIVESONAR";
		if (input.equals("MA"))
			output = "MENTALAWARENESS";
		if (input.equals("MS"))
			output = "MINDSCAN";
		if (input.equals("RP"))
			output = "RADIOPERCEPTION";
		if (input.equals("RT"))
			output = "RADIOPERCEIVETRANSMIT";
		if (input.equals("RADIOTRANSMISSION"))
			output = "RADIOPERCEIVETRANSMIT";
		if (input.equals("SIGHT"))
			output = "NORMALSIGHT";
		if (input.equals("SMELL"))
			output = "NORMALSMELL";
		if (input.equals("TASTE"))
			output = "NORMALTASTE";
		if (input.equals("TOUCH"))
			output = "NORMALTOUCH";
		if (input.equals("IR"))
			output = "INFRAREDPERCEPTION";
		if (input.equals("IRPERCEPTION"))
			output = "INFRAREDPERCEPTION";
		if (input.equals("NRAY"))
			output = "NRAYPERCEPTION";
		if (input.equals("SENSORYTALENTS"))
			output = "DANGER_SENSE";
		if (input.equals("UV"))
			output = "ULTRAVIOLETPERCEPTION";
		if (input.equals("UVPERCEPTION"))
			output = "ULTRAVIOLETPERCEPTION";
		
		if (input.equals("ULTRASONIC"))
			output = "ULTRASONICPERCEPTION";
		
		return output;
	}
}
