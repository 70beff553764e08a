/*
 * Shows one modifier as a row of Swing widgets and keeps the modifier's place in its parent
 * object's list in step with a checkbox. Checking the box first unchecks any other panel in the
 * dialog whose modifier this one excludes, then adds the modifier. It goes into the dialog
 * object's private mods when the modifier is private and the parent is a List, and into the
 * assigned modifiers otherwise. Unchecking removes it again. Edits to the alias, option, level or
 * value are written straight into the Modifier. dispatch() then notifies the registered listeners
 * later on the event thread, and the constructor registers one that asks the owning dialog to
 * recalculate.
 */
package com.misaza.ui.widgets;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ModifierDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModifierPanel extends JPanel {
	/**
	 * Replaced by the edited copy when the Edit dialog is confirmed, so every handler reads it
	 * through this field rather than the constructor argument.
	 */
	Modifier	modifier;
	/**
	 * Object whose assigned (or private) modifier list this panel adds to and removes from.
	 */
	GenericObject parent;
	GenericDialog main;//parent dialog
	JCheckBox	checkbox;//holds whether this mod, and its values, is applied to the abilityObject
	FractionTF	fractionTF;
	LevelTF levelTF;
	JLabel		valueLbl;//displays the value of the modifiers
	JTextField aliasTF;
	
	/**
	 * Filled by addActionListener and called in order by dispatch() with a null event.
	 */
	ArrayList<ActionListener> listeners;
	
	/**
	 * Kept in a field so updateValues() can detach it while it sets the checkbox from the model.
	 */
	ActionListener checkboxListener;
	
	JButton	editBtn;//displays the modifier dialog
	JButton helpBtn;//displays a popup with information about the modifier
	
	JComboBox	    combo;//options (adders) of the modifier
	
	/**
	 * Row for a further instance of a non-exclusive modifier; created on the first check, then
	 * only shown or hidden.
	 */
	ModifierPanel childPanel;
	
	boolean selectionLocked = false;
	
	private static final long serialVersionUID = -2429582580726557971L;
	
	public ModifierPanel(final GenericObject parent, final Modifier modifier, GenericDialog main){
		super(new GridBagLayout());
		this.setOpaque(true);
		
		listeners = new ArrayList<ActionListener>();
		
		this.setBackground(Color.white);
		
		this.modifier = modifier;
		this.parent = parent;
		this.main = main;
		
		aliasTF = new JTextField(this.modifier.getAlias());
		aliasTF.setOpaque(false);
		aliasTF.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		// Every insert, removal or attribute change writes the whole field text back as the
		// modifier's alias at once.
		aliasTF.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent arg0) {
				ModifierPanel.this.modifier.setAlias(aliasTF.getText());
			}

			public void insertUpdate(DocumentEvent arg0) {
				ModifierPanel.this.modifier.setAlias(aliasTF.getText());
			}

			public void removeUpdate(DocumentEvent arg0) {
				ModifierPanel.this.modifier.setAlias(aliasTF.getText());
			}});
		
		checkbox = new JCheckBox();
		checkbox.setOpaque(false);
		// Private modifiers on a List parent are looked up in the private mods of the dialog's
		// object instead of the assigned list.
		if(this.modifier.isPrivate() && this.parent instanceof List){
			checkbox.setSelected(((List)main.getObject()).getPrivateMods().contains(this.modifier));
		}else{
			checkbox.setSelected(this.parent.getAssignedModifiers().contains(this.modifier));
		}
		aliasTF.setFont(checkbox.getFont());
		
			
		// Click flow: clear exclusions, add or remove, manage the child row, let the parent
		// verify, then re-layout and notify.
		checkboxListener = new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				if(checkbox.isSelected()){
					
					//check for any exclusion requirements
					for(int i=0; i<ModifierPanel.this.modifier.getExcludes().size(); i++){
						// Each excluded XMLID is trimmed and upper-cased; the search runs on a
						// shallow copy of the assigned list so adding the private mods does not
						// change the real list.
						String mod = ModifierPanel.this.modifier.getExcludes().get(i).trim().toUpperCase();
						Modifier aMod = null;
						ArrayList items = (ArrayList)main.getObject().getAssignedModifiers().clone();
						if(main.getObject() instanceof List){
							items.addAll(((List)main.getObject()).getPrivateMods());
						}
						for(int j=0; j<items.size(); j++){
							aMod = (Modifier)items.get(j);
							if(aMod.getXMLID().equals(mod)){
								break;
							}
							// Reset on each miss so aMod is still null after the loop when nothing
							// matched.
							aMod = null;
						}
						
						// On a match, every panel in the dialog whose trimmed, upper-cased XMLID
						// equals it is unchecked through setSelected, which also removes its
						// modifier.
						if(aMod != null){
							for(int j=0; j<main.getModifierPanels().size(); j++){
								ModifierPanel mp = main.getModifierPanels().get(j);
								if(mp.getModifier().getXMLID().trim().toUpperCase().equals(mod)){
									mp.setSelected(false);
								}
							}
						}
					}
					
					addToParent();
					if(!ModifierPanel.this.modifier.isExclusive() && childPanel == null){
						//non-exclusive mods get an unselected copy below for another instance
						GridBagConstraints cBag = new GridBagConstraints();
						cBag.gridx = 0;
						cBag.gridy = 1;
						cBag.gridwidth = GridBagConstraints.REMAINDER;
						cBag.fill = GridBagConstraints.HORIZONTAL;
						cBag.anchor = GridBagConstraints.WEST;
						// The clone gets resetID() so it is a distinct instance, and it sits in
						// row 1 spanning all columns below this row.
						Modifier child = ModifierPanel.this.modifier.clone();
						child.resetID();
						childPanel = new ModifierPanel(parent, child, main);
						childPanel.setSelected(false);
						add(childPanel, cBag);
					}else if(childPanel != null){
						childPanel.setVisible(true);
					}
				}else{
					removeFromParent();
					// A checked child stays visible even when this row is unchecked, since its own
					// modifier is still applied.
					if(childPanel != null && !childPanel.isSelected()){
						childPanel.setVisible(false);
					}
					
				}
				// If the parent rejects the current modifier set, the dialog resets its modifiers
				// before listeners run.
				if(!parent.verifyModifiers()){
					main.resetMods();	
				}
				// Needed because a child row may have been added, shown or hidden.
				ModifierPanel.this.revalidate();
				ModifierPanel.this.dispatch();
			}};
		checkbox.addActionListener(checkboxListener);
		
		// Any stored selection is restored before the item listener is attached, so this restore
		// does not trigger a cost update.
		combo = new JComboBox(this.modifier.getOptions().toArray());
		combo.setBackground(Color.white);
		if(this.modifier.getSelectedOption() != null){
			combo.setSelectedItem(this.modifier.getSelectedOption());
		}
		combo.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent arg0) {
				if(combo.getSelectedItem() != null){
					// Only Adder items are taken; with the combo editable, typed text can become
					// the selected item as a String and is ignored here.
					if(combo.getSelectedItem() instanceof Adder){
						Adder newSel = (Adder)combo.getSelectedItem();
						ModifierPanel.this.modifier.setSelectedOption(newSel);
//check for cost changes
						updateValues();
						dispatch();
					}
				}
			}});
		// With no stored option, the first item becomes the modifier's selection, matching what a
		// non-empty combo shows by default.
		if(this.modifier.getSelectedOption() == null && combo.getItemCount() > 0){
			this.modifier.setSelectedOption((Adder)combo.getItemAt(0));
		}
		// The editor shows the selected option's alias, and the document listener below writes
		// edits back to that Adder's alias, so typing renames the option.
		combo.setEditable(true);
		if(this.modifier.getSelectedOption() != null){
			((JTextField)combo.getEditor().getEditorComponent()).setText(this.modifier.getSelectedOption().getAlias());
		}
		((JTextField)combo.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent arg0) {
				if(ModifierPanel.this.modifier.getSelectedOption() != null){
					ModifierPanel.this.modifier.getSelectedOption().setAlias(((JTextField)combo.getEditor().getEditorComponent()).getText());
				}
			}

			public void insertUpdate(DocumentEvent arg0) {
				if(ModifierPanel.this.modifier.getSelectedOption() != null){
					ModifierPanel.this.modifier.getSelectedOption().setAlias(((JTextField)combo.getEditor().getEditorComponent()).getText());
				}
			}

			public void removeUpdate(DocumentEvent arg0) {
				if(ModifierPanel.this.modifier.getSelectedOption() != null){
					ModifierPanel.this.modifier.getSelectedOption().setAlias(((JTextField)combo.getEditor().getEditorComponent()).getText());
				}
				
			}});
		
		levelTF = new LevelTF(modifier.getLevels(), 999, modifier.getMinimumLevel());
		// A "Level" change stores the new levels, refreshes this row's widgets and notifies
		// listeners.
		levelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent event) {
				ModifierPanel.this.modifier.setLevels(levelTF.getCurrent());
				updateValues();
				dispatch();
			}});
		
		//set up pop-up for help button
		helpBtn = new JButton(" ? ");
		helpBtn.setOpaque(false);
		helpBtn.setMargin(new Insets(0, 0, 0, 0));
		helpBtn.setBorderPainted(false);
		helpBtn.setFocusPainted(false);
		helpBtn.setContentAreaFilled(false);
		helpBtn.setForeground(Color.blue);
   		// The help button is shown only when the definition has non-blank text; the click handler
   		// checks again because Edit can replace the modifier.
   		if( modifier.getDefinition() != null &&
   				modifier.getDefinition().trim().length() > 0){
   			helpBtn.setVisible(true);
   		}else{
   			helpBtn.setVisible(false);
   		}
		helpBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				
				if(ModifierPanel.this.modifier == null){return;}
				if(ModifierPanel.this.modifier.getDefinition() == null){return;}
				if(ModifierPanel.this.modifier.getDefinition().trim().length() == 0){return;}
	    		
				(PopupMessage.getInstance(HeroDesigner.getAppFrame(), helpBtn, ModifierPanel.this.modifier.getDefinition(), false)).setVisible(true);
			}});	
		
		
		valueLbl = new JLabel("(" + modifier.getFraction(modifier.getTotalValue()) + ")");
		// Reserves the width of "(+9 1/2)" so right-aligned values of different lengths keep one
		// column width.
		valueLbl.setPreferredSize(new JLabel("(+9 1/2)").getPreferredSize());
		valueLbl.setHorizontalTextPosition(SwingConstants.RIGHT);
		valueLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		// Non-fixed modifiers get an editable fraction field instead of the label.
		if(!modifier.isFixedValue()){
			fractionTF = new FractionTF(modifier.getTotalValue(), modifier.getMaxCost(), 
					modifier.getMinimumCost(), modifier.useMultiplier());
			fractionTF.addPropertyChangeListener(new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent arg0) {
					// A refresh that sets the field to the modifier's own total makes no change
					// and does not recalculate the dialog.
					if(fractionTF.getCurrent() == ModifierPanel.this.modifier.getTotalValue()){return;}
					ModifierPanel.this.modifier.setBaseCost(fractionTF.getCurrent());
					main.updateValues();
				}});
		}
		
		editBtn = new JButton("Edit");
		editBtn.setOpaque(false);
		editBtn.setMargin(new Insets(0,0,0,0));
		editBtn.setBorderPainted(false);
		editBtn.setFocusPainted(false);
		editBtn.setContentAreaFilled(false);
		editBtn.setForeground(Color.blue);
		editBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// The edit is made on a clone carrying the same ID, so cancelling leaves the
				// original untouched.
				if(ModifierPanel.this.modifier.noDisplayDialog()){return;}
				Modifier aMod = ModifierPanel.this.modifier.clone();
				aMod.setID(ModifierPanel.this.modifier.getID());
				ModifierDialog modDialog = aMod.getDialog(parent, false);
				modDialog.setLocationRelativeTo(editBtn);
				modDialog.setVisible(true);
				if(!modDialog.okButtonClicked){return;}
				
				//replace the old modifier with the edited one
				ArrayList mods = parent.getAssignedModifiers();
				// The clone takes the original's index in the assigned list or, failing that, in a
				// List parent's private mods, keeping list order.
				int index = mods.indexOf(ModifierPanel.this.modifier);
				if(index >= 0){
					mods.set(index, aMod);
				}else{
					if(parent instanceof List){
						mods = ((List)parent).getPrivateMods();
						index = mods.indexOf(ModifierPanel.this.modifier);
						if(index >= 0){
							mods.set(index, aMod);
						}
					}
				}
				ModifierPanel.this.modifier = aMod;
				
				//this will keep the values in sync... 
				main.updateValues();
			}});
		
		// Row 0 holds the checkbox, the alias (taking spare width), Edit when a dialog exists, the
		// combo only when there are options, help, and the level field only for level-costed
		// modifiers without a dialog. The label or fraction field comes last.
		GridBagConstraints cBag = new GridBagConstraints();

		cBag.gridx = 0;
		cBag.gridy = 0;
		cBag.weightx = 0.0;
		cBag.weighty = 1.0;
		cBag.gridwidth = 1;
		cBag.gridheight = 1;
		cBag.fill = GridBagConstraints.NONE;
		cBag.anchor = GridBagConstraints.NORTHWEST;
		cBag.insets = new Insets(0, 5, 0, 3);
		this.add(checkbox, cBag);
		
		cBag.gridx++;
		cBag.insets = new Insets(0, 0, 0, 3);
		cBag.fill = GridBagConstraints.HORIZONTAL;
		cBag.weightx = 1.0;
		this.add(aliasTF, cBag);
		
		cBag.gridx++;
		cBag.weightx = 0.0;
		cBag.fill = GridBagConstraints.NONE;
		cBag.anchor = GridBagConstraints.EAST;
		if(!modifier.noDisplayDialog()) this.add(editBtn, cBag);
		
		cBag.gridx++;
		cBag.insets = new Insets(0, 5, 0, 10);
		if(this.modifier.getOptions().size() > 0){
			this.add(combo, cBag);
			cBag.gridx++;
		}
	
		this.add(helpBtn, cBag);
				
		if(modifier.getLevelValue() != 0 && modifier.getLevelCost() != 0 && modifier.noDisplayDialog()){
			cBag.gridx++;
			this.add(levelTF, cBag);
		}
		cBag.gridx++;
		if(modifier.isFixedValue()){
			this.add(valueLbl, cBag);
		}else{
			this.add(fractionTF, cBag);
		}

		// Each dispatch ends with the dialog recalculating its values.
		this.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				main.updateValues();
			}});		
	}//end constructors
	
	public void addActionListener(ActionListener listener){
		listeners.add(listener);
	}
	
	/**
	 * Adds unless the modifier is exclusive and already present, so non-exclusive modifiers can
	 * appear twice. Example: exclusive and present skips the add; non-exclusive and present adds a
	 * second entry.
	 */
	private void addToParent(){
		if(this.modifier.isPrivate() && this.parent instanceof List){
			if(!(((List)main.getObject()).getPrivateMods()).contains(modifier) ||
					!modifier.isExclusive()){//if mod is exclusive then there can be only one
				((List)main.getObject()).getPrivateMods().add(modifier);
			}
		}else{
			if(!parent.getAssignedModifiers().contains(modifier) ||
					!modifier.isExclusive()){//if mod is exclusive then there can be only one
				parent.getAssignedModifiers().add(modifier);
			}
		}
	}
	
	/**
	 * invokeLater runs the listeners after the current event handler returns. Each gets a null
	 * event, so listeners must not read it.
	 */
	private void dispatch(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				for(int i=0; i<listeners.size(); i++){
					listeners.get(i).actionPerformed(null);
				}
			}});
	}
	
	public Modifier getModifier(){
		return modifier;
	}
	
	public boolean isSelected(){
		return checkbox.isSelected();
	}

	/**
	 * List.remove(Object) drops only the first equal entry, so one of two duplicate non-exclusive
	 * entries remains.
	 */
	private void removeFromParent(){
		if(modifier.isPrivate() && parent instanceof List){
			((List)parent).getPrivateMods().remove(modifier);
		}else{
			parent.getAssignedModifiers().remove(modifier);
		}
	}
	
	/**
	 * Overridden to turn off all components
	 */
	@Override
	public void setEnabled(boolean enabled){
		// Only these three components change; buttons, combo, level and fraction fields keep their
		// state, and super.setEnabled is not called.
		checkbox.setEnabled(enabled);
		valueLbl.setEnabled(enabled);
		aliasTF.setEnabled(enabled);
	}
	
	/**
	 * Updates the checkbox and the list only; unlike a click, it runs no exclusion check,
	 * child-row handling, verification or dispatch.
	 */
	public void setSelected(boolean selected){
		checkbox.setSelected(selected);
		if(selected){
			addToParent();
		}else{
			removeFromParent();
		}
	}
	
	public void setSelectionLocked(boolean value){
		selectionLocked = value;
	}

	/**
	 * This gets called whenever the obj changes, but the mods havent been updated...
	 * Possibly responding to other objects notifying their values have changed
	 *
 	 */
	public void updateValues(){
		//update checkbox
		checkbox.removeActionListener(checkboxListener);
		if(modifier.isPrivate() && parent instanceof List){
			checkbox.setSelected(((List)main.getObject()).getPrivateMods().contains(modifier));
		}else{
			checkbox.setSelected(parent.getAssignedModifiers().contains(modifier));
		}
		checkbox.addActionListener(checkboxListener);
		
		//update values
		if(valueLbl != null){
			valueLbl.setText("(" + modifier.getFraction(modifier.getTotalValue()) + ")");
		}
		if(fractionTF != null){
			fractionTF.setCurrent(modifier.getTotalValue());
		}
		if(levelTF != null){
			levelTF.setCurrent(modifier.getLevels());
		}
		// Setting this text fires the alias document listener, which writes the same text back to
		// the modifier.
		aliasTF.setText(modifier.getAlias());	
	}
	
}
