/*
 * Models a language skill whose cost depends on the other languages the active hero already owns.
 * init parses LANGUAGE children into a static chart of ChartEntry rows, each holding a display
 * name, a family and four similarity lists. getRealCostPreList takes the inherited skill cost,
 * subtracts native-tongue and literacy allowances, then finds this language's chart row and asks
 * getDiscountingLanguage for the most similar earlier language, which lowers or raises the cost.
 * The chart, the purchase counter and globalExclude are static, so they are shared by every
 * Language instance, and a later init or cost calculation changes what the others see. getSaveXML
 * and restoreFromSave carry the native-tongue flag through saved XML.
 */
package com.misaza.objects.skills;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.LanguageDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.jdom.Element;

public class Language extends Skill {	

	/**
	 * One row of the language chart, built from a single LANGUAGE element. level1 to level4 hold
	 * the uppercased names of languages at each similarity step. Two rows are equal when their
	 * display strings are equal, and Language.init relies on that to drop duplicate rows.
	 */
	protected class ChartEntry {
		private String 					display;
		private ArrayList<String>		level1;
		private ArrayList<String>		level2;
		private ArrayList<String>		level3;
		private ArrayList<String>		level4;
		private boolean					included;
		private String					family;
		
		public ChartEntry( Element xml ) {
			super();
			init( xml );
		}
		
		@Override
		public boolean equals(Object obj) {
			if ( obj instanceof ChartEntry ) {
				ChartEntry entry = (ChartEntry) obj;
				return getDisplay().equals( entry.getDisplay() );
			} else {
				return false;
			}
		}
		
		/**
		 * @return the discountedBy
		 */
		protected String getDiscountedBy() {
			// Reads the enclosing Language's discountedBy field, not a field of the row, and maps
			// null to an empty string.
			if ( discountedBy == null ) {
				return "";
			} else {
				return discountedBy;
			}
		}

		public String getDisplay() {
			return display;
		}

		/**
		 * @return the family
		 */
		public String getFamily() {
			// A null family, possible after setFamily(null) or when getValue returns null, is
			// replaced once with an empty string so the contains test in getDiscountingLanguage
			// never receives null.
			if ( family == null ) {
				family = "";
			}
			return family;
		}

		/**
		 * @return the level1
		 */
		public ArrayList<String> getLevel1() {
			return level1;
		}

		/**
		 * @return the level2
		 */
		public ArrayList<String> getLevel2() {
			return level2;
		}

		/**
		 * @return the level3
		 */
		public ArrayList<String> getLevel3() {
			return level3;
		}

		/**
		 * @return the level4
		 */
		public ArrayList<String> getLevel4() { 
			return level4;
		}

		/**
		 * Hashes the same display string that equals compares, so equal rows hash alike.
		 */
		public int hashCode() {
			return getDisplay().hashCode();
		}

		public boolean included() {
			return included;
		}

		private void init( Element xml ) {
			// Defaults are set before parsing so a row with a blank display still has empty lists
			// and a non-null family; this also clears nativeTongue on the enclosing Language.
			display = "";
			level1 = new ArrayList<String>();
			level2 = new ArrayList<String>();
			level3 = new ArrayList<String>();
			level4 = new ArrayList<String>();
			family = "";
			included = true;
			nativeTongue = false;
			
			display = XMLUtility.getValue( xml, "DISPLAY" );
			family = XMLUtility.getValue( xml, "TYPE" );
			// A missing or blank DISPLAY marks the row as excluded and skips the similarity lists,
			// and Language.init then leaves the row out of the chart.
			if ( display == null || display.trim().length() == 0 ) {
				included = false;
			} else {			
				Iterator<Element> iter = xml.getChildren( "ONEPOINTSIMILARITY" ).iterator();
				while( iter.hasNext() ) {
					Element elem = iter.next();
					// Texts are trimmed and uppercased because lookups trim and uppercase the
					// other language's input, so matching ignores case; empty elements are
					// skipped. For example, an element containing ' elvish ' is stored as ELVISH.
					if ( elem.getTextTrim() != null && elem.getTextTrim().length() > 0 ) {
						level1.add( elem.getTextTrim().toUpperCase() );
					}
				}
				iter = xml.getChildren( "TWOPOINTSIMILARITY" ).iterator();
				while( iter.hasNext() ) {
					Element elem = iter.next();
					if ( elem.getTextTrim() != null && elem.getTextTrim().length() > 0 ) {
						level2.add( elem.getTextTrim().toUpperCase() );
					}
				}
				iter = xml.getChildren( "THREEPOINTSIMILARITY" ).iterator();
				while( iter.hasNext() ) {
					Element elem = iter.next();
					if ( elem.getTextTrim() != null && elem.getTextTrim().length() > 0 ) {
						level3.add( elem.getTextTrim().toUpperCase() );
					}
				}
				iter = xml.getChildren( "FOURPOINTSIMILARITY" ).iterator();
				while( iter.hasNext() ) {
					Element elem = iter.next();
					if ( elem.getTextTrim() != null && elem.getTextTrim().length() > 0 ) {
						level4.add( elem.getTextTrim().toUpperCase() );
					}
				}
			}
		}
		
		/**
		 * @param family the family to set
		 */
		public void setFamily(String family) {
			this.family = family;
		}
	}
	
	private static String 					xmlID 		= "LANGUAGES";
	/**
	 * Shared by all instances and rebuilt from scratch each time any Language runs init.
	 */
	private static ArrayList<ChartEntry>	chart;
	/**
	 * Shared count of Language objects seen during the last scan. getDiscountingLanguage and
	 * nativeTongueExistsInGroup reset it to 0, so getRealCostPreList reads it right after
	 * getDiscountingLanguage and before any other scan can reset it.
	 */
	private static int						numberLanguagesPurchased = 0;
	/**
	 * Input of the language that granted the last similarity discount; reset to an empty string at
	 * the start of every getRealCostPreList.
	 */
	private String							discountedBy;
	/**
	 * When non-empty, it is put in the excluded list so a language with exactly that text is
	 * skipped during the scan, and it blocks the equal-base-cost assignment of discountedBy.
	 */
	private static String					globalExclude;
	/**
	 * Marks the hero's native language, which gets a fixed cost allowance and bypasses the
	 * similarity adjustment.
	 */
	private boolean							nativeTongue;

	
	/**
	 * Constructor.
	 * @param xml
	 */
	public Language( Element xml ) {
		super( xml, xmlID );
	}

	/**
	 * Builds the sheet text from an optional italic name, the alias and the input, then a
	 * parenthetical with the selected option, a characteristic roll and any adders. For instance,
	 * name Mother, alias Language, input Elvish, option alias Fluent and no adders give
	 * '<i>Mother:</i>  Language:  Elvish (Fluent)'.
	 */
	@Override
	public String getColumn2Output() {
		String str = getAlias();
		
		if ( getName() != null && getName().trim().length() > 0 ) {
			str = "<i>" + getName() + ":</i>  " + str;
		}
		
		if ( getInput() != null && getInput().trim().length() > 0 ) {
			str += ":  " + getInput();
		}

		if ( getSelectedOption() != null ) {
			str += " (" + getSelectedOption().getAlias();
			if ( HeroDesigner.getActiveHero().getRules().useLanguagesAsINTSkill() ) {
				// Characteristic 5 is read only when the rules use languages as an INT skill; a
				// null result leaves the roll out but keeps the parenthetical.
				Characteristic charac = HeroDesigner.getActiveHero().getCharacteristic( 5 );
				if ( charac != null ) {
					str += "; " + charac.getRoll();
				}
			} 
			String add = getAdderString();
			 if ( add.trim().length() > 0 ) {
				 str += "; ";
				 str += add;
		     }
			 str += ")";
		} else {
			String add = getAdderString();
			if ( add.trim().length() > 0 ) {
				str += " (";
				str += add;
				str += ")";
		     }
		}
		
		str += getModifierString();

		// The END note appears only when the skill costs END, the hero has an ENDURANCERESERVE
		// power, no ENDRESERVEOREND modifier is assigned and the WG preference is off.
		if ( getEndUsage() > 0 && GenericObject.findObjectByID( HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE" ) != null
				&& GenericObject.findObjectByID( getAllAssignedModifiers(), "ENDRESERVEOREND" ) == null
				&& !HeroDesigner.getInstance().getPrefs().useWG() ) {
			if ( getUseENDReserve() ) {
				str += " (uses END Reserve)";
			} else {
				str += " (uses Personal END)";
			}
		} 
		return str.trim();		
	}
	
	@Override
	public GenericDialog getDialog( boolean isNew, boolean isPower) {
		return new LanguageDialog( this, isNew, isPower );
	}

	/**
	 * @return the discountedBy
	 */
	private String getDiscountedBy() {
		if ( discountedBy == null ) {
			return "";
		} else {
			return discountedBy;
		}
	}

	/**
	 * Walks the hero's skills in order, including languages nested one level inside List objects,
	 * and considers only languages listed before this one. Each earlier language is ranked by the
	 * chart row's four similarity lists, or counts as level 1 when only its family matches. Within
	 * a level the higher base cost wins and ties keep the earlier one. The best level 4 match is
	 * returned, else level 3, 2 or 1, else null. As a side effect numberLanguagesPurchased ends up
	 * counting the languages visited, including this one.
	 */
	private Language getDiscountingLanguage( ArrayList<String> discounted, ChartEntry ignoredChartEntry ) {
		Language bestLevel4Match      = null;
		Language bestLevel3Match      = null;
		Language bestLevel2Match      = null;
		Language bestLevel1Match      = null;
		
		// Reset here so the count reflects only this scan; with a blank input it stays 0, which
		// getRealCostPreList treats like a single language.
		numberLanguagesPurchased = 0;
		
		if ( getInput() == null || getInput().trim().length() == 0 ) {
			return null;
		}
		
		// Now we need to check each entry in the active hero's skills to see
		// if one of the entries meets one of the similarity tests.
		scan:
		for( int i = 0; i < HeroDesigner.getActiveHero().getSkills().size(); i++ ) {
			GenericObject current = HeroDesigner.getActiveHero().getSkills().get( i );
			if ( current instanceof Language ) {
				numberLanguagesPurchased++;
				// The counter is incremented before this check, so when this is the third language
				// found, the count ends at 3.
				if ( current.equals( this ) ) {
					// We reached this specific entry, terminate the loop.
					break;
				}

				Language lang = (Language)current;
				// Languages in the excluded list still count toward the total but are never
				// chosen.
				if ( discounted.contains( lang.getInput().trim().toUpperCase() ) ) {
					// Has already been discounted.
					continue;
				}
				
				if ( lang.getBaseCost() < getBaseCost() ) {
				}
				
				// A different object with the same input text also ends the scan, so the scan for
				// a repeated language stops at its earliest copy and ignores anything listed after
				// that copy. Inside a List only the object identity check applies.
				if ( lang.getInput().equals( getInput() ) ) {
					// We reached this specific entry (comparing by display instead of reference) so terminate the loop.
					break;
				}

				// Now check the similarity scores for this language and this exact object.

				if ( ignoredChartEntry.getLevel4().contains( lang.getInput().toUpperCase().trim() ) ) {
					// A strictly higher base cost replaces the current best, so of two level 4
					// matches both costing 3, the first one is kept.
					if ( bestLevel4Match != null ) {
						if ( lang.getBaseCost() > bestLevel4Match.getBaseCost() ) {
							// best match that we hope to be discounting by
							bestLevel4Match = lang;
						} else {
							// Not the best, ignored.
						}
					} else {
						bestLevel4Match = lang;
					}
				} else if ( ignoredChartEntry.getLevel3().contains( lang.getInput().toUpperCase().trim() ) ) {
					if ( bestLevel3Match != null ) {
						if ( lang.getBaseCost() > bestLevel3Match.getBaseCost() ) {
							// best match that we hope to be discounting by
							bestLevel3Match = lang;
						} else {
							// Not the best, ignored.
						}
					} else {
						bestLevel3Match = lang;
					}
				} else if ( ignoredChartEntry.getLevel2().contains( lang.getInput().toUpperCase().trim() ) ) {
					if ( bestLevel2Match != null ) {
						if ( lang.getBaseCost() > bestLevel2Match.getBaseCost() ) {
							// best match that we hope to be discounting by
							bestLevel2Match = lang;
						} else {
							// Not the best, ignored.
						}
					} else {
						bestLevel2Match = lang;
					}
				} else if ( ignoredChartEntry.getLevel1().contains( lang.getInput().toUpperCase().trim() ) ) {
					if ( bestLevel1Match != null ) {
						if ( lang.getBaseCost() > bestLevel1Match.getBaseCost() ) {
							// best match that we hope to be discounting by
							bestLevel1Match = lang;
						} else {
							// Not the best, ignored.
						}
					} else {
						bestLevel1Match = lang;
					}
				} else {
					// With no listed similarity, the family decides, and a family match counts as
					// level 1. contains is a substring test on this row's family string, and
					// getFamily returns the input itself when the language has no chart family.
					String family = getFamily( lang );
					if ( ignoredChartEntry.getFamily().contains( family ) ) {
						// Just in the same family
						if ( bestLevel1Match != null ) {
							if ( lang.getBaseCost() > bestLevel1Match.getBaseCost() ) {
								// best match that we hope to be discounting by
								bestLevel1Match = lang;
							} else {
								// Not the best, ignored.
							}
						} else {
							bestLevel1Match = lang;
						}
					} else {
						// Not similar at all.
					}
				}
			} else if ( current instanceof List ) {
				// Languages inside a List are scanned and counted the same way; members that are
				// not Language objects are ignored.
				List list = (List)current;
				for( int ii = 0; ii < list.getObjects().size(); ii++ ) {
					GenericObject curr = list.getObjects().get( ii );
					if ( curr instanceof Language ) {
						numberLanguagesPurchased++;
						// Inside a list this break ends the whole scan, including the outer loop
						// over the hero's skills.
						if ( curr.equals( this ) ) {
							// We reached this specific entry, terminate the loop.
							break scan;
						}
						Language lang = (Language)curr;
						if ( discounted.contains( lang.getInput().trim().toUpperCase() ) ) {
							// Has already been discounted.
							continue;
						}
						
						if ( lang.getBaseCost() < getBaseCost() ) {
						}
						
						// Now check the similarity scores for this language and this exact object.

						if ( ignoredChartEntry.getLevel4().contains( lang.getInput().toUpperCase().trim() ) ) {
							if ( bestLevel4Match != null ) {
								if ( lang.getBaseCost() > bestLevel4Match.getBaseCost() ) {
									// best match that we hope to be discounting by
									bestLevel4Match = lang;
								} else {
									// Not the best, ignored.
								}
							} else {
								bestLevel4Match = lang;
							}
						} else if ( ignoredChartEntry.getLevel3().contains( lang.getInput().toUpperCase().trim() ) ) {
							if ( bestLevel3Match != null ) {
								if ( lang.getBaseCost() > bestLevel3Match.getBaseCost() ) {
									// best match that we hope to be discounting by
									bestLevel3Match = lang;
								} else {
									// Not the best, ignored.
								}
							} else {
								bestLevel3Match = lang;
							}
						} else if ( ignoredChartEntry.getLevel2().contains( lang.getInput().toUpperCase().trim() ) ) {
							if ( bestLevel2Match != null ) {
								if ( lang.getBaseCost() > bestLevel2Match.getBaseCost() ) {
									// best match that we hope to be discounting by
									bestLevel2Match = lang;
								} else {
									// Not the best, ignored.
								}
							} else {
								bestLevel2Match = lang;
							}
						} else if ( ignoredChartEntry.getLevel1().contains( lang.getInput().toUpperCase().trim() ) ) {
							if ( bestLevel1Match != null ) {
								if ( lang.getBaseCost() > bestLevel1Match.getBaseCost() ) {
									// best match that we hope to be discounting by
									bestLevel1Match = lang;
								} else {
									// Not the best, ignored.
								}
							} else {
								bestLevel1Match = lang;
							}
						} else {
							String family = getFamily( lang );
							if ( ignoredChartEntry.getFamily().contains( family ) ) {
								// Just in the same family
								if ( bestLevel1Match != null ) {
									if ( lang.getBaseCost() > bestLevel1Match.getBaseCost() ) {
										// best match that we hope to be discounting by
										bestLevel1Match = lang;
									} else {
										// Not the best, ignored.
									}
								} else {
									bestLevel1Match = lang;
								}
							} else {
								// Not similar at all.
							}
						}						
					}
				}
			}
		}

		// Higher similarity wins regardless of cost, so a 1-point level 4 match beats a 4-point
		// level 2 match.
		if ( bestLevel4Match != null ) {
			return bestLevel4Match;
		} else if ( bestLevel3Match != null ) {
			return bestLevel3Match;
		} else if ( bestLevel2Match != null ) {
			return bestLevel2Match;
		} else if ( bestLevel1Match != null ) {
			return bestLevel1Match;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the family of the last chart row whose display contains the language's input as a
	 * case-insensitive substring, falling back to the input itself when no row matches or the
	 * family is blank. An input of 'an' matches every display containing 'an', and the last such
	 * row decides.
	 */
	private String getFamily( Language lang ) {
		String family = "";
		
		for ( ChartEntry entry : chart ) {
			if ( entry.getDisplay().toLowerCase().contains( lang.getInput().toLowerCase().trim() ) ) {
				family = entry.getFamily();
			}
		}
		
		if ( family == null || family.trim().length() == 0 ) {
			family = lang.getInput();
		}
		return family;
	}

	/**
	 * Computes the cost in three stages: native-tongue and literacy allowances are subtracted from
	 * the inherited cost, similarity to an earlier language adjusts it, and the skill or
	 * parent-list multiplier is applied with roundHalfDown. Every return path applies the
	 * multiplier once when the rules allow multipliers.
	 */
	public double getRealCostPreList() {
		double realCost = 0; 
		discountedBy = "";
		int deduction = 0;
		// A native tongue gets an allowance equal to the IDIOMATIC option's base cost, or 4 when
		// there is none, capped at the selected option's cost. With IDIOMATIC at 4 and a selected
		// option costing 3, the deduction is 3.
		if ( nativeTongue ) {
			double price = 4;
			for( Adder option : getOptions() ) {
				if ( option.getXMLID().equals( "IDIOMATIC" ) ) {
					price = (int)option.getBaseCost();
				}
			}
			if ( getSelectedOption() != null && getSelectedOption().getBaseCost() < price ) {
				deduction += getSelectedOption().getBaseCost();
			} else {
				deduction += price;
			}
			// Literacy is also deducted when the adder is selected and native literacy is free, or
			// when all literacy is free.
			if ( GenericObject.findObjectByID( getAssignedAdders(), "LITERACY" ) != null ) {
				Adder add = (Adder)GenericObject.findObjectByID( getAssignedAdders(), "LITERACY" );
				if ( add.isSelected() && HeroDesigner.getActiveHero().getRules().isNativeLiteracyFree() ) {
					deduction += add.getTotalCost();					
				} else if ( HeroDesigner.getActiveHero().getRules().isLiteracyFree() ) { 
					deduction += add.getTotalCost();
				} 
			}
		}
		
		realCost = super.getRealCostPreList();
		
		if ( nativeTongue ) {
			// The allowance comes off the full inherited cost and the result is floored at 0.
			realCost = realCost - deduction;
			if ( realCost < 0 ) {
				// Cannot pay a negative cost for literacy
				realCost = 0;
			}
		} else if ( HeroDesigner.getActiveHero().getRules().isLiteracyFree() ) {
			// For a non-native language, literacy is deducted only when the rules make all
			// literacy free, and the result is floored at 0.
			if ( GenericObject.findObjectByID( getAssignedAdders(), "LITERACY" ) != null ) {
				Adder add = (Adder)GenericObject.findObjectByID( getAssignedAdders(), "LITERACY" );
				if ( add.isSelected() && HeroDesigner.getActiveHero().getRules().isNativeLiteracyFree() ) {
					realCost = realCost - add.getTotalCost();
				} else if ( HeroDesigner.getActiveHero().getRules().isLiteracyFree() ) {
					realCost = realCost - add.getTotalCost();
				}
				if ( realCost < 0 ) {
					// Cannot pay a negative cost for literacy
					realCost = 0;
				}
			} 
		}
		
		// Similarity is skipped when the cost is already 0 or less, when the rules turn language
		// similarities off, or for a native tongue; only the multiplier applies then.
		if ( realCost <= 0 || !HeroDesigner.getActiveHero().getRules().isLanguageSimilaritiesUsed() || nativeTongue ) {
			if ( HeroDesigner.getActiveHero() != null 
					&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
					&& getMultiplier() != 1.0 ) {
				// The skill's own multiplier takes precedence, and the parent list's multiplier is
				// used only when the skill's multiplier is 1.0.
				realCost = Rounder.roundHalfDown( realCost * getMultiplier() );			
			} else if ( HeroDesigner.getActiveHero() != null 
					&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
					&& getParentList() != null
					&& getParentList().getMultiplier() != 1.0 ) {
				realCost = Rounder.roundHalfDown( realCost * getParentList().getMultiplier() );		
			}
		} else {
			int minCost = 1;
			boolean level4Match = false;
			ArrayList<String> discounted = new ArrayList<String>(); // Languages excluded from discounting.
			
			if ( globalExclude != null && globalExclude.trim().length() > 0 ) {
				discounted.add( globalExclude );
			}
			
			ChartEntry entry = null;
			// The chart row is found by a case-insensitive exact match of display against the
			// trimmed input. With no row there is nothing to compare, so only the multiplier is
			// applied.
			for( ChartEntry e : chart ) {
				if ( e.getDisplay().equalsIgnoreCase( getInput().trim() ) ) {
					entry = e;
					break;
				}
			}
			if ( entry == null ) {
				if ( HeroDesigner.getActiveHero() != null 
						&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
						&& getMultiplier() != 1.0 ) {
					realCost = Rounder.roundHalfDown( realCost * getMultiplier() );			
				} else if ( HeroDesigner.getActiveHero() != null 
						&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
						&& getParentList() != null
						&& getParentList().getMultiplier() != 1.0 ) {
					realCost = Rounder.roundHalfDown( realCost * getParentList().getMultiplier() );		
				}
				return realCost;
			}
			// Must run before numberLanguagesPurchased is read below, because it recomputes that
			// shared count.
			Language firstPurchasedAtLevel = getDiscountingLanguage( discounted, entry );
			// discountedBy is recorded here only for an equal-cost match while globalExclude is
			// empty; the block below records it again for any non-null match.
			if ( firstPurchasedAtLevel != null && firstPurchasedAtLevel.getBaseCost() == getBaseCost() 
					&& ( globalExclude == null || globalExclude.trim().length() == 0 ) ) {
				discountedBy = firstPurchasedAtLevel.getInput();
				globalExclude = "";
			}
			
			// With two languages, where this one is the second, the count is 2 and the similarity
			// adjustment goes ahead.
			if ( numberLanguagesPurchased <= 1 ) {
				// This is the only language (or only one in the group) so do not reduce the cost.
				if ( HeroDesigner.getActiveHero() != null 
						&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
						&& getMultiplier() != 1.0 ) {
					realCost = Rounder.roundHalfDown( realCost * getMultiplier() );			
				} else if ( HeroDesigner.getActiveHero() != null 
						&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
						&& getParentList() != null
						&& getParentList().getMultiplier() != 1.0 ) {
					realCost = Rounder.roundHalfDown( realCost * getParentList().getMultiplier() );		
				}
				return realCost;
			}
			
			String myFamily = "";

			if ( firstPurchasedAtLevel != null ) {
				discountedBy = firstPurchasedAtLevel.getInput();
				String theirFamily = getFamily( firstPurchasedAtLevel );
				myFamily = getFamily( this );

				// A level 4 match subtracts half the matched language's base cost, rounded half
				// down, but only when that half exceeds 1: a 4-point match takes 2 off and a
				// 2-point match takes nothing. Levels 3 and 2 take 1 off, while level 1 and a bare
				// family match leave the cost unchanged.
				if ( entry.getLevel4().contains( firstPurchasedAtLevel.getInput().toUpperCase().trim() ) ) {
					level4Match = true;
					if ( firstPurchasedAtLevel.getBaseCost() / 2.0 > 1 ) {
						realCost = realCost - Rounder.roundHalfDown( firstPurchasedAtLevel.getBaseCost() / 2.0 );
					} else {
						realCost = realCost - 0;
					}
				} else if ( entry.getLevel3().contains( firstPurchasedAtLevel.getInput().toUpperCase().trim() ) ) {
					realCost = realCost - 1;
				} else if ( entry.getLevel2().contains( firstPurchasedAtLevel.getInput().toUpperCase().trim() ) ) {
					realCost = realCost - 1;
				} else if ( entry.getLevel1().contains( firstPurchasedAtLevel.getInput().toUpperCase().trim() ) ) {
					realCost = realCost + 0;
				} else if ( theirFamily.equalsIgnoreCase( myFamily ) ){
					realCost = realCost + 0;
				}
			} else {
				// With no similar earlier language and the penalizeNoLevel1 rule on, the cost
				// rises by 1 unless a similar native tongue exists among the hero's top-level
				// skills.
				if ( realCost >= 1 && entry != null && HeroDesigner.getActiveHero().getRules().penalizeNoLevel1() ) {
					if ( !nativeTongueExistsInGroup( entry ) ) {
						realCost = realCost + 1;
					}
				}
			}
			// The cost is floored at 1, or at 0 after a level 4 match. For example, a 1-point
			// language against a 4-point level 4 match gives 1 - 2 = -1, which is floored to 0.
			if ( level4Match ) {
				minCost = 0;
			}
			if ( realCost < minCost ) {
				realCost = minCost;
			}
			if ( HeroDesigner.getActiveHero() != null 
					&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
					&& getMultiplier() != 1.0 ) {
				realCost = Rounder.roundHalfDown( realCost * getMultiplier() );			
			} else if ( HeroDesigner.getActiveHero() != null 
					&& HeroDesigner.getActiveHero().getRules().multiplierAllowed()
					&& getParentList() != null
					&& getParentList().getMultiplier() != 1.0 ) {
				realCost = Rounder.roundHalfDown( realCost * getParentList().getMultiplier() );		
			}
		}
		return realCost;
	}
	
	@Override
	public String getRoll() {
		// An empty roll keeps a skill roll off the sheet; getColumn2Output adds a characteristic
		// roll itself when the rules call for it.
		return "";
	}
	
	/**
	 * Drops the inherited CHARACTERISTIC attribute and saves the native-tongue flag as Yes or No,
	 * which restoreFromSave reads back.
	 */
	public Element getSaveXML() {
		Element xml = super.getSaveXML();
		xml.removeAttribute( "CHARACTERISTIC" );
		xml.setAttribute( "NATIVE_TONGUE", nativeTongue ? "Yes" : "No" );
		return xml;
	}
	
	public double getTotalCost() {
		// rollBased is cleared before delegating, so the inherited total sees this skill as not
		// roll-based whatever state was loaded.
		rollBased = false;
		
		return super.getTotalCost();
	}
	
	@Override
	protected void init(Element e) {
		// Defaults are set before super.init so values it parses can replace them, while alias is
		// set after it so alias always ends up as Language.
		display = "Language";
		baseCost = 0;
		levelCost = 0;
		levelValue = 0;
		minimumCost = 0;
		minimumLevel = 0;
		rollBased = false;
		// chart is static, so constructing any Language replaces the chart shared by all of them.
		chart = new ArrayList<ChartEntry>();
		
		super.init( e );
		
		alias = "Language";
		Iterator<Element> iter = e.getChildren( "LANGUAGE" ).iterator();
		while( iter.hasNext() ) {
			ChartEntry entry = new ChartEntry( iter.next() );
			// Rows with a blank display, and rows whose display is already present, are dropped.
			// Each kept display also becomes an example, and the examples end up sorted.
			if ( entry.included() && !chart.contains( entry ) ) {
				chart.add( entry );
				if ( !examples.contains( entry.getDisplay() ) ) {
					examples.add( entry.getDisplay() );
				}
			}
		}
		Collections.sort( examples );
	}

	/**
	 * @return the nativeTongue
	 */
	public boolean isNativeTongue() {
		return nativeTongue;
	}
	
	/**
	 * Reports whether another native-tongue language among the hero's top-level skills appears in
	 * any of the row's four similarity lists. Family matches do not count, and a language with the
	 * same input as this one is skipped.
	 */
	private boolean nativeTongueExistsInGroup( ChartEntry ignoredChartEntry ) {
		// Resets the shared counter and recounts only top-level languages, because List members
		// are not visited here.
		numberLanguagesPurchased = 0;
		
		if ( getInput() == null || getInput().trim().length() == 0 ) {
			return false;
		}
		
		// Now we need to check each entry in the active hero's skills to see
		// if one of the entries meets one of the similarity tests.
		for( GenericObject current : HeroDesigner.getActiveHero().getSkills() ) {
			if ( current instanceof Language ) {
				numberLanguagesPurchased++;
				Language lang = (Language)current;
				if ( lang.getInput().equals( getInput() ) ) {
					// Skip this language itself (compared by input).
					continue;
				}

				if ( !lang.isNativeTongue() ) {
					// Only native tongues are relevant
					continue;
				}
				
				if ( ignoredChartEntry.getLevel4().contains( lang.getInput().toUpperCase().trim() ) ) {
					return true;
				} else if ( ignoredChartEntry.getLevel3().contains( lang.getInput().toUpperCase().trim() ) ) {
					return true;
				} else if ( ignoredChartEntry.getLevel2().contains( lang.getInput().toUpperCase().trim() ) ) {
					return true;
				} else if ( ignoredChartEntry.getLevel1().contains( lang.getInput().toUpperCase().trim() ) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as any top-level Language is marked native, this one included, and
	 * increments the shared counter without resetting it first.
	 */
	public boolean nativeTongueSelected() {
		for( GenericObject current : HeroDesigner.getActiveHero().getSkills() ) {
			if ( current instanceof Language ) {
				numberLanguagesPurchased++;
				Language lang = (Language)current;
				if ( lang.isNativeTongue() ) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void restoreFromSave(Element data) {
		super.restoreFromSave(data);
		
		String select = XMLUtility.getValue( data, "NATIVE_TONGUE" );
		// Any value beginning with Y after trimming and uppercasing, such as 'yes', sets the flag;
		// anything else, including null, clears it.
		if ( select != null && select.trim().toUpperCase().startsWith( "Y" ) ) {
			nativeTongue = true;
		} else {
			nativeTongue = false;
		}
	}
	
	/**
	 * @param nativeTongue the nativeTongue to set
	 */
	public void setNativeTongue(boolean nativeTongue) {
		this.nativeTongue = nativeTongue;
	}
}
