/*
 * Sends debug messages and stack traces either to standard output or to a file named debug.out
 * that is opened on first use. Both methods share one static stream and one flag, so a file opened
 * by one is reused by the other.
 */
package com.sun.javascript;

import java.io.FileOutputStream;
import java.io.PrintStream;

public final class Debugger {
    /**
     * Opened at most once by whichever method first takes the file branch, then reused; it is
     * public and static, so the whole program shares it.
     */
    public static PrintStream outfile = null;

    private static boolean useSystemOut = true;

    private static final boolean redirectOutAndErr = false;

    //
    // Prints a message to System.out, or to the file "debug.out"
    // when System.out is not in use.
    //
    public static void trace(String msg) {
        try {
            if (useSystemOut) {
                System.out.println(msg);
            } else {
                if (outfile == null) {
                    outfile = new PrintStream(new FileOutputStream("debug.out"));
                }
                outfile.println(msg);
            }
        } catch (SecurityException e) {
            // Opening the file was refused, so the flag goes back to System.out for every later
            // call and this message is still printed there.
            useSystemOut = true;
            System.out.println(msg);
        } catch (NoClassDefFoundError e) {
            // Ignore
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printStackTrace(Throwable e) {
        try {
            if (useSystemOut) {
                e.printStackTrace();
            } else {
                if (outfile == null) {
                    outfile = new PrintStream(new FileOutputStream("debug.out"));
                    // Both standard streams are redirected so that the plain e.printStackTrace()
                    // below writes into the file; this happens only when this method is the one
                    // that opens it.
                    System.setOut(outfile);
                    System.setErr(outfile);
                }
                e.printStackTrace();
            }
        } catch (SecurityException ex) {
            useSystemOut = true;
            System.out.println(ex.getMessage());
        } catch (NoClassDefFoundError ex) {
            // Ignore
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
