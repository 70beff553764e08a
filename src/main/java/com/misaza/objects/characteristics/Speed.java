/*
 * Computes the Speed characteristic for the active hero and derives its base,
 * normal-characteristic-maximum and secondary values from the hero's other characteristics, powers
 * and equipment. Each calc method sums the qualifying contributions, caps the result at maxVal and
 * stamps its own calc-time field. The cached values feed getDisplayNotes, which turns primary and
 * secondary Speed into lists of phase numbers. They also feed getTotalCost, which prices bought
 * levels, any NCM surcharge and adders.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Automaton;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.util.Rounder;

import java.math.BigDecimal;

import org.jdom.Element;

public class Speed extends Characteristic
{
  /**
   * Identifier handed to the superclass and compared with other objects' getXMLID so that Speed
   * never counts its own entries as bonuses.
   */
  private static String xmlID = "SPD";

  public Speed(Element el)
  {
    super(el, xmlID);
    // Seeds doubleBase from the baseLevel the superclass constructor set; the calc methods add
    // each bonus increment onto it.
    this.doubleBase = this.baseLevel;
  }

  /**
   * Adds every bonus onto baseLevel to get baseValue: first other characteristics, then powers,
   * then equipment, all read from the active hero; with no active hero the bonus stays 0.
   */
  protected void calcBaseValue()
  {
    double bonusFromAdders = 0.0D;

    if (HeroDesigner.getActiveHero() != null) {
      for (int i = 0; i < HeroDesigner.getActiveHero().getCharacteristics().size(); ++i) {
        Characteristic thisChar = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(i); 

        // A characteristic contributes its value times its increase divided by its increase
        // levels, e.g. value 20, increase 1, levels 10 gives 2.0.
        if ((!thisChar.getXMLID().equals(getXMLID())) && (thisChar.getIncreaseLevels(getType()) > 0) && (thisChar.getIncrease(getType()) != 0.0D)) {
          double inc = thisChar.getCharacteristicValue() * thisChar.getIncrease(getType()) / thisChar.getIncreaseLevels(getType()); 

          this.doubleBase += inc;
          bonusFromAdders += inc;
        }
      }
      // Entries with Speed's own XMLID are skipped; compound powers are opened one level deep and
      // only their Characteristic children are checked.
      for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); ++i) {
        if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID()))
          continue;
        if ((HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower)) {
          CompoundPower thisObject = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(i); 
          for (int j = 0; j < thisObject.getPowers().size(); ++j) {
            if ((thisObject.getPowers().get(j).getXMLID().equals(getXMLID())) || (!(thisObject.getPowers().get(j) instanceof Characteristic)))
              continue;
            CharAffectingObject thisPower = (CharAffectingObject)thisObject.getPowers().get(j); 
            // All five tests must pass: positive increase levels, nonzero increase, affects
            // primary, passes checkFigured and affects total; the amount then comes from
            // getIncreaseValue with true.
            if ((thisPower.getIncreaseLevels(getType()) > 0) && (thisPower.getIncrease(getType()) != 0.0D) && (thisPower.getAffectPrimary()) && (CharAffectingObject.checkFigured(thisPower, getType())) && (thisPower.getAffectTotal())) {
              double inc = thisPower.getIncreaseValue(getType(), true); 
              this.doubleBase += inc;
              bonusFromAdders += inc;
            }
          }
        } else if ((HeroDesigner.getActiveHero().getPowers().get(i) instanceof Characteristic)) {
          CharAffectingObject thisPower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(i); 
          if ((thisPower.getIncreaseLevels(getType()) > 0) && (thisPower.getIncrease(getType()) != 0.0D) && (thisPower.getAffectPrimary()) && (CharAffectingObject.checkFigured(thisPower, getType())) && (thisPower.getAffectTotal())) {
            double inc = thisPower.getIncreaseValue(getType(), true); 
            this.doubleBase += inc;
            bonusFromAdders += inc;
          }
        }
      }
      // Equipment follows exactly the same rules as powers, including the one-level look inside
      // compound powers.
      for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); ++i) {
        if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID()))
          continue;
        if ((HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower)) {
          CompoundPower thisObject = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(i); 
          for (int j = 0; j < thisObject.getPowers().size(); ++j) {
            if ((thisObject.getPowers().get(j).getXMLID().equals(getXMLID())) || (!(thisObject.getPowers().get(j) instanceof Characteristic)))
              continue;
            CharAffectingObject thisPower = (CharAffectingObject)thisObject.getPowers().get(j); 
            if ((thisPower.getIncreaseLevels(getType()) > 0) && (thisPower.getIncrease(getType()) != 0.0D) && (thisPower.getAffectPrimary()) && (CharAffectingObject.checkFigured(thisPower, getType())) && (thisPower.getAffectTotal())) {
              double inc = thisPower.getIncreaseValue(getType(), true); 
              this.doubleBase += inc;
              bonusFromAdders += inc;
            }
          }

        } else if ((HeroDesigner.getActiveHero().getEquipment().get(i) instanceof Characteristic)) {
          CharAffectingObject thisPower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(i); 
          if ((thisPower.getIncreaseLevels(getType()) > 0) && (thisPower.getIncrease(getType()) != 0.0D) && (thisPower.getAffectPrimary()) && (CharAffectingObject.checkFigured(thisPower, getType())) && (thisPower.getAffectTotal())) {
            double inc = thisPower.getIncreaseValue(getType(), true); 
            this.doubleBase += inc;
            bonusFromAdders += inc;
          }
        }
      }
    }
    // The cap test uses Rounder.roundDown of the sum, but the stored baseValue keeps the unrounded
    // fraction whenever it passes.
    if (Rounder.roundDown(this.baseLevel + bonusFromAdders) <= this.maxVal)
      this.baseValue = (this.baseLevel + bonusFromAdders);
    else {
      this.baseValue = this.maxVal;
    }
    this.baseValueCalcTime = System.currentTimeMillis();
  }

  /**
   * Adds the NCM values of other characteristics to levels plus origBaseLevel, using the same
   * value times increase over increase levels ratio. Without an active hero neither ncmCharValue
   * nor its timestamp changes.
   */
  protected void calcNCMCharValue()
  {
    double value = getLevels() + this.origBaseLevel;

    if (HeroDesigner.getActiveHero() != null) {
      for (int i = 0; i < HeroDesigner.getActiveHero().getCharacteristics().size(); ++i) {
        Characteristic thisChar = (Characteristic)HeroDesigner.getActiveHero().getCharacteristics().get(i);
        if ((thisChar.getXMLID().equals(getXMLID())) || (thisChar.getIncreaseLevels(getType()) <= 0) || (thisChar.getIncrease(getType()) == 0.0D)) {
          continue;
        }
        double inc = thisChar.getNCMCharValue() * thisChar.getIncrease(getType()) / thisChar.getIncreaseLevels(getType());

        this.doubleBase += inc;
        value += inc;
      }

      // A value equal to maxVal takes the else branch and still stores maxVal, so the cap is
      // inclusive.
      if (value < this.maxVal)
        this.ncmCharValue = value;
      else {
        this.ncmCharValue = this.maxVal;
      }
      this.ncmCharValueCalcTime = System.currentTimeMillis();
    }
  }

  /**
   * Requires an active hero, since getActiveHero is dereferenced with no check. Speed entries that
   * affect the total but not the primary add their full levels. Other CharAffectingObject entries
   * with positive increase levels that pass checkFigured add their rounded-down getIncreaseValue
   * with false.
   */
  protected void calcSecondaryValue()
  {
    double bonusFromAdders = 0.0D;

    for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); ++i) {
      if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) {
        // Any power or equipment entry with Speed's XMLID is cast to Characteristic here.
        Characteristic thisPower = (Characteristic)HeroDesigner.getActiveHero().getPowers().get(i); 
        if ((!thisPower.getAffectPrimary()) && (thisPower.getAffectTotal())) {
          bonusFromAdders += thisPower.getLevels();
        }
      }
      else if ((HeroDesigner.getActiveHero().getPowers().get(i) instanceof CharAffectingObject)) {
        CharAffectingObject thisPower = (CharAffectingObject)HeroDesigner.getActiveHero().getPowers().get(i); 
        if ((thisPower.getIncreaseLevels(getType()) > 0) && 
          (CharAffectingObject.checkFigured(thisPower, getType())))
        {
          bonusFromAdders += Rounder.roundDown(thisPower.getIncreaseValue(getType(), false));
        }

      }

    }

    for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); ++i) {
      if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) {
        Characteristic thisPower = (Characteristic)HeroDesigner.getActiveHero().getEquipment().get(i); 
        if ((!thisPower.getAffectPrimary()) && (thisPower.getAffectTotal())) {
          bonusFromAdders += thisPower.getLevels();
        }
      }
      else if ((HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CharAffectingObject)) {
        CharAffectingObject thisPower = (CharAffectingObject)HeroDesigner.getActiveHero().getEquipment().get(i); 
        if ((thisPower.getIncreaseLevels(getType()) > 0) && 
          (CharAffectingObject.checkFigured(thisPower, getType())))
        {
          bonusFromAdders += Rounder.roundDown(thisPower.getIncreaseValue(getType(), false));
        }

      }

    }

    // The rounded-down sum of primary plus bonus is capped, e.g. primary 4 and bonus 2 give 6 when
    // maxVal is above 6.
    double second = Rounder.roundDown(getPrimaryValue() + bonusFromAdders);
    if (second < this.maxVal)
      this.secondaryValue = second;
    else {
      this.secondaryValue = this.maxVal;
    }
    this.secondaryValueCalcTime = System.currentTimeMillis();
  }

  public String getCharacteristicBase()
  {
    // Rounding mode 4 is BigDecimal.ROUND_HALF_UP at one decimal place, so a base of 3.25 shows as
    // "3.3".
    return new BigDecimal(getBaseValue()).setScale(1, 4).toString();
  }

  public double getCharacteristicValue() {
    // Base plus bought levels, rounded down.
    return Rounder.roundDown(getBaseValue() + getLevels());
  }

  /**
   * Builds "Phases:" text from the primary value and the secondary value, each clamped to 12 and
   * rounded down to pick a phase list. Primary 4 with secondary 6 gives "Phases:  3, 6, 9, 12/2,
   * 4, 6, 8, 10, 12".
   */
  public String getDisplayNotes() {
    String output = "";
    String shortPhases = "";
    String fullPhases = "";
    double baseSpeed = getPrimaryValue();
    if (baseSpeed > 12.0D)
      baseSpeed = 12.0D;
    // A negative value lands in the default case and shows "???".
    switch ((int)Rounder.roundDown(baseSpeed))
    {
    case 0:
      fullPhases = "(none)";
      break;
    case 1:
      fullPhases = "7";
      break;
    case 2:
      fullPhases = "6, 12";
      break;
    case 3:
      fullPhases = "4, 8, 12";
      break;
    case 4:
      fullPhases = "3, 6, 9, 12";
      break;
    case 5:
      fullPhases = "3, 5, 8, 10, 12";
      break;
    case 6:
      fullPhases = "2, 4, 6, 8, 10, 12";
      break;
    case 7:
      fullPhases = "2, 4, 6, 7, 9, 11, 12";
      break;
    case 8:
      fullPhases = "2, 3, 5, 6, 8, 9, 11, 12";
      break;
    case 9:
      fullPhases = "2, 3, 4, 6, 7, 8, 10, 11, 12";
      break;
    case 10:
      fullPhases = "2, 3, 4, 5, 6, 8, 9, 10, 11, 12";
      break;
    case 11:
      fullPhases = "2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12";
      break;
    case 12:
      fullPhases = "1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12";
      break;
    default:
      fullPhases = "???";
    }

    double activeSpeed = getSecondaryValue();
    if (activeSpeed > 12.0D)
      activeSpeed = 12.0D;
    switch ((int)Rounder.roundDown(activeSpeed))
    {
    case 0:
      shortPhases = "(none)";
      break;
    case 1:
      shortPhases = "7";
      break;
    case 2:
      shortPhases = "6, 12";
      break;
    case 3:
      shortPhases = "4, 8, 12";
      break;
    case 4:
      shortPhases = "3, 6, 9, 12";
      break;
    case 5:
      shortPhases = "3, 5, 8, 10, 12";
      break;
    case 6:
      shortPhases = "2, 4, 6, 8, 10, 12";
      break;
    case 7:
      shortPhases = "2, 4, 6, 7, 9, 11, 12";
      break;
    case 8:
      shortPhases = "2, 3, 5, 6, 8, 9, 11, 12";
      break;
    case 9:
      shortPhases = "2, 3, 4, 6, 7, 8, 10, 11, 12";
      break;
    case 10:
      shortPhases = "2, 3, 4, 5, 6, 8, 9, 10, 11, 12";
      break;
    case 11:
      shortPhases = "2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12";
      break;
    case 12:
      shortPhases = "1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12";
      break;
    default:
      shortPhases = "???";
    }
    // The second list is appended only when the two lists differ, so equal speeds print a single
    // list.
    if (!fullPhases.equals(shortPhases))
      fullPhases = fullPhases + "/" + shortPhases;
    output = "Phases:  " + fullPhases;
    return output;
  }

  public String getRoll() {
    return "";
  }

  /**
   * Starts from getBaseCost and adds the cost of levels, the NCM surcharge and adders. The result
   * is then clamped, and finally scaled for defense types under an automaton.
   */
  public double getTotalCost()
  {
    double cost = getBaseCost();
    double val;
    if (!isPower()) {
      double value = getValue(false, getType());

      double baseVal = getBaseValue();
      // With levelValue 1 and levelCost 10, a value of 3 against a base of 3.4 rounds the base
      // down to 3, so diff is 0 and no levels are charged. A value of 5 against a base of 3
      // charges 20.
      if (value < baseVal) {
        baseVal = Rounder.roundDown(baseVal);
      }
      double diff = value - baseVal;
      // A shortfall of less than one whole point is treated as zero rather than as a refund.
      if ((Math.abs(diff) < 1.0D) && (diff < 0.0D)) {
        diff = 0.0D;
      }
      cost += Rounder.roundHalfDown(diff / this.levelValue * this.levelCost);
    }
    else {
      cost += getLevels() * getLevelCost() / getLevelValue();
    }

    // The NCM surcharge applies to non-power Speed whose NCM value exceeds the NCM level. The
    // template must be 6E, or NCM must be selected with a positive multiplier and either bought
    // levels or a true base above the NCM level.
    if (((HeroDesigner.getActiveTemplate().is6E()) || ((HeroDesigner.getActiveHero().isNCMSelected()) && (HeroDesigner.getActiveTemplate().getNcmCostMultiplier() > 0) && (!isPower()) && ((getLevels() > 0) || (getTrueBase() > getNCMLevel())))) && (getNCMCharValue() > getNCMLevel()) && (!isPower()))
    {
      double value = Rounder.roundDown(getNCMCharValue());
      double baseVal = getNCMCharValue() - getLevels();
      if (value < baseVal) {
        baseVal = Rounder.roundDown(baseVal);
      }
      double diff = value - baseVal;
      if ((Math.abs(diff) < 1.0D) && (diff < 0.0D)) {
        diff = 0.0D;
      }
      val = value - getNCMLevel();
      // When the true base is under the NCM level, only the levels bought in this object (diff)
      // are surcharged, not the whole excess.
      if ((val > diff) && (getTrueBase() < getNCMLevel()))
      {
        val = diff;
      }

      // With levelValue 1, levelCost 10, val 2 and multiplier 2 this adds 2 / 1 * 10 * 1 = 20.
      cost += val / this.levelValue * this.levelCost * (HeroDesigner.getActiveTemplate().getNcmCostMultiplier() - 1);
    }

    // Positive adders are added before the min/max clamp and negative ones after it, so discounts
    // can still take the cost below minimumCost or under a capped maxCost.
    for (Adder thisAdder : getAssignedAdders()) {
      if (thisAdder.getRealCost() > 0.0D)
        cost += thisAdder.getRealCost();
    }
    if ((cost < this.minimumCost) && (this.minSet))
      cost = this.minimumCost;
    else if ((cost > this.maxCost) && (this.maxSet)) {
      cost = this.maxCost;
    }
    for (Adder thisAdder : getAssignedAdders()) {
      if (thisAdder.getRealCost() < 0.0D) {
        cost += thisAdder.getRealCost();
      }
    }

    if ((getTypes().contains("DEFENSE")) && (HeroDesigner.getActiveHero() != null) && (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null))
    {
      Automaton auto = (Automaton)GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON"); 

      // Only an automaton whose selected option XMLID starts with NOSTUN, in any case, changes the
      // cost, and then it multiplies the cost by getDefenseCostMultiplier.
      if (auto.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
        cost *= auto.getDefenseCostMultiplier();
      }
    }
    return cost;
  }

  public int getType() {
    // Type code passed to getIncrease, getIncreaseLevels and checkFigured when asking other
    // objects for their Speed effects.
    return 11;
  }

  /**
   * Returns base plus levels clamped to [minimumLevel, maxVal]. Out of range, it also resets the
   * levels as a side effect, e.g. base 3, levels 10 and maxVal 7 set levels to 4 and return 7.
   */
  public double getValue(boolean figured, int type) {
    double base = Rounder.roundDown(figured ? getFiguredBaseValue(type) : getBaseValue());
    if (base + getLevels() < this.minimumLevel) {
      setLevels((int)(this.minimumLevel - getBaseValue()));
      return this.minimumLevel;
    }
    if (base + getLevels() <= this.maxVal) {
      return base + getLevels();
    }
    setLevels((int)(this.maxVal - getBaseValue()));
    return this.maxVal;
  }

  public String getValueDisplay()
  {
    // Differing values show both, rounded down, as "4/6"; equal values show the primary rounded
    // half up.
    if (getPrimaryValue() != getSecondaryValue()) {
      return Rounder.roundDown(getPrimaryValue()) + "/" + Rounder.roundDown(getSecondaryValue());
    }

    return "" + Rounder.roundHalfUp(getPrimaryValue());
  }

  /**
   * Sets levels to the rounded-up gap between the target and the base, so a base of 2.4 and a
   * target of 5 give 3 levels. Targets outside [minimumLevel, maxVal] are clamped first, and a
   * target equal to the current value changes nothing.
   */
  public void setValue(double value)
  {
    if (value == getCharacteristicValue()) {
      return;
    }
    if (value < this.minimumLevel) {
      setLevels((int)Rounder.roundUp(this.minimumLevel - getBaseValue()));
    }
    else if (value <= this.maxVal)
      setLevels((int)Rounder.roundUp(value - getBaseValue()));
    else
      setLevels((int)Rounder.roundUp(this.maxVal - getBaseValue()));
  }
}
