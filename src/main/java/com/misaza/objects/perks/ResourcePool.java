/*
 * Resource Pool perk whose displayed total is its levels plus a separately kept count of free
 * points, which is saved as FREE_POINTS and read back on restore. When it has no levels, its real
 * cost is computed here from its active cost, the limitations on itself and on its parent list, an
 * optional multiplier and a quantity charge. With levels, the inherited calculation is used.
 */
package com.misaza.objects.perks;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.Multipower;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ResourcePoolDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class ResourcePool extends Perk {
	protected static String xmlID = "RESOURCE_POOL";

	/**
	 * Free points count toward the displayed total but not toward levels; for example, 20 levels
	 * and 10 free points show ": 30".
	 */
	private int freePoints = 0;

	public ResourcePool( Element el ) {
		super( el, xmlID );
	}

	@Override
	public String getColumn2Output() {
		String s = this.getAlias();
		// A non-blank alias on the selected option replaces the perk's own alias.
		if ( ( this.getSelectedOption() != null ) && ( this.getSelectedOption().getAlias().trim().length() > 0 ) ) {
			s = this.getSelectedOption().getAlias();
		}

		if ( ( this.getName() != null ) && ( this.getName().trim().length() > 0 ) ) {
			s = "<i>" + this.getName() + ":</i>  " + s;
		}

		if ( ( this.getInput() != null ) && ( this.getInput().trim().length() > 0 ) ) {
			s += " (" + this.getInput() + ")";
		}

		s += ": " + ( this.getLevels() + this.getFreePoints() );

		String x = this.getAdderString();

		if ( x.trim().length() > 0 ) {
			s += "; " + x;
		}

		s += this.getModifierString();

		return s;
	}

	@Override
	public GenericDialog getDialog( boolean isNew, boolean isPower ) {
		return new ResourcePoolDialog( this, isNew, isPower );
	}

	public int getFreePoints() {
		return this.freePoints;
	}

	@Override
	public double getRealCostPreList() {
		if ( this.getLevels() == 0 ) {
			this.enhancerApplied = null;

			double cost = this.getActiveCost();

			boolean applyRounding = false;
			double negMod = 0;

			// sum the limitations assigned directly to this power
			for ( int i = 0; i < this.getAssignedModifiers().size(); i++ ) {
				// Only negative modifier values count, as limitations, and finding any one of them
				// turns rounding on.
				Modifier mod = this.getAssignedModifiers().get( i );
				if ( mod.getTotalValue() < 0 ) {
					negMod += mod.getTotalValue();
					applyRounding = true;
				}
			}

			List root = this.getParentList();

			// use the main power's list when there is a main power
			if ( this.getMainPower() != null ) {
				root = this.getMainPower().getParentList();
			}

			if ( root != null ) {
				ArrayList mods = root.getAssignedModifiers();
				for ( int i = 0; i < mods.size(); i++ ) {
					Modifier real = (Modifier) mods.get( i );
					// List modifiers typed VPP are skipped, as is CHARGES when the direct parent
					// list is a Multipower. A list limitation whose XMLID matches one already on
					// this power is skipped so it is not counted twice, except for the three
					// generic modifier IDs, which are always added.
					if ( ( !real.getTypes().contains( "VPP" ) ) && !( ( real.getXMLID().equals( "CHARGES" ) ) && ( this.getParentList() instanceof Multipower ) ) ) {
						if ( real.getTotalValue() < 0 ) {
							// skip list limitations already assigned to this power, except generic ones
							if ( ( GenericObject.findObjectByID( this.assignedModifiers, real.getXMLID() ) == null ) || real.getXMLID().equals( "GENERIC_OBJECT" ) || real.getXMLID().equals( "CUSTOM_MODIFIER" ) || real.getXMLID().equals( "MODIFIER" ) ) {
								negMod += real.getTotalValue();
								applyRounding = true;
							}
						}
					}
				}
			}

			// Limitations divide rather than subtract: an active cost of 30 with -1/2 and -1/4
			// gives 30 / 1.75, about 17.14, which rounds to 17.
			cost /= 1d + Math.abs( negMod );

			if ( applyRounding ) {
				cost = Rounder.roundHalfDown( cost );
			}

			// This applies only when the hero's rules allow multipliers; this power's own
			// multiplier takes precedence over the list's, and either one is applied with
			// rounding.
			if ( ( HeroDesigner.getActiveHero() != null ) && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && this.getMultiplier() != 1 ) {
				cost = Rounder.roundHalfDown( cost * this.getMultiplier() );
			}
			else if ( ( HeroDesigner.getActiveHero() != null ) && HeroDesigner.getActiveHero().getRules().multiplierAllowed() && ( root != null ) && ( root.getMultiplier() != 1 ) ) {
				cost = Rounder.roundHalfDown( cost * root.getMultiplier() );
			}

			// Each halving step of the quantity adds 5 points, rounding up: quantity 4 adds 10 (4
			// to 2 to 1), and quantity 3 also adds 10 (3 to 1.5 to 0.75).
			if ( this.getQuantity() > 1 ) {
				double quantity = this.getQuantity();
				int cost2 = 0;
				while ( quantity > 1 ) {
					cost2 += 5;
					quantity /= 2;
				}

				cost += cost2;
			}

			return cost;
		}

		return super.getRealCostPreList();
	}

	@Override
	public org.jdom.Element getSaveXML() {
		Element el = super.getSaveXML();

		el.setAttribute( "FREE_POINTS", "" + this.getFreePoints() );

		return el;
	}

	private void init() {
		// These defaults are set before super.init(el) in init(Element), so any of these fields
		// that call sets from the element ends up with the element's value.
		this.baseCost = 0;
		this.minimumCost = 0;
		this.maxCost = 999;
		this.levels = 0;
		this.minimumLevel = 0;
		this.levelValue = 1;
		this.levelCost = 5;
		this.levelPower = 1;
		this.minSet = true;
		this.maxCost = 999;
		this.maxSet = false;

		this.freePoints = 0;

		this.types = new ArrayList<>();
		this.userInput = false;
		this.otherInputAllowed = false;
		this.optionLbl = "Type";

		this.abbreviation = "Resource Pool";
		this.name = "";
		this.allowsOtherModifiers = true;
		this.allowsOtherAdders = true;
	}

	@Override
	public void init( Element el ) {
		this.init();
		super.init( el );
	}

	@Override
	public void restoreFromSave( Element el ) {
		super.restoreFromSave( el );

		// Available modifiers are emptied after the inherited restore. An unparseable FREE_POINTS
		// resets free points to 0, while a missing one keeps the current value.
		this.availableModifiers = new ArrayList<>();

		String text = XMLUtility.getValue( el, "FREE_POINTS" );
		if ( ( text != null ) && ( text.trim().length() > 0 ) ) {
			try {
				this.freePoints = Integer.parseInt( text );
			}
			catch ( Exception e ) {
				this.freePoints = 0;

			}
		}
	}

	public void setFreePoints( int x ) {
		this.freePoints = x;
	}
}
