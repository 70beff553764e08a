package com.misaza.util;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import java.lang.reflect.Method;
import java.text.NumberFormat;

public class HTMLWriter {

  /**
   *  Fills the template tags in raw with the values of the given object.
   */
  private String getGeneralString(String raw, GenericObject obj) {
    String data = raw;
    String temp = "";
    // Modifiers and adders are expanded first so the later passes see their text; any tags left in
    // it are filled from obj.
    data = swapLongValue("<!--MODIFIERS-->", "<!--/MODIFIERS-->", getModifierString(data, obj), data);
    data = swapLongValue("<!--ADDERS-->", "<!--/ADDERS-->", getAdderString(data, obj), data);

    // Now, filter the template by each type:
    data = filterByType(data, "ATTACK", obj);
    data = filterByType(data, "DEFENSE", obj);
    data = filterByType(data, "MOVEMENT", obj);
    data = filterByType(data, "MENTAL", obj);
    data = filterByType(data, "SPECIAL", obj);
    data = filterByType(data, "ADJUSTMENT", obj);
    data = filterByType(data, "SENSORY", obj);
    data = filterByType(data, "SENSEAFFECTING", obj);
    data = filterByType(data, "BODYAFFECTING", obj);

    // Attribute values are read from a no-argument method named like the attribute or its getter
    temp = getLongValue("<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", data);
    // Each pass has to remove the block it found, or the loop never ends. Keeping a block means
    // swapping in its inner text, which drops the tags.
    while (temp != null) {
      String attr = temp.trim().toUpperCase();
      String replace = "";
      Method[] methods = obj.getClass().getMethods();
      // Names match without regard to case, so a tag of "name" matches both name() and getName().
      // If several no-argument methods match, the last one in getMethods() order wins, and that
      // order is not fixed.
      for (Method curr : methods) {
        if ((curr.getName().toUpperCase().equals(attr) || curr.getName().toUpperCase().equals("GET" + attr)) &&
            curr.getParameterTypes().length == 0) {
          try {
            // A null return throws here and is only logged. The tag then takes the value of an
            // earlier match, or "" if there was none. A tag with no matching method also becomes
            // "".
            replace = curr.invoke(obj).toString();
          } catch (Exception ee) {
            ee.printStackTrace();
          }
        }
      }
      data = swapLongValue("<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", replace, data);

      temp = getLongValue("<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", data);
    }

    temp = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", data);
    while (temp != null) {
      String replace = "";
      // <!--NAME--> is only filled inside this block, so a blank name drops the whole block.
      if (obj.getName() != null && obj.getName().trim().length() > 0) {
        replace = swapValue("<!--NAME-->", obj.getName(), temp);
      }
      data = swapLongValue("<!--IFNAME-->", "<!--/IFNAME-->", replace, data);
      temp = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", data);
    }
    temp = getLongValue("<!--IFMULTIPLIER-->", "<!--/IFMULTIPLIER-->", data);
    while (temp != null) {
      String replace = "";
      // The block shows only when the multiplier is not exactly 1.0. The format uses the default
      // locale, so 1.5 prints as "1.5" or "1,5".
      if (obj.getMultiplier() != 1.0) {
        replace = swapValue("<!--MULTIPLIER-->", NumberFormat.getInstance().format(obj.getMultiplier()), temp);
      }
      data = swapLongValue("<!--IFMULTIPLIER-->", "<!--/IFMULTIPLIER-->", replace, data);
      temp = getLongValue("<!--IFMULTIPLIER-->", "<!--/IFMULTIPLIER-->", data);
    }
    temp = getLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", data);
    while (temp != null) {
      String replace = "";
      // The block needs non-blank notes plus either the include flag or a quantity above 1.
      // <!--NOTES--> itself is filled on its own rule further down.
      if (obj.getOutputNotes() != null && obj.getOutputNotes().trim().length() > 0 && (obj.isIncludeNotesInPrintout() || obj.getQuantity() > 1)) {
        replace = temp;
        data = swapLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", replace, data);
      } else {
        data = swapLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", "", data);
      }
      temp = getLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", data);
    }
    temp = getLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getInput() != null && obj.getInput().trim().length() > 0) {
        replace = temp;
        data = swapLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", replace, data);
      } else {
        data = swapLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", "", data);
      }
      temp = getLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", data);
    }
    temp = getLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", data);
    while (temp != null) {
      if (obj.getInput() != null && obj.getInput().trim().length() > 0) {
        data = swapLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", "", data);
      } else {
        data = swapLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", temp, data);
      }
      temp = getLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", data);
    }
    temp = getLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getSelectedOption() != null && obj.getSelectedOption().getAlias().trim().length() > 0) {
        replace = temp;
        data = swapLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", replace, data);
      } else {
        data = swapLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", "", data);
      }
      temp = getLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", data);
    }
    temp = getLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", data);
    while (temp != null) {
      if (obj.getSelectedOption() != null && obj.getSelectedOption().getAlias().trim().length() > 0) {
        data = swapLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", "", data);
      } else {
        data = swapLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", temp, data);
      }
      temp = getLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", data);
    }
    temp = getLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", data);
    while (temp != null) {
      String replace = "";
      // A List with a non-blank alias shows this block; a List with a blank alias is a separator
      // and gets neither list block.
      if (obj instanceof List && obj.getAlias().trim().length() > 0) {
        replace = temp;
        List list = (List) obj;
        // The totals start from the list's own costs, add every child, and are rounded once on the
        // sum rather than per item.
        double real = list.getRealCost();
        double active = list.getActiveCost();
        for (int i = 0; i < list.getObjects().size(); i++) {
          GenericObject obby = (GenericObject) list.getObjects().get(i);
          real += obby.getRealCost();
          active += obby.getActiveCost();
        }
        replace = swapValue("<!--REAL_COST_TOTAL-->", "" + Rounder.roundUp(real), replace);
        replace = swapValue("<!--ACTIVE_COST_TOTAL-->", "" + Rounder.roundUp(active), replace);
        data = swapLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", replace, data);
      } else {
        data = swapLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", "", data);
      }
      temp = getLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", data);
    }
    temp = getLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", data);
    while (temp != null) {
      String replace = "";
      // Any List drops this block, whether or not it has an alias.
      if (obj instanceof com.misaza.objects.List) {
        replace = "";
        data = swapLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", replace, data);
      }
      temp = getLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", data);
    }
    temp = getLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", data);
    while (temp != null) {
      String replace = "";
      if (obj instanceof com.misaza.objects.List && obj.getAlias().trim().length() == 0) {
        replace = temp;
        data = swapLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", replace, data);
      } else {
        data = swapLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", "", data);
      }
      temp = getLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", data);
    }
    temp = getLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", data);
    while (temp != null) {
      String replace = "";
      if (obj instanceof com.misaza.objects.List && obj.getAlias().trim().length() == 0) {
        replace = "";
        data = swapLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", replace, data);
      } else {
        data = swapLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", temp, data);
      }
      temp = getLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", data);
    }
    temp = getLongValue("<!--IFLIST-->", "<!--/IFLIST-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getParentList() == null && obj.getEnhancerApplied() == null) {
        replace = "";
        data = swapLongValue("<!--IFLIST-->", "<!--/IFLIST-->", replace, data);
      } else {
        List list = null;
        // An applied enhancer takes precedence over the parent list for the prefix.
        if (obj.getEnhancerApplied() != null) {
          list = obj.getEnhancerApplied();
        } else {
          list = obj.getParentList();
        }
        replace = swapValue("<!--LISTPREFIX-->", list.getColumn2Prefix(obj), temp);
        data = swapLongValue("<!--IFLIST-->", "<!--/IFLIST-->", replace, data);
      }
      temp = getLongValue("<!--IFLIST-->", "<!--/IFLIST-->", data);
    }
    temp = getLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getParentList() == null && obj.getEnhancerApplied() == null) {
        replace = "";
        data = swapLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", replace, data);
      } else {
        List list = null;
        if (obj.getEnhancerApplied() != null) {
          list = obj.getEnhancerApplied();
        } else {
          list = obj.getParentList();
        }
        replace = swapValue("<!--LISTPREFIX-->", list.getColumn2Prefix(obj), temp);
        data = swapLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", replace, data);
      }
      temp = getLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", data);
    }
    temp = getLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getParentList() == null && obj.getEnhancerApplied() == null) {
        replace = temp;
        data = swapLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", replace, data);
      } else {
        replace = "";
        data = swapLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", replace, data);
      }
      temp = getLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", data);
    }
    temp = getLongValue("<!--IF_END-->", "<!--/IF_END-->", data);
    if (temp != null) {
      String replace = "";
      // The block is dropped when the third-column output is blank or exactly "0".
      if (obj.getColumn3Output().trim().length() == 0 || obj.getColumn3Output().equals("0")) {
        replace = "";
        data = swapLongValue("<!--IF_END-->", "<!--/IF_END-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_END-->", "<!--/IF_END-->", replace, data);
      }
    }

    // Plain value tags are filled only after the conditional blocks, so a tag inside a dropped
    // block disappears with it and one inside a kept block is filled.
    data = swapValue("<!--XMLID-->", obj.getXMLID(), data);
    data = swapValue("<!--UNIQUEID-->", "" + obj.getID(), data);
    data = swapValue("<!--LEVELS-->", "" + obj.getLevels(), data);
    // The text takes its suffix from the parent list only, even when an enhancer supplied the
    // prefix above. It is swapped in further down.
    String text = obj.getNamelessColumn2Output();
    if (obj.getParentList() != null) {
      text += obj.getParentList().getColumn2Suffix(obj);
    }
    // COST is the rounded real cost; BASE_COST below comes from the total cost.
    data = swapValue("<!--COST-->", "" + Rounder.roundUp(obj.getRealCost()), data);
    temp = getLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", data);
    while (temp != null) {
      String replace = "";
      // "Default" is matched after trimming and without regard to case.
      if (obj.getSFX().trim().equalsIgnoreCase("Default")) {
        replace = "";
        data = swapLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", replace, data);
      }
      temp = getLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", data);
    }
    temp = getLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", data);
    while (temp != null) {
      String replace = "";
      // A range value of 0 counts as not ranged for both range blocks.
      if (obj.getRangeValue() == 0) {
        replace = "";
        data = swapLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", replace, data);
      }
      temp = getLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", data);
    }
    temp = getLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getRangeValue() != 0) {
        replace = "";
        data = swapLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", replace, data);
      }
      temp = getLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", data);
    }
    data = swapValue("<!--SFX-->", obj.getSFX(), data);
    data = swapValue("<!--DISPLAY-->", obj.getDisplay(), data);
    data = swapValue("<!--INPUT-->", obj.getInput(), data);
    data = swapValue("<!--ALIAS-->", obj.getAlias(), data);
    data = swapValue("<!--TEXT-->", text, data);
    // The include flag wins over quantity. A quantity of 3 without the flag prints "(x3 number of
    // items)".
    if (obj.isIncludeNotesInPrintout()) {
      data = swapValue("<!--NOTES-->", obj.getOutputNotes(), data);
    } else if (obj.getQuantity() > 1) {
      data = swapValue("<!--NOTES-->", "(x" + obj.getQuantity() + " number of items)", data);
    } else {
      data = swapValue("<!--NOTES-->", "", data);
    }
    data = swapValue("<!--OPTION-->", (obj.getSelectedOption() == null ? "" : obj.getSelectedOption().getDisplay()), data);
    data = swapValue("<!--OPTION_ALIAS-->", (obj.getSelectedOption() == null ? "" : obj.getSelectedOption().getAlias()), data);
    data = swapValue("<!--OPTION_ID-->", (obj.getSelectedOption() == null ? "" : obj.getSelectedOption().getXMLID()), data);
    data = swapValue("<!--ACTIVE_COST-->", "" + Rounder.roundUp(obj.getActiveCost()), data);
    data = swapValue("<!--BASE_COST-->", "" + Rounder.roundUp(obj.getTotalCost()), data);
    return data;
  }

}
