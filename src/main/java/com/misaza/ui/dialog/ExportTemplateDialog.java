/*
 * A directory-only JFileChooser with its own buttons hidden, whose accessory panel lists the
 * export template files in the selected directory. Each selected-file change calls setListItems,
 * which keeps the files whose upper-cased names end with the extension, reads a name and
 * description from each through HTMLWriter, sorts them and fills the list. Choosing an entry shows
 * its HTML description and enables Select. Select and Cancel record cancelButtonClicked before
 * approving or cancelling, and getSelectedPath and canceled read that flag afterwards.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.util.HTMLWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class ExportTemplateDialog extends JFileChooser {
	private static final long serialVersionUID = -4653550701748791856L;
	JList availableList;
	JScrollPane availableScroll;
	JEditorPane descriptionTA;
	JScrollPane descriptionScroll;
	JLabel availableLbl;
	JLabel descriptionLbl;
	JButton selectBtn;
	JButton cancelBtn;
	/**
	 * File names are upper-cased before this suffix test, so the extension must be upper case to
	 * match anything. For example, ".HDE" matches "sheet.hde".
	 */
	String extension;
	/**
	 * Set true only by the Cancel button and false by Select; closing the chooser any other way
	 * leaves the last value.
	 */
	boolean cancelButtonClicked;

	/**
	 * Uses ".HDE" as the template extension.
	 */
	public ExportTemplateDialog() {
		this(".HDE");
	}

	/**
	 * The argument becomes the extension filter. Widgets are built before listeners and layout
	 * because both of those use the widget fields.
	 */
	public ExportTemplateDialog(String file) {
		this.extension = file;
		initWidgets();
		initListeners();
		layoutComponent();

		setControlButtonsAreShown(false);
		setDialogTitle("Select Export Template");
		setMultiSelectionEnabled(false);
		setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // With no preference set, the relative name "ExportTemplates" is resolved against the
        // working directory. Only a path that exists is selected and scanned, and scan errors are
        // swallowed, so the list may stay empty.
        String path = HeroDesigner.getInstance().getPrefs().getExportTemplateDir();
        if (path == null) {
            path = "ExportTemplates";
        }
        File file2 = new File(path);
        if (file2.exists()) {
	        setCurrentDirectory(file2.getAbsoluteFile());
	        setSelectedFile(file2.getAbsoluteFile());
	        // setSelectedFile may already have triggered a scan through the property listener; in
	        // that case the dir check in setListItems returns at once.
	        try {
	        	setListItems();
	        } catch (Exception e) {
	        	// ignore
	        }
        }

        // Only directories pass, matching DIRECTORIES_ONLY; template files show up in the
        // accessory list, not in the chooser view.
        setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                return false;
            }

            public String getDescription() {
                return "Export Template Directories";
            }
        });

        setMaximumSize(HeroDesigner.getAppFrame().getSize());
        
        // Sets the starting hint: a prompt to pick a template when entries exist, or a request for
        // a directory holding files with the extension when none do.
        if (availableList.getSelectedValue() == null) {
        	if (availableList.getModel().getSize() > 0) {
        		descriptionTA.setText("Please select a template...");
        	}
        	else {
        		descriptionTA.setText("Please select a directory which contains Export Templates (" + extension + " files)");
        	}
        }
	}

	public boolean canceled() {
	    return cancelButtonClicked;

	}
	/**
	 * Returns null after Cancel or with no entry selected, and otherwise the selected template's
	 * absolute file path.
	 */
	public String getSelectedPath() {
		if (cancelButtonClicked) {
			return null;
		}
		if (availableList.getSelectedValue() == null) {
			return null;
		}
		return ((ExportListItem)availableList.getSelectedValue()).getPath();
	}

	private void initListeners() {
		// Each selected-file change rescans the directory and resets the hint. Any failure is
		// ignored, which leaves the earlier list in place.
		addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY,
                new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						try {
							setListItems();
							if (availableList.getSelectedValue() == null) {
								if (availableList.getModel().getSize() > 0) {
									descriptionTA.setText("Please select a template...");
								}
								else {
									descriptionTA.setText("Please select a directory which contains Export Templates (" + extension + " files)");
								}
							}
						} catch (Exception e2) {
							// ignore errors
						}
					}
		});


        cancelBtn.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ev) {
        		cancelButtonClicked = true;
        		cancelSelection();
        	}
        });

        selectBtn.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ev) {
        		cancelButtonClicked = false;
        		approveSelection();
        	}
        });

        availableList.addListSelectionListener(new ListSelectionListener() { // Show the description of the selected template
            public void valueChanged(ListSelectionEvent event) {

                if (availableList.getSelectedValue() != null) {
	                ExportListItem item = (ExportListItem)availableList.getSelectedValue();

	                descriptionTA.setText(item.getDescription());
	                // The queued task waits 500 ms, then scrolls the description back to the top
	                // and enables Select.
	                SwingUtilities.invokeLater(new Runnable() {
	                   public void run() {
	                        try {
	                            Thread.sleep(500);
	                        } catch (InterruptedException ex) { /*ignore*/}
	                        descriptionScroll.getVerticalScrollBar().setValue(0);
	                        selectBtn.setEnabled(true);
	                    }
	                });
                }
                else {
                	// With no selection, the same two hints as at startup apply and Select is
                	// disabled.
                	if (availableList.getModel().getSize() > 0) {
                		descriptionTA.setText("Please select a template...");
                	}
                	else {
                		descriptionTA.setText("Please select a directory which contains Export Templates (" + extension + " files)");
                	}
                    selectBtn.setEnabled(false);
                }

            }
        });

        // Double-clicking a template selects it
        availableList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click goes through selectBtn, so it takes the same path as pressing
                // Select, including clearing cancelButtonClicked.
                if (e.getClickCount() == 2) {
                    selectBtn.doClick();
                }
            }
        });
	}

	/**
	 * The list allows one selection only. The description pane renders HTML read-only. Select
	 * starts disabled until a template is picked.
	 */
	private void initWidgets() {
		availableList = new JList();
        availableList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        availableScroll = new JScrollPane(availableList);
        availableScroll.setPreferredSize(new Dimension(400, 200));

        descriptionTA = new JEditorPane();
        descriptionTA.setContentType("text/html");
        descriptionTA.setEditable(false);
        descriptionTA.setBackground(Color.white);
        descriptionScroll = new JScrollPane(descriptionTA);
        descriptionScroll.setPreferredSize(new Dimension(400, 200));

        availableLbl = new JLabel("Available:");
        descriptionLbl = new JLabel("Description:");
        selectBtn = new JButton("Select");
        selectBtn.setEnabled(false);

        cancelBtn = new JButton("Cancel");

	}

	/**
	 * Grid rows are: 0 the available label, 1 the list, 2 the description label, 3 the
	 * description, and 4 the buttons. Only the two scroll panes carry weight, so they share any
	 * extra space.
	 */
	private void layoutComponent() {
		JPanel innerPanel;
		GridBagConstraints c;

		innerPanel = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(5, 5, 2, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.weightx = 0.0;
        c.weighty = 0.0;
        innerPanel.add(availableLbl, c);

        c.gridy = 2;
        c.weighty = 0.0;
        c.weightx = 0.0;
        innerPanel.add(descriptionLbl, c);

        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.insets = new Insets(2, 10, 5, 5);
        innerPanel.add(availableScroll, c);

        c.gridy = 3;
        innerPanel.add(descriptionScroll, c);


        c.gridy = 4;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        c.weighty = 0.0;
        c.weightx = 0.0;

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(selectBtn);
        buttonPanel.add(cancelBtn);
        innerPanel.add(buttonPanel, c);


        setAccessory(innerPanel);
	}

	/**
	 * Holds one template entry. A null name becomes "[unknown]" and a null description gets a
	 * default text.
	 */
	private class ExportListItem {
		String name;
		String description;
		String path;

		ExportListItem(String name, String description, String path) {
			this.name = name;
			if (name == null) {
				this.name = "[unknown]";
			}
			this.description = description;
			if (description == null) {
				this.description = "No description available.";
			}
			this.path = path;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}

		public String getPath() {
			return path;
		}

		/**
		 * Used both for display and as the sort key. For example, name "Basic" with path
		 * "/t/basic.hde" gives "Basic (basic.hde)".
		 */
		public String toString() {
			return name + " (" + (new File(path)).getName() + ")";
		}
	}
	/**
	 * The last directory scanned; setListItems compares against it to skip rescanning the same
	 * path.
	 */
	private File dir;
    /**
     * Returns early when the selection's absolute path equals the last scanned one. A null
     * selection empties the list, and a plain file is replaced by its parent directory before
     * listing.
     */
    private void setListItems() throws Exception {
    	ArrayList<ExportListItem> files = new ArrayList<ExportListItem>();
    	File file = getSelectedFile();
    	if (dir != null && file != null && file.getAbsolutePath().equals(dir.getAbsolutePath())) {
			return;
		}
    	dir = file;
    	if (dir == null) {
    		availableList.setListData(files.toArray());
    		return;
    	}
    	if (dir.isDirectory() == false) {
    		dir = dir.getAbsoluteFile().getParentFile();
    	}
    	File[] fileArray = dir.listFiles(new java.io.FileFilter() {
			public boolean accept(File file) {
				if (file.getName().toUpperCase().endsWith(extension)) {
					return true;
				}
				return false;
			}
		});
    	// listFiles returns null when the path cannot be listed, so the list is cleared instead.
    	if (fileArray == null) {
    		availableList.setListData(files.toArray());
    		return;
    	}
    	for (int i = 0; i < fileArray.length; i++) {
    		// Any exception from HTMLWriter leaves this method before setListData, so the list
    		// keeps its previous contents while dir already holds the new path.
    		HTMLWriter w = new HTMLWriter(fileArray[i]);
    		files.add(new ExportListItem(w.getName(), w.getDescription(), fileArray[i].getAbsolutePath()));
    	}
    	// String.compareTo is case-sensitive, so "Zeta (z.hde)" sorts before "alpha (a.hde)".
    	Collections.sort(files, new Comparator() {
			public int compare(Object o1, Object o2) {
				return o1.toString().compareTo(o2.toString());
			}
		});
    	availableList.setListData(files.toArray());

    }

}
