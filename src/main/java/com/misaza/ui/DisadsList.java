/*
 * Checks additions, pastes and in-place edits to the active hero's disadvantage list against
 * campaign rules before handing them to the base list. Each rule has a response setting: 0 skips
 * the check, 1 shows a popup and still allows the change, and any other positive value shows the
 * popup and refuses the change. addObject and checkReplace run the same two checks in the same
 * order. The first is the overall disadvantage point limit, and the second is a per-type cap keyed
 * by XMLID. If the first check fires, the second is skipped. Prefab heroes bypass both checks.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.disads.Disadvantage;
import com.misaza.ui.widgets.PopupMessage;

public class DisadsList extends GenericObjectList {
   private static final long serialVersionUID = -6690029926730835210L;

   /**
    * The list is bound to the active hero's disadvantages when it is built. The fourth argument is
    * null here, where EquipmentList passes "END".
    */
   public DisadsList() {
      super("Disadvantages", "Cost", "Disadvantage", null, HeroDesigner.getActiveHero().getDisads());
   }

   @Override
   public void addObject(GenericObject o) {
      // If this is a prefab, just add the object.
      if (HeroDesigner.getActiveHero().isPrefab()) {
         super.addObject(o);
         return;
      }
      // result decides whether the object is added. blockAdd only stops the category check once
      // the point check has fired, so an add shows at most one popup.
      boolean result = true;
      boolean blockAdd = false;
      Rules rules = HeroDesigner.getActiveHero().getRules();
      // Check for complications of rules complications.
      if (rules.getAvailDisadPointsResponse() > 0) {
         int disadPtsUsed = HeroDesigner.getActiveHero().getDisadsUsed();
         int disadPts = HeroDesigner.getActiveHero().getDisadPoints();
         // The first branch covers a hero who is already over the limit, so any positive-cost
         // disadvantage triggers it. The else branch projects the new total: used 45, limit 50,
         // cost 10 gives 55 > 50, so it fires. Objects with zero or negative cost skip both
         // branches.
         if (disadPtsUsed > disadPts && o.getRealCostPreList() > 0) {
            // Ignore things with 0 cost.
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "Total points of purchased Disadvantages exceeds available total.", rules.getAvailDisadPointsResponse() == 1).setVisible(true);
            blockAdd = true;
            // With response 1 the add still goes ahead after the warning. With any other positive
            // value it is refused.
            result = rules.getAvailDisadPointsResponse() == 1;
         } else if (disadPtsUsed + o.getRealCostPreList() > disadPts && o.getRealCostPreList() > 0) {
            // Ignore things with 0 cost.
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Disadvantage puts the total Disadvantage points used over the available limit.",
                  rules.getAvailDisadPointsResponse() == 1).setVisible(true);
            blockAdd = true;
            result = rules.getAvailDisadPointsResponse() == 1;
         }
      }
      if (!blockAdd && rules.getDisadCategoryMaxResponse() > 0) {
         // Disad category max block.
         String xmlid = o.getXMLID();
         double oldCost = o.getRealCostPreList();
         if (oldCost > 0) {
            // Ignore things with 0 cost.
            double tot = 0;
            // Sums the cost of every listed disadvantage that shares the new object's XMLID, and
            // then adds the new cost on top. Example: existing 10 and 5, new 10, cap 20 gives 25 >
            // 20, so it fires.
            for (int i = 0; i < HeroDesigner.getActiveHero().getDisads().size(); i++) {
               GenericObject d = HeroDesigner.getActiveHero().getDisads().get(i);
               if (d.getXMLID().equals(xmlid)) {
                  tot += d.getRealCostPreList();
               }
            }
            if (tot + oldCost > rules.getDisadCategoryMaxValue()) {
               PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                     "This Disadvantage puts the total Disadvantage points used for this type of disad over the available limit.", rules.getDisadCategoryMaxResponse() == 1)
                     .setVisible(true);
               blockAdd = true;
               result = rules.getDisadCategoryMaxResponse() == 1;
            }
         }
      }
      // Only result controls the add. With response 1, blockAdd is set but result stays true, so a
      // warned add still reaches the base class.
      if (result) {
         super.addObject(o);
      }
   }

   @Override
   protected boolean checkPaste() {
      // The copy buffer is accepted only when it is a single Disadvantage or a List whose members
      // are all Disadvantages. An empty List passes, because the loop finds nothing to reject.
      if (HeroDesigner.getCopyBuffer() instanceof List) {
         List list = (List) HeroDesigner.getCopyBuffer();
         for (int i = 0; i < list.getObjects().size(); i++) {
            if (!(list.getObjects().get(i) instanceof Disadvantage)) {
               return false;
            }
         }
         return true;
      } else if (HeroDesigner.getCopyBuffer() instanceof Disadvantage) {
         return true;
      }
      return false;
   }

   @Override
   protected boolean checkReplace(GenericObject newObject, GenericObject oldObject) {
      // If this is a prefab, just allow the replacement.
      if (HeroDesigner.getActiveHero().isPrefab()) {
         return true;
      }
      // Same two-stage structure as addObject, but costs are treated as a swap of oldObject for
      // newObject rather than a plain addition.
      boolean result = true;
      boolean blockEdit = false;
      Rules rules = HeroDesigner.getActiveHero().getRules();
      // Check for complications of rules complications.
      if (rules.getAvailDisadPointsResponse() > 0) {
         int disadPtsUsed = HeroDesigner.getActiveHero().getDisadsUsed();
         int disadPts = HeroDesigner.getActiveHero().getDisadPoints();
         // When already over, this fires only if newObject costs more than oldObject. When not over,
         // the projected total is the used total minus oldObject's cost plus newObject's. Example:
         // used 40, limit 50, oldObject 5, newObject 20 gives 55, so it fires.
         if (disadPtsUsed > disadPts && newObject.getRealCostPreList() > oldObject.getRealCostPreList()) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                  "This edit puts the total Disadvantage points used over the available limit.  You must edit the Disadvantage to be of lower cost.",
                  rules.getAvailDisadPointsResponse() == 1).setVisible(true);
            blockEdit = true;
            // As in addObject, response 1 lets the replacement proceed after the popup.
            result = rules.getAvailDisadPointsResponse() == 1;
         } else if (disadPtsUsed <= disadPts && disadPtsUsed - oldObject.getRealCostPreList() + newObject.getRealCostPreList() > disadPts) {
            PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This edit puts the total Disadvantage points used over the available limit.",
                  rules.getAvailDisadPointsResponse() == 1).setVisible(true);
            blockEdit = true;
            result = rules.getAvailDisadPointsResponse() == 1;
         }
      }
      if (!blockEdit && rules.getDisadCategoryMaxResponse() > 0) {
         // Disad category max block.
         String xmlid = newObject.getXMLID();
         // The category check runs only when newObject costs more.
         double oldOneCost = oldObject.getRealCostPreList();
         double newOneCost = newObject.getRealCostPreList();
         if (newOneCost > oldOneCost) {
            double tot = 0;
            // Worked case for the check below: same-type total 15, oldObject 5, newObject 15, cap
            // 20 gives 15 - 5 + 15 = 25, so it fires.
            for (int i = 0; i < HeroDesigner.getActiveHero().getDisads().size(); i++) {
               GenericObject d = HeroDesigner.getActiveHero().getDisads().get(i);
               if (d.getXMLID().equals(xmlid)) {
                  tot += d.getRealCostPreList();
               }
            }
            // The category total swaps oldObject's cost out for newObject's before comparing with
            // the cap.
            if (tot - oldOneCost + newOneCost > rules.getDisadCategoryMaxValue()) {
               PopupMessage.getInstance(HeroDesigner.getAppFrame(), this,
                     "This edit puts the total Disadvantage points used for this type of disad over the available limit.", rules.getDisadCategoryMaxResponse() == 1).setVisible(true);
               blockEdit = true;
               result = rules.getDisadCategoryMaxResponse() == 1;
            }
         }
      }

      // Returns false only when a check fired with a response other than 1.
      return result;
   }
}
