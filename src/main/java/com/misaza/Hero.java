/*
 * Holds one character: point settings, descriptive text, image bytes, prefabs, and the lists of
 * characteristics, skills, perks, talents, maneuvers, powers, disadvantages and equipment. Each
 * constructor first settles which template is active in HeroDesigner, and init then builds empty
 * lists and default values. Loading paths call restoreCharacter, either directly or through
 * initFromSave. It rebuilds each entry by cloning a template prototype, matched by XMLID or
 * display name, and applying the saved XML to the clone. getSaveXML writes the same structure back
 * and embeds custom templates, rules and the image. Setters mark the hero dirty and stamp
 * lastEdit, and the cached point totals compare their own stamps against it to decide when to
 * recompute.
 */
package com.misaza;

import com.misaza.objects.Adder;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.disads.Disadvantage;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.perks.Follower;
import com.misaza.objects.perks.Perk;
import com.misaza.objects.perks.Vehicle;
import com.misaza.objects.powers.Duplication;
import com.misaza.objects.powers.Multiform;
import com.misaza.objects.powers.Power;
import com.misaza.objects.powers.Summon;
import com.misaza.objects.skills.Skill;
import com.misaza.objects.talents.MageSight;
import com.misaza.objects.talents.Talent;
import com.misaza.util.Base64;
import com.misaza.util.Rounder;
import com.misaza.util.Utility;
import com.misaza.util.XMLUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Much of the state this class relies on is static in HeroDesigner. The active template supplies
 * the prototypes and the NCM object, initFromSave points activeHero at the hero being loaded, and
 * a global lastEdit takes part in the spent-total cache. Constructing a Hero therefore changes
 * application-wide state as well as building this object.
 */
public class Hero implements Cloneable {
	/**
	 * Placement of the age disadvantage, read from a non-NCM ADDER element among the saved
	 * disadvantages. A parent ID of zero or below, including the -1 start value, means the age
	 * entry is not placed inside a List.
	 */
	private int agePosition=0;
	private long ageParentID=-1;
	private String alternateIdentities;
	private String appearance;
	private String background;
	private int basePoints;
	private String campaignName;
	private String campaignUse;
	/**
	 * Millisecond stamp of the last characteristic sum. Zero means no sum has been computed yet,
	 * which forces getCharacteristicsTotal to compute one.
	 */
	private long characteristicCalcTime;
	private ArrayList<GenericObject> characteristics;
	private double characteristicTotal;
	protected String characterName;
	/**
	 * True once any setter has changed a value. setDirty passes each change on to HeroDesigner so
	 * the application's own dirty state follows it.
	 */
	protected boolean dirty=false;
	private int disadPoints;
	protected ArrayList<GenericObject> disads;
	private int disadsUsed;
	private long disadsUsedCalcTime;
	protected ArrayList<GenericObject> equipment;
	private int experience;
	private String exportTemplate;
	private String eyeColor;
	private String genre;
	private String gm;
	private String hairColor;
	private double height;
	/**
	 * Raw image bytes. getSaveXML writes them as Base64 in an IMAGE element only when
	 * imageFileName is also non-blank.
	 */
	private byte[] imageData;
	private String imageFileName;
	private String imageFilePath;
	/**
	 * True while a constructor is running; each constructor clears it as its last step.
	 * setIsLoading lets other code set it.
	 */
	private boolean isLoading=false;
    /**
     * Time of the most recent setDirty(true). Each cache recomputes unless its own stamp is
     * strictly later than this value.
     */
    protected long lastEdit;
    protected int lastTab;
    protected ArrayList<GenericObject> maneuvers;
	/**
	 * Working clone of the template's NCM adder, or null when the template has none. Its options
	 * and selected option drive both the NCM entry from getNCMObject and the age entry from
	 * getAgeObject.
	 */
	private Adder ncmObject;
	/**
	 * Placement of the NCM entry among the disadvantages, read from the saved ADDER element whose
	 * XMLID is "NCM". A parent ID of zero or below means the entry is not placed inside a List.
	 */
	private int ncmPosition=0;
	private long ncmParentID=-1;	
	private boolean ncmSelected;
	private String notes1;
	private String notes2;
	private String notes3;
	private String notes4;
	private String notes5;
	protected File openFile;
	protected String originalTemplateID;
	protected ArrayList<GenericObject> perks;
	private String personality;
    protected String playerName;
	protected ArrayList<GenericObject> powers;
	/**
	 * Set only by the prefab-loading constructor. While true, initFromSave leaves
	 * HeroDesigner.activeHero unchanged and takes characterName from the saved NAME value.
	 */
	private boolean prefabLoad;
	private String quote;
	protected Rules rules;
	protected File saveFile;
	protected ArrayList<GenericObject> skills;
	private long spentTotalCalcTime;
	private String tactics;
    protected ArrayList<GenericObject> talents;
    private String templatePath;
    /**
     * Shared result of getSpentTotal and getMetaData. Both sum the same six categories, so either
     * one leaves a consistent value here. The large negative start value lasts only until one of
     * them runs.
     */
    private double total=-999999999999.0d;
    private double weight;

    
    private ArrayList<Prefab> prefabs;
    /**
     * Set only by the stream constructor.
     */
    private boolean mOnlineCharacter=false;
    /**
     * mRole, mUse and mGender hold either a whitelisted word or an empty string once their setters
     * have run. Their getters also turn null into an empty string.
     */
    private String mRole;
    private String mUse;
    private String mGender;

    /**
     * ImageIO.read returns null when no installed reader recognises the format, and any exception
     * is treated as "not an image". A missing or unreadable file therefore also gives false. The
     * whole image is decoded just to answer the question.
     */
    private static boolean isImageFile(File file) {
        try {
            return ImageIO.read(file)!=null;
        }
        catch(Exception e) {
            return false;
        }
    }

    //non-validating builder that does not resolve external entities or DTDs
    static SAXBuilder createSAXBuilder() {
        // false turns off DTD validation. Every document this class, and Rules, parses goes
        // through this builder.
        SAXBuilder builder=new SAXBuilder(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
        return builder;
    }

	/**
	 * Builds a blank character for the active template and throws when there is none. Rules come
	 * from the last-used rules file in preferences, or the defaults when that setting is blank.
	 * The base points, disadvantage points and NCM choice are then copied from those rules.
	 */
	public Hero() throws Exception {
        isLoading=true;     
        Utility.garbageCollect("Loading new character/prefab");
        if(HeroDesigner.getActiveTemplate()==null) {
            throw new Exception("Null Template!");
        }
        // originalTemplateID is filled only when some hero is already active, so the first new
        // character of a session leaves it null.
        if(HeroDesigner.getActiveHero()!=null) {
            originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                    
        }
        
        rules=new Rules();
        if(HeroDesigner.getInstance().getPrefs().getLastRule().trim().length()==0) {
            rules.useDefault();
        }
        else {
            rules.loadRulesDefinition(HeroDesigner.getInstance().getPrefs().getLastRule());
        }
        
        basePoints=rules.getBasePoints();
        disadPoints=rules.getDisadPoints();
        ncmSelected=rules.isNCMSelected();        
		// init does not touch basePoints, disadPoints, ncmSelected or rules, so the values set
		// just above survive it.
		init();
        isLoading=false;
	}
	
	/**
	 * Loads a character from an XML stream and marks it as an online character. The template is
	 * chosen in this order: an embedded TEMPLATE element, a TEMPLATE attribute on the root, the
	 * TEMPLATE value under BASIC_CONFIGURATION, and finally the built-in id. initFromSave then
	 * restores from the same parsed document, because a stream cannot be read a second time.
	 */
	public Hero(InputStream stream) {
        isLoading=true;
        mOnlineCharacter=true;
        
        Utility.garbageCollect("Loading file from HD Online stream");

        String templateId="builtIn.Superheroic.hdt";
        try {
            // A placeholder root, replaced as soon as the document parses.
            Element rootElement=new Element("EMPTY");
            Document doc=createSAXBuilder().build(stream);
            Element templateXML=null;
            rootElement=doc.getRootElement();
            
            Element templateElement=rootElement.getChild("TEMPLATE");
            
            if(templateElement!=null) {
                boolean templateAssociated=false;
                
                //look for new version of template                
                String oldPath=XMLUtility.getValue(templateElement,"originalPath");
                // A newer template file at the recorded path, or with the same name in the
                // template directory, is offered to the user. When headless the dialog is skipped,
                // and the result stays YES_OPTION, which loads the newer file.
                if(oldPath!=null && saveFile!=null) {
                    File oldTemplate=new File(oldPath);
                    if(oldTemplate.exists()) {
                        if(oldTemplate.lastModified()>saveFile.lastModified()) {
                            int result=JOptionPane.YES_OPTION;
                            if(!HeroDesigner.headless) {
                                result=JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(),"There appears to be a newer copy of the template (hdt) file used on this character.  Would you like to load the new template file?","New Template Found for "+saveFile.getName(),JOptionPane.YES_NO_OPTION);
                            }
                            if(result==JOptionPane.YES_OPTION) {
                                HeroDesigner.getInstance().setTemplate(oldPath,false,false,false);
                                
                                if(HeroDesigner.getActiveTemplate()==null) {
                                    HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                                }

                                originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                    
                                templatePath=HeroDesigner.getActiveTemplate().getId();                                
                                templateAssociated=true;                                
                            }
                        }
                    }
                    else {
                        File oldTemplateDir=new File(HeroDesigner.getInstance().getPrefs().getTemplateDir()+File.separator+oldTemplate.getName());
                        
                        if(oldTemplateDir.exists()) {
                            if(oldTemplateDir.lastModified()>saveFile.lastModified()) {
                                int result=JOptionPane.YES_OPTION;
                                if(!HeroDesigner.headless) {
                                    result=JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(),"There appears to be a newer copy of the template (hdt) file used on this character.  Would you like to load the new template file?","New Template Found for "+saveFile.getName(),JOptionPane.YES_NO_OPTION);
                                }
                                if(result==JOptionPane.YES_OPTION) {
                                    HeroDesigner.getInstance().setTemplate(oldPath,false,false,false);
                                    
                                    if(HeroDesigner.getActiveTemplate()==null) {
                                        HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                                    }

                                    originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                    
                                    templatePath=HeroDesigner.getActiveTemplate().getId();
                                    templateAssociated=true;                                    
                                }
                            }
                        }
                    }
                }
                    
                // Otherwise the embedded XML becomes a Template, built with the current active
                // template as base and the load time, since a stream has no save file.
                if(!templateAssociated) {
                    templateXML=templateElement;
                    String path="HD Online Character";
                    
                    HeroDesigner.getInstance();
                    Template template=new Template(templateXML,path,HeroDesigner.getActiveTemplate(),new java.util.Date());
                    HeroDesigner.getInstance().setActiveTemplate(template);
                    originalTemplateID=HeroDesigner.getActiveTemplate().getId();    
                    templatePath=HeroDesigner.getActiveTemplate().getId();
                }
            }                       
            else if(rootElement.getAttributeValue("TEMPLATE")!=null && rootElement.getAttributeValue("TEMPLATE").trim().length()>0) {
                // A root TEMPLATE attribute is what getSaveXML writes for built-in templates. Ids
                // beginning with "builtIn." are loaded as built-ins, and any other id is loaded as
                // a file.
                String templateName=rootElement.getAttributeValue("TEMPLATE");
                HeroDesigner.getInstance().setTemplate(templateName,templateName.startsWith("builtIn."),false,false);                 
                
                // If setTemplate leaves no active template, the built-in id is loaded so that the
                // getId calls below have an object to work with.
                if(HeroDesigner.getActiveTemplate()==null) {
                    HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                }

                originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                                
                templatePath=HeroDesigner.getActiveTemplate().getId();
            }
            else {
                // The last resort reads the template id from BASIC_CONFIGURATION. A missing or
                // blank value keeps the built-in default set above.
                Element basicConfiguration=rootElement.getChild("BASIC_CONFIGURATION");
                
                if(basicConfiguration!=null) {
                    templateId=XMLUtility.getValue(basicConfiguration,"TEMPLATE");
                    
                    if(templateId==null || templateId.trim().length()==0) {
                        templateId="builtIn.Superheroic.hdt";
                    }
                }

                HeroDesigner.getInstance().setTemplate(templateId,templateId.startsWith("builtIn."),false,false);

                if(HeroDesigner.getActiveTemplate()==null) {
                    HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                }

                originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                                
                templatePath=HeroDesigner.getActiveTemplate().getId();                
            }
            
            // Reached only when parsing and template selection both succeed. On an exception the
            // catch below reports it, and init and restoreCharacter are never run for this hero.
            initFromSave(doc);
        }
        catch(Exception e) {
            templateId="builtIn.Superheroic.hdt";
            e.printStackTrace();     
            if(!HeroDesigner.headless) {
                JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred retrieving the template used for the saved character.\nUsing 'Standard Super' template.\n\nError Message: "+e.getMessage(),"Error retrieving template",JOptionPane.ERROR_MESSAGE);                                            
            }
        }            
        isLoading=false;

	}
	
	/**
	 * Opens either a template file, recognised by an .hdt extension in any case, or a saved
	 * character. A template file becomes the active template directly, and originalTemplateID
	 * holds its absolute path. A character file is parsed here only to choose the template.
	 * initFromSave then parses openFile again to restore the character data.
	 */
	public Hero(File file)  {
        isLoading=true;        
        
        Utility.garbageCollect("Loading file "+file.getAbsolutePath());

        String templateId="builtIn.Superheroic.hdt";
        openFile=file;
        
        
        if(file.getName().trim().toUpperCase().endsWith(".HDT")) {            
            String templateFile=file.getAbsolutePath();     
            originalTemplateID=templateFile;
            HeroDesigner.getInstance().setTemplate(templateFile,false,false,false);                        
        }
        else {
            // saveFile is set only for character files, so a template opened this way has no save
            // target until setSaveFile is called.
            saveFile=file;

            try {
                Element rootElement=new Element("EMPTY");
                // A missing or unreadable file skips template selection. initFromSave then also
                // finds nothing to read, and the hero keeps its init defaults under the current
                // template.
                if(!file.exists() || !file.canRead()) {
                    //ignore
                }
                else {
                    Document doc=createSAXBuilder().build(file);
                    Element templateXML=null;                
                    rootElement=doc.getRootElement();
                    
                    Element templateElement=rootElement.getChild("TEMPLATE");
                    
                    if(templateElement!=null) {
                        boolean templateAssociated=false;
                        
                        //look for new version of template                
                        String oldPath=XMLUtility.getValue(templateElement,"originalPath");
                        // The embedded template records its originalPath. If the file at that path
                        // is newer than the character file, the user is offered the newer file;
                        // when headless it is loaded without asking. Otherwise the embedded copy
                        // is used.
                        if(oldPath!=null) {
                            File oldTemplate=new File(oldPath);
                            if(oldTemplate.exists()) {
                                if(oldTemplate.lastModified()>openFile.lastModified()) {
                                    int result=JOptionPane.YES_OPTION;
                                    if(!HeroDesigner.headless) {
                                        result=JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(),"There appears to be a newer copy of the template (hdt) file used on this character.  Would you like to load the new template file?","New Template Found for "+openFile.getName(),JOptionPane.YES_NO_OPTION);
                                    }
                                    if(result==JOptionPane.YES_OPTION) {
                                        HeroDesigner.getInstance().setTemplate(oldPath,false,false,false);
                                        
                                        if(HeroDesigner.getActiveTemplate()==null) {
                                            HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                                        }

                                        originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                    
                                        templatePath=HeroDesigner.getActiveTemplate().getId();                                
                                        templateAssociated=true;
                                    }
                                }
                            }
                            else {
                                // When the recorded path no longer exists, a file with the same
                                // name in the preferences' template directory is checked for a
                                // newer timestamp instead.
                                File oldTemplateDir=new File(HeroDesigner.getInstance().getPrefs().getTemplateDir()+File.separator+oldTemplate.getName());                        
                                if(oldTemplateDir.exists()) {
                                    if(oldTemplateDir.lastModified()>openFile.lastModified()) {
                                        int result=JOptionPane.YES_OPTION;
                                        if(!HeroDesigner.headless) {
                                            result=JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(),"There appears to be a newer copy of the template (hdt) file used on this character.  Would you like to load the new template file?","New Template Found for "+openFile.getName(),JOptionPane.YES_NO_OPTION);
                                        }
                                        if(result==JOptionPane.YES_OPTION) {
                                            HeroDesigner.getInstance().setTemplate(oldPath,false,false,false);
                                            
                                            if(HeroDesigner.getActiveTemplate()==null) {
                                                HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                                            }

                                            originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                    
                                            templatePath=HeroDesigner.getActiveTemplate().getId();
                                            templateAssociated=true;
                                        }
                                    }
                                }
                            }
                        }
                            
                        if(!templateAssociated) {
                            // The embedded template is built on the current active template as its
                            // base. It is stamped with the character file's modification time, so
                            // a later comparison against that file has a reference point.
                            templateXML=templateElement;
                            String path=this.openFile.getAbsolutePath();
                            
                            HeroDesigner.getInstance();
                            Template template=new Template(templateXML,path,HeroDesigner.getActiveTemplate(),new java.util.Date(openFile.lastModified()));
                            HeroDesigner.getInstance().setActiveTemplate(template);
                            originalTemplateID=HeroDesigner.getActiveTemplate().getId();    
                            templatePath=HeroDesigner.getActiveTemplate().getId();
                        }
                    }                       
                    else if(rootElement.getAttributeValue("TEMPLATE")!=null && rootElement.getAttributeValue("TEMPLATE").trim().length()>0) {
                        // The same root-attribute rule as the stream constructor: "builtIn." ids
                        // load as built-ins, and the built-in fallback covers a failed load.
                        String templateName=rootElement.getAttributeValue("TEMPLATE");
                        HeroDesigner.getInstance().setTemplate(templateName,templateName.startsWith("builtIn."),false,false);                 

                        if(HeroDesigner.getActiveTemplate()==null) {
                            HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                        }
                        
                        originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                                
                        templatePath=HeroDesigner.getActiveTemplate().getId();
                    }
                    else {
                        // Without an embedded template or a root attribute, the id under
                        // BASIC_CONFIGURATION is used, or the built-in default when it is blank.
                        Element basicConfiguration=rootElement.getChild("BASIC_CONFIGURATION");
                        
                        if(basicConfiguration!=null) {
                            templateId=XMLUtility.getValue(basicConfiguration,"TEMPLATE");
                            
                            if(templateId==null || templateId.trim().length()==0) {
                                templateId="builtIn.Superheroic.hdt";
                            }
                        }

                        HeroDesigner.getInstance().setTemplate(templateId,templateId.startsWith("builtIn."),false,false);

                        if(HeroDesigner.getActiveTemplate()==null) {
                            HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                        }

                        originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                                
                        templatePath=HeroDesigner.getActiveTemplate().getId();
                    }
                }
            }
            catch(Exception e) {
                templateId="builtIn.Superheroic.hdt";
                e.printStackTrace();            
                if(!HeroDesigner.headless) {
                    JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred retrieving the template used for the saved character.\nUsing 'Standard Super' template.\n\nError Message: "+e.getMessage(),"Error retrieving template",JOptionPane.ERROR_MESSAGE);                                            
                }
            }            
        }
        // Runs whatever happened above, including after a reported failure, so the hero is always
        // reset by init and restored from openFile when that file is readable.
        initFromSave();
        isLoading=false;
  	}
	
	/**
	 * Loads a character or prefab file that is both read from and saved to. With prefab true, the
	 * active template is never replaced: ids are taken from whichever template is active. The root
	 * TEMPLATE attribute branch is also skipped, because its condition requires prefab to be
	 * false.
	 */
	protected Hero(File savefile, boolean prefab) {
        isLoading=true;
        
		Utility.garbageCollect("Loading file "+savefile.getAbsolutePath());

		this.saveFile=savefile;
		this.openFile=savefile;		
		this.prefabLoad=prefab;		

        String templateId="builtIn.Superheroic.hdt";
        try {
            Element rootElement=new Element("EMPTY");
            if(!savefile.exists() || !savefile.canRead()) {
                //ignore
            }
            else {
                Document doc=createSAXBuilder().build(savefile);
                Element templateXML=null;                
                rootElement=doc.getRootElement();
                
                Element templateElement=rootElement.getChild("TEMPLATE");
                
                if(templateElement!=null) {              
                    // A character's embedded template replaces the active one, dated by the save
                    // file's timestamp. A prefab's embedded template is ignored so the prefab fits
                    // the template already in use.
                    if(!prefab) {
                        String path=openFile.getAbsolutePath();
                        
                        HeroDesigner.getInstance();
                        Template template=new Template(templateElement,path,HeroDesigner.getActiveTemplate(),new java.util.Date(savefile.lastModified()));
                        HeroDesigner.getInstance().setActiveTemplate(template);
                    }
                    
                    originalTemplateID=HeroDesigner.getActiveTemplate().getId();    
                    templatePath=HeroDesigner.getActiveTemplate().getId();
                }                       
                else if(rootElement.getAttributeValue("TEMPLATE")!=null && rootElement.getAttributeValue("TEMPLATE").trim().length()>0 && !prefab) {
                    // Reached only for non-prefab loads. The attribute names the template id, and
                    // the built-in fallback covers a failed load.
                    String templateName=rootElement.getAttributeValue("TEMPLATE");
                    HeroDesigner.getInstance().setTemplate(templateName,templateName.startsWith("builtIn."),false,false);                 
                    
                    if(HeroDesigner.getActiveTemplate()==null) {
                        HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                    }

                    originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                                
                    templatePath=HeroDesigner.getActiveTemplate().getId();
                }
                else {
                    Element basicConfiguration=rootElement.getChild("BASIC_CONFIGURATION");
                    
                    if(basicConfiguration!=null) {
                        templateId=XMLUtility.getValue(basicConfiguration,"TEMPLATE");
                        
                        if(templateId==null || templateId.trim().length()==0) {
                            templateId="builtIn.Superheroic.hdt";
                        }
                    }

                    // For prefabs, the BASIC_CONFIGURATION id is read but not applied, so the ids
                    // below come from the current active template.
                    if(!prefab) {
                        HeroDesigner.getInstance().setTemplate(templateId,templateId.startsWith("builtIn."),false,false);
                        
                        if(HeroDesigner.getActiveTemplate()==null) {
                            HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
                        }
                    }

                    originalTemplateID=HeroDesigner.getActiveTemplate().getId();                                                
                    templatePath=HeroDesigner.getActiveTemplate().getId();
                }
            }
        }
        catch(Exception e) {
            templateId="builtIn.Superheroic.hdt";
            e.printStackTrace();            
            if(!HeroDesigner.headless) {
                JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred retrieving the template used for the saved character.\nUsing 'Standard Super' template.\n\nError Message: "+e.getMessage(),"Error retrieving template",JOptionPane.ERROR_MESSAGE);                                            
            }
        }            
        // initFromSave re-reads savefile, because openFile was set to the same file above.
        initFromSave();
        isLoading=false;
  	}

    public void setIsLoading(boolean b) {
        isLoading=b;
    }
    
	/**
	 * Reads data from openFile but records savefile as the save target, so the loaded data is
	 * written to a different file. An explicit templateFile wins. Otherwise only
	 * BASIC_CONFIGURATION's TEMPLATE value is consulted; embedded templates and the root attribute
	 * are not. savefile must be non-null, because its path is logged first.
	 */
	public Hero(File openFile, File templateFile, File imageFile, File savefile) {
        isLoading=true;
        
		Utility.garbageCollect("Loading file "+savefile.getAbsolutePath());
		
		this.saveFile=savefile;
		this.openFile=openFile;

		if(templateFile!=null) {
            HeroDesigner.getInstance().setTemplate(templateFile.getAbsolutePath(),false,false,false);            
		}
		else {
	        String templateId="builtIn.Superheroic.hdt";
	        try {
	            Element rootElement=new Element("EMPTY");
	            // openFile may be null here. In that case no template id is read and the built-in
	            // default is used.
	            if(openFile==null || !openFile.exists() || !openFile.canRead()) {
	                //ignore
	            }
	            else {
	                Document doc=createSAXBuilder().build(openFile);
	                Element templateXML=null;                
	                rootElement=doc.getRootElement();
	
	                Element basicConfiguration=rootElement.getChild("BASIC_CONFIGURATION");
	                if(basicConfiguration!=null) {
	                    templateId=XMLUtility.getValue(basicConfiguration,"TEMPLATE");
	                    
	                    if(templateId==null || templateId.trim().length()==0) {
	                        templateId="builtIn.Superheroic.hdt";
	                    }
	                }
	            }
	        }
	        catch(Exception e) {
	            templateId="builtIn.Superheroic.hdt";	            
	            e.printStackTrace();	            
                if(!HeroDesigner.headless) {
                    JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred retrieving the template used for the saved character.\nUsing 'Standard Super' template.\n\nError Message: "+e.getMessage(),"Error retrieving template",JOptionPane.ERROR_MESSAGE);                                            
                }
	        }            
            // setTemplate runs after the try, so it also runs when parsing failed and templateId
            // holds the built-in default.
            HeroDesigner.getInstance().setTemplate(templateId,templateId.startsWith("builtIn."),false,false);

            if(HeroDesigner.getActiveTemplate()==null) {
                HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
            }

            originalTemplateID=HeroDesigner.getActiveTemplate().getId();
		}

        // This applies whichever way the template was chosen. A null active template falls back to
        // the built-in one before its id is taken.
        if(HeroDesigner.getActiveTemplate()==null) {
            HeroDesigner.getInstance().setTemplate("builtIn.Superheroic.hdt",true,false,false);
        }

        originalTemplateID=HeroDesigner.getActiveTemplate().getId();
        templatePath=HeroDesigner.getActiveTemplate().getId();

        initFromSave();

        // The image is read after initFromSave, so a supplied image file replaces any image
        // restored from openFile. The array is sized from the file length cast to int.
        if(imageFile!=null && imageFile.exists()) {
            imageData=new byte[(int)imageFile.length()];
            imageFileName=imageFile.getName();
            imageFilePath=imageFile.getAbsolutePath();
            try {
                FileInputStream in=new FileInputStream(imageFile);
                in.read(imageData);
                in.close();
            }
            catch(FileNotFoundException e) {
                e.printStackTrace();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }        
        isLoading=false;
	}
	
	/**
	 * Builds a character from an already-parsed element under the given template, which is made
	 * active first. No rules are loaded here, so getRules later creates them from preferences on
	 * first use.
	 */
	public Hero(Element element, Template template) {
        isLoading=true;
        
		Utility.garbageCollect("Loading file from template");

        HeroDesigner.getInstance().setActiveTemplate(template);
		originalTemplateID=template.getId();
        templatePath=template.getId();

        init();
		restoreCharacter(element);
        isLoading=false;
	}
	
	/**
	 * Same as the two-argument form, but keeps the current active template. A null active template
	 * makes the getId call throw.
	 */
	public Hero(Element element) {
        isLoading=true;
        
		Utility.garbageCollect("Loading file from template");

        HeroDesigner.getInstance();
        Template template=HeroDesigner.getActiveTemplate();
        
        originalTemplateID=template.getId();
        templatePath=template.getId();

        init();
		restoreCharacter(element);
        isLoading=false;
	}
    
    /**
     * Accepts only the three listed words, matched with case. Anything else, including null, is
     * stored as an empty string.
     */
    public void setUse(String use)
    {
        if (use!=null) {
            if (use.equals("Solo") || use.equals("Group") || use.equals("Master")) {
                mUse=use;
            }
            else {
                mUse="";
            }
        }
        else {
            mUse="";
        }
    }
    
    /**
     * Null becomes an empty string and is stored, so callers never receive null.
     */
    public String getUse()
    {
        if (mUse==null) {
            mUse="";
        }
        return mUse;
    }

    /**
     * Same whitelist rule as setUse, applied to the three role words.
     */
    public void setRole(String role)
    {
        if (role!=null) {
            if (role.equals("Protagonist") || role.equals("Antagonist") || role.equals("Neutral/NPC")) {
                mRole=role;
            }
            else {
                mRole="";
            }
        }
        else {
            mRole="";
        }
    }
    
    public String getRole()
    {
        if (mRole==null) {
            mRole="";
        }
        return mRole;
    }
    
    /**
     * Same whitelist rule as setUse, applied to the four gender words. A differently cased word
     * such as "male" is stored as an empty string.
     */
    public void setGender(String gender)
    {
        if (gender!=null) {
            if (gender.equals("Male") || 
                gender.equals("Female") || 
                gender.equals("Other") || 
                gender.equals("None")) {
                mGender=gender;
            }
            else {
                mGender="";
            }
        }
        else {
            mGender="";
        }
    }
    
    public String getGender()
    {
        if (mGender==null) {
            mGender="";
        }
        return mGender;
    }

	/**
	 * Produces a flat Properties summary: rules edition, template name, points per category, their
	 * sum, the largest single active cost and the disadvantage points used. Example:
	 * characteristics costing 10 and 20 and one power costing 30 give CharacteristicPoints 30,
	 * PowersPoints 30 and TotalPoints 60.0. TotalPoints has the decimal because total is a double.
	 */
	public Properties getMetaData() {
		Properties p=new Properties();
		
		//check template
        if(HeroDesigner.getActiveTemplate().is6E()) {
            p.setProperty("RulesEdition","6th Edition");
        }
        else {
            p.setProperty("RulesEdition","5th Edition");
        }
        
		if(HeroDesigner.getActiveTemplate()!=null) {
			p.setProperty("TemplateName",HeroDesigner.getActiveTemplate().getName());
		}
		else {
			p.setProperty("TemplateName","[Unknown]");
		}
		
        // Writes the shared total field. It sums the same categories as getSpentTotal but does not
        // refresh spentTotalCalcTime.
        total=0.0d;
        int characteristicsTotal=0;
        int talentsTotal=0;
        int skillsTotal=0;
        int perksTotal=0;
        int maneuversTotal=0;
        int powersTotal=0;
        
        long activePointTotal=0;
        
        for(GenericObject obj: getCharacteristics()) {
            total+=obj.getRealCost();
            characteristicsTotal+=obj.getRealCost();
            
            // The raw active cost is compared, but the rounded value is stored. The result is the
            // rounded cost of the largest item across all six categories; disadvantages and
            // equipment are not included.
            if(obj.getActiveCost()>activePointTotal) {
                activePointTotal=Rounder.roundHalfUp(obj.getActiveCost());
            }
        }
        
        p.setProperty("CharacteristicPoints",""+characteristicsTotal);
        
        for(GenericObject obj: getSkills()) {
            total+=obj.getRealCost();
            skillsTotal+=obj.getRealCost();

            if(obj.getActiveCost()>activePointTotal) {
                activePointTotal=Rounder.roundHalfUp(obj.getActiveCost());
            }
        }

        p.setProperty("SkillsPoints",""+skillsTotal);

        for(GenericObject obj: getPerks()){
            total+=obj.getRealCost();
            perksTotal+=obj.getRealCost();

            if(obj.getActiveCost()>activePointTotal) {
                activePointTotal=Rounder.roundHalfUp(obj.getActiveCost());
            }
        }	     
        
        p.setProperty("PerksPoints",""+perksTotal);

        for(GenericObject obj: getTalents()){
            total+=obj.getRealCost();
            talentsTotal+=obj.getRealCost();

            if(obj.getActiveCost()>activePointTotal) {
                activePointTotal=Rounder.roundHalfUp(obj.getActiveCost());
            }
        }	     
        
        p.setProperty("TalentsPoints",""+talentsTotal);

        for(GenericObject obj: getManeuvers()){
            total+=obj.getRealCost();
            maneuversTotal+=obj.getRealCost();

            if(obj.getActiveCost()>activePointTotal) {
                activePointTotal=Rounder.roundHalfUp(obj.getActiveCost());
            }
        }	     
        
        p.setProperty("ManeuversPoints",""+maneuversTotal);

        for(GenericObject obj: getPowers()){
            total+=obj.getRealCost();
            powersTotal+=obj.getRealCost();

            if(obj.getActiveCost()>activePointTotal) {
                activePointTotal=Rounder.roundHalfUp(obj.getActiveCost());
            }
        }	     
        
        p.setProperty("PowersPoints",""+powersTotal);
        p.setProperty("TotalPoints",""+total);
        p.setProperty("MaxActivePoints",""+activePointTotal);
        
        // getDisadsUsed may add or remove the NCM and age entries in the disadvantage list before
        // summing, so this summary can change that list.
        p.setProperty("DisadPoints",""+getDisadsUsed());
		if(getImageData()!=null && getImageData().length>0) {
			p.setProperty("ImageDataAssigned","Yes");
		}
		else {
			p.setProperty("ImageDataAssigned","No");
		}
		return p;
	}

	/**
	 * Returns the live list, which is null until init has run. Callers that add to it change what
	 * getSaveXML writes.
	 */
	public ArrayList<Prefab> getPrefabs() {
		return prefabs;
	}

	/**
	 * Merges another hero into this one. Prefabs merge by name and characteristic levels by XMLID.
	 * Entries of every other category are added when no entry with the same ID exists. The source
	 * hero's objects are added as they are, not cloned, so both heroes hold the same instances.
	 * They go through the add methods so List parent links are rebuilt here.
	 */
	protected void applyPackageDeal(Hero hero) {
		//other prefabs...
		for(Prefab prefab: hero.getPrefabs()) {
			boolean found=false;
			for(Prefab mine: prefabs) {
				if(mine.getName().equals(prefab.getName())) {
					found=true;
					break;
				}
			}
			if(!found) {
				prefabs.add(prefab);
			}			
		}
		
		//characteristics
		for(GenericObject rhChar: hero.getCharacteristics()) {
			// Levels add up: a characteristic with 5 levels here and 3 in the package ends with 8.
			// Characteristics with no XMLID match in this hero are not added.
			for(GenericObject myChar: getCharacteristics()) {
				if(myChar.getXMLID().equals(rhChar.getXMLID())) {
					myChar.setLevels(myChar.getLevels()+rhChar.getLevels());
				}
			}
		}
		
		//disads
		for(GenericObject disad: hero.getDisads()) {
			boolean match=false;
			for(GenericObject myDisad: getDisads()) {
				// Matching is by numeric ID only. An entry with a different ID but identical
				// content is therefore still added.
				if(myDisad.getID()==disad.getID()) {
					match=true;
					break;
				}
			}
			
			if(!match) {
				addDisad(disad);
			}
		}
		
		//skills
		for(GenericObject skill: hero.getSkills()) {
			boolean match=false;
			for(GenericObject mySkill: getSkills()) {
				if(mySkill.getID()==skill.getID()) {
					match=true;
					break;
				}
			}
			if(!match) {
				for(GenericObject mySkill: getSkills()) {
					boolean exclusiveMatch=false;

					if(mySkill.getXMLID().equals(skill.getXMLID()) && mySkill.isExclusive()) {
						exclusiveMatch=true;
					}
					else if(mySkill.getTextOutput().equals(skill.getTextOutput())) {
						exclusiveMatch=true;
					}					
				}	            
								
				addSkill(skill);
			}
		}
		
		//perks
		for(GenericObject perk: hero.getPerks()) {
			boolean match=false;
			for(GenericObject myPerk: getPerks()) {
				if(myPerk.getID()==perk.getID()) {
					match=true;
					break;
				}
			}
			if(!match) {
				for(GenericObject myPerk: getPerks()) {
					boolean exclusiveMatch=false;

					if(myPerk.getXMLID().equals(perk.getXMLID()) && myPerk.isExclusive()) {
						exclusiveMatch=true;
					}
					else if(myPerk.getTextOutput().equals(perk.getTextOutput())) {
						exclusiveMatch=true;
					}					
				}	            
				
				addPerk(perk);
			}
		}
		
		//talents
		for(GenericObject talent: hero.getTalents()) {
			boolean match=false;
			for(GenericObject myTalent: getTalents()) {
				if(myTalent.getID()==talent.getID()) {
					match=true;
					break;
				}
			}
			if(!match) {
				for(GenericObject myTalent: getTalents()) {
					boolean exclusiveMatch=false;

					if(myTalent.getXMLID().equals(talent.getXMLID()) && myTalent.isExclusive()) {
						exclusiveMatch=true;
					}
					else if(myTalent.getTextOutput().equals(talent.getTextOutput())) {
						exclusiveMatch=true;
					}					
				}	            
				
				addTalent(talent);
			}
		}
		
		//maneuvers
		for(GenericObject maneuver: hero.getManeuvers()) {
			boolean match=false;
			for(GenericObject myManeuver: getManeuvers()) {
				if(myManeuver.getID()==maneuver.getID()) {
					match=true;
					break;
				}
			}
			if(!match) {
				for(GenericObject myManeuver: getManeuvers()) {
					boolean exclusiveMatch=false;

					if(myManeuver.getXMLID().equals(maneuver.getXMLID()) && myManeuver.isExclusive()) {
						exclusiveMatch=true;
					}
					else if(myManeuver.getTextOutput().equals(maneuver.getTextOutput())) {
						exclusiveMatch=true;
					}					
				}	            
				
				addManeuver(maneuver);
			}
		}
		
		//powers
		for(GenericObject power: hero.getPowers()) {
			boolean match=false;
			for(GenericObject myPower: getPowers()) {
				if(myPower.getID()==power.getID()) {
					match=true;
					break;
				}
			}
			if(!match) {
				for(GenericObject myPower: getPowers()) {
					boolean exclusiveMatch=false;

					if(myPower.getXMLID().equals(power.getXMLID()) && myPower.isExclusive()) {
						exclusiveMatch=true;
					}
					else if(myPower.getTextOutput().equals(power.getTextOutput())) {
						exclusiveMatch=true;
					}					
				}	            
				
				addPower(power);
			}
		}
		
		//equipment
		for(GenericObject equip: hero.getEquipment()) {
			boolean match=false;
			for(GenericObject myEquip: getEquipment()) {
				if(myEquip.getID()==equip.getID()) {
					match=true;
					break;
				}
			}
			if(!match) {
				for(GenericObject myEquip: getEquipment()) {
					boolean exclusiveMatch=false;

					if(myEquip.getXMLID().equals(equip.getXMLID()) && myEquip.isExclusive()) {
						exclusiveMatch=true;
					}
					else if(myEquip.getTextOutput().equals(equip.getTextOutput())) {
						exclusiveMatch=true;
					}					
				}	            
				
				addEquipment(equip);
			}
		}
	}
	
    /**
     * Adds a disadvantage and links List membership in both directions by ID. If the new object is
     * a List, entries already present whose parent ID equals its ID become its children. If the
     * new object has a parent ID above zero, it joins the List already present with that ID.
     * Either arrival order ends up linked, and duplicates are not checked.
     */
    protected void addDisad(GenericObject obj) {
    	if(obj instanceof List) {
    		for(GenericObject option: disads) {
    			if(option.getParentID()==obj.getID()) {
    				((List)obj).addObject(option);
    				option.setParent(((List)obj));
    			}
    		}
    	}
    	// A parent ID of zero or below means the object belongs to no List.
    	if(obj.getParentID()>0) {
    		for(GenericObject option: disads) {
    			if(option instanceof List && option.getID()==obj.getParentID()) {
    				((List)option).addObject(obj);
    				obj.setParent(((List)option));
    			}
    		}
    	}
    	getDisads().add(obj);
    }
    
    /**
     * Uses the same linking as addDisad, after flagging the object as a power and as equipment.
     * Restored and merged equipment both pass through here, so every piece ends up with both flags
     * set.
     */
    protected void addEquipment(GenericObject obj) {
        obj.setPower(true);
        obj.setIsEquipment(true);
        
    	if(obj instanceof List) {
    		for(GenericObject option: equipment) {
    			if(option.getParentID()==obj.getID()) {
    				((List)obj).addObject(option);
    				option.setParent(((List)obj));
    			}
    		}
    	}
    	if(obj.getParentID()>0) {
    		for(GenericObject option: equipment) {
    			if(option instanceof List && option.getID()==obj.getParentID()) {
    				((List)option).addObject(obj);
    				obj.setParent(((List)option));
    			}
    		}
    	}
    	// The final add goes through getEquipment. For a non-prefab whose rules disallow
    	// equipment, that method returns a new empty list each time, so the object does not reach
    	// the stored equipment list.
    	getEquipment().add(obj);
    }
    
    /**
     * Uses the same List linking as addDisad, applied to maneuvers, with no flags changed.
     */
    protected void addManeuver(GenericObject obj) {
    	if(obj instanceof List) {
    		for(GenericObject option: maneuvers) {
    			if(option.getParentID()==obj.getID()) {
    				((List)obj).addObject(option);
    				option.setParent(((List)obj));
    			}
    		}
    	}
    	if(obj.getParentID()>0) {
    		for(GenericObject option: maneuvers) {
    			if(option instanceof List && option.getID()==obj.getParentID()) {
    				((List)option).addObject(obj);
    				obj.setParent(((List)option));
    			}
    		}
    	}
        maneuvers.add(obj);
    }
    
    /**
     * Uses the same List linking as addDisad, applied to perks, with no flags changed.
     */
    protected void addPerk(GenericObject obj) {
    	if(obj instanceof List) {
    		for(GenericObject option: perks) {
    			if(option.getParentID()==obj.getID()) {
    				((List)obj).addObject(option);
    				option.setParent(((List)obj));
    			}
    		}
    	}
    	if(obj.getParentID()>0) {
    		for(GenericObject option: perks) {
    			if(option instanceof List && option.getID()==obj.getParentID()) {
    				((List)option).addObject(obj);
    				obj.setParent(((List)option));
    			}
    		}
    	}
        perks.add(obj);
    }

    /**
     * Flags the object as a power and not as equipment, then links List membership as addDisad
     * does. A skill, perk, talent or characteristic restored from the POWERS section is therefore
     * marked the same way as a real power.
     */
    protected void addPower(GenericObject obj) {
        obj.setPower(true);
        obj.setIsEquipment(false);
        
    	if(obj instanceof List) {
    		for(GenericObject option: powers) {
    			if(option.getParentID()==obj.getID()) {
    				((List)obj).addObject(option);
    				option.setParent(((List)obj));
    			}
    		}
    	}
    	if(obj.getParentID()>0) {
    		for(GenericObject option: powers) {
    			if(option instanceof List && option.getID()==obj.getParentID()) {
    				((List)option).addObject(obj);
    				obj.setParent(((List)option));
    			}
    		}
    	}
        powers.add(obj);
    }

    /**
     * Uses the same List linking as addDisad, applied to skills. restoreCharacter adds LIST
     * elements before their members, so the parent-ID branch does most of the linking on load.
     */
    protected void addSkill(GenericObject obj) {
    	if(obj instanceof List) {
    		for(GenericObject option: skills) {
    			if(option.getParentID()==obj.getID()) {
    				((List)obj).addObject(option);
    				option.setParent(((List)obj));
    			}
    		}
    	}
    	if(obj.getParentID()>0) {
    		for(GenericObject option: skills) {
    			if(option instanceof List && option.getID()==obj.getParentID()) {
    				((List)option).addObject(obj);
    				obj.setParent(((List)option));
    			}
    		}
    	}
        skills.add(obj);
    }

    /**
     * Uses the same List linking as addDisad, applied to talents.
     */
    protected void addTalent(GenericObject obj) {
    	if(obj instanceof List) {
    		for(GenericObject option: talents) {
    			if(option.getParentID()==obj.getID()) {
    				((List)obj).addObject(option);
    				option.setParent(((List)obj));
    			}
    		}
    	}
    	if(obj.getParentID()>0) {
    		for(GenericObject option: talents) {
    			if(option instanceof List && option.getID()==obj.getParentID()) {
    				((List)option).addObject(obj);
    				obj.setParent(((List)option));
    			}
    		}
    	}
        talents.add(obj);
    }
    
    
    /**
     * Builds the age disadvantage from the NCM's selected option. Returns null when the template
     * has no NCM, when the NCM has no base option, when no option is selected, or when the base
     * option itself is selected. Each call returns a new clone carrying the selected option's ID.
     */
    public Adder getAgeObject() {
        HeroDesigner.getInstance();
        if(HeroDesigner.getActiveTemplate().getNCMObject()==null) {
            return null;
        }
        if(!ncmHasAge()) {
            return null;
        }
        
        if(ncmObject.getSelectedOption()==null) {
            //error
            return null;
        }
        
        Adder oldObj=null;
        Adder newObj=ncmObject.getSelectedOption().clone(); 
        // An option sharing the NCM's own XMLID is the base option. Selecting it means no age has
        // been picked.
        if(newObj.getXMLID().equals(ncmObject.getXMLID())) {
            //user hasn't picked an option...
            return null;
        }
        
        newObj.setID(ncmObject.getSelectedOption().getID());
        
        // Only the difference over the base is charged. A selected option costing 10 with a base
        // of 5 gives an age entry costing 5, while getNCMObject charges the base 5, for a total of
        // 10.
        newObj.setBaseCost(newObj.getBaseCost()-getBaseNCMObject().getBaseCost());
        newObj.setPosition(agePosition);
        
        // A saved parent ID above zero puts the clone inside the matching List among the
        // disadvantages. It is added to that List's objects only if contains does not already find
        // it.
        if(ageParentID>0) {
            //need to find the parent object
            List parent=null;
            
            for(GenericObject obj: disads) {
                if(obj instanceof List && obj.getID()==ageParentID) {
                    parent=(List)obj;
                    break;
                }
            }
            if(parent!=null) {
                newObj.setParent(parent);
                if(!parent.getObjects().contains(newObj)) {
                    parent.getObjects().add(newObj);
                }
            }
        }
        
        if(isNCMSelected()) {
            newObj.setSelected(true);
        }
        else {
            newObj.setSelected(false);
        }

        
        if(newObj==null) {
            return null;
        }
        
        // A blank alias falls back to the display text, so the entry always has a visible name.
        if(newObj.getAlias().trim().length()==0) {
            newObj.setAlias(newObj.getDisplay());
        }
        
        return newObj;
    }

    
	public String getAlternateIdentities() {
		return alternateIdentities;
	}

	public String getAppearance() {
		return appearance;
	}

	public String getBackground() {
		return background;
	}

    /**
     * Returns the base option, whose XMLID equals the NCM object's own. If several options match,
     * the last one wins. Returns null when ncmHasAge is false.
     */
    Adder getBaseNCMObject() {
        if(!ncmHasAge()) {
            return null;
        }
        
        Adder baseObj=null;

        for(Adder option: ncmObject.getOptions()) {            
            if(option.getXMLID().equals(ncmObject.getXMLID())) {
                baseObj=option;
            }
        }        

        return baseObj;
    }
	
	public int getBasePoints() {
		return basePoints;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public String getCampaignUse() {
		return campaignUse;
	}

	/**
	 * Scans for the characteristic whose getType equals id and returns the last match, or null
	 * when none matches. Every entry is cast to Characteristic, so the list must hold only that
	 * type.
	 */
	public Characteristic getCharacteristic(int id) {
		Characteristic tmp=null;

		for(int i=0; i<characteristics.size(); i++) {
			Characteristic c=(Characteristic)characteristics.get(i);
			if(c.getType()==id) {
				tmp=c;
			}
		}		
		return tmp;
	}
	
	public ArrayList<GenericObject> getCharacteristics() {
		return characteristics;
	}

	/**
	 * Cached sum of real cost over the characteristics. It recomputes when nothing has been
	 * computed yet or when an edit happened at or after the stored stamp. An edit at 1000 ms with
	 * a calculation at 1000 ms recomputes next time; a calculation at 1001 ms is reused. The
	 * global HeroDesigner.lastEdit is not checked here.
	 */
	public double getCharacteristicsTotal() {
		//cache this to avoid recalcing too much
        if(characteristicCalcTime>0 && characteristicCalcTime>lastEdit) {
            //ignore
        }
        else {
        	characteristicTotal=0;
        	for(GenericObject obj: characteristics) {
        		characteristicTotal+=obj.getRealCost();
        	}        	
            characteristicCalcTime=System.currentTimeMillis();
        }
        return characteristicTotal;
	}
    
    public String getCharacterName() {
        return characterName;
    }
    
    public int getDisadPoints() {
        return disadPoints;
    }
    
    public ArrayList<GenericObject> getDisads() {
        return disads;
    }
    
    /**
     * Cached sum of real cost over the disadvantages. Before summing, it brings the NCM entries in
     * line with isNCMSelected. When selected and the "NCM" lookup finds nothing, the NCM and any
     * age entry are appended. When not selected but present, they are removed. This getter
     * therefore changes the list as a side effect.
     */
    public int getDisadsUsed() {
        //cache this to avoid recalcing too much
        if(disadsUsedCalcTime>0 && disadsUsedCalcTime>lastEdit) {
            return disadsUsed;
        } 
        if(isNCMSelected()==true && getNCMObject()!=null) {
            if(GenericObject.findObjectByID(getDisads(),"NCM")==null) {
                getDisads().add(getNCMObject());
                if(getAgeObject()!=null) {
                    getDisads().add(getAgeObject());
                }
            }    
        }
        else if(GenericObject.findObjectByID(getDisads(),"NCM")!=null) {
            getDisads().remove(getNCMObject());
            if(getAgeObject()!=null) {
                getDisads().remove(getAgeObject());
            }
        }
        
            
        // The sum includes the NCM and age entries just synced. Their costs are the base cost and
        // the age difference that getNCMObject and getAgeObject compute.
        disadsUsed=0;
        for(GenericObject obj: getDisads()){
            disadsUsed+=obj.getRealCost();
        }
        disadsUsedCalcTime=System.currentTimeMillis();
        return disadsUsed;
    }
	
    /**
     * Creates the list on first use. For a non-prefab whose rules disallow equipment, callers get
     * a new empty list each time, and changes to it are not kept. getSaveXML reads the field
     * directly, so stored equipment is still saved.
     */
    public ArrayList<GenericObject> getEquipment() {
    	if(equipment==null) {
    		equipment=new ArrayList<GenericObject>();
    	}
    	
    	if(!isPrefab() && !getRules().isEquipmentAllowed()) {
    		return new ArrayList<GenericObject>();
    	}
        return equipment;
    }
    
    public int getExperience() {
        return experience;
    }
	/**
	 * Returns the stored path only while a file exists there, and null otherwise. The field itself
	 * is left unchanged.
	 */
	public String getExportTemplate() {
		if(exportTemplate==null) {
			return null;
		}
		
		//check if it exists
		File f=new File(exportTemplate);
		if(f.exists()) {
			return exportTemplate;
		}
		return null;
	}

	public String getEyeColor() {
		return eyeColor;
	}

    
    /**
     * Returns the working NCM object rather than the per-call clone that getNCMObject builds.
     * Changes made to it show up in later clones and in the saved NCM element. Returns null when
     * the template has no NCM.
     */
    public Adder getFullNCMObject() {
    	HeroDesigner.getInstance();
    	if(HeroDesigner.getActiveTemplate().getNCMObject()==null){
            return null;
        }
        return ncmObject;
    }


	public String getGenre() {
		return genre;
	}

	public String getGm() {
		return gm;
	}

	public String getHairColor() {
		return hairColor;
	}
	
	/**
	 * Height is stored in inches. In metric mode the value is multiplied by 2.54 and rounded, so
	 * 78.74015748 inches reports as 200.
	 */
	public int getHeight() {
		if(!HeroDesigner.getInstance().getPrefs().isMetric()) {
			return (int)Rounder.roundHalfUp(height);
		}
		else {
			double cms=height*2.54;
			return (int)Rounder.roundHalfUp(cms);
		}
	}
	
	public byte[] getImageData() {
		return imageData;
	}
	
	/**
	 * Null becomes an empty string and is stored. getSaveXML relies on this when it checks the
	 * name for blankness.
	 */
	public String getImageFileName() {
		if(imageFileName==null) {
			imageFileName="";
		}
		return imageFileName;
	}
		
    /**
     * Values outside 0 to 9 are reset to 0 and stored, so a corrupt or unset tab index opens the
     * first tab.
     */
    public int getLastTabIndex() {
        if(lastTab<0 || lastTab>9) {
            lastTab=0;
        }
        return lastTab;
    }

    public ArrayList<GenericObject> getManeuvers() {
        return maneuvers;
    }
   
    /**
     * Builds a fresh clone of the working NCM object for the disadvantage list, keeping its ID and
     * setting its selected flag to match isNCMSelected. Each call returns a new object, so
     * contains and remove on the disadvantage list depend on Adder's equals.
     */
    public Adder getNCMObject() {
        HeroDesigner.getInstance();
        if(HeroDesigner.getActiveTemplate().getNCMObject()==null) {
            return null;
        }
        
        if(ncmObject==null) {
            return null;
        }
        
        Adder oldObj=null;
        Adder newObj=ncmObject.clone();        
        newObj.setID(ncmObject.getID());
        if(isNCMSelected()) {
            newObj.setSelected(true);
        }
        else if(ncmObject!=null) {
            newObj.setSelected(false);
        }

        //reset object to base when an age option is picked or the option name is unchanged
        if(ncmHasAge() && (!newObj.getSelectedOption().getXMLID().equals(newObj.getXMLID())
                || newObj.getSelectedOption().getAlias().equals(newObj.getSelectedOption().getDisplay()))) {
            newObj.setOptions(new ArrayList<Adder>());
            newObj.setSelectedOption(null);
            // The clone drops its options and takes the base option's cost and the saved NCM
            // position. Any age surcharge is then carried separately by the entry getAgeObject
            // builds.
            newObj.setBaseCost(getBaseNCMObject().getBaseCost());
            newObj.setPosition(ncmPosition);
        }
        
        if(newObj.getAlias().trim().length()==0) {
            newObj.setAlias(newObj.getDisplay());
        }

        // A saved parent ID above zero places the clone inside the matching List among the
        // disadvantages, added once. With no parent found, the clone is still returned, unplaced.
        if(ncmParentID>0) {
            //need to find the parent object
            List parent=null;
            
            for(GenericObject obj: disads) {
                if(obj instanceof List && obj.getID()==ncmParentID) {
                    parent=(List)obj;
                    break;
                }
            }
            if(parent!=null) {
                newObj.setParent(parent);
                if(!parent.getObjects().contains(newObj)) {
                    parent.getObjects().add(newObj);
                    return newObj;
                }
                return newObj;
            }
            else {
                return newObj;
            }   
        }
        else {            
            return newObj;
        }

    }
    
    /**
     * Null becomes an empty string and is stored, which lets setNotes1 compare with equals without
     * a null check. The other notes getters behave the same way.
     */
    public String getNotes1() {
    	if(notes1==null) {
    		notes1="";
    	}
		return notes1;
	}

	public String getNotes2() {
		if(notes2==null) {
			notes2="";
		}
		return notes2;
	}

	public String getNotes3() {
		if(notes3==null) {
			notes3="";
		}
		return notes3;
	}
	
	public String getNotes4() {
		if(notes4==null) {
			notes4="";
		}
		return notes4;
	}

	public String getNotes5() {
		if(notes5==null) {
			notes5="";
		}
		return notes5;
	}

	public String getOriginalTemplateID() {
        return originalTemplateID;
    }
    
    public ArrayList<GenericObject> getPerks() {
        return perks;
    }
    
	public String getPersonality() {
		return personality;
	}

    public String getPlayerName() {
        return playerName;
    }
    
    public ArrayList<GenericObject> getPowers()  {
        return powers;
    }
    
    public String getQuote() {
		return quote;
	}
    
    /**
     * Creates rules on first use for heroes whose loading path never set them, such as the element
     * constructors. The last-used rules file from preferences is loaded, or the defaults when that
     * setting is blank.
     */
    public Rules getRules() {
        if(rules==null) {
            rules=new Rules();
            if(HeroDesigner.getInstance().getPrefs().getLastRule().trim().length()>0) {
                rules.loadRulesDefinition(HeroDesigner.getInstance().getPrefs().getLastRule());
            }
            else {
                rules.useDefault();
            }
        }
        return rules;
    }
    
	public File getSaveFile() {
		return saveFile;
	}
	
	/**
	 * Serialises the hero as a CHARACTER element in a fixed order: BASIC_CONFIGURATION,
	 * CHARACTER_INFO, then each object list, with EQUIPMENT only when its field exists. Each
	 * object writes itself through its own getSaveXML. A non-prefab also adds its image, rules,
	 * template and prefabs; a prefab only names its template.
	 */
	public Element getSaveXML() {
		Element top=new Element("CHARACTER");
		top.setAttribute("version","6.0");
		
		//basic configuration
		Element basicConfig=new Element("BASIC_CONFIGURATION");
		basicConfig.setAttribute("BASE_POINTS",""+getBasePoints());
		basicConfig.setAttribute("DISAD_POINTS",""+getDisadPoints());
		basicConfig.setAttribute("EXPERIENCE",""+getExperience());
		// NCM is written only when selected. restoreCharacter sets ncmSelected from whether this
		// element is present, so that choice survives a save and reload.
		if(isNCMSelected() && ncmObject!=null) {
			Element ncm=ncmObject.getSaveXML();
			ncm.setName("NCM");
			basicConfig.addContent(ncm);
		}
		// Only a non-null export path is written. restoreCharacter checks it again for existence,
		// including by file name in the default export directory.
		if(exportTemplate!=null) {
			basicConfig.setAttribute("EXPORT_TEMPLATE",exportTemplate);
		}
		
		top.addContent(basicConfig);

		//character info
		Element charInfo=new Element("CHARACTER_INFO");
		charInfo.setAttribute("CHARACTER_NAME",getCharacterName());
		charInfo.setAttribute("ALTERNATE_IDENTITIES",getAlternateIdentities());
		charInfo.setAttribute("PLAYER_NAME",getPlayerName());
		charInfo.setAttribute("HEIGHT",""+height); //always stored in inches
        charInfo.setAttribute("WEIGHT",""+weight); //always stored in pounds
		charInfo.setAttribute("HAIR_COLOR",getHairColor());
		charInfo.setAttribute("EYE_COLOR",getEyeColor());
        charInfo.setAttribute("CAMPAIGN_NAME",getCampaignName());
        charInfo.setAttribute("GENRE",getGenre());
        charInfo.setAttribute("GM",getGm());
        
        // The longer text fields are written as child elements rather than attributes.
        Element backgroundElement=new Element("BACKGROUND");
        backgroundElement.addContent(getBackground());
        charInfo.addContent(backgroundElement);

        Element personalityElement=new Element("PERSONALITY");
        personalityElement.addContent(getPersonality());
        charInfo.addContent(personalityElement);

        Element quoteElement=new Element("QUOTE");
        quoteElement.addContent(getQuote());
        charInfo.addContent(quoteElement);

        Element tacticsElement=new Element("TACTICS");
        tacticsElement.addContent(getTactics());
        charInfo.addContent(tacticsElement);

        Element campaignUseElement=new Element("CAMPAIGN_USE");
        campaignUseElement.addContent(getCampaignUse());
        charInfo.addContent(campaignUseElement);

        Element appearanceElement=new Element("APPEARANCE");
        appearanceElement.addContent(getAppearance());
        charInfo.addContent(appearanceElement);

        Element notes1Element=new Element("NOTES1");
        notes1Element.addContent(getNotes1());
        charInfo.addContent(notes1Element);

        Element notes2Element=new Element("NOTES2");
        notes2Element.addContent(getNotes2());
        charInfo.addContent(notes2Element);

        Element notes3Element=new Element("NOTES3");
        notes3Element.addContent(getNotes3());
        charInfo.addContent(notes3Element);
        
        Element notes4Element=new Element("NOTES4");
        notes4Element.addContent(getNotes4());
        charInfo.addContent(notes4Element);

        Element notes5Element=new Element("NOTES5");
        notes5Element.addContent(getNotes5());
        charInfo.addContent(notes5Element);

		top.addContent(charInfo);
		
		//characteristics
		Element characteristics=new Element("CHARACTERISTICS");
		for(GenericObject obj: this.characteristics) {
			characteristics.addContent(obj.getSaveXML());
		}
		top.addContent(characteristics);
		
		//skills
		Element skills=new Element("SKILLS");
		for(GenericObject obj: this.skills) {
			skills.addContent(obj.getSaveXML());
		}
		top.addContent(skills);
		
		//perks
		Element perks=new Element("PERKS");
		for(GenericObject obj: this.perks) {
			perks.addContent(obj.getSaveXML());
		}
		top.addContent(perks);

		//talents
		Element talents=new Element("TALENTS");
		for(GenericObject obj: this.talents) {
			talents.addContent(obj.getSaveXML());
		}
		top.addContent(talents);

		//martial arts
		Element martialArts=new Element("MARTIALARTS");
		for(GenericObject obj: this.maneuvers) {
			martialArts.addContent(obj.getSaveXML());
		}
		top.addContent(martialArts);
		
		//powers
		Element powers=new Element("POWERS");
		for(GenericObject obj: this.powers) {
			powers.addContent(obj.getSaveXML());
		}
		top.addContent(powers);
		
		//disadvantages
		Element disads=new Element("DISADVANTAGES");
		for(GenericObject obj: this.disads) {
			disads.addContent(obj.getSaveXML());
		}
		top.addContent(disads);

		//equipment
        if(equipment!=null) {
    		Element equipment=new Element("EQUIPMENT");
    		for(GenericObject obj: this.equipment) {
    			equipment.addContent(obj.getSaveXML());
    		}
    		top.addContent(equipment);
        }
	    
        if(!isPrefab()) {
			//image data
			if(imageData!=null && getImageFileName()!=null && imageData.length>0 && getImageFileName().trim().length()>0) {
				// The image is written only when there are bytes and a non-blank file name. Data
				// set through setImageData with a null file has a blank name and is therefore not
				// saved.
				try {
		            // initFromSave reads the IMAGE element's first content node as CDATA and
		            // Base64-decodes it, which is why the text goes into a CDATA section.
		            String imageText=Base64.encodeBytes(imageData);
	                Element bytes=new Element("IMAGE");
	                bytes.setContent(new CDATA(imageText));
	                bytes.setAttribute("FileName",getImageFileName());
	                bytes.setAttribute("FilePath",(imageFilePath==null?"":imageFilePath));
	                top.addContent(bytes);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
            // Default rules are recorded as the RULES value "Default", which initFromSave turns
            // back into default rules. Other rules are embedded in full as XML.
            if(getRules().isDefault()) {
                basicConfig.setAttribute("RULES","Default");
            }
            else {
                top.addContent(getRules().getRulesXML());
            }

            // Built-in templates are referenced by id in a root TEMPLATE attribute, which the
            // loading constructors read. Any other template is embedded in full, so the file can
            // be opened where the template file is absent.
            if(HeroDesigner.getInstance().getActiveTemplate().getId().startsWith("builtIn")) {
                top.setAttribute("TEMPLATE",HeroDesigner.getInstance().getActiveTemplate().getId());
            }
            else {
        		Element template=HeroDesigner.getInstance().getActiveTemplate().getTemplateXML();
                
                if(template.getAttributeValue("originalPath")==null) {
                    //no path recorded yet, so set it
                    template.setAttribute("originalPath",HeroDesigner.getInstance().getActiveTemplate().getId());
                }
                
        		//remove any existing characters/prefabs/rules from template
        		template.removeChildren("CHARACTER");
        		template.removeChildren("PREFAB");
        		template.removeChildren("RULES");

                // JDOM will not add an element that still has a parent, so detach removes it from
                // its current one first. The element is the one getTemplateXML returned, so the
                // removals above are made on that same element.
                template.detach();
        		top.addContent(template);
            }
            
            for(Prefab p: prefabs) {
                Element prefab=p.getSaveXML();
                
                //remove anything we don't need that might be lurking
                prefab.removeChildren("TEMPLATE");
                prefab.removeChildren("IMAGE");
                prefab.removeChildren("RULES");

                // prefabConfig is used without a null check, so each prefab's save XML must
                // contain BASIC_CONFIGURATION. Its RULES and TEMPLATE are blanked because the
                // character's own rules and template apply.
                Element prefabConfig=prefab.getChild("BASIC_CONFIGURATION");
                
                prefabConfig.setAttribute("RULES","");
                prefabConfig.setAttribute("TEMPLATE","");
                
                top.addContent(prefab);
            }
        }
        else {
            // A prefab saves only the active template id, with no embedded template, rules, image
            // or nested prefabs.
            top.setAttribute("TEMPLATE",HeroDesigner.getInstance().getActiveTemplate().getId());
        }
		
		return top;
    }

	/**
	 * Creates the list on first use, so callers never receive null.
	 */
	public ArrayList<GenericObject> getSkills() {
		if(skills==null) {
			skills=new ArrayList<GenericObject>();
		}
		return skills;
	}
	
    /**
     * Sums real cost over characteristics, skills, perks, talents, maneuvers and powers;
     * disadvantages and equipment are not counted. The cached value is reused only when it was
     * computed after both this hero's lastEdit and the global HeroDesigner.lastEdit, which
     * restoreCharacter stamps at the end of each load.
     */
    public double getSpentTotal() {
        //cache this to avoid recalcing too much
        if(spentTotalCalcTime>0 && spentTotalCalcTime>lastEdit && spentTotalCalcTime>HeroDesigner.lastEdit) {
            //ignore
        }
        else {
            total=0.0d;
            
            for(GenericObject obj: getCharacteristics()) {
                total+=obj.getRealCost();
            }
            
            for(GenericObject obj: getSkills()) {
                total+=obj.getRealCost();
            }
            
            for(GenericObject obj: getPerks()) {
                total+=obj.getRealCost();
            }
            for(GenericObject obj: getTalents()) {
                total+=obj.getRealCost();
            }
            for(GenericObject obj: getManeuvers()) {
                total+=obj.getRealCost();
            }
            for(GenericObject obj: getPowers()) {
                total+=obj.getRealCost();
            }
                        
            spentTotalCalcTime=System.currentTimeMillis();
        }
        return total;
    }

	public String getTactics() {
		return tactics;
	}

	public ArrayList<GenericObject> getTalents() {
		return talents;
	}

	public String getTemplatePath() {
		return templatePath;
	}
	
	/**
	 * Weight is stored in pounds. In metric mode the value is multiplied by 453.5924 to get grams,
	 * rounded, then integer-divided by 1000, so the kilograms are truncated. For example, 1999
	 * grams reports as 1.
	 */
	public int getWeight() {
		if(!HeroDesigner.getInstance().getPrefs().isMetric()) {
			return (int)Rounder.roundHalfUp(weight);
		}
		else {
			//convert weight to grams, and divide by 1000 to get kgs
			double grams=weight*453.5924d;
			return (int)Rounder.roundHalfUp(grams)/1000;
		}
	}
	
    /**
     * Resets the hero to a blank state for the active template: new empty lists, zero experience,
     * a fresh NCM clone and default descriptive values. basePoints, disadPoints, ncmSelected,
     * rules, notes and image data are not touched, so values set before init survive it. Every
     * load path calls this before restoring, which discards whatever the hero held.
     */
    protected void init() {
        Template template=HeroDesigner.getActiveTemplate();
        characteristics=new ArrayList<GenericObject>();
        skills=new ArrayList<GenericObject>();
        perks=new ArrayList<GenericObject>();
        talents=new ArrayList<GenericObject>();
        maneuvers=new ArrayList<GenericObject>();
        powers=new ArrayList<GenericObject>();
        disads=new ArrayList<GenericObject>();
        equipment=new ArrayList<GenericObject>();
        prefabs=new ArrayList<Prefab>();
        experience=0;
        
        if(template.getNCMObject()!=null) {
            ncmObject=template.getNCMObject().clone();
        }
        else {
            ncmObject=null;
        }
        
        
        characterName="";
        alternateIdentities="";
        playerName="";
        // With metric units on, these defaults report as 200 for height and 100 for weight.
        height=78.74015748031496d; //inches
        weight=220.4622476037958; //pounds
        hairColor="Brown";
        eyeColor="Brown";
        campaignName="";
        genre="";
        gm="";
        background="";
        personality="";
        quote="";
        tactics="";
        campaignUse="";
        appearance="";
        exportTemplate=null;

        
		// Characteristics are cloned from the template rather than shared, so editing a hero never
		// changes the template.
		for(GenericObject obj: template.getCharacteristics()) {
			GenericObject clone=obj.clone();
			
            // Each ID is the current time plus a random 0 to 999, so clones made at instant T get
            // IDs from T to T+999. setPower(false) marks them as base characteristics rather than
            // characteristics bought as powers.
            clone.setID(System.currentTimeMillis()+(int)(Math.random()*1000));  
            clone.setPower(false);
            
            characteristics.add(clone);
		}
	}

	/**
	 * Re-parses openFile and restores from it. With no readable file, it restores from nothing and
	 * leaves the init defaults. A parse failure shows a dialog when not headless and skips
	 * restoring entirely, so even init does not run.
	 */
	protected void initFromSave() {
        try {
            if(openFile==null || !openFile.exists() || !openFile.canRead()) {
                initFromSave(null);
            }
            else {
                Document doc=createSAXBuilder().build(openFile);
                initFromSave(doc);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            if(!HeroDesigner.headless) {
                JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred loading the character.\nData loss may occur if you save.\n\nPlease shut down Hero Designer and restart.\n\nError Message: "+e.getMessage(),"Error loading character",JOptionPane.ERROR_MESSAGE);
            }
        }
	}
	
	/**
	 * Resets through init, then restores rules, character data and image from doc. A null doc
	 * leaves root as an empty placeholder element, so every getChild in restoreCharacter returns
	 * null and the hero stays at its defaults.
	 */
	protected void initFromSave(Document doc) {
		init();
		// activeHero is pointed at this hero before restoring. Prefab loads skip this so the hero
		// currently being edited stays active.
		if(!prefabLoad) {
			HeroDesigner.activeHero=this;
		}
        HeroDesigner.getActiveTemplate();

        try {
            Element root=new Element("EMPTY");
            Element templateXML=new Element("EMPTY");
            if(doc!=null) {
                try {
                    root=doc.getRootElement();
                    Element templateRoot=root;
                    
                    // For a template file, the character data is the CHARACTER child. templateRoot
                    // keeps the file's root so its RULES child can still be found.
                    if(openFile!=null && openFile.getName().trim().toUpperCase().endsWith(".HDT")) {
                        root=root.getChild("CHARACTER");
                    }
                    
                    // A template file without a CHARACTER child returns here, after init has
                    // already run, so the hero is blank and its rules are not set.
                    if(root==null) {
                        //no character data to load
                        return;
                    }
                    
                    if(prefabLoad) {
                        //apply the name of the prefab from the 'NAME' value
                        String prefabName=XMLUtility.getValue(root,"NAME");
                        if(prefabName!=null && prefabName.trim().length()>0) {
                            characterName=prefabName;
                        }
                    }
                    
                    if(!isPrefab()) {
                        
                    
                        // Rules are resolved only for non-prefabs. Prefabs rely on whatever rules
                        // the hero already has, or on getRules creating them later.
                        Element rulesXML=root.getChild("RULES");
                        
                        boolean loadedRules=false;
                        // Embedded rules take precedence. The recorded path is tried first, then a
                        // file with the same name in the rules directory. If that file is newer
                        // than the save file, the user is asked, or when headless it is loaded
                        // without asking, in place of the embedded copy.
                        if(rulesXML!=null) {
                            String currentRulePath=XMLUtility.getValue(rulesXML,"path");
                            
                            File currentRuleFile=new File(currentRulePath);
                            if(!currentRuleFile.exists()) {
                                File check=new File(HeroDesigner.getInstance().getPrefs().getRulesDir()+File.separator+currentRuleFile.getName());
                                if(check.exists()) {
                                    currentRuleFile=check;
                                }
                            }
                            if(currentRuleFile.exists()) {                                            
                                //check for modification date in case the rules got updated
                                if(saveFile!=null && currentRuleFile.lastModified()>saveFile.lastModified()) {
                                    int result=JOptionPane.YES_OPTION;
                                    if(!HeroDesigner.headless) {
                                        result=JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(),"There appears to be a newer copy of the campaign rules (hdr) file used on this character.  Would you like to load the new rules file?","New Campaign Rules Found for "+saveFile.getName(),JOptionPane.YES_NO_OPTION);
                                    }
                                    if(result==JOptionPane.YES_OPTION) {
                                        Rules refreshedRule=new Rules();
                                        refreshedRule.loadRulesDefinition(currentRuleFile.getAbsolutePath());
                                        rules=refreshedRule;
                                        loadedRules=true;
                                    }
                                }
                            }
                            // Otherwise the embedded XML is restored. The rules set is named after
                            // the opened file or, for a stream, after a fixed label.
                            if(!loadedRules) {
                                Rules definedRule=new Rules();
                                
                                if(openFile!=null) {
                                    definedRule.setCurrentSet(openFile.getName());
                                }
                                else {
                                    definedRule.setCurrentSet("HD Online Character");
                                }
                                
                                definedRule.restoreRules(rulesXML);                               
                                rules=definedRule;
                                loadedRules=true;
                            }
                        }
                        if(!loadedRules) {
                            if(openFile!=null && openFile.getName().trim().toUpperCase().endsWith(".HDT") && root==null) {
                                
                                Element rulesElement=templateRoot.getChild("RULES");
                                rules=new Rules();
                                if(rulesElement!=null) {
                                    rules.setCurrentSet(openFile.getName());
                                    rules.restoreRules(rulesElement);
                                }
                                else {
                                    if(HeroDesigner.getInstance().getPrefs().getLastRule().trim().length()==0) {
                                        rules.useDefault();
                                    }
                                    else {
                                        rules.loadRulesDefinition(HeroDesigner.getInstance().getPrefs().getLastRule());
                                    }
                                }
                                return;
                            }
                            else {            
                                Element basicConfiguration=root.getChild("BASIC_CONFIGURATION");
                                if(basicConfiguration!=null) {
                                    // For a template file, its own RULES child wins. Without one,
                                    // the last-used rules file or the defaults apply.
                                    if(openFile!=null && openFile.getName().trim().toUpperCase().endsWith(".HDT")) {
                                        Element rulesElement=templateRoot.getChild("RULES");
                                        rules=new Rules();
                                        if(rulesElement!=null) {
                                            rules.setCurrentSet(openFile.getName());
                                            rules.restoreRules(rulesElement);
                                        }
                                        else {
                                            if(HeroDesigner.getInstance().getPrefs().getLastRule().trim().length()==0) {
                                                rules.useDefault();
                                            }
                                            else {
                                                rules.loadRulesDefinition(HeroDesigner.getInstance().getPrefs().getLastRule());
                                            }
                                        }
                                    }
                                    else {
                                        String currentRule=XMLUtility.getValue(basicConfiguration,"RULES");
                                                                                
                                        // Rules already set are kept and the saved value is
                                        // ignored. They may come from the no-argument constructor
                                        // or from an earlier load of this same hero, as when
                                        // resetTemplate reloads.
                                        if(rules!=null) {
                                            //rules already assigned
                                        }                                                                                
                                        else if(currentRule==null || currentRule.trim().length()==0 || currentRule.trim().equalsIgnoreCase("Default")) {        
                                            // A blank value or "Default" in any case gives default
                                            // rules, matching what getSaveXML writes for default
                                            // rules.
                                            rules=new Rules();
                                            rules.useDefault();
                                        }
                                        else if(rules==null) {
                                            // A saved rules path is tried as it stands, then by
                                            // file name in the default rules directory, then the
                                            // defaults are used.
                                            File rulesFile=new File(currentRule);
                                            if(rulesFile.exists()) {
                                                rules=new Rules();
                                                rules.loadRulesDefinition(currentRule);
                                            }
                                            else {
                                                if(HeroDesigner.getInstance().getPrefs().getDefaultRulesDir()!=null) {
                                                    rulesFile=new File(HeroDesigner.getInstance().getPrefs().getDefaultRulesDir()+File.separator+rulesFile.getName());
                                                }
                                                
                                                if(rulesFile.exists()) {
                                                    rules=new Rules();
                                                    rules.loadRulesDefinition(rulesFile.getAbsolutePath());
                                                }
                                                else {
                                                    rules=new Rules();
                                                    rules.useDefault();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // A failure here is reported, but loading continues below with whatever root
                    // holds at this point.
                    e.printStackTrace();
                    if(!HeroDesigner.headless) {
                        JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred loading the template.\nData loss may occur if you save.\n\nPlease shut down Hero Designer and restart.\n\nError Message: "+e.getMessage(),"Error loading template",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            
            
            // Runs even when doc was null or rule loading failed, so the hero is always filled as
            // far as root allows.
            restoreCharacter(root);
            
            
            if(!isPrefab()) {        
                Element imageXML=root.getChild("IMAGE");
                if(imageXML!=null && imageXML.getContent(0) instanceof CDATA) {
                    CDATA cdata=(CDATA)imageXML.getContent(0);
                    String content=cdata.getText();
                    boolean loadedImage=false;
                    
                    imageFileName=imageXML.getAttributeValue("FileName");
                    imageFilePath=imageXML.getAttributeValue("FilePath");
                    
                    // A recorded image path, or a file with the same name in the image directory,
                    // replaces the embedded bytes only when it is a readable image, it is newer
                    // than the save file, and the user agrees. Without a save file, no comparison
                    // is made and the embedded bytes are used.
                    if(imageFilePath!=null && imageFilePath.trim().length()>0) {
                        File imageFile=new File(imageFilePath);
                        if(!imageFile.exists()) {
                            imageFile=new File(HeroDesigner.getInstance().getPrefs().getImageDir()+File.separator+imageFile.getName());
                        }
                        if(imageFile.exists() && isImageFile(imageFile)) {
                            if(saveFile!=null && imageFile.lastModified()>saveFile.lastModified()) {
                                int result=JOptionPane.YES_OPTION;
                                if(!HeroDesigner.headless) {
                                    result=JOptionPane.showConfirmDialog(HeroDesigner.getAppFrame(),"There appears to be a newer copy of the image file used on this character.  Would you like to load the new image file?","New Image Found for "+saveFile.getName(),JOptionPane.YES_NO_OPTION);
                                }
                                if(result==JOptionPane.YES_OPTION) {
                                    try {
                                        imageData=new byte[(int)imageFile.length()];
                                        FileInputStream in=new FileInputStream(imageFile);
                                        in.read(imageData);
                                        in.close();
                                        loadedImage=true;
                                    }
                                    catch(Exception e) {
                                        //ignore
                                    }                            
                                }
                            }
                        }
                    }
                    // Any read failure above leaves loadedImage false, so the embedded Base64 copy
                    // is always the fallback.
                    if(!loadedImage) {
                        imageData=Base64.decode(content);
                    } 
                }
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
            if(!HeroDesigner.headless) {
                JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred loading the character.\nData loss may occur if you save.\n\nPlease shut down Hero Designer and restart.\n\nError Message: "+e.getMessage(),"Error loading character",JOptionPane.ERROR_MESSAGE);
            }
        }
	}
	
    /**
     * Restores character content from root into the lists init created. Saved entries are matched
     * to prototypes in the active template, cloned, and then given their saved values through
     * restoreFromSave. Entries whose XMLID is missing from the template are dropped, except
     * maneuvers, which become custom. Each list is sorted by saved position at the end of its
     * section. An exception is reported and stops the remaining sections.
     */
    protected void restoreCharacter(Element root) {
        Template template=HeroDesigner.getActiveTemplate();
        
        try {
            if(!isPrefab()) {
                // The NCM is re-cloned from the template so a reload does not carry over options
                // restored earlier.
                if(template.getNCMObject()!=null) {
                    ncmObject=template.getNCMObject().clone();
                }
                else {
                    ncmObject=null;
                }                                
                
    		    Element basicConfiguration=root.getChild("BASIC_CONFIGURATION");
    		    if(basicConfiguration!=null) {
    		        //restore NCM details
    		        Element ncmXML=basicConfiguration.getChild("NCM");
    		        // Presence of the NCM element is the selection flag. If the template has no
    		        // NCM, a saved NCM element is ignored and ncmSelected becomes false.
    		        if(ncmObject!=null && ncmXML!=null) {
    		            ncmObject.restoreFromSave(ncmXML);
    		            ncmSelected=true;
    		        }
    		        else {
    		            ncmSelected=false;
    		        }
    		        
    		        //Base points
    		        String bPts=XMLUtility.getValue(basicConfiguration,"BASE_POINTS");
    		        // An unparsable number is ignored and the previous value kept. For example,
    		        // BASE_POINTS "abc" leaves basePoints as the constructor or rules set it.
    		        if(bPts!=null && bPts.trim().length()>0) {
    		            //ignore errors
    		            try {
    		                basePoints=Integer.parseInt(bPts);
    		            }
    		            catch(Exception e) {
    		                //ignore
    		            }
    		        }
    		        
                    // The saved export path is kept only if it exists, either as written or by
                    // file name in the default export directory. Otherwise exportTemplate keeps
                    // its init value of null.
                    String exportTemplateValue=XMLUtility.getValue(basicConfiguration,"EXPORT_TEMPLATE");
                    if(exportTemplateValue!=null && exportTemplateValue.trim().length()>0) {
                        //check if the path exists
                        File xTemplate=new File(exportTemplateValue);
                        if(xTemplate.exists()) {
                            exportTemplate=xTemplate.getAbsolutePath();
                        }
                        else if(HeroDesigner.getInstance().getPrefs().getDefaultExportDir()!=null) {
                            xTemplate=new File(HeroDesigner.getInstance().getPrefs().getDefaultExportDir()+File.separator+xTemplate.getName());
                            if(xTemplate.exists()) {
                                exportTemplate=xTemplate.getAbsolutePath();
                            }
                        }
                    }
    		        
    		        
    		        //Disad Points
    		        String dPts=XMLUtility.getValue(basicConfiguration,"DISAD_POINTS");
    		        if(dPts!=null && dPts.trim().length()>0) {
    		            //ignore errors
    		            try {
                            disadPoints=Integer.parseInt(dPts);
    		            }
    		            catch(Exception e) {
    		                //ignore
    		            }
    		        }
    		        
    		        //Experience
    		        String xPts=XMLUtility.getValue(basicConfiguration,"EXPERIENCE");
    		        if(xPts!=null && xPts.trim().length()>0) {
    		            //ignore errors
    		            try {
                            experience=Integer.parseInt(xPts);
    		            }
    		            catch(Exception e) {
    		                //ignore
    		            }
    		        }
    		    }
            }			


		    Element characterInfo=root.getChild("CHARACTER_INFO");
		    if(characterInfo!=null) {        			    
		        //Character Name
		    	String data=XMLUtility.getValue(characterInfo,"CHARACTER_NAME");
		    	// Blank saved values are skipped, so init defaults such as Brown hair remain in
		    	// place.
		    	if(data!=null && data.trim().length()>0) {
		    		characterName=data;
		    	}

                //Player Name
                data=XMLUtility.getValue(characterInfo,"PLAYER_NAME");
                if(data!=null && data.trim().length()>0) {
                    playerName=data;
                }
                
                // Prefabs take only the character and player names. The other descriptive fields
                // and the image path are restored only for characters.
                if(!isPrefab()) {
                    //Alternate Identities
                    data=XMLUtility.getValue(characterInfo,"ALTERNATE_IDENTITIES");
                    if(data!=null && data.trim().length()>0) {
                        alternateIdentities=data;
                    }

                    //Load Image
                    data=XMLUtility.getValue(characterInfo,"IMAGE_PATH");
                    // An image path in CHARACTER_INFO is tried as it stands, then by file name in
                    // the image directory. A readable image found this way fills the image data
                    // here; an IMAGE element handled later in initFromSave can then replace it.
                    if(data!=null && data.trim().length()>0) {
                        File imageFile=new File(data);
                        if(!imageFile.exists() || !imageFile.canRead()) {
                            //try relative location
                            imageFile=new File(HeroDesigner.getInstance().getPrefs().getImageDir()+File.separator+imageFile.getName());
                        }
                        if(imageFile.exists() && imageFile.canRead() && isImageFile(imageFile)) {
                            imageData=new byte[(int)imageFile.length()];
                            FileInputStream stream=new FileInputStream(imageFile);
                            stream.read(imageData);
                            stream.close();
                            imageFileName=imageFile.getName();
                            imageFilePath=imageFile.getAbsolutePath();
                        }
                    }

                    //Height
                    data=XMLUtility.getValue(characterInfo,"HEIGHT");
                    if(data!=null && data.trim().length()>0) {
                        try {
                            height=Double.parseDouble(data);
                        }
                        catch(Exception e) {
                            //ignore exception
                        }
                    }

                    //Weight
                    data=XMLUtility.getValue(characterInfo,"WEIGHT");
                    if(data!=null && data.trim().length()>0) {
                        try {
                            weight=Double.parseDouble(data);
                        }
                        catch(Exception e) {
                            //ignore exception
                        }
                    }

                    //Hair Color
                    data=XMLUtility.getValue(characterInfo,"HAIR_COLOR");
                    if(data!=null && data.trim().length()>0) {
                        hairColor=data;
                    }
                    
                    //Eye Color
                    data=XMLUtility.getValue(characterInfo,"EYE_COLOR");
                    if(data!=null && data.trim().length()>0) {
                        eyeColor=data;
                    }
                    
                    //Campaign Name
                    data=XMLUtility.getValue(characterInfo,"CAMPAIGN_NAME");
                    if(data!=null && data.trim().length()>0) {
                        campaignName=data;
                    }

                    //Genre
                    data=XMLUtility.getValue(characterInfo,"GENRE");
                    if(data!=null && data.trim().length()>0) {
                        genre=data;
                    }

                    //GM
                    data=XMLUtility.getValue(characterInfo,"GM");
                    if(data!=null && data.trim().length()>0) {
                        gm=data;
                    }
                    
                    //Background
                    data=XMLUtility.getValue(characterInfo,"BACKGROUND");
                    if(data!=null && data.trim().length()>0) {
                        background=data;
                    }

                    //Personality
                    data=XMLUtility.getValue(characterInfo,"PERSONALITY");
                    if(data!=null && data.trim().length()>0) {
                        personality=data;
                    }

                    //Quote
                    data=XMLUtility.getValue(characterInfo,"QUOTE");
                    if(data!=null && data.trim().length()>0) {
                        quote=data;
                    }

                    //Tactics
                    data=XMLUtility.getValue(characterInfo,"TACTICS");
                    if(data!=null && data.trim().length()>0) {
                        tactics=data;
                    }
                    
                    //Campaign Use
                    data=XMLUtility.getValue(characterInfo,"CAMPAIGN_USE");
                    if(data!=null && data.trim().length()>0) {
                        campaignUse=data;
                    }
                    
                    //Appearance
                    data=XMLUtility.getValue(characterInfo,"APPEARANCE");
                    if(data!=null && data.trim().length()>0) {
                        appearance=data;
                    }

                    //Notes1
                    data=XMLUtility.getValue(characterInfo,"NOTES1");
                    if(data!=null && data.trim().length()>0) {
                        notes1=data;
                    }
                    
                    //Notes2
                    data=XMLUtility.getValue(characterInfo,"NOTES2");
                    if(data!=null && data.trim().length()>0) {
                        notes2=data;
                    }
                    
                    //Notes3
                    data=XMLUtility.getValue(characterInfo,"NOTES3");
                    if(data!=null && data.trim().length()>0) {
                        notes3=data;
                    }

                    //Notes4
                    data=XMLUtility.getValue(characterInfo,"NOTES4");
                    if(data!=null && data.trim().length()>0) {
                        notes4=data;
                    }

                    //Notes5
                    data=XMLUtility.getValue(characterInfo,"NOTES5");
                    if(data!=null && data.trim().length()>0) {
                        notes5=data;
                    }                
    		    }
            }
            
            //create reference table
            
            //skills
            Hashtable<String,GenericObject> skillLookup=new Hashtable<String,GenericObject>();
            // Each lookup maps template prototypes by XMLID and descends one level into List
            // entries. A later prototype with the same XMLID replaces an earlier one, and entries
            // of the wrong type are skipped.
            for(GenericObject obj: template.getSkills()) {
                if(obj instanceof Skill) {
                    skillLookup.put(obj.getXMLID(),obj);
                }
                else if(obj instanceof List) {
                    for(GenericObject o2: ((List)obj).getObjects()) {
                        if(o2 instanceof Skill) {
                            skillLookup.put(o2.getXMLID(),o2);
                        }
                    }
                }
            }

            //perks
            Hashtable<String,GenericObject> perkLookup=new Hashtable<String,GenericObject>();
            for(GenericObject obj: template.getPerks()) {
                if(obj instanceof Perk) {
                    perkLookup.put(obj.getXMLID(),obj);
                }
                else if(obj instanceof List) {
                    for(GenericObject o2: ((List)obj).getObjects()) {
                        if(o2 instanceof Perk) {
                            perkLookup.put(o2.getXMLID(),o2);
                        }
                    }
                }
            }

            //talents
            Hashtable<String,GenericObject> talentLookup=new Hashtable<String,GenericObject>();
            for(GenericObject obj: template.getTalents()) {
                // MageSight prototypes are accepted alongside Talent, so saved TALENT elements can
                // restore either type.
                if(obj instanceof Talent || obj instanceof MageSight) {
                    talentLookup.put(obj.getXMLID(),obj);
                }
                else if(obj instanceof List) {
                    for(GenericObject o2: ((List)obj).getObjects()) {
                        if(o2 instanceof Talent || o2 instanceof MageSight) {
                            talentLookup.put(o2.getXMLID(),o2);
                        }
                    }
                }
            }

            //Maneuvers
            Hashtable<String,GenericObject> maneuverLookup=new Hashtable<String,GenericObject>();
            for(GenericObject obj: template.getMartialArts()) {
                if(obj instanceof Maneuver) {
                    maneuverLookup.put(obj.getDisplay(),obj);
                }
                else if(obj instanceof List) {
                    for(GenericObject o2: ((List)obj).getObjects()) {
                        maneuverLookup.put(o2.getDisplay(),o2);
                    }
                }
            }

            //powers
            Hashtable<String,GenericObject> powerLookup=new Hashtable<String,GenericObject>();
            // Powers descend two List levels, so prototypes inside nested lists can still be found
            // by XMLID.
            for(GenericObject obj: template.getPowers()) {
                if(obj instanceof Power) {
                    powerLookup.put(obj.getXMLID(),obj);
                }
                else if(obj instanceof List) {
                    for(GenericObject o2: ((List)obj).getObjects()) {
                        if(o2 instanceof Power) {
                            powerLookup.put(o2.getXMLID(),o2);
                        }
                        else if(o2 instanceof List) {
                            for(GenericObject o3: ((List)o2).getObjects()) {
                                if(o3 instanceof Power) {
                                    powerLookup.put(o3.getXMLID(),o3);
                                }
                            }
                        }
                    }
                }
            }
            
            //disadvantages
            Hashtable<String,GenericObject> disadLookup=new Hashtable<String,GenericObject>();
            for(GenericObject obj: template.getDisads()) {
                if(obj instanceof Disadvantage) {
                    disadLookup.put(obj.getXMLID(),obj);
                }
                else if(obj instanceof List) {
                    for(GenericObject o2: ((List)obj).getObjects()) {
                        if(o2 instanceof Disadvantage) {
                            disadLookup.put(o2.getXMLID(),o2);
                        }
                    }
                }
            }
                                            
		    //Characteristics
	        Element characteristicsXML=root.getChild("CHARACTERISTICS");
	        // Characteristics are restored in place. Each one looks for a child named after its
	        // own XMLID, and any characteristic absent from the XML keeps its template values.
	        if(characteristicsXML!=null) {
	            for(GenericObject obj: characteristics) {
	                Element tmpXML=characteristicsXML.getChild(obj.getXMLID());
	                if(tmpXML!=null) {
                        obj.restoreFromSave(tmpXML);
                        obj.setPower(false);
	                }
	            }		            
	        }
            
            //Skills
            Element skillsXML=root.getChild("SKILLS");
            if(skillsXML!=null) {
                //first look for lists
                Iterator listOptions=skillsXML.getChildren("LIST").iterator();
                // Lists are added first, so each later skill whose parent ID names a list is
                // linked by addSkill as it arrives.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    List listObject=new List(tmpXML);
                    listObject.restoreFromSave(tmpXML);                   
                    addSkill(listObject);
                }
                
                //then look for skill enhancers
                for(GenericObject enhancer: HeroDesigner.getActiveTemplate().getSkillEnhancers()) {
                    // Skill enhancers are found by element name equal to the enhancer's XMLID.
                    // getChild returns only the first match, so at most one of each is restored.
                    Element tmpXML=skillsXML.getChild(enhancer.getXMLID());
                    if(tmpXML!=null) {
                        GenericObject clone=enhancer.clone();                        
                        clone.restoreFromSave(tmpXML);
                        addSkill(clone); 
                    }
                }
                
                //now look for skills
                listOptions=skillsXML.getChildren("SKILL").iterator();
                // Skills are matched by their XMLID value. A skill whose XMLID is not in the
                // template is silently dropped.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        GenericObject skillObj=skillLookup.get(xmlid);
                        if(skillObj!=null) {
                            GenericObject clone=skillObj.clone();
                            clone.restoreFromSave(tmpXML);
                            addSkill(clone);
                        }
                    }
                }       
                
                //sort the skills according to position
                Collections.sort(skills,new Comparator() {
                    // The sort runs after all adds, so lists, enhancers and skills fall back into
                    // their saved order. Collections.sort is stable, so entries with equal
                    // positions keep the order in which they were added.
                    public int compare(Object o1,Object o2) {
                        if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
                            GenericObject g1=(GenericObject)o1;
                            GenericObject g2=(GenericObject)o2;
                            return g1.getPosition()-g2.getPosition();
                        }
                        return o1.toString().compareTo(o2.toString());
                    }          
                    public boolean equals(Object obj) {
                        return false;
                    }
                });            
            }
            
            //Perks
            Element perksXML=root.getChild("PERKS");
            if(perksXML!=null) {
                //first look for lists
                Iterator listOptions=perksXML.getChildren("LIST").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    List listObject=new List(tmpXML);
                    listObject.restoreFromSave(tmpXML);                   
                    addPerk(listObject);
                }

                //then look for skill enhancers
                for(GenericObject enhancer: HeroDesigner.getActiveTemplate().getSkillEnhancers()) {
                    // The PERKS section also checks the template's skill enhancers by element
                    // name. Any it finds are added as perks.
                    Element tmpXML=perksXML.getChild(enhancer.getXMLID());
                    if(tmpXML!=null) {
                        GenericObject clone=enhancer.clone();
                        clone.restoreFromSave(tmpXML);
                        addPerk(clone);
                    }
                }
                
                //now look for perks
                listOptions=perksXML.getChildren("PERK").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        GenericObject perkObj=perkLookup.get(xmlid);
                        if(perkObj!=null) {
                            GenericObject clone=perkObj.clone();
                            clone.restoreFromSave(tmpXML);
                            addPerk(clone);
                        }
                    }
                }
                
                //sort the Perks according to position
                Collections.sort(perks,new Comparator() {
                    public int compare(Object o1,Object o2) {
                        if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
                            GenericObject g1=(GenericObject)o1;
                            GenericObject g2=(GenericObject)o2;
                            return g1.getPosition()-g2.getPosition();
                        }
                        return o1.toString().compareTo(o2.toString());
                    }          
                    public boolean equals(Object obj) {
                        return false;
                    }
                });

            }
            
            //Talents
            Element talentsXML=root.getChild("TALENTS");
            if(talentsXML!=null) {
                //look for lists
                Iterator listOptions=talentsXML.getChildren("LIST").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    List listObject=new List(tmpXML);
                    listObject.restoreFromSave(tmpXML);                   
                    addTalent(listObject);
                }
            
                //now look for talents
                listOptions=talentsXML.getChildren("TALENT").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        // Talents use the same XMLID lookup as skills; a talent missing from the
                        // template is dropped.
                        if(talentLookup.get(xmlid)!=null) {
                            GenericObject talentObj=talentLookup.get(xmlid);
                            if(talentObj!=null) {
                                GenericObject clone=talentObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addTalent(clone);
                            }
                        }
                    }
                }
                
                //sort the Talents according to position
                Collections.sort(talents,new Comparator() {
                    public int compare(Object o1,Object o2) {
                        if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
                            GenericObject g1=(GenericObject)o1;
                            GenericObject g2=(GenericObject)o2;
                            return g1.getPosition()-g2.getPosition();
                        }
                        return o1.toString().compareTo(o2.toString());
                    }          
                    public boolean equals(Object obj) {
                        return false;
                    }
                });

            }
            
            //Martial Arts
            Element maneuversXML=root.getChild("MARTIALARTS");
            if(maneuversXML!=null) {
                //first look for lists
                Iterator listOptions=maneuversXML.getChildren("LIST").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    List listObject=new List(tmpXML);
                    listObject.restoreFromSave(tmpXML);                   
                    addManeuver(listObject);
                }
                
                
                //EXTRA DC
                java.util.List extraDCXML=maneuversXML.getChildren("EXTRADC");
                // The EXTRADC prototype is the first template martial-arts entry with that XMLID.
                // Every saved EXTRADC element is restored into its own clone.
                GenericObject extraDC=null;
                for(GenericObject obj: HeroDesigner.getActiveTemplate().getMartialArts()) {
                    if(obj.getXMLID().equals("EXTRADC")) {
                        extraDC=obj;
                        break;
                    }
                }
                Iterator extraDCiter=extraDCXML.iterator();
                // Without a prototype the loop condition is false at once, and the saved elements
                // are not restored. The RANGEDDC and WEAPON_ELEMENT sections below follow the same
                // rule.
                while(extraDC!=null && extraDCiter.hasNext()) {
                    Element tmpXML=(Element)extraDCiter.next();
                    
                    GenericObject clone=extraDC.clone();
                    clone.restoreFromSave(tmpXML);
                    addManeuver(clone);        
                }
                

                //RANGED DC
                java.util.List rangedDCXML=maneuversXML.getChildren("RANGEDDC");
                GenericObject rangedDC=null;
                for(GenericObject obj: HeroDesigner.getActiveTemplate().getMartialArts()) {
                    if(obj.getXMLID().equals("RANGEDDC")) {
                        rangedDC=obj;
                        break;
                    }
                }
                Iterator rangedDCiter=rangedDCXML.iterator();
                while(rangedDC!=null && rangedDCiter.hasNext()) {
                    Element tmpXML=(Element)rangedDCiter.next();
                    
                    GenericObject clone=rangedDC.clone();
                    clone.restoreFromSave(tmpXML);
                    addManeuver(clone);     
                }


                //WEAPON_ELEMENT
                java.util.List weaponXML=maneuversXML.getChildren("WEAPON_ELEMENT");
                GenericObject weaponElements=null;
                for(GenericObject obj: HeroDesigner.getActiveTemplate().getMartialArts()) {
                    if(obj.getXMLID().equals("WEAPON_ELEMENT")) {
                        weaponElements=obj;
                        break;
                    }
                }
                Iterator weaponiter=weaponXML.iterator();
                while(weaponElements!=null && weaponiter.hasNext()) {
                    Element tmpXML=(Element)weaponiter.next();
                    
                    GenericObject clone=weaponElements.clone();
                    clone.restoreFromSave(tmpXML);
                    addManeuver(clone);                                
                }

                
                //now look for maneuvers
                listOptions=maneuversXML.getChildren("MANEUVER").iterator();
                // Maneuvers are matched by their DISPLAY name rather than by XMLID. The search
                // covers top-level Maneuver entries and the options inside template Lists, and
                // stops at the first match.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String name=XMLUtility.getValue(tmpXML,"DISPLAY");
                        
                        GenericObject found=null;
                        
                        for(GenericObject maneuver: template.getMartialArts()) {
                            if(maneuver instanceof Maneuver && maneuver.getDisplay().equals(name)) {
                                found=maneuver;
                                break;
                            }
                            else if(maneuver instanceof List) {
                                for(GenericObject option: ((List)maneuver).getObjects()) {
                                    if(option.getDisplay().equals(name)) {
                                        found=option;
                                        break;
                                    }
                                }
                                if(found!=null) {
                                    break;
                                }
                            }
                        }
                        
                        if(found!=null) {
                            GenericObject clone=found.clone();
                            clone.restoreFromSave(tmpXML);
                            addManeuver(clone);
                        }
                        else {
                            // An unmatched maneuver is rebuilt from its own XML and flagged as
                            // custom, so user-made maneuvers survive a template that lacks them.
                            Maneuver custom=new Maneuver(tmpXML);
                            custom.restoreFromSave(tmpXML);
                            custom.setCustom(true);
                            addManeuver(custom);
                        }
                    }
                }	
                
                //sort the maneuvers according to position
                Collections.sort(maneuvers,new Comparator() {
                    public int compare(Object o1,Object o2) {
                        if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
                            GenericObject g1=(GenericObject)o1;
                            GenericObject g2=(GenericObject)o2;
                            return g1.getPosition()-g2.getPosition();
                        }
                        return o1.toString().compareTo(o2.toString());
                    }          
                    public boolean equals(Object obj) {
                        return false;
                    }
                });

            }
            
            
            //Powers
            Element powersXML=root.getChild("POWERS");
            if(powersXML!=null) {
                //look for lists
                Iterator listOptions=powersXML.getChildren("LIST").iterator();
                // Container types are built straight from their XML rather than from template
                // prototypes. They go in before plain powers so members can link to them by parent
                // ID.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    List listObject=new List(tmpXML);
                    listObject.restoreFromSave(tmpXML);                   
                    addPower(listObject);
                }
                
                //look for multipowers
                listOptions=powersXML.getChildren("MULTIPOWER").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    Multipower multiPower=new Multipower(tmpXML);
                    multiPower.restoreFromSave(tmpXML); 
                    addPower(multiPower);
                }

                //look for elemental control
                listOptions=powersXML.getChildren("ELEMENTAL_CONTROL").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    ElementalControl control=new ElementalControl(tmpXML);
                    control.restoreFromSave(tmpXML);                   
                    addPower(control);
                }
                
                //look for vpp
                listOptions=powersXML.getChildren("VPP").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    VariablePowerPool vpp=new VariablePowerPool(tmpXML);
                    vpp.restoreFromSave(tmpXML);                   
                    addPower(vpp);
                }
                
                //now look for powers
                listOptions=powersXML.getChildren("POWER").iterator();
                // Powers are matched by XMLID through powerLookup. An unknown XMLID is dropped.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(powerLookup.get(xmlid)!=null) {
                            GenericObject powerObj=powerLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addPower(clone);
                            }
                        }
                    }
                }	
                
                //skills
                listOptions=powersXML.getChildren("SKILL").iterator();
                // Skills, perks and talents saved inside POWERS are cloned from their own lookups
                // but added with addPower, which flags them as powers.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(skillLookup.get(xmlid)!=null) {
                            GenericObject powerObj=skillLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addPower(clone);
                            }
                        }
                    }
                }	

                //perks
                listOptions=powersXML.getChildren("PERK").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(perkLookup.get(xmlid)!=null) {
                            GenericObject powerObj=perkLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addPower(clone);
                            }
                        }
                    }
                }	

                //talents
                listOptions=powersXML.getChildren("TALENT").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(talentLookup.get(xmlid)!=null) {
                            GenericObject powerObj=talentLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addPower(clone);
                            }
                        }
                    }
                }	

                
                //advantages to characteristics
                for(GenericObject obj: characteristics) {
                    listOptions=powersXML.getChildren(obj.getXMLID()).iterator();
                    while(listOptions.hasNext()) {
                        Element tmpXML=(Element)listOptions.next();
                        
                        String cXMLID=obj.getXMLID();
                        for(GenericObject o : characteristics) {
                            if(o.getXMLID().equals(cXMLID)) {
                                //found match
                                GenericObject clone=o.clone();
                                clone.restoreFromSave(tmpXML);
                                clone.setPower(true);
                                addPower(clone);
                                break;
                            }
                        }
                    }
                }

                //sort the powers according to position
                Collections.sort(powers,new Comparator() {
                    public int compare(Object o1,Object o2) {
                        if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
                            GenericObject g1=(GenericObject)o1;
                            GenericObject g2=(GenericObject)o2;
                            return g1.getPosition()-g2.getPosition();
                        }
                        return o1.toString().compareTo(o2.toString());
                    }          
                    public boolean equals(Object obj) {
                        return false;
                    }
                });
            }		            

            //Equipment
            Element equipmentXML=root.getChild("EQUIPMENT");
            // The equipment section mirrors the powers section element for element. It adds
            // through addEquipment so that every item is flagged as equipment.
            if(equipmentXML!=null) {
                //look for lists
                Iterator listOptions=equipmentXML.getChildren("LIST").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    List listObject=new List(tmpXML);
                    listObject.restoreFromSave(tmpXML);                   
                    addEquipment(listObject);
                }
                
                //look for multipowers
                listOptions=equipmentXML.getChildren("MULTIPOWER").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    Multipower multiPower=new Multipower(tmpXML);
                    multiPower.restoreFromSave(tmpXML); 
                    addEquipment(multiPower);
                }

                //look for elemental control
                listOptions=equipmentXML.getChildren("ELEMENTAL_CONTROL").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    ElementalControl control=new ElementalControl(tmpXML);
                    control.restoreFromSave(tmpXML);                   
                    addEquipment(control);
                }
                
                //look for vpp
                listOptions=equipmentXML.getChildren("VPP").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    VariablePowerPool vpp=new VariablePowerPool(tmpXML);
                    vpp.restoreFromSave(tmpXML);                   
                    addEquipment(vpp);
                }
                
                //now look for powers
                listOptions=equipmentXML.getChildren("POWER").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(powerLookup.get(xmlid)!=null) {
                            GenericObject powerObj=powerLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addEquipment(clone);
                            }
                        }
                    }
                }   
                
                //skills
                listOptions=equipmentXML.getChildren("SKILL").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(skillLookup.get(xmlid)!=null) {
                            GenericObject powerObj=skillLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addEquipment(clone);
                            }
                        }
                    }
                } 
                
                //perks
                listOptions=equipmentXML.getChildren("PERK").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(perkLookup.get(xmlid)!=null) {
                            GenericObject powerObj=perkLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addEquipment(clone);
                            }
                        }
                    }
                } 
                
                //talents
                listOptions=equipmentXML.getChildren("TALENT").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");
                        
                        if(talentLookup.get(xmlid)!=null) {
                            GenericObject powerObj=talentLookup.get(xmlid);
                            if(powerObj!=null) {
                                GenericObject clone=powerObj.clone();
                                clone.restoreFromSave(tmpXML);
                                addEquipment(clone);
                            }
                        }
                    }
                } 
                
                //advantages to characteristics
                for(GenericObject obj: characteristics) {
                    listOptions=equipmentXML.getChildren(obj.getXMLID()).iterator();
                    while(listOptions.hasNext()) {
                        Element tmpXML=(Element)listOptions.next();
                        
                        String cXMLID=obj.getXMLID();
                        for(GenericObject o : characteristics) {
                            if(o.getXMLID().equals(cXMLID)) {
                                //found match
                                GenericObject clone=o.clone();
                                clone.restoreFromSave(tmpXML);
                                clone.setPower(true);
                                addEquipment(clone);
                                break;
                            }
                        }
                    }
                }

                //sort the equipment according to position
                Collections.sort(equipment,new Comparator() {
                    public int compare(Object o1,Object o2) {
                        if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
                            GenericObject g1=(GenericObject)o1;
                            GenericObject g2=(GenericObject)o2;
                            return g1.getPosition()-g2.getPosition();
                        }
                        return o1.toString().compareTo(o2.toString());
                    }          
                    public boolean equals(Object obj) {
                        return false;
                    }
                });
            }		            

            
            //Disadvantages
            Element disadsXML=root.getChild("DISADVANTAGES");
            if(disadsXML!=null) {
                //look for lists
                Iterator listOptions=disadsXML.getChildren("LIST").iterator();
                // Disadvantage lists are added first so that later DISAD elements link to them by
                // parent ID.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    List listObject=new List(tmpXML);
                    listObject.restoreFromSave(tmpXML);                   
                    addDisad(listObject);
                }
 
                
                //now look for disads
                listOptions=disadsXML.getChildren("DISAD").iterator();
                // Disadvantages are matched by XMLID; one missing from the template is dropped.
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid=XMLUtility.getValue(tmpXML,"XMLID");

                        GenericObject powerObj=disadLookup.get(xmlid);
                        if(powerObj!=null) {
                            GenericObject clone=powerObj.clone();
                            clone.restoreFromSave(tmpXML);
                            addDisad(clone);
                            
                        }
                    }
                }	
                
                // ADDER elements carry only the placement of the NCM and age entries. The one
                // whose XMLID is "NCM" sets ncmPosition and ncmParentID, and any other sets the
                // age placement. If there are several, the last one wins.
                String xmlid="NCM";
                
                //now look for special adders
                listOptions=disadsXML.getChildren("ADDER").iterator();
                while(listOptions.hasNext()) {
                    Element tmpXML=(Element)listOptions.next();
                    if(tmpXML!=null) {
                        String xmlid2=XMLUtility.getValue(tmpXML,"XMLID");
                        if(xmlid2!=null) {                            
                            Adder tmpAdder=new Adder(tmpXML);
                            tmpAdder.restoreFromSave(tmpXML);
                            
                            if(tmpAdder.getXMLID().equals(xmlid)) {
                                ncmPosition=tmpAdder.getPosition();
                                ncmParentID=tmpAdder.getParentID();
                            }
                            else {
                                agePosition=tmpAdder.getPosition();
                                ageParentID=tmpAdder.getParentID();
                            }
                        }
                    }
                }
                
                //add NCM object and any age
                if(isNCMSelected()==true) {
                    // The NCM and age entries are rebuilt from ncmObject and added before the
                    // sort, so they land at their saved positions. Each getAgeObject call builds a
                    // new clone, so the object added is the second one built.
                    GenericObject obj=getNCMObject();
                    disads.add(obj);
                    if(getAgeObject()!=null) {
                        disads.add(getAgeObject());
                    }                        
                }

                //sort the disads according to position
                Collections.sort(disads,new Comparator() {
                    public int compare(Object o1,Object o2) {
                        if(o1 instanceof GenericObject && o2 instanceof GenericObject) {
                            GenericObject g1=(GenericObject)o1;
                            GenericObject g2=(GenericObject)o2;
                            return g1.getPosition()-g2.getPosition();
                        }
                        return o1.toString().compareTo(o2.toString());
                    }          
                    public boolean equals(Object obj) {
                        return false;
                    }
                });
            }	
            
            //Prefabs
            java.util.List prefabsXML=root.getChildren("PREFAB");
            // Prefabs are rebuilt from scratch on every restore, one for each PREFAB child of
            // root.
            prefabs=new ArrayList<Prefab>();
            if(prefabsXML!=null && prefabsXML.size()>0) {
                for(int i=0; i<prefabsXML.size(); i++) {
                    Element tmpXML=(Element)prefabsXML.get(i);
                    Prefab prefab=new Prefab(tmpXML);
                    prefabs.add(prefab);
                }
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
            if(!HeroDesigner.headless) {
                JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(),"An error occurred loading the character.\nData loss may occur if you save.\n\nPlease shut down Hero Designer and restart.\n\nError Message: "+e.getMessage(),"Error loading character",JOptionPane.ERROR_MESSAGE);
            }
        }
        // Stamping the global edit time makes every cached getSpentTotal recompute after a load.
        // This also happens after a load that failed part way.
        HeroDesigner.lastEdit=System.currentTimeMillis();
    }
    
	public boolean isDirty() {
		return dirty;
	}	
    
    public boolean isLoading() {
		return isLoading;
	}
	
    /**
     * A template without an NCM makes this false whatever ncmSelected holds.
     */
    public boolean isNCMSelected() {
        if(ncmObject==null) {
            return false;
        }
        return ncmSelected;
    }
    
    /**
     * Always false here. Many loading and saving branches test it, including getEquipment, the
     * rules and CHARACTER_INFO restore, and the image and template parts of getSaveXML.
     */
    public boolean isPrefab() {
    	return false;
    }
    
    /**
     * True when the NCM has options and one of them shares the NCM's own XMLID; that base option
     * is what age options are measured against. ncmObject must be non-null, because it is read
     * without a check.
     */
    boolean ncmHasAge() {
        if(ncmObject.getOptions().size()==0) {
            return false;
        }
        
        boolean foundBase=false;
        
        for(Adder option: ncmObject.getOptions()) {            
            if(option.getXMLID().equals(ncmObject.getXMLID())) {
                foundBase=true;
            }
        }        

        return foundBase;
    }
    
    /**
     * Switches templatePath to the active template and reloads from openFile, which runs init
     * first. Unsaved in-memory changes are replaced by the file contents, and with no readable
     * file the hero becomes blank. Rules already set are kept.
     */
    public void resetTemplate() {
    	if(HeroDesigner.getActiveTemplate()==null) {
    		return;
    	}
    	String oldTemplate=templatePath;
    	templatePath=HeroDesigner.getActiveTemplate().getId();
    	initFromSave();
    }
    
	/**
	 * Like the other text setters, this returns early on an equal value, so setting the same text
	 * does not mark the hero dirty. The stored value must be non-null for equals to work; init
	 * guarantees this by setting it to an empty string.
	 */
	public void setAlternateIdentities(String alternateIdentities) {
		if(this.alternateIdentities.equals(alternateIdentities)) {
			return;
		}
		this.alternateIdentities = alternateIdentities;
		setDirty(true);
	}

	public void setAppearance(String appearance) {
		if(this.appearance.equals(appearance)) {
			return;
		}		
		
		this.appearance = appearance;
		setDirty(true);
	}
    
	public void setBackground(String background) {
		if(this.background.equals(background)) {
			return;
		}		
		
		this.background = background;
		setDirty(true);
	}

    /**
     * Unlike the text setters, this compares primitives, so no null handling is needed.
     */
    public void setBasePoints(int basePoints) {
        if(this.basePoints==basePoints) {
            return;
        }
        
        this.basePoints=basePoints;
        setDirty(true);
    }

	public void setCampaignName(String campaignName) {
		if(this.campaignName.equals(campaignName)) {
			return;
		}		
		this.campaignName = campaignName;
		setDirty(true);
	}

	public void setCampaignUse(String campaignUse) {
		if(this.campaignUse.equals(campaignUse)) {
			return;
		}		
		this.campaignUse = campaignUse;
		setDirty(true);
	}
    
    /**
     * A changed name is also pushed to the application as the active name and shown in its status,
     * before the hero is marked dirty.
     */
    public void setCharacterName(String characterName) {
        if(this.characterName.equals(characterName)) {
            return;
        }
        this.characterName = characterName;
        HeroDesigner.getInstance().setActiveName(characterName);
        HeroDesigner.getInstance().updateStatus();
        setDirty(true);
    }
    
    /**
     * Every call with true stamps lastEdit and notifies HeroDesigner, even when the hero is
     * already dirty, so each edit invalidates the cached totals. A call with false only takes
     * effect when the state actually changes.
     */
    public void setDirty(boolean dirty) {
    	if(dirty) {
    		lastEdit=System.currentTimeMillis();
    		HeroDesigner.getInstance().setDirty(dirty);
    	}
        if(this.dirty==dirty) {
            return;
        }
        this.dirty = dirty;
        HeroDesigner.getInstance().setDirty(this.dirty);
    }

    public void setDisadPoints(int disadPoints) {
        if(this.disadPoints==disadPoints) {
            return;
        }        
        
        this.disadPoints = disadPoints;
        setDirty(true);
    }
    
    protected void setDisads(ArrayList<GenericObject> disads) {
        this.disads = disads;
    }

    protected void setEquipment(ArrayList<GenericObject> equipment) {
        this.equipment = equipment;
    }

    public void setExperience(int experience) {
        if(this.experience==experience) {
            return;
        }
        
		this.experience = experience;
		setDirty(true);
	}

	/**
	 * The hero is marked dirty when either path is null or the two differ. The new path is kept
	 * only if a file exists there; otherwise the field becomes null.
	 */
	public void setExportTemplate(String exportTemplate) {
		if((this.exportTemplate==null || exportTemplate==null) || !this.exportTemplate.equals(exportTemplate)) {
			setDirty(true);
		}
		if(exportTemplate!=null) {
			//check if it exists
			File f=new File(exportTemplate);
			if(f.exists()) {
				this.exportTemplate = exportTemplate;	
			}	
			else {
				this.exportTemplate = null;	
			}
		}
		else {
			this.exportTemplate=null;
		}
	}

	public void setEyeColor(String eyeColor) {
		if(this.eyeColor.equals(eyeColor)) {
			return;
		}		
		
		this.eyeColor = eyeColor;
		setDirty(true);
	}

	public void setGenre(String genre) {
		if(this.genre.equals(genre)) {
			return;
		}		
		
		this.genre = genre;
		setDirty(true);
	}

	public void setGm(String gm) {
		if(this.gm.equals(gm)) {
			return;
		}		
		
		this.gm = gm;
		setDirty(true);
	}
    
	public void setHairColor(String hairColor) {
		if(this.hairColor.equals(hairColor)) {
			return;
		}		
		
		this.hairColor = hairColor;
		setDirty(true);
	}

	/**
	 * Input is in centimetres in metric mode and is converted to inches, so 200 becomes 78.74
	 * inches. Exact equality with the stored double decides whether anything changes.
	 */
	public void setHeight(int height) {
		//always stored in inches
		double h=height;
		if(HeroDesigner.getInstance().getPrefs().isMetric()) {
			h=height/2.54d;
		}
		
		if(this.height==h) {
			return;
		}
		this.height = h;
		setDirty(true);
	}

	/**
	 * Always marks the hero dirty. A null file blanks the name and path, which keeps getSaveXML
	 * from writing the image.
	 */
	public void setImageData(byte[] imageData, File file) {		
		this.imageData=imageData;
		if(file==null) {			
			imageFileName="";
			imageFilePath="";
		}
		else {
			imageFileName=file.getName();
			imageFilePath=file.getAbsolutePath();
		}
		setDirty(true);
	}
    
    /**
     * Stored unchecked; getLastTabIndex clamps the value when it is read.
     */
    public void setLastTabIndex(int lastTab) {
        this.lastTab = lastTab;
    }

    protected void setManeuvers(ArrayList<GenericObject> maneuvers) {
        this.maneuvers = maneuvers;
    }
    
    /**
     * Does not call setDirty. The NCM entries and getDisadsUsed's cached sum are updated only
     * after some other edit stamps lastEdit.
     */
    public void setNCMSelected(boolean ncmSelected) {        
        this.ncmSelected = ncmSelected;
    }
	
	/**
	 * Compares through getNotes1 rather than the field, because the notes fields may still be
	 * null; init does not set them.
	 */
	public void setNotes1(String notes1) {
		if(this.getNotes1().equals(notes1)) {
			return;
		}		
		
		this.notes1 = notes1;
		setDirty(true);
	}

	public void setNotes2(String notes2) {
		if(this.getNotes2().equals(notes2)) {
			return;
		}		
		
		this.notes2 = notes2;
		setDirty(true);
	}

	public void setNotes3(String notes3) {
		if(this.getNotes3().equals(notes3)) {
			return;
		}		
		
		this.notes3 = notes3;
		setDirty(true);
	}
	
	public void setNotes4(String notes4) {
		if(this.getNotes4().equals(notes4)) {
			return;
		}		
		
		this.notes4 = notes4;
		setDirty(true);
	}

	public void setNotes5(String notes5) {
		if(this.getNotes5().equals(notes5)) {
			return;
		}		
		
		this.notes5 = notes5;
		setDirty(true);
	}

	
	protected void setPerks(ArrayList<GenericObject> perks) {
        this.perks = perks;
    }
    
	public void setPersonality(String personality) {
		if(this.personality.equals(personality)) {
			return;
		}		
		
		this.personality = personality;
		setDirty(true);
	}
	
	public void setPlayerName(String playerName) {
        if(this.playerName.equals(playerName)) {
            return;
        }
        
        this.playerName = playerName;
        setDirty(true);
    }
    
    protected void setPowers(ArrayList<GenericObject> powers) {
        this.powers = powers;
    }

    public void setQuote(String quote) {
		if(this.quote.equals(quote)) {
			return;
		}		
		
		this.quote = quote;
		setDirty(true);
	}
	
	/**
	 * Sets both openFile and saveFile, so a later initFromSave or resetTemplate reads from the new
	 * file.
	 */
	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
		this.openFile=saveFile;
	}
	
	protected void setSkills(ArrayList<GenericObject> skills) {
		this.skills = skills;
	}

	public void setTactics(String tactics) {
		if(this.tactics.equals(tactics)) {
			return;
		}		
		
		this.tactics = tactics;
		setDirty(true);
	}

    protected void setTalents(ArrayList<GenericObject> talents) {
        this.talents = talents;
    }

    public void setTemplatePath(String newTemplatePath) {
        this.templatePath = newTemplatePath;
    }	
    
	/**
	 * Input is in kilograms in metric mode and is converted to pounds, so 100 becomes about
	 * 220.46. Exact equality with the stored double decides whether anything changes.
	 */
	public void setWeight(int weight) {
		//always stored in pounds
		double w=weight;
		if(HeroDesigner.getInstance().getPrefs().isMetric()) {
			//convert to pounds
			w=(weight*1000d)/453.5924d;
		}
		
        if(this.weight==w) {
            return;
        }
        this.weight = w;
        setDirty(true);
	}
    
    /**
     * Reports whether any Follower or Vehicle perk, or any Duplication, Multiform or Summon power,
     * names a file that exists now. It returns true at the first such file. Members of Lists are
     * also held in these flat lists, so they are checked too.
     */
    public boolean hasFileAssociations() {
        boolean found=false;
        
        for(int i=0; i<getPerks().size(); i++) {
            if(getPerks().get(i) instanceof Follower) {
                Follower o=(Follower)getPerks().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        return true;
                    }
                }
            }
            else if(getPerks().get(i) instanceof Vehicle) {
                Vehicle o=(Vehicle)getPerks().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        return true;
                    }
                }
            }
        }

        for(int i=0; i<getPowers().size(); i++) {
            if(getPowers().get(i) instanceof Duplication) {
                Duplication o=(Duplication)getPowers().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        return true;
                    }
                }
            }
            else if(getPowers().get(i) instanceof Multiform) {
                Multiform o=(Multiform)getPowers().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        return true;
                    }
                }
            }
            else if(getPowers().get(i) instanceof Summon) {
                Summon o=(Summon)getPowers().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        return true;
                    }
                }
            }
        }
        
        return found;
    }
        
    /**
     * Collects the existing files named by the same perk and power types, perks first and in list
     * order. A file named by two entries appears twice.
     */
    public ArrayList<File> getFileAssociations() {
        ArrayList<File> found=new ArrayList<File>();
        
        for(int i=0; i<getPerks().size(); i++) {
            if(getPerks().get(i) instanceof Follower) {
                Follower o=(Follower)getPerks().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        found.add(f);
                    }
                }
            }
            else if(getPerks().get(i) instanceof Vehicle) {
                Vehicle o=(Vehicle)getPerks().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        found.add(f);
                    }
                }
            }
        }

        for(int i=0; i<getPowers().size(); i++) {
            if(getPowers().get(i) instanceof Duplication) {
                Duplication o=(Duplication)getPowers().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        found.add(f);
                    }
                }
            }
            else if(getPowers().get(i) instanceof Multiform) {
                Multiform o=(Multiform)getPowers().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        found.add(f);
                    }
                }
            }
            else if(getPowers().get(i) instanceof Summon) {
                Summon o=(Summon)getPowers().get(i);
                
                if(o.getFilePath()!=null && o.getFilePath().trim().length()>0) {
                    File f=new File(o.getFilePath());
                    if(f.exists()) {
                        found.add(f);
                    }
                }
            }
        }
        
        return found;
    }
}
