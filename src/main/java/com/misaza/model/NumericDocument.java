/*
 * Swing text model that only keeps edits leaving an integer within min and max. insertString
 * admits digits plus a leading minus when min is negative, then parses the would-be text with
 * Integer.parseInt. When that value is out of range, the edit is dropped only if checkVal finds
 * the current text in range.
 */
package com.misaza.model;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumericDocument extends PlainDocument {
	private static final long serialVersionUID = 295096305767229582L;
	int max = 99999;
	int min = -99999;
	StringBuffer holder;

	public NumericDocument(int max, int min) {
		super();
		holder = new StringBuffer();
		this.max = max;
		this.min = min;
	}

	public void insertString(int offset, String str, AttributeSet a)
		throws BadLocationException {
		int i;

		if (str == null) {
			super.insertString(offset, str, a);

			return;
		}
		if (str.length() == 0) {
			super.insertString(offset, str, a);

			return;
		}
		for (i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				if (i == 0 && offset == 0) {
					// The minus must be the first inserted character and go in at offset 0. When
					// min is 0 or more, it is refused.
					if (str.charAt(i) != '-' || min >= 0) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				} else {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
		}
		holder = new StringBuffer(getText(0, getLength()));
		holder.insert(offset, str);
		String tmp = holder.toString();
		try {
			int val = Integer.parseInt(tmp);
			if (val > max) {
				if (checkVal(getText(0, getLength())) == true) {
					holder = new StringBuffer(getText(0, getLength()));
					return;
				}
			} else if (val < min) {
				if (checkVal(getText(0, getLength())) == true) {
					holder = new StringBuffer(getText(0, getLength()));
					return;
				}
			}
		} catch (Exception e) {
			// A lone "-" fails parseInt but is kept so a negative number can be started. Any other
			// parse failure, such as a value past the int range like "99999999999", drops the
			// edit.
			if ((tmp.equals("-")) && (min < 0)) {

				// Just a negative sign in field - allow it
			} else {
				holder = new StringBuffer(getText(0, getLength()));
				return;
			}
		}
		holder = new StringBuffer(getText(0, getLength()));
		holder.insert(offset, str);
		super.insertString(offset, str, a);
	}
	
	private boolean checkVal(String tmp) {
		boolean test = true;

		try {
			int val = Integer.parseInt(tmp);

			if (val < min) {
				test = false;
			}

			if (val > max) {
				test = false;
			}
		} catch (Exception e) {
			test = false;
		}
		return test;
	}

	public void setMin(int val) {
		min = val;
	}

	public void setMax(int val) {
		max = val;
	}
}
