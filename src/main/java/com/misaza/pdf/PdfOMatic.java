/*
 * The Java view of the script object: a resource-folder setter and two input-to-output file
 * conversions.
 */
package com.misaza.pdf;

public interface PdfOMatic {
  public void setResourceDir(String resourceDir);
  public void characterFifth(String inputFile, String outputFile);
  public void characterSixth(String inputFile, String outputFile);
}
