/*
 * Formats display text for disads whose XMLID is ENRAGED. The user input comes right after the
 * alias, ahead of the modifiers, and an assigned BERSERK adder's alias sits just before that
 * input. While the text is built, that adder's display flag is turned off, so the modifier and
 * adder passes skip it. Those passes also skip any adder whose display flag is already off. The
 * flag is reset to its earlier value before the method returns. The remaining layout and the
 * parenthesis grouping follow Disadvantage.
 */
package com.misaza.objects.disads;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.modifiers.Modifier;

import org.jdom.Element;

public class Enraged extends Disadvantage{

	public Enraged(Element i_generalDis){
		super(i_generalDis);
	}


	/**
	 * Builds the display text, leaving out adders that are not shown in the string
	 */
	public String getColumn2Output(){
		String returnVal = "";

		returnVal = getAlias();
		returnVal += ": ";

		/**
		 * Put in user input
		 */
		Adder berserk = null;
		boolean berserkDisplay = true;
		if(this.getInput() != null && this.getInput().trim().length() > 0){
			// With user input present, a BERSERK adder is flagged hidden and its alias is written
			// just before the input. The flag is set on the assigned adder itself and is put back
			// before this method returns.
			berserk = (Adder)GenericObject.findObjectByID(getAssignedAdders(), "BERSERK");
			if(berserk != null){
				berserkDisplay = berserk.displayInString();
				berserk.setDisplayInString(false);
				returnVal += " "+berserk.getAlias();
			}
			// The input is written here, before the modifiers, unlike in Disadvantage, where it
			// follows them.
			returnVal += " "+this.getInput();
		}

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
				// Adders hidden from the display string are left out of a modifier's adder list.
				if(!adder.displayInString()){
					continue;
				}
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


		// For each adder, include their information as well
		int parenCount = 0;
		int loopVal = 0;
		// Same grouping and separator rules as Disadvantage. Only optional adders are checked for
		// the display flag, so a required adder's option text is shown even when the adder is
		// hidden.
		for(Adder adder : getAvailableAdders()){
            loopVal++;
            if(getAssignedAdders().contains(adder)){
            	Adder assignedAdder = getAssignedAdders().get(getAssignedAdders().indexOf(adder));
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
            		// A hidden optional adder contributes nothing, but loopVal has already counted
            		// it.
            		if(assignedAdder.displayInString()){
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
            	}
            }else{
            	// adder not assigned
        	}
        }

		loopVal = 0;
		for(Adder adder : getAssignedAdders()){
            loopVal ++;
			// loopVal is incremented before the hidden check, so hidden adders still shift which
			// adder counts as first in this pass.
			if(!adder.displayInString()){
				continue;
			}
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

		// Closes every "(" group left open by either adder pass.
		while(parenCount > 0){
			returnVal += ")";
			parenCount--;
		}

		if(returnVal.trim().endsWith(":")){
			String tempString = returnVal.trim();
			returnVal = tempString.substring(0, tempString.length()-1);
		}

		// Sets the flag back to the value read before it was hidden, so a BERSERK adder that was
		// already hidden stays hidden.
		if(berserk != null){
			berserk.setDisplayInString(berserkDisplay);
		}

		return returnVal;
	}

}
