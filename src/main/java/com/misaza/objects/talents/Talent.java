package com.misaza.objects.talents;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.TalentDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

/**
 * This represents a special effect from &quot;Special&quot; active points.
 */
public class Talent extends GenericObject {
	/**
	 * Constructor that creates a Talent object from existing XML data.
	 * @param element Element that lists the attributes of this object.
	 */
	public Talent(Element element) { super(element); }
	
	/**
	 * Constructor that creates a Talent object from existing XML data.
	 * @param element Element that lists the attributes of this object.
	 * @param XMLID ID for this object, since Talent is a generic class.
	 */
	public Talent(Element element, String XMLID) { super(element, XMLID); }

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getColumn2Output()
	 */
	@Override
	public String getColumn2Output() {
		// Produces "<i>name:</i>  alias:  input (option; adders)", then modifiers, roll and END
		// note.
		String output = getAlias();
		if (getName() != null && getName().trim().length() > 0) { output = "<i>" + getName() + ":</i>  " + output; }
		if (getInput() != null && getInput().trim().length() > 0) { output += ":  " + getInput(); }
		if (getSelectedOption() != null) {
			output += " (" + getSelectedOption().getAlias();
			String adders = getAdderString();
			if (adders.trim().length() > 0 ) { output += "; " + adders; }
			output += ")";
		} else {
			String adders = getAdderString();
			if (adders.trim().length() > 0 ) { output += " (" + adders + ")"; }
		}
		output += getModifierString();
		// Nothing is appended unless a subclass returns a roll.
		if (getRoll() != null && getRoll().trim().length() > 0) { output += " " + getRoll(); }
		// The END note needs an ENDURANCERESERVE power, no ENDRESERVEOREND modifier, and the useWG
		// preference off.
		if (getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null &&
				GenericObject.findObjectByID(getAssignedModifiers(), "ENDRESERVEOREND") == null &&
				!HeroDesigner.getInstance().getPrefs().useWG()) {
			if (getUseENDReserve()) { output += " (uses END Reserve)"; }
			else { output += " (uses Personal END)"; }
		}
		return output;
	}

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getDialog(boolean, boolean)
	 */
	@Override
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new TalentDialog(this, isNew, isPower);
	}
	
	/**
	 * No roll by default; subclasses with a roll override this.
	 */
	public String getRoll() { return ""; }

	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#getSaveXML()
	 */
	@Override
	public Element getSaveXML() {
		// Subclasses that call super.getSaveXML get an element already renamed to TALENT.
		Element element = getGeneralSaveXML();
		element.setName("TALENT");
		return element;
	}
	
	/* (non-Javadoc)
	 * @see com.misaza.objects.GenericObject#init(org.jdom.Element)
	 */
	@Override
	protected void init(Element data) {
		// Duration is set before super.init(data), so that call can replace it. Target is set
		// after, so only the TARGET value read below can change it.
		duration = "CONSTANT";
		super.init(data);

		target = "SELFONLY";
		// SPECIAL is added at most once.
		if (!types.contains("SPECIAL")) { types.add("SPECIAL"); }

		// an explicit TARGET value overrides the default
		String targetValue = XMLUtility.getValue(data, "TARGET");
		if (targetValue != null && targetValue.trim().length() > 0) { target = targetValue; }
	}
}
