/*
 * Shows a modal dialog with one check box per supplied hero and two sort keys, each with its own
 * ascending flag, and returns the checked heroes in the chosen order. The constructor builds the
 * widgets, makes Done and Cancel hide the dialog and record which one closed it, and then lays
 * everything out. getCharacters makes each checked hero the active hero in turn to read its name,
 * DEX, SPD and point total into heroValues. It then restores the original active hero and sorts
 * using only that cache and the current state of the combo boxes and check boxes.
 */
package com.misaza.ui.dialog;

import com.misaza.Hero;
import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The dialog used to select the characters for the combat record and to choose
 * how they are sorted.
 */
public class CombatRecordDialog extends JDialog {

    private static final long serialVersionUID = -8368091814848273922L;
    private JLabel selectCharactersLbl;
    /**
     * One check box per available hero, in the same order as availableHeroes; the initial order of
     * the returned list follows this order.
     */
    private ArrayList<CharacterCheck> characterChecks;
    private JLabel sortCharactersByLbl, sortCharactersByLbl2;
    private JComboBox sortOptionsCombo, sortOptionsCombo2;
    private JCheckBox ascendingCB, ascendingCB2;
    private JButton doneBtn, cancelBtn;
    /**
     * Starts true and only Done clears it, so closing the dialog in any other way counts as
     * cancelled.
     */
    private boolean cancelButtonClicked = true;

    /** Heroes to display on this dialog. */
    private ArrayList<Hero> availableHeroes;

    /**
     * Hashtable of hero keys/HeroContainer values to cache form values from
     * each hero.
     */
    private Hashtable<Hero, HeroContainer> heroValues;

    /**
     * Instantiates a new combat record dialog.
     * 
     * @param herosAvailable
     *            the heroes available to display on the dialog
     * @throws HeadlessException
     *             the headless exception
     */
    public CombatRecordDialog(ArrayList<Hero> herosAvailable) throws HeadlessException {
        // Modal, with the application frame as owner. The widgets must exist before initListeners
        // attaches to the buttons and before layoutComponent places them.
        super(HeroDesigner.getAppFrame(), "Combat Record Character Selection", true);
        this.availableHeroes = herosAvailable;
        initWidgets();
        initListeners();
        layoutComponent();
    }

    /**
     * Determines if cancel button was clicked.
     * 
     * @return true, if cancel button was clicked
     */
    public boolean cancelButtonClicked() {
        return cancelButtonClicked;
    }

    /**
     * Returns the list of heroes, sorted per the user's selections. Also
     * prepopulates the heroValues hash table which will be used in the sort
     * method.
     * 
     * @return the characters
     */
    public ArrayList<Hero> getCharacters() {

        // Holds only the checked heroes; the list is empty if nothing is checked.
        ArrayList<Hero> heros = new ArrayList<Hero>();
        // Saved so that switching the active hero for each read below can be undone afterwards.
        Hero initialActiveHero = HeroDesigner.getActiveHero();
        // Rebuilt on each call, so values read in an earlier call are never reused. Keys are Hero
        // objects, so the lookups in the comparator depend on Hero's equals and hashCode.
        heroValues = new Hashtable<Hero, CombatRecordDialog.HeroContainer>();

        // build arraylist of just the selected heroes
        for (int i = 0; i < characterChecks.size(); i++) {
            CharacterCheck cb = characterChecks.get(i);

            // if this character is selected add to the return list
            if (cb.isSelected()) {
                heros.add(cb.getHero());

                // also prepopulate our hero value hashtable so we only load
                // the values once for speed
                HeroDesigner.getInstance().setActiveHero(cb.getHero());
                String heroName = cb.getHero().getCharacterName();
                int heroDex = 0;
                // characteristic 2 is DEX
                if (cb.getHero().getCharacteristic(2) != null)
                    heroDex = (int) (Rounder.roundHalfUp(cb.getHero().getCharacteristic(2)
                            .getSecondaryValue()));
                int heroSpd = 0;
                // characteristic 11 is SPD
                if (cb.getHero().getCharacteristic(11) != null)
                    heroSpd = (int) (Rounder.roundDown(cb.getHero().getCharacteristic(11)
                            .getSecondaryValue()));
                int heroCP = 0; // need to setActiveHero first so we get correct
                                // values here
                heroCP = cb.getHero().getBasePoints() + cb.getHero().getDisadPoints()
                        + cb.getHero().getExperience();
                // The template is queried while this hero is still active.
                if (HeroDesigner.getActiveTemplate().is6E()) {
                    // subtract disads
                    heroCP -= cb.getHero().getDisadPoints();
                }
                HeroContainer hc = new HeroContainer(heroName, heroDex, heroSpd, heroCP);
                heroValues.put(cb.getHero(), hc);
            }
        }

        // Runs even when nothing was checked, so the active hero is always what it was before the
        // call.
        HeroDesigner.getInstance().setActiveHero(initialActiveHero);

        // sort list by values chosen by Combobox
        Collections.sort(heros, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                // The comparator is raw, so it type-checks itself. It never reads a missing cache
                // entry, because every hero in the list was cached above.
                if (o1 instanceof Hero && o2 instanceof Hero) {
                    Hero o1h = (Hero) o1;
                    Hero o2h = (Hero) o2;

                    HeroContainer hc1 = heroValues.get(o1h);
                    HeroContainer hc2 = heroValues.get(o2h);

                    String o1Name = hc1.name;
                    // A null or blank name sorts as [unknown], matching the label CharacterCheck
                    // shows.
                    if (o1Name == null || o1Name.trim().length() == 0) {
                        o1Name = "[unknown]";
                    }
                    String o2Name = hc2.name;
                    if (o2Name == null || o2Name.trim().length() == 0) {
                        o2Name = "[unknown]";
                    }

                    int o1Dex = hc1.dex;
                    int o2Dex = hc2.dex;
                    int o1Spd = hc1.spd;
                    int o2Spd = hc2.spd;
                    int o1TCP = hc1.tot;
                    int o2TCP = hc2.tot;

                    // Index 0 (Name) takes the final else branch. Index 1 goes to DEX, index 2 to
                    // SPD, and any other positive index to points.
                    if (sortOptionsCombo.getSelectedIndex() > 0) {
                        if (sortOptionsCombo.getSelectedIndex() == 1) {// DEX
                            if (o1Dex == o2Dex) {
                                // Index 0, or -1 when nothing is selected, means the second key is
                                // Name.
                                if (sortOptionsCombo2.getSelectedIndex() <= 0) {
                                    if (ascendingCB2.isSelected()) {
                                        return o1Name.compareTo(o2Name);
                                    } else {
                                        return o2Name.compareTo(o1Name);
                                    }
                                } else {
                                    if (sortOptionsCombo2.getSelectedIndex() == 1) {
                                        if (ascendingCB2.isSelected()) {
                                            return o1Dex - o2Dex;
                                        } else {
                                            return o2Dex - o1Dex;
                                        }
                                    } else {
                                        if (sortOptionsCombo2.getSelectedIndex() == 2) {
                                            if (ascendingCB2.isSelected()) {
                                                return o1Spd - o2Spd;
                                            } else {
                                                return o2Spd - o1Spd;
                                            }
                                        } else {
                                            if (ascendingCB2.isSelected()) {
                                                return o1TCP - o2TCP;
                                            } else {
                                                return o2TCP - o1TCP;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ascendingCB.isSelected()) {
                                    return o1Dex - o2Dex;
                                } else {
                                    return o2Dex - o1Dex;
                                }
                            }
                        } else {
                            // Within the positive range, every index other than 1 and 2 falls
                            // through to the points comparison.
                            if (sortOptionsCombo.getSelectedIndex() == 2) {// SPD
                                if (o1Spd == o2Spd) {
                                    if (sortOptionsCombo2.getSelectedIndex() <= 0) {
                                        if (ascendingCB2.isSelected()) {
                                            return o1Name.compareTo(o2Name);
                                        } else {
                                            return o2Name.compareTo(o1Name);
                                        }
                                    } else {
                                        if (sortOptionsCombo2.getSelectedIndex() == 1) {
                                            if (ascendingCB2.isSelected()) {
                                                return o1Dex - o2Dex;
                                            } else {
                                                return o2Dex - o1Dex;
                                            }
                                        } else {
                                            if (sortOptionsCombo2.getSelectedIndex() == 2) {
                                                if (ascendingCB2.isSelected()) {
                                                    return o1Spd - o2Spd;
                                                } else {
                                                    return o2Spd - o1Spd;
                                                }
                                            } else {
                                                if (ascendingCB2.isSelected()) {
                                                    return o1TCP - o2TCP;
                                                } else {
                                                    return o2TCP - o1TCP;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (ascendingCB.isSelected()) {
                                        return o1Spd - o2Spd;
                                    } else {
                                        return o2Spd - o1Spd;
                                    }
                                }
                            } else {// CP
                                if (o1TCP == o2TCP) {
                                    if (sortOptionsCombo2.getSelectedIndex() <= 0) {
                                        if (ascendingCB2.isSelected()) {
                                            return o1Name.compareTo(o2Name);
                                        } else {
                                            return o2Name.compareTo(o1Name);
                                        }
                                    } else {
                                        if (sortOptionsCombo2.getSelectedIndex() == 1) {
                                            if (ascendingCB2.isSelected()) {
                                                return o1Dex - o2Dex;
                                            } else {
                                                return o2Dex - o1Dex;
                                            }
                                        } else {
                                            if (sortOptionsCombo2.getSelectedIndex() == 2) {
                                                if (ascendingCB2.isSelected()) {
                                                    return o1Spd - o2Spd;
                                                } else {
                                                    return o2Spd - o1Spd;
                                                }
                                            } else {
                                                if (ascendingCB2.isSelected()) {
                                                    return o1TCP - o2TCP;
                                                } else {
                                                    return o2TCP - o1TCP;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (ascendingCB.isSelected()) {
                                        return o1TCP - o2TCP;
                                    } else {
                                        return o2TCP - o1TCP;
                                    }
                                }
                            }

                        }
                    } else {
                        // Names are compared after the [unknown] substitution, so two blank names
                        // tie here and are passed to the second key.
                        if (o1Name.compareTo(o2Name) == 0) {
                            if (sortOptionsCombo2.getSelectedIndex() <= 0) {
                                // With Name as both keys, equal names return 0 whatever the second
                                // ascending flag says.
                                return o1Name.compareTo(o2Name);
                            } else {
                                if (sortOptionsCombo2.getSelectedIndex() == 1) {
                                    if (ascendingCB2.isSelected()) {
                                        return o1Dex - o2Dex;
                                    } else {
                                        return o2Dex - o1Dex;
                                    }
                                } else {
                                    if (sortOptionsCombo2.getSelectedIndex() == 2) {
                                        if (ascendingCB2.isSelected()) {
                                            return o1Spd - o2Spd;
                                        } else {
                                            return o2Spd - o1Spd;
                                        }
                                    } else {
                                        if (ascendingCB2.isSelected()) {
                                            return o1TCP - o2TCP;
                                        } else {
                                            return o2TCP - o1TCP;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (ascendingCB.isSelected()) {
                                return o1Name.compareTo(o2Name);
                            } else {
                                return o2Name.compareTo(o1Name);
                            }
                        }
                    }
                } else {
                    // Fallback for non-Hero elements, ordering by their toString text.
                    return o1.toString().compareTo(o2.toString());

                }
            }
        });
        return heros;
    }

    /**
     * Inits the listeners.
     */
    private void initListeners() {
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Both buttons only hide the dialog, which ends the modal wait. The recorded flag
                // is the only difference between them.
                cancelButtonClicked = true;
                setVisible(false);
            }
        });
        doneBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonClicked = false;
                setVisible(false);
            }
        });
    }

    /**
     * Inits the widgets.
     */
    private void initWidgets() {
        selectCharactersLbl = new JLabel("Select Characters for Export:");

        characterChecks = new ArrayList<CharacterCheck>();
        // Each hero gets a check box, which starts checked; see CharacterCheck.
        for (int i = 0; i < availableHeroes.size(); i++) {
            Hero h = availableHeroes.get(i);
            CharacterCheck cc = new CharacterCheck(h);
            characterChecks.add(cc);
        }

        sortCharactersByLbl = new JLabel("Sort Characters By");
        sortCharactersByLbl2 = new JLabel("Then By");
        // Both combos share this array, so their indexes mean the same keys in the comparator.
        // Both start on Name, and both ascending boxes start unchecked, so the default order is by
        // name, descending.
        String[] sortOptions = new String[] { "Name", "DEX", "SPD", "Character Points" };
        sortOptionsCombo = new JComboBox(sortOptions);
        sortOptionsCombo2 = new JComboBox(sortOptions);

        ascendingCB = new JCheckBox("Ascending");
        ascendingCB2 = new JCheckBox("Ascending");
        doneBtn = new JButton("Done");
        cancelBtn = new JButton("Cancel");
    }

    /**
     * Layout component.
     */
    private void layoutComponent() {
        JPanel charSortPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = 1;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(5, 5, 5, 5);

        charSortPanel.add(selectCharactersLbl, gc);

        // The same constraints object is reused for every row, and gridy is advanced once per row.
        // GridBagLayout gives rows that hold no component zero height, so skipped numbers leave no
        // gaps.
        gc.gridy++;
        JPanel cc_panel = new JPanel(new GridBagLayout());

        Iterator<CharacterCheck> charactersItrtr = characterChecks.iterator();
        while (charactersItrtr.hasNext()) {
            CharacterCheck cc = charactersItrtr.next();
            // Check boxes go into their own panel, one per row, which is then wrapped in a scroll
            // pane so a long hero list does not stretch the dialog.
            cc_panel.add(cc, gc);
            gc.gridy++;
        }
        // The scroll pane is the only component with vertical weight, so it takes all extra height
        // when the dialog is resized.
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        charSortPanel.add(new JScrollPane(cc_panel), gc);

        gc.gridy++;
        gc.weighty = 0.0; // reset

        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0.0;
        // Each sort row has a right-aligned label in column 0, a combo in column 1 that fills
        // horizontally and takes the spare width, and an ascending box in column 2.
        charSortPanel.add(sortCharactersByLbl, gc);

        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        charSortPanel.add(this.sortOptionsCombo, gc);

        gc.weightx = 0.0; // reset
        gc.gridx = 2;
        gc.fill = GridBagConstraints.NONE;
        charSortPanel.add(ascendingCB, gc);

        gc.gridy++;
        gc.weighty = 0.0; // reset

        gc.gridwidth = 1; // reset
        gc.anchor = GridBagConstraints.EAST; // reset
        gc.weightx = 0.0; // reset
        gc.gridx = 0;
        charSortPanel.add(sortCharactersByLbl2, gc);

        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        charSortPanel.add(this.sortOptionsCombo2, gc);

        gc.weightx = 0.0; // reset
        gc.gridx = 2;
        gc.fill = GridBagConstraints.NONE;
        charSortPanel.add(ascendingCB2, gc);

        // buttons panel
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonsPanel.add(doneBtn);
        buttonsPanel.add(cancelBtn);

        gc.gridy++;
        gc.gridx = 0;
        // The button row spans all columns and is centered below the sort rows.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.CENTER;
        charSortPanel.add(buttonsPanel, gc);

        this.setContentPane(charSortPanel);
    }

    /**
     * The Class CharacterCheck. This is used to keep track of which characters
     * to include in the export.
     */
    class CharacterCheck extends JCheckBox {

        private static final long serialVersionUID = -6546866554165081474L;
        Hero hero;

        /**
         * Instantiates a new character check.
         * 
         * @param h
         *            the hero
         */
        public CharacterCheck(Hero h) {
            super(h.getCharacterName().trim().length() > 0 ? h.getCharacterName() : "[unknown]");
            this.hero = h;

            // all heroes start selected
            this.setSelected(true);
            // Keeps Done enabled only while at least one check box is checked. The loop returns on
            // the first checked box it finds and disables Done only when none is checked. Because
            // every box starts checked, Done starts enabled.
            this.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // If none of the characters are selected do not enable the
                    // done button
                    for (int i = 0; i < characterChecks.size(); i++) {
                        CharacterCheck cc = characterChecks.get(i);
                        if (cc.isSelected()) {
                            doneBtn.setEnabled(true);
                            return;
                        }
                    }
                    doneBtn.setEnabled(false);
                }
            });
        }

        /**
         * Gets the hero.
         * 
         * @return the hero
         */
        public Hero getHero() {
            return hero;
        }
    }

    /**
     * Private class to help us store the values we need to sort by in a
     * container.
     */
    private class HeroContainer {
        public String name;
        public int dex;
        public int spd;
        /**
         * Point total after the 6E adjustment made in getCharacters.
         */
        public int tot;

        /**
         * Instantiates a new hero container.
         * 
         * @param name
         *            the name
         * @param dex
         *            the dex
         * @param spd
         *            the spd
         * @param tot
         *            the total character points
         */
        public HeroContainer(String name, int dex, int spd, int tot) {
            this.name = name;
            this.dex = dex;
            this.spd = spd;
            this.tot = tot;
        }
    }
}
