/*
 * Saves the shared fully populated character and runs HeroDesignerIntegration.main on the saved
 * file and a PDF path. It then extracts the PDF's text with PDFBox and checks that the name, the
 * characteristic levels and an entry from each list appear.
 */
package com.misaza;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misaza.pdf.HeroDesignerIntegration;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * The PDF sheet command on a character saved by the program.
 */
class PdfSheetTest {
	@Test
	void theCommandWritesTheSavedCharactersSheet() throws Exception {
		Hero hero = ExportTest.heroWithEveryList("Kestrel Pdf");
		// The command reads the character from its saved file, so the save has to succeed first.
		assertTrue(Program.onEdt(() -> HeroDesigner.getInstance().saveHero(hero, false)));
		File pdf = new File(Program.dir, "kestrel.pdf");
		HeroDesignerIntegration.main(new String[] {hero.getSaveFile().getPath(), pdf.getPath()});
		String text;
		try (PDDocument document = Loader.loadPDF(pdf)) {
			text = new PDFTextStripper().getText(document);
		}
		// STR 10 and DEX 3 are the levels bought, not the totals of 20 and 13 that the HTML sheet
		// shows.
		for (String s : new String[] {"Name: Kestrel Pdf", "STR 10", "DEX 3", "Acrobatics", "Anonymity", "Ambidexterity",
			"Martial Strike", "Energy Blast 8", "Psychological Limitation", "Flight 5"})
			assertTrue(text.contains(s), s + " in\n" + text);
	}
}
