/*
 * Buys a knowledge skill, Danger Sense and a contact through Program.buy. Each lambda step acts on
 * the open dialog in the order given. Some steps set widgets, and later steps assert on how the
 * dialog has changed, such as an adder row that appears or disappears, the roll label or the Real
 * Cost label. Each test then checks the bought object's cost and its Column 2 text.
 */
package com.misaza.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.Dialogs;
import com.misaza.HeroDesigner;
import com.misaza.Program;
import com.misaza.objects.Adder;
import com.misaza.objects.perks.Contact;
import com.misaza.objects.skills.CharacteristicChoice;
import com.misaza.objects.skills.KnowledgeSkill;
import com.misaza.objects.talents.DangerSense;
import com.misaza.ui.widgets.AdderPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The dialogs of knowledge skills, Danger Sense and contacts: what is set in their
 * widgets while buying shows in the ability's text and cost.
 */
class AbilityDialogsTest {
	/** Types into the editable input combo of a dialog. */
	static void input(GenericDialog d, String text) {
		// Fails with the ability's input label when the combo cannot be typed into, instead of
		// failing later on a wrong cast or ignored text.
		assertTrue(d.exampleCombo.isEditable(), "no field to type the " + d.object.getInputLabel() + " in");
		((JTextField) d.exampleCombo.getEditor().getEditorComponent()).setText(text);
	}

	@Test
	void knowledgeSkillDialogSetsSectionCharacteristicAndLevels() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		// The first step finds the section combo by its first item, "Groups", and picks "Places",
		// which gives the AREA type asserted below.
		KnowledgeSkill ks = Program.buy(Program.SKILLS, Program.available(HeroDesigner.getActiveTemplate().getSkills(), "KNOWLEDGE_SKILL"), 0,
			d -> Dialogs.find(d, JComboBox.class, c -> c.getItemCount() > 0 && "Groups".equals(c.getItemAt(0))).setSelectedItem("Places"),
			d -> {
				JComboBox<?> characteristic = ((SkillDialog) d).characteristicCombo;
				// The assertion below shows the choice with characteristic index 5 as INT-based.
				for (int i = 0; i < characteristic.getItemCount(); i++)
					if (((CharacteristicChoice) characteristic.getItemAt(i)).getCharacteristic() == 5)
						characteristic.setSelectedIndex(i);
			},
			d -> d.levelTF.setCurrent(1),
			d -> input(d, "New York City"));
		// An INT-based area knowledge: 3 points for 9 + INT/5, +1 a point.
		assertEquals("AREA", ks.getSelectedType());
		// 3 points plus the one level bought is 4, and one level adds 1 to the 12- roll.
		assertEquals(4, ks.getRealCost());
		assertEquals("AK: New York City (INT-based) 12-", ks.getColumn2Output());
	}

	@Test
	void dangerSenseDialogOffersIntuitionalOnlyForTheImmediateVicinity() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		DangerSense sense = Program.buy(Program.TALENTS, Program.available(HeroDesigner.getActiveTemplate().getTalents(), "DANGER_SENSE"), 0,
			d -> d.levelTF.setCurrent(3),
			d -> Program.tick(d, "AREA"),
			d -> Program.tick(d, "SENSE"),
			d -> {
				// Before the area is set to GENERAL_AREA, Intuitional must still be offered, so
				// that its absence later shows a change made by the area choice.
				assertNotNull(row(d, "INTUITIONAL"));
				// Each adder row has one combo, so the first combo found is the area's option
				// list.
				JComboBox<?> options = Dialogs.find(row(d, "AREA"), JComboBox.class, c -> true);
				for (int i = 0; i < options.getItemCount(); i++)
					if (((Adder) options.getItemAt(i)).getXMLID().equals("GENERAL_AREA"))
						options.setSelectedIndex(i);
			},
			d -> {
				assertNull(row(d, "INTUITIONAL"), "Intuitional is offered beyond the immediate vicinity");
				assertNotNull(Dialogs.find(d, JLabel.class, l -> "14-".equals(l.getText())));
				assertEquals("Real Cost: 23", d.realCostLbl.getText());
			});
		// 10 points + 3 levels + general area (5) + functions as a sense (5); 9 + INT/5 + 3.
		assertEquals(23, sense.getRealCost());
		String text = sense.getColumn2Output();
		assertTrue(text.startsWith("Danger Sense (general area, in combat") && text.endsWith(" 14-"), text);
	}

	/** The row of an adder laid out in a dialog's extras; null when the dialog offers none. */
	static AdderPanel row(GenericDialog d, String xmlid) {
		// Matches the first AdderPanel whose adder has this XMLID anywhere in the dialog's
		// component tree.
		return Dialogs.find(d, AdderPanel.class, p -> p.getAdder().getXMLID().equals(xmlid));
	}

	@Test
	void contactDialogSetsLevelsAndBenefitsAndShowsTheRoll() throws Exception {
		Program.newHero("builtIn.Superheroic.hdt");
		// The name is typed first, and it shows up later in the output text after "Contact:".
		Contact contact = Program.buy(Program.PERKS, Program.available(HeroDesigner.getActiveTemplate().getPerks(), "CONTACT"), 0,
			d -> input(d, "Commissioner"),
			d -> d.levelTF.setCurrent(4),
			d -> Program.tick(d, "USEFUL"),
			d -> Program.tick(d, "GOODRELATIONSHIP"),
			d -> {
				// At 4 levels the roll label must read 13-, and the cost label must already show
				// the final 6 before the dialog closes.
				assertNotNull(Dialogs.find(d, JLabel.class, l -> "13-".equals(l.getText())));
				assertEquals("Real Cost: 6", d.realCostLbl.getText());
			});
		// 1 point a level (13- at 4) and 1 point a benefit.
		assertEquals(6, contact.getRealCost());
		String text = contact.getColumn2Output();
		assertTrue(text.startsWith("Contact:  Commissioner (") && text.contains("Good relationship") && text.endsWith(") 13-"), text);
	}
}
