/*
 * Edits a Follower perk in a Swing dialog. It hides the inherited points and level widgets and
 * adds three number fields: base points, disad points and number of multiples. It also adds a
 * button that links a character file to the perk or removes that link. Each field's "Level" change
 * is written into the perk and followed by updateValues, which shows the linked file's name. The
 * widgets created in initWidgets are used by getTopPanel, getModsPanel and initListeners, so
 * initWidgets has to run before them. When the active template is 6E, the disad row is left out of
 * the layout.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.perks.Follower;
import com.misaza.ui.widgets.LevelTF;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class FollowerDialog extends PerkDialog{
	private static final long serialVersionUID = -154410513321351093L;
	private JLabel basePointsLbl, disadPointsLbl, numberLbl;
	LevelTF basePointsTF, disadPointsTF, numberTF;
	JButton fileAssociationBtn;
	private JLabel fileAssociationLbl;
	/**
	 * Adds no setup beyond what the superclass constructor does.
	 */
	public FollowerDialog(Follower perk, boolean isNew, boolean isPower) {
		super(perk, isNew, isPower);
	}
	
	@Override
	protected JPanel getModsPanel() {
		// The file association button comes first, ahead of the inherited adder and modifier
		// buttons.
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
		// Labels go in column 0, aligned right; fields go in column 1, aligned left. GridBagLayout
		// orders rows by gridy value, so rows 29–50 only need to keep their relative order among
		// the superclass rows.
		c.gridx=0;
		c.gridy=30;
		c.weightx=0;
        c.weighty=0;
        c.gridwidth=1;
        c.gridheight=1;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.EAST;
        c.insets=new Insets(2,5,5,2);
		
        topPanel.add(basePointsLbl, c);
        c.gridy=40;
        // For 6E both the disad label and field are skipped, so row 40 stays empty. disadPointsTF
        // still exists and still gets its listener.
        if(!HeroDesigner.getActiveTemplate().is6E())
        	topPanel.add(disadPointsLbl, c);
        c.gridy=50;
        topPanel.add(numberLbl, c);
        
		// The file label takes row 29 in the field column, just above base points, and has no
		// caption of its own.
		c.gridy=29;
		c.gridx=1;
		c.anchor=GridBagConstraints.WEST;
        topPanel.add(fileAssociationLbl, c);
        
		c.gridy=30;
		c.gridx=1;
		c.anchor=GridBagConstraints.WEST;
        topPanel.add(basePointsTF, c);
        
        c.gridy=40;
        if(!HeroDesigner.getActiveTemplate().is6E())
        	topPanel.add(disadPointsTF, c);
        c.gridy=50;
        topPanel.add(numberTF, c);
		return topPanel;
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		// The button toggles. If the perk has a non-blank path, a click clears it and restores the
		// button text. Otherwise the click opens a chooser.
		fileAssociationBtn.addActionListener(new ActionListener(){
			// Kept in the listener, so one chooser is built on the first click and reused on later
			// clicks.
			JFileChooser chooser;
			public void actionPerformed(ActionEvent arg0) {
				File sourceFile = null;
				Follower perk = (Follower)FollowerDialog.this.perk;
				if(perk.getFilePath()!=null && perk.getFilePath().trim().length()>0){
					perk.clearFilePath();
					fileAssociationBtn.setText("Associate File...");
					updateValues();
					return;
				}
				// Re-shows the chooser until an existing file is picked, and only Cancel exits
				// early. For example, typing the name of a file that does not exist sets
				// sourceFile to null and the dialog opens again.
				while(sourceFile == null){
					if (chooser == null) {
						chooser = new JFileChooser();
						chooser.setFileFilter(new FileFilter(){
							public boolean accept(File f) {
								// Directories are listed for navigation unless their name ends in
								// .PKG or .APP. Files are listed only if they end in .HDC. All
								// checks ignore case.
								if(f.isDirectory() && !f.getName().toUpperCase().endsWith(".PKG") && !f.getName().toUpperCase().endsWith(".APP"))
									return true;
								else if(f.getName().toUpperCase().endsWith(".HDC"))
									return true;
								else
									return false;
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
						
			 			// Starts in the preferences save directory when it is non-blank. Any
			 			// exception is swallowed and the chooser keeps its default directory.
			 			if(HeroDesigner.getInstance().getPrefs().getSaveDir()!=null && HeroDesigner.getInstance().getPrefs().getSaveDir().trim().length()>0) {
			 				try{
			 					chooser.setCurrentDirectory(new File(HeroDesigner.getInstance().getPrefs().getSaveDir()));
			 				}catch(Exception e){}
			 			}
					}
					int retVal = chooser.showOpenDialog(FollowerDialog.this);
					if (retVal == JFileChooser.CANCEL_OPTION){
						return;
					}
					if (retVal == JFileChooser.APPROVE_OPTION){
						sourceFile = chooser.getSelectedFile();
						if(!sourceFile.exists()){
							sourceFile = null;
						}
					}
				}
				
				if (sourceFile == null || sourceFile.isDirectory()){
					return;
				}
				
				// After the path is set, the base and disad fields are reloaded from the perk's
				// getters, so they show what the perk reports after the change.
				perk.setFilePath(sourceFile.getAbsolutePath());
				basePointsTF.setCurrent(perk.getBasePoints());
				disadPointsTF.setCurrent(perk.getDisadPoints());
				if (perk.getFilePath() != null)
					fileAssociationBtn.setText("Remove File Association");
				updateValues();
			}
			
		});
		
		// Each field pushes its current value into the matching perk setter and then refreshes the
		// dialog.
		basePointsTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((Follower)perk).setBasePoints(basePointsTF.getCurrent());
				updateValues();
			}
		});
		disadPointsTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((Follower)perk).setDisadPoints(disadPointsTF.getCurrent());
				updateValues();
			}
		});
		numberTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((Follower)perk).setMultiples(numberTF.getCurrent());
				updateValues();
			}
		});
	}
	@Override
	protected void initWidgets() {
		super.initWidgets();
		
		// Inherited widgets are hidden only if the superclass created them.
		if(pointsLbl!=null)pointsLbl.setVisible(false);
		if(pointsTF!=null)pointsTF.setVisible(false);
		if(inputLbl!=null)inputLbl.setVisible(false);
		if(exampleCombo!=null)exampleCombo.setVisible(false);
		if(levelsLbl!=null)levelsLbl.setVisible(false);
		if(levelTF!=null)levelTF.setVisible(false);
		basePointsLbl = new JLabel("Base Points:");
		disadPointsLbl = new JLabel("Disad Points:");
		numberLbl = new JLabel("Number Multiples:");
		// The base and disad fields take the perk's current value with 9999 and 0. The multiples
		// field takes 99999 and 1.
		basePointsTF = new LevelTF(((Follower)perk).getBasePoints(),9999,0);
		disadPointsTF = new LevelTF(((Follower)perk).getDisadPoints(),9999,0);
		numberTF = new LevelTF(((Follower)perk).getMultiples(),99999,1);

		fileAssociationBtn = new JButton("Associate File...");
		// This local variable shadows the perk field so the cast is done only once.
		Follower perk = (Follower)FollowerDialog.this.perk;
		if(perk.getFilePath()!=null && perk.getFilePath().trim().length()>0) {
			fileAssociationBtn.setText("Remove File Association");
		}
		fileAssociationLbl = new JLabel("");
	}
	public void updateValues() {
		super.updateValues();
		Follower perk = (Follower)FollowerDialog.this.perk;
		// A non-null path shows only the file name. For example, a path ending in /x/guard.hdc
		// shows "(associated with guard.hdc)".
		if(perk.getFilePath()!=null) {
			fileAssociationLbl.setVisible(true);
			File f = new File(perk.getFilePath());
			fileAssociationLbl.setText("(associated with "+f.getName()+")");
		}else
			fileAssociationLbl.setVisible(false);
	}
}
