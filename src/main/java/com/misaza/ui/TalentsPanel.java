/*
 * Supplies the Talents-specific lists for the generic AbilityPanel. The selected list is a
 * TalentsList over the active hero's talents, the available list comes from the active template,
 * and prefabs come from the HeroDesigner instance. Talents report neither equipment nor power.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

public class TalentsPanel extends AbilityPanel {
    private static final long serialVersionUID = -8747694517379104289L;

    protected void checkIndices() {
        selectionList.checkIndices();
    }

    protected GenericObjectList createSelectionList() {
        return new TalentsList();
    }

    protected String getAvailableLabel() {
        return "Talents";
    }

    protected ArrayList<GenericObject> getAvailableObjects() {
        return HeroDesigner.getActiveTemplate().getTalents();
    }

    protected ArrayList<GenericObject> getAvailablePrefabs() {
        return HeroDesigner.getInstance().getPrefabTalents();
    }

    protected ArrayList<GenericObject> getObjects() {
        return HeroDesigner.getActiveHero().getTalents();
    }

    protected boolean isEquipment() {
        return false;
    }

    protected boolean isPower() {
        return false;
    }

    public void reset() {
        // Rebinds both lists to the hero and template active at call time.
        selectionList.setData(HeroDesigner.getActiveHero().getTalents());
        availableList.setAvailableList(HeroDesigner.getActiveTemplate().getTalents());
    }
}
