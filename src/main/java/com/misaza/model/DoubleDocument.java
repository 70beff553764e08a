/*
 * Swing text model that only keeps edits leaving a decimal number within min and max. insertString
 * screens the inserted characters, then parses the would-be text with Double.parseDouble. When
 * that value is out of range, the edit is dropped if checkVal finds the current text already in
 * range.
 */
package com.misaza.model;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DoubleDocument extends PlainDocument {
	private static final long serialVersionUID = 7895216357315866362L;
	double max = 99999;
	double min = -99999;
	StringBuffer holder;

	public DoubleDocument(double max, double min) {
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
				if (str.charAt(i) == '.') {
					// Rejects an inserted string holding two dots, such as a pasted "1.2.3". A dot
					// added next to one already in the field passes here and is dropped when the
					// combined text fails to parse.
					if ((str.indexOf(".") < i) || (str.lastIndexOf(".") > i)) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				} else if (i == 0 && offset == 0) {
					// A leading minus is allowed only as the first inserted character at offset 0,
					// and only when min is negative.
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
			double val = Double.parseDouble(tmp);
			// Example with max 100 and text "50": typing "0" gives 500, and since the current 50
			// is in range the edit is dropped. If the current text were itself out of range, the
			// edit would go through.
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
			// A lone "-" cannot be parsed but is kept so a negative number can be started.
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
			double val = Double.parseDouble(tmp);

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
