/*
 * Swing text model for a signed whole number, fraction or mixed number made of halves or quarters,
 * such as "-1 1/2" or "+3/4". insertString checks the inserted characters, builds the text that
 * would result and walks it by hand. Each failed rule throws an Exception whose message only tags
 * the rule, and the catch beeps and drops the edit. Partial entries such as "+", "1 " or "1/" are
 * kept so the user can keep typing.
 */
package com.misaza.model;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FractionDocument extends PlainDocument {
    private static final long serialVersionUID = -1051822726981033654L;
    double max = 99;
	double min = 99;
    /**
     * quarterAllowed permits numerators 1 to 3 over 2 or 4, halfAllowed alone permits only 1/2,
     * and with neither only whole numbers pass.
     */
    boolean quarterAllowed;
    boolean halfAllowed;

	public FractionDocument(double max, double min) {
		super();
		this.max = max;
		this.min = min;
        quarterAllowed = true;
        halfAllowed = true;
	}
	
	public FractionDocument(double max, double min, boolean quarter, boolean half) {
		super();
		this.max = max;
		this.min = min;
        quarterAllowed = quarter;
        halfAllowed = half;
        // Quarters imply halves, so asking for quarters without halves still enables halves.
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
			// Digits, signs, slash and space are allowed anywhere. Any other character passes only
			// as the first inserted character at offset 0, and the parse below then refuses it
			// because the text must start with a sign or a digit.
			if (!Character.isDigit(str.charAt(i)) && (str.charAt(i) != '+') && (str.charAt(i) != '-') && (str.charAt(i) != '/') && (str.charAt(i) != ' '))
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
            
            // A sign is stripped and remembered. Without a sign, the text must start with a digit,
            // so a leading space or slash is refused.
            if (tmp.startsWith("+") || tmp.startsWith("-"))
            {
                if (tmp.startsWith("+")) {
                    tmp = tmp.substring(1, tmp.length());
                } else if (tmp.startsWith("-")) {
                    tmp = tmp.substring(1, tmp.length());
                    positive = false;
                }
            } else {
                if (!Character.isDigit(tmp.charAt(0)))
                {
                    throw new Exception("1");
                }
                positive = true;
            }

            if (tmp.indexOf(" ") == 0) throw new Exception("2");
            // Mixed number: the part before the space is the whole number and the rest must be one
            // fraction. For example, "2 3/4" gives 2, then numerator 3 and denominator 4. A second
            // space is refused.
            if (tmp.indexOf(" ") > 0)
            {
                if (!quarterAllowed && !halfAllowed) {
                    throw new Exception("13");
                }
                // A sign inside the number, as in "1+ 1/2", makes parseInt throw, which the catch
                // turns into a dropped edit.
                coreVal = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                retVal = coreVal;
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
                    // The denominator is checked only once something follows the slash, so "1/" is
                    // kept while typing.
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
                        throw new Exception("17");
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
                    // An empty remainder, left when only a sign was typed, is kept. A whole number
                    // from 1 to 3 skips the range test. Any other value gets its sign back and
                    // must lie within min and max; for example, with min 0 and max 5, "-7" is
                    // refused while "4" is kept.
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
