/*
 * Formats display text for disads whose XMLID is HUNTED. The layout is the same as in
 * Disadvantage: alias, modifiers, user input, then two adder passes with parenthesis grouping.
 * There are two differences. An assigned NCI adder whose display text equals its alias has its
 * alias changed to "NCI", which stays changed after the call. Also, every modifier, the first
 * included, is preceded by ", ".
 */
package com.misaza.objects.disads;

import com.misaza.objects.Adder;
import com.misaza.objects.modifiers.Modifier;

import org.jdom.Element;

public class Hunted extends Disadvantage{

	public Hunted(Element i_generalDis){
		super(i_generalDis);
	}

	/**
	 * Hack for just hunted
	 */
	public String getColumn2Output(){
		String returnVal = "";

		returnVal = getAlias();
		returnVal += ": ";

		/**
		 * Put in modifiers
		 */
		int loopCount = 0;
		for(Modifier mod : this.getAssignedModifiers()){
			String temp = "";
			loopCount ++;
			// loopCount has already been incremented, so this branch is taken for every modifier.
			// E.g. one modifier "Watching" gives "Hunted: , Watching".
			if(loopCount > 0){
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
			// The user input follows the modifiers and comes before any adders.
			returnVal += " "+this.getInput();
		}

		// For each adder, include their information as well
		int parenCount = 0;
		// Counts every available adder, assigned or not, to decide which one gets a single space
		// instead of a separator.
		int loopVal = 0;
		for(Adder adder : getAvailableAdders()){
            loopVal++;
            if(getAssignedAdders().contains(adder)){
            	Adder assignedAdder = getAssignedAdders().get(getAssignedAdders().indexOf(adder));
	    		// The alias is changed on the assigned adder itself, not on a copy of the text.
	    		// Later calls and other readers of the alias see "NCI", and the display check no
	    		// longer matches unless the display text is also "NCI".
	    		if(assignedAdder.getXMLID().equals("NCI") && assignedAdder.getDisplay().equals(assignedAdder.getAlias())){
	    			assignedAdder.setAlias("NCI");
	    		}
	    		// A required adder shows only its non-blank selected option text; otherwise it
	    		// adds nothing.
	    		if(assignedAdder.isRequired() && assignedAdder.getSelectedOption() != null && assignedAdder.getSelectedOption().getAlias().trim().length() > 0){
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
		// This pass handles assigned adders missing from the available list. loopVal restarts,
		// while open groups from the first pass still count.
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

		// Appends one ")" for each group opened without a closing parenthesis.
		while(parenCount > 0){
			returnVal += ")";
			parenCount--;
		}

		// If no text followed "Hunted: ", the trimmed string loses its trailing colon.
		if(returnVal.trim().endsWith(":")){
			String tempString = returnVal.trim();
			returnVal = tempString.substring(0, tempString.length()-1);
		}

		return returnVal;
	}

}
