/*
 * Defines the Invisible modifier, whose behaviour depends on the active template edition and on
 * whether the parent power is Mental. For a Mental parent with neither BASEDONCON nor BOECV
 * assigned, getOptions collapses the choices to a single "Fully Invisible" clone and selects it,
 * and outside 6E the adder lists come back empty. getSelectedOption runs getOptions first, so that
 * substitution is in place before any read. getColumn2Output builds either a 6E summary or an
 * "Invisible to ..." phrase from the option and the sense adders.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;
import java.util.Collections;

import org.jdom.Element;

public class Invisible extends Modifier {
    private static String xmlID = "INVISIBLE";

	public Invisible(Element XMLSource){
		super(XMLSource,xmlID);
	}

	/**
	 * Outside 6E, a Mental parent lacking both BASEDONCON and BOECV gets a fresh empty list
	 * instead of the stored adders. Under 6E the superclass list is returned as is.
	 */
	public ArrayList<Adder> getAssignedAdders() {
		if (HeroDesigner.getActiveTemplate().is6E())
			return super.getAssignedAdders();
		ArrayList<Adder> returnValue = super.getAssignedAdders();
		GenericObject progenitor = getProgenitor();
		GenericObject embeddedMod = null;
		if (progenitor!=null) {
			if (progenitor.getTypes().contains("MENTAL")) {
				embeddedMod = GenericObject.findObjectByID(progenitor.getAssignedModifiers(), "BASEDONCON");
				if (embeddedMod==null)
					embeddedMod = GenericObject.findObjectByID(progenitor.getAssignedModifiers(), "BOECV");
					if (embeddedMod==null)
						returnValue = new ArrayList<Adder>();
			}
		}
		return returnValue;
	}

	/**
	 * Mirrors getAssignedAdders, so in the same Mental case no adders are offered for selection.
	 */
	public ArrayList<Adder> getAvailableAdders() {
		if (HeroDesigner.getActiveTemplate().is6E())
			return super.getAvailableAdders();
		ArrayList<Adder> returnValue = super.getAvailableAdders();
		GenericObject progenitor = getProgenitor();
		GenericObject embeddedMod = null;
		if (progenitor!=null) {
			if (progenitor.getTypes().contains("MENTAL")) {
				embeddedMod = GenericObject.findObjectByID(progenitor.getAssignedModifiers(), "BASEDONCON");
				if (embeddedMod==null)
					embeddedMod = GenericObject.findObjectByID(progenitor.getAssignedModifiers(), "BOECV");
					if (embeddedMod==null)
						returnValue = new ArrayList<Adder>();
			}
		}
		return returnValue;
	}

	public String getColumn2Output() {
		String outputString;
		String limitString;
		String helpString;
		
		// 6E summary: the alias and component modifiers, then the option text inside parentheses.
		if (HeroDesigner.getActiveTemplate().is6E()) {
			limitString = "";
			outputString = ""+getAlias();
			double baseCost = getTotalValue();
			String displayInfo = getAdderString();
			for (Modifier attachedMod:getAssignedModifiers())
				outputString = outputString+", "+attachedMod.getAlias();
			helpString = outputString+" (";
			// Drops a leading "Obvious Power," or "Inobvious Power," from the option alias so only
			// the remaining text shows. Each substring start equals the length of its prefix.
			if (getSelectedOption().getAlias().startsWith("Obvious Power,")) {
				limitString = getSelectedOption().getAlias().substring(14,getSelectedOption().getAlias().length()).trim();
				helpString = helpString+limitString;
			} else if (getSelectedOption().getAlias().startsWith("Inobvious Power,")) {
				limitString = getSelectedOption().getAlias().substring(16,getSelectedOption().getAlias().length()).trim();
				helpString = helpString+limitString;
			} else {
				helpString = helpString+getSelectedOption().getAlias().trim();
			}

			//add specifics
			Adder targetSpecific = (Adder)Adder.findObjectByID(getAssignedAdders(),"EFFECTSTARGET");
			// The two effect adders are folded into one phrase only when both exist, and each is
			// then marked not to display on its own. A DEFAULT choice on one side leaves that side
			// out, and equal choices are written once with "both".
			Adder othersSpecific = (Adder)Adder.findObjectByID(getAssignedAdders(),"EFFECTSOTHER");
			if (targetSpecific!=null && othersSpecific!=null) {
				targetSpecific.setDisplayInString(false);
				othersSpecific.setDisplayInString(false);
				if (targetSpecific.getSelectedOption().getXMLID().equals("DEFAULT")) {
					if (!othersSpecific.getSelectedOption().getXMLID().equals("DEFAULT"))
						helpString = helpString+", effects of Power are "+othersSpecific.getSelectedOption().getAlias()+" to other characters";
				} else if (othersSpecific.getSelectedOption().getXMLID().equals("DEFAULT")) {
					helpString = helpString+", effects of Power are "+targetSpecific.getSelectedOption().getAlias()+" to target";
				} else if (targetSpecific.getSelectedOption().getXMLID().equals(othersSpecific.getSelectedOption().getXMLID())) {
					helpString = helpString+", effects of Power are "+targetSpecific.getSelectedOption().getAlias()+" to both target and other characters";
				} else {
					helpString = helpString+", effects of Power are "+targetSpecific.getSelectedOption().getAlias()+" to target and "+othersSpecific.getSelectedOption().getAlias()+" to other characters";
				}
			}
			
			
			helpString = helpString+"; ";
			
			if (displayInfo.trim().length()>0)
				helpString = helpString + displayInfo+"; ";
			
			helpString = helpString + getFraction(baseCost)+")";

			outputString = helpString;
		} else {
			// Pre-6E summary: helpString starts as the alias and may be replaced by an "Invisible
			// to ..." phrase.
			outputString = "";
			limitString = "";
			String invisibleTo = "";
			helpString = outputString+getAlias();
			// The sense phrase is built unless no option is selected, the option is FULL, or it is
			// the "Fully Invisible" substitute for a Mental parent without BASEDONCON or BOECV. In
			// those cases "Fully Invisible" is shown inside the parentheses instead.
			if (getSelectedOption()!=null && !getSelectedOption().getXMLID().equals("FULL") && !(getProgenitor()!=null && getProgenitor().getTypes().contains("MENTAL") && (GenericObject.findObjectByID(getProgenitor().getAssignedModifiers(), "BASEDONCON")==null && GenericObject.findObjectByID(getProgenitor().getAssignedModifiers(), "BOECV")==null) && getSelectedOption().getAlias().equals("Fully Invisible"))) {
				ArrayList<String> otherSenses = new ArrayList<>();
				ArrayList<String> otherGroups = new ArrayList<>();
				// A SINGLE option names one sense. Any other option is a group, with its "Group"
				// word cut off when it appears after the first character, so the word can be added
				// back once at the end.
				if (getSelectedOption().getXMLID().equals("SINGLE")) {
					otherSenses.add(getSelectedOption().getAlias());
				} else {
					String tempSense = getSelectedOption().getAlias();
					if (tempSense.toUpperCase().indexOf("GROUP")>0)
						tempSense = tempSense.substring(0,tempSense.toUpperCase().indexOf("GROUP")).trim();
					otherGroups.add(tempSense);
				}
				// Extra sense and group adders with a non-blank option join the lists and are
				// hidden from the string. This happens before getAdderString is read below, so
				// they are not listed twice.
				for (Adder attachedAdder:getAssignedAdders()) {
					if (attachedAdder.getXMLID().equals("ADDITIONALSENSE")) {
						if (attachedAdder.getSelectedOption()!=null && attachedAdder.getSelectedOption().getAlias().trim().length()>0) {
							otherSenses.add(attachedAdder.getSelectedOption().getAlias());
							attachedAdder.setDisplayInString(false);
						}
					} else if (attachedAdder.getXMLID().equals("ADDITIONALGROUP")) {
						if (attachedAdder.getSelectedOption()!=null && attachedAdder.getSelectedOption().getAlias().trim().length()>0) {
							String tempSense = attachedAdder.getSelectedOption().getAlias();
							if (tempSense.toUpperCase().indexOf("GROUP")>0)
								tempSense = tempSense.substring(0,tempSense.toUpperCase().indexOf("GROUP")).trim();
							otherGroups.add(tempSense);
							attachedAdder.setDisplayInString(false);
						}
					}
				}
				// Sorting makes the phrase independent of the order in which adders were assigned.
				Collections.sort(otherSenses);
				Collections.sort(otherGroups);
				// Joins senses, then groups, with commas and puts "and " before the last item. For
				// example, senses Hearing and Smell with group Sight give "Hearing, Smell, and
				// Sight Group"; two groups end with "Groups".
				int counter = -1;
				for (String attachedSense:otherSenses) {
					counter++;
					if (invisibleTo.trim().length()>0)
						invisibleTo = invisibleTo+", ";
					if (counter==otherSenses.size()-1 && otherGroups.size()==0 && counter>0)
						invisibleTo = invisibleTo+"and ";
					invisibleTo = invisibleTo+attachedSense;
				}
				counter = -1;
				for (String attachedGroup:otherGroups) {
					counter++;
					if (invisibleTo.trim().length()>0)
						invisibleTo = invisibleTo+", ";
					if (counter==otherGroups.size()-1 && otherGroups.size()+otherSenses.size()>1)
						invisibleTo = invisibleTo+"and ";
					invisibleTo = invisibleTo+attachedGroup;
					if (counter==otherGroups.size()-1) {
						invisibleTo = invisibleTo+" Group";
						if (otherGroups.size()>1)
							invisibleTo = invisibleTo+"s";
					}
				}
				
				// A non-empty phrase replaces the alias entirely rather than being appended to it.
				if (invisibleTo.trim().length()>0)
					helpString = "Invisible to "+invisibleTo;
	
			} else {
				limitString = "Fully Invisible";
			}
			
			
			
			
	
			double baseCost = getTotalValue();
			String displayInfo = getAdderString();
			
			if (getInput()!=null && getInput().trim().length()>0) {
				if (helpString.trim().length()>0)
					helpString = helpString+":  ";
				helpString = helpString+getInput();
			}
	
			for (Modifier attachedMod:getAssignedModifiers())
				helpString = helpString+", "+attachedMod.getAlias();
	
			helpString = helpString+" (";
			if (limitString.trim().length()>0) {
				helpString = helpString+limitString;
				helpString = helpString + "; ";
			}
			
			if (getComments().trim().length()>0)
				helpString = helpString+getComments()+"; ";
			
			helpString = helpString+getFraction(baseCost)+")";
	
			outputString = helpString;
			
	
	
			if (displayInfo.trim().length()>0) {
				if (outputString.trim().length()>0)
					outputString = outputString + ", ";
				outputString = outputString + displayInfo;
			}
		}

		return outputString;
	}
	
	/**
	 * For a Mental parent with neither BASEDONCON nor BOECV, the first MENTAL option is cloned and
	 * renamed "Fully Invisible". Outside 6E its base cost is raised to at least .5. It is then
	 * selected and returned as the only option.
	 */
	public ArrayList<Adder> getOptions() {
		ArrayList<Adder> returnValue = super.getOptions();
		GenericObject progenitor = getProgenitor();
		GenericObject embeddedMod = null;
		if (progenitor!=null) {
			if (progenitor.getTypes().contains("MENTAL")) {
				embeddedMod = GenericObject.findObjectByID(progenitor.getAssignedModifiers(), "BASEDONCON");
				if (embeddedMod==null)
					embeddedMod = GenericObject.findObjectByID(progenitor.getAssignedModifiers(), "BOECV");
				if (embeddedMod==null) {
					for (Adder opt:returnValue) {
						if (opt.getXMLID().equals("MENTAL")) {
							// If cloning throws, that option is skipped and the loop continues.
							// When nothing succeeds, the superclass option list is returned.
							try {
								Adder newOpt = opt.clone();
								newOpt.setAlias("Fully Invisible");
								if (newOpt.getBaseCost()<.5 && !HeroDesigner.getActiveTemplate().is6E())
									newOpt.setBaseCost(.5);
								// Selecting here is a side effect of every getOptions call,
								// including the one made from getSelectedOption.
								setSelectedOption(newOpt);
								returnValue = new ArrayList<Adder>();
								returnValue.add(newOpt);
								return returnValue;
							} catch (Exception e) {
								//Do nothing
							}
						}
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Calls getOptions only for its side effect, so a Mental parent's substitute option is
	 * selected before the stored option is returned.
	 */
	public Adder getSelectedOption() {
		getOptions();
		return super.getSelectedOption();	
	}
	

	/* (non-Javadoc)
	 * @see com.misaza.objects.Adder#included(com.misaza.objects.GenericObject)
	 */
	public String included(GenericObject owner) {
		String result = super.included(owner);
		if (result.trim().length()>0) return result;
		if (forceAllow()) return result;
		// Mental powers are always accepted. Other powers are refused if, outside 6E, they are
		// already not visible, or if they carry the VISIBLE modifier.
		if (owner.getTypes().contains("MENTAL")) {
			result = "";
		} else {
			if (!HeroDesigner.getActiveTemplate().is6E() && !owner.isVisible()) {
				result = owner.getDisplay()+" is already invisible.";
			} else if (GenericObject.findObjectByID(owner.getAssignedModifiers(), "VISIBLE")!=null) {
				result = getDisplay()+" cannot be applied to a Power/ability with the Visible Limitation on it.";
			} else {
				result = "";
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#setSelectedOption(com.misaza.objects.Adder)
	 */
	public void setSelectedOption(Adder selectedOption) {
		super.setSelectedOption(selectedOption);
		// Choosing FULL replaces the assigned adders with an empty list, so no sense or group
		// adders stay attached to a FULL selection.
		if (selectedOption!= null && selectedOption.getXMLID().equals("FULL")) {
			setAssignedAdders(new ArrayList<Adder>());
		}
	}
	
}
