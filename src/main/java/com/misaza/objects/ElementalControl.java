package com.misaza.objects;

import com.misaza.HeroDesigner;
import com.misaza.objects.modifiers.Linked;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.ui.dialog.ElementalControlDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import javax.swing.JPanel;

import org.jdom.Element;

public class ElementalControl extends List {
	private String error;
	
	/**
	 * Creates an Elemental Control from the given XML element and type.
	 * 
	 * @param e
	 * @param t
	 */
	public ElementalControl(Element e, String t) {
		super(e, t);
		// Slots may cost between 1 and 9999 points.
		minimumCost = 1;
		maxCost = 9999;
		minSet = true;
		maxSet = true;
	}
	
	/**
	 * Creates an Elemental Control from the given XML element.
	 * 
	 * @param e
	 */
	public ElementalControl(Element e) {
		super(e);
		minimumCost = 1;
		maxCost = 9999;
		minSet = true;
		maxSet = true;
	}
	
	/**
	 * Creates an Elemental Control with a base cost of 5.
	 * @param e
	 */
	public ElementalControl(String e) {
		super(e);
		minimumCost = 1;
		// Only this constructor sets the base cost. The XML constructors take it from the element.
		baseCost = 5;
		maxCost = 9999;
		minSet = true;
		maxSet = true;
	}
	
	/**
	 * Initialization code for constructor 
	 */
	public void init(Element e) {
		super.init(e);
		abbreviation = "EC";
	}
	
	/**
	 * Returns the real cost of a child slot within this EC.
	 * @param o
	 * @return
	 */
	public double getRealCostForChild(GenericObject o) {
		// 6E templates use the inherited list pricing. The rules below apply only to other
		// templates.
		if(HeroDesigner.getActiveTemplate().is6E())
			return super.getRealCostForChild(o);
		
		// Work on copies so the child's own lists are left untouched
		ArrayList<Adder> adders = o.getAssignedAdders();
		ArrayList<Modifier> powerMods = (ArrayList)((ArrayList)o.getAssignedModifiers()).clone();
		
		// Get the active cost of the power with this list's adders applied
		ArrayList<Adder> newAdders = (ArrayList)adders.clone();
		newAdders.addAll(getAssignedAdders());
		o.setAssignedAdders(newAdders);
		double newTotal = o.getActiveCost();
		o.setAssignedAdders(adders);
		// The slot is priced on whichever is larger: the list's own active cost, or the child's
		// extra cost once the list adders are applied. For example, a list at 10 and a child at 30
		// with the list adders gives max(10, 20) = 20.
		double totalDBL = Math.max(getActiveCost(), (newTotal - getActiveCost()));
		
		// If the value of the base cost is zero, don't bother with anything.
		if (totalDBL == 0)
			return 0;
		
		// Get total of all the negative costs (like Limitation, Charges, Requires A Roll, etc...)
		ArrayList<Modifier> negMods = new ArrayList<Modifier>();
		double negative = 0;
		for(int i=0; i< getAssignedModifiers().size(); i++) {
			Modifier m = getAssignedModifiers().get(i);
			if(m.getTotalValue() < 0) {
				// A negative list modifier is added only when the child has no modifier with the
				// same XMLID, so it is not counted twice. Generic, custom and plain MODIFIER
				// entries are always added, since sharing an XMLID does not make them the same
				// modifier.
				if(GenericObject.findObjectByID(powerMods, m.getXMLID()) == null || 
					m.getXMLID().equals("GENERIC_OBJECT") || m.getXMLID().equals("CUSTOM_MODIFIER") ||
					m.getXMLID().equals("MODIFIER"))
					negMods.add(m);
			}
		}
		powerMods.addAll(negMods);
		
		for(Modifier m : powerMods) {
			if(m.getTotalValue() < 0) {
				negative += m.getTotalValue();
			}
		}
		
		// Divide the cost by one plus the total of the negative modifiers.
		double newCost = totalDBL / (1 + Math.abs(negative));

		// If there are any negative modifiers on the power, round to a whole number (halves round down)
		if(negative != 0)
			newCost = Rounder.roundHalfDown(newCost);
		
		// A slot never costs less than 1 point, even after heavy limitations.
		if (newCost < 1)
			newCost = 1;
		
		// The child's own multiplier takes priority over the list's multiplier. A multiplier is
		// applied only when there is an active hero whose rules allow multipliers.
		if(HeroDesigner.getActiveHero()!=null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && o.getMultiplier()!=1)
			newCost = Rounder.roundHalfDown(newCost * o.getMultiplier());
		else if(HeroDesigner.getActiveHero()!=null && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && getMultiplier()!=1)
			newCost = Rounder.roundHalfDown(newCost * getMultiplier());
		
		return newCost;
	}
	
	/**
	 * Returns the second column information for an object.
	 * @return XHTML data describing the second column information.  
	 */
	public String getColumn2Output() {
		if(HeroDesigner.getActiveTemplate().is6E())
			return super.getColumn2Output();
		
		String out = "";
		if(getName().trim().length() > 0) {
			out += "<i>" + getName() + ":</i>  ";
		}
        
		// The cast truncates the active cost before it is doubled, so an active cost of 7.5 shows
		// as 14-point powers.
		out += getAlias()+", "+((int)getActiveCost()*2)+"-point powers";
  
		// Display Adders
		String temp = getAdderString();
		if(temp.trim().length() > 0)
			out += ", "+temp;
		
		// Display Modifiers
		temp = getModifierString();
		out +=(temp);
		
		return out;
	}
	
	public boolean objectAllowed(GenericObject o, boolean showError) {
		if(HeroDesigner.getActiveTemplate().is6E())
			return super.objectAllowed(o, showError);
		
		boolean allowed = true;
		// Special case for Compound Powers.  Every component power must be allowed for the compound power to be added
		if(o instanceof CompoundPower) {
			CompoundPower cp = (CompoundPower)o;
			for(int i=0; i<cp.getPowers().size(); i++) {
				// Every component is checked recursively. A non-empty compound power is accepted
				// as soon as all its components pass, and skips the checks below.
				allowed = objectAllowed(cp.getPowers().get(i), showError);
				if(!allowed)
					return allowed;
			}
			if(cp.getPowers().size() > 0)
				return true;
		}
		List origList = o.getParentList();
		
		// The parent is set to this list for the duration of the checks, so that cost and modifier
		// rules see the slot as inside the EC. The exits after the type checks put the original
		// list back.
		o.setParent(this);
			
		if(!o.allowsOtherModifiers() && getAssignedModifiers().size() > 0) {
			error = o.getAlias()+" is not allowed to have Modifiers assigned to it in its current configuration.\n\n"+
								o.getAlias()+" will be placed outside of the list.";
			o.setParent(origList);
			return false;
		}
		if(o instanceof VariablePowerPool) {
			allowed = false;
			error = "You cannot add a VPP into an Elemental Control.  The Variable Power Pool will be placed outside of the Elemental Control.";
		}
		else if(o instanceof List) {
			error = "You cannot add a List into an Elemental Control.  New list will be placed outside of the Elemental Control.";
			allowed = false;
		}
		else if(getAssignedModifiers().size() > 0 && HeroDesigner.getInstance().getPrefs().isModifierIntelligenceOn()) {
			List parentCpy = o.getParentList();
			// The parent is cleared while the list modifiers are tried directly on the power. The
			// parent is restored at the end of this block.
			o.setParent(null);
			ArrayList<Modifier> enhModifiers = getAssignedModifiers();
			ArrayList<Modifier> powerMods = o.getAssignedModifiers();
			
			ArrayList<Modifier> newModifiers = (ArrayList<Modifier>)powerMods.clone();
			ArrayList<Modifier> modsToAdd = new ArrayList<Modifier>();
			for(int i=0; i< enhModifiers.size(); i++) {
				Modifier m = enhModifiers.get(i);
				// Only list modifiers the power doesn't already have need to be checked
				if(GenericObject.findObjectByID(powerMods, m.getXMLID()) == null) {
					modsToAdd.add(m);
				}
			}
			newModifiers.addAll(modsToAdd);
			
			o.setAssignedModifiers(newModifiers);
			// Check each list modifier to see if it is allowed on the power
			for(int i=modsToAdd.size()-1; i >= 0; i--) {
				Modifier m = modsToAdd.get(i);
				newModifiers.remove(m);
				o.setAssignedModifiers(newModifiers);
				String reason = m.included(o);
				if(reason.trim().length()>0) {
					error = m.getAlias()+" cannot be applied to "+o.getAlias()+".\n\n"+
								"Reason:  "+reason+"\n\n"+
								o.getAlias()+" will be placed outside of the Elemental Control.";
					allowed = false;
					break;
				}
				newModifiers.add(m);
			}
			o.setAssignedModifiers(powerMods);
			o.setParent(parentCpy);
		}
		if(!allowed) {
			o.setParent(origList);
			return allowed;
		}
		
		Linked link = (Linked)GenericObject.findObjectByID(o.getAssignedModifiers(), "LINKED");
		// A getLinkAcrossFramework value of 2 rejects a link to a slot in another framework. Other
		// positive values only warn, and showError is then cleared so no further popup appears
		// during this call.
		if(link != null && HeroDesigner.getActiveHero().getRules().getLinkAcrossFramework() > 0) {
			GenericObject linkedObj = link.getValue();
			if(linkedObj != null && linkedObj.getParentList() != null && (o.getMainPower() == null || linkedObj.getMainPower() == null || !o.getMainPower().equals(linkedObj.getMainPower())) &&
					(linkedObj.getParentList() instanceof Multipower || linkedObj.getParentList() instanceof ElementalControl || linkedObj.getParentList() instanceof VariablePowerPool)) {
				// Two slots of the same framework linked together
				if(HeroDesigner.getActiveHero().getRules().getLinkAcrossFramework() == 2) {
					error = "You cannot Link two different slots of a Power Framework";
					allowed = false;
				}
				else {
					String temp = "Warning!  You should not Link two different slots of a Power Framework.  Use a Compound Power instead.";
					if(showError) {
						PopupMessage m = PopupMessage.getInstance(HeroDesigner.getAppFrame(), (JPanel)HeroDesigner.getAppFrame().getContentPane(), temp, true);
						m.setVisible(true);
						showError = false;
					}
				}
			}
		}
		
		if(!allowed) {
			o.setParent(origList);
			return allowed;
		}
		
		if(o.getTypes().contains("SPECIAL")) {
			String temp = "Warning!  "+o.getDisplay()+" should not be placed in an Elemental Control (or any other Power Framework).";
			// A setting of 1 shows a warning when showError is set. A setting of 2 rejects the
			// power. Any other value accepts it silently.
			if(showError && HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() == 1) {
				PopupMessage m = PopupMessage.getInstance(HeroDesigner.getAppFrame(), (JPanel)HeroDesigner.getAppFrame().getContentPane(), temp, true);
				m.setVisible(true);
			}
			else if(HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() == 2) {
				error = temp;
				o.setParent(origList);
				return false;
			}
			allowed = true;
		}
		else if(o.getOrigAPPerEnd() == 0 && o.getEndUsage() == 0) {
			String temp = "Warning!  Elemental Controls should not contain abilities that do not cost END (barring GM permission).";
			// This uses the same 1 = warn, 2 = reject scheme as the SPECIAL check, applied to
			// abilities with no END cost.
			if(showError && HeroDesigner.getActiveHero().getRules().getNonENDUsingAbilityInEC() == 1) {
				PopupMessage m = PopupMessage.getInstance(HeroDesigner.getAppFrame(), (JPanel)HeroDesigner.getAppFrame().getContentPane(), temp, true);
				m.setVisible(true);
			}
			else if(HeroDesigner.getActiveHero().getRules().getNonENDUsingAbilityInEC() == 2) {
				error = temp;
				o.setParent(origList);
				return false;
			}
			allowed = true;
		}
		else {
			if(o instanceof CompoundPower) {
				CompoundPower cp = (CompoundPower)o;
				for(int i=0; i<cp.getPowers().size(); i++) {
					GenericObject o2 = cp.getPowers().get(i);
					if(o2.getTypes().contains("SPECIAL") && HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() > 0) {
						String temp = "Warning!  "+o2.getDisplay()+" should not be placed in an Elemental Control (or any other Power Framework).";
						if(showError && HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() == 1) {
							PopupMessage m = PopupMessage.getInstance(HeroDesigner.getAppFrame(), (JPanel)HeroDesigner.getAppFrame().getContentPane(), temp, true);
							m.setVisible(true);
						}
						else if(HeroDesigner.getActiveHero().getRules().getSpecialTypeInFramework() == 2) {
							error = temp;
							o.setParent(origList);
							return false;
						}
						allowed = true;
						o.setParent(origList);
						return allowed;
					}
					else if(o2.getAPPerEnd() == 0 && o2.getEndUsage() == 0 && HeroDesigner.getActiveHero().getRules().getNonENDUsingAbilityInEC() > 0) {
						String temp = "Warning!  Elemental Controls should not contain abilities that do not cost END (barring GM permission).";
						if(showError && HeroDesigner.getActiveHero().getRules().getNonENDUsingAbilityInEC() == 1) {
							PopupMessage m = PopupMessage.getInstance(HeroDesigner.getAppFrame(), (JPanel)HeroDesigner.getAppFrame().getContentPane(), temp, true);
							m.setVisible(true);
						}
						else if(HeroDesigner.getActiveHero().getRules().getNonENDUsingAbilityInEC() == 2) {
							error = temp;
							o.setParent(origList);
							return false;
						}
						allowed = true;
						o.setParent(origList);
						return allowed;
					}
				}
				o.setParent(origList);
				return allowed;
			}
			// A slot cheaper than twice the EC's active cost is still allowed; the user is only
			// told that the slot cost will be raised.
			if((o.getActiveCost() < getActiveCost()*2) && o.getMainPower() == null ||
				(o.getMainPower() != null) && o.getMainPower().getActiveCost() < getActiveCost()*2) {
				String temp = "The Active Cost on the Power is less than the minimum for the EC.  The cost of the slot will be increased to match the EC minimum.";
				if(showError) {
					PopupMessage m = PopupMessage.getInstance(HeroDesigner.getAppFrame(), (JPanel)HeroDesigner.getAppFrame().getContentPane(), temp, true);
					m.setVisible(true);
				}
				allowed = true;
			}
		}
		o.setParent(origList);
		return allowed;
	}
	
	public String getRejectionMessage() {
		// With no recorded reason, the generic list rejection text is returned.
		if(error == null)
			return "You cannot add a List into an Elemental Control.  New list will be placed outside of the Elemental Control.";
		return error;
	}
	
	/**
	 * Returns the XML for the Elemental Control that contains its information.
	 */
	public Element getSaveXML() {
		Element e = getGeneralSaveXML();
		e.setName("ELEMENTAL_CONTROL");
		// QUANTITY is written as an attribute so that restoreFromSave can read it back.
		e.setAttribute("QUANTITY", getQuantity()+"");
		return e;
	}

	public void restoreFromSave(Element e) {
		super.restoreFromSave(e);
		// A missing, blank or non-numeric QUANTITY falls back to 1.
		String temp = XMLUtility.getValue(e, "QUANTITY");
		if(temp != null && temp.trim().length() > 0) {
			try {
				quantity = Integer.parseInt(temp);
			}
			catch (Exception ex) {
				quantity = 1;
			}
		}
		else {
			quantity = 1;
		}
	}
		
	/**
	 * Outputs the information for this object to a dialog
	 * @param isNew	Whether the Elemental Control is new
	 * @param isPower	Unused
	 */
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new ElementalControlDialog(this, isNew);
	}
}
