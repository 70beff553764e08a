/*
 * Launches the program once per JVM and gives the tests helpers that drive it only through the
 * event thread. start points user.home at a temporary folder holding a prepared preferences file
 * before main runs. newHero, tabs and list then reach the active character's lists in the main
 * window, and buy, tick and available repeat what the ability tabs and their dialogs do on clicks.
 * The program and its active hero are static, so all tests share one running program and each
 * begins from a new hero.
 */
package com.misaza;

import com.misaza.objects.GenericObject;
import com.misaza.ui.AbilityPanel;
import com.misaza.ui.GenericObjectList;
import com.misaza.ui.dialog.GenericDialog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, as Launcher does (HeroDesigner.main), on the display
 * the build runs under (xvfb-run in CI), with prompts off and the home folder, where the preferences are kept, a temporary one.
 */
public final class Program {
	/** Tab indexes, as Hero.getLastTabIndex counts them. */
	public static final int SKILLS = 3, PERKS = 4, TALENTS = 5, MARTIAL_ARTS = 6, POWERS = 7, DISADS = 8, EQUIPMENT = 9;

	/**
	 * Set by the first start; it is the home folder and also the save and template folder in the
	 * preferences file.
	 */
	public static File dir;
	/** The id of the template the program started on. */
	public static String startTemplate;
	/**
	 * Read and set only inside synchronized start, so the launch happens once even with several
	 * callers.
	 */
	private static boolean started;

	private Program() {
	}

	public static synchronized HeroDesigner start() throws Exception {
		if (!started) {
			dir = java.nio.file.Files.createTempDirectory("hd6test").toFile();
			File prefs = new File(dir, ".hd6prefs.xml");
			java.nio.file.Files.writeString(prefs.toPath(), "<PREFERENCES SAVE_DIR=\"" + dir.getPath() + "\" TEMPLATE_DIR=\""
				+ dir.getPath() + "\" EXPORT_TEMPLATE_DIR=\"" + new File("ExportTemplates").getAbsolutePath() + "\"/>");
			// user.home is changed only after the file is written, so the preferences are in place
			// when main looks in the home folder.
			System.setProperty("user.home", dir.getPath());
			HeroDesigner.headless = true;
			HeroDesigner.main(new String[0]);
			// This empty turn waits until the start-up work that main queued on the event thread
			// has run, so the active template can be read.
			onEdt(() -> null);
			startTemplate = HeroDesigner.getActiveTemplate().getId();
			started = true;
		}
		return HeroDesigner.getInstance();
	}

	/** Runs the work on the event thread, as the program's own actions run, and hands back its result. */
	public static <T> T onEdt(Callable<T> work) throws Exception {
		// invokeAndWait runs a Runnable and returns nothing, so the result and any checked
		// exception are carried out through references, and the exception is rethrown on the
		// calling thread.
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(work.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/** A new character on a template, made through the program's New. */
	public static Hero newHero(String templateId) throws Exception {
		start();
		return onEdt(() -> {
			HeroDesigner.getInstance().newHero(templateId);
			return HeroDesigner.getActiveHero();
		});
	}

	/** The tabs of the main window, found among its components. */
	public static JTabbedPane tabs() {
		for (java.awt.Component c : HeroDesigner.getInstance().getMainPanel().getComponents())
			if (c instanceof JTabbedPane)
				return (JTabbedPane) c;
		throw new AssertionError("the main window shows no tabs");
	}

	/** The list of the active character that a tab shows. */
	public static GenericObjectList list(int tab) {
		return ((AbilityPanel) tabs().getComponentAt(tab)).getSelectionList();
	}

	/**
	 * Buys an entry of the template as an ability tab does on a click: a clone with the tab's
	 * flags, its build dialog made, the levels set, the user's steps in the dialog, then added to
	 * the tab's list. Each step is a turn of the event thread of its own, and the events the last
	 * one queued run before the dialog closes, as they do while it is open.
	 */
	@SafeVarargs
	public static <T extends GenericObject> T buy(int tab, GenericObject available, int levels,
		java.util.function.Consumer<GenericDialog>... steps) throws Exception {
		AtomicReference<GenericDialog> dialog = new AtomicReference<GenericDialog>();
		T gen = onEdt(() -> {
			@SuppressWarnings("unchecked")
			T g = (T) available.clone();
			g.resetID();
			g.setParent(null);
			g.setIsEquipment(tab == EQUIPMENT);
			g.setPower(tab == POWERS || tab == EQUIPMENT);
			dialog.set(g.getDialog(true, tab == POWERS || tab == EQUIPMENT));
			// With 0 or less the template's own levels are kept.
			if (levels > 0)
				g.setLevels(levels);
			return g;
		});
		for (java.util.function.Consumer<GenericDialog> step : steps)
			onEdt(() -> {
				step.accept(dialog.get());
				return null;
			});
		onEdt(() -> null);
		return onEdt(() -> {
			dialog.get().dispose();
			list(tab).addObject(gen);
			HeroDesigner.getActiveHero().setDirty(true);
			return gen;
		});
	}

	/** Ticks the box of an adder's row in an ability's dialog, as a click does. */
	public static void tick(GenericDialog dialog, String adderXmlid) {
		// Only the first check box of the first row whose adder matches is clicked; doClick fires
		// its listeners as a real click does.
		for (com.misaza.ui.widgets.AdderPanel row : dialog.getAdderPanels())
			if (row.getAdder().getXMLID().equals(adderXmlid))
				for (java.awt.Component c : row.getComponents())
					if (c instanceof javax.swing.JCheckBox) {
						((javax.swing.JCheckBox) c).doClick();
						return;
					}
		throw new AssertionError("the dialog has no adder " + adderXmlid);
	}

	/** An entry of a template list (searched in its sub-lists too) by XMLID. */
	public static <T extends GenericObject> T available(java.util.ArrayList<GenericObject> list, String xmlid) {
		// A missing XMLID fails here by name rather than as a later NullPointerException.
		T found = GenericObject.findObjectByID(list, xmlid);
		if (found == null)
			throw new AssertionError("the template has no " + xmlid);
		return found;
	}
}
