package com.misaza.util;

import com.misaza.Hero;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.Multipower;
import com.misaza.objects.VariablePowerPool;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.perks.Perk;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.objects.powers.Power;

/**
 * Fills HTML-comment markers in a template with the hero's non-maneuvers, perks and powers. Each
 * section is optional and may set its own separator, start, stop and step.
 */
public class HTMLWriter {
	Hero hero;

	private String getNonManeuverString(String data) {
		String nmSection = getLongValue("<!--NONMANEUVERS-->", "<!--/NONMANEUVERS-->", data);

		String ret = null;

		if (nmSection != null) {
			ret = "";

			String nmSeparator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", nmSection);
			if (nmSeparator == null) {
				nmSeparator = "";
			}

		    int start = 1;
		    int stop = 999999;
		    int step = 1;

		    String st = getLongValue("<!--START-->", "<!--/START-->", nmSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                start = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STOP-->", "<!--/STOP-->", nmSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                stop = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STEP-->", "<!--/STEP-->", nmSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                step = Integer.parseInt(st);
	                // A step below 1 is forced to 1 so the loop always moves forward; unparsable
	                // START, STOP or STEP text keeps its default.
	                if (step < 1) {
	                    step = 1;
	                }
	            } catch (NumberFormatException nfe) {}
	        }

			String nmDefString = nmSection;

			// Control blocks are stripped from the per-item template so they are not repeated in
			// every rendered entry.
			nmDefString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", nmDefString);

            nmDefString = swapAllLongValues("<!--START-->", "<!--/START-->", "", nmDefString);

            nmDefString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", nmDefString);

            nmDefString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", nmDefString);

			// START is 1-based and STOP is the last 1-based item included, so START 2, STOP 6,
			// STEP 2 renders indices 1, 3 and 5. The range counts every entry in the maneuver
			// list, Maneuvers included, even though only non-Maneuvers are written.
			for (int i = start-1; i < hero.getManeuvers().size() && i < stop; i += step) {
				GenericObject nonManeuver = (GenericObject) hero.getManeuvers().get(i);
				if (!(nonManeuver instanceof Maneuver)) {
					// The separator goes in only once the output holds non-blank text, so nothing
					// precedes the first item.
					if (ret.trim().length() > 0) {
						ret += nmSeparator;
					}
					String nonManString = nmDefString;
					nonManString = getGeneralString(nonManString, nonManeuver);

                    String text = nonManeuver.getNamelessColumn2Output();
                    if (nonManeuver.getParentList() != null) {
                        text += nonManeuver.getParentList().getColumn2Suffix(nonManeuver);
                    }

					nonManString = swapValue("<!--MA_COST-->", nonManeuver.getColumn1Output(), nonManString);
					nonManString = swapValue("<!--MA_TEXT-->", text, nonManString);
					nonManString = swapValue("<!--MA_DISPLAY-->", nonManeuver.getDisplay(), nonManString);
					nonManString = swapValue("<!--MA_ALIAS-->", nonManeuver.getAlias(), nonManString);

					if (nonManeuver.isIncludeNotesInPrintout()) {
					    nonManString = swapValue("<!--MA_NOTES-->", nonManeuver.getOutputNotes(), nonManString);
					} else {
					    if (nonManeuver.getQuantity() > 1) {
					        nonManString = swapValue("<!--MA_NOTES-->", "(x" + nonManeuver.getQuantity() + " number of items)", nonManString);
					    } else {
					        nonManString = swapValue("<!--MA_NOTES-->", "", nonManString);
					    }
					}
					ret += nonManString;
				}
			}
		}

		// Null means the template has no NONMANEUVERS section, which is distinct from an empty
		// string for a section that rendered nothing.
		return ret;
	}

	/**
	 * Returns null when the template has no PERKS section. Otherwise the result is every selected
	 * perk rendered from the section template and joined with its separator.
	 */
	private String getPerkString(String data) {
		String perkSection = getLongValue("<!--PERKS-->", "<!--/PERKS-->", data);

		String ret = null;

		if (perkSection != null) {
			ret = "";

			String perkSeparator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", perkSection);
			if (perkSeparator == null) {
				perkSeparator = "";
			}

	        int start = 1;
	        int stop = 999999;
	        int step = 1;

	        String st = getLongValue("<!--START-->", "<!--/START-->", perkSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                start = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STOP-->", "<!--/STOP-->", perkSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                stop = Integer.parseInt(st);
	            } catch (NumberFormatException nfe) {}
	        }

	        st = getLongValue("<!--STEP-->", "<!--/STEP-->", perkSection);
	        if (st != null && st.trim().length() > 0) {
	            try {
	                step = Integer.parseInt(st);
	                if (step < 1) {
	                    step = 1;
	                }
	            } catch (NumberFormatException nfe) {}
	        }

			String perkDefString = perkSection;

			perkDefString = swapAllLongValues("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", perkDefString);

	        perkDefString = swapAllLongValues("<!--START-->", "<!--/START-->", "", perkDefString);

	        perkDefString = swapAllLongValues("<!--STOP-->", "<!--/STOP-->", "", perkDefString);

	        perkDefString = swapAllLongValues("<!--STEP-->", "<!--/STEP-->", "", perkDefString);

			for (int i = start-1; i < hero.getPerks().size() && i < stop; i += step) {
				GenericObject perk = (GenericObject) hero.getPerks().get(i);
				if (ret.trim().length() > 0) {
					ret += perkSeparator;
				}
				String perkString = perkDefString;

				perkString = getGeneralString(perkString, perk);

				String name = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", perkString);

				// This loop ends only because each swap removes the IS_ENHANCER markers it found.
				// Enhancers keep the block's contents and other perks lose the block.
				while (name != null) {
					if (perk instanceof Enhancer) {
						perkString = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", name, perkString);
					} else {
						perkString = swapLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", "", perkString);
					}

					name = getLongValue("<!--IS_ENHANCER-->", "<!--/IS_ENHANCER-->", perkString);
				}

                String text = perk.getNamelessColumn2Output();
                if (perk.getParentList() != null) {
                    text += perk.getParentList().getColumn2Suffix(perk);
                }

				perkString = swapValue("<!--PERK_COST-->", perk.getColumn1Output(), perkString);
				perkString = swapValue("<!--PERK_DISPLAY-->", perk.getDisplay(), perkString);
				perkString = swapValue("<!--PERK_ALIAS-->", perk.getAlias(), perkString);
				perkString = swapValue("<!--PERK_TEXT-->", text, perkString);

	            if (perk.isIncludeNotesInPrintout()) {
	                perkString = swapValue("<!--PERK_NOTES-->", perk.getOutputNotes(), perkString);
	            } else {
	                if (perk.getQuantity() > 1) {
	                    perkString = swapValue("<!--PERK_NOTES-->", "(x" + perk.getQuantity() + " number of items)", perkString);
	                } else {
	                    perkString = swapValue("<!--PERK_NOTES-->", "", perkString);
	                }
	            }

				// Only Perk instances fill PERK_ROLL; for any other object that marker is left
				// untouched.
				if (perk instanceof Perk) {
					perkString = swapValue("<!--PERK_ROLL-->", ((Perk) perk).getRoll(), perkString);
				}
				ret += perkString;
			}
		}

		return ret;
	}

	/**
	 * Returns null when the template has no POWERS section. Blank-rendering powers add neither
	 * text nor separator.
	 */
	private String getPowerString(String data) {
		String powerSection = getLongValue("<!--POWERS-->", "<!--/POWERS-->", data);

		String ret = null;

		if (powerSection != null) {
			ret = "";

			String powerSeparator = getLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", powerSection);
			String compSeparator = getLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", powerSection);
			if (powerSeparator == null) {
				powerSeparator = "";
			}
			if (compSeparator == null) {
			    // Without a COMPOUND_POWER_SEPARATOR block, the parts of a compound power are
			    // joined with " plus ".
			    compSeparator = " plus ";
			}

            int start = 1;
            int stop = 999999;
            int step = 1;

            String st = getLongValue("<!--START-->", "<!--/START-->", powerSection);
            if (st != null && st.trim().length() > 0) {
                try {
                    start = Integer.parseInt(st);
                } catch (NumberFormatException nfe) {}
            }

            st = getLongValue("<!--STOP-->", "<!--/STOP-->", powerSection);
            if (st != null && st.trim().length() > 0) {
                try {
                    stop = Integer.parseInt(st);
                } catch (NumberFormatException nfe) {}
            }

            st = getLongValue("<!--STEP-->", "<!--/STEP-->", powerSection);
            if (st != null && st.trim().length() > 0) {
                try {
                    step = Integer.parseInt(st);
                    if (step < 1) {
                        step = 1;
                    }
                } catch (NumberFormatException nfe) {}
            }

			String powerDefString = powerSection;
			powerDefString = swapLongValue("<!--SEPARATOR-->", "<!--/SEPARATOR-->", "", powerDefString);
			powerDefString = swapLongValue("<!--COMPOUND_POWER_SEPARATOR-->", "<!--/COMPOUND_POWER_SEPARATOR-->", "", powerDefString);
            powerDefString = swapLongValue("<!--START-->", "<!--/START-->", "", powerDefString);
            powerDefString = swapLongValue("<!--STOP-->", "<!--/STOP-->", "", powerDefString);
            powerDefString = swapLongValue("<!--STEP-->", "<!--/STEP-->", "", powerDefString);

			// Same 1-based START and inclusive STOP as the other sections, applied to the power
			// list.
			for (int i = start-1; i < hero.getPowers().size() && i < stop; i += step) {
				GenericObject power = (GenericObject) hero.getPowers().get(i);
				String powerString = powerDefString;

				// A compound power keeps IF_COMPOUND_POWER blocks, rendered against the compound,
				// and drops IF_NOT_COMPOUND_POWER blocks; any other power does the reverse. Each
				// loop re-reads the template, so repeated blocks are all handled. It stops at the
				// first block whose contents are blank.
				if (power instanceof CompoundPower) {
					CompoundPower comp = (CompoundPower) power;
					String compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", getCompoundPowerString(compPowerMain, comp), powerString);

						compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);
					}

					compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", "", powerString);

						compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);
					}
				} else {
					String compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", "", powerString);

						compPowerMain = getLongValue("<!--IF_COMPOUND_POWER-->", "<!--/IF_COMPOUND_POWER-->", powerString);
					}

					compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);

					while (compPowerMain != null && compPowerMain.trim().length() > 0) {
						powerString = swapLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", compPowerMain, powerString);

						compPowerMain = getLongValue("<!--IF_NOT_COMPOUND_POWER-->", "<!--/IF_NOT_COMPOUND_POWER-->", powerString);
					}
				}

                String text = power.getNamelessColumn2Output();
				if (power instanceof CompoundPower) {
				    // temporarily use the template's separator between the compound power's parts
				    CompoundPower comp = (CompoundPower)power;
				    String oldSep = comp.getListSeparator();
				    comp.setListSeparator(compSeparator);
				    // For compound powers, this second call replaces the text computed just above,
				    // so the template's separator shows up in the output.
				    text = power.getNamelessColumn2Output();
				    comp.setListSeparator(oldSep);
				}

                if (power.getParentList() != null) {
                    text += power.getParentList().getColumn2Suffix(power);
                }

				// POWER_TEXT and TEXT both receive the same text, including any suffix from the
				// parent list.
				powerString = swapValue("<!--POWER_TEXT-->", text, powerString);
                powerString = swapValue("<!--TEXT-->", text, powerString);

				powerString = getGeneralString(powerString, power);
				// IS_MP, IS_EC and IS_VPP blocks follow the same keep-or-drop pattern. Each loop
				// ends only because every swap consumes the markers it matched.
				String mpString = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", powerString);
				while (mpString != null) {
					if (power instanceof Multipower) {
						powerString = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", mpString, powerString);
					} else {
						powerString = swapLongValue("<!--IS_MP-->", "<!--/IS_MP-->", "", powerString);
					}

					mpString = getLongValue("<!--IS_MP-->", "<!--/IS_MP-->", powerString);
				}
				mpString = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", powerString);
				while (mpString != null) {
					if (power instanceof ElementalControl) {
						powerString = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", mpString, powerString);
					} else {
						powerString = swapLongValue("<!--IS_EC-->", "<!--/IS_EC-->", "", powerString);
					}

					mpString = getLongValue("<!--IS_EC-->", "<!--/IS_EC-->", powerString);
				}
				mpString = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", powerString);
				while (mpString != null) {
					if (power instanceof VariablePowerPool) {
						powerString = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", mpString, powerString);
					} else {
						powerString = swapLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", "", powerString);
					}

					mpString = getLongValue("<!--IS_VPP-->", "<!--/IS_VPP-->", powerString);
				}
				powerString = swapValue("<!--POWER_COST-->", power.getColumn1Output(), powerString);
				powerString = swapValue("<!--POWER_DISPLAY-->", power.getDisplay(), powerString);
				powerString = swapValue("<!--POWER_ALIAS-->", power.getAlias(), powerString);
				// Range and damage are filled only for Power instances; other objects get empty
				// strings so no marker is left behind.
				if (power instanceof Power) {
					powerString = swapValue("<!--POWER_RANGE-->", "" + power.getRangeDisplay(), powerString);
					powerString = swapValue("<!--POWER_DMG-->", "" + ((Power)power).getDamageDisplay(), powerString);
				} else {
					powerString = swapValue("<!--POWER_RANGE-->", "", powerString);
					powerString = swapValue("<!--POWER_DMG-->", "", powerString);
				}
				powerString = swapValue("<!--POWER_END-->", power.getColumn3Output(), powerString);
                // When notes are excluded from the printout, a quantity above 1 still shows a
                // count, for example "(x3 number of items)".
                if (power.isIncludeNotesInPrintout()) {
                    powerString = swapValue("<!--POWER_NOTES-->", power.getOutputNotes(), powerString);
                } else {
                    if (power.getQuantity() > 1) {
                        powerString = swapValue("<!--POWER_NOTES-->", "(x" + power.getQuantity() + " number of items)", powerString);
                    } else {
                        powerString = swapValue("<!--POWER_NOTES-->", "", powerString);
                    }
                }
				// A power that renders as only whitespace is skipped entirely, and no separator is
				// added for it.
				if (ret.trim().length() > 0 && powerString.trim().length() > 0) {
					ret += powerSeparator;
				}
				if (powerString.trim().length() > 0) {
					ret += powerString;
				}
			}
		}

		return ret;
	}

}
