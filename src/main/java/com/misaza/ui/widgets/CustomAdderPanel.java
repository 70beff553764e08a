/*
 * Shows one adder as a row: a checkbox that puts the adder into the parent object or takes it out,
 * an editable alias, and a cost field. The cost field is a quarter-step FractionTF when the parent
 * is a Modifier and an integer LevelTF otherwise. Alias edits write straight to the held adder,
 * while cost edits set its base cost and then call dispatch, which queues every registered
 * listener on the event thread. The constructor registers a listener that calls the dialog's
 * updateValues, so each cost change or checkbox click refreshes the dialog, and updateValues here
 * copies the adder's state back into the widgets.
 */
package com.misaza.ui.widgets;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomAdderPanel extends JPanel {

	private static final long serialVersionUID = 8344531362573596991L;
	/**
	 * Replaced by a clone each time the row is checked, so every listener reads
	 * CustomAdderPanel.this.adder at call time rather than a captured copy.
	 */
	Adder adder;
	GenericObject parent;
	
	GenericDialog main;
	JCheckBox checkbox;
	LevelTF pointsTF;
	FractionTF fracTF;
	JTextField aliasTF; 
	ArrayList<ActionListener> listeners;
	ActionListener checkboxListener;
	
	boolean selectionLocked = false;

	public CustomAdderPanel(final GenericObject parent, Adder adder, GenericDialog main) {
		super();
		this.setLayout(new GridBagLayout());
		this.setOpaque(true);
		this.listeners = new ArrayList<ActionListener>();
		this.setBackground(Color.white);
		
		this.adder = adder;
		this.parent = parent;
		this.main = main;
	
		this.aliasTF = new JTextField(adder.getAlias());
		this.aliasTF.setOpaque(false);
		this.aliasTF.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// All three document events copy the whole text, so typing, deleting and attribute changes
		// each leave the alias equal to the field.
		this.aliasTF.getDocument().addDocumentListener(new DocumentListener(){

			@Override
			public void changedUpdate(DocumentEvent event) {
				CustomAdderPanel.this.adder.setAlias(aliasTF.getText());
				
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				CustomAdderPanel.this.adder.setAlias(aliasTF.getText());
			
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				CustomAdderPanel.this.adder.setAlias(aliasTF.getText());				
			}			
		});
		
		this.checkbox = new JCheckBox();
		this.checkbox.setOpaque(false);
		this.checkbox.setSelected(adder.isSelected());
		this.aliasTF.setFont(this.checkbox.getFont());
		// Picks add or remove from the box's state after the click, then re-lays out the row and
		// dispatches.
		this.checkboxListener = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event) {
				
				if (checkbox.isSelected())
					addToParent();
				else
					removeFromParent();
				revalidate();
				dispatch();
				
			}
		};
		this.checkbox.addActionListener(this.checkboxListener);
		if (parent instanceof Modifier){
			// Modifier costs are fractions bounded by 10 and -10. This listener, unlike
			// FractionTF's own, stays attached during FractionTF.setCurrent, so arrow-button steps
			// reach the adder through the text change.
			this.fracTF = new FractionTF(adder.getBaseCost(), 10.0, -10.0);
			this.fracTF.getDocument().addDocumentListener(new DocumentListener(){

				@Override
				public void changedUpdate(DocumentEvent event) {
					CustomAdderPanel.this.adder.setBaseCost(fracTF.getCurrent());
					dispatch();
				}

				@Override
				public void insertUpdate(DocumentEvent event) {
					CustomAdderPanel.this.adder.setBaseCost(fracTF.getCurrent());
					dispatch();
				}

				@Override
				public void removeUpdate(DocumentEvent event) {
					CustomAdderPanel.this.adder.setBaseCost(fracTF.getCurrent());
					dispatch();
				} 
				
				
			});
		}
		else {
			// Non-modifier costs are whole numbers: the base cost is rounded with
			// Rounder.roundHalfDown and cast to int, and changes arrive through the "Level"
			// property rather than document edits.
			this.pointsTF = new LevelTF((int) Rounder.roundHalfDown(adder.getBaseCost()), 999, -999);
			this.pointsTF.addPropertyChangeListener("Level", new PropertyChangeListener(){

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					CustomAdderPanel.this.adder.setBaseCost(pointsTF.getCurrent());
					dispatch();
				}
			});
		}
		
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.weightx = 0.0;
		g.weighty = 1.0;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.NORTHWEST;
		// Checkbox at the left, alias taking all spare width through weightx 1, cost field pinned
		// to the right at its preferred size.
		g.insets = new Insets(0, 5, 0, 3);
		this.add(this.checkbox, g);
		g.gridx++;
		g.insets = new Insets(0, 0, 0, 3);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		this.add(this.aliasTF, g);
		g.gridx++;
		g.weightx = 0.0;
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.EAST;
		if (parent instanceof Modifier)
			this.add(this.fracTF, g);
		else
			this.add(this.pointsTF, g);
		
		// Registered in the constructor, so it is first in the list and the dialog refreshes
		// before any listener added later through addActionListener.
		this.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event) {
				
				CustomAdderPanel.this.main.updateValues();
				
			}});
	}

	public void addActionListener(ActionListener l){
		
		this.listeners.add(l);
		
	}
	
	/**
	 * Inserts a fresh clone, not the adder the row started with; private adders under a List go to
	 * its private list, all others to the assigned list, and the contains check stops a second
	 * equal entry.
	 */
	private void addToParent(){
		
		this.adder = adder.clone();
		this.adder.setSelected(this.checkbox.isSelected());
		if (this.parent instanceof List && this.adder.isPrivate()){
			if (! ((List) this.parent).getPrivateAdders().contains(this.adder))
				((List) this.parent).getPrivateAdders().add(this.adder);
		}
		else {
			if (! this.parent.getAssignedAdders().contains(this.adder))
				this.parent.getAssignedAdders().add(this.adder);
		}
		
	}
	
	public void dispatch(){
		
		
		// Deferred with invokeLater so listeners run after the current event finishes; each gets a
		// null event, so listeners must not read it.
		SwingUtilities.invokeLater(new Runnable(){
			
			@Override
			public void run() {
				for (int i = 0; i < listeners.size(); i++){
					
					listeners.get(i).actionPerformed(null);
					
				}				
			}});
		
	}
	
	public Adder getAdder(){ return this.adder; }
	public boolean isSelected(){ return this.checkbox.isSelected(); }
	
	/**
	 * Removes only when the adder is unselected and has no adders of its own assigned; otherwise
	 * it stays in the parent with only its selected flag cleared. It removes this.adder, which is
	 * the clone addToParent inserted.
	 */
	private void removeFromParent(){
		
		this.adder.setSelected(this.checkbox.isSelected());
		if (this.adder.isSelected() == false && this.adder.getAssignedAdders().size() == 0){
			
			if (this.parent instanceof List && (this.adder).isPrivate()){
				((List) this.parent).getPrivateAdders().remove(adder);
			}
			else {
				this.parent.getAssignedAdders().remove(this.adder);
			}
		}	
		
	}
	
	/**
	 * Switches only the three child widgets and leaves the panel's own enabled state as it is.
	 */
	public void setEnabled(boolean enabled){
		checkbox.setEnabled(enabled);
		if (parent instanceof Modifier) fracTF.setEnabled(enabled);
		else this.pointsTF.setEnabled(enabled);
		aliasTF.setEnabled(enabled);
	}
	
	/**
	 * Unlike a click, this changes the adder and parent from code without calling dispatch, so
	 * listeners are not told.
	 */
	public void setSelected(boolean selected){
		checkbox.setSelected(selected);
		adder.setSelected(selected);
		if (selected) addToParent();
		else
			removeFromParent();		
	}
	
	public void setSelectionLocked(boolean locked){
		this.selectionLocked  = locked;
	}
	
	public void updateValues(){
		checkbox.removeActionListener(checkboxListener);
		// Checked only when the adder is in the parent's assigned list (or, for a private adder
		// under a List, its private list) and is selected.
		boolean inParent = (this.parent instanceof List && adder.isPrivate())
				? ((List) this.parent).getPrivateAdders().contains(adder)
				: this.parent.getAssignedAdders().contains(adder);
		checkbox.setSelected(inParent && adder.isSelected());
		checkbox.addActionListener(checkboxListener);
		// Modifier costs go in unrounded; others are rounded half-down to an int as in the
		// constructor.
		if (parent instanceof Modifier){
			this.fracTF.setCurrent(adder.getBaseCost());
		}
		else 
			pointsTF.setCurrent((int) Rounder.roundHalfDown(adder.getBaseCost()));
	}

}
