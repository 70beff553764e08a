/*
 * Models a modifier requiring one or two rolls, whose cost and alias depend on the selected option
 * and roll types. init loads a cost table of rolls 8 to 15 and a background bonus from the
 * definition, and getBaseCost picks a value from them using the active hero's characteristics.
 * getSaveXML and restoreFromSave round-trip the type, characteristic and roll-name settings, but
 * only for the BASICRSR and TWOROLLS options. setRollAlias and setRoll2Alias rewrite the alias
 * text when a roll name changes, keeping the article before each name as "A" or "An".
 * setSelectedOption resets the base cost and the default alias when the option changes, except
 * under 6E.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.Intelligence;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.ui.dialog.RequiresSkillRollDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class RequiresSkillRoll extends Modifier{

	/**
	 * Roll type codes run 0 to 3 in this order; getType and getType2 treat anything outside 0..3
	 * as skillType.
	 */
	public static final int skillType			= 0;
	public static final int backgroundType		= 1;
	public static final int charType			= 2;
	public static final int perType				= 3;

	private static String xmlID = "REQUIRESASKILLROLL";
	
	private int 		type				= skillType;
	private boolean		refreshOnUpdate;
	/**
	 * Added to the cost for a background-skill roll or a two-roll setup with any non-skill roll.
	 * Defaults to 0.25 in init.
	 */
	private double 		backgroundSkill;
	private String 		rollAlias			= "Skill";
	/**
	 * Cost for each roll from 8 to 15, chosen by getRollAdjustment. Rolls below 8 use roll8 and
	 * rolls above 15 use roll15.
	 */
	private double 		roll8;
	private double 		roll9;
	private double 		roll10;
	private double 		roll11;
	private double 		roll12;
	private double 		roll13;
	private double 		roll14;
	private double 		roll15;
	private int 		characteristic;
	
	/**
	 * These second-roll settings are only saved and restored when the TWOROLLS option is selected.
	 */
	private int 		type2				= skillType;
	private int 		characteristic2;
	private String 		rollAlias2			= "Skill";
	
	
	public RequiresSkillRoll(Element xml){
		super(xml, xmlID);
	}
	
	/**
	 * The full adder list is returned for no option, BASICRSR or TWOROLLS. Other options get a
	 * shallow copy without VARIABLERSR and SKILLVSSKILL, so the shared list itself is never
	 * changed.
	 */
	public ArrayList<Adder> getAvailableAdders(){
		if (getSelectedOption() == null || getSelectedOption().getXMLID().equals("BASICRSR")
				|| getSelectedOption().getXMLID().equals("TWOROLLS")) {
			return availableAdders;
            }
		ArrayList<Adder> tempEntries = (ArrayList<Adder>) availableAdders.clone();
		// Walks backwards so that removing entry i does not shift entries still to be visited.
		for (int i = tempEntries.size() - 1; i >= 0; i--) {
			Adder tempAdder = tempEntries.get(i);
			if (tempAdder.getXMLID().equals("VARIABLERSR") || tempAdder.getXMLID().equals("SKILLVSSKILL")) {
				tempEntries.remove(i);
			}
        }
		return tempEntries;
    }

	public double getBaseCost(){
		// Re-applies the current option first, so that outside 6E baseCost is refreshed from the
		// option before super.getBaseCost reads it.
		setSelectedOption(getSelectedOption());
		double cost = super.getBaseCost();
		if ((getSelectedOption() == null) || (getSelectedOption().getXMLID().equals("BASICRSR"))) {
			// A plain skill roll keeps the inherited cost unchanged.
			if (type == skillType) {
            }
			else if (type == backgroundType) {
				cost += backgroundSkill;
            }
			else if (type == perType) {
				// The PER roll is read from characteristic index 5, cast to Intelligence. With no
				// active hero or no such characteristic, the 11-or-less cost is used.
				if (HeroDesigner.getActiveHero() != null) {
					Intelligence intelligence = (Intelligence) HeroDesigner.getActiveHero().getCharacteristic(5);
					if (intelligence != null)
						cost = getRollAdjustment(intelligence.getPrimaryPERRoll());
					else
						cost = roll11;
				}
				else
					cost = roll11;
			}
			else {
				// Any type other than skill, background or PER, including charType, lands here.
				// The roll is 9 + round(value/5). For example, a value of 13 gives 13/5 = 2.6,
				// which rounds to 3, giving roll 12 and the default cost -0.75.
				if (HeroDesigner.getActiveHero() != null) {
					Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(this.characteristic);
					if (characteristic != null)
						cost = getRollAdjustment(9 + (int) Rounder.roundHalfUp(characteristic.getPrimaryValue() / 5D));
					else
						cost = roll11;
				}
				else
					cost = roll11;
			}
        }
		else if (getSelectedOption().getXMLID().equals("TWOROLLS")) {
			// With two rolls, the background amount is added once if either roll is not a plain
			// skill roll.
			if (type == skillType && type2 == skillType) {
            }
			else {
				cost += backgroundSkill;
			}
        }
		return cost;
    }


	public int getCharacteristic() {
		return characteristic;
    }
	
	public int getCharacteristic2() {
		return characteristic2;
    }

	/**
	 * Both branches build the same text: alias, then ":  " and the input if any, then ", " and
	 * each assigned modifier alias. A parenthesised tail follows with adder aliases, comments and
	 * the getFraction value, each separated by "; ". Only the 6E branch puts the selected option's
	 * alias first inside the parentheses.
	 */
	public String getColumn2Output() {
		if (HeroDesigner.getActiveTemplate().is6E()) {
			String mods = "";
			double col2 = getTotalValue();
			String ret = "" + getAlias();
			for (Adder mod : getAssignedAdders()) {
				if (mods.length() > 0)
					mods += ", ";
				mods += mod.getAlias();
            }
			if ((getInput() != null) && (getInput().trim().length() > 0)) {
				if (ret.trim().length() > 0)
					ret += ":  ";
				ret += getInput();
            }
			
			for (Modifier modifier : getAssignedModifiers())
				ret = ret += ", " + modifier.getAlias();

			ret += " (";
			ret += getSelectedOption().getAlias() + "; ";
			if (mods.trim().length() > 0) {
				ret += (mods + "; ");
            }
			if (getComments().trim().length() > 0)
				ret += (getComments() + "; ");
			return ret += getFraction(col2) + ")";
        }
		else {
			String mods = "";
			double col2 = getTotalValue();
			String ret = "" + getAlias();
			for (Adder mod : getAssignedAdders()) {
				if (mods.length() > 0)
					mods += ", ";
				mods += mod.getAlias();
            }
			if ((getInput() != null) && (getInput().trim().length() > 0)) {
				if (ret.trim().length() > 0)
					ret += ":  ";
				ret += getInput();
            }
			
			for (Modifier modifier : getAssignedModifiers())
				ret = ret += ", " + modifier.getAlias();

			ret += " (";
			if (mods.trim().length() > 0) {
				ret += (mods + "; ");
            }
			if (getComments().trim().length() > 0)
				ret += (getComments() + "; ");
			return ret += getFraction(col2) + ")";
		}
	}

	/**
	 * 6E uses the generic modifier dialog. Other templates get the dialog specific to skill-roll
	 * settings.
	 */
	public ModifierDialog getDialog(GenericObject parent, boolean isNew) {
		if (HeroDesigner.getActiveTemplate().is6E()) {
			return new ModifierDialog(this, isNew, parent);
		}
		return new RequiresSkillRollDialog(this, isNew, parent);
	}
	
	/**
	 * Resets a null name to "Skill" lazily, so the alias-rewriting code always has a name to
	 * search for.
	 */
	public String getRoll2Alias(){
		if (rollAlias2 == null) rollAlias2 = "Skill";
		return rollAlias2;
		}
	
	/**
	 * Thresholds are checked in rising order, so the first bound the roll fits picks the cost. For
	 * example, roll 12 fails the checks up to 11 and returns roll12.
	 */
	private double getRollAdjustment(int roll) {
		if (roll <= 8)
			return roll8;
		if (roll <= 9)
			return roll9;
		if (roll <= 10)
			return roll10;
		if (roll <= 11)
			return roll11;
		if (roll <= 12)
			return roll12;
		if (roll <= 13)
			return roll13;
		if (roll <= 14)
			return roll14;
		return roll15;
    }

	public String getRollAlias() {
		if (rollAlias == null) rollAlias = "Skill";
		return rollAlias;
    }

	/**
	 * Extra attributes are written only for BASICRSR and TWOROLLS. CHARACTERISTIC and
	 * CHARACTERISTIC2 are written only when the matching type is charType. restoreFromSave reads
	 * back the same names.
	 */
	public Element getSaveXML() {
		Element temp = super.getSaveXML();
		if (getSelectedOption() == null) return temp;
		if (getSelectedOption().getXMLID().equals("BASICRSR")) {
			temp.setAttribute("TYPE", "" + type);
			if (type == charType) temp.setAttribute("CHARACTERISTIC", "" + characteristic);
			temp.setAttribute("ROLLALIAS", rollAlias);
			}
		else if (getSelectedOption().getXMLID().equals("TWOROLLS")) {
			temp.setAttribute("TYPE", "" + type);
			temp.setAttribute("TYPE2", "" + type2);
			if (type == charType) temp.setAttribute("CHARACTERISTIC", "" + characteristic);
			if(type2==charType) temp.setAttribute("CHARACTERISTIC2","" + characteristic2);
			temp.setAttribute("ROLLALIAS", rollAlias);
			temp.setAttribute("ROLLALIAS2", rollAlias2);
			}
		return temp;
    }

	public int getType() {
		// Out-of-range values are clamped to skillType and stored, so later reads of the field
		// also see the clamped value.
		if (type < skillType || type > perType) type = skillType;
		return type;
		}
	
	public int getType2(){
		if (type2 < skillType || type2 > perType)type2 = skillType;
		return type2;
		}

	/**
	 * Defaults are assigned before super.init and before the per-roll overrides. Any missing,
	 * blank or unparsable value in the source leaves its default in place.
	 */
	protected void init(Element source){
		backgroundSkill = 0.25;
		roll8 = -2;
		roll9 = -1.5;
		roll10 = -1.25;
		roll11 = -1.0;
		roll12 = -0.75;
		roll13 = -0.75;
		roll14 = -0.5;
		roll15 = -0.25;
		rollAlias = "Skill";
		type = skillType;
		type2 = skillType;
		
		super.init(source);
		// Each value below follows the same pattern: read the named value, and replace the default
		// only if it is non-blank and parses as a double.
		String temp = XMLUtility.getValue(source, "BACKGROUNDSKILL");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				backgroundSkill = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL8");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll8 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL9");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll9 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL10");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll10 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL11");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll11 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL12");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll12 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL13");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll13 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL14");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll14 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
		temp = XMLUtility.getValue(source, "ROLL15");
		if ((temp != null) && (temp.trim().length() > 0)) {
			try {
				roll15 = Double.parseDouble(temp);
            }
			catch (NumberFormatException nfe) {
            }
        }
    }

	/**
	 * Read-and-clear: it returns the flag once and resets it, so a second call returns false until
	 * setRefreshAddersOnUpdate(true) is called again.
	 */
	public boolean refreshAddersOnUpdate() {
		boolean ret = refreshOnUpdate;
		refreshOnUpdate = false;
		return ret;
    }

	/**
	 * super.restoreFromSave runs first so that the selected option is known before deciding which
	 * attributes to read. Values that fail to parse leave the previous field value.
	 */
	public void restoreFromSave(Element source){
		super.restoreFromSave(source);
		if (getSelectedOption() != null) {
			if (getSelectedOption().getXMLID().equals("BASICRSR")) {
				String temp = XMLUtility.getValue(source, "TYPE");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						type = Integer.parseInt(temp);
                    }
					catch (NumberFormatException nfe) {
                    }
                }
				// CHARACTERISTIC is read even when the type is not charType. getSaveXML only
				// writes it for charType, so a missing value keeps the current field.
				temp = XMLUtility.getValue(source, "CHARACTERISTIC");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						characteristic = Integer.parseInt(temp);
                    }
					catch (NumberFormatException nfe) {
                    }
                }
				temp = XMLUtility.getValue(source, "ROLLALIAS");
				if ((temp != null) && (temp.trim().length() > 0)) {
					rollAlias = temp;
                }
				else {
					if (type == skillType) rollAlias = "Skill";
					else if (type == backgroundType) rollAlias = "Background Skill";
					else if (type == perType) rollAlias = "PER";
					else if (type == charType) rollAlias = "Characteristic";
				}
            }
			else if (getSelectedOption().getXMLID().equals("TWOROLLS")) {
				String temp = XMLUtility.getValue(source, "TYPE");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						type = Integer.parseInt(temp);
                    }
					catch (NumberFormatException nfe) {
                    }
                }
				temp = XMLUtility.getValue(source, "CHARACTERISTIC");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						characteristic = Integer.parseInt(temp);
                    }
					catch (NumberFormatException nfe) {
                    }
                }
				temp = XMLUtility.getValue(source, "ROLLALIAS");
				if ((temp != null) && (temp.trim().length() > 0)) {
					rollAlias = temp;
                }
				else {
					if (type == skillType) rollAlias = "Skill";
					else if (type == backgroundType) rollAlias = "Background Skill";
					else if (type == perType) rollAlias = "PER";
					else if (type == charType) rollAlias = "Characteristic";
				}
				temp = XMLUtility.getValue(source, "TYPE2");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						type2 = Integer.parseInt(temp);
                    }
					catch (NumberFormatException nfe) {
                    }
                }
				temp = XMLUtility.getValue(source, "CHARACTERISTIC2");
				if ((temp != null) && (temp.trim().length() > 0)) {
					try {
						characteristic2 = Integer.parseInt(temp);
                    }
					catch (NumberFormatException nfe) {
                    }
                }
				temp = XMLUtility.getValue(source, "ROLLALIAS2");
				if ((temp != null) && (temp.trim().length() > 0)) {
					rollAlias2 = temp;
                }
				else{
				if (type2 == skillType) rollAlias2 = "Skill";
				else if (type2 == backgroundType) rollAlias2 = "Background Skill";
				else if(type2==perType) rollAlias2="PER";
				else if (type2 == charType) rollAlias2 = "Characteristic";
				}
			}
        }
		// ALIAS is applied last so that the saved alias text wins over any alias changed earlier
		// in the restore.
		String temp = XMLUtility.getValue(source, "ALIAS");
		if ((temp != null) && (temp.trim().length() > 0)) {
			setAlias(temp);
        }
    }

	public void setCharacteristic(int characteristic) {
		this.characteristic = characteristic;
    }
	
	public void setCharacteristic2(int characteristic) {
		this.characteristic2 = characteristic;
    }

	public void setRefreshAddersOnUpdate(boolean aFlag) {
		refreshOnUpdate = aFlag;
    }
	
	// Rebuilds the alias around the new second roll name, fixing the "a"/"an" articles before each roll name
	public synchronized void setRoll2Alias(String value){
		// The old name is padded with spaces to match it as a whole word. An empty old name pads
		// to blanks only, becomes null, and skips the rewrite.
		String oldRollAlias = " " + rollAlias2.trim() + " ";
		if (oldRollAlias.trim().length() == 0) oldRollAlias = null;
		rollAlias2 = value;
		// Proceeds only if the alias contains the first roll name. newAlias2 is the text before
		// the first name, newAlias4 the text after it, and newAlias3 the second-roll part under
		// TWOROLLS.
		if(oldRollAlias!=null && getAlias().indexOf(getRollAlias())>=0){
			String newAlias2 = getAlias().substring(0,getAlias().indexOf(getRollAlias()));
			// The prefix must end in an article; if it doesn't, " a " is appended so the later
			// article checks have something to adjust.
			if (!newAlias2.trim().toLowerCase().endsWith("a")
					&& !newAlias2.trim().toLowerCase().endsWith("an")) {
				newAlias2 = newAlias2.trim() + " a ";
            }
			String newAlias4 = getAlias().substring
						(getAlias().indexOf(getRollAlias()) + getRollAlias().length(),
							getAlias().length());
			String newAlias3 = "";
			if(getSelectedOption()!=null&&getSelectedOption().getXMLID().equals("TWOROLLS")){
				String oldAlias = getAlias();

				// Case where the second name comes after the first. For example, with alias
				// "Requires A Skill Roll And A PER Roll" and the new name "Acrobatics", newAlias4
				// is " Roll And A" and newAlias3 is " Acrobatics Roll". Because 'A' is a vowel,
				// newAlias4 becomes " Roll And An".
				if (oldAlias.lastIndexOf(oldRollAlias) > oldAlias.indexOf(getRollAlias())) {
					newAlias4 = getAlias().substring
								(getAlias().indexOf(getRollAlias()) + getRollAlias().length(),
									getAlias().lastIndexOf(oldRollAlias));
					if (!newAlias4.trim().toLowerCase().endsWith("a")
							&& !newAlias4.trim().toLowerCase().endsWith("an")) {
						newAlias4 = newAlias4.trim() + " a ";
					}
					String temp = getAlias().substring(getAlias().lastIndexOf(oldRollAlias) + oldRollAlias.length(), getAlias().length());
					newAlias3 = " " + rollAlias2.trim() + " " + temp.trim();
					// Initial letters A, E, I, O, U, Y and H count as vowel sounds. Before a
					// consonant a trailing "an" loses its "n"; before a vowel a trailing "a" gains
					// one. A name already starting with "a " or "an " has the article cut at its
					// last "a".
					char check = rollAlias2.trim().toUpperCase().charAt(0);
					if (!rollAlias2.trim().toLowerCase().startsWith("a ")
							&& !rollAlias2.trim().toLowerCase().startsWith("an ")) {
						if (newAlias4.trim().toUpperCase().endsWith("N") && check != 'A' && check != 'E' && check != 'I'
								&& check != 'O' && check != 'U' && check != 'Y' && check != 'H') {
							String a = newAlias4.substring(0, newAlias4.toUpperCase().lastIndexOf("N"));
							String b = "";
							if (a.startsWith(" ")) b = " ";
							a = a.trim();
							newAlias4 = b + a;
						}
						else if (newAlias4.trim().toUpperCase().endsWith("A") && (check == 'A' || check == 'E' || check == 'I'
								|| check == 'O' || check == 'U' || check == 'Y' || check == 'H')) {
							String a = "";
							if (newAlias4.startsWith(" ")) a = " ";
							newAlias4 = newAlias4.trim();
							newAlias4 = a + newAlias4 + "n";
						}
					}
					else {
						newAlias4 = newAlias4.substring(0, newAlias4.toLowerCase().lastIndexOf("a"));
					}
				}
				else if (oldAlias.lastIndexOf(oldRollAlias) >= 0) {
					String a = getAlias().substring(0, getAlias().lastIndexOf(oldRollAlias));
					char check = rollAlias2.trim().toUpperCase().charAt(0);
					if(!rollAlias2.trim().toLowerCase().startsWith("a ")
							&& !rollAlias2.trim().toLowerCase().startsWith("an ")) {
						if(a.trim().toUpperCase().endsWith("N")&&check !='A'&& check !='E'&&check !='I'&&check !='O'&&check !='U'&&check !='Y'&&check !='H'){
							String c = a.substring(0,a.toUpperCase().lastIndexOf("N"));
							String b = "";
							if(c.startsWith(" "))b = " ";
							c = c.trim();
							a = b+c;
							}
						else if (a.trim().toUpperCase().endsWith("A")&&(check =='A'|| check =='E'||check =='I'||check =='O'||check =='U'||check =='Y'||check =='H')){
							String b = "";
							if(a.startsWith(" "))b = " ";
							a = a.trim();
							a = b+a+"n";
							}
						}
					else {
						a = a.substring(0,a.toLowerCase().lastIndexOf("a"));
						}
					newAlias2 = a + " " + rollAlias2.trim() + " ";
					newAlias4 = getAlias().substring(getAlias().lastIndexOf(oldRollAlias)+oldRollAlias.length(),
							getAlias().indexOf(getRollAlias()));
					newAlias3 = getAlias().substring(getAlias().indexOf(getRollAlias())+getRollAlias().length(),getAlias().length());
					}
				}
			// The article before the first roll name is re-checked against that name's initial
			// letter. The example above ends as "Requires A Skill Roll And An Acrobatics Roll".
			char check = getRollAlias().trim().toUpperCase().charAt(0);
			if (!getRollAlias().trim().toLowerCase().startsWith("a ") && 
				!getRollAlias().trim().toLowerCase().startsWith("an ")) {
				if (newAlias2.trim().toUpperCase().endsWith("N") && check != 'A' && check != 'E' && check != 'I'
						&& check != 'O' && check != 'U' && check != 'Y' && check != 'H') {
					String a = newAlias2.substring(0,newAlias2.toUpperCase().lastIndexOf("N"));
					String b = "";
					if(a.startsWith(" "))b=" ";
					a=a.trim();
					newAlias2 = b + a + "n";
				}
				else if (newAlias2.trim().toUpperCase().endsWith("A") && (check == 'A' || check == 'E'
						 || check == 'I'|| check == 'O' || check == 'U' || check == 'Y' || check == 'H')){
					String a = "";
					if (newAlias2.startsWith(" ")) a = " ";
					newAlias2 = newAlias2.trim();
					newAlias2 = a+newAlias2+"n";
				}
			}
			else {
				newAlias2 = newAlias2.substring(0, newAlias2.toLowerCase().lastIndexOf("a"));
			}
			// The segments are joined with single spaces after trimming, so spacing in the old
			// alias is normalised.
			setAlias(newAlias2.trim() + " " + getRollAlias().trim() + " " + newAlias4.trim() + " " + newAlias3.trim() );
			}
		}
	
	// Rebuilds the alias around the new roll name, fixing the "a"/"an" articles before each roll name
	public synchronized void setRollAlias(String value) {
		// Unlike setRoll2Alias, the old name itself is searched for with spaces around it, so it
		// only matches as a separate word.
		String oldRollAlias = " " + rollAlias.trim() + " ";
		if (oldRollAlias.trim().length() == 0) oldRollAlias = null;
		rollAlias = value;
		if (oldRollAlias != null && getAlias().indexOf(oldRollAlias) >= 0) {
			String newAlias2 = getAlias().substring(0, getAlias().indexOf(oldRollAlias));
			if (!newAlias2.trim().toLowerCase().endsWith("a")
					&& !newAlias2.trim().toLowerCase().endsWith("an")) {
				newAlias2 = newAlias2.trim() + " a ";
            }
			// Outside TWOROLLS, everything after the old name stays as one tail. For example,
			// "Requires A Skill Roll" renamed to "Endurance" gives prefix "Requires A", which
			// becomes "Requires An" before the vowel.
			String newAlias4 = getAlias().substring(getAlias().indexOf(oldRollAlias) + oldRollAlias.length(), getAlias().length());
			String newAlias3 = "";
			if (getSelectedOption() != null) {
				if (getSelectedOption().getXMLID().equals("TWOROLLS")){
					String oldAlias = getAlias();
					// A second name found after the first splits the tail into newAlias4, up to
					// that name, and newAlias3, from that name onward. The article in front of the
					// second name is corrected for it.
					if (oldAlias.indexOf(getRoll2Alias(), oldAlias.indexOf(oldRollAlias) + oldRollAlias.length()) > 0) {
						newAlias4 = getAlias().substring(getAlias().indexOf(oldRollAlias) + oldRollAlias.length(), getAlias().indexOf(getRoll2Alias(),
								getAlias().indexOf(oldRollAlias) + oldRollAlias.length()));
						if (!newAlias4.trim().toLowerCase().endsWith("a")
								&& !newAlias4.trim().toLowerCase().endsWith("an")) {
							newAlias4 = newAlias4.trim() + " a ";
						}
						String temp = getAlias().substring(getAlias().indexOf(getRoll2Alias(),
								getAlias().indexOf(oldRollAlias) + oldRollAlias.length()) + getRoll2Alias().length(), getAlias().length());
						newAlias3 = " " + getRoll2Alias() + " " + temp;
						char check = getRoll2Alias().trim().toUpperCase().charAt(0);
						if (getRoll2Alias().trim().toLowerCase().startsWith("a ")
								|| getRoll2Alias().trim().toLowerCase().startsWith("an ")) {
							newAlias4 = newAlias4.substring(0, newAlias4.toLowerCase().lastIndexOf("a"));
						}
						if (newAlias4.trim().toUpperCase().endsWith("N") && check != 'A' && check != 'E' && check != 'I'
								&& check != 'O' && check != 'U' && check != 'Y' && check != 'H') {
							newAlias4 = newAlias4.substring(0, newAlias4.toUpperCase().lastIndexOf("N"));
						}
						else if (newAlias4.trim().toUpperCase().endsWith("A") && (check == 'A' || check == 'E' || check == 'I'
								|| check == 'O' || check == 'U' || check == 'Y' || check == 'H')) {
							String a = "";
							if (newAlias4.startsWith(" ")) a = " ";
							newAlias4 = newAlias4.trim();
							newAlias4 = a + newAlias4 + "n";
						}
					}
					else if (oldAlias.indexOf(getRoll2Alias()) >= 0) {
						String a = oldAlias.substring(0,oldAlias.indexOf(getRoll2Alias()));
						char check = getRoll2Alias().trim().toUpperCase().charAt(0);
						if(getRoll2Alias().trim().toLowerCase().startsWith("a ")
								|| getRoll2Alias().trim().toLowerCase().startsWith("an ")) {
							a= a.substring(0, a.toLowerCase().lastIndexOf("a"));
						}
						else if (a.trim().toUpperCase().endsWith("N") && check != 'A' && check != 'E' && check != 'I'
								&& check != 'O' && check != 'U' && check != 'Y' && check != 'H') {
							a = a.substring(0, a.toUpperCase().lastIndexOf("N"));
						}
						else if (a.trim().toUpperCase().endsWith("A") && (check == 'A' || check == 'E' || check == 'I'
								|| check == 'O' || check == 'U' || check == 'Y' || check == 'H')){
							String b = "";
							if (a.startsWith(" ")) b = " ";
							a = a.trim();
							a = b + a + "n";
						}
						newAlias2 = a + getRoll2Alias();
						newAlias4 = oldAlias.substring(oldAlias.indexOf(getRoll2Alias()) + getRoll2Alias().length(),
								oldAlias.indexOf(oldRollAlias));
						newAlias3 = oldAlias.substring(
								oldAlias.indexOf(oldRollAlias) + oldRollAlias.length(),oldAlias.length());
						}
					}
				}
			char check = rollAlias.trim().toUpperCase().charAt(0);
			if (!rollAlias.trim().toLowerCase().startsWith("a ")
					&& !rollAlias.trim().toLowerCase().startsWith("an ")) {
				if (newAlias2.trim().toUpperCase().endsWith("N") && check != 'A' && check != 'E' && check != 'I'
						&& check != 'O' && check != 'U' && check != 'Y' && check != 'H') {
					newAlias2 = newAlias2.substring(0, newAlias2.toUpperCase().lastIndexOf("N"));
				}
				else if (newAlias2.trim().toUpperCase().endsWith("A") && (check == 'A' || check == 'E' || check == 'I'
						|| check == 'O' || check == 'U' || check == 'Y' || check == 'H')) {
					String a = "";
					if (newAlias2.startsWith(" ")) a = " ";
					newAlias2 = newAlias2.trim();
					newAlias2 = a + newAlias2 + "n";
				}
			}
			else {
				newAlias2 = newAlias2.substring(0, newAlias2.toLowerCase().lastIndexOf("a"));
			}
			// Joins the trimmed segments. With no second segment, the result keeps a trailing
			// space, as in "Requires An Endurance Roll ".
			setAlias(newAlias2.trim() + " " + rollAlias.trim() + " " + newAlias4.trim() + " " + newAlias3.trim());
			if (getSelectedOption() != null) {
				if (getSelectedOption().getXMLID().equals("TWOROLLS")) {
					// Re-runs the second-name rewrite with the unchanged name, so its article is
					// checked again against the newly rebuilt alias.
					setRoll2Alias(getRoll2Alias());
					}
				}
			}
		}

	public void setSelectedOption(Adder selected) {
		// The old option is captured before super replaces it; it is needed for the change check
		// below.
		Adder oldSelection = getSelectedOption();
		super.setSelectedOption(selected);
		
		// Under 6E only the superclass bookkeeping applies; baseCost and the alias are left alone.
		if (HeroDesigner.getActiveTemplate().is6E()) return;
		
		if (selected != null) {
			baseCost = selected.getBaseCost();
			// The IDs are compared with ==, by reference. An identical ID object leaves the alias
			// alone, which lets getBaseCost re-apply the option without rewriting text.
			if (oldSelection != null && selected.getXMLID() == oldSelection.getXMLID()) return;
			
			// Only aliases still starting with "Requires" are replaced, so user-edited aliases
			// survive an option change. For example, TWOROLLS with default names gives "Requires A
			// Skill Roll And A Skill Roll".
			if (getAlias().startsWith("Requires")) {
				if (selected.getXMLID().equals("ONELUCK")) setAlias("Requires A Luck Roll");
				else if (selected.getXMLID().equals("TWOLUCK")) setAlias("Requires Two Levels of Luck");
				else if (selected.getXMLID().equals("THREELUCK")) setAlias("Requires Three Levels of Luck");
				else if (selected.getXMLID().equals("TWOROLLS")) setAlias("Requires A " + getRollAlias() + " Roll And A " + getRoll2Alias()+" Roll");
					else setAlias("Requires A " + getRollAlias() + " Roll");
            }
        }
    }

	public void setType(int type) {
		this.type = type;
    }
	
	public void setType2(int type){
		this.type2 = type;
		}
  
}
