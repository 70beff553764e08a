/*
 * Builds modifiers from XML elements and evaluates them for the objects they attach to.
 * getInstance maps the element's XMLID to a specialised subclass, or falls back to this class. The
 * constructor and init read cost bounds, display flags, duration and the excludes and requires
 * lists. restoreFromSave then applies the saved PRIVATE, FORCEALLOW and COMMENTS values, and
 * getSaveXML writes them back out. getTotalValue combines base cost, adders, levels and nested
 * modifiers into a value rounded to quarters; getFraction formats that value and getColumn2Output
 * builds the display text. included uses the parent, resolved through getProgenitor, to decide
 * whether the modifier may be applied.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.disads.Disadvantage;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class Modifier extends GenericObject
{

	/**
	 * isLimitationSet records whether ISLIMITATION was present, so isLimitation returns the stored
	 * flag instead of inferring it from costs. availableCheck changes how equals matches modifiers
	 * that share an XMLID. isMultiplier forces the "x" style in getFraction.
	 */
	protected boolean isLimitation, isLimitationSet, availableCheck, isMultiplier;

	/**
	 * XMLIDs (from EXCLUDES children) that block this modifier when found on the parent, its
	 * modifiers or its selected adders; compared trimmed and upper-cased in included.
	 */
	protected ArrayList<String> excludes;

	/**
	 * The object this modifier is attached to; it may itself be a Modifier, which getProgenitor
	 * walks through and which makes useMultiplier return true.
	 */
	protected GenericObject parent;

	/**
	 * Required XMLIDs from REQUIRES children, each optionally written as "XMLID.OPTION" to also
	 * demand a selected option with that XMLID.
	 */
	protected ArrayList<String> requires;

	/**
	 * Duration restriction checked in included: INSTANT, CONSTANT, PERSISTENT or INHERENT, matched
	 * ignoring case; null or blank means no restriction.
	 */
	protected String duration;

	/**
	 * When true, every entry in requires must be met; when false, meeting any one entry is enough.
	 */
	protected boolean requiresAll;

	/**
	 * Display switches read by getColumn2Output and toString. privateMod holds the private
	 * setting, but isPrivate only reports it for modifiers with no progenitor or whose progenitor
	 * is a List or NakedModifier.
	 */
	protected boolean fullDisplay, showOptionOnly, showOptionInParens, showInputInParens, privateMod;

	/**
	 * Cleared through setDisplayInString; getColumn2Output checks this flag on the selected option
	 * before showing the option's alias.
	 */
	protected boolean displayInString = true;

	/**
	 * Free-text note appended inside the parentheses of getColumn2Output; may be null after
	 * restoreFromSave, which getComments turns into "".
	 */
	protected String comments;

	/**
	 * When true, included skips every duration, type, exclusion and requirement check, and
	 * getFraction may append "*" if the preference flagForcedModifiers is on.
	 */
	protected boolean forceAllow = false;

	/**
	 * Factory that picks the subclass for the element's XMLID, compared trimmed and upper-cased,
	 * so "focus " and "FOCUS" both give a Focus. A missing or blank XMLID becomes GENERIC_OBJECT.
	 * That ID has no branch of its own, so it falls through to a plain Modifier, as do all
	 * unrecognised IDs.
	 */
	public static Modifier getInstance(Element ele) {
		String ID = XMLUtility.getValue(ele,"XMLID");
		if ((ID == null) || (ID.trim().length() == 0))
			ID = "GENERIC_OBJECT";
		ID = ID.trim().toUpperCase();
		if (ID.equals("ONLYTOACTIVATE"))
			return new OnlyToActivate(ele);
		if (ID.equals("TIMELIMIT"))
			return new TimeLimit(ele);
		if (ID.equals("HALFRANGEMODIFIER"))
			return new HalfRangeModifier(ele);
		if (ID.equals("DAMAGEOVERTIME"))
			return new DamageOverTime(ele);
		if (ID.equals("AVAD"))
			return new AVAD(ele);
		if (ID.equals("DOUBLEENDCOST"))
			return new DoubleEnduranceCost(ele);
		if (ID.equals("PHYSICALMANIFESTATION"))
			return new PhysicalManifestation(ele);
		if (ID.equals("TRANSPARENT"))
			return new Transparent(ele);
		if (ID.equals("SEMIARMORPIERCING"))
			return new SemiArmorPiercing(ele);
		if (ID.equals("PARTIALCOVERAGE"))
			return new PartialCoverage(ele);
		if (ID.equals("NOTELEPORT"))
			return new CannotEscapeWithTeleport(ele);
		if (ID.equals("LIMITEDARCOFFIRE"))
			return new LimitedArcOfFire(ele);
		if (ID.equals("REQUIREDHANDS"))
			return new RequiredHands(ele);
		if (ID.equals("REALWEAPON"))
			return new RealWeapon(ele);
		if (ID.equals("MOBILE"))
			return new Mobile(ele);
		if (ID.equals("LINGERING"))
			return new Lingering(ele);
		if (ID.equals("VARIABLETARGETS"))
			return new VariableTarget(ele);
		if (ID.equals("FEEDBACK"))
			return new Feedback(ele);
		if (ID.equals("ONLYONAPPROPRIATETERRAIN"))
			return new OnlyOnAppropriateTerrain(ele);
		if (ID.equals("DROPPED"))
			return new Dropped(ele);
		if (ID.equals("DELAYEDRETURNRATE"))
			return new DelayedReturnRate(ele);
		if (ID.equals("VARIABLEEFFECT"))
			return new VariableEffect(ele);
		if (ID.equals("ONLYTOSTARTING"))
			return new OnlyToStarting(ele);
		if (ID.equals("SELFONLY"))
			return new SelfOnly(ele);
		if (ID.equals("OTHERSONLY"))
			return new OthersOnly(ele);
		if (ID.equals("BEAM"))
			return new Beam(ele);
		if (ID.equals("CANBEMISSILEDEFLECTED"))
			return new CanBeMissileDeflected(ele);
		if (ID.equals("NOKB"))
			return new NoKB(ele);
		if (ID.equals("COSTSENDONLYTOACTIVATE"))
			return new CostsENDOnlyToActivate(ele);
		if (ID.equals("HARDENED"))
			return new Hardened(ele);
		if (ID.equals("DOESNOTPROVIDEMENTALAWARENESS"))
			return new DoesNotProvideMentalAwareness(ele);
		if (ID.equals("NOTTHROUGHMINDLINK"))
			return new NotThroughMindLink(ele);
		if (ID.equals("COSTSENDTOMAINTAIN"))
			return new CostsENDToMaintain(ele);
		if (ID.equals("NORMALRANGE"))
			return new NormalRange(ele);
		if (ID.equals("TURNMODE"))
			return new TurnMode(ele);
		if (ID.equals("AFFECTSDESOLID"))
			return new AffectsDesolid(ele);
		if (ID.equals("AOE"))
			return new AreaEffect(ele);
		if (ID.equals("ARMORPIERCING"))
			return new ArmorPiercing(ele);
	    if (ID.equals("AVLD"))
	        return new AVLD(ele);
		if (ID.equals("AUTOFIRE"))
			return new Autofire(ele);
		if (ID.equals("BOECV"))
			return new BasedOnECV(ele);
		if (ID.equals("CUMULATIVE"))
			return new Cumulative(ele);
		if (ID.equals("DAMAGESHIELD"))
			return new DamageShield(ele);
		if (ID.equals("DELAYEDEFFECT"))
			return new DelayedEffect(ele);
		if (ID.equals("DIFFICULTTODISPEL"))
			return new DifficultToDispel(ele);
		if (ID.equals("DOESBODY"))
			return new DoesBODY(ele);
		if (ID.equals("DOESKB"))
			return new DoesKB(ele);
		if (ID.equals("DOUBLEKB"))
			return new DoubleKB(ele);
		if (ID.equals("CONTINUOUS"))
			return new Continuous(ele);
		if (ID.equals("PERSISTENT"))
			return new Persistent(ele);
		if (ID.equals("INHERENT"))
			return new Inherent(ele);
		if (ID.equals("EXPLOSION"))
			return new Explosion(ele);
		if (ID.equals("HOLEINTHEMIDDLE"))
			return new HoleInTheMiddle(ele);
		if (ID.equals("INDIRECT"))
			return new Indirect(ele);
		if (ID.equals("INVISIBLE"))
			return new Invisible(ele);
		if (ID.equals("MEGASCALE"))
			return new Megascale(ele);
		if (ID.equals("NND"))
			return new NND(ele);
		if (ID.equals("PENETRATING"))
			return new Penetrating(ele);
		if (ID.equals("PERSONALIMMUNITY"))
			return new PersonalImmunity(ele);
		if (ID.equals("INCREASEDMAXRANGE"))
			return new IncreasedMaxRange(ele);
		if (ID.equals("LOS"))
			return new LineOfSight(ele);
		if (ID.equals("NORANGEMODIFIER"))
			return new NoRangeModifier(ele);
		if (ID.equals("RANGED"))
			return new Ranged(ele);
		if (ID.equals("REDUCEDEND"))
			return new ReducedEND(ele);
		if (ID.equals("DELAYEDEND"))
			return new DelayedEND(ele);
		if (ID.equals("STICKY"))
			return new Sticky(ele);
		if (ID.equals("TRANSDIMENSIONAL"))
			return new Transdimensional(ele);
		if (ID.equals("TRIGGER"))
			return new Trigger(ele);
		if (ID.equals("UNCONTROLLED"))
			return new Uncontrolled(ele);
		if (ID.equals("UOO"))
			return new UsableOnOthers(ele);
		if (ID.equals("VARIABLEADVANTAGE"))
			return new VariableAdvantage(ele);
		if (ID.equals("ACTIVATIONROLL"))
			return new ActivationRoll(ele);
		if (ID.equals("ALWAYSON"))
			return new AlwaysOn(ele);
		if (ID.equals("CHARGES"))
			return new Charges(ele);
		if (ID.equals("CONCENTRATION"))
			return new Concentration(ele);
		if (ID.equals("INSTANT"))
			return new Instant(ele);
		if (ID.equals("NONPERSISTENT"))
			return new Nonpersistent(ele);
		if (ID.equals("COSTSEND"))
			return new CostsEND(ele);
		if (ID.equals("INCREASEDEND"))
			return new IncreasedEND(ele);
		if (ID.equals("EXTRATIME"))
			return new ExtraTime(ele);
		if (ID.equals("FOCUS"))
			return new Focus(ele);
		if (ID.equals("GESTURES"))
			return new Gestures(ele);
		if (ID.equals("INCANTATIONS"))
			return new Incantations(ele);
		if (ID.equals("LINKED"))
			return new Linked(ele);
		if (ID.equals("NORANGE"))
			return new NoRange(ele);
		if (ID.equals("LIMITEDRANGE"))
			return new LimitedRange(ele);
		if (ID.equals("RANGEBASEDONSTR"))
			return new RangeBasedOnSTR(ele);
		if (ID.equals("REDUCEDBYRANGE"))
			return new ReducedByRange(ele);
		if (ID.equals("SUBJECTTORANGEMODIFIER"))
			return new SubjectToRangeModifier(ele);
		if (ID.equals("REQUIRESASKILLROLL"))
			return new RequiresSkillRoll(ele);
		if (ID.equals("RESTRAINABLE"))
			return new Restrainable(ele);
		if (ID.equals("SIDEEFFECTS"))
			return new SideEffects(ele);
		if (ID.equals("VARIABLELIMITATIONS"))
			return new VariableLimitations(ele);
		if (ID.equals("VISIBLE"))
			return new Visible(ele);
	    if (ID.equals("AFFECTSPHYSICALWORLD"))
	        return new AffectsPhysicalWorld(ele);
	    if (ID.equals("ENDRESERVEOREND"))
	        return new ENDReserveOrEND(ele);
	    if (ID.equals("ACV"))
	        return new AlternateCombatValue(ele);
			
		// Unknown XMLIDs and GENERIC_OBJECT end here as an ordinary Modifier.
		return new Modifier(ele);
	}

	/**
	 * Main constructor used by getInstance and subclasses. Besides reading ISLIMITATION, it
	 * supplies ±10 as the cost bounds only when MINCOST or MAXCOST is blank. It also marks both
	 * bounds as active, which getTotalValue and getColumn2Output rely on when clamping.
	 */
	protected Modifier(Element ele) {
		super(ele);
		// Modifiers aimed at VPP, MP, EC or LIST objects start out private; restoreFromSave may
		// later override this from the saved PRIVATE attribute.
		privateMod = getTypes().contains("VPP") || getTypes().contains("MP") || getTypes().contains("EC") || getTypes().contains("LIST");
		// Default XMLID when the element has none, replaced just below whenever the element
		// supplies a non-blank one.
		xmlID = "MODIFIER";
		String ID = XMLUtility.getValue(ele,"XMLID");
		if ((ID != null) && (ID.trim().length() > 0))
			xmlID = ID;
		String val = XMLUtility.getValue(ele,"ISLIMITATION");
		if ((val != null) && (val.trim().length() > 0)) {
			isLimitationSet = true;
			// Any value beginning with Y, in any case, marks a limitation; any other non-blank
			// value stores false but still counts as set.
			isLimitation = val.trim().toUpperCase().startsWith("Y");
		}
		val = XMLUtility.getValue(ele,"MINCOST");
		if ((val == null) || (val.trim().length() == 0))
			minimumCost = -10;
		val = XMLUtility.getValue(ele,"MAXCOST");
		if ((val == null) || (val.trim().length() == 0))
			maxCost = 10;
		minSet = true;
		maxSet = true;
		val = XMLUtility.getValue(ele,"FIXEDVALUE");
		// A missing FIXEDVALUE entry makes the value fixed.
		if ((val == null) || (val.trim().length() == 0))
			fixedValue = true;

		resetID();
	}

	/**
	 * Constructor for subclasses that expect a specific XMLID. It only reports a mismatch to
	 * standard output and does not set the cost bounds, privacy or limitation flags that the other
	 * constructor sets.
	 */
	protected Modifier(Element ele, String forcedID) {
		super(ele);
		String XMLID = XMLUtility.getValue(ele,"XMLID");
		if (!XMLID.equals(forcedID))
			System.out.println("Error initing " + forcedID + ", check = " + XMLID);
	}

	/**
	 * Copies the parent reference, selected option and forceAllow onto the clone after
	 * super.clone, so the copy formats, checks inclusion and reports its progenitor like the
	 * original.
	 */
	@Override
	public Modifier clone() {
		Modifier mod = (Modifier) super.clone();
		mod.setParent(parent);
		mod.setSelectedOption(getSelectedOption());
		mod.setForceAllow(forceAllow);
		return mod;
	}

	/**
	 * Orders modifiers by their toString text, so sorting follows either the display name or the
	 * full HTML column text when fullDisplay is on.
	 */
	@Override
	public int compareTo(Object obj) {
		if (obj instanceof Modifier)
			return toString().compareTo(obj.toString());
		return toString().compareTo(obj.toString());
	}

	/**
	 * An empty type list means the modifier fits any ability type, so an ability with no type
	 * restriction matches every check; the list is created lazily so callers never see null here.
	 */
	@Override
	public boolean containsType(String check) {
		if (types == null)
			types = new ArrayList<String>();
		// If left blank, it is available for everything
		if (types.size() == 0)
			return true;
		return types.contains(check);

	}

	public boolean displayInString() {
		return displayInString;
	}

	/**
	 * Equality depends on XMLID first. Custom, generic and plain MODIFIER entries with the same
	 * XMLID match only on identical IDs. For other shared XMLIDs, either side having
	 * availableCheck set makes them equal; otherwise IDs must match. Different XMLIDs are never
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Modifier) {
			Modifier mod2 = (Modifier)o;
			//check the xmlids
			if (mod2.getXMLID().equals(getXMLID())) {
				//check to see if the objects are supposedly the same
				if (getXMLID().equals("CUSTOM_MODIFIER") || getXMLID().equals("GENERIC_OBJECT") || getXMLID().equals("MODIFIER"))
					return mod2.getID() == getID();
				else if (isAvailableCheck() || mod2.isAvailableCheck())
					return true;
				else if (!isAvailableCheck() && !mod2.isAvailableCheck())
					return getID() == mod2.getID();
			}
			else {
				//different xmlids cannot be the same
				if (getXMLID().equals("CUSTOM_MODIFIER") || getXMLID().equals("GENERIC_OBJECT") || mod2.getXMLID().equals("GENERIC_OBJECT") || mod2.getXMLID().equals("CUSTOM_MODIFIER")) {
					if (!getXMLID().equals(mod2.getXMLID()))
						return false;
				}
				else //any other xmlids cannot be the same
					return false;
			}
			if (isAvailableCheck() || mod2.isAvailableCheck())
				return getDisplay().equals(mod2.getDisplay());
			if ((isAvailableCheck() || mod2.isAvailableCheck())
					|| (getAlias().equals(mod2.getAlias())))
				return getBaseCost() == mod2.getBaseCost();
			return false;
		}
		return false;
	}

	/**
	 * Produces text such as "Alias Option Input, SubAlias (option; input; adder; comments; +1/2)".
	 * The option and input move inside the parentheses when their InParens flag is set. The cost
	 * shown is clamped to the bounds before formatting.
	 */
	@Override
	public String getColumn2Output() {
		
		//first build the alias with any showinparens items (options and inputs)
		String alias = "";
		// The alias, selected option and input are gathered here; showOptionOnly drops the alias
		// so only the option and input text remain.
		String first = "";
		if (!showOptionOnly)
			first += getAlias();
		double cost = getTotalValue();
		if ((!showOptionInParens) && (getSelectedOption() != null) && (getSelectedOption().displayInString()) && (getSelectedOption().getAlias().trim().length() > 0))
			first = (first + " " + getSelectedOption().getAlias()).trim();
		if ((!showInputInParens) && (getInput() != null) && (getInput().trim().length() > 0))
		{
			if (first.trim().length() > 0)
				first += " ";
			first += getInput();
		}
		first = first.trim();
		for (Modifier mod : getAssignedModifiers()) {
			first += ", " + mod.getAlias();
		}
		
		//count parenthesis
		int parenthesisCount = 0;
		int loc = 0;
		while (first.indexOf("(",loc) >= 0)
		{
			parenthesisCount++;
			loc = first.indexOf("(",loc) + 1;
		}
		loc = 0;
		while (first.indexOf(")",loc) >= 0)
		{
			parenthesisCount--;
			loc = first.indexOf(")",loc) + 1;
		}
		
		//add opening parenthesis
		if (parenthesisCount <= 0)
			first = first + " (";
		else
			first = first + "; ";
		
		//show options in parens
		if ((showOptionInParens) && (getSelectedOption() != null) && (getSelectedOption().displayInString()) && (getSelectedOption().getAlias().trim().length() > 0))
			first += getSelectedOption().getAlias().trim() + "; ";
		//show inputs in parens
		if ((showInputInParens) && (getInput() != null) && (getInput().trim().length() > 0))
			first += getInput() + "; ";
		//show all selected adders
		for (Adder a : getAssignedAdders()) {
			if ((a.isSelected()) && (a.getColumn2Output().trim().length() > 0))
				first += a.getColumn2Output().trim() + "; ";
		}
		//show comments
		if (getComments().trim().length() > 0)
			first += getComments() + "; ";
		// Clamp to the active bounds so the fraction never shows more than maxCost or less than
		// minimumCost, e.g. a computed +12 with maxCost 10 shows as +10.
		if ((cost > maxCost) && (maxSet))
			cost = maxCost;
		if ((cost < minimumCost) && (minSet))
			cost = minimumCost;
		//close last parenthesis
		first += getFraction(cost) + ")";
		// Counts the group just closed. With a balanced alias this drops to -1 and the loop below
		// adds nothing; with "Focus (OAF" it drops to 0, because the ")" closed the alias's own
		// parenthesis.
		parenthesisCount--;
		//close any parenthesis left open by the alias
		while (parenthesisCount > 0) {
			first += ")";
			parenthesisCount--;
		}
		if (alias.trim().length() > 0)
		{
			if (first.trim().length() > 0)
				first += ", ";
			first += alias;
		}
		return first;
	}

	public String getComments() {
		if (comments == null)
			comments = "";
		return comments;
	}

	public ModifierDialog getDialog(GenericObject parent, boolean isNew) {
		return new ModifierDialog(this, isNew,parent);
	}

	public ArrayList<String> getExcludes()
	{
		return excludes;
	}

	/**
	 * Formats a cost as a multiplier when useMultiplier says so, otherwise as a signed fraction.
	 */
	public String getFraction(double cost) {
		return getFraction(cost, useMultiplier());
	}

	/**
	 * Turns a numeric cost into display text. Multipliers show as "x2" or "x1/2"; other costs show
	 * signed whole numbers plus the nearest quarter, e.g. "-1 1/4". Zero gives "x1", "-0" for
	 * limitations, or "+0".
	 */
	private String getFraction(double cost, boolean multiplier) {
		String output = "";
		String forceFlag = "";
		if (HeroDesigner.getInstance().getPrefs().flagForcedModifiers() && forceAllow())
			forceFlag = "*";
		if (cost == 0)
		{
			if (multiplier)
				return "x1" + forceFlag;
			else if (isLimitation())
				return "-0" + forceFlag;
			return "+0" + forceFlag;
		}
		if (multiplier)
		{
			//a multiplier is adjusted 1/4 per change, 1 is already +0
			String text = "x";
			boolean reverse = false;
			if (cost < 0) {
				reverse = true;
				cost = Math.abs(cost);
			}
			//use any decimals as +1/x
			long longversion = Rounder.roundDown(cost + .0000001);
			String plusPart = "";
			if (longversion < cost)
			{
				// parent is cleared around the recursive call so that call's useMultiplier check
				// sees no parent, then restored. With cost 1.5 the leftover 0.5 formats as "+1/2",
				// the "+" is stripped, and the result is "x2 1/2".
				GenericObject tempParent = parent;
				parent = null;
				plusPart += getFraction(cost - longversion, false);
				parent = tempParent;
				if (plusPart.startsWith("+"))
					plusPart = plusPart.substring(1, plusPart.length());
			}
			if (plusPart.trim().length() > 0)
				plusPart = " " + plusPart;
			longversion++;
			//if negative, return as 1/(x), for int value
			if (reverse)
				output = text + "1/" + longversion + plusPart;
			else
				output = text + longversion + plusPart;
			return output + forceFlag;
		}
		//the following only applies to limitations or advantages
		String text = output;
		if (cost < 0)
			text += "-";
		else
			text += "+";
		cost = Math.abs(cost);
		// Whole part first. With cost 1.25 and no multiplier, text becomes "-1" or "+1" and cost
		// drops to 0.25. When useMultiplier is true, one is added so the count matches the
		// multiplier scale.
		if (cost > 1)
		{
			if (useMultiplier())
				text += (int)Rounder.roundDown(cost + 1);
			else
				text += (int)Rounder.roundDown(cost);
			cost = cost - (Rounder.roundDown(cost));
		}
		// Exact whole costs stop here, e.g. 2 gives "+2".
		if (cost == 0)
			return text + forceFlag;
		//see which value cost is closest to
		double diff = 1;
		String bestMatch = "";
		if (Math.abs(.25 - cost) < diff) {
			diff = Math.abs(.25 - cost);
			bestMatch = "1/4";
		}
		if (Math.abs(.5 - cost) < diff) {
			diff = Math.abs(.5 - cost);
			bestMatch = "1/2";
		}
		if (Math.abs(.75 - cost) < diff) {
			diff = Math.abs(.75 - cost);
			bestMatch = "3/4";
		}
		// Closer to 1 than to any quarter: round up to the next whole number. For example, 0.9
		// gives "+1", and 1.9 arrives as "+1" with leftover 0.9, which becomes "+2".
		if (Math.abs(1 - cost) < diff) {
			bestMatch = "";
			//bump to the nearest full number
			if (text.length() > 1) {
				int currentValue = Integer.parseInt(text.substring(1, text.length()));
				text = text.substring(0, 1) + (currentValue + 1);
			}
			else if ((text.length() == 1) && (!text.equals("+")) && (!text.equals("-")) && (!text.equals("x")))
				text = (Integer.parseInt(text) + 1) + "";
			else if ((text.trim().length() == 0) || (text.trim().equals("+")))
				text = "+1";
			else
				text = "-1";
		}
		// A space separates a whole number from its fraction ("-1 1/4") but not a bare sign from
		// it ("+1/2").
		if (text.length() > 1)
			text += " ";
		text = (text + bestMatch).trim();
		return text + forceFlag;
	}

	public String getLevelInfo() {
		return "";
	}

	@Override
	public double getMaxCost() {
		// Generic and custom modifiers always allow up to 10, whatever bound was loaded.
		if ((getXMLID().equals("GENERIC_OBJECT")) || (getXMLID().equals("CUSTOM_MODIFIER")))
			return 10;
		return super.getMaxCost();
	}

	@Override
	public double getMinimumCost() {
		//generic objects and custom modifiers have a fixed minimum
		if ((getXMLID().equals("GENERIC_OBJECT")) || (getXMLID().equals("CUSTOM_MODIFIER")))
			return -10;
		return super.getMinimumCost();
	}

	/**
	 * Walks up through parents that are themselves Modifiers and returns the first non-Modifier.
	 * It returns null when there is no parent at any step.
	 */
	public GenericObject getProgenitor() {
		if (parent == null)
			return null;
		if (parent instanceof Modifier)
			return ((Modifier)parent).getProgenitor();
		return parent;
	}

	public ArrayList<String> getRequires() {
		return requires;
	}

	public void setForceAllow(boolean val) {
		forceAllow = val;

	}

	public boolean forceAllow() {
		return forceAllow;
	}

	/**
	 * Starts from the general save element, renames it MODIFIER and adds the three values
	 * restoreFromSave reads back. PRIVATE stores isPrivate(), not privateMod directly, so a
	 * modifier whose progenitor is an ordinary power saves as "No".
	 */
	@Override
	public Element getSaveXML() {
		Element e = getGeneralSaveXML();
		e.setName("MODIFIER");

		e.setAttribute("COMMENTS",getComments());
		e.setAttribute("PRIVATE",isPrivate() ? "Yes" : "No");
		e.setAttribute("FORCEALLOW",forceAllow() ? "Yes" : "No");


		return e;
	}

	/**
	 * Computes the modifier's value. Base cost plus adder totals plus level cost is multiplied by
	 * one plus the positive nested modifiers, then divided by one plus the magnitude of the
	 * negative ones. For example, base 1 with nested +1/2 and -1/4 gives 1 × 1.5 / 1.25 = 1.2,
	 * which rounds to 1.25.
	 */
	public double getTotalValue() {
		double baseCost = getBaseCost();
		for (Adder option : getAssignedAdders()) {
			baseCost += option.getDoubleTotal();
		}
		// Levels only count when getLevelValue is positive, so a zero level value never reaches
		// the division.
		if (getLevelValue() > 0)
			baseCost += getLevels() / getLevelValue() * getLevelCost();

		double mods = 0;
		for (Modifier sub : getAssignedModifiers())
		{
			if (sub.getTotalValue() > 0)
				mods += sub.getTotalValue();
		}

		double cost = baseCost * (1 + mods);
		double disRoll = 0;
		for (Modifier dis : getAssignedModifiers())
		{
			if (dis.getTotalValue() < 0)
				disRoll += Math.abs(dis.getTotalValue());
		}
		//round to the nearest quarter, symmetric around zero
		cost = cost / (1 + disRoll);
		// Scaling by 4 lets a round-half-up on whole numbers snap to quarters. Rounding the
		// absolute value and restoring the sign makes -1.125 and 1.125 round the same distance
		// from zero.
		cost = cost * 4;
		int positive = 1;
		if (cost < 0)
			positive = -1;
		cost = (Rounder.roundHalfUp( cost * positive) * positive);
		cost = cost / 4;
		// The rounded value is clamped only for bounds that are marked as set.
		if ((cost < getMinimumCost()) && (isMinSet()))
			return getMinimumCost();
		if ((cost > getMaxCost()) && (isMaxSet()))
			return getMaxCost();
		return cost;
	}

	/**
	 * Hashes by XMLID alone, which stays consistent with equals because modifiers that compare
	 * equal always share an XMLID.
	 */
	@Override
	public int hashCode() {
		return getXMLID().hashCode();
	}

	/**
	 * Returns "" when this modifier may be applied to parent, otherwise a message explaining why.
	 * A Modifier parent is replaced by its progenitor, and a null parent or progenitor is always
	 * allowed. forceAllow bypasses every check below.
	 */
	public String included(GenericObject parent)
	{
		String message = "";
		boolean modifier = false;
		if (parent == null)
			return "";
		if (parent instanceof Modifier)
		{
			modifier = true;
			parent = ((Modifier)parent).getProgenitor();
			if (parent == null)
				return "";
		}
		if (forceAllow())
			return message;
		// Duration rules form a ladder: INSTANT needs an instant parent, CONSTANT rejects instant,
		// PERSISTENT rejects instant and constant, and INHERENT rejects all three of those.
		if ((duration != null) && (duration.trim().length() > 0))
		{
			if (duration.equalsIgnoreCase("INSTANT"))
			{
				if (!parent.getDuration().equals("INSTANT"))
					return getDisplay() + " can only be applied to Instant Powers.";
			}
			else if (duration.equalsIgnoreCase("CONSTANT"))
			{
				if (parent.getDuration().equals("INSTANT"))
					return getDisplay() + " can only be applied to Constant Powers.";
			}
			else if (duration.equalsIgnoreCase("PERSISTENT"))
			{
				if ((parent.getDuration().equals("INSTANT")) || (parent.getDuration().equals("CONSTANT")))
					return getDisplay() + " can only be applied to Persistent Powers.";
			}
			else if (duration.equalsIgnoreCase("INHERENT"))
			{
				if ((parent.getDuration().equals("INSTANT")) || (parent.getDuration().equals("CONSTANT")) || (parent.getDuration().equals("PERSISTENT")))
					return getDisplay() + " can only be applied to Inherent Powers.";
			}
		}
		// Elemental Controls accept limitations directly, but advantages only when this modifier
		// sits under another modifier.
		if ((parent instanceof ElementalControl) && (!isLimitation()) && (!modifier))
			return getDisplay() + " cannot be applied to an Elemental Control.  Advantages should be applied to each slot individually.";
		// For ordinary parents the message lists the allowed types, e.g. "mental, or ranged". It
		// is cleared as soon as any of the parent's types is in this modifier's type list.
		if ((types != null) && (types.size() != 0) && (!(parent instanceof List)))
		{
			message = getDisplay() + " can only be applied to abilities of type ";
			for (int t=0;t<types.size();t++)
			{
				if (t > 0)
					message += ", ";
				if ((t == types.size() - 1) && (t > 0))
					message += "or ";
				message += types.get(t).toString().toLowerCase();
			}
			ArrayList<String> pTypes = parent.getTypes();
			if (pTypes == null)
				pTypes = new ArrayList<String>();
			for (String test : pTypes)
			{
				if (this.containsType(test))	
					message = "";			
			}	
		}
		else if ((types != null) && (types.size() != 0))
		{
			if ((!(parent instanceof VariablePowerPool)) && (types.contains("VPP")))
				message = getDisplay() + " can only be applied to a Variable Power Pool.";
			else if ((!(parent instanceof Multipower)) && (types.contains("MP")))
				message = getDisplay() + " can only be applied to a Multipower.";
			else if ((!(parent instanceof ElementalControl)) && (types.contains("EC")))
				message = getDisplay() + " can only be applied to an Elemental Control.";			
			else if ((!(parent instanceof List)) && (types.contains("LIST")))
				message = getDisplay() + " can only be applied to a List.";
		}
		// Exclusions and requirements are only checked once the duration, Elemental Control and
		// type checks have passed.
		if (message.trim().length() == 0)
		{
			if (excludes == null)
				excludes = new ArrayList<String>();
			// An exclusion matches an assigned modifier, the parent's own XMLID, or a selected
			// adder; the first match returns at once.
			for (String excl : excludes) {
				excl = excl.toUpperCase().trim();
				for (Modifier aMod : parent.getAssignedModifiers()) {
					if (aMod.getXMLID().toUpperCase().trim().equals(excl))
						return getDisplay() + " cannot be applied to abilties which have " + aMod.getDisplay();
				}
				//also check the parent
					if (parent.getXMLID().toUpperCase().trim().equals(excl))
						return getDisplay() + " cannot be applied to " + parent.getDisplay();
				//also cannot exclude a selected adder
				for (Adder sel : parent.getAssignedAdders())
				{
					if ((sel.getXMLID().toUpperCase().trim().equals(excl)) && (sel.isSelected()))
						return getDisplay() + " cannot be applied to abilties which have " + sel.getDisplay();
				}
			}
			if (requires == null)
				requires = new ArrayList<String>();
			//now check required
			if (requires.size() > 0)
			{
				if (requires.size() > 1)
				{
					if (requiresAll)
						message = getDisplay() + " requires the following modifiers:  ";
					else
						message = getDisplay() + " requires at least one of the following: ";
					for (int r=0;r<requires.size();r++) {
						if (r > 0)
							message += ", ";
						if (r == requires.size() - 1)
							message += (requiresAll ? "and " : "or ");
						message += requires.get(r);
					}
				}
				else
					message = getDisplay() + " requires " + requires.get(0);
			}
			boolean requirementMissing = false;
			for (String req : requires) {
				String optReq = req.toUpperCase().trim();
				String optOption = null;
				// "FOCUS.OAF" splits into XMLID FOCUS and option OAF. A dot at the very start or
				// end is left unsplit and taken as part of the XMLID.
				if ((optReq.indexOf(".") > 0) && (optReq.indexOf(".") < optReq.length() -1))
				{
					optOption = optReq.substring(optReq.indexOf(".") + 1, optReq.length());
					if (optOption.trim().length() == 0)
						optOption = null;
					optReq = optReq.substring(0, optReq.indexOf("."));
				}
				//a requirement is met by the parent itself, one of its modifiers or one of its adders
				boolean found = false;
				if ((parent.getXMLID().toUpperCase().trim().equals(optReq))
						&& ((optOption == null) || ((parent.getSelectedOption() != null) && (parent.getSelectedOption().getXMLID().equalsIgnoreCase(optOption)))))
					found = true;
				else
				{
					for (Modifier aMod : parent.getAssignedModifiers()) {
						if ((aMod.getXMLID().toUpperCase().trim().equals(optReq))
								&& ((optOption == null) || ((aMod.getSelectedOption() != null) && (aMod.getSelectedOption().getXMLID().equalsIgnoreCase(optOption)))))
						{
							found = true;
							break;
						}
					}
					if (!found) {
						for (Adder a : parent.getAssignedAdders())
						{
							if ((a.getXMLID().toUpperCase().trim().equals(optReq))
									&& ((optOption == null) || ((a.getSelectedOption() != null) && (a.getSelectedOption().getXMLID().equalsIgnoreCase(optOption)))))
							{
								found = true;
								break;
							}
						}
					}
				}
				// With requiresAll false, the first requirement found clears the message and
				// stops; with requiresAll true, the first missing one stops the loop and keeps the
				// message.
				if (found)
				{
					if (!requiresAll)
					{
						message = "";
						break;
					}
				}
				else
				{
					requirementMissing = true;
					if (requiresAll)
						break;
				}
			}
			// When no requirement was missing, including when requires is empty, the modifier is
			// allowed.
			if (!requirementMissing)
				message = "";
		}		
		return message;
	}

	/**
	 * Reads display flags, duration, multiplier and requirement settings from the element. The
	 * requires and excludes lists are recreated first, so loading another element replaces the old
	 * entries instead of appending to them.
	 */
	@Override
	protected void init(Element ele) {
		requires = new ArrayList<String>();
		excludes = new ArrayList<String>();
		fullDisplay = false;
		showOptionOnly = false;
		super.init(ele);
		availableCheck = false;
		String val = XMLUtility.getValue(ele,"XMLID");
		if ((val != null) && (val.trim().length() > 0))
			this.setXMLID(val);
		val = XMLUtility.getValue(ele,"SHOWOPTIONONLY");
		if ((val != null) && (val.trim().toUpperCase().startsWith("Y")))
			showOptionOnly = true;
		val = XMLUtility.getValue(ele,"DURATION");
		if ((val != null) && (val.trim().length() > 0))
			duration = val;
		val = XMLUtility.getValue(ele,"SHOWOPTIONINPARENS");
		if ((val != null) && (val.trim().toUpperCase().startsWith("Y")))
			showOptionInParens = true;
		else
			showOptionInParens = false;
		val = XMLUtility.getValue(ele,"SHOWINPUTINPARENS");
		if ((val != null) && (val.trim().toUpperCase().startsWith("Y")))
			showInputInParens = true;
		else
			showInputInParens = false;
		val = XMLUtility.getValue(ele,"MULTIPLIER");
		// Unlike the other flags, MULTIPLIER is tested without trimming, and a value other than Y
		// leaves isMultiplier as it was.
		if ((val != null) && (val.toUpperCase().startsWith("Y")))
			isMultiplier = true;
		val = XMLUtility.getValue(ele,"REQUIRESALL");
		if ((val != null) && (val.trim().toUpperCase().startsWith("Y")))
			requiresAll = true;
		else
			requiresAll = false;

            // Only children with non-blank text are kept; the text is stored as written and
            // trimmed or upper-cased only when compared in included.
            for (Object eleObj : ele.getChildren("EXCLUDES")) {
                Element child = (Element) eleObj;
                if ((child.getText() != null) && (child.getText().trim().length() > 0)) {
                    excludes.add(child.getText());

                }
            }

            for (Object eleObj : ele.getChildren("REQUIRES")) {
                Element child = (Element) eleObj;
                if ((child.getText() != null) && (child.getText().trim().length() > 0)) {
                    requires.add(child.getText());
                }
            }
	}

	public boolean isAvailableCheck() {
        return availableCheck;
    }

	/**
	 * An explicit ISLIMITATION value wins. Otherwise the options decide: only positive costs mean
	 * an advantage, and only negative or all-zero costs mean a limitation. With both signs, or
	 * with no options at all, the sign of getTotalValue decides.
	 */
	public boolean isLimitation() {
        if (isLimitationSet)
            return isLimitation;
        //settings:
        //no options: cost < 0
        //only negative options: True
        //only positive options: False
        //both positive and negatives: cost < 0
        if ((getOptions() != null) && (getOptions().size() > 0))
        {
            boolean hasPositive = false;
            boolean hasNegative = false;
            for (Adder adder : getOptions()) {
                if (adder.getBaseCost() < 0)
                    hasNegative = true;
                if (adder.getBaseCost() > 0)
                    hasPositive = true;
                if (adder.getLevelCost() > 0)
                    hasPositive = true;
                if (adder.getLevelCost() < 0)
                    hasNegative = true;
            }
            if ((hasPositive) && (hasNegative))
                return getTotalValue() < 0;
            else if (hasPositive)
                return false;
            else if (hasNegative)
                return true;
            return true;
        }
        return  (getTotalValue() < 0);
    }

	/**
	 * Privacy only applies when the modifier has no progenitor or hangs off a List or
	 * NakedModifier; under any other progenitor it reports false regardless of privateMod.
	 */
	public boolean isPrivate()
	{
		if ((getProgenitor() == null) || (getProgenitor() instanceof List) || (getProgenitor() instanceof NakedModifier))
			return privateMod;
		return false;
	}

	public boolean noDisplayDialog() {
        return false;
    }

	public boolean refreshAddersOnUpdate() {
        return false;
    }

    /**
     * A saved PRIVATE beginning with Y or N sets privateMod; anything else falls back to the same
     * type-based default the constructor uses. FORCEALLOW defaults to false, and COMMENTS may come
     * back null, which getComments later turns into "".
     */
    @Override
	public void restoreFromSave(Element e) {
		super.restoreFromSave(e);
		String priv = XMLUtility.getValue(e,"PRIVATE");
		if ((priv != null) && (priv.trim().toUpperCase().startsWith("Y")))
			privateMod = true;
		else if ((priv != null) && (priv.trim().toUpperCase().startsWith("N")))
			privateMod = false;
		else
			privateMod = getTypes().contains("VPP") || getTypes().contains("MP") || getTypes().contains("EC") || getTypes().contains("LIST");
		String allow = XMLUtility.getValue(e,"FORCEALLOW");
		if ((allow != null) && (allow.trim().toUpperCase().startsWith("Y")))
			forceAllow = true;
		else
			forceAllow = false;
		comments = XMLUtility.getValue(e,"COMMENTS");
	}

	public void setAvailableCheck(boolean availableCheck) {
        this.availableCheck = availableCheck;
    }

	public void setComments(String note) {
		comments = note;
	}

	public void setDisplayInString(boolean val) {
		displayInString = val;
	}

	public void setFullDisplay(boolean val) {
		fullDisplay = val;
	}


	public GenericObject getParent() {
		return parent;
	}

	public void setParent(GenericObject parent) {
		this.parent = parent;
	}

	public void setPrivate(boolean val)
	{
		privateMod = val;
	}

	public void setRefreshAddersOnUpdate(boolean val)
	{
		//override for this functionality
	}

	/**
	 * With fullDisplay on, the full column text is wrapped in html tags; otherwise only the
	 * display name is returned.
	 */
	@Override
	public String toString() {
		if (fullDisplay)
			return "<html>" + getColumn2Output() + "</html>";
		return getDisplay();
	}

	/**
	 * Multiplier formatting applies when the MULTIPLIER flag was read, or when the parent is
	 * another Modifier or a Disadvantage; a null parent means signed fractions unless the flag is
	 * set.
	 */
	public boolean useMultiplier() {
		if (isMultiplier)
			return true;
		if (parent == null)
			return false;
		if (parent instanceof Modifier)
			return true;
		if (parent instanceof Disadvantage)
			return true;
		return false;
	}

}
