/*
 * Adds a link from a power to a character file. An Associate File button sits at the front of the
 * modifier buttons, and a label shows the linked file's name. Subclasses supply the path through
 * getFilePath, setFilePath and clearFilePath, and can react in fileAssociated. The button toggles:
 * with a non-blank path it clears the link, otherwise it asks for an existing .hdc file, hands its
 * absolute path to setFilePath and runs fileAssociated. Every click stamps the edit time and calls
 * updateValues, which shows or hides the name label from the current path.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Power;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Power dialog for a power that can be linked to a character file (Summon, Multiform,
 * Duplication), as FollowerDialog links a follower: an Associate File button beside the modifier
 * buttons, and the linked file's name above the points row. A subclass reaches the power's file
 * path through getFilePath, setFilePath and clearFilePath.
 */
abstract class FileAssociationDialog extends PowerDialog {
	private static final long serialVersionUID = 2731846092361657804L;
	/**
	 * Package-private so subclasses in the package can change its text or state.
	 */
	JButton fileAssociationBtn;
	private JLabel fileAssociationLbl;

	FileAssociationDialog(Power power, boolean isNew) {
		// Always builds the dialog as a power, since these dialogs pass true for isPower.
		super(power, isNew, true);
	}

	/** The path of the power's linked character file, or null. */
	protected abstract String getFilePath();

	/** Links the power to a character file; the power keeps the path only when it could read it. */
	protected abstract void setFilePath(String path);

	/**
	 * Removes the power's link; the button listener calls it only when a non-blank path is set.
	 */
	protected abstract void clearFilePath();

	/** Called after a file has been linked; the power has read it by then. */
	protected void fileAssociated() {
	}

	/**
	 * Asks for an existing character file (.hdc), starting in the save directory. The chooser
	 * reopens while the chosen file does not exist.
	 *
	 * @param parent the component the chooser is centred on
	 * @return the chosen file, or null when the user cancels or picks a directory
	 */
	static File chooseCharacterFile(Component parent) {
		// A new chooser on each call, so no directory or selection carries over between calls.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				// Directories stay listed for navigation unless they end in .PKG or .APP; of the
				// plain files only .HDC ones pass, in any letter case.
				if (f.isDirectory() && !f.getName().toUpperCase().endsWith(".PKG") && !f.getName().toUpperCase().endsWith(".APP"))
					return true;
				return f.getName().toUpperCase().endsWith(".HDC");
			}

			public String getDescription() {
				return "Hero Designer Character Files";
			}
		});
		chooser.setApproveButtonText("Associate Character");
		chooser.setDialogTitle("Open");
		// Together with setAcceptAllFileFilterUsed(false), only the filter above offers files.
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		// A null or blank save directory is skipped, and the chooser then opens in its default
		// directory.
		if (HeroDesigner.getInstance().getPrefs().getSaveDir() != null && HeroDesigner.getInstance().getPrefs().getSaveDir().trim().length() > 0) {
			try {
				chooser.setCurrentDirectory(new File(HeroDesigner.getInstance().getPrefs().getSaveDir()));
			} catch (Exception e) {}
		}

		File sourceFile = null;
		// For example, typing the name of a file that does not exist and pressing the button
		// reopens the chooser. Cancelling returns null at once.
		while (sourceFile == null) {
			int retVal = chooser.showOpenDialog(parent);
			if (retVal != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			sourceFile = chooser.getSelectedFile();
			if (!sourceFile.exists()) {
				sourceFile = null;
			}
		}
		// A directory that passed the existence check gives null as well, just like a cancel.
		if (sourceFile.isDirectory()) {
			return null;
		}
		return sourceFile;
	}

	@Override
	protected JPanel getModsPanel() {
		// Replaces the parent's modifier panel with a centred row that puts the file button first.
		JPanel modsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		modsPanel.add(fileAssociationBtn);
		modsPanel.add(customAdderBtn);
		modsPanel.add(privateAdderBtn);
		modsPanel.add(addModifierBtn);
		return modsPanel;
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();
		// The association label sits in the field column at row 29, above the points row.
		c.gridx = 1;
		c.gridy = 29;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 5, 2);
		// The label starts empty; only updateValues gives it text and visibility.
		topPanel.add(fileAssociationLbl, c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		fileAssociationBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button toggles: with a path set, a click removes the association.
				if (getFilePath() != null && getFilePath().trim().length() > 0) {
					clearFilePath();
					fileAssociationBtn.setText("Associate File...");
				} else {
					File f = chooseCharacterFile(FileAssociationDialog.this);
					if (f == null) {
						return;
					}
					// The path is kept only when the file could be read; updateValues then shows
					// the levels taken from it.
					setFilePath(f.getAbsolutePath());
					// Checked again because setFilePath can leave the path unset when the file
					// could not be read.
					if (getFilePath() != null) {
						fileAssociationBtn.setText("Remove File Association");
					}
					// Runs whether or not the path was kept.
					fileAssociated();
				}
				// Reached on both branches; a cancelled chooser has already returned above without
				// stamping.
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		});
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		fileAssociationBtn = new JButton("Associate File...");
		// The starting text matches an association that already exists, using the same non-blank
		// test as the listener.
		if (getFilePath() != null && getFilePath().trim().length() > 0) {
			fileAssociationBtn.setText("Remove File Association");
		}
		fileAssociationLbl = new JLabel("");
	}

	@Override
	public void updateValues() {
		super.updateValues();
		// Any non-null path shows the label; this test does not check for blank paths.
		if (getFilePath() != null) {
			fileAssociationLbl.setVisible(true);
			// Only the file name is shown, not the full path.
			fileAssociationLbl.setText("(associated with " + new File(getFilePath()).getName() + ")");
		} else {
			fileAssociationLbl.setVisible(false);
		}
	}
}
