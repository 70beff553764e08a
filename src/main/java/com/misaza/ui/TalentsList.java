/*
 * Checks each Talent the user adds or edits against the active hero's campaign Rules before
 * passing it to the GenericObjectList base, and allows pastes only of Talent and MageSight
 * objects. addObject and checkReplace run the same four checks in order: total Talent points,
 * total character points, Attack active points and Defense active points. Each check is enabled
 * when its Rules response value is above zero. A failing check shows a PopupMessage anchored on
 * this list; a response of exactly 1 lets the change through after the warning, while any other
 * positive response blocks it. Once one check fails, the later ones are skipped.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.talents.MageSight;
import com.misaza.objects.talents.Talent;
import com.misaza.ui.widgets.PopupMessage;

public class TalentsList extends GenericObjectList {
    private static final long serialVersionUID = 7045878644572596136L;

    public TalentsList() {
        // Binds the list to the talents of whichever hero is active when the list is constructed.
        super("Talents", "Cost", "Talent", null, HeroDesigner.getActiveHero().getTalents());
    }

    public void addObject(GenericObject o) {
        // Prefab heroes bypass every campaign check and are added unconditionally.
        if (HeroDesigner.getActiveHero().isPrefab()) {
            super.addObject(o);
            return;
        }
        double totalOld;
        int currentPoints;
        PopupMessage popup;
        // failed stops the later checks once one has raised a popup; add stays true unless a
        // failing check's response is something other than 1.
        boolean failed = false, add = true;
        Rules rules = HeroDesigner.getActiveHero().getRules();

        /* Check max talent points */
        if (rules.getTalentMaxResponse() > 0) {
            totalOld = 0.0;
            // Sums getRealCostPreList over the hero's current talents, before o is counted.
            for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++) {
                totalOld += HeroDesigner.getActiveHero().getTalents().get(i).getRealCostPreList();
            }
            /* Check to see if old total exceeded maximum */
            currentPoints = rules.getTalentMaxValue();
            // When the existing talents already exceed the cap, any purchase with a positive cost
            // is flagged and free items still pass. Example: with a cap of 20, existing talents of
            // 18 and a new cost of 5, 18 is not over 20, so the else branch tests 18 + 5 = 23 > 20
            // and warns.
            if (totalOld > currentPoints && o.getRealCostPreList() > 0.0) {
                popup = PopupMessage.getInstance(
                        HeroDesigner.getAppFrame(),
                        this, "Total points of purchased Talents exceeds allowed maximum.",
                        rules.getTalentMaxResponse() == 1);
                // The last argument to getInstance is true only for response 1, the same case in
                // which the talent is still added below.
                popup.setVisible(true);
                failed = true;
                // Any positive response other than 1 turns the warning into a refusal.
                if (rules.getTalentMaxResponse() != 1) {
                    add = false;
                }
            } else if (totalOld + o.getRealCostPreList() > currentPoints && o.getRealCostPreList() > 0.0) {
                /* Check to see if total including new purchase exceeds maximum */
                popup = PopupMessage.getInstance(
                        HeroDesigner.getAppFrame(),
                        this, "This purchase puts the total Talents points used over the allowable limit.",
                        rules.getTalentMaxResponse() == 1);
                popup.setVisible(true);
                failed = true;
                if (rules.getTalentMaxResponse() != 1) {
                    add = false;
                }
            }
        }

        /* Check whether the purchase takes points over the total available */
        if (!failed && rules.getAvailTotalPointsResponse() > 0) {
            double newTotal = o.getRealCostPreList();
            // Items costing nothing skip this check, so a character already over budget can still
            // take free talents.
            if (newTotal > 0.0) {
                newTotal += HeroDesigner.getActiveHero().getSpentTotal();
                // Available points are base plus disadvantage plus experience, and 6E templates
                // take the disadvantage points back out. Example: base 200, disad 50 and
                // experience 10 give 260, or 210 under 6E. With 200 spent, a 15-point talent makes
                // 215, which passes in the first case and fails in the second.
                totalOld = HeroDesigner.getActiveHero().getBasePoints() +
                        HeroDesigner.getActiveHero().getDisadPoints() + HeroDesigner.getActiveHero().getExperience();
                if (HeroDesigner.getActiveTemplate().is6E()) {
                    totalOld = totalOld - HeroDesigner.getActiveHero().getDisadPoints();
                }

                if (newTotal > totalOld) {
                    popup = PopupMessage.getInstance(
                            HeroDesigner.getAppFrame(),
                            this, "This purchase puts the total points used over the available total for the character.",
                            rules.getAvailTotalPointsResponse() == 1);
                    popup.setVisible(true);
                    failed = true;
                    if (rules.getAvailTotalPointsResponse() != 1) {
                        add = false;
                    }
                }
            }
        }

        /* Check max attack active points */
        if (!failed && rules.getAttackAPMaxResponse() > 0 && o.getTypes().contains("ATTACK")) {
            // Only objects whose types include ATTACK get here. This check compares active cost,
            // not the real cost used above, against the campaign maximum, and a cost equal to the
            // maximum is allowed.
            if (o.getActiveCost() > rules.getAttackAPMaxValue()) {
                popup = PopupMessage.getInstance(
                        HeroDesigner.getAppFrame(),
                        this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.",
                        rules.getAttackAPMaxResponse() == 1);
                popup.setVisible(true);
                failed = true;
                if (rules.getAttackAPMaxResponse() != 1) {
                    add = false;
                }
            }
        }

        /* Check max defense active points */
        if (!failed && rules.getDefenseAPMaxResponse() > 0 && o.getTypes().contains("DEFENSE")) {
            // Same rule as the attack check, applied to objects typed DEFENSE with the defense
            // maximum.
            if (o.getActiveCost() > rules.getDefenseAPMaxValue()) {
                popup = PopupMessage.getInstance(
                        HeroDesigner.getAppFrame(),
                        this,
                        "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.",
                        rules.getDefenseAPMaxResponse() == 1);
                popup.setVisible(true);
                failed = true;
                if (rules.getDefenseAPMaxResponse() != 1) {
                    add = false;
                }
            }
        }

        // A failing check with response 1 leaves add true, so only blocking responses stop the
        // base add.
        if (add) {
            super.addObject(o);
        }
    }

    /**
     * Accepts a copied List only when every entry is a Talent or MageSight; an empty List is
     * accepted because the loop finds nothing to reject.
     */
    protected boolean checkPaste() {
        if (HeroDesigner.getCopyBuffer() instanceof List) {
            List type = (List) HeroDesigner.getCopyBuffer();
            for (int i = 0; i < type.getObjects().size(); i++) {
                if (!(type.getObjects().get(i) instanceof Talent) &&
                        !(type.getObjects().get(i) instanceof MageSight)) {
                    return false;
                }
            }
            return true;
        } else {
            // A single copied object must itself be a Talent or MageSight.
            return (HeroDesigner.getCopyBuffer() instanceof Talent) ||
                    (HeroDesigner.getCopyBuffer() instanceof MageSight);
        }
    }

    /**
     * Runs the addObject checks for an edit that swaps prevObj for editObj and returns whether the
     * replacement may go ahead. It does not perform the replacement, and unlike addObject it has
     * no prefab bypass.
     */
    protected boolean checkReplace(GenericObject editObj, GenericObject prevObj) {
        double totalOld;
        int currentPoints;
        PopupMessage popup;
        Rules rules = HeroDesigner.getActiveHero().getRules();
        boolean failed = false, replace = true;

        /* Check max talent points */
        if (rules.getTalentMaxResponse() > 0) {
            totalOld = 0.0;
            for (int i = 0; i < HeroDesigner.getActiveHero().getTalents().size(); i++) {
                totalOld += HeroDesigner.getActiveHero().getTalents().get(i).getRealCostPreList();
            }
            /* Check to see if old total exceeded maximum */
            currentPoints = rules.getTalentMaxValue();
            // If the talents are already over the cap, only an edit that raises this item's cost
            // is flagged.
            if (totalOld > currentPoints && editObj.getRealCostPreList() > prevObj.getRealCostPreList()) {
                popup = PopupMessage.getInstance(
                        HeroDesigner.getAppFrame(),
                        this, "This edit puts the total Talents points used over the allowed limit.",
                        rules.getTalentMaxResponse() == 1);
                popup.setVisible(true);
                failed = true;
                if (rules.getTalentMaxResponse() != 1) {
                    replace = false;
                }
            } else if (totalOld <= currentPoints) {
                /* Check to see if total including edit exceeds maximum */
                if (totalOld - prevObj.getRealCostPreList() +
                        editObj.getRealCostPreList() > currentPoints) {
                    // Within the cap, the total is recomputed with the old item swapped for the
                    // new one. Example: cap 20, total 18, and an item going from 4 to 7 give 18 -
                    // 4 + 7 = 21, which warns.
                    popup = PopupMessage.getInstance(
                            HeroDesigner.getAppFrame(),
                            this, "This edit puts the total Talents points used over the allowed limit.",
                            rules.getTalentMaxResponse() == 1);
                    popup.setVisible(true);
                    failed = true;
                    if (rules.getTalentMaxResponse() != 1) {
                        replace = false;
                    }
                }
            }
        }

        /* Check whether the edit takes points over the total available */
        if (!failed && rules.getAvailTotalPointsResponse() > 0) {
            double oldItem =
                    prevObj.getRealCostPreList();
            double newItem = editObj.getRealCostPreList();
            // Only cost increases are checked, and the spent total is adjusted by the difference
            // so the edited item is not counted twice.
            if (newItem > oldItem) {
                double newTotal = HeroDesigner.getActiveHero().getSpentTotal();
                newTotal = newTotal - oldItem + newItem;
                totalOld = HeroDesigner.getActiveHero().getBasePoints() +
                        HeroDesigner.getActiveHero().getDisadPoints() + HeroDesigner.getActiveHero().getExperience();
                if (HeroDesigner.getActiveTemplate().is6E()) {
                    totalOld = totalOld - HeroDesigner.getActiveHero().getDisadPoints();
                }

                if (newTotal > totalOld) {
                    popup = PopupMessage.getInstance(
                            HeroDesigner.getAppFrame(),
                            this, "This edit puts the total points used over the available total for the character.",
                            rules.getAvailTotalPointsResponse() == 1);
                    popup.setVisible(true);
                    failed = true;
                    if (rules.getAvailTotalPointsResponse() != 1) {
                        replace = false;
                    }
                }
            }
        }

        /* Check max attack active points */
        if (!failed && rules.getAttackAPMaxResponse() > 0 && editObj.getTypes().contains("ATTACK")) {
            // An edit is flagged only if it is over the attack cap and also raises active cost
            // compared with prevObj. An attack that is already oversized can therefore be lowered,
            // or kept at the same active cost, without a warning.
            if (editObj.getActiveCost() > rules.getAttackAPMaxValue()
                && editObj.getActiveCost() > prevObj.getActiveCost()) {
                popup = PopupMessage.getInstance(
                        HeroDesigner.getAppFrame(),
                        this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.",
                        rules.getAttackAPMaxResponse() == 1);
                popup.setVisible(true);
                failed = true;
                if (rules.getAttackAPMaxResponse() != 1) {
                    replace = false;
                }
            }
        }

        /* Check max defense active points */
        if (!failed && rules.getDefenseAPMaxResponse() > 0 && editObj.getTypes().contains("DEFENSE")) {
            // Same increase-only rule as the attack check, using the defense maximum.
            if (editObj.getActiveCost() > rules.getDefenseAPMaxValue()
                && editObj.getActiveCost() > prevObj.getActiveCost()) {
                popup = PopupMessage.getInstance(
                        HeroDesigner.getAppFrame(),
                        this,
                        "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.",
                        rules.getDefenseAPMaxResponse() == 1);
                popup.setVisible(true);
                failed = true;
                if (rules.getDefenseAPMaxResponse() != 1) {
                    replace = false;
                }
            }
        }

        // True unless a failing check used a blocking response; warning-only failures still allow
        // the replacement.
        return replace;
    }
}
