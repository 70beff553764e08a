/*
 * Builds disadvantage objects from XML elements, prices them and formats their one-line display
 * text. The static factory picks a subclass from the element's XMLID, and the protected
 * constructor hands the element to the superclass. The display text is the alias, then the
 * modifier descriptions, then the user input, then the adders in two passes. Those passes share a
 * count of open parenthesized groups, which are closed at the end. The cost is the base cost plus
 * level scaling plus every assigned adder's real cost, held between the minimum and maximum bounds
 * when those are set.
 */
package com.misaza.objects.disads;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.DisadDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class Disadvantage extends GenericObject {

	/**
	 * The XMLID is trimmed and upper-cased before it is compared, so " hunted " also yields a
	 * Hunted. A null, blank or unmatched XMLID falls back to a plain Disadvantage.
	 */
	public static Disadvantage getInstance(Element i_generalDis){
		String tempID = XMLUtility.getValue(i_generalDis,"XMLID");
		if(tempID != null && tempID.trim().length() != 0){
			if(tempID.trim().toUpperCase().equals("ENRAGED")){
				return new Enraged(i_generalDis);
			}else if(tempID.trim().toUpperCase().equals("HUNTED")){
				return new Hunted(i_generalDis);
			}else if(tempID.trim().toUpperCase().equals("REPUTATION")){
				return new Reputation(i_generalDis);
			}else if(tempID.trim().toUpperCase().equals("SUSCEPTIBILITY")){
				return new Susceptibility(i_generalDis);
			}else{
				return new Disadvantage(i_generalDis);
			}
		}else{
			return new Disadvantage(i_generalDis);
		}
	}

	/**
	 * Goes between adders that follow an open "(" group in the display text; replaced in init when
	 * the element has an ADDERSEPARATOR value.
	 */
	protected String adderSeparator = ";";

	/**
	 * Returns whether or not to include this item in the template being used
	 */
	public boolean includedInTemplate(){
		// With no sources set in the preferences every disad is included; otherwise it is included
		// when any preferred source appears in this object's inherited sources list.
		if(HeroDesigner.getInstance().getPrefs().getSources().size() > 0){
			for(String source : HeroDesigner.getInstance().getPrefs().getSources()){
				if(sources.contains(source)){
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}

	protected Disadvantage(Element i_generalDis){
		super(i_generalDis);
	}

	/**
	 * Returns if this disad allows modifiers or not
	 */
	public boolean allowsOtherModifiers(){
		// True only when the active template reports 6E.
		if(HeroDesigner.getActiveTemplate().is6E()){
			return true;
		}else{
			return false;
		}
	}

	public String getAdderSeparator(){
		return adderSeparator;
	}

	public String getColumn2Output(){
		String returnVal = "";

		returnVal = getAlias();
		returnVal += ": ";

		/**
		 * Put in modifiers
		 */
		int loopCount = 0;
		// The first modifier is prefixed with a space and later ones with ", ". Each modifier
		// contributes its alias, its input after ":  ", the aliases of its own modifiers, its
		// selected option alias and its adder aliases.
		for(Modifier mod : this.getAssignedModifiers()){
			String temp = "";
			loopCount ++;
			if(loopCount > 1){
				temp += ", ";
			}else{
				temp += " ";
			}
			temp += mod.getAlias();

			double mTotal = mod.getTotalValue();

			String adderResult = "";
			for(Adder adder : mod.getAssignedAdders()){
				if(adderResult.length() > 0){
					adderResult += ", ";
				}
				adderResult += adder.getAlias();
				mTotal -= adder.getBaseCost();
			}

			if(mod.getInput() != null && mod.getInput().trim().length() > 0){
				if(temp.trim().length() > 0){
					temp += ":  ";
				}
				temp += mod.getInput();
			}

		    for(Modifier otherMod : mod.getAssignedModifiers()){
		    	temp += ", "+otherMod.getAlias();
		    }

			// The option alias is appended directly, with no separator before it.
			if(mod.getSelectedOption() != null){
				temp += mod.getSelectedOption().getAlias();
			}
			if(adderResult.trim().length() > 0){
				if(temp.trim().length() > 0){
					temp += ", ";
				}
				temp += adderResult;
			}

			if(temp.trim().length() > 0){
				returnVal += temp;
			}
		}

		/**
		 * Put in user input
		 */
		if(this.getInput() != null && this.getInput().trim().length() > 0){
			returnVal += " "+this.getInput();
		}

		// For each adder, include their information as well
		int parenCount = 0;
		// loopVal counts every available adder, assigned or not. "First" therefore means first in
		// the available list: if that adder is unassigned, the first adder printed still gets a
		// separator instead of a single space.
		int loopVal = 0;
		for(Adder adder : getAvailableAdders()){
            loopVal++;
            if(getAssignedAdders().contains(adder)){
            	Adder assignedAdder = getAssignedAdders().get(getAssignedAdders().indexOf(adder));
            	// A required adder shows only its selected option text, and only when that text is
            	// non-blank; a required adder without such text adds nothing.
            	if(assignedAdder.isRequired() && assignedAdder.getSelectedOption() != null && assignedAdder.getSelectedOption().getAlias().trim().length() > 0){
            		// Text starting with "(" gets a leading space. If it has no ")", it opens a
            		// group that later non-"(" adders join with the adder separator. E.g.
            		// "(Frequently" then "Mild" gives " (Frequently; Mild", and the closing ")"
            		// comes after both passes.
            		if(assignedAdder.getSelectedOption().getAlias().trim().startsWith("(")){
        				returnVal += " ";
        				if(assignedAdder.getSelectedOption().getAlias().indexOf(")") < 0){
        					parenCount ++;
        				}
        			}else{
        				if(loopVal == 1){
        					returnVal += " ";
        				}else{
        					if(parenCount > 0){
        						returnVal += getAdderSeparator()+" ";
        					}else{
        						returnVal += ", ";
        					}
        				}
        			}
            		returnVal += assignedAdder.getSelectedOption().getAlias();
            	}else if(assignedAdder.isRequired()){
            		// Nothing to add here
            	}else{
            		// An optional adder is shown as its alias, selected option and input, joined
            		// by ":  ". If all three are blank, it is skipped without output.
            		String addAdderTxt = "";
            		addAdderTxt = assignedAdder.getAlias();
            		if(assignedAdder.getSelectedOption() != null){
            			if(addAdderTxt.trim().length() > 0){
            				addAdderTxt += ":  ";
            			}
            			addAdderTxt += assignedAdder.getSelectedOption().getAlias();
            		}
            		if(assignedAdder.getInput() != null && assignedAdder.getInput().trim().length() > 0){
            			if(addAdderTxt.trim().length() > 0){
            				addAdderTxt += ":  ";
            			}
            			addAdderTxt += assignedAdder.getInput();
            		}
        			if(addAdderTxt.trim().length() == 0){
        				continue;
        			}

        			if(addAdderTxt.trim().startsWith("(")){
        				returnVal += " ";
        				if(addAdderTxt.indexOf(")") < 0){
        					parenCount ++;
        				}
        			}else{
        				if(loopVal == 1){
        					returnVal += " ";
        				}else{
        					if(parenCount > 0){
        						returnVal += getAdderSeparator()+" ";
        					}else{
        						returnVal += ", ";
        					}
        				}
        			}
        			returnVal += addAdderTxt;
            	}
            }else{
            	// adder not assigned
        	}
        }

		loopVal = 0;
		// This pass formats assigned adders that are absent from the available list, with the same
		// rules. loopVal restarts here, but parenCount carries over from the first pass.
		for(Adder adder : getAssignedAdders()){
            loopVal ++;
            if(getAvailableAdders().contains(adder)){
            	// Do nothing, it's covered above
            }else{
            	// assigned adder
            	String addAdderTxt = "";
        		addAdderTxt = adder.getAlias();
        		if(adder.getSelectedOption() != null){
        			if(addAdderTxt.trim().length() > 0){
        				addAdderTxt += ":  ";
        			}
        			addAdderTxt += adder.getSelectedOption().getAlias();
        		}
        		if(adder.getInput() != null && adder.getInput().trim().length() > 0){
        			if(addAdderTxt.trim().length() > 0){
        				addAdderTxt += ":  ";
        			}
        			addAdderTxt += adder.getInput();
        		}
    			if(addAdderTxt.trim().length() == 0){
    				continue;
    			}

    			if(addAdderTxt.trim().startsWith("(")){
    				returnVal += " ";
    				if(addAdderTxt.indexOf(")") < 0){
    					parenCount ++;
    				}
    			}else{
    				if(loopVal == 1){
    					returnVal += " ";
    				}else{
    					if(parenCount > 0){
    						returnVal += getAdderSeparator()+" ";
    					}else{
    						returnVal += ", ";
    					}
    				}
    			}
    			returnVal += addAdderTxt;
            }
        }

		// Closes every group left open by the passes above, one ")" per group.
		while(parenCount > 0){
			returnVal += ")";
			parenCount--;
		}

		// When nothing followed the alias, "Alias: " is trimmed to "Alias:" and then loses the
		// colon, giving "Alias".
		if(returnVal.trim().endsWith(":")){
			String tempString = returnVal.trim();
			returnVal = tempString.substring(0, tempString.length()-1);
		}

		return returnVal;
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower){
		return new DisadDialog(this,isNew);
	}

	protected void init(Element i_generalDis){
		super.init(i_generalDis);

		String disAdderSep = XMLUtility.getValue(i_generalDis,"ADDERSEPARATOR");
		if(disAdderSep != null){
			this.adderSeparator = disAdderSep;
		}
	}

	public Element getSaveXML(){
		Element returnElement = getGeneralSaveXML();
		returnElement.setName("DISAD");

		return returnElement;
	}

	/**
	 * Returns the total points this disad is worth.
	 */
	public double getTotalCost(){
		// Clears the inherited enhancerApplied state on each recomputation.
		enhancerApplied = null;

		double returnVal = getBaseCost();

		// Calculate level scaling
		if(getLevelValue() != 0){
			// Skipped when the level value is zero. E.g. 10 levels at a level value of 5 and a
			// level cost of 5 add 10 to the base cost.
			returnVal += (getLevels() / getLevelValue()) * getLevelCost();
		}

		// Add any required adders
		for(Adder adder : getAssignedAdders()){
			if(adder.isRequired()){
				returnVal += adder.getRealCost();
			}
		}

		// Add any optional adders
		for(Adder adder : getAssignedAdders()){
			if(!adder.isRequired()){
				returnVal += adder.getRealCost();
			}
		}

		// Clamp to the minimum and maximum values, if set
		if(returnVal < this.getMinimumCost() && this.isMinSet()){
			// The minimum is tested first, so the maximum is applied only when the total is not
			// below a set minimum.
			returnVal = getMinimumCost();
		}else if(returnVal > this.getMaxCost() && this.isMaxSet()){
			returnVal = getMaxCost();
		}

		return returnVal;
	}

}
