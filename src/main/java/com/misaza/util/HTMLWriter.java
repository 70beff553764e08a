/*
 * Fills an HTML template with one character's data, using repeated search and replace on comment
 * tags such as <!--CHARACTER_NAME--> and on paired sections such as <!--IF_X-->...<!--/IF_X-->.
 * The constructor loads the template into raw and strips its file-extension sections.
 * generateOutput first sets hero and is6E, which every helper reads. It then resolves tags in a
 * fixed order: header values, speed phases, text blocks, characteristics, point totals, list
 * sections, attribute lookups, math, regex tests and replacement rules. Each list helper fills one
 * copy of a section per object through getGeneralString. All tag matching goes through
 * getLongValue and the swap methods, which ignore letter case.
 */
package com.misaza.util;

import com.misaza.Hero;
import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.CharAffectingObject;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.EnergyDefense;
import com.misaza.objects.characteristics.Intelligence;
import com.misaza.objects.characteristics.Leaping;
import com.misaza.objects.characteristics.PhysicalDefense;
import com.misaza.objects.characteristics.Presence;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.perks.Perk;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.DamageResistance;
import com.misaza.objects.powers.ForceField;
import com.misaza.objects.powers.ForceWall;
import com.misaza.objects.powers.MentalDefense;
import com.misaza.objects.powers.Power;
import com.misaza.objects.powers.PowerDefense;
import com.misaza.objects.skills.CombatLevels;
import com.misaza.objects.skills.Skill;
import com.misaza.objects.skills.SkillLevels;
import com.misaza.objects.talents.LightningReflexesAll;
import com.misaza.objects.talents.LightningReflexesSingle;
import com.misaza.objects.talents.Talent;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.ImageIcon;
import org.jdom.Element;

/**
 * Generates HTML Output files.  Currently works with single character and group record generation.
 * The HTML has a simple notation.  Character sections of a template are marked by a
 * <!--CHARACTER--><!--/CHARACTER--> pair, which is filled in once for every character written out.
 */
public class HTMLWriter 
{   
    // Properties
    ArrayList<String> fileExtensions;
    /**
     * Template text. The constructor loads it and getFileExtensions removes its FILE_EXTENSION
     * sections. generateOutput reads it as the template for one character, getName and
     * getDescription read metadata from it, and generateCombatRecord overwrites it with each
     * CHARACTER section body in turn. After a combat record run it holds whatever value ended that
     * loop, not the original page.
     */
    String raw;
    /**
     * Character currently being written. It is set at the top of each generateOutput call and read
     * by every list helper, movement helper and attribute lookup, so none of those helpers may run
     * before generateOutput has assigned it.
     */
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
        // Holds the tokens in order, alternating number and operator; "2+3*4" becomes [2, +, 3, *,
        // 4]. Every evaluation pass below relies on numbers sitting at even positions and
        // operators at odd ones, which is why those passes step by two.
        ArrayList<String> calcs = new ArrayList<String>();
        // Only digits, the four operators, ^, parentheses and dots survive, so spaces and letters
        // vanish before tokenizing: "3 apples + 4" becomes "3+4", and "1,000" becomes "1000"
        // because the comma is dropped.
        String strProcess = purifyMathString(str.trim());
        
        // Extract all characters from string and load into ArrayList.  Parse coherent numbers
        // into a single element in the ArrayList.  A coherent number may contain decimal points.
        while(strProcess.length() > 0) {
            
            // Read a coherent number.
            int beginpoint = 0;
            // Defaults to the whole remainder, so when the rest of the string is all digits and
            // dots, the whole rest becomes one number and no operator follows.
            int endpoint = strProcess.length();
            for(int i = 0; i < strProcess.length(); i++) {
                // If character at i is not a number or a decimal point, number has ended
                if(!Character.isDigit(strProcess.charAt(i))
                   && strProcess.charAt(i) != '.') {            
                    // The first character that is neither a digit nor a dot ends the number; a
                    // second dot does not, so "1.2.3" is taken as one token and fails later when
                    // it is parsed.
                    endpoint = i;
                    break;
                }
            }
            
            // If endpoint == 0 then the rest of the string does not start with a number.
            if(endpoint == 0) {
                
                // Nothing parsed yet counts as malformed; otherwise the rest is the last number.
                if(calcs.size() == 0) {
                    // A formula that opens with an operator, such as "-3" or "+2", reaches here
                    // with nothing parsed yet, so the method returns -1 and getMathString prints
                    // "-1".
                    return -1;
                } else {
                    // A non-numeric rest after at least one number is stored as one token; when it
                    // is a signed number, as in "2*-3", the tokens become [2, *, -3] and
                    // evaluation yields -6.0.
                    calcs.add(strProcess);
                    break;
                }
            }
            
            // Store coherent number to ArrayList
            calcs.add(strProcess.substring(beginpoint, endpoint));
            
            // String no longer contains the coherent number.
            strProcess = strProcess.substring(endpoint, strProcess.length()).trim();
            
            if(strProcess.length() > 0) {
                // A single operation remains which should be added to the ArrayList
                String operation = strProcess.substring(0, 1);
                // The single operator character is cut off and surrounding spaces trimmed, so the
                // next pass of the outer loop starts directly at the following number.
                strProcess = strProcess.substring(1, strProcess.length()).trim();
                
                // If operation is the last in the string then revert to -1
                if(strProcess.length() == 0) {
                    // A trailing operator such as "4+" has no right-hand number to apply to, so
                    // the whole formula is treated as malformed and -1 is returned.
                    return -1;
                }
                
                // Place operation to ArrayList
                if(operation.equals("+") || operation.equals("-") 
                   || operation.equals("*") || operation.equals("/") || operation.equals("^")) {
                    
                    // A subtraction is stored as the addition of the next number multiplied by -1.
                    if(operation.equals("-")) {
                        // Subtraction is rewritten so it is evaluated in the addition pass: "5-2"
                        // becomes [5, +, -1, *, 2]; the multiplication pass folds that to [5, +,
                        // -2.0] and the addition pass gives 3.0.
                        calcs.add("+");
                        calcs.add("-1");
                        calcs.add("*");
                        
                    // Just add non-negative operations.
                    } else {
                        // Any of +, *, / and ^ goes in unchanged as its own token; the validity
                        // check above already rejected every other character.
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
        // Exponent pass. It runs first so ^ binds tighter than * and +, and because the index
        // stays put after each merge, chains fold from the left: "2^3^2" gives (2^3)^2 = 64.0.
        while(i < calcs.size() - 1) {
        
            // Check for exponentiation
            if(calcs.get(i + 1).equals("^")) {
                
                // Operands are parsed from their token text each time, so earlier results stored
                // back as strings such as "8.0" parse again without trouble.
                double result = Math.pow(Double.parseDouble(calcs.get(i)), 
                                         Double.parseDouble(calcs.get(i + 2)));
                // Removing from the highest position down keeps positions i and i+1 valid while
                // the three tokens of the operation are taken out of the list.
                calcs.remove(i + 2);
                calcs.remove(i + 1);
                calcs.remove(i);
                // The result replaces the three tokens at position i, so the loop checks the same
                // position again against whatever operator now follows it.
                calcs.add(i, "" + result);
            } else {
                // No exponent at this number, so skip the number and its operator and look at the
                // next number.
                i += 2;
            }
        }
        i = 0;
        // Multiplication and division pass, taken left to right at equal strength: "8/2*3" gives
        // (8/2)*3 = 12.0, not 8/(2*3).
        while(i < calcs.size() - 1) {
        
            // Check for multiplication or division, taken from left to right
            if(calcs.get(i + 1).equals("*") || calcs.get(i + 1).equals("/")) {
                
                // Division by zero follows double arithmetic and yields Infinity or NaN instead of
                // throwing an exception.
                double result = calcs.get(i + 1).equals("*")
                                ? Double.parseDouble(calcs.get(i).toString()) * Double.parseDouble(calcs.get(i + 2).toString())
                                : Double.parseDouble(calcs.get(i).toString()) / Double.parseDouble(calcs.get(i + 2).toString());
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
        // Addition pass; after the earlier passes only + tokens remain between numbers, including
        // the ones created for subtraction.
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
        // With every operator folded, exactly one token remains; a lone number such as "7" returns
        // straight from here as 7.0.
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
        // Characters are copied in their original order, so the relative position of every
        // surviving number and operator is kept.
        StringBuffer output = new StringBuffer();
        // Parentheses are kept here; getMathString resolves every parenthesised group before it
        // calls parseMathString, so none should reach the tokenizer.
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
        // The buffer is sized from available() and filled by a single read, then the stream is
        // closed before the bytes are decoded.
        byte [] bytes = new byte[fis.available()];
        fis.read(bytes);
        fis.close();
        
        // new String(bytes) decodes with the platform default charset, so template characters
        // outside ASCII depend on that setting.
        raw = new String(bytes);
		// Called for its side effect: the first call caches the declared extensions and removes
		// every FILE_EXTENSION section from raw, so those declarations never reach generated
		// output.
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
		// Only the first section of this type is examined per pass. Each swap removes one pair of
		// tags, so the loop ends once every section of this type has been kept or dropped.
		String LongValue = getLongValue("<!--IF_"+type+"-->", "<!--/IF_"+type+"-->",str);
		
		// For each section of the type in the HTML, remove it if the object does not have the type.
		while(LongValue != null) {
			
			// Does the Generic Object have the type?
			if(!go.getTypes().contains(type)) {
				// The object lacks the type, so the section and its content disappear from the
				// HTML.
				str = swapLongValue("<!--IF_"+type+"-->", "<!--/IF_"+type+"-->", "", str);
			} else {
				// The object has the type, so only the tags go and the content stays:
				// <!--IF_ATTACK-->x<!--/IF_ATTACK--> becomes x.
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
        // Works on a copy of the full template, because raw itself is reused below to hold one
        // CHARACTER section body at a time.
        String str = raw;
        
        // Saved so it can be restored after the loop, because each listed hero is made the active
        // one while it is written.
        Hero originalActiveHero = HeroDesigner.getActiveHero();
        
        // If hidden template descriptor exists in HTML template, remove them
        str = swapAllLongValues("<!--TEMPLATE_NAME-->", "<!--/TEMPLATE_NAME-->", "", str);
        // Template name and description sections are metadata read by getName and getDescription,
        // so they are removed from the record.
        str = swapAllLongValues("<!--TEMPLATE_DESCRIPTION-->", "<!--/TEMPLATE_DESCRIPTION-->", "", str);
        
        // Set HeroDesigner version
        str = swapValue("<!--APP_VERSION-->", HeroDesigner.version, str);
        
        // Replace the <!--CHARACTER--> LongValues one after another.
        // First, get the first instance of <!--CHARACTER-->
        HeroDesigner.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // raw now holds only the first CHARACTER section body. generateOutput uses raw as its
        // template, so each hero is rendered from this fragment rather than from the whole page.
        raw = getLongValue("<!--CHARACTER-->", "<!--/CHARACTER-->", str);
        
                
        // Stops at the first missing or blank CHARACTER section. A blank section is left in the
        // page with its tags, together with any sections after it.
        while(raw != null && raw.trim().length() > 0)
        {
            // Collects every hero's rendering of the current section, concatenated in list order
            // with nothing between them.
            String CharactersOutput = "";

            for(Hero h : list) {
            
                // Send hero to be written out
                HeroDesigner.getInstance().setActiveHero(h);
                HeroDesigner.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Each hero's own image file name feeds the IMAGE sections of its fragment; a null
                // or blank name removes them.
                String StemVal = generateOutput(h.getImageFileName(), h);
                CharactersOutput += StemVal;      
            }
            
            // Replaces the first CHARACTER section of the page with the combined output. A page
            // with two such sections therefore gets the whole list twice, once in each section.
            str = swapLongValue("<!--CHARACTER-->", "<!--/CHARACTER-->",CharactersOutput, str);
            
            // Get the next <!--CHARACTER-->
            raw = getLongValue("<!--CHARACTER-->", "<!--/CHARACTER-->", str);
        }
        
        // Restore the original active character
        HeroDesigner.getInstance().setActiveHero(originalActiveHero);
        // Restoring happens only on normal completion; an exception from generateOutput leaves the
        // last hero active and the wait cursor showing.
        HeroDesigner.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
        // After this method raw holds the null or blank value that ended the loop, so later
        // getName, getDescription or generateOutput calls on this instance no longer see the
        // original template.
        return str;
    }
    
    
    /**-----------------------------------------------------------------------------------------------------------
     * Generate the output for the active Hero.
     * @param imageFileName The image file name passed on to the output.
     * @return The HTML String to write to a file.
     **/
    public String generateOutput(String imageFileName) throws Exception
    {
        // Renders the currently active hero through the same path as the two-argument form.
        return generateOutput(imageFileName, HeroDesigner.getActiveHero());
    }
	
	

	
	
	/**
	 * Builds the full page for one hero from raw. It sets hero and is6E first because nearly every
	 * helper reads them. It then resolves tags in a fixed order, so later steps such as attribute
	 * lookups, MATH, REGMATCH and the REPLACE rules also act on text produced by earlier ones.
	 */
	public String generateOutput( String imageFilename, Hero hero ) throws Exception {
		this.hero = hero;
		// is6E comes from the application's active template, not from the hero. It switches
		// movement units and the point formulas below.
		is6E = HeroDesigner.getInstance().getActiveTemplate().is6E();
  	    // Template metadata sections are removed before anything else, so their text never reaches
  	    // the output.
  	    String output = swapAllLongValues( "<!--TEMPLATE_DESCRIPTION-->", "<!--/TEMPLATE_DESCRIPTION-->", "", swapAllLongValues( "<!--TEMPLATE_NAME-->", "<!--/TEMPLATE_NAME-->", "", raw ) );

  	    // Readable stamp pattern with day name, day, month, year and time of day, used for
  	    // TIMESTAMP and the save stamp.
  	    SimpleDateFormat format = new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss");
  	    // Compact stamp from year down to seconds with no separators, used for EXPORT_ID.
  	    SimpleDateFormat exportIDFormat = new SimpleDateFormat( "yyyyMMddHHmmss");
  	    
  	    output = swapValue( "<!--APP_VERSION-->", HeroDesigner.version, output );
  	    // TIMESTAMP and EXPORT_ID each call new Date(), so they can differ by a second when the
  	    // clock ticks between the two calls.
  	    output = swapValue( "<!--TIMESTAMP-->", format.format( new Date() ), output );
  	    output = swapValue( "<!--EXPORT_ID-->", exportIDFormat.format( new Date() ), output );
  	    // Without a save file the stamp reads "Never"; otherwise it is the save file's
  	    // last-modified time in the same format as TIMESTAMP.
  	    output = swapValue( "<!--CHARACTER_SAVE_TIMESTAMP-->", (hero.getSaveFile() != null) ? format.format( new Date( hero.getSaveFile().lastModified() ) ).toString() : "Never", output );
  	    // File name only, without its directory; empty when the hero has never been saved.
  	    output = swapValue( "<!--CHARACTER_FILE-->", (hero.getSaveFile() != null) ? hero.getSaveFile().getName() : "", output );
  	    output = swapValue( "<!--CHARACTER_NAME-->", hero.getCharacterName(), output );
  	    output = swapValue( "<!--ALTERNATE_IDS-->", hero.getAlternateIdentities(), output ); 
  	    output = swapValue( "<!--PLAYER_NAME-->", hero.getPlayerName(), output ); 
  	    output = swapValue( "<!--CAMPAIGN_NAME-->", hero.getCampaignName(), output );
  	    output = swapValue( "<!--GENRE-->", hero.getGenre(), output );
  	    output = swapValue( "<!--GM-->", hero.getGm(), output );
  	    output = swapValue( "<!--HAIR_COLOR-->", hero.getHairColor(), output );
  	    output = swapValue( "<!--EYE_COLOR-->", hero.getEyeColor(), output );

  	    // Index 5 is read as INT here and in the characteristic blocks below; the cast expects
  	    // that slot to hold an Intelligence.
  	    Characteristic ch = hero.getCharacteristic( 5 );
  	    if ( ch != null ) { output = swapValue( "<!--PER_ROLL-->", ((Intelligence)ch).getPERRoll(), output ); }
  	    else { output = swapValue( "<!--PER_ROLL-->", "", output ); }
  	    
  	    // Index 7 is read as PRE; its attack text fills PRE_ATTACK, or the tag is emptied when the
  	    // characteristic is absent.
  	    ch = hero.getCharacteristic( 7 );
  	    if ( ch != null ) { output = swapValue( "<!--PRE_ATTACK-->", ((Presence)ch).getPREAttack(), output ); }
  	    else { output = swapValue( "<!--PRE_ATTACK-->", "", output ); }

  	    // Index 11 is read as SPD. When it exists, each phase section is kept or dropped according
  	    // to the speed; otherwise all phase sections are removed in the else branch below.
  	    ch = hero.getCharacteristic( 11 );
  	    if ( ch != null ) {
  	    	// Speeds are rounded down before lookup, so a SPD of 4.9 counts as 4 in the phase
  	    	// tables.
  	    	int primarySpeed = (int)Rounder.roundDown( ch.getPrimaryValue() );
  	    	int secondarySpeed = (int)Rounder.roundDown( ch.getSecondaryValue() );
  	    	
  	    	// All 48 section bodies are read up front from the same output. A missing section
  	    	// gives null, and its later swap finds no tags and changes nothing.
  	    	String s1 = getLongValue( "<!--IF_PRIMARY_PHASE_1-->", "<!--/IF_PRIMARY_PHASE_1-->", output );
  	    	String s2 = getLongValue( "<!--IF_PRIMARY_PHASE_2-->", "<!--/IF_PRIMARY_PHASE_2-->", output );
  	    	String s3 = getLongValue( "<!--IF_PRIMARY_PHASE_3-->", "<!--/IF_PRIMARY_PHASE_3-->", output );
  	    	String s4 = getLongValue( "<!--IF_PRIMARY_PHASE_4-->", "<!--/IF_PRIMARY_PHASE_4-->", output );
  	    	String s5 = getLongValue( "<!--IF_PRIMARY_PHASE_5-->", "<!--/IF_PRIMARY_PHASE_5-->", output );
  	    	String s6 = getLongValue( "<!--IF_PRIMARY_PHASE_6-->", "<!--/IF_PRIMARY_PHASE_6-->", output );
  	    	String s7 = getLongValue( "<!--IF_PRIMARY_PHASE_7-->", "<!--/IF_PRIMARY_PHASE_7-->", output );
  	    	String s8 = getLongValue( "<!--IF_PRIMARY_PHASE_8-->", "<!--/IF_PRIMARY_PHASE_8-->", output );
  	    	String s9 = getLongValue( "<!--IF_PRIMARY_PHASE_9-->", "<!--/IF_PRIMARY_PHASE_9-->", output );
  	    	String s10 = getLongValue( "<!--IF_PRIMARY_PHASE_10-->", "<!--/IF_PRIMARY_PHASE_10-->", output );
  	    	String s11 = getLongValue( "<!--IF_PRIMARY_PHASE_11-->", "<!--/IF_PRIMARY_PHASE_11-->", output );
  	    	String s12 = getLongValue( "<!--IF_PRIMARY_PHASE_12-->", "<!--/IF_PRIMARY_PHASE_12-->", output );

  	    	// Bodies printed when the secondary speed acts in the given phase.
  	    	String n1 = getLongValue( "<!--IF_SECONDARY_PHASE_1-->", "<!--/IF_SECONDARY_PHASE_1-->", output );
  	    	String n2 = getLongValue( "<!--IF_SECONDARY_PHASE_2-->", "<!--/IF_SECONDARY_PHASE_2-->", output );
  	    	String n3 = getLongValue( "<!--IF_SECONDARY_PHASE_3-->", "<!--/IF_SECONDARY_PHASE_3-->", output );
  	    	String n4 = getLongValue( "<!--IF_SECONDARY_PHASE_4-->", "<!--/IF_SECONDARY_PHASE_4-->", output );
  	    	String n5 = getLongValue( "<!--IF_SECONDARY_PHASE_5-->", "<!--/IF_SECONDARY_PHASE_5-->", output );
  	    	String n6 = getLongValue( "<!--IF_SECONDARY_PHASE_6-->", "<!--/IF_SECONDARY_PHASE_6-->", output );
  	    	String n7 = getLongValue( "<!--IF_SECONDARY_PHASE_7-->", "<!--/IF_SECONDARY_PHASE_7-->", output );
  	    	String n8 = getLongValue( "<!--IF_SECONDARY_PHASE_8-->", "<!--/IF_SECONDARY_PHASE_8-->", output );
  	    	String n9 = getLongValue( "<!--IF_SECONDARY_PHASE_9-->", "<!--/IF_SECONDARY_PHASE_9-->", output );
  	    	String n10 = getLongValue( "<!--IF_SECONDARY_PHASE_10-->", "<!--/IF_SECONDARY_PHASE_10-->", output );
  	    	String n11 = getLongValue( "<!--IF_SECONDARY_PHASE_11-->", "<!--/IF_SECONDARY_PHASE_11-->", output );
  	    	String n12 = getLongValue( "<!--IF_SECONDARY_PHASE_12-->", "<!--/IF_SECONDARY_PHASE_12-->", output );

  	    	// Bodies printed when the primary speed does not act in the given phase.
  	    	String nx1 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_1-->", "<!--/IF_NOT_PRIMARY_PHASE_1-->", output );
  	    	String nx2 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_2-->", "<!--/IF_NOT_PRIMARY_PHASE_2-->", output );
  	    	String nx3 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_3-->", "<!--/IF_NOT_PRIMARY_PHASE_3-->", output );
  	    	String nx4 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_4-->", "<!--/IF_NOT_PRIMARY_PHASE_4-->", output );
  	    	String nx5 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_5-->", "<!--/IF_NOT_PRIMARY_PHASE_5-->", output );
  	    	String nx6 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_6-->", "<!--/IF_NOT_PRIMARY_PHASE_6-->", output );
  	    	String nx7 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_7-->", "<!--/IF_NOT_PRIMARY_PHASE_7-->", output );
  	    	String nx8 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_8-->", "<!--/IF_NOT_PRIMARY_PHASE_8-->", output );
  	    	String nx9 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_9-->", "<!--/IF_NOT_PRIMARY_PHASE_9-->", output );
  	    	String nx10 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_10-->", "<!--/IF_NOT_PRIMARY_PHASE_10-->", output );
  	    	String nx11 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_11-->", "<!--/IF_NOT_PRIMARY_PHASE_11-->", output );
  	    	String nx12 = getLongValue( "<!--IF_NOT_PRIMARY_PHASE_12-->", "<!--/IF_NOT_PRIMARY_PHASE_12-->", output );

  	    	// Bodies printed when the secondary speed does not act in the given phase.
  	    	String s_nx1 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_1-->", "<!--/IF_NOT_SECONDARY_PHASE_1-->", output );
  	    	String s_nx2 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_2-->", "<!--/IF_NOT_SECONDARY_PHASE_2-->", output );
  	    	String s_nx3 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_3-->", "<!--/IF_NOT_SECONDARY_PHASE_3-->", output );
  	    	String s_nx4 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_4-->", "<!--/IF_NOT_SECONDARY_PHASE_4-->", output );
  	    	String s_nx5 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_5-->", "<!--/IF_NOT_SECONDARY_PHASE_5-->", output );
  	    	String s_nx6 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_6-->", "<!--/IF_NOT_SECONDARY_PHASE_6-->", output );
  	    	String s_nx7 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_7-->", "<!--/IF_NOT_SECONDARY_PHASE_7-->", output );
  	    	String s_nx8 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_8-->", "<!--/IF_NOT_SECONDARY_PHASE_8-->", output );
  	    	String s_nx9 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_9-->", "<!--/IF_NOT_SECONDARY_PHASE_9-->", output );
  	    	String s_nx10 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_10-->", "<!--/IF_NOT_SECONDARY_PHASE_10-->", output );
  	    	String s_nx11 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_11-->", "<!--/IF_NOT_SECONDARY_PHASE_11-->", output );
  	    	String s_nx12 = getLongValue( "<!--IF_NOT_SECONDARY_PHASE_12-->", "<!--/IF_NOT_SECONDARY_PHASE_12-->", output );


  	    	// Each block keeps the IF_ body and drops the IF_NOT_ body when the speed acts in that
  	    	// phase, and does the reverse otherwise. Only the first section of each phase tag is
  	    	// resolved. Phase 1 needs a speed of 12 or more.
  	    	if ( secondarySpeed >= 12 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_1-->", "<!--/IF_SECONDARY_PHASE_1-->", n1, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_1-->", "<!--/IF_NOT_SECONDARY_PHASE_1-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_1-->", "<!--/IF_SECONDARY_PHASE_1-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_1-->", "<!--/IF_NOT_SECONDARY_PHASE_1-->", s_nx1, output );
  	    	}
  	    	// Phase 2 belongs to speeds 6 and up.
  	    	if ( secondarySpeed >= 6 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_2-->", "<!--/IF_SECONDARY_PHASE_2-->", n2, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_2-->", "<!--/IF_NOT_SECONDARY_PHASE_2-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_2-->", "<!--/IF_SECONDARY_PHASE_2-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_2-->", "<!--/IF_NOT_SECONDARY_PHASE_2-->", s_nx2, output );
  	    	}
  	    	// Phase 3 belongs to speeds 4, 5 and 8 up.
  	    	if (( secondarySpeed == 4 )||( secondarySpeed == 5 )||( secondarySpeed >= 8 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_3-->", "<!--/IF_SECONDARY_PHASE_3-->", n3, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_3-->", "<!--/IF_NOT_SECONDARY_PHASE_3-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_3-->", "<!--/IF_SECONDARY_PHASE_3-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_3-->", "<!--/IF_NOT_SECONDARY_PHASE_3-->", s_nx3, output );
  	    	}
  	    	// Phase 4 belongs to speeds 3, 6, 7 and 9 up.
  	    	if (( secondarySpeed == 3 )||( secondarySpeed == 6 )||( secondarySpeed == 7 )||( secondarySpeed >= 9 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_4-->", "<!--/IF_SECONDARY_PHASE_4-->", n4, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_4-->", "<!--/IF_NOT_SECONDARY_PHASE_4-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_4-->", "<!--/IF_SECONDARY_PHASE_4-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_4-->", "<!--/IF_NOT_SECONDARY_PHASE_4-->", s_nx4, output );
  	    	}
  	    	// Phase 5 belongs to speeds 5, 8 and 10 up.
  	    	if (( secondarySpeed == 5 )||( secondarySpeed == 8 )||( secondarySpeed >= 10 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_5-->", "<!--/IF_SECONDARY_PHASE_5-->", n5, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_5-->", "<!--/IF_NOT_SECONDARY_PHASE_5-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_5-->", "<!--/IF_SECONDARY_PHASE_5-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_5-->", "<!--/IF_NOT_SECONDARY_PHASE_5-->", s_nx5, output );
  	    	}
  	    	// Phase 6 belongs to speeds 2, 4 and 6 up. Read across all the sets, speed 4 lands in
  	    	// phases 3, 6, 9 and 12.
  	    	if (( secondarySpeed == 2 )||( secondarySpeed == 4 )||( secondarySpeed >= 6 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_6-->", "<!--/IF_SECONDARY_PHASE_6-->", n6, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_6-->", "<!--/IF_NOT_SECONDARY_PHASE_6-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_6-->", "<!--/IF_SECONDARY_PHASE_6-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_6-->", "<!--/IF_NOT_SECONDARY_PHASE_6-->", s_nx6, output );
  	    	}
  	    	// Phase 7 belongs to speeds 1, 7, 9 and 11 up; speed 1 acts in this phase and no
  	    	// other.
  	    	if (( secondarySpeed == 1 )||( secondarySpeed == 7 )||( secondarySpeed == 9 )||( secondarySpeed >= 11 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_7-->", "<!--/IF_SECONDARY_PHASE_7-->", n7, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_7-->", "<!--/IF_NOT_SECONDARY_PHASE_7-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_7-->", "<!--/IF_SECONDARY_PHASE_7-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_7-->", "<!--/IF_NOT_SECONDARY_PHASE_7-->", s_nx7, output );
  	    	}
  	    	// Phase 8 belongs to speeds 3, 5, 6 and 8 up.
  	    	if (( secondarySpeed == 3 )||( secondarySpeed == 5 )||( secondarySpeed == 6 )||( secondarySpeed >= 8 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_8-->", "<!--/IF_SECONDARY_PHASE_8-->", n8, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_8-->", "<!--/IF_NOT_SECONDARY_PHASE_8-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_8-->", "<!--/IF_SECONDARY_PHASE_8-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_8-->", "<!--/IF_NOT_SECONDARY_PHASE_8-->", s_nx8, output );
  	    	}
  	    	// Phase 9 belongs to speeds 4, 7, 8 and 10 up.
  	    	if (( secondarySpeed == 4 )||( secondarySpeed == 7 )||( secondarySpeed == 8 )||( secondarySpeed >= 10 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_9-->", "<!--/IF_SECONDARY_PHASE_9-->", n9, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_9-->", "<!--/IF_NOT_SECONDARY_PHASE_9-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_9-->", "<!--/IF_SECONDARY_PHASE_9-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_9-->", "<!--/IF_NOT_SECONDARY_PHASE_9-->", s_nx9, output );
  	    	}
  	    	// Phase 10 belongs to speeds 5, 6 and 9 up.
  	    	if (( secondarySpeed == 5 )||( secondarySpeed == 6 )||( secondarySpeed >= 9 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_10-->", "<!--/IF_SECONDARY_PHASE_10-->", n10, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_10-->", "<!--/IF_NOT_SECONDARY_PHASE_10-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_10-->", "<!--/IF_SECONDARY_PHASE_10-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_10-->", "<!--/IF_NOT_SECONDARY_PHASE_10-->", s_nx10, output );
  	    	}
  	    	// Phase 11 belongs to speeds 7 and up.
  	    	if ( secondarySpeed >= 7 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_11-->", "<!--/IF_SECONDARY_PHASE_11-->", n11, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_11-->", "<!--/IF_NOT_SECONDARY_PHASE_11-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_11-->", "<!--/IF_SECONDARY_PHASE_11-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_11-->", "<!--/IF_NOT_SECONDARY_PHASE_11-->", s_nx11, output );
  	    	}
  	    	// Phase 12 belongs to every speed from 2 up. A speed of 0 or below matches no set, so
  	    	// every IF_NOT_ body is kept and every IF_ body dropped.
  	    	if ( secondarySpeed >= 2 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_12-->", "<!--/IF_SECONDARY_PHASE_12-->", n12, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_12-->", "<!--/IF_NOT_SECONDARY_PHASE_12-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_12-->", "<!--/IF_SECONDARY_PHASE_12-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_12-->", "<!--/IF_NOT_SECONDARY_PHASE_12-->", s_nx12, output );
  	    	}

  	    	// now the same for the primary speed values
  	    	if ( primarySpeed >= 12 ) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_1-->", "<!--/IF_PRIMARY_PHASE_1-->", s1, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_1-->", "<!--/IF_NOT_PRIMARY_PHASE_1-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_1-->", "<!--/IF_PRIMARY_PHASE_1-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_1-->", "<!--/IF_NOT_PRIMARY_PHASE_1-->", nx1, output );
  	    	}
  	    	if ( primarySpeed >= 6 ) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_2-->", "<!--/IF_PRIMARY_PHASE_2-->", s2, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_2-->", "<!--/IF_NOT_PRIMARY_PHASE_2-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_2-->", "<!--/IF_PRIMARY_PHASE_2-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_2-->", "<!--/IF_NOT_PRIMARY_PHASE_2-->", nx2, output );
  	    	}
  	    	if (( primarySpeed == 4 )||( primarySpeed == 5 )||( primarySpeed >= 8 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_3-->", "<!--/IF_PRIMARY_PHASE_3-->", s3, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_3-->", "<!--/IF_NOT_PRIMARY_PHASE_3-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_3-->", "<!--/IF_PRIMARY_PHASE_3-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_3-->", "<!--/IF_NOT_PRIMARY_PHASE_3-->", nx3, output );
  	    	}
  	    	if (( primarySpeed == 3 )||( primarySpeed == 6 )||( primarySpeed == 7 )||( primarySpeed >= 9 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_4-->", "<!--/IF_PRIMARY_PHASE_4-->", s4, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_4-->", "<!--/IF_NOT_PRIMARY_PHASE_4-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_4-->", "<!--/IF_PRIMARY_PHASE_4-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_4-->", "<!--/IF_NOT_PRIMARY_PHASE_4-->", nx4, output );
  	    	}
  	    	if (( primarySpeed == 5 )||( primarySpeed == 8 )||( primarySpeed >= 10 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_5-->", "<!--/IF_PRIMARY_PHASE_5-->", s5, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_5-->", "<!--/IF_NOT_PRIMARY_PHASE_5-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_5-->", "<!--/IF_PRIMARY_PHASE_5-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_5-->", "<!--/IF_NOT_PRIMARY_PHASE_5-->", nx5, output );
  	    	}
  	    	if (( primarySpeed == 2 )||( primarySpeed == 4 )||( primarySpeed >= 6 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_6-->", "<!--/IF_PRIMARY_PHASE_6-->", s6, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_6-->", "<!--/IF_NOT_PRIMARY_PHASE_6-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_6-->", "<!--/IF_PRIMARY_PHASE_6-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_6-->", "<!--/IF_NOT_PRIMARY_PHASE_6-->", nx6, output );
  	    	}
  	    	if (( primarySpeed == 1 )||( primarySpeed == 7 )||( primarySpeed == 9 )||( primarySpeed >= 11 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_7-->", "<!--/IF_PRIMARY_PHASE_7-->", s7, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_7-->", "<!--/IF_NOT_PRIMARY_PHASE_7-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_7-->", "<!--/IF_PRIMARY_PHASE_7-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_7-->", "<!--/IF_NOT_PRIMARY_PHASE_7-->", nx7, output );
  	    	}
  	    	if (( primarySpeed == 3 )||( primarySpeed == 5 )||( primarySpeed == 6 )||( primarySpeed >= 8 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_8-->", "<!--/IF_PRIMARY_PHASE_8-->", s8, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_8-->", "<!--/IF_NOT_PRIMARY_PHASE_8-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_8-->", "<!--/IF_PRIMARY_PHASE_8-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_8-->", "<!--/IF_NOT_PRIMARY_PHASE_8-->", nx8, output );
  	    	}
  	    	if (( primarySpeed == 4 )||( primarySpeed == 7 )||( primarySpeed == 8 )||( primarySpeed >= 10 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_9-->", "<!--/IF_PRIMARY_PHASE_9-->", s9, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_9-->", "<!--/IF_NOT_PRIMARY_PHASE_9-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_9-->", "<!--/IF_PRIMARY_PHASE_9-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_9-->", "<!--/IF_NOT_PRIMARY_PHASE_9-->", nx9, output );
  	    	}
  	    	if (( primarySpeed == 5 )||( primarySpeed == 6 )||( primarySpeed >= 9 )) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_10-->", "<!--/IF_PRIMARY_PHASE_10-->", s10, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_10-->", "<!--/IF_NOT_PRIMARY_PHASE_10-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_10-->", "<!--/IF_PRIMARY_PHASE_10-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_10-->", "<!--/IF_NOT_PRIMARY_PHASE_10-->", nx10, output );
  	    	}
  	    	if ( primarySpeed >= 7 ) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_11-->", "<!--/IF_PRIMARY_PHASE_11-->", s11, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_11-->", "<!--/IF_NOT_PRIMARY_PHASE_11-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_11-->", "<!--/IF_PRIMARY_PHASE_11-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_11-->", "<!--/IF_NOT_PRIMARY_PHASE_11-->", nx11, output );
  	    	}
  	    	if ( primarySpeed >= 2 ) {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_12-->", "<!--/IF_PRIMARY_PHASE_12-->", s12, output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_12-->", "<!--/IF_NOT_PRIMARY_PHASE_12-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_PRIMARY_PHASE_12-->", "<!--/IF_PRIMARY_PHASE_12-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_12-->", "<!--/IF_NOT_PRIMARY_PHASE_12-->", nx12, output );
  	    	}

  	    } else {
	        // No SPD characteristic, so the first IF_ section of every phase for both speeds is
	        // removed and nothing about phases prints.
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_1-->", "<!--/IF_PRIMARY_PHASE_1-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_1-->", "<!--/IF_SECONDARY_PHASE_1-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_2-->", "<!--/IF_PRIMARY_PHASE_2-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_2-->", "<!--/IF_SECONDARY_PHASE_2-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_3-->", "<!--/IF_PRIMARY_PHASE_3-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_3-->", "<!--/IF_SECONDARY_PHASE_3-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_4-->", "<!--/IF_PRIMARY_PHASE_4-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_4-->", "<!--/IF_SECONDARY_PHASE_4-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_5-->", "<!--/IF_PRIMARY_PHASE_5-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_5-->", "<!--/IF_SECONDARY_PHASE_5-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_6-->", "<!--/IF_PRIMARY_PHASE_6-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_6-->", "<!--/IF_SECONDARY_PHASE_6-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_7-->", "<!--/IF_PRIMARY_PHASE_7-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_7-->", "<!--/IF_SECONDARY_PHASE_7-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_8-->", "<!--/IF_PRIMARY_PHASE_8-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_8-->", "<!--/IF_SECONDARY_PHASE_8-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_9-->", "<!--/IF_PRIMARY_PHASE_9-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_9-->", "<!--/IF_SECONDARY_PHASE_9-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_10-->", "<!--/IF_PRIMARY_PHASE_10-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_10-->", "<!--/IF_SECONDARY_PHASE_10-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_11-->", "<!--/IF_PRIMARY_PHASE_11-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_11-->", "<!--/IF_SECONDARY_PHASE_11-->", "", output );
	        
	        output = swapLongValue( "<!--IF_PRIMARY_PHASE_12-->", "<!--/IF_PRIMARY_PHASE_12-->", "", output );
	        output = swapLongValue( "<!--IF_SECONDARY_PHASE_12-->", "<!--/IF_SECONDARY_PHASE_12-->", "", output );
	        
	        // The IF_NOT_ sections are removed too, so a missing SPD hides them instead of
	        // treating every phase as inactive.
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_1-->", "<!--/IF_NOT_PRIMARY_PHASE_1-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_1-->", "<!--/IF_NOT_SECONDARY_PHASE_1-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_2-->", "<!--/IF_NOT_PRIMARY_PHASE_2-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_2-->", "<!--/IF_NOT_SECONDARY_PHASE_2-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_3-->", "<!--/IF_NOT_PRIMARY_PHASE_3-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_3-->", "<!--/IF_NOT_SECONDARY_PHASE_3-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_4-->", "<!--/IF_NOT_PRIMARY_PHASE_4-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_4-->", "<!--/IF_NOT_SECONDARY_PHASE_4-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_5-->", "<!--/IF_NOT_PRIMARY_PHASE_5-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_5-->", "<!--/IF_NOT_SECONDARY_PHASE_5-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_6-->", "<!--/IF_NOT_PRIMARY_PHASE_6-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_6-->", "<!--/IF_NOT_SECONDARY_PHASE_6-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_7-->", "<!--/IF_NOT_PRIMARY_PHASE_7-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_7-->", "<!--/IF_NOT_SECONDARY_PHASE_7-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_8-->", "<!--/IF_NOT_PRIMARY_PHASE_8-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_8-->", "<!--/IF_NOT_SECONDARY_PHASE_8-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_9-->", "<!--/IF_NOT_PRIMARY_PHASE_9-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_9-->", "<!--/IF_NOT_SECONDARY_PHASE_9-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_10-->", "<!--/IF_NOT_PRIMARY_PHASE_10-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_10-->", "<!--/IF_NOT_SECONDARY_PHASE_10-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_11-->", "<!--/IF_NOT_PRIMARY_PHASE_11-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_11-->", "<!--/IF_NOT_SECONDARY_PHASE_11-->", "", output );
	        
	        output = swapLongValue( "<!--IF_NOT_PRIMARY_PHASE_12-->", "<!--/IF_NOT_PRIMARY_PHASE_12-->", "", output );
	        output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_12-->", "<!--/IF_NOT_SECONDARY_PHASE_12-->", "", output );
  	    }

  	    // Kept only when the appearance text has non-space content. swapAllLongValues gives every
  	    // IF_APPEARANCE section the first section's body, so differing bodies in later sections
  	    // are not kept.
  	    String appearance = getLongValue( "<!--IF_APPEARANCE-->", "<!--/IF_APPEARANCE-->", output );
	    if ( appearance != null ) {
	    	if ( hero.getAppearance().trim().length() > 0 ) { output = swapAllLongValues( "<!--IF_APPEARANCE-->", "<!--/IF_APPEARANCE-->", appearance, output ); }
	    	else { output = swapAllLongValues( "<!--IF_APPEARANCE-->", "<!--/IF_APPEARANCE-->", "", output ); }
	    }

	    // Shared notes section: kept when at least one of the five notes has text and is enabled
	    // in the hero's rules. Each pass resolves the first remaining section, so every IF_NOTES
	    // section is decided the same way.
	    String notes = getLongValue( "<!--IF_NOTES-->", "<!--/IF_NOTES-->", output );
	    while ( notes != null ) {
	    	if ( hero.getNotes1().trim().length() > 0 && hero.getRules().useNotes1() || 
	    		 hero.getNotes2().trim().length() > 0 && hero.getRules().useNotes2() ||
	    		 hero.getNotes3().trim().length() > 0 && hero.getRules().useNotes3() ||
	    		 hero.getNotes4().trim().length() > 0 && hero.getRules().useNotes4() ||
	    		 hero.getNotes5().trim().length() > 0 && hero.getRules().useNotes5() ) { 
	    		output = swapLongValue( "<!--IF_NOTES-->", "<!--/IF_NOTES-->", notes, output ); 
	    		notes = getLongValue( "<!--IF_NOTES-->", "<!--/IF_NOTES-->", output );
	    	} else { 
	    		output = swapLongValue( "<!--IF_NOTES-->", "<!--/IF_NOTES-->", "", output );
	    		notes = getLongValue( "<!--IF_NOTES-->", "<!--/IF_NOTES-->", output );
	    	}
	    }

	    // Each numbered notes section needs its own note to have text and be enabled. As with
	    // appearance, all sections of one name take the first section's body.
	    String notes1 = getLongValue( "<!--IF_NOTES1-->", "<!--/IF_NOTES1-->", output );
	    if ( notes1 != null ) {
	    	if ( hero.getNotes1().trim().length() > 0 && hero.getRules().useNotes1() ) { output = swapAllLongValues( "<!--IF_NOTES1-->", "<!--/IF_NOTES1-->", notes1, output ); }
	    	else { output = swapAllLongValues( "<!--IF_NOTES1-->", "<!--/IF_NOTES1-->", "", output ); }
	    }
	    
	    String notes2 = getLongValue( "<!--IF_NOTES2-->", "<!--/IF_NOTES2-->", output );
	    if ( notes2 != null ) {
	    	if ( hero.getNotes2().trim().length() > 0 && hero.getRules().useNotes2() ) { output = swapAllLongValues( "<!--IF_NOTES2-->", "<!--/IF_NOTES2-->", notes2, output ); }
	    	else { output = swapAllLongValues( "<!--IF_NOTES2-->", "<!--/IF_NOTES2-->", "", output ); }
	    }

	    String notes3 = getLongValue( "<!--IF_NOTES3-->", "<!--/IF_NOTES3-->", output );
	    if ( notes3 != null ) {
	    	if ( hero.getNotes3().trim().length() > 0 && hero.getRules().useNotes3() ) { output = swapAllLongValues( "<!--IF_NOTES3-->", "<!--/IF_NOTES3-->", notes3, output ); }
	    	else { output = swapAllLongValues( "<!--IF_NOTES3-->", "<!--/IF_NOTES3-->", "", output ); }
	    }

	    String notes4 = getLongValue( "<!--IF_NOTES4-->", "<!--/IF_NOTES4-->", output );
	    if ( notes4 != null ) {
	    	if ( hero.getNotes4().trim().length() > 0 && hero.getRules().useNotes4() ) { output = swapAllLongValues( "<!--IF_NOTES4-->", "<!--/IF_NOTES4-->", notes4, output ); }
	    	else { output = swapAllLongValues( "<!--IF_NOTES4-->", "<!--/IF_NOTES4-->", "", output ); }
	    }

	    String notes5 = getLongValue( "<!--IF_NOTES5-->", "<!--/IF_NOTES5-->", output );
	    if ( notes5 != null ) {
	    	if ( hero.getNotes5().trim().length() > 0 && hero.getRules().useNotes5() ) { output = swapAllLongValues( "<!--IF_NOTES5-->", "<!--/IF_NOTES5-->", notes5, output ); }
	    	else { output = swapAllLongValues( "<!--IF_NOTES5-->", "<!--/IF_NOTES5-->", "", output ); }
	    }

	    // Background, personality, quote, tactics and campaign use follow one rule: the section is
	    // kept only when the matching text is non-blank.
	    String background = getLongValue( "<!--IF_BACKGROUND-->", "<!--/IF_BACKGROUND-->", output );
	    if ( background != null ) {
	    	if ( hero.getBackground().trim().length() > 0 ) { output = swapAllLongValues( "<!--IF_BACKGROUND-->", "<!--/IF_BACKGROUND-->", background, output ); }
	    	else { output = swapAllLongValues( "<!--IF_BACKGROUND-->", "<!--/IF_BACKGROUND-->", "", output ); }
	    }

	    String personality = getLongValue( "<!--IF_PERSONALITY-->", "<!--/IF_PERSONALITY-->", output );
	    if ( personality != null ) {
	    	if ( hero.getPersonality().trim().length() > 0 ) { output = swapAllLongValues( "<!--IF_PERSONALITY-->", "<!--/IF_PERSONALITY-->", personality, output ); }
	    	else { output = swapAllLongValues( "<!--IF_PERSONALITY-->", "<!--/IF_PERSONALITY-->", "", output ); }
	    }

	    String quote = getLongValue( "<!--IF_QUOTE-->", "<!--/IF_QUOTE-->", output );
	    if ( quote != null ) {
	    	if ( hero.getQuote().trim().length() > 0 ) { output = swapAllLongValues( "<!--IF_QUOTE-->", "<!--/IF_QUOTE-->", quote, output ); }
	    	else { output = swapAllLongValues( "<!--IF_QUOTE-->", "<!--/IF_QUOTE-->", "", output ); }
	    }

	    String tactics = getLongValue( "<!--IF_TACTICS-->", "<!--/IF_TACTICS-->", output );
	    if ( tactics != null ) {
	    	if ( hero.getTactics().trim().length() > 0 ) { output = swapAllLongValues( "<!--IF_TACTICS-->", "<!--/IF_TACTICS-->", tactics, output ); }
	    	else { output = swapAllLongValues( "<!--IF_TACTICS-->", "<!--/IF_TACTICS-->", "", output ); }
	    }

	    String campaignUse = getLongValue( "<!--IF_CAMPAIGN_USE-->", "<!--/IF_CAMPAIGN_USE-->", output );
	    if ( campaignUse != null ) {
	    	if ( hero.getCampaignUse().trim().length() > 0 ) { output = swapAllLongValues( "<!--IF_CAMPAIGN_USE-->", "<!--/IF_CAMPAIGN_USE-->", campaignUse, output ); }
	    	else { output = swapAllLongValues( "<!--IF_CAMPAIGN_USE-->", "<!--/IF_CAMPAIGN_USE-->", "", output ); }
	    }

	    // Records whether a single-line APPEARANCE section was used, which decides below whether
	    // the bare APPEARANCE tag is filled.
	    boolean done = false;
	    // A one-line section body acts as the text placed at each line break: with body "<br>" and
	    // appearance "Tall\nDark" the section becomes "Tall<br>Dark".
	    String tagBody = getLongValue( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", output );
	    
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    // Bodies that contain a line break do not enter this loop; swapAllLongValues below
	    // replaces them with the plain appearance text.
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getAppearance();
	    	
	    	// The test indexOf > 0 skips a break at position 0, so text that starts with a line
	    	// break keeps all of its breaks unchanged.
	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		// Each break becomes the trimmed body, so spaces around the body in the template
	    		// are lost.
	    		value = head + tagBody + tail;
	    	}
	    	
		    // Only the first section is filled per pass; the next lookup finds the following one
		    // and the loop ends when none is single-line.
		    output = swapLongValue( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", value, output );
		    tagBody = getLongValue( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    	
	    }
	    // Any section still present had a multi-line body and receives the appearance text as it
	    // is.
	    output = swapAllLongValues( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", hero.getAppearance(), output );
	    // When a one-line section was used, a bare <!--APPEARANCE--> tag elsewhere is left
	    // unreplaced; otherwise it takes the plain text.
	    if ( !done ) { output = swapValue( "<!--APPEARANCE-->", hero.getAppearance(), output ); }

	    done = false;
	    // Notes 1 to 5 use the same line-break replacement as appearance. Afterwards each note's
	    // label tag gets the heading the hero's rules give that note.
	    tagBody = getLongValue( "<!--NOTES1-->", "<!--/NOTES1-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getNotes1();

	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}
		    output = swapLongValue( "<!--NOTES1-->", "<!--/NOTES1-->", value, output );
		    tagBody = getLongValue( "<!--NOTES1-->", "<!--/NOTES1-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    }
	    output = swapAllLongValues( "<!--NOTES1-->", "<!--/NOTES1-->", hero.getNotes1(), output );
	    // The label comes from the hero's rules, so a template prints whatever heading the rule
	    // set assigns to the first note.
	    output = swapValue( "<!--NOTES1_LABEL-->", hero.getRules().getNotes1Label(), output );
	    
	    done = false;
	    tagBody = getLongValue( "<!--NOTES2-->", "<!--/NOTES2-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getNotes2();

	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}

		    output = swapLongValue( "<!--NOTES2-->", "<!--/NOTES2-->", value, output );
		    tagBody = getLongValue( "<!--NOTES2-->", "<!--/NOTES2-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    }
	    output = swapAllLongValues( "<!--NOTES2-->", "<!--/NOTES2-->", hero.getNotes2(), output );
	    // Second note label, read from the rules like the first.
	    output = swapValue( "<!--NOTES2_LABEL-->", hero.getRules().getNotes2Label(), output );
	    
	    done = false;
	    tagBody = getLongValue( "<!--NOTES3-->", "<!--/NOTES3-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getNotes3();

	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}

		    output = swapLongValue( "<!--NOTES3-->", "<!--/NOTES3-->", value, output );
		    tagBody = getLongValue( "<!--NOTES3-->", "<!--/NOTES3-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    }
	    output = swapAllLongValues( "<!--NOTES3-->", "<!--/NOTES3-->", hero.getNotes3(), output );
	    // Third note label, read from the rules like the first.
	    output = swapValue( "<!--NOTES3_LABEL-->", hero.getRules().getNotes3Label(), output );
	    
	    done = false;
	    tagBody = getLongValue( "<!--NOTES4-->", "<!--/NOTES4-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getNotes4();

	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}

		    output = swapLongValue( "<!--NOTES4-->", "<!--/NOTES4-->", value, output );
		    tagBody = getLongValue( "<!--NOTES4-->", "<!--/NOTES4-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    }
	    output = swapAllLongValues( "<!--NOTES4-->", "<!--/NOTES4-->", hero.getNotes4(), output );
	    // Fourth note label, read from the rules like the first.
	    output = swapValue( "<!--NOTES4_LABEL-->", hero.getRules().getNotes4Label(), output );
	    
	    done = false;
	    tagBody = getLongValue( "<!--NOTES5-->", "<!--/NOTES5-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getNotes5();

	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}

		    output = swapLongValue( "<!--NOTES5-->", "<!--/NOTES5-->", value, output );
		    tagBody = getLongValue( "<!--NOTES5-->", "<!--/NOTES5-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    }
	    output = swapAllLongValues( "<!--NOTES5-->", "<!--/NOTES5-->", hero.getNotes5(), output );
	    // Fifth note label, read from the rules like the first.
	    output = swapValue( "<!--NOTES5_LABEL-->", hero.getRules().getNotes5Label(), output );
	    
	    done = false;
	    // Background uses the same line-break replacement and the same bare-tag fallback as
	    // appearance.
	    tagBody = getLongValue( "<!--BACKGROUND-->", "<!--/BACKGROUND-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getBackground();

	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}
		    
		    output = swapLongValue( "<!--BACKGROUND-->", "<!--/BACKGROUND-->", value, output );
		    tagBody = getLongValue( "<!--BACKGROUND-->", "<!--/BACKGROUND-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    	
	    }
	    output = swapAllLongValues( "<!--BACKGROUND-->", "<!--/BACKGROUND-->", hero.getBackground(), output );
	    if ( !done ) { output = swapValue( "<!--BACKGROUND-->", hero.getBackground(), output ); }

	    done = false;
	    // Personality follows the background pattern: one-line sections mark line breaks,
	    // multi-line ones take the text, and the bare tag is filled only if no one-line section
	    // was used.
	    tagBody = getLongValue( "<!--PERSONALITY-->", "<!--/PERSONALITY-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getPersonality();
	    	
	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}

		    output = swapLongValue( "<!--PERSONALITY-->", "<!--/PERSONALITY-->", value, output );
		    tagBody = getLongValue( "<!--PERSONALITY-->", "<!--/PERSONALITY-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    	
	    }
	    output = swapAllLongValues( "<!--PERSONALITY-->", "<!--/PERSONALITY-->", hero.getPersonality(), output );
	    if ( !done ) { output = swapValue( "<!--PERSONALITY-->", hero.getPersonality(), output ); }

	    done = false;
	    // Quote follows the same pattern as background and personality.
	    tagBody = getLongValue( "<!--QUOTE-->", "<!--/QUOTE-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getQuote();
	    	
	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}
		    
		    output = swapLongValue( "<!--QUOTE-->", "<!--/QUOTE-->", value, output );
		    tagBody = getLongValue( "<!--QUOTE-->", "<!--/QUOTE-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    	
	    }
	    output = swapAllLongValues( "<!--QUOTE-->", "<!--/QUOTE-->", hero.getQuote(), output );
	    if ( !done ) { output = swapValue( "<!--QUOTE-->", hero.getQuote(), output ); }
	    
	    done = false;
	    // Tactics follows the same pattern as background and personality.
	    tagBody = getLongValue( "<!--TACTICS-->", "<!--/TACTICS-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getTactics();

	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}
		    
		    output = swapLongValue( "<!--TACTICS-->", "<!--/TACTICS-->", value, output );
		    tagBody = getLongValue( "<!--TACTICS-->", "<!--/TACTICS-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    }
	    output = swapAllLongValues( "<!--TACTICS-->", "<!--/TACTICS-->", hero.getTactics(), output );
	    if ( !done ) { output = swapValue( "<!--TACTICS-->", hero.getTactics(), output ); }

	    done = false;
	    // Campaign use follows the same pattern as background and personality.
	    tagBody = getLongValue( "<!--CAMPAIGN_USE-->", "<!--/CAMPAIGN_USE-->", output );
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getCampaignUse();
	    	
	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}
		    
		    output = swapLongValue( "<!--CAMPAIGN_USE-->", "<!--/CAMPAIGN_USE-->", value, output );
		    tagBody = getLongValue( "<!--CAMPAIGN_USE-->", "<!--/CAMPAIGN_USE-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    	
	    }
	    output = swapAllLongValues( "<!--CAMPAIGN_USE-->", "<!--/CAMPAIGN_USE-->", hero.getCampaignUse(), output );
	    if ( !done ) { output = swapValue( "<!--CAMPAIGN_USE-->", hero.getCampaignUse(), output ); }
    	
	    // Stored height and weight are centimetres and kilograms when the metric preference is on,
	    // and inches and pounds otherwise; both unit sets are derived here from whichever is
	    // stored.
	    int heightAsInches = (int)Rounder.roundHalfUp( hero.getHeight() );
	    int weightAsLbs = (int)Rounder.roundHalfUp( hero.getWeight() );
	    double heightAsCm = hero.getHeight();
	    double weightAsKg = hero.getWeight();
	    
	    if ( HeroDesigner.getInstance().getPrefs().isMetric() ) {
	    	// Metric storage: 182.88 cm gives 72 inches after rounding, printed below as 6' 0".
	    	heightAsInches = (int)Rounder.roundHalfUp( hero.getHeight()/2.54 ); 
	    	weightAsLbs = (int)Rounder.roundHalfUp( hero.getWeight()*2.204622476 );
	    } else {
	    	heightAsCm = hero.getHeight() * 2.54;
	    	// Imperial storage: 200 lbs gives about 90.72 kg after the two-place rounding below.
	    	weightAsKg = hero.getWeight() / 2.204622476;
	    }
	    
	    // Integer split of the rounded inches: 70 inches gives 5 feet and 10 inches.
	    int feet = heightAsInches/12;
	    int inches = heightAsInches%12;

	    // Metres to two places, so 175 cm prints as 1.75 m. new BigDecimal(double) keeps the
	    // binary value, and setScale with half-up rounding fixes the digits shown.
	    BigDecimal height = new BigDecimal( heightAsCm / 100.0 );
	    height = height.setScale( 2, BigDecimal.ROUND_HALF_UP );

	    BigDecimal weight = new BigDecimal( weightAsKg );
	    weight = weight.setScale( 2, BigDecimal.ROUND_HALF_UP );
	    
	    // HEIGHT and WEIGHT follow the metric preference, while the _METRIC and _ENGLISH tags
	    // below always print one fixed system.
	    if ( HeroDesigner.getInstance().getPrefs().isMetric() ) {
		    output = swapValue( "<!--HEIGHT-->", height.toString() + " m", output );
		    output = swapValue( "<!--WEIGHT-->", weight.toString() + " kg", output );
	    } else {
		    output = swapValue( "<!--HEIGHT-->", feet + "' " + inches + "\"", output );
		    output = swapValue( "<!--WEIGHT-->", weightAsLbs + " lbs", output );
	    }
	    output = swapValue( "<!--HEIGHT_METRIC-->", height.toString() + " m", output );
	    output = swapValue( "<!--WEIGHT_METRIC-->", weight.toString() + " kg", output );
	    output = swapValue( "<!--HEIGHT_ENGLISH-->", feet + "' " + inches + "\"", output );
	    output = swapValue( "<!--WEIGHT_ENGLISH-->", weightAsLbs + " lbs", output );
	    
	    // Each characteristic block finds the first section for its tag and fills sections while
	    // any remain. If the hero lacks that characteristic, every section is removed instead.
	    // Index 1 is STR.
	    String tag = "STR";
	    String body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    Characteristic characteristic = hero.getCharacteristic( 1 );
	    
	    if (( body != null )&&( characteristic == null )) {
        	// Every STR section is removed at once because there is no value to fill.
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	// The whole section text, tags included, is rebuilt so swapValue can replace it;
		    	// identical sections elsewhere are replaced in the same pass.
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	// Generic characteristic tags are filled first, then the STR-only dice, lift and
		    	// endurance tags.
		    	String value = getGeneralCharString( body, tag, characteristic );

		    	// insert dice info as necessary
		    	String dice = ((Strength)characteristic).getHthDamageString();
		    	// Hand-to-hand damage text fills STR_DICE.
		    	value = swapValue( "<!--" + tag + "_DICE-->", dice, value );
		    	
		    	// insert lift info as necessary
		    	String lift = "";

		    	// Lift doubles every 5 points from a 25 kg base: STR 10 gives 25 × 2^2 = 100 kg,
		    	// STR 0 gives 25 kg and STR -5 gives 12.5 kg.
		    	double pKL = 25.0;		// primary base KL in kg
		    	double sKL = 25.0;		// secondary base KL in kg
		    	double strPE = characteristic.getPrimaryValue() / 5.0;		// primary STR power exponent
		    	double strSE = characteristic.getSecondaryValue() / 5.0;		// secondary STR power exponent

		    	double pKilos = 0.0;									// primary carrying capacity in kilos
		    	double sKilos = 0.0;									// secondary carrying capacity in kilos
		    	// Negative exponents divide instead; 25 / 2^|x| equals 25 × 2^x, so both branches
		    	// follow the same curve.
		    	if ( strPE > 0.0 ) { pKilos = Math.pow( 2.0, strPE ) * pKL; }
		    	else { pKilos = pKL / Math.pow( 2.0, Math.abs( strPE ) ); }

		    	if ( strSE > 0.0 ) { sKilos = Math.pow( 2.0, strSE ) * sKL; }
		    	else { sKilos = sKL / Math.pow( 2.0, Math.abs( strSE ) ); }

		    	String pUnits = "kg";									// primary carrying capacity units
		    	// Large loads switch units: 26,214,400 kg (STR 100) prints as 26.2 ktons and
		    	// 102,400 kg (STR 60) as 102.4 tons; below 10,000 kg it stays in kg.
		    	if ( pKilos >= 1000000.0 ) {
		    		pKilos = pKilos / 1000000.0;
		    		pUnits = "ktons";
		    	} else if ( pKilos >= 10000.0 ) { 
		    		pKilos = pKilos / 1000.0;
		    		pUnits = "tons";
		    	}
		    	String sUnits = "kg";									// secondary carrying capacity units
		    	if ( sKilos >= 1000000.0 ) {
		    		sKilos = sKilos / 1000000.0;
		    		sUnits = "ktons";
		    	} else if ( sKilos >= 10000.0 ) { 
		    		sKilos = sKilos / 1000.0;
		    		sUnits = "tons";
		    	}

		    	// One decimal with half-up rounding and no space before the unit, so 100 kg prints
		    	// as "100.0kg".
		    	BigDecimal pCC = new BigDecimal( pKilos );
		    	pCC = pCC.setScale( 1, BigDecimal.ROUND_HALF_UP );
		    	
		    	lift = pCC.toString() + pUnits;
		    	
		    	// The secondary lift is appended only when it differs, e.g. "100.0kg/400.0kg" for
		    	// STR 10 raised to 20.
		    	if ( pKilos != sKilos ) {
		    		BigDecimal sCC = new BigDecimal( sKilos );
		    		sCC = sCC.setScale( 1, BigDecimal.ROUND_HALF_UP );
		    		lift += "/" + sCC.toString() + sUnits;
		    	}
		    	value = swapValue( "<!--" + tag + "_LIFT-->", lift, value );

		    	// display endurance
		    	int primaryEND = ((Strength)characteristic).getPrimaryEND();
		    	// Endurance text reuses the lift variable as scratch; the secondary cost is added
		    	// after a slash only when it differs.
		    	int secondaryEND = ((Strength)characteristic).getSecondaryEND();

		    	lift = "" + primaryEND;
		    	if ( primaryEND != secondaryEND ) { lift += "/" + secondaryEND; }

		    	String ifEND = getLongValue( "<!--IF_END-->", "<!--/IF_END-->", value );
		    	if ( ifEND != null ) {
		    		// IF_END stays only when the cost is non-zero. A pair such as "0/2" is not
		    		// equal to "0", so it keeps the section.
		    		if (( lift.trim().length() == 0 )||( lift.equals( "0" ))) {
		    			value = swapLongValue( "<!--IF_END-->", "<!--/IF_END-->", "", value );
		    		} else {
		    			value = swapLongValue( "<!--IF_END-->", "<!--/IF_END-->", ifEND, value );
		    		}
		    	}
		    	value = swapValue( "<!--" + tag + "_END-->", lift, value );
		    	
	    		// Replaces every identical STR section in the output, then looks for a remaining
	    		// one with a different body.
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 2 is DEX; besides the generic tags, its sections get an INITIATIVE value.
	    tag = "DEX";
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 2 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
		    	// initiative
			    long sInit = Rounder.roundHalfUp( characteristic.getSecondaryValue() );
			    // Initiative starts from DEX rounded half up and gains the levels of each
			    // LIGHTNING_REFLEXES_ALL found, so DEX 18 with 2 levels gives 20.
			    long pInit = Rounder.roundHalfUp( characteristic.getPrimaryValue() );
		    	
		    	// Talents, powers and equipment are each scanned at the top level and one level
		    	// into a List; objects nested deeper are not searched.
		    	for ( GenericObject go : hero.getTalents() ) {
		    		// Matched by XMLID and then cast, so LIGHTNING_REFLEXES_SINGLE entries add
		    		// nothing to initiative.
		    		if ( go.getXMLID().equals( "LIGHTNING_REFLEXES_ALL" )) {
		    			LightningReflexesAll lr = (LightningReflexesAll)go;
		    			pInit += lr.getLevels();
		    			sInit += lr.getLevels();
		    		} else {
		    			if ( go instanceof List ) {
		    				for ( GenericObject go2 : ((List)go).getObjects() ) {
		    					if ( go2.getXMLID().equals( "LIGHTNING_REFLEXES_ALL" )) {
		    						LightningReflexesAll lr = (LightningReflexesAll)go2;
				    				pInit += lr.getLevels();
				    				sInit += lr.getLevels();
		    					}
		    				}
		    			}
		    		}
		    	}
		    	
		    	for ( GenericObject go : hero.getPowers() ) {
		    		if ( go.getXMLID().equals( "LIGHTNING_REFLEXES_ALL" )) {
		    			LightningReflexesAll lr = (LightningReflexesAll)go;
		    			pInit += lr.getLevels();
		    			sInit += lr.getLevels();
		    		} else {
		    			if ( go instanceof List ) {
		    				for ( GenericObject go2 : ((List)go).getObjects() ) {
		    					if ( go2.getXMLID().equals( "LIGHTNING_REFLEXES_ALL" )) {
		    						LightningReflexesAll lr = (LightningReflexesAll)go2;
				    				pInit += lr.getLevels();
				    				sInit += lr.getLevels();
		    					}
		    				}
		    			}
		    		}
		    	}

		    	for ( GenericObject go : hero.getEquipment() ) {
		    		if ( go.getXMLID().equals( "LIGHTNING_REFLEXES_ALL" )) {
		    			LightningReflexesAll lr = (LightningReflexesAll)go;
		    			pInit += lr.getLevels();
		    			sInit += lr.getLevels();
		    		} else {
		    			if ( go instanceof List ) {
		    				for ( GenericObject go2 : ((List)go).getObjects() ) {
		    					if ( go2.getXMLID().equals( "LIGHTNING_REFLEXES_ALL" )) {
		    						LightningReflexesAll lr = (LightningReflexesAll)go2;
				    				pInit += lr.getLevels();
				    				sInit += lr.getLevels();
		    					}
		    				}
		    			}
		    		}
		    	}

		    	String init = "" + pInit;
		    	// Prints "20", or "20 / 23" with spaces around the slash when the secondary
		    	// differs, unlike the other pairs in this method.
		    	if ( pInit != sInit ) { init = init + " / " + sInit; }
		    	
		    	value = swapValue( "<!--INITIATIVE-->", init, value );
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }	    

	    // Index 3 is CON. CON and the blocks that follow without extra steps fill only the generic
	    // tags from getGeneralCharString.
	    tag = "CON"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 3 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 4 is BODY, filled with generic tags only.
	    tag = "BODY"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 4 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 5 is INT, filled with generic tags only; its perception roll was already placed in
	    // PER_ROLL above.
	    tag = "INT"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 5 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 6 is EGO, filled with generic tags only; the mental defense total further down
	    // reads it again.
	    tag = "EGO"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 6 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 7 is PRE; its sections also get PRE_DICE.
	    tag = "PRE"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 7 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	String dice = "";
		    	// Dice are whole fives of PRE plus a half die when the remainder is 3 or 4: PRE 23
		    	// gives 4 1/2d6, PRE 22 gives 4d6, PRE 3 gives 1/2d6.
		    	double val = (characteristic.getPrimaryValue() - ((int)characteristic.getPrimaryValue())%5)/5.0;
		    	int mod = ((int)characteristic.getPrimaryValue())%5;

		    	if (( mod > 2 )&&( val > 0 )) { dice = Rounder.roundHalfUp( val ) + " 1/2"; }
		    	else if ( mod > 2 ) { dice = "1/2"; }
		    	else { dice = "" + Rounder.roundHalfUp( val ); }
		    	dice = dice + "d6";
		    	
		    	String sdice = "";
		    	// Same formula for the secondary PRE, with the whole part taken by
		    	// Rounder.roundDown where the primary uses an int cast.
		    	val = (characteristic.getSecondaryValue() - Rounder.roundDown(characteristic.getSecondaryValue())%5)/5.0;
		    	mod = (int)Rounder.roundDown(characteristic.getSecondaryValue())%5;

		    	if (( mod > 2 )&&( val > 0 )) { sdice = Rounder.roundHalfUp( val ) + " 1/2"; }
		    	else if ( mod > 2 ) { sdice = "1/2"; }
		    	else { sdice = "" + Rounder.roundHalfUp( val ); }
		    	sdice = sdice + "d6";
		    	
		    	// The pair prints as "4d6/5d6" only when the two dice texts differ.
		    	if ( !dice.equals( sdice )) { dice = dice +"/" + sdice; }
		    	value = swapValue( "<!--" + tag + "_DICE-->", dice, value );
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 8 is COM, filled with generic tags only.
	    tag = "COM"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 8 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 9 is PD. Unlike most blocks, the fill is reached only when a section exists,
	    // because the totals are read from the characteristic before the loop.
	    tag = "PD"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 9 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else if ( body != null ) {
    		// Resistant and non-resistant totals are computed once for primary and secondary and
    		// reused for every section.
    		int pTotal = ((PhysicalDefense)characteristic).getResistantTotal( true );
    		int sTotal = ((PhysicalDefense)characteristic).getResistantTotal( false );
    		int pUTotal = ((PhysicalDefense)characteristic).getNonresistantTotal( true );
    		int sUTotal = ((PhysicalDefense)characteristic).getNonresistantTotal( false );

    		String total = "" + pTotal;
    		// Each total prints as "5", or "5/8" when primary and secondary differ.
    		if ( pTotal != sTotal ) { total = total + "/" + sTotal; }

    		String untotal = "" + pUTotal;
    		if ( pUTotal != sUTotal ) { untotal = untotal + "/" + sUTotal; }

	    	while ( body != null ) {
	    		String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
		    	value = swapValue( "<!--" + tag + "_NONRESISTANT_TOTAL-->", untotal, value );
		    	value = swapValue( "<!--" + tag + "_RESISTANT_TOTAL-->", total, value );
		    	value = swapValue( "<!--" + tag + "_RESISTANT_PRIMARY-->", "" + pTotal, value );
		    	value = swapValue( "<!--" + tag + "_RESISTANT_SECONDARY-->", "" + sTotal, value );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 10 is ED, handled exactly like PD with its own tag prefix.
	    tag = "ED"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 10 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else if ( body != null ) {
    		int pTotal = ((EnergyDefense)characteristic).getResistantTotal( true );
    		int sTotal = ((EnergyDefense)characteristic).getResistantTotal( false );
    		int pUTotal = ((EnergyDefense)characteristic).getNonresistantTotal( true );
    		int sUTotal = ((EnergyDefense)characteristic).getNonresistantTotal( false );

    		String total = "" + pTotal;
    		if ( pTotal != sTotal ) { total = total + "/" + sTotal; }

    		String untotal = "" + pUTotal;
    		if ( pUTotal != sUTotal ) { untotal = untotal + "/" + sUTotal; }

	    	while ( body != null ) {
	    		String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
		    	value = swapValue( "<!--" + tag + "_NONRESISTANT_TOTAL-->", untotal, value );
		    	value = swapValue( "<!--" + tag + "_RESISTANT_TOTAL-->", total, value );
		    	value = swapValue( "<!--" + tag + "_RESISTANT_PRIMARY-->", "" + pTotal, value );
		    	value = swapValue( "<!--" + tag + "_RESISTANT_SECONDARY-->", "" + sTotal, value );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 11 is SPD.
	    tag = "SPD"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 11 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	// Starts from the raw body so SPD_VAL and the base tags are filled before
		    	// getGeneralCharString runs.
		    	String value = body;
		    	value = swapValue( "<!--" + tag + "_VAL-->", "" + Rounder.roundHalfUp( characteristic.getCharacteristicValue() ), value );
		    	
		    	// The base keeps one decimal, so 2.6 prints as "2.6". Filling BASE here stops
		    	// getGeneralCharString from writing the whole-number base later.
		    	BigDecimal bd = new BigDecimal( characteristic.getBaseValue() );
		    	bd = bd.setScale( 1, BigDecimal.ROUND_HALF_UP );
		    	value = swapValue( "<!--" + tag + "_BASE-->", bd.toString(), value );
		        value = swapValue( "<!--BASE-->", bd.toString(), value );
		    	
		    	value = getGeneralCharString( value, tag, characteristic );
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 12 is REC, filled with generic tags only.
	    tag = "REC"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 12 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 13 is END, filled with generic tags only.
	    tag = "END"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 13 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 14 is STUN.
	    tag = "STUN"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 14 );
	    
	    // A hero with an AUTOMATON power whose selected option XMLID starts with NOSTUN is treated
	    // as having no STUN, so its sections are removed.
	    GenericObject automaton = GenericObject.findObjectByID( hero.getPowers(), "AUTOMATON" );
	    if ( automaton != null ) {
		    if ( automaton.getSelectedOption().getXMLID().toUpperCase().startsWith( "NOSTUN" )) {
		    	characteristic = null;
		    }
	    }

	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // DEF reads index 16, while SIZE below reads index 15.
	    tag = "DEF"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 16 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "SIZE"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 15 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
		    	// DCV effect prints as one value, or as primary/secondary when the two differ.
		    	String dcvEffect = "" + characteristic.getDcvEffect( true );
		    	if ( characteristic.getDcvEffect( true ) != characteristic.getDcvEffect( false )) {
		    		dcvEffect = dcvEffect + "/" + characteristic.getDcvEffect( false );
		    	}
		    	value = swapValue( "<!--" + tag + "_DCV_EFFECT-->", dcvEffect, value );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 17 is RUNNING, filled with generic tags here; its movement totals come later from
	    // swapMovementString.
	    tag = "RUNNING"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 17 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 18 is SWIMMING, filled with generic tags only.
	    tag = "SWIMMING"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 18 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 19 is LEAPING.
	    tag = "LEAPING"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 19 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	
		    	// Forward and upward distances are read for both primary and secondary values, and
		    	// each is shown to the nearest half.
		    	double value1 = ((Leaping)characteristic).getPrimaryForward();
		    	double value2 = ((Leaping)characteristic).getPrimaryUpward();
		    	double value3 = ((Leaping)characteristic).getSecondaryForward();
		    	double value4 = ((Leaping)characteristic).getSecondaryUpward();
		    	
		    	String primary = "";
		    	// A fraction above .75 rounds up, one above .25 prints the whole part with " 1/2",
		    	// and the rest round down: 4.8 gives 5, 4.5 gives 4 and a half, 4.2 gives 4. The
		    	// unit is m under 6E and " otherwise.
		    	if (( value1 - Rounder.roundDown( value1 )) > .75 ) { primary = Rounder.roundUp( value1 ) + (is6E?"m":"\"") ; }
		    	else if (( value1 - Rounder.roundDown( value1 )) > .25 ) { primary = Rounder.roundDown( value1 ) + " 1/2" + (is6E?"m":"\"") ; }
		    	else { primary = Rounder.roundDown( value1 ) + (is6E?"m":"\"") ; }
		    	
		    	String secondary = "";
		    	if (( value2 - Rounder.roundDown( value2 )) > .75 ) { secondary = Rounder.roundUp( value2 ) + (is6E?"m":"\"") ; }
		    	else if (( value2 - Rounder.roundDown( value2 )) > .25 ) { secondary = Rounder.roundDown( value2 ) + " 1/2" + (is6E?"m":"\"") ; }
		    	else { secondary = Rounder.roundDown( value2 ) + (is6E?"m":"\"") ; }
		    	
		    	// LEAPING_PRIMARY shows forward/upward for the primary value, or a single distance
		    	// when the two are equal.
		    	String primaryValue = secondary;
		    	if ( value1 != value2 ) { primaryValue = primary + "/" + secondary; }
		    	
		    	String primary2 = "";
		    	if (( value3 - Rounder.roundDown( value3 )) > .75 ) { primary2 = Rounder.roundUp( value3 ) + (is6E?"m":"\"") ; }
		    	else if (( value3 - Rounder.roundDown( value3 )) > .25 ) { primary2 = Rounder.roundDown( value3 ) + " 1/2" + (is6E?"m":"\"") ; }
		    	else { primary2 = Rounder.roundDown( value3 ) + (is6E?"m":"\"") ; }
		    	
		    	String secondary2 = "";
		    	if (( value4 - Rounder.roundDown( value4 )) > .75 ) { secondary2 = Rounder.roundUp( value4 ) + (is6E?"m":"\"") ; }
		    	else if (( value4 - Rounder.roundDown( value4 )) > .25 ) { secondary2 = Rounder.roundDown( value4 ) + " 1/2" + (is6E?"m":"\"") ; }
		    	else { secondary2 = Rounder.roundDown( value4 ) + (is6E?"m":"\"") ; }
		    	
		    	String secondaryValue = secondary2;
		    	if ( value3 != value4 ) { secondaryValue = primary2 + "/" + secondary2; }

		    	// VERTICAL_TOTAL pairs the primary and secondary upward distances;
		    	// HORIZONTAL_TOTAL, built next, pairs the forward ones.
		    	String total = "" + secondary;
		    	if ( value2 != value4 ) { total = secondary + "/" + secondary2; }
		    	String total2 = "" + primary;
		    	if ( value1 != value3 ) { total2 = primary + "/" + primary2; }
		    	
		    	// The horizontal base is the base rounded, and the vertical base is half of it
		    	// rounded, so a base of 3 gives 3 and 2.
		    	double base = ((Leaping)characteristic).getBaseValue();
		    	int horizBase = (int)Rounder.roundHalfUp( base );
		    	int vertBase = (int)Rounder.roundHalfUp( base/2.0 );

		    	String value = body;
		    	value = swapValue( "<!--" + tag + "_PRIMARY-->", primaryValue, value );
		    	value = swapValue( "<!--" + tag + "_SECONDARY-->", secondaryValue, value );
		    	// The _NUMBER tags give the rounded forward distances without unit or fractions.
		    	value = swapValue( "<!--" + tag + "_PRIMARY_NUMBER-->", Rounder.roundHalfUp( value1 ) + "", value );
		    	value = swapValue( "<!--" + tag + "_SECONDARY_NUMBER-->", Rounder.roundHalfUp( value3 ) + "", value );
		    	value = swapValue( "<!--" + tag + "_HORIZONTAL_BASE-->", "" + horizBase + (is6E?"m":"\""), value );
		    	value = swapValue( "<!--" + tag + "_HORIZONTAL_TOTAL-->", "" + total2, value );
		    	value = swapValue( "<!--" + tag + "_VERTICAL_BASE-->", "" + vertBase + (is6E?"m":"\""), value );
		    	value = swapValue( "<!--" + tag + "_VERTICAL_TOTAL-->", "" + total, value );
		    	// Generic tags come last; getGeneralCharString uses the forward distances for
		    	// PRIMARY and SECONDARY when given a Leaping.
		    	value = getGeneralCharString( value, tag, characteristic );
		    	
		    	body = value;
		    	
	    		output = swapValue( token, body, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Indexes 30 to 33 hold OCV, DCV, OMCV and DMCV; absent ones get their sections removed
	    // like any other characteristic.
	    tag = "OCV_CHAR"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 30 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Index 31 is DCV_CHAR, filled with generic tags only.
	    tag = "DCV_CHAR"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 31 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 32 is OMCV, filled with generic tags only.
	    tag = "OMCV"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 32 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    // Index 33 is DMCV, filled with generic tags only.
	    tag = "DMCV"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 33 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Ten custom characteristics occupy indexes 20 to 29, each filled with generic tags only.
	    tag = "CUSTOM1"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 20 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "CUSTOM2"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 21 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "CUSTOM3"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 22 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "CUSTOM4"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 23 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "CUSTOM5"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 24 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "CUSTOM6"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 25 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "CUSTOM7"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 26 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    tag = "CUSTOM8"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 27 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    tag = "CUSTOM9"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 28 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

	    tag = "CUSTOM10"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 29 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
	    // Movement summaries run after the characteristic blocks. Each handles its own IF_ section
	    // and returns the page unchanged when that section is missing.
	    output = swapMovementString( output, "RUNNING" );
	    output = swapMovementString( output, "SWIMMING" );
	    output = swapMovementString( output, "LEAPING" );
	    output = swapMovementString( output, "FLIGHT" );
	    output = swapMovementString( output, "GLIDING" );
	    output = swapMovementString( output, "SWINGING" );
	    output = swapMovementString( output, "TELEPORTATION" );
	    output = swapMovementString( output, "TUNNELING" );

	    // The IMAGE section is dropped when no file name was given or the name is blank; otherwise
	    // IMAGE_RELATIVE_URL inside it becomes the file name.
	    String image = getLongValue( "<!--IMAGE-->", "<!--/IMAGE-->", output );
	    // When both the section and the file name are null, neither branch runs and IF_NO_IMAGE
	    // sections stay with their tags.
	    if ((( image != null )&&( imageFilename == null ))||(( imageFilename != null )&&( imageFilename.trim().length() == 0 ))) {
	    	output = swapAllLongValues( "<!--IMAGE-->", "<!--/IMAGE-->", "", output );
	    	
	    	// Every IF_NO_IMAGE section takes the first one's body; a missing section gives an
	    	// empty string and the swap then finds nothing.
	    	String ifNo = getLongValue( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", output );
	    	if ( ifNo == null ) { ifNo = ""; }

	    	output = swapAllLongValues( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", ifNo, output );
	    } else if ( image != null ) {
	    	String imageValue = swapValue( "<!--IMAGE_RELATIVE_URL-->", imageFilename, image );
	    	output = swapValue( "<!--IMAGE-->" + image + "<!--/IMAGE-->", imageValue, output );

	    	output = swapAllLongValues( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", "", output );
	    }
	    
	    // IF_IMAGE repeats the same logic for a second section name; IF_NO_IMAGE sections already
	    // resolved above are no longer found.
	    image = getLongValue( "<!--IF_IMAGE-->", "<!--/IF_IMAGE-->", output );
	    if ((( image != null )&&( imageFilename == null ))||(( imageFilename != null )&&( imageFilename.trim().length() == 0 ))) {
	    	output = swapAllLongValues( "<!--IF_IMAGE-->", "<!--/IF_IMAGE-->", "", output );
	    	
	    	String ifNo = getLongValue( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", output );
	    	if ( ifNo == null ) { ifNo = ""; }

	    	output = swapAllLongValues( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", ifNo, output );
	    } else if ( image != null ) {
	    	String imageValue = swapValue( "<!--IMAGE_RELATIVE_URL-->", imageFilename, image );
	    	output = swapValue( "<!--IF_IMAGE-->" + image + "<!--/IF_IMAGE-->", imageValue, output );

	    	output = swapAllLongValues( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", "", output );
	    }
	    
	    // Earned experience, base points, allowed disadvantages and total spent points feed the
	    // experience and point summaries.
	    int spentExperience = hero.getExperience();
	    int startingPoints = hero.getBasePoints();
	    int maxDisads = hero.getDisadPoints();
	    // Total cost is rounded up before any of the sums below use it.
	    int totalCost = (int)Rounder.roundUp( hero.getSpentTotal() );
	    
	    // subtract the total disadvantage points used by the character
	    int usedDisads = hero.getDisadsUsed();
	    // Experience used is the spend beyond base and disadvantage points: 375 spent on 200 base
	    // with 150 in disadvantages gives 25.
	    int usedExperience = totalCost - ( startingPoints + usedDisads );
	    if ( is6E ) {
	    	// Under 6E the disadvantage points are added back, so the same figures give 175 used.
	    	usedExperience = usedExperience + usedDisads;
	    }
	    // Clamped so a character who spent less than base plus disadvantages shows 0 used rather
	    // than a negative number.
	    if ( usedExperience < 0 ) { usedExperience = 0; }
	    
	    // Unused experience is earned minus used and is also clamped at 0: 30 earned with 25 used
	    // leaves 5.
	    int unusedExperience = spentExperience - usedExperience;
	    if ( unusedExperience < 0 ) { unusedExperience = 0; }

	    // Category totals add real costs per list. The active-cost total also includes
	    // characteristics, whose real cost is reported separately through getCharacteristicsTotal.
	    double totalSkill = 0.0;
	    double totalPerk = 0.0;
	    double totalTalent = 0.0;
	    double totalManeuver = 0.0;
	    double totalPower = 0.0;
	    double totalActiveEffects = 0.0;
	    
	    for ( GenericObject go : hero.getSkills() ) {
	    	totalSkill += go.getRealCost();
	    	totalActiveEffects += go.getActiveCost();
	    }

	    for ( GenericObject go : hero.getPerks() ) {
	    	totalPerk += go.getRealCost();
	    	totalActiveEffects += go.getActiveCost();
	    }

	    for ( GenericObject go : hero.getTalents() ) {
	    	totalTalent += go.getRealCost();
	    	totalActiveEffects += go.getActiveCost();
	    }

	    for ( GenericObject go : hero.getManeuvers() ) {
	    	totalManeuver += go.getRealCost();
	    	totalActiveEffects += go.getActiveCost();
	    }

	    for ( GenericObject go : hero.getPowers() ) {
	    	totalPower += go.getRealCost();
	    	totalActiveEffects += go.getActiveCost();
	    }
	    
	    for ( GenericObject go : hero.getCharacteristics() ) {
	    	totalActiveEffects += go.getActiveCost();
	    }

	    output = swapValue( "<!--EARNED_EXP-->", "" + spentExperience, output );
	    // IF_SPENT_EXP sections stay only when some experience is used; each pass resolves the
	    // first remaining section.
	    String saved = getLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", output );
    	
    	while ( saved != null ) {
    		if ( usedExperience == 0 ) {
    			output = swapLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", "", output );
    		} else {
    			output = swapLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", saved, output );
    		}
    		saved = getLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", output );
    	}

	    // IF_UNSPENT_EXP sections stay only when some earned experience is left over.
	    saved = getLongValue( "<!--IF_UNSPENT_EXP-->", "<!--/IF_UNSPENT_EXP-->", output );
    	
    	while ( saved != null ) {
    		if ( unusedExperience == 0 ) {
    			output = swapLongValue( "<!--IF_UNSPENT_EXP-->", "<!--/IF_UNSPENT_EXP-->", "", output );
    		} else {
    			output = swapLongValue( "<!--IF_UNSPENT_EXP-->", "<!--/IF_UNSPENT_EXP-->", saved, output );
    		}
    		saved = getLongValue( "<!--IF_UNSPENT_EXP-->", "<!--/IF_UNSPENT_EXP-->", output );
    	}

	    output = swapValue( "<!--SPENT_EXP-->", "" + usedExperience, output );
	    output = swapValue( "<!--UNSPENT_EXP-->", "" + unusedExperience, output );
	    output = swapValue( "<!--BASE_POINTS-->", "" + startingPoints, output );
	    output = swapValue( "<!--DISAD_POINTS-->", "" + usedDisads, output );
	    output = swapValue( "<!--DISAD_POINTS_ALLOWED-->", "" + maxDisads, output );
	    output = swapValue( "<!--TOTAL_POINTS-->", "" + totalCost, output );
	    // The unspent total is not clamped and can go negative. Under 6E it is base + experience -
	    // cost; otherwise the allowed disadvantages are added, e.g. 200 + 150 + 30 - 375 = 5.
	    output = swapValue( "<!--TOTAL_UNSPENT-->", "" + ((is6E)?(startingPoints + spentExperience - totalCost):(startingPoints + maxDisads + spentExperience - totalCost)), output );
	    // Point figures are rounded up for display.
	    output = swapValue( "<!--CHARACTERISTIC_POINTS-->", "" + Rounder.roundUp( hero.getCharacteristicsTotal() ), output );
	    output = swapValue( "<!--SKILL_POINTS-->", "" + Rounder.roundUp( totalSkill ), output );
	    output = swapValue( "<!--PERK_POINTS-->", "" + Rounder.roundUp( totalPerk ), output );
	    output = swapValue( "<!--TALENT_POINTS-->", "" + Rounder.roundUp( totalTalent ), output );
	    output = swapValue( "<!--SKILL_PERK_TALENT_POINTS-->", "" + Rounder.roundUp( totalSkill + totalPerk + totalTalent ), output );	    
	    output = swapValue( "<!--SKILL_PERK_TALENT_MARTIAL_ART_POINTS-->", "" + Rounder.roundUp( totalSkill + totalPerk + totalTalent + totalManeuver ), output );	    
	    // Everything that is not a characteristic, computed as total cost minus the
	    // characteristics total rather than as a sum of the lists.
	    output = swapValue( "<!--SKILL_PERK_TALENT_MARTIAL_ART_POWER_POINTS-->", "" + Rounder.roundUp( totalCost - hero.getCharacteristicsTotal() ), output );	    
	    output = swapValue( "<!--MARTIAL_ART_POINTS-->", "" + Rounder.roundUp( totalManeuver ), output );	    
	    output = swapValue( "<!--POWER_POINTS-->", "" + Rounder.roundUp( totalPower ), output );	    
	    output = swapValue( "<!--POWER_MARTIAL_ART_POINTS-->", "" + Rounder.roundUp( totalPower + totalManeuver ), output );	    
	    output = swapValue( "<!--TOTAL_ACTIVE_COST-->", "" + Rounder.roundUp( totalActiveEffects ), output );

	    // ** BEGIN MENTAL DEFENSE SNIPPET
	    
	    int mdTotal = 0;
	    // hasMD records whether a stand-alone Mental Defense power exists, directly or inside a
	    // compound power. It is searched only outside 6E, so under 6E it stays false.
	    boolean hasMD = false;
	    // The count starts from the levels reported by a freshly built MentalDefense on an empty
	    // MENTALDEFENSE element.
	    MentalDefense md = new MentalDefense( new Element( "MENTALDEFENSE" ));
	    mdTotal += md.getMdLevels();

	    // first, check for stand alone MD's
	    if ( !is6E ) {
		    // The loop condition stops scanning powers as soon as one is found.
		    for ( int index = 0; !hasMD && ( index < hero.getPowers().size() ); index ++ ) {
		    	// Damage Resistance and Force Wall entries are skipped even when they pass the
		    	// Power test.
		    	if ( hero.getPowers().get( index ) instanceof Power &&
		    			!( hero.getPowers().get( index ) instanceof DamageResistance ) &&
		    			!( hero.getPowers().get( index ) instanceof ForceWall ) ) { 
		    		Power p = (Power)hero.getPowers().get( index );
		    		
		    		if ( p instanceof MentalDefense ) { hasMD = true; }
		    		// if there's no stand-alone one, then check for powers-based ones
		    		else if ( p instanceof CompoundPower ) {
		    			// if this power is a compound power, then look at any sub-powers
		    			CompoundPower compound = (CompoundPower)p;
		
		    			for ( int index2 = 0; index2 < compound.getPowers().size(); index2 ++ ) {
		    				if ( compound.getPowers().get( index2 ) instanceof MentalDefense ) {
					    		hasMD = true;
					    		break;
		    				}
		    			}
		    		}
		    	}
		    }
		    // Equipment is scanned the same way only if the powers held none.
		    for ( int index = 0; !hasMD && ( index < hero.getEquipment().size() ); index ++ ) {
		    	if ( hero.getEquipment().get( index ) instanceof Power &&
		    			!( hero.getEquipment().get( index ) instanceof DamageResistance ) &&
		    			!( hero.getEquipment().get( index ) instanceof ForceWall ) ) {
		    		Power p = (Power)hero.getEquipment().get( index );
		    		
		    		if ( p instanceof MentalDefense ) { hasMD = true; }
		    		// if there's no stand-alone one, then check for powers-based ones
		    		else if ( p instanceof CompoundPower ) {
		    			// if this power is a compound power, then look at any sub-powers
		    			CompoundPower compound = (CompoundPower)p;
		
		    			for ( int index2 = 0; index2 < compound.getPowers().size(); index2 ++ ) {
		    				if ( compound.getPowers().get( index2 ) instanceof MentalDefense ) {
					    		hasMD = true;
					    		break;
		    				}
		    			}
		    		}
		    	}
		    }
	    }
	    
	    // ** now look for normal based MD
	    for ( int index = 0; index < hero.getCharacteristics().size(); index ++ ) {
	    	// Every characteristic adds its own mental defense levels to the total.
	    	mdTotal += ((Characteristic)hero.getCharacteristics().get( index )).getMdLevels();
	    }
	    
	    // ** and now value up the found mental defense
	    Characteristic ego = hero.getCharacteristic( 6 );
		
	    // The EGO-based total needs EGO, levels above 0 and a stand-alone power: 10 levels with
	    // EGO 20 give 10 + 4 = 14. Otherwise the bare level count prints.
	    if (( ego != null )&&( mdTotal > 0 )&&( hasMD )) {
				int egoPri = mdTotal + (int)Rounder.roundHalfUp( ego.getPrimaryValue()/5.0 );
				int egoSec = mdTotal + (int)Rounder.roundHalfUp( ego.getSecondaryValue()/5.0 );
				
			    String total = "" + egoPri;
			    if ( egoPri != egoSec ) { total = total + "/" + egoSec; }
			    
		    output = swapValue( "<!--MENTAL_DEFENSE_TOTAL-->", total, output );
    	} else {
		    output = swapValue( "<!--MENTAL_DEFENSE_TOTAL-->", "" + mdTotal, output );
    	}
    	
	    if ( mdTotal > 0 ) {
	    	saved = getLongValue( "<!--IF_MENTAL_DEFENSE-->", "<!--/IF_MENTAL_DEFENSE-->", output );
	    	
	    	// Stops on a missing or empty section; an empty one is left with its tags in place.
	    	while (( saved != null )&&( saved.length() > 0 )) {
	    		output = swapLongValue( "<!--IF_MENTAL_DEFENSE-->", "<!--/IF_MENTAL_DEFENSE-->", saved, output );
	    		saved = getLongValue( "<!--IF_MENTAL_DEFENSE-->", "<!--/IF_MENTAL_DEFENSE-->", output );
	    	}

	    	output = swapAllLongValues( "<!--IF_NO_MENTAL_DEFENSE-->", "<!--/IF_NO_MENTAL_DEFENSE-->", "", output );
	    } else {
	    	output = swapAllLongValues( "<!--IF_MENTAL_DEFENSE-->", "<!--/IF_MENTAL_DEFENSE-->", "", output );

	    	saved = getLongValue( "<!--IF_NO_MENTAL_DEFENSE-->", "<!--/IF_NO_MENTAL_DEFENSE-->", output );
	    	
	    	while (( saved != null )&&( saved.length() > 0 )) {
	    		output = swapLongValue( "<!--IF_NO_MENTAL_DEFENSE-->", "<!--/IF_NO_MENTAL_DEFENSE-->", saved, output );
	    		saved = getLongValue( "<!--IF_NO_MENTAL_DEFENSE-->", "<!--/IF_NO_MENTAL_DEFENSE-->", output );
	    	}
	    }
	    
	    // ** END MENTAL DEFENSE SNIPPET

	    // ** BEGIN POWER DEFENSE SNIPPET

	    int pdTotal = 0;
	    // Adds Power Defense levels and Force Field power-defense levels from powers, looking one
	    // level into compound powers, then does the same for equipment.
	    for ( int index = 0; index < hero.getPowers().size(); index ++ ) {
	    	if ( hero.getPowers().get( index ) instanceof PowerDefense ) {
	    		PowerDefense power = (PowerDefense)hero.getPowers().get( index );
	    		pdTotal += power.getLevels();
	    	} else if ( hero.getPowers().get( index ) instanceof ForceField ) {
	    		ForceField power = (ForceField)hero.getPowers().get( index );
	    		pdTotal += power.getPowdLevels();
	    	} else if ( hero.getPowers().get( index ) instanceof CompoundPower ) {
	    		CompoundPower power = (CompoundPower)hero.getPowers().get( index );
	    		
	    		for ( int index2 = 0; index2 < power.getPowers().size(); index2 ++ ) {
		    		if ( power.getPowers().get( index2 ) instanceof PowerDefense ) {
		    			PowerDefense power2 = (PowerDefense)power.getPowers().get( index2 );
			    		pdTotal += power2.getLevels();
		    		} else if ( power.getPowers().get( index2 ) instanceof ForceField ) {
		    			ForceField power2 = (ForceField)power.getPowers().get( index2 );
		    			pdTotal += power2.getPowdLevels();
		    		}
	    		}
	    	}
	    }	    		
	    for ( int index = 0; index < hero.getEquipment().size(); index ++ ) {
	    	if ( hero.getEquipment().get( index ) instanceof PowerDefense ) {
	    		PowerDefense power = (PowerDefense)hero.getEquipment().get( index );
	    		pdTotal += power.getLevels();
	    	} else if ( hero.getEquipment().get( index ) instanceof ForceField ) {
	    		ForceField power = (ForceField)hero.getEquipment().get( index );
	    		pdTotal += power.getPowdLevels();
	    	} else if ( hero.getEquipment().get( index ) instanceof CompoundPower ) {
	    		CompoundPower power = (CompoundPower)hero.getEquipment().get( index );
	    		
	    		for ( int index2 = 0; index2 < power.getPowers().size(); index2 ++ ) {
		    		if ( power.getPowers().get( index2 ) instanceof PowerDefense ) {
		    			PowerDefense power2 = (PowerDefense)power.getPowers().get( index2 );
			    		pdTotal += power2.getLevels();
		    		} else if ( power.getPowers().get( index2 ) instanceof ForceField ) {
		    			ForceField power2 = (ForceField)power.getPowers().get( index2 );
			    		pdTotal += power2.getPowdLevels();
		    		}
	    		}
	    	}
	    }

    	// The total is a plain integer with no primary/secondary split.
    	output = swapValue( "<!--POWER_DEFENSE_TOTAL-->", "" + pdTotal, output );
	    
	    // ** END POWER DEFENSE SNIPPET

    	// ** BEGIN DCV/OCV/ETC SNIPPET
    	
	    // first, check for new style character sheet
	    if ( hero.getCharacteristic( 30 ) != null ) {
		    // Slot 30 existing selects the layout where OCV, DCV, OMCV and DMCV are
		    // characteristics themselves; their values are cut to whole numbers with an int cast.
		    int ocvPri = 0;
		    int dcvPri = 0;
		    int ocvSec = 0;
		    int dcvSec = 0;
		    
		    ocvPri = (int)hero.getCharacteristic( 30 ).getPrimaryValue();
		    ocvSec = (int)hero.getCharacteristic( 30 ).getSecondaryValue();
		    
		    // Each pair prints as one number, or primary/secondary when they differ, such as "7"
		    // or "7/9".
		    String ocv = "" + ocvPri;
		    if ( ocvPri != ocvSec ) { ocv = ocv + "/" + ocvSec; }
		    
			// A missing DCV, OMCV or DMCV characteristic leaves 0 for both its values.
			Characteristic cha = hero.getCharacteristic( 31 );
			if ( cha != null ) {
				dcvPri = (int)cha.getPrimaryValue();
				dcvSec = (int)cha.getSecondaryValue();
			}
		    String dcv = "" + dcvPri;
		    if ( dcvPri != dcvSec ) { dcv = dcv + "/" + dcvSec; }
		    
		    int omcvPri = 0;
		    int omcvSec = 0;
		    
			cha = hero.getCharacteristic( 32 );
			if ( cha != null ) {
				omcvPri = (int)cha.getPrimaryValue();
				omcvSec = (int)cha.getSecondaryValue();
			}

		    String omcv = "" + omcvPri;
		    if ( omcvPri != omcvSec ) { omcv = omcv + "/" + omcvSec; }
		    
		    int dmcvPri = 0;
		    int dmcvSec = 0;
		    
			cha = hero.getCharacteristic( 33 );
			if ( cha != null ) {
				dmcvPri = (int)cha.getPrimaryValue();
				dmcvSec = (int)cha.getSecondaryValue();
			}

		    String dmcv = "" + dmcvPri;
		    if ( dmcvPri != dmcvSec ) { dmcv = dmcv + "/" + dmcvSec; }

		    output = swapValue( "<!--DCV-->", dcv, output );
		    output = swapValue( "<!--PRIMARY_DCV-->", "" + dcvPri, output );
		    output = swapValue( "<!--SECONDARY_DCV-->", "" + dcvSec, output );
		    output = swapValue( "<!--OCV-->", ocv, output );
		    output = swapValue( "<!--PRIMARY_OCV-->", "" + ocvPri, output );
		    output = swapValue( "<!--SECONDARY_OCV-->", "" + ocvSec, output );
		    output = swapValue( "<!--DMCV-->", dmcv, output );
		    output = swapValue( "<!--PRIMARY_DMCV-->", "" + dmcvPri, output );
		    output = swapValue( "<!--SECONDARY_DMCV-->", "" + dmcvSec, output );
		    output = swapValue( "<!--OMCV-->", omcv, output );
		    output = swapValue( "<!--PRIMARY_OMCV-->", "" + omcvPri, output );
		    output = swapValue( "<!--SECONDARY_OMCV-->", "" + omcvSec, output );
		    // In this layout ECV is the pair OMCV and DMCV joined by " - ", e.g. "3 - 3".
		    output = swapValue( "<!--ECV-->", omcv + " - " + dmcv, output );
		    output = swapValue( "<!--PRIMARY_ECV-->", omcvPri + " - " + dmcvPri, output );
		    output = swapValue( "<!--SECONDARY_ECV-->", omcvSec + " - " + dmcvSec, output );
	    } else {
		    // Older layout: OCV and DCV come from the characteristics' OCV and DCV increase
		    // settings, and ECV from the ECV settings, each rounded half up for the combined text.
		    int ocvBase = 0;
		    int dcvBase = 0;
		    int ecvBase = 0;
		    double ocvPri = 0.0;
		    double ocvSec = 0.0;
		    double dcvPri = 0.0;
		    double dcvSec = 0.0;
		    double ecvPri = 0.0;
		    double ecvSec = 0.0;
		    
		    String ocv = "0";
		    String dcv = "0";
		    String ecv = "0";
		    
		    // Runs only when DEX (index 2) exists; otherwise OCV and DCV stay "0".
		    Characteristic cha = hero.getCharacteristic( 2 );
		    if ( cha != null ) {
		    	ocvBase = (int)(ocvBase + Rounder.roundHalfUp( cha.getBaseValue()*cha.getOcvIncrease()/cha.getOcvIncreaseLevels()));
		    	dcvBase = (int)(dcvBase + Rounder.roundHalfUp( cha.getBaseValue()*cha.getDcvIncrease()/cha.getDcvIncreaseLevels()));
		    	
		    	// Each characteristic with OCV levels set adds |increase| × value / levels,
		    	// carrying the increase's sign: DEX 18 at 1 per 3 adds 6.
		    	for ( int index = 0; index < hero.getCharacteristics().size(); index ++ ) {
		    		Characteristic temp = ((Characteristic)hero.getCharacteristics().get( index ));
		    		if ( temp.getOcvIncreaseLevels() != 0 ) {
		    			int neg = ( temp.getOcvIncrease() < 0 )?-1:1;
		    			double val = 0.0;
		    			ocvPri = ocvPri + ( Math.abs( temp.getOcvIncrease() ) * temp.getPrimaryValue() / temp.getOcvIncreaseLevels() * neg );
		    		}

		    		if ( temp.getDcvIncreaseLevels() != 0 ) {
		    			// DCV sums each characteristic's own DCV effect for the primary value.
		    			dcvPri = dcvPri + temp.getDcvEffect( true );
		    		}
		    	}
		    	// The second pass repeats the sums for secondary values.
		    	for ( int index = 0; index < hero.getCharacteristics().size(); index ++ ) {
		    		Characteristic temp = ((Characteristic)hero.getCharacteristics().get( index ));
		    		if ( temp.getOcvIncreaseLevels() != 0 ) {
		    			int neg = ( temp.getOcvIncrease() < 0 )?-1:1;
		    			double val = 0.0;
		    			ocvSec = ocvSec + ( Math.abs( temp.getOcvIncrease() ) * temp.getSecondaryValue() / temp.getOcvIncreaseLevels() * neg );
		    		}

		    		if ( temp.getDcvIncreaseLevels() != 0 ) {
		    			dcvSec = dcvSec + temp.getDcvEffect( false );
		    		}
		    	}
		    	// Rounding applies only to the display text; equal sums print once.
		    	if ( ocvPri == ocvSec ) {
			    	ocv = "" + Rounder.roundHalfUp( ocvPri );
		    		
		    	} else {
			    	ocv = Rounder.roundHalfUp( ocvPri ) + "/" + Rounder.roundHalfUp( ocvSec );
		    	}
		    	if ( dcvPri == dcvSec ) {
			    	dcv = "" + Rounder.roundHalfUp( dcvPri );
		    		
		    	} else {
			    	dcv = Rounder.roundHalfUp( dcvPri ) + "/" + Rounder.roundHalfUp( dcvSec );
		    	}
		    }
		    
		    // ECV uses EGO, read earlier from index 6, and the same ratio sum over the ECV
		    // increase settings.
		    cha = ego;
		    if ( cha != null ) {
		    	ecvBase = (int)(ecvBase + Rounder.roundHalfUp( cha.getBaseValue()*cha.getEcvIncrease()/cha.getEcvIncreaseLevels()));
		    	
		    	for ( int index = 0; index < hero.getCharacteristics().size(); index ++ ) {
		    		Characteristic temp = ((Characteristic)hero.getCharacteristics().get( index ));
		    		if ( temp.getEcvIncreaseLevels() != 0 ) {
		    			int neg = ( temp.getEcvIncrease() < 0 )?-1:1;
		    			double val = 0.0;
		    			ecvPri = ecvPri + ( Math.abs( temp.getEcvIncrease() ) * temp.getPrimaryValue() / temp.getEcvIncreaseLevels() * neg );
		    		}
		    	}
		    	for ( int index = 0; index < hero.getCharacteristics().size(); index ++ ) {
		    		Characteristic temp = ((Characteristic)hero.getCharacteristics().get( index ));
		    		if ( temp.getEcvIncreaseLevels() != 0 ) {
		    			int neg = ( temp.getEcvIncrease() < 0 )?-1:1;
		    			double val = 0.0;
		    			ecvSec = ecvSec + ( Math.abs( temp.getEcvIncrease() ) * temp.getSecondaryValue() / temp.getEcvIncreaseLevels() * neg );
		    		}
		    	}
		    	if ( ecvPri == ecvSec ) {
			    	ecv = "" + Rounder.roundHalfUp( ecvPri );
		    		
		    	} else {
			    	ecv = Rounder.roundHalfUp( ecvPri ) + "/" + Rounder.roundHalfUp( ecvSec );
		    	}
		    }
		    
		    // The PRIMARY_ and SECONDARY_ tags get the unrounded doubles as Java prints them, such
		    // as "6.0", unlike the rounded combined tags.
		    output = swapValue( "<!--DCV-->", dcv, output );
		    output = swapValue( "<!--PRIMARY_DCV-->", "" + dcvPri, output );
		    output = swapValue( "<!--SECONDARY_DCV-->", "" + dcvSec, output );
		    output = swapValue( "<!--OCV-->", ocv, output );
		    output = swapValue( "<!--PRIMARY_OCV-->", "" + ocvPri, output );
		    output = swapValue( "<!--SECONDARY_OCV-->", "" + ocvSec, output );
		    output = swapValue( "<!--ECV-->", ecv, output );
		    output = swapValue( "<!--PRIMARY_ECV-->", "" + ecvPri, output );
		    output = swapValue( "<!--SECONDARY_ECV-->", "" + ecvSec, output );
	    }
	    
    	// ** END DCV/OCV/ETC SNIPPET
    	
	    // ** BEGIN EQUIPMENT SNIPPET
	    
	    double total_weight = 0.0;
	    // Price and weight are summed over every top-level equipment entry; carried weight counts
	    // only entries marked carried.
	    double total_active_weight = 0.0;
	    double total_price = 0.0;
	    
	    for ( GenericObject go : hero.getEquipment() ) {
	    	total_price += go.getTotalPrice();
	    	total_weight += go.getTotalWeight();
	    	if ( go.isCarried() ) { total_active_weight += go.getTotalWeight(); }
	    }

	    BigDecimal totalWeight = new BigDecimal( total_weight  );
	    // Totals keep two places with half-down rounding, while per-item figures in
	    // getEquipmentString use half-up.
	    totalWeight = totalWeight.setScale( 2, BigDecimal.ROUND_HALF_DOWN );

	    BigDecimal active = new BigDecimal( total_active_weight  );
	    active = active.setScale( 2, BigDecimal.ROUND_HALF_DOWN );

	    BigDecimal price = new BigDecimal( total_price  );
	    // Money decimals come from the rules; with 0 places, 12.5 becomes 12 under half-down
	    // rounding.
	    price = price.setScale( hero.getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_DOWN );
	    
	    String priceString = "";
	    // The currency unit goes before or after the number as the rules say, with no space
	    // between.
	    if ( hero.getRules().isEquipmentUnitsPrefix() ) {
	    	priceString = hero.getRules().getEquipmentCostUnits() + price.toString();
	    } else {
	    	priceString = price.toString() + hero.getRules().getEquipmentCostUnits();
	    }
	    
	    // The unit label follows the metric preference; the weights themselves are not converted
	    // here.
	    output = swapValue( "<!--TOTAL_WEIGHT-->", totalWeight.toString() + " " + (HeroDesigner.getInstance().getPrefs().isMetric()?"kg":"lbs"), output );
	    output = swapValue( "<!--TOTAL_CARRIED-->", active.toString() + " " + (HeroDesigner.getInstance().getPrefs().isMetric()?"kg":"lbs"), output );
	    output = swapValue( "<!--TOTAL_COST-->", priceString, output );
	    
	    // ** BEGIN COMBAT LEVEL SNIPPET
	    
	    // basically, if the character has combat levels (either stand-alone or on powers) then the IFCOMBAT_LEVELS block
	    // shows, otherwise IF_NO_COMBAT_LEVELS shows.
		String ifc = getLongValue( "<!--IFCOMBAT_LEVELS-->", "<!--/IFCOMBAT_LEVELS-->", output );
		String inc = getLongValue( "<!--IF_NO_COMBAT_LEVELS-->", "<!--/IF_NO_COMBAT_LEVELS-->", output );
	    // Counts CombatLevels entries and skill levels whose selected option is OVERALL. Only
	    // whether the count is above 0 matters, so powers and equipment are scanned only when
	    // skills had none.
	    int combatLevels = 0;
	    
	    for ( int index = 0; index < hero.getSkills().size(); index ++ ) {
	    	if ( hero.getSkills().get( index ) instanceof CombatLevels ) {
	    		combatLevels ++;
	    	} else if (( hero.getSkills().get( index ) instanceof SkillLevels )&&
	    			( ((SkillLevels)hero.getSkills().get( index )).getSelectedOption() != null )&&
	    			( ((SkillLevels)hero.getSkills().get( index )).getSelectedOption().getXMLID().equals( "OVERALL" ))) {
	    		combatLevels ++;
	    	}
	    }
	    if ( combatLevels == 0 ) {
		    for ( int index = 0; index < hero.getPowers().size(); index ++ ) {
		    	if ( hero.getPowers().get( index ) instanceof CombatLevels ) {
		    		combatLevels ++;
		    	} else if (( hero.getPowers().get( index ) instanceof SkillLevels )&&
		    			( ((SkillLevels)hero.getPowers().get( index )).getSelectedOption() != null )&&
		    			( ((SkillLevels)hero.getPowers().get( index )).getSelectedOption().getXMLID().equals( "OVERALL" ))) {
		    		combatLevels ++;
		    	}
		    }
		    for ( int index = 0; index < hero.getEquipment().size(); index ++ ) {
		    	if ( hero.getEquipment().get( index ) instanceof CombatLevels ) {
		    		combatLevels ++;
		    	} else if (( hero.getEquipment().get( index ) instanceof SkillLevels )&&
		    			( ((SkillLevels)hero.getEquipment().get( index )).getSelectedOption() != null )&&
		    			( ((SkillLevels)hero.getEquipment().get( index )).getSelectedOption().getXMLID().equals( "OVERALL" ))) {
		    		combatLevels ++;
		    	}
		    }
	    }
	    
	    // Each pass resolves the first remaining section; keeping a body still removes its tags,
	    // so the loop always advances.
	    while ( ifc != null ) {
	    	if ( combatLevels > 0 ) {
		    	output = swapLongValue( "<!--IFCOMBAT_LEVELS-->", "<!--/IFCOMBAT_LEVELS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFCOMBAT_LEVELS-->", "<!--/IFCOMBAT_LEVELS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFCOMBAT_LEVELS-->", "<!--/IFCOMBAT_LEVELS-->", output );
	    }
	    while ( inc != null ) {
	    	if ( combatLevels > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_COMBAT_LEVELS-->", "<!--/IF_NO_COMBAT_LEVELS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_COMBAT_LEVELS-->", "<!--/IF_NO_COMBAT_LEVELS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_COMBAT_LEVELS-->", "<!--/IF_NO_COMBAT_LEVELS-->", output );
	    }
	    
	    // Each COMBAT_LEVELS section is filled by getCombatLevelString from its own body, one
	    // section per pass, until none remain.
	    saved = getCombatLevelString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--COMBAT_LEVELS-->", "<!--/COMBAT_LEVELS-->", saved, output );
	    	saved = getCombatLevelString( output );
	    }
	    // ** END COMBAT LEVEL SNIPPET
	    
	    // ** BEGIN LIGHTNING REFLEXES SNIPPET

	    // basically, if the character has lightning reflexes then the IF_LIGHTNING_REFLEXES block
	    // shows, otherwise IF_NO_LIGHTNING_REFLEXES shows.
		ifc = getLongValue( "<!--IF_LIGHTNING_REFLEXES-->", "<!--/IF_LIGHTNING_REFLEXES-->", output );
		inc = getLongValue( "<!--IF_NO_LIGHTNING_REFLEXES-->", "<!--/IF_NO_LIGHTNING_REFLEXES-->", output );
	    // Counts both kinds of Lightning Reflexes at the top level of talents, then powers, then
	    // equipment, stopping after the first list that has any.
	    int lightnings = 0;
	    
	    for ( int index = 0; index < hero.getTalents().size(); index ++ ) {
	    	if (( hero.getTalents().get( index ) instanceof LightningReflexesAll )||
	    		( hero.getTalents().get( index ) instanceof LightningReflexesSingle )) {
	    		lightnings ++;
	    	}
	    }
	    
	    if ( lightnings == 0 ) {
		    for ( int index = 0; index < hero.getPowers().size(); index ++ ) {
		    	if (( hero.getPowers().get( index ) instanceof LightningReflexesAll )||
			    	( hero.getPowers().get( index ) instanceof LightningReflexesSingle )) {
		    		lightnings ++;
		    	}
		    }
	    }
	    
	    if ( lightnings == 0 ) {
		    for ( int index = 0; index < hero.getEquipment().size(); index ++ ) {
		    	if (( hero.getEquipment().get( index ) instanceof LightningReflexesAll )||
				    	( hero.getEquipment().get( index ) instanceof LightningReflexesSingle )) {
		    		lightnings ++;
		    	}
		    }
	    }
	    
	    while ( ifc != null ) {
	    	if ( lightnings > 0 ) {
		    	output = swapLongValue( "<!--IF_LIGHTNING_REFLEXES-->", "<!--/IF_LIGHTNING_REFLEXES-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IF_LIGHTNING_REFLEXES-->", "<!--/IF_LIGHTNING_REFLEXES-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IF_LIGHTNING_REFLEXES-->", "<!--/IF_LIGHTNING_REFLEXES-->", output );
	    }
	    while ( inc != null ) {
	    	if ( lightnings > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_LIGHTNING_REFLEXES-->", "<!--/IF_NO_LIGHTNING_REFLEXES-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_LIGHTNING_REFLEXES-->", "<!--/IF_NO_LIGHTNING_REFLEXES-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_LIGHTNING_REFLEXES-->", "<!--/IF_NO_LIGHTNING_REFLEXES-->", output );
	    }
	    
	    // Each LIGHTNING_REFLEXES section is filled from its own body until none remain.
	    saved = getLightningReflexString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--LIGHTNING_REFLEXES-->", "<!--/LIGHTNING_REFLEXES-->", saved, output );
	    	saved = getLightningReflexString( output );
	    }
	    // ** END LIGHTNING REFLEXES SNIPPET
	    
	    // ** BEGIN MANEUVERS
		ifc = getLongValue( "<!--IFMANEUVERS-->", "<!--/IFMANEUVERS-->", output );
		inc = getLongValue( "<!--IF_NO_MANEUVERS-->", "<!--/IF_NO_MANEUVERS-->", output );
	    // Counts entries of the maneuvers list that are Maneuver instances; IFMANEUVERS depends on
	    // that count, not on the list size.
	    int maneuvers = 0;
	    
	    if ( hero.getManeuvers().size() > 0 ) {
		    for ( int index = 0; index < hero.getManeuvers().size(); index ++ ) {
		    	if ( hero.getManeuvers().get( index ) instanceof Maneuver ) {
		    		maneuvers ++;
		    	}
		    }
	    }
	    
	    while ( ifc != null ) {
	    	if ( maneuvers > 0 ) {
		    	output = swapLongValue( "<!--IFMANEUVERS-->", "<!--/IFMANEUVERS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFMANEUVERS-->", "<!--/IFMANEUVERS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFMANEUVERS-->", "<!--/IFMANEUVERS-->", output );
	    }
	    while ( inc != null ) {
	    	if ( maneuvers > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_MANEUVERS-->", "<!--/IF_NO_MANEUVERS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_MANEUVERS-->", "<!--/IF_NO_MANEUVERS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_MANEUVERS-->", "<!--/IF_NO_MANEUVERS-->", output );
	    }
	    
	    // Each MANEUVERS section is filled by getManeuverString from its own body.
	    saved = getManeuverString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--MANEUVERS-->", "<!--/MANEUVERS-->", saved, output );
	    	saved = getManeuverString( output );
	    }
	    // ** END MANEUVERS

	    // ** BEGIN NON-MANEUVERS
		ifc = getLongValue( "<!--IFNONMANEUVERS-->", "<!--/IFNONMANEUVERS-->", output );
		inc = getLongValue( "<!--IF_NO_NONMANEUVERS-->", "<!--/IF_NO_NONMANEUVERS-->", output );
	    // The opposite count: entries in the maneuvers list that are not Maneuver instances.
	    int nonmaneuvers = 0;
	    
	    if ( hero.getManeuvers().size() > 0 ) {
		    for ( int index = 0; index < hero.getManeuvers().size(); index ++ ) {
		    	if ( !(hero.getManeuvers().get( index ) instanceof Maneuver )) {
		    		nonmaneuvers ++;
		    	}
		    }
	    }
	    
	    while ( ifc != null ) {
	    	if ( nonmaneuvers > 0 ) {
		    	output = swapLongValue( "<!--IFNONMANEUVERS-->", "<!--/IFNONMANEUVERS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFNONMANEUVERS-->", "<!--/IFNONMANEUVERS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFNONMANEUVERS-->", "<!--/IFNONMANEUVERS-->", output );
	    }
	    while ( inc != null ) {
	    	if ( nonmaneuvers > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_NONMANEUVERS-->", "<!--/IF_NO_NONMANEUVERS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_NONMANEUVERS-->", "<!--/IF_NO_NONMANEUVERS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_NONMANEUVERS-->", "<!--/IF_NO_NONMANEUVERS-->", output );
	    }
	    
	    saved = getNonManeuverString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--NONMANEUVERS-->", "<!--/NONMANEUVERS-->", saved, output );
	    	saved = getNonManeuverString( output );
	    }
	    // ** END NON-MANEUVERS

	    // ** BEGIN MARTIAL ARTS
		ifc = getLongValue( "<!--IFMARTIAL_ARTS-->", "<!--/IFMARTIAL_ARTS-->", output );
		inc = getLongValue( "<!--IF_NO_MARTIAL_ARTS-->", "<!--/IF_NO_MARTIAL_ARTS-->", output );
	    
	    while ( ifc != null ) {
	    	// Martial arts sections depend only on the maneuvers list being non-empty, whatever it
	    	// holds.
	    	if ( hero.getManeuvers().size() > 0 ) {
		    	output = swapLongValue( "<!--IFMARTIAL_ARTS-->", "<!--/IFMARTIAL_ARTS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFMARTIAL_ARTS-->", "<!--/IFMARTIAL_ARTS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFMARTIAL_ARTS-->", "<!--/IFMARTIAL_ARTS-->", output );
	    }
	    while ( inc != null ) {
	    	if ( hero.getManeuvers().size() > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_MARTIAL_ARTS-->", "<!--/IF_NO_MARTIAL_ARTS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_MARTIAL_ARTS-->", "<!--/IF_NO_MARTIAL_ARTS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_MARTIAL_ARTS-->", "<!--/IF_NO_MARTIAL_ARTS-->", output );
	    }
	    
	    saved = getMartialArtsString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--MARTIAL_ARTS-->", "<!--/MARTIAL_ARTS-->", saved, output );
	    	saved = getMartialArtsString( output );
	    }
	    // ** END MARTIAL ARTS

	    // ** BEGIN SKILLS
		ifc = getLongValue( "<!--IFSKILLS-->", "<!--/IFSKILLS-->", output );
		inc = getLongValue( "<!--IF_NO_SKILLS-->", "<!--/IF_NO_SKILLS-->", output );
	    
	    while ( ifc != null ) {
	    	// Skill sections depend on the skills list being non-empty.
	    	if ( hero.getSkills().size() > 0 ) {
		    	output = swapLongValue( "<!--IFSKILLS-->", "<!--/IFSKILLS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFSKILLS-->", "<!--/IFSKILLS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFSKILLS-->", "<!--/IFSKILLS-->", output );
	    }
	    while ( inc != null ) {
	    	if ( hero.getSkills().size() > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_SKILLS-->", "<!--/IF_NO_SKILLS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_SKILLS-->", "<!--/IF_NO_SKILLS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_SKILLS-->", "<!--/IF_NO_SKILLS-->", output );
	    }
	    
	    // getSkillString fills the first SKILLS section it finds; the loop repeats until none
	    // remain.
	    saved = getSkillString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--SKILLS-->", "<!--/SKILLS-->", saved, output );
	    	saved = getSkillString( output );
	    }
	    // ** END SKILLS

	    // ** BEGIN PERKS
		ifc = getLongValue( "<!--IFPERKS-->", "<!--/IFPERKS-->", output );
		inc = getLongValue( "<!--IF_NO_PERKS-->", "<!--/IF_NO_PERKS-->", output );
	    
	    while ( ifc != null ) {
	    	// Perk sections depend on the perks list being non-empty.
	    	if ( hero.getPerks().size() > 0 ) {
		    	output = swapLongValue( "<!--IFPERKS-->", "<!--/IFPERKS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFPERKS-->", "<!--/IFPERKS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFPERKS-->", "<!--/IFPERKS-->", output );
	    }

	    while ( inc != null ) {
	    	if ( hero.getPerks().size() > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_PERKS-->", "<!--/IF_NO_PERKS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_PERKS-->", "<!--/IF_NO_PERKS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_PERKS-->", "<!--/IF_NO_PERKS-->", output );
	    }
	    
	    saved = getPerkString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--PERKS-->", "<!--/PERKS-->", saved, output );
	    	saved = getPerkString( output );
	    }
	    // ** END PERKS

	    // ** BEGIN TALENTS
		ifc = getLongValue( "<!--IFTALENTS-->", "<!--/IFTALENTS-->", output );
		inc = getLongValue( "<!--IF_NO_TALENTS-->", "<!--/IF_NO_TALENTS-->", output );
	    
	    while ( ifc != null ) {
	    	// Talent sections depend on the talents list being non-empty.
	    	if ( hero.getTalents().size() > 0 ) {
		    	output = swapLongValue( "<!--IFTALENTS-->", "<!--/IFTALENTS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFTALENTS-->", "<!--/IFTALENTS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFTALENTS-->", "<!--/IFTALENTS-->", output );
	    }

	    while ( inc != null ) {
	    	if ( hero.getTalents().size() > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_TALENTS-->", "<!--/IF_NO_TALENTS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_TALENTS-->", "<!--/IF_NO_TALENTS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_TALENTS-->", "<!--/IF_NO_TALENTS-->", output );
	    }
	    
	    saved = getTalentString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--TALENTS-->", "<!--/TALENTS-->", saved, output );
	    	saved = getTalentString( output );
	    }
	    // ** END TALENTS

	    // ** BEGIN DISADS
		ifc = getLongValue( "<!--IFDISADS-->", "<!--/IFDISADS-->", output );
		inc = getLongValue( "<!--IF_NO_DISADS-->", "<!--/IF_NO_DISADS-->", output );
	    
	    while ( ifc != null ) {
	    	// Disadvantage sections depend on the disadvantage list being non-empty.
	    	if ( hero.getDisads().size() > 0 ) {
		    	output = swapLongValue( "<!--IFDISADS-->", "<!--/IFDISADS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFDISADS-->", "<!--/IFDISADS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFDISADS-->", "<!--/IFDISADS-->", output );
	    }

	    while ( inc != null ) {
	    	if ( hero.getDisads().size() > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_DISADS-->", "<!--/IF_NO_DISADS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_DISADS-->", "<!--/IF_NO_DISADS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_DISADS-->", "<!--/IF_NO_DISADS-->", output );
	    }
	    
	    saved = getDisadString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--DISADS-->", "<!--/DISADS-->", saved, output );
	    	saved = getDisadString( output );
	    }
	    // ** END DISADS

	    // ** BEGIN POWERS
		ifc = getLongValue( "<!--IFPOWERS-->", "<!--/IFPOWERS-->", output );
		inc = getLongValue( "<!--IF_NO_POWERS-->", "<!--/IF_NO_POWERS-->", output );
	    
	    while ( ifc != null ) {
	    	// Power sections depend on the powers list being non-empty.
	    	if ( hero.getPowers().size() > 0 ) {
		    	output = swapLongValue( "<!--IFPOWERS-->", "<!--/IFPOWERS-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFPOWERS-->", "<!--/IFPOWERS-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFPOWERS-->", "<!--/IFPOWERS-->", output );
	    }

	    while ( inc != null ) {
	    	if ( hero.getPowers().size() > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_POWERS-->", "<!--/IF_NO_POWERS-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_POWERS-->", "<!--/IF_NO_POWERS-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_POWERS-->", "<!--/IF_NO_POWERS-->", output );
	    }
	    
	    saved = getPowerString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--POWERS-->", "<!--/POWERS-->", saved, output );
	    	saved = getPowerString( output );
	    }
	    
	    // ** END POWERS

	    // ** BEGIN EQUIPMENT
	    
		ifc = getLongValue( "<!--IFEQUIPMENT-->", "<!--/IFEQUIPMENT-->", output );
		inc = getLongValue( "<!--IF_NO_EQUIPMENT-->", "<!--/IF_NO_EQUIPMENT-->", output );
	    
	    while ( ifc != null ) {
	    	// Equipment sections depend on the equipment list being non-empty.
	    	if ( hero.getEquipment().size() > 0 ) {
		    	output = swapLongValue( "<!--IFEQUIPMENT-->", "<!--/IFEQUIPMENT-->", ifc, output );
	    	} else {
		    	output = swapLongValue( "<!--IFEQUIPMENT-->", "<!--/IFEQUIPMENT-->", "", output );
	    	}
	    	ifc = getLongValue( "<!--IFEQUIPMENT-->", "<!--/IFEQUIPMENT-->", output );
	    }

	    while ( inc != null ) {
	    	if ( hero.getEquipment().size() > 0 ) {
		    	output = swapLongValue( "<!--IF_NO_EQUIPMENT-->", "<!--/IF_NO_EQUIPMENT-->", "", output );
	    	} else {
		    	output = swapLongValue( "<!--IF_NO_EQUIPMENT-->", "<!--/IF_NO_EQUIPMENT-->", inc, output );
	    	}
	    	inc = getLongValue( "<!--IF_NO_EQUIPMENT-->", "<!--/IF_NO_EQUIPMENT-->", output );
	    }
	    
	    saved = getEquipmentString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--EQUIPMENT-->", "<!--/EQUIPMENT-->", saved, output );
	    	saved = getEquipmentString( output );
	    }
	    
	    // ** END EQUIPMENT
	    
	    // ** BEGIN ATTRIBUTES
	    
	    saved = getLongValue( "<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", output );
	    
	    // Each ATTRIBUTE_VALUE body names a no-argument method on the hero, matched ignoring case
	    // with or without a get prefix: "characterName" calls getCharacterName(). Sections inside
	    // list templates were already resolved against their own objects.
	    while ( saved != null ) {
	    	String value = "";
	    	String attribute = saved.trim().toUpperCase();
	    	
	    	// use some reflection here to get the value of the attribute
	    	Method methods[]  = hero.getClass().getMethods();
	    	
	        // Every method is checked, so if both x and getX exist the later one in getMethods
	        // order wins, and that order is unspecified.
	        for ( int index = 0; index < methods.length; index ++ ) {
		    	if (( methods[ index ].getName().toUpperCase().equals( attribute ))||
		    		( methods[ index ].getName().toUpperCase().equals( "GET" + attribute ))) {
		    		if ( methods[ index ].getParameterTypes().length == 0 ) {
		    			try {
		        	    	Object temp = methods[ index ].invoke( hero, new Object[]{} );
		        	    	// A null return throws here; the exception is caught and printed, and
		        	    	// value keeps its earlier content.
		        	    	value = temp.toString();
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}
	    	}
	    	// An unknown name leaves value empty, so the section prints nothing.
	    	output = swapLongValue( "<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", value, output );

		    saved = getLongValue( "<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", output );
	    }
	    // ** END ATTRIBUTES
	    
	    // ** BEGIN MATH EVALUATING
	    String token = getLongValue( "<!--MATH-->", "<!--/MATH-->", output );
	    // Each MATH body is evaluated by getMathString, so <!--MATH-->2+3*4<!--/MATH--> becomes
	    // 14. Because this runs after the attribute step, bodies built from attribute values are
	    // evaluated too. A blank body ends the loop and stays in place.
	    while (( token != null )&&( token.trim().length() > 0 )) {
	    	output = swapLongValue( "<!--MATH-->", "<!--/MATH-->", getMathString( token ), output );
	    	
	    	token = getLongValue( "<!--MATH-->", "<!--/MATH-->", output );
	    }
	    // ** END MATH EVALUATING
	    
	    // ** BEGIN REG MATCHING
	    token = getLongValue( "<!--IFREGMATCH-->", "<!--/IFREGMATCH-->", output );
	    
	    while (( token != null )&&( token.trim().length() > 0 )) {
	    	// REGSTRING holds the pattern and MATCHSTRING the text to test; both are taken from
	    	// inside the IFREGMATCH section.
	    	String reg = getLongValue( "<!--REGSTRING-->", "<!--/REGSTRING-->", token );
	    	String mat = getLongValue( "<!--MATCHSTRING-->", "<!--/MATCHSTRING-->", token );
	    	
	    	// What remains after both inner sections are removed is the content shown on a match.
	    	String value = swapLongValue( "<!--MATCHSTRING-->", "<!--/MATCHSTRING-->", "", swapLongValue( "<!--REGSTRING-->", "<!--/REGSTRING-->", "", token ) );
	    	
			// String.matches needs the whole text to match: pattern "a.*" matches "abc", but
			// pattern "b" does not match "abc".
			if ( mat.matches( reg )) {
				output = swapLongValue( "<!--IFREGMATCH-->", "<!--/IFREGMATCH-->", value, output );
			} else {
		    	output = swapLongValue( "<!--IFREGMATCH-->", "<!--/IFREGMATCH-->", "", output );
			}
	    	
	    	token = getLongValue( "<!--IFREGMATCH-->", "<!--/IFREGMATCH-->", output );
	    }
	    // ** END REG MATCHING
	    
	    // ** BEGIN REPLACE

	    token = getLongValue( "<!--REPLACE-->", "<!--/REPLACE-->", output );
	    // Rules are collected in template order first and applied afterwards, so the REPLACE
	    // sections themselves are gone before any replacement runs.
	    ArrayList replacements = new ArrayList();
	    
	    while (( token != null )&&( token.trim().length() > 0 )) {
	    	String def = getLongValue( "<!--DEFSTRING-->", "<!--/DEFSTRING-->", token );
	    	String rep = getLongValue( "<!--REPSTRING-->", "<!--/REPSTRING-->", token );
	    	
	    	// A missing REPSTRING means delete: the DEFSTRING text is replaced by nothing.
	    	if ( rep == null ) { rep = ""; }
	    	
			// Blank search text is ignored.
			if (( def != null )&&( def.trim().length() > 0 )&&( rep != null )) {
				String[] string = new String[] { def, rep };
				replacements.add( string );
			}
	    	
	    	// Removing the first REPLACE section lets the next lookup find the following one.
	    	output = swapLongValue( "<!--REPLACE-->", "<!--/REPLACE-->", "", output );
	    	token = getLongValue( "<!--REPLACE-->", "<!--/REPLACE-->", output );
	    }
	    
	    // now run through the replacements and action all of them
	    for ( int index = 0; index < replacements.size(); index ++ ) {
	    	String[] string = (String[])replacements.get( index );
	    	
	    	// This is plain text, not a pattern. Each pass searches on from the end of the text
	    	// inserted last, so inserted text is never matched again.
	    	int from = 0;
	    	// Plain-text replacement: with DEFSTRING "cat" and REPSTRING "cats", "cat cat" becomes
	    	// "cats cats" and stops, because each search resumes after the inserted "cats".
	    	while ( output.indexOf( string[ 0 ], from ) >= 0 ) {
	    		int at = output.indexOf( string[ 0 ], from );
	    		String head = output.substring( 0, at );
	    		String tail = output.substring( at + string[ 0 ].length(), output.length() );
	    		
	    		output = head + string[ 1 ] + tail;
	    		from = at + string[ 1 ].length();
	    	}
	    }
	    // ** END REPLACE

	    // ** BEGIN REG_REPLACE

	    token = getLongValue( "<!--REG_REPLACE-->", "<!--/REG_REPLACE-->", output );
	    // REG_REPLACE collects pattern rules the same way but applies them with replaceAll, so the
	    // replacement may use $1-style group references and backslashes carry meaning.
	    replacements = new ArrayList();
	    
	    while (( token != null )&&( token.trim().length() > 0 )) {
	    	String def = getLongValue( "<!--REGSTRING-->", "<!--/REGSTRING-->", token );
	    	String rep = getLongValue( "<!--REPSTRING-->", "<!--/REPSTRING-->", token );
	    	
	    	if ( rep == null ) { rep = ""; }
	    	
			if (( def != null )&&( def.trim().length() > 0 )&&( rep != null )) {
				String[] string = new String[] { def, rep };
				replacements.add( string );
			}
	    	
	    	output = swapLongValue( "<!--REG_REPLACE-->", "<!--/REG_REPLACE-->", "", output );
	    	token = getLongValue( "<!--REG_REPLACE-->", "<!--/REG_REPLACE-->", output );
	    }
	    
	    // now run through the replacements and action all of them
	    for ( int index = 0; index < replacements.size(); index ++ ) {
	    	String[] string = (String[])replacements.get( index );
	    	
	    	// Rules apply in template order, each to the result of the previous one.
	    	output = output.replaceAll( string[ 0 ], string[ 1 ] );
	    }
	    // ** END REG_REPLACE	    

	    // ** BEGIN IMAGE
	    byte[] data = null;
	    String raw_data = null;
	    int imageWidth = 0;
	    int imageHeight = 0;
	    // Image data is read only when the hero has a non-blank image file name and non-empty
	    // bytes.
	    if (( hero.getImageFileName() != null )&&( hero.getImageFileName().trim().length() > 0 ) && ( hero.getImageData() != null && hero.getImageData().length > 0 )) {
	    	HeroDesigner.getInstance();
	    	// In headless mode no ImageIcon is built and data stays null, so every image data tag
	    	// below is left in place.
	    	if ( !HeroDesigner.headless ) {
	    		ImageIcon icon = new ImageIcon( hero.getImageData() );
	    		imageWidth = icon.getIconWidth();
	    		imageHeight = icon.getIconHeight();
	    		
			    data = hero.getImageData();
			    // Utility.toHexString turns the bytes into text for IMAGE_HEX_DATA;
			    // IMAGE_HEX_LENGTH reports that text's length.
			    raw_data = Utility.toHexString( data );
	    	}
	    }

	    if ( data != null ) {
		    output = swapValue( "<!--IMAGE_HEX_DATA-->", raw_data, output );
		    output = swapValue( "<!--IMAGE_WIDTH-->", "" + imageWidth, output );
		    output = swapValue( "<!--IMAGE_HEIGHT-->", "" + imageHeight, output );
		    output = swapValue( "<!--IMAGE_HEX_LENGTH-->", "" + raw_data.length(), output );
		    output = swapValue( "<!--IMAGE_DATA_LENGTH-->", "" + data.length, output );
		    // IMAGE_DATA receives the bytes decoded with the default charset.
		    output = swapValue( "<!--IMAGE_DATA-->", new String( data ), output );
	    }
	    // ** END IMAGE
        
        return output;
	}

	/*
	 * Builds printout fragments for adders, combat levels, component powers,
	 * disadvantages and the template description by filling marked template
	 * sections with object values.
	 */

	
	/**
	 * Fills the ADDERS section of the given template once for every adder
	 * assigned to the object.
	 */
	private String getAdderString(String fullHTML, GenericObject wrapper) {
		// Returns null when there is no ADDERS section; getGeneralString's swap then finds no tags
		// and changes nothing.
		String longValue = getLongValue("<!--ADDERS-->", "<!--/ADDERS-->", fullHTML);
		String value = null;

		if (longValue != null) {
			value = "";
			// One copy of the section body per assigned adder, concatenated with no separator.
			for (int i=0; i < wrapper.getAssignedAdders().size(); i++) {
				Adder adder = wrapper.getAssignedAdders().get(i);

				// Update object-generic values.
				String adderValue = getGeneralString(longValue, adder);

				// Update adder-specific values.
				adderValue = swapValue("<!--ADDER_XMLID-->", adder.getXMLID(), adderValue);
				// Adder-prefixed tags are filled after the generic pass, which already filled
				// plain tags such as <!--DISPLAY--> with this adder's values.
				adderValue = swapValue("<!--ADDER_DISPLAY-->", adder.getDisplay(), adderValue);
				adderValue = swapValue("<!--ADDER_ALIAS-->", adder.getAlias(), adderValue);
				adderValue = swapValue("<!--ADDER_TEXT-->", adder.getNamelessColumn2Output(), adderValue);
				// ADDER_COST is the total cost as Java prints the number, without rounding.
				adderValue = swapValue("<!--ADDER_COST-->", "" + adder.getTotalCost(), adderValue);
				
				value += adderValue;

			}

		}
		return value;
	}


	/**
	 * Fills the COMBAT_LEVELS section of the given template with the combat
	 * levels and overall skill levels found in skills, powers and equipment.
	 */
	private String getCombatLevelString(String fullHTML) {
		// Returns null when there is no COMBAT_LEVELS section, which ends the caller's loop.
		String longValue = getLongValue("<!--COMBAT_LEVELS-->", "<!--/COMBAT_LEVELS-->", fullHTML);
		String value = null;
		
		if (longValue != null) {
			value = "";
			int count = 0;
			
			// SEPARATOR goes between filled entries and is added only once something non-blank has
			// been written.
			String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", longValue);
			if (separator == null) separator = "";
			
			// START and STOP count matching combat levels, not list positions, 1-based and
			// inclusive: START 2 STOP 3 prints the second and third found.
			int start = 1, stop = 999999, step = 1;
			String startStr = getLongValue("<!--START-->", "<!--/START-->", longValue);
			if (startStr != null && startStr.trim().length() > 0) {
				// The text is parsed without trimming, so " 3" fails to parse and the default
				// stays.
				try { start = Integer.parseInt(startStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			String stopStr = getLongValue("<!--STOP-->", "<!--/STOP-->", longValue);
			if (stopStr != null && stopStr.trim().length() > 0) {
				try { stop = Integer.parseInt(stopStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			
			String stepStr = getLongValue("<!--STEP-->", "<!--/STEP-->", longValue);
			if (stepStr != null && stepStr.trim().length() > 0) {
				try {
					step = Integer.parseInt(stepStr); 
					// A STEP below 1 becomes 1. It only thins the skills scan; powers and
					// equipment below are walked one entry at a time.
					if (step < 1)
						step = 1;
				} catch (NumberFormatException nfe) { /* keep default */ }
			}

			// The control sections are stripped from the per-entry template so they never print.
			String combatLevelString = longValue;
			combatLevelString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", combatLevelString);
			combatLevelString = swapAllLongValues("<!--START-->", "<!--/START-->", "", combatLevelString);
			combatLevelString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", combatLevelString);
			combatLevelString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", combatLevelString);

			// Collect the combat levels among the skills.
			for (int i=0; i < hero.getSkills().size(); i+= step) {
				// With STEP 2 every second skill is examined, whether or not it is a combat level.
				GenericObject wrapper = hero.getSkills().get(i);
				// Matches CombatLevels, or SkillLevels whose selected option XMLID is OVERALL, the
				// same test generateOutput uses for IFCOMBAT_LEVELS.
				if (wrapper instanceof CombatLevels || 
						(wrapper instanceof SkillLevels && wrapper.getSelectedOption() != null && wrapper.getSelectedOption().getXMLID().equals("OVERALL"))) {
					
					// count rises for every match, including those skipped for START.
					count++;
					
					// We might still be further ahead than the start factor.
					if (count < start)
						continue;
					
					// Passing STOP ends the skills scan; the count check below then skips powers
					// and equipment.
					if (count > stop)
						break;

					Skill combat = (Skill) wrapper;
	
					if (value.trim().length() > 0)
						value += separator;
					
					// Update object-generic values.
					String levelValue = getGeneralString(combatLevelString, wrapper);
					
					// Update skill-specific values.
					levelValue = swapValue("<!--COMBAT_LEVEL_COST-->", combat.getColumn1Output(), levelValue);
					
					// Update combatlevel-specific values.
					levelValue = swapValue("<!--COMBAT_LEVEL_TEXT-->", combat.getNamelessColumn2Output(), levelValue);
					levelValue = swapValue("<!--COMBAT_LEVEL_DISPLAY-->", wrapper.getDisplay(), levelValue);
					levelValue = swapValue("<!--COMBAT_LEVEL_ALIAS-->", wrapper.getAlias(), levelValue);
	
					// Notes print when the object asks for them. Otherwise a quantity above 1
					// prints as "(x3 number of items)", and anything else prints nothing.
					if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
						levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", wrapper.getOutputNotes(), levelValue);
					} else {
						if (wrapper.getQuantity() > 1) {
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", levelValue);
						} else {
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "", levelValue);
						}
					}
					value += levelValue;
				}
			}
			
			// Powers and equipment are reached only while fewer than STOP matches have been
			// counted.
			if (count < stop) {
				for (int i=0; i < hero.getPowers().size(); i++) {
					GenericObject wrapper = hero.getPowers().get(i);
					if (wrapper instanceof CombatLevels || 
							(wrapper instanceof SkillLevels && wrapper.getSelectedOption() != null && wrapper.getSelectedOption().getXMLID().equals("OVERALL"))) {
					
						count++;
		
						// We might still be further ahead than the start factor.
						if (count < start)
							continue;
						
						if (count > stop)
							break;

						Skill combat = (Skill) wrapper;
		
						if (value.trim().length() > 0)
							value += separator;
						
						// Update object-generic values.
						String levelValue = getGeneralString(combatLevelString, wrapper);
						
						// Update power-specific values.
						String parentName = wrapper.getNamelessColumn2Output();
						// Entries inside a list get the list's suffix appended to their text,
						// while skill entries above use the bare text.
						if (wrapper.getParentList() != null)
							parentName += wrapper.getParentList().getColumn2Suffix(wrapper);
		
						// Update combat-specific values.
						levelValue = swapValue("<!--COMBAT_LEVEL_COST-->", combat.getColumn1Output(), levelValue);
						
						levelValue = swapValue("<!--COMBAT_LEVEL_TEXT-->", parentName, levelValue);
							
						levelValue = swapValue("<!--COMBAT_LEVEL_DISPLAY-->", wrapper.getDisplay(), levelValue);
						levelValue = swapValue("<!--COMBAT_LEVEL_ALIAS-->", wrapper.getAlias(), levelValue);
		
						if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", wrapper.getOutputNotes(), levelValue);
						} else {
							if (wrapper.getQuantity() > 1) {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", levelValue);
							} else {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "", levelValue);
							}
						}
						value += levelValue;
					}
				}
				for (int i=0; i < hero.getEquipment().size(); i++) {
					GenericObject wrapper = hero.getEquipment().get(i);
					if (wrapper instanceof CombatLevels || 
							(wrapper instanceof SkillLevels && wrapper.getSelectedOption() != null && wrapper.getSelectedOption().getXMLID().equals("OVERALL"))) {
					
						count++;
		
						// We might still be further ahead than the start factor.
						if (count < start)
							continue;
						
						if (count > stop)
							break;

						Skill combat = (Skill) wrapper;
		
						if (value.trim().length() > 0)
							value += separator;
						
						// Update object-generic values.
						String levelValue = getGeneralString(combatLevelString, wrapper);
						
						// Update equipment-specific values.
						String parentName = wrapper.getNamelessColumn2Output();
						if (wrapper.getParentList() != null)
							parentName += wrapper.getParentList().getColumn2Suffix(wrapper);
		
						// Update combat-specific values.
						levelValue = swapValue("<!--COMBAT_LEVEL_COST-->", combat.getColumn1Output(), levelValue);
						
						levelValue = swapValue("<!--COMBAT_LEVEL_TEXT-->", parentName, levelValue);
							
						levelValue = swapValue("<!--COMBAT_LEVEL_DISPLAY-->", wrapper.getDisplay(), levelValue);
						levelValue = swapValue("<!--COMBAT_LEVEL_ALIAS-->", wrapper.getAlias(), levelValue);
		
						if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
							levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", wrapper.getOutputNotes(), levelValue);
						} else {
							if (wrapper.getQuantity() > 1) {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", levelValue);
							} else {
								levelValue = swapValue("<!--COMBAT_LEVEL_NOTES-->", "", levelValue);
							}
						}
						value += levelValue;
					}
				}
	
	
					
			}
				
		}
		return value;
	}


	/**
	 * Fills the COMPONENT_POWERS section with the component powers of the
	 * compound power and swaps the result back into the template.
	 */
	private String getCompoundPowerString(String fullTemplate, CompoundPower power) {
		// Unlike the other list helpers, this returns the whole given template with every
		// COMPONENT_POWERS section replaced, so callers swap the result in directly.
		String longValue = getLongValue("<!--COMPONENT_POWERS-->", "<!--/COMPONENT_POWERS-->", fullTemplate);
		String value = null;
		
		if (longValue != null) {
			value = "";
			
			String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", longValue);
			if (separator == null) separator = "";
			
			int start = 1, stop = 999999, step = 1;
			String startStr = getLongValue("<!--START-->", "<!--/START-->", longValue);
			if (startStr != null && startStr.trim().length() > 0) {
				try { start = Integer.parseInt(startStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			String stopStr = getLongValue("<!--STOP-->", "<!--/STOP-->", longValue);
			if (stopStr != null && stopStr.trim().length() > 0) {
				try { stop = Integer.parseInt(stopStr); } catch (NumberFormatException nfe) { /* keep default */ }
			}
			
			String stepStr = getLongValue("<!--STEP-->", "<!--/STEP-->", longValue);
			if (stepStr != null && stepStr.trim().length() > 0) {
				try {
					step = Integer.parseInt(stepStr); 
					if (step < 1)
						step = 1;
				} catch (NumberFormatException nfe) { /* keep default */ }
			}

			String componentPowerString = longValue;
			componentPowerString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", componentPowerString);
			componentPowerString = swapAllLongValues("<!--START-->", "<!--/START-->", "", componentPowerString);
			componentPowerString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", componentPowerString);
			componentPowerString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", componentPowerString);

			// START and STOP are 1-based positions in the component list: START 2 STOP 3 covers
			// the second and third components.
			for (int i=start-1; i < power.getPowers().size() && i < stop; i += step) {
				GenericObject wrapper = power.getPowers().get(i);
				
				if (value.trim().length() > 0)
					value += separator;
				
				// Update object-generic values.
				String powerValue = getGeneralString(componentPowerString, wrapper);

				// Update power-specific values.
				String parentName = wrapper.getNamelessColumn2Output();
				if (wrapper.getParentList() != null)
					parentName += wrapper.getParentList().getColumn2Suffix(wrapper);

				// Range and damage apply only to Power instances; other components get empty text.
				if (wrapper instanceof Power) {
					powerValue = swapValue("<!--POWER_RANGE-->", "" + wrapper.getRangeDisplay(), powerValue);
					powerValue = swapValue("<!--POWER_DMG-->", "" + ((Power) wrapper).getDamageDisplay(), powerValue);
				} else {
					powerValue = swapValue("<!--POWER_RANGE-->", "", powerValue);
					powerValue = swapValue("<!--POWER_DMG-->", "", powerValue);
				}

				powerValue = swapValue("<!--POWER_END-->", wrapper.getColumn3Output(), powerValue);
				value += powerValue;
			}

		}
		// All COMPONENT_POWERS sections receive the same filled text. Without any section, value
		// is null, is taken as empty, and the template returns unchanged.
		value = swapAllLongValues("<!--COMPONENT_POWERS-->", "<!--/COMPONENT_POWERS-->", value, fullTemplate);
		return value;
	}


	/**
	 * Reads the description from raw, so after generateCombatRecord has replaced raw it no longer
	 * finds the template's text. A missing or blank section gives a fixed fallback.
	 */
	public String getDescription() {
		String longValue = getLongValue("<!--TEMPLATE_DESCRIPTION-->", "<!--/TEMPLATE_DESCRIPTION-->", raw);
		if (longValue == null || longValue.trim().length() == 0)
			longValue = "No description available.";
		return longValue;
	}


	/**
	 * Fills the DISADS section of the given template with the hero's
	 * disadvantages.
	 */
	private String getDisadString(String template) {
		// Returns null without a DISADS section; otherwise one filled copy per disadvantage in the
		// chosen range.
		String longValue = getLongValue("<!--DISADS-->", "<!--/DISADS-->", template);
		String value = null;
		if (longValue != null) {
			value = "";

			String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", longValue);
			if (separator == null)
				separator = "";

			int start = 1, stop = 999999, step = 1;
			String startStr = getLongValue("<!--START-->", "<!--/START-->", longValue);
			// Only null is checked before parsing; an empty body throws NumberFormatException,
			// which is caught, so the default stays.
			if (startStr != null) {
				try {
					start = Integer.parseInt(startStr);
				} catch (NumberFormatException nfe) { /* keep default */
				}
			}
			String stopStr = getLongValue("<!--STOP-->", "<!--/STOP-->", longValue);
			if (stopStr != null) {
				try {
					stop = Integer.parseInt(stopStr);
				} catch (NumberFormatException nfe) { /* keep default */
				}
			}

			String stepStr = getLongValue("<!--STEP-->", "<!--/STEP-->", longValue);
			if (stepStr != null) {
				try {
					step = Integer.parseInt(stepStr);
					if (step < 1)
						step = 1;
				} catch (NumberFormatException nfe) { /* keep default */
				}
			}

			String disadString = longValue;
			disadString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", disadString);
			disadString = swapAllLongValues("<!--START-->", "<!--/START-->", "", disadString);
			disadString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", disadString);
			disadString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", disadString);

			// Walk the disads from start to stop by step.
			for (int i = start - 1; i < hero.getDisads().size() && i < stop; i += step) {
				// START and STOP are positions in the disadvantage list, 1-based and inclusive;
				// START 1 STEP 2 prints the first, third, fifth and so on.
				GenericObject wrapper = hero.getDisads().get(i);

				if (value.trim().length() > 0)
					value += separator;

				// Update object-generic values.
				String disadValue = getGeneralString(disadString, wrapper);

				// Update disad-specific values.
				String parentName = wrapper.getNamelessColumn2Output();
				if (wrapper.getParentList() != null)
					parentName += wrapper.getParentList().getColumn2Suffix(wrapper);

				disadValue = swapValue("<!--DISAD_COST-->", wrapper.getColumn1Output(), disadValue);
				disadValue = swapValue("<!--DISAD_DISPLAY-->", wrapper.getDisplay(), disadValue);
				disadValue = swapValue("<!--DISAD_ALIAS-->", wrapper.getAlias(), disadValue);
				disadValue = swapValue("<!--DISAD_TEXT-->", parentName, disadValue);

				if (wrapper.isIncludeNotesInPrintout()) { // Are we to include Notes?
					disadValue = swapValue("<!--DISAD_NOTES-->", wrapper.getOutputNotes(), disadValue);
				} else {
					if (wrapper.getQuantity() > 1) {
						disadValue = swapValue("<!--DISAD_NOTES-->", "(x" + wrapper.getQuantity() + " number of " + "items)", disadValue);
					} else {
						disadValue = swapValue("<!--DISAD_NOTES-->", "", disadValue);
					}
				}
				value += disadValue;
			}

		}
		return value;
	}

	


  /**
   * Fills the first EQUIPMENT section with one copy per equipment entry. Carried, compound-power,
   * name and power-framework sections are handled before the equipment tags. Returns null when
   * there is no section.
   */
  private String getEquipmentString(String str)
  {
    String equipStr = getLongValue("<!--EQUIPMENT-->", "<!--/EQUIPMENT-->", str);
    String toReturn = null;

    if (equipStr != null)
    {
      toReturn = "";

      String sep = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", equipStr);
      // Compound power parts are joined with " plus " unless COMPOUND_POWER_SEPARATOR sets another
      // joiner.
      String cpSep = getLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", equipStr);
      if (sep == null)
      {
        sep = "";
      }
      if (cpSep == null)
      {
        cpSep = " plus ";
      }

      // i is the 1-based position of the next entry and starts at START.
      int i = 1;
      int stop = 999999;
      int step = 1;

      String tempStr = getLongValue("<!--START-->", "<!--/START-->", equipStr);
      if (tempStr != null && tempStr.trim().length() > 0)
      {
        try
        {
          i = Integer.parseInt(tempStr);
        }
        catch (NumberFormatException nfe1)
        {
        }
      }

      tempStr = getLongValue("<!--STOP-->", "<!--/STOP-->", equipStr);
      if (tempStr != null && tempStr.trim().length() > 0)
      {
        try
        {
          stop = Integer.parseInt(tempStr);
        }
        catch (NumberFormatException nfe1)
        {
        }
      }

      tempStr = getLongValue("<!--STEP-->", "<!--/STEP-->", equipStr);
      if (tempStr != null && tempStr.trim().length() > 0)
      {
        try
        {
          step = Integer.parseInt(tempStr);
          if (step < 1)
          {
            step = 1;
          }
        }
        catch (NumberFormatException nfe1)
        {
        }
      }

      String baseStr = equipStr;
      // Only the first of each control section is stripped here, because swapLongValue replaces
      // one section.
      baseStr = swapLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", baseStr);
      baseStr = swapLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", "", baseStr);
      baseStr = swapLongValue("<!--START-->", "<!--/START-->", "", baseStr);
      baseStr = swapLongValue("<!--STOP-->", "<!--/STOP-->", "", baseStr);
      baseStr = swapLongValue("<!--STEP-->", "<!--/STEP-->", "", baseStr);
      // START and STOP are 1-based and inclusive
      while (true)
      {
        // Stops past the list end or past STOP, so START 2 STOP 4 prints entries 2, 3 and 4.
        if (i - 1 >= hero.getEquipment().size() || i - 1 >= stop)
        {
          break;
        }
        GenericObject go = hero.getEquipment().get(i - 1);

        String tempEquipStr = baseStr;

        String ifCarried;

        // Carried items keep IF_CARRIED bodies and lose IF_NOT_CARRIED ones; uncarried items the
        // reverse. A blank body ends the loop with its tags still present.
        if (go.isCarried())
        {
          ifCarried = getLongValue("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", tempEquipStr);
          while (ifCarried != null && ifCarried.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", ifCarried, tempEquipStr);
            ifCarried = getLongValue("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", tempEquipStr);
          }
          tempEquipStr = swapAllLongValues("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", "", tempEquipStr);
        }
        else
        {
          ifCarried = getLongValue("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", tempEquipStr);
          while (ifCarried != null && ifCarried.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", ifCarried, tempEquipStr);
            ifCarried = getLongValue("<!--IF_NOT_CARRIED-->", "<!--/IF_NOT_CARRIED-->", tempEquipStr);
          }
          tempEquipStr = swapAllLongValues("<!--IF_CARRIED-->", "<!--/IF_CARRIED-->", "", tempEquipStr);
        }

        if (go instanceof CompoundPower)
        {
          CompoundPower cp = (CompoundPower) go;

          String ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            // Compound power sections pass through getCompoundPowerString so their
            // COMPONENT_POWERS parts list each component.
            tempEquipStr = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", getCompoundPowerString(ifCompoundPower, cp), tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          }
          ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", "", tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          }
        }
        else
        {
          String ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", "", tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", tempEquipStr);
          }
          ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          while (ifCompoundPower != null && ifCompoundPower.trim().length() > 0)
          {
            tempEquipStr = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", ifCompoundPower, tempEquipStr);
            ifCompoundPower = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", tempEquipStr);
          }
        }

        String briefStr = go.getNamelessColumn2Output();
        if (go instanceof CompoundPower)
        {
          CompoundPower cp = (CompoundPower) go;
          // The compound power's own list separator is swapped out only while its text is built,
          // then put back.
          String oldSep = cp.getListSeparator();
          cp.setListSeparator(cpSep);
          briefStr = cp.getNamelessColumn2Output();
          cp.setListSeparator(oldSep);
        }

        // IFNAME keeps its body, with NAME filled in, when the item has a non-blank name, and
        // prints nothing otherwise.
        String ifName = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", tempEquipStr);
        while (ifName != null)
        {
          if (go.getName() != null && go.getName().trim().length() > 0)
          {
            ifName = swapValue("<!--NAME-->", go.getName(), ifName);
          }
          else
          {
            ifName = "";
          }
          tempEquipStr = swapLongValue("<!--IFNAME-->", "<!--/IFNAME-->", ifName, tempEquipStr);
          ifName = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", tempEquipStr);
        }

        if (go.getParentList() != null)
        {
          briefStr += go.getParentList().getColumn2Suffix(go);
        }

        // Text tags are filled before getGeneralString, so its own <!--TEXT--> value, built
        // without the compound joiner, never applies.
        tempEquipStr = swapValue("<!--EQUIPMENT_TEXT-->", briefStr, tempEquipStr);
        tempEquipStr = swapValue("<!--TEXT-->", briefStr, tempEquipStr);
        tempEquipStr = getGeneralString(tempEquipStr, go);
        // IS_MP, IS_EC and IS_VPP keep their bodies only for Multipower, ElementalControl and
        // VariablePowerPool items.
        String ifStr = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", tempEquipStr);
        while (ifStr != null)
        {
          if (go instanceof Multipower)
          {
            tempEquipStr = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", ifStr, tempEquipStr);
          }
          else
          {
            tempEquipStr = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", "", tempEquipStr);
          }
          ifStr = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", tempEquipStr);
        }
        ifStr = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", tempEquipStr);
        while (ifStr != null)
        {
          if (go instanceof ElementalControl)
          {
            tempEquipStr = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", ifStr, tempEquipStr);
          }
          else
          {
            tempEquipStr = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", "", tempEquipStr);
          }
          ifStr = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", tempEquipStr);
        }
        ifStr = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", tempEquipStr);
        while (ifStr != null)
        {
          if (go instanceof VariablePowerPool)
          {
            tempEquipStr = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", ifStr, tempEquipStr);
          }
          else
          {
            tempEquipStr = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", "", tempEquipStr);
          }
          ifStr = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", tempEquipStr);
        }

        tempEquipStr = swapValue("<!--EQUIPMENT_COST-->", go.getColumn1Output(), tempEquipStr);
        tempEquipStr = swapValue("<!--EQUIPMENT_DISPLAY-->", go.getDisplay(), tempEquipStr);

        tempEquipStr = swapValue("<!--EQUIPMENT_ALIAS-->", go.getAlias(), tempEquipStr);

        if (go instanceof Power)
        {
          Power p = (Power) go;
          tempEquipStr = swapValue("<!--EQUIPMENT_RANGE-->", "" + go.getRangeDisplay(), tempEquipStr);
          tempEquipStr = swapValue("<!--EQUIPMENT_DMG-->", "" + p.getDamageDisplay(), tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_RANGE-->", "", tempEquipStr);

          tempEquipStr = swapValue("<!--EQUIPMENT_DMG-->", "", tempEquipStr);
        }

        tempEquipStr = swapValue("<!--EQUIPMENT_END-->", go.getColumn3Output(), tempEquipStr);

        if (go.isIncludeNotesInPrintout())
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_NOTES-->", go.getOutputNotes(), tempEquipStr);
        }
        else if (go.getQuantity() > 1)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_NOTES-->", "(x" + go.getQuantity() + " number of items)", tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_NOTES-->", "", tempEquipStr);
        }

        // Unit and total prices use the rules' decimal places with half-up rounding; zero prices
        // print as nothing below.
        String temp = new BigDecimal(go.getPrice()).setScale(hero.getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_UP).toString();
        String temp2 = new BigDecimal(go.getTotalPrice()).setScale(hero.getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_UP).toString();
        if (hero.getRules().isEquipmentUnitsPrefix())
        {
          temp = hero.getRules().getEquipmentCostUnits() + temp;
          temp2 = hero.getRules().getEquipmentCostUnits() + temp2;
        }
        else
        {
          temp += hero.getRules().getEquipmentCostUnits();
          temp2 += hero.getRules().getEquipmentCostUnits();
        }

        if (go.getPrice() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_VALUE-->", temp, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_VALUE-->", "", tempEquipStr);
        }
        if (go.getTotalPrice() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_VALUE-->", temp2, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_VALUE-->", "", tempEquipStr);
        }

        // Weights keep two places and a kg or lbs suffix from the metric preference, with no
        // conversion.
        temp = new BigDecimal(go.getWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        temp2 = new BigDecimal(go.getTotalWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        if (HeroDesigner.getInstance().getPrefs().isMetric())
        {
          temp += "kg";
          temp2 += "kg";
        }
        else
        {
          temp += "lbs";
          temp2 += "lbs";
        }

        if (go.getWeight() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_WEIGHT-->", temp, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_WEIGHT-->", "", tempEquipStr);
        }

        if (go.getTotalWeight() != 0)
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_WEIGHT-->", temp2, tempEquipStr);
        }
        else
        {
          tempEquipStr = swapValue("<!--EQUIPMENT_TOTAL_WEIGHT-->", "", tempEquipStr);
        }

        // Blank entries are dropped, and the separator goes only between two non-blank entries.
        if (toReturn.trim().length() > 0 && tempEquipStr.trim().length() > 0)
        {
          toReturn = toReturn + sep;
        }

        if (tempEquipStr.trim().length() > 0)
        {
          toReturn = toReturn + tempEquipStr;
        }
        // Advances by STEP, so STEP 2 from START 1 prints entries 1, 3 and 5.
        i += step;
      }
    }

    return toReturn;
  }

  /**
   * Builds the extension list once and caches it. The first call also removes each FILE_EXTENSION
   * section from raw; a body of " html " is stored as "HTML".
   */
  public ArrayList<String> getFileExtensions()
  {
    if (fileExtensions == null)
    {
      fileExtensions = new ArrayList<String>();

      String s = getLongValue("<!--FILE_EXTENSION-->", "<!--/FILE_EXTENSION-->", raw);
      while (s != null)
      {
        fileExtensions.add(s.trim().toUpperCase());
        raw = swapLongValue("<!--FILE_EXTENSION-->", "<!--/FILE_EXTENSION-->", "", raw);
        s = getLongValue("<!--FILE_EXTENSION-->", "<!--/FILE_EXTENSION-->", raw);
      }
    }

    return fileExtensions;
  }

  /**
   * Fills characteristic tags in a body, both prefixed forms such as <!--STR_PRIMARY--> and bare
   * forms such as <!--PRIMARY-->, then hands the rest to getGeneralString.
   */
  private String getGeneralCharString(String str, String attrib, Characteristic characteristic)
  {
    int tempPrimary = (int) Rounder.roundHalfUp(characteristic.getPrimaryValue());
    int tempSecondary = (int) Rounder.roundHalfUp(characteristic.getSecondaryValue());
    // For Leaping, PRIMARY and SECONDARY mean the forward distances rather than the characteristic
    // values.
    if (characteristic instanceof Leaping)
    {
      Leaping l = (Leaping) characteristic;
      tempPrimary = (int) Rounder.roundHalfUp(l.getPrimaryForward());
      tempSecondary = (int) Rounder.roundHalfUp(l.getSecondaryForward());
    }

    String toReturn = swapValue("<!--" + attrib + "_VAL-->", "" + Rounder.roundHalfUp(characteristic.getCharacteristicValue()), str);
    toReturn = swapValue("<!--" + attrib + "_NAME-->", characteristic.getDisplay(), toReturn);
    toReturn = swapValue("<!--" + attrib + "_PRIMARY-->", "" + tempPrimary, toReturn);
    toReturn = swapValue("<!--" + attrib + "_SECONDARY-->", "" + tempSecondary, toReturn);

    // SECONDARY_INCREASE is secondary minus primary, so 20 and 25 give 5.
    toReturn = swapValue("<!--" + attrib + "_SECONDARY_INCREASE-->", "" + (tempSecondary - tempPrimary), toReturn);

    toReturn = swapValue("<!--" + attrib + "_BASE-->", "" + Rounder.roundHalfUp(characteristic.getBaseValue()), toReturn);
    toReturn = swapValue("<!--" + attrib + "_COST-->", "" + Rounder.roundUp(characteristic.getRealCost()), toReturn);
    toReturn = swapValue("<!--" + attrib + "_TOTAL-->", characteristic.getValueDisplay(), toReturn);

    toReturn = swapValue("<!--" + attrib + "_ROLL-->", characteristic.getRoll(), toReturn);
    toReturn = swapValue("<!--" + attrib + "_NOTES-->", characteristic.getDisplayNotes(), toReturn);
    toReturn = swapValue("<!--" + attrib + "_ACTIVE_COST-->", "" + Rounder.roundUp(characteristic.getActiveCost()), toReturn);

    toReturn = swapValue("<!--VAL-->", "" + Rounder.roundHalfUp(characteristic.getCharacteristicValue()), toReturn);
    toReturn = swapValue("<!--PRIMARY-->", "" + tempPrimary, toReturn);
    toReturn = swapValue("<!--SECONDARY-->", "" + tempSecondary, toReturn);

    toReturn = swapValue("<!--SECONDARY_INCREASE-->", "" + (tempSecondary - tempPrimary), toReturn);

    toReturn = swapValue("<!--BASE-->", "" + Rounder.roundHalfUp(characteristic.getBaseValue()), toReturn);
    toReturn = swapValue("<!--COST-->", "" + Rounder.roundUp(characteristic.getRealCost()), toReturn);
    toReturn = swapValue("<!--TOTAL-->", characteristic.getValueDisplay(), toReturn);

    toReturn = swapValue("<!--ROLL-->", characteristic.getRoll(), toReturn);
    // Rolls are 9 plus one fifth of the value, rounded, so 18 gives 9 + 4 = 13.
    toReturn = swapValue("<!--PRIMARY_ROLL-->", "" + (int) (9 + Rounder.roundHalfUp(tempPrimary / 5.0)), toReturn);
    toReturn = swapValue("<!--SECONDARY_ROLL-->", "" + (int) (9 + Rounder.roundHalfUp(tempSecondary / 5.0)), toReturn);
    toReturn = swapValue("<!--NOTES-->", characteristic.getDisplayNotes(), toReturn);
    toReturn = swapValue("<!--ACTIVE_COST-->", "" + Rounder.roundUp(characteristic.getActiveCost()), toReturn);

    // IF_SECONDARY sections show only when secondary differs from primary; each pass resolves the
    // first remaining section.
    String tempText = getLongValue("<!--IF_SECONDARY-->", "<!--/IF_SECONDARY-->", toReturn);
    while (tempText != null)
    {
      if ((tempSecondary - tempPrimary) == 0)
      {
        tempText = "";
      }

      toReturn = swapLongValue("<!--IF_SECONDARY-->", "<!--/IF_SECONDARY-->", tempText, toReturn);

      tempText = getLongValue("<!--IF_SECONDARY-->", "<!--/IF_SECONDARY-->", toReturn);
    }

    // Generic object tags come last; characteristic tags such as <!--COST--> and <!--NOTES--> are
    // already filled, so getGeneralString finds none of them left.
    toReturn = getGeneralString(toReturn, characteristic);

    return toReturn;
  }


  /**
   *  Fills the template tags in raw with the values of the given object.
   */
  private String getGeneralString(String raw, GenericObject obj) {
    // data is filled in order: nested modifiers and adders, type filters, attribute lookups,
    // conditional sections, then plain tags.
    String data = raw;
    String temp = "";
    // Modifiers and adders are filled first, each through getGeneralString on its own object, so
    // their plain tags such as <!--DISPLAY--> already hold the modifier's values before this
    // object's values are applied.
    data = swapLongValue("<!--MODIFIERS-->", "<!--/MODIFIERS-->", getModifierString(data, obj), data);
    data = swapLongValue("<!--ADDERS-->", "<!--/ADDERS-->", getAdderString(data, obj), data);

    // Now, filter the template by each type:
    data = filterByType(data, "ATTACK", obj);
    // Nine type filters run in turn; each IF_type section survives only when the object's types
    // include that name.
    data = filterByType(data, "DEFENSE", obj);
    data = filterByType(data, "MOVEMENT", obj);
    data = filterByType(data, "MENTAL", obj);
    data = filterByType(data, "SPECIAL", obj);
    data = filterByType(data, "ADJUSTMENT", obj);
    data = filterByType(data, "SENSORY", obj);
    data = filterByType(data, "SENSEAFFECTING", obj);
    data = filterByType(data, "BODYAFFECTING", obj);

    // Attribute values are read from a no-argument method named like the attribute or its getter
    temp = getLongValue("<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", data);
    // Resolved against this object rather than the hero, so sections in list templates report
    // per-object values.
    while (temp != null) {
      String attr = temp.trim().toUpperCase();
      String replace = "";
      Method[] methods = obj.getClass().getMethods();
      for (Method curr : methods) {
        if ((curr.getName().toUpperCase().equals(attr) || curr.getName().toUpperCase().equals("GET" + attr)) &&
            curr.getParameterTypes().length == 0) {
          try {
            // Called with no arguments; any exception, including one from a null result's
            // toString, is printed, and replace keeps its earlier value.
            replace = curr.invoke(obj).toString();
          } catch (Exception ee) {
            ee.printStackTrace();
          }
        }
      }
      data = swapLongValue("<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", replace, data);

      temp = getLongValue("<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", data);
    }

    temp = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getName() != null && obj.getName().trim().length() > 0) {
        replace = swapValue("<!--NAME-->", obj.getName(), temp);
      }
      data = swapLongValue("<!--IFNAME-->", "<!--/IFNAME-->", replace, data);
      temp = getLongValue("<!--IFNAME-->", "<!--/IFNAME-->", data);
    }
    temp = getLongValue("<!--IFMULTIPLIER-->", "<!--/IFMULTIPLIER-->", data);
    while (temp != null) {
      String replace = "";
      // Shown only when the multiplier is not exactly 1.0. It is formatted with the default
      // locale, so 1.5 can print as "1,5" in some locales.
      if (obj.getMultiplier() != 1.0) {
        replace = swapValue("<!--MULTIPLIER-->", NumberFormat.getInstance().format(obj.getMultiplier()), temp);
      }
      data = swapLongValue("<!--IFMULTIPLIER-->", "<!--/IFMULTIPLIER-->", replace, data);
      temp = getLongValue("<!--IFMULTIPLIER-->", "<!--/IFMULTIPLIER-->", data);
    }
    temp = getLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", data);
    while (temp != null) {
      String replace = "";
      // IFNOTES needs non-blank notes and either the include-notes flag or a quantity above 1.
      if (obj.getOutputNotes() != null && obj.getOutputNotes().trim().length() > 0 && (obj.isIncludeNotesInPrintout() || obj.getQuantity() > 1)) {
        replace = temp;
        data = swapLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", replace, data);
      } else {
        data = swapLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", "", data);
      }
      temp = getLongValue("<!--IFNOTES-->", "<!--/IFNOTES-->", data);
    }
    temp = getLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getInput() != null && obj.getInput().trim().length() > 0) {
        replace = temp;
        data = swapLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", replace, data);
      } else {
        data = swapLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", "", data);
      }
      temp = getLongValue("<!--IF_INPUT-->", "<!--/IF_INPUT-->", data);
    }
    temp = getLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", data);
    while (temp != null) {
      if (obj.getInput() != null && obj.getInput().trim().length() > 0) {
        data = swapLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", "", data);
      } else {
        data = swapLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", temp, data);
      }
      temp = getLongValue("<!--IF_NO_INPUT-->", "<!--/IF_NO_INPUT-->", data);
    }
    temp = getLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", data);
    while (temp != null) {
      String replace = "";
      // An option counts as present only when it has a non-blank alias.
      if (obj.getSelectedOption() != null && obj.getSelectedOption().getAlias().trim().length() > 0) {
        replace = temp;
        data = swapLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", replace, data);
      } else {
        data = swapLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", "", data);
      }
      temp = getLongValue("<!--IF_OPTION-->", "<!--/IF_OPTION-->", data);
    }
    temp = getLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", data);
    while (temp != null) {
      if (obj.getSelectedOption() != null && obj.getSelectedOption().getAlias().trim().length() > 0) {
        data = swapLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", "", data);
      } else {
        data = swapLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", temp, data);
      }
      temp = getLongValue("<!--IF_NO_OPTION-->", "<!--/IF_NO_OPTION-->", data);
    }
    temp = getLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", data);
    while (temp != null) {
      String replace = "";
      // IS_LIST is for lists with a non-blank alias. REAL_COST_TOTAL and ACTIVE_COST_TOTAL add the
      // list's own cost to each direct child's cost and round up.
      if (obj instanceof List && obj.getAlias().trim().length() > 0) {
        replace = temp;
        List list = (List) obj;
        double real = list.getRealCost();
        double active = list.getActiveCost();
        for (int i = 0; i < list.getObjects().size(); i++) {
          GenericObject obby = list.getObjects().get(i);
          real += obby.getRealCost();
          active += obby.getActiveCost();
        }
        replace = swapValue("<!--REAL_COST_TOTAL-->", "" + Rounder.roundUp(real), replace);
        replace = swapValue("<!--ACTIVE_COST_TOTAL-->", "" + Rounder.roundUp(active), replace);
        data = swapLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", replace, data);
      } else {
        data = swapLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", "", data);
      }
      temp = getLongValue("<!--IS_LIST-->", "<!--/IS_LIST-->", data);
    }
    temp = getLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", data);
    while (temp != null) {
      String replace = "";
      if (obj instanceof com.misaza.objects.List) {
        replace = "";
        data = swapLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", replace, data);
      }
      temp = getLongValue("<!--IS_NOT_LIST-->", "<!--/IS_NOT_LIST-->", data);
    }
    temp = getLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", data);
    while (temp != null) {
      String replace = "";
      // A list with a blank alias counts as a separator instead.
      if (obj instanceof com.misaza.objects.List && obj.getAlias().trim().length() == 0) {
        replace = temp;
        data = swapLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", replace, data);
      } else {
        data = swapLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", "", data);
      }
      temp = getLongValue("<!--IS_SEPARATOR-->", "<!--/IS_SEPARATOR-->", data);
    }
    temp = getLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", data);
    while (temp != null) {
      String replace = "";
      if (obj instanceof com.misaza.objects.List && obj.getAlias().trim().length() == 0) {
        replace = "";
        data = swapLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", replace, data);
      } else {
        data = swapLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", temp, data);
      }
      temp = getLongValue("<!--IS_NOT_SEPARATOR-->", "<!--/IS_NOT_SEPARATOR-->", data);
    }
    temp = getLongValue("<!--IFLIST-->", "<!--/IFLIST-->", data);
    while (temp != null) {
      String replace = "";
      // IFLIST and IS_LIST_ITEM show for objects inside a list or with an enhancer applied; when
      // both exist, the enhancer supplies LISTPREFIX.
      if (obj.getParentList() == null && obj.getEnhancerApplied() == null) {
        replace = "";
        data = swapLongValue("<!--IFLIST-->", "<!--/IFLIST-->", replace, data);
      } else {
        List list = null;
        if (obj.getEnhancerApplied() != null) {
          list = obj.getEnhancerApplied();
        } else {
          list = obj.getParentList();
        }
        replace = swapValue("<!--LISTPREFIX-->", list.getColumn2Prefix(obj), temp);
        data = swapLongValue("<!--IFLIST-->", "<!--/IFLIST-->", replace, data);
      }
      temp = getLongValue("<!--IFLIST-->", "<!--/IFLIST-->", data);
    }
    temp = getLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getParentList() == null && obj.getEnhancerApplied() == null) {
        replace = "";
        data = swapLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", replace, data);
      } else {
        List list = null;
        if (obj.getEnhancerApplied() != null) {
          list = obj.getEnhancerApplied();
        } else {
          list = obj.getParentList();
        }
        replace = swapValue("<!--LISTPREFIX-->", list.getColumn2Prefix(obj), temp);
        data = swapLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", replace, data);
      }
      temp = getLongValue("<!--IS_LIST_ITEM-->", "<!--/IS_LIST_ITEM-->", data);
    }
    temp = getLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getParentList() == null && obj.getEnhancerApplied() == null) {
        replace = temp;
        data = swapLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", replace, data);
      } else {
        replace = "";
        data = swapLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", replace, data);
      }
      temp = getLongValue("<!--IS_NOT_LIST_ITEM-->", "<!--/IS_NOT_LIST_ITEM-->", data);
    }
    // Only the first IF_END section is resolved here. It stays when column 3 output is non-empty
    // and not "0".
    temp = getLongValue("<!--IF_END-->", "<!--/IF_END-->", data);
    if (temp != null) {
      String replace = "";
      if (obj.getColumn3Output().trim().length() == 0 || obj.getColumn3Output().equals("0")) {
        replace = "";
        data = swapLongValue("<!--IF_END-->", "<!--/IF_END-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_END-->", "<!--/IF_END-->", replace, data);
      }
    }

    data = swapValue("<!--XMLID-->", obj.getXMLID(), data);
    data = swapValue("<!--UNIQUEID-->", "" + obj.getID(), data);
    data = swapValue("<!--LEVELS-->", "" + obj.getLevels(), data);
    // TEXT is the nameless column 2 output plus the parent list's suffix.
    String text = obj.getNamelessColumn2Output();
    if (obj.getParentList() != null) {
      text += obj.getParentList().getColumn2Suffix(obj);
    }
    data = swapValue("<!--COST-->", "" + Rounder.roundUp(obj.getRealCost()), data);
    temp = getLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", data);
    while (temp != null) {
      String replace = "";
      // IF_NOT_DEFAULT_SFX hides when the SFX reads Default in any letter case.
      if (obj.getSFX().trim().equalsIgnoreCase("Default")) {
        replace = "";
        data = swapLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", replace, data);
      }
      temp = getLongValue("<!--IF_NOT_DEFAULT_SFX-->", "<!--/IF_NOT_DEFAULT_SFX-->", data);
    }
    temp = getLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", data);
    while (temp != null) {
      String replace = "";
      // A range value of 0 means not ranged; IF_RANGED and IF_NOT_RANGED are complementary.
      if (obj.getRangeValue() == 0) {
        replace = "";
        data = swapLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", replace, data);
      }
      temp = getLongValue("<!--IF_RANGED-->", "<!--/IF_RANGED-->", data);
    }
    temp = getLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", data);
    while (temp != null) {
      String replace = "";
      if (obj.getRangeValue() != 0) {
        replace = "";
        data = swapLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", replace, data);
      } else {
        replace = temp;
        data = swapLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", replace, data);
      }
      temp = getLongValue("<!--IF_NOT_RANGED-->", "<!--/IF_NOT_RANGED-->", data);
    }
    data = swapValue("<!--SFX-->", obj.getSFX(), data);
    data = swapValue("<!--DISPLAY-->", obj.getDisplay(), data);
    data = swapValue("<!--INPUT-->", obj.getInput(), data);
    data = swapValue("<!--ALIAS-->", obj.getAlias(), data);
    data = swapValue("<!--TEXT-->", text, data);
    if (obj.isIncludeNotesInPrintout()) {
      data = swapValue("<!--NOTES-->", obj.getOutputNotes(), data);
    } else if (obj.getQuantity() > 1) {
      data = swapValue("<!--NOTES-->", "(x" + obj.getQuantity() + " number of items)", data);
    } else {
      data = swapValue("<!--NOTES-->", "", data);
    }
    // Option tags are empty when no option is selected.
    data = swapValue("<!--OPTION-->", (obj.getSelectedOption() == null ? "" : obj.getSelectedOption().getDisplay()), data);
    data = swapValue("<!--OPTION_ALIAS-->", (obj.getSelectedOption() == null ? "" : obj.getSelectedOption().getAlias()), data);
    data = swapValue("<!--OPTION_ID-->", (obj.getSelectedOption() == null ? "" : obj.getSelectedOption().getXMLID()), data);
    // Active and base costs are rounded up, like COST.
    data = swapValue("<!--ACTIVE_COST-->", "" + Rounder.roundUp(obj.getActiveCost()), data);
    data = swapValue("<!--BASE_COST-->", "" + Rounder.roundUp(obj.getTotalCost()), data);
    return data;
  }


	/*
	 * <P>This class is used to generate output for the Hero Designer printouts.</P>
	 */


    private String getLightningReflexString(String _html){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--LIGHTNING_REFLEXES-->","<!--/LIGHTNING_REFLEXES-->",_html);
        // Stays null when there is no LIGHTNING_REFLEXES section, which ends the caller's loop.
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

            //Okay, now we have some lightning reflexes to parse.
            int count = 0;
            // STEP thins only the talents scan; START and STOP count matches across talents,
            // powers and equipment.
            for (int i = 0; i < hero.getTalents().size(); i+=increment) {
                GenericObject go = hero.getTalents().get(i);
                if(go instanceof LightningReflexesSingle || go instanceof LightningReflexesAll) {
                    count++;
                    if(count < start){
                        continue;
                    }
                    if(count > stop){
                        // Returning here skips powers and equipment once STOP is passed.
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
                    // Talent entries use the bare text; power and equipment entries below add the
                    // parent list suffix.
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
                    GenericObject go = hero.getPowers().get(i);
                    if (go instanceof LightningReflexesSingle || go instanceof LightningReflexesAll) {
                        count++;
                        if (count < start) {
                            continue;
                        }
                        if (count > stop) {
                            return newHTML;
                        }
                        // Power entries are cast to Talent for the cost text.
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
                    GenericObject go = hero.getEquipment().get(i);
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
     * Returns the text between the first start tag and the next end tag, or null when either is
     * missing. The first end tag closes the section, so sections with the same name cannot nest.
     */
    private String getLongValue(String startTag, String endTag, String html) {
        String value = null;

        // Tags match regardless of case, and the indices are found in the original string itself.
        // For example, "a<!--start-->3<!--/START-->" with the START tags yields "3".
        int startIndex = indexOfIgnoreCase(html, startTag, 0);
        // The end tag is searched from the start tag's position; a match at position 0 cannot
        // happen because the start tag comes first.
        if ((startIndex >= 0) && (indexOfIgnoreCase(html, endTag, startIndex) > 0)) {
            int index = startIndex + startTag.length();
            value = html.substring(index, indexOfIgnoreCase(html, endTag, index));
        }
        return value;
    }

    /**
     * Linear scan comparing at each position with regionMatches, ignoring case. Returns -1 when
     * not found; a negative from counts as 0.
     */
    private static int indexOfIgnoreCase(String text, String tag, int from) {
        for (int i = Math.max(from, 0); i + tag.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, tag, 0, tag.length())) {
                return i;
            }
        }
        return -1;
    }

    private String getManeuverString(String _html){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--MANEUVERS-->","<!--/MANEUVERS-->",_html);
        // Stays null when there is no MANEUVERS section.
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
            // Only Maneuver entries count toward START and STOP, while STEP still moves over every
            // list position.
            for (int i = 0; i < hero.getManeuvers().size(); i+=increment) {
                GenericObject go = hero.getManeuvers().get(i);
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
                    // Custom maneuvers print their own effect text; others print the weapon effect
                    // when set to use a weapon, and the plain effect otherwise.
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

    private String getMartialArtsString(String _html){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--MARTIAL_ARTS-->","<!--/MARTIAL_ARTS-->",_html);
        // Stays null when there is no MARTIAL_ARTS section.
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
                GenericObject go = hero.getManeuvers().get(i);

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
                // Maneuvers keep IF_MANEUVER bodies filled with phase, OCV, DCV and effect; other
                // entries keep IF_NON_MANEUVER bodies instead.
                if(go instanceof Maneuver) {
                    //Remove all lines for only generic objects
                    temp = swapAllLongValues("<!--IF_NON_MANEUVER-->","<!--/IF_NON_MANEUVER-->","",temp);
                    Maneuver maneuver = (Maneuver) go;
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
     * Resolves parenthesised groups by recursion, hands the flat expression to parseMathString and
     * rounds the result to a whole number.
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
            // Group results are rounded before the outer expression sees them, so fractions inside
            // parentheses do not carry through.
            _mathstring = first + getMathString(middle) + last;
        }
        // A malformed expression gives -1 from parseMathString, printed here as "-1".
        newHTML = "" + Rounder.roundHalfUp(parseMathString(_mathstring));
        return newHTML;
    }

    /**
     * Builds one copy of the MODIFIERS body per assigned modifier; returns null when there is no
     * section.
     */
    private String getModifierString(String _html,GenericObject _parent){
        //First check to see if there is a subsection to parse
        String section = getLongValue("<!--MODIFIERS-->","<!--/MODIFIERS-->",_html);

        //If there is a subsection, then we need to parse all the modifiers and put them into the HTML.  Otherwise, there is nothing to do.
        String modifierString = null;
        if(section != null){
            modifierString = "";
            for(int i=0; i<_parent.getAssignedModifiers().size(); i++){
                Modifier modifier = _parent.getAssignedModifiers().get(i);
                //Fill in the section for this modifier
                String temp2 = getGeneralString(section,modifier);
                temp2 = swapValue("<!--MODIFIER_XMLID-->",modifier.getXMLID(),temp2);
                temp2 = swapValue("<!--MODIFIER_DISPLAY-->",modifier.getDisplay(),temp2);
                temp2 = swapValue("<!--MODIFIER_ALIAS-->",modifier.getAlias(),temp2);
                temp2 = swapValue("<!--MODIFIER_TEXT-->",modifier.getNamelessColumn2Output(),temp2);
                // MODIFIER_VALUE shows the modifier's total value through getFraction.
                temp2 = swapValue("<!--MODIFIER_VALUE-->",modifier.getFraction(modifier.getTotalValue()),temp2);
                modifierString += temp2;
            }
        }
        return modifierString;
    }

    /**
     * Same source as getDescription: the TEMPLATE_NAME section of raw, with "[unknown]" when it is
     * missing or blank.
     */
    public String getName(){
        String name = getLongValue("<!--TEMPLATE_NAME-->","<!--/TEMPLATE_NAME-->",raw);
        if(name == null || name.trim().length() == 0){
            name = "[unknown]";
        }
        return name;
    }



	private String getNonManeuverString(String data) {
		String nmSection = getLongValue("<!--NONMANEUVERS-->", "<!--/NONMANEUVERS-->", data);

		String ret = null;

		if (nmSection != null) {
			ret = "";

			String nmSeparator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", nmSection);
			if (nmSeparator == null) {
				nmSeparator = "";
			}

		    int start = 1;
		    int stop = 999999;
		    int step = 1;

		    String st = getLongValue("<!--START-->", "<!--/START-->", nmSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                start = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STOP-->", "<!--/STOP-->", nmSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                stop = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STEP-->", "<!--/STEP-->", nmSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                step = Integer.parseInt(st);
	                if (step < 1) {
	                    step = 1;
	                }
	            } catch (NumberFormatException nfe) {}
	        }

			String nmDefString = nmSection;

			nmDefString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", nmDefString);

            nmDefString = swapAllLongValues("<!--START-->", "<!--/START-->", "", nmDefString);

            nmDefString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", nmDefString);

            nmDefString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", nmDefString);

			// START, STOP and STEP work on positions in the whole maneuvers list, maneuvers
			// included, but only non-Maneuver entries print.
			for (int i = start-1; i < hero.getManeuvers().size() && i < stop; i += step) {
				GenericObject nonManeuver = hero.getManeuvers().get(i);
				if (!(nonManeuver instanceof Maneuver)) {
					if (ret.trim().length() > 0) {
						ret += nmSeparator;
					}
					String nonManString = nmDefString;
					nonManString = getGeneralString(nonManString, nonManeuver);

                    String text = nonManeuver.getNamelessColumn2Output();
                    if (nonManeuver.getParentList() != null) {
                        text += nonManeuver.getParentList().getColumn2Suffix(nonManeuver);
                    }

					nonManString = swapValue("<!--MA_COST-->", nonManeuver.getColumn1Output(), nonManString);
					nonManString = swapValue("<!--MA_TEXT-->", text, nonManString);
					nonManString = swapValue("<!--MA_DISPLAY-->", nonManeuver.getDisplay(), nonManString);
					nonManString = swapValue("<!--MA_ALIAS-->", nonManeuver.getAlias(), nonManString);

					if (nonManeuver.isIncludeNotesInPrintout()) {
					    nonManString = swapValue("<!--MA_NOTES-->", nonManeuver.getOutputNotes(), nonManString);
					} else {
					    if (nonManeuver.getQuantity() > 1) {
					        nonManString = swapValue("<!--MA_NOTES-->", "(x" + nonManeuver.getQuantity() + " number of items)", nonManString);
					    } else {
					        nonManString = swapValue("<!--MA_NOTES-->", "", nonManString);
					    }
					}
					ret += nonManString;
				}
			}
		}

		return ret;
	}

	private String getPerkString(String data) {
		String perkSection = getLongValue("<!--PERKS-->", "<!--/PERKS-->", data);

		String ret = null;

		if (perkSection != null) {
			ret = "";

			String perkSeparator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", perkSection);
			if (perkSeparator == null) {
				perkSeparator = "";
			}

	        int start = 1;
	        int stop = 999999;
	        int step = 1;

	        String st = getLongValue("<!--START-->", "<!--/START-->", perkSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                start = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STOP-->", "<!--/STOP-->", perkSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                stop = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STEP-->", "<!--/STEP-->", perkSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                step = Integer.parseInt(st);
	                if (step < 1) {
	                    step = 1;
	                }
	            } catch (NumberFormatException nfe) {}
	        }

			String perkDefString = perkSection;

			perkDefString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", perkDefString);

	        perkDefString = swapAllLongValues("<!--START-->", "<!--/START-->", "", perkDefString);

	        perkDefString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", perkDefString);

	        perkDefString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", perkDefString);

			// START and STOP are 1-based positions in the perks list.
			for (int i = start-1; i < hero.getPerks().size() && i < stop; i += step) {
				GenericObject perk = hero.getPerks().get(i);
				if (ret.trim().length() > 0) {
					ret += perkSeparator;
				}
				String perkString = perkDefString;

				perkString = getGeneralString(perkString, perk);

				// IS_ENHANCER sections stay only for Enhancer perks.
				String name = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", perkString);

				while (name != null) {
					if (perk instanceof Enhancer) {
						perkString = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", name, perkString);
					} else {
						perkString = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", "", perkString);
					}

					name = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", perkString);
				}

                String text = perk.getNamelessColumn2Output();
                if (perk.getParentList() != null) {
                    text += perk.getParentList().getColumn2Suffix(perk);
                }

				perkString = swapValue("<!--PERK_COST-->", perk.getColumn1Output(), perkString);
				perkString = swapValue("<!--PERK_DISPLAY-->", perk.getDisplay(), perkString);
				perkString = swapValue("<!--PERK_ALIAS-->", perk.getAlias(), perkString);
				perkString = swapValue("<!--PERK_TEXT-->", text, perkString);

	            if (perk.isIncludeNotesInPrintout()) {
	                perkString = swapValue("<!--PERK_NOTES-->", perk.getOutputNotes(), perkString);
	            } else {
	                if (perk.getQuantity() > 1) {
	                    perkString = swapValue("<!--PERK_NOTES-->", "(x" + perk.getQuantity() + " number of items)", perkString);
	                } else {
	                    perkString = swapValue("<!--PERK_NOTES-->", "", perkString);
	                }
	            }

				// PERK_ROLL is filled only for Perk instances; otherwise the tag stays in the
				// output as an HTML comment.
				if (perk instanceof Perk) {
					perkString = swapValue("<!--PERK_ROLL-->", ((Perk) perk).getRoll(), perkString);
				}
				ret += perkString;
			}
		}

		return ret;
	}

	private String getPowerString(String data) {
		String powerSection = getLongValue("<!--POWERS-->", "<!--/POWERS-->", data);

		String ret = null;

		if (powerSection != null) {
			ret = "";

			String powerSeparator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", powerSection);
			// Compound power parts are joined with " plus " unless the template sets another
			// joiner.
			String compSeparator = getLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", powerSection);
			if (powerSeparator == null) {
				powerSeparator = "";
			}
			if (compSeparator == null) {
			    compSeparator = " plus ";
			}

            int start = 1;
            int stop = 999999;
            int step = 1;

            String st = getLongValue("<!--START-->", "<!--/START-->", powerSection);
            if (st != null && st.trim().length() > 0) {
                try {
                    start = Integer.parseInt(st);
                } catch (NumberFormatException nfe) {}
            }

            st = getLongValue("<!--STOP-->", "<!--/STOP-->", powerSection);
            if (st != null && st.trim().length() > 0) {
                try {
                    stop = Integer.parseInt(st);
                } catch (NumberFormatException nfe) {}
            }

            st = getLongValue("<!--STEP-->", "<!--/STEP-->", powerSection);
            if (st != null && st.trim().length() > 0) {
                try {
                    step = Integer.parseInt(st);
                    if (step < 1) {
                        step = 1;
                    }
                } catch (NumberFormatException nfe) {}
            }

			String powerDefString = powerSection;
			powerDefString = swapLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", powerDefString);
			powerDefString = swapLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", "", powerDefString);
            powerDefString = swapLongValue("<!--START-->", "<!--/START-->", "", powerDefString);
            powerDefString = swapLongValue("<!--STOP-->", "<!--/STOP-->", "", powerDefString);
            powerDefString = swapLongValue("<!--STEP-->", "<!--/STEP-->", "", powerDefString);

			// START and STOP are 1-based list positions; STEP 2 from START 1 gives powers 1, 3 and
			// 5.
			for (int i = start-1; i < hero.getPowers().size() && i < stop; i += step) {
				GenericObject power = hero.getPowers().get(i);
				String powerString = powerDefString;

				// Compound powers keep IF_COMPOUND_POWER bodies, filled through
				// getCompoundPowerString, and drop IF_NOT_COMPOUND_POWER; other powers do the
				// reverse.
				if (power instanceof CompoundPower) {
					CompoundPower comp = (CompoundPower) power;
					String compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", getCompoundPowerString(compPowerMain, comp), powerString);

						compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);
					}

					compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", "", powerString);

						compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);
					}
				} else {
					String compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", "", powerString);

						compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);
					}

					compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", compPowerMain, powerString);

						compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);
					}
				}

                String text = power.getNamelessColumn2Output();
				// The template's joiner replaces the power's own list separator only while the
				// text is read, so the object ends unchanged.
				if (power instanceof CompoundPower) {
				    // temporarily use the template's separator between the compound power's parts
				    CompoundPower comp = (CompoundPower)power;
				    String oldSep = comp.getListSeparator();
				    comp.setListSeparator(compSeparator);
				    text = power.getNamelessColumn2Output();
				    comp.setListSeparator(oldSep);
				}

                if (power.getParentList() != null) {
                    text += power.getParentList().getColumn2Suffix(power);
                }

				// POWER_TEXT and TEXT are set before getGeneralString, so its default TEXT value
				// never applies.
				powerString = swapValue("<!--POWER_TEXT-->", text, powerString);
                powerString = swapValue("<!--TEXT-->", text, powerString);

				powerString = getGeneralString(powerString, power);
				String mpString = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", powerString);
				while (mpString != null) {
					if (power instanceof Multipower) {
						powerString = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", mpString, powerString);
					} else {
						powerString = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", "", powerString);
					}

					mpString = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", powerString);
				}
				mpString = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", powerString);
				while (mpString != null) {
					if (power instanceof ElementalControl) {
						powerString = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", mpString, powerString);
					} else {
						powerString = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", "", powerString);
					}

					mpString = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", powerString);
				}
				mpString = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", powerString);
				while (mpString != null) {
					if (power instanceof VariablePowerPool) {
						powerString = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", mpString, powerString);
					} else {
						powerString = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", "", powerString);
					}

					mpString = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", powerString);
				}
				powerString = swapValue("<!--POWER_COST-->", power.getColumn1Output(), powerString);
				powerString = swapValue("<!--POWER_DISPLAY-->", power.getDisplay(), powerString);
				powerString = swapValue("<!--POWER_ALIAS-->", power.getAlias(), powerString);
				if (power instanceof Power) {
					powerString = swapValue("<!--POWER_RANGE-->", "" + power.getRangeDisplay(), powerString);
					powerString = swapValue("<!--POWER_DMG-->", "" + ((Power)power).getDamageDisplay(), powerString);
				} else {
					powerString = swapValue("<!--POWER_RANGE-->", "", powerString);
					powerString = swapValue("<!--POWER_DMG-->", "", powerString);
				}
				powerString = swapValue("<!--POWER_END-->", power.getColumn3Output(), powerString);
                if (power.isIncludeNotesInPrintout()) {
                    powerString = swapValue("<!--POWER_NOTES-->", power.getOutputNotes(), powerString);
                } else {
                    if (power.getQuantity() > 1) {
                        powerString = swapValue("<!--POWER_NOTES-->", "(x" + power.getQuantity() + " number of items)", powerString);
                    } else {
                        powerString = swapValue("<!--POWER_NOTES-->", "", powerString);
                    }
                }
				// Blank entries are dropped, and the separator goes only between non-blank ones.
				if (ret.trim().length() > 0 && powerString.trim().length() > 0) {
					ret += powerSeparator;
				}
				if (powerString.trim().length() > 0) {
					ret += powerString;
				}
			}
		}

		return ret;
	}




	/**
	 * Returns null when there is no SKILLS section; otherwise one filled copy per skill in the
	 * chosen range.
	 */
	private String getSkillString(String template)
	{
		String stringSkills = getLongValue("<!--SKILLS-->", "<!--/SKILLS-->", template);
		
		if (stringSkills == null)
			return null;
		
		String output = "";
		
		String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", stringSkills);
		if (separator == null)
			separator = "";
		
		int start = 1;
		int stop = 999999;
		int step = 1;
		String startAmount = getLongValue("<!--START-->", "<!--/START-->", stringSkills);
		if (startAmount != null && startAmount.trim().length() > 0)
		{
			try
			{
				start = Integer.parseInt(startAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stopAmount = getLongValue("<!--STOP-->", "<!--/STOP-->", stringSkills);
		if (stopAmount != null && stopAmount.trim().length() > 0)
		{
			try
			{
				stop = Integer.parseInt(stopAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stepAmount = getLongValue("<!--STEP-->", "<!--/STEP-->", stringSkills);
		if (stepAmount != null && stepAmount.trim().length() > 0)
		{
			try
			{
				step = Integer.parseInt(stepAmount);
				if (step < 1)
					step = 1;
			}
			catch (NumberFormatException ex)
			{
			}
		}
		
		String skillTemplate = stringSkills;
		skillTemplate = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", skillTemplate);
		skillTemplate = swapAllLongValues("<!--START-->", "<!--/START-->", "", skillTemplate);
		skillTemplate = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", skillTemplate);
		skillTemplate = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", skillTemplate);
		
		// START and STOP are 1-based positions in the skills list.
		for (int loop = start - 1; loop < hero.getSkills().size() && loop < stop; loop += step)
		{
			GenericObject skill = hero.getSkills().get(loop);
			
			if (output.trim().length() > 0)
				output += separator;
			
			String thisSkillTemplate = skillTemplate;
			
			thisSkillTemplate = getGeneralString(thisSkillTemplate, skill);
			
			String stringIsEnhancer = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", thisSkillTemplate);
			while (stringIsEnhancer != null)
			{
				if (skill instanceof Enhancer)
				{
					thisSkillTemplate = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", stringIsEnhancer, thisSkillTemplate);
				}
				else
				{
					thisSkillTemplate = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", "", thisSkillTemplate);
				}
				stringIsEnhancer = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", thisSkillTemplate);
			}
			
			String stringIsEverymen = getLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", thisSkillTemplate);
			while (stringIsEverymen != null)
			{
				// IS_EVERYMAN needs a Skill flagged as everyman.
				if (skill instanceof Skill && ((Skill) skill).isEveryman())
				{
					thisSkillTemplate = swapLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", stringIsEverymen, thisSkillTemplate);
				}
				else
				{
					thisSkillTemplate = swapLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", "", thisSkillTemplate);
				}
				stringIsEverymen = getLongValue("<!--IS_EVERYMAN-->", "<!--/IS_EVERYMAN-->", thisSkillTemplate);
			}
			
			String text = skill.getNamelessColumn2Output();
			// SKILL_TEXT_NO_ROLL falls back to the full text for non-Skill entries and, unlike
			// SKILL_TEXT, never gets the list suffix.
			String textWithoutRoll = text;
			if (skill instanceof Skill)
			{
				textWithoutRoll = ((Skill) skill).getColumn2OutputWithoutRoll();
			}
			if (skill.getParentList() != null)
				text += skill.getParentList().getColumn2Suffix(skill);
			
			thisSkillTemplate = swapValue("<!--SKILL_COST-->", skill.getColumn1Output(), thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_DISPLAY-->", skill.getDisplay(), thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_ALIAS-->", skill.getAlias(), thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_TEXT-->", text, thisSkillTemplate);
			thisSkillTemplate = swapValue("<!--SKILL_TEXT_NO_ROLL-->", textWithoutRoll, thisSkillTemplate);
			if (skill.isIncludeNotesInPrintout())
			{
				thisSkillTemplate = swapValue("<!--SKILL_NOTES-->", skill.getOutputNotes(), thisSkillTemplate);
			}
			else
			{
				if (skill.getQuantity() > 1)
					thisSkillTemplate = swapValue("<!--SKILL_NOTES-->", "(x" + skill.getQuantity() + " number of items)", thisSkillTemplate);
				else
					thisSkillTemplate = swapValue("<!--SKILL_NOTES-->", "", thisSkillTemplate);
			}

			// SKILL_ROLL is left in place for non-Skill entries.
			if (skill instanceof Skill)
				thisSkillTemplate = swapValue("<!--SKILL_ROLL-->", ((Skill) skill).getRoll(), thisSkillTemplate);
			
			output += thisSkillTemplate;
		}
		
		return output;
	}
	/**
	 * Same layout as getSkillString for the talents list, without the enhancer and everyman
	 * sections.
	 */
	private String getTalentString(String template)
	{
		String stringTalents = getLongValue("<!--TALENTS-->", "<!--/TALENTS-->", template);
		
		if (stringTalents == null)
			return null;
		
		String output = "";
		
		String separator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", stringTalents);
		if (separator == null)
			separator = "";
		
		int start = 1;
		int stop = 999999;
		int step = 1;
		String startAmount = getLongValue("<!--START-->", "<!--/START-->", stringTalents);
		if (startAmount != null && startAmount.trim().length() > 0)
		{
			try
			{
				start = Integer.parseInt(startAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stopAmount = getLongValue("<!--STOP-->", "<!--/STOP-->", stringTalents);
		if (stopAmount != null && stopAmount.trim().length() > 0)
		{
			try
			{
				stop = Integer.parseInt(stopAmount);
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String stepAmount = getLongValue("<!--STEP-->", "<!--/STEP-->", stringTalents);
		if (stepAmount != null && stepAmount.trim().length() > 0)
		{
			try
			{
				step = Integer.parseInt(stepAmount);
				if (step < 1)
					step = 1;
			}
			catch (NumberFormatException ex)
			{
			}
		}
		
		String talentTemplate = stringTalents;
		talentTemplate = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", talentTemplate);
		talentTemplate = swapAllLongValues("<!--START-->", "<!--/START-->", "", talentTemplate);
		talentTemplate = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", talentTemplate);
		talentTemplate = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", talentTemplate);
		
		for (int loop = start - 1; loop < hero.getTalents().size() && loop < stop; loop += step)
		{
			GenericObject talent = hero.getTalents().get(loop);
			
			if (output.trim().length() > 0)
				output += separator;
			
			String thisTalentTemplate = talentTemplate;
			
			thisTalentTemplate = getGeneralString(thisTalentTemplate, talent);
			
			String text = talent.getNamelessColumn2Output();
			if (talent.getParentList() != null)
				text += talent.getParentList().getColumn2Suffix(talent);
			
			thisTalentTemplate = swapValue("<!--TALENT_COST-->", talent.getColumn1Output(), thisTalentTemplate);
			thisTalentTemplate = swapValue("<!--TALENT_DISPLAY-->", talent.getDisplay(), thisTalentTemplate);
			thisTalentTemplate = swapValue("<!--TALENT_ALIAS-->", talent.getAlias(), thisTalentTemplate);
			thisTalentTemplate = swapValue("<!--TALENT_TEXT-->", text, thisTalentTemplate);
			if (talent.isIncludeNotesInPrintout())
			{
				thisTalentTemplate = swapValue("<!--TALENT_NOTES-->", talent.getOutputNotes(), thisTalentTemplate);
			}
			else
			{
				if (talent.getQuantity() > 1)
					thisTalentTemplate = swapValue("<!--TALENT_NOTES-->", "(x" + talent.getQuantity() + " number of items)", thisTalentTemplate);
				else
					thisTalentTemplate = swapValue("<!--TALENT_NOTES-->", "", thisTalentTemplate);
			}

			// TALENT_ROLL is left in place for entries that are not Talent instances.
			if (talent instanceof Talent)
				thisTalentTemplate = swapValue("<!--TALENT_ROLL-->", ((Talent) talent).getRoll(), thisTalentTemplate);
			
			output += thisTalentTemplate;
		}
		
		return output;
	}
	
	/**
	 * Replaces every section, tags included, with the same value:
	 * "a<!--X-->1<!--/X-->b<!--X-->2<!--/X-->" with "-" gives "a-b-". A null value counts as
	 * empty.
	 */
	private String swapAllLongValues(String startTag, String endTag, String value, String input)
	{
		String text = input;
		if (value == null)
			value = "";
		
		// Each pass rescans from the start and removes one pair; a start tag with no later end tag
		// stops the loop.
		while (indexOfIgnoreCase(text, startTag, 0) >= 0 && indexOfIgnoreCase(text, endTag, indexOfIgnoreCase(text, startTag, 0) + startTag.length()) > 0)
		{
			int start = indexOfIgnoreCase(text, startTag, 0);
			int end = indexOfIgnoreCase(text, endTag, start + startTag.length()) + endTag.length();
			String textBefore = "";
			if (start >= 0)
				textBefore = text.substring(0, start);
			String textAfter = "";
			if (end <= text.length() && end > 0)
				textAfter = text.substring(end, text.length());
			text = textBefore + value + textAfter;
		}
		
		return text;
	}
	/**
	 * Replaces only the first section, tags included; callers' loops call getLongValue again to
	 * reach the next one.
	 */
	private String swapLongValue(String startTag, String endTag, String value, String input)
	{
		String text = input;
		if (value == null)
			value = "";
		
		if (indexOfIgnoreCase(text, startTag, 0) >= 0 && indexOfIgnoreCase(text, endTag, indexOfIgnoreCase(text, startTag, 0) + startTag.length()) > 0)
		{
			int start = indexOfIgnoreCase(text, startTag, 0);
			int end = indexOfIgnoreCase(text, endTag, start + startTag.length()) + endTag.length();
			String textBefore = "";
			if (start >= 0)
				textBefore = text.substring(0, start);
			String textAfter = "";
			if (end <= text.length() && end > 0)
				textAfter = text.substring(end, text.length());
			text = textBefore + value + textAfter;
		}
		
		return text;
	}
	
	/**
	 * Fills the IF_ section for one movement type with combat and noncombat totals. The totals are
	 * summed from powers, equipment and characteristics whose XMLID equals the type name.
	 */
	private String swapMovementString(String input, String stringName)
	{
		String output = input;
		
		String stringMovement = getLongValue("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", output);
		if (stringMovement == null)
			return output;
		
		int totalPrimaryMovement = 0;
		int totalNonCombatPrimaryMovement = 0;
		int totalSecondaryMovement = 0;
		int totalNonCombatSecondaryMovement = 0;
		int levelsAddedToMultiplier = 0;
		// Noncombat movement is normally double the combat value; the IMPROVEDNONCOMBAT adder
		// changes that factor below.
		int levelMultiplier = 2;
		Adder addedModifier = null;
		
		for (int loop = 0; loop < hero.getPowers().size(); loop++)
		{
			GenericObject power = hero.getPowers().get(loop);
			// Top-level powers and components one level inside compound powers are checked; a
			// matching entry is cast to CharAffectingObject.
			if (power.getXMLID().equals(stringName))
			{
				CharAffectingObject sp = (CharAffectingObject) power;
				// Only entries that affect the total count. Primary levels also need
				// getAffectPrimary, while the secondary total always receives the levels.
				if (sp.getAffectTotal())
				{
					// A NONONCOMBAT modifier keeps these levels out of the noncombat
					// multiplication.
					if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
					{
						if (sp.getAffectPrimary())
							totalNonCombatPrimaryMovement += sp.getLevels();
						totalNonCombatSecondaryMovement += sp.getLevels();
					}
					else
					{
						if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
						{
							// Adder levels build up across all entries, but only the last adder
							// found supplies the multiplier and power used below.
							addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
							levelsAddedToMultiplier += addedModifier.getLevels();
						}
						if (sp.getAffectPrimary())
							totalPrimaryMovement += sp.getLevels();
						totalSecondaryMovement += sp.getLevels();
					}
				}
			}
			else if (power instanceof CompoundPower)
			{
				CompoundPower cp = (CompoundPower) power;
				for (int loop2 = 0; loop2 < cp.getPowers().size(); loop2++)
				{
					power = cp.getPowers().get(loop2);
					if (power.getXMLID().equals(stringName))
					{
						CharAffectingObject sp = (CharAffectingObject) power;
						if (sp.getAffectTotal())
						{
							if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
							{
								if (sp.getAffectPrimary())
									totalNonCombatPrimaryMovement += sp.getLevels();
								totalNonCombatSecondaryMovement += sp.getLevels();
							}
							else
							{
								if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
								{
									addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
									levelsAddedToMultiplier += addedModifier.getLevels();
								}
								if (sp.getAffectPrimary())
									totalPrimaryMovement += sp.getLevels();
								totalSecondaryMovement += sp.getLevels();
							}
						}
					}
				}
			}
		}
		
		// Equipment is summed with the same rules as powers.
		for (int loop = 0; loop < hero.getEquipment().size(); loop++)
		{
			GenericObject power = hero.getEquipment().get(loop);
			if (power.getXMLID().equals(stringName))
			{
				CharAffectingObject sp = (CharAffectingObject) power;
				if (sp.getAffectTotal())
				{
					if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
					{
						if (sp.getAffectPrimary())
							totalNonCombatPrimaryMovement += sp.getLevels();
						totalNonCombatSecondaryMovement += sp.getLevels();
					}
					else
					{
						if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
						{
							addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
							levelsAddedToMultiplier += addedModifier.getLevels();
						}
						if (sp.getAffectPrimary())
							totalPrimaryMovement += sp.getLevels();
						totalSecondaryMovement += sp.getLevels();
					}
				}
			}
			else if (power instanceof CompoundPower)
			{
				CompoundPower cp = (CompoundPower) power;
				for (int loop2 = 0; loop2 < cp.getPowers().size(); loop2++)
				{
					power = cp.getPowers().get(loop2);
					if (power.getXMLID().equals(stringName))
					{
						CharAffectingObject sp = (CharAffectingObject) power;
						if (sp.getAffectTotal())
						{
							if (CharAffectingObject.findObjectByID(sp.getAssignedModifiers(), "NONONCOMBAT") != null)
							{
								if (sp.getAffectPrimary())
									totalNonCombatPrimaryMovement += sp.getLevels();
								totalNonCombatSecondaryMovement += sp.getLevels();
							}
							else
							{
								if (CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
								{
									addedModifier = (Adder) CharAffectingObject.findObjectByID(sp.getAssignedAdders(), "IMPROVEDNONCOMBAT");
									levelsAddedToMultiplier += addedModifier.getLevels();
								}
								if (sp.getAffectPrimary())
									totalPrimaryMovement += sp.getLevels();
								totalSecondaryMovement += sp.getLevels();
							}
						}
					}
				}
			}
		}
		
		// Characteristics with a matching XMLID add their characteristic value to both primary and
		// secondary totals.
		for (int loop = 0; loop < hero.getCharacteristics().size(); loop++)
		{
			GenericObject characteristic = hero.getCharacteristics().get(loop);
			if (characteristic.getXMLID().equals(stringName))
			{
				Characteristic cha = (Characteristic) characteristic;
				if (Characteristic.findObjectByID(cha.getAssignedModifiers(), "NONONCOMBAT") != null)
				{
					// Compound assignment casts each new sum back to int, dropping any fraction of
					// the characteristic value.
					totalNonCombatPrimaryMovement += cha.getCharacteristicValue();
					totalNonCombatSecondaryMovement += cha.getCharacteristicValue();
				}
				else
				{
					if (Characteristic.findObjectByID(cha.getAssignedAdders(), "IMPROVEDNONCOMBAT") != null)
					{
						addedModifier = (Adder) Characteristic.findObjectByID(cha.getAssignedAdders(), "IMPROVEDNONCOMBAT");
						levelsAddedToMultiplier += addedModifier.getLevels();
					}
					totalPrimaryMovement += cha.getCharacteristicValue();
					totalSecondaryMovement += cha.getCharacteristicValue();
				}
			}
		}
		
		// With adder levels the factor becomes multiplier × levels, e.g. 2 × 2 = 4.
		if (levelsAddedToMultiplier > 0)
		{
			levelMultiplier = addedModifier.getLevelMultiplier() * levelsAddedToMultiplier;
		}
		
		// A level power other than 1 makes the factor multiplier × power^levels instead: 2 × 2^1 =
		// 4 for one level, 2 × 2^2 = 8 for two.
		if (levelsAddedToMultiplier > 0)
			if (addedModifier.getLevelPower() != 1)
				levelMultiplier = (int) (addedModifier.getLevelMultiplier() * Math.pow(addedModifier.getLevelPower(), levelsAddedToMultiplier));
		
		// only the regular movement gets the noncombat multiplier; NONONCOMBAT levels are added as they are
		int primaryNonCombatMovement = (totalPrimaryMovement * levelMultiplier) + totalNonCombatPrimaryMovement;
		// 12 regular plus 4 NONONCOMBAT levels with factor 2 give 12 × 2 + 4 = 28 noncombat and 16
		// combat.
		int secondaryNonCombatMovement = (totalSecondaryMovement * levelMultiplier) + totalNonCombatSecondaryMovement;
		totalPrimaryMovement += totalNonCombatPrimaryMovement;
		totalSecondaryMovement += totalNonCombatSecondaryMovement;
		
		String totalPrimary = totalPrimaryMovement + (is6E ? "m" : "\"");
		String totalSecondary = totalSecondaryMovement + (is6E ? "m" : "\"");
		String totalPrimaryNonCombat = primaryNonCombatMovement + (is6E ? "m" : "\"");
		String totalSecondaryNonCombat = secondaryNonCombatMovement + (is6E ? "m" : "\"");
		
		// When all four totals are zero, every section of this type is removed.
		if (totalPrimaryMovement != 0 || totalSecondaryMovement != 0 || primaryNonCombatMovement != 0 || secondaryNonCombatMovement != 0)
		{
			String finalString = totalPrimary;
			if (totalPrimaryMovement != totalSecondaryMovement)
			{
				finalString += "/" + totalSecondary;
			}
			String finalStringNonCombat = totalPrimaryNonCombat;
			if (primaryNonCombatMovement != secondaryNonCombatMovement)
			{
				finalStringNonCombat += "/" + totalSecondaryNonCombat;
			}
			
			// Each section gets a fresh copy of the values, and the loop ends when no section
			// remains.
			while (stringMovement != null)
			{
				String thisMovementString = stringMovement;
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY-->", totalPrimary, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY-->", totalSecondary, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY_NUMBER-->", totalPrimaryMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY_NUMBER-->", totalSecondaryMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_TOTAL-->", finalString, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY_NONCOMBAT-->", totalPrimaryNonCombat, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY_NONCOMBAT-->", totalSecondaryNonCombat, thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_PRIMARY_NONCOMBAT_NUMBER-->", primaryNonCombatMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_SECONDARY_NONCOMBAT_NUMBER-->", secondaryNonCombatMovement + "", thisMovementString);
				thisMovementString = swapValue("<!--" + stringName + "_TOTAL_NONCOMBAT-->", finalStringNonCombat, thisMovementString);
				
				output = swapLongValue("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", thisMovementString, output);
				
				stringMovement = getLongValue("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", output);
			}
		}
		else
		{
			output = swapAllLongValues("<!--IF_" + stringName + "-->", "<!--/IF_" + stringName + "-->", "", output);
		}
		
		return output;
	}
	
	/**
	 * Replaces every occurrence of a tag, ignoring case, rescanning from the start after each
	 * replacement. A null value becomes empty, and a null input returns null.
	 */
	private String swapValue(String string, String value, String input)
	{
		String output = input;
		int loc;
		
		if (value == null)
			value = "";
		
		if (string == null || output == null)
			return output;
		
		while ((loc = indexOfIgnoreCase(output, string, 0)) >= 0)
		{
			String textBefore = "";
			if (loc >= 0)
				textBefore = output.substring(0, loc);
			String textAfter = "";
			if (loc + string.length() <= output.length())
				textAfter = output.substring(loc + string.length(), output.length());
			output = textBefore + value + textAfter;
		}
		
		return output;
	}

}
