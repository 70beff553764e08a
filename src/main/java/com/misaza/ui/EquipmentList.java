/*
 * Checks additions, pastes and edits to the active hero's equipment list against campaign rules. A
 * non-prefab object is flagged as equipment and as a power, then tested in order against four
 * limits: the attack active point cap, the defense active point cap, the total price cap and a
 * carried-weight limit derived from Strength. The first check that fires stops the later ones. A
 * response of 1 warns but allows, and any other positive value refuses. The weight check shows a
 * popup but never changes whether the object is added. checkReplace repeats these checks, but each
 * one fires only when the edit makes the relevant value worse than oldObject's.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.ExtraDamageClasses;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.martialarts.RangedDamageClasses;
import com.misaza.objects.martialarts.WeaponElement;
import com.misaza.ui.widgets.PopupMessage;

public class EquipmentList extends GenericObjectList {
   private static final long serialVersionUID = 465955563511162593L;

   /**
    * The list is bound to the active hero's equipment when it is built, with "END" as the fourth
    * column argument.
    */
   public EquipmentList() {
      super("Equipment", "Cost", "Equipment", "END", HeroDesigner.getActiveHero().getEquipment());
   }

   @Override
   public void addObject(GenericObject o) {
      // The equipment flag is set before the prefab shortcut, so prefab equipment is marked too.
      // setPower below applies only to non-prefab heroes.
      o.setIsEquipment(true);
      // If this is a prefab, just add the object.
      if (HeroDesigner.getActiveHero().isPrefab()) {
         super.addObject(o);
         return;
      }
      o.setPower(true);
      boolean result = true;
      boolean blockAdd = false;
      Rules rules = HeroDesigner.getActiveHero().getRules();
      // Active Point max block.
      if (!blockAdd && rules.getAttackAPMaxResponse() > 0 && o.getTypes().contains("ATTACK")) {
         double apNew = o.getActiveCost();
         if (apNew > rules.getAttackAPMaxValue()) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", rules.getAttackAPMaxResponse() == 1).setVisible(true);
            blockAdd = true;
            result = rules.getAttackAPMaxResponse() == 1;
         }
      }
      if (!blockAdd && rules.getDefenseAPMaxResponse() > 0 && o.getTypes().contains("DEFENSE")) {
         double apNew = o.getActiveCost();
         if (apNew > rules.getDefenseAPMaxValue()) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", rules.getDefenseAPMaxResponse() == 1)
                  .setVisible(true);
            blockAdd = true;
            result = rules.getDefenseAPMaxResponse() == 1;
         }
      }
      // Sums the total price of all equipment already held. Only objects with a positive price can
      // trigger it. Example: held 900, new total 200, cap 1000 gives 1100 > 1000, so it fires.
      if (!blockAdd && rules.getEquipmentCostResponse() > 0) {
         double totalCost = 0;
         for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
            GenericObject p = HeroDesigner.getActiveHero().getEquipment().get(i);
            totalCost = totalCost + p.getTotalPrice();
         }
         if (o.getPrice() > 0 && o.getTotalPrice() + totalCost > rules.getEquipmentCostValue()) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This purchase puts you over the max total value (in " + rules.getEquipmentCostUnits() + ") set in the campaign rules.",
                  rules.getEquipmentCostResponse() == 1).setVisible(true);
            blockAdd = true;
            result = rules.getEquipmentCostResponse() == 1;
         }
      }
      // Weight check. Can only do this if STR (characteristic 1) is present.
      if (!blockAdd && o.isCarried() && HeroDesigner.getActiveHero().getCharacteristic(1) != null) {
         // Starts from the new object's weight and adds every carried item already held. Uncarried
         // items are left out.
         double newWeight = o.getTotalWeight();
         for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
            GenericObject p = HeroDesigner.getActiveHero().getEquipment().get(i);
            if (p.isCarried()) {
               newWeight = newWeight + p.getTotalWeight();
            }
         }
         // Check for exceeded weight.
         boolean tooHeavy = false;
         Strength s = (Strength) HeroDesigner.getActiveHero().getCharacteristic(1);
         double basic = 25.0f; // Weight in kg, used with basic STR.
         double primary;
         double secondary;
         // Lift capacity doubles for every 5 points of STR, starting from 25 kg at 0. STR 10 gives
         // primVal 2, so 25 * 4 = 100 kg. STR 0 goes to the else branch and gives 25 / 1 = 25 kg.
         // STR -5 gives 25 / 2 = 12.5 kg. Values between the steps use a fractional exponent, so
         // STR 12 gives 25 * 2^2.4.
         double primVal = s.getPrimaryValue() / 5.0;
         double secVal = s.getSecondaryValue() / 5.0;
         if (primVal > 0.0f) {
            primary = basic * Math.pow(2.0f, primVal);
         } else {
            primary = basic / Math.pow(2.0f, Math.abs(primVal));
         }
         if (secVal > 0.0f) {
            secondary = basic * Math.pow(2.0f, secVal);
         } else {
            secondary = basic / Math.pow(2.0f, Math.abs(secVal));
         }
         // Dividing kilograms by 0.4535924 converts the limits to pounds for non-metric
         // preferences, so 100 kg becomes about 220.5 lb.
         if (!HeroDesigner.getInstance().getPrefs().isMetric()) {
            primary /= 0.4535924; // Convert to pounds.
            secondary /= 0.4535924; // Convert to pounds.
         }
         // Primary is tested first, so a load over both limits reports only the primary limit. The
         // popup always receives true and result is not touched, so weight never blocks the add.
         if (newWeight > primary) {
            tooHeavy = true;
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This purchase puts the total weight of Equipment carried by the character over the amount he can lift (primary STR).", true).setVisible(true);
         } else if (newWeight > secondary) {
            tooHeavy = true;
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This purchase puts the total weight of Equipment carried by the character over the amount he can lift (secondary STR).", true).setVisible(true);
         }
      }
      // Equipment that failed only the weight check is still added here.
      if (result) {
         super.addObject(o);
      }
   }

   @Override
   protected boolean checkPaste() {
      // Refuses a null buffer, and refuses martial arts items and Enhancers on their own. A List
      // is refused only if it holds a martial arts item, so a List holding an Enhancer is
      // accepted. Any other object passes.
      GenericObject o = HeroDesigner.getCopyBuffer();
      if (o == null) {
         return false;
      }
      if (o instanceof Maneuver || o instanceof ExtraDamageClasses || o instanceof RangedDamageClasses || o instanceof WeaponElement) {
         // Arts can only be added to their own lists.
         return false;
      } else if (o instanceof Enhancer) {
         // Enhancers can't stand alone.
         return false;
      } else if (o instanceof List) {
         List list = (List) o;
         for (int i = 0; i < list.getObjects().size(); i++) {
            if (list.getObjects().get(i) instanceof Maneuver || list.getObjects().get(i) instanceof ExtraDamageClasses
                  || list.getObjects().get(i) instanceof RangedDamageClasses || list.getObjects().get(i) instanceof WeaponElement) {
               // Arts can only be added to their own lists.
               return false;
            }
         }
         return true;
      }
      return true;
   }

   @Override
   protected boolean checkReplace(GenericObject newObject, GenericObject oldObject) {
      // Set before the prefab shortcut, as in addObject. setPower is not called on edits.
      newObject.setIsEquipment(true);
      // If this is a prefab, just allow the replacement.
      if (HeroDesigner.getActiveHero().isPrefab()) {
         return true;
      }
      boolean result = true;
      boolean blockEdit = false;
      Rules rules = HeroDesigner.getActiveHero().getRules();
      // Increased AP block.
      if (!blockEdit && rules.getAttackAPMaxResponse() > 0 && newObject.getTypes().contains("ATTACK")) {
         double oldOneCost = oldObject.getActiveCost();
         double newOneCost = newObject.getActiveCost();
         // Fires only when the new active cost is both over the cap and higher than the old cost.
         // An edit that lowers an attack that is already over the cap passes: cap 60, old 80, new
         // 70.
         if (newOneCost > rules.getAttackAPMaxValue() && newOneCost > oldOneCost) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", rules.getAttackAPMaxResponse() == 1).setVisible(true);
            blockEdit = true;
            result = rules.getAttackAPMaxResponse() == 1;
         }
      }
      if (!blockEdit && rules.getDefenseAPMaxResponse() > 0 && newObject.getTypes().contains("DEFENSE")) {
         double oldOneCost = oldObject.getActiveCost();
         double newOneCost = newObject.getActiveCost();
         if (newOneCost > rules.getDefenseAPMaxValue() && newOneCost > oldOneCost) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", rules.getDefenseAPMaxResponse() == 1)
                  .setVisible(true);
            blockEdit = true;
            result = rules.getDefenseAPMaxResponse() == 1;
         }
      }
      // This runs only when newObject's total price exceeds oldObject's. The sum covers all owned
      // equipment plus newObject's total price.
      if (!blockEdit && rules.getEquipmentCostResponse() > 0 && newObject.getTotalPrice() > oldObject.getTotalPrice()) {
         // Example: held total 900, newObject total 200, cap 1000 gives 1100, which fires whatever
         // oldObject's price was, because the old price is not subtracted.
         double totalCost = 0;
         for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
            GenericObject p = HeroDesigner.getActiveHero().getEquipment().get(i);
            totalCost = totalCost + p.getTotalPrice();
         }
         if (newObject.getPrice() > 0 && newObject.getTotalPrice() + totalCost > rules.getEquipmentCostValue()) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This purchase puts you over the max total value (in " + rules.getEquipmentCostUnits() + ") set in the campaign rules.",
                  rules.getEquipmentCostResponse() == 1).setVisible(true);
            blockEdit = true;
            result = rules.getEquipmentCostResponse() == 1;
         }
      }
      // Weight check. Can only do this if STR (characteristic 1) is present
      if (!blockEdit && newObject.isCarried() && (newObject.getTotalWeight() > oldObject.getTotalWeight() || !oldObject.isCarried())
            && HeroDesigner.getActiveHero().getCharacteristic(1) != null) {

         // This is reached only when newObject is carried and is either heavier than oldObject or
         // oldObject is not carried. The total is newObject's weight plus every carried item's.
         double newWeight = newObject.getTotalWeight();
         for (int i = 0; i < HeroDesigner.getActiveHero().getEquipment().size(); i++) {
            GenericObject p = HeroDesigner.getActiveHero().getEquipment().get(i);
            if (p.isCarried()) {
               newWeight = newWeight + p.getTotalWeight();
            }
         }
         // Check for exceeded weight.
         boolean tooHeavy = false;
         // Same limits as addObject: 25 kg doubled per 5 STR, converted to pounds when the
         // preferences are not metric.
         Strength s = (Strength) HeroDesigner.getActiveHero().getCharacteristic(1);
         double basic = 25.0f; // Weight in kg, used with basic STR.
         double primary;
         double secondary;
         double primVal = s.getPrimaryValue() / 5.0;
         double secVal = s.getSecondaryValue() / 5.0;
         if (primVal > 0.0f) {
            primary = basic * Math.pow(2.0f, primVal);
         } else {
            primary = basic / Math.pow(2.0f, Math.abs(primVal));
         }
         if (secVal > 0.0f) {
            secondary = basic * Math.pow(2.0f, secVal);
         } else {
            secondary = basic / Math.pow(2.0f, Math.abs(secVal));
         }
         if (!HeroDesigner.getInstance().getPrefs().isMetric()) {
            primary /= 0.4535924; // Convert to pounds.
            secondary /= 0.4535924; // Convert to pounds.
         }
         // As in addObject, result is left unchanged, so an overweight edit is still allowed after
         // the popup.
         if (newWeight > primary) {
            tooHeavy = true;
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This purchase puts the total weight of Equipment carried by the character over the amount he can lift (primary STR).", true).setVisible(true);
         } else if (newWeight > secondary) {
            tooHeavy = true;
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This purchase puts the total weight of Equipment carried by the character over the amount he can lift (secondary STR).", true).setVisible(true);
         }
      }
      // Returns false only when the active point check or the price check fired with a response
      // other than 1.
      return result;
   }
}
