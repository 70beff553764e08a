/*
 * Builds the Swing editor for an ElementalControl, adding a quantity row to the base top panel and
 * its own overall layout. The constructor sets the title from the new flag or the object's alias,
 * runs init(), then relabels the display and points rows. initWidgets creates the quantity widgets
 * that getTopPanel and initListeners later use, so it must run before both. Quantity edits flow
 * through a property listener into the object, stamp GenericObject.lastEdit and recalculate; a
 * document listener keeps OK disabled while the display name is blank.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Entangle;
import com.misaza.objects.powers.SenseAdder;
import com.misaza.ui.widgets.LevelTF;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ElementalControlDialog extends GenericDialog
{
    private static final long serialVersionUID = 4057421152827762624L;
    protected JLabel quantityLbl;    
    protected LevelTF quantityTF;
    
    public ElementalControlDialog(ElementalControl object, boolean isNew)
    {
        super(object, isNew, true);
        
        if (isNew)
            this.setTitle("New Elemental Control");
        else
            this.setTitle(object.getAlias());
        
        init();
        displayLbl.setText("EC Name:");
        pointsLbl.setText("Base Points:");
    }
    /**
     * Extends the base top panel rather than rebuilding it; row index 84 slots the quantity row
     * among the base rows by GridBagLayout's ordering of row numbers.
     */
    protected JPanel getTopPanel()
    {
        JPanel panel = super.getTopPanel();

        GridBagConstraints c = new GridBagConstraints();
        c.gridheight = 1;
        c.insets = new Insets(2, 5, 5, 2);
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 84;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(quantityLbl, c);
        
        c.gridx = 1;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;        
        panel.add(quantityTF, c);
        
        return panel;       
    }
    protected void initListeners()
    {
        super.initListeners();
        // Reacts to the LevelTF's "Level" property; the inequality test skips updates when the
        // value did not actually change, so no recalculation or edit stamp happens for a no-op
        // event.
        quantityTF.addPropertyChangeListener("Level",
            new PropertyChangeListener()
           {
               public void propertyChange(PropertyChangeEvent e)
               {
                   if (object.getQuantity() != quantityTF.getCurrent())
                   {
                       object.setQuantity(quantityTF.getCurrent());
                       GenericObject.lastEdit=System.currentTimeMillis();
                       updateValues();
                       // Only SenseAdder and Entangle objects have the extras panel rebuilt after
                       // a quantity change; other types just get updateValues.
                       if (object instanceof SenseAdder || object instanceof Entangle)
                           layoutExtrasPanel();                       
                   }
               }
           });
        
        // All three document callbacks apply the same test: OK is enabled only if the display text
        // has a non-blank character, so "  " trims to length 0 and disables it.
        displayTF.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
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
    /**
     * Creates the quantity label and field after the base widgets; getTopPanel and the quantity
     * listener both read quantityTF, so they would fail if called before this.
     */
    protected void initWidgets()
    {
        super.initWidgets();
       
        quantityLbl = new JLabel("Quantity:");
        quantityTF = new LevelTF(object.getQuantity(), 9999,1);        
        
        addModifierBtn.setText("Add Common Modifier...");        
    }
    
    /**
     * layoutExtrasPanel runs first, then the adder and modifier panels are added to extrasPanel
     * here; the modifier panel takes weighty 1.0 and so absorbs spare height in the extras area.
     */
    protected void layoutComponent()
    {
        layoutExtrasPanel();
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);

        extrasPanel.add(adderPanel, c);
        c.gridy++;
        extrasPanel.add(privateAdderPanel, c);
        c.gridy++;
        extrasPanel.add(customAdderPanel, c);
        c.gridy++;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        extrasPanel.add(modifierPanel, c);
        
        c.gridy = 0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 5, 5);
        JPanel temp = new JPanel(new GridBagLayout());
        temp.add(getTopPanel(), c);

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth=2;
        
        c.gridy++;
        temp.add(activePointsLbl, c);
        
        c.gridx=1;
        c.anchor = GridBagConstraints.CENTER;
        temp.add(displayActivePointsCB, c);
        
        c.gridx=2;
        c.anchor = GridBagConstraints.EAST;
        temp.add(realCostLbl, c);

        // From here each row spans the full width; the extras scroll area below is the only outer
        // row that grows vertically.
        c.gridwidth=GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;

        c.gridy++;
        c.gridx = 0;
        c.weighty = 1.0;
        c.weightx = 1.0;        
        c.fill = GridBagConstraints.BOTH;
        temp.add(extrasScroll, c);

        c.gridy++;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        JPanel temp2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        temp2.add(customAdderBtn);
        temp2.add(privateAdderBtn);
        temp2.add(addModifierBtn);        
        temp.add(temp2, c);
        
        // gridy is raised twice, leaving an empty row index that GridBagLayout collapses to zero
        // height.
        c.gridy++;
        c.anchor = GridBagConstraints.SOUTH;
        c.gridy++;
        
        temp2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        temp2.add(notesBtn);
        temp2.add(multiplierBtn);
        temp2.add(okBtn);        
        temp2.add(deleteBtn);        
        temp2.add(cancelBtn);        
        temp2.add(defineBtn);     
        temp.add(temp2, c);

        // The layout becomes the content pane directly, without a scroll pane around it.
        setContentPane(temp);
    }
}
