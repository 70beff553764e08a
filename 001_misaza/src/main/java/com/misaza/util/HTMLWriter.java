package com.misaza.util;

import com.misaza.Hero;
import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Generates HTML Output files.  Currently works with single character and group record generation.
 * The HTML has a simple notation.  Character sections of a template are marked by a
 * <!--CHARACTER--><!--/CHARACTER--> pair, which is filled in once for every character written out.
 */
public class HTMLWriter 
{   
    // Properties
    ArrayList<String> fileExtensions;
    String raw;
    Hero hero;
    
    // States
    boolean is6E = false;
    
    
    /**-----------------------------------------------------------------------------------------------------------
     * Parse constant math formulas that may or may not calculate float values utilizing +, -, *, /, ^
     * Returns the string as a double. Returns -1 on a malformed formula.
     * @param str The string to convert to a double.
     * @return double
     */
    private static double parseMathString(String str) {
        // Holds the tokens as number, operator, number, ... so numbers always sit at even indices
        // and the reduction loops below step by 2.
        ArrayList<String> calcs = new ArrayList<String>();
        String strProcess = purifyMathString(str.trim());
        String prevChar = null;
        String nextChar = null;
        
        // Extract all characters from string and load into ArrayList.  Parse coherent numbers
        // into a single element in the ArrayList.  A coherent number may contain decimal points.
        while(strProcess.length() > 0) {
            
            // Read a coherent number.
            int beginpoint = 0;
            int endpoint = 0;
            for(int i = 0; i < strProcess.length(); i++) {
                // If character at i is not a number or a decimal point, number has ended
                if(!Character.isDigit(strProcess.charAt(i))
                   && strProcess.charAt(i) != '.') {            
                    endpoint = i;
                    break;
                }
            }
            
            // If endpoint == 0 then either the rest of the string is a single number or
            // it does not start with a number.
            if(endpoint == 0) {
                
                // Nothing parsed yet counts as malformed; otherwise the rest is the last number.
                if(calcs.size() == 0) {
                    return -1;
                } else {
                    calcs.add(strProcess);
                    break;
                }
            }
            
            // Store coherent number to ArrayList
            calcs.add(strProcess.substring(beginpoint, endpoint));
            
            // String no longer contains the coherent number.
            strProcess = strProcess.substring(endpoint, strProcess.length()).trim();
            
            // Only one operator character is taken, so "5+-2" is read as "+" followed by "-2",
            // which does not start with a digit.
            if(strProcess.length() > 0) {
                // A single operation remains which should be added to the ArrayList
                String operation = strProcess.substring(0, 1);
                strProcess = strProcess.substring(1, strProcess.length()).trim();
                
                // If operation is the last in the string then revert to -1
                if(strProcess.length() == 0) {
                    // A trailing operator such as "5+" has no right operand.
                    return -1;
                }
                
                // Place operation to ArrayList
                if(operation.equals("+") || operation.equals("-") 
                   || operation.equals("*") || operation.equals("/") || operation.equals("^")) {
                    
                    // A subtraction is stored as the addition of the next number multiplied by -1.
                    if(operation.equals("-")) {
                        // "5-2" becomes [5, +, -1, *, 2]. The multiplication pass then gives [5,
                        // +, -2.0], and the addition pass gives 3.0.
                        calcs.add("+");
                        calcs.add("-1");
                        calcs.add("*");
                        
                    // Just add non-negative operations.
                    } else {
                        calcs.add(operation);
                    }
                } else {
                    
                    // Invalid operation, revert to -1 and return
                    return -1;
                }
            }
        }
        
        // Now that the ArrayList is set, do math.  After a calculation the same position is checked again.
        int i = 0;
        // The index does not move after a reduction, so chains fold from the left: "2^3^2" gives
        // (2^3)^2 = 64.
        while(i < calcs.size() - 1) {
        
            // Check for exponentiation
            if(calcs.get(i + 1).equals("^")) {
                
                double result = Math.pow(Double.parseDouble(calcs.get(i)), 
                                         Double.parseDouble(calcs.get(i + 2)));
                calcs.remove(i + 2);
                calcs.remove(i + 1);
                calcs.remove(i);
                // The result is stored back as its text form, e.g. "8.0", and parsed again by
                // later passes.
                calcs.add(i, "" + result);
            } else {
                i += 2;
            }
        }
        i = 0;
        while(i < calcs.size() - 1) {
        
            // Check for multiplication
            if(calcs.get(i + 1).equals("*")) {
                
                double result = Double.parseDouble(calcs.get(i).toString()) *
                                                   Double.parseDouble(calcs.get(i + 2).toString());
                calcs.remove(i + 2);
                calcs.remove(i + 1);
                calcs.remove(i);
                calcs.add(i, "" + result);
            } else {
                i += 2;
            }
        }
        i = 0;
        while(i < calcs.size() - 1) {
        
            // Check for division
            if(calcs.get(i + 1).equals("/")) {
                
                double result = Double.parseDouble(calcs.get(i).toString()) /
                                Double.parseDouble(calcs.get(i + 2).toString());
                calcs.remove(i + 2);
                calcs.remove(i + 1);
                calcs.remove(i);
                calcs.add(i, "" + result);
            } else {
                i += 2;
            }
        }
        i = 0;
        while(i < calcs.size() - 1) {
        
            // Check for addition
            if(calcs.get(i + 1).equals("+")) {
                
                double result = Double.parseDouble(calcs.get(i).toString()) +
                                                       Double.parseDouble(calcs.get(i + 2).toString());
                calcs.remove(i + 2);
                calcs.remove(i + 1);
                calcs.remove(i);
                calcs.add(i, "" + result);
            } else {
                i += 2;
            }
        }
        return Double.parseDouble(calcs.get(0));
    }
    
    
    /**-----------------------------------------------------------------------------------------------------------
     * Clean a string for Math parsing.  Returns a new string containing only the digits and the
     * characters '+', '-', '*', '/', '^', '(', ')' and '.' of the given string.
     * @param str String The string to filter out for Math parsing.
     * @return String The Math String to be parsed.
     */
    private static String purifyMathString(String str)
    {
        // Keeps the order of the kept characters; whitespace and letters are removed.
        StringBuffer output = new StringBuffer();
        String specialChars = "+-*/^().";
        for(int i = 0; i < str.length(); i++) {
            char character = str.charAt(i);
            
            // If Character is a digit or special character, add to output.
            if(Character.isDigit(character)) {
                output.append(character);
            } else if(specialChars.indexOf("" + character) >= 0) {
                output.append(character);
            }
        }
        return output.toString();
    }
    
	
	/**-----------------------------------------------------------------------------------------------------------
	 * Java Constructor.  Initializes the reader
     * @param html The HTML to initialize
	 **/
	public HTMLWriter(File html) throws Exception
	{
        // Read the HTML template file
        FileInputStream fis = new FileInputStream(html);
        byte [] bytes = new byte[fis.available()];
        fis.read(bytes);
        fis.close();
        
        // The bytes are decoded with the platform default charset.
        raw = new String(bytes);
		getFileExtensions();
	}
    
    
	/**-----------------------------------------------------------------------------------------------------------
	 * Filter the <!--IF_type--> sections of the HTML by the types of a Generic Object.  If the object does not
     * have the type, the section is removed; otherwise the section's tags are replaced by its content.
	 * @param str String The HTML to filter
	 * @param type String The type named in the section tags
	 * @param go GenericObject The object whose types are tested
	 * @return String The parsed HTML
	 **/
	private String filterByType(String str, String type, GenericObject go)
	{
		// Both tags are built from the type name, so "<!--IF_X-->" only pairs with "<!--/IF_X-->".
		String LongValue = getLongValue("<!--IF_"+type+"-->", "<!--/IF_"+type+"-->",str);
		
		// For each section of the type in the HTML, remove it if the object does not have the type.
		while(LongValue != null) {
			
			// Does the Generic Object have the type?
			if(!go.getTypes().contains(type)) {
				str = swapLongValue("<!--IF_"+type+"-->", "<!--/IF_"+type+"-->", "", str);
			} else {
				str = swapLongValue("<!--IF_"+type+"-->", "<!--/IF_"+type+"-->", LongValue, str);
			}
			LongValue = getLongValue("<!--IF_"+type+"-->", "<!--/IF_"+type+"-->", str);
		}
		return str;
	}
    
    
    /**-----------------------------------------------------------------------------------------------------------
     * Generate a combat record for several characters.  Every <!--CHARACTER--> section is filled with the
     * output of each Hero in turn.
     * @param list The Hero(es) to write
     * @return The HTML String to write to a file.
     **/
    public String generateCombatRecord(ArrayList<Hero> list) throws Exception
    {
        String str = raw;
        
        // The active hero is replaced for each written hero and set back afterwards.
        Hero originalActiveHero = HeroDesigner.getActiveHero();
        
        // If hidden template descriptor exists in HTML template, remove them
        str = swapAllLongValues("<!--TEMPLATE_NAME-->", "<!--/TEMPLATE_NAME-->", "", str);
        str = swapAllLongValues("<!--TEMPLATE_DESCRIPTION-->", "<!--/TEMPLATE_DESCRIPTION-->", "", str);
        
        // Set HeroDesigner version
        str = swapValue("<!--APP_VERSION-->", HeroDesigner.version, str);
        
        // Replace the <!--CHARACTER--> LongValues one after another.
        // First, get the first instance of <!--CHARACTER-->
        HeroDesigner.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // This overwrites the template in the raw field with the body of the first CHARACTER
        // section. After this method returns, raw no longer holds the whole template.
        raw = getLongValue("<!--CHARACTER-->", "<!--/CHARACTER-->", str);
        
        GenericObject charVal = null;
                
        // An empty or blank CHARACTER section ends the loop and keeps its tags in the output.
        while(raw != null && raw.trim().length() > 0)
        {
            String CharactersOutput = "";

            // Each section receives the output of every hero in list order. An empty list replaces
            // the section with "".
            for(Hero h : list) {
            
                // Send hero to be written out
                HeroDesigner.getInstance().setActiveHero(h);
                HeroDesigner.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String StemVal = generateOutput(h.getImageFileName(), h);
                CharactersOutput += StemVal;      
            }
            
            str = swapLongValue("<!--CHARACTER-->", "<!--/CHARACTER-->",CharactersOutput, str);
            
            // Get the next <!--CHARACTER-->
            raw = getLongValue("<!--CHARACTER-->", "<!--/CHARACTER-->", str);
        }
        
        // Restore the original active character
        HeroDesigner.getInstance().setActiveHero(originalActiveHero);
        HeroDesigner.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
        return str;
    }
    
    
    /**-----------------------------------------------------------------------------------------------------------
     * Generate the output for the active Hero.
     * @param imageFileName The image file name passed on to the output.
     * @return The HTML String to write to a file.
     **/
    public String generateOutput(String imageFileName) throws Exception
    {
        // Writes the hero that is active when the call is made.
        return generateOutput(imageFileName, HeroDesigner.getActiveHero());
    }
	
	
}
