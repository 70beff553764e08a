/*
 * Builds the edit dialog for a Multipower. It adds a quantity spinner-like field and an extra
 * MP-only modifier button and panel to the base dialog. The constructor sets the title, runs
 * init(), then relabels the name and points labels. Quantity edits go through a "Level" property
 * listener that writes to the object, stamps GenericObject.lastEdit and refreshes the dialog.
 * layoutComponent stacks the top panel, a cost row, a scrolling extras area and two button rows.
 * As in the list dialog, OK follows whether the name field holds non-blank text.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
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

public class MultipowerDialog extends GenericDialog
{
	private static final long serialVersionUID = 3384148243011997616L;
    /**
     * Protected so that subclasses can reach the quantity label and field; both are created in
     * initWidgets.
     */
    protected JLabel quantityLbl;
    protected LevelTF quantityTF;
    private JButton privateModBtn;

    /**
     * A new multipower gets the fixed title "New Multipower"; an existing one is titled with its
     * alias. Both labels are renamed only after init() has run.
     */
    public MultipowerDialog(Multipower m, boolean isNew)
    {
        super(m, isNew, true);
        
        if (isNew)
            setTitle("New Multipower");
        else
            setTitle(m.getAlias());
        
        init();
        
        displayLbl.setText("Multipower Name:");
        pointsLbl.setText("Base Points:");
    }
    
    /**
     * Takes the base top panel and adds a quantity row at grid row 84, with the label at column 0
     * and the field spanning columns 1 and 2.
     */
    protected JPanel getTopPanel() //Create the top panel of the dialog, overridden for the multipower type
    {
		//******************************* Quantity Stuff

		JPanel displayInfoPanel = super.getTopPanel();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 5, 5, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 84;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		displayInfoPanel.add(quantityLbl, gbc);

		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		// The quantity field keeps its preferred width (fill NONE) rather than stretching like the
		// label constraints set above.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;

		displayInfoPanel.add(quantityTF, gbc);

		return displayInfoPanel;
	}

	protected void initListeners()
	{
		super.initListeners();

		quantityTF.addPropertyChangeListener("Level", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Returns early when the object already holds the field's value, so lastEdit and
                // the refresh change only on a real quantity change.
                if (object.getQuantity() == quantityTF.getCurrent())
                    return;

                object.setQuantity(quantityTF.getCurrent());
                // Records the time of this edit in the shared GenericObject.lastEdit.
                GenericObject.lastEdit = System.currentTimeMillis();

                // Refreshes the dialog's displayed values from the updated object.
                updateValues();					

				// For SenseAdder or Entangle objects, the extras panel is also rebuilt after the
				// quantity changes.
				if((object instanceof SenseAdder) || object instanceof Entangle   )
						layoutExtrasPanel();
            }
        });

		privateModBtn.addActionListener(new ActionListener()
		{// display the Specific Modifiers Dialog for the corresponding Add Modifier button
			public void actionPerformed(ActionEvent e)
			{
				// Each click opens a new AvailableModifiersDialog for the edited object, with this
				// dialog passed in and the flag set to true.
				new AvailableModifiersDialog(object, MultipowerDialog.this, true).setVisible(true);			
			}
		});
		
		displayTF.getDocument().addDocumentListener(new DocumentListener()
		{// on update of the TF, check whether the text is empty and set the OK button to enabled if it isn't
			public void changedUpdate(DocumentEvent e)
			{
				// Blank or space-only names disable OK. All three document callbacks apply the
				// same trimmed-length test.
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
		quantityLbl = new JLabel("Quantity:");
		// The field starts from the object's current quantity at the time the widgets are built.
		quantityTF = new LevelTF(object.getQuantity(), 9999, 1);
		addModifierBtn.setText("Add Common Modifier...");
		privateModBtn = new JButton("Add MP-only Modifier...");
	}
	
	protected void layoutComponent()
	{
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
		
		// modifierPanel keeps weighty 0 here. The extra height goes instead to
		// privateModifierPanel in the next row, which is anchored NORTH so it stays at the top of
		// its space.
		topSubPanelGBC.fill = GridBagConstraints.HORIZONTAL;
		extrasPanel.add(modifierPanel, topSubPanelGBC);
		topSubPanelGBC.gridy++;
		topSubPanelGBC.weighty = 1;
		topSubPanelGBC.anchor = GridBagConstraints.NORTH;
		extrasPanel.add(privateModifierPanel, topSubPanelGBC);

		GridBagConstraints topPanelGBC = new GridBagConstraints();
		topPanelGBC.gridx = 0;
		topPanelGBC.gridy = 0;
		topPanelGBC.weightx = 1;
		topPanelGBC.weighty = 0;
		topPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		topPanelGBC.gridheight = 1;
		topPanelGBC.fill = GridBagConstraints.BOTH;
		topPanelGBC.anchor = GridBagConstraints.NORTH;
		topPanelGBC.insets = new Insets(5, 5, 5, 5);

		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.add(getTopPanel(), topPanelGBC);

		topPanelGBC.anchor = GridBagConstraints.WEST;
		topPanelGBC.fill = GridBagConstraints.NONE;
		
		topPanelGBC.gridwidth = 2;
		topPanelGBC.gridy++;
		// Row 1 holds the active points label, the display checkbox and the real cost label, from
		// left to right.
		topPanel.add(activePointsLbl, topPanelGBC);

		topPanelGBC.gridx = 1;
		topPanelGBC.anchor = GridBagConstraints.CENTER;
		
		topPanel.add(displayActivePointsCB, topPanelGBC);
		
		topPanelGBC.gridx = 2;
		topPanelGBC.anchor = GridBagConstraints.EAST;
		
		topPanel.add(realCostLbl, topPanelGBC);
				
		topPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		topPanelGBC.anchor = GridBagConstraints.WEST;
		topPanelGBC.gridy++;
		topPanelGBC.gridx = 0;
		
		topPanelGBC.weighty = 1;
		topPanelGBC.weightx = 1;
		topPanelGBC.fill = GridBagConstraints.BOTH;
		// The scroll pane in row 2 is the only component with both weights at 1, so it takes any
		// extra space when the dialog is resized.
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
		// The MP-only modifier button sits with the other adder buttons in row 3.
		middleButtonPanel.add(privateModBtn);
		
		topPanel.add(middleButtonPanel, topPanelGBC);
		
		topPanelGBC.gridy++;
		
		topPanelGBC.anchor = GridBagConstraints.SOUTH;
		// Two increments put the bottom buttons in row 5, anchored SOUTH; row 4 stays empty.
		topPanelGBC.gridy++;

		JPanel bottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		bottomButtonPanel.add(notesBtn);
		bottomButtonPanel.add(multiplierBtn);
		bottomButtonPanel.add(okBtn);
		bottomButtonPanel.add(deleteBtn);
		bottomButtonPanel.add(cancelBtn);
		bottomButtonPanel.add(defineBtn);
        
		topPanel.add(bottomButtonPanel, topPanelGBC);

		setContentPane(topPanel);
	}
}
