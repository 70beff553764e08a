/*
 * Edits a vehicle perk. It hides the base perk's points, input and level widgets and adds fields
 * for base points, disad points and number of multiples, plus a button that links or unlinks a
 * character file. initWidgets builds these from the vehicle's current values, and initListeners
 * writes each field change back into the vehicle before calling updateValues(). updateValues()
 * shows the linked file's name in the field column. The disad row is laid out only when the active
 * template is not 6E.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.perks.Vehicle;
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

public class VehicleDialog extends PerkDialog {

	private static final long serialVersionUID = -4711582739828144785L;

	public VehicleDialog(Vehicle _o, boolean isNew, boolean isPower) {
		super(_o, isNew, isPower);
	}
	
	@Override
	protected JPanel getModsPanel() {
		// The file button leads the row of adder and modifier buttons.
		JPanel bp = new JPanel(new FlowLayout( FlowLayout.CENTER ));
		bp.add(fileAssociationBtn);
		bp.add(customAdderBtn);
		bp.add(privateAdderBtn);
		bp.add( addModifierBtn );
		
		return bp;		
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel top = super.getTopPanel();
		
		GridBagConstraints con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 30;
		con.weightx = 0;
		con.weighty = 0;
		con.gridwidth = 1;
		con.gridheight = 1;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.EAST;
		con.insets = new Insets(2,5,5,2);
		
		top.add(basePointsLbl, con);
		// Rows 30, 40 and 50 hold base points, disad points and multiples. Row 29 holds the file
		// label in column 1, directly above the base points field.
		con.gridy = 4 * 10;
		// The disad label and field are both skipped for 6E templates, so their row stays empty
		// and collapses.
		if ( !HeroDesigner.getActiveTemplate().is6E() ) {
			top.add( disadPointsLbl, con);
		}
		con.gridy = 4 * 10 + 10;
		top.add( numberLbl, con );

		con.gridy = 29;
		con.gridx = 1;
		con.anchor = GridBagConstraints.WEST;
		top.add(fileAssociationLbl, con);
		
		con.gridy = 30;
		con.gridx = 1;
		con.anchor = GridBagConstraints.WEST;		
		top.add( basePointsTF, con );
		con.gridy = 4 * 10;
		if ( !HeroDesigner.getActiveTemplate().is6E() ) {
			top.add( disadPointsTF, con );
		}
		con.gridy = 4 * 10 + 10;
		top.add( numberTF, con );
		
		
		return top;
	}

	
	JButton fileAssociationBtn;
	private JLabel fileAssociationLbl;
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		// The button toggles. With a non-blank path it clears the association at once; otherwise
		// it asks the user for a file.
		fileAssociationBtn.addActionListener( new ActionListener() {
			
			// Created on first use and kept in the listener, so later clicks reuse the same
			// chooser and its state.
			JFileChooser chooser;
			@Override
			public void actionPerformed(ActionEvent arg0) {
				File f = null;
				Vehicle v = (Vehicle) perk;
				if ( v.getFilePath() != null && v.getFilePath().trim().length() > 0 ) {
					v.clearFilePath();
					fileAssociationBtn.setText("Associate File...");
					updateValues();
					return;
				}
				while ( f == null ) {
					if ( chooser == null ) {
						chooser = new JFileChooser();

						FileFilter filter = new FileFilter() {

							@Override
							public boolean accept(File file) {
								// Lists directories except those whose names end in .PKG or .APP,
								// plus files ending in .HDC, with the name checks ignoring case.
								if ( file.isDirectory() && !file.getName().toUpperCase().endsWith(".PKG") && !file.getName().toUpperCase().endsWith(".APP") ) {
									return true;
								}
								if ( file.getName().toUpperCase().endsWith(".HDC") ) {
									return true;
								}
								return false;
							}

							@Override
							public String getDescription() {
								return "Hero Designer Character Files";
							}
						};
						chooser.setFileFilter( filter);
						chooser.setApproveButtonText("Associate Character");
						chooser.setDialogTitle("Open");
						chooser.setFileSelectionMode( JFileChooser.FILES_ONLY);
						chooser.setMultiSelectionEnabled(false);
						chooser.setAcceptAllFileFilterUsed(false);
						// Starts in the save directory from preferences when one is set. Any
						// exception while setting it leaves the chooser's own default.
						if ( HeroDesigner.getInstance().getPrefs().getSaveDir() != null && HeroDesigner.getInstance().getPrefs().getSaveDir().trim().length() > 0 ) {
							try {
								chooser.setCurrentDirectory( new File( HeroDesigner.getInstance().getPrefs().getSaveDir() ));
							} catch ( Exception e ) { }
						}
					}

					int ret = chooser.showOpenDialog( VehicleDialog.this );
					// Cancel returns without change. An approved file that does not exist, or any
					// other result, leaves f null and shows the chooser again.
					if ( ret == JFileChooser.CANCEL_OPTION ) {
						return;
					} else if ( ret == JFileChooser.APPROVE_OPTION ) {
						f = chooser.getSelectedFile();
						if ( !f.exists() ) {
							f = null;
						}
					}
				}
				
				// A directory is turned away here as well as by FILES_ONLY.
				if ( f == null || f.isDirectory()) {
					return;
				}
				((Vehicle) perk ).setFilePath( f.getAbsolutePath());
				// After the path is set, both points fields are reloaded from the values the
				// vehicle now reports.
				basePointsTF.setCurrent(( (Vehicle) perk ).getBasePoints());
				disadPointsTF.setCurrent(( (Vehicle) perk ).getDisadPoints());
				if ( ( (Vehicle) perk ).getFilePath() != null )
					fileAssociationBtn.setText("Remove File Association");
				updateValues();
			}
		});
		// Each "Level" listener copies its field straight into the vehicle and then refreshes the
		// displayed values.
		basePointsTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent arg0) {
				((Vehicle) perk).setBasePoints(basePointsTF.getCurrent());
				updateValues();			
			}

		} );
		disadPointsTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent arg0) {
				((Vehicle) perk).setDisadPoints(disadPointsTF.getCurrent());
				updateValues();			
			}

		} );
		numberTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent arg0) {
				((Vehicle) perk).setMultiples(numberTF.getCurrent());
				updateValues();			
			}

		} );
	}

	@Override
	protected void initWidgets() {
		super.initWidgets();
		// The null checks mean each base widget is hidden only when the base dialog created it.
		if ( pointsLbl != null ) {
			pointsLbl.setVisible(false);
		}
		if ( pointsTF != null ) {
			pointsTF.setVisible(false);
		}
		if ( inputLbl != null ) {
			inputLbl.setVisible(false);
		}
		if ( exampleCombo != null ) {
			exampleCombo.setVisible(false);
		}
		if ( levelsLbl != null ) {
			levelsLbl.setVisible(false);
		}
		if ( levelTF != null ) {
			levelTF.setVisible(false);
		}
		basePointsLbl = new JLabel("Base Points:");
		disadPointsLbl = new JLabel("Disad Points:");
		numberLbl = new JLabel("Number of Multiples:");
		basePointsTF = new LevelTF( (( Vehicle )perk ).getBasePoints(), 9999, 0);
		disadPointsTF = new LevelTF( (( Vehicle )perk ).getDisadPoints(), 9999, 0);
		numberTF = new LevelTF( (( Vehicle )perk ).getMultiples(), 9999, 1);
		fileAssociationBtn = new JButton("Associate File...");
		Vehicle v = (Vehicle) perk; 
		// The button text reflects an existing non-blank path, matching the test the toggle
		// listener uses.
		if ( v.getFilePath() != null && v.getFilePath().trim().length() > 0 ) {
			fileAssociationBtn.setText("Remove File Association");
		}
		fileAssociationLbl = new JLabel("");
	}

	@Override
	public void updateValues() {
		super.updateValues();
		Vehicle v = (Vehicle) perk; 
		// Only the file name, not the full path, is shown, and the label is hidden while the path
		// is null.
		if ( v.getFilePath() != null ) {
			fileAssociationLbl.setVisible(true);
			File f = new File( v.getFilePath() );
			fileAssociationLbl.setText("(associated with " + f.getName() + ")");
		} else {
			fileAssociationLbl.setVisible(false);
		}
	}
	
	private JLabel basePointsLbl, disadPointsLbl, numberLbl;
	LevelTF basePointsTF, disadPointsTF, numberTF;
}
