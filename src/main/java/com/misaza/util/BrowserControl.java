package com.misaza.util;

import com.misaza.HeroDesigner;

import java.io.IOException;

public class BrowserControl {
  private static final String WIN_ID = "Windows";
  private static final String WIN_PATH = "rundll32";
  private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
  private static final String UNIX_PATH = "netscape";
  
	/**
	 * Launches on a new thread so the mozilla waitFor below never blocks the caller. Failures are
	 * only printed to stderr.
	 */
	public static void displayURL(final String url) {
	  
    Thread t = new Thread(new Runnable(){
	  public void run() {
	    boolean windows = isWindowsPlatform();
		String cmd = null;
	    try {
  		  // A configured browser path takes precedence over every platform default.
  		  if (HeroDesigner.getInstance().getPrefs().getBrowserExecutablePath() != null &&
  		      HeroDesigner.getInstance().getPrefs().getBrowserExecutablePath().trim().length() > 0) {
			//if using the custom browser executable path
			cmd = HeroDesigner.getInstance().getPrefs().getBrowserExecutablePath().trim() + " " + url;
    	    Runtime.getRuntime().exec(new String[] { HeroDesigner.getInstance().getPrefs().getBrowserExecutablePath().trim(), url });
		  } else if (windows) {
            // cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
		    cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
            Runtime.getRuntime().exec(cmd);
		  } else if (HeroDesigner.macOSX) {
			// Runtime.exec(String) splits the command at whitespace, so spaces are encoded to keep
			// the URL as one argument.
			cmd = "open " + url.replaceAll(" ", "%20");
	      	Runtime.getRuntime().exec(cmd);
          } else {
           	// Try mozilla first; if it exits with an error, fall back to netscape.
           	cmd = "mozilla " + url;
           	Process p = null;
           	try {
           	  p = Runtime.getRuntime().exec(cmd);
           	} catch(IOException x) {
           	  // mozilla could not be started; netscape is tried below
           	}
           	try {
              // wait for exit code -- if it's 0, command worked,
              // otherwise we need to try netscape.
              int exitCode = p == null ? -1 : p.waitFor();
              if (exitCode != 0) {
                // Command failed, start up netscape instead
                cmd = UNIX_PATH + " " + url;
                Runtime.getRuntime().exec(cmd);
              }
            } catch(InterruptedException x) {
              System.err.println("Error bringing up browser, cmd='"+cmd+"'");
              System.err.println("Caught: "+x);
            }
          }  
	    } catch(IOException x) {
	      System.err.println("Could not invoke browser, command=" + cmd);
	      System.err.println("Caught: "+ x);
	    }
	  }
    });
	t.start();

  }
  
  public static boolean isWindowsPlatform() {
    
    // A null os.name counts as not Windows.
    String os = System.getProperty("os.name");
    if ( os != null && os.startsWith(WIN_ID))
      return true;
    else
      return false;
  
  }
  
  public static void main(String[] args) {
    displayURL("http://www.javaworld.com");
  }
}
