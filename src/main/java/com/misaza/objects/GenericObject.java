/*
 * Holds the shared state of a cost-bearing ability built from template XML: its levels, its base
 * and level costs, its options, and the adders and modifiers it offers and carries. init resets
 * defaults and parses a template element, restoreFromSave then layers a saved character's choices
 * on top of it, and getGeneralSaveXML writes those choices back out under the same attribute
 * names. Cost flows from getTotalCost (base, levels, adders) into getActiveCost (plus advantages)
 * and then getRealCostPreList (divided by limitations, then enhancers, minimum, multiplier and
 * quantity); END use, range, defense, duration and target are derived from the same modifier set.
 * Most derived values also read modifiers from the parent List, or from the main power's parent
 * list, so setParent and setMainPower must be in place before costs are read. equals and hashCode
 * use only the numeric id, while findObjectByID looks objects up by XMLID.
 */
package com.misaza.objects;

import com.misaza.HeroDesigner;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.disads.Disadvantage;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.martialarts.WeaponElement;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.powers.Automaton;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.EnduranceReserveRecovery;
import com.misaza.objects.powers.MentalAwareness;
import com.misaza.objects.powers.MentalIllusions;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.objects.skills.Skill;
import com.misaza.objects.skills.TransportFamiliarity;
import com.misaza.objects.skills.WeaponFamiliarity;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Comparable without a type parameter: compareTo accepts any Object and falls back to comparing
 * toString output when the other object is not a GenericObject.
 */
public class GenericObject implements Cloneable, Comparable
  {
  /**
   * Added to the current time in milliseconds to build ids; init and resetID increment it, so two
   * objects created in the same millisecond still get different ids.
   */
  private static long idCount = 0;

  /**
   * Built lazily by getIDTranslations; maps stored XMLIDs to the ids that getXMLID reports in
   * their place.
   */
  private static Hashtable<String, String> idTranslations;

  public static long lastEdit;

  protected String abbreviation;

  /**
   * When true, getAlias and getAbbr keep rewriting the first number in an alias to the current
   * level figure; setAlias clears it when the alias's number no longer matches the computed one.
   */
  protected boolean adjustAliasWithLevels = true;

  protected String alias;

  /**
   * Read from ALLOWSOTHERADDERS, then overwritten by the selected option's value in
   * setSelectedOption.
   */
  protected boolean allowsOtherAdders;

  /**
   * When false, verifyModifiers rejects every modifier on this object with a "does not allow
   * modifiers" warning; setSelectedOption copies it from the option.
   */
  protected boolean allowsOtherModifiers;

  /**
   * Set by verifyModifiers whenever it reports an illegal modifier; getTableColumn2Output then
   * renders the row in red.
   */
  private boolean appAdjusted = false;

  /**
   * AP-per-END override from the APPEREND attribute; -1 means none, while 0 or more replaces the
   * rules' rate in getAPPerEnd and getOrigAPPerEnd and, through usesEND, decides whether END is
   * used at all.
   */
  protected int apperend;

  /**
   * Adders actually bought; getAssignedAdders also inserts copies of required available adders
   * here each time it is called.
   */
  public ArrayList<Adder> assignedAdders;

  protected ArrayList<Modifier> assignedModifiers;

  /**
   * Adders the template offers; getAvailableAdders returns a fresh list that also includes the
   * selected option's adders.
   */
  protected ArrayList<Adder> availableAdders;

  protected ArrayList<Modifier> availableModifiers;

  protected double baseCost;

  protected boolean carried;

  protected String defense;

  protected String definition;

  /**
   * Template display text; it may contain the token [LVL], which getDisplay, getAlias and getAbbr
   * replace with the current level figure.
   */
  public String display;

  /**
   * User override for column 2; null or blank means getTextOutput falls back to getColumn2Output.
   */
  public String textOutput;

  /**
   * When true, getModifierString adds the active points whenever advantages or limitations change
   * the cost.
   */
  protected boolean displayActiveCost;

  protected boolean doesBODY;

  protected boolean doesDamage;

  protected boolean doesKnockback;

  protected String duration;

  /**
   * Kept in step by setDisplay: true exactly when display contains [LVL].
   */
  protected boolean dynamicDisplay;

  /**
   * Recomputed on every getRealCostPreList call: cleared first, then set to the last Enhancer
   * whose type matched.
   */
  protected Enhancer enhancerApplied;

  protected ArrayList<String> examples;

  /**
   * Exclusive items may appear only once per XMLID: clone keeps only the first copy of an
   * exclusive adder, and restoreFromSave replaces an existing exclusive adder instead of adding a
   * second one.
   */
  protected boolean exclusive;

  /**
   * When false on an option, setSelectedOption keeps the old option's base cost if that same
   * option is selected again.
   */
  protected boolean fixedValue;

  /**
   * Runtime identity used by equals and hashCode; replaced by the saved ID in restoreFromSave and
   * renewed by resetID.
   */
  protected long id;

  /**
   * False when the object was built from a null element or when the named child element was
   * missing; includedInTemplate then reports the object as absent.
   */
  protected boolean includedInTemplate;

  protected boolean includeNotesInPrintout;

  /**
   * User-entered text; init defaults it to the first example after sorting.
   */
  protected String input;

  /**
   * A non-blank INPUTLABEL also switches userInput on; without one both are cleared.
   */
  protected String inputLabel;

  protected boolean isEquipment;

  protected boolean isPower;

  /**
   * Prefab objects render in toString as HTML that includes their real cost.
   */
  protected boolean isPrefab;

  protected boolean killing;

  /**
   * Points added per level increment in getTotalCost.
   */
  protected double levelCost;

  /**
   * Factor on the level count in getAlias, getAbbr and setAlias: 3 levels with multiplier 5 show
   * as 15.
   */
  protected int levelMultiplier;

  /**
   * When not 1, the shown figure is levelPower raised to the level count, so levelPower 2 with 3
   * levels shows 8 (times levelMultiplier in the alias).
   */
  protected int levelPower;

  protected int levels;

  protected String levelsLbl;

  /**
   * Number of levels bought per cost increment in getTotalCost; 0 disables level cost.
   */
  protected double levelValue;

  /**
   * Compound power this object is a part of; when set, common modifiers come from the main power's
   * parent list, and isEquipment and isPower follow the main power.
   */
  protected CompoundPower mainPower;

  protected double maxCost;

  /**
   * Ceiling enforced only by setLevels; getLevels does not check it.
   */
  protected int maxLevel;

  /**
   * getTotalCost clamps to maxCost only while this is true; minSet plays the same role for
   * minimumCost.
   */
  protected boolean maxSet;

  protected double minimumCost;

  /**
   * Floor enforced both by getLevels on read and by setLevels on write.
   */
  protected int minimumLevel;

  protected boolean minSet;

  /**
   * 1 means none; getMultiplier then looks to the main power or the parent list.
   */
  protected double multiplier;

  protected String name;

  protected String notes;

  protected String optionLbl;

  /**
   * Mutually exclusive choices; the selected one overrides base cost, level settings, types and
   * more through setSelectedOption.
   */
  protected ArrayList<Adder> options;

  /**
   * BASECOST as parsed in init, kept when setSelectedOption or restoreFromSave later change
   * baseCost.
   */
  protected double origBaseCost;

  /**
   * DISPLAY as parsed; setDisplay does not change it.
   */
  protected String origDisplay;

  protected boolean otherInputAllowed;

  /**
   * Containing List; it supplies common modifiers, the real cost of its children and the column
   * prefixes and suffixes.
   */
  protected List parent;

  /**
   * Copied from the parent's id in setParent, set to -1 on detaching, and saved as PARENTID only
   * when positive.
   */
  protected long parentID;

  /**
   * Primary sort key in compareTo; init sets -1 until a POSITION value is read.
   */
  protected int position;

  protected boolean positionLocked;

  /**
   * Stored in base units: setPrice multiplies by the rules' cost conversion and getPrice divides
   * it back out.
   */
  protected double price;

  protected String range;

  /**
   * Normally a clone made by setSelectedOption; getSelectedOption may instead take the first
   * option itself when this is still null.
   */
  protected Adder selectedOption;

  protected boolean showBuildDialog;

  protected boolean showOption;

  protected boolean stopSign;

  protected String target;

  /**
   * Raw template types; getTypes returns a copy with modifier-implied types added.
   */
  protected ArrayList<String> types;

  /**
   * Multipower slot flag; saved as ULTRA_SLOT only when the parent is a Multipower.
   */
  protected boolean ultra;

  /**
   * User choice; getUseENDReserve reports it only when the hero owns an END reserve and this
   * object uses END.
   */
  protected boolean useENDReserve;

  protected boolean userInput;

  protected boolean usesEND;

  /**
   * Base visibility; isVisible adjusts it with modifiers.
   */
  protected boolean visible;

  protected boolean warnSign;

  /**
   * Always stored in pounds; setWeight and getWeight convert from and to kilograms under the
   * metric preference.
   */
  protected double weight;

  /**
   * Used in place of abbreviation when the useWG preference is on.
   */
  protected String wgAbbreviation;

  /**
   * Type identifier; getXMLID defaults it to GENERIC_OBJECT and maps it through getIDTranslations.
   */
  protected String xmlID;

  private boolean listModCheck = false; // used to indicate that the
                                        // modifier will be checked as
                                        // if it was on the list
                                        // itself

  protected int quantity = 1;

  /**
   * What source books this specific object is linked to
   */
  protected ArrayList<String> sources;

  /**
   * All source books seen while loading objects
   */
  protected static ArrayList<String> allSources = new ArrayList<String>();

  /**
   * Whether costs END each phase to maintain this power.
   */
  private boolean costsENDToMaintain = true;

  /**
   * Set from CONTINUINGEFFECT in init: true only for a value starting with Y.
   */
  private boolean continuingEffect = false;

  /**
   * Blank graphic, color and SFX values are replaced by defaults the first time their getters run.
   */
  protected String graphic;

  protected String color;

  protected String sfx;
  
  /**
   * SFX names for selection; getGraphicForSFX and getColorForSFX compare names against their own
   * upper-case list after trimming, so names here and there must agree letter for letter apart
   * from case.
   */
  static public final String[] standardSFX =
    {
      "Acid",
      "Alien",
      "Air/Wind",
      "Animal",
      "Body Control",
      "Chi",
      "Cosmic Energy",
      "Cyberkinesis",
      "Darkness",
      "Density Alteration",
      "Dimensional Manipulation",
      "Earth/Stone",
      "Electricity",
      "Emotion Control",
      "Fire/Heat",
      "Force",
      "Gravity",
      "Ice/Cold",
      "Illusion",
      "Kinetic Energy",
      "Light",
      "Luck",
      "Magic/Mystic",
      "Magnetism",
      "Martial Arts",
      "Matter Manipulation",
      "Mental/Psionic",
      "Metamorphic",
      "Mutant",
      "Precognition",
      "Radiation",
      "Serum Based",
      "Shape Alteration",
      "Size Alteration",
      "Sleep/Dream",
      "Solar/Celestial",
      "Sonic",
      "Speedster",
      "Strength/Toughness",
      "Stretching",
      "Telekinetic",
      "Teleportation",
      "Time",
      "Vibration",
      "Water",
      "Weather",
      "Wood/Plant",
      "Miscellaneous"
    };

  /**
   * verifyModifiers sets this to true just before each Modifier.included call on a slot and back
   * to false right after, so it is only set during such a check.
   */
  public void setListModCheck(boolean listModCheck)
    {
    this.listModCheck = listModCheck;
    }

  public boolean isListModCheck()
    {
    return listModCheck;
    }

  /**
   * Stores Burst as the default when blank, then defers to an ElementalControl parent, so every
   * slot of such a list reports the list's graphic.
   */
  public String getGraphic()
    {
    if (null == graphic || graphic.trim().length() == 0)
      graphic = "Burst";

    if (getParentList() != null && getParentList() instanceof ElementalControl)
      {
      return getParentList().getGraphic();
      }

    return graphic;

    }

  /**
   * Stores a default when blank and, like getGraphic, yields to an ElementalControl parent.
   */
  public String getColor()
    {
    if (null == color || color.trim().length() == 0)
      color = "255 255 255";

    if (getParentList() != null && getParentList() instanceof ElementalControl)
      {
      return getParentList().getColor();
      }

    return color;
    }

  /**
   * Stores Default when blank; an ElementalControl parent's SFX takes precedence.
   */
  public String getSFX()
    {
    if (null == sfx || sfx.trim().length() == 0)
      sfx = "Default";

    if (getParentList() != null && getParentList() instanceof ElementalControl)
      {
      return getParentList().getSFX();
      }

    return sfx;

    }

  /**
   * Graphic and color follow the new SFX only if both currently equal the defaults for the old
   * SFX, so a user-chosen graphic or color is kept. Example: Fire/Heat with graphic zap and its
   * default color, switched to Water, becomes clump with Water's color; if the graphic had been
   * changed to hole, both stay as they are.
   */
  public void setSFX(String sfx)
    {
    boolean match = true;
    if (!getGraphic().equalsIgnoreCase(getGraphicForSFX(getSFX())))
      {
      match = false;
      }
    if (!getColor().equalsIgnoreCase(getColorForSFX(getSFX())))
      {
      match = false;
      }

    this.sfx = sfx;

    if (match)
      {
      this.graphic = getGraphicForSFX(this.sfx);
      this.color = getColorForSFX(this.sfx);
      }
    }

  /**
   * Trims and upper-cases the name for each comparison; names without an entry, like
   * Miscellaneous, yield burst. A null name throws NullPointerException.
   */
  public static String getGraphicForSFX(String sfx)
    {
    if (sfx.trim().toUpperCase().equals("ACID"))
      return "block";
    if (sfx.trim().toUpperCase().equals("ALIEN"))
      return "zap";
    if (sfx.trim().toUpperCase().equals("AIR/WIND"))
      return "rads";
    if (sfx.trim().toUpperCase().equals("ANIMAL"))
      return "block";
    if (sfx.trim().toUpperCase().equals("BIOCHEMICAL"))
      return "clump";
    if (sfx.trim().toUpperCase().equals("BODY CONTROL"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("CHI"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("COSMIC ENERGY"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("CYBERKINESIS"))
      return "rads";
    if (sfx.trim().toUpperCase().equals("DARKNESS"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("DENSITY ALTERATION"))
      return "clump";
    if (sfx.trim().toUpperCase().equals("DIMENSIONAL MANIPULATION"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("EARTH/STONE"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("ELECTRICITY"))
      return "zap";
    if (sfx.trim().toUpperCase().equals("EMOTION CONTROL"))
      return "block";
    if (sfx.trim().toUpperCase().equals("FIRE/HEAT"))
      return "zap";
    if (sfx.trim().toUpperCase().equals("FORCE"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("GRAVITY"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("ICE/COLD"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("ILLUSION"))
      return "clump";
    if (sfx.trim().toUpperCase().equals("KINETIC ENERGY"))
      return "rads";
    if (sfx.trim().toUpperCase().equals("LIGHT"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("LUCK"))
      return "block";
    if (sfx.trim().toUpperCase().equals("MAGIC/MYSTIC"))
      return "rads";
    if (sfx.trim().toUpperCase().equals("MAGNETISM"))
      return "zap";
    if (sfx.trim().toUpperCase().equals("MARTIAL ARTS"))
      return "block";
    if (sfx.trim().toUpperCase().equals("MATTER MANIPULATION"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("MENTAL PSIONIC"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("METAMORPHIC"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("MUTANT"))
      return "clump";
    if (sfx.trim().toUpperCase().equals("PLASMA"))
      return "block";
    if (sfx.trim().toUpperCase().equals("PRECOGNITION"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("RADIATION"))
      return "rads";
    if (sfx.trim().toUpperCase().equals("SERUM BASED"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("SHAPE ALTERATION"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("SIZE ALTERATION"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("SLEEP/DREAM"))
      return "burst";
    if (sfx.trim().toUpperCase().equals("SOLAR/CELESTIAL"))
      return "zap";
    if (sfx.trim().toUpperCase().equals("SONIC"))
      return "zap";
    if (sfx.trim().toUpperCase().equals("SPEEDSTER"))
      return "rads";
    if (sfx.trim().toUpperCase().equals("STRENGTH/TOUGHNESS"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("STRETCHING"))
      return "block";
    if (sfx.trim().toUpperCase().equals("TELEKINETIC"))
      return "clump";
    if (sfx.trim().toUpperCase().equals("TELEPORTATION"))
      return "zap";
    if (sfx.trim().toUpperCase().equals("TIME"))
      return "rads";
    if (sfx.trim().toUpperCase().equals("VIBRATION"))
      return "clump";
    if (sfx.trim().toUpperCase().equals("WATER"))
      return "clump";
    if (sfx.trim().toUpperCase().equals("WEATHER"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("WOOD/PLANT"))
      return "hole";
    if (sfx.trim().toUpperCase().equals("MISCELLANEOUS"))
      return "burst";
    return "burst";
    }

  /**
   * Same lookup as getGraphicForSFX; names without an entry get the same color as Miscellaneous.
   */
  public static String getColorForSFX(String sfx)
    {
    if (sfx.trim().toUpperCase().equals("ACID"))
      return "180 255 0";
    if (sfx.trim().toUpperCase().equals("ALIEN"))
      return "180 0 180";
    if (sfx.trim().toUpperCase().equals("AIR/WIND"))
      return "0 255 255";
    if (sfx.trim().toUpperCase().equals("ANIMAL"))
      return "255 180 0";
    if (sfx.trim().toUpperCase().equals("BIOCHEMICAL"))
      return "0 255 0";
    if (sfx.trim().toUpperCase().equals("BODY CONTROL"))
      return "180 0 255";
    if (sfx.trim().toUpperCase().equals("CHI"))
      return "0 255 180";
    if (sfx.trim().toUpperCase().equals("COSMIC ENERGY"))
      return "255 100 0";
    if (sfx.trim().toUpperCase().equals("CYBERKINESIS"))
      return "127 127 127";
    if (sfx.trim().toUpperCase().equals("DARKNESS"))
      return "0 0 0";
    if (sfx.trim().toUpperCase().equals("DENSITY ALTERATION"))
      return "0 0 180";
    if (sfx.trim().toUpperCase().equals("DIMENSIONAL MANIPULATION"))
      return "90 180 90";
    if (sfx.trim().toUpperCase().equals("EARTH/STONE"))
      return "255 180 0";
    if (sfx.trim().toUpperCase().equals("ELECTRICITY"))
      return "255 255 0";
    if (sfx.trim().toUpperCase().equals("EMOTION CONTROL"))
      return "180 180 255";
    if (sfx.trim().toUpperCase().equals("FIRE/HEAT"))
      return "255 0 0 ";
    if (sfx.trim().toUpperCase().equals("FORCE"))
      return "0 0 255";
    if (sfx.trim().toUpperCase().equals("GRAVITY"))
      return "50 100 200";
    if (sfx.trim().toUpperCase().equals("ICE/COLD"))
      return "255 255 255";
    if (sfx.trim().toUpperCase().equals("ILLUSION"))
      return "255 0 255";
    if (sfx.trim().toUpperCase().equals("KINETIC ENERGY"))
      return "200 100 50";
    if (sfx.trim().toUpperCase().equals("LIGHT"))
      return "255 255 255";
    if (sfx.trim().toUpperCase().equals("LUCK"))
      return "0 255 0";
    if (sfx.trim().toUpperCase().equals("MAGIC/MYSTIC"))
      return "255 0 180";
    if (sfx.trim().toUpperCase().equals("MAGNETISM"))
      return "255 0 0";
    if (sfx.trim().toUpperCase().equals("MARTIAL ARTS"))
      return "255 255 255";
    if (sfx.trim().toUpperCase().equals("MATTER MANIPULATION"))
      return "100 100 100";
    if (sfx.trim().toUpperCase().equals("MENTAL PSIONIC"))
      return "0 100 255";
    if (sfx.trim().toUpperCase().equals("METAMORPHIC"))
      return "200 100 0";
    if (sfx.trim().toUpperCase().equals("MUTANT"))
      return "0 255 0";
    if (sfx.trim().toUpperCase().equals("PLASMA"))
      return "255 0 255";
    if (sfx.trim().toUpperCase().equals("PRECOGNITION"))
      return "100 100 100";
    if (sfx.trim().toUpperCase().equals("RADIATION"))
      return "0 255 0";
    if (sfx.trim().toUpperCase().equals("SERUM BASED"))
      return "255 255 0";
    if (sfx.trim().toUpperCase().equals("SHAPE ALTERATION"))
      return "180 180 255";
    if (sfx.trim().toUpperCase().equals("SIZE ALTERATION"))
      return "255 180 0";
    if (sfx.trim().toUpperCase().equals("SLEEP/DREAM"))
      return "255 100 255";
    if (sfx.trim().toUpperCase().equals("SOLAR/CELESTIAL"))
      return "255 255 0";
    if (sfx.trim().toUpperCase().equals("SONIC"))
      return "0 0 255";
    if (sfx.trim().toUpperCase().equals("SPEEDSTER"))
      return "255 0 0";
    if (sfx.trim().toUpperCase().equals("STRENGTH/TOUGHNESS"))
      return "180 255 0";
    if (sfx.trim().toUpperCase().equals("STRETCHING"))
      return "0 180 255";
    if (sfx.trim().toUpperCase().equals("TELEKINETIC"))
      return "0 255 180";
    if (sfx.trim().toUpperCase().equals("TELEPORTATION"))
      return "90 90 90";
    if (sfx.trim().toUpperCase().equals("TIME"))
      return "180 0 255";
    if (sfx.trim().toUpperCase().equals("VIBRATION"))
      return "255 0 255";
    if (sfx.trim().toUpperCase().equals("WATER"))
      return "0 0 255";
    if (sfx.trim().toUpperCase().equals("WEATHER"))
      return "180 0 255";
    if (sfx.trim().toUpperCase().equals("WOOD/PLANT"))
      return "0 255 0";
    if (sfx.trim().toUpperCase().equals("MISCELLANEOUS"))
      return "255 255 255";
    return "255 255 255";
    }

  /**
   * Creates an empty GenericObject with a new ID.
   */
  public GenericObject()
    {
    // Counts as loaded without reading any template, so the list fields stay null until the lazy
    // getters create them.
    includedInTemplate = true;
    resetID();
    }

  /**
   * The GenericObject constructor which takes an XML object for initialization
   * 
   * @param genericObject
   *          The XML used to initialize the object
   */
  public GenericObject(Element genericObject)
    {
    // The id is taken before init increments idCount, so it uses the count as it stood on entry.
    id = System.currentTimeMillis() + idCount;
    if (null == genericObject)
      {
      includedInTemplate = false;
      } else
      {
      // Check if the XMLID is over ridden in the object.
      String tempXMLID = XMLUtility.getValue(genericObject, "XMLID");
      // A non-blank XMLID on the element is kept; init reads the same attribute again.
      if (null != tempXMLID && tempXMLID.trim().length() > 0)
        xmlID = tempXMLID;

      init(genericObject);
      includedInTemplate = true;
      }
    }

  /**
   * Initializes from the child of genericObject named by id, which also becomes the XMLID; a
   * missing child leaves the object out of the template and its lists uninitialized.
   */
  public GenericObject(Element genericObject, String id)
    {
    this.id = System.currentTimeMillis() + idCount;
    this.xmlID = id;
    if (null == genericObject)
      {
      includedInTemplate = false;
      } else
      {
      Element el = genericObject.getChild(id);
      if (null == el)
        includedInTemplate = false;
      else
        {
        init(el);
        includedInTemplate = true;
        }
      }
    }

  /**
   * Depth-first search by XMLID: Lists and compound powers are searched inside before the
   * container itself is compared, so a nested match is returned ahead of the container. The wanted
   * id is trimmed and upper-cased, while each object's getXMLID is compared as returned. Returns
   * null when nothing matches; the cast to T is unchecked, so a wrong expected subtype fails with
   * ClassCastException at the call site.
   */
  @SuppressWarnings("unchecked")
  public static <T extends GenericObject> T findObjectByID(ArrayList<? extends GenericObject> list, String xmlid)
    {
    for (int i = 0; i < list.size(); i++)
      {
      GenericObject go = list.get(i);
      if (go instanceof List)
        {
        GenericObject objFound = findObjectByID(((List) go).getObjects(), xmlid);
        if (objFound != null)
          return (T) objFound;
        }
      if (go.getXMLID().equals("COMPOUNDPOWER"))
        {
        GenericObject objFound = findObjectByID(((CompoundPower) go).getPowers(), xmlid);
        if (objFound != null)
          return (T) objFound;
        }
      if (go.getXMLID().equals(xmlid.trim().toUpperCase()))
        return (T) go;
      }
    return null;
    }

  /**
   * Built once on first use; keys are stored XMLIDs and values are what getXMLID returns for them.
   */
  protected static Hashtable<String, String> getIDTranslations()
    {
    if (null == idTranslations)
      {
      idTranslations = new Hashtable<String, String>();
      idTranslations.put("RADIOTRANSMISSION", "RADIOPERCEIVETRANSMIT");
      idTranslations.put("IRPERCEPTION", "INFRAREDPERCEPTION");
      idTranslations.put("NRAY", "NRAYPERCEPTION");
      idTranslations.put("UVPERCEPTION", "ULTRAVIOLETPERCEPTION");
      idTranslations.put("HEARING", "HEARINGGROUP");
      idTranslations.put("RADIO", "RADIOGROUP");
      idTranslations.put("SIGHT", "SIGHTGROUP");
      idTranslations.put("MENAL", "MENTALGROUP");
      idTranslations.put("SMELL", "SMELLGROUP");
      idTranslations.put("TOUCH", "TOUCHGROUP");
      }
    return idTranslations;
    }

  public boolean allowsOtherAdders()
    {
    return allowsOtherAdders;
    }

  public boolean allowsOtherModifiers()
    {
    return allowsOtherModifiers;
    }

  /**
   * The base version accepts every adder.
   */
  public boolean canAdd(Adder adder)
    {
    return true;
    }

  /**
   * Hook with no base behaviour; clone calls it on the copy after its lists are replaced and
   * before the selected option is set.
   */
  public void resetInternal()
    {
    }

  /**
   * Default cloning method for all generic objects.
   * 
   * @return The cloned object (with a new ID)
   */
  public GenericObject clone()
    {
    // super.clone copies fields shallowly, so each list below is rebuilt with cloned elements and
    // the copy does not share adder, modifier, option, example or type lists with the source.
    GenericObject newObj = this;

    try
      {
      newObj = (GenericObject) super.clone();
      } catch (CloneNotSupportedException cnse)
      {
      }
    newObj.setID(getID());
    newObj.setPower(this.isPower());

    ArrayList clonedList = new ArrayList();
    if (assignedAdders != null)
      for (int x = 0; x < assignedAdders.size(); x++)
        {
        Adder adder = assignedAdders.get(x);
        Adder clone = adder.clone();
        // Exclusive adders are copied once per XMLID; non-exclusive ones may repeat.
        if (!clone.isExclusive() || findObjectByID(clonedList, clone.getXMLID()) == null)
          clonedList.add(clone);
        }
    newObj.setAssignedAdders(clonedList);

    clonedList = new ArrayList();
    // The source itself gets an empty modifier list if it had none.
    if (assignedModifiers == null)
      assignedModifiers = new ArrayList();
    for (int x = 0; x < assignedModifiers.size(); x++)
      {
      Modifier mod = assignedModifiers.get(x).clone();
      // Each cloned modifier points back to the copy, so parent-based checks on it read the copy's
      // state.
      mod.setParent(newObj);
      clonedList.add(mod);
      }
    newObj.setAssignedModifiers(clonedList);

    if (availableAdders != null)
      {
      clonedList = new ArrayList();
      for (int x = 0; x < availableAdders.size(); x++)
        clonedList.add(availableAdders.get(x).clone());
      newObj.setAvailableAdders(clonedList);
      }

    if (availableModifiers != null)
      {
      clonedList = new ArrayList();
      for (int x = 0; x < availableModifiers.size(); x++)
        clonedList.add(availableModifiers.get(x).clone());
      newObj.setAvailableModifiers(clonedList);
      }

    if (null != examples)
      {
      newObj.setExamples((ArrayList<String>) examples.clone());
      }
    ArrayList newTypes = (ArrayList<String>) getTypes().clone();
    newObj.setTypes(newTypes);

    if (options != null)
      {
      clonedList = new ArrayList();
      for (int x = 0; x < options.size(); x++)
        clonedList.add(options.get(x).clone());
      newObj.setOptions(clonedList);
      }

    // Runs after the lists are replaced, so subclasses can rebuild internal state from the copy's
    // own lists.
    newObj.resetInternal();

    if (getSelectedOption() != null)
      {
      Adder cloned = getSelectedOption().clone();
      // The cloned option keeps its original ID so setSelectedOption's equals test still marks the
      // matching entry in options as selected.
      cloned.setID(getSelectedOption().getID());
      newObj.setSelectedOption(cloned);
      } else
      newObj.setSelectedOption(null);

    // resetID replaces the id set at the start, so the copy ends with a new id rather than the
    // source's.
    newObj.resetID();
    return newObj;
    }

  /**
   * Compares one generic object to another.
   * 
   * @param o
   *          The object to compare against
   * @return The integer value that the objects compare to each other
   */
  public int compareTo(Object o)
    {
    // Orders by position first, then by getSortingValue, which is toString unless overridden.
    // Example: positions 2 and 5 give -3, so the position-2 object sorts first whatever its text.
    if (o instanceof GenericObject)
      {
      GenericObject go = (GenericObject) o;
      if (getPosition() == go.getPosition())
        return getSortingValue().compareTo(go.getSortingValue());
      else
        return getPosition() - go.getPosition();
      } else
      return toString().compareTo(o.toString());
    }

  /**
   * Whether the GenericObject contains the passed type
   * 
   * @param type
   *          The type to check for
   * @return Whether the GenericObject contains the specified type
   */
  public boolean containsType(String type)
    {
    // Checks only the raw types list, not the modifier-implied types that getTypes adds.
    return types.contains(type);
    }

  /**
   * Only an object flagged DOESBODY can lose it: AVAD, NND, AVLD, BOECV or STUNONLY clear it. A
   * DOESBODY modifier then sets it whatever the base flag. Modifiers come from the object and its
   * parent list.
   */
  public boolean doesBODY()
    {
    boolean flag = doesBODY;

    if (flag)
      {
      if (findObjectByID(getAllAssignedModifiers(), "AVAD") != null)
        flag = false;
      if (findObjectByID(getAllAssignedModifiers(), "NND") != null)
        flag = false;
      if (findObjectByID(getAllAssignedModifiers(), "AVLD") != null)
        flag = false;
      if (findObjectByID(getAllAssignedModifiers(), "BOECV") != null)
        flag = false;
      if (findObjectByID(getAllAssignedModifiers(), "STUNONLY") != null)
        flag = false;
      }

    if (!flag && findObjectByID(getAllAssignedModifiers(), "DOESBODY") != null)
      flag = true;

    return flag;
    }

  /**
   * Whether the generic object does damage.
   * 
   * @return Whether the generic object does damage.
   */
  public boolean doesDamage()
    {
    return doesDamage;
    }

  /**
   * Order matters: STUNONLY, NND, AVLD and BOECV clear the flag, DOESBODY and then DOESKB set it,
   * and NOKB, checked last, clears it again. So an NND power with a DOESBODY modifier does
   * knockback unless NOKB is also present.
   */
  public boolean doesKnockback()
    {
    boolean flag = doesKnockback;

    if (findObjectByID(getAllAssignedModifiers(), "STUNONLY") != null)
      flag = false;
    if (findObjectByID(getAllAssignedModifiers(), "NND") != null)
      flag = false;
    if (findObjectByID(getAllAssignedModifiers(), "AVLD") != null)
      flag = false;
    if (findObjectByID(getAllAssignedModifiers(), "BOECV") != null)
      flag = false;
    if (findObjectByID(getAllAssignedModifiers(), "DOESBODY") != null)
      flag = true;

    if (!flag && findObjectByID(getAllAssignedModifiers(), "DOESKB") != null)
      flag = true;

    if (flag && findObjectByID(getAllAssignedModifiers(), "NOKB") != null)
      flag = false;

    return flag;
    }

  /**
   * Equality is by id alone, so objects with different XMLIDs but the same id compare equal; clone
   * and setSelectedOption rely on ids to match copies with originals.
   */
  public boolean equals(Object o)
    {
    if (o instanceof GenericObject)
      {
      GenericObject obj = (GenericObject) o;
      if (obj.getID() == id)
        return true;
      return false;
      } else
      return false;
    }

  /**
   * Truncates the long id to int; equal ids always give equal hashes, which keeps it consistent
   * with equals.
   */
  public int hashCode()
    {
    return (int) id;
    }

  /**
   * Starts from the abbreviation (or the alias when there is none), swaps in wgAbbreviation under
   * the useWG preference, then updates the level figure as getAlias does. The result is stored
   * back, so each call rewrites the field.
   */
  public String getAbbr()
    {
    if (abbreviation == null)
      abbreviation = getAlias();

    if (HeroDesigner.getInstance().getPrefs().useWG())
      {
      if (wgAbbreviation == null)
        abbreviation = getAlias();
      else
        abbreviation = wgAbbreviation;
      }

    // Replace the level number in the abbreviation with the current levels.
    if (display != null && display.indexOf("[LVL]") >= 0)
      {
      // Rewriting happens only while the alias still tracks levels or still holds the [LVL] token.
      if (adjustAliasWithLevels || abbreviation.indexOf("[LVL]") >= 0)
        {
        // An abbreviation identical to the raw display, token and all, is rebuilt wholesale from
        // the display's text around [LVL].
        boolean adjustedAll = abbreviation.equals(display);

        String beginning = "";
        String end = "";

        // find the beginning and end portion of the display
        if (display.indexOf("[LVL]") > 0)
          {
          beginning = display.substring(0, display.indexOf("[LVL]"));
          }

        // +5 skips the five characters of [LVL]; when the token ends the display, end stays empty.
        if (display.indexOf("[LVL]") + 5 < display.length())
          {
          end = display.substring(display.indexOf("[LVL]") + 5, display.length());
          }

        // NumberFormat groups thousands with the default locale's separator, which is why the
        // digit scan below also accepts commas inside a number.
        String bonusString = "" + NumberFormat.getInstance().format(getLevels() * getLevelMultiplier());

        if (levelPower != 1)
          {
          bonusString = "" + NumberFormat.getInstance().format((long) (getLevelMultiplier() * (Math.pow(levelPower, getLevels()))));
          }
        if (adjustedAll)
          {
          abbreviation = beginning + bonusString + end;
          // Otherwise, alter only the first instance of a number in
          // the name
          } else
          {
          // Without the token, only the first run of digits is replaced, so Fire 2d6 at 3 levels
          // becomes Fire 3d6.
          if (abbreviation.indexOf("[LVL]") < 0)
            {
            int startIndex = -1;
            int endIndex = -1;

            for (int x = 0; x < abbreviation.length(); x++)
              {
              Character currentChar = abbreviation.charAt(x);
              if (Character.isDigit(currentChar) && startIndex == -1)
                {
                startIndex = x;
                } else if ((!Character.isDigit(currentChar) && currentChar != ',') && startIndex >= 0 && endIndex == -1)
                {
                endIndex = x;
                break;
                }
              }

            if (startIndex >= 0)
              {
              String beginString = abbreviation.substring(0, startIndex);
              String endString = "";

              if (endIndex > startIndex)
                endString = abbreviation.substring(endIndex, abbreviation.length());

              abbreviation = beginString + bonusString + endString;
              }
            } else
            // Otherwise the string is set and needs recalculated...
            {
            beginning = "";
            end = "";

            // find the beginning and end portion of the display
            if (abbreviation.indexOf("[LVL]") > 0)
              {
              beginning = abbreviation.substring(0, abbreviation.indexOf("[LVL]"));
              }

            if (abbreviation.indexOf("[LVL]") + 5 < abbreviation.length())
              {
              end = abbreviation.substring(abbreviation.indexOf("[LVL]") + 5, abbreviation.length());
              }

            abbreviation = beginning + bonusString + end;
            }
          }
        }
      }

    if (abbreviation == null)
      return "";
    else
      return abbreviation;
    }

  /**
   * Set the quantity value for this object
   * 
   * @param amt
   */
  public void setQuantity(int amt)
    {
    quantity = amt;
    }

  /**
   * Return the quantity value for this object
   * 
   * @return The quantity of this object.
   */
  public int getQuantity()
    {
    return quantity;
    }

  /**
   * Gets the active cost of the power (real + advantages)
   * 
   * @return The active cost of the power
   */
  public double getActiveCost()
    {
    // Multiplies the total cost by one plus every positive modifier value. Example: total 40 with
    // +1/2 and +1/4 advantages gives 40 × 1.75 = 70.
    double start = getTotalCost();

    double bonus = 0.0;
    boolean trueAdd = false;
    for (int x = 0; x < assignedModifiers.size(); x++)
      {
      Modifier mod = assignedModifiers.get(x);
      if (mod.getTotalValue() > 0.00)
        {
        bonus += mod.getTotalValue();
        trueAdd = true;
        }
      }

    // Parts of a compound power take common modifiers from the main power's parent list, not from
    // their own.
    List parentList = getParentList();
    if (getMainPower() != null)
      parentList = getMainPower().getParentList();
    if (parentList != null)
      {
      ArrayList parentMods = parentList.getAssignedModifiers();
      for (int x = 0; x < parentMods.size(); x++)
        {
        Modifier mod = (Modifier) parentMods.get(x);
        // A parent modifier counts only if it is positive, not typed VPP, and not CHARGES on a
        // Multipower.
        if (!mod.getTypes().contains("VPP") && (!(mod.getXMLID().equals("CHARGES") && parentList instanceof Multipower)) && mod.getTotalValue() > 0.00)
          {
          // A parent modifier the object already has is skipped so it is not counted twice, except
          // the GENERIC_OBJECT, CUSTOM_MODIFIER and MODIFIER ids, which are always added even when
          // repeated.
          if (findObjectByID(assignedModifiers, mod.getXMLID()) == null
                  || (mod.getXMLID().equals("GENERIC_OBJECT") || mod.getXMLID().equals("CUSTOM_MODIFIER") || mod.getXMLID().equals("MODIFIER")))
            {
            // Common advantages of a Multipower or ElementalControl are never added to a slot's
            // active cost.
            if (!(parentList instanceof Multipower))
              {
              if (!(parentList instanceof ElementalControl))
                {
                bonus += mod.getTotalValue();
                trueAdd = true;
                }
              }
            }
          }
        }
      }

    double total = start * (1 + bonus);

    // Rounding and the 1-point floor apply only when some advantage was counted, so an unmodified
    // fractional total passes through unchanged.
    if (trueAdd)
      {
      total = Rounder.roundHalfDown(total);
      if (start > 0 && total < 1)
        total = 1;
      }
    return total;
    }

  /**
   * Gets the active cost of the power, minus a particular modifier's value (for easier determination of removal)
   * 
   * @param xmlid
   *          The XMLID of the modifier to ignore
   * @return The active cost of the power without the particular modifier
   */
  public double getActiveCost(String xmlid)
    {
    // Same calculation as getActiveCost but skipping every modifier with the given XMLID, on the
    // object and on the parent list, and with no 1-point floor. getEndUsage uses it to leave an
    // END-related advantage out of the END basis.
    double start = getTotalCost();

    double bonus = 0.0;
    boolean trueAdd = false;
    for (int x = 0; x < assignedModifiers.size(); x++)
      {
      Modifier mod = assignedModifiers.get(x);
      if (mod.getTotalValue() > 0.00 && !mod.getXMLID().equals(xmlid))
        {
        bonus += mod.getTotalValue();
        trueAdd = true;
        }
      }

    List parentList = getParentList();
    if (getMainPower() != null)
      parentList = getMainPower().getParentList();
    if (parentList != null)
      {
      ArrayList parentMods = parentList.getAssignedModifiers();
      for (int x = 0; x < parentMods.size(); x++)
        {
        Modifier mod = (Modifier) parentMods.get(x);
        if (!mod.getTypes().contains("VPP") && (!(mod.getXMLID().equals("CHARGES") && parentList instanceof Multipower)) && mod.getTotalValue() > 0.00
                && !mod.getXMLID().equals(xmlid))
          {
          if (findObjectByID(assignedModifiers, mod.getXMLID()) == null
                  || (mod.getXMLID().equals("GENERIC_OBJECT") || mod.getXMLID().equals("CUSTOM_MODIFIER") || mod.getXMLID().equals("MODIFIER")))
            {
            if (!(parentList instanceof Multipower))
              {
              if (!(parentList instanceof ElementalControl))
                {
                bonus += mod.getTotalValue();
                trueAdd = true;
                }
              }
            }
          }
        }
      }

    double total = start * (1 + bonus);

    if (trueAdd)
      {
      total = Rounder.roundHalfDown(total);
      }
    return total;
    }

  protected void getAdderSaveXML(Element base)
    {
    // Writes one child element per assigned adder, including required ones that getAssignedAdders
    // inserts.
    for (Adder adder : getAssignedAdders())
      base.addContent(adder.getSaveXML());
    }

  /**
   * Gets a list of the adders attached to the object.
   * 
   * @return The list of adders in a single string.
   */
  public String getAdderString()
    {
    // Selected adders with sub-choices are listed first, then the rest, each group sorted
    // case-insensitively and joined with commas; blank aliases are skipped. Example: withChoice
    // [Zeta] and standalone [beta, Alpha] give Zeta, Alpha, beta.
    ArrayList<String> standalone = new ArrayList<String>();
    ArrayList<String> withChoice = new ArrayList<String>();
    for (Adder adder : getAssignedAdders())
      {
      if ((adder.getAvailableAdders().size() > 0 || adder.isGroup()) && adder.isSelected())
        adder.addAliasToVector(withChoice);
      else
        adder.addAliasToVector(standalone);
      }

    Collections.sort(withChoice, new Comparator()
      {
        public boolean equals(Object obj)
          {
          return false;
          }

        public int compare(Object obj1, Object obj2)
          {
          return obj1.toString().toUpperCase().compareTo(obj2.toString().toUpperCase());
          }
      });
    Collections.sort(standalone, new Comparator()
      {
        public boolean equals(Object obj)
          {
          return false;
          }

        public int compare(Object obj1, Object obj2)
          {
          return obj1.toString().toUpperCase().compareTo(obj2.toString().toUpperCase());
          }
      });

    StringBuffer buff = new StringBuffer();
    for (String str : withChoice)
      {
      if (str.trim().length() > 0)
        {
        if (buff.length() > 0)
          {
          buff.append(", ");
          }
        buff.append(str.trim());
        }
      }

    for (String str : standalone)
      {
      if (str.trim().length() > 0)
        {
        if (buff.length() > 0)
          {
          buff.append(", ");
          }
        buff.append(str.trim());
        }
      }

    return buff.toString();
    }

  /**
   * Gets the abbreviation or full display if not applicable.
   * 
   * @return The abbreviation or full display.
   */
  public String getAlias()
    {
    // The alias is picked once, while still null, from wgAbbreviation, abbreviation or display
    // according to the useWG and useAbbreviations preferences; after that only its level figure is
    // refreshed.
    if (alias == null)
      {
      if (HeroDesigner.getInstance().getPrefs().useWG() && HeroDesigner.getInstance().getPrefs().useAbbreviations() && wgAbbreviation != null)
        {
        alias = wgAbbreviation;
        } else if (!HeroDesigner.getInstance().getPrefs().useWG() && HeroDesigner.getInstance().getPrefs().useAbbreviations() && abbreviation != null)
        {
        alias = abbreviation;
        } else
        {
        alias = display;
        }
      }

    if (alias == null)
      alias = "";

    // Level substitution runs only for displays with [LVL]. The alias is stored back, so after the
    // first rewrite the token is gone and later calls take the digit-run branch.
    if (display != null && display.indexOf("[LVL]") >= 0)
      {
      if (adjustAliasWithLevels || alias.indexOf("[LVL]") >= 0)
        {
        boolean adjustedAll = alias.equals(display);

        String beginning = "";
        String end = "";

        // find the beginning and end portion of the display
        if (display.indexOf("[LVL]") > 0)
          {
          beginning = display.substring(0, display.indexOf("[LVL]"));
          }

        if (display.indexOf("[LVL]") + 5 < display.length())
          {
          end = display.substring(display.indexOf("[LVL]") + 5, display.length());
          }

        // Example: display [LVL]d6 Blast with 3 levels and multiplier 1 gives 3d6 Blast; with
        // levelPower 2 the figure becomes 1 × 2^3 = 8.
        String bonusString = "" + NumberFormat.getInstance().format(getLevels() * getLevelMultiplier());

        if (levelPower != 1)
          {
          bonusString = "" + NumberFormat.getInstance().format((long) (getLevelMultiplier() * (Math.pow(levelPower, getLevels()))));
          }
        if (adjustedAll)
          {
          alias = beginning + bonusString + end;
          // Otherwise, alter only the first instance of a number in
          // the name
          } else
          {
          if (alias.indexOf("[LVL]") < 0)
            {
            int startIndex = -1;
            int endIndex = -1;

            // Finds the first run of digits and commas: in Fire 1,000 m the run is 1,000 and is
            // replaced as a whole.
            for (int x = 0; x < alias.length(); x++)
              {
              Character currentChar = alias.charAt(x);
              if (Character.isDigit(currentChar) && startIndex == -1)
                {
                startIndex = x;
                } else if ((!Character.isDigit(currentChar) && currentChar != ',') && startIndex >= 0 && endIndex == -1)
                {
                endIndex = x;
                break;
                }
              }

            if (startIndex >= 0)
              {
              String beginString = alias.substring(0, startIndex);
              String endString = "";

              // When no end is found the run reaches the end of the alias and endString stays
              // empty.
              if (endIndex > startIndex)
                endString = alias.substring(endIndex, alias.length());

              alias = beginString + bonusString + endString;
              }
            } else
            // Otherwise the string is set and needs recalculated...
            {
            beginning = "";
            end = "";

            // find the beginning and end portion of the display
            if (alias.indexOf("[LVL]") > 0)
              {
              beginning = alias.substring(0, alias.indexOf("[LVL]"));
              }

            if (alias.indexOf("[LVL]") + 5 < alias.length())
              {
              end = alias.substring(alias.indexOf("[LVL]") + 5, alias.length());
              }

            alias = beginning + bonusString + end;
            }
          }
        }
      }

    if (alias == null)
      return "";
    else
      return alias;
    }

  /**
   * Returns both the modifiers directly assigned and those assigned to the parent list.
   * 
   * @return The assigned modifiers for this and its parent list
   */
  public ArrayList<Modifier> getAllAssignedModifiers()
    {
    // Own modifiers come first; a parent-list modifier is added only if none with its XMLID is
    // present, so the object's own copy shadows the list's. Returns a new list on each call.
    ArrayList<Modifier> list = new ArrayList<Modifier>();
    list.addAll(getAssignedModifiers());

    List parentList = getParentList();
    if (getMainPower() != null)
      parentList = getMainPower().getParentList();
    if (parentList != null)
      {
      for (Modifier mod : parentList.getAssignedModifiers())
        if (findObjectByID(list, mod.getXMLID()) == null)
          list.add(mod);
      }

    return list;
    }

  /**
   * Gets the amount of Active Points per one point of Endurance.
   * 
   * @return The amount of AP/END
   */
  public int getAPPerEnd()
    {
    // The default 10 is used only without an active hero; otherwise the rules' rate applies, or
    // the STR rate for STR, unless apperend (0 or more) overrides it. Returns 0 whenever usesEND
    // is false, which getEndUsage treats as no END.
    int apPerEnd = 10;
    if (HeroDesigner.getActiveHero() != null)
      {
      apPerEnd = HeroDesigner.getActiveHero().getRules().getAPPerEND();
      if (getXMLID().equals("STR"))
        apPerEnd = HeroDesigner.getActiveHero().getRules().getSTRAPPerEND();
      }
    if (apperend >= 0)
      apPerEnd = apperend;
    if (usesEND())
      return apPerEnd;
    else
      return 0;
    }

  /**
   * Retrieves all assigned and required adders
   * 
   * @return The list of required and chosen adders
   */
  public ArrayList<Adder> getAssignedAdders()
    {
    // Creates both lists if needed and, on every call, adds a selected clone of each required
    // available adder whose XMLID is not yet assigned, so a removed required adder comes back.
    if (assignedAdders == null)
      assignedAdders = new ArrayList<Adder>();
    if (availableAdders == null)
      availableAdders = new ArrayList<Adder>();

    for (Adder required : availableAdders)
      {
      if (required.isRequired())
        {
        if (findObjectByID(assignedAdders, required.getXMLID()) == null)
          {
          Adder obj = required.clone();
          obj.setSelected(true);
          assignedAdders.add(obj);
          }
        }
      }
    return assignedAdders;
    }

  public ArrayList<Modifier> getAssignedModifiers()
    {
    if (assignedModifiers == null)
      assignedModifiers = new ArrayList<Modifier>();

    return assignedModifiers;
    }

  /**
   * Retrieves all applicable adders
   * 
   * @return The list of available adders (including any from an applicable option).
   */
  public ArrayList<Adder> getAvailableAdders()
    {
    if (availableAdders == null)
      availableAdders = new ArrayList<Adder>();

    // A fresh list each call, so adding to it does not change the template's adders.
    ArrayList<Adder> list = new ArrayList<Adder>();
    list.addAll(availableAdders);
    if (getSelectedOption() != null)
      list.addAll(getSelectedOption().getAvailableAdders());

    // area powers with a lasting duration may have an alterable size
    if (getTarget() != null && getTarget().equals("HEX"))
      {
      if (getDuration() != null)
        {
        if (getDuration().equals("CONSTANT") || getDuration().equals("PERSISTENT") || getDuration().equals("INHERENT"))
          {
          // ALTERABLESIZE is added only when it is neither assigned nor already offered; a new
          // Adder is built on each call.
          if (findObjectByID(assignedAdders, "ALTERABLESIZE") == null && findObjectByID(list, "ALTERABLESIZE") == null)
            {
            Adder add = new Adder();
            add.setXMLID("ALTERABLESIZE");
            add.setDisplay("Alterable Size");
            add.setFixedValue(true);
            add.setExclusive(true);
            add.setBaseCost(5);
            list.add(add);
            }
          }
        }
      }

    return list;
    }

  /**
   * Retrieves all modifiers available for selection, including those of the selected option.
   * 
   * @return The list of available modifiers (including any from an applicable option).
   */
  public ArrayList<Modifier> getAvailableModifiers()
    {
    // The returned list is new, but its modifiers are the same instances held in
    // availableModifiers, each re-pointed at this object as parent.
    if (availableModifiers == null)
      availableModifiers = new ArrayList<Modifier>();

    ArrayList<Modifier> list = new ArrayList<Modifier>();
    list.addAll(availableModifiers);
    for (Modifier mod : list)
      mod.setParent(this);

    if (getSelectedOption() != null)
      {
      for (Modifier mod : getSelectedOption().getAvailableModifiers())
        {
        // Option modifiers whose XMLID is already offered are skipped, so the object's own entry
        // wins.
        if (findObjectByID(list, mod.getXMLID()) != null)
          continue;
        mod.setParent(this);
        list.add(mod);
        }
      }
    if (this instanceof Modifier)
      {
      return list;
      }
    return list;
    }

  /**
   * Retrieves the base cost of the object
   * 
   * @return The object's base cost
   */
  public double getBaseCost()
    {
    return baseCost;
    }

  /**
   * Get original base cost as set in the template.
   * 
   * @return The original base cost set in the template
   */
  public double getOrigBaseCost()
    {
    return origBaseCost;
    }

  public String getColumn1Output()
    {
    // Shows the real cost rounded up; equipment with a price shows the total price (quantity ×
    // price) at the rules' decimal places with the units before or after, and equipment without a
    // price shows only the suffix.
    double real = getRealCost();
    String output = "" + Rounder.roundUp(real);

    if (isEquipment() && getPrice() != 0)
      {
      BigDecimal bd = new BigDecimal(getTotalPrice());
      bd = bd.setScale(HeroDesigner.getActiveHero().getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_UP);
      output = "" + bd.toString();
      if (HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix())
        output = HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits() + output;
      else
        output = output + HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits();
      } else if (isEquipment())
      {
      output = "";
      }

    String suffix = getColumn1Suffix();
    return output + suffix;
    }

  /**
   * The suffix for column 1, supplied by the parent list if there is one
   * 
   * @return The column 1 suffix
   */
  public String getColumn1Suffix()
    {
    String suffix = "";

    // The parent list decides the suffix; unparented objects have none.
    if (parent != null)
      return parent.getColumn1Suffix(this);
    return suffix;

    }

  public String getColumn2Output()
    {
    String output = "";

    output = getDisplay();

    return output;
    }

  public String getColumn3Output()
    {
    // Blank when the object uses no END.
    if (getEndUsage() > 0)
      {
      return "" + getEndUsage();
      }
    return "";
    }

  /**
   * The defense type, adjusted by modifiers.
   * 
   * @return The defense type of the object
   */
  public String getDefense()
    {
    // Later checks override earlier ones, so NND or AVLD (SPECIAL) win over UOO (POWER), which
    // wins over BOECV and BASEDONCON. BOECV gives NORMAL only when its selected option is
    // STANDARD, and MENTAL otherwise.
    String defense = this.defense;
    if (findObjectByID(getAllAssignedModifiers(), "BASEDONCON") != null)
      {
      defense = "NORMAL";
      }
    // check for BoECV mod.
    if (findObjectByID(getAllAssignedModifiers(), "BOECV") != null)
      {
      GenericObject obj = findObjectByID(getAllAssignedModifiers(), "BOECV");
      if (obj.getSelectedOption() != null && obj.getSelectedOption().getXMLID().equals("STANDARD"))
        {
        defense = "NORMAL";
        } else
        defense = "MENTAL";
      }
    if (findObjectByID(getAllAssignedModifiers(), "UOO") != null)
      {
      defense = "POWER";
      }
    if (findObjectByID(getAllAssignedModifiers(), "NND") != null)
      {
      defense = "SPECIAL";
      }
    if (findObjectByID(getAllAssignedModifiers(), "AVLD") != null)
      {
      defense = "SPECIAL";
      }

    return defense;
    }

  /**
   * The defense type, ignoring the specified modifier
   * 
   * @param modID
   *          The ID of the modifier to ignore
   * @return The defense type, minus the selected modifier
   */
  public String getDefense(String modID)
    {
    // Same precedence as getDefense but ignoring one modifier ID, so a caller can see the defense
    // as it would be without that modifier.
    String defense = this.defense;

    if (!modID.equals(("BASEDONCON")) && findObjectByID(getAllAssignedModifiers(), "BASEDONCON") != null)
      {
      defense = "NORMAL";
      }
    // check for BoECV mod.
    if (!modID.equals(("BOECV")) && findObjectByID(getAllAssignedModifiers(), "BOECV") != null)
      {
      GenericObject obj = findObjectByID(getAllAssignedModifiers(), "BOECV");
      if (obj.getSelectedOption() != null && obj.getSelectedOption().getXMLID().equals("STANDARD"))
        {
        defense = "NORMAL";
        } else
        defense = "MENTAL";
      }
    if (!modID.equals(("UOO")) && findObjectByID(getAllAssignedModifiers(), "UOO") != null)
      {
      defense = "POWER";
      }
    if (!modID.equals(("NND")) && findObjectByID(getAllAssignedModifiers(), "NND") != null)
      {
      defense = "SPECIAL";
      }
    if (!modID.equals(("AVLD")) && findObjectByID(getAllAssignedModifiers(), "AVLD") != null)
      {
      defense = "SPECIAL";
      }

    return defense;
    }

  public String getDefinition()
    {
    return definition;
    }

  public GenericDialog getDialog(boolean isNew, boolean isPower)
    {
    // The base class has no build dialog.
    return null;
    }

  /**
   * Retrieves the display value for the object
   * 
   * @return The string representation of the object.
   */
  public String getDisplay()
    {
    // Replaces [LVL] with the bare level count, without levelMultiplier; with levelPower 3 and 2
    // levels the figure is 9. The token search is case-insensitive, and the stored display keeps
    // its token.
    if (null == display || display.trim().length() == 0)
      {
      display = "";
      }

    String workStr = display.toUpperCase();
    if (workStr.indexOf("[LVL]") >= 0)
      {
      String startStr = display.substring(0, workStr.indexOf("[LVL]"));
      String endStr = display.substring(workStr.indexOf("[LVL]") + 5, display.length());
      String bonusStr = "" + NumberFormat.getInstance().format(getLevels());
      if (levelPower != 1)
        {
        bonusStr = "" + NumberFormat.getInstance().format((long) (Math.pow(levelPower, getLevels())));
        }
      return startStr + bonusStr + endStr;
      }

    return display;
    }

  /**
   * If the active cost should be displayed under the real cost.
   * 
   * @return Whether to display Active Cost or not.
   */
  public boolean getDisplayActiveCost()
    {
    return displayActiveCost;
    }

  /**
   * Used for lists to determine whether they are constant powers, instant powers etc.
   * 
   * @return The generic type of the power - INSTANT, CONSTANT, etc.
   */
  public String getDuration()
    {
    // An INSTANT modifier always wins. Otherwise 6E templates and others follow separate rules,
    // both working from the template duration and the object's and parent's modifiers.
    if (duration == null)
      duration = "";

    if (findObjectByID(getAllAssignedModifiers(), "INSTANT") != null)
      {
      return "INSTANT";
      }
    if (HeroDesigner.getActiveTemplate().is6E())
      {
      // Under 6E a PERSISTENT or INHERENT base is always decided here: NONPERSISTENT makes it
      // CONSTANT, an END-using power is CONSTANT unless it has its own COSTSENDTOMAINTAIN, and
      // otherwise the base duration stands.
      if (duration.equals("PERSISTENT") || duration.equals("INHERENT"))
        if (findObjectByID(getAllAssignedModifiers(), "NONPERSISTENT") != null)
          {
          if (findObjectByID(getAllAssignedModifiers(), "INSTANT") != null)
            {
            return "INSTANT";
            }
          return "CONSTANT";
          } else if (usesEND())
          {
          // a persistent power that uses END is treated as constant unless it costs END to maintain
          if (findObjectByID(getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null)
            return duration;
          else
            return "CONSTANT";
          } else
          {
          return duration;
          }
      // For other 6E bases, INHERENT or PERSISTENT modifiers apply the same END rule, CONTINUOUS
      // makes it CONSTANT, a CONSTANT base stays CONSTANT, and anything else is reported as
      // INSTANT.
      if (findObjectByID(getAllAssignedModifiers(), "INHERENT") != null)
        {
        if (usesEND())
          {
          if (findObjectByID(getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null)
            return "INHERENT";
          else
            return "CONSTANT";
          } else
          return "INHERENT";
        }
      if (findObjectByID(getAllAssignedModifiers(), "PERSISTENT") != null)
        {
        if (usesEND())
          {
          if (findObjectByID(getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null)
            return "PERSISTENT";
          else
            return "CONSTANT";
          } else
          return "PERSISTENT";
        } else if (findObjectByID(getAllAssignedModifiers(), "CONTINUOUS") != null)
        {
        return "CONSTANT";
        }
      if (duration.equals("CONSTANT"))
        {
        if (findObjectByID(getAllAssignedModifiers(), "INSTANT") != null)
          {
          return "INSTANT";
          }
        return "CONSTANT";
        }
      return "INSTANT";
      }
    // Outside 6E, NONPERSISTENT, or a PERSISTENT/INHERENT base that uses END, gives CONSTANT; then
    // INHERENT, PERSISTENT and CONTINUOUS modifiers decide, and otherwise the base duration is
    // returned trimmed and upper-cased.
    if (findObjectByID(getAllAssignedModifiers(), "NONPERSISTENT") != null || ((duration.equals("PERSISTENT") || duration.equals("INHERENT")) && usesEND()))
      {
      return "CONSTANT";
      }
    if (findObjectByID(getAllAssignedModifiers(), "INHERENT") != null)
      {
      return "INHERENT";
      }
    if (findObjectByID(getAllAssignedModifiers(), "PERSISTENT") != null)
      {
      return "PERSISTENT";
      } else if (findObjectByID(getAllAssignedModifiers(), "CONTINUOUS") != null)
      {
      return "CONSTANT";
      } else if (findObjectByID(getAllAssignedModifiers(), "NONPERSISTENT") != null)
      {
      return "CONSTANT";
      }
    return duration.trim().toUpperCase();
    }

  public String getOrigDuration()
    {
    return duration;
    }

  /**
   * Gets the amount of Endurance used by the power (active points divided by the AP/END rate, round down)
   * 
   * @return The whole number amount of endurance used
   */
  public int getEndUsage()
    {
    // Divides the active cost by the AP-per-END rate after modifiers adjust either side, rounds,
    // then scales by FDendMultiplier. Example: 60 active points at 10 AP/END give 6 END; with
    // half-END Reduced END (60 points counted without that advantage) it is 3.
    int apPerEnd = getAPPerEnd();
    double FDendMultiplier = 1;

    double activeCost = getActiveCost();

    // Every parent-list modifier is added, even one the object also carries, so the checks below
    // see own and common modifiers together.
    ArrayList<Modifier> mods = new ArrayList<Modifier>();
    mods.addAll(getAssignedModifiers());
    List parentList = getParentList();
    if (getMainPower() != null)
      parentList = getMainPower().getParentList();
    if (parentList != null)
      {
      Iterator<Modifier> modIter = parentList.getAssignedModifiers().iterator();
      while (modIter.hasNext())
        {
        Modifier mod = modIter.next();
        if (getParentList() instanceof ElementalControl)
          {
          mods.add(mod);
          } else
          {
          mods.add(mod);
          }
        }
      }
    // Charges mean no END per use.
    if (findObjectByID(mods, "CHARGES") != null)
      apPerEnd = 0;
    // COSTSEND restores the rules' rate even when the object would not otherwise use END; its
    // HALFEND option halves the result.
    if (findObjectByID(mods, "COSTSEND") != null)
      {
      apPerEnd = HeroDesigner.getActiveHero().getRules().getAPPerEND();
      Modifier mod = (Modifier) findObjectByID(mods, "COSTSEND");
      if (null != mod.getSelectedOption() && mod.getSelectedOption().getXMLID().equals("HALFEND"))
        FDendMultiplier = 0.5;
      }
    // The half-END option halves the result and any other option sets the rate to 0, meaning no
    // END; the END basis then leaves out this modifier's own advantage value.
    if (findObjectByID(mods, "REDUCEDEND") != null)
      {
      Modifier mod = (Modifier) findObjectByID(mods, "REDUCEDEND");
      if (mod.getSelectedOption().getXMLID().equals("HALFEND"))
        FDendMultiplier = 0.5;
      else
        apPerEnd = 0;
      activeCost = getActiveCost(mod.getXMLID());
      }

    // END to activate only also leaves its own value out of the END basis.
    if (findObjectByID(mods, "COSTSENDONLYTOACTIVATE") != null)
      {
      Modifier mod = (Modifier) findObjectByID(mods, "COSTSENDONLYTOACTIVATE");
      activeCost = getActiveCost(mod.getXMLID());
      }

    // Increased END multiplies by its option's level value, rounded, unless the modifier carries a
    // CIRCUMSTANCE adder.
    if (findObjectByID(mods, "INCREASEDEND") != null)
      {
      GenericObject iend = findObjectByID(mods, "INCREASEDEND");
      if (findObjectByID(iend.getAssignedAdders(), "CIRCUMSTANCE") == null)
        {
        FDendMultiplier = Rounder.roundHalfUp(iend.getSelectedOption().getLevelValue());
        }
      }

    // an Automaton without STUN changes the cost basis of defenses
    if (getTypes().contains("DEFENSE") && HeroDesigner.getActiveHero() != null)
      {
      // check the Automaton power.
      if (findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null)
        {
        // Divides out the same defense cost multiplier that getTotalCost applied, so END is based
        // on the unmultiplied cost.
        GenericObject obj = findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");

        if (obj.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN"))
          activeCost = activeCost / ((Automaton) obj).getDefenseCostMultiplier();
        }
      }

    double endValue = 0.0;
    if (apPerEnd != 0)
      endValue = activeCost / apPerEnd;

    // CASE: a small positive cost still uses at least 1 END
    if (Rounder.roundHalfDown(endValue) == 0 && activeCost > 0 && apPerEnd != 0)
      {
      endValue = 1;
      }

    // Rounder round down
    endValue = Rounder.roundHalfDown(endValue) * FDendMultiplier;
    // CASE: If the total is 0, round up to 1
    if (Rounder.roundHalfDown(endValue) == 0 && activeCost > 0 && apPerEnd != 0)
      {
      endValue = 1;
      }
    if (endValue < 0)
      {
      endValue = 0;
      }
    // The halved or multiplied value is rounded once more before the int cast; e.g. 5 END halved
    // gives 2.5, which passes through Rounder.roundHalfDown before truncation.
    return (int) Rounder.roundHalfDown(endValue);
    }

  public Enhancer getEnhancerApplied()
    {
    return enhancerApplied;
    }

  /**
   * Retrieves all examples
   * 
   * @return All examples for a type
   */
  public ArrayList<String> getExamples()
    {
    return examples;
    }

  /**
   * Allows for text overrides of columns 2.
   * 
   * @param item
   *          What to display in the text column
   */
  public void setTextOutput(String item)
    {
    // Text equal to the computed column 2 clears the override so the column keeps following later
    // changes; other text is stored, and the active hero is marked dirty only if the shown text
    // changed, which needs an active hero.
    String temp = this.getTextOutput();
    if (getColumn2Output().equals(item))
      {
      textOutput = null;
      } else
      {
      textOutput = item;
      if (!temp.equals(getTextOutput()))
        HeroDesigner.getActiveHero().setDirty(true);
      }
    }

  public String getTextOutput()
    {
    // A blank override counts as none.
    if (textOutput == null || textOutput.trim().length() == 0)
      {
      return getColumn2Output();
      } else
      return textOutput;
    }

  /**
   * Gets the XML used in saving the object
   * 
   * @return The XML document saved to the disk/memory
   */
  public final Element getGeneralSaveXML()
    {
    // Final so subclasses keep the common attribute set that restoreFromSave reads back. TEXT is
    // written only for a real override, equipment fields only for equipment, and OPTION and
    // OPTIONID both carry the option's XMLID; adders and then modifiers follow as child elements.
    Element root = new Element("GENERIC_OBJECT");
    root.setAttribute("XMLID", getXMLID());
    root.setAttribute("ID", "" + getID());
    root.setAttribute("BASECOST", "" + getBaseCost());
    root.setAttribute("LEVELS", "" + getLevels());
    root.setAttribute("ALIAS", "" + getAlias());
    if (null != textOutput && textOutput.trim().length() > 0)
      {
      root.setAttribute("TEXT", "" + getTextOutput());
      }
    root.setAttribute("POSITION", "" + getPosition());
    root.setAttribute("MULTIPLIER", "" + multiplier);
    root.setAttribute("GRAPHIC", getGraphic());
    root.setAttribute("COLOR", getColor());
    root.setAttribute("SFX", getSFX());
    if (getUseENDReserve())
      root.setAttribute("USE_END_RESERVE", "Yes");
    root.setAttribute("SHOW_ACTIVE_COST", displayActiveCost ? "Yes" : "No");
    if (isEquipment())
      {
      root.setAttribute("PRICE", "" + price);
      root.setAttribute("WEIGHT", "" + weight);
      root.setAttribute("CARRIED", carried ? "Yes" : "No");
      }
    if (getSelectedOption() != null)
      {
      root.setAttribute("OPTION", getSelectedOption().getXMLID());
      root.setAttribute("OPTIONID", getSelectedOption().getXMLID());
      root.setAttribute("OPTION_ALIAS", getSelectedOption().getAlias());
      }
    root.setAttribute("LEVELS", getLevels() + "");

    Element notesEl = new Element("NOTES");
    notesEl.setText(getNotes());
    root.addContent(notesEl);
    root.setAttribute("INCLUDE_NOTES_IN_PRINTOUT", isIncludeNotesInPrintout() ? "Yes" : "No");
    // PARENTID is written only while attached to a list, and ULTRA_SLOT only for Multipower slots.
    if (getParentID() > 0)
      {
      root.setAttribute("PARENTID", "" + getParentID());
      if (getParentList() instanceof Multipower)
        root.setAttribute("ULTRA_SLOT", isUltra() ? "Yes" : "No");
      }
    if (getName() != null)
      root.setAttribute("NAME", getName());
    if (null != getInput() && getInput().trim().length() > 0)
      root.setAttribute("INPUT", getInput() == null ? "" : getInput());

    // save any Adders
    getAdderSaveXML(root);
    // save any Modifiers
    getModifierSaveXML(root);

    return root;
    }

  /**
   * The internal ID of the object
   * 
   * @return The ID of the object
   */
  public long getID()
    {
    return id;
    }

  /**
   * The user input for the object
   * 
   * @return The input value
   */
  public String getInput()
    {
    return input;
    }

  public String getInputLabel()
    {
    return inputLabel;
    }

  /**
   * The cost per the currently defined level value
   * 
   * @return The base level cost
   */
  public double getLevelCost()
    {
    return levelCost;
    }

  public int getLevelMultiplier()
    {
    return levelMultiplier;
    }

  public int getLevelPower()
    {
    return levelPower;
    }

  /**
   * The current level value of the power, at least the minimum level.
   * 
   * @return The current level value of the power
   */
  public int getLevels()
    {
    // Reads never go below the minimum level even if levels was set directly; setLevels clamps
    // both ends on write.
    int retVal = levels;
    if (levels < getMinimumLevel())
      {
      retVal = getMinimumLevel();
      }
    return retVal;
    }

  /**
   * The label that appears above the level field
   * 
   * @return The label that describes what the levels mean.
   */
  public String getLevelsLabel()
    {
    // Stores Levels as the label on the first blank read.
    if (null == levelsLbl || levelsLbl.trim().length() == 0)
      levelsLbl = "Levels";
    return levelsLbl;
    }

  /**
   * The levels that the cost applies to. For example, 1 point for every 5 points in the attack
   * 
   * @return The levels plus specified
   */
  public double getLevelValue()
    {
    return levelValue;
    }

  public CompoundPower getMainPower()
    {
    return mainPower;
    }

  /**
   * The cost ceiling of the object
   * 
   * @return The maximum cost of the object
   */
  public double getMaxCost()
    {
    return maxCost;
    }

  /**
   * The level ceiling of the object
   * 
   * @return The highest level that the object cannot exceed.
   */
  public int getMaxLevel()
    {
    return maxLevel;
    }

  /**
   * The cost floor of the object
   * 
   * @return The minimum cost of the object
   */
  public double getMinimumCost()
    {
    return minimumCost;
    }

  /**
   * The level floor of the object
   * 
   * @return The lowest level the object cannot go below
   */
  public int getMinimumLevel()
    {
    return minimumLevel;
    }

  /**
   * The modifiers saved with this object.
   * 
   * @return The list of modifiers for this object.
   */
  protected ArrayList<Modifier> getModifiers()
    {
    // The same list as getAssignedModifiers; getModifierSaveXML writes from it.
    if (assignedModifiers == null)
      assignedModifiers = new ArrayList<Modifier>();

    return assignedModifiers;
    }

  protected void getModifierSaveXML(Element base)
    {
    for (int x = 0; x < getModifiers().size(); x++)
      base.addContent(getModifiers().get(x).getSaveXML());
    }

  /**
   * Gets a list of the modifiers separated by commas
   * 
   * @return The list of modifiers for the object
   */
  public String getModifierString()
    {
    // Builds text like ", A, B (45 Active Points); L1, L2": advantages first, then the active
    // points, then limitations after a semicolon. Each part starts with its separator, so callers
    // append the result directly after the base text.
    String str = "";

    ArrayList<Modifier> list = new ArrayList<Modifier>();
    list.addAll(getAssignedModifiers());
    // Common modifiers appear only with the showCommonLimitations preference, and then only
    // limitations, or all modifiers under a VariablePowerPool, never VPP-typed ones or CHARGES on
    // a Multipower.
    if (getParentList() != null && HeroDesigner.getInstance().getPrefs().showCommonLimitations())
      {
      ArrayList parentMods = getParentList().getAssignedModifiers();
      for (int x = 0; x < parentMods.size(); x++)
        {
        Modifier mod = (Modifier) parentMods.get(x);
        if (!mod.getTypes().contains("VPP") && (!(mod.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower))
                && (mod.getTotalValue() < 0.00 || getParentList() instanceof VariablePowerPool))
          if (findObjectByID(assignedModifiers, mod.getXMLID()) == null
                  || (mod.getXMLID().equals("GENERIC_OBJECT") || mod.getXMLID().equals("CUSTOM_MODIFIER") || mod.getXMLID().equals("MODIFIER")))
            list.add(mod);
        }
      }

    Collections.sort(list, new Comparator()
      {
        public int compare(Object o1, Object o2)
          {
          if (o1 instanceof Modifier && o2 instanceof Modifier)
            {
            Modifier m1 = (Modifier) o1;
            Modifier m2 = (Modifier) o2;
            // Sorts by value ascending; the difference is scaled by 100 and truncated, so values
            // closer than 0.01 compare as equal.
            return (int) ((m1.getTotalValue() - m2.getTotalValue()) * 100.0);
            } else
            return -1;
          }
      });

    for (Modifier mod : list)
      {
      if (mod.getTotalValue() >= 0.00 && mod.displayInString() && !mod.isLimitation())
        {
        str += ", ";
        str += mod.getColumn2Output();
        }
      }

    // Active points appear only when displayActiveCost is on and advantages or limitations changed
    // the cost.
    if (displayActiveCost && (getActiveCost() != getTotalCost() || getRealCost() != getTotalCost()))
      {
      str += " (" + Rounder.roundUp(getActiveCost()) + " Active Points)";
      }

    int x = 0;
    for (Modifier mod : list)
      {
      if ((mod.getTotalValue() < 0.00 || mod.isLimitation()) && mod.displayInString())
        {
        // The first limitation is preceded by a semicolon, later ones by commas.
        if (++x == 1)
          str += "; ";
        else
          str += ", ";
        str += mod.getColumn2Output();
        }
      }

    return str;
    }

  /**
   * Returns the first multiplier it comes to, whether from the object, the main power or the parent list.
   * 
   * @return The multiplier value as defined by the various objects
   */
  public double getMultiplier()
    {
    // Takes the object's own multiplier unless it is 1, then the main power's if that differs from
    // 1, then the parent list's. Example: own 1, main power 1, list 2 gives 2.
    double value = multiplier;

    // find the first multiplierable entitiy in the tree
    if (value == 1.0 && getMainPower() != null && getMainPower().getMultiplier() != 1)
      {
      value = getMainPower().getMultiplier();
      } else if (value == 1.0 && getParentList() != null)
      {
      value = getParentList().getMultiplier();
      }
    return value;
    }

  public String getName()
    {
    // A null name is stored as empty.
    if (name == null)
      name = "";
    return name;
    }

  public String getNamelessColumn2Output()
    {
    // Blanks the name only while the text output is computed, then restores it, so any
    // name-dependent part of that text is left out.
    String myName = getName();

    setName("");
    String textOutput = getTextOutput();
    setName(myName);

    return textOutput;
    }

  /**
   * Gets the notes to be printed out
   * 
   * @return The notes to be printed out
   */
  public String getOutputNotes()
    {
    // Quantity 1 returns the notes as stored; larger quantities prefix them, e.g. quantity 3 gives
    // (x3 number of items), a blank line, then the notes.
    if (getQuantity() == 1)
      return notes;

    if (notes == null || notes.trim().length() == 0)
      return "(x" + getQuantity() + " number of items)";
    else
      return "(x" + getQuantity() + " number of items)" + "\n\n" + notes;
    }

  /**
   * Gets the notes
   * 
   * @return The notes on the ability in question.
   */
  public String getNotes()
    {
    return notes;
    }

  /**
   * The name of the label that appears above the combo box that is used to select an option (adder).
   * 
   * @return The option label
   */
  public String getOptionLabel()
    {
    // Stores Options as the label on the first blank read.
    if (null == optionLbl || optionLbl.trim().length() == 0)
      optionLbl = "Options";
    return optionLbl;
    }

  /**
   * An option list allows a user to choose 1 adder (or adder containing subadders), that modify the base cost, levels, etc.
   * 
   * @return The list of adders that apply to this object
   */
  public ArrayList<Adder> getOptions()
    {
    if (options == null)
      options = new ArrayList<Adder>();

    return options;
    }

  /**
   * The AP per END value, ignoring modifiers.
   * 
   * @return The original AP per END value
   */
  public int getOrigAPPerEnd()
    {
    // Like getAPPerEnd but reads the raw usesEND field instead of calling usesEND(), so
    // END-related modifiers are ignored, and an apperend override applies even when the field says
    // no END.
    int apPerEnd = 10;
    if (HeroDesigner.getActiveHero() != null)
      {
      apPerEnd = HeroDesigner.getActiveHero().getRules().getAPPerEND();
      if (getXMLID().equals("STR"))
        apPerEnd = HeroDesigner.getActiveHero().getRules().getSTRAPPerEND();
      }
    if (!usesEND)
      apPerEnd = 0;
    if (apperend >= 0)
      apPerEnd = apperend;
    return apPerEnd;
    }

  /**
   * Retrives the ID of the list object object that contains the power.
   * 
   * @return The ID of the parent list object
   */
  public long getParentID()
    {
    return parentID;
    }

  /**
   * Get the parent list. Used for modifiers in lists.
   * 
   * @return The list that the ability belongs to.
   */
  public List getParentList()
    {
    return parent;
    }

  /**
   * Returns the position of the item relative to other similar items.
   * 
   * @return The position relative to other similar objects
   */
  public int getPosition()
    {
    return position;
    }

  /**
   * Gets the price of the object in the applicable monetary unit
   * 
   * @return The price of the generic object
   */
  public double getPrice()
    {
    // Without an active hero the stored base-unit price is returned unconverted.
    if (HeroDesigner.getActiveHero() == null)
      return price;

    return price / HeroDesigner.getActiveHero().getRules().getEquipmentCostConversion();
    }

  public double getTotalPrice()
    {
    return getQuantity() * getPrice();
    }

  /**
   * The range as defined in the XML (such as Self, LOS, etc.)
   * 
   * @return The base range, in this case a String
   */
  public String getRange()
    {
    return range;
    }

  /**
   * The longhand range designation for the base
   * 
   * @return The string for the range
   */
  public String getRangeDisplay()
    {
    // A negative range shows LOS unless eye contact, no range, limited range or STR-based range
    // modifiers change the label, and 0 shows blank. Positive ranges show var. for those limits or
    // a RANGED modifier whose option is neither RANGED nor RANGE, else the number with m under 6E
    // or a double quote otherwise, e.g. 150".
    if (getRangeValue() < 0)
      {
      if (findObjectByID(getAllAssignedModifiers(), "EYECONTACTREQUIRED") != null)
        {
        return "varies";
        } else if (findObjectByID(getAllAssignedModifiers(), "NORANGE") != null)
        {
        return "0";
        } else if (findObjectByID(getAllAssignedModifiers(), "LIMITEDRANGE") != null)
        {
        return "var.";
        } else if (findObjectByID(getAllAssignedModifiers(), "RANGEBASEDONSTR") != null)
        {
        return "var.";
        } else
        {
        return "LOS";
        }
      } else if (getRangeValue() == 0)
      return "";
    else if (findObjectByID(getAllAssignedModifiers(), "NORANGE") != null)
      {
      return "0";
      } else if (findObjectByID(getAllAssignedModifiers(), "LIMITEDRANGE") != null)
      {
      return "var.";
      } else if (findObjectByID(getAllAssignedModifiers(), "RANGEBASEDONSTR") != null)
      {
      return "var.";
      } else if (findObjectByID(getAllAssignedModifiers(), "RANGED") != null)
      {
      GenericObject m = findObjectByID(getAllAssignedModifiers(), "RANGED");
      if ((m.getSelectedOption() != null) && (!m.getSelectedOption().getXMLID().equals("RANGED")) && (!m.getSelectedOption().getXMLID().equals("RANGE")))
        return "var.";
      }

    NumberFormat formatter = NumberFormat.getInstance();
    if (HeroDesigner.getActiveTemplate().is6E())
      return formatter.format(getRangeValue()) + "m";
    else
      return formatter.format(getRangeValue()) + "\"";
    }

  /**
   * Get the Range value. LOS is represented as -1.
   * 
   * @return The range of a power + all modifiers that affect range. Returns 0 for no range and -1 for LOS.
   */
  public int getRangeValue()
    {
    // Three cases follow from the RANGE attribute: YES (or a BASEDONCON modifier), LOS, and
    // anything else, which is ranged only through a RANGED or RANGEDRECOMBINATION modifier.
    // Outside 6E a MOBILE modifier sends the first two cases to the last. A missing range is
    // stored as No.
    if (range == null)
      {
      range = "No";
      }
    if ((range.trim().toUpperCase().equals("YES") || findObjectByID(getAllAssignedModifiers(), "BASEDONCON") != null)
            && (findObjectByID(getAllAssignedModifiers(), "MOBILE") == null || HeroDesigner.getActiveTemplate().is6E()))
      {
      if (findObjectByID(getAllAssignedModifiers(), "NORANGE") != null)
        {
        return 0;
        }
      if (findObjectByID(getAllAssignedModifiers(), "DAMAGESHIELD") != null)
        {
        return 0;
        }
      if (findObjectByID(getAllAssignedModifiers(), "BOECV") != null)
        {
        if (findObjectByID(getAllAssignedModifiers(), "NORMALRANGE") == null)
          return -1;
        }
      // run checks for Increased Max Range. Only allow one.
      if (findObjectByID(getAssignedModifiers(), "INCREASEDMAXRANGE") != null)
        {
        // Increased Max Range is worked out by removing the modifier, computing the range again
        // recursively without it, adding it back and scaling by levelPower^(levels × levelValue);
        // level power 2, 2 levels and level value 1 give 4 × the base range. The modifier goes
        // back at the end of the list, so its position changes.
        Modifier mod = (Modifier) findObjectByID(getAssignedModifiers(), "INCREASEDMAXRANGE");
        int levels = mod.getLevels();

        if (levels > 0)
          {
          double value = mod.getLevelValue();
          double powerLvl = Math.pow(mod.getLevelPower(), levels * value);
          if (powerLvl > 0)
            {
            getAssignedModifiers().remove(mod);

            double tempCost = levels * mod.getLevelCost();
            int newRange = getRangeValue();

            getAssignedModifiers().add(mod);
            return (int) Rounder.roundHalfDown(powerLvl * newRange);
            }
          }
        }
      if (findObjectByID(getAllAssignedModifiers(), "LOS") != null)
        {
        return -1;
        }
      // Outside 6E the range is 5 per active point, so 30 active points give 150. Under 6E it is
      // 10 per point of total cost minus adders not included in base, with custom adders kept in.
      int rangeValue = (int) Rounder.roundHalfUp(getActiveCost() * 5.0);
      if (HeroDesigner.getActiveTemplate().is6E())
        {
        // final cost is not always the post-active-cost modified cost...
        double cost = getTotalCost();
        Adder add;
        for (int c=0; c < getAssignedAdders().size(); c++)
          {
          add = getAssignedAdders().get(c);
          if (!add.includeInBase())
            {
            if (!add.isCustom())  // Custom Adders always included in base cost
              cost -= add.getTotalCost();
            }
          }
        rangeValue = (int) Rounder.roundHalfUp(cost * 10.0);
        }
      // GenericObject no longer automatically indicates it has range.
      // UOO is used for this.
      if (findObjectByID(getAllAssignedModifiers(), "UOO") != null)
        {
        // A UOO modifier with the UAA option narrows range: a LOS modifier gives -1, a RANGED one
        // keeps the computed range, and otherwise the range is 0.
        GenericObject uoo = findObjectByID(getAllAssignedModifiers(), "UOO");
        if (null != uoo.getSelectedOption() && uoo.getSelectedOption().getXMLID().equals("UAA"))
          {
          if (findObjectByID(getAllAssignedModifiers(), "LOS") != null)
            {
            return -1;
            }
          if (findObjectByID(getAllAssignedModifiers(), "RANGED") != null)
            {
            return rangeValue;
            }

          return 0;
          }
        return rangeValue;
        }
      return rangeValue;
      } else if (range.trim().toUpperCase().equals("LOS") && findObjectByID(getAllAssignedModifiers(), "BASEDONCON") == null
              && (findObjectByID(getAllAssignedModifiers(), "MOBILE") == null || HeroDesigner.getActiveTemplate().is6E()))
      {
      if (findObjectByID(getAllAssignedModifiers(), "DAMAGESHIELD") != null)
        {
        return 0;
        }
      // A LOS power with NORMALRANGE gets an ordinary distance instead of -1, computed as in the
      // first case.
      if (findObjectByID(getAllAssignedModifiers(), "NORMALRANGE") != null)
        {
        // run checks for Increased Max Range. Only allow one.
        if (findObjectByID(getAssignedModifiers(), "INCREASEDMAXRANGE") != null)
          {
          Modifier mod = (Modifier) findObjectByID(getAssignedModifiers(), "INCREASEDMAXRANGE");
          int levels = mod.getLevels();

          if (levels > 0)
            {
            double value = mod.getLevelValue();
            double powerLvl = Math.pow(mod.getLevelPower(), levels * value);
            if (powerLvl > 0)
              {
              getAssignedModifiers().remove(mod);

              double tempCost = levels * mod.getLevelCost();
              int newRange = getRangeValue();

              getAssignedModifiers().add(mod);
              return (int) Rounder.roundHalfDown(powerLvl * newRange);
              }
            }
          }
        if (HeroDesigner.getActiveTemplate().is6E())
          {
          double cost = getTotalCost();
          Adder add;
          for (int c=0; c < getAssignedAdders().size(); c++)
            {
            add = getAssignedAdders().get(c);
            if (!add.includeInBase())
              {
              if (!add.isCustom())  // Custom Adders always included in base cost
                cost -= add.getTotalCost();
              }
            }
          return (int) Rounder.roundHalfUp(cost * 10.0);
          } else
          return (int) Rounder.roundHalfDown(getActiveCost() * 5.0);
        }
      // Skin contact reduces a LOS power to no range.
      if (findObjectByID(getAllAssignedModifiers(), "SKINCONTACTREQUIRED") != null)
        {
        return 0;
        }
      if (findObjectByID(getAllAssignedModifiers(), "UOO") != null)
        {
        GenericObject uoo = findObjectByID(getAllAssignedModifiers(), "UOO");
        if (null != uoo.getSelectedOption() && uoo.getSelectedOption().getXMLID().equals("UAA"))
          {
          if (findObjectByID(getAllAssignedModifiers(), "LOS") != null)
            {
            return -1;
            }
          if (findObjectByID(getAllAssignedModifiers(), "RANGED") != null)
            {
            if (HeroDesigner.getActiveTemplate().is6E())
              {
              double cost = getTotalCost();
              for (Adder add : getAssignedAdders())
                {
                if (!add.includeInBase())
                  {
                  if (!add.isCustom()) // Custom Adders always included in base cost
                    cost -= add.getTotalCost();
                  }
                }
              return (int) Rounder.roundHalfDown(cost * 10.0);
              } else
              return (int) Rounder.roundHalfDown(getActiveCost() * 5.0);
            }

          return 0;
          }
        // Any other LOS power, with or without UOO, stays line of sight.
        return -1;
        }
      return -1;
      } else
      {
      // Other ranges come only from these modifiers; a BOECV or LOS modifier turns them into line
      // of sight.
      if (findObjectByID(getAllAssignedModifiers(), "RANGED") != null || findObjectByID(getAllAssignedModifiers(), "RANGEDRECOMBINATION") != null)
        {
        if (findObjectByID(getAllAssignedModifiers(), "BOECV") != null)
          return -1;
        if (findObjectByID(getAllAssignedModifiers(), "LOS") != null)
          {
          return -1;
          }
        // run checks for Increased Max Range. Only allow one.
        if (findObjectByID(getAssignedModifiers(), "INCREASEDMAXRANGE") != null)
          {
          Modifier mod = (Modifier) findObjectByID(getAssignedModifiers(), "INCREASEDMAXRANGE");
          int levels = mod.getLevels();

          if (levels > 0)
            {
            double value = mod.getLevelValue();
            double powerLvl = Math.pow(mod.getLevelPower(), levels * value);
            if (powerLvl > 0)
              {
              getAssignedModifiers().remove(mod);

              double tempCost = levels * mod.getLevelCost();
              int newRange = getRangeValue();

              getAssignedModifiers().add(mod);
              return (int) Rounder.roundHalfDown(powerLvl * newRange);
              }
            }
          }
        if (HeroDesigner.getActiveTemplate().is6E())
          {
          double cost = getTotalCost();
          Adder add;
          for (int c=0; c < getAssignedAdders().size(); c++)
            {
            add = getAssignedAdders().get(c);
            if (!add.includeInBase())
              {
              if (!add.isCustom())  // Custom Adders always included in base cost
                cost -= add.getTotalCost();
              }
            }
          return (int) Rounder.roundHalfDown(cost * 10.0);
          } else
          return (int) Rounder.roundHalfDown(getActiveCost() * 5.0);
        } else
        {
        return 0;
        }
      }
    }

  /**
   * The real cost of the object, computed via the original power cost, divided up the advantages, full value on limitations (if not sized down to less
   * than 1)
   * 
   * @return The final cost of the power
   */
  public double getRealCost()
    {
    // Objects in a list get their real cost from parent.getRealCostForChild; unparented ones
    // compute it here through getRealCostPreList.
    if (parent != null)
      return parent.getRealCostForChild(this);
    else
      return getRealCostPreList();
    }

  /**
   * The real cost of the object, computed via the original power cost, divided up the advantages, full value on limitations (if not sized down to less
   * than 1)
   * 
   * @return The final cost of the power
   */
  public double getRealCostPreList()
    {
    // Whether there is an enhancer applied (noted in the description field)
    enhancerApplied = null;

    // Free objects skip the 1-point minimum below: MentalAwareness, WeaponFamiliarity,
    // WeaponElement, a TransportFamiliarity with adders, or any object carrying a non-template or
    // GENERIC_OBJECT adder priced at 0 or less.
    boolean free = false;
    double baseCost = getActiveCost(); // total Cost right now
    boolean lim = false;
    double mod = 0.00;
    if (this instanceof MentalAwareness)
      {
      free = true;
      } else if (this instanceof TransportFamiliarity)
      {
      free = getAssignedAdders().size() > 0;
      } else if (this instanceof WeaponFamiliarity)
      {
      free = true;
      } else if (this instanceof WeaponElement)
      {
      free = true;
      }
    // Sums negative modifier values; two -1/4 limitations give mod = -0.5.
    for (int i = 0; i < getAssignedModifiers().size(); i++)
      {
      Modifier modifier = getAssignedModifiers().get(i);
      if (modifier.getTotalValue() < 0)
        {
        mod += modifier.getTotalValue();
        lim = true;
        }
      }
    if (!free)
      {
      ArrayList avail = getAvailableAdders();
      for (int x = 0; x < getAssignedAdders().size(); x++)
        {
        Adder a = getAssignedAdders().get(x);
        if (findObjectByID(avail, a.getXMLID()) == null || a.getXMLID().equalsIgnoreCase("GENERIC_OBJECT"))
          {
          if (a.getTotalCost() <= 0)
            {
            free = true;
            break;
            }
          }
        }
      }

    List parentList = getParentList();
    if (getMainPower() != null)
      parentList = getMainPower().getParentList();
    if (parentList != null)
      {
      ArrayList parentMods = parentList.getAssignedModifiers();
      for (int x = 0; x < parentMods.size(); x++)
        {
        Modifier m = (Modifier) parentMods.get(x);
        // Common limitations use the same exclusions as getActiveCost's common advantages, but
        // here Multipower and ElementalControl slots do receive them.
        if (m.getTypes().contains("VPP") || (m.getXMLID().equals("CHARGES") && getParentList() instanceof Multipower)
                || m.getTotalValue() >= 0.00)
          continue;

        if (findObjectByID(assignedModifiers, m.getXMLID()) == null
                || (m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER") || m.getXMLID().equals("MODIFIER")))
          {
          mod += m.getTotalValue();
          lim = true;
          }
        }
      }

    // Example: 60 active points with limitations totalling -1/2 give 60 / 1.5 = 40.
    double realCost = baseCost / (1 + Math.abs(mod));
    if (lim)
      {
      realCost = Rounder.roundHalfDown(realCost);
      }

    // Enhancers lower the cost of matching types: the first Enhancer skill matching any type
    // subtracts its savings and records this object in its objects list, then the first matching
    // Enhancer perk subtracts its savings too. A positive cost at or below the savings drops to 1.
    // Enhancers and levels-only skills are exempt.
    if (getTypes() != null && getTypes().size() > 0 && !(this instanceof Enhancer) && HeroDesigner.getActiveHero() != null
            && !(this instanceof Skill && ((Skill) this).levelsOnly()))
      {
      boolean bFound = false;
      ArrayList skillList = HeroDesigner.getActiveHero().getSkills();
      for (int x = 0; x < skillList.size(); x++)
        {
        if (skillList.get(x) instanceof Enhancer)
          {
          Enhancer enhancer = (Enhancer) skillList.get(x);
          Iterator i = getTypes().iterator();
          while (i.hasNext())
            {
            String value = (String) i.next();
            if (enhancer.appliesToType(value))
              {
              bFound = true;
              enhancerApplied = enhancer;
              if (!enhancer.getObjects().contains(this))
                enhancer.getObjects().add(this);
              break;
              }
            }

          if (bFound)
            {
            if (realCost > enhancer.getCostSavings())
              {
              realCost = realCost - enhancer.getCostSavings();
              } else
              {
              if (realCost > 0)
                {
                realCost = 1.0;
                }
              }
            break;
            }
          }

        }
      // now check for perk enhancers
      bFound = false;
      ArrayList perkList = HeroDesigner.getActiveHero().getPerks();
      for (int x = 0; x < perkList.size(); x++)
        {
        if (perkList.get(x) instanceof Enhancer)
          {
          Enhancer enhancer = (Enhancer) perkList.get(x);
          Iterator i = getTypes().iterator();
          while (i.hasNext())
            {
            String value = (String) i.next();
            if (enhancer.appliesToType(value))
              {
              bFound = true;
              enhancerApplied = enhancer;
              break;
              }
            }

          if (bFound)
            {
            if (realCost > enhancer.getCostSavings())
              {
              realCost = realCost - enhancer.getCostSavings();
              } else
              {
              if (realCost > 0)
                {
                realCost = 1.0;
                }
              }
            break;
            }
          }

        }
      }
    // Adders, modifiers, disadvantages and EnduranceReserveRecovery may cost less than 1; anything
    // else that is not free is raised to 1.
    if (!(this instanceof Adder || (this instanceof Modifier) || this instanceof Disadvantage || this instanceof EnduranceReserveRecovery))
      {
      if (realCost < 1 && (baseCost > 0 || (getLevels() > 0 && getAssignedAdders().size() == 0 && getBaseCost() >= 0)) && !free)
        {
        realCost = 1;
        }
      if (realCost < 1 && !free)
        {
        realCost = 1;
        }
      }

    // Only when the rules allow multipliers: a getMultiplier value other than 1 scales the cost,
    // otherwise the multiplier of the list found above is tried.
    if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && this.getMultiplier() != 1)
      {
      realCost = Rounder.roundHalfDown(realCost * getMultiplier());
      } else if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && parentList != null
              && parentList.getMultiplier() != 1)
      {
      realCost = Rounder.roundHalfDown(realCost * parentList.getMultiplier());
      }

    // Counts halvings until the quantity reaches 1 or less: 2 items add 5, 4 add 10, and 5 add 15
    // because 5 needs three halvings.
    if (getQuantity() > 1)
      {
      double tempQty = getQuantity();
      int steps = 0;

      // count the number of times we can divide quantity by 2
      while (tempQty > 1)
        {
        tempQty /= 2.0;
        steps++;
        }
      // 5 points per doubling of the quantity
      realCost += (steps * 5);
      }
    return realCost;
    }

  /**
   * Used by a derived class to provide an XML format.
   * 
   * @return The XML representation of the GenericObject
   */
  public Element getSaveXML()
    {
    // The base version writes an empty element; the common attributes come from getGeneralSaveXML.
    return new Element("GENERIC_OBJECT");
    }

  /**
   * Returns the currently selected option, defaulting to the first option
   * 
   * @return The selected option
   */
  public Adder getSelectedOption()
    {
    // Defaults to the first option without calling setSelectedOption, so that default alone does
    // not copy the option's costs onto this object.
    if (selectedOption == null && options != null && options.size() > 0)
      selectedOption = options.get(0);
    return selectedOption;
    }

  /**
   * Gets the vaue to be compared (used to set orders in building lists in some cases)
   * 
   * @return An explicit and logical value to order the objects by.
   */
  public String getSortingValue()
    {
    return toString();
    }

  /**
   * The final text to be displayed, normally used for the abilities/skills table.
   * 
   * @param width
   *          How wide to makethe text
   * @return The text with applicable prefixes and suffixes (i.e. compounds)
   */
  public String getTableColumn2Output(int width)
    {
    // Builds an HTML table row: red when a modifier check adjusted this object or, for a compound
    // power, any of its parts; blue when the user overrode the text. A parent list supplies a
    // right-aligned prefix in a 35-wide column and a suffix after the text.
    if (this instanceof CompoundPower)
      {
      Iterator i = ((CompoundPower) this).getPowers().iterator();
      while (i.hasNext())
        {
        GenericObject po = (GenericObject) i.next();
        // The compound's flag is only ever set here, never cleared, so the red marking persists
        // once a part was adjusted.
        if (po.appAdjusted)
          appAdjusted = true;
        }
      }

    String color = "";
    if (appAdjusted)
      color = " color=\"red\" ";
    else if (!getTextOutput().equals(getColumn2Output()))
      color = " color=\"blue\" ";

    String str = "<html><table width=" + width + " cellpadding=0 cellspacing=0 border=0><tr>";
    String text = this.getTextOutput();

    if (getParentList() != null)
      {
      String prefix = getParentList().getColumn2Prefix(this).trim();
      str += "<td width=\"35\" valign=\"top\" align=\"right\"" + color + ">&nbsp;" + prefix + "&nbsp;&nbsp;</td>";
      str += "<td valign=\"top\" align=\"left\" colspan=2 width=" + (width - 35) + color + ">" + text + getParentList().getColumn2Suffix(this) + "</td></tr>";
      } else
      {
      str += "<td valign=\"top\" align=\"left\" colspan=3 width=" + width + color + ">" + text + "</td></tr>";
      }
    if (getNotes() != null && getNotes().trim().length() > 0 && this.isIncludeNotesInPrintout())
      {
      String outputNotes = getOutputNotes();
      // Angle brackets in notes are escaped so they show as text instead of being read as HTML.
      outputNotes = outputNotes.replaceAll("<", "&lt;");
      outputNotes = outputNotes.replaceAll(">", "&gt;");
      // Notes are indented 10 past the text, plus the 35-wide prefix column under a list, which
      // the 45 accounts for.
      str += "<tr><td></td><td width=\"10\"></td><td valign=\"top\""
              + " align=\"left\" width="
              + (getParentList() != null ? width - 45 : (width - 10))
              + color + "><b>Notes:&nbsp;</b>"
              + outputNotes + "</td></tr>";
      } else if (getQuantity() > 1)
      {
      String outputNotes = "(x" + getQuantity() + " number of items)";
      str += "<tr><td></td><td width=\"10\"></td><td valign=\"top\""
              + " align=\"left\" width="
              + (getParentList() != null ? width - 45 : (width - 10))
              + color + "><b>Notes:&nbsp;</b>"
              + outputNotes + "</td></tr>";
      }
    str += "</table></html>";
    return str;
    }

  /**
   * The target of the object, adjusted by modifiers.
   * 
   * @return The string to appear in the Target column of the Record Sheet
   */
  public String getTarget()
    {
    // Later matches override earlier ones: BASEDONCON and UOO give DCV, BOECV gives ECV, AOE and
    // EXPLOSION give HEX, and SELFONLY, checked last, wins except on MentalIllusions.
    String thisTarget = target;
    ArrayList<Modifier> allMods = getAllAssignedModifiers();

    if (findObjectByID(allMods, "BASEDONCON") != null)
      thisTarget = "DCV";

    if (findObjectByID(allMods, "UOO") != null)
      {
      thisTarget = "DCV";
      }
    if (findObjectByID(allMods, "BOECV") != null)
      thisTarget = "ECV";
    if (findObjectByID(allMods, "AOE") != null)
      thisTarget = "HEX";
    if (findObjectByID(allMods, "EXPLOSION") != null)
      thisTarget = "HEX";
    if (findObjectByID(allMods, "SELFONLY") != null)
      if (!(this instanceof MentalIllusions))
        thisTarget = "SELFONLY";

    return thisTarget;
    }

  /**
   * The total cost including all levels and adders
   * 
   * @return The total number of Character Points comprising the ability
   */
  public double getTotalCost()
    {
    // Base cost plus level increments plus adders. Example: 12 levels at 5 levels per increment
    // and 3 points each: floor(12/5) = 2, the remainder adds a third increment, so 9 points are
    // added.
    double totalCost = getBaseCost();
    ArrayList list = getAvailableAdders();

    if (getLevelValue() != 0)
      {
      double tempCost = Math.floor(getLevels() / getLevelValue());
      // The extra increment for a partial step applies only when levelValue is above 1.
      if (getLevels() % getLevelValue() != 0 && getLevelValue() > 1)
        {
        tempCost += 1;
        }
      totalCost += tempCost * getLevelCost();

      // When a level costs less than one increment's worth, a total between 0 and 1 becomes 1:
      // levelCost 0.5 per level with 1 level gives 0.5, raised to 1.
      if (getLevelCost() < getLevelValue())
        {
        // CASE: Powers with levels that cost less than the levels not
        // enough to generate a 1 level increment
        if (totalCost > 0 && totalCost < 1)
          {
          totalCost = 1;
          } else
          {
          totalCost = Rounder.roundHalfDown(totalCost);
          }
        }
      }
    // Required adders come first, then optional adders the template offers; both count toward the
    // min/max clamp below.
    for (Adder adder : getAssignedAdders())
      {
      if (adder.isRequired())
        {
        totalCost += adder.getRealCost();
        }
      }

    for (Adder adder : getAssignedAdders())
      {
      if (!adder.isRequired() && findObjectByID(list, adder.getXMLID()) != null)
        {
        totalCost += adder.getRealCost();
        }
      }
    // Min/max cost check placed here so that the adders above can affect it
    if (totalCost < getMinimumCost() && isMinSet())
      {
      totalCost = getMinimumCost();
      } else
      {
      if (totalCost > getMaxCost() && isMaxSet())
        {
        totalCost = getMaxCost();
        }
      }

    // Adders the template does not offer are added after the clamp, so they can push the cost past
    // maxCost.
    for (Adder adder : getAssignedAdders())
      {
      if (!adder.isRequired() && findObjectByID(list, adder.getXMLID()) == null)
        {
        totalCost += adder.getRealCost();
        }
      }

    // an Automaton without STUN changes the cost of defenses
    if (getTypes().contains("DEFENSE") && HeroDesigner.getActiveHero() != null)
      {
      // check the Automaton power.
      if (findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON") != null)
        {
        // getEndUsage divides this same multiplier back out.
        Automaton obj = (Automaton) findObjectByID(HeroDesigner.getActiveHero().getPowers(), "AUTOMATON");

        if (obj.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN"))
          totalCost = totalCost * obj.getDefenseCostMultiplier();
        }
      }

    return totalCost;
    }

  /**
   * The types of the object, including those implied by modifiers.
   * 
   * @return The various types that the object can be (such as OCV, HEALING)
   */
  public ArrayList<String> getTypes()
    {
    // Returns a copy with modifier-implied types appended: ATTACK for UOO with the UAA option,
    // MENTAL for BOECV, DEFENSE for ABSORPTIONASDEFENSE. The stored list is unchanged.
    if (types == null)
      types = new ArrayList<String>();

    ArrayList<String> temp = (ArrayList<String>) types.clone();
    if (findObjectByID(getAllAssignedModifiers(), "UOO") != null)
      {
      GenericObject uoo = findObjectByID(getAllAssignedModifiers(), "UOO");
      if (null != uoo.getSelectedOption() && uoo.getSelectedOption().getXMLID().equals("UAA"))
        temp.add("ATTACK");
      }
    if (findObjectByID(getAllAssignedModifiers(), "BOECV") != null)
      temp.add("MENTAL");

    if (findObjectByID(getAllAssignedModifiers(), "ABSORPTIONASDEFENSE") != null)
      temp.add("DEFENSE");

    return temp;
    }

  /**
   * Whether the power uses a dedicated END reserve
   * 
   * @return If the power uses the End Reserve
   */
  public boolean getUseENDReserve()
    {
    // The stored choice counts only when an active hero has an ENDURANCERESERVE among powers or
    // equipment and this object uses at least 1 END.
    if (HeroDesigner.getActiveHero() == null)
      return false;
    if (findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") == null
            && findObjectByID(HeroDesigner.getActiveHero().getEquipment(), "ENDURANCERESERVE") == null)
      return false;
    if (getEndUsage() == 0)
      return false;
    return useENDReserve;
    }

  public double getWeight()
    {
    // Returns pounds as stored, or kilograms (pounds × 453.5924 / 1000) under the metric
    // preference.
    if (!HeroDesigner.getInstance().getPrefs().isMetric())
      return weight;

    return weight * 453.59240 / 1000; // convert to KG
    }

  /**
   * Returns the total weight of all items represented, versus a single item
   * 
   * @return The total weight
   */
  public double getTotalWeight()
    {
    return getQuantity() * getWeight();
    }

  public String getXMLID()
    {
    // The stored id is never rewritten; translation happens on each read, so getGeneralSaveXML
    // saves the translated id.
    if (xmlID == null)
      xmlID = "GENERIC_OBJECT";

    // Check if there is a translation for this xmlID...
    Hashtable<String, String> hashTable = getIDTranslations();
    if (hashTable.get(xmlID) != null)
      return hashTable.get(xmlID);

    return xmlID;
    }

  /**
   * Whether the object was loaded in the current template and belongs to a selected source
   * 
   * @return Whether it was loaded in the current template
   */
  public boolean includedInTemplate()
    {
    // With source preferences set, the object shows only if one of its sources is selected; with
    // none set, every loaded object shows.
    if (!includedInTemplate)
      return false;
    if (HeroDesigner.getInstance().getPrefs().getSources().size() > 0)
      {
      for (String source : HeroDesigner.getInstance().getPrefs().getSources())
        if (sources.contains(source))
          return true;
      return false;
      } else
      return true;
    }

  public void setContinuingEffect(boolean value)
    {
    continuingEffect = value;
    }

  public boolean continuingEffect()
    {
    return continuingEffect;
    }

  public void setCostsENDToMaintain(boolean costsEND)
    {
    costsENDToMaintain = costsEND;
    }

  public boolean costsENDToMaintain()
    {
    // An own COSTSENDTOMAINTAIN modifier always means true. Non-instant objects are then false for
    // Costs END with the ACTIVATE option, for END to activate only, or when they use no END, and
    // otherwise report the COSTSENDTOMAINTAIN attribute; instant objects are false.
    if (findObjectByID(getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null)
      return true;

    if (!getDuration().equals("INSTANT"))
      {
      if (findObjectByID(getAssignedModifiers(), "COSTSEND") != null)
        {
        Modifier mod = (Modifier) findObjectByID(getAssignedModifiers(), "COSTSEND");
        if (mod.getSelectedOption() != null && mod.getSelectedOption().getXMLID().equals("ACTIVATE"))
          {
          return false;
          }
        }
      if (findObjectByID(getAssignedModifiers(), "COSTSENDONLYTOACTIVATE") != null)
        {
        return false;
        }
      if (getEndUsage() <= 0)
        {
        return false;
        }

      return costsENDToMaintain;
      } else
      {
      if (findObjectByID(getAssignedModifiers(), "COSTSENDTOMAINTAIN") != null)
        return true;
      return false;
      }
    }

  /**
   * Initializes the GenericObject from the XML document.
   * 
   * @param genericObject
   *          The XML object to use in the process
   */
  protected void init(Element genericObject)
    {
    // As long as not the same millisecond, the id is unique
    idCount++;

    // Every field is reset to its default before parsing, so init on a reused object discards
    // earlier adders, modifiers and options. Flag attributes are read by their first letter, Y or
    // N, and a number that fails to parse leaves the default.
    isPrefab = false;

    availableModifiers = new ArrayList<Modifier>();
    assignedModifiers = new ArrayList<Modifier>();
    availableAdders = new ArrayList<Adder>();
    assignedAdders = new ArrayList<Adder>();
    types = new ArrayList<String>();
    examples = new ArrayList<String>();

    exclusive = true;
    definition = "N/A";
    display = "";
    origDisplay = "";
    abbreviation = "";
    alias = null;
    baseCost = 0;
    levelCost = 0;
    levelValue = -1.0;
    levelPower = 1;
    this.levelMultiplier = 1;
    // Placeholder bounds; MINCOST and MAXCOST below replace them, and without those attributes
    // both take the base cost with minSet and maxSet false.
    minimumCost = -9999;
    multiplier = 1;
    minimumLevel = 0;
    maxLevel = 9999;
    maxCost = 9999;
    range = "SELF";
    showOption = true;
    levels = 0;
    notes = "";
    includeNotesInPrintout = true;
    this.parentID = 0;
    this.parent = null;
    position = -1;
    price = 0;
    weight = 0;
    carried = true;

    dynamicDisplay = false;
    enhancerApplied = null;

    options = new ArrayList<Adder>();

    // Does the adder change based on the base
    // power's level
    fixedValue = true;

    minSet = false;
    maxSet = false;

    name = "";

    ultra = true;

    input = "";

    allowsOtherModifiers = true;
    allowsOtherAdders = true;
    displayActiveCost = HeroDesigner.getInstance().getPrefs().displayActivePoints();

    defense = "NONE";
    doesBODY = false;
    killing = false;
    visible = false;
    usesEND = false;
    doesDamage = false;
    doesKnockback = false;

    target = "N/A";

    stopSign = false;
    warnSign = false;
    showBuildDialog = true;

    sources = new ArrayList();

    String tempValue = XMLUtility.getValue(genericObject, "EXCLUSIVE");
    // Anything not starting with N, including a missing attribute, keeps the object exclusive.
    if (null != tempValue && tempValue.toUpperCase().trim().startsWith("N"))
      {
      exclusive = false;
      } else
      {
      exclusive = true;
      }

    tempValue = XMLUtility.getValue(genericObject, "DEFINITION");
    if (null != tempValue)
      definition = tempValue;

    tempValue = XMLUtility.getValue(genericObject, "COSTSENDTOMAINTAIN");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("N"))
      {
      costsENDToMaintain = false;
      } else
      {
      costsENDToMaintain = true;
      }

    tempValue = XMLUtility.getValue(genericObject, "CONTINUINGEFFECT");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      {
      continuingEffect = true;
      } else
      {
      continuingEffect = false;
      }

    tempValue = XMLUtility.getValue(genericObject, "DURATION");
    if (null != tempValue && tempValue.trim().length() > 0)
      duration = tempValue;

    // Whether the buy dialog should appear...
    tempValue = XMLUtility.getValue(genericObject, "SHOWDIALOG");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("N"))
      {
      showBuildDialog = false;
      }

    tempValue = XMLUtility.getValue(genericObject, "DISPLAY");
    if (null != tempValue)
      {
      display = tempValue;
      origDisplay = tempValue;
      }

    tempValue = XMLUtility.getValue(genericObject, "TARGET");
    if (null != tempValue && tempValue.trim().length() > 0)
      target = tempValue.trim().toUpperCase();

    tempValue = XMLUtility.getValue(genericObject, "ABBREVIATION");
    // Only a real ABBREVIATION attribute counts; without one the abbreviation is the display text.
    if (null != tempValue && genericObject.getAttribute("ABBREVIATION") != null)
      abbreviation = tempValue;
    else
      abbreviation = display;

    tempValue = XMLUtility.getValue(genericObject, "WGABBREVIATION");
    if (null != tempValue && genericObject.getAttribute("WGABBREVIATION") != null)
      wgAbbreviation = tempValue;
    else
      wgAbbreviation = display;

    tempValue = XMLUtility.getValue(genericObject, "XMLID");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      xmlID = tempValue;
      }

    tempValue = XMLUtility.getValue(genericObject, "ALIAS");
    // An ALIAS attribute also replaces abbreviations that merely copied the display; without it
    // the alias is picked from the preferences as in getAlias.
    if (null != tempValue && genericObject.getAttribute("ALIAS") != null)
      {
      alias = tempValue;

      if (abbreviation.equals(display))
        abbreviation = tempValue;
      if (wgAbbreviation.equals(display))
        wgAbbreviation = tempValue;
      } else
      {
      if (HeroDesigner.getInstance().getPrefs().useWG() && HeroDesigner.getInstance().getPrefs().useAbbreviations() && wgAbbreviation != null)
        {
        alias = wgAbbreviation;
        } else if (!HeroDesigner.getInstance().getPrefs().useWG() && HeroDesigner.getInstance().getPrefs().useAbbreviations() && abbreviation != null)
        {
        alias = abbreviation;
        } else
        {
        alias = display;
        }
      }

    tempValue = XMLUtility.getValue(genericObject, "DEFENSE");
    if (null != tempValue && tempValue.trim().length() > 0)
      defense = tempValue;

    tempValue = XMLUtility.getValue(genericObject, "RANGE");
    if (null != tempValue && tempValue.trim().length() > 0)
      range = tempValue;

    tempValue = XMLUtility.getValue(genericObject, "STOPSIGN");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      stopSign = true;

    tempValue = XMLUtility.getValue(genericObject, "SHOWOPTION");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("N"))
      showOption = false;

    tempValue = XMLUtility.getValue(genericObject, "WARNSIGN");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      warnSign = true;

    tempValue = XMLUtility.getValue(genericObject, "DOESBODY");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      doesBODY = true;

    tempValue = XMLUtility.getValue(genericObject, "KILLING");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      killing = true;

    tempValue = XMLUtility.getValue(genericObject, "VISIBLE");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      visible = true;

    tempValue = XMLUtility.getValue(genericObject, "USESEND");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      usesEND = true;

    tempValue = XMLUtility.getValue(genericObject, "DOESDAMAGE");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      doesDamage = true;

    tempValue = XMLUtility.getValue(genericObject, "DOESKNOCKBACK");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      doesKnockback = true;

    // Does the adder change based on the base
    // power's level?
    tempValue = XMLUtility.getValue(genericObject, "FIXEDVALUE");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("N"))
      fixedValue = false;
    else
      fixedValue = true;

    tempValue = XMLUtility.getValue(genericObject, "PRICE");
    if (null != tempValue)
      try
      {
      this.price = Double.parseDouble(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "WEIGHT");
    if (null != tempValue)
      try
      {
      this.weight = Double.parseDouble(tempValue);
      } catch (Exception nfe)
      {
      }
    tempValue = XMLUtility.getValue(genericObject, "CARRIED");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("N"))
      carried = false;
    else
      carried = true;

    // BASECOST is parsed before MINCOST and MAXCOST because both fall back to it.
    tempValue = XMLUtility.getValue(genericObject, "BASECOST");
    if (null != tempValue)
      try
      {
      baseCost = Double.parseDouble(tempValue);
      origBaseCost = baseCost;
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "LVLCOST");
    if (null != tempValue)
      try
      {
      levelCost = Double.parseDouble(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "LVLVAL");
    if (null != tempValue)
      try
      {
      levelValue = Double.parseDouble(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "LVLPOWER");
    if (null != tempValue)
      try
      {
      levelPower = Integer.parseInt(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "LVLMULTIPLIER");
    if (null != tempValue)
      try
      {
      this.levelMultiplier = Integer.parseInt(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "LEVELSTART");
    if (null != tempValue)
      try
      {
      // LEVELSTART is added to levels, which was reset to 0 above.
      this.levels += Integer.parseInt(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "MINCOST");
    if (null != tempValue)
      try
      {
      minimumCost = Double.parseDouble(tempValue);
      minSet = true;
      } catch (Exception nfe)
      {
      minimumCost = baseCost;
      minSet = false;
      }
    else
      {
      minimumCost = baseCost;
      minSet = false;
      }

    tempValue = XMLUtility.getValue(genericObject, "MAXCOST");
    if (null != tempValue)
      try
      {
      maxCost = Double.parseDouble(tempValue);
      maxSet = true;
      } catch (Exception nfe)
      {
      maxCost = baseCost;
      maxSet = false;
      }
    else
      {
      maxCost = baseCost;
      maxSet = false;
      }

    java.util.List children = genericObject.getChildren("ADDER");
    Iterator objIter = children.iterator();

    tempValue = XMLUtility.getValue(genericObject, "MINVAL");
    if (null != tempValue)
      try
      {
      minimumLevel = Integer.parseInt(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(genericObject, "MAXVAL");
    if (null != tempValue)
      try
      {
      this.maxLevel = Integer.parseInt(tempValue);
      } catch (Exception nfe)
      {
      }
    // Create and group the available adders
    while (objIter.hasNext())
      {
      Adder newAdder = new Adder((Element) objIter.next());
      // Adders not included in the template are dropped.
      if (newAdder.includedInTemplate())
        {
        availableAdders.add(newAdder);
        }
      }

    children = genericObject.getChildren("SOURCE");
    objIter = children.iterator();
    while (objIter.hasNext())
      {
      Element next = (Element) objIter.next();
      String source = next.getTextTrim();
      if (!sources.contains(source))
        {
        sources.add(source);
        }
      // Every source seen while loading is also kept in the shared allSources list.
      if (!allSources.contains(source))
        {
        allSources.add(source);
        }
      }

    // An object listing no SOURCE gets the default source.
    if (sources.size() == 0)
      {
      sources.add("Hero System Fifth Edition Rule Book");
      }

    children = genericObject.getChildren("MODIFIER");
    objIter = children.iterator();
    // Create and group the available modifiers
    while (objIter.hasNext())
      {
      Modifier mod = Modifier.getInstance((Element) objIter.next());
      if (mod != null && mod.includedInTemplate())
        availableModifiers.add(mod);
      }

    children = genericObject.getChildren("TYPE");
    objIter = children.iterator();
    // types is rebuilt from TYPE children; their text is kept untrimmed.
    types = new ArrayList<String>();
    while (objIter.hasNext())
      {
      Element newType = (Element) objIter.next();
      types.add(newType.getText());
      }
    // power position (used in organizing lists)
    tempValue = XMLUtility.getValue(genericObject, "POSITION");
    if (tempValue != null && tempValue.trim().length() > 0)
      try
      {
      position = Integer.parseInt(tempValue);
      } catch (Exception e)
      {
      }

    // A missing or blank APPEREND sets -1, meaning no override.
    tempValue = XMLUtility.getValue(genericObject, "APPEREND");
    if (tempValue != null && tempValue.trim().length() > 0)
      {
      try
        {
        apperend = Integer.parseInt(tempValue);
        } catch (NumberFormatException nfe)
        {
        }
      } else
      apperend = -1;

    tempValue = XMLUtility.getValue(genericObject, "ALLOWSOTHERMODIFIERS");
    if (tempValue != null && tempValue.trim().length() > 0)
      {
      allowsOtherModifiers = !tempValue.trim().toUpperCase().startsWith("N");
      } else
      allowsOtherModifiers = true;

    tempValue = XMLUtility.getValue(genericObject, "ALLOWSOTHERADDERS");
    if (tempValue != null && tempValue.trim().length() > 0)
      {
      allowsOtherAdders = !tempValue.trim().toUpperCase().startsWith("N");
      } else
      allowsOtherAdders = true;

    children = genericObject.getChildren("EXAMPLE");
    objIter = children.iterator();
    examples = new ArrayList<String>();
    while (objIter.hasNext())
      {

      // Build list
      Element ex = (Element) objIter.next();

      boolean include = true;

      // An example is kept when any of its SOURCE children is a selected source, each being
      // recorded in allSources; an example with no SOURCE children is kept only when the default
      // source is selected.
      if (ex.getChildren("SOURCE") != null)
        {
        include = false;
        Iterator<Element> i = ex.getChildren("SOURCE").iterator();
        int x = 0;
        while (i.hasNext())
          {
          x++;
          Element source = i.next();
          if (!getAllSources().contains(source.getTextTrim()))
            {
            getAllSources().add(source.getTextTrim());
            }
          if (HeroDesigner.getInstance().getPrefs().getSources().contains(source.getTextTrim()))
            {
            include = true;
            break;
            }
          }
        if (x == 0)
          include = HeroDesigner.getInstance().getPrefs().getSources().contains("Hero System Fifth Edition Rule Book");
        }
      if (include)
        {
        examples.add(ex.getText().trim());
        }
      }

    // Examples are sorted and the first becomes the default input.
    if (examples.size() > 0)
      {
      java.util.Collections.sort(examples);
      input = examples.get(0).toString();
      }
    // Option label
    tempValue = XMLUtility.getValue(genericObject, "OPTIONLABEL");
    if (tempValue != null && tempValue.trim().length() > 0)
      {
      optionLbl = tempValue;
      }

    tempValue = XMLUtility.getValue(genericObject, "LEVELSLABEL");
    if (tempValue != null && tempValue.trim().length() > 0)
      {
      levelsLbl = tempValue;
      }

    // User input
    tempValue = XMLUtility.getValue(genericObject, "INPUTLABEL");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      inputLabel = tempValue;
      userInput = true;
      } else
      {
      inputLabel = null;
      userInput = false;
      }

    tempValue = XMLUtility.getValue(genericObject, "OTHERINPUT");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      {
      otherInputAllowed = true;
      } else
      {
      otherInputAllowed = false;
      }

    // Recomputes dynamicDisplay from the parsed display.
    setDisplay(display);

    // Create and group the available options
    children = genericObject.getChildren("OPTION");
    objIter = children.iterator();

    while (objIter.hasNext())
      {
      Element nextOption = (Element) objIter.next();
      Adder newAdder = new Adder(nextOption);
      if (newAdder.includedInTemplate())
        options.add(newAdder);
      }
    // Must come after adders, types and examples are read, because setSelectedOption overwrites
    // base cost, level settings, types, examples and the allowsOther flags with the first option's
    // values.
    if (options.size() > 0)
      setSelectedOption(options.get(0));
    // Falls back to the level-substituted display when no alias was set.
    if (alias == null || alias.trim().length() == 0)
      alias = getDisplay();
    }

  public ArrayList<String> getSources()
    {
    // An empty source list gets the default source.
    if (sources.size() == 0)
      sources.add("Hero System Fifth Edition Rule Book");
    return sources;
    }

  public static ArrayList<String> getAllSources()
    {
    // The default source is always present in the shared list.
    if (!allSources.contains("Hero System Fifth Edition Rule Book"))
      allSources.add("Hero System Fifth Edition Rule Book");
    return allSources;
    }

  public boolean isCarried()
    {
    return carried;
    }

  public boolean isDynamicDisplay()
    {
    return dynamicDisplay;
    }

  public boolean isEquipment()
    {
    // Parts of a compound power can not be equipment
    if (this.getMainPower() != null)
      return false;

    return isEquipment;
    }

  public boolean isExclusive()
    {
    return exclusive;
    }

  /**
   * Whether the value is fixed.
   * 
   * @return Whether the fixed value cannot be altered in the options dialog.
   */
  public boolean isFixedValue()
    {
    return fixedValue;
    }

  public boolean isIncludeNotesInPrintout()
    {
    return includeNotesInPrintout;
    }

  public boolean isKilling()
    {
    return killing;
    }

  /**
   * Whether a maximum cost is set.
   */
  public boolean isMaxSet()
    {
    return maxSet;
    }

  /**
   * Whether a minimum cost is set.
   */
  public boolean isMinSet()
    {
    return minSet;
    }

  public boolean isOtherInputAllowed()
    {
    return otherInputAllowed;
    }

  /**
   * Equipment always counts as a power; a compound part follows its main power.
   */
  public boolean isPower()
    {
    if (this.isEquipment())
      return true;
    // Parts of a compound power follow the main power
    if (this.getMainPower() != null)
      return this.getMainPower().isPower();

    return isPower;
    }

  /**
   * Whether there's a STOP sign on the power
   * 
   * @return Whether a Stop sign appears on the power
   */
  public boolean isStopSign()
    {
    return stopSign;
    }

  /**
   * Whether ultra slot
   * 
   * @return Whether a Multipower slot is ultra-slot
   */
  public boolean isUltra()
    {
    return ultra;
    }

  public boolean isUserInput()
    {
    return userInput;
    }

  /**
   * Whether the power is visible
   * 
   * @return Whether the power is visible, adjusted by modifiers
   */
  public boolean isVisible()
    {
    // BASEDONCON, COSTSEND or VISIBLE make it visible, and INVISIBLE, checked last, hides it even
    // then.
    boolean flag = visible;

    if (findObjectByID(getAllAssignedModifiers(), "BASEDONCON") != null)
      flag = true;

    if (!flag && findObjectByID(getAllAssignedModifiers(), "COSTSEND") != null)
      flag = true;

    if (!flag && findObjectByID(getAllAssignedModifiers(), "VISIBLE") != null)
      flag = true;
    if (flag && findObjectByID(getAllAssignedModifiers(), "INVISIBLE") != null)
      flag = false;
    return flag;
    }

  /**
   * Whether there's a WARNING sign on the power
   * 
   * @return Whether a Warning sign appears on the power
   */
  public boolean isWarnSign()
    {
    return warnSign;
    }

  public boolean otherInputAllowed()
    {
    return otherInputAllowed;
    }

  /**
   * Called by the no-arg constructor and at the end of clone.
   */
  public void resetID()
    {
    // As long as not the same millisecond, the id is unique
    id = System.currentTimeMillis() + idCount++;
    }

  public void restoreFromSave(Element root)
    {
    // Applies a saved element on top of a template-initialized object; init must already have
    // created the lists, because adders and modifiers are appended to them directly. Missing
    // values keep template values, except TEXT, notes, CARRIED, INCLUDE_NOTES_IN_PRINTOUT and
    // MULTIPLIER, which reset to defaults.
    String tempValue = XMLUtility.getValue(root, "ALIAS");
    if (tempValue != null)
      {
      // A saved alias replaces both abbreviations too, so the user's text wins under any
      // abbreviation preference.
      alias = tempValue;
      abbreviation = tempValue;
      wgAbbreviation = tempValue;
      } else if (alias == null)
      alias = display;

    tempValue = XMLUtility.getValue(root, "TEXT");
    if (tempValue != null)
      textOutput = tempValue.trim();
    else
      textOutput = null;

    // Graphic/Color/SFX
    tempValue = XMLUtility.getValue(root, "SFX");
    // With a saved SFX a missing graphic or color is derived from it; without one, only saved
    // graphic and color values are applied.
    if (tempValue != null)
      {
      this.sfx = tempValue;

      tempValue = XMLUtility.getValue(root, "GRAPHIC");
      if (null != tempValue)
        graphic = tempValue;
      else
        graphic = getGraphicForSFX(this.sfx);

      tempValue = XMLUtility.getValue(root, "COLOR");
      if (null != tempValue)
        color = tempValue;
      else
        color = getColorForSFX(this.sfx);
      }
    else
      {
      tempValue = XMLUtility.getValue(root, "GRAPHIC");
      if (null != tempValue)
        {
        graphic = tempValue;
        }

      tempValue = XMLUtility.getValue(root, "COLOR");
      if (null != tempValue)
        {
        color = tempValue;
        }
      }

    tempValue = XMLUtility.getValue(root, "NOTES");
    if (tempValue != null)
      {
      notes = tempValue;
      } else
      notes = "";

    tempValue = XMLUtility.getValue(root, "LEVELS");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      try
        {
        levels = Integer.parseInt(tempValue);
        } catch (Exception nfe)
        {
        }
      }

    tempValue = XMLUtility.getValue(root, "BASECOST");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      try
        {
        baseCost = Double.parseDouble(tempValue);
        } catch (Exception nfe)
        {
        }
      }

    tempValue = XMLUtility.getValue(root, "MULTIPLIER");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      try
        {
        multiplier = Double.parseDouble(tempValue);
        } catch (Exception nfe)
        {
        multiplier = 1.0;
        }
      } else
      multiplier = 1.00;

    tempValue = XMLUtility.getValue(root, "ID");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      try
        {
        // The saved ID replaces the generated one, so ids that children wrote as PARENTID refer to
        // this object again.
        id = Long.parseLong(tempValue);
        } catch (Exception nfe)
        {
        }
      }

    tempValue = XMLUtility.getValue(root, "PARENTID");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      try
        {
        parentID = Long.parseLong(tempValue);
        } catch (Exception nfe)
        {
        }
      }
    tempValue = XMLUtility.getValue(root, "POSITION");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      try
        {
        position = Integer.parseInt(tempValue);
        } catch (Exception nfe)
        {
        }
      }

    tempValue = XMLUtility.getValue(root, "NAME");
    if (null != tempValue && tempValue.trim().length() > 0)
      name = tempValue;
    tempValue = XMLUtility.getValue(root, "USE_END_RESERVE");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      useENDReserve = tempValue.trim().toUpperCase().startsWith("Y");
      }

    tempValue = XMLUtility.getValue(root, "PRICE");
    if (null != tempValue)
      try
      {
      this.price = Double.parseDouble(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(root, "WEIGHT");
    if (null != tempValue)
      try
      {
      this.weight = Double.parseDouble(tempValue);
      } catch (Exception nfe)
      {
      }

    tempValue = XMLUtility.getValue(root, "CARRIED");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("N"))
      carried = false;
    else
      carried = true;

    tempValue = XMLUtility.getValue(root, "ULTRA_SLOT");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      ultra = tempValue.trim().toUpperCase().startsWith("Y");
      }

    tempValue = XMLUtility.getValue(root, "SHOW_ACTIVE_COST");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      displayActiveCost = tempValue.trim().toUpperCase().startsWith("Y");
      }

    tempValue = XMLUtility.getValue(root, "INCLUDE_NOTES_IN_PRINTOUT");
    if (null != tempValue && tempValue.trim().toUpperCase().startsWith("Y"))
      {
      includeNotesInPrintout = true;
      } else
      {
      includeNotesInPrintout = false;
      }

    // OPTIONID is matched by XMLID; a save with only OPTION is matched by display text or XMLID.
    // The chosen option is a clone that carries any saved OPTION_ALIAS.
    tempValue = XMLUtility.getValue(root, "OPTIONID");
    if (null != tempValue && tempValue.trim().length() > 0)
      {
      for (Adder add : options)
        {
        if (add.getXMLID().equals(tempValue))
          {
          Adder clone = add.clone();
          tempValue = XMLUtility.getValue(root, "OPTION_ALIAS");
          if (null != tempValue)
            {
            clone.setAlias(tempValue);
            }
          setSelectedOption(clone);
          break;
          }
        }

      } else
      {
      tempValue = XMLUtility.getValue(root, "OPTION");
      if (null != tempValue && tempValue.trim().length() > 0)
        {
        for (Adder add : options)
          {
          if (add.getDisplay().equals(tempValue) || add.getXMLID().equals(tempValue))
            {
            Adder clone = add.clone();
            tempValue = XMLUtility.getValue(root, "OPTION_ALIAS");
            if (null != tempValue && tempValue.trim().length() > 0)
              {
              clone.setAlias(tempValue);
              }
            setSelectedOption(clone);
            break;
            }
          }

        }
      }

    java.util.List children = root.getChildren("ADDER");
    Iterator adderIter = children.iterator();
    while (adderIter.hasNext())
      {
      Element nextAdder = (Element) adderIter.next();
      // Each saved adder is matched with an available adder by XMLID or id; a match is rebuilt
      // from a clone of that template adder so its template settings return, while an unmatched
      // one keeps its own data but becomes non-exclusive.
      Adder newAdder = new Adder(nextAdder);

      boolean foundAdder = false;
      newAdder.setAvailableCheck(true);
      for (Adder avail : getAvailableAdders())
        {
        if (avail.getXMLID().equals(newAdder.getXMLID()) || avail.equals(newAdder))
          {
          newAdder.setAvailableCheck(false);
          avail.setAvailableCheck(false);
          newAdder = avail.clone();
          foundAdder = true;
          break;
          }
        }

      if (!foundAdder)
        {
        // not one of the available adders
        newAdder.setExclusive(false);
        }

      newAdder.setAvailableCheck(false);
      newAdder.restoreFromSave(nextAdder);
      // An exclusive adder replaces an assigned one with the same XMLID, so a required adder
      // inserted earlier is not duplicated.
      if (!newAdder.isExclusive())
        {
        assignedAdders.add(newAdder);
        } else
        {
        if (findObjectByID(assignedAdders, newAdder.getXMLID()) != null)
          {
          assignedAdders.set(assignedAdders.indexOf(findObjectByID(assignedAdders, newAdder.getXMLID())), newAdder);
          } else
          assignedAdders.add(newAdder);
        }

      }

    children = root.getChildren("MODIFIER");
    Iterator modifierIter = children.iterator();
    while (modifierIter.hasNext())
      {
      Element modifierEl = (Element) modifierIter.next();
      Modifier mod = null;

      // Lookup order: this object's available modifiers, then the active template's modifiers,
      // then Modifier.getInstance on the saved element.
      String modId = XMLUtility.getValue(modifierEl, "XMLID");
      if (null != modId && modId.trim().length() > 0)
        {
        for (Modifier avail : getAvailableModifiers())
          {
          if (avail.getXMLID().equals(modId))
            {
            mod = avail.clone();
            break;
            }
          }
        if (mod == null)
          {
          Iterator i = (HeroDesigner.getActiveTemplate().getModifiers()).iterator();
          while (i.hasNext())
            {
            GenericObject go = (GenericObject) i.next();
            if (go.getXMLID().equals(modId))
              {
              mod = (Modifier) go.clone();
              break;
              }
            }
          }
        }

      if (null == mod)
        {
        mod = Modifier.getInstance(modifierEl);
        }
      if (mod != null)
        {
        // The parent is set first, so anything the modifier reads through its parent during
        // restore sees this object.
        mod.setParent(this);
        mod.restoreFromSave(modifierEl);

        // validate the settings
        if (null == mod.getDisplay() || mod.getDisplay().trim().length() == 0)
          {
          // A modifier saved without display text falls back to its alias.
          mod.setDisplay(mod.getAlias());
          }

        assignedModifiers.add(mod);
        }
      }

    tempValue = XMLUtility.getValue(root, "INPUT");
    if (tempValue != null)
      {
      input = tempValue;
      }
    // Re-runs setAlias so adjustAliasWithLevels reflects the restored alias and levels.
    setAlias(alias);
    }

  public void setAlias(String theAlias)
    {
    // With the abbreviation preference on, any non-blank abbreviation is replaced by the new alias
    // too.
    if (HeroDesigner.getInstance().getPrefs().useAbbreviations() && abbreviation != null && abbreviation.trim().length() > 0)
      {
      abbreviation = theAlias;
      }
    if (HeroDesigner.getInstance().getPrefs().useAbbreviations() && wgAbbreviation != null && wgAbbreviation.trim().length() > 0)
      {
      wgAbbreviation = theAlias;
      }

    alias = theAlias;

    if (theAlias == null)
      return;

    // Keeps the alias tracking levels only if its first number equals the computed figure. Example
    // at 3 levels, multiplier 1: Fire 3d6 keeps tracking, while Fire 2d6 is treated as user text
    // and left alone. An alias with no digits leaves the flag unchanged. display must not be null
    // here.
    if (display.indexOf("[LVL]") >= 0)
      {
      String sAlias = theAlias;
      // Only set adjustAliasWithLevels if there is a number in there:
      // find the number and compare it to the calculated text
      String bonusString = "" + NumberFormat.getInstance().format(getLevels() * getLevelMultiplier());
      if (levelPower != 1)
        {
        bonusString = "" + NumberFormat.getInstance().format((long) (getLevelMultiplier() * (Math.pow(levelPower, getLevels()))));
        }
      int startIndex = -1;
      int endIndex = -1;
      for (int x = 0; x < sAlias.length(); x++)
        {
        Character currentChar = sAlias.charAt(x);
        if (Character.isDigit(currentChar) && startIndex == -1)
          {
          startIndex = x;
          } else if ((!Character.isDigit(currentChar) && currentChar != ',') && startIndex >= 0 && endIndex == -1)
          {
          endIndex = x;
          break;
          }
        }
      if (startIndex >= 0)
        {
        if (endIndex <= startIndex)
          {
          endIndex = sAlias.length();
          }
        String number = sAlias.substring(startIndex, endIndex);
        if (number.equals(bonusString))
          {
          adjustAliasWithLevels = true;
          } else
          adjustAliasWithLevels = false;
        }
      }
    }

  public void setAppAdjusted(boolean appAdjusted)
    {
    this.appAdjusted = appAdjusted;
    }

  /**
   * Sets new adders
   * 
   * @param assignedAdders
   *          The new adders
   */
  public void setAssignedAdders(ArrayList<Adder> assignedAdders)
    {
    this.assignedAdders = assignedAdders;
    }

  /**
   * Sets new modifiers
   * 
   * @param assignedModifiers
   *          The new modifiers
   */
  public void setAssignedModifiers(ArrayList<Modifier> assignedModifiers)
    {
    this.assignedModifiers = assignedModifiers;
    }

  /**
   * Sets the available adders
   * 
   * @param availableAdders
   *          The new adders
   */
  public void setAvailableAdders(ArrayList<Adder> availableAdders)
    {
    this.availableAdders = availableAdders;
    }

  /**
   * Sets the available modifiers
   * 
   * @param availableModifiers
   *          The new modifiers
   */
  public void setAvailableModifiers(ArrayList<Modifier> availableModifiers)
    {
    this.availableModifiers = availableModifiers;
    }

  /**
   * Force cost
   */
  public void setBaseCost(double cost)
    {
    baseCost = cost;
    }

  public void setCarried(boolean carried)
    {
    this.carried = carried;
    }

  public void setDefinition(String defin)
    {
    definition = defin;
    }

  public void setDisplay(String value)
    {
    display = value;
    if (null != display && display.indexOf("[LVL]") >= 0)
      {
      dynamicDisplay = true;
      } else
      {
      dynamicDisplay = false;
      }
    }

  /**
   * Sets whether the active cost is displayed.
   * 
   * @param display
   */
  public void setDisplayActiveCost(boolean display)
    {
    displayActiveCost = display;
    }

  /**
   * Sets the examples
   */
  public void setExamples(ArrayList<String> ex)
    {
    examples = ex;
    }

  public void setExclusive(boolean exclus)
    {
    exclusive = exclus;
    }

  public void setFixedValue(boolean fixed)
    {
    fixedValue = fixed;
    }

  /**
   * Sets the internal ID for the object
   * 
   * @param id
   *          The internal id
   */
  public void setID(long id)
    {
    this.id = id;
    }

  public void setIncludeNotesInPrintout(boolean includeNotesInPrintout)
    {
    this.includeNotesInPrintout = includeNotesInPrintout;
    }

  /**
   * Sets the user input.
   * 
   * @param input
   *          The new input
   */
  public void setInput(String input)
    {
    this.input = input;
    }

  public void setInputExamples(ArrayList<String> defaults)
    {
    this.examples = defaults;
    }

  public void setIsEquipment(boolean isEquipment)
    {
    this.isEquipment = isEquipment;
    }

  public void setIsPrefab(boolean setting)
    {
    isPrefab = setting;
    }

  public boolean getIsPrefab()
    {
    return isPrefab;
    }

  public void setLevelCost(double cost)
    {
    levelCost = cost;
    }

  public void setLevelMultiplier(int mult)
    {
    this.levelMultiplier = mult;
    }

  public void setLevelPower(int power)
    {
    levelPower = power;
    }

  public void setLevels(int level)
    {
    // Clamps to the level bounds: with bounds 1 and 20, 25 is stored as 20 and 0 as 1.
    if (level < minimumLevel)
      levels = minimumLevel;
    else if (level > maxLevel)
      levels = maxLevel;
    else
      levels = level;
    }

  /**
   * Sets the increment level value.
   * 
   * @param val
   *          The new value
   */
  public void setLevelValue(double val)
    {
    levelValue = val;
    }

  public void setMainPower(CompoundPower mainPower)
    {
    this.mainPower = mainPower;
    }

  public void setMaxCost(double cost)
    {
    maxCost = cost;
    maxSet = true;
    }

  public void setMaxLevel(int max)
    {
    maxLevel = max;
    }

  /**
   * Forces the minimum cost of the object.
   * 
   * @param cost
   *          The minimum to force
   */
  public void setMinimumCost(double cost)
    {
    minimumCost = cost;
    }

  public void setMinimumLevel(int min)
    {
    minimumLevel = min;
    }

  public void setMultiplier(double multiplier)
    {
    this.multiplier = multiplier;
    }

  /**
   * Sets the power name
   * 
   * @param name
   *          The new name
   */
  public void setName(String name)
    {
    this.name = name;
    }

  public void setNotes(String notes)
    {
    this.notes = notes;
    }

  /**
   * Sets the new options
   * 
   * @param options
   *          The new options
   */
  public void setOptions(ArrayList<Adder> options)
    {
    this.options = options;
    }

  public void setParent(List parent)
    {
    // Also records the parent's id for saving; null detaches and sets parentID to -1.
    this.parent = parent;
    if (parent != null)
      {
      this.parentID = parent.getID();
      } else
      {
      this.parentID = -1;
      }
    }

  /**
   * Sets the position relative to other similar objects
   */
  public void setPosition(int position)
    {
    this.position = position;
    }

  public void setPower(boolean isPower)
    {
    this.isPower = isPower;
    }

  /**
   * Sets the price of the object in the applicable monetary unit
   * 
   * @param price
   *          The price of the generic object
   */
  public void setPrice(double price)
    {
    // Ignored without an active hero; otherwise stores price × the rules' conversion, so getPrice
    // returns the value passed in.
    if (HeroDesigner.getActiveHero() == null)
      return;

    this.price = price * HeroDesigner.getActiveHero().getRules().getEquipmentCostConversion();
    }

  /**
   * Sets the selected option
   * 
   * @param selectedOption
   *          The newly selected option
   */
  public void setSelectedOption(Adder selectedOption)
    {
    // Stores a clone with the caller's id, so equals still matches the entry in options, which is
    // then flagged selected.
    if (selectedOption != null)
      {
      long id = selectedOption.getID();
      selectedOption = selectedOption.clone();
      selectedOption.setID(id);
      }
    Adder old = null;
    old = this.selectedOption;
    this.selectedOption = selectedOption;
    // Reselecting the same option keeps the old base cost when the option's value is not fixed, so
    // an edited cost survives.
    if (old != null && this.selectedOption != null && old.getXMLID().equals(this.selectedOption.getXMLID()) && !old.isFixedValue())
      {
      // preserve the base cost if value isn't fixed and it
      // is the same adder
      this.selectedOption.setBaseCost(old.getBaseCost());
      }

    if (options != null)
      for (Adder add : options)
        {
        if (add.equals(selectedOption))
          add.setSelected(true);
        else
          add.setSelected(false);
        }

    if (selectedOption == null)
      return;
    this.selectedOption.setSelected(true);
    // Option values override this object's only where set: base cost always, min/max when flagged,
    // level cost and multiplier when positive, level power above 1, level value and minimum level
    // when non-zero, and definition, types and examples when non-empty.
    setBaseCost(selectedOption.getBaseCost());
    if (selectedOption.isMinSet())
      {
      setMinimumCost(selectedOption.getMinimumCost());
      minSet = true;
      }
    if (selectedOption.isMaxSet())
      {
      setMaxCost(selectedOption.getMaxCost());
      maxSet = true;
      }

    if (selectedOption.getLevelCost() > 0)
      {
      setLevelCost(selectedOption.getLevelCost());
      }
    if (selectedOption.getLevelMultiplier() > 0)
      {
      setLevelMultiplier(selectedOption.getLevelMultiplier());
      }
    if (selectedOption.getLevelPower() > 1)
      {
      setLevelPower(selectedOption.getLevelPower());
      }
    if (selectedOption.getLevelValue() != 0)
      {
      setLevelValue(selectedOption.getLevelValue());
      }
    if (selectedOption.getMinimumLevel() != 0)
      {
      setMinimumLevel(selectedOption.getMinimumLevel());
      }
    if (selectedOption.getDefinition() != null && selectedOption.getDefinition().trim().length() > 0)
      {
      setDefinition(selectedOption.getDefinition());
      }
    if (selectedOption.getTypes() != null && selectedOption.getTypes().size() > 0)
      {
      setTypes(selectedOption.getTypes());
      }
    if (selectedOption.getExamples() != null && selectedOption.getExamples().size() > 0)
      {
      setExamples(selectedOption.getExamples());
      }

    allowsOtherModifiers = selectedOption.allowsOtherModifiers();
    allowsOtherAdders = selectedOption.allowsOtherAdders();

    // Assigned adders that the new option also offers take the option's base cost.
    ArrayList adderList = selectedOption.getAvailableAdders();
    for (int x = 0; x < adderList.size(); x++)
      {
      Adder add = (Adder) adderList.get(x);
      ArrayList assAdd = getAssignedAdders();

      for (int y = 0; y < assAdd.size(); y++)
        {
        Adder ass = (Adder) assAdd.get(y);
        if (ass.getXMLID().equals(add.getXMLID()))
          {
          ass.setBaseCost(add.getBaseCost());
          break;
          }
        }
      }

    // Walks backwards so removals do not skip entries: adders the old option offered are dropped
    // unless the new option offers them too, in which case the new option's adder takes the
    // assigned base cost.
    if (old != null)
      for (int i = getAssignedAdders().size() - 1; i >= 0; i--)
        {
        Adder out = getAssignedAdders().get(i);
        if (findObjectByID(old.getAvailableAdders(), out.getXMLID()) != null)
          {
          // keep adders that the new option also offers, drop the rest
          boolean found = false;
          Iterator<Adder> adderIter = selectedOption.getAvailableAdders().iterator();
          while (adderIter.hasNext())
            {
            Adder nextAdder = adderIter.next();
            if (nextAdder.getXMLID().equals(out.getXMLID()))
              {
              nextAdder.setBaseCost(out.getBaseCost());
              found = true;
              break;
              }

            }
          if (!found)
            getAssignedAdders().remove(out);
          }
        }
    }

  /**
   * Used for adders and modifiers, so the parent object knows what types there are (such as OCV, HEALING)
   * 
   * @param types
   *          The new type list
   */
  public void setTypes(ArrayList<String> types)
    {
    this.types = types;
    }

  /**
   * Whether ultra or not
   * 
   * @param ultra
   *          The new ultra finding
   */
  public void setUltra(boolean ultra)
    {
    this.ultra = ultra;
    }

  /**
   * If the power uses END Reserve
   * 
   * @param useENDReserve
   *          The new finding
   */
  public void setUseENDReserve(boolean useENDReserve)
    {
    this.useENDReserve = useENDReserve;
    }

  public void setUserInput(boolean userInput)
    {
    this.userInput = userInput;
    }

  /**
   * Sets whether the power is visible.
   * 
   * @param visible
   *          The new visibility
   */
  public void setVisible(boolean visible)
    {
    this.visible = visible;
    }

  public void setWeight(double kg)
    {
    // Takes kilograms under the metric preference and pounds otherwise; both are stored as pounds.
    double newKG = kg;

    if (HeroDesigner.getInstance().getPrefs().isMetric())
      newKG = kg * 1000.0 / 453.5924; // convert to lbs
    if (weight == newKG)
      return;
    weight = newKG;
    }

  /**
   * Sets the XMLID of the generic Object
   * 
   * @param xmlID
   *          The new XMLID
   */
  public void setXMLID(String xmlID)
    {
    this.xmlID = xmlID;
    }

  public boolean showBuildDialog()
    {
    // Only non-powers under the quick-assign preference may skip the dialog, and then only if
    // SHOWDIALOG said N.
    if (!isPower() && HeroDesigner.getInstance().getPrefs().useQuickAssign())
      return showBuildDialog;
    else
      return true;
    }

  /**
   * Returns the current string representation of the GenericObject
   * 
   * @return The string representation of the GenericObject
   */
  public String toString()
    {
    String name = "";
    // The abbreviation preference is switched off for the duration of the call and then restored,
    // so the text does not depend on it; prefabs show their text output and real cost as HTML.
    boolean useAbbreviations = HeroDesigner.getInstance().getPrefs().useAbbreviations();

    HeroDesigner.getInstance().getPrefs().setUseAbbreviations(false);
    name = getDisplay();
    if (isPrefab)
      {
      name = "<html>" + getTextOutput() + "<br><b>Real Cost: " + Rounder.roundUp(getRealCost()) + "</b></html>";
      }
    HeroDesigner.getInstance().getPrefs().setUseAbbreviations(useAbbreviations);

    return name;
    }

  /**
   * Whether the power uses END
   * 
   * @return Whether the power uses END, adjusted by modifiers.
   */
  public boolean usesEND()
    {
    // A set apperend also rewrites the usesEND field, positive meaning END. Then CHARGES turns END
    // off, COSTSEND, checked after it, turns it back on, and REDUCEDEND keeps END only for its
    // half-END option.
    boolean flag = usesEND;
    if (apperend != -1)
      {
      usesEND = apperend > 0;
      flag = usesEND;
      }

    // check for modifier things which set this
    ArrayList mods = new ArrayList();
    mods.addAll(getAssignedModifiers());

    List parentList = getParentList();
    if (getMainPower() != null)
      parentList = getMainPower().getParentList();
    if (parentList != null)
      mods.addAll(parentList.getAssignedModifiers());

    if (findObjectByID(mods, "CHARGES") != null)
      flag = false;

    if (findObjectByID(mods, "COSTSEND") != null)
      flag = true;

    if (findObjectByID(mods, "REDUCEDEND") != null)
      {
      Modifier m = (Modifier) findObjectByID(mods, "REDUCEDEND");
      if (m.getSelectedOption().getXMLID().equals("HALFEND"))
        flag = true;
      else
        flag = false;
      }

    return flag;
    }

  public boolean verifyModifiers()
    {
    // Checks every modifier against the object, or for a List every common modifier against every
    // slot, reporting each illegal one in a warning dialog and dropping it under the
    // removeIllegalMods preference. Returns false only when that preference is on and something
    // was dropped; a failure in any part of a compound power returns false at once.
    HeroDesigner.lastEdit = System.currentTimeMillis();

    if (this instanceof CompoundPower)
      {
      Iterator i = ((CompoundPower) this).getPowers().iterator();
      while (i.hasNext())
        {
        GenericObject obj = (GenericObject) i.next();
        if (!obj.verifyModifiers())
          {
          appAdjusted = true;
          return false;
          }
        }
      }

    boolean ok = true;
    // Skipped entirely when checking during edit is off, and always for disadvantages.
    if (!HeroDesigner.getInstance().getPrefs().checkModsDuringEdit() || this instanceof Disadvantage)
      return ok;

    boolean remove = HeroDesigner.getInstance().getPrefs().removeIllegalMods();
    ArrayList assignedMods = getAssignedModifiers();
    String title = "";
    // When the main window is not showing, each message is prefixed with the character's name.
    if (!HeroDesigner.getAppFrame().isShowing())
      {
      title += "Invalid modifier found on " + HeroDesigner.getActiveHero().getCharacterName() + ":\n\n";
      }

    // Check this entity
    if (this instanceof List && ((List) this).getObjects().size() > 0)
      {
      Iterator i = ((List) this).getObjects().iterator();
      boolean maneuverPresent = false;
      while (i.hasNext())
        {
        GenericObject obj = (GenericObject) i.next();
        if (obj instanceof Maneuver)
          {
          maneuverPresent = true;
          }
        // Compound slots are detached, and each part is checked on its own with the same steps as
        // an ordinary slot, then reattached.
        if (obj instanceof CompoundPower)
          {
          CompoundPower cp = (CompoundPower) obj;
          cp.setParent(null);
          Iterator i2 = cp.getPowers().iterator();
          while (i2.hasNext())
            {
            GenericObject obj2 = (GenericObject) i2.next();
            obj2.setParent(null);
            ArrayList subModList = obj2.getAssignedModifiers();
            ArrayList subModListCopy = new ArrayList();
            subModListCopy.addAll(subModList);
            ArrayList<Modifier> subBadModList = new ArrayList<Modifier>();

            // Collects list modifiers the part lacks; they are appended to its modifiers so
            // Modifier.included sees them as its own.
            Iterator l2 = assignedMods.iterator();
            while (l2.hasNext())
              {
              Modifier mod = (Modifier) l2.next();
              if (findObjectByID(subModList, mod.getXMLID()) != null)
                continue;
              subBadModList.add(mod);
              }

            subModListCopy.addAll(subBadModList);
            obj2.setAssignedModifiers(subModListCopy);

            // Works backwards through the candidates: each is taken out of both lists, checked,
            // and put back at index j unless it is illegal and removal is on.
            for (int j = subBadModList.size() - 1; j >= 0; j--)
              {
              Modifier m = subBadModList.get(j);
              subModListCopy.remove(m);
              assignedMods.remove(m);
              obj2.setAssignedModifiers(subModListCopy);

              if (!obj2.allowsOtherModifiers())
                {
                String wholeMsg = title + "The Common Modifier " + m.getAlias() + " is not a legal modifier on the slot "
                        + (obj2.getName().trim().length() > 0 ? obj2.getName() + ": " + obj2.getAlias() : obj2.getAlias())
                        + ".  Reason:\n\n" + obj2.getAlias() + " does not allow modifiers with its current configuration." + "\n\n"
                        + (remove ? m.getAlias() + " will be removed from the List " + getAlias() + "." : "");
                JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), wholeMsg, "Modifier not allowed on ability", JOptionPane.WARNING_MESSAGE);
                appAdjusted = true;
                if (remove)
                  continue;
                } else
                {
                // Check the mod, act accordingly.
                obj2.setListModCheck(true);
                String reason = m.included(obj2);
                obj2.setListModCheck(false);
                if (reason.trim().length() > 0)
                  {
                  obj2.setListModCheck(true);
                  reason = m.included(obj2);
                  obj2.setListModCheck(false);
                  String wholeMsg = title + "The Common Modifier " + m.getAlias() + " is not a legal modifier on "
                          + (this.getName().trim().length() > 0 ? this.getName() + ": " + this.getAlias() : this.getAlias()) + ".  Reason:\n\n" + reason
                          + "\n\n" + (remove ? m.getAlias() + " will be removed from the List " + getAlias() + "." : "");
                  JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), wholeMsg, "Modifier not allowed on ability", JOptionPane.WARNING_MESSAGE);
                  appAdjusted = true;
                  if (remove)
                    {
                    ok = false;
                    continue;
                    }
                  }
                }

              // A kept modifier rejoins the list unless it is exclusive and another with its XMLID
              // is already there; MODIFIER ids always rejoin.
              subModListCopy.add(j, m);
              if (m.getXMLID().equals("MODIFIER") || !m.isExclusive() || findObjectByID(assignedMods, m.getXMLID()) == null)
                assignedMods.add(j, m);
              }

            // Restores the part's original modifier list and parent once its checks are done.
            obj2.setAssignedModifiers(subModList);
            obj2.setParent((List) this);
            setAssignedModifiers(assignedMods);
            }

          cp.setParent((List) this);
          continue;
          }

        // Ordinary slots go through the same steps as compound parts above.
        ArrayList subModList = obj.getAssignedModifiers();
        ArrayList subModListCopy = new ArrayList();
        subModListCopy.addAll(subModList);
        ArrayList<Modifier> subBadModList = new ArrayList<Modifier>();

        for (Modifier mod : (ArrayList<Modifier>) assignedMods)
          {
          if (findObjectByID(subModList, mod.getXMLID()) != null)
            continue;
          subBadModList.add(mod);
          }

        subModListCopy.addAll(subBadModList);
        obj.setAssignedModifiers(subModListCopy);
        // Detached while checking, so getAllAssignedModifiers does not also pull in the list's
        // copies.
        obj.setParent(null);

        for (int j = subBadModList.size() - 1; j >= 0; j--)
          {
          Modifier m = subBadModList.get(j);
          subModListCopy.remove(m);
          assignedMods.remove(m);
          obj.setAssignedModifiers(subModListCopy);

          if (!obj.allowsOtherModifiers())
            {
            String wholeMsg = title + "The Common Modifier " + m.getAlias() + " is not a legal modifier on the slot "
                    + (obj.getName().trim().length() > 0 ? obj.getName() + ": " + obj.getAlias() : obj.getAlias()) + ".  Reason:\n\n" + obj.getAlias()
                    + " does not allow modifiers with its current configuration." + "\n\n"
                    + (remove ? m.getAlias() + " will be removed from the List " + getAlias() + "." : "");
            JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), wholeMsg, "Modifier not allowed on ability", JOptionPane.WARNING_MESSAGE);
            appAdjusted = true;
            if (remove)
              continue;
            } else
            {
            // Check the mod, act accordingly.
            obj.setListModCheck(true);
            String reason = m.included(obj);
            obj.setListModCheck(false);
            if (reason.trim().length() > 0)
              {
              String wholeMsg = title + "The Common Modifier " + m.getAlias() + " is not a legal modifier on "
                      + (this.getName().trim().length() > 0 ? this.getName() + ": " + this.getAlias() : this.getAlias()) + ".  Reason:\n\n" + reason + "\n\n"
                      + (remove ? m.getAlias() + " will be removed from the List " + getAlias() + "." : "");
              JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), wholeMsg, "Modifier not allowed on ability", JOptionPane.WARNING_MESSAGE);
              appAdjusted = true;
              if (remove)
                {
                ok = false;
                continue;
                }
              }
            }

          subModListCopy.add(j, m);
          if (m.getXMLID().equals("MODIFIER") || !m.isExclusive() || findObjectByID(assignedMods, m.getXMLID()) == null)
            assignedMods.add(j, m);
          }

        obj.setAssignedModifiers(subModList);
        obj.setParent((List) this);
        setAssignedModifiers(assignedMods);
        }

      // With a Maneuver among the slots, each common modifier is also checked against the list
      // itself; failures are reported and make the result false under the removal preference, but
      // nothing is removed here.
      if (ok && maneuverPresent)
        {
        for (Modifier modifier : (ArrayList<Modifier>) assignedMods)
          {
          String importTrait = modifier.included(this);
          if (importTrait.trim().length() > 0)
            {
            String wholeMsg = title + "The Common Modifier " + modifier.getAlias() + " is not a legal modifier on "
                    + (this.getName().trim().length() > 0 ? this.getName() + ": " + this.getAlias() : this.getAlias()) + ".  Reason:\n\n" + importTrait
                    + "\n\n" + (remove ? modifier.getAlias() + " will be removed from the List " + getAlias() + "." : "");
            JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), wholeMsg, "Modifier not allowed on ability", JOptionPane.WARNING_MESSAGE);
            appAdjusted = true;
            if (remove)
              ok = false;
            }
          }
        }

      if (remove)
        return ok;
      return true;
      } else
      {
      // Single object: each modifier is taken out, checked against the object without it, and put
      // back at the same index if legal or if removal is off. On a NakedModifier only private
      // modifiers and limitations are checked.
      for (int i = assignedMods.size() - 1; i >= 0; i--)
        {
        Modifier m = (Modifier) assignedMods.get(i);
        if (m.isPrivate() || m.isLimitation() || !(this instanceof NakedModifier))
          {
          assignedMods.remove(i);
          setAssignedModifiers(assignedMods);
          if (!allowsOtherModifiers())
            {
            String wholeMsg = title + m.getAlias() + " is not a legal modifier on "
                    + (this.getName().trim().length() > 0 ? this.getName() + ": " + this.getAlias() : this.getAlias()) + ".  Reason:\n\n" + getAlias()
                    + " does not allow modifiers with its current configuration." + "\n\n"
                    + (remove ? m.getAlias() + " will be removed from " + getAlias() + "." : "");
            JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), wholeMsg, "Modifier not allowed on ability", JOptionPane.WARNING_MESSAGE);
            appAdjusted = true;
            if (remove)
              continue;
            } else
            {
            // Check the mod, act accordingly.
            String reason = m.included(this);

            // need to grab what the actual characteristic will
            // be when added.
            if (this instanceof Characteristic && ((Characteristic) this).addModifiersToBase())
              {
              // A characteristic that adds modifiers to its base is checked as a clone whose
              // levels include the hero's current value of that characteristic, so 10 bought
              // levels on a value of 20 are checked as 30.
              Characteristic myChar = (Characteristic) ((Characteristic) this).clone();
              for (int x = 0; x < HeroDesigner.getActiveHero().getCharacteristics().size(); x++)
                {
                Characteristic tempChar = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(x);
                if (tempChar.getXMLID().equals(myChar.getXMLID()))
                  {
                  double tempVal = tempChar.getCharacteristicValue();
                  myChar.setLevels(myChar.getLevels() + (int) tempVal);
                  break;
                  }
                }
              reason = m.included(myChar);
              }

            if (reason.trim().length() > 0)
              {
              String wholeMsg = title + m.getAlias() + " is not a legal modifier on "
                      + (this.getName().trim().length() > 0 ? this.getName() + ": " + this.getAlias() : this.getAlias()) + ".  Reason:\n\n" + reason
                      + "\n\n" + (remove ? m.getAlias() + " will be removed from " + getAlias() + "." : "");
              JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), wholeMsg, "Modifier not allowed on ability", JOptionPane.WARNING_MESSAGE);
              appAdjusted = true;
              if (remove)
                {
                ok = false;
                continue;
                }
              }
            }
          if (m.getXMLID().equals("MODIFIER") || !m.isExclusive() || findObjectByID(assignedMods, m.getXMLID()) == null)
            assignedMods.add(i, m);
          }
        }
      // Stores the filtered list back once all modifiers have been checked.
      setAssignedModifiers(assignedMods);
      }

    if (remove)
      return ok;
    return true;
    }

  }
