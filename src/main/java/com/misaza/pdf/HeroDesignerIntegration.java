/*
 * Runs a Ruby script from the classpath in an embedded JRuby container and views the resulting
 * object as a PdfOMatic. It points the script at the "resources" folder under the working
 * directory, then forwards each conversion call with its input and output paths. main converts
 * args[0] into args[1] with characterFifth.
 */
package com.misaza.pdf;

import org.jruby.embed.PathType;
import org.jruby.embed.ScriptingContainer;

public class HeroDesignerIntegration {
  private PdfOMatic pom;
  
  public HeroDesignerIntegration() {
    String scriptFile = "lib/pdf_o_matic.rb";

    ScriptingContainer container = new ScriptingContainer();
    Object scriptlet = container.runScriptlet(PathType.CLASSPATH, scriptFile);
    pom = container.getInstance(scriptlet, PdfOMatic.class);
    String resourceDir = System.getProperty("user.dir") + System.getProperty("file.separator") + "resources";
    pom.setResourceDir(resourceDir);
  }
  
  public void characterFifth(String inputFile, String outputFile) {
    pom.characterFifth(inputFile, outputFile);
  }
  
  public void characterSixth(String inputFile, String outputFile) {
    pom.characterSixth(inputFile, outputFile);
  }
 
  public static void main(String[] args) {
    new HeroDesignerIntegration().characterFifth(args[0], args[1]);
  }
}
