/*
 * Hero variant whose added parts are all flagged as prefab items: each add method sets that flag
 * on the object before handing it to the Hero version. getName falls back from the stored name to
 * getCharacterName and then to a placeholder, and saving reuses Hero's XML under a PREFAB root
 * element.
 */
package com.misaza;

import com.misaza.objects.GenericObject;

import java.io.File;

import org.jdom.Element;

public class Prefab extends Hero {

	public Prefab(Element e) {
		super(e);
	}
	
	public Prefab(Element e, Template template) {
		super(e, template);
	}
	
	public Prefab(File f) {
		super(f);
	}
	
	public Prefab(File f, boolean prefab) {
		super(f, prefab);		
	}
	
	public Prefab(String name) throws Exception {
		init();
		characterName = name;
	}
    protected void addDisad(GenericObject o)
    {
    	o.setIsPrefab(true);
    	super.addDisad(o);
    }

    protected void addEquipment(GenericObject o)
    {
    	o.setIsPrefab(true);
    	super.addEquipment(o);
    }

    public void addManeuver(GenericObject o)
    {
    	o.setIsPrefab(true);
    	super.addManeuver(o);
    }

    protected void addPerk(GenericObject o)
    {
    	o.setIsPrefab(true);
    	super.addPerk(o);
    }

    protected void addPower(GenericObject o)
    {
    	o.setIsPrefab(true);
    	super.addPower(o);
    }

    protected void addSkill(GenericObject o)
    {
    	o.setIsPrefab(true);
    	super.addSkill(o);
    }

    protected void addTalent(GenericObject o)
    {
    	o.setIsPrefab(true);
    	super.addTalent(o);
    }
    
	/**
	 * Blank means null or only whitespace. A blank result from getCharacterName leads to
	 * "[unknown]", and whichever value is chosen is stored in characterName, so later calls return
	 * it without the fallbacks.
	 */
	public String getName() {
        if ((characterName == null) || (characterName.trim().length() == 0))
        {
        	characterName = getCharacterName();
        }
		if ((characterName == null) || (characterName.trim().length() == 0))
        {
        	characterName = "[unknown]";
        }
		return characterName;
	}

	public Element getSaveXML() {
		Element e = super.getSaveXML();

		e.setName("PREFAB");
		
		return e;
	}
	
	public boolean isPrefab() {
		return true;
	}
}
