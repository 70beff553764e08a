/*
 * Shows faster-than-light speed as light years per time unit, switching to a shorter unit when the
 * yearly figure is large.
 */
package com.misaza.objects.powers;

import com.misaza.util.Rounder;

import java.text.NumberFormat;

import org.jdom.Element;

public class FTLTravel extends Power
{
	private static String xmlID = "FTL";
	public FTLTravel(Element e) {super(e, xmlID); }

	public String getDamageDisplay()    {
		// Speed per year is the level power raised to the levels divided by the level value,
		// rounded down.
		double dist = Math.pow(this.getLevelPower(), Rounder.roundDown(getLevels()/getLevelValue()));
		String timed = "year";
		// For example, 1000 is above 365 but not above 8760, so it is divided by 365 and labelled
		// per day.
		if (dist > 31536000)	{
			timed = "second";
			dist = dist/31536000;
		}
		else if (dist > 525600)	{
			timed = "minute";
			dist = dist/525600;
		}
		else if (dist > 8760)	{
			timed = "hour";
			dist = dist/8760;
		}
		else if (dist > 365)	{
			timed = "day";
			dist = dist/365;
		}
		else if (dist > 52)	{
			timed = "week";
			dist = dist/52;
		}
		else if (dist > 12)	{
			timed = "month";
			dist = dist/12;
		}

		dist = Rounder.roundHalfUp(dist);
		String out = "(" + NumberFormat.getInstance().format(dist) + " Light Years/" + timed + ")";
		
		// Nothing is shown when the rate is at most one light year per year.
		if (dist > 1 || !timed.equals("year"))		
			return out;
		else
			return "";
	}
}
