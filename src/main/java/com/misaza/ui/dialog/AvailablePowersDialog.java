package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.ui.SelectionList;
import com.misaza.ui.widgets.PopupMessage;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Description: This class creates a modal dialog that prompts the user to
 * select from the list of currently available powers from the actively
 * selected Template. The user can select the desired power from the list
 * and click the Select button. This creates a dialog for the selected
 * power and allows the user to change the values as they desire. If that
 * dialog is confirmed, the new power is added to this Compound power.
 */
public class AvailablePowersDialog extends JDialog {
    private static final long serialVersionUID = 810658576813640608L;
    // parent power for which we will be adding powers
    CompoundPower parent;
    // selection list filled with the available powers for this Hero
    SelectionList selectList;
    // various buttons on the dialog
    JButton selectBtn;
    JButton cancelBtn;
    JButton defineBtn;
    // holds the selected item
    GenericObject selection;

    /**
     * Constructor for the dialog.
     *
     * @param parent compound power to add the selected power to
     * @param owner  owning dialog
     */
    public AvailablePowersDialog(CompoundPower parent, JDialog owner) {
        // Modal, so setVisible(true) returns only once this dialog is hidden. The field selection
        // is set only when a power was actually added.
        super(owner, "Available Powers", true);

        this.parent = parent;

        // create dialog size and display options
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initWidgets();
        initListeners();
        layoutComponent();
        pack();
        // Called after pack() so the window opens at a fixed 400x500 whatever the packed size.
        setSize(400, 500);
        setLocationRelativeTo(owner);
    }

    /**
     * Initializes the various listeners.
     */
    private void initListeners() {
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Hides without adding, leaving selection as it was.
                setVisible(false);
            }
        });

        defineBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // no problem if there is no selection, do nothing
                if (selectList.getSelection() == null) {
                    return;
                } else {
                    // get the currently selected object
                    GenericObject selection = selectList.getSelection();
                    // A missing or blank definition gives nothing to show, so Define does nothing.
                    if (selection.getDefinition() == null) {
                        return;
                    } else if (selection.getDefinition().trim().length() == 0) {
                        return;
                    }
                    // display the definition popup
                    PopupMessage message = PopupMessage.getInstance(HeroDesigner.getAppFrame(),
                            defineBtn, selection.getDefinition(), false);
                    message.setVisible(true);
                }
            }
        });

        selectList.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent tse) {
                // List entries are group nodes rather than powers, so neither button is enabled
                // for them.
                if (selectList.getSelection() == null ||
                        (selectList.getSelection() instanceof List)) {
                    selectBtn.setEnabled(false);
                    defineBtn.setEnabled(false);
                } else {
                    selectBtn.setEnabled(true);

                    // if the power has a definition, provide button to display
                    GenericObject selection = selectList.getSelection();
                    // Define is enabled only for a non-blank definition. Its action handler checks
                    // the definition again.
                    if (selection.getDefinition() == null) {
                        return;
                    } else if (selection.getDefinition().trim().length() == 0) {
                        return;
                    }
                    defineBtn.setEnabled(true);
                }
            }
        });

        selectList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // A double-click goes through the Select button, so the same null and List checks
                // apply.
                if (me.getClickCount() == 2) {
                    selectBtn.doClick();
                }
            }
        });

        selectBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                GenericDialog dialog;
                GenericObject clone;

                // if there is no selection or the selection is a list, do nothing
                if (selectList.getSelection() == null ||
                        (selectList.getSelection() instanceof List)) {
                    return;
                }
                // clone the selected power
                clone = selectList.getSelection().clone();
                // set the display cost accordingly
                clone.setDisplayActiveCost(HeroDesigner.getInstance().getPrefs().displayActivePoints());
                // set the cloned power's mainPower to this power
                clone.setMainPower(parent);
                // get the cloned power's dialog, create it as new
                dialog = clone.getDialog(true, clone.isPower());
                dialog.setLocationRelativeTo(AvailablePowersDialog.this);
                dialog.setVisible(true);
                // if the dialog was canceled, do nothing
                if (!dialog.okButtonClicked) {
                    return;
                }
                // add the power
                parent.getPowers().add(clone);
                // Sets the field selection; the local variables named selection in the other
                // listeners shadow it.
                selection = clone;
                // close this dialog
                setVisible(false);
            }
        });
    }

    /**
     * Initializes various widgets for the dialog.
     */
    private void initWidgets() {
        ArrayList<GenericObject> clones = new ArrayList<GenericObject>();

        // do not include Compound Powers
        for (int counter = 0; counter < HeroDesigner.getActiveTemplate().getPowers().size(); counter++) {
            GenericObject clone = HeroDesigner.getActiveTemplate().getPowers().get(counter);
            if (!clone.getXMLID().equals("COMPOUNDPOWER")) {
                clones.add(clone);
            }
        }
        selectList = new SelectionList(clones);
        // setup buttons
        selectBtn = new JButton("Select");
        // Select and Define start disabled until the tree reports a usable selection.
        selectBtn.setEnabled(false);
        cancelBtn = new JButton("Cancel");
        defineBtn = new JButton("Define");
        defineBtn.setEnabled(false);
    }

    /**
     * Handles laying out the interface using a GridBagLayout.
     */
    private void layoutComponent() {
        JPanel content = new JPanel(new GridBagLayout());
        JPanel buttons;
        GridBagConstraints c2 = new GridBagConstraints();

        //Add the selection list to this panel.
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.weighty = 1.0;
        c2.anchor = GridBagConstraints.CENTER;
        c2.fill = GridBagConstraints.BOTH;
        c2.gridwidth = 1;
        c2.insets = new Insets(0, 0, 5, 0);

        // The tree gets all spare space (weights 1.0); the button row below has weighty 0 and
        // keeps its height.
        content.add(selectList.getTree(), c2);

        // add the button panel and our component
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.weightx = 0.0;
        c2.gridwidth = 1;
        c2.gridy++;
        c2.weighty = 0.0;
        buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(selectBtn);
        buttons.add(defineBtn);
        buttons.add(cancelBtn);
        buttons.setOpaque(false);
        content.add(buttons, c2);

        // set the content panel
        content.setOpaque(true);
        setContentPane(content);
    }
}
