package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.util.Rounder;

import java.util.ArrayList;

import org.jdom.Element;

public class Swimming extends Characteristic {
    /**
     * This is passed to the superclass and matched against getXMLID() when the END calculations
     * look for other copies of this characteristic.
     */
    private static String xmlID = "SWIMMING";

    public Swimming(Element e) {
    super(e, xmlID);
    }

    /**
     * Initiates the default values of the Swimming
     */
    public void init(Element e) {
    // Defaults are assigned before super.init(e), so anything that method sets from the element
    // takes precedence.
    display = "Swimming";
    levelCost = 1;
    levelValue = 1;
    minimumCost = 1;
    baseCost = 0;

    super.init(e);
    }

    /**
     * Checks whether its data is all valid
     * @return Whether or not the swimming is valid
     */
    public boolean verified() {
    // Swimming accepts any data as valid.
    return true;
    }

    /**
     * Retrieves the string that displays the value
     * @return The string for the total value
     */
    public String getDamageDisplay() {
    boolean is6E = HeroDesigner.getActiveTemplate().is6E();
    double primaryVal = getPrimaryValue();
    double secondaryVal = getSecondaryValue();
    String val = Rounder.roundHalfUp(primaryVal) + (is6E ? "m" : "\"");
    // The secondary value is shown only when it differs from the primary.
    if (primaryVal != secondaryVal) {
        val += "/" + Rounder.roundHalfUp(secondaryVal) + (is6E ? "m" : "\"");
    }
    // The "+" appears only when there are positive levels that affect the total. In 6E, 3 levels
    // with values 15 and 12 display as "+3m (15m/12m total)". Other templates use an inch mark.
    return (getLevels() > 0 && getAffectTotal() ? "+" : "")+ getLevels() + (is6E ? "m" : "\"") + (getAffectTotal() ? " (" + val + " total)" : "");
    }

    /**
     * Gets the type of object
     * @return The type of object
     */
    public int getType() {
    // This code is passed as the key to getIncreaseLevels, getIncrease, getIncreaseValue and
    // checkFigured when other objects' contributions are gathered.
    return 18;
    }

    /**
     * Gets the type of roll involved with the power
     * @return An empty string, as there is no roll
     */
    public String getRoll() {
    // No roll applies, so the string is empty rather than null.
    return "";
    }

    /**
     * Gets the secondary value to display in the second column
     * @return The value for the second column
     */
    public String getColumn2Output() {
    // A characteristic with no levels whose modifiers apply to the base shows only those
    // modifiers, naming the alias. A leading comma left over from the modifier string is dropped.
    if (getLevels() == 0 && addModifiersToBase() && getModifierString().trim().length() > 0) {
        String modString = getModifierString();
        if (modString.trim().startsWith(",")) {
        modString = modString.trim().substring(1).trim();
        }
        String ret = modString + " applied to " + getAlias();
        if (getName() != null && getName().trim().length() > 0) {
        ret = "<i>" + getName() + ":</i>  " + ret;
        }
        return ret;
    }

    String output = getAlias() + " " + getDamageDisplay();
    String dc = "";
    // The total in parentheses is split off at the first "(" and re-attached after the trimmed
    // text, leaving a single space before it.
    int subsIndex = output.indexOf("(");
    if (subsIndex > 0) {
        dc = " " + output.substring(subsIndex, output.length());
        output = output.substring(0, subsIndex).trim();
    }
    output += dc;
    if (getName().trim().length() > 0) {
        output = "<i>" + getName() + ":</i>  " + output;
    }
    if (getInput() != null && getInput().trim().length() > 0) {
        output += ":  " + getInput();
    }
    // The selected option and any adders share one pair of parentheses, separated by "; ".
    if (getSelectedOption() != null) {
        output += " (";
            output += getSelectedOption().getAlias();
        String adderString = getAdderString();
        if (adderString.trim().length() > 0) {
        output += "; " + adderString;
        }
        output += ")";
    } else {
        String adderString = getAdderString();
        if (adderString.trim().length() > 0) {
        output += " (" + adderString + ")";
        }
    }
    output += getModifierString();
    // The END source note appears only when the power uses END, the hero has an ENDURANCERESERVE
    // power, no ENDRESERVEOREND modifier is assigned, and the WG preference is off.
    if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null && GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null && !HeroDesigner.getInstance().getPrefs().useWG()) {
        if (getUseENDReserve()) {
        output = output + " (uses END Reserve)";
        } else {
        output = output + " (uses Personal END)";
        }
    }
    return output;
    }

    /**
     * Gets the string output for the value of the power
     * @return The primary value, followed by the secondary value if they differ
     */
    public String getValueDisplay() {
    boolean is6E = HeroDesigner.getActiveTemplate().is6E();
    if (getPrimaryValue() != getSecondaryValue()) {
        return Rounder.roundHalfUp(getPrimaryValue()) + (is6E ? "m" : "\"") + "/" + Rounder.roundHalfUp(getSecondaryValue()) + (is6E ? "m" : "\"");
    } else {
        return "" + Rounder.roundHalfUp(getPrimaryValue()) + (is6E ? "m" : "\"");
    }
    }

    /**
     * Retrieves the notes for the secondary column
     * @return notes
     */
    public String getDisplayNotes() {
    String notes = "";
    int primaryEND = getPrimaryEND();
    // END is shown as "[primary]", or as "[primary/secondary]" when the two differ.
    String use = "END [" + primaryEND;
    int secondaryEND = getSecondaryEND();
    if (primaryEND != secondaryEND) {
        use += "/" + secondaryEND + "]";
    } else {
        use += "]";
    }
    notes += use;
    return notes;
    }

    /**
     * Gets the END for the stat
     */
    public int getSecondaryEND() {
    // Secondary END counts every matching top-level item that affects the total, whether or not it
    // affects the primary value. Inside compound powers, the item must affect both.
    double end = getBaseEND();
        if (end < 0)
    end = 0;
        for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
        // Any item with this characteristic's XMLID is cast to Characteristic, so it must be one.
        if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) {
            Characteristic origPower = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(i);
            //Check if it affects Total
            if (origPower.getAffectTotal()) {
            end += origPower.getEndUsage();
            }
        } else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
            CompoundPower origPower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i);
            for (int j = 0; j < origPower.getPowers().size(); j++) {
            if (origPower.getPowers().get(j).getXMLID().equals(getXMLID())) {
                Characteristic subPower = (Characteristic)origPower.getPowers().get(j);
                //Check if it affects primary and total
                if (subPower.getAffectPrimary() && subPower.getAffectTotal()) {
                end += subPower.getEndUsage();
                }
            } else if (origPower.getPowers().get(j) instanceof CharAffectingObject) {
                CharAffectingObject subPower = (CharAffectingObject)origPower.getPowers().get(j);
                if (subPower.getIncreaseLevels(getType()) > 0 && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType()) && subPower.getAffectTotal()) {
                //Get the number of active points that is added
                double activePoints = subPower.getIncreaseValue(getType(), true);

                //Get the number of END that the active points add
                if (getAPPerEnd() > 0) {
                    end += (activePoints * getLevelCost()) / getAPPerEnd();
                }
                }
            }
            }
        } else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject) {
            CharAffectingObject origPower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(i);
            if (origPower.getIncreaseLevels(getType()) > 0 && CharAffectingObject.checkFigured(origPower, getType()) && origPower.getAffectTotal()) {
            //Get the number of active points that is added
            double activePoints = origPower.getIncreaseValue(getType(), false) + origPower.getIncreaseValue(getType(), true);

            //Get the number of END that the active points add.
            if (getAPPerEnd() > 0) {
                end += Rounder.roundHalfDown(activePoints * getLevelCost() / getAPPerEnd());
            }
            }
        }
        }

        // Equipment is scanned with the same rules as powers.
        for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
        if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) {
            Characteristic origPower = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(i);
            //Check if it affects Total
            if (origPower.getAffectTotal()) {
            end += origPower.getEndUsage();
            }
        } else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
            CompoundPower origPower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i);
            for (int j = 0; j < origPower.getPowers().size(); j++) {
            if (origPower.getPowers().get(j).getXMLID().equals(getXMLID())) {
                Characteristic subPower = (Characteristic)origPower.getPowers().get(j);
                //Check if it affects primary and total
                if (subPower.getAffectPrimary() && subPower.getAffectTotal()) {
                end += subPower.getEndUsage();
                }
            } else if (origPower.getPowers().get(j) instanceof CharAffectingObject) {
                CharAffectingObject subPower = (CharAffectingObject)origPower.getPowers().get(j);
                if (subPower.getIncreaseLevels(getType()) > 0 && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType()) && subPower.getAffectTotal()) {
                //Get the number of active points that is added
                double activePoints = subPower.getIncreaseValue(getType(), true);

                //Get the number of END that the active points add
                if (getAPPerEnd() > 0) {
                    end += (activePoints * getLevelCost()) / getAPPerEnd();
                }
                }
            }
            }
        } else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject) {
            CharAffectingObject origPower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(i);
            if (origPower.getIncreaseLevels(getType()) > 0 && CharAffectingObject.checkFigured(origPower, getType()) && origPower.getAffectTotal()) {
            //Get the number of active points that is added
            double activePoints = origPower.getIncreaseValue(getType(), false) + origPower.getIncreaseValue(getType(), true);

            //Get the number of END that the active points add.
            if (getAPPerEnd() > 0) {
                end += Rounder.roundHalfDown(activePoints * getLevelCost() / getAPPerEnd());
            }
            }
        }
        }
    // Fractional contributions build up and are rounded half down only once here.
    return (int)Rounder.roundHalfDown(end);
    }

    /**
     * Gets the END for the stat
     */
    public int getPrimaryEND() {
    double end = getBaseEND();
        if (end < 0)
    end = 0;
        for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
        if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) {
            Characteristic origPower = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(i);
            //Check if it affects primary and total
            if (origPower.getAffectPrimary() && origPower.getAffectTotal()) {
            end += origPower.getEndUsage();
            }
        } else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
            CompoundPower origPower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i);
            for (int j = 0; j < origPower.getPowers().size(); j++) {
            if (origPower.getPowers().get(j).getXMLID().equals(getXMLID())) {
                Characteristic subPower = (Characteristic)origPower.getPowers().get(j);
                //Check if it affects primary and total
                if (subPower.getAffectPrimary() && subPower.getAffectTotal()) {
                end += subPower.getEndUsage();
                }
            } else if (origPower.getPowers().get(j) instanceof CharAffectingObject) {
                CharAffectingObject subPower = (CharAffectingObject)origPower.getPowers().get(j);
                if (subPower.getIncreaseLevels(getType()) > 0 && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType()) && subPower.getAffectTotal()) {
                //Get the number of active points that is added
                double activePoints = subPower.getIncreaseValue(getType(), true);

                //Get the number of END that the active points add
                if (getAPPerEnd() > 0) {
                    end += (activePoints * getLevelCost()) / getAPPerEnd();
                }
                }
            }
            }
        } else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject) {
            CharAffectingObject origPower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(i);
            if (origPower.getIncreaseLevels(getType()) > 0 && origPower.getAffectPrimary() && CharAffectingObject.checkFigured(origPower, getType()) && origPower.getAffectTotal()) {
            //Get the number of active points that is added
            double activePoints = origPower.getIncreaseValue(getType(), true);

            //Get the number of END that the active points add
            if (getAPPerEnd() > 0) {
                end += (activePoints * getLevelCost()) / getAPPerEnd();
            }
            }
        }
        }

        for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
        if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) {
            Characteristic origPower = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(i);
            //Check if it affects primary and total
            if (origPower.getAffectPrimary() && origPower.getAffectTotal()) {
            end += origPower.getEndUsage();
            }
        } else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
            CompoundPower origPower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i);
            for (int j = 0; j < origPower.getPowers().size(); j++) {
            if (origPower.getPowers().get(j).getXMLID().equals(getXMLID())) {
                Characteristic subPower = (Characteristic)origPower.getPowers().get(j);
                //Check if it affects primary and total
                if (subPower.getAffectPrimary() && subPower.getAffectTotal()) {
                end += subPower.getEndUsage();
                }
            } else if (origPower.getPowers().get(j) instanceof CharAffectingObject) {
                CharAffectingObject subPower = (CharAffectingObject)origPower.getPowers().get(j);
                if (subPower.getIncreaseLevels(getType()) > 0 && subPower.getAffectPrimary() && CharAffectingObject.checkFigured(subPower, getType()) && subPower.getAffectTotal()) {
                //Get the number of active points that is added
                double activePoints = subPower.getIncreaseValue(getType(), true);

                //Get the number of END that the active points add
                if (getAPPerEnd() > 0) {
                    end += (activePoints * getLevelCost()) / getAPPerEnd();
                }
                }
            }
            }
        } else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject) {
            CharAffectingObject origPower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(i);
            if (origPower.getIncreaseLevels(getType()) > 0 && origPower.getAffectPrimary() && CharAffectingObject.checkFigured(origPower, getType()) && origPower.getAffectTotal()) {
            //Get the number of active points that is added
            double activePoints = origPower.getIncreaseValue(getType(), true);

            //Get the number of END that the active points add
            if (getAPPerEnd() > 0) {
                end += (activePoints * getLevelCost()) / getAPPerEnd();
            }
            }
        }
        }
    return (int)Rounder.roundHalfDown(end);
    }

    /**
     * Gets the END for the stat
     */
    public int getBaseEND() {
    double end = 0;
    double allLevels = 0;
    double mainAllLevels = 0;
    // Without an active hero, both origBaseLevel and the levels granted by other characteristics
    // stay at zero, so only getLevels() counts.
    if (HeroDesigner.getActiveHero() != null) {
        mainAllLevels = origBaseLevel;
        //Add up the levels that the other characteristics give to this one
        for (int j = 0; j < HeroDesigner.getActiveHero().getCharacteristics().size(); j++) {
            Characteristic charAff = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(j);
            // This characteristic is skipped because its own levels are already counted through
            // origBaseLevel and getLevels().
            if (!charAff.getXMLID().equals(getXMLID())) {
            if (charAff.getIncreaseLevels(getType()) > 0 && charAff.getIncrease(getType()) != 0) {
                // Levels granted by another characteristic are value times increase over
                // increaseLevels. A value of 10 with increase 1 per 5 increaseLevels gives 2
                // levels.
                allLevels += (charAff.getValue(true, getType()) * charAff.getIncrease(getType())) / charAff.getIncreaseLevels(getType());
            }
            }
        }
    }

    double realLevels = 0;
    // The level total is capped at maxVal before any END is derived from it.
    if (mainAllLevels + allLevels + getLevels() > maxVal) {
        realLevels = maxVal;
    } else {
        realLevels = mainAllLevels + allLevels + getLevels();
    }

    //Get the point cost for the characteristic
    double endCost = (realLevels / getLevelValue()) * getLevelCost();
    int endPer = getAPPerEnd();
    double negEndCost = 0;
    double circLev = 1;
        // The clone is a shallow copy, so adding the parent's modifiers leaves this object's own
        // modifier list unchanged.
        ArrayList modifiers = (ArrayList)getAssignedModifiers().clone();
    if (getParentList() != null) {
        modifiers.addAll(getParentList().getAssignedModifiers());
    }
    // These checks run in order and each can override the one before. COSTSEND replaces the zero
    // that CHARGES sets, and REDUCEDEND acts on whatever value is left. HALFEND doubles 10 AP per
    // END to 20, and any other REDUCEDEND option makes the power END-free.
    if (GenericObject.findObjectByID(modifiers, "CHARGES") != null) {
        endPer = 0;
    }
    if (GenericObject.findObjectByID(modifiers, "COSTSEND") != null) {
        endPer = HeroDesigner.getActiveHero().getRules().getAPPerEND();
    }
    if (GenericObject.findObjectByID(modifiers, "REDUCEDEND") != null) {
        if (GenericObject.findObjectByID(modifiers, "REDUCEDEND").getSelectedOption().getXMLID().equals("HALFEND")) {
        endPer *= 2;
        } else {
        endPer = 0;
        }
    }
    if (GenericObject.findObjectByID(modifiers, "INCREASEDEND") != null) {
        GenericObject lim = GenericObject.findObjectByID(modifiers, "INCREASEDEND");
        // The INCREASEDEND multiplier applies only when the limitation has no CIRCUMSTANCE adder.
        // A selected option with level value 2 doubles the END.
        GenericObject usageCirc = GenericObject.findObjectByID(lim.getAssignedAdders(), "CIRCUMSTANCE");
        if (usageCirc == null) {
            circLev = lim.getSelectedOption().getLevelValue();
        }
    }
    // An endPer of zero means the power costs no END, and this branch also avoids dividing by
    // zero.
    if (endPer != 0) {
        negEndCost = endCost / endPer;
    } else {
        negEndCost = 0;
    }
    // The circumstance multiplier is applied after the division, so it scales the END rather than
    // the AP per END.
    negEndCost *= circLev;
    //Make sure the END Cost is not below 0
    if (negEndCost < 0) {
        negEndCost = 0;
    }
    // A characteristic whose levels cost something and that is not END-free always costs at least
    // 1 END. For example, 4 levels at levelCost 1 and 10 AP per END gives 0.4, which rounds down
    // to 0 and is raised to 1.
    if (Rounder.roundHalfDown(negEndCost) == 0 && endCost > 0 && endPer != 0) {
        //All activated powers use at least some END if the END cost is greater than 0
        negEndCost = 1;
    }
    return (int)Rounder.roundHalfDown(negEndCost);
    }
}
