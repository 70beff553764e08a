/*
 * Runs the application through a single instance that getInstance makes on first use and that owns
 * the window, the open characters and the template each was opened on. main restores the
 * preferences and shows the frame. Then, on the event thread, it loads the default template, adds
 * a first character and only after that builds the tabs, so the tabs find an active character and
 * template. Menu commands pass through menuAction to the new, open, save, close and export
 * methods. Every switch of character goes through showHero and setActiveHero, which swap in that
 * character's template; announceTemplate then tells the listeners once per real change. The active
 * character and template are static and shared with code that sets them while loading.
 */
package com.misaza;

import com.misaza.event.HeroDesignerEventListenerI;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.pdf.HeroDesignerIntegration;
import com.misaza.ui.TabbedPanel;
import com.misaza.ui.dialog.CombatRecordDialog;
import com.misaza.ui.dialog.ExportTemplateDialog;
import com.misaza.util.AutoUpdater;
import com.misaza.util.BrowserControl;
import com.misaza.util.HTMLWriter;
import com.misaza.util.Rounder;
import com.misaza.util.XSLTransform;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The application: the main window with its File and Characters menus and status line, the open
 * characters, the active character and template, the preferences, the copy buffers and the
 * extension listeners. There is one instance, from getInstance().
 */
public class HeroDesigner {
	/**
	 * Time of the last edit in milliseconds, 0 at start; cached totals are recomputed after it.
	 */
	public static long lastEdit;
	/**
	 * True when nobody is at the screen: prompts are skipped and no dialog opens.
	 */
	public static boolean headless;
	/**
	 * Sits in the status line; a loading template writes its steps to it.
	 */
	static JProgressBar loadProgress=new JProgressBar();
	/**
	 * Program version, written into exports.
	 */
	public static String version="6.0";
	/**
	 * True when os.name contains "MAC" in any letter case.
	 */
	public static boolean macOSX=System.getProperty("os.name").toUpperCase().indexOf("MAC")>=0;
	/**
	 * The active character; Hero sets it itself while it loads.
	 */
	static Hero activeHero;
	private static Template activeTemplate;
	/**
	 * Made on the first getInstance call; getAppFrame and getCopyBuffer also go through
	 * getInstance.
	 */
	private static HeroDesigner instance;

	/**
	 * The part before the first dot marks a built-in; setTemplate cuts it off to find the
	 * resource.
	 */
	private static final String DEFAULT_TEMPLATE="builtIn.Superheroic.hdt";

	/**
	 * The tabs of the main window.
	 */
	public TabbedPanel mainPanel;
	private AppPrefs prefs=new AppPrefs();
	private JFrame appFrame;
	private JLabel statusLbl;
	private JMenu charactersMenu;
	private ArrayList<Hero> heroes=new ArrayList<Hero>();
	/**
	 * The template each open character was made or loaded on.
	 */
	private Hashtable<Hero,Template> heroTemplates=new Hashtable<Hero,Template>();
	/**
	 * The prefab files opened.
	 */
	private ArrayList<Prefab> prefabs=new ArrayList<Prefab>();
	/**
	 * Listeners are called in the order they were added.
	 */
	private ArrayList<HeroDesignerEventListenerI> eventListeners=new ArrayList<HeroDesignerEventListenerI>();
	/**
	 * The template the listeners last heard of through templateChanged.
	 */
	private Template announcedTemplate;
	/**
	 * Holds one object at a time; each setCopyBuffer call replaces it.
	 */
	private GenericObject copyBuffer;
	private ArrayList<Modifier> copyModBuffer;
	private String activeName="";
	/**
	 * A copy of the active character's dirty flag, used for the title mark.
	 */
	private boolean dirty;

	/**
	 * Builds the main window, menus and status line, without showing it.
	 */
	private HeroDesigner() {
		appFrame=new JFrame("HD6");
		appFrame.setContentPane(new JPanel(new BorderLayout()));
		appFrame.setIconImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icon.jpg")));
		// Closing the window does nothing by itself. windowClosing routes it through exit(), which
		// may be cancelled, and System.exit runs only when exit() returns true.
		appFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		appFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(exit()) {
					System.exit(0);
				}
			}
		});

		// Each item's action command is its label, so menuAction matches the exact menu texts.
		// Renaming an item means changing the matching string there too.
		ActionListener listener=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuAction(e.getActionCommand());
			}
		};
		JMenu fileMenu=new JMenu("File");
		JMenu newMenu=new JMenu("New");
		addItem(newMenu,"Superheroic (5th Edition)",listener);
		addItem(newMenu,"Superheroic (6th Edition)",listener);
		addItem(newMenu,"Template File...",listener);
		fileMenu.add(newMenu);
		addItem(fileMenu,"Open...",listener);
		addItem(fileMenu,"Save",listener);
		addItem(fileMenu,"Save As...",listener);
		addItem(fileMenu,"Close",listener);
		fileMenu.addSeparator();
		addItem(fileMenu,"Export...",listener);
		addItem(fileMenu,"Combat Record...",listener);
		addItem(fileMenu,"XSL Export...",listener);
		addItem(fileMenu,"PDF Sheet...",listener);
		fileMenu.addSeparator();
		addItem(fileMenu,"Exit",listener);
		// Filled, and refilled, by updateCharactersMenu.
		charactersMenu=new JMenu("Characters");
		JMenuBar menuBar=new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(charactersMenu);
		appFrame.setJMenuBar(menuBar);

		statusLbl=new JLabel(" ");
		loadProgress.setStringPainted(true);
		loadProgress.setString("");
		JPanel statusPanel=new JPanel(new BorderLayout());
		statusPanel.add(statusLbl,BorderLayout.CENTER);
		statusPanel.add(loadProgress,BorderLayout.EAST);
		appFrame.getContentPane().add(statusPanel,BorderLayout.SOUTH);
		appFrame.setSize(1024,768);
	}

	private static void addItem(JMenu menu, String text, ActionListener listener) {
		JMenuItem item=new JMenuItem(text);
		item.addActionListener(listener);
		menu.add(item);
	}

	/**
	 * Built lazily on first call; every later call returns the same object.
	 */
	public static HeroDesigner getInstance() {
		if(instance==null) {
			instance=new HeroDesigner();
		}
		return instance;
	}

	/**
	 * Restores the preferences, shows the main window, makes a new character on the default
	 * template and builds the tabs on it. An argument is a file to open (.hdc, .hdt or .hdp).
	 */
	public static void main(final String[] args) {
		final HeroDesigner hd=getInstance();
		// The preferences are read before anything else in main uses them.
		hd.prefs.restorePrefs();
		hd.appFrame.setLocationRelativeTo(null);
		hd.appFrame.setVisible(true);

		// The remaining setup runs on the event thread, after the frame is already visible.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The template must be active first, because addHero maps the new character to
				// whatever activeTemplate holds at that moment.
				hd.setTemplate(DEFAULT_TEMPLATE,true,false,false);
				try {
					hd.addHero(new Hero(),false);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				// The tabs are built only after the first character exists. Until then mainPanel
				// is null, and showHero skips its reset.
				hd.mainPanel=new TabbedPanel();
				hd.appFrame.getContentPane().add(hd.mainPanel,BorderLayout.CENTER);
				hd.appFrame.validate();
				// Only the first argument is used; any others are ignored.
				if(args.length>0) {
					hd.openHero(new File(args[0]),false);
				}
			}
		});
	}

	public static Hero getActiveHero() {
		return activeHero;
	}

	/**
	 * Makes a character active, with the template it was opened on when it is one of the open
	 * characters. Exports switch through the characters this way and switch back.
	 */
	public void setActiveHero(Hero hero) {
		activeHero=hero;
		// A character missing from heroTemplates, or mapped to nothing, leaves the current
		// template active.
		if(hero!=null && heroTemplates.get(hero)!=null) {
			activeTemplate=heroTemplates.get(hero);
		}
		// Listeners hear of this only if the template object actually changed.
		announceTemplate();
	}

	public static Template getActiveTemplate() {
		return activeTemplate;
	}

	/**
	 * A template makes itself active while it is still being read.
	 */
	public void setActiveTemplate(Template template) {
		activeTemplate=template;
	}

	/**
	 * Loads a template and makes it the active one. A builtIn. id is read from the class path with
	 * the prefix cut off ("builtIn.Superheroic.hdt" is the resource Superheroic.hdt) and keeps the
	 * full id; any other id is a .hdt file path. A failed load leaves no active template. The last
	 * two flags are not used.
	 */
	public void setTemplate(String id, boolean builtIn, boolean unusedFlag, boolean otherUnusedFlag) {
		// The bar runs in indeterminate mode while the template loads, then is cleared.
		loadProgress.setIndeterminate(true);
		Template template;
		if(builtIn) {
			// "builtIn.Superheroic6E.hdt" loads the resource "Superheroic6E.hdt". With no dot in
			// the id, indexOf gives -1 and the whole id is used.
			template=Template.getTemplate(ClassLoader.getSystemResourceAsStream(id.substring(id.indexOf(".")+1)),id);
		}
		else {
			template=Template.getTemplate(id);
		}
		loadProgress.setIndeterminate(false);
		loadProgress.setString("");
		// A failed load sets null here. announceTemplate records the null but notifies no one.
		activeTemplate=template;
		announceTemplate();
	}

	/**
	 * Tells the listeners when the active template is another one than they last heard of.
	 */
	private void announceTemplate() {
		// Templates are compared by reference. Because a null is recorded without telling anyone,
		// the sequence A, null, A notifies about A twice.
		if(activeTemplate==announcedTemplate) {
			return;
		}
		announcedTemplate=activeTemplate;
		if(activeTemplate!=null) {
			for(HeroDesignerEventListenerI l: eventListeners) {
				l.templateChanged(activeTemplate);
			}
		}
	}

	public static JFrame getAppFrame() {
		return getInstance().appFrame;
	}

	public AppPrefs getPrefs() {
		return prefs;
	}

	public TabbedPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * The open characters, in the order they were opened.
	 */
	public ArrayList<Hero> getHeroes() {
		return heroes;
	}

	/**
	 * Adds a character to the open ones, shows it and tells the listeners.
	 */
	private void addHero(Hero hero, boolean loaded) {
		// Nothing checks for duplicates; adding the same character twice lists it twice.
		heroes.add(hero);
		// Without an active template the character gets no entry. setActiveHero then never
		// switches templates for it.
		if(activeTemplate!=null) {
			heroTemplates.put(hero,activeTemplate);
		}
		// The character is made active before the listeners run, so characterLoaded sees it as the
		// active one.
		showHero(hero);
		for(HeroDesignerEventListenerI l: eventListeners) {
			l.characterLoaded(hero,loaded);
		}
	}

	/**
	 * Makes an open character the active one and shows it: tabs, title, status line and the
	 * Characters menu.
	 */
	private void showHero(Hero hero) {
		setActiveHero(hero);
		dirty=hero.isDirty();
		setActiveName(hero.getCharacterName());
		updateStatus();
		// mainPanel is null during main's first addHero, before the tabs exist.
		if(mainPanel!=null) {
			mainPanel.reset();
		}
	}

	/**
	 * Starts a new character on a template: a builtIn. id or a .hdt path. When the template does
	 * not load, the character that was active stays so.
	 */
	public void newHero(String templateId) {
		Hero previous=activeHero;
		// The id is treated as built-in exactly when it starts with "builtIn.".
		setTemplate(templateId,templateId.startsWith("builtIn."),false,false);
		try {
			addHero(new Hero(),false);
		}
		catch(Exception e) {
			e.printStackTrace();
			// setActiveHero also brings back the previous character's template from heroTemplates.
			// If no character was active before, nothing is restored.
			setActiveHero(previous);
		}
	}

	/**
	 * Opens a file: a character (.hdc), a template (.hdt) with the character it carries or else
	 * a new one on it, or a prefab (.hdp), whose abilities are then offered under each tab's
	 * Prefabs list. A file that does not load adds nothing. The flag is not used.
	 */
	public void openHero(File file, boolean unusedFlag) {
		// An unreadable file only reports an error. Nothing is added and no listener runs.
		if(!file.canRead()) {
			showError(new java.io.FileNotFoundException(file.getPath()+" cannot be read"));
		}
		else if(file.getName().toUpperCase().endsWith(".HDP")) {
			// A file that does not load leaves the lists unset (Hero.initFromSave).
			Prefab prefab=new Prefab(file,true);
			// Null characteristics mark a prefab that did not load.
			if(prefab.getCharacteristics()==null) {
				return;
			}
			prefabs.add(prefab);
			if(mainPanel!=null) {
				// The tabs rebuild their Prefabs lists from getPrefabSkills and the related
				// getters.
				mainPanel.updatePrefabs();
			}
			for(HeroDesignerEventListenerI l: eventListeners) {
				l.prefabLoaded(prefab);
			}
		}
		else if(file.getName().toUpperCase().endsWith(".HDT") && !carriesCharacter(file)) {
			// A template without a CHARACTER child opens as New on it does.
			newHero(file.getAbsolutePath());
		}
		else {
			// Both .hdc files and templates that carry a character arrive here. They are added
			// with loaded=true only when they read successfully.
			Hero hero=new Hero(file);
			if(hero.getCharacteristics()!=null) {
				addHero(hero,true);
			}
		}
	}

	/**
	 * Whether a template file holds a character: a CHARACTER child of its root.
	 */
	private static boolean carriesCharacter(File file) {
		try {
			// Parses the whole file just to test for the child. Any read failure counts as false,
			// and the file then opens as a new character on it.
			return Hero.createSAXBuilder().build(file).getRootElement().getChild("CHARACTER")!=null;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Writes a character, or a prefab, to its save file. On Save As, or when it has none, a file
	 * is asked for, named after the character in the prefs' save folder (headless: that file is
	 * used). The dirty flag clears. Returns false when nothing was written.
	 */
	public boolean saveHero(Hero hero, boolean saveAs) {
		// In the demo nothing is written. The message appears only when someone is at the screen.
		if(AutoUpdater.isDemo()) {
			if(!headless) {
				JOptionPane.showMessageDialog(appFrame,"Saving is not available in the demo.","Save",JOptionPane.INFORMATION_MESSAGE);
			}
			return false;
		}
		File file=hero.getSaveFile();
		if(file==null || saveAs) {
			String extension=hero.isPrefab()?"HDP":"HDC";
			// Headless, Save As on a character that already has a file keeps that file and asks
			// nothing.
			if(headless) {
				if(file==null) {
					// A character named "Ace" that is not a prefab goes to saveDir/Ace.hdc.
					file=new File(prefs.getSaveDir(),getHeroName(hero)+"."+extension.toLowerCase());
				}
			}
			else {
				// chooseFile appends ".hdc" or ".hdp" when the chosen name lacks it. A cancelled
				// dialog writes nothing.
				file=chooseFile(prefs.getSaveDir(),getHeroName(hero),Arrays.asList(extension),true);
				if(file==null) {
					return false;
				}
			}
		}
		try {
			// If the write fails, the error is shown and the save file, dirty flag and menu stay
			// as they were.
			writeXML(new Document(hero.getSaveXML()),file);
		}
		catch(Exception e) {
			showError(e);
			return false;
		}
		hero.setSaveFile(file);
		hero.setDirty(false);
		// The menu is rebuilt because getHeroName may now fall back to the new file's name.
		updateCharactersMenu();
		return true;
	}

	/**
	 * Asks whether to save a changed character. Returns false when the user cancels. Headless, or
	 * for an unchanged character, nothing is asked and nothing saved.
	 */
	private boolean confirmSave(Hero hero) {
		if(!hero.isDirty() || headless) {
			return true;
		}
		// The character is shown, and made active, so that it saves with its own template.
		showHero(hero);
		int result=JOptionPane.showConfirmDialog(appFrame,"Save the changes to "+getHeroName(hero)+"?","Save Character",JOptionPane.YES_NO_CANCEL_OPTION);
		// A save that is cancelled in its file chooser returns false, so closing or exiting stops
		// as well.
		if(result==JOptionPane.YES_OPTION) {
			return saveHero(hero,false);
		}
		// No means go on without saving. Cancel, or a dialog closed another way, returns false.
		return result==JOptionPane.NO_OPTION;
	}

	/**
	 * Closes an open character, offering to save it first. When the last one closes, a new
	 * character on the same template takes its place. Returns false when the user cancels.
	 */
	public boolean closeHero(Hero hero) {
		if(!confirmSave(hero)) {
			return false;
		}
		// The character leaves both the list and the template map before any replacement is made.
		heroes.remove(hero);
		heroTemplates.remove(hero);
		try {
			if(heroes.size()==0) {
				// The replacement is built on whatever template is active at this point.
				addHero(new Hero(),false);
			}
			else if(hero==activeHero) {
				// The last character in the list becomes active. Closing the active B in [A, B, C]
				// shows C.
				showHero(heroes.get(heroes.size()-1));
			}
		}
		catch(Exception e) {
			showError(e);
		}
		updateCharactersMenu();
		return true;
	}

	/**
	 * Offers to save each changed character, saves the preferences and tells the listeners the
	 * application shuts down. Returns false when the user cancels.
	 */
	public boolean exit() {
		// The first cancel stops everything. Characters offered earlier may already be saved, but
		// the preferences are not saved and the listeners are not told.
		for(Hero hero: new ArrayList<Hero>(heroes)) {
			if(!confirmSave(hero)) {
				return false;
			}
		}
		// Reached only when every prompt was accepted or skipped.
		prefs.savePrefs();
		for(HeroDesignerEventListenerI l: eventListeners) {
			l.applicationShutdown();
		}
		return true;
	}

	/**
	 * Loads a campaign rules file (.hdr) into the active character; a blank path goes back to the
	 * default rules. The choice, when it loads, is kept as the prefs' last rule.
	 */
	public void loadRules(String path) {
		if(path==null || path.trim().length()==0) {
			getActiveHero().getRules().useDefault();
			prefs.setLastRule("");
		}
		else {
			getActiveHero().getRules().loadRulesDefinition(path);
			// If the rules are still the default after loading, the last rule keeps its old value.
			if(!getActiveHero().getRules().isDefault()) {
				prefs.setLastRule(path);
			}
		}
		// The listeners are told and the character is marked dirty either way, even when the load
		// left the default rules.
		for(HeroDesignerEventListenerI l: eventListeners) {
			l.preferencesChanged();
		}
		getActiveHero().setDirty(true);
	}

	/**
	 * Writes the active character through an export template (.hde) and remembers the template in
	 * the character.
	 */
	public void exportHero(File template, File out) throws Exception {
		// The export template is recorded in the character only after writing succeeds, because an
		// exception skips the next line.
		writeText(new HTMLWriter(template).generateOutput(getActiveHero().getImageFileName()),out);
		getActiveHero().setExportTemplate(template.getAbsolutePath());
	}

	/**
	 * Writes a combat record of the characters, in the order given, through a template with a
	 * CHARACTER block.
	 */
	public void exportCombatRecord(ArrayList<Hero> list, File template, File out) throws Exception {
		writeText(new HTMLWriter(template).generateCombatRecord(list),out);
	}

	/**
	 * Writes the active character's save XML transformed by an XSL stylesheet.
	 */
	public void exportXSL(File xsl, File out) throws Exception {
		// The transformed document is written with the same formatting as a save file.
		writeXML(XSLTransform.transform(new Document(getActiveHero().getSaveXML()),xsl),out);
	}

	/**
	 * Saves the active character if it changed or was never saved, then makes its PDF sheet in
	 * the 5th or 6th edition layout of its template. Returns false when it was not saved.
	 */
	public boolean exportPDF(File out) {
		Hero hero=getActiveHero();
		// The PDF is built from the saved file on disk, not from memory, so unsaved changes must
		// be saved first. Through short-circuiting, saveHero runs only when the character is dirty
		// or has never been saved.
		if((hero.isDirty() || hero.getSaveFile()==null) && !saveHero(hero,false)) {
			return false;
		}
		HeroDesignerIntegration integration=new HeroDesignerIntegration();
		// The active template, not the character, decides which layout is used.
		if(getActiveTemplate().is6E()) {
			integration.characterSixth(hero.getSaveFile().getAbsolutePath(),out.getAbsolutePath());
		}
		else {
			integration.characterFifth(hero.getSaveFile().getAbsolutePath(),out.getAbsolutePath());
		}
		return true;
	}

	private static void writeText(String text, File out) throws Exception {
		// FileWriter writes in the platform's default character encoding.
		FileWriter writer=new FileWriter(out);
		writer.write(text);
		writer.close();
	}

	/**
	 * Indented, with any text that is not whitespace alone kept as it is.
	 */
	private static void writeXML(Document document, File out) throws Exception {
		// TRIM_FULL_WHITE drops text nodes that are only whitespace and leaves every other text
		// untouched.
		Format format=Format.getPrettyFormat();
		format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
		FileOutputStream stream=new FileOutputStream(out);
		new XMLOutputter(format).output(document,stream);
		stream.close();
	}

	/**
	 * The File and New menus' actions, each asking for what it needs.
	 */
	private void menuAction(String command) {
		// Each command acts on the character that was active when the item was clicked.
		Hero hero=getActiveHero();
		try {
			if(command.equals("Superheroic (5th Edition)")) {
				newHero(DEFAULT_TEMPLATE);
			}
			else if(command.equals("Superheroic (6th Edition)")) {
				newHero("builtIn.Superheroic6E.hdt");
			}
			else if(command.equals("Template File...")) {
				File file=chooseFile(prefs.getTemplateDir(),null,Arrays.asList("HDT"),false);
				if(file!=null) {
					newHero(file.getAbsolutePath());
				}
			}
			else if(command.equals("Open...")) {
				File file=chooseFile(prefs.getSaveDir(),null,Arrays.asList("HDC","HDT","HDP"),false);
				if(file!=null) {
					openHero(file,false);
				}
			}
			else if(command.equals("Save")) {
				saveHero(hero,false);
			}
			else if(command.equals("Save As...")) {
				saveHero(hero,true);
			}
			else if(command.equals("Close")) {
				closeHero(hero);
			}
			else if(command.equals("Export...")) {
				File template=chooseExportTemplate(".HDE");
				if(template!=null) {
					// The offered extensions come from the chosen export template.
					File out=chooseFile(prefs.getSaveDir(),getHeroName(hero),new HTMLWriter(template).getFileExtensions(),true);
					if(out!=null) {
						exportHero(template,out);
						offerToView(out);
					}
				}
			}
			else if(command.equals("Combat Record...")) {
				CombatRecordDialog dialog=new CombatRecordDialog(getHeroes());
				dialog.pack();
				dialog.setLocationRelativeTo(appFrame);
				dialog.setVisible(true);
				// The characters are taken from the dialog, in its order, before the template is
				// asked for.
				if(!dialog.cancelButtonClicked()) {
					ArrayList<Hero> list=dialog.getCharacters();
					File template=chooseExportTemplate(".HDE");
					if(template!=null) {
						File out=chooseFile(prefs.getSaveDir(),"Combat Record",new HTMLWriter(template).getFileExtensions(),true);
						if(out!=null) {
							exportCombatRecord(list,template,out);
							offerToView(out);
						}
					}
				}
			}
			else if(command.equals("XSL Export...")) {
				File xsl=chooseExportTemplate(".XSL");
				if(xsl!=null) {
					File out=chooseFile(prefs.getSaveDir(),getHeroName(hero),Arrays.asList("HTML","XML"),true);
					if(out!=null) {
						exportXSL(xsl,out);
						offerToView(out);
					}
				}
			}
			else if(command.equals("PDF Sheet...")) {
				File out=chooseFile(prefs.getSaveDir(),getHeroName(hero),Arrays.asList("PDF"),true);
				if(out!=null) {
					exportPDF(out);
				}
			}
			else if(command.equals("Exit")) {
				if(exit()) {
					System.exit(0);
				}
			}
		}
		catch(Exception e) {
			showError(e);
		}
	}

	/**
	 * Asks for a file with one of the extensions (upper case, without the dot; none: any file). A
	 * name given is offered in the folder, with the first extension, and a file saved without one
	 * of the extensions gets the first. Returns null when cancelled.
	 */
	private File chooseFile(String dir, String name, final List<String> extensions, boolean save) {
		JFileChooser chooser=new JFileChooser(dir);
		FileFilter filter=new FileFilter() {
			public boolean accept(File f) {
				// An empty list of extensions accepts every file, and folders always show so the
				// user can navigate.
				if(f.isDirectory() || extensions.size()==0) {
					return true;
				}
				for(String extension: extensions) {
					if(f.getName().toUpperCase().endsWith("."+extension)) {
						return true;
					}
				}
				return false;
			}

			public String getDescription() {
				return extensions.toString();
			}
		};
		chooser.setFileFilter(filter);
		// ["HDC", "HDT"] gives ".hdc"; an empty list gives "".
		String first=extensions.size()>0?"."+extensions.get(0).toLowerCase():"";
		if(name!=null) {
			chooser.setSelectedFile(new File(dir,name+first));
		}
		int result=save?chooser.showSaveDialog(appFrame):chooser.showOpenDialog(appFrame);
		if(result!=JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file=chooser.getSelectedFile();
		// Only a save adds the first extension: "Ace" becomes "Ace.hdc" and "Ace.txt" becomes
		// "Ace.txt.hdc". With no extensions, the filter accepts everything, so nothing is added.
		if(save && !filter.accept(file)) {
			file=new File(file.getPath()+first);
		}
		return file;
	}

	/**
	 * Asks for an export template (.HDE) or stylesheet (.XSL); null when cancelled.
	 */
	private File chooseExportTemplate(String extension) {
		ExportTemplateDialog dialog=new ExportTemplateDialog(extension);
		// A null result means the user cancelled, or picked nothing.
		if(dialog.showOpenDialog(appFrame)!=JFileChooser.APPROVE_OPTION || dialog.getSelectedPath()==null) {
			return null;
		}
		return new File(dialog.getSelectedPath());
	}

	private void offerToView(File out) {
		if(JOptionPane.showConfirmDialog(appFrame,"Open "+out.getName()+" in the browser?","Export",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
			// The file is passed to the browser as a file: URI.
			BrowserControl.displayURL(out.toURI().toString());
		}
	}

	private void showError(Exception e) {
		// The stack trace is always printed; the dialog appears only when someone is at the
		// screen.
		e.printStackTrace();
		if(!headless) {
			JOptionPane.showMessageDialog(appFrame,"Error: "+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The character's name, else its file's name, else "New Character".
	 */
	private static String getHeroName(Hero hero) {
		// A blank or whitespace-only name falls through to the file name, extension included, such
		// as "Ace.hdc".
		if(hero.getCharacterName()!=null && hero.getCharacterName().trim().length()>0) {
			return hero.getCharacterName();
		}
		if(hero.getSaveFile()!=null) {
			return hero.getSaveFile().getName();
		}
		return "New Character";
	}

	private void updateCharactersMenu() {
		// Rebuilt from scratch each time. The ButtonGroup keeps exactly one item checked: the
		// active character.
		charactersMenu.removeAll();
		ButtonGroup group=new ButtonGroup();
		for(final Hero hero: heroes) {
			JRadioButtonMenuItem item=new JRadioButtonMenuItem(getHeroName(hero),hero==activeHero);
			group.add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// showHero calls setActiveName, which rebuilds this menu, so the check mark
					// moves to the chosen character.
					showHero(hero);
				}
			});
			charactersMenu.add(item);
		}
	}

	/**
	 * The active character's name, shown in the window title and the Characters menu.
	 */
	public void setActiveName(String name) {
		activeName=name;
		updateTitle();
		updateCharactersMenu();
	}

	/**
	 * Follows the active character's dirty flag, marked with a * in the title. An edit stamps
	 * lastEdit, so that cached values are worked out again.
	 */
	public void setDirty(boolean dirty) {
		if(dirty) {
			// Only marking the character dirty stamps lastEdit; clearing the flag leaves lastEdit
			// alone.
			lastEdit=System.currentTimeMillis();
		}
		this.dirty=dirty;
		updateTitle();
		updateStatus();
	}

	private void updateTitle() {
		// For the name "Ace" with unsaved changes, the title reads "HD6 - Ace *"; a blank name
		// gives just "HD6".
		appFrame.setTitle("HD6"+(activeName==null || activeName.trim().length()==0?"":" - "+activeName)+(dirty?" *":""));
	}

	/**
	 * Shows the active character's points spent and available and its disadvantage points in the
	 * status line. The available points leave disadvantages out under 6E, as the lists count them.
	 */
	public void updateStatus() {
		Hero hero=activeHero;
		// While a character is loading, or when no template is active, the status line keeps its
		// previous text.
		if(hero==null || hero.isLoading() || activeTemplate==null) {
			return;
		}
		// With base 200, disadvantages 150 and experience 10, the limit is 360 under 5E and 210
		// under 6E.
		double limit=hero.getBasePoints()+hero.getDisadPoints()+hero.getExperience();
		if(activeTemplate.is6E()) {
			limit-=hero.getDisadPoints();
		}
		statusLbl.setText(activeTemplate.getName()+"   Total Points: "+Rounder.roundUp(hero.getSpentTotal())+"/"+Rounder.roundUp(limit)
				+"   "+(activeTemplate.is6E()?"Complications":"Disadvantages")+": "+hero.getDisadsUsed()+"/"+hero.getDisadPoints());
	}

	public static GenericObject getCopyBuffer() {
		return getInstance().copyBuffer;
	}

	/**
	 * Keeps the last object cut or copied, for Paste.
	 */
	public void setCopyBuffer(GenericObject copyBuffer) {
		this.copyBuffer=copyBuffer;
	}

	public ArrayList<Modifier> getCopyModBuffer() {
		return copyModBuffer;
	}

	/**
	 * Keeps the modifiers last cut or copied, for Paste Modifiers.
	 */
	public void setCopyModBuffer(ArrayList<Modifier> copyModBuffer) {
		this.copyModBuffer=copyModBuffer;
	}

	/**
	 * The prefabs of the active template, then those of the prefab files opened.
	 */
	private ArrayList<Prefab> getPrefabs() {
		// A fresh list is built on every call: the template's prefabs first, then the prefab files
		// in the order they were opened.
		ArrayList<Prefab> list=new ArrayList<Prefab>();
		if(activeTemplate!=null && activeTemplate.getPrefabs()!=null) {
			list.addAll(activeTemplate.getPrefabs());
		}
		list.addAll(prefabs);
		return list;
	}

	/**
	 * Each getPrefab method flattens the matching list from every prefab and recomputes it on
	 * every call.
	 */
	public ArrayList<GenericObject> getPrefabSkills() {
		ArrayList<GenericObject> list=new ArrayList<GenericObject>();
		for(Prefab prefab: getPrefabs()) {
			list.addAll(prefab.getSkills());
		}
		return list;
	}

	public ArrayList<GenericObject> getPrefabPerks() {
		ArrayList<GenericObject> list=new ArrayList<GenericObject>();
		for(Prefab prefab: getPrefabs()) {
			list.addAll(prefab.getPerks());
		}
		return list;
	}

	public ArrayList<GenericObject> getPrefabTalents() {
		ArrayList<GenericObject> list=new ArrayList<GenericObject>();
		for(Prefab prefab: getPrefabs()) {
			list.addAll(prefab.getTalents());
		}
		return list;
	}

	public ArrayList<GenericObject> getPrefabManeuvers() {
		ArrayList<GenericObject> list=new ArrayList<GenericObject>();
		for(Prefab prefab: getPrefabs()) {
			list.addAll(prefab.getManeuvers());
		}
		return list;
	}

	public ArrayList<GenericObject> getPrefabPowers() {
		ArrayList<GenericObject> list=new ArrayList<GenericObject>();
		for(Prefab prefab: getPrefabs()) {
			list.addAll(prefab.getPowers());
		}
		return list;
	}

	public ArrayList<GenericObject> getPrefabDisads() {
		ArrayList<GenericObject> list=new ArrayList<GenericObject>();
		for(Prefab prefab: getPrefabs()) {
			list.addAll(prefab.getDisads());
		}
		return list;
	}

	public ArrayList<GenericObject> getPrefabEquipment() {
		ArrayList<GenericObject> list=new ArrayList<GenericObject>();
		for(Prefab prefab: getPrefabs()) {
			list.addAll(prefab.getEquipment());
		}
		return list;
	}

	public void addEventListener(HeroDesignerEventListenerI listener) {
		// Nothing checks for duplicates; a listener added twice hears every event twice.
		eventListeners.add(listener);
	}

	/**
	 * The registered listeners; the tabs fire displayReset and tabChanged through them.
	 */
	public ArrayList<HeroDesignerEventListenerI> getEventListeners() {
		return eventListeners;
	}
}
