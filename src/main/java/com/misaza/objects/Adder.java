/*
 * Adder models an optional add-on to a parent object: it is built from an XML template element
 * through init, saved to and restored from an ADDER element, and reports its cost and display
 * text. A selected adder uses its own base and per-level cost and its own alias text. An
 * unselected one acts as a container, summing and listing its assigned child adders recursively.
 * The cost methods clamp the result to minimumCost or maxCost when those limits are set, and
 * equals compares adders by XMLID, exclusivity, options and levels.
 */
package com.misaza.objects;

import com.misaza.HeroDesigner;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.util.XMLUtility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Adder extends GenericObject {
	/**
	 * selectable ends up false when init finds no parseable BASECOST, unless the element has
	 * OPTION children; availableCheck switches equals to a looser identity comparison.
	 */
	private boolean selectable, selected,availableCheck;
	private boolean includeInBase;
	private boolean isGroup=false, isPrivate=false;
	/**
	 * Hold the text of each non-blank EXCLUDES and REQUIRES child element, stored untrimmed.
	 */
	private ArrayList<String> excludes, requires;
	private boolean displayInString, showAlias, required;
	
    public Adder(Element e) {super(e);}
    
    /**
     * This constructor does not call init, so it sets defaults directly; includeInBase and isGroup
     * keep Java's default false.
     */
    public Adder() {    
		excludes = new ArrayList<String>();
		requires = new ArrayList<String>();
    	assignedModifiers = new ArrayList<Modifier>();
		assignedAdders = new ArrayList<Adder>();
		
		multiplier = 1;
		selectable = true;
		selected = false;
		availableCheck=false;
		displayInString=true;
		required=false;
		showAlias=true;
		isPrivate=false;
	}
    
    /**
     * required is passed through isRequired(), so a clone of an adder with no options and zero
     * level cost always has required false.
     */
    public Adder clone(){
    	Adder transfer  = (Adder) super.clone();
    	transfer.setRequired(isRequired());
    	transfer.setIncludeInBase(includeInBase);
    	return transfer;
    }
    
    public void setRequired(boolean b){required = b;}

    public boolean isPrivate() {return isPrivate;}
    
    public void setPrivate(boolean b) {isPrivate=b;}
    
    /**
     * A required adder counts as part of the base even when includeInBase is false.
     */
    public boolean includeInBase() {return includeInBase || isRequired();}
    
    public void setIncludeInBase(boolean b) {includeInBase=b;}
    
    public boolean isCustom(){
    	return getXMLID().equals("GENERIC_OBJECT") || getXMLID().equals("ADDER");
    }
    
	/**
	 * With no sources set in preferences, every adder qualifies; otherwise it qualifies as soon as
	 * one configured source is among this adder's sources.
	 */
	public boolean includedInTemplate() {
		if (HeroDesigner.getInstance().getPrefs().getSources().size()>0) {
			for (String s : HeroDesigner.getInstance().getPrefs().getSources()) {
				if(this.sources.contains(s)) return true;
				}
			return false;
		}
		else {
			return true;
		}
	}
    
    /**
     * Fields are copied by reference, so lists such as options and types are the same objects as
     * in g.
     */
    public Adder(GenericObject g){
      // init on an empty ADDER element finds no BASECOST and marks the adder unselectable, which
      // is why selectable is set back to true below.
      init(new Element("ADDER"));
    	this.alias =g.alias;
    	this.availableAdders=g.availableAdders;
    	this.availableModifiers=g.availableModifiers;
    	this.baseCost=g.baseCost;
    	this.definition=g.definition;
    	this.display=g.display;
    	this.dynamicDisplay=g.dynamicDisplay;
    	this.examples=g.examples;
    	this.exclusive=g.exclusive;
    	this.fixedValue=g.fixedValue;
    	this.input=g.input;
    	this.inputLabel=g.inputLabel;
    	this.levelCost=g.levelCost;
    	this.levelMultiplier=g.levelMultiplier;
    	this.levelPower=g.levelPower;
    	this.levels=g.levels;
    	this.levelValue=g.levelValue;
    	this.maxCost=g.maxCost;
    	this.maxLevel=g.maxLevel;
    	this.maxSet=g.maxSet;
    	this.minimumCost=g.minimumCost;
    	this.minimumLevel=g.minimumLevel;
    	this.minSet=g.minSet;
    	this.name=g.name;
    	this.notes=g.notes;
    	this.options=g.options;
    	this.otherInputAllowed=g.otherInputAllowed;
    	this.selectedOption=g.selectedOption;
    	this.types=g.types;
    	this.userInput=g.userInput;
      this.xmlID=g.xmlID;
    	this.selectable=true;
    	this.showAlias=true;
    	// Re-selecting through the setter applies whatever setSelectedOption does to the copied
    	// option.
    	if(this.selectedOption!=null) this.setSelectedOption(this.selectedOption);
    }

    public void setXMLID(String id){this.xmlID=id;}

	/**
	 * Every flag is reset before parsing so values from an earlier init do not survive.
	 */
	protected void init(Element adder) {
    	super.init(adder);
    	excludes = new ArrayList<String>();
    	requires = new ArrayList<String>();
    	selectable = true;
    	selected = false;
    	availableCheck=false;
    	displayInString=true;
    	isGroup=false;
    	showAlias=true;
    	isPrivate=false;
    	includeInBase=false;
    
    	// BASECOST decides selectability: "5" sets baseCost to 5 and selectable; a blank value, no
    	// value or "abc" leaves the adder unselectable.
    	String temp = XMLUtility.getValue(adder,"BASECOST");
    	if(temp!=null && temp.trim().length()>0){
    		try{
    			baseCost = Double.parseDouble(temp);
    	    	selectable = true;
    		}catch(Exception e){selectable=false;}
    	}else{selectable=false;}
    	    	
    	temp = XMLUtility.getValue(adder,"XMLID");
    	if(temp!=null && temp.trim().length()>0){
    		this.setXMLID(temp.trim());
    	}
    	
    	temp=XMLUtility.getValue(adder, "REQUIRED");
    	if (temp != null && temp.trim().length() > 0) {
    		// Yes/no values are true when the trimmed text starts with Y in any case: "yes" and
    		// "Y" give true, "No" and "maybe" give false.
    		required=temp.trim().toUpperCase().startsWith("Y");
    	}

    	temp=XMLUtility.getValue(adder, "INCLUDEINBASE");
    	if (temp != null && temp.trim().length() > 0) {
    		includeInBase=temp.trim().toUpperCase().startsWith("Y");
    	}
    	
    	temp=XMLUtility.getValue(adder, "SHOWALIAS");
    	if (temp != null && temp.trim().length() > 0) {
    		showAlias=temp.trim().toUpperCase().startsWith("Y");
    	}
    	
    	temp=XMLUtility.getValue(adder, "DISPLAYINSTRING");
    	// Only a value starting with N changes DISPLAYINSTRING; anything else keeps the default
    	// true.
    	if (temp != null) {
    		if (temp.trim().toUpperCase().startsWith("N")) {displayInString=false;}
    	}
    	
    	for(Element p :(List<Element>)adder.getChildren("EXCLUDES")){
    		if(p.getText() != null && p.getText().trim().length()>0){excludes.add(p.getText());}
    	}
    	for(Element p :(List<Element>)adder.getChildren("REQUIRES")){     	    
    		if(p.getText() != null && p.getText().trim().length()>0)
    			requires.add(p.getText());
    	}
//    	Elements with OPTIONs are selectable   	
    	if(adder.getChildren("OPTION").iterator().hasNext()) selectable=true;

    	
    	
    	// The first option becomes the default selection.
    	if(this.getOptions().size()>0){
    		this.setSelectedOption(this.getOptions().get(0));
    	}
    	if(this.getAvailableAdders().size() >0){
    		isGroup=true;
    	}
    }
	
	/**
	 * The required flag counts only for adders with options or a nonzero level cost.
	 */
	public boolean isRequired(){
		//only return required for things that have a cost
		if((getOptions()==null || getOptions().size()==0) && getLevelCost()==0) return false; 
		else return required;
	}
	
	/**
	 * REQUIRED and INCLUDEINBASE are written from the effective getters, so the saved values
	 * follow their rules. SELECTED is written as YES/NO, which restoreFromSave still reads by its
	 * leading Y.
	 */
	public Element getSaveXML(){
    	Element save = getGeneralSaveXML();
    	save.setName("ADDER");
    	save.setAttribute("SHOWALIAS", showAlias?"Yes":"No");
    	save.setAttribute("PRIVATE", isPrivate?"Yes":"No");
    	save.setAttribute("REQUIRED",this.isRequired()?"Yes":"No");
    	save.setAttribute("INCLUDEINBASE",this.includeInBase()?"Yes":"No");
    	save.setAttribute("DISPLAYINSTRING",this.displayInString()?"Yes":"No");
    	save.setAttribute("GROUP",isGroup?"Yes":"No");
    	// Level data is written only for adders that have a level cost.
    	if(this.getLevelCost()!=0){
    		save.setAttribute("LVLCOST",""+this.getLevelCost());
    		save.setAttribute("LVLVAL",""+this.getLevelValue());
    	}
    	save.setAttribute("SELECTED",(selected?"YES":"NO"));
    	return save;
    }
    
    /**
     * A missing flag keeps its current value, except SELECTED and PRIVATE, which become false when
     * absent.
     */
    public void restoreFromSave(Element e){
    	super.restoreFromSave(e);
    	String temp = XMLUtility.getValue(e,"SELECTED");
    	if(temp!=null && temp.trim().toUpperCase().startsWith("Y")){setSelected(true);}
    	else{setSelected(false);}
    	
    	// XMLID is set even when the value is missing.
    	this.setXMLID(XMLUtility.getValue(e,"XMLID"));
    	
    	temp = XMLUtility.getValue(e,"DISPLAYINSTRING");
    	if(temp!=null && temp.trim().length()>0)
    		displayInString=temp.trim().toUpperCase().startsWith("Y");
    	
    	temp = XMLUtility.getValue(e,"REQUIRED");
    	if(temp!=null && temp.trim().length()>0)
    		required=temp.trim().toUpperCase().startsWith("Y");
    	
    	temp = XMLUtility.getValue(e,"INCLUDEINBASE");
    	if(temp!=null && temp.trim().length()>0)
    		includeInBase=temp.trim().toUpperCase().startsWith("Y");
    	
    	temp = XMLUtility.getValue(e,"PRIVATE");
    	isPrivate=temp!=null && temp.trim().toUpperCase().startsWith("Y");
    	
    	temp = XMLUtility.getValue(e,"GROUP");
    	if(temp!=null && temp.trim().length()>0)
    		isGroup=temp.trim().toUpperCase().startsWith("Y");
 	
     	temp = XMLUtility.getValue(e,"SHOWALIAS");
    	if(temp!=null && temp.trim().length()>0)
    		showAlias=temp.trim().toUpperCase().startsWith("Y");
     	
    	// An unparseable LVLCOST or LVLVAL is ignored and the previous value kept.
    	temp = XMLUtility.getValue(e,"LVLCOST");
    	if(temp!=null){
    		try{
    			levelCost = Double.parseDouble(temp);
    		}catch(Exception f){}
    	}   	
    	temp = XMLUtility.getValue(e,"LVLVAL");
    	if(temp!=null){
    		try{
    			levelValue = Double.parseDouble(temp);
    		}catch(Exception f){}
    	}
    }
    
    public boolean isSelectable(){ return selectable; }
    
    public boolean isSelected(){ return selected; }
    
    public void setSelected(boolean selected){ this.selected=selected; }
    
    /**
     * Exclusivity is read from the argument. An exclusive adder with the same XMLID is equal
     * outright, except DETECT, which compares display text, and custom adders, which go on to the
     * checks below. An exclusive argument with a different XMLID is never equal to a non-custom
     * adder.
     */
    public boolean equals(Object obj){
    	if(obj instanceof Adder){
    		Adder a = (Adder)obj;
    		if(a.isExclusive() && a.getXMLID().equals(this.getXMLID())){
    			if(this.getXMLID().equals("ADDER") || this.getXMLID().equals("GENERIC_OBJECT")){
    				// custom adders fall through to the checks below
    			}else if(this.getXMLID().equals("DETECT")){
    				return (this.getDisplay().equals(a.getDisplay()));
    			}else{
    				return true;
    			}
    		}else if(a.isExclusive() && !(this.getXMLID().equals("ADDER") || this.getXMLID().equals("GENERIC_OBJECT"))){
    			return false;
    		}
    		
    		// If either side is marked for an availability check, custom adders match on display
    		// text and all others on XMLID alone.
    		if(this.isAvailableCheck() || a.isAvailableCheck()){
    			if(this.getXMLID().equals("ADDER") || this.getXMLID().equals("GENERIC_OBJECT")){
    				return (this.getDisplay().equals(a.getDisplay()));
    			}else{
    				return (this.getXMLID().equals(a.getXMLID()));
    			}
    		}else if(this.getID()==a.getID() && this.getColumn2Output().equals(a.getColumn2Output())){
    			if(this.getSelectedOption() != null && a.getSelectedOption()!=null){
    				if(this.getSelectedOption().equals(a.getSelectedOption())){
    					return (this.getLevels() == a.getLevels());
    				}else{return false;}
    			}else{
    				return (this.getLevels() == a.getLevels());
    			}
    		}else{
    			return false;
    		}
    	}else{
    		return false;
    	}
    }

    /**
     * Only XMLID is hashed, so every custom adder lands in the same bucket.
     */
    public int hashCode() {
        return this.getXMLID().hashCode();
    }
    
	/**
	 * The list is created on demand so callers never get null.
	 */
	public ArrayList<String> getExcludes(){ 
		if(excludes==null) excludes=new ArrayList<String>();
		return excludes; }
	public ArrayList<String> getRequires(){ return requires; }

	/**
	 * When selected, the alias (if shown), the selected option's alias and the input are joined
	 * with spaces, then the adder string follows after a comma. Alias "Range", option alias "x2",
	 * no input, empty adder string and 3 levels give "Range x2:  +3".
	 */
	public String getColumn2Output(){
		String addString = this.getAdderString();
		String output = "";
		if(this.isSelected()){
			if(showAlias) output+=getAlias();
			output=output.trim();
			if(this.getSelectedOption() != null){
				if(output.trim().length() > 0) output+=" ";
				output += getSelectedOption().getAlias();
			}
			if(this.getInput() != null && this.getInput().trim().length()>0){
				if(output.trim().length() > 0) output+=" ";
				output += this.getInput();
			}
		}
		if(addString.trim().length()>0){
			if(output.trim().length() > 0) output+=", ";
			output += addString;
		}
		// A display containing [LVL] places the level itself, so the suffix is left out.
		if(this.getLevels() > 0 && display.indexOf("[LVL]")<0) {
			output += ":  +"+this.getLevels();
		}
		return output;
	}
  
  /**
   * A selected adder costs base plus (levels / levelValue) * levelCost: base 5, 6 levels,
   * levelValue 2 and levelCost 3 give 5 + 9 = 14. An unselected one sums its assigned adders' real
   * cost. The minimum is applied only to a negative total and the maximum only to a positive one.
   */
  public double getTotalCost() {
	  double temp = 0;
	  if (isSelected()) {
		  temp+=getBaseCost();
		  if (levelValue!=0) {
			  temp+=((getLevels()/levelValue)*levelCost);
		  }
	  }
	  else {
		  for(Adder a:this.getAssignedAdders()) {
			  temp+= a.getRealCost();
		  }
	  }
	  if (temp < minimumCost && this.minSet && temp<0) {
		  temp = getMinimumCost();
	  }
	  else if (temp > maxCost && this.maxSet && temp>0) {
		  temp = getMaxCost();
	  }
	  return temp;
  }  
  
  /**
   * unselectedBase true forces the adder's own base and level cost even when it is not selected.
   */
  public double getTotalCost(boolean unselectedBase) {
	  double temp = 0;
	  if (isSelected() || unselectedBase) {
		  temp+=getBaseCost();
		  if (levelValue!=0) {
			  temp+=((getLevels()/levelValue)*levelCost);
		  }
	  }
	  else {
		  for(Adder a:this.getAssignedAdders()) {
			  temp+= a.getRealCost();
		  }
	  }
	  if (temp < minimumCost && this.minSet && temp<0) {
		  temp = getMinimumCost();
	  }
	  else if (temp > maxCost && this.maxSet && temp>0) {
		  temp = getMaxCost();
	  }
	  return temp;
  }
  
  /**
   * Here the flag works the other way: the adder's own cost is used unless it is unselected and
   * unselectedBase is true, so getDoubleTotal() always uses its own cost.
   */
  public double getDoubleTotal(boolean unselectedBase) {
	  double temp = 0;
	  if (isSelected() || !unselectedBase) {
		  temp+=getBaseCost();
		  if (levelValue!=0) {
			  temp+=((getLevels()/levelValue)*levelCost);
		  }
	  }
	  else {
		  for(Adder a:this.getAssignedAdders()) {
			  temp+= a.getRealCost();
		  }
	  }
	  if (temp < minimumCost && this.minSet && temp<0) {
		  temp = getMinimumCost();
	  }
	  else if (temp > maxCost && this.maxSet && temp>0) {
		  temp = getMaxCost();
	  }
	  return temp;
  }
  
  public double getDoubleTotal() {
	  return getDoubleTotal(false);
  }

  public boolean isGroup(){ return isGroup; }
  
  /**
   * Groups sort before non-groups, then by alias; other GenericObjects compare by adder string,
   * and anything else by toString.
   */
  public int compareTo(Object o){
		if(o instanceof Adder){
			Adder that = (Adder)o;
			String s1 = this.getAlias();
			String s2 = that.getAlias();
			if(this.isGroup()!=that.isGroup()){
				if(this.isGroup()) return -1;
				else return 1;
			}else{
				return s1.compareTo(s2);
			}
		}else if(o instanceof GenericObject){
				GenericObject that = (GenericObject)o;
				String s1 = this.getAdderString();
				String s2 = that.getAdderString();
				return s1.compareTo(s2);
		}else{
			return this.toString().compareTo(o.toString());
		}
	}
  
  /**
   * Text is added only when this adder is selected and the displayInString field is set, but
   * assigned adders are visited either way.
   */
  public void addAliasToVector(ArrayList<String> v){
  	if(isSelected() && displayInString){
  		String out = "";
  		if(showAlias) out+=getAlias();
  		out=out.trim();
  		if(this.getSelectedOption() != null){
  			if(out.trim().length() > 0) out+=" ";
  			out += getSelectedOption().getAlias();
  		}
  		if(this.getInput() != null && this.getInput().trim().length()>0){
  			if(out.trim().length() > 0) out+=" ";
  			out += this.getInput();
  		}
  		if(this.getLevels() > 0 && display.indexOf("[LVL]")<0) {
   			// With levelPower 1 the suffix is the level times the multiplier; otherwise it is
   			// multiplier * power^levels as an integer, so multiplier 1, power 2 and 3 levels give
   			// "x8".
   			String temp = "+"+(this.getLevels()*this.getLevelMultiplier());
  			if(this.levelPower!=1) temp = "x"+NumberFormat.getIntegerInstance().format(this.getLevelMultiplier()*java.lang.Math.pow(this.getLevelPower(),this.getLevels()));
   			out += ":  "+temp;
  		}
  		v.add(out);
  	}
  	Iterator<Adder> i = this.getAssignedAdders().iterator();
  	while(i.hasNext()) i.next().addAliasToVector(v);
  }

	private boolean isAvailableCheck() {
		return availableCheck;
	}
	
	public void setAvailableCheck(boolean b){
		availableCheck=b;
	}
  
   /**
    * A selected adder checks its own types; an unselected one is true if any assigned adder
    * contains the type, checked recursively.
    */
   public boolean containsType(String type) {
	   if (isSelected()) {
		   return types.contains(type);
	   }
	   else {
		   for (Adder a:assignedAdders) {
			  if (a.containsType(type)) return true;
		   }
	   }
	   return false;
   }

   public void setSelectable(boolean b){ selectable=b; }
   
   public String toString(){
   	if(this.isSelected()) return this.getAlias();
   	else return super.toString();
   }
	/**
	 * A blank alias hides the adder whatever the flag says; alias must not be null.
	 */
	public boolean displayInString() {
		if(this.alias.trim().length()==0) return false;
		return displayInString;
	}
	public void setDisplayInString(boolean displayInString) {
		this.displayInString = displayInString;
	}
}
