package com.misaza.util;

import org.jdom.Element;

public class XMLUtility {
	// Returns the child text with the given name, or the attribute of that name if the child text is empty.
	public static String getValue(Element e, String valueName) {
		if ( valueName == null || e == null ) {
			return "";
		}

		try {
			if (e.getChildText(valueName) == null ||
				e.getChildText(valueName).trim().length() == 0) {
					
				if (e.getAttribute(valueName) != null) {
					return e.getAttribute(valueName).getValue();
				}
				
				return "";
			} else {
				return e.getChildText(valueName);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}
}
