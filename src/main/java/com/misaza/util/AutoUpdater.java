/*
 * Lazy, unsynchronized singleton; isDemo always returns false, and getInstance is the only way in.
 */
package com.misaza.util;

public class AutoUpdater {
	private static AutoUpdater singleton;
	
	public static AutoUpdater getInstance() {
		if ( singleton == null ) {
			singleton = new AutoUpdater();
		}
		
		return singleton;
	}
	
	public static boolean isDemo() {
		return false;
	}
	
	private AutoUpdater() {
	}
}
