/*
 * Lets tests drive modal dialogs without blocking. when starts a 20 ms Swing timer that waits for
 * a window of a given type and runs a step on it, so a call that opens a modal dialog and waits
 * inside it can be made right after. A step that throws is stored in the shared failure field and
 * its window disposed; onEdt rethrows the failure after the next piece of work, which is how
 * errors inside dialogs reach the test. The other methods find components by type, label or text
 * and send key, mouse, menu and button actions; those that act call pause and onEdt first.
 */
package com.misaza;

import com.misaza.objects.GenericObject;
import com.misaza.ui.GenericObjectList;
import com.misaza.ui.dialog.AvailableModifiersDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ModifierDialog;
import com.misaza.ui.widgets.LevelTF;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Works the program's modal dialogs and lists as a user does: the program waits in a modal dialog
 * while a queued step fills it in and presses its button.
 */
public final class Dialogs {
	/**
	 * Holds only the first failure since the last onEdt; compareAndSet leaves an earlier one in
	 * place.
	 */
	private static final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();

	private Dialogs() {
	}

	/** Once a window of this type shows (within 30 s), runs the step on the newest such window (on the event thread). */
	public static <W extends Window> void when(Class<W> type, Consumer<W> step) {
		// The timer is created before its listener so that the listener can stop it.
		Timer timer = new Timer(20, null);
		long end = System.currentTimeMillis() + 30000;
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A step whose dialog never shows must not act on a later test's dialog.
				if (System.currentTimeMillis() > end) {
					timer.stop();
					return;
				}
				Window top = null;
				// The last showing match in Window.getWindows order is the one taken.
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						top = w;
				if (top == null)
					return;
				// Stopped before the step runs, so the step runs only once even if it opens
				// another window of the same type.
				timer.stop();
				try {
					step.accept(type.cast(top));
				} catch (Throwable t) {
					// The program would wait in the dialog for ever: note the failure, close it.
					failure.compareAndSet(null, t);
					top.dispose();
				}
			}
		});
		timer.start();
	}

	/** Runs the work on the event thread, then fails with any step that failed in a dialog meanwhile. */
	public static <T> T onEdt(java.util.concurrent.Callable<T> work) throws Exception {
		T result = Program.onEdt(work);
		// getAndSet clears the failure, so it is reported once, by the first onEdt after it
		// happened.
		Throwable t = failure.getAndSet(null);
		if (t != null)
			throw new AssertionError("a dialog step failed", t);
		return result;
	}

	/** The first component of this type inside the container (searched depth first) that passes the test. */
	public static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
		for (Component c : in.getComponents()) {
			// A match is checked before the search goes inside it, so a matching container wins
			// over matching children.
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Presses the showing button (or menu item of a showing menu) with this text. */
	public static void click(Container in, String text) {
		// isShowing skips buttons with the same text on hidden tabs or closed menus.
		AbstractButton b = find(in, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
		// A disabled button counts as missing, so a press that would do nothing fails instead.
		if (b == null || !b.isEnabled())
			throw new AssertionError("no enabled button " + text);
		b.doClick();
	}

	/** Selects the row of the tree whose object has this XMLID; false when there is none. */
	public static boolean choose(JTree tree, String xmlid) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			// Every tree row must hold a DefaultMutableTreeNode, or the cast fails.
			Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
			if (node instanceof GenericObject && xmlid.equals(((GenericObject) node).getXMLID())) {
				tree.setSelectionRow(row);
				return true;
			}
		}
		return false;
	}

	/** The text field beside a label of a dialog (in the label's grid row). */
	public static JTextField field(Container in, String label) {
		JLabel l = find(in, JLabel.class, x -> label.equals(x.getText()));
		Container row = l.getParent();
		int y = ((GridBagLayout) row.getLayout()).getConstraints(l).gridy;
		// Only direct children of the label's panel count, matched on the label's gridy, so a
		// field in a nested panel is never returned.
		return find(row, JTextField.class, tf -> tf.getParent() == row && ((GridBagLayout) row.getLayout()).getConstraints(tf).gridy == y);
	}

	/** Sets the levels field of an object's dialog. */
	public static void levels(GenericDialog dialog, int levels) {
		Container row = dialog.levelsLbl.getParent();
		// The LevelTF is found in the levels label's panel by its grid row, not by its position.
		find(row, LevelTF.class, tf -> ((GridBagLayout) row.getLayout()).getConstraints(tf).gridy == 70).setCurrent(levels);
	}

	/** The cost column of a list's row, as the table shows it. */
	public static String cost(GenericObjectList list, int row) {
		// Column 0 of the list's table holds the cost.
		return "" + find(list, JTable.class, t -> true).getValueAt(row, 0);
	}

	/** Presses Add Modifier..., picks the modifier from the lists, takes it with its own dialog's OK, then Done. */
	public static void addModifier(GenericDialog dialog, String xmlid) {
		// The handler is queued before the button press, because the press opens the picker and
		// waits inside it.
		when(AvailableModifiersDialog.class, pick -> {
			JTabbedPane tabs = find(pick, JTabbedPane.class, t -> true);
			for (int tab = 0; tab < tabs.getTabCount(); tab++) {
				// Tabs are tried in order; the first tree with a matching row wins.
				tabs.setSelectedIndex(tab);
				if (choose(find((Container) tabs.getComponentAt(tab), JTree.class, t -> true), xmlid)) {
					// Queued before Select, which opens the modifier's own dialog and waits for
					// its OK.
					when(ModifierDialog.class, md -> click(md, "OK"));
					click(pick, "Select");
					click(pick, "Done");
					return;
				}
			}
			// Thrown inside the step, so when records the failure and disposes the picker.
			throw new AssertionError("no modifier " + xmlid);
		});
		// The press comes last because it blocks until the picker is closed.
		click(dialog, "Add Modifier...");
	}

	/** Opens a row's edit dialog (as Enter or a double click does), makes the change and presses OK. */
	public static void edit(GenericObjectList list, int row, Consumer<GenericDialog> change) throws Exception {
		pause();
		onEdt(() -> {
			// Queued before the selection, since true opens the row's dialog as Enter does and
			// waits in it.
			when(GenericDialog.class, dialog -> {
				change.accept(dialog);
				click(dialog, "OK");
			});
			list.setSelectedIndex(row, true);
			return null;
		});
	}

	/** Selects a row of the list and presses Ctrl with the key on it (C copy, X cut, V paste). */
	public static void ctrl(GenericObjectList list, int row, char key) throws Exception {
		pause();
		onEdt(() -> {
			list.setSelectedIndex(row, false);
			JTable table = find(list, JTable.class, t -> true);
			// A key press with the Ctrl mask and the extended key code for the character, as a
			// keyboard sends it.
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
				KeyEvent.getExtendedKeyCodeForChar(key), key));
			return null;
		});
	}

	/** Right-clicks a row of the list and picks the item of its popup menu. */
	public static void popup(GenericObjectList list, int row, String item) throws Exception {
		pause();
		onEdt(() -> {
			JTable table = find(list, JTable.class, t -> true);
			// The click lands 5 px inside the row's column-1 cell.
			Rectangle r = table.getCellRect(row, 1, true);
			// The true argument marks the press as a popup trigger, so the table opens its popup
			// menu.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			for (Window w : Window.getWindows()) {
				AbstractButton b = w.isShowing() ? find(w, AbstractButton.class, x -> item.equals(x.getText()) && x.isShowing()) : null;
				if (b != null) {
					click(w, item);
					// The popup is hidden after the click, so it cannot stay open over later
					// steps.
					SwingUtilities.getAncestorOfClass(JPopupMenu.class, b).setVisible(false);
					return null;
				}
			}
			throw new AssertionError("no popup item " + item);
		});
	}

	/** Picks an item of the list's own menu bar (Edit, List, Sorting). */
	public static void menu(GenericObjectList list, String item) throws Exception {
		pause();
		onEdt(() -> {
			// Every menu of the list's own menu bar is searched; the first item with the text is
			// clicked.
			for (int m = 0; m < list.getJMenuBar().getMenuCount(); m++)
				for (Component c : list.getJMenuBar().getMenu(m).getMenuComponents())
					if (c instanceof AbstractButton && item.equals(((AbstractButton) c).getText())) {
						((AbstractButton) c).doClick();
						return null;
					}
			throw new AssertionError("no menu item " + item);
		});
	}

	/**
	 * Lets a few milliseconds pass, as between a user's actions: the program's caches are stamped in
	 * milliseconds, and an edit in the same millisecond as the last recount is not seen.
	 */
	public static void pause() throws InterruptedException {
		// 5 ms is enough that the next edit falls in a later millisecond than the last recount.
		Thread.sleep(5);
	}
}
