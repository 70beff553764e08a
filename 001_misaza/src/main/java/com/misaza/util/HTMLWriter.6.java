package com.misaza.util;

import com.misaza.Hero;
import com.misaza.objects.GenericObject;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.talents.LightningReflexesAll;
import com.misaza.objects.talents.LightningReflexesSingle;
import com.misaza.objects.talents.Talent;

/**
 * <P>This class is used to generate output for the Hero Designer printouts.</P>
 */
public class HTMLWriter {
    /**
     * <P>The raw template string.</P>
     */
    String raw;

    /**
     * <P>The hero that the output is being generated for.</P>
     */
    Hero hero;

    /**
     * Expands the LIGHTNING_REFLEXES section once for each lightning reflexes talent found in the
     * hero's talents, powers and equipment. Entries are joined by the optional separator and
     * limited by START, STOP and STEP.
     */
    private String getLightningReflexString(String _html){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--LIGHTNING_REFLEXES-->","<!--/LIGHTNING_REFLEXES-->",_html);
        // Stays null when the template has no LIGHTNING_REFLEXES section. It becomes an empty
        // string when the section exists but nothing matches, so callers can tell the two cases
        // apart.
        String newHTML = null;

        //If there is a subsection, then we need to parse all the lightning reflexes and put them into the HTML.  Otherwise, there is nothing to do.
        if(section != null){
            newHTML = "";

            //Find the separator that we are going to use for all the sections
            String separator = getLongValue("<!--SEPARATOR-->","<!--/SEPARATOR-->",section);
            if(separator == null){
                //No separator specified, so we won't use any.
                separator = "";
            }

            //Look for and set the start, stop, step variables.  With no other information, we'll have a start of 1, a stop of the end of the list, and an increment of 1 so we don't skip any.
            int start = 1;
            // This is the default upper bound used when no STOP value is given. It is far larger
            // than any list these loops walk.
            int stop = 999999;
            int increment = 1;

            //A start value was found, parse it out
            String text = getLongValue("<!--START-->", "<!--/START-->", section);
            // The blank check trims, but Integer.parseInt does not. A value such as " 3 " fails to
            // parse, and the default stays in place.
            if ( text != null && text.trim().length() > 0) {
                try {
                    start = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                }
            }

            //A stop value was found, parse it out
            text = getLongValue("<!--STOP-->", "<!--/STOP-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    stop = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                }
            }

            //An increment value was found, parse it out
            text = getLongValue("<!--STEP-->", "<!--/STEP-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    increment = Integer.parseInt(text);
                    // A zero or negative step is raised to 1, so the loop always moves forward. An
                    // unparseable step keeps the default of 1.
                    if (increment < 1) {
                        increment = 1;
                    }
                } catch (NumberFormatException nfe) {
                }
            }

            //Now that we have grabbed the relevent information, we can remove all the extra tags.
            String baseText = swapAllLongValues("<!--SEPARATOR-->","<!--/SEPARATOR-->","",section);
            baseText = swapAllLongValues("<!--START-->","<!--/START-->","",baseText);
            baseText = swapAllLongValues("<!--STOP-->","<!--/STOP-->","",baseText);
            baseText = swapAllLongValues("<!--STEP-->","<!--/STEP-->","",baseText);

            //Okay, now we have some lightning reflexes to parse.
            int count = 0;
            // Start and stop count only matching lightning reflexes. The step, however, advances
            // the list position, so non-matching entries also take up steps. One running count
            // covers talents, then powers, then equipment.
            for (int i = 0; i < hero.getTalents().size(); i+=increment) {
                GenericObject go = (GenericObject) hero.getTalents().get(i);
                if(go instanceof LightningReflexesSingle || go instanceof LightningReflexesAll) {
                    count++;
                    if(count < start){
                        continue;
                    }
                    if(count > stop){
                        // Passing stop ends the whole method, so later lists are never scanned
                        // once the limit is reached.
                        return newHTML;
                    }
                    Talent t = (Talent)go;

                    //Okay, so this one should be added to the list.  Put a separator in between if necessary
                    if(newHTML.trim().length() > 0){
                        newHTML += separator;
                    }

                    //Start cloning the section for the current lightning reflexes
                    String temp = getGeneralString(baseText,go);

                    //Set all the unset values to something valid
                    temp = swapValue("<!--LIGHTNING_REFLEXES_COST-->",t.getColumn1Output(),temp);
                    temp = swapValue("<!--LIGHTNING_REFLEXES_TEXT-->",t.getNamelessColumn2Output(),temp);
                    temp = swapValue("<!--LIGHTNING_REFLEXES_DISPLAY-->",go.getDisplay(),temp);
                    temp = swapValue("<!--LIGHTNING_REFLEXES_ALIAS-->",go.getAlias(),temp);
                    //Insert the notes if we are supposed to
                    if(go.isIncludeNotesInPrintout()){
                        temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->",go.getOutputNotes(),temp);
                    }
                    else if(go.getQuantity() > 1) {
                        temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->","(x" + go.getQuantity() + " number of items)",temp);
                    }
                    else{
                        temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->","",temp);
                    }
                    newHTML += temp;
                }
            }

            //if there are still more we could handle..
            if(count < stop) {
                for (int i = 0; i < hero.getPowers().size(); i++) {
                    GenericObject go = (GenericObject) hero.getPowers().get(i);
                    if (go instanceof LightningReflexesSingle || go instanceof LightningReflexesAll) {
                        count++;
                        if (count < start) {
                            continue;
                        }
                        if (count > stop) {
                            return newHTML;
                        }
                        Talent t = (Talent) go;

                        //Okay, so this one should be added to the list.  Put a separator in between if necessary
                        if (newHTML.trim().length() > 0) {
                            newHTML += separator;
                        }

                        //Start cloning the section for the current lightning reflexes
                        String temp = getGeneralString(baseText, go);

                        //Append the parent list's suffix if there is a parent list
                        String name = go.getNamelessColumn2Output();
                        if(go.getParentList() != null){
                            name += go.getParentList().getColumn2Suffix(go);
                        }

                        //Set all the unset values to something valid
                        temp = swapValue("<!--LIGHTNING_REFLEXES_COST-->", t.getColumn1Output(), temp);
                        temp = swapValue("<!--LIGHTNING_REFLEXES_TEXT-->", name, temp);
                        temp = swapValue("<!--LIGHTNING_REFLEXES_DISPLAY-->", go.getDisplay(), temp);
                        temp = swapValue("<!--LIGHTNING_REFLEXES_ALIAS-->", go.getAlias(), temp);
                        //Insert the notes if we are supposed to
                        if (go.isIncludeNotesInPrintout()) {
                            temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->", go.getOutputNotes(), temp);
                        } else if (go.getQuantity() > 1) {
                            temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->", "(x" + go.getQuantity() + " number of items)", temp);
                        } else {
                            temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->", "", temp);
                        }
                        newHTML += temp;
                    }
                }

                for (int i = 0; i < hero.getEquipment().size(); i++) {
                    GenericObject go = (GenericObject) hero.getEquipment().get(i);
                    if (go instanceof LightningReflexesSingle || go instanceof LightningReflexesAll) {
                        count++;
                        if (count < start) {
                            continue;
                        }
                        if (count > stop) {
                            return newHTML;
                        }
                        Talent t = (Talent) go;

                        //Okay, so this one should be added to the list.  Put a separator in between if necessary
                        if (newHTML.trim().length() > 0) {
                            newHTML += separator;
                        }

                        //Start cloning the section for the current lightning reflexes
                        String temp = getGeneralString(baseText, go);

                        //Append the parent list's suffix if there is a parent list
                        String name = go.getNamelessColumn2Output();
                        if(go.getParentList() != null){
                            name += go.getParentList().getColumn2Suffix(go);
                        }

                        //Set all the unset values to something valid
                        temp = swapValue("<!--LIGHTNING_REFLEXES_COST-->", t.getColumn1Output(), temp);
                        temp = swapValue("<!--LIGHTNING_REFLEXES_TEXT-->", name, temp);
                        temp = swapValue("<!--LIGHTNING_REFLEXES_DISPLAY-->", go.getDisplay(), temp);
                        temp = swapValue("<!--LIGHTNING_REFLEXES_ALIAS-->", go.getAlias(), temp);
                        //Insert the notes if we are supposed to
                        if (go.isIncludeNotesInPrintout()) {
                            temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->", go.getOutputNotes(), temp);
                        } else if (go.getQuantity() > 1) {
                            temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->", "(x" + go.getQuantity() + " number of items)", temp);
                        } else {
                            temp = swapValue("<!--LIGHTNING_REFLEXES_NOTES-->", "", temp);
                        }
                        newHTML += temp;
                    }
                }
            }
        }
        return newHTML;
    }

    /**
     * Returns the text between the first start tag and the first end tag after it, with both tags
     * left out. Returns null when either tag is missing, and an empty string when the tags are
     * adjacent.
     */
    private String getLongValue(String startTag, String endTag, String html) {
        String value = null;

        // Tags match regardless of case, but indices found in the upper-cased copy are used to cut
        // the original string. This relies on upper-casing leaving the length unchanged. For
        // example, "a<!--start-->3<!--/START-->" with the START tags yields "3".
        if ((html.toUpperCase().indexOf(startTag.toUpperCase()) >= 0) && (html.toUpperCase().indexOf(endTag.toUpperCase(), html.toUpperCase().indexOf(startTag.toUpperCase())) > 0)) {
            int index = html.toUpperCase().indexOf(startTag.toUpperCase()) + startTag.length();
            value = html.substring(index, html.toUpperCase().indexOf(endTag.toUpperCase(), index));
        }
        return value;
    }

    /**
     * Expands the MANEUVERS section once for each Maneuver in the hero's maneuver list. START and
     * STOP count Maneuvers only, while STEP advances the list position.
     */
    private String getManeuverString(String _html){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--MANEUVERS-->","<!--/MANEUVERS-->",_html);
        String newHTML = null;

        //If there is a subsection, then we need to parse all the maneuvers and put them into the HTML.  Otherwise, there is nothing to do.
        if(section != null){
            newHTML = "";

            //Find the separator that we are going to use for all the sections
            String separator = getLongValue("<!--SEPARATOR-->","<!--/SEPARATOR-->",section);
            if(separator == null){
                //No separator specified, so we won't use any.
                separator = "";
            }

            //Look for and set the start, stop, step variables.  With no other information, we'll have a start of 1, a stop of the end of the list, and an increment of 1 so we don't skip any.
            int start = 1;
            int stop = 999999;
            int increment = 1;

            //A start value was found, parse it out
            String text = getLongValue("<!--START-->", "<!--/START-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    start = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                }
            }

            //A stop value was found, parse it out
            text = getLongValue("<!--STOP-->", "<!--/STOP-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    stop = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                }
            }

            //An increment value was found, parse it out
            text = getLongValue("<!--STEP-->", "<!--/STEP-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    increment = Integer.parseInt(text);
                    if (increment < 1) {
                        increment = 1;
                    }
                } catch (NumberFormatException nfe) {
                }
            }

            //Now that we have grabbed the relevent information, we can remove all the extra tags.
            String baseText = swapAllLongValues("<!--SEPARATOR-->","<!--/SEPARATOR-->","",section);
            baseText = swapAllLongValues("<!--START-->","<!--/START-->","",baseText);
            baseText = swapAllLongValues("<!--STOP-->","<!--/STOP-->","",baseText);
            baseText = swapAllLongValues("<!--STEP-->","<!--/STEP-->","",baseText);

            //Okay, now we have some maneuvers to parse.
            int count = 0;
            // Only Maneuver instances increase the count. Any other object in the list is passed
            // over without being counted.
            for (int i = 0; i < hero.getManeuvers().size(); i+=increment) {
                GenericObject go = (GenericObject) hero.getManeuvers().get(i);
                if(go instanceof Maneuver) {
                    count++;
                    if(count < start){
                        continue;
                    }
                    if(count > stop){
                        return newHTML;
                    }
                    Maneuver maneuver = (Maneuver) go;

                    //Okay, so this one should be added to the list.  Put a separator in between if necessary
                    if(newHTML.trim().length() > 0){
                        newHTML += separator;
                    }

                    //Start cloning the section for the current maneuver
                    String temp = getGeneralString(baseText,go);

                    //Set all the unset values to something valid
                    temp = swapValue("<!--MANEUVER_COST-->",maneuver.getColumn1Output(),temp);
                    temp = swapValue("<!--MANEUVER_TEXT-->",maneuver.getNamelessColumn2Output(),temp);
                    temp = swapValue("<!--MANEUVER_NAME-->",maneuver.getAlias(),temp);
                    temp = swapValue("<!--MANEUVER_PHASE-->",maneuver.getPhase(),temp);
                    temp = swapValue("<!--MANEUVER_OCV-->",maneuver.getOCV(),temp);
                    temp = swapValue("<!--MANEUVER_DCV-->",maneuver.getDCV(),temp);
                    // Custom maneuvers print their maneuver effect. Other maneuvers print the
                    // weapon effect or the plain effect, depending on useWeapon().
                    if(maneuver.isCustom()){
                        temp = swapValue("<!--MANEUVER_EFFECT-->",maneuver.getManeuverEffect(),temp);
                    }
                    else{
                        temp = swapValue("<!--MANEUVER_EFFECT-->",maneuver.useWeapon()?maneuver.getWeaponEffect():maneuver.getEffect(),temp);
                    }
                    //Insert the notes if we are supposed to
                    if(go.isIncludeNotesInPrintout()){
                        temp = swapValue("<!--MANEUVER_NOTES-->",go.getOutputNotes(),temp);
                    }
                    else if(go.getQuantity() > 1) {
                        temp = swapValue("<!--MANEUVER_NOTES-->","(x" + go.getQuantity() + " number of items)",temp);
                    }
                    else{
                        temp = swapValue("<!--MANEUVER_NOTES-->","",temp);
                    }
                    newHTML += temp;
                }
            }
        }
        return newHTML;
    }

    /**
     * Expands the MARTIAL_ARTS section for each entry in the maneuver list. IF_MANEUVER blocks are
     * kept only for Maneuvers, and IF_NON_MANEUVER blocks only for other objects. Returns null
     * when the section is absent.
     */
    private String getMartialArtsString(String _html){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--MARTIAL_ARTS-->","<!--/MARTIAL_ARTS-->",_html);
        String newHTML = null;

        //If there is a subsection, then we need to parse all the maneuvers and put them into the HTML.  Otherwise, there is nothing to do.
        if(section != null){
            newHTML = "";

            //Find the separator that we are going to use for all the sections
            String separator = getLongValue("<!--SEPARATOR-->","<!--/SEPARATOR-->",section);
            if(separator == null){
                //No separator specified, so we won't use any.
                separator = "";
            }

            //Look for and set the start, stop, step variables.  With no other information, we'll have a start of 1, a stop of the end of the list, and an increment of 1 so we don't skip any.
            int start = 1;
            int stop = 999999;
            int increment = 1;

            //A start value was found, parse it out
            String text = getLongValue("<!--START-->", "<!--/START-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    start = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                }
            }

            //A stop value was found, parse it out
            text = getLongValue("<!--STOP-->", "<!--/STOP-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    stop = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                }
            }

            //An increment value was found, parse it out
            text = getLongValue("<!--STEP-->", "<!--/STEP-->", section);
            if ( text != null && text.trim().length() > 0) {
                try {
                    increment = Integer.parseInt(text);
                    if (increment < 1) {
                        increment = 1;
                    }
                } catch (NumberFormatException nfe) {
                }
            }

            //Now that we have grabbed the relevent information, we can remove all the extra tags.
            String baseText = swapAllLongValues("<!--SEPARATOR-->","<!--/SEPARATOR-->","",section);
            baseText = swapAllLongValues("<!--START-->","<!--/START-->","",baseText);
            baseText = swapAllLongValues("<!--STOP-->","<!--/STOP-->","",baseText);
            baseText = swapAllLongValues("<!--STEP-->","<!--/STEP-->","",baseText);

            //Okay, now we have some martial arts entries to parse.
            for (int i = start-1; i < hero.getManeuvers().size() && i < stop; i+=increment) {
                GenericObject go = (GenericObject) hero.getManeuvers().get(i);

                //Okay, so this one should be added to the list.  Put a separator in between if necessary
                if(newHTML.trim().length() > 0){
                    newHTML += separator;
                }

                //Start cloning the section for the current maneuver
                String temp = getGeneralString(baseText,go);

                //Append the parent list's suffix if there is a parent list
                String name = go.getNamelessColumn2Output();
                if(go.getParentList() != null){
                    name += go.getParentList().getColumn2Suffix(go);
                }

                //Keep the maneuver-only or the non-maneuver-only blocks depending on the object type
                String look4Maneuver = getLongValue("<!--IF_MANEUVER-->","<!--/IF_MANEUVER-->",temp);
                String look4NonManeuver = getLongValue("<!--IF_NON_MANEUVER-->","<!--/IF_NON_MANEUVER-->",temp);
                // The look4 values were read before either kind of block was removed. Each branch
                // strips the other kind first, then fills in its own blocks one at a time.
                if(go instanceof Maneuver) {
                    //Remove all lines for only generic objects
                    temp = swapAllLongValues("<!--IF_NON_MANEUVER-->","<!--/IF_NON_MANEUVER-->","",temp);
                    Maneuver maneuver = (Maneuver) go;
                    // The loop ends only when no IF_MANEUVER block remains in temp. The filled-in
                    // text must therefore not itself contain the IF_MANEUVER tags, or the same
                    // block would be found again on every pass.
                    while(look4Maneuver != null){
                        //Set all the unset values to something valid
                        String tempManeuver = swapValue("<!--MANEUVER_NAME-->", maneuver.getAlias(), look4Maneuver);
                        tempManeuver = swapValue("<!--MANEUVER_PHASE-->", maneuver.getPhase(), tempManeuver);
                        tempManeuver = swapValue("<!--MANEUVER_OCV-->", maneuver.getOCV(), tempManeuver);
                        tempManeuver = swapValue("<!--MANEUVER_DCV-->", maneuver.getDCV(), tempManeuver);
                        if (maneuver.isCustom()) {
                            tempManeuver = swapValue("<!--MANEUVER_EFFECT-->", maneuver.getManeuverEffect(), tempManeuver);
                        } else {
                            tempManeuver = swapValue("<!--MANEUVER_EFFECT-->", maneuver.useWeapon() ? maneuver.getWeaponEffect() : maneuver.getEffect(), tempManeuver);
                        }

                        //We must iterate or we'll have an infinite loop
                        temp = swapLongValue("<!--IF_MANEUVER-->","<!--/IF_MANEUVER-->",tempManeuver,temp);
                        look4Maneuver = getLongValue("<!--IF_MANEUVER-->","<!--/IF_MANEUVER-->",temp);
                    }
                }
                else{
                    //Remove all lines for only maneuvers
                    temp = swapAllLongValues("<!--IF_MANEUVER-->","<!--/IF_MANEUVER-->","",temp);
                    while(look4NonManeuver != null){
                        //We must iterate or we'll have an infinite loop
                        temp = swapLongValue("<!--IF_NON_MANEUVER-->","<!--/IF_NON_MANEUVER-->",look4NonManeuver,temp);
                        look4NonManeuver = getLongValue("<!--IF_NON_MANEUVER-->","<!--/IF_NON_MANEUVER-->",temp);
                    }
                }

                //Set all the unset values to something valid
                temp = swapValue("<!--MA_COST-->",go.getColumn1Output(),temp);
                temp = swapValue("<!--MA_TEXT-->",name,temp);
                temp = swapValue("<!--MA_DISPLAY-->",go.getDisplay(),temp);
                temp = swapValue("<!--MA_ALIAS-->",go.getAlias(),temp);
                //Insert the notes if we are supposed to
                if(go.isIncludeNotesInPrintout()){
                    temp = swapValue("<!--MA_NOTES-->",go.getOutputNotes(),temp);
                }
                else if(go.getQuantity() > 1) {
                    temp = swapValue("<!--MA_NOTES-->","(x" + go.getQuantity() + " number of items)",temp);
                }
                else{
                    temp = swapValue("<!--MA_NOTES-->","",temp);
                }
                newHTML += temp;
            }
        }
        return newHTML;
    }

    /**
     * Evaluates an arithmetic string. Each parenthesised group is evaluated recursively and
     * replaced by its rounded result as text before the outer expression is parsed. Inner results
     * are therefore rounded before the outer operations use them.
     */
    public String getMathString(String _mathstring){
        //Generic definition of a string that will be computed upon
        String first = "";
        String last = "";
        String middle = "";
        String newHTML = "";

        //Find parenthesised groups first and evaluate their contents recursively, so that they are handled before the rest of the expression
        while(_mathstring.indexOf("(") >= 0 && _mathstring.indexOf(")",_mathstring.indexOf("(")) > 0){
            int startIndex = _mathstring.indexOf("(");
            int numOpen = 1;
            int stopIndex = -1;

            //try to find the close parenthesis matching this open one
            for(int i=startIndex+1; i<_mathstring.length(); i++){
                if(_mathstring.charAt(i) == '('){
                    numOpen++;
                }
                if(_mathstring.charAt(i) == ')'){
                    // Nested openings raise the depth, so only the close at depth 1 ends the
                    // group. For example, in "2*(3+(1+1))" the group is "3+(1+1)", and it is
                    // itself evaluated the same way.
                    if(numOpen > 1){
                        numOpen--;
                    }
                    else{
                        stopIndex = i;
                        break;
                    }
                }
            }
            first = _mathstring.substring(0,startIndex);
            middle = _mathstring.substring(startIndex+1,stopIndex);
            last = _mathstring.substring(stopIndex+1,_mathstring.length());
            _mathstring = first + getMathString(middle) + last;
        }
        newHTML = "" + Rounder.roundHalfUp(parseMathString(_mathstring));
        return newHTML;
    }

    /**
     * Repeats the MODIFIERS section once for each modifier assigned to the parent, with no
     * separator. Returns null when the section is absent, and an empty string when there are no
     * modifiers.
     */
    private String getModifierString(String _html,GenericObject _parent){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--MODIFIERS-->","<!--/MODIFIERS-->",_html);

        //If there is a subsection, then we need to parse all the modifiers and put them into the HTML.  Otherwise, there is nothing to do.
        String modifierString = null;
        if(section != null){
            modifierString = "";
            for(int i=0; i<_parent.getAssignedModifiers().size(); i++){
                Modifier modifier = (Modifier) _parent.getAssignedModifiers().get(i);
                //Fill in the section for this modifier
                String temp2 = getGeneralString(section,modifier);
                temp2 = swapValue("<!--MODIFIER_XMLID-->",modifier.getXMLID(),temp2);
                temp2 = swapValue("<!--MODIFIER_DISPLAY-->",modifier.getDisplay(),temp2);
                temp2 = swapValue("<!--MODIFIER_ALIAS-->",modifier.getAlias(),temp2);
                temp2 = swapValue("<!--MODIFIER_TEXT-->",modifier.getNamelessColumn2Output(),temp2);
                // The value is the modifier's total value in its fractional form.
                temp2 = swapValue("<!--MODIFIER_VALUE-->",modifier.getFraction(modifier.getTotalValue()),temp2);
                modifierString += temp2;
            }
        }
        return modifierString;
    }

    /**
     * Returns the TEMPLATE_NAME text as written, untrimmed. Returns "[unknown]" when the tag is
     * missing or holds only whitespace.
     */
    public String getName(){
        String name = getLongValue("<!--TEMPLATE_NAME-->","<!--/TEMPLATE_NAME-->",raw);
        if(name == null || name.trim().length() == 0){
            name = "[unknown]";
        }
        return name;
    }

}
