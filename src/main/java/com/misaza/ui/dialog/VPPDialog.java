/*
 * Edits a variable power pool by extending the shared power dialog with a quantity field and a
 * second modifier button, moving the pool-points row, and building its own window layout. The
 * constructor runs init() and only then relabels the name and level labels. The listeners
 * registered in initListeners dereference quantityTF and privateModBtn, so initWidgets has to have
 * created them first. getTopPanel places quantityLbl and quantityTF, so the layout also depends on
 * them. Each changed quantity is written straight into the edited object and followed by
 * updateValues().
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.powers.Entangle;
import com.misaza.objects.powers.SenseAdder;
import com.misaza.ui.widgets.LevelTF;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VPPDialog extends GenericDialog { 

	private static final long serialVersionUID = 375183157339119851L;

	public VPPDialog(VariablePowerPool sp, boolean isNew, boolean isPower ) {
		super(sp, isNew, isPower);
		if ( isNew ) {
			setTitle("New Variable Power Pool");
		} else {
			setTitle(sp.getAlias());
		}
		init();
		
		// Set after init(), so these texts override whatever the labels held when init() returned.
		displayLbl.setText("VPP Name:");
		levelsLbl.setText("Pool Points:");
		
	}

	private JButton privateModBtn;
	protected JLabel quantityLbl;
	protected LevelTF quantityTF;
	

	
	@Override
	protected JPanel getTopPanel() {
		JPanel top = super.getTopPanel();
		
		// The level row is taken out of the base panel and re-added further down. GridBagLayout
		// orders rows by gridy and collapses empty ones, so rows 24 and 84 only fix the relative
		// order: pool points below any base row with a smaller gridy, and quantity below that.
		top.remove(levelsLbl);
		top.remove(levelTF);
		
		GridBagConstraints con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 10;
		con.weightx = 0;
		con.weighty = 0;
		con.gridwidth = 1;
		con.gridheight = 1;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.EAST;
		con.insets = new Insets(2,5,5,2);
		
		// These assignments override most of the values set just above. The final values are
		// column 0, row 24, width 1, no fill and an east anchor.
		con.anchor = GridBagConstraints.EAST;
		con.gridwidth = 3;
		con.weightx = 0;
		con.gridy = 4 * 6;
		con.gridwidth = 1;
		con.fill = GridBagConstraints.NONE;
		con.gridx = 0;

		top.add(levelsLbl, con);
		con.gridx = 1;
		con.weightx = 1;
		con.anchor = GridBagConstraints.WEST;
		top.add(levelTF, con);

		con.gridheight = 1;
		con.insets = new Insets(2,5,5,2);
		con.fill = GridBagConstraints.HORIZONTAL;
		con.gridwidth = 1;
		con.gridx = 0;
		con.gridy = 7 * 12;
		con.weightx = 0;
		con.weighty = 0;
		con.anchor = GridBagConstraints.EAST;
		
		top.add(quantityLbl, con);
		con.gridx = 1;
		con.gridwidth = 2;
		con.gridheight = 1;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.WEST;
		top.add(quantityTF,con);		
		return top;
	}
	
	
	@Override
	protected void initListeners() {
		super.initListeners();
		// Only "Level" property changes are heard. The equality guard skips redundant writes, so
		// setting the field to the value the object already holds does not touch lastEdit or
		// refresh the view.
		quantityTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent arg0) {
				if ( object.getQuantity() == quantityTF.getCurrent() ) {
					return;
				}
				object.setQuantity( quantityTF.getCurrent() );
				// Stamps the shared static GenericObject.lastEdit before the view is refreshed.
				GenericObject.lastEdit = System.currentTimeMillis();
				updateValues();
				// The extras panel is rebuilt after a quantity change only for SenseAdder or
				// Entangle objects.
				if ( object instanceof SenseAdder || object instanceof Entangle ) {
					layoutExtrasPanel();
				}
				
			}
			
		} );
		
		
		privateModBtn.addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Opens the modifier chooser for the edited object, with this dialog as owner and
				// the flag set to true. addModifierBtn keeps the base dialog's handler.
				new AvailableModifiersDialog( object, VPPDialog.this, true).setVisible(true);
			}
			
		} );
		
		// All three document callbacks run the same check, so OK is enabled only while the name
		// has a non-blank character. For example, "  " disables it and " A " enables it.
		displayTF.getDocument().addDocumentListener( new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				okBtn.setEnabled( displayTF.getText().trim().length() > 0 );
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				okBtn.setEnabled( displayTF.getText().trim().length() > 0 );
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				okBtn.setEnabled( displayTF.getText().trim().length() > 0 );
			}
		} );
	}
	
	@Override
	protected void initWidgets() {
		super.initWidgets();
		quantityLbl = new JLabel("Quantity:");
		quantityTF = new LevelTF( object.getQuantity(), 9999, 1);
		addModifierBtn.setText("Add Common Modifier...");
		// Created here because both initListeners and layoutComponent dereference it.
		privateModBtn = new JButton("Add VPP-only Modifier...");
		
	}
	
	@Override
	protected void layoutComponent() {

		// layoutExtrasPanel() runs first, and then the adder and modifier panels are appended in
		// rows 0 to 4 of extrasPanel.
		layoutExtrasPanel();
		
		GridBagConstraints con = new GridBagConstraints();
		
		con.gridx = 0;
		con.gridy = 0;
		con.weightx = 1;
		con.weighty = 0;
		con.gridwidth = GridBagConstraints.REMAINDER;
		con.gridheight = 1;
		con.fill = GridBagConstraints.BOTH;	
		con.anchor = GridBagConstraints.WEST;
		con.insets = new Insets(0,0,0,0);
		
		extrasPanel.add(adderPanel, con);
		con.gridy ++;
		extrasPanel.add(privateAdderPanel, con);
		con.gridy ++;
		extrasPanel.add(customAdderPanel, con);
		con.gridy ++;

		con.fill = GridBagConstraints.HORIZONTAL;
		extrasPanel.add(modifierPanel, con);

		// Only the last extras row takes vertical weight, so spare height collects there and the
		// private modifiers stay anchored to the top.
		con.weighty = 1;
		con.gridy ++;
		con.anchor = GridBagConstraints.NORTH;
		extrasPanel.add(privateModifierPanel, con);

		
		// The same constraints object is reused. The top panel therefore inherits gridwidth
		// REMAINDER, weightx 1 and the NORTH anchor set for the extras rows.
		con.gridy = 0;
		con.weighty = 0;

		
		con.fill = GridBagConstraints.BOTH;
		con.insets = new Insets(5,5,5,5);
		JPanel main = new JPanel( new GridBagLayout() );
		main.add(getTopPanel(), con );

		con.anchor = GridBagConstraints.WEST;
		con.fill = GridBagConstraints.NONE;
		con.gridwidth = 2;
		con.gridy ++;
		main.add( activePointsLbl, con );

		con.gridx = 1;
		con.anchor = GridBagConstraints.CENTER;
		main.add( displayActivePointsCB, con );

		con.gridx = 2;
		con.anchor = GridBagConstraints.EAST;
		main.add( realCostLbl, con );
		
		
		// The scroll pane gets all the weight, so resizing the dialog grows the extras area while
		// the other rows keep their size.
		con.gridwidth = GridBagConstraints.REMAINDER;
		con.anchor = GridBagConstraints.WEST;
		con.gridy++;
		con.gridx = 0;
		con.weighty = 1;
		con.weightx = 1;
		con.fill = GridBagConstraints.BOTH;
		main.add(extrasScroll, con );

		
		con.gridy ++;
		con.weighty = 0;
		con.weightx = 0;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.NORTH;
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(customAdderBtn);
		p.add(privateAdderBtn);
		p.add( addModifierBtn );
		p.add( privateModBtn);
		main.add( p, con );			
		
		
		// gridy is bumped twice, which puts the action buttons at row 5. Row 4 holds nothing and
		// collapses.
		con.gridy ++;
		con.anchor = GridBagConstraints.SOUTH;
		con.gridy ++;
		
		p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add( notesBtn );
		p.add( multiplierBtn );
		p.add( okBtn );
		p.add( deleteBtn );
		p.add( cancelBtn );
		p.add( defineBtn );
		main.add( p, con );						
		
		this.setContentPane( main );		
	}
	

}
