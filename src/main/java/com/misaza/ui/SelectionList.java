/*
 * A Swing component that shows a list of GenericObjects as a single-selection tree inside a scroll
 * pane, with Select and Define buttons below it. setAvailableList rebuilds the tree by clearing
 * the existing root node, filling it through populateNode (which recurses into nested List
 * objects) and installing a fresh model. The selection listener enables the buttons from the clone
 * that getSelection returns, Enter on a selected row clicks Select, and Define pops up the
 * object's text. The inner renderer picks icons from object flags and, when prefab is set,
 * estimates wrapped row heights from the scroll pane's width.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.ui.widgets.TipTree;
import com.misaza.util.Rounder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SelectionList extends JComponent {
	/**
	 * Icons are loaded once from the system class path and are shared by every instance's
	 * renderer.
	 */
	private static final ImageIcon stop = new ImageIcon(Toolkit
			.getDefaultToolkit().createImage(
					ClassLoader.getSystemResource("stop.gif")));
	private static final ImageIcon warn = new ImageIcon(Toolkit
			.getDefaultToolkit()
			.createImage(ClassLoader.getSystemResource("warning.gif")));
	private static final ImageIcon black = new ImageIcon(Toolkit
			.getDefaultToolkit()
			.createImage(ClassLoader.getSystemResource("black.gif")));
	private static final ImageIcon green = new ImageIcon(Toolkit
			.getDefaultToolkit()
			.createImage(ClassLoader.getSystemResource("green.gif")));
	private static final ImageIcon yellow = new ImageIcon(Toolkit
			.getDefaultToolkit()
			.createImage(ClassLoader.getSystemResource("yellow.gif")));
	private static final ImageIcon open = new ImageIcon(Toolkit
			.getDefaultToolkit().createImage(
					ClassLoader.getSystemResource("openfolder.gif")));
	private static final ImageIcon closed = new ImageIcon(Toolkit
			.getDefaultToolkit().createImage(
					ClassLoader.getSystemResource("closefolder.gif")));

	private static final long serialVersionUID = -278664391861564657L;
	protected TipTree listTree;
	protected TreeSelectionListener treeListener;
	protected ActionListener defineListener;
	private JScrollPane listScroll;
	protected JButton selectBtn;
	protected JButton defineBtn;
	/**
	 * Read only by Renderer.getPreferredSize; the second constructor sets it after this(list) has
	 * already built the tree, so it affects only sizes computed after construction.
	 */
	protected boolean prefab = false;
	/**
	 * Never null once initWidgets has run, because a null list is replaced by an empty one.
	 */
	private ArrayList<? extends GenericObject> listData;

	/**
	 * The order matters: initWidgets creates the tree, scroll pane and buttons, which
	 * initListeners then attaches to and layoutComponent places.
	 */
	public SelectionList(ArrayList<? extends GenericObject> list) {
		super();
		this.setLayout(new GridBagLayout());
		listData = list;
		initWidgets();
		initListeners();
		layoutComponent();
	}

	public SelectionList(ArrayList<GenericObject> list, boolean isPrefab) {
		this(list);
		prefab = isPrefab;
	}

	public void addActionListener(ActionListener listener) {
		selectBtn.addActionListener(listener);
	}

	/**
	 * Mouse listeners go to the tree, not to this component, so event points are in tree
	 * coordinates, which is what rowAtPoint expects.
	 */
	@Override
	public void addMouseListener(MouseListener listener) {
		listTree.addMouseListener(listener);
	}

	public void addTreeSelectionListener(TreeSelectionListener listener) {
		listTree.addTreeSelectionListener(listener);
	}

	/**
	 * Return a copy of the selected GenericObject.
	 * 
	 * @return a clone of the selected GenericObject (or the object itself if
	 *         cloning fails), or null if nothing is selected.
	 */
	public GenericObject getSelection() {
		// The last node of the selection path holds the object as its user object; each call
		// returns a new clone, so callers who edit the result leave the tree's object untouched.
		Object obj = null;
		if (listTree.getSelectionPath() != null) {
			obj = ((DefaultMutableTreeNode) listTree.getSelectionPath()
					.getLastPathComponent()).getUserObject();
		} else {
			return null; // nothing is selected.
		}
		if (obj == null) {
			return null;
		} else {
			GenericObject value = (GenericObject) obj;
			try {
				obj = value.clone();
			} catch (Exception e) {
			}
			// If clone threw, the exception is swallowed and obj still holds the original object,
			// which is returned uncloned.
			return (GenericObject) obj;
		}
	}

	public JScrollPane getTree() {
		return this.listScroll;
	}

	private void initListeners() {
		listScroll.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				// Reloading the model makes the tree ask the renderer for row sizes again, and
				// those depend on the scroll pane's width in prefab mode. Reload collapses every
				// node, so the expanded paths under the root are collected first and re-expanded
				// afterwards; getExpandedDescendants may return null.
				DefaultTreeModel model = (DefaultTreeModel) listTree.getModel();
				Enumeration<TreePath> expanded = listTree
						.getExpandedDescendants(new TreePath(model.getRoot()));
				model.reload();
				while (expanded != null && expanded.hasMoreElements()) {
					listTree.expandPath(expanded.nextElement());
				}
			}
		});
		listTree.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (getSelection() != null) {
					// The key char of Enter is '\n', which equals the value of VK_ENTER, 10.
					if (e.getKeyChar() == KeyEvent.VK_ENTER) {
						selectBtn.doClick();
					}
				}
			}
		});
		// Define is enabled when the definition is non-blank; Select is enabled only for non-List
		// objects, so folder nodes cannot be chosen. Each getSelection call here clones the object
		// again.
		treeListener = new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) {
				if (getSelection() != null) {
					listTree.scrollPathToVisible(listTree.getSelectionPath());
					if (!(getSelection() instanceof List)) {
						GenericObject genobj = getSelection();
						if (genobj.getDefinition() != null
								&& genobj.getDefinition().trim().length() > 0) {
							defineBtn.setEnabled(true);
						} else {
							defineBtn.setEnabled(false);
						}
						selectBtn.setEnabled(true);
					} else {
						GenericObject genobj = getSelection();
						if (genobj.getDefinition() != null
								&& genobj.getDefinition().trim().length() > 0) {
							defineBtn.setEnabled(true);
						} else {
							defineBtn.setEnabled(false);
						}
						selectBtn.setEnabled(false);
					}
				} else {
					defineBtn.setEnabled(false);
					selectBtn.setEnabled(false);
				}
			}

		};
		listTree.addTreeSelectionListener(treeListener);
		// Notes are preferred, and the definition is used when the notes are null or blank;
		// nothing is shown when both are blank.
		defineListener = new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				GenericObject selected = getSelection();
				if (selected == null) {
					return;
				}
				String text = selected.getNotes();
				if (text == null || text.trim().length() == 0) {
					text = selected.getDefinition();
				}
				if (text == null) {
					return;
				} else if (text.trim().length() == 0) {
					return;
				}
				PopupMessage.getInstance(HeroDesigner.getAppFrame(), defineBtn,
						text, false).setVisible(true);
				return;
			}

		};
		defineBtn.addActionListener(defineListener);
	}

	private void initWidgets() {
		if (listData == null) {
			listData = new ArrayList<GenericObject>();
		}
		DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode();
		// This root node stays the same object for the tree's lifetime, because setAvailableList
		// reuses it.
		listTree = new TipTree(treeRoot);
		listTree.setToolTipText("Blah");
		// A non-positive row height makes each row take its height from the renderer, which the
		// wrapped heights in prefab mode need.
		listTree.setRowHeight(-1);
		listTree.setCellRenderer(new Renderer());
		listTree.setRootVisible(false);
		listTree.setShowsRootHandles(true);
		listTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		listTree.setBackground(Color.white);
		listTree.setOpaque(true);
		// This runs before listScroll exists, which is why Renderer checks listScroll for null.
		this.setAvailableList(listData);
		listScroll = new JScrollPane(listTree);
		listScroll.setPreferredSize(new Dimension(200, 200));
		listTree.setLargeModel(true);
		selectBtn = new JButton("Select");
		selectBtn.setEnabled(false);
		defineBtn = new JButton("Define");
		defineBtn.setEnabled(false);
	}

	/**
	 * The scroll pane row takes all extra vertical space (weighty 1); the button row only
	 * stretches horizontally.
	 */
	private void layoutComponent() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		this.add(listScroll, constraints);
		constraints.gridy++;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(selectBtn);
		buttonPanel.add(defineBtn);
		this.add(buttonPanel, constraints);
	}

	/**
	 * List elements become nodes that allow children and are filled recursively before being
	 * attached, while other elements become leaves; updateChildPositions runs on each List before
	 * its objects are read. An empty List yields a childless folder node.
	 */
	private void populateNode(ArrayList<? extends GenericObject> data,
			DefaultMutableTreeNode treeNode) {
		for (GenericObject element : data) {
			if (element instanceof List) {
				// It's a Hero Designer List -- recursively process it.
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(
						element, true);
				List itemList;
				itemList = (List) element;
				itemList.updateChildPositions();
				populateNode(itemList.getObjects(), child);
				treeNode.add(child);
			} else {
				treeNode.add(new DefaultMutableTreeNode(element, false));
			}
		}
	}

	/**
	 * Returns -1 when no row lies at the point.
	 */
	public int rowAtPoint(Point point) {
		return this.listTree.getRowForLocation((int) point.getX(),
				(int) point.getY());
	}

	/** Sets displayable list to match the passed list. */
	public void setAvailableList(ArrayList<? extends GenericObject> list) {
		if (list == null) {
			listData = new ArrayList<GenericObject>();
		} else {
			listData = list;
		}
		// The old nodes are dropped from the reused root, and a new DefaultTreeModel around it
		// forces a full refresh; expansion state is not kept.
		DefaultMutableTreeNode newRoot = (DefaultMutableTreeNode) listTree
				.getModel().getRoot();
		newRoot.removeAllChildren();
		populateNode(listData, newRoot);
		DefaultTreeModel newModel = new DefaultTreeModel(newRoot);
		listTree.setModel(newModel);
		listTree.treeDidChange();
	}

	/**
	 * The stored listener is removed first, so only one Define handler is active at a time.
	 */
	public void setDefineListener(ActionListener listener) {
		defineBtn.removeActionListener(defineListener);
		defineBtn.addActionListener(listener);
		defineListener = listener;
	}

	public void setSelectedRow(int index) {
		listTree.setSelectionRow(index);
	}

	/**
	 * Replacing this listener also removes the default button-enabling logic unless the new
	 * listener handles it.
	 */
	public void setTreeListener(TreeSelectionListener listener) {
		listTree.removeTreeSelectionListener(treeListener);
		listTree.addTreeSelectionListener(listener);
		treeListener = listener;
	}

	private class Renderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = -4025726727839447542L;

		@Override
		public Dimension getPreferredSize() {
			Dimension prefSize = super.getPreferredSize();

			/*
			 * Do some line-wrap math to calculate preferred sizes.
			 */
			if (prefab && this.getText() != null) {
				// A height is computed only when the natural width exceeds the pane width minus
				// this 80-pixel margin, and the row width is then fixed at pane width minus
				// margin. Example: with a 480-pixel pane and text 900 pixels wide, 900 / 400 gives
				// 2 estimated lines, so each line is 450 pixels and a break is counted once a
				// segment reaches 420.
				int margin = 80;
				if (listScroll != null
						&& listScroll.getSize().width - margin > 0
						&& prefSize.width > listScroll.getSize().width - margin) {
					FontMetrics metrics = this.getFontMetrics(this.getFont());
					int strLen = metrics.stringWidth(this.getText());
					int height = metrics.getHeight();
					int estLines = (int) Rounder.roundUp(strLen
							/ (listScroll.getSize().width - margin));
					if (estLines < 1) {
						estLines = 1;
					}
					int lines = 2;
					int strLen2 = strLen / estLines;
					int lineStart = 0;
					int lastSpace = 0;
					int nextLine = 0;
					// The loop tracks the last whitespace since lineStart; at each counted break,
					// i jumps back to that space so the next segment starts there, but if no new
					// space was found since the previous break, i is not rewound and an extra line
					// is counted. Lines start at 2, and the height is the font height times lines.
					for (int i = 0; i < this.getText().length(); i++) {
						String test = this.getText().substring(lineStart, i);
						if (test.length() > 0
								&& Character.isWhitespace(test.charAt(test
										.length() - 1))) {
							lastSpace = i;
						}
						if (metrics.stringWidth(test) >= strLen2 - 30) {
							lines++;
							lineStart = lastSpace;
							if (lastSpace != nextLine) {
								nextLine = lastSpace;
								i = lastSpace;
							} else {
								lines++;
							}
						}
					}

					prefSize = new Dimension(listScroll.getSize().width
							- margin, height * lines);
				}
			}
			return prefSize;
		}

		/**
		 * Icon priority is stop sign, then warning; other non-List objects show yellow or green
		 * when selected (yellow if showBuildDialog) and black otherwise. Lists show open or closed
		 * folders, except an unnamed empty List, which is drawn as a separator.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded,
					leaf, row, hasFocus);
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				if (node.getUserObject() instanceof GenericObject) {
					GenericObject obj = (GenericObject) node.getUserObject();
					if (obj.isStopSign()) {
						this.setIcon(stop);
					} else if (obj.isWarnSign()) {
						this.setIcon(warn);
					} else if (!(obj instanceof List)) {
						if (selected) {
							if (obj.showBuildDialog()) {
								setIcon(yellow);
							} else {
								setIcon(green);
							}
						} else {
							setIcon(black);
						}
					} else {
						// this is a List.
						if (obj.getName().trim().length() == 0
								&& ((List) obj).getObjects().size() == 0) {
							// Empty lists with no name indicate a separator --
							// deal with it.
							this.setIcon(selected ? green : black);
							this.setText("(separator)");
						} else if (expanded) {
							this.setIcon(open);
						} else {
							this.setIcon(closed);
						}
					}
				}
				// Unselected rows get an opaque white fill; selected rows are non-opaque, so no
				// white fill covers the selection highlight.
				if (!selected) {
					setBackground(Color.white);
					setOpaque(true);
				} else {
					setOpaque(false);
				}
			}
			// Top alignment keeps the icon and the first line at the top of tall wrapped rows.
			setVerticalAlignment(SwingConstants.TOP);
			setVerticalTextPosition(SwingConstants.TOP);
			return this;
		}
	}
}
