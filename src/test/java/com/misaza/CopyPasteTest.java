/*
 * Tests the program's copy buffers through the Powers list. It copies and pastes an ability with
 * Ctrl+C and Ctrl+V, moves modifiers through the popup menu, and copies a list with its contents.
 * The hero's powers ArrayList is kept from the start and read after each step, so the asserts
 * index the flat list the list widget shows.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.ui.GenericObjectList;
import com.misaza.ui.dialog.ListDialog;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Copy and paste of abilities (Ctrl+C, Ctrl+V), of a list with its contents, and of modifiers
 * (the list's popup menu), through the program's copy buffers.
 */
class CopyPasteTest {
	@Test
	void abilitiesListsAndModifiersAreCopiedAndPasted() throws Exception {
		Hero hero = Program.newHero("builtIn.Superheroic.hdt");
		Program.onEdt(() -> {
			Program.tabs().setSelectedIndex(Program.POWERS);
			return null;
		});
		GenericObject blast = Program.available(HeroDesigner.getActiveTemplate().getPowers(), "ENERGYBLAST");
		GenericObjectList list = Program.list(Program.POWERS);
		ArrayList<GenericObject> powers = hero.getPowers();
		// Row 0 is a 6d6 blast, given a limitation through its edit dialog; row 1 is a 4d6 blast.
		Program.buy(Program.POWERS, blast, 6);
		Dialogs.edit(list, 0, d -> Dialogs.addModifier(d, "FEEDBACK"));
		Program.buy(Program.POWERS, blast, 4);

		// an ability: the copy is a new object with the same build
		Dialogs.ctrl(list, 0, 'C');
		// The paste goes after the selected row 1, so the copy lands at index 2.
		Dialogs.ctrl(list, 1, 'V');
		assertEquals(3, powers.size());
		assertNotEquals(powers.get(0).getID(), powers.get(2).getID());
		// The copy keeps the limitation's price: 15 points, as for row 0.
		assertEquals(15, powers.get(2).getRealCost(), "6d6 with a -1 limitation");
		// The copied modifier is a separate object, so editing it cannot change the original.
		assertNotSame(powers.get(0).getAssignedModifiers().get(0), powers.get(2).getAssignedModifiers().get(0));

		// modifiers: the 4d6 blast takes the -1 limitation
		Dialogs.popup(list, 0, "Copy Modifiers");
		Dialogs.popup(list, 1, "Paste Modifiers");
		// Row 1 now has the same -1 limitation, and its cost falls to 10.
		assertEquals(10, powers.get(1).getRealCost(), "4d6 with a -1 limitation");

		// a list with its contents
		Dialogs.when(ListDialog.class, d -> {
			Dialogs.field(d, "List Name:").setText("Folder");
			Dialogs.click(d, "OK");
		});
		Program.onEdt(() -> {
			// With row 2 selected, the new list goes in after the copy, at index 3.
			list.setSelectedIndex(2, false);
			return null;
		});
		Dialogs.menu(list, "New List...");
		// Bought while the new list is selected, so the 2-level blast goes inside the list at
		// index 4.
		Program.buy(Program.POWERS, blast, 2);
		Dialogs.ctrl(list, 3, 'C');
		// The copied list, with its child, goes in at index 3, so the original list moves to 5 and
		// its child to 6: seven entries in all.
		Dialogs.ctrl(list, 2, 'V');
		assertEquals(7, powers.size());
		List copy = (List) powers.get(3), folder = (List) powers.get(5);
		assertEquals(1, copy.getObjects().size());
		GenericObject child = copy.getObjects().get(0);
		// The child also sits in the hero's flat list, right after its list, and points back to
		// the copy as its parent.
		assertSame(powers.get(4), child);
		assertSame(copy, child.getParentList());
		assertNotSame(folder.getObjects().get(0), child);
		assertNotEquals(folder.getObjects().get(0).getID(), child.getID());
		// Costs by index, 0 to 6: the two lists cost nothing, and each 2-level blast costs 10.
		assertEquals(15 + 10 + 15 + 0 + 10 + 0 + 10, Program.onEdt(() -> hero.getSpentTotal()));
	}
}
