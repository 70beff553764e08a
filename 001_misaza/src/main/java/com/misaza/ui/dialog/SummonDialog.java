package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Summon;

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
 * Power dialog for Summon. Besides the generic controls it can link the power to a character
 * file, whose points then become the power's levels.
 */
public class SummonDialog extends PowerDialog {
	private static final long serialVersionUID = -3905137164580271145L;
	JButton fileAssociationBtn;
	private JLabel fileAssociationLbl;

	public SummonDialog(Summon summon, boolean isNew) {
		super(summon, isNew, true);
	}

	/**
	 * Asks for an existing character file (.hdc), starting in the save directory. The chooser
	 * reopens while the chosen file does not exist.
	 *
	 * @param parent the component the chooser is centred on
	 * @return the chosen file, or null when the user cancels or picks a directory
	 */
	static File chooseCharacterFile(Component parent) {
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
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		if (HeroDesigner.getInstance().getPrefs().getSaveDir() != null && HeroDesigner.getInstance().getPrefs().getSaveDir().trim().length() > 0) {
			try {
				chooser.setCurrentDirectory(new File(HeroDesigner.getInstance().getPrefs().getSaveDir()));
			} catch (Exception e) {}
		}

		File sourceFile = null;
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
		if (sourceFile.isDirectory()) {
			return null;
		}
		return sourceFile;
	}

	@Override
	protected JPanel getModsPanel() {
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
		topPanel.add(fileAssociationLbl, c);
		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		fileAssociationBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Summon summon = (Summon) power;
				// The button toggles: with a path set, a click removes the association.
				if (summon.getFilePath() != null && summon.getFilePath().trim().length() > 0) {
					summon.clearFilePath();
					fileAssociationBtn.setText("Associate File...");
				} else {
					File f = chooseCharacterFile(SummonDialog.this);
					if (f == null) {
						return;
					}
					// The path is kept only when the file could be read; updateValues then shows
					// the levels taken from it.
					summon.setFilePath(f.getAbsolutePath());
					if (summon.getFilePath() != null) {
						fileAssociationBtn.setText("Remove File Association");
					}
				}
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
			}
		});
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		Summon summon = (Summon) power;
		fileAssociationBtn = new JButton("Associate File...");
		if (summon.getFilePath() != null && summon.getFilePath().trim().length() > 0) {
			fileAssociationBtn.setText("Remove File Association");
		}
		fileAssociationLbl = new JLabel("");
	}

	@Override
	public void updateValues() {
		super.updateValues();
		Summon summon = (Summon) power;
		if (summon.getFilePath() != null) {
			fileAssociationLbl.setVisible(true);
			// Only the file name is shown, not the full path.
			fileAssociationLbl.setText("(associated with " + new File(summon.getFilePath()).getName() + ")");
		} else {
			fileAssociationLbl.setVisible(false);
		}
	}
}
