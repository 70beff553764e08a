/*
 * Loads a character-building template from XML and layers it over its parent templates. Parents
 * are named in the extends attribute or nested as a TEMPLATE child, and each is loaded first.
 * Their category lists (characteristics, skills, powers and so on) are merged from the last parent
 * to the first, and then this template's own REMOVE entries and additions are applied. The static
 * getTemplate methods and the constructors all end in initTemplate, which rebuilds every list,
 * label and flag and registers the result as the application's active template. getTemplateXML and
 * addExtensionTemplate go the other way, nesting a chain of non-builtIn templates' XML into one
 * tree that initTemplate can read again.
 */
package com.misaza;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.characteristics.BaseSize;
import com.misaza.objects.characteristics.Body;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.Comliness;
import com.misaza.objects.characteristics.Constitution;
import com.misaza.objects.characteristics.Custom1;
import com.misaza.objects.characteristics.Custom10;
import com.misaza.objects.characteristics.Custom2;
import com.misaza.objects.characteristics.Custom3;
import com.misaza.objects.characteristics.Custom4;
import com.misaza.objects.characteristics.Custom5;
import com.misaza.objects.characteristics.Custom6;
import com.misaza.objects.characteristics.Custom7;
import com.misaza.objects.characteristics.Custom8;
import com.misaza.objects.characteristics.Custom9;
import com.misaza.objects.characteristics.DCV;
import com.misaza.objects.characteristics.DMCV;
import com.misaza.objects.characteristics.Def;
import com.misaza.objects.characteristics.Dexterity;
import com.misaza.objects.characteristics.Ego;
import com.misaza.objects.characteristics.Endurance;
import com.misaza.objects.characteristics.EnergyDefense;
import com.misaza.objects.characteristics.Intelligence;
import com.misaza.objects.characteristics.Leaping;
import com.misaza.objects.characteristics.OCV;
import com.misaza.objects.characteristics.OMCV;
import com.misaza.objects.characteristics.PhysicalDefense;
import com.misaza.objects.characteristics.Presence;
import com.misaza.objects.characteristics.Recovery;
import com.misaza.objects.characteristics.Running;
import com.misaza.objects.characteristics.Size;
import com.misaza.objects.characteristics.Speed;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.characteristics.Stun;
import com.misaza.objects.characteristics.Swimming;
import com.misaza.objects.disads.Disadvantage;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.ExtraDamageClasses;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.martialarts.RangedDamageClasses;
import com.misaza.objects.martialarts.WeaponElement;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.perks.Access;
import com.misaza.objects.perks.Contact;
import com.misaza.objects.perks.CustomPerk;
import com.misaza.objects.perks.Favor;
import com.misaza.objects.perks.Follower;
import com.misaza.objects.perks.FringeBenefit;
import com.misaza.objects.perks.Money;
import com.misaza.objects.perks.Perk;
import com.misaza.objects.perks.Reputation;
import com.misaza.objects.perks.ResourcePool;
import com.misaza.objects.perks.Vehicle;
import com.misaza.objects.powers.Absorption;
import com.misaza.objects.powers.ActiveSonar;
import com.misaza.objects.powers.Adjacent;
import com.misaza.objects.powers.AdjacentFixed;
import com.misaza.objects.powers.Aid;
import com.misaza.objects.powers.AnalyzeSense;
import com.misaza.objects.powers.Armor;
import com.misaza.objects.powers.Automaton;
import com.misaza.objects.powers.ChangeEnvironment;
import com.misaza.objects.powers.Clairsentience;
import com.misaza.objects.powers.Clinging;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Concealed;
import com.misaza.objects.powers.CustomPower;
import com.misaza.objects.powers.DamageNegation;
import com.misaza.objects.powers.DamageReduction;
import com.misaza.objects.powers.DamageResistance;
import com.misaza.objects.powers.Darkness;
import com.misaza.objects.powers.DensityIncrease;
import com.misaza.objects.powers.Desolidification;
import com.misaza.objects.powers.Detect;
import com.misaza.objects.powers.DifferingModifier;
import com.misaza.objects.powers.DimensionalAll;
import com.misaza.objects.powers.DimensionalGroup;
import com.misaza.objects.powers.DimensionalSingle;
import com.misaza.objects.powers.DiscriminatorySense;
import com.misaza.objects.powers.Dispel;
import com.misaza.objects.powers.DoesNotBleed;
import com.misaza.objects.powers.Drain;
import com.misaza.objects.powers.Duplication;
import com.misaza.objects.powers.EgoAttack;
import com.misaza.objects.powers.EnduranceReserve;
import com.misaza.objects.powers.EnergyBlast;
import com.misaza.objects.powers.EnhancedPerception;
import com.misaza.objects.powers.Entangle;
import com.misaza.objects.powers.ExtraDimensionalMovement;
import com.misaza.objects.powers.ExtraLimbs;
import com.misaza.objects.powers.FTLTravel;
import com.misaza.objects.powers.FindWeakness;
import com.misaza.objects.powers.FixedLocation;
import com.misaza.objects.powers.Flash;
import com.misaza.objects.powers.FlashDefense;
import com.misaza.objects.powers.Flight;
import com.misaza.objects.powers.FloatingLocation;
import com.misaza.objects.powers.ForceField;
import com.misaza.objects.powers.ForceWall;
import com.misaza.objects.powers.Gliding;
import com.misaza.objects.powers.Growth;
import com.misaza.objects.powers.HandToHandAttack;
import com.misaza.objects.powers.Healing;
import com.misaza.objects.powers.HighRangeRadioPerception;
import com.misaza.objects.powers.Images;
import com.misaza.objects.powers.IncreasedArc240;
import com.misaza.objects.powers.IncreasedArc360;
import com.misaza.objects.powers.InfraredPerception;
import com.misaza.objects.powers.Invisibility;
import com.misaza.objects.powers.KBResistance;
import com.misaza.objects.powers.KillingAttackHTH;
import com.misaza.objects.powers.KillingAttackRanged;
import com.misaza.objects.powers.LackOfWeakness;
import com.misaza.objects.powers.LifeSupport;
import com.misaza.objects.powers.Luck;
import com.misaza.objects.powers.MakeASense;
import com.misaza.objects.powers.MentalAwareness;
import com.misaza.objects.powers.MentalDefense;
import com.misaza.objects.powers.MentalIllusions;
import com.misaza.objects.powers.Microscopic;
import com.misaza.objects.powers.MindControl;
import com.misaza.objects.powers.MindLink;
import com.misaza.objects.powers.MindScan;
import com.misaza.objects.powers.MissileDeflection;
import com.misaza.objects.powers.Multiform;
import com.misaza.objects.powers.NRayPerception;
import com.misaza.objects.powers.NakedModifier;
import com.misaza.objects.powers.NegativeCombatSkillLevels;
import com.misaza.objects.powers.NegativePenaltySkillLevels;
import com.misaza.objects.powers.NegativeSkillLevels;
import com.misaza.objects.powers.Nightvision;
import com.misaza.objects.powers.NoHitLocations;
import com.misaza.objects.powers.PartiallyPenetrative;
import com.misaza.objects.powers.Penetrative;
import com.misaza.objects.powers.Possession;
import com.misaza.objects.powers.Power;
import com.misaza.objects.powers.PowerDefense;
import com.misaza.objects.powers.Radar;
import com.misaza.objects.powers.RadioPerceiveTransmit;
import com.misaza.objects.powers.RadioPerception;
import com.misaza.objects.powers.Range;
import com.misaza.objects.powers.Rapid;
import com.misaza.objects.powers.Reflection;
import com.misaza.objects.powers.Regeneration;
import com.misaza.objects.powers.Sense;
import com.misaza.objects.powers.SenseAdder;
import com.misaza.objects.powers.SenseGroup;
import com.misaza.objects.powers.Shapeshift;
import com.misaza.objects.powers.Shrinking;
import com.misaza.objects.powers.SpatialAwareness;
import com.misaza.objects.powers.Stretching;
import com.misaza.objects.powers.Succor;
import com.misaza.objects.powers.Summon;
import com.misaza.objects.powers.Suppress;
import com.misaza.objects.powers.Swinging;
import com.misaza.objects.powers.TargetingSense;
import com.misaza.objects.powers.Telekinesis;
import com.misaza.objects.powers.Telepathy;
import com.misaza.objects.powers.Teleportation;
import com.misaza.objects.powers.Telescopic;
import com.misaza.objects.powers.TrackingSense;
import com.misaza.objects.powers.Transfer;
import com.misaza.objects.powers.Transform;
import com.misaza.objects.powers.Transmit;
import com.misaza.objects.powers.Tunneling;
import com.misaza.objects.powers.UltrasonicPerception;
import com.misaza.objects.powers.UltravioletPerception;
import com.misaza.objects.skills.AnimalHandler;
import com.misaza.objects.skills.AutofireSkills;
import com.misaza.objects.skills.CombatLevels;
import com.misaza.objects.skills.ComputerProgramming;
import com.misaza.objects.skills.Cramming;
import com.misaza.objects.skills.CustomSkill;
import com.misaza.objects.skills.DefenseManeuver;
import com.misaza.objects.skills.Electronics;
import com.misaza.objects.skills.Forgery;
import com.misaza.objects.skills.Gambling;
import com.misaza.objects.skills.KnowledgeSkill;
import com.misaza.objects.skills.Language;
import com.misaza.objects.skills.MentalCombatLevels;
import com.misaza.objects.skills.Navigation;
import com.misaza.objects.skills.PenaltySkillLevels;
import com.misaza.objects.skills.ProfessionalSkill;
import com.misaza.objects.skills.RapidAttackHTH;
import com.misaza.objects.skills.RapidAttackRanged;
import com.misaza.objects.skills.Skill;
import com.misaza.objects.skills.SkillLevels;
import com.misaza.objects.skills.Survival;
import com.misaza.objects.skills.SystemsOperation;
import com.misaza.objects.skills.TransportFamiliarity;
import com.misaza.objects.skills.TwoWeaponFightingHTH;
import com.misaza.objects.skills.TwoWeaponFightingRanged;
import com.misaza.objects.skills.WeaponFamiliarity;
import com.misaza.objects.skills.Weaponsmith;
import com.misaza.objects.talents.CombatLuck;
import com.misaza.objects.talents.CombatSense;
import com.misaza.objects.talents.CustomTalent;
import com.misaza.objects.talents.DangerSense;
import com.misaza.objects.talents.EnvironmentalMovement;
import com.misaza.objects.talents.LightningReflexesAll;
import com.misaza.objects.talents.LightningReflexesSingle;
import com.misaza.objects.talents.MageSight;
import com.misaza.objects.talents.Resistance;
import com.misaza.objects.talents.SimulateDeath;
import com.misaza.objects.talents.SpeedReading;
import com.misaza.objects.talents.StrikingAppearance;
import com.misaza.objects.talents.Talent;
import com.misaza.objects.talents.UniversalTranslator;
import com.misaza.util.XMLUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Besides its own fields, initTemplate writes state outside this object: it sets the application's
 * active template and clears static sense registries, so loading a template is not free of side
 * effects.
 */
public class Template implements Cloneable {
   
   private String id;
   private String name;
   
	/**
	 * Merged category lists built by initTemplate, inherited entries first and then this
	 * template's own; the getters hand out these same list objects, so a caller that edits one
	 * edits the template.
	 */
	private ArrayList<GenericObject> characteristics;
	private ArrayList<GenericObject> skills;
	private ArrayList<GenericObject> skillEnhancers;
	private ArrayList<GenericObject> powers;
	private ArrayList<GenericObject> martialArts;
	private ArrayList<GenericObject> perks;
	private ArrayList<GenericObject> talents;
	private ArrayList<GenericObject> disads;
	private ArrayList<GenericObject> modifiers;
	/**
	 * Filled only from this template's own PREFAB children; replaced by a new list on every
	 * initTemplate run and never merged from parents.
	 */
	private ArrayList<Prefab> prefabs;
	
	/**
	 * Display flags and field labels; each starts from the first parent's value, or a built-in
	 * default when there is no parent, and the MAINAPP section can override it.
	 */
	private boolean backgroundAllowed;
	private boolean heightAllowed;
	private boolean weightAllowed;
	private boolean eyeColorAllowed;
	private String eyeColorLabel;
	private boolean hairColorAllowed;
	private String hairColorLabel;
	/**
	 * Defaults to 10 without a parent; a GENERAL_LEVEL value in MAINAPP replaces it when it parses
	 * as an int.
	 */
	private int generalLevel;
	private String characterNameLabel;
	private String alternateIDsLabel;
	private String campaignNameLabel;
	private String genreLabel;
	private String playerNameLabel;
	private String gmLabel;	
	private String quoteLabel;
	private String backgroundLabel;
	private String personalityLabel;
	private String tacticsLabel;
	private String campaignUseLabel;
	private String appearanceLabel;
	
	/**
	 * NCM Adder declared in this template's MAINAPP or, failing that, borrowed from the first
	 * parent in list order that has one; null when removed or absent.
	 */
	private Adder ncmObject;
	/**
	 * Raw multiplier; getNcmCostMultiplier returns 2 instead whenever is6E is true, so read it
	 * through the getter.
	 */
	private int ncmCostMultiplier;
	/**
	 * The TEMPLATE element this object was built from; getTemplateXML moves and re-nests these
	 * elements, so the tree can change after loading.
	 */
	private Element rootElement;
   
   /**
    * list of parent templates, ordered so that first inherits from second, etc.    
    */
   private ArrayList<Template> parents;
	
	private Date charSaveDate = null; //date the character was last saved.  This is so 
											    //we can determine if there is a newer template to load.
   
	public static Template getTemplate(InputStream resourceStream, String resourcePath)
	{
		// Builds a template from a stream. Any failure, including a parse error, is printed, shown
		// in an error dialog and turned into a null return, so callers must check for null.
		if (!HeroDesigner.headless)
			HeroDesigner.loadProgress.setString("Loading template...building file");
		Template template = null;
		try
		{
			// The active template at call time becomes parentTemplate, which getParents passes on
			// to any nested TEMPLATE element.
			template = new Template(resourceStream, resourcePath, HeroDesigner.getActiveTemplate());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String message = e.getMessage();
			if (message != null && message.startsWith("Error on line"))
			{
				try
				{
					message = "Error loading selected template.\n\nError message:\n" + message.substring(message.indexOf(":") + 1, message.length());
				}
				catch (Exception e1)
				{
				}
			}
			// The returned template stays null after the dialog is dismissed.
			String errorText = message + "\n\nTemplate has NOT been loaded!";
			JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), errorText, "Error Loading Template", JOptionPane.ERROR_MESSAGE);
		}
		return template;
	}
	
	/**
	 * Loads a template from a file path, trying the path itself and then the same file name in the
	 * preferences' template directory. If neither is a readable file, null is returned with no
	 * dialog; exceptions raised while loading are shown in the dialog below and also give null.
	 */
	public static Template getTemplate(String path)
	{
		Template template = null;
		try
		{
			File dosFile = new File(path);
			// The path is used directly only when it names an existing, readable regular file.
			if (dosFile.exists() && dosFile.isFile() && dosFile.canRead())
			{
				template = new Template(dosFile, HeroDesigner.getActiveTemplate());
			}
			else
			{
				//fall back to a file of the same name in the default template folder
				String fileName = path;
				// Both slash styles are stripped so the bare name is found either way; e.g.
				// dir/sub/super.hdt and dir\sub\super.hdt both become super.hdt.
				if (fileName.indexOf("/") >= 0)
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
				if (fileName.indexOf("\\") >= 0)
					fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
				// Fallback location: the template directory from the preferences plus the bare
				// file name.
				File defaultFile = new File(HeroDesigner.getInstance().getPrefs().getTemplateDir() + File.separator + fileName);
				if (defaultFile.exists() && defaultFile.isFile() && defaultFile.canRead())
					template = new Template(defaultFile, HeroDesigner.getActiveTemplate());
			}
		}
		catch (Exception e)
		{
			// Same message reformatting as the stream overload, but the stack trace is printed
			// after the dialog.
			String message = e.getMessage();
			if (message != null && message.startsWith("Error on line"))
			{
				try
				{
					message = "Error loading selected template.\n\nError message:\n" + message.substring(message.indexOf(":") + 1, message.length());
				}
				catch (Exception e1)
				{
				}
			}
			String errorText = message + "\n\nTemplate has NOT been loaded!";
			JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), errorText, "Error Loading Template", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		return template;
	}
   
   /**
    * Convenience form that never checks for a newer file on disk; the date is still stored as
    * charSaveDate and reused when nested templates are loaded.
    */
   public Template(Element rootElemennt, String id, Template parentTemplate, Date fileLastModDate)
   {
   	this(rootElemennt, id, parentTemplate, fileLastModDate, false);
   }
      
	/**
	 * Builds a template from an already parsed element, such as a TEMPLATE nested in another
	 * template's XML. When checkForNewer is set and both a save date and an id are known, the id
	 * is treated as a file path. If that file, or a same-named file in the template directory, was
	 * modified after the save date, the user may choose to parse it instead of the given element.
	 */
	public Template(Element rootElement, String id, Template parentTemplate, Date charLastSavedDate, boolean checkForNewer)
	{
		if (!HeroDesigner.headless)
			HeroDesigner.loadProgress.setString("Loading template...building file");
		// A null date leaves charSaveDate unset, which disables the newer-file check below.
		if (charLastSavedDate != null)
			charSaveDate = charLastSavedDate;
		
		this.id = id;
		// The check needs all three: the caller asked for it, a save date exists, and an id is
		// available as a path.
		if (checkForNewer && charSaveDate != null && this.id != null)
		{
			//need to check whether a modified version exists
			File dosFile = new File(this.id);
			if (dosFile.exists())
			{
				// Compares milliseconds since the epoch; e.g. a file modified 1000 ms after the
				// save time triggers the prompt, while an equal time does not.
				if (dosFile.lastModified() > charSaveDate.getTime())
				{
					// Headless runs skip the prompt and behave as if the user answered yes, so the
					// newer file is loaded without asking.
					int confirm = JOptionPane.YES_OPTION;
					if (!HeroDesigner.headless)
						confirm = JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(), "There appears to be a newer copy of the template (hdt) file used on this character.  Would you like to load the new template file?", "New Template Found", JOptionPane.YES_NO_OPTION);
					if (confirm == JOptionPane.YES_OPTION)
					{
					   try
					   {
							// On a parse or read failure the error is printed and rootElement
							// keeps the element passed in, so loading carries on with the embedded
							// copy.
							Document doc = createBuilder().build(dosFile);
							rootElement = doc.getRootElement();							
					   }
					   catch (JDOMException e)
					   {
					   	e.printStackTrace();
					   }
					   catch (IOException e)
					   {
					   	e.printStackTrace();
					   }	
					}
						
				}
			}
			else
			{
				//if the path is an invalid path, then load the template from the default
				//template folder if need be
				dosFile = new File(HeroDesigner.getInstance().getPrefs().getTemplateDir() + File.separator + dosFile.getName());
				// Same check as above, but on the id's file name inside the preferences' template
				// directory; if that file is missing too, no check is made.
				if (dosFile.exists())
				{
					if (dosFile.lastModified() > charSaveDate.getTime())
					{
						int confirm = JOptionPane.YES_OPTION;
						if (!HeroDesigner.headless)
							confirm = JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(), "There appears to be a newer copy of the template (hdt) file used on this character.  Would you like to load the new template file?", "New Template Found", JOptionPane.YES_NO_OPTION);
						if (confirm == JOptionPane.YES_OPTION)
						{
								try
						   {
								SAXBuilder builder = createBuilder();
								Document doc = builder.build(dosFile);
								rootElement = doc.getRootElement();
						   }
						   catch (JDOMException e)
						   {
						   	e.printStackTrace();
						   }
						   catch (IOException e)
						   {
						   	e.printStackTrace();
						   }	
						}
								
					}					
				}
				
			}
		}
		
		// rootElement is now either the caller's element or the newer file's root, and
		// parentTemplate is handed on unchanged.
		initTemplate(rootElement, parentTemplate);		
	}
	
	/**
	 * The absolute path becomes the id; getTemplateXML later writes it into the id attribute,
	 * which the element constructor reads back as the file to check for a newer copy.
	 */
	private Template(File dosFile, Template parentTemplate) throws Exception
	{
		if (!HeroDesigner.headless)
			HeroDesigner.loadProgress.setString("Loading template...building file");
		this.id = dosFile.getAbsolutePath();
				
		// Parse errors propagate to getTemplate(String), which reports them.
		Document document = createBuilder().build(dosFile);
		rootElement = null;
		rootElement = document.getRootElement();
		initTemplate(rootElement, parentTemplate);
	}
	
	/**
	 * Stream form; getParents passes the full builtIn id here, so such templates keep an id
	 * starting with builtIn rather than a file path.
	 */
	private Template(InputStream resourceFIS, String resourcePath, Template parentTemplate) throws Exception
	{
		if (!HeroDesigner.headless)
			HeroDesigner.loadProgress.setString("Loading template...building file");
			
		this.id = resourcePath;
				
		Document document = createBuilder().build(resourceFIS);
		rootElement = null;
		rootElement = document.getRootElement();
		
		initTemplate(rootElement, parentTemplate);
	}
	
	private static SAXBuilder createBuilder()
	{
		// Non-validating builder with external general entities, external parameter entities and
		// external DTD loading switched off, so parsing does not reach beyond the given file or
		// stream.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
	
	public boolean is6E()
	{
		// Looks for 6E after the first character of the id and then asks each parent recursively;
		// e.g. builtIn.Heroic6E.hdt matches at index 14, but an id that begins with 6E does not
		// count because index 0 fails the test.
		if (getId().indexOf("6E") > 0)
			return true;
		for (Template parent : getParentTemplates())
		{
			if (parent.is6E())
				return true;
		}
		return false;
	}
	
	public void addExtensionTemplate(Template extensionTemplate)
	{
		// Merges another template's chain of non-builtIn templates into this one's parents and
		// reloads. BuiltIn extensions are ignored. The chain goes in front of the first builtIn
		// parent if there is one, otherwise at the end, and the rebuilt XML is then read again by
		// initTemplate.
		if (extensionTemplate.getId().startsWith("builtIn"))
			return;
		for(int a=0;a<parents.size();a++)
		{
			if (parents.get(a).getId().startsWith("builtIn"))
			{				
				// Each entry is inserted at the same index a, so the chain lands in reverse order
				// in front of the builtIn parent; e.g. chain [E, P] before builtIn B gives [...,
				// P, E, B].
				for (Template builtInTemplate : extensionTemplate.getExtensionTemplates())
				{
					if (builtInTemplate.getId().startsWith("builtIn"))
						break;
					parents.add(a,builtInTemplate);
				}
				// Renaming a builtIn template to extension plus its old id before building XML
				// makes getTemplateXML take its nesting path instead of returning the blank
				// skeleton. Later startsWith builtIn checks then treat this template as an
				// extension.
				if (getId().startsWith("builtIn"))
					id = "extension." + getId();
				// initTemplate rebuilds parents from the element's extends attribute and nested
				// TEMPLATE children, so the parents edited above matter only through the XML
				// getTemplateXML builds from them; null means nested templates get no
				// parentTemplate.
				initTemplate(getTemplateXML(), null);
				return;
			}
		}
		//add all new parent templates
		for (Template builtInTemplate : extensionTemplate.getExtensionTemplates())
		{
			if (builtInTemplate.getId().startsWith("builtIn"))
				break;
			// Without a builtIn parent the chain is appended in its own order.
			parents.add(builtInTemplate);
		}
		if (getId().startsWith("builtIn"))
			id = "extension." + getId();
		initTemplate(getTemplateXML(), null);
		return;
	}
	
	/**
	 * Replace-or-append merge keyed on XMLID. An object whose XMLID matches an existing entry
	 * replaces the first such entry in place, keeping its position; otherwise it goes at the end.
	 * E.g. inherited [STR, DEX] plus a new DEX gives [STR, DEX'], not a duplicate.
	 */
	private void addToVector(GenericObject obj, ArrayList<GenericObject> vector)
	{
		
		for(int i=0;i<vector.size();i++)
		{
			if ((vector.get(i)).getXMLID().equals(obj.getXMLID()))
			{
				vector.set(i,obj);
				return;
			}
		}
		vector.add(obj);
	}
	
	/**
	 * Same replace-or-append rule keyed on display text, used for List groups and maneuvers, where
	 * entries are told apart by their display rather than their XMLID.
	 */
	private void addToVectorByDisplay(GenericObject obj, ArrayList<GenericObject> vector)
	{
		for(int i=0;i<vector.size();i++)
		{
			if ((vector.get(i)).getDisplay().equals(obj.getDisplay()))
			{
				vector.set(i,obj);
				return;
			}
		}
		vector.add(obj);
	}
	
	/**
	 * Object.clone gives a shallow copy: the clone shares every list, the parents and the root
	 * element with this template.
	 */
	public Template clone()
	{
		try
		{
			return (Template) super.clone();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Depth-first search by exact id through the given templates and, recursively, each one's own
	 * parents; returns the first match or null.
	 */
	private Template findTemplate(String id, ArrayList<Template>  parents) {
		Template parent;
		for (int i=0;i<parents.size();i++)
		{
			parent = parents.get(i);
			if (parent.getId().equals(id))
			{
				return parent;
			}
			else
			{
				parent = findTemplate(id, parent.getParentTemplates());
				if (parent != null)
				{
					return parent;
				}				
			}
		}		
		return null;
	}

	public String getAlternateIDsLabel()
	{
		return alternateIDsLabel;
	}

	public String getAppearanceLabel()
	{
		return appearanceLabel;
	}

	public String getBackgroundLabel()
	{
		return backgroundLabel;
	}

	public String getCampaignNameLabel()
	{
		return campaignNameLabel;
	}

	public String getCampaignUseLabel()
	{
		return campaignUseLabel;
	}

	public ArrayList<GenericObject> getCharacteristics()
	{
		return characteristics;
	}

	public String getCharacterNameLabel()
	{
		return characterNameLabel;
	}

	public ArrayList<GenericObject> getDisads()
	{
		return disads;
	}
   
   /*
	 * Returns this template followed by its parents, stopping at the first builtIn parent.
	 * Empty if this template is itself builtIn.
	 */	   
	public ArrayList<Template> getExtensionTemplates()
	{
		ArrayList<Template> parents= new ArrayList<Template>();
		if (getId().startsWith("builtIn"))
			return parents;

		parents.add(this);
		
		boolean notFound;
		for (Template parent : this.parents)
		{
			if (parent.getId().startsWith("builtIn"))
				break;
			notFound = true;
			// Parents whose id already appears in the result are skipped, so a template reached
			// twice is listed once.
			for (Template parent2 : parents)
			{
				if (parent2.getId().equals(parent.getId()))
				{
					notFound = false;
					break;
				}
			}
			if (notFound)
				parents.add(parent);
		}
		return parents;
	}

	public String getEyeColorLabel()
	{
		return eyeColorLabel;
	}

	public int getGeneralLevel()
	{
		return generalLevel;
	}

   public String getGenreLabel()
   {
      return genreLabel;
   }
   
   public String getGmLabel()
   {
   	return gmLabel;
   }


	public String getHairColorLabel()
	{
		return hairColorLabel;
	}

   public String getId()
   {
   	// Replaces a null id with an empty string once, so callers can use startsWith and indexOf
   	// without null checks.
   	if (id == null)
   		id = "";
      return id;
   }

	public ArrayList<GenericObject> getMartialArts()
	{
		return martialArts;
	}

	public ArrayList<GenericObject> getModifiers()
	{
		return modifiers;
	}

   public String getName()
   {
   	// BuiltIn templates get a fixed display name from their id prefix plus an edition suffix; e.g.
   	// builtIn.Normal6E gives Normal (6th Edition) and builtIn.Normal gives Normal (5th Edition). A
   	// builtIn id matching none of the prefixes falls through to the rules below.
   	if (getId().startsWith("builtIn."))
      {
      	String editionSuffix = " (5th Edition)";
      	if (getId().indexOf("6E") > 0)
      		editionSuffix = " (6th Edition)";
      	if (getId().startsWith("builtIn.Superheroic"))
      		return "Superheroic" + editionSuffix;
      	else if (getId().startsWith("builtIn.AI"))
      			return "AI" + editionSuffix;
      	else if (getId().startsWith("builtIn.Automaton"))
      			return "Automaton" + editionSuffix;
      	else if (getId().startsWith("builtIn.Base"))
        			return "Base" + editionSuffix;
      	else if (getId().startsWith("builtIn.Computer"))
      			return "Computer" + editionSuffix;
      	else if (getId().startsWith("builtIn.Heroic"))
      			return "Heroic" + editionSuffix;
      	else if (getId().startsWith("builtIn.Normal"))
      			return "Normal" + editionSuffix;
      	else if (getId().startsWith("builtIn.Vehicle"))
      		return "Vehicle" + editionSuffix;
      }
      // Otherwise the non-blank name attribute wins, then the file name of an originalPath value
      // in the root element, and last the file-name part of the id.
      if (name != null && name.trim().length() != 0)
	      return name;
	   
	   if (rootElement != null)
	   {
	   	String path = XMLUtility.getValue(rootElement,"originalPath");
	   	if (path!= null && path.length() > 0)
	   	{	   		
	   		return (new File(path)).getName();
	   	}
	   }
	   return (new File(getId())).getName();
   }

	public int getNcmCostMultiplier()
	{
		// 6E templates always report 2, whatever value is stored or inherited.
		if (is6E())
			return 2;
		return ncmCostMultiplier;
	}

	public Adder getNCMObject()
	{
		return ncmObject;
	}

   public double getNcmValue()
   {
   	// With no NCM object the value is 0.0.
   	if (ncmObject == null)
   		return 0.0;
   		
      return ncmObject.getBaseCost();     
   }

	private ArrayList<GenericObject> getParentCharacteristics()
	{
		// Collects the parents' characteristics starting from the last parent, so an entry in an
		// earlier parent replaces the same XMLID from a later one but keeps the later one's
		// position. E.g. parents [A, B] both defining STR: B's STR is added first, then A's
		// replaces it. The list is new but holds the parents' own objects; with no parents it is
		// empty.
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getCharacteristics())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

	private ArrayList<GenericObject> getParentDisads()
	{
		// Same last-to-first merge as the characteristics, over the parents' disadvantages.
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getDisads())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

	private ArrayList<GenericObject> getParentEnhancers()
	{
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getSkillEnhancers())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

	private ArrayList<GenericObject> getParentMartialArts()
	{
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getMartialArts())
				{
				   // Maneuvers merge by display text like List groups, so two maneuvers sharing an
				   // XMLID but shown differently both survive.
				   if (obj instanceof List || obj instanceof Maneuver)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

	private ArrayList<GenericObject> getParentModifiers()
	{
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getModifiers())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

	private ArrayList<GenericObject> getParentPerks()
	{
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getPerks())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

	private ArrayList<GenericObject> getParentPowers()
	{
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getPowers())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

   /**
    * @return the templates named in the "extends" attribute, plus the extension templates of an embedded TEMPLATE element
    */
   protected ArrayList<Template> getParents(Element rootElement, Template parentTemplate)
   {
   	// Each template named in extends is loaded in full before this one continues, using the active
   	// template as its parentTemplate. A parent whose id is already among the loaded ones is
   	// skipped, and one that fails to load is left out, so the result can be shorter than the list
   	// of ids.
   	int a = 0;
   	ArrayList<Template> newParents= new ArrayList<Template>();
      String parentTemplates = rootElement.getAttributeValue("extends");
      
      ArrayList<String> vecIDs = new ArrayList<String>();
      // A value without commas is taken whole; a comma list is split and blank tokens are dropped,
      // the others kept as written. E.g. builtIn.Heroic.hdt,my.hdt yields two ids.
      if (parentTemplates != null && parentTemplates.indexOf(",")<0)
      	vecIDs.add(parentTemplates);
      else if (parentTemplates != null)
      {
      	StringTokenizer str = new StringTokenizer(parentTemplates, ",");
      	while(str.hasMoreTokens())
      	{
      		String value = str.nextToken();
      		if (value.trim().length()>0)
      			vecIDs.add(value);
      	}
      }
      
      Template parentTmpl = null;
      String resource;
      for(String parentID : vecIDs) 
      {
         parentTmpl = null;
         
         //see if parent template is already a parent
         boolean notFound =true;
         for (Template parent : newParents)
         {
            if (parent.getId().equals(parentID))
            {
               notFound =false;
               break;
            }
         }
         if (notFound)
         {
            resource = parentID;
	         // A builtIn id names a class-path resource: everything after the first dot is the
	         // resource name, e.g. builtIn.Heroic.hdt loads resource Heroic.hdt, while the loaded
	         // template keeps the full builtIn id.
	         if (parentID.startsWith("builtIn."))
	         {
	         	resource = resource.substring(resource.indexOf(".")+1,resource.length());	
	         	
	         	parentTmpl = Template.getTemplate(ClassLoader.getSystemResourceAsStream(resource), parentID);
	            if (parentTmpl != null)
	               newParents.add(parentTmpl);
	            parentTmpl = null;
	         }
	         else
	         {
	            // Any other id is a file path, with the template-directory fallback of
	            // getTemplate(String).
	            parentTmpl = Template.getTemplate(parentID);
	            if (parentTmpl != null)
	               newParents.add(parentTmpl);
	         }
         }
      }
      //Set whether new element gets added before or after the builtIn parent.
      //normally it is inserted before.
      a = newParents.size()-1;
      // Insert point for the embedded chain: the index of the last builtIn parent, else the last
      // index, else -1 with no parents, which means append. E.g. parents [X, builtIn.B] give 1, so
      // embedded templates land between X and B.
      for(int b=0;b<newParents.size();b++)
      {
      	if (newParents.get(b).getId().startsWith("builtIn"))
      	{
      		a = b;
      	}
      }
      
      Element templateElement = rootElement.getChild("TEMPLATE");
      if (templateElement != null)
      {
         Template tmpl;
	      // The nested element is loaded with the newer-file check on, using its id attribute and
	      // this template's charSaveDate; its extension chain, itself plus its non-builtIn
	      // parents, is what gets added here.
	      Template newTmpl = new Template(templateElement, templateElement.getAttributeValue("id"), parentTemplate,  charSaveDate, true);
	      ArrayList<Template> val = newTmpl.getExtensionTemplates();
	      if (val != null &&  val.size() > 0)
	      {
	      	//add node parent
				boolean notFound;	
				for(int b=0;b<val.size();b++)
				{
					tmpl = val.get(b);
			      notFound = true;
	   	      for(Template parent: newParents)
	      	   {
	         	   // Ids are compared only when both are non-empty, so templates with blank ids
	         	   // are never treated as duplicates.
	         	   if (parent.getId().length() >0 && tmpl.getId().length() >0 && 
	            	   parent.getId().equals(tmpl.getId()))
	               {
	                  notFound = false;
	                  break;
	               }
	            }
	         	if (notFound)
	         	{
	         		// Every added template goes in at the same index a, shifting earlier
	         		// insertions and the builtIn parent to the right.
	         		if (a>=0)
	         			newParents.add(a,tmpl);
	         		else
	         			newParents.add(tmpl);
	         	}
				}
	      }
      }
      return newParents;
   }
   
	private ArrayList<GenericObject> getParentSkills()
	{
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getSkills())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;		
	}

	private ArrayList<GenericObject> getParentTalents()
	{
		ArrayList<GenericObject> vector = new ArrayList<GenericObject>();
		if (parents != null)
		{
		   for(int a=parents.size()-1;a>=0;a--)
			{
			   for (GenericObject obj : parents.get(a).getTalents())
				{
				   if (obj instanceof List)
				   	addToVectorByDisplay(obj,vector);
				   else
				   	addToVector(obj,vector);
				}
			}
		}
		return vector;
	}

   public ArrayList<Template> getParentTemplates()
   {
      // Ordered nearest first; the getParent list builders walk it from the end so that earlier
      // entries win, and parents.get(0) supplies the inherited labels and flags.
      return parents;
   }
   
	public ArrayList<GenericObject> getPerks()
	{
		return perks;
	}

	public String getPersonalityLabel()
	{
		return personalityLabel;
	}
	  
   public String getPlayerNameLabel()
   {
      return playerNameLabel;
   }

	public ArrayList<GenericObject> getPowers()
	{
		return powers;
	}

	public ArrayList<Prefab> getPrefabs() {
		return prefabs;
	}

	public String getQuoteLabel()
	{
		return quoteLabel;
	}
	
   public Element getRootElement()
   {
   	// May be the TEMPLATE child of the element first given, and may since have been re-nested by
   	// getTemplateXML.
   	return rootElement;
   }	
	

	public ArrayList<GenericObject> getSkillEnhancers()
	{
		return skillEnhancers;
	}

	public ArrayList<GenericObject> getSkills()
	{
		return skills;
	}
	

	public String getTacticsLabel()
	{
		return tacticsLabel;
	}
	
   public ArrayList<GenericObject> getTalents()
   {
      return talents;
   }

   
   public Element getTemplateExtensionXML()
   {
   	// Returns XML for starting an extension of this template. A non-builtIn template returns its
   	// nested chain from getTemplateXML; a builtIn one, or any template for which that yields null,
   	// gets a fresh TEMPLATE skeleton that extends this id and has empty MAINAPP and category
   	// sections.
   	Element rootNode = null;
   	
		if (!getId().startsWith("builtIn"))
			rootNode = getTemplateXML();		
		
		if (rootNode == null)
   	{
			rootNode = new Element("TEMPLATE");
			rootNode.setAttribute("version","3.0");
			rootNode.setAttribute("extends",getId());
			// The name attribute falls back to the id, or to its file name when the id is an
			// existing file path.
			String name = this.name;
	      if (name == null || name.trim().length() == 0)
	      {
	      	name = getId();
	      	File file = new File(getId());
	      	if (file.exists())
	      		name = file.getName();
	      }			
			rootNode.setAttribute("name",name);
	      rootNode.addContent(new Element("MAINAPP"));
	      rootNode.addContent(new Element("CHARACTERISTICS"));
	      rootNode.addContent(new Element("SKILLS"));
	      rootNode.addContent(new Element("SKILL_ENHANCERS"));
	      rootNode.addContent(new Element("MARTIAL_ARTS"));
	      rootNode.addContent(new Element("PERKS"));
	      rootNode.addContent(new Element("TALENTS"));
	      rootNode.addContent(new Element("POWERS"));
	      rootNode.addContent(new Element("MODIFIERS"));
	      rootNode.addContent(new Element("DISADVANTAGES"));
		}
		return rootNode;
   }
   
   /*
    * Nests the root elements of the non-builtIn extension templates into one element tree.
    */
	public Element getTemplateXML()
	{
		// BuiltIn templates are answered with the extension skeleton rather than their own XML.
		if (getId().startsWith("builtIn"))
		{
			return getTemplateExtensionXML();
		}
		Element templateXMLElement = null;
		Element newRoot = null;
		// Each template's root element becomes a child of the one before it, e.g. chain [T, P, Q]
		// gives T containing P containing Q. Elements are moved by detach, not copied, so the
		// parents' root elements end up inside this template's tree.
		for (Template parent : getExtensionTemplates())
		{
			if (parent.getId().startsWith("builtIn"))
				continue;
			if (templateXMLElement == null)
			{				
				templateXMLElement = parent.getRootElement();
				newRoot = templateXMLElement;
				// Older nested TEMPLATE children are dropped from the top element first, so the
				// rebuilt chain replaces any earlier nesting rather than adding to it.
				templateXMLElement.removeChildren("TEMPLATE");
			}
			else
			{
				templateXMLElement.addContent(parent.getRootElement().detach());
				templateXMLElement = parent.getRootElement();
			}
			// A non-builtIn extends value is dropped because that parent is now nested; a builtIn
			// one is kept so the builtIn base is still resolved through extends.
			if (templateXMLElement.getAttributeValue("extends") != null && (!templateXMLElement.getAttributeValue("extends").startsWith("builtIn")))
				templateXMLElement.removeAttribute("extends");
			// Stamps each element with its template's id so getParents can pass it back as the id
			// when the nested element is loaded again.
			templateXMLElement.setAttribute("id",parent.getId());
		}
		return newRoot;
	}

	private void initTemplate(Element rootElement, Template parentTemplate)
	{
		// Rebuilds the template from rootElement in a fixed order: parents, inherited lists,
		// labels and flags, MAINAPP overrides, then the sections (characteristics, enhancers,
		// modifiers, skills, martial arts, perks, talents, powers, disadvantages), rules and
		// prefabs. Powers must come after skills, perks, talents and characteristics because
		// copies of those are added to the powers list.
		if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading main app section");
      this.rootElement = rootElement;
      // Accepts a wrapper element: if the root is not itself a TEMPLATE, its TEMPLATE child is
      // used when there is one, otherwise the given element is read as it is.
      if (!rootElement.getName().equals("TEMPLATE"))
      {
      	Element newRoot = rootElement.getChild("TEMPLATE");
      	if (newRoot != null)
      	{
      		this.rootElement = newRoot;
      		rootElement = newRoot;
      	}
      }	      
      // A blank or missing name attribute keeps whatever name was already set, e.g. by an earlier
      // initTemplate run.
      String localName = rootElement.getAttributeValue("name");
      if (localName != null && localName.trim().length() > 0)
      	this.name = localName;
      // Static sense registries are reset before the parents load; each parent's own initTemplate
      // resets them again as it runs.
      SenseAdder.getAllSenseAdders().clear();
      SenseGroup.clear();
      //determine parent templates
      parents = getParents(rootElement, parentTemplate);
      // getParents has just loaded every parent completely, so their finished lists can be merged
      // here.
      characteristics=getParentCharacteristics();
      modifiers=getParentModifiers();
      skills=getParentSkills();
      powers=getParentPowers();
      perks=getParentPerks();
      talents=getParentTalents();
      disads=getParentDisads();
      martialArts=getParentMartialArts();
      skillEnhancers=getParentEnhancers();  
      Template defaultTemplate = null;
      // The first parent supplies the inherited flags, labels, general level and NCM multiplier;
      // later parents contribute only list entries and possibly an NCM object.
      if (parents.size() > 0)
      	defaultTemplate = parents.get(0);
         
      // With no parent the defaults apply: every field allowed, the labels shown here, general
      // level 10 and multiplier 0. Eye and hair color flags come from the parent's is-allowed
      // getters, which also return false when that parent's label is blank.
      backgroundAllowed = (defaultTemplate!=null?defaultTemplate.isBackgroundAllowed():true);
      heightAllowed=(defaultTemplate!=null?defaultTemplate.isHeightAllowed():true);
      weightAllowed=(defaultTemplate!=null?defaultTemplate.isWeightAllowed():true);
      eyeColorAllowed=(defaultTemplate!=null?defaultTemplate.isEyeColorAllowed():true);
      hairColorAllowed=(defaultTemplate!=null?defaultTemplate.isHairColorAllowed():true);
      generalLevel=(defaultTemplate!=null?defaultTemplate.getGeneralLevel():10);
      characterNameLabel=(defaultTemplate!=null?defaultTemplate.getCharacterNameLabel():"Character Name");
      alternateIDsLabel=(defaultTemplate!=null?defaultTemplate.getAlternateIDsLabel():"Alternate IDs");
      campaignNameLabel=(defaultTemplate!=null?defaultTemplate.getCampaignNameLabel():"Campaign Name");
      genreLabel=(defaultTemplate!=null?defaultTemplate.getGenreLabel():"Genre");
      playerNameLabel=(defaultTemplate!=null?defaultTemplate.getPlayerNameLabel():"Player Name");
      gmLabel=(defaultTemplate!=null?defaultTemplate.getGmLabel():"GM");
      eyeColorLabel=(defaultTemplate!=null?defaultTemplate.getEyeColorLabel():"Eye Color");
      hairColorLabel=(defaultTemplate!=null?defaultTemplate.getHairColorLabel():"Hair Color");
      backgroundLabel=(defaultTemplate!=null?defaultTemplate.getBackgroundLabel():"Background/History");
      personalityLabel=(defaultTemplate!=null?defaultTemplate.getPersonalityLabel():"Personality/Motivation");
      quoteLabel=(defaultTemplate!=null?defaultTemplate.getQuoteLabel():"Quote");
      tacticsLabel=(defaultTemplate!=null?defaultTemplate.getTacticsLabel():"Powers/Tactics");
      campaignUseLabel=(defaultTemplate!=null?defaultTemplate.getCampaignUseLabel():"Campaign Use");
      appearanceLabel=(defaultTemplate!=null?defaultTemplate.getAppearanceLabel():"Appearance");
      ncmCostMultiplier=(defaultTemplate!=null?defaultTemplate.getNcmCostMultiplier():0);
	
      // MAINAPP overrides apply only when the element exists; without it ncmObject is not touched
      // here.
      Element mainAppElement = rootElement.getChild("MAINAPP");
      if (mainAppElement != null)
      {
         // A flag becomes true exactly when its value starts with Y in any case; e.g. yes or Y
         // give true, No or 1 give false. A blank value keeps the inherited flag.
         String bool = XMLUtility.getValue(mainAppElement,"BACKGROUND_TAB");
         if (bool != null && bool.trim().length()>0)
            backgroundAllowed= bool.toUpperCase().startsWith("Y");
         bool = XMLUtility.getValue(mainAppElement,"HEIGHT");
         if (bool != null && bool.trim().length()>0)
            heightAllowed= bool.toUpperCase().startsWith("Y");
         bool = XMLUtility.getValue(mainAppElement,"WEIGHT");
         if (bool != null && bool.trim().length()>0)
            weightAllowed= bool.toUpperCase().startsWith("Y");
         bool = XMLUtility.getValue(mainAppElement,"EYECOLOR");
         if (bool != null && bool.trim().length()>0)
         {
            // Turning eye or hair color off also clears its label, and a null label keeps the
            // is-allowed getter false even if a later template turns the flag back on without
            // giving a label.
            eyeColorAllowed= bool.toUpperCase().startsWith("Y");
            if (!eyeColorAllowed)
               eyeColorLabel = null;
         }       
         bool = XMLUtility.getValue(mainAppElement,"HAIRCOLOR");
         if (bool != null && bool.trim().length()>0)
         {
            hairColorAllowed= bool.toUpperCase().startsWith("Y");
            if (!hairColorAllowed)
               hairColorLabel = null;
         }
         // These two label elements apply only when non-blank; NAME1 and NAME2, read after them,
         // win when present.
         String labelName = XMLUtility.getValue(mainAppElement,"CHARACTERNAMELABEL");
         if (labelName != null && labelName.trim().length()>0)
            characterNameLabel = labelName;
         labelName = XMLUtility.getValue(mainAppElement,"ALTERNATEIDSLABEL");
         if (labelName != null && labelName.trim().length()>0)
            alternateIDsLabel = labelName;
   
         // For each label element below: present with text sets the label, present but blank sets
         // it to null to hide the field, absent keeps the inherited label. The getChild test tells
         // a present-but-empty element from a missing one.
         labelName = XMLUtility.getValue(mainAppElement,"NAME1");
   		if (labelName != null && mainAppElement.getChild("NAME1") != null)
         {
            if (labelName.trim().length() == 0)
               characterNameLabel = null;
            else
               characterNameLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"NAME2");
   		if (labelName != null && mainAppElement.getChild("NAME2") != null)
         {
            if (labelName.trim().length() == 0)
               alternateIDsLabel = null;
            else
               alternateIDsLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"CAMPAIGN");
   		if (labelName != null && mainAppElement.getChild("CAMPAIGN") != null)
         {
            if (labelName.trim().length() == 0)
               campaignNameLabel = null;
            else
               campaignNameLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"GENRE");
   		if (labelName != null && mainAppElement.getChild("GENRE") != null)
         {
            if (labelName.trim().length() == 0)
               genreLabel = null;
            else
               genreLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"PLAYER");
   		if (labelName != null && mainAppElement.getChild("PLAYER") != null)
         {
            if (labelName.trim().length() == 0)
               playerNameLabel = null;
            else
               playerNameLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"GM");
   		if (labelName != null && mainAppElement.getChild("GM") != null)
         {
            if (labelName.trim().length() == 0)
               gmLabel = null;
            else
               gmLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"EYE_COLOR");
   		if (labelName != null && mainAppElement.getChild("EYE_COLOR") != null)
         {
            if (labelName.trim().length() == 0)
               eyeColorLabel = null;
            else
               eyeColorLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"HAIR_COLOR");
   		if (labelName != null && mainAppElement.getChild("HAIR_COLOR") != null)
         {
            if (labelName.trim().length() == 0)
               hairColorLabel = null;
            else
               hairColorLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"BACKGROUND");
   		if (labelName != null && mainAppElement.getChild("BACKGROUND") != null)
         {
            if (labelName.trim().length() == 0)
               backgroundLabel = null;
            else
               backgroundLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"PERSONALITY");
   		if (labelName != null && mainAppElement.getChild("PERSONALITY") != null)
         {
            if (labelName.trim().length() == 0)
               personalityLabel = null;
            else
               personalityLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"QUOTE");
   		if (labelName != null && mainAppElement.getChild("QUOTE") != null)
         {
            if (labelName.trim().length() == 0)
               quoteLabel = null;
            else
               quoteLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"TACTICS");
   		if (labelName != null && mainAppElement.getChild("TACTICS") != null)
         {
            if (labelName.trim().length() == 0)
               tacticsLabel = null;
            else
               tacticsLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"USE");
   		if (labelName != null && mainAppElement.getChild("USE") != null)
         {
            if (labelName.trim().length() == 0)
               campaignUseLabel = null;
            else
               campaignUseLabel = labelName;
         }
         labelName = XMLUtility.getValue(mainAppElement,"APPEARANCE");
   			if (labelName != null && mainAppElement.getChild("APPEARANCE") != null)
         {
            if (labelName.trim().length() == 0)
               appearanceLabel = null;
            else
               appearanceLabel = labelName;
         }

   		// NCM is resolved in order: an NCM element here, dropped if not includedInTemplate; a
   		// REMOVE child whose text is NCM in any case, clearing it (only the first REMOVE child is
   		// checked); otherwise the first parent in list order that has one, whose multiplier comes
   		// with it.
   		Element ncmElement = mainAppElement.getChild("NCM");
         if (ncmElement != null)
         {
            ncmObject = new Adder(ncmElement);
         	if (!ncmObject.includedInTemplate())
         		ncmObject = null;
         }
   		else if (mainAppElement.getChild("REMOVE") != null && mainAppElement.getChildTextTrim("REMOVE").equalsIgnoreCase("NCM"))
   		{
            ncmObject = null; //this template wants to remove ncm
   		}
   		else
   		{
   			//search parents to see if any ncm exists
   			ncmObject = null;
   			Template parent;
   			for (int b=0;b<parents.size();b++)
   			{
   				parent = parents.get(b);
   				if (parent.getNCMObject() != null)
   				{
   					ncmObject = parent.getNCMObject();
   					ncmCostMultiplier = parent.getNcmCostMultiplier();
   					break;
   				}
   			}
   		}  
   		
   		// An explicit NCM_COST_MULTIPLIER overrides both the inherited and the borrowed value;
   		// text that is not an integer is ignored. GENERAL_LEVEL below follows the same rule.
   		String genLevel = XMLUtility.getValue(mainAppElement,"NCM_COST_MULTIPLIER");
   		if (genLevel != null && genLevel.trim().length()>0)
   		{
   	      try
   	      {
   	         ncmCostMultiplier = Integer.parseInt(genLevel);
   	      }
   	      catch (NumberFormatException e) 
   	      {
   	      }  
   		}   		
   		genLevel = XMLUtility.getValue(mainAppElement,"GENERAL_LEVEL");
   		if (genLevel != null && genLevel.trim().length()>0)
   		{
   	      try
   	      {
   	         generalLevel = Integer.parseInt(genLevel);
   	      }
   	      catch (NumberFormatException e) 
   	      {
   	      }  
   		}  
      }
      
      // This template becomes the active one after its parents have loaded, each of which made
      // itself active in turn, and before any section objects are constructed.
      HeroDesigner.getInstance().setActiveTemplate(this);
      
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading characteristics section");
      
      // A missing section is replaced by an empty element so the code below needs no null checks
      // and the REMOVE loop finds nothing.
      Element charElement = rootElement.getChild("CHARACTERISTICS");   
      if (charElement == null)
         charElement = new Element("CHARACTERISTICS");      
      //Find elements to remove
      Element removeElement;
      // Removals run before this template's own entries are added, so they strip only inherited
      // ones; an item can be removed and redefined in the same file.
      Iterator iter = charElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, characteristics);
         }
      }
   
      //Restore properties.
      Characteristic c = new Body(charElement);	
      // Each known characteristic is built from the section element and kept only when
      // includedInTemplate is true; addToVector then replaces any inherited entry with the same
      // XMLID.
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new OCV(charElement);	
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new DCV(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new OMCV(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new DMCV(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new Comliness(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new Constitution(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new Dexterity(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      
      c = new Ego(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new Endurance(charElement);
      if (c.includedInTemplate())
      	addToVector(c,characteristics);
      	
      c = new EnergyDefense(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
      
      c = new Intelligence(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
      
      c = new PhysicalDefense(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
      
      c = new Presence(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Recovery(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Speed(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Strength(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Stun(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Size(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new BaseSize(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Def(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Running(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Swimming(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Leaping(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
      
      c = new Custom1(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom2(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom3(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom4(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom5(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom6(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom7(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom8(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom9(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
         
      c = new Custom10(charElement);
      if (c.includedInTemplate())
         addToVector(c,characteristics);
      // Uses the objects' natural ordering, unlike the toString comparators used for the other
      // sections.
      Collections.sort(characteristics);   
      
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading skill enhancers section");
   
      Element enhancersElement = rootElement.getChild("SKILL_ENHANCERS");   
      if (enhancersElement == null)
      	enhancersElement = new Element("SKILL_ENHANCERS");      
      //Find elements to remove
      iter = enhancersElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, skillEnhancers);
         }
      }
   
      //Restore properties.
      Enhancer enhancer;
      // Each ENHANCER child becomes one Enhancer, kept when includedInTemplate is true and merged
      // by XMLID.
      iter = enhancersElement.getChildren("ENHANCER").iterator();
      while (iter.hasNext())
      {
         enhancer = new Enhancer(((Element) iter.next()));
         if (enhancer != null)
         {
            if (enhancer.includedInTemplate())
               addToVector(enhancer,skillEnhancers);
         }      
      }
        
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading modifiers section");
   
      Element modifiersElement = rootElement.getChild("MODIFIERS");   
      if (modifiersElement == null)
      	modifiersElement = new Element("MODIFIERS");      
      //Find elements to remove
      iter = modifiersElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, modifiers);
         }
      }
   
      //Restore properties.
      Element modifierElement;
      iter = modifiersElement.getChildren("MODIFIER").iterator();
      Modifier modifier;
      while (iter.hasNext())
      {
         modifierElement = (Element) iter.next();
         // getInstance can return null for an element; those are skipped along with modifiers not
         // included in the template.
         modifier = Modifier.getInstance(modifierElement);
         if (modifier != null && modifier.includedInTemplate())
         {
         	addToVector(modifier,modifiers);
         }
      }   
   
      // Sorted by toString with String.compareTo, which is case-sensitive, so uppercase initials
      // sort before lowercase ones.
      Collections.sort(modifiers, new Comparator() {
      	public int compare (Object obj1, Object obj2)
      	{
     		
         	return obj1.toString().compareTo(obj2.toString());	
         	}
         	 public boolean equals (final Object obj)
          	{
         		return false;
          	}
         });   
   
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading skills section");
   
      Element skillsElement = rootElement.getChild("SKILLS");   
      if (skillsElement == null)
      	skillsElement = new Element("SKILLS");      
      //Find elements to remove	
      iter = skillsElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, skills);
         }
      }
      //Restore properties.
      GenericObject skill;
      // Generic SKILL elements go first; the dedicated skill classes constructed after them
      // replace any generic entry with the same XMLID.
      iter = skillsElement.getChildren("SKILL").iterator();
      while (iter.hasNext())
      {
      	skill = new Skill(((Element) iter.next()));
         if (skill.includedInTemplate())
         {
             addToVector(skill,skills);
         }
      }
      Object obj = null;
      obj = new AnimalHandler(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new AutofireSkills(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new CombatLevels(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new MentalCombatLevels(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new ComputerProgramming(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Cramming(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new CustomSkill(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new DefenseManeuver(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Electronics(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Forgery(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Gambling(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new KnowledgeSkill(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Language(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Navigation(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new PenaltySkillLevels(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new ProfessionalSkill(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new RapidAttackHTH(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new RapidAttackRanged(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new SkillLevels(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Survival(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new SystemsOperation(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new TransportFamiliarity(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new TwoWeaponFightingHTH(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new TwoWeaponFightingRanged(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new WeaponFamiliarity(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      obj = new Weaponsmith(skillsElement);
      if (((GenericObject) obj).includedInTemplate())
         addToVector((GenericObject) obj,skills);
      Collections.sort(skills, new Comparator() {
         public int compare (Object obj1, Object obj2)
      	 {	
         	return obj1.toString().compareTo(obj2.toString());	
         	}
         	public boolean equals (final Object obj)
          	{
         		return false;
          	}
      });   
   
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading martial arts section");
   
      Element martialArtElement = rootElement.getChild("MARTIAL_ARTS");   
      if (martialArtElement == null)
      	martialArtElement = new Element("MARTIAL_ARTS");      
      //Find elements to remove
      iter = martialArtElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, martialArts);
         }
      }
   
      //Restore properties (of maneuver).
      Maneuver man;
      // Maneuvers with a non-blank category collect into one List per category in
      // maneuverCollection; the rest go straight into martialArts by display text. The first
      // maneuver of a category is added without a duplicate check, and later ones replace an
      // earlier one with the same display.
      iter = martialArtElement.getChildren("MANEUVER").iterator();
      Hashtable maneuverCollection = new Hashtable();
      Maneuver manSkill = null;
      while (iter.hasNext())
      {
         Element manElement = (Element) iter.next();
         man = new Maneuver(manElement);
         if (man.includedInTemplate())
         {
			 if (man.getCategory() != null && man.getCategory().trim().length() != 0)
			 {
				 if (maneuverCollection.get(man.getCategory()) == null)
				 {
					 List catgList = new List(man.getCategory());
					 catgList.addObject(man);
					 maneuverCollection.put(man.getCategory(), catgList);

				 } else
				 {
					 List list = (List) maneuverCollection.get(man.getCategory());
					 addToVectorByDisplay(man, list.getObjects());
				 }
			 } else
			 {
				 addToVectorByDisplay(man, martialArts);
			 }
			// The first included maneuver in document order is the prototype for the Custom
			// Maneuver entry below.
			if (manSkill == null)
				manSkill = man;
		}
	}
   	
      // Damage-class and weapon entries are single objects merged by XMLID.
      ExtraDamageClasses edc = new ExtraDamageClasses(martialArtElement);
      if (edc.includedInTemplate())
         addToVector(edc,martialArts);
      RangedDamageClasses rdc = new RangedDamageClasses(martialArtElement);
      if (rdc.includedInTemplate())
         addToVector(rdc,martialArts);
      WeaponElement wep = new WeaponElement(martialArtElement);
      if (wep.includedInTemplate())
      	addToVector(wep,martialArts);
		// Clones the prototype and resets it to a zero-cost strike with +0 OCV and DCV, marked
		// custom and non-exclusive. It is created only when this template itself defines an
		// included maneuver; otherwise any inherited Custom Maneuver stays as it was.
		if (manSkill != null)
		{
			Maneuver manClone = (Maneuver) manSkill.clone();
			manClone.setDisplay("Custom Maneuver");
			manClone.setManeuverActiveCost(0);
			manClone.setEffect("Strike");
			manClone.setOCV("+0");
			manClone.setDCV("+0");
			manClone.setPhase("1/2");
			manClone.setRanged(-1);
			manClone.setCustom(true);
			manClone.setExclusive(false);
			addToVectorByDisplay(manClone, martialArts);
		}
      // Each non-empty category List replaces an inherited entry with the same display text as a
      // whole, so a template's category supersedes the parent's rather than merging into it.
      Enumeration enu = maneuverCollection.keys();
      List listItem;
      while (enu.hasMoreElements())
      {
         listItem = (List) maneuverCollection.get(enu.nextElement());
         if (listItem.getObjects().size() > 0) {
	         addToVectorByDisplay(listItem,martialArts);
         }
      }
      // Drops every empty List, including inherited ones emptied by REMOVE entries reaching into
      // them.
      for (int a=martialArts.size()-1;a>=0;a--)
      {
         if (martialArts.get(a) instanceof List && ((List) martialArts.get(a)).getObjects().size()==0)
            martialArts.remove(a);
      }
      
      Collections.sort(martialArts,  new Comparator() {
         public int compare (Object o1, Object o2)
        {
            return o1.toString().compareTo(o2.toString());
        }
         
         public boolean equals (final Object obj)
         {
        	 return false;
         }
      });
   
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading perks section");
   
      Element perkElement = rootElement.getChild("PERKS");   
      if (perkElement == null)
      	perkElement = new Element("PERKS");      
      //Find elements to remove
      iter = perkElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, perks);
         }
      }
   
      //Restore properties.
      Perk perkAbility;
      // Generic PERK elements first, then the dedicated perk classes, which replace generic
      // entries sharing their XMLID.
      iter = perkElement.getChildren("PERK").iterator();
      while (iter.hasNext())
      {
         perkAbility = new Perk((Element) iter.next());
         if (perkAbility.includedInTemplate())
         addToVector(perkAbility,perks);
      }
      Perk perk = null;
      perk = new Access(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new ResourcePool(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new Contact(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new CustomPerk(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new Favor(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new Follower(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new FringeBenefit(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new Money(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new Reputation(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      perk = new Vehicle(perkElement);
      if (perk.includedInTemplate())
         addToVector(perk,perks);
      Collections.sort(perks, new Comparator() {
         public int compare (Object obj1, Object obj2)
      	 {
         	return obj1.toString().compareTo(obj2.toString());	
         	}
         	public boolean equals (final Object obj)
          	{
         		return false;
          	}
      });   
   
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading talents section");
   
      Element talentElement = rootElement.getChild("TALENTS");   
      if (talentElement == null)
      	talentElement = new Element("TALENTS");      
      //Find elements to remove
      iter = talentElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, talents);
         }
      }
   
      //Restore properties.
      Talent talent;
      iter = talentElement.getChildren("TALENT").iterator();
      while (iter.hasNext())
      {
         talent = new Talent((Element) iter.next());
         if (talent.includedInTemplate())
            addToVector(talent,talents);
      }
      // MageSight is built as a Sense but stored among the talents.
      Sense sense = new MageSight(talentElement);
      if (sense.includedInTemplate())
         addToVector(sense,talents);
      talent = null;
      talent = new CombatLuck(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new CombatSense(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new CustomTalent(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new DangerSense(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new EnvironmentalMovement(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new LightningReflexesSingle(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new LightningReflexesAll(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new Resistance(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new SimulateDeath(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new SpeedReading(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new StrikingAppearance(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      talent = new UniversalTranslator(talentElement);
      if (talent.includedInTemplate())
         addToVector(talent,talents);
      Collections.sort(talents, new Comparator() {
         public int compare (Object obj1, Object obj2)
      	 {
         	return obj1.toString().compareTo(obj2.toString());	
         	}
         	public boolean equals (final Object obj)
          	{
         		return false;
          	}
      });   
   
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading powers section");
      
      Element powerElement = rootElement.getChild("POWERS");   
      if (powerElement == null)
      	powerElement = new Element("POWERS");      
      //Find elements to remove
      iter = powerElement.getChildren("REMOVE").iterator();
      while (iter.hasNext())
      {
         removeElement = (Element) iter.next();
         String removeValue = removeElement.getTextTrim();
         if (removeValue.trim().length()>0)
         {
            removeFromVector(removeValue, powers);
         }
      }
   
      //Restore properties.
      Power power;
      // Generic POWER elements first; each dedicated power class after them replaces an entry with
      // the same XMLID.
      iter = powerElement.getChildren("POWER").iterator();
      while (iter.hasNext())
      {
         power = new Power((Element) iter.next());
         if (power.includedInTemplate())
            addToVector(power,powers);
      }
      power = null;
      power = new Absorption (powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new NegativeCombatSkillLevels(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new NegativePenaltySkillLevels(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new NegativeSkillLevels(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Aid(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Armor(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Automaton(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new ChangeEnvironment(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Clairsentience(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Clinging(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      // CompoundPower has its own variable type but is merged the same way.
      CompoundPower cpower = new CompoundPower(powerElement);
      if (cpower.includedInTemplate())
      	addToVector(cpower,powers);
      power = new CustomPower(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new DamageNegation(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new DamageReduction(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new DamageResistance(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Darkness(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new DensityIncrease(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Desolidification(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Dispel(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new DoesNotBleed(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Drain(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Duplication(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new EgoAttack(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new EnduranceReserve(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new EnergyBlast(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
         
      // Sense powers are not merged into powers directly: each sense class below goes either into
      // an Enhanced Senses group or into a Sense Modifiers list nested in it, and the group is
      // added to powers after this block.
      List sensesGroup = new List("Enhanced Senses");
      List sensesModifiers = new List("Sense Modifiers");
      iter = powerElement.getChildren("SENSEGROUP").iterator();
      // SENSEGROUP and SENSE children reset their static registries only when at least one such
      // child exists; the constructed objects are not kept here.
      if (iter.hasNext())
      	SenseGroup.clear();
      while (iter.hasNext())
      {
      	new SenseGroup((Element) iter.next());
      }
      iter = powerElement.getChildren("SENSE").iterator();
      if (iter.hasNext())
         Sense.clear();
      while (iter.hasNext())
      {
      	new Sense((Element) iter.next());
      }
      // Takes over an inherited Enhanced Senses List: its first nested List becomes
      // sensesModifiers and is taken out of it, and the group is removed from powers so it can be
      // added back once this template's senses are merged.
      for (int a=0;a<powers.size();a++)
      {
      	GenericObject powerObj = powers.get(a);
      	if (powerObj instanceof List)
      	{
      		List value = (List) powerObj;
      		if (value.getDisplay().equals("Enhanced Senses"))
      		{
      			sensesGroup = value;
      			for (int b=0;b<sensesGroup.getObjects().size();b++)
      			{
      				powerObj = sensesGroup.getObjects().get(b);
      				if (powerObj instanceof List)
         			{
      					sensesModifiers = (List) powerObj;
      					sensesGroup.getObjects().remove(b);
      					break;
         			}
      			}
      			powers.remove(a);
      			break;
      		}	
      	}      		
      }
		// ENHANCEDSENSE elements become Sense objects in the group and SENSEADDER elements become
		// SenseAdder objects in the modifiers list; each replaces an existing entry with the same
		// XMLID.
		iter = powerElement.getChildren("ENHANCEDSENSE").iterator();
		while (iter.hasNext())
		{
			Power tempPower = new Sense((Element) iter.next());
         if (Power.findObjectByID(sensesGroup.getObjects(),tempPower.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),tempPower.getXMLID()));
         sensesGroup.addObject(tempPower);
		}
		iter = powerElement.getChildren("SENSEADDER").iterator();
		while (iter.hasNext())
		{
			Power tempPower = new SenseAdder((Element) iter.next());
         if (Power.findObjectByID(sensesModifiers.getObjects(),tempPower.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),tempPower.getXMLID()));
         sensesModifiers.addObject(tempPower);
		}
      power = null;
      // Every dedicated sense class below uses the same remove-then-add step, so a redefined sense
      // moves to the end of its list; the sort afterwards restores order.
      power = new ActiveSonar(powerElement);
      if (power.includedInTemplate()) {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      // AnalyzeSense, the Adjacent and Dimensional variants, the arc, range, penetration, rapid,
      // telescopic and similar adders go to the modifiers list; the perception classes go to the
      // group.
      power = new AnalyzeSense(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = null;
      power = new Detect(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new AdjacentFixed(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new Adjacent(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new Concealed(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new DimensionalSingle(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new DimensionalGroup(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new DimensionalAll(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new DiscriminatorySense(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new EnhancedPerception(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new HighRangeRadioPerception(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new IncreasedArc240(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new IncreasedArc360(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new InfraredPerception(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new MakeASense(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new MentalAwareness(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new Microscopic(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new PartiallyPenetrative(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new Penetrative(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new Nightvision(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new NRayPerception(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new Radar(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new RadioPerceiveTransmit(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new RadioPerception(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new Range(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new Rapid(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new SpatialAwareness(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new TargetingSense(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new Telescopic(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new TrackingSense(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new Transmit(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()) != null)
            sensesModifiers.getObjects().remove(Power.findObjectByID(sensesModifiers.getObjects(),power.getXMLID()));
         sensesModifiers.addObject(power);
      }
      power = new UltrasonicPerception(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
      power = new UltravioletPerception(powerElement);
      if (power.includedInTemplate())
      {
         if (Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()) != null)
            sensesGroup.getObjects().remove(Power.findObjectByID(sensesGroup.getObjects(),power.getXMLID()));
         sensesGroup.addObject(power);
      }
   
      // The group is added only when it holds at least one sense, so modifiers with no senses are
      // dropped; a non-empty modifiers list is nested as the group's last entry after both are
      // sorted.
      if (sensesGroup.getObjects().size() > 0)
      {
      	Collections.sort(sensesGroup.getObjects());
   
      	Collections.sort(sensesModifiers.getObjects());
      	if (sensesModifiers.getObjects().size() > 0)
      	{
      		sensesGroup.addObject(sensesModifiers);
      	}
      	powers.add(sensesGroup);
      }
      
      power = new NoHitLocations(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Entangle(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new ExtraDimensionalMovement(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new ExtraLimbs(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new FTLTravel(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new FindWeakness(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Flash(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new FlashDefense(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Flight(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new ForceField(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new ForceWall(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Gliding(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Growth(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new HandToHandAttack(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Healing(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Images(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Invisibility(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new KBResistance(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new KillingAttackHTH(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new KillingAttackRanged(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new LackOfWeakness(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new LifeSupport(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Luck(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new MentalDefense(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new MentalIllusions(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new MindControl(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new MindLink(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new MindScan(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new MissileDeflection(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Multiform(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new NakedModifier(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new DifferingModifier(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Possession(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new PowerDefense(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Reflection(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Regeneration(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Shapeshift(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Shrinking(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Stretching(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Succor(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Summon(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Suppress(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Swinging(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Telekinesis(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Telepathy(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Teleportation(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new FloatingLocation(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new FixedLocation(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Transfer(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Transform(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      power = new Tunneling(powerElement);
      if (power.includedInTemplate())
         addToVector(power,powers);
      //Place in skill, perk, talent and characteristic as powers
   
      for (int a=powers.size()-1;a>=0;a--)
      {
      	// Clears group Lists named Skills, Perks, Talents or Characteristics from powers before
      	// they are rebuilt.
      	GenericObject parentObj = powers.get(a);
      	if (parentObj instanceof List)
      	{
      		String parentName = parentObj.getDisplay();
      		if (parentName.equals("Skills") || parentName.equals("Perks") || parentName.equals("Talents") || parentName.equals("Characteristics"))
      			powers.remove(parentObj);
      	}
      }
      List parent = new List("Skills");      
      parent.setObjects((ArrayList) skills.clone());
      powers.add(parent);
      parent = new List("Perks");
      parent.setObjects((ArrayList) perks.clone());
      powers.add(parent);
      parent = new List("Talents");
      parent.setObjects((ArrayList) talents.clone());
      powers.add(parent);
      
      // Leaves Enhanced Senses as the only List in powers and drops characteristic copies carried
      // over from parents, so the groups and standalone characteristics added below come from this
      // template's merged data.
      for (int a=powers.size()-1;a>=0;a--)
      {
      	GenericObject parentObj = powers.get(a);
      	if (parentObj instanceof List)
      	{
      		if (!((List) parentObj).getDisplay().equals("Enhanced Senses"))
      			powers.remove(a);
      	}
      	else if (parentObj instanceof Characteristic)
      	{
      		powers.remove(a);
      	}
      }
      
      List skillParent = new List("Characteristics");
      Characteristic charClass;
      for (int a=0;a<characteristics.size();a++)
      {
      	// Each characteristic is cloned so the copy can be set to zero levels and flagged as a
      	// power without touching the entry in characteristics.
      	charClass = (Characteristic) ((Characteristic) characteristics.get(a)).clone();
         charClass.setLevels(0);
         charClass.setPower(true);
         //characteristic types 17, 18 and 19 are listed as standalone powers
         if (charClass.getType() == 17 || charClass.getType() == 19 
         		|| charClass.getType() == 18)
         	powers.add(charClass);
         else
         	skillParent.addObject(charClass);
      }
      // The Characteristics group is added only when non-empty, while the Skills, Perks and
      // Talents groups below are added even when empty.
      if (skillParent.getObjects().size() > 0)
         powers.add(skillParent);
      
   	skillParent = new List("Skills");
   	for (int a=0;a<skills.size();a++)
   	{
   		// Same clone-and-reset treatment for skills; the powers list offers the clones and the
   		// skills list keeps the originals.
   		GenericObject skill2 = skills.get(a).clone();
   		skill2.setLevels(0);
   		skill2.setPower(true);
   		skillParent.addObject(skill2);
   	}
      powers.add(skillParent);
   	
   	skillParent = new List("Perks");
   	for (int a=0;a<perks.size();a++)
   	{
   		GenericObject skill2 = perks.get(a).clone();
   		skill2.setLevels(0);
   		skill2.setPower(true);
   		skillParent.addObject(skill2);
   	}
      powers.add(skillParent);
   	
   	skillParent = new List("Talents");
   	for (int a=0;a<talents.size();a++)
   	{
   		GenericObject skill2 = talents.get(a).clone();
   		skill2.setLevels(0);
   		skill2.setPower(true);
   		skillParent.addObject(skill2);
   	}
      powers.add(skillParent);
      
      // Final order by toString text; the groups sort among the ordinary powers by their own text.
      Collections.sort(powers, new Comparator() {
         public int compare (Object obj1, Object obj2)
      	{
            return obj1.toString().compareTo(obj2.toString());	
            }
            public boolean equals (final Object obj)
             {
            		return false;
             }
      });
      		
      if (!HeroDesigner.headless)
      	HeroDesigner.loadProgress.setString("Loading template...reading disads section");
      
      // Unlike the other sections, a missing DISADVANTAGES element skips removals and additions;
      // inherited disadvantages are still sorted below.
      Element disadElement = rootElement.getChild("DISADVANTAGES");
      if (disadElement != null)
      {
	      //Find elements to remove
	      iter = disadElement.getChildren("REMOVE").iterator();
	      while (iter.hasNext())
	      {
	         removeElement = (Element) iter.next();
	         String removeValue = removeElement.getTextTrim();
	         if (removeValue.trim().length()>0)
	         {
	            removeFromVector(removeValue, disads);
	         }
	      }
	   
	      //Restore properties.
	      Disadvantage disad;
	      Element disadItem;
	      iter = disadElement.getChildren("DISAD").iterator();
	      while (iter.hasNext())
	      {
	         disadItem = (Element) iter.next();
	         // getInstance builds the object for each DISAD element; entries are kept when
	         // includedInTemplate is true and merged by XMLID.
	         disad = Disadvantage.getInstance(disadItem);
	         if (disad.includedInTemplate())
	            addToVector(disad,disads);
	      }
      }
      
      Collections.sort(disads, new Comparator() {
         public int compare (Object obj1, Object obj2)
      	 {
         	return obj1.toString().compareTo(obj2.toString());	
         	}
         	public boolean equals (final Object obj)
          	{
         		return false;
          	}
      });   
   
      // Rules are restored into a new Rules object that this template does not keep.
      Element rulesElement = rootElement.getChild("RULES");   
      if (rulesElement != null)
      {
      	Rules rules = new Rules();
   		rules.restoreRules(rulesElement);
      }

	  // Prefabs are not inherited: the list holds only this template's PREFAB children, each built
	  // with this template.
	  java.util.List<Element> prefabVector = rootElement.getChildren("PREFAB");
	  prefabs = new ArrayList<Prefab>();
	  if (prefabVector != null && prefabVector.size() > 0)
	  {
		  for(int i=0;i<prefabVector.size();i++)
		  {
		  	Prefab prefab = new Prefab(prefabVector.get(i),this);
		  	prefabs.add(prefab);
		  }
	  }

   }

	public boolean isBackgroundAllowed()
	{
		return backgroundAllowed;
	}

	public boolean isEyeColorAllowed()
	{
      // A null or blank label forces false whatever the flag says; e.g. EYECOLOR Yes with an empty
      // EYE_COLOR element still hides the field.
      if (eyeColorLabel == null || eyeColorLabel.trim().length()==0)
         return false;
      
		return eyeColorAllowed;
	}

	public boolean isHairColorAllowed()
	{
      // Same rule as eye color: a missing or blank hair color label overrides the flag.
      if (hairColorLabel == null || hairColorLabel.trim().length()==0)
         return false;
		return hairColorAllowed;
	}

	public boolean isHeightAllowed()
	{
		return heightAllowed;
	}

	public boolean isVersion1Style()
	{
		// True when the template has no parents at all, whether parents is unset or empty.
		if (parents == null || parents.size() == 0) {
			return true;
		}
		return false;
	}
   
	public boolean isWeightAllowed()
	{
		return weightAllowed;
	}
	
	private void removeFromVector(String id,ArrayList<GenericObject> vector)
	{
		// Removes every entry whose XMLID equals id, ignoring case and any spaces around id, and
		// descends into Lists so that grouped entries are removed too. A List whose own XMLID
		// matches is removed whole. Walking from the end keeps the indexes valid while removing.
		for(int i=vector.size()-1;i>=0;i--)
		{
			GenericObject power = vector.get(i);
			if (power.getXMLID().equalsIgnoreCase(id.trim()))
				vector.remove(i);
			else if (power instanceof List)
				removeFromVector(id,((List) power).getObjects());				
		}
	}
}
