/*
 * Holds the user's settings in fields that start at defaults, and moves them to and from one XML
 * file. restorePrefs reads that file over the defaults through readInt, readBoolean and
 * readString, and each of these keeps the field's current value when its attribute is absent.
 * savePrefs rebuilds the whole tree from the fields. Almost every value is an attribute of the
 * single PREFERENCES root, while sources and tear-off windows are SOURCE and TEAROFF child
 * elements. getSources and getTearOffPrefs hand out the live list and map, so changes made through
 * them are written on the next savePrefs.
 */
package com.misaza;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The user's preferences: heap sizes, folders, display and editing options, the source filter,
 * remembered dialog geometry and the tear-off windows. They are kept as an XML file,
 * user.home/.hd6prefs.xml.
 */
public class AppPrefs {
	/**
	 * Only read, written and returned here; nothing in this class applies the heap sizes.
	 */
	private int maximumHeapSize=512;
	private int minimumHeapSize=128;

	/**
	 * These folder defaults are the same home folder that holds the preferences file.
	 */
	private String saveDir=System.getProperty("user.home");
	private String templateDir=System.getProperty("user.home");
	private String rulesDir=System.getProperty("user.home");
	/**
	 * The fields declared with no value start null. writeString leaves a null out of the file, so
	 * a null stays null across a save and a restore.
	 */
	private String defaultRulesDir;
	private String imageDir=System.getProperty("user.home");
	private String defaultExportDir;
	private String exportTemplateDir;
	/**
	 * Path of the last campaign rules file; "" means the default rules.
	 */
	private String lastRule="";
	private String browserExecutablePath;

	private boolean useWG=false;
	private boolean metric=false;
	private boolean useAbbreviations=false;
	private boolean displayActivePoints=true;
	private boolean showCommonLimitations=true;
	private boolean showPopupDefinitions=true;
	private int numberDigitsForRounding=1;

	private boolean modifierIntelligenceOn=true;
	private boolean checkModsDuringEdit=true;
	private boolean removeIllegalMods=false;
	private boolean flagForcedModifiers=true;
	private boolean confirmDelete=true;
	private boolean warnOnMultiple=true;
	private boolean useQuickAssign=false;

	/**
	 * Source books an entry must name to be offered; empty means no filter.
	 */
	private ArrayList<String> sources=new ArrayList<String>();

	/**
	 * The dialog and modifier coordinates start at 0 and are always written, even while
	 * rememberDialogPosition is false.
	 */
	private boolean rememberDialogPosition=false;
	private int dialogX;
	private int dialogY;
	private int dialogScreenX;
	private int dialogScreenY;
	private int modX;
	private int modY;
	private int modScreenX;
	private int modScreenY;

	/**
	 * Window title -> Integer[5] {width, height, x, y, 0}, kept by AbilityFrame.
	 */
	private Hashtable tearOffPrefs=new Hashtable();

	/**
	 * The file the preferences are read from and written to.
	 */
	private File getPrefsFile() {
		return new File(System.getProperty("user.home"),".hd6prefs.xml");
	}

	/**
	 * Reads the preferences file. Without one, or for a value it does not hold, the defaults stay.
	 */
	public void restorePrefs() {
		File file=getPrefsFile();
		// On a first run there is no file, and every field keeps its declared default.
		if(!file.exists()) {
			return;
		}
		// One try covers every read. A parse error or a malformed number stops reading at that
		// point: values read before it keep the file's values, and later ones keep their defaults.
		try {
			// The false argument turns DTD validation off, so the file needs no DOCTYPE.
			Element root=new SAXBuilder(false).build(file).getRootElement();

			maximumHeapSize=readInt(root,"MAXIMUM_HEAP_SIZE",maximumHeapSize);
			minimumHeapSize=readInt(root,"MINIMUM_HEAP_SIZE",minimumHeapSize);

			saveDir=readString(root,"SAVE_DIR",saveDir);
			templateDir=readString(root,"TEMPLATE_DIR",templateDir);
			rulesDir=readString(root,"RULES_DIR",rulesDir);
			defaultRulesDir=readString(root,"DEFAULT_RULES_DIR",defaultRulesDir);
			imageDir=readString(root,"IMAGE_DIR",imageDir);
			defaultExportDir=readString(root,"DEFAULT_EXPORT_DIR",defaultExportDir);
			exportTemplateDir=readString(root,"EXPORT_TEMPLATE_DIR",exportTemplateDir);
			lastRule=readString(root,"LAST_RULE",lastRule);
			browserExecutablePath=readString(root,"BROWSER_EXECUTABLE_PATH",browserExecutablePath);

			useWG=readBoolean(root,"USE_WG",useWG);
			metric=readBoolean(root,"METRIC",metric);
			useAbbreviations=readBoolean(root,"USE_ABBREVIATIONS",useAbbreviations);
			displayActivePoints=readBoolean(root,"DISPLAY_ACTIVE_POINTS",displayActivePoints);
			showCommonLimitations=readBoolean(root,"SHOW_COMMON_LIMITATIONS",showCommonLimitations);
			showPopupDefinitions=readBoolean(root,"SHOW_POPUP_DEFINITIONS",showPopupDefinitions);
			numberDigitsForRounding=readInt(root,"NUMBER_DIGITS_FOR_ROUNDING",numberDigitsForRounding);

			modifierIntelligenceOn=readBoolean(root,"MODIFIER_INTELLIGENCE",modifierIntelligenceOn);
			checkModsDuringEdit=readBoolean(root,"CHECK_MODS_DURING_EDIT",checkModsDuringEdit);
			removeIllegalMods=readBoolean(root,"REMOVE_ILLEGAL_MODS",removeIllegalMods);
			flagForcedModifiers=readBoolean(root,"FLAG_FORCED_MODIFIERS",flagForcedModifiers);
			confirmDelete=readBoolean(root,"CONFIRM_DELETE",confirmDelete);
			warnOnMultiple=readBoolean(root,"WARN_ON_MULTIPLE",warnOnMultiple);
			useQuickAssign=readBoolean(root,"USE_QUICK_ASSIGN",useQuickAssign);

			// The list is replaced, not appended to. A file with no SOURCE children leaves it
			// empty, which means no filter, and a list fetched earlier through getSources is no
			// longer the one held here.
			sources=new ArrayList<String>();
			for(Object o: root.getChildren("SOURCE")) {
				sources.add(((Element)o).getText());
			}

			rememberDialogPosition=readBoolean(root,"REMEMBER_DIALOG_POSITION",rememberDialogPosition);
			dialogX=readInt(root,"DIALOG_X",dialogX);
			dialogY=readInt(root,"DIALOG_Y",dialogY);
			dialogScreenX=readInt(root,"DIALOG_SCREEN_X",dialogScreenX);
			dialogScreenY=readInt(root,"DIALOG_SCREEN_Y",dialogScreenY);
			modX=readInt(root,"MOD_X",modX);
			modY=readInt(root,"MOD_Y",modY);
			modScreenX=readInt(root,"MOD_SCREEN_X",modScreenX);
			modScreenY=readInt(root,"MOD_SCREEN_Y",modScreenY);

			// Entries are put over what the map already holds, which is never cleared first. If a
			// title appears twice, the later element wins.
			for(Object o: root.getChildren("TEAROFF")) {
				Element e=(Element)o;
				// VALUES is comma-separated, and spaces are trimmed: "640, 480, 10, 20, 0" becomes
				// {640, 480, 10, 20, 0}.
				String[] values=e.getAttributeValue("VALUES").split(",");
				Integer[] s=new Integer[values.length];
				for(int i=0; i<values.length; i++) {
					// A value that is not a number throws NumberFormatException. The catch below
					// then stops this loop and everything after it.
					s[i]=new Integer(values[i].trim());
				}
				tearOffPrefs.put(e.getAttributeValue("TITLE"),s);
			}
		}
		catch(Exception e) {
			// A failure is only printed. Nothing is shown to the user, and the method returns
			// normally.
			e.printStackTrace();
		}
	}

	/**
	 * Writes every preference to the preferences file.
	 */
	public void savePrefs() {
		// The tree is built from scratch each time, so the file holds exactly the current fields
		// and nothing else that was in it.
		Element root=new Element("PREFERENCES");

		root.setAttribute("MAXIMUM_HEAP_SIZE",""+maximumHeapSize);
		root.setAttribute("MINIMUM_HEAP_SIZE",""+minimumHeapSize);

		writeString(root,"SAVE_DIR",saveDir);
		writeString(root,"TEMPLATE_DIR",templateDir);
		writeString(root,"RULES_DIR",rulesDir);
		writeString(root,"DEFAULT_RULES_DIR",defaultRulesDir);
		writeString(root,"IMAGE_DIR",imageDir);
		writeString(root,"DEFAULT_EXPORT_DIR",defaultExportDir);
		writeString(root,"EXPORT_TEMPLATE_DIR",exportTemplateDir);
		writeString(root,"LAST_RULE",lastRule);
		writeString(root,"BROWSER_EXECUTABLE_PATH",browserExecutablePath);

		// Yes and No match readBoolean's test for a leading Y.
		root.setAttribute("USE_WG",useWG?"Yes":"No");
		root.setAttribute("METRIC",metric?"Yes":"No");
		root.setAttribute("USE_ABBREVIATIONS",useAbbreviations?"Yes":"No");
		root.setAttribute("DISPLAY_ACTIVE_POINTS",displayActivePoints?"Yes":"No");
		root.setAttribute("SHOW_COMMON_LIMITATIONS",showCommonLimitations?"Yes":"No");
		root.setAttribute("SHOW_POPUP_DEFINITIONS",showPopupDefinitions?"Yes":"No");
		root.setAttribute("NUMBER_DIGITS_FOR_ROUNDING",""+numberDigitsForRounding);

		root.setAttribute("MODIFIER_INTELLIGENCE",modifierIntelligenceOn?"Yes":"No");
		root.setAttribute("CHECK_MODS_DURING_EDIT",checkModsDuringEdit?"Yes":"No");
		root.setAttribute("REMOVE_ILLEGAL_MODS",removeIllegalMods?"Yes":"No");
		root.setAttribute("FLAG_FORCED_MODIFIERS",flagForcedModifiers?"Yes":"No");
		root.setAttribute("CONFIRM_DELETE",confirmDelete?"Yes":"No");
		root.setAttribute("WARN_ON_MULTIPLE",warnOnMultiple?"Yes":"No");
		root.setAttribute("USE_QUICK_ASSIGN",useQuickAssign?"Yes":"No");

		// Each source gets its own SOURCE element, in list order, and restorePrefs reads them back
		// in that order.
		for(String source: sources) {
			root.addContent(new Element("SOURCE").setText(source));
		}

		root.setAttribute("REMEMBER_DIALOG_POSITION",rememberDialogPosition?"Yes":"No");
		root.setAttribute("DIALOG_X",""+dialogX);
		root.setAttribute("DIALOG_Y",""+dialogY);
		root.setAttribute("DIALOG_SCREEN_X",""+dialogScreenX);
		root.setAttribute("DIALOG_SCREEN_Y",""+dialogScreenY);
		root.setAttribute("MOD_X",""+modX);
		root.setAttribute("MOD_Y",""+modY);
		root.setAttribute("MOD_SCREEN_X",""+modScreenX);
		root.setAttribute("MOD_SCREEN_Y",""+modScreenY);

		// Hashtable iteration order is not defined, so TEAROFF elements may come out in any order.
		// Restoring does not depend on that order.
		for(Iterator i=tearOffPrefs.keySet().iterator(); i.hasNext();) {
			String title=(String)i.next();
			// Every map value must be an Integer[]; any other type fails this cast. The values are
			// joined with commas and no spaces: {640, 480, 10, 20, 0} becomes "640,480,10,20,0".
			Integer[] s=(Integer[])tearOffPrefs.get(title);
			String values="";
			for(int j=0; j<s.length; j++) {
				values+=(j>0?",":"")+s[j];
			}
			Element e=new Element("TEAROFF");
			e.setAttribute("TITLE",title);
			e.setAttribute("VALUES",values);
			root.addContent(e);
		}

		try {
			// The file is overwritten as a whole, not merged with what it held.
			FileOutputStream out=new FileOutputStream(getPrefsFile());
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root),out);
			out.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value is trimmed before parsing, so " 512 " reads as 512. A non-number throws up to
	 * restorePrefs' catch.
	 */
	private static int readInt(Element root, String name, int defaultValue) {
		String value=root.getAttributeValue(name);
		if(value==null) {
			return defaultValue;
		}
		return Integer.parseInt(value.trim());
	}

	/**
	 * After trimming and upper-casing, any value starting with Y is true, such as "yes" or " y".
	 * Everything else, including "" and "true", is false.
	 */
	private static boolean readBoolean(Element root, String name, boolean defaultValue) {
		String value=root.getAttributeValue(name);
		if(value==null) {
			return defaultValue;
		}
		return value.trim().toUpperCase().startsWith("Y");
	}

	/**
	 * Unlike the other readers this one does not trim, and an empty attribute gives "", not the
	 * default.
	 */
	private static String readString(Element root, String name, String defaultValue) {
		String value=root.getAttributeValue(name);
		if(value==null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * A null value is left out, so it reads back as the default.
	 */
	private static void writeString(Element root, String name, String value) {
		if(value!=null) {
			root.setAttribute(name,value);
		}
	}

	public int getMaximumHeapSize() {
		return maximumHeapSize;
	}

	public int getMinimumHeapSize() {
		return minimumHeapSize;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public String getTemplateDir() {
		return templateDir;
	}

	public String getRulesDir() {
		return rulesDir;
	}

	public String getDefaultRulesDir() {
		return defaultRulesDir;
	}

	public String getImageDir() {
		return imageDir;
	}

	public String getDefaultExportDir() {
		return defaultExportDir;
	}

	/**
	 * Null means the ExportTemplates folder of the working directory.
	 */
	public String getExportTemplateDir() {
		return exportTemplateDir;
	}

	/**
	 * Never null; "" means the default rules.
	 */
	public String getLastRule() {
		return lastRule;
	}

	public void setLastRule(String lastRule) {
		this.lastRule=lastRule;
	}

	public String getBrowserExecutablePath() {
		return browserExecutablePath;
	}

	public boolean useWG() {
		return useWG;
	}

	public boolean isMetric() {
		return metric;
	}

	public boolean useAbbreviations() {
		return useAbbreviations;
	}

	public void setUseAbbreviations(boolean useAbbreviations) {
		this.useAbbreviations=useAbbreviations;
	}

	public boolean displayActivePoints() {
		return displayActivePoints;
	}

	public boolean showCommonLimitations() {
		return showCommonLimitations;
	}

	public boolean showPopupDefinitions() {
		return showPopupDefinitions;
	}

	/**
	 * The decimal digit Rounder starts rounding from; 1 is plain rounding.
	 */
	public int getNumberDigitsForRounding() {
		return numberDigitsForRounding;
	}

	public boolean isModifierIntelligenceOn() {
		return modifierIntelligenceOn;
	}

	public boolean checkModsDuringEdit() {
		return checkModsDuringEdit;
	}

	public boolean removeIllegalMods() {
		return removeIllegalMods;
	}

	public boolean flagForcedModifiers() {
		return flagForcedModifiers;
	}

	public boolean confirmDelete() {
		return confirmDelete;
	}

	public boolean warnOnMultiple() {
		return warnOnMultiple;
	}

	public boolean useQuickAssign() {
		return useQuickAssign;
	}

	/**
	 * Returns the live list, so edits made through it are kept and saved.
	 */
	public ArrayList<String> getSources() {
		return sources;
	}

	public boolean isRememberDialogPosition() {
		return rememberDialogPosition;
	}

	public int getDialogX() {
		return dialogX;
	}

	public void setDialogX(int dialogX) {
		this.dialogX=dialogX;
	}

	public int getDialogY() {
		return dialogY;
	}

	public void setDialogY(int dialogY) {
		this.dialogY=dialogY;
	}

	public int getDialogScreenX() {
		return dialogScreenX;
	}

	public void setDialogScreenX(int dialogScreenX) {
		this.dialogScreenX=dialogScreenX;
	}

	public int getDialogScreenY() {
		return dialogScreenY;
	}

	public void setDialogScreenY(int dialogScreenY) {
		this.dialogScreenY=dialogScreenY;
	}

	public int getModX() {
		return modX;
	}

	public void setModX(int modX) {
		this.modX=modX;
	}

	public int getModY() {
		return modY;
	}

	public void setModY(int modY) {
		this.modY=modY;
	}

	public int getModScreenX() {
		return modScreenX;
	}

	public void setModScreenX(int modScreenX) {
		this.modScreenX=modScreenX;
	}

	public int getModScreenY() {
		return modScreenY;
	}

	public void setModScreenY(int modScreenY) {
		this.modScreenY=modScreenY;
	}

	/**
	 * Returns the live map. Whatever is put into it is written by the next savePrefs.
	 */
	public Hashtable getTearOffPrefs() {
		return tearOffPrefs;
	}
}
