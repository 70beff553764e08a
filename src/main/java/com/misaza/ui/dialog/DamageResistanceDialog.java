/*
 * Lets the user edit a DamageResistance power's levels in five defences (PD, ED, Mental, Flash and
 * Power Defense), beside how much of each defence the active hero already has. initWidgets sums
 * those amounts from the hero's characteristics, powers and equipment into the total fields,
 * builds the labels and level fields, and hides the parent dialog's single level field.
 * getTopPanel places those widgets in three columns, and initListeners links each level field to
 * its setter on the power. updateValues colours a total red whenever the chosen levels exceed it.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.EnergyDefense;
import com.misaza.objects.characteristics.PhysicalDefense;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.DamageResistance;
import com.misaza.objects.powers.FlashDefense;
import com.misaza.objects.powers.ForceField;
import com.misaza.objects.powers.ForceWall;
import com.misaza.objects.powers.MentalDefense;
import com.misaza.objects.powers.Power;
import com.misaza.objects.powers.PowerDefense;
import com.misaza.ui.widgets.LevelTF;
import com.misaza.util.Rounder;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The dialog for editing Damage Resistance.
 */
public class DamageResistanceDialog extends PowerDialog {
	
    private static final long serialVersionUID = -2432901203781594918L;
    
    /**
     * Each LevelTF holds one defence's levels; initListeners copies its "Level" property into the
     * matching DamageResistance setter, so the power is updated as the user types.
     */
    private JLabel pdLbl;
    LevelTF pdLevelTF;
    private JLabel edLbl;
    LevelTF edLevelTF;
    private JLabel mdLbl;
    LevelTF mdLevelTF;
    private JLabel fdLbl;
    LevelTF fdLevelTF;
    private JLabel powdLbl;
    LevelTF powdLevelTF;

    /**
     * These totals are computed once in initWidgets by adding onto zero, so calling initWidgets a
     * second time on the same dialog would add onto the earlier sums. updateValues compares the
     * power's levels against them.
     */
    int mdTotal = 0;
    int fdTotal = 0;
    int powDTotal = 0;
    int pdTotal = 0;
    int edTotal = 0;

    /**
     * The total labels show the totals as text, and updateValues recolours them; they sit in the
     * third column beside the level fields.
     */
    private JLabel pdTotalLbl, edTotalLbl, mdTotalLbl, powDTotalLbl, fdTotalLbl;
	  
	/**
	 * Instantiates a new damage resistance dialog.
	 *
     * @param power the power
	 * @param isNew whether the power is new
	 * @param isPower whether it is bought as a power
	 */
	public DamageResistanceDialog(DamageResistance power, boolean isNew, boolean isPower) {
		// The power is stored again as the subclass type after the parent constructor, and init()
		// runs only after that, so any casts to DamageResistance in the overridden methods see
		// this power.
		super(power, isNew, isPower);
        this.power = power;
        init();
	}

	/**
	 * Gets the top panel.
	 *
	 * @return the top panel
	 */
	@Override
    protected JPanel getTopPanel() {
		// getTopPanel adds labels and fields that initWidgets creates, so it is only usable after
		// initWidgets has run; otherwise the panel would be given null components.
		JPanel panel = super.getTopPanel();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 10;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 5, 5, 2);
		// The five rows run from 70 to 74; the value 10 set above is replaced here before anything
		// is added.
		c.gridy = 70;
		panel.add(pdLbl, c);
		c.gridy++;
		panel.add(edLbl, c);
        c.gridy++;
        panel.add(mdLbl, c);
        c.gridy++;
        panel.add(fdLbl, c);
        c.gridy++;
        panel.add(powdLbl, c);
        
        // The fields are added while stepping gridy back down from 74 to 70, so each field lands
        // on the same row as its label (power def. first on 74, PD last on 70).
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(powdLevelTF, c);
        c.gridy--;
        panel.add(fdLevelTF, c);
        c.gridy--;
        panel.add(mdLevelTF, c);
        c.gridy--;
        panel.add(edLevelTF, c);
        c.gridy--;
        panel.add(pdLevelTF, c);
        
        // gridy is back at 70 here, so the totals walk down in PD, ED, Mental, Flash, Power order
        // to match the labels; weightx 1.0 gives this column any extra width.
        c.gridx = 2;
        c.weightx = 1.0;
        panel.add(pdTotalLbl, c);
        c.gridy++;
        panel.add(edTotalLbl, c);
        c.gridy++;
        panel.add(mdTotalLbl, c);
        c.gridy++;
        panel.add(fdTotalLbl, c);
        c.gridy++;
        panel.add(powDTotalLbl, c);
        
		return panel;
	}

	/**
	 * Inits the listeners.
	 */
	@Override
    protected void initListeners() {
		// Each listener writes one field's current value into the power first and then calls
		// updateValues, so the red/black colouring always reflects the new level.
		super.initListeners();
		pdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
				((DamageResistance)power).setPdLevels(pdLevelTF.getCurrent());
				updateValues();
			}});
		
		edLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
				((DamageResistance)power).setEdLevels(edLevelTF.getCurrent());
				updateValues();
			}});
		
		mdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
				((DamageResistance)power).setMdLevels(mdLevelTF.getCurrent());
				updateValues();
			}});
		
		fdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
				((DamageResistance)power).setFdLevels(fdLevelTF.getCurrent());
				updateValues();
			}});
		
		powdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
				((DamageResistance)power).setPowdLevels(powdLevelTF.getCurrent());
				updateValues();
			}});

	}

    /**
     * Inits the widgets.
     */
	@Override
    protected void initWidgets() {
		super.initWidgets();
        int nonres;
        int resistant;
        
        // calculate total available PD
        Characteristic characteristic = HeroDesigner.getActiveHero().getCharacteristic(9);
        // The characteristic is cast to PhysicalDefense, so whatever getCharacteristic(9) returns
        // must be one or the cast throws; a null result leaves pdTotal at zero.
        if (characteristic != null) {
            nonres = ((PhysicalDefense)characteristic).getNonresistantTotal(false);
            resistant = ((PhysicalDefense)characteristic).getResistantTotal(false);
            // The available PD is the non-resistant total minus what is already resistant. For
            // example, with nonres 10 and resistant 4, pdTotal starts at 6.
            pdTotal = nonres - resistant;
    
            // When editing an existing power, part of the resistant amount may come from this
            // power itself. So the smaller of its PD levels and the resistant total is added back.
            // With 3 PD levels in the example above, pdTotal becomes 6 + 3 = 9.
            if (!isNew) {
                if (((DamageResistance)power).getPdLevels() < resistant)
                    pdTotal += ((DamageResistance)power).getPdLevels();
                else
                    pdTotal += resistant;
            }
        }
        
        // calculate total available ED
        characteristic = HeroDesigner.getActiveHero().getCharacteristic(10);
        // ED follows the same rule as PD, using the EnergyDefense cast at index 10, including the
        // add-back for an existing power.
        if (characteristic != null) {
            nonres = ((EnergyDefense)characteristic).getNonresistantTotal(false);
            resistant = ((EnergyDefense)characteristic).getResistantTotal(false);
            edTotal = nonres - resistant;
    
            if (!isNew) {
                if (((DamageResistance)power).getEdLevels() < resistant)
                    edTotal += ((DamageResistance)power).getEdLevels();
                else
                    edTotal += resistant;
            }
        }
        
        // calculate total available MD
        boolean hasMentalDef = false;
        // Mental defense is summed over every top-level Power in the hero's powers list, but
        // DamageResistance and ForceWall entries are skipped. hasMentalDef records whether any of
        // the summed powers is a MentalDefense.
        for (int index=0; index < HeroDesigner.getActiveHero().getPowers().size(); index++) {
            if ((HeroDesigner.getActiveHero().getPowers().get(index) instanceof Power) &&
                    (!(HeroDesigner.getActiveHero().getPowers().get(index) instanceof DamageResistance)) &&
                    (!(HeroDesigner.getActiveHero().getPowers().get(index) instanceof ForceWall))) {
                final Power pow = (Power)HeroDesigner.getActiveHero().getPowers().get(index);
                if (pow instanceof MentalDefense)
                    hasMentalDef = true;
                    
                mdTotal += pow.getMdLevels();
            }
        }
        // The same mental-defense scan is repeated over equipment, adding to the same mdTotal and
        // hasMentalDef.
        for (int index=0; index < HeroDesigner.getActiveHero().getEquipment().size(); index++) {
            if ((HeroDesigner.getActiveHero().getEquipment().get(index) instanceof Power) &&
                    (!(HeroDesigner.getActiveHero().getEquipment().get(index) instanceof DamageResistance)) &&
                    (!(HeroDesigner.getActiveHero().getEquipment().get(index) instanceof ForceWall))) {
                final Power pow = (Power)HeroDesigner.getActiveHero().getEquipment().get(index);
                if (pow instanceof MentalDefense)
                    hasMentalDef = true;
                    
                mdTotal += pow.getMdLevels();
            }
        }
        // add a fifth of the characteristic's secondary value, but only if has some mental def
        characteristic = HeroDesigner.getActiveHero().getCharacteristic(6);
        // The bonus is a fifth of the secondary value, rounded half up, and applies only if some
        // mental defense was already found and at least one MentalDefense exists. For example, a
        // secondary value of 12 gives 2.4, which rounds to 2, and 13 gives 2.6, which rounds to 3.
        if ((characteristic != null) && (mdTotal > 0) && hasMentalDef)
            mdTotal += Rounder.roundHalfUp(characteristic.getSecondaryValue()/5.0);
        
        
        // calculate total available FD
        for (int index = 0; index < HeroDesigner.getActiveHero().getPowers().size(); index++) {
            // The checks form an if/else chain, so an item counts under the first type it matches
            // only. FlashDefense contributes its levels, while ForceField and ForceWall contribute
            // only adders whose XMLID is "FLASHDEFENSE".
            if (HeroDesigner.getActiveHero().getPowers().get(index) instanceof FlashDefense) {
                final FlashDefense fd = (FlashDefense)HeroDesigner.getActiveHero().getPowers().get(index);
                fdTotal += fd.getLevels();
            } else if (HeroDesigner.getActiveHero().getPowers().get(index) instanceof ForceField) {
                final ForceField ff = (ForceField)HeroDesigner.getActiveHero().getPowers().get(index);
                // check for adders
                for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                    final Adder adder = ff.getAssignedAdders().get(i);
                    // The adder's XMLID is compared by equals on the adder's value, so a null
                    // XMLID on any adder would throw here.
                    if (adder.getXMLID().equals("FLASHDEFENSE")) {
                        fdTotal += adder.getLevels();
                    }
                }
            } else if (HeroDesigner.getActiveHero().getPowers().get(index) instanceof ForceWall) {
                final ForceWall ff = (ForceWall)HeroDesigner.getActiveHero().getPowers().get(index);
                // check for adders
                for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                    final Adder adder = ff.getAssignedAdders().get(i);
                    if (adder.getXMLID().equals("FLASHDEFENSE")) {
                        fdTotal += adder.getLevels();
                    }
                }
            } else if (HeroDesigner.getActiveHero().getPowers().get(index) instanceof CompoundPower) {
                // A CompoundPower is opened only one level deep: its direct FlashDefense,
                // ForceField and ForceWall members are counted as above, but compounds nested
                // inside it are not searched.
                final CompoundPower cpower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(index);
                for (int j=0; j < cpower.getPowers().size(); j++) {
                    if (cpower.getPowers().get(j) instanceof FlashDefense) {
                        final FlashDefense fd = (FlashDefense)cpower.getPowers().get(j);
                        fdTotal += fd.getLevels();
                    } else if (cpower.getPowers().get(j) instanceof ForceField) {
                        final ForceField ff = (ForceField)cpower.getPowers().get(j);
                        // check for adders
                        for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                            final Adder adder = ff.getAssignedAdders().get(i);
                            if (adder.getXMLID().equals("FLASHDEFENSE")) {
                                fdTotal += adder.getLevels();
                            }
                        }
                    } else if (cpower.getPowers().get(j) instanceof ForceWall) {
                        final ForceWall ff = (ForceWall)cpower.getPowers().get(j);
                        // check for adders
                        for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                            final Adder adder = ff.getAssignedAdders().get(i);
                            if (adder.getXMLID().equals("FLASHDEFENSE")) {
                                fdTotal += adder.getLevels();
                            }
                        }
                    }
                }
            }
        }
        // Equipment is scanned with the same rules as the powers list and adds into the same
        // fdTotal.
        for (int index = 0; index < HeroDesigner.getActiveHero().getEquipment().size(); index++) {
            if (HeroDesigner.getActiveHero().getEquipment().get(index) instanceof FlashDefense) {
                final FlashDefense fd = (FlashDefense)HeroDesigner.getActiveHero().getEquipment().get(index);
                fdTotal += fd.getLevels();
            } else if (HeroDesigner.getActiveHero().getEquipment().get(index) instanceof ForceField) {
                final ForceField ff = (ForceField)HeroDesigner.getActiveHero().getEquipment().get(index);
                // check for adders
                for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                    final Adder adder = ff.getAssignedAdders().get(i);
                    if (adder.getXMLID().equals("FLASHDEFENSE")) {
                        fdTotal += adder.getLevels();
                    }
                }
            } else if (HeroDesigner.getActiveHero().getEquipment().get(index) instanceof ForceWall) {
                final ForceWall ff = (ForceWall)HeroDesigner.getActiveHero().getEquipment().get(index);
                // check for adders
                for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                    final Adder adder = ff.getAssignedAdders().get(i);
                    if (adder.getXMLID().equals("FLASHDEFENSE")) {
                        fdTotal += adder.getLevels();
                    }
                }
            } else if (HeroDesigner.getActiveHero().getEquipment().get(index) instanceof CompoundPower) {
                final CompoundPower cpower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(index);
                for (int j=0; j < cpower.getPowers().size(); j++) {
                    if (cpower.getPowers().get(j) instanceof FlashDefense) {
                        final FlashDefense fd = (FlashDefense)cpower.getPowers().get(j);
                        fdTotal += fd.getLevels();
                    } else if (cpower.getPowers().get(j) instanceof ForceField) {
                        final ForceField ff = (ForceField)cpower.getPowers().get(j);
                        // check for adders
                        for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                            final Adder adder = ff.getAssignedAdders().get(i);
                            if (adder.getXMLID().equals("FLASHDEFENSE")) {
                                fdTotal += adder.getLevels();
                            }
                        }
                    } else if (cpower.getPowers().get(j) instanceof ForceWall) {
                        final ForceWall ff = (ForceWall)cpower.getPowers().get(j);
                        // check for adders
                        for (int i=0; i < ff.getAssignedAdders().size(); i++) {
                            final Adder adder = ff.getAssignedAdders().get(i);
                            if (adder.getXMLID().equals("FLASHDEFENSE")) {
                                fdTotal += adder.getLevels();
                            }
                        }
                    }
                }
            }
        }
        
        
        // calculate total available powdef, including powers inside CompoundPowers
        for (int index=0; index < HeroDesigner.getActiveHero().getPowers().size(); index++) {
            // Power defense counts PowerDefense levels and ForceField power-defense levels, again
            // one level into CompoundPower. ForceWall is not consulted for this total.
            if (HeroDesigner.getActiveHero().getPowers().get(index) instanceof PowerDefense) {
                final PowerDefense pd = (PowerDefense)HeroDesigner.getActiveHero().getPowers().get(index);
                powDTotal += pd.getLevels();
            } else if (HeroDesigner.getActiveHero().getPowers().get(index) instanceof ForceField) {
                final ForceField ff = (ForceField)HeroDesigner.getActiveHero().getPowers().get(index);
                // ForceField exposes its power-defense amount directly through getPowdLevels
                // rather than through an adder as for flash defense.
                powDTotal += ff.getPowdLevels();
            } else if (HeroDesigner.getActiveHero().getPowers().get(index) instanceof CompoundPower) {
                final CompoundPower cpower = (CompoundPower)HeroDesigner.getActiveHero().getPowers().get(index);
                for (int j=0; j < cpower.getPowers().size(); j++) {
                    if (cpower.getPowers().get(j) instanceof PowerDefense) {
                        final PowerDefense pd = (PowerDefense)cpower.getPowers().get(j);
                        powDTotal += pd.getLevels();
                    } else if (cpower.getPowers().get(j) instanceof ForceField) {
                        final ForceField ff = (ForceField)cpower.getPowers().get(j);
                        powDTotal += ff.getPowdLevels();
                    }
                }
            }
        }
        // The equipment pass applies the same power-defense rules as the powers list and adds into
        // the same powDTotal.
        for (int index=0; index < HeroDesigner.getActiveHero().getEquipment().size(); index++) {
            if (HeroDesigner.getActiveHero().getEquipment().get(index) instanceof PowerDefense) {
                final PowerDefense pd = (PowerDefense)HeroDesigner.getActiveHero().getEquipment().get(index);
                powDTotal += pd.getLevels();
            } else if (HeroDesigner.getActiveHero().getEquipment().get(index) instanceof ForceField) {
                final ForceField ff = (ForceField)HeroDesigner.getActiveHero().getEquipment().get(index);
                powDTotal += ff.getPowdLevels();
            } else if (HeroDesigner.getActiveHero().getEquipment().get(index) instanceof CompoundPower) {
                final CompoundPower cpower = (CompoundPower)HeroDesigner.getActiveHero().getEquipment().get(index);
                for (int j=0; j < cpower.getPowers().size(); j++) {
                    if (cpower.getPowers().get(j) instanceof PowerDefense) {
                        final PowerDefense pd = (PowerDefense)cpower.getPowers().get(j);
                        powDTotal += pd.getLevels();
                    } else if (cpower.getPowers().get(j) instanceof ForceField) {
                        final ForceField ff = (ForceField)cpower.getPowers().get(j);
                        powDTotal += ff.getPowdLevels();
                    }
                }
            }
        }

        

        // make sure the normal powerdialog widgets are hidden
        levelTF.setVisible(false);
        // This dialog takes levels per defence through its own five fields, so the parent's single
        // level field and its labels are hidden.
        damageLbl.setVisible(false);
        levelsLbl.setVisible(false);
        // now add our labels and level fields
        pdLbl = new JLabel("PD:");
        edLbl = new JLabel("ED:");
        mdLbl = new JLabel("Mental Def.:");
        fdLbl = new JLabel("Flash Def.:");
        powdLbl = new JLabel("Power Def.:");

        // Each field starts from the level already stored on the power, so an existing power
        // reopens with its saved values.
        pdLevelTF = new LevelTF(((DamageResistance)power).getPdLevels(), 999, 0);
        edLevelTF = new LevelTF(((DamageResistance)power).getEdLevels(), 999, 0);
        mdLevelTF = new LevelTF(((DamageResistance)power).getMdLevels(), 999, 0);
        fdLevelTF = new LevelTF(((DamageResistance)power).getFdLevels(), 999, 0);
        powdLevelTF = new LevelTF(((DamageResistance)power).getPowdLevels(), 999, 0);

        // The totals are fixed into the label text here, for example "(9 total non-Resistant PD)";
        // later changes only recolour the labels and never rewrite the numbers.
        final String defLevels = " total non-Resistant ";
        pdTotalLbl = new JLabel("(" + pdTotal + defLevels + "PD)");
        edTotalLbl = new JLabel("(" + edTotal + defLevels + "ED)");
        mdTotalLbl = new JLabel("(" + mdTotal + " total Mental Def.)");
        powDTotalLbl = new JLabel("(" + powDTotal + " total Power Def.)");
        fdTotalLbl = new JLabel("(" + fdTotal + " total Flash Def.)");
        
	}

    /**
	 * Update values.
	 */
	@Override
    public void updateValues() {
		// The parent update runs first, then each of the five defences is checked on its own.
		// Equal levels stay black; only levels strictly above the total turn red.
		super.updateValues();
		final DamageResistance dr = (DamageResistance)power;
		// colour the total labels red where the levels
		// exceed the available total
		if (dr.getPdLevels() > pdTotal) {
			// For example, with pdTotal 9, 10 PD levels turn the PD total red, and 9 leaves it
			// black.
			pdTotalLbl.setForeground(Color.red);
		} else {
			pdTotalLbl.setForeground(Color.black);
		}
        // ED follows the same strict greater-than test against edTotal.
        if (dr.getEdLevels() > edTotal) {
            edTotalLbl.setForeground(Color.red);
        } else {
            edTotalLbl.setForeground(Color.black);
        }
        // The mental total shown already includes the rounded secondary-value bonus, so that bonus
        // counts toward the allowed levels.
        if (dr.getMdLevels() > mdTotal) {
            mdTotalLbl.setForeground(Color.red);
        } else {
            mdTotalLbl.setForeground(Color.black);
        }
        // Power defense is compared against powDTotal, which covers PowerDefense and ForceField
        // amounts only.
        if (dr.getPowdLevels() > powDTotal) {
            powDTotalLbl.setForeground(Color.red);
        } else {
            powDTotalLbl.setForeground(Color.black);
        }
        // Flash defense is compared against fdTotal, which includes FLASHDEFENSE adders on force
        // fields and walls.
        if (dr.getFdLevels() > fdTotal) {
            fdTotalLbl.setForeground(Color.red);
        } else {
            fdTotalLbl.setForeground(Color.black);
        }
	}

    
}
