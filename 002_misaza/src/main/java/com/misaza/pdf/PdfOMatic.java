package com.misaza.pdf;

//interface used to communicate with pdf_o_matic
//See HeroDesignerIntegration for usage details.
public interface PdfOMatic {

	/**
	 * Called once from the HeroDesignerIntegration constructor, before any sheet is generated.
	 */
	void setResourceDir(String resourceDir);

	void characterFifth(String input, String output);

	void characterSixth(String input, String output);
	
}
