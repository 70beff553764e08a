/*
 * Prices and displays a transport familiarity skill whose cost drops by one point for each
 * driving, piloting or riding adder that costs exactly one point, provided the active hero also
 * owns the matching full skill. getTotalCost finds those adders through checkForBonus and checks
 * the hero's skills. It then reads the discount flags stored on the hero's other objects with the
 * same XMLID, so a given refund goes to only one of them. The flags are rewritten on every
 * getTotalCost call and are read only by those sibling objects.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class TransportFamiliarity extends Skill {

	private static String xmlID = "TRANSPORT_FAMILIARITY";
	/**
	 * Each flag records whether the latest getTotalCost applied that refund; other objects with
	 * this XMLID read them so the same refund is not granted twice.
	 */
	private boolean combatDrivingDiscounted = false;
	private boolean combatPilotingDiscounted = false;
	private boolean ridingDiscounted = false;

	public TransportFamiliarity(Element skill) {
		super(skill, xmlID);
		alias = "TF";
	}

	/**
	 * Depth-first search of the adder tree that returns true at the first adder of the given type
	 * whose total cost is exactly 1.0. Children are searched only under adders that are not
	 * selected and have assigned adders.
	 */
	private boolean checkForBonus(String bonus, ArrayList<Adder> adders) {
		Iterator<Adder> addersI = adders.iterator();
		while (addersI.hasNext()) {
			Adder adder = addersI.next();
			if (adder.containsType(bonus) && adder.getTotalCost() == 1.0) {
				return true;
			} else if (adder.getAssignedAdders() != null && adder.getAssignedAdders().size() > 0 && !adder.isSelected()) {
				boolean foundBonus = checkForBonus(bonus, adder.getAssignedAdders());
				if (foundBonus) {
					return foundBonus;
				}
			}
		}
		return false;
	}

	/**
	 * Appends in order the alias, the input, a characteristic-based note when more than one
	 * characteristic can be chosen and one is set, the adders after a colon, and the modifiers.
	 * Last comes the END source, when the hero owns an Endurance Reserve power and no
	 * ENDRESERVEOREND modifier is assigned; the characteristic and END notes are both skipped
	 * under the WG preference.
	 */
	public String getColumn2Output() {
		String end = getAlias();
		if (getInput() != null && getInput().trim().length() > 0) {
			end += ":  " + getInput();
		}
		if (!HeroDesigner.getInstance().getPrefs().useWG() && getCharacteristicChoices() != null && getCharacteristicChoices().size() > 1 && getCharacteristic() != 0) {
			end += " (" + Constants.getCharacteristicString(getCharacteristic()) + "-based)";
		}
		String adders = getAdderString();
		if (adders.trim().length() > 0) {
			end += ":  " + adders;
		}
		if (getModifierString().trim().length() > 0) {
			end += " " + getModifierString();
		}
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) {
				end += " (uses END Reserve)";
			} else {
				end += " (uses Personal END)";
			}
		}
		return end;
	}

	public String getColumn3Output() {
		return "";
	}

	public String getRoll() {
		return "";
	}

	public double getTotalCost() {
		double total = super.getTotalCost();

		ArrayList<Adder> adders = getAssignedAdders();
		boolean combatDriving = checkForBonus("DRIVING", adders);
		boolean combatPiloting = checkForBonus("PILOTING", adders);
		boolean riding = checkForBonus("RIDING", adders);
		// A candidate refund stands only if the hero also has the full skill, matched by XMLID
		// ignoring case.
		if (combatDriving) {
			combatDriving = false;
			Iterator<GenericObject> skills = HeroDesigner.getActiveHero().getSkills().iterator();
			while (skills.hasNext()) {
				GenericObject obj = skills.next();
				if (obj.getXMLID().equalsIgnoreCase("COMBAT_DRIVING")) {
					combatDriving = true;
				}
			}
		}
		if (combatPiloting) {
			combatPiloting = false;
			Iterator<GenericObject> skills = HeroDesigner.getActiveHero().getSkills().iterator();
			while (skills.hasNext()) {
				GenericObject obj = skills.next();
				if (obj.getXMLID().equalsIgnoreCase("COMBAT_PILOTING")) {
					combatPiloting = true;
				}
			}
		}
		if (riding) {
			riding = false;
			Iterator<GenericObject> skills = HeroDesigner.getActiveHero().getSkills().iterator();
			while (skills.hasNext()) {
				GenericObject obj = skills.next();
				if (obj.getXMLID().equalsIgnoreCase("RIDING")) {
					riding = true;
				}
			}
		}

		// Another TF that has already taken a refund blocks this one from taking the same refund.
		// Those flags hold each object's most recently computed refunds, so the first object whose
		// cost is computed keeps the refund.
		if (combatDriving || combatPiloting || riding) {
			Iterator<GenericObject> skills = HeroDesigner.getActiveHero().getSkills().iterator();
			while (skills.hasNext()) {
				GenericObject obj = skills.next();
				if (obj.getXMLID().equals(getXMLID())) {
					if (obj.getID() == getID()) {
						continue;
					}
					// Every skill sharing this XMLID is cast, so each must be a
					// TransportFamiliarity.
					TransportFamiliarity tf = (TransportFamiliarity) obj;
					if (tf.isCombatDrivingDiscounted()) {
						combatDriving = false;
					}
					if (tf.isCombatPilotingDiscounted()) {
						combatPiloting = false;
					}
					if (tf.isRidingDiscounted()) {
						riding = false;
					}
				}
			}
		}
		// Example: a base total of 3 with one-point driving and riding adders, Combat Driving and
		// Riding owned, and no sibling holding either refund gives 3 - 1 - 1 = 1.
		combatDrivingDiscounted = combatDriving;
		combatPilotingDiscounted = combatPiloting;
		ridingDiscounted = riding;
		if (combatDriving) {
			total += -1.0;
		}
		if (combatPiloting) {
			total += -1.0;
		}
		if (riding) {
			total += -1.0;
		}
		return total;
	}

	/**
	 * rollBased is cleared before the inherited initialisation runs.
	 */
	protected void init(Element skill) {
		rollBased = false;
		super.init(skill);
	}

	private boolean isCombatDrivingDiscounted() {
		return combatDrivingDiscounted;
	}

	private boolean isCombatPilotingDiscounted() {
		return combatPilotingDiscounted;
	}

	private boolean isRidingDiscounted() {
		return ridingDiscounted;
	}

}
