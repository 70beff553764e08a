package com.misaza.util;

import com.misaza.Hero;
import com.misaza.HeroDesigner;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.Leaping;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import java.math.BigDecimal;
import java.util.ArrayList;


public class HTMLWriter
{
  Hero hero;
  String raw;
  ArrayList<String> fileExtensions;

  /**
   * Expands the EQUIPMENT block of a template once per selected equipment item and joins the
   * results with SEPARATOR. Returns null when the template has no EQUIPMENT block, and an empty
   * string when no item produces non-blank text.
   */
  private String getEquipmentString(String str)
  {
    String equipStr = getLongValue("<!--EQUIPMENT-->", "<!--/EQUIPMENT-->", str);
    String toReturn = null;

    if (equipStr != null)
    {
      toReturn = "";

      String sep = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", equipStr);
      String cpSep = getLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", equipStr);
      if (sep == null)
      {
        sep = "";
      }
      if (cpSep == null)
      {
        cpSep = " plus ";
      }

      int i = 1;
      // This default lets STOP run past the end of the list; the loop also ends at the last
      // equipment item.
      int stop = 999999;
      int step = 1;

      String tempStr = getLongValue("<!--START-->", "<!--/START-->", equipStr);
      if (tempStr != null && tempStr.trim().length() > 0)
      {
        try
        {
          i = Integer.parseInt(tempStr);
        }
        catch (NumberFormatException nfe1)
        {
        }
      }

      tempStr = getLongValue("<!--STOP-->", "<!--/STOP-->", equipStr);
      if (tempStr != null && tempStr.trim().length() > 0)
      {
        try
        {
          stop = Integer.parseInt(tempStr);
        }
        catch (NumberFormatException nfe1)
        {
        }
      }

      tempStr = getLongValue("<!--STEP-->", "<!--/STEP-->", equipStr);
      if (tempStr != null && tempStr.trim().length() > 0)
      {
        try
        {
          step = Integer.parseInt(tempStr);
          // A step below 1 would make i stop growing or move backwards, so it is raised to 1. A
          // blank or unparsable START, STOP or STEP keeps its default.
          if (step < 1)
          {
            step = 1;
          }
        }
        catch (NumberFormatException nfe1)
        {
        }
      }

      String baseStr = equipStr;
      // The control blocks are removed before the loop so their values never appear in an item's
      // output.
      baseStr = swapLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", baseStr);
      baseStr = swapLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", "", baseStr);
      baseStr = swapLongValue("<!--START-->", "<!--/START-->", "", baseStr);
      baseStr = swapLongValue("<!--STOP-->", "<!--/STOP-->", "", baseStr);
      baseStr = swapLongValue("<!--STEP-->", "<!--/STEP-->", "", baseStr);
      // START and STOP are 1-based and inclusive
      while (true)
      {
        // With START=2, STOP=6 and STEP=2, items 2, 4 and 6 are written, as long as the list has
        // at least six entries.
        if (i - 1 >= hero.getEquipment().size() || i - 1 >= stop)
        {
          break;
        }
        GenericObject go = (GenericObject) hero.getEquipment().get(i - 1);

        String tempEquipStr = baseStr;

        String ifCarried;

        if (go.isCarried())
        {
          ifCarried = getLongValue("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", tempEquipStr);
          // Each pass replaces the first matching block with its own body, so the loop ends once
          // none is left or the next body is blank.
          while (ifCarried != null && ifCarried.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", ifCarried, tempEquipStr);
            ifCarried = getLongValue("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", tempEquipStr);
          }
          // Blocks for the opposite state are dropped entirely.
          tempEquipStr = swapAllLongValues("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", "", tempEquipStr);
        }
        else
        {
          ifCarried = getLongValue("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", tempEquipStr);
          while (ifCarried != null && ifCarried.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", ifCarried, tempEquipStr);
            ifCarried = getLongValue("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", tempEquipStr);
          }
          tempEquipStr = swapAllLongValues("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", "", tempEquipStr);
        }

        if (go instanceof CompoundPower)
        {
          CompoundPower cp = (CompoundPower) go;

          String ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", getCompoundPowerString(ifCompoundPower, cp), tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          }
          ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", "", tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          }
        }
        else
        {
          String ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", "", tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          }
          ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", ifCompoundPower, tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          }
        }

        String briefStr = go.getNamelessColumn2Output();
        if (go instanceof CompoundPower)
        {
          CompoundPower cp = (CompoundPower) go;
          // The compound power's list separator is changed only for this call and then put back,
          // so later output of the same object keeps its usual separator.
          String oldSep = cp.getListSeparator();
          cp.setListSeparator(cpSep);
          briefStr = cp.getNamelessColumn2Output();
          cp.setListSeparator(oldSep);
        }

        String ifName = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", tempEquipStr);
        // Swapping the block removes its markers, so the loop ends. A blank or null name drops the
        // whole IFNAME block.
        while (ifName != null)
        {
          if (go.getName() != null && go.getName().trim().length() > 0)
          {
            ifName = swapValue("<!--NAME-->", go.getName(), ifName);
          }
          else
          {
            ifName = "";
          }
          tempEquipStr = swapLongValue("<!--IFNAME-->", "<!--/IFNAME-->", ifName, tempEquipStr);
          ifName = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", tempEquipStr);
        }

        if (go.getParentList() != null)
        {
          briefStr += go.getParentList().getColumn2Suffix(go);
        }

        // Both tags get the brief text plus any suffix from the parent list. They are filled
        // before getGeneralString processes the item.
        tempEquipStr = swapValue("<!--EQUIPMENT_TEXT-->", briefStr, tempEquipStr);
        tempEquipStr = swapValue("<!--TEXT-->", briefStr, tempEquipStr);
        tempEquipStr = getGeneralString(tempEquipStr, go);
        String ifStr = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", tempEquipStr);
        // IS_MP, IS_EC and IS_VPP keep their body only for a matching object type and are emptied
        // for any other.
        while (ifStr != null)
        {
          if (go instanceof Multipower)
          {
            tempEquipStr = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", ifStr, tempEquipStr);
          }
          else
          {
            tempEquipStr = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", "", tempEquipStr);
          }
          ifStr = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", tempEquipStr);
        }
        ifStr = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", tempEquipStr);
        while (ifStr != null)
        {
          if (go instanceof ElementalControl)
          {
            tempEquipStr = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", ifStr, tempEquipStr);
          }
          else
          {
            tempEquipStr = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", "", tempEquipStr);
          }
          ifStr = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", tempEquipStr);
        }
        ifStr = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", tempEquipStr);
        while (ifStr != null)
        {
          if (go instanceof VariablePowerPool)
          {
            tempEquipStr = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", ifStr, tempEquipStr);
          }
          else
          {
            tempEquipStr = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", "", tempEquipStr);
          }
          ifStr = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", tempEquipStr);
        }

        tempEquipStr = swapValue("<!--EQUIPMENT_COST-->", go.getColumn1Output(), tempEquipStr);
        tempEquipStr = swapValue("<!--EQUIPMENT_DISPLAY-->", go.getDisplay(), tempEquipStr);

        tempEquipStr = swapValue("<!--EQUIPMENT_ALIAS-->", go.getAlias(), tempEquipStr);

        if (go instanceof Power)
        {
          Power p = (Power) go;
          tempEquipStr = swapValue("<!--EQUIPMENT_RANGE-->", "" + go.getRangeDisplay(), tempEquipStr);
          tempEquipStr = swapValue("<!--EQUIPMENT_DMG-->", "" + p.getDamageDisplay(), tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_RANGE-->", "", tempEquipStr);

          tempEquipStr = swapValue("<!--EQUIPMENT_DMG-->", "", tempEquipStr);
        }

        tempEquipStr = swapValue("<!--EQUIPMENT_END-->", go.getColumn3Output(), tempEquipStr);

        // When notes are not printed, a quantity above 1 still shows as a count, for example "(x3
        // number of items)".
        if (go.isIncludeNotesInPrintout())
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_NOTES-->", go.getOutputNotes(), tempEquipStr);
        }
        else if (go.getQuantity() > 1)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_NOTES-->", "(x" + go.getQuantity() + " number of items)", tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_NOTES-->", "", tempEquipStr);
        }

        // Price is rounded half-up to the rule's number of decimal places, so 2.5 with 0 places
        // becomes "3". The cost units then go before or after the number.
        String temp = new BigDecimal(go.getPrice()).setScale(hero.getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_UP).toString();
        String temp2 = new BigDecimal(go.getTotalPrice()).setScale(hero.getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_UP).toString();
        if (hero.getRules().isEquipmentUnitsPrefix())
        {
          temp = hero.getRules().getEquipmentCostUnits() + temp;
          temp2 = hero.getRules().getEquipmentCostUnits() + temp2;
        }
        else
        {
          temp += hero.getRules().getEquipmentCostUnits();
          temp2 += hero.getRules().getEquipmentCostUnits();
        }

        // A zero price or total leaves the field blank rather than showing a formatted zero.
        if (go.getPrice() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_VALUE-->", temp, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_VALUE-->", "", tempEquipStr);
        }
        if (go.getTotalPrice() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_VALUE-->", temp2, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_VALUE-->", "", tempEquipStr);
        }

        // Weight always uses two decimals and a kg or lbs suffix taken from the metric preference,
        // so 2.5 becomes "2.50lbs" or "2.50kg".
        temp = new BigDecimal(go.getWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        temp2 = new BigDecimal(go.getTotalWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        if (HeroDesigner.getInstance().getPrefs().isMetric())
        {
          temp += "kg";
          temp2 += "kg";
        }
        else
        {
          temp += "lbs";
          temp2 += "lbs";
        }

        if (go.getWeight() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_WEIGHT-->", temp, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_WEIGHT-->", "", tempEquipStr);
        }

        if (go.getTotalWeight() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_WEIGHT-->", temp2, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_WEIGHT-->", "", tempEquipStr);
        }

        // The separator goes only between two non-blank entries, and blank entries are skipped, so
        // no separator is doubled or left trailing.
        if (toReturn.trim().length() > 0 && tempEquipStr.trim().length() > 0)
        {
          toReturn = toReturn + sep;
        }

        if (tempEquipStr.trim().length() > 0)
        {
          toReturn = toReturn + tempEquipStr;
        }
        i += step;
      }
    }

    return toReturn;
  }

  /**
   * Built once and cached. Building it removes every FILE_EXTENSION block from raw, so those
   * blocks never reach the output. Later calls return the same list.
   */
  public ArrayList<String> getFileExtensions()
  {
    if (fileExtensions == null)
    {
      fileExtensions = new ArrayList<String>();

      String s = getLongValue("<!--FILE_EXTENSION-->", "<!--/FILE_EXTENSION-->", raw);
      while (s != null)
      {
        // Values are trimmed and upper-cased, so " html " is stored as "HTML".
        fileExtensions.add(s.trim().toUpperCase());
        raw = swapLongValue("<!--FILE_EXTENSION-->", "<!--/FILE_EXTENSION-->", "", raw);
        s = getLongValue("<!--FILE_EXTENSION-->", "<!--/FILE_EXTENSION-->", raw);
      }
    }

    return fileExtensions;
  }

  /**
   * Fills the characteristic tags prefixed with attrib, then the unprefixed ones, then the general
   * object tags.
   */
  private String getGeneralCharString(String str, String attrib, Characteristic characteristic)
  {
    int tempPrimary = (int) Rounder.roundHalfUp(characteristic.getPrimaryValue());
    int tempSecondary = (int) Rounder.roundHalfUp(characteristic.getSecondaryValue());
    // For Leaping, the primary and secondary values are the forward distances instead of the
    // characteristic's own primary and secondary values.
    if (characteristic instanceof Leaping)
    {
      Leaping l = (Leaping) characteristic;
      tempPrimary = (int) Rounder.roundHalfUp(l.getPrimaryForward());
      tempSecondary = (int) Rounder.roundHalfUp(l.getSecondaryForward());
    }

    String toReturn = swapValue("<!--" + attrib + "_VAL-->", "" + Rounder.roundHalfUp(characteristic.getCharacteristicValue()), str);
    toReturn = swapValue("<!--" + attrib + "_NAME-->", characteristic.getDisplay(), toReturn);
    toReturn = swapValue("<!--" + attrib + "_PRIMARY-->", "" + tempPrimary, toReturn);
    toReturn = swapValue("<!--" + attrib + "_SECONDARY-->", "" + tempSecondary, toReturn);

    // With a primary of 20 and a secondary of 25, the increase is 5.
    toReturn = swapValue("<!--" + attrib + "_SECONDARY_INCREASE-->", "" + (tempSecondary - tempPrimary), toReturn);

    toReturn = swapValue("<!--" + attrib + "_BASE-->", "" + Rounder.roundHalfUp(characteristic.getBaseValue()), toReturn);
    toReturn = swapValue("<!--" + attrib + "_COST-->", "" + Rounder.roundUp(characteristic.getRealCost()), toReturn);
    toReturn = swapValue("<!--" + attrib + "_TOTAL-->", characteristic.getValueDisplay(), toReturn);

    toReturn = swapValue("<!--" + attrib + "_ROLL-->", characteristic.getRoll(), toReturn);
    toReturn = swapValue("<!--" + attrib + "_NOTES-->", characteristic.getDisplayNotes(), toReturn);
    toReturn = swapValue("<!--" + attrib + "_ACTIVE_COST-->", "" + Rounder.roundUp(characteristic.getActiveCost()), toReturn);

    toReturn = swapValue("<!--VAL-->", "" + Rounder.roundHalfUp(characteristic.getCharacteristicValue()), toReturn);
    toReturn = swapValue("<!--PRIMARY-->", "" + tempPrimary, toReturn);
    toReturn = swapValue("<!--SECONDARY-->", "" + tempSecondary, toReturn);

    toReturn = swapValue("<!--SECONDARY_INCREASE-->", "" + (tempSecondary - tempPrimary), toReturn);

    toReturn = swapValue("<!--BASE-->", "" + Rounder.roundHalfUp(characteristic.getBaseValue()), toReturn);
    toReturn = swapValue("<!--COST-->", "" + Rounder.roundUp(characteristic.getRealCost()), toReturn);
    toReturn = swapValue("<!--TOTAL-->", characteristic.getValueDisplay(), toReturn);

    toReturn = swapValue("<!--ROLL-->", characteristic.getRoll(), toReturn);
    // The roll is 9 plus the value divided by 5, rounded half-up. A value of 18 gives 9 +
    // round(3.6) = 13.
    toReturn = swapValue("<!--PRIMARY_ROLL-->", "" + (int) (9 + Rounder.roundHalfUp((double) tempPrimary / 5.0)), toReturn);
    toReturn = swapValue("<!--SECONDARY_ROLL-->", "" + (int) (9 + Rounder.roundHalfUp((double) tempSecondary / 5.0)), toReturn);
    toReturn = swapValue("<!--NOTES-->", characteristic.getDisplayNotes(), toReturn);
    toReturn = swapValue("<!--ACTIVE_COST-->", "" + Rounder.roundUp(characteristic.getActiveCost()), toReturn);

    String tempText = getLongValue("<!--IF_SECONDARY-->", "<!--/IF_SECONDARY-->", toReturn);
    // The IF_SECONDARY body is kept only when the secondary value differs from the primary.
    // Replacing the block removes its markers, so the loop ends.
    while (tempText != null)
    {
      if ((tempSecondary - tempPrimary) == 0)
      {
        tempText = "";
      }

      toReturn = swapLongValue("<!--IF_SECONDARY-->", "<!--/IF_SECONDARY-->", tempText, toReturn);

      tempText = getLongValue("<!--IF_SECONDARY-->", "<!--/IF_SECONDARY-->", toReturn);
    }

    toReturn = getGeneralString(toReturn, characteristic);

    return toReturn;
  }
}
