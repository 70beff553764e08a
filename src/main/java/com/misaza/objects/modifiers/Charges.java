/*
 * Charges is a limitation modifier priced from a sorted table of options, in which each adder's
 * cost is the gap between two rows of that table. setSelectedOption drives the pricing: it walks
 * the assigned continuing, boostable and recoverable adders, each one moving a shared row offset
 * (currentLevels) further down the table. updateClips then uses that offset to size clips, and the
 * available adders are priced at the final offset. getAvailableAdders, cleanAssignedAdders and
 * validationCheck keep continuing and fuel adders away from instant parents that have no lingering
 * or time-limit modifier. getTotalValue caps the value according to whether the parent would spend
 * END without this modifier.
 */
package com.misaza.objects.modifiers;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.ElementalControl;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.characteristics.Characteristic;
import com.misaza.objects.powers.Power;
import com.misaza.objects.talents.MageSight;
import com.misaza.objects.talents.Talent;
import com.misaza.util.XMLUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jdom.Element;

public class Charges extends Modifier {
	
	/**
	 * Passed to the superclass constructor, and also used by parentUsesEND (through getXMLID) to
	 * find and strip this modifier from the parent.
	 */
	private static String xmlID = "CHARGES";
	/**
	 * Number of option-table rows that each clip level steps over; it defaults to 1 in init unless
	 * CLIPSLEVEL parses.
	 */
	private int clipsLevel;
	/**
	 * Per-level factor for clip levels that do not count as an advantage; the default is 2.
	 */
	private int clipsMultiplier;
	/**
	 * Per-level factor for clip levels that count as an advantage; the default is 4.
	 */
	private int clipsAdvantageMultiplier;
	/**
	 * Rows that an assigned BOOSTABLE adder adds to the running offset; the default is 1.
	 */
	private int boostableLevel;
	/**
	 * Rows that an assigned RECOVERABLE adder adds to the running offset; the default is 1.
	 */
	private int recoverableLevel;
	/**
	 * Set to true by setSelectedOption when the selected option changes identity, and read through
	 * refreshAddersOnUpdate; only the setter clears it.
	 */
	private boolean refreshOnUpdate = false;
	/**
	 * Running row offset, reset to 0 at the start of each setSelectedOption call. Assigned
	 * continuing, boostable, recoverable and clips adders each push it further, so every later
	 * adder is priced from a higher starting row.
	 */
	private int currentLevels = 0;
	/**
	 * Rebuilt from scratch by every getAvailableAdders call.
	 */
	private ArrayList<Adder> availAds = new ArrayList<Adder>();

	public Charges(Element xml) {
		super(xml, xmlID);
	}
	
	/**
	 * Time in milliseconds of the last throttled check in setSelectedOption; setting it to 0 makes
	 * the next call pass the one-second test.
	 */
	long lastAddTime = 0;
	
	public void resetInternal() {
		
		lastAddTime = 0;
		
	}
	
	/**
	 * Reports whether one child of a list parent would use END with its CHARGES modifiers removed.
	 * While usesEND runs, the child has no parent list and holds a trimmed copy of its modifiers;
	 * the original list object and the parent are put back afterwards. A LINGERING modifier makes
	 * the answer false straight away.
	 */
	private boolean childUsesEND(GenericObject parent) {
		
		if (parent == null)
			return false;
		
		if (GenericObject.findObjectByID(parent.getAssignedModifiers(), "LINGERING") != null)
			return false;
		
		List list = parent.getParentList();
		// Two clones: mods keeps the original contents for restoring, and temp is the one that
		// gets trimmed.
		ArrayList mods = (ArrayList)parent.getAssignedModifiers().clone();
		ArrayList temp = (ArrayList)parent.getAssignedModifiers().clone();
		
		// The loop runs backwards so that removing an element never shifts the indexes not yet
		// visited.
		for (int i = temp.size() - 1; i >= 0; i--) {
			Modifier mod = (Modifier)temp.get(i);
			if (mod.getXMLID().equals("CHARGES"))
				temp.remove(i);
		}
		
		parent.setParent(null);
		parent.setAssignedModifiers(temp);
		boolean usesEnd = parent.usesEND();
		parent.setParent(list);
		parent.setAssignedModifiers(mods);
		
		return usesEnd;
		
	}
	
	/**
	 * Rebuilds assignedAdders so that CONTINUING and FUEL adders are dropped only when the parent
	 * is a Power of INSTANT duration with neither LINGERING nor TIMELIMIT. Every other adder, and
	 * every other parent type, is kept. Called from restoreFromSave after the superclass has
	 * loaded the adders.
	 */
	private void cleanAssignedAdders() {
		
		ArrayList newList = new ArrayList();
		
		for (Adder a: this.assignedAdders) {
			
			// indexOf matches any XMLID that contains FUEL, not only one equal to it.
			if (!a.getXMLID().equals("CONTINUING") && a.getXMLID().indexOf("FUEL") < 0) {
				newList.add(a);
				continue;
			}
			
			// With no parent, no active hero, a hero that is still loading, or a prefab
			// progenitor, nothing is pruned, because the duration checks below can't be trusted
			// yet.
			if (this.parent == null || HeroDesigner.getActiveHero() == null || HeroDesigner.getActiveHero().isLoading() || this.getProgenitor().getIsPrefab()) {
				newList.add(a);
				continue;
			}
			
			if (this.parent instanceof Power) {
				
				Power power = (Power)parent;
				
				if (power.getDuration().equals("INSTANT") && GenericObject.findObjectByID(power.getAssignedModifiers(), "LINGERING") == null && GenericObject.findObjectByID(power.getAssignedModifiers(), "TIMELIMIT") == null)
					continue;
				else
					newList.add(a);
				
			} else if (this.parent instanceof Characteristic) {
				
				newList.add(a);
				
			} else if (this.parent instanceof Talent) {
				
				newList.add(a);
				
			} else if (this.parent instanceof MageSight) {
				
				newList.add(a);
				
			} else if (this.parent instanceof List) {
				
				newList.add(a);
				
			} else {
				newList.add(a);
			}
			
		}
		
		assignedAdders = newList;
		
	}

	/**
	 * When the parent carries a LINGERING modifier and the progenitor is not a prefab, any
	 * CONTINUING entry is replaced by a fresh copy of the available CONTINUING adder. That copy is
	 * locked to the option at the same position as lingering's selected option. Otherwise the
	 * superclass list is returned as is.
	 */
	public ArrayList<Adder> getAssignedAdders() {
		
		ArrayList ads = super.getAssignedAdders();
		
		if (parent == null || GenericObject.findObjectByID(parent.getAssignedModifiers(), "LINGERING") == null || this.getProgenitor().getIsPrefab())
			return ads;
		
		GenericObject lingering = GenericObject.findObjectByID(parent.getAssignedModifiers(), "LINGERING");
		Adder exisiting = (Adder)GenericObject.findObjectByID(ads, "CONTINUING");
		
		if (exisiting != null)
			ads.remove(exisiting);
		
		Adder continuing = (Adder)GenericObject.findObjectByID(this.getAvailableAdders(), "CONTINUING");
		
		if (continuing == null)
			return ads;
		
		// The copy gets its own cloned options list, so the clear() below empties only the copy's
		// list and not the available adder's.
		continuing = new Adder(continuing);
		continuing.setOptions((ArrayList)continuing.getOptions().clone());
		int index = 0;
		
		for (Adder a: lingering.getOptions()) {
			
			// index is incremented before the comparison, so index - 1 is the zero-based position.
			// For example, if lingering's third option is selected, continuing's third option is
			// chosen and becomes its only option. The two option lists must therefore line up by
			// position.
			index++;
			
			if (a.equals(lingering.getSelectedOption())) {
				continuing.setSelectedOption(continuing.getOptions().get(index - 1));
				continuing.getOptions().clear();
				continuing.getOptions().add(continuing.getSelectedOption());
			}
			
		}
		
		// The injected adder is marked selected so that it counts as chosen wherever selection is
		// checked.
		continuing.setSelected(true);
		ads.add(continuing);

		return ads;
		
	}

	/**
	 * Filters the available adders. When a CLIPS adder is already assigned, that assigned instance
	 * is offered instead of the template. CONTINUING and FUEL adders are offered while loading,
	 * with no parent or for a prefab, and also when the parent is not an INSTANT without LINGERING
	 * or TIMELIMIT. An instant List parent gets them only if none of its children is itself such
	 * an instant. Other instant parents never get them.
	 */
	public ArrayList<Adder> getAvailableAdders() {
		availAds = new ArrayList<Adder>();
		AdderLoop: for (Adder a: availableAdders) {
			
			if (a.getXMLID().equals("CLIPS")) {
				for (Adder ad: this.assignedAdders)
					if (ad.getXMLID().equals("CLIPS")) {
						availAds.add(ad);
						// Skips the rest of the outer iteration; when no CLIPS adder is assigned,
						// the template falls through and is added at the end.
						continue AdderLoop;
					}
			}
			
			if (a.getXMLID().equals("CONTINUING") || a.getXMLID().indexOf("FUEL") >= 0) {
				
				if (parent == null || HeroDesigner.getActiveHero() == null || HeroDesigner.getActiveHero().isLoading() || this.getProgenitor().getIsPrefab()) {
					availAds.add(a);
					continue;
				}
				
				if (parent.getDuration().equals("INSTANT") && GenericObject.findObjectByID(parent.getAssignedModifiers(), "LINGERING") == null && GenericObject.findObjectByID(parent.getAssignedModifiers(), "TIMELIMIT") == null) {
					
					if (parent instanceof List) {
						
						boolean useAd = true;
						
						for (GenericObject go: ((List)parent).getObjects())
							if (go.getDuration().equals("INSTANT") && GenericObject.findObjectByID(go.getAssignedModifiers(), "LINGERING") == null && GenericObject.findObjectByID(go.getAssignedModifiers(), "TIMELIMIT") == null)
								useAd = false;
						
						if (useAd)
							availAds.add(a);
						
					}
					
					// Skips the final add for every instant parent; only the List branch above may
					// have added the adder.
					continue;
					
				}
				
				availAds.add(a);
				continue;
				
			}
			
			availAds.add(a);
			
		}
		
		return availAds;
		
	}

	/**
	 * Builds the one-line display text in a fixed order: clips, charge count, boostable,
	 * recoverable, continuing, fuel, own alias, lasting and recovery, then input, modifiers, and a
	 * parenthesised list of other adders, comments and the fraction. validationCheck runs first so
	 * that an instant power loses continuing and fuel before rendering.
	 */
	public String getColumn2Output() {
		
		validationCheck();
		
		String clips = "";
		String boostable = "";
		String recoverable = "";
		String continuing = "";
		String lasting = "";
		String fuel = "";
		String recovery = "";
		String others = "";
		boolean applied = true;
		
		try {
			// A selected alias that parses to 1 switches to singular wording. A missing or
			// non-numeric alias throws, the exception is swallowed, and applied stays true
			// (plural).
			if (Integer.parseInt(this.getSelectedOption().getAlias()) == 1)
				applied = false;
		} catch (Exception e) { }
		
		double totalValue = this.getTotalValue();
		
		for (Adder a: this.getAssignedAdders()) {
			
			if (a.getXMLID().equals("CLIPS")) {
				clips = a.getAlias() + " of";
			} else if (a.getXMLID().equals("CONTINUING")) {
				
				continuing = a.getAlias();
				
				// Plural counts read "lasting X each"; a single charge drops "each".
				if (applied)
					lasting = "lasting " + (a.getSelectedOption() != null ? a.getSelectedOption().getAlias() : "???") + " each";
				else
					lasting = "lasting " + (a.getSelectedOption() != null ? a.getSelectedOption().getAlias() : "???");
				
			} else if (a.getXMLID().equals("FUEL")) {
				fuel = a.getAlias();
			} else if (a.getXMLID().equals("BOOSTABLE")) {
				boostable = a.getAlias();
			} else if (a.getXMLID().equals("RECOVERABLE")) {
				recoverable = a.getAlias();
			} else if (a.getXMLID().equals("INCREASEDTIME")) {
				if (applied)
					recovery = "which Recover every " + a.getSelectedOption().getAlias();
				else
					recovery = "which Recovers every " + a.getSelectedOption().getAlias();
			} else if (a.getXMLID().equals("NEVERRECOVER")) {
				recovery = "which Never Recover";
				if (!applied)
					recovery = recovery + "s";
			} else {
				
				// Only adders that ask to be shown are listed, separated by "; " and followed by
				// ": option" when the option alias is not blank.
				if (!a.displayInString())
					continue;
				if (others.length() > 0)
					others = others + "; ";
				others += a.getAlias();
				if (a.getSelectedOption() != null && a.getSelectedOption().getAlias().trim().length() > 0)
					others = others + ": " + a.getSelectedOption().getAlias().trim();
			}
		}
		
		String out = clips.trim();
		
		if (this.getSelectedOption() != null)
			out = out + " " + this.getSelectedOption().getAlias();
		
		out = (out + " " + boostable).trim();
		out = (out + " " + recoverable).trim();
		out = (out + " " + continuing).trim();
		out = (out + " " + fuel).trim();
		// In the singular a trailing S is cut from the alias, checked case-insensitively; for
		// example, option "1" with alias "Charges" gives "1 Charge".
		out = (out + " " + (!applied && this.getAlias().trim().toUpperCase().endsWith("S") ? this.getAlias().substring(0, this.getAlias().length() - 1) : this.getAlias())).trim();
		out = (out + " " + lasting).trim();
		out = (out + " " + recovery).trim();
		
		if (this.getInput() != null && this.getInput().trim().length() > 0) {
			
			if (out.trim().length() > 0) {
				out += ":  ";
			}
			
			out = out + this.getInput();
			
		}
		
		for (Modifier mod: this.getAssignedModifiers()) {
			
			out += ", " + mod.getAlias();
			
		}
		
		out += " (";
		
		if (others.trim().length() > 0)
			out = out + others + "; ";
		
		if (this.getComments().trim().length() > 0)
			out += this.getComments() + "; ";
		
		// The value computed before the adder loop is formatted last, inside the closing
		// parenthesis.
		out += getFraction(totalValue) + ")";
		return out;
	}
	
	/**
	 * Cost is not per level: setSelectedOption copies the chosen option's base cost straight into
	 * baseCost.
	 */
	public double getLevelCost() {
		return 0;
	}
	
	public double getLevelValue() {
		return -1;
	}
	
	/**
	 * The clips adder's computed base cost is saved as CLIPS_COST. restoreFromSave puts it back,
	 * and updateClips then uses it as the allowance that decides how many clip levels fit.
	 */
	public Element getSaveXML() {
		Element xml = super.getSaveXML();
		if (GenericObject.findObjectByID(this.getAssignedAdders(), "CLIPS") != null) {
			Adder clips = (Adder)GenericObject.findObjectByID(this.getAssignedAdders(), "CLIPS");
			xml.setAttribute("CLIPS_COST", "" + clips.getBaseCost());
		}
		return xml;
	}
	
	/**
	 * The cap starts at 1, or at 0 when the parent would not use END, and the BOOSTABLE adder's
	 * total cost is added to it. The cap applies only when END is not used or no CONTINUING adder
	 * is assigned. For example, END used, boostable 0.25 and no continuing gives a cap of 1.25;
	 * END used with continuing gives no cap. Without a parent the value is 0.
	 */
	public double getTotalValue() {
		if (parent == null)
			return 0;
		double value = 1;
		boolean negative = false;
		if (!this.parentUsesEND()) {
			value = 0;
			negative = true;
		}
		if (GenericObject.findObjectByID(this.getAssignedAdders(), "BOOSTABLE") != null)
			value += ((Adder)GenericObject.findObjectByID(this.getAssignedAdders(), "BOOSTABLE")).getTotalCost();
		if (GenericObject.findObjectByID(this.getAssignedAdders(), "CONTINUING") == null)
			negative = true;
		if (negative) {
			maxSet = true;
			this.setMaxCost(value);
		} else {
			maxSet = false;
		}
		// The minimum is always cleared, so only the maximum bounds the superclass result.
		minSet = false;
		return super.getTotalValue();
	}

	/**
	 * The defaults are assigned before super.init and the tag parsing, so a missing, blank or
	 * non-numeric tag leaves each default in place.
	 */
	protected void init(Element xml) {
		
		clipsLevel = 1;
		clipsMultiplier = 2;
		clipsAdvantageMultiplier = 4;
		boostableLevel = 1;
		recoverableLevel = 1;
		
		super.init(xml);
		
		String level = XMLUtility.getValue(xml, "CLIPSLEVEL");
		
		if (level != null && level.trim().length() > 0) {
			try {
				clipsLevel = Integer.parseInt(level);
			} catch (NumberFormatException e) {}
		}
		
		String mult = XMLUtility.getValue(xml, "CLIPSMULTIPLIER");
		
		if (mult != null && mult.trim().length() > 0) {
			try {
				clipsMultiplier = Integer.parseInt(mult);
			} catch (NumberFormatException e) {}
		}
		
		String adv = XMLUtility.getValue(xml, "CLIPSADVANTAGEMULTIPLIER");
		
		if (adv != null && adv.trim().length() > 0) {
			try {
				clipsAdvantageMultiplier = Integer.parseInt(adv);
			} catch (NumberFormatException e) {}
		}
		
		String bLevel = XMLUtility.getValue(xml, "BOOSTABLELEVEL");
		
		if (bLevel != null && bLevel.trim().length() > 0) {
			try {
				boostableLevel = Integer.parseInt(bLevel);
			} catch (NumberFormatException e) {}
		}
		
		String rLevel = XMLUtility.getValue(xml, "RECOVERABLELEVEL");
		
		if (rLevel != null && rLevel.trim().length() > 0) {
			try {
				recoverableLevel = Integer.parseInt(rLevel);
			} catch (NumberFormatException e) {}
		}
		
		// Guards the loop below in case the superclass left the list null.
		if (availableAdders == null)
			availableAdders = new ArrayList<Adder>();
		
		// The CLIPS template starts with all costs at zero because updateClips computes its cost
		// from the option table.
		for (Adder a: availableAdders) {
			if (a.getXMLID().equals("CLIPS")) {
				a.setLevelCost(0);
				a.setBaseCost(0.0);
				a.setMinimumCost(0);
				a.setMaxCost(0);
			}
		}

	}
	
	public boolean isLimitation() {
		return true;
	}
	
	/**
	 * Decides whether the parent spends END when this modifier is ignored. LINGERING means no. A
	 * List parent uses END if any child does, without its CHARGES modifiers. Any other parent is
	 * asked with this modifier removed, and the result is then adjusted by the rules and by the
	 * END-related modifiers on the parent and its list.
	 */
	private boolean parentUsesEND() {
		
		if (parent == null)
			return false;
		
		if (GenericObject.findObjectByID(parent.getAssignedModifiers(), "LINGERING") != null)
			return false;
		
		if (parent instanceof List) {
			
			for (GenericObject go: ((List)parent).getObjects()) {
				boolean childUses = this.childUsesEND(go);
				if (childUses)
					return true;
			}
			
			return false;
			
		} else {
			
			ArrayList mods = parent.getAssignedModifiers();
			ArrayList temp = (ArrayList)mods.clone();
			
			if (GenericObject.findObjectByID(mods, this.getXMLID()) != null)
				temp.remove(GenericObject.findObjectByID(mods, this.getXMLID()));
			
			// The parent's list is swapped only while usesEND runs, and the original list object
			// is put back afterwards.
			parent.setAssignedModifiers(temp);
			boolean end = parent.usesEND();
			parent.setAssignedModifiers(mods);
			
			// An active hero whose rules give zero or fewer active points per END turns a true
			// result into false.
			if (end && HeroDesigner.getActiveHero() != null)
				end = HeroDesigner.getActiveHero().getRules().getAPPerEND() > 0;
			
			ArrayList params = (ArrayList)parent.getAssignedModifiers().clone();
			
			if (parent.getParentList() != null) {
				for (Modifier obj: parent.getParentList().getAssignedModifiers()) {
					if (obj.getXMLID().equals("CHARGES"))
						continue;
					// From an ElementalControl list only modifiers with a negative value are
					// considered; from other lists every non-CHARGES modifier is.
					if (parent.getParentList() instanceof ElementalControl) {
						if (obj.getTotalValue() < 0)
							params.add(obj);
					} else {
						params.add(obj);
					}
				}
			}
			
			if (GenericObject.findObjectByID(params, "COSTSEND") != null) {
				end = true;
			}
			
			// REDUCEDEND is checked after COSTSEND, so it wins: END counts as used only when its
			// option is HALFEND.
			if (GenericObject.findObjectByID(params, "REDUCEDEND") != null) {
				
				boolean semi = GenericObject.findObjectByID(params, "REDUCEDEND").getSelectedOption().getXMLID().equals("HALFEND");
				end = semi;
				
			}
			
			return end;
			
		}
		
	}
	
	public boolean refreshAddersOnUpdate() {
		return refreshOnUpdate;
	}
	
	public void restoreFromSave(Element xml) {
		
		// Only the first CONTINUING element is inspected, because of the break. A saved
		// GENERIC_OBJECT option is rewritten to FIVEYEARS in both OPTIONID and OPTION before the
		// superclass reads it.
		for (Element e: (java.util.List<Element>)xml.getChildren("ADDER")) {
			if (e.getAttributeValue("XMLID") != null && e.getAttributeValue("XMLID").equals("CONTINUING")) {
				if (e.getAttributeValue("OPTIONID") != null && e.getAttributeValue("OPTIONID").equals("GENERIC_OBJECT")) {
					e.setAttribute("OPTIONID", "FIVEYEARS");
					e.setAttribute("OPTION", "FIVEYEARS");
				}
				break;
			}
		}
		
		super.restoreFromSave(xml);
					
		// Pruning runs after the superclass load, so assignedAdders already holds the saved
		// adders.
		this.cleanAssignedAdders();
		
		// The saved clip allowance is restored before repricing; otherwise updateClips would start
		// from whatever cost the restored adder carried.
		if (GenericObject.findObjectByID(this.getAssignedAdders(), "CLIPS") != null) {
			
			Adder clips = (Adder)GenericObject.findObjectByID(this.getAssignedAdders(), "CLIPS");
			String cost = XMLUtility.getValue(xml, "CLIPS_COST");
			
			if (cost != null && cost.trim().length() > 0) {
				
				try {
					clips.setBaseCost(Double.parseDouble(cost));
				} catch (NumberFormatException e) {}
				
			}
			
		}
		
		// Nulling the field makes setSelectedOption see no previous option, so it cannot take the
		// same-option early return and does a full repricing.
		Adder selected = this.getSelectedOption();
		selectedOption = null;
		this.setSelectedOption(selected);
		
	}
	
	public void setRefreshAddersOnUpdate(boolean flag) {
		refreshOnUpdate = flag;
	}
	
	/**
	 * Main pricing routine. A null option is only stored. At most once per second it compares the
	 * new option with the current one: a different ID sets refreshOnUpdate, and an equal XMLID
	 * returns without repricing. Calls within a second of the previous check always reprice. Both
	 * adder lists are captured before the new option is stored.
	 */
	public void setSelectedOption(Adder o) {
		
		currentLevels = 0;
		long callTime = System.currentTimeMillis();
		Adder origAdd = this.getSelectedOption();
		ArrayList list = this.getAssignedAdders();
		ArrayList avail = this.getAvailableAdders();
		
		if (o == null) {
			super.setSelectedOption(o);
			return;
		}
		
		// only checked when more than a second has passed since the last check
		if (callTime - lastAddTime > 1000) {
			
			lastAddTime = callTime;
			
			if (origAdd == null || (o != null && o.getID() != origAdd.getID()))
				refreshOnUpdate = true;
			else if (origAdd != null && origAdd.getXMLID().equals(o.getXMLID()))
				return;
			
		}
		
		super.setSelectedOption(o);
		
		// The options are sorted numerically by display text so that row positions rise with the
		// charge count; for example, "10","2","4" become 2, 4, 10. If either display is not
		// numeric, string comparison is used.
		Collections.sort(this.getOptions(), new Comparator<Adder>() {

			@Override
			public int compare(Adder o1, Adder o2) {
				try {
					return Integer.parseInt(o1.getDisplay()) - Integer.parseInt(o2.getDisplay());
				} catch (Exception e) {
					return o1.getDisplay().compareTo(o2.getDisplay());
				}
			}
			
		});
		
		int index = this.getOptions().indexOf(o);
		
		// An option that is not in the table is priced as row 0.
		if (index < 0)
			index = 0;
		
		// The modifier's own cost is the chosen row's base cost.
		baseCost = o.getBaseCost();
		
		for (Adder a: (ArrayList<Adder>)list) {
			
			// A continuing adder costs the gap between row index+offset+add and row index+offset.
			// Past the end of the table, each extra step costs the last row-to-row step. Example
			// with costs [-2,-1.5,-1,-0.75,-0.5], index 1 and offset 0: add 2 gives
			// -0.75-(-1.5)=0.75. Add 5 gives -0.5-(-1.5)=1.0 plus 2 overflow steps of 0.25, which
			// is 1.5. At least two options are needed.
			if (a.getXMLID().equals("CONTINUING") && a.getSelectedOption() != null) {
				
				int add = (int)a.getSelectedOption().getLevelValue();
				double maxValue = this.getOptions().get(this.getOptions().size() - 1).getBaseCost();
				double conCost = this.getOptions().get(this.getOptions().size() - 2).getBaseCost();
				
				if (index + add + this.currentLevels < this.getOptions().size()) {
					
					Adder ad1 = this.getOptions().get(index + add + this.currentLevels);
					Adder ad2 = this.getOptions().get(index + this.currentLevels);
					
					double cost = ad1.getBaseCost() - ad2.getBaseCost();
					a.getSelectedOption().setBaseCost(cost);
					
				} else if (index + this.currentLevels < this.getOptions().size() - 1) {
					
					double cost = maxValue - this.getOptions().get(index + this.currentLevels).getBaseCost();
					int overflow = (index + add + this.currentLevels) - (this.getOptions().size() - 1);
					for (int i = 0; i < overflow; i++)
						cost += maxValue - conCost;
					a.getSelectedOption().setBaseCost(cost);
					
				} else {
					
					double cost = 0;
					for (int i = 0; i < add; i++) {
						cost += maxValue - conCost;
					}
					a.getSelectedOption().setBaseCost(cost);
					
				}
				
				// Every option of the adder is priced the same way so that each choice shows its
				// own cost at the current offset.
				for (Adder a2: a.getOptions()) {
					
					int val = (int)a2.getLevelValue();
					
					if (index + val + this.currentLevels < this.getOptions().size()) {
						
						Adder ad1 = this.getOptions().get(index + val + this.currentLevels);
						Adder ad2 = this.getOptions().get(index + this.currentLevels);
						
						double cost = ad1.getBaseCost() - ad2.getBaseCost();
						a2.setBaseCost(cost);
						
					} else if (index + this.currentLevels < this.getOptions().size() - 1) {
						
						double cost = maxValue - this.getOptions().get(index + this.currentLevels).getBaseCost();
						int overflow = (index + val + this.currentLevels) - (this.getOptions().size() - 1);
						for (int i = 0; i < overflow; i++)
							cost += maxValue - conCost;
						a2.setBaseCost(cost);
						
					} else {
						
						double cost = 0;
						for (int i = 0; i < val; i++) {
							cost += maxValue - conCost;
						}
						a2.setBaseCost(cost);
						
					}
					
				}
				
				a.setSelectedOption(a.getSelectedOption());
				// Later adders start from rows beyond the continuing levels.
				this.currentLevels += add;
				
			} else if (a.getXMLID().equals("BOOSTABLE")) {
				
				// Boosting is offered only when the chosen option has a level value of at least 2.
				if (o.getLevelValue() < 2)
					a.setSelectable(false);
				else
					a.setSelectable(true);
					
				// The boostable cost is the gap across boostableLevel rows from the current
				// offset. If that would run past the end, the last boostableLevel rows are used
				// instead. Setting the minimum and maximum to the same value fixes the cost.
				if (index < this.getOptions().size() - this.boostableLevel - this.currentLevels) {
					
					Adder starting = this.getOptions().get(index + this.currentLevels);
					Adder ending = this.getOptions().get(index + this.boostableLevel + this.currentLevels);
					double boost = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(boost);
					a.setMinimumCost(boost);
					a.setMaxCost(boost);
					
				} else {
					
					Adder starting = this.getOptions().get(this.getOptions().size() - this.boostableLevel - 1);
					Adder ending = this.getOptions().get(this.getOptions().size() - 1);
					double boost = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(boost);
					a.setMinimumCost(boost);
					a.setMaxCost(boost);
					
				}
				
				this.currentLevels += this.boostableLevel;
				
			} else if (a.getXMLID().equals("RECOVERABLE")) {
				
				// Same rule as boostable, using recoverableLevel rows.
				if (index < this.getOptions().size() - this.recoverableLevel - this.currentLevels) {
					
					Adder starting = this.getOptions().get(index + this.currentLevels);
					Adder ending = this.getOptions().get(index + this.recoverableLevel + this.currentLevels);
					double recov = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(recov);
					a.setMinimumCost(recov);
					a.setMaxCost(recov);
					
				} else {
					
					Adder starting = this.getOptions().get(this.getOptions().size() - this.recoverableLevel - 1);
					Adder ending = this.getOptions().get(this.getOptions().size() - 1);
					double recov = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(recov);
					a.setMinimumCost(recov);
					a.setMaxCost(recov);
					
				}
				
				this.currentLevels += this.recoverableLevel;
				
			}
			
		}
		
		// Clips are sized only after the assigned adders have advanced the offset; an assigned
		// clips adder then advances it further.
		this.updateClips();
		
		// Available adders are priced at the final offset, clips included, but do not move it, so
		// each one shows what it would cost on top of the current setup. Unlike the assigned pass,
		// this pass reads a.getSelectedOption() without a null check.
		for (Adder a: (ArrayList<Adder>)avail) {
			
			if (a.getXMLID().equals("CONTINUING")) {
				
				int add = (int)a.getSelectedOption().getLevelValue();
				double maxValue = this.getOptions().get(this.getOptions().size() - 1).getBaseCost();
				double conCost = this.getOptions().get(this.getOptions().size() - 2).getBaseCost();
				
				if (index + add + this.currentLevels < this.getOptions().size()) {
					
					Adder ad1 = this.getOptions().get(index + add + this.currentLevels);
					Adder ad2 = this.getOptions().get(index + this.currentLevels);
					
					double cost = ad1.getBaseCost() - ad2.getBaseCost();
					a.getSelectedOption().setBaseCost(cost);
					
				} else if (index + this.currentLevels < this.getOptions().size() - 1) {
					
					double cost = maxValue - this.getOptions().get(index + this.currentLevels).getBaseCost();
					int overflow = (index + add + this.currentLevels) - (this.getOptions().size() - 1);
					for (int i = 0; i < overflow; i++)
						cost += maxValue - conCost;
					a.getSelectedOption().setBaseCost(cost);
					
				} else {
					
					double cost = 0;
					for (int i = 0; i < add; i++) {
						cost += maxValue - conCost;
					}
					a.getSelectedOption().setBaseCost(cost);
					
				}
				
				for (Adder a2: a.getOptions()) {
					
					int val = (int)a2.getLevelValue();
					
					if (index + val + this.currentLevels < this.getOptions().size()) {
						
						Adder ad1 = this.getOptions().get(index + val + this.currentLevels);
						Adder ad2 = this.getOptions().get(index + this.currentLevels);
						
						double cost = ad1.getBaseCost() - ad2.getBaseCost();
						a2.setBaseCost(cost);
						
					} else if (index + this.currentLevels < this.getOptions().size() - 1) {
						
						double cost = maxValue - this.getOptions().get(index + this.currentLevels).getBaseCost();
						int overflow = (index + val + this.currentLevels) - (this.getOptions().size() - 1);
						for (int i = 0; i < overflow; i++)
							cost += maxValue - conCost;
						a2.setBaseCost(cost);
						
					} else {
						
						double cost = 0;
						for (int i = 0; i < val; i++) {
							cost += maxValue - conCost;
						}
						a2.setBaseCost(cost);
						
					}
					
				}
				
				a.setSelectedOption(a.getSelectedOption());
				
			} else if (a.getXMLID().equals("BOOSTABLE")) {
				
				if (o.getLevelValue() < 2)
					a.setSelectable(false);
				else
					a.setSelectable(true);
					
				if (index < this.getOptions().size() - this.boostableLevel - this.currentLevels) {
					
					Adder starting = this.getOptions().get(index + this.currentLevels);
					Adder ending = this.getOptions().get(index + this.boostableLevel + this.currentLevels);
					double boost = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(boost);
					a.setMinimumCost(boost);
					a.setMaxCost(boost);
					
				} else {
					
					Adder starting = this.getOptions().get(this.getOptions().size() - this.boostableLevel - 1);
					Adder ending = this.getOptions().get(this.getOptions().size() - 1);
					double boost = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(boost);
					a.setMinimumCost(boost);
					a.setMaxCost(boost);
					
				}
				
			} else if (a.getXMLID().equals("RECOVERABLE")) {
				
				if (index < this.getOptions().size() - this.recoverableLevel - this.currentLevels) {
					
					Adder starting = this.getOptions().get(index + this.currentLevels);
					Adder ending = this.getOptions().get(index + this.recoverableLevel + this.currentLevels);
					double recov = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(recov);
					a.setMinimumCost(recov);
					a.setMaxCost(recov);
					
				} else {
					
					// When the step runs past the end, the start row is recoverableLevel+offset
					// rows from the end and the end row is offset rows from the end. They fall
					// back to the last and second-to-last rows when those indexes would be
					// negative.
					Adder starting = this.getOptions().get(this.getOptions().size() - 1);
					if (this.getOptions().size() - this.recoverableLevel - this.currentLevels - 1 >= 0)
						starting = this.getOptions().get(this.getOptions().size() - this.recoverableLevel - this.currentLevels - 1);
					Adder ending = this.getOptions().get(this.getOptions().size() - 2);
					if (this.getOptions().size() - this.currentLevels - 1 >= 0)
						ending = this.getOptions().get(this.getOptions().size() - this.currentLevels - 1);
					double recov = ending.getBaseCost() - starting.getBaseCost();
					a.setBaseCost(recov);
					a.setMinimumCost(recov);
					a.setMaxCost(recov);
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Counts how many clip levels the allowance buys and sets the display and cost of both the
	 * template and the assigned clips. The allowance is the saved cost of an assigned clips adder,
	 * or a single step when none is assigned. cost holds the total of the other assigned adders
	 * and decides which levels count as an advantage.
	 */
	private void updateClips() {
		
		try {
			
			Adder clips = null;
			Adder assClips = null;
			
			ArrayList avail = this.availableAdders;
			ArrayList assign = this.assignedAdders;
			
			double cost = 0.0;
			this.getBaseCost();
			
			for (Adder a: (ArrayList<Adder>)avail) {
				if (a.getXMLID().equals("CLIPS")) {
					clips = a;
					break;
				}
			}
			
			for (Adder a: (ArrayList<Adder>)assign) {
				if (a.getXMLID().equals("CLIPS"))
					assClips = a;
				else
					cost += a.getTotalCost();
			}
			
			if (this.getSelectedOption() == null)
				return;
			
			double addClips = clips.getBaseCost();
			
			if (assClips != null)
				addClips = assClips.getBaseCost();
			
			int cLevel = 0;
			int advLevel = 0;
			boolean skipClips = false;
			
			int selectedIndex = this.getOptions().indexOf(this.getSelectedOption());
			
			if (selectedIndex < 0)
				selectedIndex = 0;
			
			double increase = 0;
			double nextIncrease = 0;
			double costInc = 0;
			
			// costInc is the final clipsLevel-row step of the table, replaced by 0.25 when it is
			// not positive so that the extrapolation keeps rising.
			Adder o = this.getOptions().get(this.getOptions().size() - 1);
			Adder ad1 = this.getOptions().get(this.getOptions().size() - this.clipsLevel - 1);
			costInc = o.getBaseCost() - ad1.getBaseCost();
			
			if (costInc <= 0)
				costInc = .25;
			
			double clipCost;
			
			// past the end of the option table the cost keeps growing by the last step
			if (selectedIndex + this.currentLevels < this.getOptions().size()) {
				clipCost = this.getOptions().get(selectedIndex + this.currentLevels).getBaseCost();
			} else {
				clipCost = this.getOptions().get(this.getOptions().size() - 1).getBaseCost();
				for (int i = this.getOptions().size(); i < selectedIndex + this.currentLevels; i++)
					clipCost += costInc;
			}
			
			if (selectedIndex + this.currentLevels < this.getOptions().size() - this.clipsLevel) {
				Adder starting = this.getOptions().get(selectedIndex + this.clipsLevel + this.currentLevels);
				Adder ending = this.getOptions().get(selectedIndex + this.currentLevels);
				increase = starting.getBaseCost() - ending.getBaseCost();
			} else {
				increase = costInc;
			}
			
			if (selectedIndex + this.currentLevels < this.getOptions().size() - this.clipsLevel) {
				Adder temp2 = this.getOptions().get(selectedIndex + this.clipsLevel + this.currentLevels);
				Adder temp3 = this.getOptions().get(selectedIndex + this.currentLevels);
				nextIncrease = temp2.getBaseCost() - temp3.getBaseCost();
			} else {
				nextIncrease = increase;
			}
			
			if (assClips == null)
				addClips = increase;
			
			// From the next row, in strides of clipsLevel, each row whose cost is within clipCost
			// plus the allowance adds a level. The first row that is too dear stops the walk.
			for (int i = selectedIndex + 1 + this.currentLevels; i < this.getOptions().size() && i >= 0; i += this.clipsLevel) {
				
				Adder ad = this.getOptions().get(i);
				
				if (ad.getBaseCost() <= clipCost + addClips) {
					cLevel++;
					// The row without the offset is checked: a level counts as an advantage when
					// the other adders' cost plus that row's cost is positive.
					Adder orig = this.getOptions().get(i - this.currentLevels);
					if ((cost + orig.getBaseCost() > 0))
						advLevel++;
				} else {
					skipClips = true;
					break;
				}
				
			}
			
			// This loop runs only when the offset already lies past the end of the table, and it
			// extrapolates one level per missing row.
			if (!skipClips) {
				Adder original = this.getOptions().get(this.getOptions().size() - 1);
				for (int i = this.getOptions().size(); i < selectedIndex + this.currentLevels; i++) {
					cLevel++;
					double newValue = original.getBaseCost() + increase * (i - this.getOptions().size());
					if ((cost + newValue > 0))
						advLevel++;
				}
			}
			
			// When the counted levels reach past the table, the cost is cLevel times the step;
			// otherwise it is the real gap between the start row and the row cLevel strides later.
			if (!(selectedIndex + this.currentLevels < this.getOptions().size() - (this.clipsLevel * cLevel)) || !(selectedIndex + this.currentLevels >= 0)) {
				
				clips.setBaseCost(cLevel * increase);
				clips.setMinimumCost(increase);
				clips.setMinimumLevel(1);
				clips.setLevels(cLevel);
				clips.setLevelCost(0);
				clips.setMaxCost(10);
				
				if (assClips != null) {
					assClips.setLevels(cLevel);
					assClips.setMinimumLevel(1);
					assClips.setBaseCost(cLevel * increase);
					assClips.setLevelCost(0);
					assClips.setMinimumCost(increase);
					assClips.setMaxCost(10);
				}
				
			} else {
				
				Adder ending = this.getOptions().get(selectedIndex + this.currentLevels);
				Adder starting = this.getOptions().get(selectedIndex + this.currentLevels + (this.clipsLevel * cLevel));
				clips.setBaseCost(starting.getBaseCost() - ending.getBaseCost());
				clips.setLevelCost(0);
				clips.setLevels(cLevel);
				clips.setMinimumLevel(1);
				clips.setMinimumCost(increase);
				clips.setMaxCost(10);
				
				if (assClips != null) {
					assClips.setBaseCost(starting.getBaseCost() - ending.getBaseCost());
					assClips.setLevelCost(0);
					assClips.setLevels(cLevel);
					assClips.setMinimumLevel(1);
					assClips.setMinimumCost(increase);
					assClips.setMaxCost(10);
				}
				
			}
			
			int multiplier = 1;
			
			// Example with factors 2 and 4: cLevel 3 and advLevel 1 give 2^2*4=16 clips. When
			// every level is an advantage, the first factor is forced to 1.
			multiplier = (int)Math.pow(this.clipsMultiplier, cLevel - advLevel);
			
			if (advLevel > 0) {
				
				if (cLevel - advLevel <= 0) {
					multiplier = 1;
				}
				
				multiplier = multiplier * (int)Math.pow(this.clipsAdvantageMultiplier, advLevel);
				
			}
			
			clips.setDisplay(multiplier + " clips");
			clips.setAlias(clips.getDisplay());
			
			if (assClips != null) {
				assClips.setDisplay(multiplier + " clips");
				assClips.setAlias(assClips.getDisplay());
				this.currentLevels += this.clipsLevel * cLevel;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean useMultiplier() {
		return false;
	}
	
	/**
	 * Same pruning rule as cleanAssignedAdders, but judged on the progenitor. For an instant,
	 * non-prefab Power without LINGERING or TIMELIMIT it removes CONTINUING and FUEL entries,
	 * walking backwards so that removals do not skip entries.
	 */
	private void validationCheck() {
		
		if (this.getProgenitor() != null && GenericObject.findObjectByID(this.getProgenitor().getAssignedModifiers(), "LINGERING") == null && GenericObject.findObjectByID(this.getProgenitor().getAssignedModifiers(), "TIMELIMIT") == null) {
			
			if (this.getProgenitor() instanceof Power && ((Power)this.getProgenitor()).getDuration().equals("INSTANT") && !this.getProgenitor().getIsPrefab()) {
				
				for (int i = getAssignedAdders().size() - 1; i >= 0; i--) {
					
					Adder a = getAssignedAdders().get(i);
					
					if (a.getXMLID().equals("CONTINUING")) {
						this.getAssignedAdders().remove(i);
					} else if (a.getXMLID().indexOf("FUEL") >= 0) {
						this.getAssignedAdders().remove(i);
					}
					
				}
				
				return;
				
			}
			
		}
		
	}

}
