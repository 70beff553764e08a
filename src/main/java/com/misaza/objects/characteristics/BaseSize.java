/*
 * Reads a starting width, length and DCV from the XML element, falling back to 0.5, 1 and -4.
 * getDisplayNotes scales length and width geometrically with the level count, derives a DCV offset
 * from the levels and formats the results. Under the 6E template the text is replaced by metres, a
 * height equal to the width, a volume and an "OCV +" value built from the DCV's magnitude. Its
 * roll text is blank.
 */
package com.misaza.objects.characteristics;

import com.misaza.HeroDesigner;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.jdom.Element;

public class BaseSize extends Characteristic {
	private static String xmlID = "BASESIZE";
    private double startWidth;
    private double startLength;
    private int startDCV;

	public BaseSize(Element e) {
		super(e, xmlID);
	}

	/**
	 * Defaults are set after super.init and replaced only by a non-blank value that parses, so a
	 * missing, blank or malformed attribute keeps its default. The STARTHEIGHT value is read into
	 * startLength.
	 */
	protected void init (Element e) {
		super.init(e);
        startWidth = 0.5;
        startLength = 1;
        startDCV = -4;

        String s = XMLUtility.getValue(e,"STARTWIDTH" );
        if (s != null && s.trim().length() > 0)
            try {
                startWidth = Double.parseDouble(s);
            } catch (NumberFormatException ex){}

        s = XMLUtility.getValue(e,"STARTHEIGHT" );
        if (s != null && s.trim().length() > 0)
            try {
                startLength = Double.parseDouble(s);
            } catch (NumberFormatException ex){}

        s = XMLUtility.getValue(e,"STARTDCV" );
        if (s != null && s.trim().length() > 0)
            try {
                startDCV = Integer.parseInt(s);
            } catch (NumberFormatException ex){}

	}

	@Override
    public int getType() {
		return 15;
	}

    public String getRoll() {
        return "";
    }

    public String getDisplayNotes() {
        double area;
        double length = startLength;
        double width = startWidth;
        double volume;

        double mass;
        double minMass;
        double massMultInc;

        int dcv;
        int dcvMod;

        int displayDCV;

        BigDecimal bd1;
        BigDecimal bd2;

        if (getLevels() != 0){
            // Each dimension grows by its increase factor raised to levels divided by the levels
            // per step. For example, with a factor of 2 every 5 levels and 10 levels, a length of
            // 1 becomes 4.
            length *= Math.pow(getHeightIncrease(), (double) getLevels()/getHeightIncreaseLevels());
            width *= Math.pow(getWidthIncrease(), (double) getLevels()/getWidthIncreaseLevels());
            // the mass is worked out but not shown in the notes
            minMass = (int) Rounder.roundHalfUp(Math.pow(getMassMultiplier(),getLevels()/getMassMultiplierLevels()));
            // massMultInc is the gap between the next multiplier step and the current one, so
            // levels part-way through a step can take a proportional share of it on the next line
            // before the result is scaled by 100.
            massMultInc = (int) Rounder.roundHalfUp(Math.pow(getMassMultiplier(), getLevels()/getMassMultiplierLevels()+1)) - minMass;
            mass = (long) (Rounder.roundHalfUp(Math.pow(getMassMultiplier(), getLevels()/getMassMultiplierLevels())) + massMultInc*(getLevels()%getMassMultiplierLevels())/getMassMultiplierLevels());
            mass *= 100;
        } else {
            // At zero levels the start length and width are used unchanged.
            mass = 0;
        }
        area = length*width;
        // Volume uses the width twice, matching the 6E text that shows height equal to width.
        volume = length*width*width;

        dcvMod = 1;
        dcv = startDCV;
        if (getDcvIncrease() < 0)
            dcvMod = -1;
        // The magnitude is |increase| * levels / levels-per-step rounded down and carries the sign
        // of the increase. For example, an increase of -1 per 2 levels at 5 levels gives 2, so DCV
        // moves from -4 to -6. The step is skipped when levels-per-step is 0, which avoids
        // dividing by zero.
        if (getDcvIncreaseLevels() != 0)
            dcv += (dcvMod * (int) Rounder.roundDown((Math.abs(getDcvIncrease()) * getLevels())/getDcvIncreaseLevels()));

        displayDCV = Math.abs(dcv);

        // Values are rounded to two places before NumberFormat, whose default locale decides the
        // separators. The non-6E text uses a double-quote mark as the unit suffix.
        bd1 = new BigDecimal(length).setScale(2, BigDecimal.ROUND_HALF_UP);
        bd2 = new BigDecimal(width).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal area1 = new BigDecimal(area).setScale(2, BigDecimal.ROUND_HALF_UP);

        NumberFormat nf = NumberFormat.getInstance();
        String output = "Length " + nf.format(bd1.doubleValue()) + "\", "
                + " Width " +nf.format(bd2.doubleValue()) + "\",   "
                + "Area " +nf.format(area1.doubleValue()) + "\"   "
                + "DCV " + dcv;

        if (HeroDesigner.getActiveTemplate().is6E()) {
            BigDecimal l = new BigDecimal(length).setScale(2, BigDecimal.ROUND_HALF_UP);
            // the height is shown equal to the width
            BigDecimal h = new BigDecimal(width).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal v = new BigDecimal(volume).setScale(2, BigDecimal.ROUND_HALF_UP);

            output = "Length " + nf.format(l.doubleValue()) + "m, "
                    + " Width " +nf.format(h.doubleValue()) + "m, "
                    + " Height " +nf.format(h.doubleValue()) + "m, "
                    + " Volume " + nf.format(v.doubleValue()) + "m^3   "
                    + "OCV +" + displayDCV;
        }

        return output;
    }
}
