/*
 * Holds the main window's ten tabs on the active hero. The constructor builds the panes (the Basic
 * Configuration form, the Character Info form, the characteristics grid and seven ability panels),
 * fills the forms from the hero while loading is set, adds the tabs and only then attaches the
 * listeners that write edits back to the hero and refresh the status. A tab's popup menu tears its
 * pane off into an AbilityFrame and marks it in states; reset() reinserts panes marked "0" in
 * title order, refills every pane from the hero and template and notifies the event listeners.
 * tabChanged records the hero's last tab and refreshes the chosen pane's totals.
 */
package com.misaza.ui;

import com.misaza.Hero;
import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.Template;
import com.misaza.event.HeroDesignerEventListenerI;
import com.misaza.model.NumericDocument;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.widgets.LevelTF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * The main window's tabs on the active hero. A tab can be torn off into an AbilityFrame from the
 * tab's popup menu; it comes back when that window closes.
 */
public class TabbedPanel extends JPanel {
	private static final long serialVersionUID = 4467013390523125870L;

	/** Tab titles, in the order Hero.getLastTabIndex counts them. */
	static final String[] TITLES = {"Basic Configuration", "Character Info", "Characteristics", "Skills", "Perks",
		"Talents", "Martial Arts", "Powers", "Disadvantages", "Equipment"};
	/**
	 * These indexes into TITLES and panes are also the kind given to each ListPanel.
	 */
	static final int POWERS = 7;
	static final int DISADS = 8;
	static final int EQUIPMENT = 9;

	/** Number of Character Info fields; 0-9 are single lines, 10-20 are text areas. */
	static final int INFO_FIELDS = 21;
	/**
	 * Also the number of grid rows the portrait spans, so it stands exactly beside the single-line
	 * fields.
	 */
	static final int INFO_LINES = 10;

	/** State of each torn-off pane: "1" while its window is open, "0" once it has closed. */
	public Hashtable<Container,String> states;

	private JTabbedPane tabs;
	/** The ten tab panes, in title order, whether they are in the tabs or torn off. */
	private Container[] panes;
	private JPopupMenu tabMenu;
	private JMenuItem tearOffMI;
	/**
	 * Position of the tab under the last popup trigger, counted among the tabs now shown; the Tear
	 * Off item acts on it.
	 */
	private int menuIndex;

	/**
	 * Set while the fields and tabs are filled from the hero, so that their listeners do not write
	 * back to it.
	 */
	private boolean loading;

	private LevelTF basePointsTF;
	private LevelTF disadPointsTF;
	private LevelTF experienceTF;
	private JCheckBox ncmCB;
	private JLabel rulesLabel;
	private JButton rulesBtn;
	private JButton defaultRulesBtn;

	private JLabel[] infoLabels;
	private JTextComponent[] infoFields;
	private JComponent[] infoViews;
	private JLabel imageLabel;
	private JButton imageBtn;
	private JButton clearImageBtn;

	private CharacteristicsPanel characteristicsPanel;

	/**
	 * Builds the tabs on the active hero and template.
	 */
	public TabbedPanel() {
		super(new BorderLayout());
		states = new Hashtable<Container,String>();
		initWidgets();
		layoutComponent();
		// The listeners come last: selecting the hero's last tab must not count as a tab change
		// while the application does not hold this panel yet.
		initListeners();
	}

	private void initWidgets() {
		basePointsTF = new LevelTF(0, 99999, 0);
		disadPointsTF = new LevelTF(0, 99999, 0);
		experienceTF = new LevelTF(0, 99999, 0);
		ncmCB = new JCheckBox();
		rulesLabel = new JLabel();
		rulesBtn = new JButton("Load Campaign Rules...");
		defaultRulesBtn = new JButton("Use Default Rules");

		infoLabels = new JLabel[INFO_FIELDS];
		infoFields = new JTextComponent[INFO_FIELDS];
		infoViews = new JComponent[INFO_FIELDS];
		for (int x = 0; x < INFO_FIELDS; x++) {
			infoLabels[x] = new JLabel();
			// Height and weight (6 and 7) get a NumericDocument because infoChanged passes their
			// text to Integer.parseInt.
			if (x == 6 || x == 7) {
				infoFields[x] = new JTextField(new NumericDocument(99999, 0), "", 6);
				infoViews[x] = infoFields[x];
			} else if (x < INFO_LINES) {
				infoFields[x] = new JTextField(30);
				infoViews[x] = infoFields[x];
			} else {
				JTextArea area = new JTextArea(4, 50);
				area.setLineWrap(true);
				area.setWrapStyleWord(true);
				infoFields[x] = area;
				// infoViews holds what is put on the panel and shown or hidden: the field itself,
				// or the scroll pane around a text area, while infoFields is what gets read and
				// written.
				infoViews[x] = new JScrollPane(area);
			}
		}
		imageLabel = new JLabel();
		imageBtn = new JButton("Load Image...");
		clearImageBtn = new JButton("Clear Image");

		characteristicsPanel = new CharacteristicsPanel();

		// Panes follow the TITLES order, which indexOf, tearOff and the hero's last tab index all
		// rely on.
		panes = new Container[TITLES.length];
		panes[0] = createBasicPanel();
		panes[1] = new JScrollPane(createInfoPanel());
		panes[2] = new JScrollPane(characteristicsPanel);
		((JScrollPane)panes[1]).getVerticalScrollBar().setUnitIncrement(10);
		((JScrollPane)panes[2]).getVerticalScrollBar().setUnitIncrement(10);
		panes[3] = new SkillsPanel();
		panes[4] = new PerksPanel();
		panes[5] = new TalentsPanel();
		panes[6] = new ManeuversPanel();
		panes[POWERS] = new ListPanel(POWERS);
		panes[DISADS] = new ListPanel(DISADS);
		panes[EQUIPMENT] = new ListPanel(EQUIPMENT);

		tabs = new JTabbedPane();
		tabMenu = new JPopupMenu();
		tearOffMI = new JMenuItem("Tear Off");
		tabMenu.add(tearOffMI);

		// loadFields expects the caller to hold loading; no listener is attached yet here, but
		// reset() calls loadFields with the listeners in place.
		loading = true;
		loadFields();
		loading = false;
	}

	private JPanel createBasicPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 5, 4, 5);
		c.gridx = 0;
		c.gridy = 0;
		panel.add(new JLabel("Base Points"), c);
		c.gridy++;
		panel.add(new JLabel("Disadvantage Points"), c);
		c.gridy++;
		panel.add(new JLabel("Experience"), c);
		c.gridy++;
		c.gridwidth = 3;
		panel.add(ncmCB, c);
		c.gridy++;
		c.gridwidth = 1;
		panel.add(new JLabel("Campaign Rules"), c);
		c.gridx = 1;
		c.gridy = 0;
		panel.add(basePointsTF, c);
		c.gridy++;
		panel.add(disadPointsTF, c);
		c.gridy++;
		panel.add(experienceTF, c);
		// Skips row 3, which the NCM check box spans from column 0, so the rules label sits beside
		// the Campaign Rules heading in row 4 and both rules buttons share row 5.
		c.gridy += 2;
		c.gridwidth = 2;
		panel.add(rulesLabel, c);
		c.gridy++;
		c.gridwidth = 1;
		panel.add(rulesBtn, c);
		c.gridx = 2;
		panel.add(defaultRulesBtn, c);
		// The empty cell takes the spare room so the fields stay in the top left corner.
		c.gridx = 3;
		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		panel.add(new JLabel(), c);
		return panel;
	}

	private JPanel createInfoPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 5, 3, 5);
		for (int x = 0; x < INFO_FIELDS; x++) {
			// One constraints object serves every row, so each pass sets again the fields the
			// previous pass changed; gridwidth goes back to 1 after each field.
			c.gridx = 0;
			c.gridy = x;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHEAST;
			panel.add(infoLabels[x], c);
			c.gridx = 1;
			c.weightx = 1;
			c.anchor = GridBagConstraints.NORTHWEST;
			if (x >= INFO_LINES) {
				// Text areas span columns 1 and 2, below the portrait, which takes column 2 only
				// for rows 0 to 9.
				c.gridwidth = 2;
				c.fill = GridBagConstraints.HORIZONTAL;
			}
			panel.add(infoViews[x], c);
			c.gridwidth = 1;
		}
		// The portrait stands to the right of the single-line fields.
		JPanel imagePanel = new JPanel(new BorderLayout());
		imagePanel.add(imageLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(imageBtn);
		buttons.add(clearImageBtn);
		imagePanel.add(buttons, BorderLayout.SOUTH);
		c.gridx = 2;
		c.gridy = 0;
		c.gridheight = INFO_LINES;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTH;
		panel.add(imagePanel, c);
		c.gridx = 0;
		// The filler goes in row 21, under the last field, and its weighty keeps the form at the
		// top of the scroll pane.
		c.gridy = INFO_FIELDS;
		c.gridheight = 1;
		c.weighty = 1;
		panel.add(new JLabel(), c);
		return panel;
	}

	private void layoutComponent() {
		for (int x = 0; x < panes.length; x++) {
			tabs.addTab(TITLES[x], panes[x]);
		}
		// The last tab index counts in TITLES order, which here matches the tab order since no
		// pane has been torn off yet.
		tabs.setSelectedIndex(HeroDesigner.getActiveHero().getLastTabIndex());
		add(tabs, BorderLayout.CENTER);
	}

	private void initListeners() {
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// While reset() inserts and selects tabs, loading is set, so those changes do not
				// overwrite the hero's last tab index.
				if (!loading && tabs.getSelectedComponent() != null) {
					tabChanged((Container)tabs.getSelectedComponent());
				}
			}
		});

		tabs.addMouseListener(new MouseAdapter() {
			// The popup trigger arrives on press on some platforms and on release on others, so
			// both events are checked.
			public void mousePressed(MouseEvent e) {
				showTabMenu(e);
			}
			public void mouseReleased(MouseEvent e) {
				showTabMenu(e);
			}
		});

		tearOffMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// menuIndex counts current tabs, which can differ from the panes index once panes
				// are torn off; getComponentAt turns it into the pane.
				tearOff((Container)tabs.getComponentAt(menuIndex));
			}
		});

		// Each points field writes its value to the hero on a Level change and refreshes the
		// status line; the loading check keeps loadFields' setCurrent from writing back.
		basePointsTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (loading)
					return;
				HeroDesigner.getActiveHero().setBasePoints(basePointsTF.getCurrent());
				HeroDesigner.getInstance().updateStatus();
			}
		});
		disadPointsTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (loading)
					return;
				HeroDesigner.getActiveHero().setDisadPoints(disadPointsTF.getCurrent());
				HeroDesigner.getInstance().updateStatus();
			}
		});
		experienceTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (loading)
					return;
				HeroDesigner.getActiveHero().setExperience(experienceTF.getCurrent());
				HeroDesigner.getInstance().updateStatus();
			}
		});

		ncmCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (loading)
					return;
				// setNCMSelected does not mark the hero dirty; the dirty mark also makes the
				// disadvantage total add or drop the NCM entry.
				HeroDesigner.getActiveHero().setNCMSelected(ncmCB.isSelected());
				HeroDesigner.getActiveHero().setDirty(true);
				HeroDesigner.getInstance().updateStatus();
				updateCharacteristics();
			}
		});

		rulesBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser lists only folders and .HDR files, with no all-files choice, and
				// opens in the preferred rules folder when one is set; cancelling changes nothing.
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new FileFilter() {
					public boolean accept(File f) {
						return f.isDirectory() || f.getName().toUpperCase().endsWith(".HDR");
					}
					public String getDescription() {
						return "Campaign Rules Files";
					}
				});
				chooser.setAcceptAllFileFilterUsed(false);
				String dir = HeroDesigner.getInstance().getPrefs().getRulesDir();
				if (dir != null && dir.trim().length() > 0) {
					chooser.setCurrentDirectory(new File(dir));
				}
				if (chooser.showOpenDialog(HeroDesigner.getAppFrame()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				// reset() refills the tabs so the rules label and the notes labels and fields
				// follow the rules just loaded.
				HeroDesigner.getInstance().loadRules(chooser.getSelectedFile().getAbsolutePath());
				reset();
			}
		});
		defaultRulesBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HeroDesigner.getInstance().loadRules("");
				reset();
			}
		});

		for (int x = 0; x < INFO_FIELDS; x++) {
			final int field = x;
			// Every edit, keystroke by keystroke, goes straight to the hero; field copies x
			// because the anonymous listener can only capture a final local.
			infoFields[x].getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					infoChanged(field);
				}
				public void insertUpdate(DocumentEvent e) {
					infoChanged(field);
				}
				public void removeUpdate(DocumentEvent e) {
					infoChanged(field);
				}
			});
		}

		imageBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new FileFilter() {
					public boolean accept(File f) {
						String name = f.getName().toUpperCase();
						return f.isDirectory() || name.endsWith(".GIF") || name.endsWith(".JPG") || name.endsWith(".JPEG") || name.endsWith(".PNG");
					}
					public String getDescription() {
						return "Image Files";
					}
				});
				// Unlike the rules chooser, the all-files choice stays available here, and the
				// chooser starts in the preferred image folder when one is set.
				String dir = HeroDesigner.getInstance().getPrefs().getImageDir();
				if (dir != null && dir.trim().length() > 0) {
					chooser.setCurrentDirectory(new File(dir));
				}
				if (chooser.showOpenDialog(HeroDesigner.getAppFrame()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File file = chooser.getSelectedFile();
				try {
					// If the file cannot be opened or read, an error is shown and the hero keeps
					// its old image; showImage runs in either case.
					byte[] data = new byte[(int)file.length()];
					FileInputStream in = new FileInputStream(file);
					in.read(data);
					in.close();
					HeroDesigner.getActiveHero().setImageData(data, file);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(HeroDesigner.getAppFrame(), "The image could not be read: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				showImage();
			}
		});
		clearImageBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Null data is what showImage shows as No Image.
				HeroDesigner.getActiveHero().setImageData(null, null);
				showImage();
			}
		});
	}

	private void showTabMenu(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		// indexAtLocation gives -1 away from any tab, and then no menu is shown.
		menuIndex = tabs.indexAtLocation(e.getX(), e.getY());
		if (menuIndex >= 0) {
			tabMenu.show(tabs, e.getX(), e.getY());
		}
	}

	/**
	 * Moves the pane out of the tabs into its own window, titled with the tab's title.
	 */
	private void tearOff(Container pane) {
		// The title comes from the pane's index in panes, since tab positions shift as panes
		// leave.
		int index = indexOf(pane);
		tabs.remove(pane);
		states.put(pane, "1");
		AbilityFrame frame = new AbilityFrame(TITLES[index], pane);
		// The saved geometry for this title, if any, replaces this size when the frame shows.
		frame.setSize(getSize());
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
	}

	private int indexOf(Container pane) {
		for (int x = 0; x < panes.length; x++) {
			if (panes[x] == pane)
				return x;
		}
		return -1;
	}

	/**
	 * Fills the Basic Configuration and Character Info fields from the active hero, with the
	 * labels and allowed fields of the active template and the hero's rules. The caller sets
	 * loading.
	 */
	private void loadFields() {
		Hero hero = HeroDesigner.getActiveHero();
		Template template = HeroDesigner.getActiveTemplate();
		Rules rules = hero.getRules();

		basePointsTF.setCurrent(hero.getBasePoints());
		disadPointsTF.setCurrent(hero.getDisadPoints());
		experienceTF.setCurrent(hero.getExperience());
		ncmCB.setVisible(template.getNCMObject() != null);
		if (template.getNCMObject() != null) {
			ncmCB.setText(template.getNCMObject().getDisplay());
		}
		ncmCB.setSelected(hero.isNCMSelected());
		rulesLabel.setText(rules.isDefault() ? "Default" : rules.getPath());

		String[] labels = {template.getCharacterNameLabel(), template.getAlternateIDsLabel(), template.getPlayerNameLabel(),
			template.getCampaignNameLabel(), template.getGenreLabel(), template.getGmLabel(),
			HeroDesigner.getInstance().getPrefs().isMetric() ? "Height (cm)" : "Height (in)",
			HeroDesigner.getInstance().getPrefs().isMetric() ? "Weight (kg)" : "Weight (lbs)",
			template.getHairColorLabel(), template.getEyeColorLabel(), template.getAppearanceLabel(),
			template.getBackgroundLabel(), template.getPersonalityLabel(), template.getQuoteLabel(),
			template.getTacticsLabel(), template.getCampaignUseLabel(), rules.getNotes1Label(), rules.getNotes2Label(),
			rules.getNotes3Label(), rules.getNotes4Label(), rules.getNotes5Label()};
		// Fields 10 to 15 all follow isBackgroundAllowed and 16 to 20 follow the rules' notes
		// switches; both arrays must stay index-aligned with getInfo and infoChanged.
		boolean[] allowed = {true, true, true, true, true, true, template.isHeightAllowed(), template.isWeightAllowed(),
			template.isHairColorAllowed(), template.isEyeColorAllowed(), template.isBackgroundAllowed(),
			template.isBackgroundAllowed(), template.isBackgroundAllowed(), template.isBackgroundAllowed(),
			template.isBackgroundAllowed(), template.isBackgroundAllowed(), rules.useNotes1(), rules.useNotes2(),
			rules.useNotes3(), rules.useNotes4(), rules.useNotes5()};
		for (int x = 0; x < INFO_FIELDS; x++) {
			// A template hides a field by blanking its label.
			boolean show = allowed[x] && labels[x] != null;
			infoLabels[x].setText(labels[x]);
			infoLabels[x].setVisible(show);
			infoViews[x].setVisible(show);
			// setText fires the document listeners, which infoChanged ignores while loading; the
			// caret goes to 0 so long text shows from its start.
			infoFields[x].setText(getInfo(hero, x));
			infoFields[x].setCaretPosition(0);
		}
		showImage();
	}

	/**
	 * Reads field by field in the order of the labels in loadFields and the setters in
	 * infoChanged; field 20, the last, falls to default.
	 */
	private String getInfo(Hero hero, int field) {
		switch (field) {
			case 0: return hero.getCharacterName();
			case 1: return hero.getAlternateIdentities();
			case 2: return hero.getPlayerName();
			case 3: return hero.getCampaignName();
			case 4: return hero.getGenre();
			case 5: return hero.getGm();
			case 6: return hero.getHeight() + "";
			case 7: return hero.getWeight() + "";
			case 8: return hero.getHairColor();
			case 9: return hero.getEyeColor();
			case 10: return hero.getAppearance();
			case 11: return hero.getBackground();
			case 12: return hero.getPersonality();
			case 13: return hero.getQuote();
			case 14: return hero.getTactics();
			case 15: return hero.getCampaignUse();
			case 16: return hero.getNotes1();
			case 17: return hero.getNotes2();
			case 18: return hero.getNotes3();
			case 19: return hero.getNotes4();
			default: return hero.getNotes5();
		}
	}

	/**
	 * Passes an edited Character Info field to the hero's setter, which marks the hero dirty when
	 * the value changes.
	 */
	private void infoChanged(int field) {
		if (loading)
			return;
		Hero hero = HeroDesigner.getActiveHero();
		String text = infoFields[field].getText();
		switch (field) {
			case 0: hero.setCharacterName(text); break;
			case 1: hero.setAlternateIdentities(text); break;
			case 2: hero.setPlayerName(text); break;
			case 3: hero.setCampaignName(text); break;
			case 4: hero.setGenre(text); break;
			case 5: hero.setGm(text); break;
			case 6:
				// A cleared number keeps the last value until a new one is typed.
				if (text.length() > 0)
					hero.setHeight(Integer.parseInt(text));
				break;
			case 7:
				if (text.length() > 0)
					hero.setWeight(Integer.parseInt(text));
				break;
			case 8: hero.setHairColor(text); break;
			case 9: hero.setEyeColor(text); break;
			case 10: hero.setAppearance(text); break;
			case 11: hero.setBackground(text); break;
			case 12: hero.setPersonality(text); break;
			case 13: hero.setQuote(text); break;
			case 14: hero.setTactics(text); break;
			case 15: hero.setCampaignUse(text); break;
			case 16: hero.setNotes1(text); break;
			case 17: hero.setNotes2(text); break;
			case 18: hero.setNotes3(text); break;
			case 19: hero.setNotes4(text); break;
			default: hero.setNotes5(text);
		}
	}

	/**
	 * Shows the hero's portrait, scaled down to at most 200 pixels each way.
	 */
	private void showImage() {
		byte[] data = HeroDesigner.getActiveHero().getImageData();
		if (data == null) {
			imageLabel.setIcon(null);
			imageLabel.setText("No Image");
			return;
		}
		ImageIcon icon = new ImageIcon(data);
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		// Only images larger than 200 pixels are scaled, keeping the aspect ratio: 400 by 300
		// becomes 200 by 150, while 150 by 100 stays as it is.
		if (w > 200 || h > 200) {
			double scale = 200d / Math.max(w, h);
			icon = new ImageIcon(icon.getImage().getScaledInstance((int)(w * scale), (int)(h * scale), Image.SCALE_SMOOTH));
		}
		imageLabel.setText("");
		imageLabel.setIcon(icon);
	}

	/**
	 * Puts back the torn-off panes whose windows have closed (state "0"), refills every tab from
	 * the active hero and template, and reselects the hero's last tab.
	 */
	public void reset() {
		Hero hero = HeroDesigner.getActiveHero();
		int last = hero.getLastTabIndex();
		loading = true;
		for (int x = 0; x < panes.length; x++) {
			// Panes that were never torn off have no state and panes whose window is still open
			// have "1", so both are left alone.
			if ("0".equals(states.get(panes[x]))) {
				// The window is found before insertTab, because once the tabs take the pane its
				// ancestor is the main window, which would then be disposed.
				Window frame = SwingUtilities.getWindowAncestor(panes[x]);
				states.remove(panes[x]);
				// The pane goes back among the panes before it that are still in the tabs.
				int index = 0;
				// Counts the earlier panes still among the tabs: with panes 1 and 4 out, pane 4
				// finds 0, 2 and 3 in the tabs and goes back at position 3.
				for (int y = 0; y < x; y++) {
					if (tabs.indexOfComponent(panes[y]) >= 0)
						index++;
				}
				tabs.insertTab(TITLES[x], null, panes[x], null, index);
				if (frame != null)
					frame.dispose();
			}
		}
		loadFields();
		characteristicsPanel.reset();
		for (int x = 0; x < panes.length; x++) {
			// The ability panes refill their lists and prefabs here; the other panes are covered
			// by loadFields and the characteristics reset.
			if (panes[x] instanceof AbilityPanel) {
				((AbilityPanel)panes[x]).reset();
				((AbilityPanel)panes[x]).updatePrefabs();
			}
		}
		// A last tab that is still torn off is not selected; since loading is still set, this
		// selection does not go through tabChanged.
		if (tabs.indexOfComponent(panes[last]) >= 0) {
			tabs.setSelectedComponent(panes[last]);
		}
		loading = false;
		revalidate();
		repaint();

		// Listeners hear of the reset only after loading is cleared and the panel is repainted.
		for (HeroDesignerEventListenerI listener : HeroDesigner.getInstance().getEventListeners()) {
			listener.displayReset();
		}
	}

	/**
	 * Selects the pane among the tabs (a torn-off pane stays in its window), keeps its index as
	 * the hero's last tab, refreshes its totals and tells the listeners.
	 */
	public void tabChanged(Container c) {
		// Selecting another tab comes back here through the tabs' change listener.
		if (tabs.indexOfComponent(c) >= 0 && tabs.getSelectedComponent() != c) {
			tabs.setSelectedComponent(c);
			return;
		}
		// A torn-off pane passes the first test and arrives here, and a container that is not one
		// of the panes is ignored.
		int index = indexOf(c);
		if (index < 0)
			return;
		// The panes index is stored, so reset() can find the pane whether it is in the tabs or
		// torn off.
		HeroDesigner.getActiveHero().setLastTabIndex(index);
		if (c instanceof AbilityPanel) {
			((AbilityPanel)c).updateTotal();
		} else if (c == panes[2]) {
			// panes[2] is the scroll pane around the characteristics grid, not an AbilityPanel, so
			// it is matched by identity.
			characteristicsPanel.updateCosts();
		}

		for (HeroDesignerEventListenerI listener : HeroDesigner.getInstance().getEventListeners()) {
			listener.tabChanged();
		}
	}

	/**
	 * Refreshes every characteristic row and the characteristic total, e.g. after the powers
	 * change.
	 */
	public void updateCharacteristics() {
		for (GenericObject c : HeroDesigner.getActiveHero().getCharacteristics()) {
			characteristicsPanel.update(((Characteristic)c).getType());
		}
		characteristicsPanel.updateCosts();
	}

	/**
	 * Refreshes each ability tab's Prefabs list, e.g. after a prefab file opens.
	 */
	public void updatePrefabs() {
		for (int x = 0; x < panes.length; x++) {
			if (panes[x] instanceof AbilityPanel) {
				((AbilityPanel)panes[x]).updatePrefabs();
			}
		}
	}

	/**
	 * Powers, Disadvantages or Equipment tab: the hero's list in the desktop, with the template's
	 * powers (for equipment too) or disadvantages to pick from.
	 */
	class ListPanel extends AbilityPanel {
		private static final long serialVersionUID = -1718255618044826045L;

		private int kind;

		ListPanel(int k) {
			// The list to create depends on kind, so the parts are built after it is set.
			super(false);
			kind = k;
			initWidgets();
			initListeners();
			layoutComponent();
			// Frameworks are made as New List... makes a list: the dialog as new, added on OK.
			if (kind != DISADS)
				for (final String name : new String[] {"Multipower", "Elemental Control", "Variable Power Pool"})
					listMenu.add(new JMenuItem("New " + name + "...")).addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The first letter of the name picks the class: M makes a Multipower,
							// E an ElementalControl and anything else a VariablePowerPool.
							List framework = name.startsWith("M") ? new Multipower(name) : name.startsWith("E") ? new ElementalControl(name) : new VariablePowerPool(name);
							// The Disadvantages tab never builds these menu items, so isPower is
							// always true for a framework made here; only isEquipment varies.
							framework.setIsEquipment(isEquipment());
							framework.setPower(isPower());
							GenericDialog dialog = framework.getDialog(true, true);
							dialog.setLocationRelativeTo(ListPanel.this);
							dialog.setVisible(true);
							if (dialog.okButtonClicked)
								selectionList.addObject(framework);
						}
					});
		}

		protected GenericObjectList createSelectionList() {
			if (kind == POWERS)
				return new PowersList();
			if (kind == DISADS)
				return new DisadsList();
			return new EquipmentList();
		}

		protected String getAvailableLabel() {
			return TITLES[kind];
		}

		protected ArrayList<GenericObject> getAvailableObjects() {
			if (kind == DISADS)
				return HeroDesigner.getActiveTemplate().getDisads();
			return HeroDesigner.getActiveTemplate().getPowers();
		}

		protected ArrayList<GenericObject> getAvailablePrefabs() {
			if (kind == POWERS)
				return HeroDesigner.getInstance().getPrefabPowers();
			if (kind == DISADS)
				return HeroDesigner.getInstance().getPrefabDisads();
			return HeroDesigner.getInstance().getPrefabEquipment();
		}

		protected ArrayList<GenericObject> getObjects() {
			if (kind == POWERS)
				return HeroDesigner.getActiveHero().getPowers();
			if (kind == DISADS)
				return HeroDesigner.getActiveHero().getDisads();
			return HeroDesigner.getActiveHero().getEquipment();
		}

		protected boolean isEquipment() {
			return kind == EQUIPMENT;
		}

		protected boolean isPower() {
			return kind != DISADS;
		}

		/**
		 * Refills the hero's list and the available objects for this kind; TabbedPanel.reset calls
		 * this and then updatePrefabs.
		 */
		public void reset() {
			selectionList.setData(getObjects());
			availableList.setAvailableList(getAvailableObjects());
		}
	}
}
