package com.misaza.util;

import com.misaza.Hero;
import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.characteristics.EnergyDefense;
import com.misaza.objects.characteristics.Intelligence;
import com.misaza.objects.characteristics.Leaping;
import com.misaza.objects.characteristics.PhysicalDefense;
import com.misaza.objects.characteristics.Presence;
import com.misaza.objects.characteristics.Strength;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.DamageResistance;
import com.misaza.objects.powers.ForceField;
import com.misaza.objects.powers.ForceWall;
import com.misaza.objects.powers.MentalDefense;
import com.misaza.objects.powers.Power;
import com.misaza.objects.powers.PowerDefense;
import com.misaza.objects.skills.CombatLevels;
import com.misaza.objects.skills.SkillLevels;
import com.misaza.objects.talents.LightningReflexesAll;
import com.misaza.objects.talents.LightningReflexesSingle;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;

import org.jdom.Element;

/**
 * Fills a hero into an HTML template held in raw by replacing comment markers. Conditional blocks
 * mostly come in pairs such as IFSKILLS and IF_NO_SKILLS, with one kept and the other emptied.
 */
public class HTMLWriter {
	/**
	 * Template text filled by generateOutput. It is only read, never changed, so the same template
	 * can be filled again.
	 */
	String raw;
    Hero hero;
	/**
	 * Set from the active template on each call. It switches leap units to metres and changes the
	 * experience arithmetic and the mental defense search.
	 */
	boolean is6E = false;
	
	
	/**
	 * Builds the sheet by rewriting the template in order. Each section takes the current output,
	 * replaces its own markers and passes the result on. Blocks are <!--TAG--> … <!--/TAG-->
	 * pairs; single markers stand alone. The passes at the end (attributes, math, regex match,
	 * replace) see text that earlier sections have already filled. A null or blank imageFilename
	 * means no image link.
	 */
	public String generateOutput( String imageFilename, Hero hero ) throws Exception {
		this.hero = hero;
		is6E = HeroDesigner.getInstance().getActiveTemplate().is6E();
  	    // Template name and description blocks are removed first, every copy. Their text never
  	    // reaches the output or the later passes.
  	    String output = swapAllLongValues( "<!--TEMPLATE_DESCRIPTION-->", "<!--/TEMPLATE_DESCRIPTION-->", "", swapAllLongValues( "<!--TEMPLATE_NAME-->", "<!--/TEMPLATE_NAME-->", "", raw ) );

  	    SimpleDateFormat format = new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss");
  	    // Fourteen digits from year down to second. IDs from one clock sort in time order, and two
  	    // exports within the same second share an ID.
  	    SimpleDateFormat exportIDFormat = new SimpleDateFormat( "yyyyMMddHHmmss");
  	    
  	    output = swapValue( "<!--APP_VERSION-->", HeroDesigner.version, output );
  	    output = swapValue( "<!--TIMESTAMP-->", format.format( new Date() ), output );
  	    output = swapValue( "<!--EXPORT_ID-->", exportIDFormat.format( new Date() ), output );
  	    // A hero never saved shows "Never" and an empty file name. Otherwise this is the save
  	    // file's last-modified time, not the export time.
  	    output = swapValue( "<!--CHARACTER_SAVE_TIMESTAMP-->", (hero.getSaveFile() != null) ? format.format( new Date( hero.getSaveFile().lastModified() ) ).toString() : "Never", output );
  	    output = swapValue( "<!--CHARACTER_FILE-->", (hero.getSaveFile() != null) ? hero.getSaveFile().getName() : "", output );
  	    output = swapValue( "<!--CHARACTER_NAME-->", hero.getCharacterName(), output );
  	    output = swapValue( "<!--ALTERNATE_IDS-->", hero.getAlternateIdentities(), output ); 
  	    output = swapValue( "<!--PLAYER_NAME-->", hero.getPlayerName(), output ); 
  	    output = swapValue( "<!--CAMPAIGN_NAME-->", hero.getCampaignName(), output );
  	    output = swapValue( "<!--GENRE-->", hero.getGenre(), output );
  	    output = swapValue( "<!--GM-->", hero.getGm(), output );
  	    output = swapValue( "<!--HAIR_COLOR-->", hero.getHairColor(), output );
  	    output = swapValue( "<!--EYE_COLOR-->", hero.getEyeColor(), output );

  	    // Slot 5 is cast to Intelligence and slot 7 to Presence, so each must hold that class or
  	    // be null. A null slot leaves the marker empty.
  	    Characteristic ch = hero.getCharacteristic( 5 );
  	    if ( ch != null ) { output = swapValue( "<!--PER_ROLL-->", ((Intelligence)ch).getPERRoll(), output ); }
  	    else { output = swapValue( "<!--PER_ROLL-->", "", output ); }
  	    
  	    ch = hero.getCharacteristic( 7 );
  	    if ( ch != null ) { output = swapValue( "<!--PRE_ATTACK-->", ((Presence)ch).getPREAttack(), output ); }
  	    else { output = swapValue( "<!--PRE_ATTACK-->", "", output ); }

  	    ch = hero.getCharacteristic( 11 );
  	    if ( ch != null ) {
  	    	// Fractional speeds are cut down, not rounded: 4.5 acts as 4 and 1.9 as 1. Slot 11 is
  	    	// the same slot the SPD section reads below.
  	    	int primarySpeed = (int)Rounder.roundDown( ch.getPrimaryValue() );
  	    	int secondarySpeed = (int)Rounder.roundDown( ch.getSecondaryValue() );
  	    	
  	    	// Every phase body is read before any block is swapped. A swap replaces a block
  	    	// together with its markers, so reading a block later would give null. The saved
  	    	// copies are what the kept blocks are restored with.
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


  	    	// Secondary SPD phase table, one test per phase of twelve. When the speed acts in a
  	    	// phase, that phase's IF block keeps its saved body and its IF_NOT block is emptied;
  	    	// otherwise the reverse. So exactly one of each pair survives. Worked example: SPD 3
  	    	// acts in phases 4, 8 and 12. SPD 4 acts in 3, 6, 9 and 12. SPD 6 acts in 2, 4, 6, 8,
  	    	// 10 and 12. SPD 12 or more acts in every phase. A speed of 0 or less matches no
  	    	// phase, so only the IF_NOT blocks show.
  	    	if ( secondarySpeed >= 12 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_1-->", "<!--/IF_SECONDARY_PHASE_1-->", n1, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_1-->", "<!--/IF_NOT_SECONDARY_PHASE_1-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_1-->", "<!--/IF_SECONDARY_PHASE_1-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_1-->", "<!--/IF_NOT_SECONDARY_PHASE_1-->", s_nx1, output );
  	    	}
  	    	if ( secondarySpeed >= 6 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_2-->", "<!--/IF_SECONDARY_PHASE_2-->", n2, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_2-->", "<!--/IF_NOT_SECONDARY_PHASE_2-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_2-->", "<!--/IF_SECONDARY_PHASE_2-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_2-->", "<!--/IF_NOT_SECONDARY_PHASE_2-->", s_nx2, output );
  	    	}
  	    	if (( secondarySpeed == 4 )||( secondarySpeed == 5 )||( secondarySpeed >= 8 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_3-->", "<!--/IF_SECONDARY_PHASE_3-->", n3, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_3-->", "<!--/IF_NOT_SECONDARY_PHASE_3-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_3-->", "<!--/IF_SECONDARY_PHASE_3-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_3-->", "<!--/IF_NOT_SECONDARY_PHASE_3-->", s_nx3, output );
  	    	}
  	    	if (( secondarySpeed == 3 )||( secondarySpeed == 6 )||( secondarySpeed == 7 )||( secondarySpeed >= 9 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_4-->", "<!--/IF_SECONDARY_PHASE_4-->", n4, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_4-->", "<!--/IF_NOT_SECONDARY_PHASE_4-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_4-->", "<!--/IF_SECONDARY_PHASE_4-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_4-->", "<!--/IF_NOT_SECONDARY_PHASE_4-->", s_nx4, output );
  	    	}
  	    	if (( secondarySpeed == 5 )||( secondarySpeed == 8 )||( secondarySpeed >= 10 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_5-->", "<!--/IF_SECONDARY_PHASE_5-->", n5, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_5-->", "<!--/IF_NOT_SECONDARY_PHASE_5-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_5-->", "<!--/IF_SECONDARY_PHASE_5-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_5-->", "<!--/IF_NOT_SECONDARY_PHASE_5-->", s_nx5, output );
  	    	}
  	    	if (( secondarySpeed == 2 )||( secondarySpeed == 4 )||( secondarySpeed >= 6 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_6-->", "<!--/IF_SECONDARY_PHASE_6-->", n6, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_6-->", "<!--/IF_NOT_SECONDARY_PHASE_6-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_6-->", "<!--/IF_SECONDARY_PHASE_6-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_6-->", "<!--/IF_NOT_SECONDARY_PHASE_6-->", s_nx6, output );
  	    	}
  	    	if (( secondarySpeed == 1 )||( secondarySpeed == 7 )||( secondarySpeed == 9 )||( secondarySpeed >= 11 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_7-->", "<!--/IF_SECONDARY_PHASE_7-->", n7, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_7-->", "<!--/IF_NOT_SECONDARY_PHASE_7-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_7-->", "<!--/IF_SECONDARY_PHASE_7-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_7-->", "<!--/IF_NOT_SECONDARY_PHASE_7-->", s_nx7, output );
  	    	}
  	    	if (( secondarySpeed == 3 )||( secondarySpeed == 5 )||( secondarySpeed == 6 )||( secondarySpeed >= 8 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_8-->", "<!--/IF_SECONDARY_PHASE_8-->", n8, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_8-->", "<!--/IF_NOT_SECONDARY_PHASE_8-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_8-->", "<!--/IF_SECONDARY_PHASE_8-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_8-->", "<!--/IF_NOT_SECONDARY_PHASE_8-->", s_nx8, output );
  	    	}
  	    	if (( secondarySpeed == 4 )||( secondarySpeed == 7 )||( secondarySpeed == 8 )||( secondarySpeed >= 10 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_9-->", "<!--/IF_SECONDARY_PHASE_9-->", n9, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_9-->", "<!--/IF_NOT_SECONDARY_PHASE_9-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_9-->", "<!--/IF_SECONDARY_PHASE_9-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_9-->", "<!--/IF_NOT_SECONDARY_PHASE_9-->", s_nx9, output );
  	    	}
  	    	if (( secondarySpeed == 5 )||( secondarySpeed == 6 )||( secondarySpeed >= 9 )) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_10-->", "<!--/IF_SECONDARY_PHASE_10-->", n10, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_10-->", "<!--/IF_NOT_SECONDARY_PHASE_10-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_10-->", "<!--/IF_SECONDARY_PHASE_10-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_10-->", "<!--/IF_NOT_SECONDARY_PHASE_10-->", s_nx10, output );
  	    	}
  	    	if ( secondarySpeed >= 7 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_11-->", "<!--/IF_SECONDARY_PHASE_11-->", n11, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_11-->", "<!--/IF_NOT_SECONDARY_PHASE_11-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_11-->", "<!--/IF_SECONDARY_PHASE_11-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_11-->", "<!--/IF_NOT_SECONDARY_PHASE_11-->", s_nx11, output );
  	    	}
  	    	if ( secondarySpeed >= 2 ) {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_12-->", "<!--/IF_SECONDARY_PHASE_12-->", n12, output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_12-->", "<!--/IF_NOT_SECONDARY_PHASE_12-->", "", output );
  	    	} else {
  	        	output = swapLongValue( "<!--IF_SECONDARY_PHASE_12-->", "<!--/IF_SECONDARY_PHASE_12-->", "", output );
  	        	output = swapLongValue( "<!--IF_NOT_SECONDARY_PHASE_12-->", "<!--/IF_NOT_SECONDARY_PHASE_12-->", s_nx12, output );
  	    	}

  	    	// now the same for the primary speed values
  	    	if ( primarySpeed >= 12 ) {
  	        	// The primary table repeats the secondary conditions phase by phase. Changing one
  	        	// table without the other makes the two rows disagree for equal speeds. Example:
  	        	// primary SPD 5 keeps phases 3, 5, 8, 10 and 12.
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
	        // With no characteristic in slot 11, every phase block is removed, both IF and IF_NOT.
	        // No phase marker reaches the output.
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

  	    // Free-text IF blocks are kept when the text holds anything but whitespace. One call
  	    // handles every copy.
  	    String appearance = getLongValue( "<!--IF_APPEARANCE-->", "<!--/IF_APPEARANCE-->", output );
	    if ( appearance != null ) {
	    	if ( hero.getAppearance().trim().length() > 0 ) { output = swapAllLongValues( "<!--IF_APPEARANCE-->", "<!--/IF_APPEARANCE-->", appearance, output ); }
	    	else { output = swapAllLongValues( "<!--IF_APPEARANCE-->", "<!--/IF_APPEARANCE-->", "", output ); }
	    }

	    String notes = getLongValue( "<!--IF_NOTES-->", "<!--/IF_NOTES-->", output );
	    // Each pass swaps one IF_NOTES block and reads the next; the loop ends once none is left.
	    // The test does not change inside the loop, so every copy gets the same decision.
	    while ( notes != null ) {
	    	// && binds tighter than ||. The block shows when any one note is both non-blank and
	    	// enabled by hero.getRules(). A filled note that the rules switch off does not count.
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

	    // Each numbered note block needs only its own note to be non-blank and enabled.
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

	    boolean done = false;
	    // Newline conversion. When the trimmed body between APPEARANCE markers contains no line
	    // break, that body becomes the line separator. Each "\n" in the hero's text is replaced by
	    // it, so "tall\nthin" with body "<br>" gives "tall<br>thin". A body that does contain a
	    // line break skips this, and the block is filled with the raw text further down.
	    String tagBody = getLongValue( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", output );
	    
	    if ( tagBody != null ) { tagBody = tagBody.trim(); }
	    // The outer test is what lets the inner loop end. The trimmed body has no "\n", so each
	    // inner pass removes one break and adds none. Each outer pass converts one block and reads
	    // the next, so repeated APPEARANCE blocks all get the same text.
	    while (( tagBody != null )&&( tagBody.indexOf( "\n" ) < 0 )) {
		    String value = hero.getAppearance();
	    	
	    	while ( value.indexOf( "\n" ) > 0 ) {
	    		String head = value.substring( 0, value.indexOf( "\n" ));
	    		String tail = value.substring( value.indexOf( "\n" ) + 1, value.length() );
	    		
	    		value = head + tagBody + tail;
	    	}
	    	
		    output = swapLongValue( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", value, output );
		    tagBody = getLongValue( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", output );
		    if ( tagBody != null ) { tagBody = tagBody.trim(); }
		    done = true;
	    	
	    }
	    // Blocks still left after the loop are the ones whose body holds a line break. They get
	    // the text unchanged.
	    output = swapAllLongValues( "<!--APPEARANCE-->", "<!--/APPEARANCE-->", hero.getAppearance(), output );
	    // Without any converted block, a lone <!--APPEARANCE--> marker is filled as well. After a
	    // conversion the lone marker is left alone.
	    if ( !done ) { output = swapValue( "<!--APPEARANCE-->", hero.getAppearance(), output ); }

	    done = false;
	    // NOTES1 to NOTES5, BACKGROUND, PERSONALITY, QUOTE, TACTICS and CAMPAIGN_USE follow the
	    // same newline conversion as APPEARANCE. It is keyed on the trimmed body of each block.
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
	    // The label comes from hero.getRules(), so it is filled even when the note is blank.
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
	    output = swapValue( "<!--NOTES5_LABEL-->", hero.getRules().getNotes5Label(), output );
	    
	    done = false;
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
    	
	    // Stored height and weight follow the metric preference: centimetres and kilograms when it
	    // is on, inches and pounds when it is off. Both unit systems are derived from that single
	    // stored value.
	    int heightAsInches = (int)Rounder.roundHalfUp( hero.getHeight() );
	    int weightAsLbs = (int)Rounder.roundHalfUp( hero.getWeight() );
	    double heightAsCm = hero.getHeight();
	    double weightAsKg = hero.getWeight();
	    
	    if ( HeroDesigner.getInstance().getPrefs().isMetric() ) {
	    	// Example: 180 cm divided by 2.54 is 70.87, which rounds to 71 inches. 80 kg times
	    	// 2.204622476 is 176.37, which rounds to 176 lbs.
	    	heightAsInches = (int)Rounder.roundHalfUp( hero.getHeight()/2.54 ); 
	    	weightAsLbs = (int)Rounder.roundHalfUp( hero.getWeight()*2.204622476 );
	    } else {
	    	// Example: 70 inches is 177.8 cm, which shows as 1.78 m. 176 lbs divided by
	    	// 2.204622476 is 79.83 kg.
	    	heightAsCm = hero.getHeight() * 2.54;
	    	weightAsKg = hero.getWeight() / 2.204622476;
	    }
	    
	    // Integer division and remainder: 71 inches shows as 5' 11", and 72 as 6' 0".
	    int feet = heightAsInches/12;
	    int inches = heightAsInches%12;

	    // Centimetres become metres to two places, rounded half up. BigDecimal built from a double
	    // holds the exact binary value, so setScale does all of the rounding.
	    BigDecimal height = new BigDecimal( heightAsCm / 100.0 );
	    height = height.setScale( 2, BigDecimal.ROUND_HALF_UP );

	    BigDecimal weight = new BigDecimal( weightAsKg );
	    weight = weight.setScale( 2, BigDecimal.ROUND_HALF_UP );
	    
	    if ( HeroDesigner.getInstance().getPrefs().isMetric() ) {
		    output = swapValue( "<!--HEIGHT-->", height.toString() + " m", output );
		    output = swapValue( "<!--WEIGHT-->", weight.toString() + " kg", output );
	    } else {
		    output = swapValue( "<!--HEIGHT-->", feet + "' " + inches + "\"", output );
		    output = swapValue( "<!--WEIGHT-->", weightAsLbs + " lbs", output );
	    }
	    // The _METRIC and _ENGLISH markers are filled whatever the preference; only HEIGHT and
	    // WEIGHT follow it.
	    output = swapValue( "<!--HEIGHT_METRIC-->", height.toString() + " m", output );
	    output = swapValue( "<!--WEIGHT_METRIC-->", weight.toString() + " kg", output );
	    output = swapValue( "<!--HEIGHT_ENGLISH-->", feet + "' " + inches + "\"", output );
	    output = swapValue( "<!--WEIGHT_ENGLISH-->", weightAsLbs + " lbs", output );
	    
	    // Each tag reads a fixed characteristic slot. 1 STR, 2 DEX, 3 CON, 4 BODY, 5 INT, 6 EGO, 7
	    // PRE, 8 COM, 9 PD, 10 ED, 11 SPD, 12 REC, 13 END, 14 STUN, 15 SIZE, 16 DEF. 17 to 19 are
	    // RUNNING, SWIMMING and LEAPING, 20 to 29 are CUSTOM1 to CUSTOM10, and 30 to 33 are
	    // OCV_CHAR, DCV_CHAR, OMCV and DMCV.
	    String tag = "STR";
	    String body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    Characteristic characteristic = hero.getCharacteristic( 1 );
	    
	    // Pattern for every characteristic section: a missing characteristic removes all blocks of
	    // its tag. The else branch enters its loop only with a non-null body, and then the
	    // characteristic cannot be null. So the casts and calls inside never see null. Slot 1 is
	    // cast to Strength and must hold one.
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    // Each pass replaces one whole block, markers included, with its filled copy, then
		    // looks for the next. The loop ends when no STR block remains. A filled value that
		    // still held STR markers would be found again, and the loop would not end.
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );

		    	// insert dice info as necessary
		    	String dice = ((Strength)characteristic).getHthDamageString();
		    	// STR_DICE, STR_LIFT and STR_END are filled only inside each STR block, not across
		    	// the whole output.
		    	value = swapValue( "<!--" + tag + "_DICE-->", dice, value );
		    	
		    	// insert lift info as necessary
		    	String lift = "";

		    	double pKL = 25.0;		// primary base KL in kg
		    	double sKL = 25.0;		// secondary base KL in kg
		    	// Lift starts at 25 kg for STR 0 and doubles every 5 points: kilos = 25 ×
		    	// 2^(STR/5). Both branches give that same value, and a negative STR divides.
		    	// Examples: STR 10 gives 100 kg, STR 15 gives 200 kg and STR -5 gives 12.5 kg. STR
		    	// 12 gives 25 × 2^2.4, about 132 kg.
		    	double strPE = ((double)characteristic.getPrimaryValue()) / 5.0;		// primary STR power exponent
		    	double strSE = ((double)characteristic.getSecondaryValue()) / 5.0;		// secondary STR power exponent

		    	double pKilos = 0.0;									// primary carrying capacity in kilos
		    	double sKilos = 0.0;									// secondary carrying capacity in kilos
		    	if ( strPE > 0.0 ) { pKilos = Math.pow( 2.0, strPE ) * pKL; }
		    	else { pKilos = pKL / Math.pow( 2.0, Math.abs( strPE ) ); }

		    	if ( strSE > 0.0 ) { sKilos = Math.pow( 2.0, strSE ) * sKL; }
		    	else { sKilos = sKL / Math.pow( 2.0, Math.abs( strSE ) ); }

		    	String pUnits = "kg";									// primary carrying capacity units
		    	// At 10,000 kg the unit switches to tons, and at 1,000,000 kg to ktons. Example:
		    	// STR 50 is 25,600 kg, shown as 25.6tons. STR 80 is 1,638,400 kg, shown as
		    	// 1.6ktons.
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

		    	// One decimal place and no space before the unit, e.g. "100.0kg".
		    	BigDecimal pCC = new BigDecimal( pKilos );
		    	pCC = pCC.setScale( 1, BigDecimal.ROUND_HALF_UP );
		    	
		    	lift = pCC.toString() + pUnits;
		    	
		    	// The two capacities are compared after unit scaling. Equal values give one
		    	// figure; otherwise the form is "100.0kg/200.0kg".
		    	if ( pKilos != sKilos ) {
		    		BigDecimal sCC = new BigDecimal( sKilos );
		    		sCC = sCC.setScale( 1, BigDecimal.ROUND_HALF_UP );
		    		lift += "/" + sCC.toString() + sUnits;
		    	}
		    	value = swapValue( "<!--" + tag + "_LIFT-->", lift, value );

		    	// display endurance
		    	int primaryEND = ((Strength)characteristic).getPrimaryEND();
		    	int secondaryEND = ((Strength)characteristic).getSecondaryEND();

		    	// END reads "primary/secondary" only when the two differ. Exactly "0" drops the
		    	// IF_END block inside this STR block, while "0/2" keeps it.
		    	lift = "" + primaryEND;
		    	if ( primaryEND != secondaryEND ) { lift += "/" + secondaryEND; }

		    	String ifEND = getLongValue( "<!--IF_END-->", "<!--/IF_END-->", value );
		    	if ( ifEND != null ) {
		    		if (( lift.trim().length() == 0 )||( lift.equals( "0" ))) {
		    			value = swapLongValue( "<!--IF_END-->", "<!--/IF_END-->", "", value );
		    		} else {
		    			value = swapLongValue( "<!--IF_END-->", "<!--/IF_END-->", ifEND, value );
		    		}
		    	}
		    	value = swapValue( "<!--" + tag + "_END-->", lift, value );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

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
			    // Initiative starts from DEX rounded half up, separately for the primary and
			    // secondary values.
			    long pInit = Rounder.roundHalfUp( characteristic.getPrimaryValue() );
		    	
		    	// Adds the levels of every LIGHTNING_REFLEXES_ALL found in talents, powers and
		    	// equipment. Items are matched by XMLID and then cast, so anything carrying that
		    	// ID must be a LightningReflexesAll. Lists are searched one level deep. Example:
		    	// DEX 18 plus one 2-level item gives 20.
		    	for ( GenericObject go : hero.getTalents() ) {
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

		    	// The secondary value is appended only when it differs. The separator here is " /
		    	// " with spaces, unlike the "/" used by the other sections.
		    	String init = "" + pInit;
		    	if ( pInit != sInit ) { init = init + " / " + sInit; }
		    	
		    	value = swapValue( "<!--INITIATIVE-->", init, value );
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }	    

	    tag = "CON"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 3 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    // CON, BODY, INT, EGO, COM, REC, END, STUN, DEF and the CV and custom tags need
		    // nothing beyond the general helper.
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	String value = getGeneralCharString( body, tag, characteristic );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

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
		    	// PRE dice: one d6 per full 5 points, plus half a die when the remainder is 3 or
		    	// 4. Examples: PRE 23 gives 4 1/2d6, PRE 22 gives 4d6, PRE 3 gives 1/2d6 and PRE 0
		    	// gives 0d6.
		    	double val = (characteristic.getPrimaryValue() - ((int)characteristic.getPrimaryValue())%5)/5.0;
		    	int mod = ((int)characteristic.getPrimaryValue())%5;

		    	if (( mod > 2 )&&( val > 0 )) { dice = Rounder.roundHalfUp( val ) + " 1/2"; }
		    	else if ( mod > 2 ) { dice = "1/2"; }
		    	else { dice = "" + Rounder.roundHalfUp( val ); }
		    	dice = dice + "d6";
		    	
		    	String sdice = "";
		    	val = (characteristic.getSecondaryValue() - Rounder.roundDown(characteristic.getSecondaryValue())%5)/5.0;
		    	mod = (int)Rounder.roundDown(characteristic.getSecondaryValue())%5;

		    	if (( mod > 2 )&&( val > 0 )) { sdice = Rounder.roundHalfUp( val ) + " 1/2"; }
		    	else if ( mod > 2 ) { sdice = "1/2"; }
		    	else { sdice = "" + Rounder.roundHalfUp( val ); }
		    	sdice = sdice + "d6";
		    	
		    	// Secondary dice are appended only when the texts differ, e.g. "4d6/5d6" for PRE
		    	// 20 and 25.
		    	if ( !dice.equals( sdice )) { dice = dice +"/" + sdice; }
		    	value = swapValue( "<!--" + tag + "_DICE-->", dice, value );
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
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

	    tag = "PD"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 9 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else if ( body != null ) {
    		// Totals are computed once, before the loop, and only when a PD block exists. Slot 9
    		// is cast to PhysicalDefense here, and slot 10 below to EnergyDefense.
    		int pTotal = ((PhysicalDefense)characteristic).getResistantTotal( true );
    		int sTotal = ((PhysicalDefense)characteristic).getResistantTotal( false );
    		int pUTotal = ((PhysicalDefense)characteristic).getNonresistantTotal( true );
    		int sUTotal = ((PhysicalDefense)characteristic).getNonresistantTotal( false );

    		// Each combined total is one number when primary and secondary agree, otherwise "p/s".
    		// RESISTANT_PRIMARY and RESISTANT_SECONDARY always give one side each.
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
	    
	    tag = "SPD"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 11 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	// SPD starts from the raw block body. SPD_VAL, SPD_BASE and BASE are filled before
		    	// the general helper runs on the rest. SPD_VAL is the characteristic value rounded
		    	// half up.
		    	String value = body;
		    	value = swapValue( "<!--" + tag + "_VAL-->", "" + Rounder.roundHalfUp( characteristic.getCharacteristicValue() ), value );
		    	
		    	BigDecimal bd = new BigDecimal( characteristic.getBaseValue() );
		    	// Base to one decimal, rounded half up, so a base of 2 shows as 2.0.
		    	bd = bd.setScale( 1, BigDecimal.ROUND_HALF_UP );
		    	value = swapValue( "<!--" + tag + "_BASE-->", bd.toString(), value );
		        value = swapValue( "<!--BASE-->", bd.toString(), value );
		    	
		    	value = getGeneralCharString( value, tag, characteristic );
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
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
	    
	    tag = "STUN"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 14 );
	    
	    // An AUTOMATON power whose selected option ID starts with NOSTUN, in any letter case,
	    // hides STUN as if the hero had none. This uses the same removal path as an empty slot.
	    // Such a power must have a selected option, or the call chain fails.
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
		    	
		    	// The DCV effect reads "p/s" when the primary and secondary effects differ; each
		    	// call asks the characteristic again. SIZE reads slot 15 although it is handled
		    	// after DEF in slot 16.
		    	String dcvEffect = "" + characteristic.getDcvEffect( true );
		    	if ( characteristic.getDcvEffect( true ) != characteristic.getDcvEffect( false )) {
		    		dcvEffect = dcvEffect + "/" + characteristic.getDcvEffect( false );
		    	}
		    	value = swapValue( "<!--" + tag + "_DCV_EFFECT-->", dcvEffect, value );
		    	
	    		output = swapValue( token, value, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }
	    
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
	    
	    tag = "LEAPING"; 
	    body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
	    characteristic = hero.getCharacteristic( 19 );
	    if (( body != null )&&( characteristic == null )) {
        	output = swapAllLongValues( "<!--" + tag + "-->", "<!--/" + tag + "-->", "", output );
	    } else {
		    while ( body != null ) {
		    	String token = "<!--" + tag + "-->" + body + "<!--/" + tag + "-->";
		    	
		    	// value1 and value2 are the primary forward and upward leaps, and value3 and
		    	// value4 the secondary ones. The strings named primary and secondary both describe
		    	// the primary value, forward and upward; primary2 and secondary2 describe the
		    	// secondary value.
		    	double value1 = ((Leaping)characteristic).getPrimaryForward();
		    	double value2 = ((Leaping)characteristic).getPrimaryUpward();
		    	double value3 = ((Leaping)characteristic).getSecondaryForward();
		    	double value4 = ((Leaping)characteristic).getSecondaryUpward();
		    	
		    	String primary = "";
		    	// Fractions show in halves. Above .75 rounds up, above .25 shows " 1/2", and
		    	// anything else rounds down. Examples: 7.8 gives 8, 7.5 gives 7 1/2 and 7.25 gives
		    	// 7. Units are "m" when is6E is set and a double quote otherwise.
		    	if (( value1 - Rounder.roundDown( value1 )) > .75 ) { primary = Rounder.roundUp( value1 ) + (is6E?"m":"\"") ; }
		    	else if (( value1 - Rounder.roundDown( value1 )) > .25 ) { primary = Rounder.roundDown( value1 ) + " 1/2" + (is6E?"m":"\"") ; }
		    	else { primary = Rounder.roundDown( value1 ) + (is6E?"m":"\"") ; }
		    	
		    	String secondary = "";
		    	if (( value2 - Rounder.roundDown( value2 )) > .75 ) { secondary = Rounder.roundUp( value2 ) + (is6E?"m":"\"") ; }
		    	else if (( value2 - Rounder.roundDown( value2 )) > .25 ) { secondary = Rounder.roundDown( value2 ) + " 1/2" + (is6E?"m":"\"") ; }
		    	else { secondary = Rounder.roundDown( value2 ) + (is6E?"m":"\"") ; }
		    	
		    	// LEAPING_PRIMARY is "forward/upward" for the primary value, or only the upward
		    	// figure when the two are equal. LEAPING_SECONDARY does the same for the secondary
		    	// value.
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

		    	// The totals pair the two values the other way. VERTICAL_TOTAL is primary upward
		    	// over secondary upward, and HORIZONTAL_TOTAL is primary forward over secondary
		    	// forward. Each collapses to one figure when equal.
		    	String total = "" + secondary;
		    	if ( value2 != value4 ) { total = secondary + "/" + secondary2; }
		    	String total2 = "" + primary;
		    	if ( value1 != value3 ) { total2 = primary + "/" + primary2; }
		    	
		    	double base = ((Leaping)characteristic).getBaseValue();
		    	int horizBase = (int)Rounder.roundHalfUp( base );
		    	// Vertical base is half the horizontal base, rounded half up: base 4 gives 4 and
		    	// 2, and base 3 gives 3 and 2.
		    	int vertBase = (int)Rounder.roundHalfUp( (double)base/2.0 );

		    	String value = body;
		    	value = swapValue( "<!--" + tag + "_PRIMARY-->", primaryValue, value );
		    	value = swapValue( "<!--" + tag + "_SECONDARY-->", secondaryValue, value );
		    	// The _NUMBER markers are whole numbers without units, rounded with roundHalfUp
		    	// rather than shown in halves.
		    	value = swapValue( "<!--" + tag + "_PRIMARY_NUMBER-->", Rounder.roundHalfUp( value1 ) + "", value );
		    	value = swapValue( "<!--" + tag + "_SECONDARY_NUMBER-->", Rounder.roundHalfUp( value3 ) + "", value );
		    	value = swapValue( "<!--" + tag + "_HORIZONTAL_BASE-->", "" + horizBase + (is6E?"m":"\""), value );
		    	value = swapValue( "<!--" + tag + "_HORIZONTAL_TOTAL-->", "" + total2, value );
		    	value = swapValue( "<!--" + tag + "_VERTICAL_BASE-->", "" + vertBase + (is6E?"m":"\""), value );
		    	value = swapValue( "<!--" + tag + "_VERTICAL_TOTAL-->", "" + total, value );
		    	value = getGeneralCharString( value, tag, characteristic );
		    	
		    	body = value;
		    	
	    		output = swapValue( token, body, output );
		    	body = getLongValue( "<!--" + tag + "-->", "<!--/" + tag + "-->", output );
		    }
	    }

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
	    
	    output = swapMovementString( output, "RUNNING" );
	    output = swapMovementString( output, "SWIMMING" );
	    output = swapMovementString( output, "LEAPING" );
	    output = swapMovementString( output, "FLIGHT" );
	    output = swapMovementString( output, "GLIDING" );
	    output = swapMovementString( output, "SWINGING" );
	    output = swapMovementString( output, "TELEPORTATION" );
	    output = swapMovementString( output, "TUNNELING" );

	    String image = getLongValue( "<!--IMAGE-->", "<!--/IMAGE-->", output );
	    // There is no image when the file name is blank, or null while an IMAGE block exists.
	    // Every IMAGE block is then removed, and IF_NO_IMAGE keeps its body, taken as empty when
	    // the template has none.
	    if ((( image != null )&&( imageFilename == null ))||(( imageFilename != null )&&( imageFilename.trim().length() == 0 ))) {
	    	output = swapAllLongValues( "<!--IMAGE-->", "<!--/IMAGE-->", "", output );
	    	
	    	String ifNo = getLongValue( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", output );
	    	if ( ifNo == null ) { ifNo = ""; }

	    	output = swapAllLongValues( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", ifNo, output );
	    } else if ( image != null ) {
	    	// Only the IMAGE_RELATIVE_URL marker inside the block takes the file name, and the
	    	// rest of the block is kept. IF_NO_IMAGE is emptied.
	    	String imageValue = swapValue( "<!--IMAGE_RELATIVE_URL-->", imageFilename, image );
	    	output = swapValue( "<!--IMAGE-->" + image + "<!--/IMAGE-->", imageValue, output );

	    	output = swapAllLongValues( "<!--IF_NO_IMAGE-->", "<!--/IF_NO_IMAGE-->", "", output );
	    }
	    
	    // IF_IMAGE follows the same rule as IMAGE. It runs afterwards, so IF_NO_IMAGE blocks
	    // handled above are already gone.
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
	    
	    int spentExperience = hero.getExperience();
	    int startingPoints = hero.getBasePoints();
	    int maxDisads = hero.getDisadPoints();
	    // The spent total is rounded up to whole points before any subtraction.
	    int totalCost = (int)Rounder.roundUp( hero.getSpentTotal() );
	    
	    // subtract the total disadvantage points used by the character
	    int usedDisads = hero.getDisadsUsed();
	    // Spent experience is the cost beyond base points and disadvantages used. When is6E is
	    // set, the disadvantages are added back, so only base points are subtracted. Example: base
	    // 100, disadvantages 150 and total 275 give 25. With is6E, base 175 and total 200 give 25
	    // whatever the disadvantages.
	    int usedExperience = totalCost - ( startingPoints + usedDisads );
	    if ( is6E ) {
	    	usedExperience = usedExperience + usedDisads;
	    }
	    // Neither figure goes below zero. A hero costing less than its base shows 0 spent, and
	    // spending beyond what was earned shows 0 unspent.
	    if ( usedExperience < 0 ) { usedExperience = 0; }
	    
	    int unusedExperience = spentExperience - usedExperience;
	    if ( unusedExperience < 0 ) { unusedExperience = 0; }

	    double totalSkill = 0.0;
	    double totalPerk = 0.0;
	    double totalTalent = 0.0;
	    double totalManeuver = 0.0;
	    double totalPower = 0.0;
	    double totalActiveEffects = 0.0;
	    
	    // Category sums use each item's real cost. Active cost is summed over all five categories
	    // plus characteristics for TOTAL_ACTIVE_COST. Disadvantages and equipment are counted in
	    // neither.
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
	    String saved = getLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", output );
    	
    	// The IF_SPENT_EXP and IF_UNSPENT_EXP blocks follow the clamped values. Each pass swaps
    	// one block and reads the next, so every copy gets the same decision.
    	while ( saved != null ) {
    		if ( usedExperience == 0 ) {
    			output = swapLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", "", output );
    		} else {
    			output = swapLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", saved, output );
    		}
    		saved = getLongValue( "<!--IF_SPENT_EXP-->", "<!--/IF_SPENT_EXP-->", output );
    	}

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
	    // TOTAL_UNSPENT is not clamped and can be negative. Without is6E it is base plus allowed
	    // disadvantages plus experience, less the total: 100 + 150 + 30 - 275 = 5. With is6E,
	    // disadvantages are left out.
	    output = swapValue( "<!--TOTAL_UNSPENT-->", "" + ((is6E)?(startingPoints + spentExperience - totalCost):(startingPoints + maxDisads + spentExperience - totalCost)), output );
	    output = swapValue( "<!--CHARACTERISTIC_POINTS-->", "" + Rounder.roundUp( hero.getCharacteristicsTotal() ), output );
	    output = swapValue( "<!--SKILL_POINTS-->", "" + Rounder.roundUp( totalSkill ), output );
	    output = swapValue( "<!--PERK_POINTS-->", "" + Rounder.roundUp( totalPerk ), output );
	    output = swapValue( "<!--TALENT_POINTS-->", "" + Rounder.roundUp( totalTalent ), output );
	    output = swapValue( "<!--SKILL_PERK_TALENT_POINTS-->", "" + Rounder.roundUp( totalSkill + totalPerk + totalTalent ), output );	    
	    output = swapValue( "<!--SKILL_PERK_TALENT_MARTIAL_ART_POINTS-->", "" + Rounder.roundUp( totalSkill + totalPerk + totalTalent + totalManeuver ), output );	    
	    // This figure is total cost minus characteristics. So anything counted in the total but in
	    // no listed category also lands here.
	    output = swapValue( "<!--SKILL_PERK_TALENT_MARTIAL_ART_POWER_POINTS-->", "" + Rounder.roundUp( totalCost - hero.getCharacteristicsTotal() ), output );	    
	    output = swapValue( "<!--MARTIAL_ART_POINTS-->", "" + Rounder.roundUp( totalManeuver ), output );	    
	    output = swapValue( "<!--POWER_POINTS-->", "" + Rounder.roundUp( totalPower ), output );	    
	    output = swapValue( "<!--POWER_MARTIAL_ART_POINTS-->", "" + Rounder.roundUp( totalPower + totalManeuver ), output );	    
	    output = swapValue( "<!--TOTAL_ACTIVE_COST-->", "" + Rounder.roundUp( totalActiveEffects ), output );

	    // ** BEGIN MENTAL DEFENSE SNIPPET
	    
	    int mdTotal = 0;
	    boolean hasMD = false;
	    MentalDefense md = new MentalDefense( new Element( "MENTALDEFENSE" ));
	    mdTotal += md.getMdLevels();

	    // first, check for stand alone MD's
	    if ( !is6E ) {
		    // Only without is6E, hasMD records whether any power or equipment item is a
		    // MentalDefense, alone or inside a compound power. DamageResistance and ForceWall
		    // items are skipped. The loops stop at the first find. With is6E, hasMD stays false.
		    for ( int index = 0; !hasMD && ( index < hero.getPowers().size() ); index ++ ) {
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
	    	// Mental defense levels from every characteristic add to mdTotal, whatever the rules
	    	// version.
	    	mdTotal += ((Characteristic)hero.getCharacteristics().get( index )).getMdLevels();
	    }
	    
	    // ** and now value up the found mental defense
	    Characteristic ego = hero.getCharacteristic( 6 );
		
	    // EGO/5, rounded half up, is added only when a MentalDefense was found and levels exist.
	    // Example: 5 levels with EGO 15 and 20 shows "8/9". Otherwise the plain level total is
	    // shown.
	    if (( ego != null )&&( mdTotal > 0 )&&( hasMD )) {
				int egoPri = mdTotal + (int)Rounder.roundHalfUp( ego.getPrimaryValue()/5.0 );
				int egoSec = mdTotal + (int)Rounder.roundHalfUp( ego.getSecondaryValue()/5.0 );
				
			    String total = "" + egoPri;
			    if ( egoPri != egoSec ) { total = total + "/" + egoSec; }
			    
		    output = swapValue( "<!--MENTAL_DEFENSE_TOTAL-->", total, output );
    	} else {
		    output = swapValue( "<!--MENTAL_DEFENSE_TOTAL-->", "" + mdTotal, output );
    	}
    	
	    // The IF blocks depend on mdTotal alone, not on hasMD. Levels from characteristics
	    // therefore show IF_MENTAL_DEFENSE even when is6E is set.
	    if ( mdTotal > 0 ) {
	    	saved = getLongValue( "<!--IF_MENTAL_DEFENSE-->", "<!--/IF_MENTAL_DEFENSE-->", output );
	    	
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
	    // Power defense adds PowerDefense levels and ForceField power defense levels from powers
	    // and equipment, one level into compound powers. is6E plays no part here.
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

    	output = swapValue( "<!--POWER_DEFENSE_TOTAL-->", "" + pdTotal, output );
	    
	    // ** END POWER DEFENSE SNIPPET

    	// ** BEGIN DCV/OCV/ETC SNIPPET
    	
	    // first, check for new style character sheet
	    if ( hero.getCharacteristic( 30 ) != null ) {
		    // A characteristic in slot 30 selects this layout. OCV, DCV, OMCV and DMCV are read
		    // directly and truncated to whole numbers. Each is 0 when its slot is empty.
		    int ocvPri = 0;
		    int dcvPri = 0;
		    int ocvSec = 0;
		    int dcvSec = 0;
		    
		    ocvPri = (int)hero.getCharacteristic( 30 ).getPrimaryValue();
		    ocvSec = (int)hero.getCharacteristic( 30 ).getSecondaryValue();
		    
		    String ocv = "" + ocvPri;
		    if ( ocvPri != ocvSec ) { ocv = ocv + "/" + ocvSec; }
		    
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
		    // ECV is text, not a difference: OMCV 5 and DMCV 3 show as "5 - 3", and the combined
		    // form as "5/6 - 3".
		    output = swapValue( "<!--ECV-->", omcv + " - " + dmcv, output );
		    output = swapValue( "<!--PRIMARY_ECV-->", omcvPri + " - " + dmcvPri, output );
		    output = swapValue( "<!--SECONDARY_ECV-->", omcvSec + " - " + dmcvSec, output );
	    } else {
		    // Without slot 30, CVs are derived from every characteristic carrying a CV increase.
		    // The DEX slot gates OCV and DCV, and the EGO slot gates ECV. A missing gate leaves
		    // its text at "0".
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
		    
		    Characteristic cha = hero.getCharacteristic( 2 );
		    if ( cha != null ) {
		    	ocvBase = (int)(ocvBase + Rounder.roundHalfUp( cha.getBaseValue()*cha.getOcvIncrease()/cha.getOcvIncreaseLevels()));
		    	dcvBase = (int)(dcvBase + Rounder.roundHalfUp( cha.getBaseValue()*cha.getDcvIncrease()/cha.getDcvIncreaseLevels()));
		    	
		    	for ( int index = 0; index < hero.getCharacteristics().size(); index ++ ) {
		    		Characteristic temp = ((Characteristic)hero.getCharacteristics().get( index ));
		    		if ( temp.getOcvIncreaseLevels() != 0 ) {
		    			int neg = ( temp.getOcvIncrease() < 0 )?-1:1;
		    			double val = 0.0;
		    			// Each characteristic adds increase × value / levels. The absolute
		    			// increase times its sign equals the signed increase. Example: an increase
		    			// of 1 per 3 levels with DEX 18 adds 6. Only characteristics with non-zero
		    			// levels are divided, so there is no division by zero here.
		    			ocvPri = ocvPri + ( Math.abs( temp.getOcvIncrease() ) * temp.getPrimaryValue() / temp.getOcvIncreaseLevels() * neg );
		    		}

		    		if ( temp.getDcvIncreaseLevels() != 0 ) {
		    			dcvPri = dcvPri + temp.getDcvEffect( true );
		    		}
		    	}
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
		    	// The text is rounded half up and shows "p/s" only when the unrounded sums differ.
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
		    
		    cha = ego;
		    if ( cha != null ) {
		    	ecvBase = (int)(ecvBase + Rounder.roundHalfUp( cha.getBaseValue()*cha.getEcvIncrease()/cha.getEcvIncreaseLevels()));
		    	
		    	// ECV sums every characteristic that carries ECV levels, not only EGO.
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
		    
		    // DCV, OCV and ECV get the rounded text. The PRIMARY_ and SECONDARY_ markers get the
		    // unrounded doubles, e.g. 6.0.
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
	    double total_active_weight = 0.0;
	    double total_price = 0.0;
	    
	    // Price and total weight cover all equipment. Only items marked carried add to the carried
	    // weight.
	    for ( GenericObject go : hero.getEquipment() ) {
	    	total_price += go.getTotalPrice();
	    	total_weight += go.getTotalWeight();
	    	if ( go.isCarried() ) { total_active_weight += go.getTotalWeight(); }
	    }

	    BigDecimal totalWeight = new BigDecimal( total_weight  );
	    // Weights go to two places with half-down rounding. The price uses the number of decimal
	    // places set in the rules.
	    totalWeight = totalWeight.setScale( 2, BigDecimal.ROUND_HALF_DOWN );

	    BigDecimal active = new BigDecimal( total_active_weight  );
	    active = active.setScale( 2, BigDecimal.ROUND_HALF_DOWN );

	    BigDecimal price = new BigDecimal( total_price  );
	    price = price.setScale( hero.getRules().getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_DOWN );
	    
	    String priceString = "";
	    // The cost unit from the rules goes before or after the number, with no space either way.
	    if ( hero.getRules().isEquipmentUnitsPrefix() ) {
	    	priceString = hero.getRules().getEquipmentCostUnits() + price.toString();
	    } else {
	    	priceString = price.toString() + hero.getRules().getEquipmentCostUnits();
	    }
	    
	    // Only the unit label follows the metric preference; the weight is shown as stored.
	    output = swapValue( "<!--TOTAL_WEIGHT-->", totalWeight.toString() + " " + (HeroDesigner.getInstance().getPrefs().isMetric()?"kg":"lbs"), output );
	    output = swapValue( "<!--TOTAL_CARRIED-->", active.toString() + " " + (HeroDesigner.getInstance().getPrefs().isMetric()?"kg":"lbs"), output );
	    output = swapValue( "<!--TOTAL_COST-->", priceString, output );
	    
	    // ** BEGIN COMBAT LEVEL SNIPPET
	    
	    // basically, if the character has combat levels (either stand-alone or on powers) then the IFCOMBAT_LEVELS block
	    // shows, otherwise IF_NO_COMBAT_LEVELS shows.
		String ifc = getLongValue( "<!--IFCOMBAT_LEVELS-->", "<!--/IFCOMBAT_LEVELS-->", output );
		String inc = getLongValue( "<!--IF_NO_COMBAT_LEVELS-->", "<!--/IF_NO_COMBAT_LEVELS-->", output );
	    int combatLevels = 0;
	    
	    for ( int index = 0; index < hero.getSkills().size(); index ++ ) {
	    	// A SkillLevels counts only when its selected option is OVERALL. The null test comes
	    	// first so that getXMLID is never called on a missing option.
	    	if ( hero.getSkills().get( index ) instanceof CombatLevels ) {
	    		combatLevels ++;
	    	} else if (( hero.getSkills().get( index ) instanceof SkillLevels )&&
	    			( ((SkillLevels)hero.getSkills().get( index )).getSelectedOption() != null )&&
	    			( ((SkillLevels)hero.getSkills().get( index )).getSelectedOption().getXMLID().equals( "OVERALL" ))) {
	    		combatLevels ++;
	    	}
	    }
	    // Powers and equipment are searched only when skills found none, since the count is only
	    // tested for being above zero.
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
	    
	    // Each block of the pair is swapped one at a time and read again until none is left, so
	    // every copy gets the same decision.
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
	    int lightnings = 0;
	    
	    // LightningReflexesAll and LightningReflexesSingle both count. Powers and equipment are
	    // searched only while nothing has been found.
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
	    
	    saved = getLightningReflexString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--LIGHTNING_REFLEXES-->", "<!--/LIGHTNING_REFLEXES-->", saved, output );
	    	saved = getLightningReflexString( output );
	    }
	    // ** END LIGHTNING REFLEXES SNIPPET
	    
	    // ** BEGIN MANEUVERS
		ifc = getLongValue( "<!--IFMANEUVERS-->", "<!--/IFMANEUVERS-->", output );
		inc = getLongValue( "<!--IF_NO_MANEUVERS-->", "<!--/IF_NO_MANEUVERS-->", output );
	    int maneuvers = 0;
	    
	    // Only Maneuver objects count here. Anything else in the maneuvers list counts toward
	    // NONMANEUVERS below.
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
	    
	    saved = getManeuverString( output );
	    
	    while ( saved != null ) {
	    	output = swapLongValue( "<!--MANEUVERS-->", "<!--/MANEUVERS-->", saved, output );
	    	saved = getManeuverString( output );
	    }
	    // ** END MANEUVERS

	    // ** BEGIN NON-MANEUVERS
		ifc = getLongValue( "<!--IFNONMANEUVERS-->", "<!--/IFNONMANEUVERS-->", output );
		inc = getLongValue( "<!--IF_NO_NONMANEUVERS-->", "<!--/IF_NO_NONMANEUVERS-->", output );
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
	    	// Martial arts blocks show when the maneuvers list has any entry, Maneuver or not.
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
	    
	    while ( saved != null ) {
	    	String value = "";
	    	// ATTRIBUTE_VALUE holds the name of a public no-argument Hero method, in any letter
	    	// case, with or without its get prefix. The body is trimmed first. "characterName" and
	    	// "getcharactername" both call getCharacterName.
	    	String attribute = saved.trim().toUpperCase();
	    	
	    	// use some reflection here to get the value of the attribute
	    	Method methods[]  = hero.getClass().getMethods();
	    	
	        // Every method is scanned. When more than one matches, the last match wins. No match
	        // leaves the value empty.
	        for ( int index = 0; index < methods.length; index ++ ) {
		    	if (( methods[ index ].getName().toUpperCase().equals( attribute ))||
		    		( methods[ index ].getName().toUpperCase().equals( "GET" + attribute ))) {
		    		if ( methods[ index ].getParameterTypes().length == 0 ) {
		    			try {
		        	    	Object temp = methods[ index ].invoke( hero, new Object[]{} );
		        	    	// A null result makes toString throw. That and any failure of the call
		        	    	// are caught and printed, leaving the value as it was: empty unless an
		        	    	// earlier method matched.
		        	    	value = temp.toString();
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}
	    	}
	    	// The block is replaced even when nothing matched, which is what advances the loop.
	    	output = swapLongValue( "<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", value, output );

		    saved = getLongValue( "<!--ATTRIBUTE_VALUE-->", "<!--/ATTRIBUTE_VALUE-->", output );
	    }
	    // ** END ATTRIBUTES
	    
	    // ** BEGIN MATH EVALUATING
	    String token = getLongValue( "<!--MATH-->", "<!--/MATH-->", output );
	    // An empty MATH block stops the loop and stays in place; the same holds for IFREGMATCH,
	    // REPLACE and REG_REPLACE below.
	    while (( token != null )&&( token.trim().length() > 0 )) {
	    	output = swapLongValue( "<!--MATH-->", "<!--/MATH-->", getMathString( token ), output );
	    	
	    	token = getLongValue( "<!--MATH-->", "<!--/MATH-->", output );
	    }
	    // ** END MATH EVALUATING
	    
	    // ** BEGIN REG MATCHING
	    token = getLongValue( "<!--IFREGMATCH-->", "<!--/IFREGMATCH-->", output );
	    
	    while (( token != null )&&( token.trim().length() > 0 )) {
	    	// This runs after attribute and math substitution, so MATCHSTRING can hold values
	    	// filled there. Each IFREGMATCH block needs both sub-blocks.
	    	String reg = getLongValue( "<!--REGSTRING-->", "<!--/REGSTRING-->", token );
	    	String mat = getLongValue( "<!--MATCHSTRING-->", "<!--/MATCHSTRING-->", token );
	    	
	    	String value = swapLongValue( "<!--MATCHSTRING-->", "<!--/MATCHSTRING-->", "", swapLongValue( "<!--REGSTRING-->", "<!--/REGSTRING-->", "", token ) );
	    	
			// String.matches must cover the whole text: \d+ matches 42 but not a42. On a match the
			// block stays, minus its REGSTRING and MATCHSTRING parts.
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
	    // All REPLACE blocks are collected and removed before any is applied. The pairs then run
	    // in template order over the whole output, so a later pair also sees text produced by an
	    // earlier one.
	    ArrayList replacements = new ArrayList();
	    
	    while (( token != null )&&( token.trim().length() > 0 )) {
	    	String def = getLongValue( "<!--DEFSTRING-->", "<!--/DEFSTRING-->", token );
	    	String rep = getLongValue( "<!--REPSTRING-->", "<!--/REPSTRING-->", token );
	    	
	    	// A missing REPSTRING means delete: matches of DEFSTRING are replaced with nothing. A
	    	// blank DEFSTRING is dropped.
	    	if ( rep == null ) { rep = ""; }
	    	
			if (( def != null )&&( def.trim().length() > 0 )&&( rep != null )) {
				String[] string = new String[] { def, rep };
				replacements.add( string );
			}
	    	
	    	// Removing each REPLACE block before reading the next is what advances this loop.
	    	output = swapLongValue( "<!--REPLACE-->", "<!--/REPLACE-->", "", output );
	    	token = getLongValue( "<!--REPLACE-->", "<!--/REPLACE-->", output );
	    }
	    
	    // now run through the replacements and action all of them
	    for ( int index = 0; index < replacements.size(); index ++ ) {
	    	String[] string = (String[])replacements.get( index );
	    	
	    	// This is plain text, not a pattern. Each pass searches from the start again, so the
	    	// replacement must not contain its own search text.
	    	while ( output.indexOf( string[ 0 ] ) >= 0 ) {
	    		String head = output.substring( 0, output.indexOf( string[ 0 ] ));
	    		String tail = output.substring( output.indexOf( string[ 0 ] ) + string[ 0 ].length(), output.length() );
	    		
	    		output = head + string[ 1 ] + tail;
	    	}
	    }
	    // ** END REPLACE

	    // ** BEGIN REG_REPLACE

	    token = getLongValue( "<!--REG_REPLACE-->", "<!--/REG_REPLACE-->", output );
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
	    	
	    	// Here the search text is a Java regular expression and the replacement follows
	    	// replaceAll rules. $1 inserts the first group, and a literal $ or \ must be escaped.
	    	output = output.replaceAll( string[ 0 ], string[ 1 ] );
	    }
	    // ** END REG_REPLACE	    

	    // ** BEGIN IMAGE
	    byte[] data = null;
	    String raw_data = null;
	    int imageWidth = 0;
	    int imageHeight = 0;
	    // Image bytes are emitted only when the hero has both a file name and non-empty data, and
	    // never when headless is set.
	    if (( hero.getImageFileName() != null )&&( hero.getImageFileName().trim().length() > 0 ) && ( hero.getImageData() != null && hero.getImageData().length > 0 )) {
	    	HeroDesigner.getInstance();
	    	if ( !HeroDesigner.headless ) {
	    		// ImageIcon is used here to read the pixel width and height.
	    		ImageIcon icon = new ImageIcon( hero.getImageData() );
	    		imageWidth = icon.getIconWidth();
	    		imageHeight = icon.getIconHeight();
	    		
			    data = hero.getImageData();
			    // IMAGE_HEX_LENGTH is the length of this hex text, and IMAGE_DATA_LENGTH is the
			    // byte count.
			    raw_data = Utility.toHexString( data );
	    	}
	    }

	    if ( data != null ) {
		    output = swapValue( "<!--IMAGE_HEX_DATA-->", raw_data, output );
		    output = swapValue( "<!--IMAGE_WIDTH-->", "" + imageWidth, output );
		    output = swapValue( "<!--IMAGE_HEIGHT-->", "" + imageHeight, output );
		    output = swapValue( "<!--IMAGE_HEX_LENGTH-->", "" + raw_data.length(), output );
		    output = swapValue( "<!--IMAGE_DATA_LENGTH-->", "" + data.length, output );
		    // IMAGE_DATA decodes the raw bytes with the platform default charset.
		    output = swapValue( "<!--IMAGE_DATA-->", new String( data ), output );
	    }
	    // ** END IMAGE
        
        return output;
	}
}
