/*
 * Builds the edit dialog for a List: a name field whose non-blank text gates the OK button, plus
 * an equipment block with carried, weight and price fields that is shown only when the list is
 * equipment. The constructor picks the title, calls init(), and then sets the name label and the
 * OK state. getTopPanel is called from layoutComponent and supplies the name and equipment panel.
 * That panel goes above a scrolling extras area and two button rows. initWidgets and initListeners
 * each run the base version first and then add list-specific changes.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.List;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ListDialog extends GenericDialog
{
	private static final long serialVersionUID = -1006747877148119505L;

	/**
	 * A new list gets the fixed title "New List"; an existing one is titled with its alias. The
	 * label text and the OK state are set only after init() has run.
	 */
	public ListDialog(List l, boolean isNew)
    {
        super(l, isNew, false);
        
        if (isNew)
            setTitle("New List");
        else
            setTitle(l.getAlias());
        
		init();
        
        displayLbl.setText("List Name:");
		// A new list starts with OK disabled. The displayTF listener in initListeners turns it on
		// once the name has non-blank text.
		if (isNew)
			okBtn.setEnabled(false);
	}
    
    /**
     * Fills equipmentPanel with three rows (10, 11, 12), then puts the name row at 20 and the
     * equipment panel at 99 in a new panel. GridBagLayout uses these numbers only to order rows,
     * and empty rows take no space.
     */
    protected JPanel getTopPanel() //Create the top panel of the dialog, with the equipment info for equipment lists
    {
        //Equipment info stuff
		
		GridBagConstraints topPanelGBC = new GridBagConstraints();
        topPanelGBC.gridx = 0;
        topPanelGBC.gridy = 10;
        topPanelGBC.weightx = 0;
        topPanelGBC.weighty = 0;
        topPanelGBC.gridwidth = 1;
        topPanelGBC.gridheight = 1;
        topPanelGBC.fill = GridBagConstraints.NONE;
        topPanelGBC.anchor = GridBagConstraints.EAST;
        topPanelGBC.insets = new Insets(2, 5, 5, 2);
    
		// These settings override the EAST anchor set above, so the carried checkbox sits
		// left-aligned across all three columns.
		topPanelGBC.anchor = GridBagConstraints.WEST;
		topPanelGBC.gridwidth = 3;
		topPanelGBC.weightx = 0;
        equipmentPanel.add(carriedCB, topPanelGBC);
					
		topPanelGBC.gridy++;
		topPanelGBC.anchor = GridBagConstraints.EAST;
		topPanelGBC.gridwidth = 1;
        equipmentPanel.add(weightLbl, topPanelGBC);
					
		topPanelGBC.gridx = 1;
		topPanelGBC.anchor = GridBagConstraints.WEST;
		topPanelGBC.weightx = 0;
					
        equipmentPanel.add(weightTF, topPanelGBC);
					
		// Giving the unit label the only weightx of 1 in this row makes column 2 take the spare
		// width. The label reads "kg" or "lbs" according to the metric preference at the moment
		// the panel is built.
		topPanelGBC.gridx = 2;
		topPanelGBC.weightx = 1;
        equipmentPanel.add(new JLabel(HeroDesigner.getInstance().getPrefs().isMetric() ? "kg" : "lbs"), topPanelGBC);

					
		topPanelGBC.gridy++;
		topPanelGBC.gridx = 0;
		topPanelGBC.anchor = GridBagConstraints.EAST;
		topPanelGBC.weightx = 0;
        equipmentPanel.add(priceLbl, topPanelGBC);
					
		topPanelGBC.gridx = 1;
		topPanelGBC.anchor = GridBagConstraints.WEST;

		// When the rules put cost units before the amount, the unit label goes ahead of priceTF
		// (for example "$ 100"). Otherwise it follows priceTF ("100 cr"). The two branches differ
		// only in that order.
		if (HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix())
        	{
				topPanelGBC.gridwidth = 2;
				topPanelGBC.weightx = 1;
				topPanelGBC.anchor = GridBagConstraints.WEST;

				// The left inset is 0 so the FlowLayout's own gap lines the price up with the
				// weight field. GridBagLayout copies the constraints on add, so restoring the
				// inset afterwards does not change the component already added.
				topPanelGBC.insets = new Insets(2, 0, 5, 2);
				
				JPanel l = new JPanel(new FlowLayout(FlowLayout.LEFT));
				l.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				
				l.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));
				l.add(priceTF);

				equipmentPanel.add(l, topPanelGBC);
				topPanelGBC.insets = new Insets(2, 5, 5, 2);					
        	}
		else
        	{
				topPanelGBC.gridwidth = 2;
				topPanelGBC.weightx = 1;
				topPanelGBC.anchor = GridBagConstraints.WEST;

				topPanelGBC.insets = new Insets(2, 0, 5, 2);
				
				JPanel l = new JPanel(new FlowLayout(FlowLayout.LEFT));
				l.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				
				l.add(priceTF);
				l.add(new JLabel(HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits()));

				equipmentPanel.add(l, topPanelGBC);
				topPanelGBC.insets = new Insets(2, 5, 5, 2);					
        	}
			
        		// The border and contents are set up on every call, but equipmentPanel is attached
        		// below only for equipment lists.
        		equipmentPanel.setBorder(BorderFactory.createTitledBorder("Equipment Info."));

        GridBagConstraints displayInfoPanelGBC = new GridBagConstraints();
        displayInfoPanelGBC.gridx = 0;
        displayInfoPanelGBC.gridy = 20;
        displayInfoPanelGBC.weightx = 0;
        displayInfoPanelGBC.weighty = 0;
        displayInfoPanelGBC.gridwidth = 1;
        displayInfoPanelGBC.gridheight = 1;
        displayInfoPanelGBC.fill = GridBagConstraints.NONE;
        displayInfoPanelGBC.anchor = GridBagConstraints.EAST;
        displayInfoPanelGBC.insets = new Insets(2, 5, 5, 2);
				
        JPanel displayInfoPanel = new JPanel(new GridBagLayout());
						
    	displayInfoPanel.add(displayLbl, displayInfoPanelGBC);
		
		displayInfoPanelGBC.gridy = 20;
    	displayInfoPanelGBC.gridx = 1;
        // The name field fills and stretches across columns 1 and 2, so it widens with the dialog
        // while the label keeps its size.
        displayInfoPanelGBC.fill = GridBagConstraints.HORIZONTAL;
		displayInfoPanelGBC.anchor = GridBagConstraints.WEST;
		displayInfoPanelGBC.weightx = 1;
		displayInfoPanelGBC.gridwidth = 2;
		
    	displayInfoPanel.add(displayTF, displayInfoPanelGBC);

		displayInfoPanelGBC.gridy = 99;
		displayInfoPanelGBC.gridx = 0;
		displayInfoPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		displayInfoPanelGBC.fill = GridBagConstraints.HORIZONTAL;

			
		// Lists that are not equipment never show carried, weight or price. The panel still holds
		// those widgets but is left detached.
		if (object.isEquipment())
		{
    		displayInfoPanel.add(equipmentPanel, displayInfoPanelGBC);	 	
		}

		return displayInfoPanel;
	}

	protected void initListeners()
	{
		// The base listeners are kept; this adds the name check on top of them.
		super.initListeners();
		
		displayTF.getDocument().addDocumentListener(new DocumentListener()
		{// on update of the TF, check whether the text is empty and set the OK button to enabled if it isn't
			public void changedUpdate(DocumentEvent e)
			{
				// Trimming means a name of only spaces, such as "   ", leaves OK disabled, while
				// "Gear" enables it. All three callbacks run the same test, so edits, inserts and
				// deletions all re-check the name.
				okBtn.setEnabled(displayTF.getText().trim().length() > 0);				
			}

			public void insertUpdate(DocumentEvent e)
			{
				okBtn.setEnabled(displayTF.getText().trim().length() > 0);				
			}

			public void removeUpdate(DocumentEvent e)
			{
				okBtn.setEnabled(displayTF.getText().trim().length() > 0);								
			}
		});
	}

	protected void initWidgets()
	{
		super.initWidgets();
		// This runs after the base widgets are set up, so only the button's label changes here.
		addModifierBtn.setText("Add Common Modifier...");
	}

	protected void layoutComponent()
	{
		// layoutExtrasPanel runs before the sub-panels are added to extrasPanel below.
		layoutExtrasPanel();
		
		GridBagConstraints topSubPanelGBC = new GridBagConstraints();
		topSubPanelGBC.gridx = 0;
		topSubPanelGBC.gridy = 0;
		topSubPanelGBC.weightx = 1;
		topSubPanelGBC.weighty = 0;
		topSubPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		topSubPanelGBC.gridheight = 1;
		topSubPanelGBC.fill = GridBagConstraints.BOTH;
		topSubPanelGBC.anchor = GridBagConstraints.WEST;
		topSubPanelGBC.insets = new Insets(0, 0, 0, 0);

		extrasPanel.add(adderPanel, topSubPanelGBC);
		topSubPanelGBC.gridy++;
		extrasPanel.add(privateAdderPanel, topSubPanelGBC);
		topSubPanelGBC.gridy++;		
		extrasPanel.add(customAdderPanel, topSubPanelGBC);
		topSubPanelGBC.gridy++;
		
		// Only modifierPanel has weighty 1, so extra height in the extras area goes to its row
		// rather than to the three adder panels above.
		topSubPanelGBC.weighty = 1;
		topSubPanelGBC.fill = GridBagConstraints.HORIZONTAL;
		extrasPanel.add(modifierPanel, topSubPanelGBC);

		GridBagConstraints topPanelGBC = new GridBagConstraints();
		topPanelGBC.gridx = 0;
		topPanelGBC.gridy = 0;
		topPanelGBC.weightx = 1;
		topPanelGBC.weighty = 0;
		topPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		topPanelGBC.gridheight = 1;
		topPanelGBC.fill = GridBagConstraints.BOTH;
		topPanelGBC.anchor = GridBagConstraints.WEST;
		topPanelGBC.insets = new Insets(5, 5, 5, 5);

		JPanel topPanel = new JPanel(new GridBagLayout());
		// The top panel fills row 0 across the full width; its contents come from getTopPanel
		// above.
		topPanel.add(getTopPanel(), topPanelGBC);

		topPanelGBC.anchor = GridBagConstraints.WEST;
		topPanelGBC.fill = GridBagConstraints.NONE;
		
		topPanelGBC.gridwidth = 2;
		topPanelGBC.gridy++;

		topPanelGBC.gridx = 1;
		topPanelGBC.anchor = GridBagConstraints.CENTER;
		
		topPanelGBC.gridx = 2;
        topPanelGBC.anchor = GridBagConstraints.EAST;
				
		topPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		topPanelGBC.anchor = GridBagConstraints.WEST;
		// After two increments with nothing added, the scroll pane lands in row 2, and row 1 stays
		// empty with no height. Its weights of 1 make it the part that grows when the dialog is
		// resized.
		topPanelGBC.gridy++;
		topPanelGBC.gridx = 0;
		
		topPanelGBC.weighty = 1;
		topPanelGBC.weightx = 1;
		topPanelGBC.fill = GridBagConstraints.BOTH;
		topPanel.add(extrasScroll, topPanelGBC);
		
		topPanelGBC.gridy++;
		topPanelGBC.weighty = 0;
		topPanelGBC.weightx = 0;
		topPanelGBC.fill = GridBagConstraints.NONE;
		topPanelGBC.anchor = GridBagConstraints.NORTH;
		
		JPanel middleButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		middleButtonPanel.add(customAdderBtn);
		middleButtonPanel.add(privateAdderBtn);
		middleButtonPanel.add(addModifierBtn);
		
		topPanel.add(middleButtonPanel, topPanelGBC);
		
		topPanelGBC.gridy++;
		
		
		topPanelGBC.anchor = GridBagConstraints.SOUTH;
		// Two more increments place the OK/Cancel row in row 5, anchored SOUTH below the middle
		// buttons in row 3.
		topPanelGBC.gridy++;

		JPanel bottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		bottomButtonPanel.add(notesBtn);
		bottomButtonPanel.add(multiplierBtn);
		bottomButtonPanel.add(okBtn);
		bottomButtonPanel.add(deleteBtn);
		bottomButtonPanel.add(cancelBtn);
		bottomButtonPanel.add(defineBtn);
        
		topPanel.add(bottomButtonPanel, topPanelGBC);

		// The assembled panel replaces the dialog's content pane, so everything shown comes from
		// this method.
		setContentPane(topPanel);
	}
}
