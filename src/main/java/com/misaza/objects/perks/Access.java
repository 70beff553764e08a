package com.misaza.objects.perks;

import org.jdom.Element;

public class Access extends Perk {
	private static String xmlID = "ACCESS";

	public Access(Element source) {
		super(source, xmlID);
	}

	public void restoreFromSave(Element source) {
		//keep the base cost; a saved base cost is read as the level count
		double baseCost = this.baseCost;
		super.restoreFromSave(source);
		
		// A restored cost of 0 or less keeps the restored levels. A cost of 3.7 becomes 3 levels.
		if(this.baseCost > 0)
			levels = (int)this.baseCost;
		
		//set back to base cost
		this.baseCost = baseCost;
	}
}
