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
 * the build runs under (xvfb-run in CI), with prompts off and the preferences in a temporary file.
 */
public final class Program {
	/** Tab indexes, as Hero.getLastTabIndex counts them. */
	public static final int SKILLS = 3, PERKS = 4, TALENTS = 5, MARTIAL_ARTS = 6, POWERS = 7, DISADS = 8, EQUIPMENT = 9;

	public static File dir;
	private static boolean started;

	private Program() {
	}

	public static synchronized HeroDesigner start() throws Exception {
		if (!started) {
			dir = java.nio.file.Files.createTempDirectory("hd6test").toFile();
			File prefs = new File(dir, "prefs.xml");
			java.nio.file.Files.writeString(prefs.toPath(), "<PREFERENCES SAVE_DIR=\"" + dir.getPath() + "\" TEMPLATE_DIR=\""
				+ dir.getPath() + "\" EXPORT_TEMPLATE_DIR=\"" + new File("ExportTemplates").getAbsolutePath() + "\"/>");
			System.setProperty("hd.prefs", prefs.getPath());
			HeroDesigner.headless = true;
			HeroDesigner.main(new String[0]);
			onEdt(() -> null);
			started = true;
		}
		return HeroDesigner.getInstance();
	}

	/** Runs the work on the event thread, as the program's own actions run, and hands back its result. */
	public static <T> T onEdt(Callable<T> work) throws Exception {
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

	public static JTabbedPane tabs() {
		return HeroDesigner.getInstance().getMainPanel().getTabs();
	}

	/** The list of the active character that a tab shows. */
	public static GenericObjectList list(int tab) {
		return ((AbilityPanel) tabs().getComponentAt(tab)).getSelectionList();
	}

	/**
	 * Buys an entry of the template as an ability tab does on a click: a clone with the tab's
	 * flags, its build dialog made, the levels set, then added to the tab's list.
	 */
	public static <T extends GenericObject> T buy(int tab, GenericObject available, int levels) throws Exception {
		return onEdt(() -> {
			@SuppressWarnings("unchecked")
			T gen = (T) available.clone();
			GenericObjectList list = list(tab);
			gen.setID(System.currentTimeMillis());
			gen.setParent(null);
			gen.setIsEquipment(tab == EQUIPMENT);
			gen.setPower(tab == POWERS || tab == EQUIPMENT);
			GenericDialog dialog = gen.getDialog(true, tab == POWERS || tab == EQUIPMENT);
			if (levels > 0)
				gen.setLevels(levels);
			dialog.dispose();
			list.addObject(gen);
			HeroDesigner.getActiveHero().setDirty(true);
			return gen;
		});
	}

	/** An entry of a template list (searched in its sub-lists too) by XMLID. */
	public static <T extends GenericObject> T available(java.util.ArrayList<GenericObject> list, String xmlid) {
		T found = GenericObject.findObjectByID(list, xmlid);
		if (found == null)
			throw new AssertionError("the template has no " + xmlid);
		return found;
	}
}
