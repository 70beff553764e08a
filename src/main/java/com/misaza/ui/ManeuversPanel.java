/*
 * Supplies AbilityPanel with the Martial Arts data: a ManeuversList over the active hero's
 * maneuvers, the active template's martial arts as choices, and the prefab maneuvers.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import java.util.ArrayList;

public class ManeuversPanel extends AbilityPanel {
	
	private static final long serialVersionUID = -6285274650899711722L;

	protected void checkIndices() {
		 
		selectionList.checkIndices();
	 
	}
	
	/**
	 * A new ManeuversList reads the active hero at construction.
	 */
	protected GenericObjectList createSelectionList () {
		
		return new ManeuversList();
		
	}
	
	protected String getAvailableLabel() {
		
		return "Martial Arts";
		
	}
	
	protected ArrayList<GenericObject> getAvailableObjects() {
		
		return HeroDesigner.getActiveTemplate().getMartialArts();
		
	}
	
	protected ArrayList<GenericObject> getAvailablePrefabs() {
		
		return HeroDesigner.getInstance().getPrefabManeuvers();
		
	}
	
	protected ArrayList<GenericObject> getObjects() {
		
		return HeroDesigner.getActiveHero().getManeuvers();
		
	}
	
	/**
	 * Both type flags return false, so AbilityPanel treats maneuvers as neither equipment nor
	 * powers.
	 */
	protected boolean isEquipment() {
		
		return false;
		
	}
	
	protected boolean isPower() {
		
		return false;
		
	}
	
	/**
	 * Rebinds both lists to whichever hero and template are active now, picking up a switch of
	 * either.
	 */
	public void reset() {
		
		//Reset panel to current state
		selectionList.setData(HeroDesigner.getActiveHero().getManeuvers());
		availableList.setAvailableList(HeroDesigner.getActiveTemplate().getMartialArts());
		
	}
	
}
