package com.misaza.objects.modifiers;

import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.powers.ForceWall;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Modifier that only Force Walls accept. Its adders are filtered so a defense type is offered only
 * when the wall already has some other defense and lacks that one.
 */
public class Transparent extends Modifier
{
	private static String xmlID = "TRANSPARENT";
	
	private ArrayList<Adder> origAdders;
	
	public Transparent(Element input)
	{
		super(input, xmlID);
	}
	
	/**
	 * Get assigned adders
	 * @return ArrayList of assigned adders
	 */
	public ArrayList<Adder> getAssignedAdders()
	{
		ArrayList<Adder> output = super.getAssignedAdders();
		// Walks backward so removing index i does not shift entries not yet visited.
		for (int i = output.size()-1; i >= 0; i--)
			if (!includeAdder(output.get(i).getXMLID()))
				output.remove(i);

		return output;
	}
	
	/**
	 * Provides a list of all adders that the user can select for this object
	 * @return ArrayList of available adders
	 */
	public ArrayList<Adder> getAvailableAdders()
	{
		// Filters a shallow copy, so removals here leave the superclass list unchanged.
		ArrayList<Adder> result = (ArrayList<Adder>) super.getAvailableAdders().clone();
		for (int i = result.size()-1; i >= 0; i--)
			if (!includeAdder(result.get(i).getXMLID()))
				result.remove(i);
		
		return result;
	}
	
	public String getColumn2Output()
	{
		String result = getAlias() + "";
		result = result + " to ";
		
		ArrayList<Adder> al = getAssignedAdders();
		
		// With nothing selected, this fixed text is returned and no cost is shown.
		if (al.size() == 0)
			return getAlias() + " to [no types selected]";
			
		int count = -1;
		
		for (Adder adder: al)
		{
			count++;

			// Joins aliases as "A", "A and B" or "A, B, and C": the last item gets "and", with a
			// comma only when there are three or more.
			if (count == al.size() - 1 && count > 0)
			{
				if (count > 1)
					result = result + ", ";
				else
					result = result + " ";
				result = result + "and ";
			}
			else
				if (count > 0)
					result = result + ", ";
			
			result = result + adder.getAlias();
		}
		result = result + " Attacks";
		
		double damage = getTotalValue();
		
		if (getInput() != null && getInput().trim().length() > 0)
		{
			if (result.trim().length() > 0)
				result = result + " ";
			result = result + getInput();
		}

		result = result.trim();
		
		// count1 ends as the number of "(" left unclosed by the alias and input. If it is
		// positive, the cost goes inside that open group after "; ". Otherwise a new group is
		// opened.
		int position = 0;
		int count1 = 0;
		
		// First count open parenthesis
		while (result.indexOf("(", position) >= 0)
		{
			position = result.indexOf("(", position) + 1;
			count1++;
		}
		
		// Next count closed parenthesis
		position = 0;
		while (result.indexOf(")", position) >= 0)
		{
			position = result.indexOf(")", position) + 1;
			count1--;
		}

		
		if (count1 <= 0)
			result = result + " (";
		else
			result = result + "; ";
		
		if (getComments().trim().length() > 0)
			result = result + getComments() + "; ";

		// Max is applied before min, so if both are set and the minimum is larger, the minimum
		// wins.
		if (damage > maxCost && maxSet)
			damage = maxCost;
		
		if (damage < minimumCost && minSet)
			damage = minimumCost;
		
		result = result + getFraction(damage) + ")";
		
		// Add the necessary closing parenthesis
		count1--;
		while (count1 > 0)
		{
			result = result + ")";
			count1--;
		}
		
		return result;
	}
	
	/**
	 * Determines if an adder is allowed to be included (for
	 * display in popup dialog and for inclusion in Column 2
	 * output)
	 * @param xmlID ID of adder
	 * @return true/false (true = allowed / false = not allowed)
	 */
	private boolean includeAdder(String xmlID)
	{
		// Without a Force Wall progenitor, no adder is offered.
		if (!(super.getProgenitor() instanceof ForceWall))
			return false;
		
		// This cast needs a ForceWall progenitor, which included() requires unless forceAllow() is
		// set.
		ForceWall parent = (ForceWall) super.getProgenitor();

		if (xmlID.equalsIgnoreCase("PD"))
			if (parent.getEdLevels() > 0 && parent.getPdLevels() == 0)
				return true;
			else
				return false;
		else if (xmlID.equalsIgnoreCase("ED"))
			if (parent.getPdLevels() > 0 && parent.getEdLevels() == 0)
				return true;
			else
				return false;
		else if (xmlID.equalsIgnoreCase("MD"))
			if ((parent.getPowdLevels() > 0 || providesFlashDefense()) && parent.getMdLevels() == 0)
				return true;
			else
				return false;
		else if (xmlID.equalsIgnoreCase("POWD"))
			if ((parent.getMdLevels() > 0 || providesFlashDefense()) && parent.getPowdLevels() == 0)
				return true;
			else
				return false;
		else if (xmlID.equalsIgnoreCase("FLASHD"))
			if ((parent.getMdLevels() > 0 || parent.getPowdLevels() > 0) && !providesFlashDefense())
				return true;
			else
				return false;
		
		// IDs other than the five defense types are always allowed.
		return true;
	}
	
	/**
	 * Determines if the parrent object is compatible with the 
	 * modifier.  If it is not, reason will be explained.
	 * @return Blank string = OK, reason = error
	 */
	public String included(GenericObject parent)
	{
		if (forceAllow())
			return "";
		
		if (parent instanceof ForceWall)
			return "";
		else
		{
			return "Transparent may only be applied to Force Walls.";
		}
	}
	
	protected void init (Element input)
	{
		super.init(input);
		
		// Keeps the adders as loaded, so restoreFromSave can find the one matching the selected
		// option.
		origAdders = availableAdders;
	}
	
	public boolean isLimitation()
	{
		return false;
	}

	/**
	 * Determines if parent objects provides flash defense
	 */
	private boolean providesFlashDefense()
	{
		if (getProgenitor() == null)
			return false;
		else if (getProgenitor().getAssignedAdders() == null)
			return false;
		else
		{
			// Only the first FLASHDEFENSE adder decides; any later ones are ignored.
			for (Adder adder: getProgenitor().getAssignedAdders())
				if (adder.getXMLID().equals("FLASHDEFENSE"))
					if (adder.getLevels() > 0)
						return true;
					else
						return false;
		}
		
		return false;
	}	
	
	/**
	 * This method restores Modifiers and properties thereof from saved Element.
	 * @param input Element from which Modifier and properties will come from
	 */
	public void restoreFromSave(Element input)
	{
		super.restoreFromSave(input);
		
		// If the selected option and one of the original assigned adders
		// share the same XML ID, need to link them together
		if (selectedOption != null)
		{
			Adder adder;
			for (int i = 0; i < origAdders.size(); i++)
			{
				adder = origAdders.get(i);
				if (adder.getXMLID().equals(selectedOption.getXMLID()))
				{
					// A clone marked as selected is assigned, not the entry kept in origAdders.
					adder = adder.clone();
					adder.setSelected(true);
					getAssignedAdders().add(adder);
					break;
				}
			}
		}		
	}
	
}
