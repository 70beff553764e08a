/*
 * Models a perception sense as a kind of Power, and keeps two shared registries: every sense read
 * from the template, indexed by XMLID, and the subset flagged as included by default. Each
 * instance works out which sense adders it already has. They come from its PROVIDES list, its
 * sense group and any SenseAdder powers or equipment on the active hero that target its XMLID. It
 * then uses that set to trim its assigned adders, build the list the editing dialog offers, price
 * group discounts and format its display line. Most of these results are cached per instance and
 * stamped with System.currentTimeMillis(). A cache is reused only while its stamp is newer than
 * GenericObject.lastEdit, HeroDesigner.lastEdit and, for the built-in adder cache,
 * Power.lastSenseEdit. The setters and restore code below bump those stamps to force a recount.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.SenseDialog;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

/**
 * A sense whose template XML sets group membership, activity flags and the adder IDs it provides
 * for free.
 */
public class Sense extends Power {
  /**
   * Time of the last full getOwnedSenses scan; zero until the first call, which makes the cache
   * check fail.
   */
  private static long lastCalculated;
  /**
   * Shared result of the last getOwnedSenses scan, returned as is while the timestamps say nothing
   * changed.
   */
  private static ArrayList<Sense> timeSaver;

  /**
   * Empties both static registries; senses constructed afterwards repopulate them through the
   * constructors and init.
   */
  public static void clear() {
    allSenses.clear();
    builtInSenses.clear();
  }

  /**
   * Returns the live registry list, so any change a caller makes to it changes the registry
   * itself.
   */
  public static ArrayList<Sense> getAllSenses() {
    return allSenses;
  }

  /**
   * Live list of senses flagged INCLUDED, filled by init in construction order.
   */
  public static ArrayList<Sense> getBuiltInSenses() {
    return builtInSenses;
  }

  /**
   * Starts from the built-in senses, then scans the hero's talents, powers and equipment, in that
   * order. Each item is matched by XMLID against the template registry, and a match counts only if
   * that template sense allows sense modifiers. The hero's own object is added when it is itself a
   * Sense, otherwise the template sense is. A CompoundPower's subpowers are checked one level
   * deep, and only when the compound itself did not match. Nothing is de-duplicated, so a
   * hero-owned copy of a built-in sense appears next to the built-in entry.
   */
  public static ArrayList<Sense> getOwnedSenses() {
    // Taken before the scan, so an edit stamped while the scan runs is newer than lastCalculated
    // and forces the next call to rescan.
    long temp_lastCalculated = System.currentTimeMillis();
    // The cache is valid only if the hero has been edited at least once and the last scan is at
    // least as new as the last object edit and newer than the last hero edit.
    if (lastCalculated > 0 && lastCalculated >= GenericObject.lastEdit && HeroDesigner.lastEdit > 0 && lastCalculated > HeroDesigner.lastEdit && timeSaver != null) {
      return timeSaver;
    }
    lastCalculated = temp_lastCalculated;
    ArrayList<Sense> temp = new ArrayList<Sense>();
    temp.addAll(builtInSenses);
    if (HeroDesigner.getActiveHero() != null) {
      for (GenericObject talent : HeroDesigner.getActiveHero().getTalents()) {
        // The cast holds because allSenses only ever receives Sense instances; the result is null
        // when the talent's XMLID is not a template sense.
        Sense owned = (Sense) GenericObject.findObjectByID(allSenses, talent.getXMLID());
        if (owned != null && owned.allowSenseModifiers()) {
          if (talent instanceof Sense) temp.add((Sense) talent);
          else temp.add(owned);
        }
        else if (talent instanceof CompoundPower) {
          for (GenericObject subpower : ((CompoundPower) talent).getPowers()) {
            owned = (Sense) GenericObject.findObjectByID(allSenses, subpower.getXMLID());
            if (owned != null && owned.allowSenseModifiers()) {
              if (subpower instanceof Sense) temp.add((Sense) subpower);
              else temp.add(owned);
            }
          }
        }
      }
      // Same matching rule as for talents, applied to the hero's powers.
      for (GenericObject power : HeroDesigner.getActiveHero().getPowers()) {
        Sense owned = (Sense) GenericObject.findObjectByID(allSenses, power.getXMLID());
        if (owned != null && owned.allowSenseModifiers()) {
          if (power instanceof Sense) temp.add((Sense) power);
          else temp.add(owned);
        }
        else if (power instanceof CompoundPower) {
          for (GenericObject subpower : ((CompoundPower) power).getPowers()) {
            owned = (Sense) GenericObject.findObjectByID(allSenses, subpower.getXMLID());
            if (owned != null && owned.allowSenseModifiers()) {
              if (subpower instanceof Sense) temp.add((Sense) subpower);
              else temp.add(owned);
            }
          }
        }
      }
      // Same matching rule again, applied to the hero's equipment.
      for (GenericObject equipment : HeroDesigner.getActiveHero().getEquipment()) {
        Sense owned = (Sense) GenericObject.findObjectByID(allSenses, equipment.getXMLID());
        if (owned != null && owned.allowSenseModifiers()) {
          if (equipment instanceof Sense) temp.add((Sense) equipment);
          else temp.add(owned);
        }
        else if (equipment instanceof CompoundPower) {
          for (GenericObject subpower : ((CompoundPower) equipment).getPowers()) {
            owned = (Sense) GenericObject.findObjectByID(allSenses, subpower.getXMLID());
            if (owned != null && owned.allowSenseModifiers()) {
              if (subpower instanceof Sense) temp.add((Sense) subpower);
              else temp.add(owned);
            }
          }
        }
      }
    }
    timeSaver = temp;
    return temp;
  }

  /**
   * Linear search of the template registry by exact, case-sensitive XMLID; returns null when
   * nothing matches.
   */
  public static Sense getSenseByID(String xml_id) {
    for (Sense sense : getAllSenses()) {
      if (sense.getXMLID().equals(xml_id)) return sense;
    }
    return null;
  }

  /**
   * Template senses, at most one per XMLID; a later constructor with the same ID replaces the
   * earlier entry.
   */
  private static ArrayList<Sense> allSenses = new ArrayList<Sense>();
  private static ArrayList<Sense> builtInSenses = new ArrayList<Sense>();

  /**
   * Whether the sense counts as active; in getAssignedAdders and getAvailableAdders this is enough
   * to keep the Concealed adder.
   */
  protected boolean active;
  /**
   * Gate for setActive: unless the template sets ACTIVESELECT to yes, the active flag cannot be
   * changed after init.
   */
  private boolean activeSelectable;
  /**
   * When true, getAvailableGroups offers every known sense group rather than only the sense's own
   * one.
   */
  private boolean allowAnyGroup;

  /**
   * When false, getOwnedSenses leaves this sense out of the hero's owned senses.
   */
  private boolean allowSenseModifiers;

  /**
   * Stamp and saved list for the getAssignedAdders cache.
   */
  private long assignedAddersLastCall;
  private ArrayList<Adder> assignedAddersSaver;

  /**
   * Stamp and saved list for the getAvailableAdders cache.
   */
  private long availableAddersLastCall;
  private ArrayList<Adder> availableAddersSaver;

  /**
   * Cache for getBuiltInSenseAdders(long), valid only for the same excluded ID it was computed
   * with.
   */
  private long builtInSenseAddersLastCall;
  private long builtInSenseAddersLastID;
  private ArrayList<String> builtInSenseAddersSaver;

  /**
   * Resolved lazily from groupID by getGroup; setting it to null forces a fresh lookup.
   */
  private SenseGroup group;
  private String groupID;
  /**
   * Upper-cased IDs from PROVIDES children, with no duplicates; these adders come free with the
   * sense.
   */
  private ArrayList<String> senseAdders;
  /**
   * Stamp for the getSenseModifiers cache, which shares its freshness rule with the other
   * per-instance caches.
   */
  private long senseModifiersLastCall;

  private ArrayList<String> senseModifiersSaver;

  /**
   * Registers the sense only if it has a non-blank XMLID and display and is included in the
   * template. Every existing entry with the same ID is removed first. The loop repeats because
   * findObjectByID returns one match per call.
   */
  public Sense(Element power_xml) {
    super(power_xml);

    // **************** load default ID *********************
    if ((xmlID == null) || (xmlID.trim().length() == 0)) {
      // Falls back to the XMLID child when the superclass left the ID blank.
      xmlID = XMLUtility.getValue(power_xml, "XMLID");
    }
    if ((xmlID != null) && (xmlID.trim().length() > 0) && (display != null) && (display.trim().length() > 0) && includedInTemplate()) {
      while (GenericObject.findObjectByID(allSenses, xmlID) != null) {
        allSenses.remove(GenericObject.findObjectByID(allSenses, xmlID));
      }
      allSenses.add(this);
    }
  }

  /**
   * Same registration rule as the other constructor, except that the supplied xml_id is used when
   * no XMLID was loaded.
   */
  public Sense(Element power_xml, String xml_id) {
    super(power_xml, xml_id);

    // **************** load default ID *********************
    if ((xmlID == null) || (xmlID.trim().length() == 0)) xmlID = xml_id;
    if ((xmlID != null) && (xmlID.trim().length() > 0) && (display != null) && (display.trim().length() > 0) && includedInTemplate()) {
      while (GenericObject.findObjectByID(allSenses, xmlID) != null) {
        allSenses.remove(GenericObject.findObjectByID(allSenses, xmlID));
      }
      allSenses.add(this);
    }
  }

  /**
   * Read by getOwnedSenses on the template copy of each sense.
   */
  public boolean allowSenseModifiers() {
    return allowSenseModifiers;
  }

  /**
   * Sorts the assigned adders in place by upper-cased sorting value, gathers their aliases, then
   * joins the non-blank ones with ", ". For example, aliases "Range", " " and "Telescopic" give
   * "Range, Telescopic".
   */
  public String getAdderString() {
    ArrayList<String> adder_aliases = new ArrayList<String>();

    ArrayList<Adder> my_adders = getAssignedAdders();
    Collections.sort(my_adders, new Comparator() {
      public boolean equals(Object o) {
        return false;
      }

      public int compare(Object o1, Object o2) {
        GenericObject go1 = (GenericObject) o1;
        GenericObject go2 = (GenericObject) o2;
        String s1 = go1.getSortingValue().toUpperCase();
        String s2 = go2.getSortingValue().toUpperCase();
        // sort Analyze as if it were DiscriminatoryAnalyze
        if (s1.equals("ANALYZE")) s1 = "DISCRIMINATORYANALYZE";
        else if (s2.equals("ANALYZE")) s2 = "DISCRIMINATORYANALYZE";
        return s1.compareTo(s2);
      }
    });
    for (Adder my_adder : my_adders) {
      // Each adder appends its own alias text to the shared list, which may add nothing or blank
      // entries that the join below drops.
      my_adder.addAliasToVector(adder_aliases);
    }

    StringBuffer return_value = new StringBuffer();
    for (String temp : adder_aliases) {
      if (temp.trim().length() > 0) {
        if (return_value.length() > 0) return_value.append(", ");
        return_value.append(temp.trim());
      }
    }

    return return_value.toString();
  }

  /**
   * Starts from the superclass's assigned adders and removes those the sense already gets from its
   * group, its PROVIDES list or the hero's sense modifiers. It also removes adders superseded by a
   * stronger one and adders whose prerequisite is missing.
   */
  public ArrayList<Adder> getAssignedAdders() {
    // Same freshness rule as getOwnedSenses, judged against this instance's own stamp and saved
    // list.
    if (assignedAddersLastCall > 0 && assignedAddersLastCall >= GenericObject.lastEdit && HeroDesigner.lastEdit > 0 && assignedAddersLastCall > HeroDesigner.lastEdit && assignedAddersSaver != null) {
      return assignedAdders;
    }

    ArrayList<Adder> my_adders = super.getAssignedAdders();
    ArrayList<String> group_adders = new ArrayList<String>();
    // getGroup never returns null (it makes a placeholder when unresolved), so this always reads
    // the adders of some group object.
    if (getGroup() != null) group_adders = getGroup().getSenseAdders();

    if (senseAdders == null) senseAdders = new ArrayList<String>();
    // The clone keeps the sense-modifier IDs added next out of the senseAdders field itself.
    ArrayList<String> built_in_adders = (ArrayList<String>) senseAdders.clone();
    built_in_adders.addAll(getSenseModifiers());
    // Walking backwards lets remove(loop) drop the current entry without skipping the next one.
    for (int loop = my_adders.size() - 1; loop >= 0; loop--) {
      Adder adder = my_adders.get(loop);
      // already provided by the group
      if (group_adders.contains(adder.getXMLID())) {
        my_adders.remove(loop);
      }
      // already built in
      else if (built_in_adders.contains(adder.getXMLID())) {
        my_adders.remove(loop);
      }
      else if (adder.getXMLID().equals("INCREASEDARC240")) {
        // Groups handled above, checking Sense Modifiers
        if (group_adders.contains("INCREASEDARC360") || built_in_adders.contains("INCREASEDARC360") || (GenericObject.findObjectByID(my_adders, "INCREASEDARC360") != null)) {
          my_adders.remove(loop);
        }
      }
      else if (adder.getXMLID().equals("DIMENSIONALSINGLE")) {
        // Groups handled above, checking Sense Modifiers
        if (group_adders.contains("DIMENSIONALALL") || built_in_adders.contains("DIMENSIONALALL") || (GenericObject.findObjectByID(my_adders, "DIMENSIONALALL") != null)) {
          my_adders.remove(loop);
        }
        else if (group_adders.contains("DIMENSIONALGROUP") || built_in_adders.contains("DIMENSIONALGROUP") || (GenericObject.findObjectByID(my_adders, "DIMENSIONALGROUP") != null)) {
          my_adders.remove(loop);
        }
      }
      else if (adder.getXMLID().equals("DIMENSIONALGROUP")) {
        // Groups handled above, checking Sense Modifiers
        if (group_adders.contains("DIMENSIONALALL") || built_in_adders.contains("DIMENSIONALALL") || (GenericObject.findObjectByID(my_adders, "DIMENSIONALALL") != null)) {
          my_adders.remove(loop);
        }
        else if (group_adders.contains("DIMENSIONALSINGLE") || built_in_adders.contains("DIMENSIONALSINGLE") || (GenericObject.findObjectByID(my_adders, "DIMENSIONALSINGLE") != null)) {
          my_adders.remove(loop);
        }
      }
      else if (adder.getXMLID().equals("DIMENSIONALALL")) {
        // Groups handled above, checking Sense Modifiers
        if (group_adders.contains("DIMENSIONALGROUP") || built_in_adders.contains("DIMENSIONALGROUP") || (GenericObject.findObjectByID(my_adders, "DIMENSIONALGROUP") != null)) {
          my_adders.remove(loop);
        }
        else if (group_adders.contains("DIMENSIONALSINGLE") || built_in_adders.contains("DIMENSIONALSINGLE") || (GenericObject.findObjectByID(my_adders, "DIMENSIONALSINGLE") != null)) {
          my_adders.remove(loop);
        }
      }
      else if (adder.getXMLID().equals("CONCEALED")) {
        if (active || group_adders.contains("TRANSMIT") || built_in_adders.contains("TRANSMIT") || GenericObject.findObjectByID(my_adders, "TRANSMIT") != null) {
          adder.setDisplay("Concealed (-[LVL] with " + getAlias() + " PER Rolls)");
          adder.setAlias(adder.getDisplay());
        }
        else my_adders.remove(loop);
      }
      else if (adder.getXMLID().equals("ANALYZESENSE")) {
        // Analyze is kept only when Discriminatory is built in, group-provided or assigned.
        if (!built_in_adders.contains("DISCRIMINATORY") && !group_adders.contains("DISCRIMINATORY") &&
            GenericObject.findObjectByID(my_adders, "DISCRIMINATORY") == null) my_adders.remove(loop);
      }
    }
    // The stamp is written after the result, so the cache check sees both together on the next
    // call.
    assignedAddersSaver = my_adders;
    assignedAddersLastCall = System.currentTimeMillis();
    return my_adders;
  }

  /**
   * Builds the adder list for the editor in three parts. First come built-in adders, shown
   * unselectable at zero cost with a "(built in)" suffix. Next come assigned adders that the
   * superclass does not offer. Last is the sorted set of selectable adders, which includes each
   * SenseAdder priced with its sense-specific cost. The cache check here requires a stamp strictly
   * newer than GenericObject.lastEdit.
   */
  public ArrayList<Adder> getAvailableAdders() {
    if (availableAddersLastCall > 0 && availableAddersLastCall > GenericObject.lastEdit && HeroDesigner.lastEdit > 0 && availableAddersLastCall > HeroDesigner.lastEdit && availableAddersSaver != null) {
      return availableAddersSaver;
    }

    ArrayList squeeze_adders = super.getAvailableAdders();

    ArrayList<Adder> unavailable_adders = new ArrayList<Adder>();
    ArrayList<String> assigned_adders_ids = new ArrayList<String>();
    // Registry of every SenseAdder that can be offered to a sense, used here as the source of
    // sense-specific adders.
    ArrayList<SenseAdder> initialized_adders = SenseAdder.getAllSenseAdders();
    ArrayList<String> build_in_adders = getBuiltInSenseAdders();

    ArrayList<Adder> assigned_adders = getAssignedAdders();
    ArrayList<Adder> orphaned_assigned_adders = new ArrayList<Adder>();
    for (Adder this_adder : assigned_adders) {
      // Assigned adders whose XMLID is GENERIC_OBJECT, or which appear in the superclass list,
      // need no extra entry; the rest are orphans added back separately.
      boolean found_it = this_adder.getXMLID().equals("GENERIC_OBJECT") || GenericObject.findObjectByID(squeeze_adders, this_adder.getXMLID()) != null;
      if (!found_it) {
        orphaned_assigned_adders.add(this_adder);
        assigned_adders_ids.add(this_adder.getXMLID());
      }
    }

    for (GenericObject initialized_adder : initialized_adders) {
      // IDs already listed, whether orphans or appended earlier in this loop, fall into this
      // branch. The inner check then keeps them out of the built-in list, so each XMLID appears at
      // most once.
      if (build_in_adders.contains(initialized_adder.getXMLID()) || assigned_adders_ids.contains(initialized_adder.getXMLID())) {
        // built in adders are listed but can't be selected
        if (!assigned_adders_ids.contains(initialized_adder.getXMLID())) {
          Adder built_in_adder = new Adder(initialized_adder);
          built_in_adder.setAlias(built_in_adder.getAlias() + " (built in)");
          built_in_adder.setBaseCost(0);
          built_in_adder.setLevelCost(0);
          built_in_adder.setSelected(false);
          built_in_adder.setSelectable(false);
          unavailable_adders.add(built_in_adder);
        }
      }
      else {
        // skip adders superseded by a built in or assigned one
        if (initialized_adder.getXMLID().equals("INCREASEDARC240") && build_in_adders.contains("INCREASEDARC360")) continue;
        // A dimensional variant is not offered while either of the other two is built in or
        // assigned.
        if (initialized_adder.getXMLID().equals("DIMENSIONALSINGLE") &&
            ((build_in_adders.contains("DIMENSIONALGROUP") || GenericObject.findObjectByID(assigned_adders, "DIMENSIONALGROUP") != null) ||
            (build_in_adders.contains("DIMENSIONALALL") || GenericObject.findObjectByID(assigned_adders, "DIMENSIONALALL") != null))) continue;
        if (initialized_adder.getXMLID().equals("DIMENSIONALGROUP") &&
            ((build_in_adders.contains("DIMENSIONALSINGLE") || GenericObject.findObjectByID(assigned_adders, "DIMENSIONALSINGLE") != null) ||
            (build_in_adders.contains("DIMENSIONALALL") || GenericObject.findObjectByID(assigned_adders, "DIMENSIONALALL") != null))) continue;
        if (initialized_adder.getXMLID().equals("DIMENSIONALALL") &&
            ((build_in_adders.contains("DIMENSIONALGROUP") || GenericObject.findObjectByID(assigned_adders, "DIMENSIONALGROUP") != null) ||
            (build_in_adders.contains("DIMENSIONALSINGLE") || GenericObject.findObjectByID(assigned_adders, "DIMENSIONALSINGLE") != null))) continue;

        Adder temp_adder = new Adder(initialized_adder);
        if (initialized_adder instanceof SenseAdder) {
          // Sense adders are marked exclusive to the sense they are offered for.
          temp_adder.setExclusive(true);
          if (initialized_adder.getXMLID().equals("ANALYZESENSE")) {
            // Analyze must be taken with Discriminatory unless Discriminatory is already built in,
            // in which case its requirement list is cleared.
            if (!build_in_adders.contains("DISCRIMINATORY")) temp_adder.getRequires().add("DISCRIMINATORY");
            else temp_adder.getRequires().clear();
          }
          else if (temp_adder.getXMLID().equals("CONCEALED")) {
            // Concealed is offered only under the same active or Transmit condition that
            // getAssignedAdders uses to keep it.
            if (!active && !build_in_adders.contains("TRANSMIT") && GenericObject.findObjectByID(assigned_adders, "TRANSMIT") == null)
              continue; // don't add this one
            temp_adder.setDisplay("Concealed (-[LVL] with " + getAlias() + " PER Rolls)");
            temp_adder.setAlias(temp_adder.getDisplay());
          }
          else if (temp_adder.getXMLID().equals("ENHANCEDPERCEPTION")) {
            temp_adder.setDisplay("+[LVL] to PER Roll");
            temp_adder.setAlias(temp_adder.getDisplay());
          }
          SenseAdder sense_adder = (SenseAdder) initialized_adder;
          // senseCost becomes the per-level cost for levelled adders and the flat base cost
          // otherwise; for example, a levelled adder with senseCost 3 costs 3 per level.
          if (sense_adder.getLevelValue() > 0) temp_adder.setLevelCost(sense_adder.senseCost);
          else temp_adder.setBaseCost(sense_adder.senseCost);
        }
        squeeze_adders.add(temp_adder);
        // Recording the ID stops a later registry entry with the same XMLID from being added
        // twice.
        assigned_adders_ids.add(temp_adder.getXMLID());
      }
    }

    // build complete array
    ArrayList<Adder> adders = new ArrayList<Adder>();
    adders.addAll(unavailable_adders);
    adders.addAll(orphaned_assigned_adders);
    // Only the selectable part is sorted, by the adders' natural ordering; built-in and orphaned
    // entries keep their places at the top.
    Collections.sort(squeeze_adders);
    adders.addAll(squeeze_adders);
    availableAddersLastCall = System.currentTimeMillis();
    availableAddersSaver = adders;
    return adders;
  }


  /**
   * Puts the current group (possibly the placeholder) first and then, if any group is allowed,
   * every other known group not already present. getColumn2Output uses a size above one to decide
   * whether to name the group.
   */
  public ArrayList<SenseGroup> getAvailableGroups() {
    ArrayList<SenseGroup> temp_groups = new ArrayList<SenseGroup>();
    temp_groups.add(getGroup());
    if (allowAnyGroup) {
      for (SenseGroup group : SenseGroup.getAllGroups()) {
        if (!temp_groups.contains(group)) temp_groups.add(group);
      }
    }
    return temp_groups;
  }

  /**
   * Uncached union of PROVIDES IDs, assigned adder IDs and group adders, plus the hero's sense
   * modifiers when a hero is active. The group entries are appended without a duplicate check.
   */
  public ArrayList<String> getBuiltInSenseAdders() {
    ArrayList<String> built_in_adders = getSenseAdders();
    if (getGroup() != null) built_in_adders.addAll(getGroup().getSenseAdders());
    if (HeroDesigner.getActiveHero() == null) return built_in_adders;
    built_in_adders.addAll(getSenseModifiers());
    return built_in_adders;
  }

  /**
   * Like the no-argument version, but a SenseAdder whose ID equals last_id is left out, and the
   * result is cached per last_id. The cache also goes stale on any sense edit stamped in
   * Power.lastSenseEdit. When no hero is active, the early return skips the cache entirely.
   */
  public ArrayList<String> getBuiltInSenseAdders(long last_id) {
    if (builtInSenseAddersLastCall > 0 && builtInSenseAddersLastCall > Power.lastSenseEdit && HeroDesigner.lastEdit > 0 && builtInSenseAddersLastCall > HeroDesigner.lastEdit && builtInSenseAddersSaver != null && builtInSenseAddersLastID == last_id) {
      return builtInSenseAddersSaver;
    }
    ArrayList<String> built_in_adders = getSenseAdders();
    if (getGroup() != null) built_in_adders.addAll(getGroup().getSenseAdders(last_id));
    if (HeroDesigner.getActiveHero() == null) return built_in_adders;
    for (GenericObject power : HeroDesigner.getActiveHero().getPowers()) {
      if (power instanceof SenseAdder) {
        SenseAdder temp = (SenseAdder) power;
        if (temp.getID() == last_id) continue;
        if (!temp.getSenses().contains(getXMLID())) continue;
        // Each modifier ID is added once, and an ID already provided by the sense or its group is
        // not added again.
        if (built_in_adders.contains(temp.getXMLID())) continue;
        // For Detect, a modifier is ignored when its selected option, or any of its assigned
        // adders, shows the same text SenseAdder.getDetectDisplay produces for this sense. The
        // cast assumes every sense with XMLID DETECT is a Detect.
        if (getXMLID().equals("DETECT")) {
          boolean good = true;
          Detect detect = (Detect) this;
          if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
          for (Adder adder : temp.getAssignedAdders()) {
            if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
              good = false;
              break;
            }
          }
          if (!good) continue;
        }
        built_in_adders.add(temp.getXMLID());
      }
      else if (power instanceof CompoundPower) {
        CompoundPower compound = (CompoundPower) power;
        for (GenericObject subpower : compound.getPowers()) {
          if (subpower instanceof SenseAdder) {
            SenseAdder temp = (SenseAdder) subpower;
            if (temp.getID() == last_id) continue;
            if (!temp.getSenses().contains(getXMLID())) continue;
            if (built_in_adders.contains(temp.getXMLID())) continue;
            if (getXMLID().equals("DETECT")) {
              boolean good = true;
              Detect detect = (Detect) this;
              if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
              for (Adder adder : temp.getAssignedAdders()) {
                if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
                  good = false;
                  break;
                }
              }
              if (!good) continue;
            }
            built_in_adders.add(temp.getXMLID());
          }
        }
      }
    }
    // Equipment is scanned by the same rules as powers; talents are not scanned here.
    for (GenericObject item : HeroDesigner.getActiveHero().getEquipment()) {
      if (item instanceof SenseAdder) {
        SenseAdder temp = (SenseAdder) item;
        if (temp.getID() == last_id) continue;
        if (!temp.getSenses().contains(getXMLID())) continue;
        if (built_in_adders.contains(temp.getXMLID())) continue;
        if (getXMLID().equals("DETECT")) {
          boolean good = true;
          Detect detect = (Detect) this;
          if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
          for (Adder adder : temp.getAssignedAdders()) {
            if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
              good = false;
              break;
            }
          }
          if (!good) continue;
        }
        built_in_adders.add(temp.getXMLID());
      }
      else if (item instanceof CompoundPower) {
        CompoundPower compound = (CompoundPower) item;
        for (GenericObject subpower : compound.getPowers()) {
          if (subpower instanceof SenseAdder) {
            SenseAdder temp = (SenseAdder) subpower;
            if (temp.getID() == last_id) continue;
            if (!temp.getSenses().contains(getXMLID())) continue;
            if (built_in_adders.contains(temp.getXMLID())) continue;
            if (getXMLID().equals("DETECT")) {
              boolean good = true;
              Detect detect = (Detect) this;
              if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
              for (Adder adder : temp.getAssignedAdders()) {
                if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
                  good = false;
                  break;
                }
              }
              if (!good) continue;
            }
            built_in_adders.add(temp.getXMLID());
          }
        }
      }
    }
    builtInSenseAddersLastCall = System.currentTimeMillis();
    builtInSenseAddersSaver = built_in_adders;
    builtInSenseAddersLastID = last_id;
    return built_in_adders;
  }

  /**
   * Builds the character-sheet line. For a sense named "Eyes" with alias "Sight", a choice of
   * groups, group alias "Sight Group", no input, option "Normal" and adder text "Telescopic", the
   * line begins "<i>Eyes:</i>  Sight (Sight Group), Normal, Telescopic", followed by the modifier
   * string.
   */
  public String getColumn2Output() {
    String return_value = getAlias();
    if (getName().trim().length() > 0) return_value = "<i>" + getName() + ":</i>  " + return_value;
    if (getGroup() != null && getAvailableGroups().size() > 1) return_value += " (" + getGroup().getAlias() + ")";
    else if (getGroup() == null && getAvailableGroups().size() > 1) return_value += " (Unusual Group)";
    if (getInput() != null && getInput().trim().length() > 0) return_value += ":  " + getInput();
    // The option and adder parts are both joined with ", ", and the adder part is left out when it
    // is blank.
    if (getSelectedOption() != null) {
      return_value += ", ";
      return_value += getSelectedOption().getAlias();
      String second_part = getAdderString();
      if (second_part.trim().length() > 0) return_value += ", " + second_part;
    }
    else {
      String second_part = getAdderString();
      if (second_part.trim().length() > 0) return_value += ", " + second_part;
    }

    return_value += getModifierString();
    // endurance use check
    if (getEndUsage() > 0) {
      if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
        if (GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) {
          if (!HeroDesigner.getInstance().getPrefs().useWG()) {
            if (getUseENDReserve()) return_value += " (uses END Reserve)";
            else return_value += " (uses Personal END)";
          }
        }
      }
    }
    return return_value;
  }

  public GenericDialog getDialog(boolean isNew, boolean isPower) {
    // Stamping lastSenseEdit before the dialog opens makes every sense's cached built-in adder
    // list stale.
    lastSenseEdit = System.currentTimeMillis();
    return new SenseDialog(this, isNew, isPower);
  }

  /**
   * Looks up groupID among all groups once and keeps the match. When none matches, it returns a
   * new NOGROUP placeholder on each call without storing it, so a group loaded later can still be
   * found.
   */
  public SenseGroup getGroup() {
    if (group == null) {
      for (SenseGroup temp_group : SenseGroup.getAllGroups()) {
        if (temp_group.getXMLID().equals(groupID)) {
          group = temp_group;
          break;
        }
      }
    }
    if (group == null) {
      SenseGroup no_group = new SenseGroup(new Element("SENSEGROUP"), false);
      no_group.setDisplay("no Sense Group");
      no_group.setAlias("no Sense Group");
      no_group.setXMLID("NOGROUP");
      return no_group;
    }
    else return group;
  }

  public Element getSaveXML() {
    Element base_element = super.getSaveXML();
    // An unresolved group is saved as NOGROUP, which restoreFromSave will then use as the groupID.
    base_element.setAttribute("GROUP", getGroup().getXMLID());
    return base_element;
  }

  /**
   * With no option chosen, the first of the available options is used; the result is null only
   * when there are no options.
   */
  public Adder getSelectedOption() {
    Adder option = super.getSelectedOption();
    if (option == null) {
      ArrayList<Adder> options = getOptions();
      if (options.size() > 0) option = options.get(0);
    }
    return option;
  }

  /**
   * Under 6th-edition templates only, subtracts the registry senseCost of each PROVIDES adder that
   * the group also provides. Only the first case-insensitive match per ID counts, and negative
   * costs are skipped. For example, a total of 10 with RANGE both provided and grouped, at
   * senseCost 5, gives 5.
   */
  public double getTotalCost() {
    double cost = super.getTotalCost();
    // no 5th edition Group Discounts
    if (HeroDesigner.getInstance().getActiveTemplate().is6E()) {
      if (getGroup() != null && getGroup().getSenseAdders() != null && getGroup().getSenseAdders().size() > 0) {
        if (senseAdders == null) senseAdders = new ArrayList<String>();
        for (String sense_adder_id : senseAdders) {
          if (getGroup().getSenseAdders().contains(sense_adder_id)) {
            for (SenseAdder adder : SenseAdder.getAllSenseAdders()) {
              if (adder.getXMLID().equalsIgnoreCase(sense_adder_id) && adder.senseCost >= 0) {
                cost -= adder.senseCost;
                break;
              }
            }
          }
        }
      }
    }
    return cost;
  }

  /**
   * Returns a new list on every call, holding the PROVIDES IDs followed by assigned adder IDs not
   * already present, so callers may extend it freely.
   */
  protected ArrayList<String> getSenseAdders() {
    if (senseAdders == null) senseAdders = new ArrayList<String>();
    ArrayList<String> built_in_adders = (ArrayList<String>) senseAdders.clone();
    for (Adder adder : assignedAdders) {
      if (!built_in_adders.contains(adder.getXMLID())) {
        built_in_adders.add(adder.getXMLID());
      }
    }
    return built_in_adders;
  }

  /**
   * Collects, once each, the XMLIDs of SenseAdder powers and equipment on the active hero whose
   * target senses include this sense's XMLID, looking one level into compounds. It applies the
   * same Detect display rule as getBuiltInSenseAdders. The result is empty when no hero is active.
   */
  private ArrayList<String> getSenseModifiers() {
    if (senseModifiersLastCall > 0 && senseModifiersLastCall > GenericObject.lastEdit && HeroDesigner.lastEdit > 0 && senseModifiersLastCall > HeroDesigner.lastEdit && senseModifiersSaver != null) {
      return senseModifiersSaver;
    }
    ArrayList<String> built_in_adders = new ArrayList<String>();
    if (HeroDesigner.getActiveHero() != null) {
      for (GenericObject power : HeroDesigner.getActiveHero().getPowers()) {
        if (power instanceof SenseAdder) {
          SenseAdder temp = (SenseAdder) power;
          if (!temp.getSenses().contains(getXMLID())) continue;
          if (built_in_adders.contains(temp.getXMLID())) continue;
          if (getXMLID().equals("DETECT")) {
            boolean good = true;
            Detect detect = (Detect) this;
            if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
            for (Adder adder : temp.getAssignedAdders()) {
              if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
                good = false;
                break;
              }
            }
            if (!good) continue;
          }
          built_in_adders.add(temp.getXMLID());
        }
        else if (power instanceof CompoundPower) {
          CompoundPower compound = (CompoundPower) power;
          for (GenericObject subpower : compound.getPowers()) {
            if (subpower instanceof SenseAdder) {
              SenseAdder temp = (SenseAdder) subpower;
              if (!temp.getSenses().contains(getXMLID())) continue;
              if (built_in_adders.contains(temp.getXMLID())) continue;
              if (getXMLID().equals("DETECT")) {
                boolean good = true;
                Detect detect = (Detect) this;
                if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
                for (Adder adder : temp.getAssignedAdders()) {
                  if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
                    good = false;
                    break;
                  }
                }
                if (!good) continue;
              }
              built_in_adders.add(temp.getXMLID());
            }
          }
        }
      }
      for (GenericObject item : HeroDesigner.getActiveHero().getEquipment()) {
        if (item instanceof SenseAdder) {
          SenseAdder temp = (SenseAdder) item;
          if (!temp.getSenses().contains(getXMLID())) continue;
          if (built_in_adders.contains(temp.getXMLID())) continue;
          if (getXMLID().equals("DETECT")) {
            boolean good = true;
            Detect detect = (Detect) this;
            if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
            for (Adder adder : temp.getAssignedAdders()) {
              if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
                good = false;
                break;
              }
            }
            if (!good) continue;
          }
          built_in_adders.add(temp.getXMLID());
        }
        else if (item instanceof CompoundPower) {
          CompoundPower compound = (CompoundPower) item;
          for (GenericObject subpower : compound.getPowers()) {
            if (subpower instanceof SenseAdder) {
              SenseAdder temp = (SenseAdder) subpower;
              if (!temp.getSenses().contains(getXMLID())) continue;
              if (built_in_adders.contains(temp.getXMLID())) continue;
              if (getXMLID().equals("DETECT")) {
                boolean good = true;
                Detect detect = (Detect) this;
                if (temp.getSelectedOption().getDisplay().equals(SenseAdder.getDetectDisplay(detect))) good = false;
                for (Adder adder : temp.getAssignedAdders()) {
                  if (adder.getDisplay().equals(SenseAdder.getDetectDisplay(detect))) {
                    good = false;
                    break;
                  }
                }
                if (!good) continue;
              }
              built_in_adders.add(temp.getXMLID());
            }
          }
        }
      }
    }
    senseModifiersLastCall = System.currentTimeMillis();
    senseModifiersSaver = built_in_adders;
    return built_in_adders;
  }

  /**
   * Sets the defaults (any group allowed, passive, not toggleable, modifiers allowed) before
   * reading template flags. Each flag is tested by the first letter of its trimmed, upper-cased
   * value, so "yes", "Y" and "y" all count as yes.
   */
  protected void init(Element power_xml) {
    // **** Defaults ****
    super.init(power_xml);
    this.allowAnyGroup = true;
    this.active = false;
    this.activeSelectable = false;
    this.allowSenseModifiers = true;
    // **** General ****

    String XML_ID = XMLUtility.getValue(power_xml, "XMLID");
    // An XMLID value in the element overrides whatever the superclass set.
    if (XML_ID != null) xmlID = XML_ID;

    List<Element> providers = power_xml.getChildren("PROVIDES");
    for (Element provider : providers) {
      String provides_id = provider.getTextTrim().toUpperCase();
      if (senseAdders == null) senseAdders = new ArrayList<String>();
      if (!senseAdders.contains(provides_id)) senseAdders.add(provides_id);
    }
    String included = XMLUtility.getValue(power_xml, "INCLUDED");
    if ((included != null) && (included.trim().toUpperCase().startsWith("Y"))) {
      if (xmlID != null && xmlID.trim().length() > 0) {
        // Added with no duplicate check, unlike allSenses, and only when the sense has a non-blank
        // XMLID.
        builtInSenses.add(this);
      }
    }
    included = XMLUtility.getValue(power_xml, "ACTIVE");
    if ((included != null) && (included.trim().toUpperCase().startsWith("Y"))) {
      active = true;
    }
    included = XMLUtility.getValue(power_xml, "ALLOWSENSEMODIFIERS");
    if ((included != null) && (included.trim().toUpperCase().startsWith("N"))) {
      allowSenseModifiers = false;
    }
    included = XMLUtility.getValue(power_xml, "ACTIVESELECT");
    if ((included != null) && (included.trim().toUpperCase().startsWith("Y"))) {
      activeSelectable = true;
    }
    included = XMLUtility.getValue(power_xml, "ALLOWANYGROUP");
    if ((included != null) && (included.trim().toUpperCase().startsWith("N"))) {
      allowAnyGroup = false;
    }
    included = XMLUtility.getValue(power_xml, "SENSEGROUP");
    // Senses with no SENSEGROUP value fall into UNUSUALGROUP.
    if (included != null && included.trim().length() > 0)
      groupID = included;
    else groupID = "UNUSUALGROUP";
  }

  public boolean isActive() {
    return active;
  }

  public boolean isActiveSelectable() {
    return activeSelectable;
  }

  /**
   * Restores the group before the superclass so that later lookups use the saved group. It then
   * rebuilds each saved adder from a current adder that matches it, keeping the saved alias,
   * levels and selected option.
   */
  public void restoreFromSave(Element save_xml) {
    String value = XMLUtility.getValue(save_xml, "GROUP");
    if (value != null && value.trim().length() > 0) {
      // Clearing the cached group makes getGroup resolve the new groupID on its next call.
      group = null;
      groupID = value;
    }
    super.restoreFromSave(save_xml);

    // replace saved Adders with matching copies of the currently available ones
    ArrayList<Adder> true_adders = availableAdders;
    ArrayList<Adder> saved_adders = assignedAdders;
    // With assignedAdders emptied, the computed list holds no orphaned saved entries.
    // availableAdders is swapped out only for the call and then put back.
    assignedAdders = new ArrayList<Adder>();
    availableAdders = new ArrayList<Adder>();
    ArrayList<Adder> current_adders = getAvailableAdders();
    availableAdders = true_adders;

    ArrayList<Adder> repaired_adders = new ArrayList<Adder>();
    for (Adder save_adder : saved_adders) {
      for (Adder current_adder : current_adders) {
        // Two adders match when either XMLID is a prefix of the other and their base costs are
        // equal; for example, IDs "ABC" and "ABCD" at equal cost match, and the first match wins.
        if ((save_adder.getXMLID().startsWith(current_adder.getXMLID()) || current_adder.getXMLID().startsWith(save_adder.getXMLID())) &&
            (save_adder.getBaseCost() == current_adder.getBaseCost())) {
          try {
            Adder original_adder = save_adder;
            save_adder = current_adder.clone();
            save_adder.setSelected(true);
            save_adder.setAlias(original_adder.getAlias());
            save_adder.setLevels(original_adder.getLevels());
            save_adder.setSelectedOption(original_adder.getSelectedOption());
          }
          catch (Exception ex) {
          }
          break;
        }
      }
      repaired_adders.add(save_adder);
    }
    // Assigned adders are replaced wholesale, so entries are no longer shared with the pre-restore
    // list.
    assignedAdders = repaired_adders;

    // trigger reset for other Senses
    lastSenseEdit = System.currentTimeMillis();
  }

  /**
   * Ignored unless the template made the sense's active state selectable.
   */
  public void setActive(boolean active) {
    if (activeSelectable) {
      this.active = active;
    }
  }

  /**
   * Stores the object directly without changing groupID; getGroup returns it while it is non-null,
   * and saving writes its XMLID.
   */
  public void setGroup(SenseGroup group) {
    this.group = group;
    // trigger reset for other Senses
    lastSenseEdit = System.currentTimeMillis();
  }

  public void setSelectedOption(Adder selected_option) {
    // GenericObject.lastEdit is stamped before the superclass call, which makes every cache that
    // compares against it stale.
    GenericObject.lastEdit = System.currentTimeMillis();
    super.setSelectedOption(selected_option);
    lastSenseEdit = System.currentTimeMillis();
  }
}
