/*
 * Vehicle or base perk whose cost is driven by the vehicle's base and disadvantage points, which
 * come either from saved attributes or from a linked saved file that setFilePath reads.
 * getTotalCost charges those points against the active hero's own point total, adds a charge for
 * extra copies and the assigned adders, clamps to the minimum and maximum, and lets one matching
 * Enhancer among the hero's skills lower the result. init sets the rate defaults before the
 * template can override them. restoreFromSave reads the saved points before the file link, so a
 * readable linked file supplies the final values.
 */
package com.misaza.objects.perks;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.VehicleDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Vehicle extends Perk {
	private static String xmlID = "VEHICLE_BASE";
	/**
	 * init sets the first four from OVERCOST, OVERVAL, MULTIPLIERCOST and MULTIPLIERVAL of the
	 * template element, so they take no initializer (it would run after init).
	 */
	private int overCost, overVal, multiplierCost, multiplierVal, multiples = 1, basePoints = 0, disadPoints = 0;
	/**
	 * Holds the path exactly as given to setFilePath, kept only once that file has parsed; it is
	 * written back as FILE_ASSOCIATION when non-null.
	 */
	private String filePath;

	public Vehicle( Element el ) {
		super( el, xmlID );
	}

	/**
	 * Dropping the path makes the next getSaveXML omit FILE_ASSOCIATION, while the points already
	 * read stay.
	 */
	public void clearFilePath() {
		this.filePath = null;
	}

	public int getBasePoints() {
		return this.basePoints;
	}

	@Override
	public String getColumn2Output() {
		String s = this.getAlias();
		if ( ( this.getName() != null ) && ( this.getName().trim().length() > 0 ) ) {
			s = "<i>" + this.getName() + ":</i>  " + s;
		}

		String x = this.getAdderString();

		if ( x.trim().length() > 0 ) {
			s += " (";
			s += x;
			s += ")";
		}

		s += this.getModifierString();

		// The END source note needs positive END use, an ENDURANCERESERVE power on the active
		// hero, no ENDRESERVEOREND modifier and the WG preference turned off.
		if ( this.getEndUsage() > 0 ) {
			GenericObject go = GenericObject.findObjectByID( HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE" );

			if ( ( go != null ) && ( GenericObject.findObjectByID( this.getAllAssignedModifiers(), "ENDRESERVEOREND" ) == null ) && !HeroDesigner.getInstance().getPrefs().useWG() ) {
				if ( this.getUseENDReserve() ) {
					s += " (uses END Reserve)";
				}
				else {
					s += " (uses Personal END)";
				}
			}
		}

		return s;
	}

	@Override
	public GenericDialog getDialog( boolean isNew, boolean isPower ) {
		return new VehicleDialog( this, isNew, isPower );
	}

	public int getDisadPoints() {
		return this.disadPoints;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public int getMultiples() {
		return this.multiples;
	}

	public int getMultiplierCost() {
		return this.multiplierCost;
	}

	public int getMultiplierVal() {
		return this.multiplierVal;
	}

	public int getOverCost() {
		return this.overCost;
	}

	public int getOverVal() {
		return this.overVal;
	}

	@Override
	public org.jdom.Element getSaveXML() {
		Element el = super.getSaveXML();

		el.setAttribute( "NUMBER", "" + this.getMultiples() );
		el.setAttribute( "BASEPOINTS", "" + this.basePoints );
		el.setAttribute( "DISADPOINTS", "" + this.disadPoints );
		if ( this.filePath != null ) {
			el.setAttribute( "FILE_ASSOCIATION", this.filePath );
		}

		return el;
	}


	@Override
	public double getTotalCost() {
		// Cleared on each call, so only an Enhancer matched below gets recorded.
		this.enhancerApplied = null;

		double cost = this.getBaseCost();

		// This is the hero's total points; under 6E the disadvantage points are taken back out,
		// and the overage branch below does not run.
		int tot = HeroDesigner.getActiveHero().getBasePoints() + HeroDesigner.getActiveHero().getDisadPoints() + HeroDesigner.getActiveHero().getExperience();

		if ( HeroDesigner.getActiveTemplate().is6E() ) {
			tot -= HeroDesigner.getActiveHero().getDisadPoints();
		}

		// Outside 6E, vehicle points beyond the hero's total are charged at overCost per overVal,
		// and the smaller of the hero total and the vehicle base points is charged at the level
		// rate. With overVal 1, overCost 1, levelValue 5 and levelCost 1, a hero total of 200 and
		// a vehicle of 150 base plus 100 disadvantage points give 50 + 30 = 80.
		if ( this.basePoints + this.disadPoints > tot && !HeroDesigner.getActiveTemplate().is6E() ) {

			int used = tot;
			if ( tot >= this.getBasePoints() ) {
				used = this.getBasePoints();
			}

			cost += ( (double) ( this.getBasePoints() + this.getDisadPoints() - tot ) / this.overVal * this.overCost ) + ( used / this.levelValue * this.levelCost );
		}
		else {
			// For example, 100 base points at levelCost 1 per levelValue 5 add 20.
			cost += this.basePoints / this.levelValue * this.levelCost;
		}

		// Counts divisions by multiplierVal until one copy or fewer remains, rounding up. With
		// multiplierVal 2, 4 copies take 2 steps and 3 copies also take 2, so at multiplierCost 5
		// both add 10; a single copy adds nothing.
		int x = 0;
		double y = this.multiples;
		while ( y > 1 ) {
			y /= this.getMultiplierVal();
			x++;
		}

		cost += x * this.getMultiplierCost();

		// advantages first
		for ( Adder a : this.getAssignedAdders() ) {
			if ( a.getRealCost() > 0 ) {
				cost += a.getRealCost();
			}
		}

		// round
		cost = Rounder.roundHalfDown( cost );

		// min/max
		if ( ( cost < this.minimumCost ) && this.minSet ) {
			// Negative adders are applied after rounding and clamping, so they can take the cost
			// below the minimum.
			cost = this.getMinimumCost();
		}
		else if ( ( cost > this.maxCost ) && this.maxSet ) {
			cost = this.getMaxCost();
		}

		// then disadvantages
		for ( Adder a : this.getAssignedAdders() ) {
			if ( a.getRealCost() < 0 ) {
				cost += a.getRealCost();
			}
		}

		// Only the first Enhancer among the hero's skills that applies to any of this perk's types
		// counts. Its savings are subtracted, or a positive cost that the savings would use up
		// entirely drops to 1.
		if ( ( this.getTypes() != null ) && ( this.getTypes().size() > 0 ) ) {
			outer: for ( GenericObject enh : HeroDesigner.getActiveHero().getSkills() ) {
				if ( enh instanceof Enhancer ) {
					Enhancer enhancer = (Enhancer) enh;
					for ( String type : this.getTypes() ) {
						if ( enhancer.appliesToType( type ) ) {
							this.enhancerApplied = enhancer;
							if ( cost > enhancer.getCostSavings() ) {
								cost -= enhancer.getCostSavings();
							}
							else if ( cost > 0 ) {
								cost = 1;
							}

							break outer;
						}
					}
				}
			}
		}

		return cost;
	}

	@Override
	protected void init( Element el ) {
		// Defaults are set before super.init(el), and the template's OVERCOST, OVERVAL,
		// MULTIPLIERCOST and MULTIPLIERVAL are read after it; a missing or unparseable value keeps
		// its default.
		this.display = "Vehicles & Bases";
		this.alias = "Vehicle";
		this.baseCost = 0;
		this.levelCost = 1;
		this.levelValue = 5;
		this.minimumCost = 1;
		this.maxCost = 10;
		this.overCost = 1;
		this.overVal = 1;
		this.multiplierCost = 5;
		this.multiplierVal = 2;

		super.init( el );

		String text = XMLUtility.getValue( el, "OVERCOST" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {
				this.overCost = Integer.parseInt( text );
			}
			catch ( Exception e ) {

			}
		}

		text = XMLUtility.getValue( el, "OVERVAL" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {
				this.overVal = Integer.parseInt( text );
			}
			catch ( Exception e ) {

			}
		}

		text = XMLUtility.getValue( el, "MULTIPLIERCOST" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {
				this.multiplierCost = Integer.parseInt( text );
			}
			catch ( Exception e ) {

			}
		}

		text = XMLUtility.getValue( el, "MULTIPLIERVAL" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {
				this.multiplierVal = Integer.parseInt( text );
			}
			catch ( Exception e ) {

			}
		}
	}

	@Override
	public void restoreFromSave( Element el ) {
		super.restoreFromSave( el );

		// Each unparseable value leaves its field unchanged.
		String text = XMLUtility.getValue( el, "NUMBER" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {
				this.multiples = Integer.parseInt( text );
			}
			catch ( Exception e ) {

			}
		}

		text = XMLUtility.getValue( el, "BASEPOINTS" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {

				this.basePoints = Integer.parseInt( text );
			}
			catch ( Exception e ) {

			}
		}

		text = XMLUtility.getValue( el, "DISADPOINTS" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {
				this.disadPoints = Integer.parseInt( text );
			}
			catch ( Exception e ) {

			}
		}

		// Read last because setFilePath rereads base and disadvantage points from a readable
		// linked file, replacing the saved ones just loaded.
		text = XMLUtility.getValue( el, "FILE_ASSOCIATION" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			this.setFilePath( text );
		}
	}

	public void setBasePoints( int amt ) {
		this.basePoints = amt;
	}

	public void setDisadPoints( int amt ) {
		this.disadPoints = amt;
	}

	public void setFilePath( String x ) {
		// A path that does not exist is retried as the same file name inside the preferred save
		// directory; the string x is stored, not the resolved location.
		File file = new File( x );
		if ( !file.exists() ) {
			file = new File( HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + file.getName() );
		}

		if ( file.exists() && file.canRead() ) {
			try {
				SAXBuilder docBuilder = new SAXBuilder( false );
				// do not resolve external entities from the loaded file
				docBuilder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				docBuilder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
				Document doc = null;

				doc = docBuilder.build( file );

				Element el = null;

				el = doc.getRootElement();
				// Points come from the root's BASIC_CONFIGURATION child, and experience is added
				// onto base points, so a file with 100 base and 20 experience gives basePoints
				// 120.
				el = el.getChild( "BASIC_CONFIGURATION" );

				String text = XMLUtility.getValue( el, "BASE_POINTS" );
				if (text != null && text.trim().length() > 0) {
					try {
						this.basePoints = Integer.parseInt( text );
					}
					catch (Exception e) {}
				}

				text = XMLUtility.getValue( el, "DISAD_POINTS" );
				if (text != null && text.trim().length() > 0) {
					try {
						this.disadPoints = Integer.parseInt( text );
					}
					catch (Exception e) {}
				}

				text = XMLUtility.getValue( el, "EXPERIENCE" );
				if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
					try {

						this.basePoints += Integer.parseInt( text );
					}
					catch ( Exception e ) {

					}
				}

				// The path is kept only when parsing gets this far; an earlier failure leaves the
				// previous path, though any points already read stay set.
				this.filePath = x;
			}
			catch ( Exception e ) {

			}
		}
	}

	public void setMultiples( int x ) {
		this.multiples = x;
	}

	public void setMultiplierCost( int x ) {
		this.multiplierCost = x;
	}

	public void setMultiplierVal( int x ) {
		this.multiplierVal = x;
	}

	public void setOverCost( int x ) {
		this.overCost = x;
	}

	public void setOverVal( int x ) {
		this.overVal = x;
	}
}
