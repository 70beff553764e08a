/*
 * Opens the generic object dialog for a Maneuver unchanged, passing the new-object and power flags
 * straight to GenericObjectDialog.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.martialarts.Maneuver;

/**
 * Dialog for a martial-arts Maneuver taken from the template. Such a maneuver needs no extra
 * controls; custom maneuvers use CustomManeuverDialog instead.
 */
public class ManeuverDialog extends GenericObjectDialog {
	private static final long serialVersionUID = 2754430962915368517L;

	public ManeuverDialog(Maneuver maneuver, boolean isNew, boolean isPower) {
		super(maneuver, isNew, isPower);
	}
}
