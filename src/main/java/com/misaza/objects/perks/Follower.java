package com.misaza.objects.perks;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.ui.dialog.FollowerDialog;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.util.Rounder;
import com.misaza.util.XMLUtility;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A Follower perk, costed from the points the follower is built on.
 */
public class Follower extends Perk {
	/** The XML ID for this Perk */
	private static String xmlID = "FOLLOWER";
	
	/** Cost charged per overVal points the follower has above the hero's total points */
	private int overCost;
	
	/** Number of excess points that cost overCost */
	private int overVal;
	
	/** Cost of each multiplication step of the number of followers */
	private int multiplierCost;
	
	/** Factor the number of followers grows by per multiplication step */
	private int multiplierVal;
	
	/** Integer number of multiples of this follower */
	private int multiples;
	
	/** Number of base points a given follower is created with */
	private int basePoints;
	
	/** Number of disadvantage points a given follower is created with */
	private int disadPoints;
	
	/** character file the follower's points are read from */
	private String filePath;
	
	/** time the associated file was last read */
	private Date fileAssociationLastCheck;

	/**
	 * given the XML configuration of this object, configure it
	 * @param source	the XML element to pull configuration from
	 */
	public Follower(Element source) {
		super(source, xmlID);
	}
	
	/**
	 * Re-reads the associated file's points when the file changed after the last read. Does
	 * nothing without a path or a file.
	 */
	private void checkFileAssociation() {
		if(filePath == null)
			return;
		
		File checkFile = new File(filePath);
		if(!checkFile.exists()) {
			// A path that no longer exists falls back to the same file name in the save directory.
			checkFile = new File(HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + checkFile.getName());
		}
		
		if(!checkFile.exists())
			return;
		
		// The read time is set together with filePath and cleared with it, so it is non-null
		// whenever a path is set.
		if(checkFile.lastModified() > fileAssociationLastCheck.getTime())
			setFilePath(filePath);
	}
	
	/**
	 * Both are cleared together, keeping the path and its read time in step.
	 */
	public void clearFilePath() {
		filePath = null;
		fileAssociationLastCheck = null;
	}
	
	/**
	 * @return	number of base points a given follower is created with
	 */
	public int getBasePoints() {
		//check file association
		checkFileAssociation();
		
		return basePoints;
	}
	
	/**
	 * Code to output to the hero's column 2 in print view
	 */
	public String getColumn2Output() {
		String output = getAlias();
		
		if(getName() != null && getName().trim().length() > 0)
			output = "<i>" + getName() + ":</i>  " + output;
		
		String buyOns = getAdderString();
		if(buyOns.trim().length() > 0) {
			output += " (";
			output += buyOns;
			output += ")";
		}
		
		//add modifiers
		output += getModifierString();
			
		if(getEndUsage() > 0 && GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE") != null) {
			if(GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND") == null) {
				if(!HeroDesigner.getInstance().getPrefs().useWG()) {
					if(getUseENDReserve())
						output += " (uses END Reserve)";
					else
						output += " (uses Personal END)";
				}
			}
		}
		
		return output;
	}

	/**
	 * @return the general info dialog for editing this item
	 */
	public GenericDialog getDialog(boolean isNew, boolean isPower) {
		return new FollowerDialog(this, isNew, isPower);
	}
	
	/**
	 * @return	number of disadvantage points a given follower is created with
	 */
	public int getDisadPoints() {
		//check file association
		checkFileAssociation();
		
		return disadPoints;
	}

	/**
	 * @return	character file the follower's points are read from
	 */
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * @return	Integer number of multiples of this follower
	 */
	public int getMultiples() {
		return multiples;
	}
	
	/**
	 * @return	cost of each multiplication step of the number of followers
	 */
	public int getMultiplierCost() {
		return multiplierCost;
	}

	/**
	 * @return	factor the number of followers grows by per multiplication step
	 */
	public int getMultiplierVal() {
		return multiplierVal;
	}

	/**
	 * @return	cost charged per overVal excess points
	 */
	public int getOverCost() {
		return overCost;
	}

	/**
	 * @return	number of excess points that cost overCost
	 */
	public int getOverVal() {
		return overVal;
	}
	
	/**
	 * @return	the XML element representing this item (for individual saving)
	 */
	public Element getSaveXML() {
		Element me = super.getSaveXML();
		
		// The multiples are saved under NUMBER, the name restoreFromSave reads.
		me.setAttribute("NUMBER", getMultiples() + "");
		
		me.setAttribute("BASEPOINTS", basePoints + "");
		me.setAttribute("DISADPOINTS", disadPoints + "");
		
		// Only a path that was read successfully is saved. Restoring it reloads the points from
		// the file.
		if(filePath != null)
			me.setAttribute("FILE_ASSOCIATION", filePath);
		
		return me;
	}
	
	/**
	 * @return	total real cost of this follower
	 */
	public double getTotalCost() {
		enhancerApplied = null;
		
		double activeCost = getBaseCost();
		
		//points the hero has available
		int maxPointsAvailable = HeroDesigner.getActiveHero().getBasePoints() + HeroDesigner.getActiveHero().getDisadPoints() + HeroDesigner.getActiveHero().getExperience();
		// In 6E, disadvantage points don't count toward the hero's available points, and the over
		// rate below is never used.
		if(HeroDesigner.getActiveTemplate().is6E())
			maxPointsAvailable -= HeroDesigner.getActiveHero().getDisadPoints();
		
		// With 100 points available, a 100 + 25 follower pays 25 excess points at 1 per 1, plus
		// 100 / 5 * 1 = 20, for 45 before rounding and clamping.
		if((getBasePoints() + getDisadPoints()) > maxPointsAvailable && !HeroDesigner.getActiveTemplate().is6E()) {
			//points above the hero's total are charged at the over rate
			int usedPoints = getBasePoints();
			// Base points above the hero's total are charged only at the over rate, not at the
			// level rate as well.
			if(maxPointsAvailable < getBasePoints())
				usedPoints = maxPointsAvailable;
			
			activeCost += ((double)(getBasePoints() + getDisadPoints() - maxPointsAvailable ) / overVal) * overCost;
			activeCost += (usedPoints / levelValue) * levelCost;
		}
		else
			activeCost += (getBasePoints() / levelValue) * levelCost;
		
		// Counts the divisions by multiplierVal until the count is 1 or less. With 2: 1 follower
		// is 0 steps, 2 is 1 step, 3 is 2 steps, 8 is 3 steps. Each step costs multiplierCost.
		int multiplied = 0;
		
		double modifillier = getMultiples();
		while(modifillier > 1) {
			modifillier = modifillier / multiplierVal;
			
			multiplied++;
		}
		
		activeCost += multiplied * getMultiplierCost();
		
		//apply adders
		for(Adder adder : getAssignedAdders()) {
			// Positive adders go in before rounding and the min/max clamp.
			if(adder.getRealCost() > 0)
				activeCost += adder.getRealCost();
		}
		
		//round the cost
		activeCost = Rounder.roundHalfDown(activeCost);
		
		//apply minimum or maximum cost (if set)
		if(activeCost < minimumCost && minSet)
			activeCost = getMinimumCost();
		else if(activeCost > maxCost && maxSet)
			activeCost = getMaxCost();
		
		//apply adders
		for(Adder adder : getAssignedAdders()) {
			// Negative adders are applied after the clamp, so they can take the cost below the
			// minimum.
			if(adder.getRealCost() < 0)
				activeCost += adder.getRealCost();
		}
		
		//find an enhancer among the skills
		if(getTypes() != null && getTypes().size() > 0) {
			// Only the hero's skills are searched here, and the first matching enhancer ends the
			// search.
			for(GenericObject powerEntry : HeroDesigner.getActiveHero().getSkills()) {
				if(powerEntry instanceof Enhancer) {
					Enhancer enhancer = (Enhancer)powerEntry;
					
					boolean matchFound = false;
					
					for(String tempType : getTypes()) {
						if(enhancer.appliesToType(tempType)) {
							matchFound = true;
							break;
						}
					}
					
					if(matchFound) {
						enhancerApplied = enhancer;
						
						if(activeCost > enhancer.getCostSavings())
							activeCost -= enhancer.getCostSavings();
						else if(activeCost > 0)
							activeCost = 1; //an enhancer never lowers the cost below 1
						break;
					}	
				}
			}
		}
		
		return activeCost;
	}
	
	/**
	 * This function initializes this Perk.
	 * @param source 	the XML element to read XML settings from 
	 */
	protected void init(Element source) {
		// Defaults are set before the parent init and the XML reads, so values from the source can
		// replace them.
		display = "Follower";
		alias = "Follower";
		
		baseCost = 0;
		
		levelCost = 1;
		levelValue = 5;
		
		// getTotalCost clamps to these limits when minSet or maxSet is true.
		minimumCost = 1;
		maxCost = 10;
		
		overCost = 1;
		overVal = 1;
		multiplierCost = 5;
		multiplierVal = 2;
		
		multiples = 1;
		
		basePoints = 0;
		disadPoints = 0;
		
		//call parent
		super.init(source);
		
		//read xml
		String tempString = XMLUtility.getValue(source, "OVERCOST");
		// A missing or non-numeric value leaves the default in place. The same holds for the reads
		// below.
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				overCost = Integer.parseInt(tempString);
			} catch (Exception e) {
				;
			}
		}
		
		tempString = XMLUtility.getValue(source, "OVERVAL");
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				overVal = Integer.parseInt(tempString);
			} catch (Exception e) {
				;
			}
		}

		tempString = XMLUtility.getValue(source, "MULTIPLIERCOST");
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				multiplierCost = Integer.parseInt(tempString);
			} catch (Exception e) {
				;
			}
		}

		tempString = XMLUtility.getValue(source, "MULTIPLIERVAL");
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				multiplierVal = Integer.parseInt(tempString);
			} catch (Exception e) {
				;
			}
		}
	 }
	
	/**
	 * This function sets the configuration of this object from the values stored in the XML element passed in. 
	 * @param source	the XML element to pull the configuration from
	 */
	public void restoreFromSave(Element source) {
		//call parent
		super.restoreFromSave(source);
		
		// Each missing or unreadable attribute keeps the current value.
		String tempString = XMLUtility.getValue(source, "NUMBER");
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				multiples = Integer.parseInt(tempString);
			}
			catch(Exception e) {
				;
			}
		}
		
		tempString = XMLUtility.getValue(source, "BASEPOINTS");
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				basePoints = Integer.parseInt(tempString);
			}
			catch(Exception e) {
				;
			}
		}
		
		tempString = XMLUtility.getValue(source, "DISADPOINTS");
		if(tempString != null && tempString.trim().length() > 0) {
			try {
				disadPoints = Integer.parseInt(tempString);
			}
			catch(Exception e) {
				;
			}
		}
		
		// Read last, so points from the associated file replace the BASEPOINTS and DISADPOINTS
		// restored above.
		tempString = XMLUtility.getValue(source, "FILE_ASSOCIATION");
		if(tempString != null && tempString.trim().length() > 0) {
			setFilePath(tempString);
		}
	}
	
	/**
	 * @param basePoints	sets basePoints to specified value 
	 */
	public void setBasePoints(int basePoints) {
		this.basePoints = basePoints;
	}
	
	/**
	 * @param disadPoints	value to set disadPoints to
	 */
	public void setDisadPoints(int disadPoints) {
		this.disadPoints = disadPoints;
	}

	/**
	 * Reads the follower's points from the given character file.
	 * @param filePath	character file the follower's points are read from
	 */
	public void setFilePath(String filePath) {
		// A missing, unreadable or unparsable file returns early and keeps the previous path, read
		// time and points.
		File checkFile = new File(filePath);
		if(!checkFile.exists()) {
			checkFile = new File(HeroDesigner.getInstance().getPrefs().getSaveDir() + File.separator + checkFile.getName());
		}
		
		if(!checkFile.exists()) {
			return;
		}
		
		if(!checkFile.canRead()) {
			return;
		}
		
		try {
			// A non-validating parser with external entities turned off, so the file's entities
			// cannot pull in other files.
			SAXBuilder builder = new SAXBuilder(false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document currentDoc = builder.build(checkFile);
			
			//get basic information
			Element basicConfiguration = currentDoc.getRootElement().getChild("BASIC_CONFIGURATION");
			String tempString = XMLUtility.getValue(basicConfiguration, "BASE_POINTS");
			if(tempString != null && tempString.trim().length() > 0) {
				try {
					basePoints = Integer.parseInt(tempString);
				}
				catch(Exception e) {
					;
				}
			}
			
			tempString = XMLUtility.getValue(basicConfiguration, "DISAD_POINTS");
			if(tempString != null && tempString.trim().length() > 0) {
				try {
					disadPoints = Integer.parseInt(tempString);
				}
				catch(Exception e) {
					;
				}
			}
			
			tempString = XMLUtility.getValue(basicConfiguration, "EXPERIENCE");
			if(tempString != null && tempString.trim().length() > 0) {
				try {
					// Experience is added into the base points: 100 base and 15 experience give
					// 115.
					basePoints += Integer.parseInt(tempString);
				}
				catch(Exception e) {
					;
				}
			}
			
			// Set only after a successful parse. The path given is stored, not the save-directory
			// fallback.
			this.filePath = filePath;
			fileAssociationLastCheck = new Date();
		}
		catch(Exception e) {
			return;
		}
	}

	/**
	 * @param multiples	Integer number of multiples of this follower
	 */
	public void setMultiples(int multiples) {
		this.multiples = multiples;
	}
	
	/**
	 * @param multiplierCost	value to set multiplierCost to
	 */
	public void setMultiplierCost(int multiplierCost) {
		this.multiplierCost = multiplierCost;
	}
	
	/**
	 * @param multiplierVal	value to set multiplierVal to
	 */
	public void setMultiplierVal(int multiplierVal) {
		this.multiplierVal = multiplierVal;
	}

	/**
	 * @param overCost	value to set overCost to
	 */
	public void setOverCost(int overCost) {
		this.overCost = overCost;
	}

	/**
	 * @param overVal	value to set overVal to
	 */
	public void setOverVal(int overVal) {
		this.overVal = overVal;
	}

}
