package com.misaza;

import java.io.File;

public class Launcher {

    public static void main(String[] args) {
        AppPrefs prefs = new AppPrefs();
        prefs.restorePrefs();
        
        String localJava = System.getProperty("java.home") + File.separator + "bin" + File.separator;
        String pd = System.getProperty("user.dir");
        boolean nonSystemJava = System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") < 0;
        // On Windows the command runs javaw.exe found on the PATH. Heap sizes come from the
        // restored prefs, in megabytes, and the jar is HD6.jar in the working directory.
        String cmd = "javaw.exe -Xmx" + prefs.getMaximumHeapSize() + "m -Xms" + prefs.getMinimumHeapSize() + "m -cp \"" +
                     pd + File.separator + "HD6.jar\"" +
                     " com.misaza.HeroDesigner ";

        if (nonSystemJava) {
            cmd = localJava + "java -Xmx" + prefs.getMaximumHeapSize() + "m -Xms" + prefs.getMinimumHeapSize() + "m -cp \"" +
                  pd + File.separator + "HD6.jar\"" +
                  " com.misaza.HeroDesigner &";
        }

        // Each argument is quoted and followed by a space. The built command is executed only on Windows.
        for (String arg : args) {
            cmd += ("\"" + arg + "\" ");
        }

        // Outside Windows the designer runs in this JVM instead of a new process
        if (nonSystemJava) {
        	HeroDesigner.main(args);
        } else {
            try {
                Runtime.getRuntime().exec(cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
