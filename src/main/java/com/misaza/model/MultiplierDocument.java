/*
 * Swing text model for a multiplier such as "x2", "x1 1/2" or "3/4": an optional leading x, then a
 * whole number, a fraction of halves or quarters, or both. insertString screens the inserted
 * characters, builds the would-be text and walks it by hand. Each failed rule throws an Exception
 * tagged with a rule code, and the catch beeps and drops the edit. Partial input such as "x" or
 * "1/" is kept.
 */
package com.misaza.model;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MultiplierDocument extends PlainDocument {
    private static final long serialVersionUID = 2456422152189379899L;
    double max = 99;
	double min = 99;
    /**
     * quarterAllowed permits numerators 1 to 3 over 2 or 4, halfAllowed alone permits only 1/2,
     * and with neither only whole numbers pass. The four-argument constructor turns halves on
     * whenever quarters are on.
     */
    boolean quarterAllowed;
    boolean halfAllowed;

	public MultiplierDocument(double max, double min) {
		super();
		this.max = max;
		this.min = min;
        quarterAllowed = true;
        halfAllowed = true;
	}
	
	public MultiplierDocument(double max, double min, boolean quarter, boolean half) {
		super();
		this.max = max;
		this.min = min;
        quarterAllowed = quarter;
        halfAllowed = half;
        if (quarter) {
            halfAllowed = true;
        }
    }

    public void insertString(int offset, String str, AttributeSet a)
		throws BadLocationException
	{
		int i;

		if (str == null)
		{
			return;
		}
		if (str.length() == 0)
		{
			return;
		}
		for (i = 0; i < str.length(); i++)
		{
			// Digits, x, minus, slash and space pass this screen anywhere. Any other character,
			// such as an upper-case X, passes only as the first inserted character at offset 0.
			// Misplaced characters are left to the parse below, where parseInt or the
			// leading-digit test refuses most of them.
			if (!Character.isDigit(str.charAt(i)) && (str.charAt(i) != 'x') && (str.charAt(i) != '-') && (str.charAt(i) != '/') && (str.charAt(i) != ' '))
			{
				if (!((i == 0) && (offset == 0)))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
		}
        StringBuffer holder = new StringBuffer(getText(0, getLength()));
        holder.insert(offset, str);
        
        String tmp = holder.toString();
        try
        {
            int coreVal;
            int retVal = 0;
            boolean positive = true;
            
            // Because of toLowerCase, the leading x may be either case. Without an x, the text
            // must begin with a digit, so "-2" is refused here.
            if (tmp.toLowerCase().startsWith("x"))
            {
                tmp = tmp.substring(1, tmp.length());
            } else {
                if (!Character.isDigit(tmp.charAt(0)))
                {
                    throw new Exception("1");
                }
                positive = true;
            }

            if (tmp.indexOf(" ") == 0) throw new Exception("2");
            if (tmp.indexOf(" ") > 0)
            {
                if (!quarterAllowed && !halfAllowed) {
                    throw new Exception("13");
                }
                coreVal = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                retVal = coreVal;
                // The whole part of a mixed value is always compared with max and min. For
                // example, with max 2, "3" is kept by the whole-number branch below, but typing a
                // space after it is refused here.
                if (retVal > max) throw new Exception("3");
                if (retVal < min) throw new Exception("4");
                tmp = tmp.substring(tmp.indexOf(" ") + 1, tmp.length());
                if (tmp.indexOf(" ") >= 0) {
                    throw new Exception("5");
                }
                if (tmp.indexOf("/") == 0)
                {
                    throw new Exception("6");
                } else if (tmp.indexOf("/") > 0) {
                    coreVal = Integer.parseInt(tmp.substring(0, tmp.indexOf("/")));
                    if ((coreVal <= 0) || (coreVal > 3))
                    {
                        throw new Exception("7");
                    }
                    if (!quarterAllowed && coreVal != 1) {
                        throw new Exception("14");
                    }
                    // The denominator is checked only once something follows the slash, so "x1/"
                    // is kept while typing.
                    if (tmp.indexOf("/") < tmp.length() - 1)
                    {
                        coreVal = Integer.parseInt(tmp.substring(tmp.indexOf("/") + 1, tmp.length()));
                        if ((coreVal != 2) && (coreVal != 4))
                        {
                            throw new Exception("8");
                        }
                        if (!quarterAllowed && coreVal != 2) {
                            throw new Exception("15");
                        }
                    }
                }
            } else {
                if (tmp.indexOf("/") == 0)
                {
                    throw new Exception( "9");
                } else if (tmp.indexOf("/") > 0)
                {
                    if (!quarterAllowed && !halfAllowed) {
                        throw new Exception("16");
                    }
                    coreVal = Integer.parseInt(tmp.substring(0, tmp.indexOf("/")));
                    if ((coreVal <= 0) || (coreVal > 3))
                    {
                        throw new Exception("10");
                    }
                    if (!quarterAllowed && coreVal != 1) {
                        throw new Exception( "17");
                    }
                    if (tmp.indexOf("/") < tmp.length() - 1)
                    {
                        coreVal = Integer.parseInt(tmp.substring(tmp.indexOf("/") + 1, tmp.length()));
                        if ((coreVal != 2) && (coreVal != 4))
                        {
                            throw new Exception("11");
                        }
                        if (!quarterAllowed && coreVal != 2) {
                            throw new Exception("18");
                        }
                    }
                } else {
                    // A bare x leaves an empty remainder and is kept. A whole number from 1 to 3
                    // skips the range test. Other values, including 0, must lie within min and
                    // max; for example, with min 1 and max 10, both "0" and "12" are refused.
                    if (tmp.length() > 0) {
                        coreVal = Integer.parseInt(tmp);
                        if ((coreVal <= 0) || (coreVal > 3)) {
                            int val = coreVal * (positive ? 1 : -1);
                            if ((val < min) || (val > max)) {
                                throw new Exception("12");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.insertString(offset, str, a);
    }
	
}
