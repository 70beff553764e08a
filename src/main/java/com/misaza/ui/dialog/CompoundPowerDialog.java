/*
 * Builds the editor for a compound power: equipment fields, name and quantity, the cost labels, a
 * CompoundPowerPanel listing the parts, and the OK, Delete and Cancel buttons. init() wires it in
 * a fixed order: initWidgets creates every widget, initListeners attaches to them, and
 * layoutComponent places them. Field listeners write each edit straight onto the power as the user
 * types. The parts panel's update event refreshes the cost labels. display() shows the dialog and
 * turns the button flags set by the listeners into -1, 0 or 1.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.model.DoubleDocument;
import com.misaza.objects.Multipower;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import com.misaza.ui.CompoundPowerPanel;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for Compound Powers
 * 
 * @see CompoundPower
 * @see PowerDialog
 */
public class CompoundPowerDialog extends PowerDialog {
	  private static final long serialVersionUID = -53753516294513380L;

	/**
	 * Edits the list of parts. Its update listener keeps the cost labels here current.
	 */
	CompoundPowerPanel powerPanel;
	
	public CompoundPowerDialog( Power compound, boolean isNew ) {
		super(compound,isNew,true,false);
		 init();
	}//constructor
	
	
	/**
	 * Display the object (in a modal manner)  
	 * 
	 * @return -1 if the object is DELETED, 0 if the CANCEL button was clicked, 1 if OK was clicked.
	 */
	public int display() {
		// This returns once a button listener hides the dialog, which for a modal dialog is when
		// the user leaves it.
		this.setVisible(true);
		// Each button listener sets exactly one flag. If none is set, the method falls through and
		// returns 0, the same as Cancel.
		if ( this.cancelButtonClicked ) {
			return 0;
		} else if ( this.deleteButtonClicked ) {
			return -1;
		} else if ( this.okButtonClicked ) {
			return 1;
		}
		return 0;
	}//display
	
	
	/*
	 * @see com.misaza.ui.dialog.PowerDialog#getTopPanel()
	 */
	protected JPanel getTopPanel() {
		// Fills the equipment panel first: Carried on row 10, weight on row 11 and price on row
		// 12, with one set of constraints reused and updated row by row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 10 ;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2,5,5,2);
		
		c.anchor = GridBagConstraints.WEST;

		c.gridwidth = 3;
		c.weightx = 0.0;
		equipmentPanel.add(carriedCB,c);

		c.gridy ++;
		c.anchor = GridBagConstraints.EAST;

		c.gridwidth = 1;
		equipmentPanel.add(weightLbl,c);

		
		c.gridx ++;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		equipmentPanel.add(weightTF,c);
		c.gridx ++;
		
		c.weightx = 1.0;
		// The weight unit label follows the metric preference: "kg" or "lbs".
		equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric()?"kg":"lbs"),c);


		c.gridy ++;
		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0.0;
		equipmentPanel.add(priceLbl,c);
		
		c.gridx ++;
		c.anchor = GridBagConstraints.WEST;
		// The rules decide whether the currency units come before or after the price field. Both
		// branches wrap the pair in a flow panel so it fills two grid columns as one cell.
		if ( HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix() ) {
			c.gridwidth = 2;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2,0,5,2);
			
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			p.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
			p.add(priceTF);
			equipmentPanel.add(p,c);
			// Insets are reset after the price cell so later components get the standard padding
			// again.
			c.insets = new Insets(2,5,5,2);
		} else {
			c.gridwidth = 2;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2,0,5,2);
			
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			p.add(priceTF);
			p.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
			equipmentPanel.add(p,c);
			c.insets = new Insets(2,5,5,2);
		}
		
		
		equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));
	

		
		//NAME
		c.gridx = 0;
		// Constraints are reset for the main panel. Name goes on row 10, quantity on row 84 and
		// equipment on row 99; GridBagLayout orders rows by value and the gaps take no space.
		c.gridy = 10 ;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2,5,5,2);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(nameLbl,c);

		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(nameTF,c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 84;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.EAST;
		panel.add(quantityLbl,c);

		c.gridx = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panel.add(quantityTF,c);
		
		
		c.gridy = 99;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// The equipment panel is always built, but it is shown only for equipment.
		if ( object.isEquipment() ) {
			panel.add(equipmentPanel,c);
		}

	
		return panel;
	}//getTopPanel
	

	
	/**
	 * Initialize the dialog
	 */
	protected void init() {
		initWidgets();
		initListeners();
		layoutComponent();
		
		// pack() runs first so getPreferredSize() reflects the finished layout before it is used
		// as a fallback.
		pack();

		if(HeroDesigner.getInstance().getPrefs().isRememberDialogPosition()){
			// A remembered size is used only when both width and height exceed 50. For example, a
			// saved 40 by 600 falls back to the preferred size. A saved position is used only when
			// both screen coordinates are positive; otherwise the dialog is centred on the main
			// frame.
			if(HeroDesigner.getInstance().getPrefs().getDialogX()>50&&
					HeroDesigner.getInstance().getPrefs().getDialogY()>50){
				setSize(new Dimension(HeroDesigner.getInstance().getPrefs().getDialogX(),
						HeroDesigner.getInstance().getPrefs().getDialogY()));
			} else {
				setSize(getPreferredSize());
			}
			if(HeroDesigner.getInstance().getPrefs().getDialogScreenX()>0&&
					HeroDesigner.getInstance().getPrefs().getDialogScreenY()>0){
				setLocation(
						HeroDesigner.getInstance().getPrefs().getDialogScreenX(),
						HeroDesigner.getInstance().getPrefs().getDialogScreenY());
			} else {
				setLocationRelativeTo(HeroDesigner.getAppFrame());
			}
		} else {
			setSize(getPreferredSize());
			setLocationRelativeTo(HeroDesigner.getAppFrame());
		}
		
		// The Cost Multiplier button is visible only when the active hero's rules allow
		// multipliers.
		if ( !HeroDesigner.getActiveHero().getRules().multiplierAllowed() )
			multiplierBtn.setVisible(false);
		else
			multiplierBtn.setVisible(true);
		
		updateValues();
	}//init()

	/**
	 * Init listeners for the dialog
	 */
	protected void initListeners() {
		super.initListeners();
		
		// The Multiplier button's listener is GenericDialog's.
		// UpdateListener is an inner class of the selection list, so it is created on that list.
		// It refreshes the totals whenever the compound's parts change.
		powerPanel.addUpdateListener(powerPanel.getSelectionList().new UpdateListener(){
			public void updatePerformed() {
				updateValues();
			}//updatePerformed
		});
		
		
		carriedCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				object.setCarried(carriedCB.isSelected());
			}//actionPerformed
		});
		// Every insert, removal or attribute change reparses the whole field and stores the result
		// on the power at once, not on OK. A blank field stores 0.
		priceTF.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				if ( priceTF.getText().trim().length() == 0 )
					object.setPrice(0);
				else
					object.setPrice(Double.parseDouble(priceTF.getText()));
			}//changedUpdate

			public void insertUpdate(DocumentEvent e) {
				if ( priceTF.getText().trim().length() == 0 )
					object.setPrice(0);
				else
					object.setPrice(Double.parseDouble(priceTF.getText()));
			}//insertUpdate

			public void removeUpdate(DocumentEvent e) {
				if ( priceTF.getText().trim().length() == 0 )
					object.setPrice(0);
				else
					object.setPrice(Double.parseDouble(priceTF.getText()));
			}//removeUpdate
		});
		// The same pattern as price: each edit writes the parsed weight, or 0 for blank text.
		weightTF.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				if ( weightTF.getText().trim().length() == 0 )
					object.setWeight(0);
				else
					object.setWeight(Double.parseDouble(weightTF.getText()));
			}//changedUpdate

			public void insertUpdate(DocumentEvent e) {
				if ( weightTF.getText().trim().length() == 0 )
					object.setWeight(0);
				else
					object.setWeight(Double.parseDouble(weightTF.getText()));
			}//insertUpdate

			public void removeUpdate(DocumentEvent e) {
				if ( weightTF.getText().trim().length() == 0 )
					object.setWeight(0);
				else
					object.setWeight(Double.parseDouble(weightTF.getText()));
			}//removeUpdate
		});
		
		displayActivePointsCB.addActionListener(new ActionListener() {
			public void actionPerformed ( ActionEvent e ) {
				object.setDisplayActiveCost(displayActivePointsCB.isSelected());
			}//actionPerformed
		});
		
		ultraCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				object.setUltra(ultraCB.isSelected());
			}//actionPerformed
		});
		
		nameTF.getDocument().addDocumentListener( new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				object.setName(nameTF.getText());
			}
			public void insertUpdate(DocumentEvent e) {
				object.setName(nameTF.getText());
			}
			public void removeUpdate(DocumentEvent e) {
				object.setName(nameTF.getText());
			}
		});
		
		defineBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Does nothing without a power or a non-blank definition; otherwise it shows the
				// definition in a pop-up anchored on this button.
				if ( object == null )
					return;
				if ( object.getDefinition() == null )
					return;
				if ( object.getDefinition().trim().length() == 0 )
					return;
				
				PopupMessage pop = PopupMessage.getInstance(HeroDesigner.getAppFrame(),defineBtn,object.getDefinition(),false);
				pop.setVisible(true);
			}//actionPerformed
		});		
		
		
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed ( ActionEvent e ) {
				// The three flags are set together before hiding, so display() sees exactly one of
				// them true.
				cancelButtonClicked = true;
				deleteButtonClicked = false;
				okButtonClicked = false;
				setVisible(false);
			}//actionPerformed
		});
		
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed ( ActionEvent e ) {
				cancelButtonClicked = false;
				deleteButtonClicked = false;
				okButtonClicked = true;
				setVisible(false);
			}//actionPerformed
		});
		
		deleteBtn.addActionListener(new ActionListener() {
			public void actionPerformed ( ActionEvent e ) {
				cancelButtonClicked = false;
				deleteButtonClicked = true;
				okButtonClicked = false;
				setVisible(false);
				updateValues();
			}//actionPerformed
		});
		
	}//initListeners
	
	
	/**
	 * Init the widgets for the dialog
	 */
	protected void initWidgets() {
		super.initWidgets();
		
		multiplierBtn = new JButton("Cost Multiplier");

		// The cast requires the power passed to the constructor to be a CompoundPower.
		powerPanel = new CompoundPowerPanel((CompoundPower)object);
		
		
		equipmentPanel = new JPanel(new GridBagLayout());
		carriedCB = new JCheckBox("Carried");
		carriedCB.setSelected(object.isCarried());
		
		priceLbl = new JLabel("Price: ");
		weightLbl = new JLabel("Weight: ");
		// The price text is rounded half-up to the decimal places set by the rules. For example,
		// 2.5 with 0 places shows "3".
		java.math.BigDecimal costBD = new BigDecimal(object.getPrice()).setScale(HeroDesigner.getActiveHero().getRules().getEquipmentCostDecimalPlaces(),BigDecimal.ROUND_HALF_UP);
		priceTF = new JTextField(new DoubleDocument(99999999999.0,-99999999999.0),costBD.toString(),6);
		
		// Weight is always shown with two decimals, so 1.5 appears as "1.50".
		costBD = new BigDecimal(object.getWeight()).setScale(2,BigDecimal.ROUND_HALF_UP);
		weightTF = new JTextField(new DoubleDocument(99999999999.0,-99999999999.0),costBD.toString(),6);

		activePointsLbl = new JLabel("Active Points: " + Rounder.roundUp(object.getActiveCost()));
		realCostLbl = new JLabel("Real Cost:  " + Rounder.roundUp(object.getRealCost()));
		displayActivePointsCB = new JCheckBox("Display Cost Totals");
		displayActivePointsCB.setSelected(object.getDisplayActiveCost());

		
		notesBtn = new JButton("Notes...");
		
		okBtn = new JButton("OK");
		deleteBtn = new JButton("Delete");
		// Delete is hidden for a new power, so only an existing one can return -1 from display().
		if ( isNew )
			deleteBtn.setVisible(false);
		else
			deleteBtn.setVisible(true);
		cancelBtn = new JButton("Cancel");
		defineBtn = new JButton("Define");
		// Define is enabled only when there is a non-blank definition, which matches the check in
		// its listener.
		if ( object.getDefinition() != null && object.getDefinition().trim().length() > 0 )
			defineBtn.setEnabled(true);
		else
			defineBtn.setEnabled(false);
		
		nameLbl = new JLabel("Name:");
		nameTF = new JTextField(object.getName());
		Font f = nameTF.getFont();
		// The name field keeps its font face and size but is shown in italics.
		f = new Font(f.getFontName(),Font.ITALIC,f.getSize());
		nameTF.setFont(f);
		
		// The slot checkbox is labelled Fixed Slot for a 6E template and Ultra Slot otherwise; it
		// sets the same ultra flag either way.
		if ( HeroDesigner.getActiveTemplate().is6E() )
			ultraCB = new JCheckBox("Fixed Slot");
		else
			ultraCB = new JCheckBox("Ultra Slot");
		ultraCB.setSelected(object.isUltra());
		


	}//initWidgets
	
	
	/**
	 * Layout the components in the dialog
	 */
	protected void layoutComponent() {
		
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);

		//Create the main content panel and add the top panel
		c.gridy = 0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5,5,5,5);
		JPanel topPanel = new JPanel(new GridBagLayout());
		// Row 0 holds the whole panel built by getTopPanel, spanning the full width.
		topPanel.add(getTopPanel(),c);
			
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridy ++;
		topPanel.add(activePointsLbl,c);
		
		c.gridx = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(displayActivePointsCB);
		
		// The slot checkbox appears only for a power whose parent list is a Multipower. Otherwise
		// it is created but never added.
		if ( isPower && object.getParentList() != null && object.getParentList() instanceof Multipower )
			p.add(ultraCB);

		topPanel.add(p,c);
		c.gridx = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		topPanel.add(realCostLbl,c);
		
		//Layout the compound power panel
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		c.gridy ++;
		c.gridx = 0;
		// Only the parts panel has vertical weight, so when the dialog is resized all extra height
		// goes to it.
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		topPanel.add(powerPanel,c);

		
		

		
		//Layout the bottom panel
		c.gridy ++;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTH;
		
		// gridy has now been advanced twice, so the buttons land on row 4. Row 3 stays empty and
		// takes no height, and the NORTH anchor set just before is replaced by SOUTH.
		c.gridy++;
		c.anchor = GridBagConstraints.SOUTH;
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bottomPanel.add(notesBtn);
		bottomPanel.add(multiplierBtn);
		bottomPanel.add(okBtn);
		
		bottomPanel.add(deleteBtn);
		bottomPanel.add(cancelBtn);
		bottomPanel.add(defineBtn);

		
		topPanel.add(bottomPanel,c);
		
		this.setContentPane(topPanel);
	}//layoutComponent

	/**
	 * Create the dialog extras panel 
	 */
	public void layoutExtrasPanel() {
	}//layoutExtrasPanel
	
	/**
	 * Update the notes button and the values for the active and real points
	 */
	public void updateValues() {
		// Returns at once while the dialog is not on screen, as during init(). The labels then
		// keep the text set in initWidgets.
		if ( ! this.isShowing() )
			return;
		
		// The notes button reads Edit when non-blank notes exist and Create otherwise.
		if ( object.getNotes() != null && object.getNotes().trim().length() > 0 )
			notesBtn.setText("Edit Notes...");
		else
			notesBtn.setText("Create Notes...");
	
		activePointsLbl.setText("Active Points: " + Rounder.roundUp(object.getActiveCost()));
		realCostLbl.setText("Real Cost: " + Rounder.roundUp(object.getRealCost()));
		// The label text can change length, so the layout is revalidated to resize the cells.
		this.validate();
	}//updateValues
	
	
}//class CompoundPowerDialog
