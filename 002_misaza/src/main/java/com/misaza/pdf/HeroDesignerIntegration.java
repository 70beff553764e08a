package com.misaza.pdf;

import java.io.File;

import org.jruby.embed.PathType;
import org.jruby.embed.ScriptingContainer;

public class HeroDesignerIntegration {
	
	private PdfOMatic pom;

	public HeroDesignerIntegration() {
		String scriptPath = System.getProperty("user.dir") + System.getProperty("file.separator") + "lib/pdf_o_matic.rb";

		// fall back to the script inside the pdfomatic directory
		if (!new File(scriptPath).exists()) {
			// Both candidate paths are checked on the file system, then passed to the container as
			// an ABSOLUTE path.
			scriptPath =  System.getProperty("user.dir") + System.getProperty("file.separator") + "pdfomatic/lib/pdf_o_matic.rb";
		}
		ScriptingContainer instance = new ScriptingContainer();
		Object receiver = instance.runScriptlet(PathType.ABSOLUTE, scriptPath);
		// The script's final value must answer the PdfOMatic methods, since it is adapted to that
		// interface here.
		pom  = instance.getInstance(receiver, com.misaza.pdf.PdfOMatic.class);
		String resourceDir = System.getProperty("user.dir") + System.getProperty("file.separator") + "resources";
		if (!new File(resourceDir).exists()) {
			// Falls back to a relative "resources" path.
			resourceDir = "resources";
		}
		pom.setResourceDir(resourceDir);
	}
	
	/**
	 * Generates a 5th edition character sheet
	 * @param input - The character file to be rendered
	 * @param output - The name of the PDF file this will generate
	 */
	public void characterFifth(String input, String output) {
		pom.characterFifth(input, output);
	}
	
	/**
	 * Generates a 6th edition character sheet
	 * @param input
	 * @param output
	 */
	public void characterSixth(String input, String output) {
		pom.characterSixth(input, output);
	}
	
	/**
	 * If you wanted to run this from a command line, here's how you would do it
	 * @param args
	 */
	public static void main(String[] args) {
		// args[0] is the character file, args[1] the PDF to write; only fifth edition is produced.
		new HeroDesignerIntegration().characterFifth(args[0], args[1]);
	}
}
