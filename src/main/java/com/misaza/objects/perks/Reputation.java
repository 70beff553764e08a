/*
 * Reputation perk that, when its template gives no options, keeps its breadth and strength in the
 * HOWWIDE and HOWWELL adders and derives both its per-level cost and its display text from them.
 * With options, it falls back to the inherited level cost and to the older option-based text.
 * restoreFromSave maps a saved single option onto those two adders. getLevelCost feeds
 * getTotalCost, and getColumn2Output reads both adders' selected options, so both adders need to
 * be assigned before either method runs.
 */
package com.misaza.objects.perks;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Automaton;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

public class Reputation extends Perk {
	private static String xmlID = "REPUTATION";

	public Reputation( Element el ) {
		super( el, xmlID );
	}

	@Override
	public double getBaseCost() {
		return this.baseCost;
	}

	@Override
	public String getColumn2Output() {
		// Any template options mean the older single-option format, which getOldColumn2Output
		// renders.
		if ( this.getOptions().size() > 0 ) {
			return this.getOldColumn2Output();
		}

		String s = this.getAlias();
		if ( ( this.getName() != null ) && ( this.getName().trim().length() > 0 ) ) {
			s = "<i>" + this.getName() + ":</i>  " + s;
		}
		if ( ( this.getInput() != null ) && ( this.getInput().trim().length() > 0 ) ) {
			s += ":  " + this.getInput();
		}

		// The display flags of both adders are cleared before getAdderString is called below,
		// because their selected aliases are written here directly: the breadth in parentheses,
		// then the strength.
		Adder well = (Adder) GenericObject.findObjectByID( this.getAssignedAdders(), "HOWWELL" );
		Adder wide = (Adder) GenericObject.findObjectByID( this.getAssignedAdders(), "HOWWIDE" );
		well.setDisplayInString( false );
		wide.setDisplayInString( false );
		s += " (";
		s += wide.getSelectedOption().getAlias();
		s += ")";
		s += " " + well.getSelectedOption().getAlias();

		// Levels appear twice, as a bonus and as dice; for example, 3 levels give ", +3/+3d6".
		s += ", +" + this.getLevels() + "/+" + this.getLevels() + "d6";

		String x = this.getAdderString();
		if ( x.trim().length() > 0 ) {
			s += " (" + x + ")";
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
	public double getLevelCost() {
		if ( this.getOptions().size() > 0 ) {
			return super.getLevelCost();
		}

		// Sums the base costs of the HOWWELL and HOWWIDE adders; for example, 1 and 2 give 3 per
		// level, while two zero-cost choices are raised to the floor of 1.
		double d = 0;
		for ( int i = 0; i < this.getAssignedAdders().size(); i++ ) {
			Adder a = this.getAssignedAdders().get( i );
			if ( a.getXMLID().equals( "HOWWELL" ) ) {
				d += a.getBaseCost();
			}
			else if ( a.getXMLID().equals( "HOWWIDE" ) ) {
				d += a.getBaseCost();
			}
		}

		if ( d < 1 ) {
			d = 1;
		}

		return d;
	}

	public String getOldColumn2Output() {
		String s = this.getAlias();
		if ( ( this.getName() != null ) && ( this.getName().trim().length() > 0 ) ) {
			s = "<i>" + this.getName() + ":</i>  " + s;
		}
		if ( ( this.getInput() != null ) && ( this.getInput().trim().length() > 0 ) ) {
			s += ":  " + this.getInput();
		}
		s += " (";
		s += this.getSelectedOption().getAlias();

		String x = this.getAdderString();
		if ( x.trim().length() > 0 ) {
			s += "; " + x;
		}
		s += ")";
		s += " +" + this.getLevels() + "/+" + this.getLevels() + "d6";
		s += this.getModifierString();

		return s;
	}

	@Override
	public double getTotalCost() {
		double cost = this.getBaseCost();

		if ( this.getLevelValue() != 0 ) {
			// Level cost is charged per step of levelValue levels. When a step costs less than its
			// size, a total strictly between 0 and 1 becomes 1, and any other total goes through
			// roundHalfDown.
			cost += this.getLevels() / this.getLevelValue() * this.getLevelCost();

			if ( this.getLevelCost() < this.getLevelValue() ) {
				if ( cost > 0 && cost < 1 ) {
					cost = 1;
				}
				else {
					cost = Rounder.roundHalfDown( cost );
				}
			}
		}

		// required adders other than HOWWELL/HOWWIDE
		for ( Adder a : this.getAssignedAdders() ) {
			// HOWWELL and HOWWIDE are skipped here because their cost already entered through
			// getLevelCost.
			if ( a.isRequired() && !a.getXMLID().equals( "HOWWELL" ) && !a.getXMLID().equals( "HOWWIDE" ) ) {
				cost += a.getRealCost();
			}
		}

		// advantages first
		for ( Adder a : this.getAssignedAdders() ) {
			if ( !a.isRequired() && a.getRealCost() > 0 ) {
				cost += a.getRealCost();
			}
		}

		// min/max
		if ( ( cost < this.getMinimumCost() ) && this.isMinSet() ) {
			// The clamp sits between the positive and negative optional adders, so limitations
			// still lower a total that was already clamped to the minimum or maximum.
			cost = this.getMinimumCost();
		}
		else if ( ( cost > this.getMaxCost() ) && this.isMaxSet() ) {
			cost = this.getMaxCost();
		}

		// then disadvantages
		for ( Adder a : this.getAssignedAdders() ) {
			if ( !a.isRequired() && a.getRealCost() < 0 ) {
				cost += a.getRealCost();
			}
		}

		// For perks typed DEFENSE, an AUTOMATON power whose selected option ID starts with NOSTUN
		// scales the final cost by its defense cost multiplier.
		if ( this.getTypes().contains( "DEFENSE" ) && ( HeroDesigner.getActiveHero() != null ) && ( GenericObject.findObjectByID( HeroDesigner.getActiveHero().getPowers(), "AUTOMATON" ) != null ) ) {
			Automaton auto = (Automaton) GenericObject.findObjectByID( HeroDesigner.getActiveHero().getPowers(), "AUTOMATON" );
			if ( auto.getSelectedOption().getXMLID().toUpperCase().startsWith( "NOSTUN" ) ) {
				cost *= auto.getDefenseCostMultiplier();
			}
		}

		return cost;
	}

	@Override
	public void restoreFromSave( Element el ) {
		super.restoreFromSave( el );

		// map a saved single option onto the HOWWIDE and HOWWELL adders
		if ( ( this.getOptions().size() == 0 ) && ( GenericObject.findObjectByID( this.getAvailableAdders(), "HOWWELL" ) != null ) && ( GenericObject.findObjectByID( this.getAvailableAdders(), "HOWWIDE" ) != null ) ) {
			// For each kind, an adder that is already assigned is reused; otherwise the available
			// one is assigned, so this method does not add a second copy.
			Adder a = (Adder) GenericObject.findObjectByID( this.getAvailableAdders(), "HOWWELL" );
			if ( GenericObject.findObjectByID( this.getAssignedAdders(), "HOWWELL" ) != null ) {
				a = (Adder) GenericObject.findObjectByID( this.getAssignedAdders(), "HOWWELL" );
			}
			else {
				this.getAssignedAdders().add( a );
			}
			Adder b = (Adder) GenericObject.findObjectByID( this.getAvailableAdders(), "HOWWIDE" );
			if ( GenericObject.findObjectByID( this.getAssignedAdders(), "HOWWIDE" ) != null ) {
				b = (Adder) GenericObject.findObjectByID( this.getAssignedAdders(), "HOWWIDE" );
			}
			else {
				this.getAssignedAdders().add( b );
			}

			String optionID = XMLUtility.getValue( el, "OPTIONID" );
			String optionAlias = XMLUtility.getValue( el, "OPTION_ALIAS" );
			if ( optionAlias == null ) {
				optionAlias = "";
			}
			String optionalAlias2 = optionAlias;
			String optionalAlias = "";

			// The alias is split at its last ';', or failing that at its last ','; a separator at
			// index 0 is ignored. For example, "Small group; well known" gives "Small group" to
			// the HOWWIDE option and "; well known", separator kept, to the HOWWELL option.
			if ( optionAlias.indexOf( ";" ) > 0 ) {
				optionalAlias2 = optionAlias.substring( 0, optionAlias.lastIndexOf( ";" ) );
				optionalAlias = optionAlias.substring( optionAlias.lastIndexOf( ";" ), optionAlias.length() );
			}
			else if ( optionAlias.indexOf( "," ) > 0 ) {
				optionalAlias2 = optionAlias.substring( 0, optionAlias.lastIndexOf( "," ) );
				optionalAlias = optionAlias.substring( optionAlias.lastIndexOf( "," ), optionAlias.length() );
			}

			// The start of OPTIONID is matched against HOWWIDE option IDs and its end against
			// HOWWELL option IDs. Only the first match of each counts, and the method returns as
			// soon as HOWWELL is set.
			if ( ( optionID != null ) && ( optionID.trim().length() > 0 ) ) {
				for ( Adder next : b.getOptions() ) {
					if ( optionID.startsWith( next.getXMLID() ) ) {
						next.setAlias( optionalAlias2 );
						b.setSelectedOption( next );
						break;
					}
				}

				for ( Adder next : a.getOptions() ) {
					if ( optionID.endsWith( next.getXMLID() ) ) {
						next.setAlias( optionalAlias );
						a.setSelectedOption( next );
						return;
					}
				}
			}
			else {
				// Without an OPTIONID, the OPTION text is matched the same way, but against option
				// display names instead of IDs.
				String s = XMLUtility.getValue( el, "OPTION" );
				if ( ( s != null ) && ( s.trim().length() > 0 ) ) {
					for ( Adder next : b.getOptions() ) {
						if ( s.startsWith( next.getDisplay() ) ) {
							next.setAlias( optionalAlias2 );
							b.setSelectedOption( next );
							break;
						}
					}

					for ( Adder next : a.getOptions() ) {
						if ( s.endsWith( next.getDisplay() ) ) {
							next.setAlias( optionalAlias );
							a.setSelectedOption( next );
							return;
						}
					}
				}
			}
		}
	}
}
