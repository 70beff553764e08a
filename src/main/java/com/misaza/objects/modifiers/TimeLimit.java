/*
 * Defines the Time Limit modifier: it checks which powers may take it, rebuilds its list of
 * duration choices whenever it is given a parent power, and formats its summary text. setParent
 * picks the choice table from the parent's duration, so the options and the selected option's cost
 * follow the duration the parent has at that call; included and getColumn2Output then read that
 * state. There are two kinds of table: getLimitationTable gives nine choices with costs from -3 up
 * to 0, while the inline tables give positive costs rising by 0.25 per step.
 */
package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.Entangle;
import com.misaza.objects.powers.ForceWall;
import com.misaza.objects.powers.MindControl;
import com.misaza.objects.powers.Telepathy;

import java.util.ArrayList;

import org.jdom.Element;

/** This class holds the data for the Time Limit modifier
 *
 */

public class TimeLimit extends Modifier {
	/**
	 * Identifier this class passes to the Modifier constructor along with the XML element; it is
	 * static, so every instance shares it.
	 */
	private static String xmlID = "TIMELIMIT";
	/** This is the constructor for the modifier
	 *
	 */
	public TimeLimit(Element element) {
		super(element,xmlID);
	}
	/**
	 * Builds the summary as the alias followed by a bracketed part; when a selected option has a
	 * non-blank alias, the part holds the option, then the input and the comments, each after a
	 * comma if non-blank, then a semicolon and the fraction of the total value, e.g. alias Time
	 * Limit, option 1 Turn, blank input and comments Gated give Time Limit (1 Turn, Gated; f),
	 * where f is the text from getFraction.
	 */
	public String getColumn2Output() {
		String ret = getAlias().trim();
		// Without a usable option alias the input and comments are left out, and only the fraction
		// appears in the brackets.
		if ((getSelectedOption() != null)&&(getSelectedOption().getAlias().trim().length()>0)) {
			ret = ret + " (" + getSelectedOption().getAlias().trim();
			if ((getInput() != null)&&(getInput().trim().length()>0)) ret = ret + ", " + this.getInput().trim();
			if ((getComments() != null)&&(getComments().trim().length()>0)) ret = ret + ", " + this.getComments().trim();				
			ret = ret + "; " + this.getFraction(getTotalValue()) + ")";
		} else {
			ret = ret + " (" + this.getFraction(getTotalValue()) + ")";				
		}
		return ret;
	}
	/**
	 * Returns an empty string when the modifier may go on the power and an error message
	 * otherwise; a message from the base check is returned first, and forceAllow skips all the
	 * rules below.
	 */
	public String included(GenericObject o) {
		String type = super.included(o);
		if (type.trim().length() > 0) return type;
		if (forceAllow()) return type;
		
		// Only Persistent, Constant and Instant durations pass; any other duration string gets the
		// rejection message at the end.
		if ((o.getDuration().equals("PERSISTENT"))||(o.getDuration().equals("CONSTANT"))||(o.getDuration().equals("INSTANT"))) {
			// A Persistent or Constant power that uses END must pay END only to activate; Instant
			// powers and powers that use no END pass without further checks.
			if ((o.usesEND())&&(!o.getDuration().equals("INSTANT"))) {
				// Either of two modifiers meets this: COSTSENDONLYTOACTIVATE on its own, or
				// COSTSEND whose selected option has XMLID ACTIVATE; a COSTSEND with no option or
				// with another option falls through to the rejection.
				if(findObjectByID(o.getAssignedModifiers(),"COSTSENDONLYTOACTIVATE") != null) {
					return "";
				} else {
					if (findObjectByID(o.getAssignedModifiers(),"COSTSEND") != null) {
						GenericObject g = findObjectByID(o.getAssignedModifiers(),"COSTSEND");
						if ((g.getSelectedOption() != null)&&(g.getSelectedOption().getXMLID().equals("ACTIVATE"))) {
							return "";
						}
					}					
				}
				// Reached by END-using Persistent or Constant powers that meet neither
				// activation-only check.
				return getDisplay() + " can only be applied to abilities " +
				"which cost 0 END or which cost END only to activate";
			} else {
				return "";
			}
		} else {
			return getDisplay() + " can only be applied to Persistent, Constant, or Instant Powers";
		}
	}
	/**
	 * Builds a fresh list of nine choices, from Extra Phase to 1 Week, whose base costs rise from
	 * -3 to 0, by 0.5 per step up to 20 Minutes and by 0.25 per step after that; setParent uses it
	 * for Persistent powers and for Instant Telepathy, MindControl, Entangle and ForceWall powers.
	 * Each choice gets a two-entry examples list whose first entry is empty.
	 */
	private ArrayList<Adder> getLimitationTable() {
		ArrayList<Adder> ret = new ArrayList<Adder>();
		Adder a = new Adder();
		a.setDisplay("Extra Phase");
		a.setBaseCost(-3D);
		a.setXMLID("EXTRAPHASE");
		ArrayList<String> examples = new ArrayList<String>();
		examples.add("");
		examples.add("+1 Phase per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("1 Turn");
		a.setBaseCost(-2.5D);
		a.setXMLID("1TURN");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+1 Turn per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("1 Minute");
		a.setBaseCost(-2D);
		a.setXMLID("1MINUTE");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+1 Minute per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("5 Minutes");
		a.setBaseCost(-1.5D);
		a.setXMLID("5MINUTES");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+5 Minutes per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("20 Minutes");
		a.setBaseCost(-1D);
		a.setXMLID("20MINUTES");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+20 Minutes per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("1 Hour");
		a.setBaseCost(-0.75D);
		a.setXMLID("1HOUR");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+1 Hour per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("6 Hours");
		a.setBaseCost(-0.5D);
		a.setXMLID("6HOURS");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+6 Hours per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("1 Day");
		a.setBaseCost(-0.25D);
		a.setXMLID("1DAY");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+1 Day per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		a = new Adder();
		a.setDisplay("1 Week");
		a.setBaseCost(0D);
		a.setXMLID("1WEEK");
		examples = new ArrayList<String>();
		examples.add("");
		examples.add("+1 Week per point the Skill Roll succeeds by");
		a.setExamples(examples);
		ret.add(a);
		
		return ret;		
	}
	/**
	 * Replaces the option list to suit the new parent and then repairs the selected option; the
	 * list only follows the parent's duration as it is at the moment of this call.
	 */
	public void setParent(GenericObject par) {
		super.setParent(par);
		//If no parent, clear out the options list
		ArrayList<Adder> options = new ArrayList<Adder>();
		// With no parent, the empty list is installed and the method returns early, leaving the
		// selected option untouched.
		if (par == null) {
			setOptions(options);
			return;
		}
		// Instant powers of the four listed classes get the table from getLimitationTable; other
		// Instant powers get fifteen choices, from Extra Phase to 1 Century, costing 0.25 up to
		// 3.75 in steps of 0.25.
		if (par.getDuration().equals("INSTANT")) {
			if ((par instanceof Telepathy)||(par instanceof MindControl)||(par instanceof Entangle)||(par instanceof ForceWall)) {
				//special
				options = getLimitationTable();
			} else {
				//standard
				Adder a = new Adder();
				a.setDisplay("Extra Phase");
				a.setBaseCost(0.25D);
				a.setXMLID("EXTRAPHASE");
				ArrayList<String> examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Phase per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Turn");
				a.setBaseCost(0.5D);
				a.setXMLID("1TURN");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Turn per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Minute");
				a.setBaseCost(0.75D);
				a.setXMLID("1MINUTE");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Minute per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("5 Minutes");
				a.setBaseCost(1D);
				a.setXMLID("5MINUTES");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+5 Minutes per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("20 Minutes");
				a.setBaseCost(1.25D);
				a.setXMLID("20MINUTES");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+20 Minutes per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Hour");
				a.setBaseCost(1.5D);
				a.setXMLID("1HOUR");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Hour per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("6 Hours");
				a.setBaseCost(1.75D);
				a.setXMLID("6HOURS");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+6 Hours per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Day");
				a.setBaseCost(2D);
				a.setXMLID("1DAY");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Day per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Week");
				a.setBaseCost(2.25D);
				a.setXMLID("1WEEK");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Week per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Month");
				a.setBaseCost(2.5D);
				a.setXMLID("1MONTH");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Month per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Season");
				a.setBaseCost(2.75D);
				a.setXMLID("1SEASON");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Season per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Year");
				a.setBaseCost(3D);
				a.setXMLID("1YEAR");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Year per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("5 Years");
				a.setBaseCost(3.25D);
				a.setXMLID("5YEARS");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+5 Years per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("25 Years");
				a.setBaseCost(3.5D);
				a.setXMLID("25YEARS");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+25 Years per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
				a = new Adder();
				a.setDisplay("1 Century");
				a.setBaseCost(3.75D);
				a.setXMLID("1CENTURY");
				examples = new ArrayList<String>();
				examples.add("");
				examples.add("+1 Century per point the Skill Roll succeeds by");
				a.setExamples(examples);
				options.add(a);
				
			}
		} else if (par.getDuration().equals("CONSTANT")) {
			//custom
			Adder a = new Adder();
			// Constant powers get fourteen choices starting at 1 Turn, with no Extra Phase,
			// costing 0.25 for 1 Turn up to 3.5 for 1 Century, each 0.25 below the same choice in
			// the Instant table.
			a.setDisplay("1 Turn");
			a.setBaseCost(0.25D);
			a.setXMLID("1TURN");
			ArrayList<String> examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Turn per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Minute");
			a.setBaseCost(0.5D);
			a.setXMLID("1MINUTE");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Minute per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("5 Minutes");
			a.setBaseCost(0.75D);
			a.setXMLID("5MINUTES");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+5 Minutes per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("20 Minutes");
			a.setBaseCost(1D);
			a.setXMLID("20MINUTES");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+20 Minutes per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Hour");
			a.setBaseCost(1.25D);
			a.setXMLID("1HOUR");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Hour per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("6 Hours");
			a.setBaseCost(1.5D);
			a.setXMLID("6HOURS");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+6 Hours per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Day");
			a.setBaseCost(1.75D);
			a.setXMLID("1DAY");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Day per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Week");
			a.setBaseCost(2D);
			a.setXMLID("1WEEK");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Week per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Month");
			a.setBaseCost(2.25D);
			a.setXMLID("1MONTH");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Month per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Season");
			a.setBaseCost(2.5D);
			a.setXMLID("1SEASON");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Season per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Year");
			a.setBaseCost(2.75D);
			a.setXMLID("1YEAR");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Year per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("5 Years");
			a.setBaseCost(3D);
			a.setXMLID("5YEARS");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+5 Years per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("25 Years");
			a.setBaseCost(3.25D);
			a.setXMLID("25YEARS");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+25 Years per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);
			
			a = new Adder();
			a.setDisplay("1 Century");
			a.setBaseCost(3.5D);
			a.setXMLID("1CENTURY");
			examples = new ArrayList<String>();
			examples.add("");
			examples.add("+1 Century per point the Skill Roll succeeds by");
			a.setExamples(examples);
			options.add(a);

			
			
		} else if (par.getDuration().equals("PERSISTENT")) {
			//special
			options = getLimitationTable();
		}
		// Durations other than Instant, Constant and Persistent reach here with the empty list, so
		// the modifier ends up with no choices.
		setOptions(options);
		// A missing selection defaults to the first choice; with an empty list the selection stays
		// null.
		if ((this.getSelectedOption() == null)&&(options != null)&&(options.size() > 0)) {
			this.setSelectedOption(options.get(0));
		} else if ((options != null)&&(options.size()>0)) {
			// An existing selection is matched by XMLID in the new list. If it is absent, the
			// selection resets to the first choice. If it is present, the selection keeps its own
			// object but takes the new base cost: 1 Turn chosen at 0.5 on an Instant power becomes
			// 0.25 once the parent is Constant.
			GenericObject g = findObjectByID(options, getSelectedOption().getXMLID());
			if (g == null) {
				this.setSelectedOption(options.get(0));
			} else {
				getSelectedOption().setBaseCost(g.getBaseCost());
			}
		}
	}
}
