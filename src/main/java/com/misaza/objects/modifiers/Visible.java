package com.misaza.objects.modifiers;

import com.misaza.objects.GenericObject;

import org.jdom.Element;

/**
 * Modifier that is refused alongside Invisible or an Obvious Focus, with mental powers exempt.
 */
public class Visible extends Modifier {
	private static String xmlID = "VISIBLE";
	
	public Visible(Element source) {
		super(source, xmlID);
	}

	/**
	 * Mental powers without BASEDONCON or BOECV always allow this modifier.
	 * Otherwise it can't be combined with Invisible, nor with an Obvious Focus
	 * on the power or on a non-private Focus on its parent list.
	 */
	public String included(GenericObject parent) {
		String inclusionCheck = super.included(parent);
		
		// A non-blank message from the base check is a refusal and is passed back unchanged.
		if(inclusionCheck.trim().length() > 0) {
			return inclusionCheck;
		}
		
		// When forcing is allowed, every check below is skipped.
		if(forceAllow()) {
			return inclusionCheck;
		}
		
		if(parent.getTypes().contains("MENTAL") && GenericObject.findObjectByID(parent.getAssignedModifiers(), "BASEDONCON") == null && GenericObject.findObjectByID(parent.getAssignedModifiers(), "BOECV") == null) {
			return "";
		}
		
		if(GenericObject.findObjectByID(parent.getAssignedModifiers(), "INVISIBLE") != null) {
			return getDisplay() + " cannot be applied to a Power/ability with the Invisible Advantage on it.";
		}
		
		//check power-based focus limitation
		if(GenericObject.findObjectByID(parent.getAssignedModifiers(), "FOCUS") != null) {
			Focus focusCheck = (Focus) GenericObject.findObjectByID(parent.getAssignedModifiers(), "FOCUS");
			if(focusCheck.getSelectedOption() != null) {
				// A selected option whose XML ID starts with "O" marks the Focus as Obvious.
				if(focusCheck.getSelectedOption().getXMLID().startsWith("O")) {
					return getDisplay() + " cannot be taken with the Limitation Focus if the Focus is Obvious.";
				}
			}
		}
		
		//check focus limitation on the parent list
		if(parent.getParentList() != null && GenericObject.findObjectByID(parent.getParentList().getAssignedModifiers(), "FOCUS") != null) {
			Focus focusCheck = (Focus) GenericObject.findObjectByID(parent.getParentList().getAssignedModifiers(), "FOCUS");
			// A Focus on the parent list blocks only when it is not private. A Focus on the power
			// itself is checked either way.
			if(!focusCheck.isPrivate()) {
				if(focusCheck.getSelectedOption() != null) {
					if(focusCheck.getSelectedOption().getXMLID().startsWith("O")) {
						return getDisplay() + " cannot be taken with the Limitation Focus if the Focus is Obvious.";
					}
				}
			}
		}
		
		return "";
	}
}
