/*
 * Models a Duplication power whose cost grows with the point total of the duplicate form and with
 * the number of copies. The point total is either set directly or read from a linked character
 * file. setFilePath reads BASE_POINTS, DISAD_POINTS and EXPERIENCE from that file and records when
 * it read them. getPoints re-reads the file when it has changed since then. getTotalCost prices
 * points up to the active hero's own total at the normal rate and any excess at the over rate,
 * then adds a fixed cost per multiplier step of copies. The fields round-trip through getSaveXML
 * and restoreFromSave.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.DuplicationDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import java.io.File;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Duplication extends Power {

	private static String xmlID = "DUPLICATION";
	/**
	 * Cost per overVal points beyond the hero's own total; init reads it from OVERCOST and
	 * defaults it to 1.
	 */
	private int overCost;
	private int overVal;
	/**
	 * Cost charged for each multiplierVal-fold increase in the number of copies (defaults 5 and
	 * 2).
	 */
	private int multiplierCost;
	private int multiplierVal;
	private int multiples;
	/**
	 * Point total of one duplicate; set directly, restored from POINTS, or summed from the linked
	 * file by setFilePath.
	 */
	private int points;
	private String filePath;
	/**
	 * Time of the last successful read of the linked file; setFilePath sets it together with
	 * filePath, so it is non-null whenever filePath was set there.
	 */
	private Date fileAssociationLastCheck;

	public Duplication(Element inPower) {
		super(inPower, xmlID);
		multiples = 1;
		points = 0;
	}

	/**
	 * Re-reads the linked file only when its modification time is later than the last read, so
	 * repeated getPoints calls do not re-parse an unchanged file.
	 */
	private void checkFileAssociation() {
		if (filePath == null)
			return;

		File file = new File(filePath);

		// Falls back to a file of the same name in the preferences save directory, matching the
		// lookup in setFilePath.
		if (!file.exists()) {
			file = new File(HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + file.getName());
		}
		if (!file.exists())
			return;

		if (file.lastModified() > fileAssociationLastCheck.getTime()) {
			setFilePath(filePath);
		}
	}

	public void clearFilePath() {
		filePath = null;
		fileAssociationLastCheck = null;
	}

	@Override
	public String getColumn2Output() {
		// Uses the points field directly, so building this text never triggers a re-read of the
		// linked file; for example, 4 copies of 250 points give "creates 4 250-point Duplicates)".
		String output = getAlias();
		if ((getName() != null) && (getName().trim().length() > 0))
			output = "<i>" + getName() + ":</i>  " + output;
		output += " (";
		if (multiples > 1)
			output += "creates " + multiples + " " + points + "-point Duplicates)";
		else
			output += "creates " + points + "-point form)";

		String adders = getAdderString();
		if (adders.trim().length() > 0)
			output += ", " + adders;

		output += getModifierString();

		return output;
	}


	@Override
	public String getDamageDisplay() {
		return "";
	}

	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new DuplicationDialog(this, isNew);
	}

	public String getFilePath() {
		return filePath;
	}

	public int getMultiples() {
		return multiples;
	}

	public int getMultiplierCost() {
		return multiplierCost;
	}

	public int getMultiplierVal() {
		return multiplierVal;
	}

	public int getOverCost() {
		return overCost;
	}

	public int getOverVal() {
		return overVal;
	}

	public int getPoints() {
		checkFileAssociation();

		return points;
	}

	@Override
	public Element getSaveXML() {
		Element ele = super.getSaveXML();
		ele.setAttribute("NUMBER", "" + getMultiples());
		// Writes the field rather than getPoints(), so saving does not re-read the linked file.
		ele.setAttribute("POINTS", "" + points);
		if (filePath != null)
			ele.setAttribute("FILE_ASSOCIATION", filePath);
		return ele;
	}

	@Override
	public double getTotalCost() {
		enhancerApplied = null;

		double total = getBaseCost();

		// The hero's own total, against which the duplicate's points are compared; under 6E rules
		// disadvantage points are taken back out.
		int heroPoints = HeroDesigner.getActiveHero().getBasePoints()
				+ HeroDesigner.getActiveHero().getDisadPoints()
				+ HeroDesigner.getActiveHero().getExperience();

		if (HeroDesigner.getActiveTemplate().is6E()) {
			heroPoints -= HeroDesigner.getActiveHero().getDisadPoints();
		}

		// going over normal limit...
		if ((points > heroPoints) && (!HeroDesigner.getActiveTemplate().is6E())) {
			Modifier alteredDup = null;
			for (Modifier mod : availableModifiers) {
				if (mod.getXMLID().equals("ALTEREDDUPLICATES")) {
					alteredDup = mod.clone();
					break;
				}
			}
			// If the modifier is already assigned, that instance is used and switched to ALL;
			// otherwise the clone from the available list is switched and added.
			if (alteredDup != null) {
				boolean found = false;
				for (Modifier mod : getAssignedModifiers()) {
					if (mod.getXMLID().equals(alteredDup.getXMLID())) {
						alteredDup = mod;
						found = true;
						if (!alteredDup.getSelectedOption().equals("ALL")) {
							boolean optionSet = false;
							for (Adder option : alteredDup.getOptions()) {
								if (option.getXMLID().equals("ALL")) {
									alteredDup.setSelectedOption(option);
									optionSet = true;
									break;
								}
							}
							if (optionSet)
								break;
						}
					}
				}
				if (!found) {
					if (!alteredDup.getSelectedOption().equals("ALL")) {
						for (Adder option : alteredDup.getOptions()) {
							if (option.getXMLID().equals("ALL")) {
								alteredDup.setSelectedOption(option);
								break;
							}
						}
					}
					getAssignedModifiers().add(alteredDup);
				}
			}
			// With the init defaults (5 points per 1 cost, over rate 1 per 1), a 250-point
			// duplicate of a 200-point hero costs 200/5 + 50/1 = 90.
			double basePoints = heroPoints / levelValue * levelCost;
			basePoints += (double) (points - heroPoints) / overVal * overCost;
			total += basePoints;
		} else {
			total += points / levelValue * levelCost;
		}

		// Counts how many multiplierVal-fold steps reach the number of copies; 8 copies with
		// multiplierVal 2 go 8→4→2→1, giving 3 steps and 15 points at the default cost.
		int numMults = 0;
		double temp = multiples;
		while (temp > 1) {
			temp /= getMultiplierVal();
			numMults++;
		}
		total += (numMults * getMultiplierCost());

		// Positive adders are added before the minimum and maximum clamp, and negative adders
		// after it, so reductions can take the total below minimumCost.
		for (Adder adder : getAssignedAdders()) {
			if (adder.getRealCost() > 0)
				total += adder.getRealCost();
		}

		if ((total < minimumCost) && minSet)
			total = getMinimumCost();
		else if ((total > maxCost) && maxSet)
			total = getMaxCost();

		for (Adder adder : getAssignedAdders()) {
			if (adder.getRealCost() < 0)
				total += adder.getRealCost();
		}

		// A DEFENSE-typed duplication on a hero with an Automaton whose option starts with NOSTUN
		// is scaled by that Automaton's defense cost multiplier.
		if (getTypes().contains("DEFENSE")) {
			if ((HeroDesigner.getActiveHero() != null)
					&& (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null)) {
				Automaton auto = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),
						"AUTOMATON");
				if (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN"))
					total *= auto.getDefenseCostMultiplier();
			}
		}

		return total;
	}

	@Override
	protected void init(Element jdomPower) {
		// Defaults set before super.init. The four Duplication-specific values are then replaced
		// from OVERCOST, OVERVAL, MULTIPLIERCOST and MULTIPLIERVAL when present; an unparsable
		// value keeps its default.
		overCost = 1;
		overVal = 1;
		multiplierCost = 5;
		multiplierVal = 2;
		display = "Duplication";
		alias = "Duplication";
		baseCost = 0.0;
		levelCost = 1.0;
		levelValue = 5.0;
		minimumCost = 1.0;

		super.init(jdomPower);

		String temp = XMLUtility.getValue(jdomPower, "OVERCOST");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				overCost = Integer.parseInt(temp);
			} catch (Exception e) {
			}
		}

		temp = XMLUtility.getValue(jdomPower, "OVERVAL");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				overVal = Integer.parseInt(temp);
			} catch (Exception e) {
			}
		}

		temp = XMLUtility.getValue(jdomPower, "MULTIPLIERCOST");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				multiplierCost = Integer.parseInt(temp);
			} catch (Exception e) {
			}
		}

		temp = XMLUtility.getValue(jdomPower, "MULTIPLIERVAL");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				multiplierVal = Integer.parseInt(temp);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void restoreFromSave(Element ele) {
		super.restoreFromSave(ele);

		String temp = XMLUtility.getValue(ele, "NUMBER");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				multiples = Integer.parseInt(temp);
			} catch (Exception e) {
			}
		}

		temp = XMLUtility.getValue(ele, "POINTS");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				points = Integer.parseInt(temp);
			} catch (Exception e) {
			}
		}

		// Read after POINTS, so a linked file that can be found and parsed replaces the saved
		// point total with the file's current sum.
		temp = XMLUtility.getValue(ele, "FILE_ASSOCIATION");
		if ((temp != null) && (temp.trim().length() > 0)) {
			setFilePath(temp);
		}
	}

	/**
	 * Sets points to BASE_POINTS plus DISAD_POINTS plus EXPERIENCE from the file's
	 * BASIC_CONFIGURATION element. filePath and the check time are stored only after the file
	 * parses, so an unreadable or missing file leaves the earlier link in place.
	 */
	public void setFilePath(String newPath) {
		File f = new File(newPath);
		if (!f.exists()) {
			f = new File(HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + f.getName());
		}
		if ((f.exists()) && (f.canRead())) {
			try {
				SAXBuilder builder = new SAXBuilder(false);
				Document doc = builder.build(f);
				Element root = doc.getRootElement();

				Element config = root.getChild("BASIC_CONFIGURATION");
				String temp = XMLUtility.getValue(config, "BASE_POINTS");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						points = Integer.parseInt(temp);
					} catch (Exception e) {
					}
				}
				temp = XMLUtility.getValue(config, "DISAD_POINTS");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						points += Integer.parseInt(temp);
					} catch (Exception e) {
					}
				}
				temp = XMLUtility.getValue(config, "EXPERIENCE");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						points += Integer.parseInt(temp);
					} catch (Exception e) {
					}
				}
				// Stores the path as given, not the save-directory fallback, so later lookups
				// repeat the same fallback.
				filePath = newPath;
				fileAssociationLastCheck = new Date();
			} catch (Exception e) {
			}
		}
	}

	public void setMultiples(int multiples) {
		this.multiples = multiples;
	}

	public void setMultiplierCost(int multiplierCost) {
		this.multiplierCost = multiplierCost;
	}

	public void setMultiplierVal(int multiplierVal) {
		this.multiplierVal = multiplierVal;
	}

	public void setOverCost(int overCost) {
		this.overCost = overCost;
	}

	public void setOverVal(int overVal) {
		this.overVal = overVal;
	}

	public void setPoints(int points) {
		this.points = points;
	}
}
