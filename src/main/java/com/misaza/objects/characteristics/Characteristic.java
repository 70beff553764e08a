/*
 * Models a hero characteristic that can sit either in the hero's characteristic list or as a power
 * or equipment entry that adds to a characteristic of the same XML id. Derived values are worked
 * out lazily: each calc method walks the active hero's characteristics, powers and equipment,
 * going one level into compound powers. It adds up rounded figured contributions from other
 * objects and levels from entries that share this XML id, then records the time in a stamp field.
 * The getters recompute when a stamp is zero or older than HeroDesigner.lastEdit, and
 * restoreFromSave clears every stamp. The cost methods build on each other: total cost, then
 * active cost with advantages, then real cost with limitations, multipliers and quantity.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.powers.Automaton;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;
import com.misaza.ui.dialog.CharacteristicDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Each cached value below is paired with the millisecond time it was computed. The paired getter
 * reuses the value only while that time is positive and not older than HeroDesigner.lastEdit.
 */
public class Characteristic extends CharAffectingObject {

	/**
	 * Flag as loaded or saved; addModifiersToBase() ignores it unless this object is acting as a
	 * power.
	 */
	protected boolean addModifiersToBase;
	/**
	 * Result of calcAssignedModifiers, returned by getAssignedModifiers.
	 */
	protected ArrayList<Modifier> assignedMods;
	protected long assignedModifiersCalcTime;
    protected long baseValueCalcTime;
    /**
     * Working base level; calcFiguredMinValue and getFiguredBaseValue reset it to origBaseLevel
     * before adding to totals.
     */
    protected double baseLevel; 
    /**
     * BASE as read in init; getTrueBase returns it and the figured calculations start from it.
     */
    protected double origBaseLevel;
    protected double baseValue;
    /**
     * Unrounded running sum of contributions; several calc methods add to it, but only
     * calcFiguredMinValue and getFiguredBaseValue reset it.
     */
    protected double doubleBase;
	protected long figuredMinValueCalcTime;
	protected double figuredMinValue;
	/**
	 * Upper cap for the computed values, 999 unless MAXVAL in the XML parses as an int.
	 */
	protected int maxVal;
    /**
     * NCM level per NCM adder or option XML id, filled in init and read by getNCMLevel.
     */
    protected Hashtable<String, Integer> ncmLevels;
    protected long primaryValueCalcTime;
	protected double primaryValue;
	protected long secondaryValueCalcTime;
	protected double secondaryValue;
	/**
	 * Whether getRoll produces a roll string; true when SHOWROLL is absent.
	 */
	protected boolean showRoll;

    // Value compared against the NCM level, and when it was last calculated.
    double ncmCharValue;
    double ncmCharValueCalcTime;
    
    /**
     * affectsPrimary is set again after the superclass constructor returns, so a new
     * characteristic starts out adding to the primary value.
     */
    public Characteristic(Element el,String xmlId) {
        super(el,xmlId);
        affectsPrimary = true;
    }

	/**
	 * Returns false for anything not acting as a power, whatever the stored flag says. For
	 * example, a base characteristic whose XML says ADD_MODIFIERS_TO_BASE=Yes still reports false
	 * here.
	 */
	public boolean addModifiersToBase() {
	    if (!isPower())
	        return false;
		return addModifiersToBase;
	}

	/**
	 * Builds the modifier list in two stages. First, under a Multipower, Elemental Control or
	 * Variable Power Pool parent, NOFIGURED may be added when the rules ask for it. Then, for base
	 * characteristics only, it merges in modifiers from other entries with the same XML id that
	 * apply their modifiers to the base.
	 */
	void calcAssignedModifiers() {
        // NOFIGURED, when added below, goes straight into the list the superclass returns.
        ArrayList<Modifier> characteristicModifiers = super.getAssignedModifiers();

        if (getParentList() != null) {
            if (getParentList() instanceof Multipower ||
                getParentList() instanceof ElementalControl||
                getParentList() instanceof VariablePowerPool) {
                
                // Only when NOFIGURED is not yet assigned and this object's available modifiers
                // offer it.
                if (GenericObject.findObjectByID(characteristicModifiers, "NOFIGURED") == null
                        && GenericObject.findObjectByID(availableModifiers, "NOFIGURED") != null) {
                    if(HeroDesigner.getActiveHero().getRules().automaticallyApplyNoFigured()){
                        Modifier mod = (Modifier) GenericObject.findObjectByID(availableModifiers, "NOFIGURED");
                        // Reparents the shared available-modifier instance to this object before
                        // it is added.
                        mod.setParent(this);
                        characteristicModifiers.add(mod);
                    }
                }
            }
        }
	           
        // Powers return here before the timestamp at the end is written, so getAssignedModifiers
        // rebuilds a power's list on every call.
        if (isPower()) {
            assignedMods = characteristicModifiers;
            return;
        }
        else {
            // Look through our powers, equipment, and other objects for
            // copies of the characteristic.  If they have modifiers that
            // apply to the base, add them.
            ArrayList<Modifier> allMods = (ArrayList<Modifier>) characteristicModifiers.clone();
            // With no active hero, the result is just this characteristic's own modifiers.
            if (!isPower() && HeroDesigner.getActiveHero() != null) {
                for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
                    // Look through the powers, including inside Compound Powers,
                    // for other uses of this power.
                    if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof Characteristic) {
                        Characteristic characteristic = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(i);
                        
                        if (characteristic.getXMLID().equals(getXMLID())) {
                            // If the characteristic matches this one, and the
                            // modifiers apply to the base, and it's not this
                            // same item...
                            if (characteristic.addModifiersToBase() && characteristic.getID() != getID()) {
                                // Add the modifiers to the basic modifiers list.
                                // Be careful about adding the same modifier
                                // twice.
                                ArrayList<Modifier> temp = characteristic.getAssignedModifiers();
                                // Dedupe by XML id, first one kept: if two entries carry modifiers
                                // with the same XML id, only the first one found is added.
                                for (Modifier modifier : temp) {
                                    if (GenericObject.findObjectByID(allMods, modifier.getXMLID()) == null)
                                        allMods.add(modifier);
                                }
                            }
                        }
                    }
                    else if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof CompoundPower) {
                        CompoundPower cp = (CompoundPower) HeroDesigner.getActiveHero().getPowers().get(i);
                        for (int j = 0; j < cp.getPowers().size(); j++) {
                            // Look through the powers, within this Compound Power,
                            // for other uses of this power.
                            if (cp.getPowers().get(j) instanceof Characteristic) {
                                Characteristic characteristic = (Characteristic) cp.getPowers().get(j);
                                
                                if (characteristic.getXMLID().equals(getXMLID())) {
                                    // If the characteristic matches this one, and the
                                    // modifiers apply to the base, and it's not this
                                    // same item...
                                    if (characteristic.addModifiersToBase() && characteristic.getID() != getID()) {
                                        // Add the modifiers to the basic modifiers list.
                                        // Be careful about adding the same modifier
                                        // twice.
                                        ArrayList<Modifier> temp = characteristic.getAssignedModifiers();
                                        for (Modifier modifier : temp) {
                                            if (GenericObject.findObjectByID(allMods, modifier.getXMLID()) == null)
                                                allMods.add(modifier);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Equipment is scanned the same way as powers, including the direct children of
                // compound powers.
                for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
                     // Look through the equipment, including inside Compound Powers,
                     // for other uses of this power.
                     if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof Characteristic) {
                         Characteristic characteristic = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(i);

                         if (characteristic.getXMLID().equals(getXMLID())) {
                             // If the characteristic matches this one, and the
                             // modifiers apply to the base, and it's not this
                             // same item...
                             if (characteristic.addModifiersToBase() && characteristic.getID() != getID()) {
                                  // Add the modifiers to the basic modifiers list.
                                  // Be careful about adding the same modifier
                                  // twice.
                                  ArrayList<Modifier> temp = characteristic.getAssignedModifiers();
                                  for (Modifier modifier : temp) {
                                      if (GenericObject.findObjectByID(allMods, modifier.getXMLID()) == null)
                                          allMods.add(modifier);
                                  }
                             }
                         }
                     }
                     else if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof CompoundPower) {
                         CompoundPower cp = (CompoundPower) HeroDesigner.getActiveHero().getEquipment().get(i);
                         for (int j = 0; j < cp.getPowers().size(); j++) {
                             // Look through the powers, within this Compound Power,
                             // for other uses of this power.
                             if (cp.getPowers().get(j) instanceof Characteristic) {
                                 Characteristic characteristic = (Characteristic) cp.getPowers().get(j);
                                
                                 if (characteristic.getXMLID().equals(getXMLID())) {
                                     // If the characteristic matches this one, and the
                                     // modifiers apply to the base, and it's not this
                                     // same item...
                                     if (characteristic.addModifiersToBase() && characteristic.getID() != getID()) {
                                         // Add the modifiers to the basic modifiers list.
                                         // Be careful about adding the same modifier
                                         // twice.
                                         ArrayList<Modifier> temp = characteristic.getAssignedModifiers();
                                         for (Modifier modifier : temp) {
                                             if (GenericObject.findObjectByID(allMods, modifier.getXMLID()) == null)
                                                 allMods.add(modifier);
                                         }
                                     }
                                 }
                             }
                         }
                     }
                 }
            }
            
            // Only base characteristics reach this assignment; powers returned earlier.
            assignedMods = allMods;

        }
        // Only the non-power path reaches this stamp.
        assignedModifiersCalcTime = System.currentTimeMillis();
	}

	/**
	 * Base value = baseLevel plus the rounded figured contributions from other characteristics,
	 * powers and equipment, capped at maxVal. Each contribution is rounded half up on its own
	 * before summing, so two contributions of 2.5 add 3 + 3 = 6, not 5. The unrounded amounts are
	 * added to doubleBase.
	 */
	void calcBaseValue() {
		double total2 = 0.0;
		
		if (HeroDesigner.getActiveHero() != null) {
		    // Every entry in the hero's characteristic list is cast to Characteristic; entries
		    // with this XML id are skipped so a characteristic never figures from itself.
		    for (int i=0;i<HeroDesigner.getActiveHero().getCharacteristics().size();i++) {
		        Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
		        if (!temp.getXMLID().equals(getXMLID())) {
			        // Only figured characteristics get counted.
			        if (temp.getIncreaseLevels(getType()) > 0 && temp.getIncrease(getType()) != 0){
			            // Figured ratio. For example, a characteristic at 20 granting an increase
			            // of 1 per 5 levels gives 20 * 1 / 5 = 4.
			            double i2 = temp.getCharacteristicValue()*temp.getIncrease(getType())/temp.getIncreaseLevels(getType());
			            doubleBase += i2;
                        total2 += Rounder.roundHalfUp(i2);
			        }
		        }
		    }
		    
		    // Top-level powers sharing this XML id are skipped; compound power members are each
		    // tested on their own.
		    for (int i=0;i<HeroDesigner.getActiveHero().getPowers().size();i++) {
		        if (!HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())){
		            GenericObject go = HeroDesigner.getActiveHero().getPowers().get(i);
		            if (go instanceof CompoundPower) {
		                CompoundPower cp = (CompoundPower) go;
		                for (int j = 0; j < cp.getPowers().size(); j++){
		                    if (!cp.getPowers().get(j).getXMLID().equals(getXMLID()) 
		                            && cp.getPowers().get(j) instanceof Characteristic){
		                        Characteristic temp = (Characteristic) cp.getPowers().get(j);
		                        // A power counts only if it has increase levels and a nonzero
		                        // increase for this type, adds to both primary and total, and
		                        // passes checkFigured.
		                        if (temp.getIncreaseLevels(getType()) > 0 
		                                && temp.getIncrease(getType()) != 0 
		                                && temp.getAffectPrimary() 
		                                && checkFigured(temp,getType()) 
		                                && temp.getAffectTotal()) {
		                            // The amount comes from the power's own getIncreaseValue with
		                            // the flag true, not from the ratio used for characteristics.
		                            double d = temp.getIncreaseValue(getType(),true); 
		                            doubleBase += d;
                                    total2 += Rounder.roundHalfUp(d);
		                        }
		                    }
		                }
		            } else if (go instanceof Characteristic) {
                        Characteristic temp = (Characteristic) go;
			            // Only figured characteristics get counted.
			            if (temp.getIncreaseLevels(getType()) > 0 
			                    && temp.getIncrease(getType()) != 0 
			                    && temp.getAffectPrimary() 
			                    && checkFigured(temp,getType()) 
			                    && temp.getAffectTotal()){
			                double d = temp.getIncreaseValue(getType(),true); 
			                doubleBase += d;
                            total2 += Rounder.roundHalfUp(d);
			            }
                    }
		        }
		    }
		    
		    // Equipment goes through the same filters as powers.
		    for (int i=0;i<HeroDesigner.getActiveHero().getEquipment().size();i++) {
		        if (!HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())){
		            GenericObject go = HeroDesigner.getActiveHero().getEquipment().get(i);
		            if (go instanceof CompoundPower) {
		                CompoundPower cp = (CompoundPower) go;
		                for (int j = 0; j < cp.getPowers().size(); j++){
		                    if (!cp.getPowers().get(j).getXMLID().equals(getXMLID()) 
		                            && cp.getPowers().get(j) instanceof Characteristic){
		                        Characteristic temp = (Characteristic) cp.getPowers().get(j);
		                        if (temp.getIncreaseLevels(getType()) > 0 
		                                && temp.getIncrease(getType()) != 0 
		                                && temp.getAffectPrimary() 
		                                && checkFigured(temp,getType()) 
		                                && temp.getAffectTotal()){
		                            double d = temp.getIncreaseValue(getType(),true); 
		                            doubleBase += d;
                                    total2 += Rounder.roundHalfUp(d);
		                        }
		                    }
		                }
		            } else if (go instanceof Characteristic) {
                        Characteristic temp = (Characteristic) go;
			            // Only figured characteristics get counted.
			            if (temp.getIncreaseLevels(getType()) > 0 
			                    && temp.getIncrease(getType()) != 0 
			                    && temp.getAffectPrimary() 
			                    && checkFigured(temp,getType()) 
			                    && temp.getAffectTotal()){
			                double d = temp.getIncreaseValue(getType(),true); 
			                doubleBase += d;
                            total2 += Rounder.roundHalfUp(d);
			            }
                    }
		        }
		    }
		}
		
		// Sums strictly below maxVal are kept. For example, baseLevel 10 plus 4 gives 14; with
		// maxVal 12 it would give 12.
		if (baseLevel+total2<maxVal) {
		    baseValue = baseLevel+total2;
		} else {
		    baseValue= maxVal;
		}
		// Stamped even when there is no active hero, in which case the value is just baseLevel
		// capped.
		baseValueCalcTime = System.currentTimeMillis();
	}

    /**
     * Uses type code 7 directly rather than getType(). It returns the unrounded ratio of this
     * characteristic's value, or 0 when no levels or increase are set for that type.
     */
    public double getPREIncreaseValue(){
		// Only figured characteristics get counted.
		if (getIncreaseLevels(7) > 0 
		        && getIncrease(7) != 0){
            return getCharacteristicValue()*getIncrease(7)/getIncreaseLevels(7);
		}
    	return 0;
	}

	/**
	 * Like calcBaseValue, but it first resets baseLevel and doubleBase to origBaseLevel. It also
	 * counts only top-level powers and equipment that are Power instances, without requiring a
	 * nonzero increase.
	 */
	void calcFiguredMinValue() {
		double roundedTotal = 0.0;
		
		if (HeroDesigner.getActiveHero() != null) {
		    // The reset keeps repeated calls from stacking contributions into the working base.
		    baseLevel = origBaseLevel;
		    doubleBase = origBaseLevel;
		    
		    for (int i=0;i<HeroDesigner.getActiveHero().getCharacteristics().size();i++) {
		        Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
		        // Characteristics of the same XML id never figure from themselves.
		        if (!temp.getXMLID().equals(getXMLID())) { // Not counting figured on self.
		        
    			    // Only figured characteristics get counted.
    			    if (temp.getIncreaseLevels(getType()) > 0 && temp.getIncrease(getType()) != 0){
    		            double i2;
                        i2 = temp.getCharacteristicValue() * temp.getIncrease(getType()) / temp.getIncreaseLevels(getType());
                        doubleBase+=i2;
                        roundedTotal += Rounder.roundHalfUp(i2);
    			    }
		        }
		    }
		    
		    for (int i = 0; i < HeroDesigner.getActiveHero().getPowers().size(); i++) {
                if(!HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) { // Don't want changes to figured to count on themselves.

                	// Entries that are not Power instances are not counted here, and compound
                	// power members are not visited.
                	if (HeroDesigner.getActiveHero().getPowers().get(i) instanceof Power) {
	                    Power temp = (Power) HeroDesigner.getActiveHero().getPowers().get(i);
	
	                    if (temp.getIncreaseLevels(getType()) > 0 
	                            && temp.getAffectPrimary() 
	                            && temp.getAffectTotal() 
	                            && checkFigured(temp, getType())) {
		                    // The unrounded amount goes to doubleBase and the rounded one to the
		                    // total used below.
		                    double i2 = temp.getIncreaseValue(getType(), true);
		                    doubleBase += i2;
		                    roundedTotal += Rounder.roundHalfUp(i2);
	                    }
                	}

                }
		    }
	     
		    for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
	            if(!HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) { // Don't want changes to figured to count on themselves.

	            	if (HeroDesigner.getActiveHero().getEquipment().get(i) instanceof Power) {
	            		Power temp = (Power) HeroDesigner.getActiveHero().getEquipment().get(i);
	
	                    if (temp.getIncreaseLevels(getType()) > 0 
	                            && temp.getAffectPrimary() 
	                            && temp.getAffectTotal()
	                            && checkFigured(temp, getType())) {
	                        double i2 = temp.getIncreaseValue(getType(), true);
	                        doubleBase += i2;
	                        roundedTotal += Rounder.roundHalfUp(i2);
	                    }
	            	}

                }
		    }
		}
		
		// Capped at maxVal the same way as the base value.
		if (baseLevel + roundedTotal < maxVal) {
		    figuredMinValue = baseLevel + roundedTotal;
		} else {
		    figuredMinValue = maxVal;
		}
		figuredMinValueCalcTime = System.currentTimeMillis();
	}

	/**
     * Calculates the value of the characteristic that is compared against
     * the NCM level: the base value plus the purchased levels plus figured
     * contributions from other characteristics, capped at the maximum value.
     */
    void calcNCMCharValue() {
        // Starts from the original base plus purchased levels, so figured changes to baseLevel do
        // not affect this value.
        double i;
        double roundedTotal = origBaseLevel + getLevels();

        // With no active hero, ncmCharValue and its stamp are left unchanged.
        if (HeroDesigner.getActiveHero() != null) {
            for (int q = 0; q < HeroDesigner.getActiveHero().getCharacteristics().size(); q++) {
                Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(q);
                if (!temp.getXMLID().equals(getXMLID())) {
                    // Only figured characteristics get counted.
                    if (temp.getIncreaseLevels(getType()) > 0
                            && temp.getIncrease(getType()) != 0) {
                        double i2;
                        // Uses the other characteristic's NCM value rather than its current value,
                        // so that value is read from its cache or recomputed before the ratio is
                        // taken. Example: NCM value 20, increase 1, increase levels 5 gives 4.
                        i2 = temp.getNCMCharValue() * temp.getIncrease(getType()) / temp.getIncreaseLevels(getType());
                        doubleBase += i2;
                        i = Rounder.roundHalfUp(i2);
                        roundedTotal += i;
                    }
                }
            }

            // Totals strictly below maxVal are kept; otherwise maxVal is stored.
            if (roundedTotal < maxVal)
                ncmCharValue = roundedTotal;
            else
                ncmCharValue = maxVal;

            ncmCharValueCalcTime = System.currentTimeMillis();
        }
    }
    
	/**
	 * Primary value = getCharacteristicValue() plus the levels of power and equipment entries with
	 * this XML id that affect both primary and total, plus rounded figured contributions from
	 * other powers. For example, value 10 with a same-id power of +5 that affects primary and
	 * total gives 15.
	 */
	void calcPrimaryValue(){
	    double primary = getCharacteristicValue();

	    // Reads the inherited isPower field, not isPower(); the loop adds only to doubleBase, not
	    // to primary.
	    if (isPower)
	    {
	    	for (GenericObject powerGO : HeroDesigner.getActiveHero().getCharacteristics())
	    	{
	    		if(powerGO.getXMLID().equals(getXMLID()))
	    		{
	    			doubleBase += powerGO.getLevels();
	    		}
	    	}
	    }

	    // Unlike calcBaseValue there is no null guard on the active hero, so this must run only
	    // while a hero is active.
	    for (int i=0;i<HeroDesigner.getActiveHero().getPowers().size();i++) {
		    if (HeroDesigner.getActiveHero().getPowers().get(i).getXMLID().equals(getXMLID())) {
			    // A top-level power with this XML id is cast to Characteristic; any other class
			    // with that id would throw ClassCastException.
			    Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(i);
			    if (temp.getAffectPrimary() && temp.getAffectTotal()) {
				    primary += temp.getLevels();
                    doubleBase += temp.getLevels();
			    }
		    } else {
		        GenericObject go = HeroDesigner.getActiveHero().getPowers().get(i);
		        if (go instanceof CompoundPower) {
                    CompoundPower cp = (CompoundPower) go;
                    for (int j = 0; j < cp.getPowers().size(); j++){
                        if (cp.getPowers().get(j).getXMLID().equals(getXMLID())) {
                            Characteristic temp = (Characteristic) cp.getPowers().get(j);
                            if (temp.getAffectPrimary() && temp.getAffectTotal()) {
                                primary += temp.getLevels();
                                doubleBase += temp.getLevels();
                            }
                        } else if (cp.getPowers().get(j) instanceof Power) {
                            Power temp = (Power) cp.getPowers().get(j);

                            // Only figured characteristics get counted.
                            if (temp.getIncreaseLevels(getType()) > 0 
                                    && temp.getIncrease(getType()) != 0 
                                    && temp.getAffectPrimary() 
                                    && checkFigured(temp,getType()) 
                                    && temp.getAffectTotal()){
                                        double i2 = temp.getIncreaseValue(getType(),true);
                                        doubleBase += i2;
                                        primary += Rounder.roundHalfUp(i2);
                            }
                        }
                    }
                } else if (go instanceof Power) {
		            Power temp = (Power) HeroDesigner.getActiveHero().getPowers().get(i);
		            // Only figured characteristics get counted.
		            if (temp.getIncreaseLevels(getType()) > 0 
		                    && temp.getIncrease(getType()) != 0 
		                    && temp.getAffectPrimary() 
		                    && checkFigured(temp,getType()) 
		                    && temp.getAffectTotal()){
		                        double d = temp.getIncreaseValue(getType(),true);
		                        doubleBase += d;
		                        primary += Rounder.roundHalfUp(d);
		            }
		        }
		    }
	    }
	    
	    // Equipment follows the same rules as powers, including compound members.
	    for (int i=0;i<HeroDesigner.getActiveHero().getEquipment().size();i++) {
		    if (HeroDesigner.getActiveHero().getEquipment().get(i).getXMLID().equals(getXMLID())) {
			    Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(i);
			    if (temp.getAffectPrimary() && temp.getAffectTotal()) {
				    primary += temp.getLevels();
                    doubleBase += temp.getLevels();
			    }
		    } else {
		        GenericObject go = HeroDesigner.getActiveHero().getEquipment().get(i);
		        if (go instanceof CompoundPower) {
                    CompoundPower cp = (CompoundPower) go;
                    for (int j = 0; j < cp.getPowers().size(); j++){
                        if (cp.getPowers().get(j).getXMLID().equals(getXMLID())) {
                            Characteristic temp = (Characteristic) cp.getPowers().get(j);
                            if (temp.getAffectPrimary() && temp.getAffectTotal()) {
                                primary += temp.getLevels();
                                doubleBase += temp.getLevels();
                            }
                        } else if (cp.getPowers().get(j) instanceof Power) {
                            Power temp = (Power) cp.getPowers().get(j);

                            // Only figured characteristics get counted.
                            if (temp.getIncreaseLevels(getType()) > 0 
                                    && temp.getIncrease(getType()) != 0 
                                    && temp.getAffectPrimary() 
                                    && checkFigured(temp,getType()) 
                                    && temp.getAffectTotal()){
                                        double i2 = temp.getIncreaseValue(getType(),true);
                                        doubleBase += i2;
                                        primary += Rounder.roundHalfUp(i2);
                            }
                        }
                    }
                } else if (go instanceof Power) {
		            Power temp = (Power) HeroDesigner.getActiveHero().getEquipment().get(i);
		            // Only figured characteristics get counted.
		            if (temp.getIncreaseLevels(getType()) > 0 
		                    && temp.getIncrease(getType()) != 0 
		                    && temp.getAffectPrimary() 
		                    && checkFigured(temp,getType()) 
		                    && temp.getAffectTotal()){
		                        double d = temp.getIncreaseValue(getType(),true);
		                        doubleBase += d;
		                        primary += Rounder.roundHalfUp(d);
		            }
		        }
		    }
	    }
	    // Not capped at maxVal, unlike the secondary value.
	    primaryValue = primary;
	    primaryValueCalcTime = System.currentTimeMillis();
	}

	/**
	 * Secondary value = primary value plus the levels of same-id entries that affect the total but
	 * not the primary, plus rounded figured amounts (flag false) from other char-affecting
	 * objects. For example, primary 15 with a same-id power of +3 that does not affect primary
	 * gives 18, capped at maxVal.
	 */
	void calcSecondaryValue() {
	    double secondary = 0;
	    for (int j=0;j<HeroDesigner.getActiveHero().getPowers().size();j++) {
		    if (HeroDesigner.getActiveHero().getPowers().get(j).getXMLID().equals(getXMLID())){
			    Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(j);
			    if (!temp.getAffectPrimary() && temp.getAffectTotal()){
			        secondary += temp.getLevels();
			    }
		    } else {
		        GenericObject go = HeroDesigner.getActiveHero().getPowers().get(j);
		        if (go instanceof CompoundPower) {
		            CompoundPower cp = (CompoundPower) go;
		            for (int k = 0; k < cp.getPowers().size(); k++){
		                if (cp.getPowers().get(k).getXMLID().equals(getXMLID())){
		                    Characteristic temp = (Characteristic) cp.getPowers().get(k);
		                    if (!temp.getAffectPrimary() && temp.getAffectTotal()){
		                        secondary += temp.getLevels();
		                    }
		                } else if (cp.getPowers().get(k) instanceof CharAffectingObject) {
                            CharAffectingObject temp = (CharAffectingObject) cp.getPowers().get(k);
		                    // Only increase levels and checkFigured are tested here; there is no
		                    // nonzero-increase or affects-primary check as in the primary
		                    // calculation.
		                    if (temp.getIncreaseLevels(getType()) > 0 
		                            && checkFigured(temp,getType())) {
		                        // Only figured characteristics get counted.
		                        secondary += Rounder.roundHalfUp(temp.getIncreaseValue(getType(),false));
		                    }
                        }
                    }
                } else if (go instanceof CharAffectingObject) {
		            CharAffectingObject temp = (CharAffectingObject) go; 
		            if (temp.getIncreaseLevels(getType()) > 0 
		                    && checkFigured(temp,getType())) {
		                // Only figured characteristics get counted.
		                secondary += Rounder.roundHalfUp(temp.getIncreaseValue(getType(),false));
                    }
		        }
		    }
	    }
	    
	    // Equipment is scanned the same way as powers.
	    for (int j=0;j<HeroDesigner.getActiveHero().getEquipment().size();j++) {
		    if (HeroDesigner.getActiveHero().getEquipment().get(j).getXMLID().equals(getXMLID())) {
			    Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(j);
			    if (!temp.getAffectPrimary() && temp.getAffectTotal()) {
			        secondary += temp.getLevels();
			    }
		    } else {
		        GenericObject go = HeroDesigner.getActiveHero().getEquipment().get(j);
		        if (go instanceof CompoundPower) {
                    CompoundPower cp = (CompoundPower) go;
                    for (int k = 0; k < cp.getPowers().size(); k++) {
		                if (cp.getPowers().get(k).getXMLID().equals(getXMLID())) {
                            Characteristic temp = (Characteristic) cp.getPowers().get(k); 
                            if (!temp.getAffectPrimary() && temp.getAffectTotal()) {
                                secondary += temp.getLevels();
                            }
                        } else if (cp.getPowers().get(k) instanceof CharAffectingObject) {
                            CharAffectingObject temp = (CharAffectingObject) cp.getPowers().get(k); 
                            // Only figured characteristics get counted.
                            if (temp.getIncreaseLevels(getType()) > 0 
                                    && checkFigured(temp, getType())) {
                                secondary += Rounder.roundHalfUp(temp.getIncreaseValue(getType(),false));
                            }
                        }
                    }
                } else if (go instanceof CharAffectingObject) {
                    CharAffectingObject temp = (CharAffectingObject) go; 
                    // Only figured characteristics get counted.
                    if (temp.getIncreaseLevels(getType()) > 0 
                            && checkFigured(temp, getType())) {
                        secondary += Rounder.roundHalfUp(temp.getIncreaseValue(getType(),false));
                    }
		        }
		    }
	    }
	    // For a power, getPrimaryValue recalculates on every call, so this expression computes it
	    // twice.
	    if (getPrimaryValue() + secondary < maxVal)
		    secondaryValue = getPrimaryValue() + secondary;
	    else
		    secondaryValue = maxVal;
	    secondaryValueCalcTime = System.currentTimeMillis();
	}
	
	/**
	 * Objects are ordered by position difference, for example positions 3 and 5 give -2. Objects
	 * that are not GenericObject fall back to comparing toString() text.
	 */
	public int compareTo(Object o){
	    if(o instanceof GenericObject){
	        GenericObject go = (GenericObject) o;
	        return getPosition() - go.getPosition();
	    } else {
	        return (toString().compareTo(o.toString()));
	    }
	}
  
	/**
	 * Base characteristics cost their total cost. For powers, the positive modifier values
	 * (advantages) from own and qualifying parent modifiers are summed into advTotal. Then active
	 * = total * (1 + advTotal), plus a base adjustment when modifiers also apply to the base
	 * characteristic. Example: total 10 with a +1/2 advantage gives 15.
	 */
	public double getActiveCost(){
		double total = getTotalCost();
        if(!isPower()){
            return total;
        }

		double advTotal = 0;
		boolean hasAdvantages = false;
		double baseAdjustment = 0;

	    // Only modifiers with a positive total value count here; negative ones are left to
	    // getRealCostPreList.
	    for (int i = 0; i < getAssignedModifiers().size(); i++) {
    		Modifier mod = getAssignedModifiers().get(i);
            if (mod.getTotalValue() > 0) {
    			advTotal += mod.getTotalValue();
    			hasAdvantages = true;
    		}
    	}

		if (getParentList() != null) {
			ArrayList<Modifier> temp = getParentList().getAssignedModifiers();
			for (int i = 0; i < temp.size(); i++) {
				Modifier parentMod = temp.get(i);
				// A parent modifier counts only if it is positive, not VPP-typed, not CHARGES
				// under a Multipower, and not already on this object, unless it is GENERIC_OBJECT
				// or CUSTOM_MODIFIER. The last two tests mean no parent advantage ever counts
				// under a Multipower or Elemental Control.
				if (!parentMod.getTypes().contains("VPP")
    					&& !(parentMod.getXMLID().equals("CHARGES")
        					   && getParentList() instanceof Multipower)
    					&& parentMod.getTotalValue() > 0
						&& (GenericObject.findObjectByID(getAssignedModifiers(),parentMod.getXMLID()) == null
							|| parentMod.getXMLID().equals("GENERIC_OBJECT")
    						|| parentMod.getXMLID().equals("CUSTOM_MODIFIER"))
    					&& !(getParentList() instanceof Multipower)
    					&& !(getParentList() instanceof ElementalControl)){
    				advTotal += parentMod.getTotalValue();
    				hasAdvantages = true;
				}
			}
		}

        if (addModifiersToBase()) {
        	// Advantages also apply to the cost of the corresponding base characteristic.
        	Characteristic corresponding = HeroDesigner.getActiveHero().getCharacteristic(getType());
        	if (corresponding != null) {
          	    // lv is the cost of the base characteristic's current value. Value 20 at level
          	    // cost 1 per level value 1 gives 20.
          	    double lv = corresponding.getCharacteristicValue() * corresponding.getLevelCost() / corresponding.getLevelValue();
               	// DEFENSE-typed objects take the Automaton defense multiplier when the hero has an
               	// AUTOMATON power whose selected option's id starts with NOSTUN.
               	if (getTypes().contains("DEFENSE")) {
               	    if (HeroDesigner.getActiveHero() != null) {
               	        if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"AUTOMATON") != null) {
               	            Automaton a = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"AUTOMATON");
               	            if (a.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
               		            lv *= a.getDefenseCostMultiplier();
               	            }
               	        }
               	    }
               	}
                // Extra cost is what the advantages add to that base cost. Continuing the example:
                // lv 20 with advTotal 0.5 gives 30 - 20 = 10, so the active cost becomes 15 + 10 =
                // 25.
                baseAdjustment = Rounder.roundHalfDown(lv * (1 + advTotal) - lv);
        	}
        }

        double active = total * (1 + advTotal);
        // Rounding happens only when an advantage was found, so an unadvantaged fractional total
        // passes through unchanged.
        if (hasAdvantages) {
            active = Rounder.roundHalfDown(active);
        }
        // If rounding turns a positive cost into zero, the active cost is set to 1 instead.
        if (active == 0 && total * (1 + advTotal) > 0) {
            active = 1;
        }
        return active + baseAdjustment;
    }
    
	public ArrayList<Modifier> getAssignedModifiers() {
		// Recomputed when never calculated or older than the last edit; a power recomputes every
		// time because its calculation never writes the stamp.
		if (assignedModifiersCalcTime <= 0 || assignedModifiersCalcTime < HeroDesigner.lastEdit)
			calcAssignedModifiers();
        return assignedMods;
    }

	
	public double getBaseValue(){
	    // Same staleness test as the other cached getters.
	    if(baseValueCalcTime <= 0 || baseValueCalcTime < HeroDesigner.lastEdit){
	        calcBaseValue();
	    }
	    return baseValue;
	}
  
	/**
	 * Every increase getter below follows the same pattern. It returns 0 when checkFigured fails
	 * for its type code (4 here), when the stored increase is 0, or when this characteristic's
	 * value is negative; otherwise it returns the stored increase.
	 */
	public double getBodyIncrease(){
	    if (!checkFigured(this,4)) {
	        return 0;
	    }
	    if(bodyIncrease == 0){
	        return 0;
	    }
	    if(getCharacteristicValue() < 0){
	        return 0;
	    }
	  
        return bodyIncrease;
	}
	
    /**
     * Type code 20, same three gates.
     */
    public double getCustom1Increase(){
        if (!checkFigured(this,20)) {
            return 0;
        }
      
        if(custom1Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom1Increase;
    }

    /**
     * Type code 21, same three gates.
     */
    public double getCustom2Increase(){
        if (!checkFigured(this,21)) {
            return 0;
        }

        if(custom2Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom2Increase;
    }
	
	/**
	 * Rounded share of the secondary value. Secondary 20 with increase levels 5 and increase 1
	 * gives 4; zero increase levels returns 0 and avoids dividing.
	 */
	public int getMdLevels(){
		if(getMDIncreaseLevels() != 0){
			return (int)Rounder.roundHalfUp(getSecondaryValue()/getMDIncreaseLevels() * getMDIncrease());
		}
	    return 0;
	}
	
    /**
     * Type code 22, same three gates.
     */
    public double getCustom3Increase(){
        if (!checkFigured(this,22)) {
            return 0;
        }

        if(custom3Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom3Increase;
    }

    /**
     * Type code 23.
     */
    public double getCustom4Increase(){
        if (!checkFigured(this,23)) {
            return 0;
        }

        if(custom4Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom4Increase;
    }

    /**
     * Type code 24.
     */
    public double getCustom5Increase(){
        if (!checkFigured(this,24)) {
            return 0;
        }

        if(custom5Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom5Increase;
    }

    /**
     * Type code 25.
     */
    public double getCustom6Increase(){
        if (!checkFigured(this,25)) {
            return 0;
        }

        if(custom6Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom6Increase;
    }

    /**
     * Type code 26.
     */
    public double getCustom7Increase(){
        if (!checkFigured(this,26)) {
            return 0;
        }

        if(custom7Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom7Increase;
    }

    /**
     * Type code 27.
     */
    public double getCustom8Increase(){
        if (!checkFigured(this,27)) {
            return 0;
        }

        if(custom8Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom8Increase;
    }

    /**
     * Type code 28.
     */
    public double getCustom9Increase(){
        if (!checkFigured(this,28)) {
            return 0;
        }

        if(custom9Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom9Increase;
    }

    /**
     * Type code 29.
     */
    public double getCustom10Increase(){
        if (!checkFigured(this,29)) {
            return 0;
        }

        if(custom10Increase == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
      
        return custom10Increase;
    }

	public String getCharacteristicBase(){
	    // The base value rounded half up, as text.
	    return "" + Rounder.roundHalfUp(getBaseValue());
	}
    
    /**
     * A base characteristic is its base value plus its own levels. A power is its base value plus
     * the levels of the hero's characteristic of the same type, not its own levels. Either result
     * is clamped to minimumLevel..maxVal; for example, base 10 with levels -12 gives -2, which
     * returns minimumLevel when that is higher.
     */
    public double getCharacteristicValue(){
        double charValue = 0;
        
        if(!isPower()){
            charValue = getBaseValue() + getLevels();
        }else{
            charValue = getBaseValue();
            
    	    // Add the levels from the corresponding characteristic.
    	    if (HeroDesigner.getActiveHero() != null)
    	    {
        	    Characteristic corresponding = HeroDesigner.getActiveHero().getCharacteristic(getType());
        	    if (corresponding != null)
        	    {
            	    charValue += corresponding.getLevels();
        	    }
    	    }
        }
        
        if (charValue < minimumLevel) {
            return minimumLevel;
        }

        if (charValue > maxVal) {
            return maxVal;
        }
        
        return charValue;
    }
    
    /**
     * Builds the description text. A power with zero levels whose modifiers apply to the base
     * shows only its modifiers "applied to" the alias. Otherwise it shows signed levels, alias,
     * input, option and adders, modifiers, END source and the base note.
     */
    @Override
	public String getColumn2Output() {
		
		if(getLevels() == 0 && addModifiersToBase() && getModifierString().trim().length() > 0){
			String neat = getModifierString();
			
			// Drops the leading comma the modifier string may start with, so the text does not
			// begin with punctuation.
			if(neat.trim().startsWith(",")){
				neat = neat.trim().substring(1).trim();
			}
			
			neat = neat + " applied to " + getAlias();
			
			if(getName() != null && getName().trim().length() > 0){
				neat = "<i>" + getName() + ":</i>  " + neat;
			}
			
			return neat;
		}
		
		String neat = "";
		// Only nonnegative levels get "+", since negative numbers print their own minus sign: "+5
		// STR", "-2 STR".
		if(getLevels() >= 0){
			neat = "+";
		}
		
		if(getName() != null && getName().trim().length() > 0){
			neat = "<i>" + getName() + ":</i>  " + neat;
		}
		
		neat = neat + getLevels() + " " + getAlias();

		if (getInput() != null && getInput().trim().length() > 0) {
        	neat += ":  " + getInput();
        }

		// The selected option alias and any adders share one set of parentheses, separated by a
		// semicolon.
		if (getSelectedOption() != null) {
        	neat += " (";
	        neat += getSelectedOption().getAlias();
	        String s = getAdderString();
            	if (s.trim().length() > 0) {
		        neat = neat + "; " + s;
    		}
	        neat += ")";
		}
	    else {
            	String s = getAdderString();
            	if (s.trim().length() > 0){
	        	neat += " (" + s + ")";
            	}
	    }

	    neat += getModifierString();
	    
		// The END source is shown only when the object uses END, the hero has an Endurance
		// Reserve, no ENDRESERVEOREND modifier is assigned, and the useWG preference is off.
		if(getEndUsage() > 0
		        && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"ENDURANCERESERVE") != null
		        && GenericObject.findObjectByID(getAssignedModifiers(),"ENDRESERVEOREND") == null
		        && !HeroDesigner.getInstance().getPrefs().useWG()){
			if(getUseENDReserve()){
				neat += " (uses END Reserve)";	
			}else{
				neat += " (uses Personal END)";
			}
		}
		
		if(addModifiersToBase()){
			neat += " (Modifiers affect Base Characteristic)";
		}
		
		return neat;
	}
	
    public String getColumn3Output(){
        // Empty text when the object uses no END.
        if(getEndUsage() > 0){
            return getEndUsage() + "";
        }
        
        return "";
    }
	
    /**
     * Type code 8, same three gates as the other increase getters.
     */
    public double getComIncrease(){
        if (!checkFigured(this,8)) {
            return 0;
        }
        if(comIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return comIncrease;
    }
  
	/**
	 * Type code 3.
	 */
	public double getConIncrease(){
        if (!checkFigured(this,3)) {
            return 0;
        }

        if(conIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return conIncrease;
    }

    /**
     * Function to be overridden in instances below to provide customizable power damage display.
     *
     * @return string to display on hero sheets
     */
    public String getDamageDisplay() {
        return "";
    }

	/**
	 * Scales the primary or secondary value by the DCV ratio. The sign of the increase is applied
	 * before rounding, so rounding works on the signed value. For example, increase 1 per 3 levels
	 * at value 10 gives 3.33, which rounds to 3.
	 */
	public int getDcvEffect(boolean primary)
	{
		// Zero increase levels returns 0 rather than dividing by zero.
		if(getDcvIncreaseLevels() != 0)
		{
			double preeffect = primary ? getPrimaryValue() : getSecondaryValue();
			double dcvAffect = 0;
			double processEffect = 1.0;
			
			if(getDcvIncrease() < 0)
			{
				processEffect = -1.0;
			}
			
			dcvAffect = Rounder.roundHalfUp((Math.abs(getDcvIncrease())*preeffect/getDcvIncreaseLevels())*processEffect);
			return (int)dcvAffect;
		}
		return 0;
	}
	
    /**
     * Type code 2.
     */
    public double getDexIncrease(){
        if (!checkFigured(this,2)) {
            return 0;
        }
        if(dexIncrease == 0){
            return 0;
        }
    	if(getCharacteristicValue() < 0){
    	    return 0;
    	}
        return dexIncrease;
    }

    public GenericDialog getDialog(boolean isNew, boolean isPower){

        // The dialog is handed this object and the new/power flags.
        return new CharacteristicDialog(this, isNew, isPower);
    }

    /**
     * Function to be overridden in instances below to provide customizable display notes.
     *
     * @return string to display on hero sheets
     */
    public String getDisplayNotes(){
        return "";
    }
    
    /**
     * Type code 10.
     */
    public double getEdIncrease(){
    	if (!checkFigured(this,10)) {
            return 0;
        }

    	if(edIncrease == 0){
            return 0;
        }
    	if(getCharacteristicValue() < 0){
    	    return 0;
    	}
        
        return edIncrease;
    }
    
    /**
     * Type code 6.
     */
    public double getEgoIncrease(){
        if (!checkFigured(this,6)) {
            return 0;
        }
        if(egoIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return egoIncrease;
    }

    /**
     * Type code 13.
     */
    public double getEndIncrease(){
        if (!checkFigured(this,13)) {
            return 0;
        }

        if(endIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
            
        return endIncrease;
    }
    
    /**
     * Computes a figured base without caching it. Like calcFiguredMinValue it resets baseLevel and
     * doubleBase, but characteristic contributions must also pass checkFigured. Same-id powers and
     * equipment add their levels when they affect primary and total and pass checkFigured for the
     * given type parameter, while the figured contributions are filtered by getType().
     */
    public double getFiguredBaseValue(int type){

		double roundedTotal = 0.0;
		
		if (HeroDesigner.getActiveHero() != null) {
		    baseLevel = origBaseLevel;
		    doubleBase = origBaseLevel;
		    
			for (int i=0;i<HeroDesigner.getActiveHero().getCharacteristics().size();i++) {
			    Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
		        if (!temp.getXMLID().equals(getXMLID())) { // Not counting figured on self.
			    // Only figured characteristics get counted.
	    			if (temp.getIncreaseLevels(getType()) > 0 
	    			        && temp.getIncrease(getType()) != 0 
	    			        && checkFigured(temp,getType())){
	    	            double i2;
	                    i2 = temp.getCharacteristicValue() * temp.getIncrease(getType()) / temp.getIncreaseLevels(getType());
	    				doubleBase += i2;
	    				roundedTotal += Rounder.roundHalfUp(i2);
	    			}
		        }
			}
			for (int j=0;j<HeroDesigner.getActiveHero().getPowers().size();j++) {
			    if (HeroDesigner.getActiveHero().getPowers().get(j).getXMLID().equals(getXMLID())){
			        Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getPowers().get(j);
					if (temp.getAffectPrimary() 
					        && temp.getAffectTotal() && 
					        checkFigured(temp, type)){
					    // Same-id levels are added unrounded and are not added to doubleBase.
					    roundedTotal += temp.getLevels();
					}
				} else if (HeroDesigner.getActiveHero().getPowers().get(j) instanceof Power) {
                    Power temp = (Power) HeroDesigner.getActiveHero().getPowers().get(j);

	                    // Only figured characteristics get counted.
		                if (temp.getIncreaseLevels(getType()) > 0 
		                        && temp.getAffectPrimary() 
		                        && temp.getAffectTotal()
		                        && checkFigured(temp, getType())) {
		                    double i2;
		                    i2 = temp.getIncreaseValue(getType(), true);
		                    doubleBase += i2;
		                    roundedTotal += Rounder.roundHalfUp(i2);
                        }
	                }
				}
			for (int j=0;j<HeroDesigner.getActiveHero().getEquipment().size();j++) {
			    if (HeroDesigner.getActiveHero().getEquipment().get(j).getXMLID().equals(getXMLID())){
			        Characteristic temp = (Characteristic) HeroDesigner.getActiveHero().getEquipment().get(j);
					if(temp.getAffectPrimary() && temp.getAffectTotal() && checkFigured(temp,type)){
					    roundedTotal += temp.getLevels();
					}
				} else if (HeroDesigner.getActiveHero().getEquipment().get(j) instanceof Power) {
                    Power temp = (Power) HeroDesigner.getActiveHero().getEquipment().get(j);
	                    // Only figured characteristics get counted.
		                if (temp.getIncreaseLevels(getType()) > 0 
		                        && temp.getAffectPrimary() 
		                        && temp.getAffectTotal()
		                        && checkFigured(temp, getType())) {
		                    double i2;
		                    i2 = temp.getIncreaseValue(getType(), true);
		                    doubleBase += i2;
		                    roundedTotal += Rounder.roundHalfUp(i2);
                        }
	                }
				}
		}
		
		// Capped at maxVal like the other base values.
		if(baseLevel + roundedTotal < maxVal){
			return baseLevel + roundedTotal;
		}
			return maxVal;
    }
    
    public double getFiguredMinValue(){
        // Cached with the same staleness test as the other getters.
        if(figuredMinValueCalcTime <= 0 || figuredMinValueCalcTime < HeroDesigner.lastEdit){
            calcFiguredMinValue();
        }
        return figuredMinValue;
    }
    
    /**
     * Type code 5.
     */
    public double getIntIncrease(){
        if (!checkFigured(this,5)) {
            return 0;
        }
        if(intIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return intIncrease;
    }

    /**
     * No checkFigured test here; only a negative characteristic value gives 0.
     */
    public double getKbIncrease(){
		if(getCharacteristicValue() < 0){
		    return 0;
		}
		return kbIncrease;
	}

    /**
     * Negative characteristic values give 0; otherwise the stored multiplier is returned.
     */
    public double getMassMultiplier(){
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return massMultiplier;
    }

    public int getMaxVal(){
        return maxVal;
    }
  
    /**
     * Base characteristics may drop to a value of 0: base 10 allows at least -10 levels. Powers
     * may not go below 0 levels.
     */
    public double getMinLevels(){
        if(isPower()){
            return 0;
        }
        return 0- getBaseValue();
    }
  
    /**
     * Powers have a minimum of 0; base characteristics use the inherited minimum.
     */
    public int getMinimumLevel(){
        if(isPower()){
            return 0;
        }
        return super.getMinimumLevel();
    }
  
    protected void getModifierSaveXML(Element el){
      // Writes one child element per entry of getModifiers(), in list order.
      for(int i = 0; i < getModifiers().size(); i++){
          el.addContent(getModifiers().get(i).getSaveXML());
      }
    }
  
    public double getNCMCharValue() {
        // Cached with the same staleness test as the other getters.
        if (ncmCharValueCalcTime <= 0 || ncmCharValueCalcTime < HeroDesigner.lastEdit) {
            calcNCMCharValue();
        }
        return ncmCharValue;
    }
    
    public int getNCMLevel(){
        // 9999 is returned when no level is found for the active NCM choice.
        int NCM_cost = 9999;
        
    	// If the selected template is 6th edition, then use the
    	// 6th edition maxima.  Otherwise, use the NCM levels read for this characteristic.
    	if (HeroDesigner.getActiveTemplate().is6E())
    	{
    		// 6th edition templates take the maximum from the hero's rules by XML id and ignore
    		// ncmLevels.
    		NCM_cost = HeroDesigner.getActiveHero().getRules().getCharacteristicMaxima(getXMLID());
    	}
    	else
        {
            Adder ncmAdder = HeroDesigner.getActiveHero().getFullNCMObject();
            if (ncmAdder != null) {
                String searchStr = ncmAdder.getXMLID();
                // A selected option's id takes priority over the NCM adder's own id when looking
                // up the level.
                if (ncmAdder.getSelectedOption() != null) {
                    searchStr = ncmAdder.getSelectedOption().getXMLID();
                }
                if (ncmLevels.get(searchStr) != null)
                    NCM_cost = ncmLevels.get(searchStr);
            }
        }

    	return NCM_cost;
    }
  
    /**
     * Type code 9.
     */
    public double getPdIncrease(){
        if (!checkFigured(this,9)) {
            return 0;
        }
        if(pdIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return pdIncrease;
    }

    /**
     * Type code 7.
     */
    public double getPreIncrease(){
		if (!checkFigured(this,7)) {
		    return 0;
		}
		if(preIncrease == 0){
		    return 0;
		}
		if(getCharacteristicValue() < 0){
		    return 0;
		}
		return preIncrease;
	}
    
    public double getPrimaryValue(){
        // Only base characteristics use the cache; a power always recomputes its primary value.
        if(!isPower() && primaryValueCalcTime > 0 && primaryValueCalcTime >= HeroDesigner.lastEdit) {
            return primaryValue;
        }
        calcPrimaryValue();
        return primaryValue;
    }
    
	/**
	 * Negative characteristic values give 0.
	 */
	public double getReachIncrease() {
	    if(getCharacteristicValue() < 0){
	        return 0;
	    }
		return reachIncrease;
	}
  
    /**
     * Applies limitations to the active cost. Negative modifier values are summed into ampTotal
     * and the cost becomes active / (1 + |ampTotal|): active 30 with -1 gives 15. A base
     * adjustment, a multiplier and quantity doublings are then applied in turn. Base
     * characteristics return the active cost unchanged.
     */
    public double getRealCostPreList(){
        double activeCost = getActiveCost();
        if (!isPower()) {
            return activeCost;
        }
		
        double ampTotal = 0;
        boolean pointsLeft = false;
		double assignedTotal = 0;
		
	    for (int i = 0; i < getAssignedModifiers().size(); i++) {
    		Modifier mod = getAssignedModifiers().get(i);
            if (mod.getTotalValue() < 0) {
    			ampTotal += mod.getTotalValue();
    			pointsLeft = true;
    		}
    	}
		
		if (getParentList() != null) {
			ArrayList<Modifier> temp = getParentList().getAssignedModifiers();
			for (int i = 0; i < temp.size(); i++) {
				Modifier parentMod = temp.get(i);
				// A parent modifier counts if it is not VPP-typed and not CHARGES under a
				// Multipower. It must also be a negative one not already assigned here, or
				// GENERIC_OBJECT, CUSTOM_MODIFIER or MODIFIER, which count whatever their sign.
				if (!parentMod.getTypes().contains("VPP")
    					&& !(parentMod.getXMLID().equals("CHARGES")
        					   && getParentList() instanceof Multipower)
						&& ((parentMod.getTotalValue() < 0
    							&& GenericObject.findObjectByID(getAssignedModifiers(),parentMod.getXMLID()) == null)
							|| parentMod.getXMLID().equals("GENERIC_OBJECT")
    						|| parentMod.getXMLID().equals("CUSTOM_MODIFIER")
    						|| parentMod.getXMLID().equals("MODIFIER"))){
    				ampTotal += parentMod.getTotalValue();
    				pointsLeft = true;
				}
			}
		}
		
        if (addModifiersToBase() && HeroDesigner.getActiveHero().getCharacteristic(getType()) != null) {
      	    // Limitations also apply to the cost of the corresponding base characteristic.
        	Characteristic corresponding = HeroDesigner.getActiveHero().getCharacteristic(getType());
      	    double lv = corresponding.getCharacteristicValue() * corresponding.getLevelCost() / corresponding.getLevelValue();
           	if (getTypes().contains("DEFENSE")) {
           	    if (HeroDesigner.getActiveHero() != null) {
           	        if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"AUTOMATON") != null) {
           	            Automaton a = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"AUTOMATON");
           	            if (a.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
           		            lv *= a.getDefenseCostMultiplier();
           	            }
           	        }
           	    }
           	}
            // The share of the base characteristic's cost saved by the limitations. lv 20 with
            // ampTotal -1 gives 20 - 10 = 10, taken off the total below.
            assignedTotal = Rounder.roundHalfDown(lv - lv / (1+Math.abs(ampTotal)));
        }

        double total = activeCost / (1 + Math.abs(ampTotal));
        
		if (pointsLeft) {
			total = Rounder.roundHalfDown(total);
		}

		// Kept at 1 when rounding leaves zero but the active cost or purchased levels show
		// something was bought.
		if (total == 0 && (activeCost > 0 || getLevels() > 0 && getAssignedAdders().size() == 0 && getBaseCost() >= 0)) {
		    total = 1;
		}
		
		total -= assignedTotal;
	    
	    // The object's own multiplier is used when it is not 1.0; the parent's multiplier applies
	    // only otherwise. Both need the rules to allow multipliers.
	    if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getMultiplier() != 1.0){
		    total = Rounder.roundHalfDown(total * getMultiplier());
	    } else {
            // If the parent's multiplier is not 1,
            // then apply it to the total.
            if (HeroDesigner.getActiveHero() != null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getParentList() != null) {
                if (getParentList().getMultiplier() != 1.0) {
                    total = Rounder.roundHalfDown(total * getParentList().getMultiplier());
                }
            }
		}
	    
        // Add 5 points for each doubling of the quantity.
		if(getQuantity() > 1){
			double temp = getQuantity();
			int recastBreakdown = 0;
			
			// Counts halvings until the value is at most 1. Quantity 4 goes 4, 2, 1, which is 2
			// steps and adds 10; quantity 3 goes 3, 1.5, 0.75, which is also 2 steps and adds 10.
			while(temp > 1.0){
				temp = temp / 2.0;
				recastBreakdown++;
			}
			total += 5 * recastBreakdown;
		}
    	
        return total;
    }

    public double getRecIncrease(){
        if (!checkFigured(this,12)) {
            return 0;
        }
        if(recIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return recIncrease;
    }
    
    /**
     * Returns the SHOWROLL setting read in init.
     */
    public boolean showRoll(){
        return showRoll;
    }
    
	public String getRoll(){
		// Base 9 and denominator 5 are used when no hero is active; otherwise the rules supply
		// both.
		int base = 9;
		double baseDouble = 5.0;
        if (HeroDesigner.getActiveHero() != null) {
            base = HeroDesigner.getActiveHero().getRules().getCharRollBase();
			baseDouble = HeroDesigner.getActiveHero().getRules().getCharRollDenominator();
        }
	    if(showRoll){
	        // Primary 20 gives 9 + 4 = 13; if secondary 25 gives 14, the result is "13- / 14-".
	        // Equal rolls show once.
	        int first = (int)(base+Rounder.roundHalfUp(getPrimaryValue()/baseDouble));
			int second = (int)(base+Rounder.roundHalfUp(getSecondaryValue()/baseDouble));
			
			if(first != second){
				return (first + "- / " + second + "-");
			}
	        return (first + "-");
	    }
	    return "";
	}

	public Element getSaveXML(){
        Element me = getGeneralSaveXML();
        // The element name becomes the XML id, matching how init reads it back.
        me.setName(getXMLID());
        me.setAttribute("AFFECTS_PRIMARY",getAffectPrimary()?"Yes":"No");
		me.setAttribute("AFFECTS_TOTAL",getAffectTotal()?"Yes":"No");
        // USE_END_RESERVE is written only when true, and only for powers.
        if (isPower() && this.getUseENDReserve()) {
            me.setAttribute("USE_END_RESERVE","Yes");
        }
		// The raw flag is saved for powers only, which matches addModifiersToBase() ignoring it
		// for base characteristics.
		if(isPower()){
            me.setAttribute("ADD_MODIFIERS_TO_BASE",addModifiersToBase?"Yes":"No");
		}
        
        return me;
	}
	
    public double getSecondaryValue(){
        // Recomputes only when stale and this object is a power or is the hero's characteristic of
        // its type, found by hashCode. Any other stale copy returns its old value. For non-powers
        // the hero must have a characteristic of this type.
        if((secondaryValueCalcTime <= 0 || secondaryValueCalcTime < HeroDesigner.lastEdit) && (isPower() || HeroDesigner.getActiveHero().getCharacteristic(getType()).hashCode() == hashCode())){
            calcSecondaryValue();
        }
        return secondaryValue;
    }
  
    /**
     * Type code 11.
     */
    public double getSpdIncrease(){
        if (!checkFigured(this,11)) {
            return 0;
        }
        if(spdIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return spdIncrease;
    }
    
    /**
     * Type code 1.
     */
    public double getStrIncrease(){
        if (!checkFigured(this,1)) {
            return 0;
        }
        if(strIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return strIncrease;
    }

    /**
     * Type code 14.
     */
    public double getStunIncrease(){
        if (!checkFigured(this,14)) {
            return 0;
        }
        if(stunIncrease == 0){
            return 0;
        }
        if(getCharacteristicValue() < 0){
            return 0;
        }
        return stunIncrease;
    }

	/**
	 * Cost = base cost + levels / level value * level cost: 10 levels at 1 point per level gives
	 * 10. An NCM surcharge and adders are then added, min/max bounds applied, and the Automaton
	 * multiplier used for defenses.
	 */
	public double getTotalCost(){
		// Reset at the start of every cost calculation.
		enhancerApplied = null;

		double total = getBaseCost() + getLevels() / getLevelValue() * getLevelCost();

		// The surcharge applies to non-powers whose NCM value exceeds the NCM level, either on 6th
		// edition templates or when NCM is selected with a positive multiplier and the character
		// bought levels or starts above the level.
		if ((HeroDesigner.getActiveTemplate().is6E() && !isPower()
			|| HeroDesigner.getActiveHero().isNCMSelected() && HeroDesigner.getActiveTemplate() != null && HeroDesigner.getActiveTemplate().getNcmCostMultiplier() > 0 && !isPower() && (getLevels() > 0 || getTrueBase() > getNCMLevel()))
			&& getNCMCharValue() > getNCMLevel())
		{
    	    // NCM level 20, NCM value 25, multiplier 2 and 1 point per level add 5 * (2 - 1) = 5.
    	    double diff = getNCMCharValue() - getNCMLevel();

    	    // When the base starts below the NCM level, the excess charged is at most the
    	    // purchased levels.
    	    if (diff > getLevels() && getTrueBase() < getNCMLevel())
    	        diff = getLevels();

    	    total += diff / getLevelValue() * getLevelCost() * (HeroDesigner.getActiveTemplate().getNcmCostMultiplier() - 1);
        }

		// Positive adder costs are added before the min/max clamp; negative ones are added after
		// it, so they can take the total below the minimum.
		Iterator<Adder> i = getAssignedAdders().iterator();
		while(i.hasNext()){
		    Adder ga = i.next();
		    if(ga.getRealCost() > 0){
		        total += ga.getRealCost();
		    }
		}

		if(total < getMinimumCost() && isMinSet()){
		    total = getMinimumCost();
		}else if(total > getMaxCost() && isMaxSet()){
			total = getMaxCost();
		}

		// Add back any negative adder costs.
		i = getAssignedAdders().iterator();
		while(i.hasNext()){
		    Adder ga = i.next();
		    if(ga.getRealCost() < 0){
		        total += ga.getRealCost();
		    }
		}

		// DEFENSE-typed objects are multiplied when the hero's AUTOMATON power has an option id
		// starting with NOSTUN.
		if (getTypes().contains("DEFENSE")) {
            if (HeroDesigner.getActiveHero() != null) {
		        if (GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"AUTOMATON") != null) {
		            Automaton a = (Automaton) GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(),"AUTOMATON");
		            if (a.getSelectedOption().getXMLID().toUpperCase().startsWith("NOSTUN")) {
		    	        total *= a.getDefenseCostMultiplier();
		            }
		        }
		    }
		}

		return total;
    }
    
    public double getTrueBase(){
      // The base as read from the XML, unaffected by figured resets.
      return origBaseLevel;
    }
  
    public int getType(){
        // Type code 0; the figured lookups throughout this class key on the code returned here.
        return 0;
    }

	/**
	 * Returns the value of the Characteristic, given the figured characteristic
	 * type.
	 * 
	 * @param figured whether to use the figured characteristic
	 * @param characteristicType the type of figured characteristic to use
	 * @return the value for the characteristic with the given options
	 */
	public double getValue(boolean figured, int characteristicType)
	{
		// Get our base value according to whether we are a figured
		// characteristic.
		double base = figured ? getFiguredBaseValue(characteristicType)
				: getBaseValue();

		// If we are below the minimum value, clamp the levels and return the
		// minimum level.
		if (base + getLevels() < minimumLevel)
		{
			// Reading the value has a side effect: levels are rewritten to the clamped amount.
			// Base 10, levels -15 and minimum 0 set levels to -10 and return 0.
			setLevels((int) Rounder.roundHalfDown(minimumLevel - base));
			return minimumLevel;
		}

		// Otherwise, if we are not purchasing above the maximum value, then
		// return that level.
		if (base + getLevels() < getMaxVal())
	    {
	        // Values strictly below the maximum are returned as they stand.
	        return base + getLevels();
	    }
	    
		// Otherwise, we are not within the minimum and maximum and should round
		// ourselves to the maximum value.
		setLevels((int) Rounder.roundHalfDown(getMaxVal() - base));
		// At or above the maximum, levels are cut so that base plus levels equals maxVal.
		return getMaxVal();
	}
	
	/**
	 * Returns a String representing the value of the characteristic.  This is
	 * different from the characteristic value in that it considers the non-figured
	 * and figured characteristic values in certain cases.
	 * @return the primary value, or the primary and secondary values separated by a slash
	 */
	public String getValueDisplay()
	{
		// We should display a slash mark if we are a figured characteristic
		// with
		// a different non-figured value.
		if (getPrimaryValue() != getSecondaryValue())
		{
			// The unrounded values are compared, so 15 and 18 show as "15/18", while equal values
			// show once.
			return Rounder.roundHalfUp(getPrimaryValue()) + "/"
					+ Rounder.roundHalfUp(getSecondaryValue());
		}
		return "" + Rounder.roundHalfUp(getPrimaryValue());
	}
    
    protected void init(Element el){
        // These defaults are set before the superclass init reads the element, and the fields
        // below are then read from the element.
        baseCost = 0;
        baseLevel = 0;
        maxVal = 999;
        affectsPrimary = true;
        addModifiersToBase = false;
        ncmLevels = new Hashtable<String, Integer>();
        duration = "PERSISTENT";
        super.init(el);
    
        // The target is forced to SELFONLY after the superclass init, unless TARGET below gives a
        // value.
        target = "SELFONLY";
        // Every characteristic carries the STANDARD type, added only once.
        if(!types.contains("STANDARD")){
            types.add("STANDARD");
        }
    
        String s = XMLUtility.getValue(el,"TARGET");
        if(s != null && s.trim().length() > 0){
            target = s;
        }
    
        // A BASE value that does not parse gives 0.
        s = XMLUtility.getValue(el,"BASE");
        if(s != null && s.trim().length() > 0){
            try{
                baseLevel = Double.parseDouble(s);
            }catch(Exception e){
                baseLevel = 0;
            }
        }
        // Captured once here; the figured calculations reset baseLevel back to this.
        origBaseLevel = baseLevel;

        s = XMLUtility.getValue(el,"MAXVAL");
        if(s != null && s.trim().length() > 0){
            try{
                // A MAXVAL value that does not parse falls back to 999.
                maxVal = Integer.parseInt(s);
            }catch(Exception e){
                maxVal = 999;
            }
        }
    
        s = XMLUtility.getValue(el,"SHOWROLL");
        if(s != null && s.trim().length() > 0){
            // Any value starting with Y, in any case, turns the roll on.
            showRoll = s.trim().toUpperCase().startsWith("Y");
        }else{
            showRoll = true;
        }

        // Initialize the NCM level for this characteristic.
        if (HeroDesigner.getActiveTemplate() != null) {
            Adder a = HeroDesigner.getActiveTemplate().getNCMObject();

            // The template may have no NCM object.
            if (a != null) {
                s = XMLUtility.getValue(el, a.getXMLID());
                if (s != null && s.trim().toUpperCase().length() > 0) {
                    try {
                        int value = Integer.parseInt(s);
                        // A value that does not parse leaves no entry, so getNCMLevel falls back
                        // to 9999 for that choice.
                        ncmLevels.put(a.getXMLID(), new Integer(value));
                    } catch (Exception e) {
                    }
                }
            }

            // Also read the NCM level for each option of the NCM object.
            if (a != null && a.getOptions() != null)
            {
                // Each option's level is stored under the option's own id, which getNCMLevel uses
                // when that option is selected.
                for (int n = 0; n < a.getOptions().size(); n++)
                {
                    Adder b = a.getOptions().get(n);
                    s = XMLUtility.getValue(el, b.getXMLID());
                    if (s != null && s.trim().toUpperCase().length() > 0)
                    {
                        try
                        {
                            int value = Integer.parseInt(s);
                            ncmLevels.put(b.getXMLID(), new Integer(value));
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }
    
	public boolean isFigured() {
		// True as soon as any characteristic gives a positive increase, over a positive number of
		// levels, to this type.
		for (int i=0;i<HeroDesigner.getActiveHero().getCharacteristics().size();i++) {
			Characteristic c = (Characteristic) HeroDesigner.getActiveHero().getCharacteristics().get(i);
		    if (c.getIncrease(getType()) > 0 && c.getIncreaseLevels(getType()) > 0)
		        return true;
		}
		return false;
	}
  
    public boolean isPower(){
      
        // A superclass power flag wins. Without an active hero the superclass result is returned.
        // Otherwise the object is a power unless its ID matches an entry in the hero's
        // characteristic list.
        boolean isPower = super.isPower();
        if(isPower){
            return true;
        }
        if(HeroDesigner.getActiveHero() == null){
            return isPower;
        }
        isPower = true;
    	for (GenericObject charGO : HeroDesigner.getActiveHero().getCharacteristics())
    	{
        	if (charGO.getID() == getID())
        	{
        		isPower = false;
        		break;
        	}
     	}
        return isPower;
    }
  
    public void restoreFromSave(Element el){
        // Flags are applied only when present and nonblank; Y, in any case, means true.
        super.restoreFromSave(el);
      
        String o = XMLUtility.getValue(el,"AFFECTS_PRIMARY");
        if(o != null && o.trim().length() > 0){
            affectsPrimary = o.trim().toUpperCase().startsWith("Y");
        }
        o = XMLUtility.getValue(el,"AFFECTS_TOTAL");
        if(o != null && o.trim().length() > 0){
            affectsTotal = o.trim().toUpperCase().startsWith("Y");
        }
		
        o = XMLUtility.getValue(el,"ADD_MODIFIERS_TO_BASE");
        if(o != null && o.trim().length() > 0){
            addModifiersToBase = o.trim().toUpperCase().startsWith("Y");
        }

        // Clearing every stamp forces each cached value to be recalculated on its next read.
        assignedModifiersCalcTime = 0;
        baseValueCalcTime = 0;
        figuredMinValueCalcTime = 0;
        ncmCharValueCalcTime = 0;
        primaryValueCalcTime = 0;
        secondaryValueCalcTime = 0;
    }

	public void setAddModifiersToBase(boolean add){
		// Only powers act on this flag; see addModifiersToBase().
		addModifiersToBase = add;
	}
	
	/**
	 * Sets the number of levels of the characteristic.
	 *  
	 * @param points the number of levels to which to set the characteristic
	 */
	public void setLevels(int points){
		// No cache stamp is touched; cached values refresh only once HeroDesigner.lastEdit moves
		// past them.
		this.levels = points;
	}

	/**
	 * Sets the value of the characteristic.
	 * 
	 * @param value the value to set the characteristic to
	 */
	public void setValue(double value)
	{
		// Levels are worked out against getBaseValue(), not the figured base. Base 10 and a
		// requested value of 15 set levels to 5. A value below the minimum sets levels to minimum
		// minus base, and a value at or above maxVal sets levels to maxVal minus base.
		double curTotal = getCharacteristicValue();
		double curBase = getBaseValue();

		// If we are currently at the desired value, nothing needs to be done.
		if (value == curTotal)
		{
			return;
		}

		// If the requested value is less than our minimum, adjust the levels.
		if (value < minimumLevel)
		{
			setLevels((int) Rounder.roundHalfDown(minimumLevel - curBase));
		}

		// If the requested value is less than the maximum value, add the
		// difference between
		// the value and the base.
		else if (value < getMaxVal())
		{
			setLevels((int) Rounder.roundHalfDown(value - curBase));
		}
		// Otherwise, we must set ourselves to the maximum value.
		else
		{
			setLevels((int) Rounder.roundHalfDown(getMaxVal() - curBase));
		}

	}
}
