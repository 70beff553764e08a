/*
 * Wraps a characteristic code read from the CHARACTERISTIC value of an XML element and converted
 * by Constants. Equality and hash both use only that integer, so two choices with the same
 * characteristic count as the same key in sets and maps, and toString shows the characteristic's
 * name from Constants.
 */
package com.misaza.objects.skills;

import com.misaza.objects.GenericObject;
import com.misaza.util.Constants;
import com.misaza.util.XMLUtility;

import org.jdom.Element;

/** A characteristic that a skill (or potentially any other object) may be based on.
 */
public class CharacteristicChoice extends GenericObject
{
	protected int characteristic;
	
	public CharacteristicChoice(Element e)
	{
		super(e);
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof CharacteristicChoice)
			return ((CharacteristicChoice)obj).getCharacteristic()==getCharacteristic();
		else return false;
	}
	
	public int getCharacteristic()
	{
		return characteristic;
	}
	
	public int hashCode()
	{
		return getCharacteristic();
	}
	
	protected void init(Element e)
	{
		characteristic=0;
		
		super.init(e);
		
		String value=XMLUtility.getValue(e,"CHARACTERISTIC");
		
		if (value==null || value.trim().length()==0)
			characteristic=0;
		
		characteristic=Constants.getCharacteristicInteger(value);
	}
	
	public String toString()
	{
		return Constants.getCharacteristicString(characteristic);
	}
}
