/*
 * Makes Mental Awareness cost nothing when the active hero, under a non-6E template, already has a
 * mental power that provides it. Otherwise the base cost comes from Sense. getBaseCost scans the
 * hero's powers first and then the equipment, and looks one level into compound powers.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import java.util.Iterator;

import org.jdom.Element;

public class MentalAwareness extends Sense {
	private static String xmlID = "MENTALAWARENESS";
	
	public MentalAwareness(Element element) {
		super(element, xmlID);
	}
	
	@Override
	public double getBaseCost()
	{
		// Free if the character already has a mental power that grants it
		if (HeroDesigner.getActiveHero() != null) {
			if (!(HeroDesigner.getActiveTemplate().is6E())) {
				Iterator it = HeroDesigner.getActiveHero().getPowers().iterator();
				while (it.hasNext()) {
					GenericObject obj = (GenericObject) it.next();
					// A top-level object qualifies when it is not compound, is typed MENTAL, and
					// has none of the BASEDONCON, DOESNOTPROVIDEMENTALAWARENESS or BOECV
					// modifiers. The first match returns 0 straight away.
					if (!(obj instanceof CompoundPower) && (obj.getTypes().contains("MENTAL")) && (GenericObject.findObjectByID(obj.getAssignedModifiers(), "BASEDONCON") == null)
							&& (GenericObject.findObjectByID(obj.getAssignedModifiers(), "DOESNOTPROVIDEMENTALAWARENESS") == null)
							&& (GenericObject.findObjectByID(obj.getAssignedModifiers(), "BOECV") == null)) {
						return 0;
					} else if (obj instanceof CompoundPower) {
						// Only the direct sub-powers of a compound power are checked, with the
						// same three exclusions, so powers nested deeper are not seen. The
						// compound power's own type is not tested.
						Iterator cit = ((CompoundPower)obj).getPowers().iterator();
						while (cit.hasNext()) {
							GenericObject cobj = (GenericObject) cit.next();
							if ((cobj.getTypes().contains("MENTAL")) && (GenericObject.findObjectByID(cobj.getAssignedModifiers(), "BASEDONCON") == null)
									&& (GenericObject.findObjectByID(cobj.getAssignedModifiers(), "DOESNOTPROVIDEMENTALAWARENESS") == null)
									&& (GenericObject.findObjectByID(cobj.getAssignedModifiers(), "BOECV") == null)) {
								return 0;
							}
						}
					}
				}
				// Equipment goes through the same test, so a qualifying mental item also makes the
				// sense free.
				it = HeroDesigner.getActiveHero().getEquipment().iterator();
				while (it.hasNext()) {
					GenericObject obj = (GenericObject) it.next();
					if (!(obj instanceof CompoundPower) && (obj.getTypes().contains("MENTAL")) && (GenericObject.findObjectByID(obj.getAssignedModifiers(), "BASEDONCON") == null)
							&& (GenericObject.findObjectByID(obj.getAssignedModifiers(), "DOESNOTPROVIDEMENTALAWARENESS") == null)
							&& (GenericObject.findObjectByID(obj.getAssignedModifiers(), "BOECV") == null)) {
						return 0;
					} else if (obj instanceof CompoundPower) {
						Iterator cit = ((CompoundPower)obj).getPowers().iterator();
						while (cit.hasNext()) {
							GenericObject cobj = (GenericObject) cit.next();
							if ((cobj.getTypes().contains("MENTAL")) && (GenericObject.findObjectByID(cobj.getAssignedModifiers(), "BASEDONCON") == null)
									&& (GenericObject.findObjectByID(cobj.getAssignedModifiers(), "DOESNOTPROVIDEMENTALAWARENESS") == null)
									&& (GenericObject.findObjectByID(cobj.getAssignedModifiers(), "BOECV") == null)) {
								return 0;
							}
						}
					}
				}
			}
		}
		// Reached when there is no active hero, the template is 6E, or nothing qualified.
		return super.getBaseCost();
	}	
	
	@Override
	public String getDamageDisplay() {
		return "";
	}

}
