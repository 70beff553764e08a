/*
 * Formats display text for disads whose XMLID is REPUTATION. The layout is the same as in
 * Disadvantage: alias, modifiers, user input, then two adder passes. In the first pass, a later
 * "(" text inside an open group is merged into that group with "; " rather than starting a new
 * one. A required adder whose option text lacks a "(" and is first in the available list is
 * preceded by ", " rather than a space. The second pass uses the plain Disadvantage rules, and all
 * open groups are closed at the end.
 */
package com.misaza.objects.disads;

import com.misaza.objects.Adder;
import com.misaza.objects.modifiers.Modifier;

import org.jdom.Element;

public class Reputation extends Disadvantage{

	public Reputation(Element i_generalDis){
		super(i_generalDis);
	}


	/**
	 * Builds the display text, joining further parenthesized adders into an open parenthesis with semicolons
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
		int loopVal = 0;
		for(Adder adder : getAvailableAdders()){
            loopVal++;
            if(getAssignedAdders().contains(adder)){
            	Adder assignedAdder = getAssignedAdders().get(getAssignedAdders().indexOf(adder));
            	// A required adder shows only its non-blank selected option text, copied into
            	// optionTxt so that only the copy is shortened.
            	if(assignedAdder.isRequired() && assignedAdder.getSelectedOption() != null && assignedAdder.getSelectedOption().getAlias().trim().length() > 0){
            		String optionTxt = assignedAdder.getSelectedOption().getAlias();
            		if(optionTxt.trim().startsWith("(")){
        				// Inside an open group, a further "(" text is joined with "; " and loses
        				// its first character. E.g. "(Frequently" then "(Known" gives "
        				// (Frequently;  Known)". Only the text is shortened; the option's alias
        				// is left unchanged.
        				if(parenCount > 0){
        					returnVal += "; ";
        					optionTxt = optionTxt.trim().substring(1);
        				}else{
        					if(optionTxt.indexOf(")") < 0){
        						parenCount ++;
        					}
        				}
        				returnVal += " ";
        			}else{
        				// For a required adder at the first available position, ", " is written.
        				// E.g. option "Small Group" gives "Reputation: , Small Group" when no
        				// modifiers or input precede it.
        				if(loopVal == 1){
        					returnVal += ", ";
        				}else{
        					if(parenCount > 0){
        						returnVal += getAdderSeparator()+" ";
        					}else{
        						returnVal += ", ";
        					}
        				}
        			}
            		returnVal += optionTxt;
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

        			// Optional adder text gets the same merging. E.g. an open "(Frequently" then
        			// "(Extreme" gives " (Frequently;  Extreme", and the group is closed once at
        			// the end.
        			if(addAdderTxt.trim().startsWith("(")){
        				if(parenCount > 0){
        					returnVal += "; ";
        					addAdderTxt = addAdderTxt.trim().substring(1);
        				}else{
            				if(addAdderTxt.indexOf(")") < 0){
            					parenCount ++;
            				}
        				}
        				// The space is added in both cases, which gives the double space after ";
        				// " when merging.
        				returnVal += " ";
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
		// Assigned adders missing from the available list are not merged: each "(" text here opens
		// its own group. loopVal restarts while parenCount carries over.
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

		// Appends one ")" for each group still open after both passes.
		while(parenCount > 0){
			returnVal += ")";
			parenCount--;
		}


		// If nothing followed "Reputation: ", the trimmed string loses its trailing colon.
		if(returnVal.trim().endsWith(":")){
			String tempString = returnVal.trim();
			returnVal = tempString.substring(0, tempString.length()-1);
		}

		return returnVal;
	}

}
