/*
 * Bundles several component objects (powers, skills, perks, talents and characteristics) into one
 * power entry and reports them as a single item. Costs, END, characteristic increases and types
 * are summed or merged over the components, and the boolean queries return true as soon as one
 * component qualifies. Several cost methods set each component's parent to this power's parent
 * list just for that call and then set it to null. restoreFromSave rebuilds the components by
 * cloning matching template definitions from saved XML, sorts them by position and links each back
 * with setMainPower; setPowers does the same linking. The description output shows each
 * component's text with the parent list's limitations briefly added, joined by the list separator.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.modifiers.Charges;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.CompoundPowerDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

public class CompoundPower extends Power {

	/**
	 * Passed with the definition element to the Power constructor; it is static, so every instance
	 * shares it.
	 */
	private static String xmlID = "COMPOUNDPOWER";
	private String listSeparator;
	/**
	 * Component objects; restoreFromSave appends to this list and setPowers replaces it outright.
	 */
	private ArrayList<GenericObject> powers = new ArrayList();
	
	public CompoundPower(Element xml) {
		super(xml, xmlID);
		
		//Default separator between component powers; can be replaced via setListSeparator
		listSeparator = " <b>plus</b> ";
	}
	
	/**
	 * Ignores components that are not CharAffectingObject and returns on the first nonzero
	 * increase among the nineteen stats checked, so negative increases also count; an empty
	 * component list gives false.
	 */
	public boolean affectsCharacteristics() {
		for(GenericObject go : powers) {
			if(go instanceof CharAffectingObject) {
				CharAffectingObject cao = (CharAffectingObject)go;
				if(cao.getStrIncrease() != 0) return true;
				if(cao.getDexIncrease() != 0) return true;
				if(cao.getConIncrease() != 0) return true;
				if(cao.getBodyIncrease() != 0) return true;
				if(cao.getIntIncrease() != 0) return true;
				if(cao.getEgoIncrease() != 0) return true;
				if(cao.getPreIncrease() != 0) return true;
				if(cao.getComIncrease() != 0) return true;
				if(cao.getPdIncrease() != 0) return true;
				if(cao.getEdIncrease() != 0) return true;
				if(cao.getSpdIncrease() != 0) return true;
				if(cao.getRecIncrease() != 0) return true;
				if(cao.getEndIncrease() != 0) return true;
				if(cao.getStunIncrease() != 0) return true;
				if(cao.getDefIncrease() != 0) return true;
				if(cao.getSizeIncrease() != 0) return true;
				if(cao.getRunningIncrease() != 0) return true;
				if(cao.getSwimmingIncrease() != 0) return true;
				if(cao.getLeapingIncrease() != 0) return true;

			}
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#clone()
	 */
	public CompoundPower clone() {
		CompoundPower newItem = (CompoundPower)super.clone();
		
		// Each component is cloned so the original and the clone have their own component
		// objects. The copies keep the components' IDs, which Linked modifiers refer to. setPowers
		// then points each cloned component's main power at the clone.
		ArrayList<GenericObject> newPowers = new ArrayList();
		for(GenericObject go : getPowers()) {
			GenericObject newPower = go.clone();
			newPower.setID(go.getID());
			newPowers.add(newPower);
		}
		newItem.setPowers(newPowers);
		return newItem;
	}

	/**
	 * Sums the components' active costs, each computed while the component's parent is this
	 * power's parent list; for example, components of 30 and 20 give 50. Afterwards every
	 * component's parent is null, whatever it was before.
	 */
	public double getActiveCost() {
		double result = 0;
		for(GenericObject go : powers) {
			go.setParent(getParentList());
			result += go.getActiveCost();
			go.setParent(null);
		}

		return result;
	}
	
	/**
	 * Same summing and parent handling as getActiveCost(), with the ignored modifier passed to
	 * each component.
	 */
	public double getActiveCost(String modifierToIgnore) {
		double result = 0;
		for(GenericObject go : powers) {
			go.setParent(getParentList());
			result += go.getActiveCost(modifierToIgnore);
			go.setParent(null);
		}
		
		return result;
	}
	
	/**
	 * True when any CharAffectingObject component affects primary values; other component types
	 * are skipped.
	 */
	public boolean getAffectPrimary(){
		for(GenericObject go : powers) {
			if(!(go instanceof CharAffectingObject)) continue;
			
			CharAffectingObject cao = (CharAffectingObject)go;
			if(cao.getAffectPrimary()) return true;
		}
		
		return false;
	}
	
	/**
	 * True when any CharAffectingObject component affects total values; other component types are
	 * skipped.
	 */
	public boolean getAffectTotal(){
		for(GenericObject go : powers) {
			if(!(go instanceof CharAffectingObject)) continue;
			
			CharAffectingObject cao = (CharAffectingObject)go;
			if(cao.getAffectTotal()) return true;
		}
		
		return false;
	}
	
	public String getColumn2Output() {
		return getColumn2Output(true);
	}
	public String getColumn2Output(boolean addText) {
		String result = "";
		
		ArrayList<Modifier> commonLimitations = new ArrayList();
		// With no parent list the common limitations stay empty, so components show only their own
		// modifiers.
		if(getParentList() != null) commonLimitations = getParentList().getAssignedModifiers();
		
		for(GenericObject go : powers) {
			ArrayList<Modifier> parentModifiers = go.getAssignedModifiers();
			ArrayList<Modifier> newModifiers = (ArrayList<Modifier>)go.getAssignedModifiers().clone();
			// The preference is checked in the loop condition, so when it is off no parent
			// limitation is added.
			for(int k=0; k<commonLimitations.size() && HeroDesigner.getInstance().getPrefs().showCommonLimitations(); k++) {
				Modifier mod = commonLimitations.get(k);
				// Charges from a Multipower parent are never copied onto the components.
				if(mod instanceof Charges && (getParentList() instanceof Multipower)) continue;
				if(mod.getTotalValue() < 0) {
					// Only limitations (negative total value) are copied, and only when the
					// component has no modifier with that XMLID; the MODIFIER, CUSTOM_MODIFIER and
					// GENERIC_OBJECT IDs are added even when the component already has one.
					if(GenericObject.findObjectByID(parentModifiers, mod.getXMLID()) == null || mod.getXMLID().equals("MODIFIER") || mod.getXMLID().equals("CUSTOM_MODIFIER") || mod.getXMLID().equals("GENERIC_OBJECT")) {
						newModifiers.add(mod);
					}
				}
			}
			// The extended list is in place only while this component's text is built. The
			// original list is put back afterwards, so the parent's limitations never remain on
			// the component; nothing between these two steps may return early.
			go.setAssignedModifiers(newModifiers);
			
			// The separator goes in only after non-blank text, so the output never starts with
			// one.
			if(result.trim().length() > 0) result += listSeparator;
			if(addText) result += go.getTextOutput();
			else result += go.getNamelessColumn2Output();
			
			// Each component's real cost is rounded half down, while the totals below are rounded
			// half up.
			if(getDisplayActiveCost()) result += " (Real Cost: " + Rounder.roundHalfDown((go.getRealCostPreList())) + ")";
			
			go.setAssignedModifiers(parentModifiers);
		}
		
		if(getDisplayActiveCost()) {
			// The totals go in front of the component text; with components of 30 and 20 active
			// cost it begins "(Total: 50 Active Cost, ...".
			result = "(Total: " + Rounder.roundHalfUp((getActiveCost())) + " Active Cost, " + Rounder.roundHalfUp((getRealCostPreList())) + " Real Cost) " + result;
		}
		
		
		// The italic name prefix is added last so that it comes before the totals.
		if(getName() != null && getName().trim().length() > 0) result = "<i>" + getName() + ":</i>  " + result;	
		return result;
	}
	
	public String getColumn3Output() {
		// A positive END total wins; otherwise the first component carrying Charges supplies the
		// display.
		if(getEndUsage() > 0) return getEndUsage() + "";
	
		Charges charges = null;
		for(GenericObject go : getPowers()) {
			if(GenericObject.findObjectByID(go.getAssignedModifiers(), "CHARGES") != null) {
				charges = (Charges)GenericObject.findObjectByID(go.getAssignedModifiers(), "CHARGES");
				break;
			}
		}
		// No END and no Charges on any component gives "0".
		if(charges == null) return "0";
		
		String ch = charges.getSelectedOption().getAlias();
		
		// Adders are checked in a fixed order and the first found picks the suffix; for example,
		// an alias of 8 with a RECOVERABLE adder gives "[8 rc]".
		if(GenericObject.findObjectByID(charges.getAssignedAdders(), "BOOSTABLE") != null) return "[" + ch + " bc]";
		else if(GenericObject.findObjectByID(charges.getAssignedAdders(), "RECOVERABLE") != null) return "[" + ch + " rc]";
		else if(GenericObject.findObjectByID(charges.getAssignedAdders(), "CONTINUING") != null) return "[" + ch + " cc]";
		else if(GenericObject.findObjectByID(charges.getAssignedAdders(), "NEVERRECOVER") != null) return "[" + ch + " nr]";
		else return "[" + ch + "]";
	}
	
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		// The isPower argument is not used here.
		return new CompoundPowerDialog(this, isNew);
	}
	
	public int getEndUsage() {
		// Adds up the components' END with the same temporary parent setting as the cost methods.
		int result = 0;
		
		for(GenericObject go : powers) {
			go.setParent(getParentList());
			result += go.getEndUsage();
			go.setParent(null);
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.CharAffectingObject#getIncrease(int)
	 */
	public double getIncrease(int stat) {
		// A Characteristic component of the requested type adds its raw levels; otherwise a
		// CharAffectingObject component adds its own increase. For example, +5 from a matching
		// Characteristic and 3 from another component give 8.
		double result = 0;

		for(GenericObject go : powers) {
			if(go instanceof Characteristic && ((Characteristic)go).getType() == stat) {
				result += ((Characteristic)go).getLevels();
			}
			else if(go instanceof CharAffectingObject){
				CharAffectingObject cao = (CharAffectingObject)go;
				result += cao.getIncrease(stat);
			}
		}
		
		return result;
	}
	
	public int getIncreaseLevels(int stat) {
		// Takes a maximum, not a sum. A matching Characteristic sets the result to exactly 1, even
		// over a larger earlier value, so order matters: a component reporting 2 followed by a
		// matching Characteristic gives 1.
		int result = 0;

		for(int i=0; i<powers.size(); i++) {
			if(powers.get(i) instanceof Characteristic && ((Characteristic)powers.get(i)).getType() == stat) {
				result = 1;
			}
			else if(powers.get(i) instanceof CharAffectingObject){
				CharAffectingObject cao = (CharAffectingObject)powers.get(i);
				result = Math.max(result, cao.getIncreaseLevels(stat));
			}
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.CharAffectingObject#getIncreaseValue(int, boolean)
	 */
	public double getIncreaseValue(int stat, boolean primary) {
		// Adds up, per component, only the part that belongs to the primary or the secondary value
		// as requested.
		double result = 0;

		for(int i=0; i<powers.size(); i++) {
			if(powers.get(i) instanceof Characteristic) {
				if(((Characteristic)powers.get(i)).getType() == stat) {
					Characteristic c = (Characteristic)powers.get(i);
					// A matching Characteristic counts toward the primary value only when it
					// affects both primary and total. It counts toward the secondary value only
					// when it affects total but not primary.
					if(primary && c.getAffectPrimary() && c.getAffectTotal()) {
						result += c.getLevels();
					}
					else if(primary == false && c.getAffectPrimary() == false && c.getAffectTotal()){
						result += c.getLevels();
					}
				}
				else if(primary == false){
					// A Characteristic of another type is consulted only for the secondary value.
					CharAffectingObject cao = (CharAffectingObject)powers.get(i);
					if(cao.getIncreaseLevels(stat) != 0) {
						result += cao.getIncreaseValue(stat, primary);
					}
				}
			}
			else if(powers.get(i) instanceof CharAffectingObject){
				CharAffectingObject cao = (CharAffectingObject)powers.get(i);
				// Components reporting zero levels for the stat are skipped without asking for
				// their value.
				if(cao.getIncreaseLevels(stat) != 0) {
					result += cao.getIncreaseValue(stat, primary);
				}
			}
		}
		
		return result;
	}
	
	public String getListSeparator() { return listSeparator; }

	/* (non-Javadoc)
	 * @see com.misaza.objects.CharAffectingObject#getMdLevels()
	 */
	public int getMdLevels() {
		// Only Power components count, and DamageResistance components are excluded; skills, perks
		// and other non-power components add nothing.
		int result = 0;
		
		for(int i=0; i<powers.size(); i++) {
			if(powers.get(i) instanceof Power) {
				Power p = (Power)powers.get(i);
				
				if(p instanceof DamageResistance == false) {
					result += p.getMdLevels();
				}
			}
		}
		
		return result;
	}
	
	public String getNamelessColumn2Output() {
		// The name is blanked so getColumn2Output leaves out the italic name prefix, then
		// restored. Passing false makes each component use its own nameless output.
		String name = getName();
		setName("");
		
		String result = getColumn2Output(false);
		
		setName(name);
		
		return result;
	}
	
	/**
	 * Returns the live list, so changes made by callers change this power's components.
	 */
	public ArrayList<GenericObject> getPowers() { return powers; }

	public double getRealCost() {
		// With no parent the cost is the stand-alone cost, including the quantity surcharge.
		if(parent == null) return getRealCostPreList();
		
		// Under ElementalControl each component pays its share of the parent's active cost and
		// then has limitations applied. For example, with this power at 60 active, the parent at
		// 15 and a component at 20, the share is 20/60*15 = 5. Because 20 >= 10 the cost becomes
		// 20 - 5 = 15, and a -1/2 limitation total turns that into 15/1.5 = 10.
		if(parent instanceof ElementalControl) {
			double result = 0;
			
			double myActiveCost = getActiveCost();
			double parentActiveCost = parent.getActiveCost();
			
			//Loop through each object
			for(int k=0; k<powers.size(); k++) {
				GenericObject go = powers.get(k);
								
				//Gather the total list of adders and modifiers
				ArrayList totalAdders = go.getAssignedAdders();
				ArrayList<Modifier> totalModifiers = go.getAssignedModifiers();
				
				ArrayList adders = (ArrayList)totalAdders.clone();
				adders.addAll(parent.getAssignedAdders());
				
				ArrayList<Modifier> mods = (ArrayList<Modifier>)totalModifiers.clone();
				ArrayList<Modifier> parentMods = new ArrayList();
				// Only the parent's limitations (negative total value) are added to the
				// component's modifiers.
				for(Modifier am : parent.getAssignedModifiers()) {
					if(am.getTotalValue() < 0) parentMods.add(am);
				}
				mods.addAll(parentMods);

				double powerActiveCost = go.getActiveCost();
				
				double realCost = (powerActiveCost / myActiveCost) * parentActiveCost;
				
				// When the component's active cost is at least twice its share, it pays its active
				// cost minus the share instead of the share.
				if(powerActiveCost >= realCost * 2) {
					realCost = powerActiveCost - realCost;
				}

				//Sum the limitations (negative modifiers)
				double totalModifierCost = 0;
				for(Modifier m : mods) {
					if(m.getTotalValue() < 0) {
						totalModifierCost += m.getTotalValue();
					}
				}
				
				// The summed limitations are negative, so their absolute value is used; -1/2
				// divides the cost by 1.5.
				double actualCost = realCost / (1 + Math.abs(totalModifierCost));
				
				// Rounding happens only when limitations apply; without them the fractional share
				// is kept.
				if(totalModifierCost != 0) {
					actualCost = Rounder.roundHalfDown(actualCost);
				}
				// Each component costs at least 1 point.
				if(actualCost < 1) actualCost = 1;		
				
				result += actualCost;
			}
			
			return result;
		}
		
		// Any other parent type works out this power's cost itself.
		return parent.getRealCostForChild(this);
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getRealCostPreList()
	 */
	public double getRealCostPreList() {
		// Quantity adds 5 points per doubling, counted by halving until the value reaches 1 or
		// less: quantity 2 adds 5, 3 and 4 add 10, and 5 adds 15. The components' stand-alone
		// costs are then added with the temporary parent setting.
		double result = 0;
		
		if(getQuantity() > 1) {
			double temp = getQuantity();
			int power = 0;
			while(temp > 1) {
				power++;
				temp = temp / 2;
			}
			result += 5 * power;
		}
		
		for(GenericObject go : powers) {
			go.setParent(getParentList());
			result += go.getRealCostPreList();
			go.setParent(null);
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getSaveXML()
	 */
	public Element getSaveXML() {
		// Each component's XML becomes a child of this power's element, and restoreFromSave reads
		// it back by tag name.
		Element element = super.getSaveXML();
		
		for(GenericObject go : powers) {
			element.addContent(go.getSaveXML());
		}
		
		return element;
	}

	public double getTotalCost() {
		// Sums the components' total costs; unlike getRealCostPreList, no quantity surcharge is
		// added.
		double result = 0;
		for(GenericObject go : powers) {
			go.setParent(getParentList());
			result += go.getTotalCost();
			go.setParent(null);
			
		}
		return result;
	}
	
	public ArrayList<String> getTypes(){
		// Concatenates every component's types; duplicates are kept.
		ArrayList<String> result = new ArrayList();
		for(GenericObject go : powers) {
			result.addAll(go.getTypes());
		}
		return result;
	}
	
	public boolean resistantDefenses() {
		// True if any Power component has resistant defenses; non-power components are ignored.
		for(GenericObject go : powers) {
			if(go instanceof Power) {
				Power p = (Power)go;
				if(p.resistantDefenses()) return true;
			}
		}
		
		return false;
	}
	
	public void restoreFromSave(Element xml) {
		super.restoreFromSave(xml);
		
		//Power
		for(Element xml2 : (List<Element>)xml.getChildren("POWER")) {
			// For each saved POWER child, the template's power entries are searched by XMLID,
			// looking into Lists and into Lists nested one level inside them. The first match is
			// cloned, restored from the child and appended; a child with no match is dropped.
			if(xml2 == null) continue;
			
			String tempXMLID = XMLUtility.getValue(xml2, "XMLID");
			
			powerDefLoop:
			for(int n=0; n<HeroDesigner.getActiveTemplate().getPowers().size(); n++) {
				if(HeroDesigner.getActiveTemplate().getPowers().get(n) instanceof com.misaza.objects.List) {
					for(GenericObject go : ((com.misaza.objects.List)HeroDesigner.getActiveTemplate().getPowers().get(n)).getObjects()) {
						if(go instanceof com.misaza.objects.List) {
							com.misaza.objects.List list = (com.misaza.objects.List)go;
							for(GenericObject go2 : list.getObjects()) {
								if(go2.getXMLID().equals(tempXMLID)) {
									GenericObject newPower = go2.clone();
									newPower.restoreFromSave(xml2);
									powers.add(newPower);
									// The labeled break ends the whole template search, so one
									// saved element gives at most one component.
									break powerDefLoop;
								}
							}
						}
						
						else if(go.getXMLID().equals(tempXMLID)) {
							GenericObject newPower = go.clone();
							newPower.restoreFromSave(xml2);
							powers.add(newPower);
							break powerDefLoop;
						}
					}
				}
				else {
					GenericObject go = HeroDesigner.getActiveTemplate().getPowers().get(n);
					if(go.getXMLID().equals(tempXMLID)) {
						GenericObject newPower = go.clone();
						newPower.restoreFromSave(xml2);
						powers.add(newPower);
						// This break leaves the template loop after the first top-level match.
						break;
					}
				}
			}
		}
		
		//Skills
		skillLoop:
		for(Element xml2 : (List<Element>)xml.getChildren("SKILL")) {
			if(xml2 == null) continue;
			
			String tempXMLID = XMLUtility.getValue(xml2, "XMLID");
			
			for(int n=0; n<HeroDesigner.getActiveTemplate().getPowers().size(); n++) {
				if(HeroDesigner.getActiveTemplate().getPowers().get(n) instanceof com.misaza.objects.List) {
					for(GenericObject go : ((com.misaza.objects.List)HeroDesigner.getActiveTemplate().getPowers().get(n)).getObjects()) {
						if(go.getXMLID().equals(tempXMLID)) {
							GenericObject newSkill = go.clone();
							newSkill.restoreFromSave(xml2);
							powers.add(newSkill);
							continue skillLoop;
						}
					}
				}
				else {
					GenericObject go = HeroDesigner.getActiveTemplate().getPowers().get(n);
					if(go.getXMLID().equals(tempXMLID)) {
						GenericObject newSkill = go.clone();
						newSkill.restoreFromSave(xml2);
						powers.add(newSkill);
						break;
					}
				}
			}
		}
		
		//Perks
		perkLoop:
		for(Element xml2 : (List<Element>)xml.getChildren("PERK")) {
			if(xml2 == null) continue;
			
			String tempXMLID = XMLUtility.getValue(xml2, "XMLID");
			
			for(int n=0; n<HeroDesigner.getActiveTemplate().getPowers().size(); n++) {
				if(HeroDesigner.getActiveTemplate().getPowers().get(n) instanceof com.misaza.objects.List) {
					for(GenericObject go : ((com.misaza.objects.List)HeroDesigner.getActiveTemplate().getPowers().get(n)).getObjects()) {
						if(go.getXMLID().equals(tempXMLID)) {
							GenericObject newPerk = go.clone();
							newPerk.restoreFromSave(xml2);
							powers.add(newPerk);
							continue perkLoop;
						}
					}
				}
				else {
					GenericObject go = HeroDesigner.getActiveTemplate().getPowers().get(n);
					if(go.getXMLID().equals(tempXMLID)) {
						GenericObject newPerk = go.clone();
						newPerk.restoreFromSave(xml2);
						powers.add(newPerk);
						break;
					}
				}
			}
		}
		
		//Talents
		talentLoop:
		for(Element xml2 : (List<Element>)xml.getChildren("TALENT")) {
			if(xml2 == null) continue;
			
			String tempXMLID = XMLUtility.getValue(xml2, "XMLID");
			
			for(int n=0; n<HeroDesigner.getActiveTemplate().getPowers().size(); n++) {
				if(HeroDesigner.getActiveTemplate().getPowers().get(n) instanceof com.misaza.objects.List) {
					for(GenericObject go : ((com.misaza.objects.List)HeroDesigner.getActiveTemplate().getPowers().get(n)).getObjects()) {
						if(go.getXMLID().equals(tempXMLID)) {
							GenericObject newTalent = go.clone();
							newTalent.restoreFromSave(xml2);
							powers.add(newTalent);
							continue talentLoop;
						}
					}
				}
				else {
					GenericObject go = HeroDesigner.getActiveTemplate().getPowers().get(n);
					if(go.getXMLID().equals(tempXMLID)) {
						GenericObject newTalent = go.clone();
						newTalent.restoreFromSave(xml2);
						powers.add(newTalent);
						break;
					}
				}
			}
		}
		
		//Characteristics and attributes
		for(int i=0; i<HeroDesigner.getActiveTemplate().getCharacteristics().size(); i++) {
			// Each template characteristic's XMLID is used as a child tag, and every matching
			// child becomes a clone flagged as a power. Nothing is added while there is no active
			// hero.
			GenericObject go = HeroDesigner.getActiveTemplate().getCharacteristics().get(i);
			
			for(Element c : (List<Element>)xml.getChildren(go.getXMLID())) {
				if(c == null || HeroDesigner.getActiveHero() == null) continue;
				
				GenericObject newChar = go.clone();
				newChar.restoreFromSave(c);
				newChar.setPower(true);
				powers.add(newChar);
			}
		}
		
		//Sort by position
		Collections.sort(powers, new Comparator() {
			public int compare(Object o1, Object o2) {
				if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
					GenericObject go1 = (GenericObject)o1;
					GenericObject go2 = (GenericObject)o2;
					return go1.getPosition() - go2.getPosition();
				}
				
				return o1.toString().compareTo(o2.toString());
			}
			public boolean equals(Object o1) {
				return false;
			}
		});
		
		//Link each component back to this power
		for(GenericObject go : powers) {
			go.setMainPower(this);
		}
	}
	

	public void setListSeparator(String separator) { this.listSeparator = separator; }
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#setParent(com.misaza.objects.List)
	 */
	public void setParent(com.misaza.objects.List parent) {
		// Passes the new parent down to every component and leaves it set, unlike the cost
		// methods, which clear it.
		super.setParent(parent);
		
		for(int i=0; i<powers.size(); i++) {
			GenericObject go = powers.get(i);
			go.setParent(parent);
		}
	}
	
	public void setPowers(ArrayList<GenericObject> powers) { 
		// Keeps the given list itself and makes this power the main power of every element in it.
		this.powers = powers;
		for(GenericObject go : this.powers) {
			go.setMainPower(this);
		}
	}
	
	public boolean usesEND() {
		// True if any component uses END; an empty list gives false.
		for(GenericObject go : powers) {
			if(go.usesEND()) return true;
		}
		
		return false;
	}


}
